/*
 * Shows a modal message in one of three layouts, chosen by the static mode shared by every caller.
 * drawDialog renders the text in that layout, and onTouch turns a touch into a key press on the
 * game. Mode 0 has two button areas for keys 6 and 7, mode 1 has one slot for key 7, and in mode 2
 * any touch sends key 5.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogScreen {
    public static byte mode;
    public static int dialogIndex;
    public static Panel screen;
    public static boolean ready;
    public static boolean dismissed = false;
    public static String text = "";
    public static Image dialogImage = null;

    public DialogScreen(byte b) {
        // The byte argument is not read; each construction replaces the one static screen.
        screen = new ShopScreen();
    }

    public static void onTouch(CGame game, int x, int y) {
        switch (mode) {
            case 0:
                if (GameUtils.isInsideRect(x, y, new short[]{110, 140, 170, 165}))
                    game.keyPressed(6);
                if (GameUtils.isInsideRect(x, y, new short[]{230, 140, 290, 165}))
                    game.keyPressed(7);
                break;
            case 1:
                if (HudRenderer.isTouched(11, 4, x, y))
                    game.keyPressed(7);
                break;
            case 2:
                game.keyPressed(5);
                break;
        }
    }

    public static void drawDialog(Graphics g) {
        // Loaded on the first draw and reused after that.
        if (dialogImage == null)
            dialogImage = GameUtils.loadImageIfNull("dialogblock", dialogImage);
        switch (mode) {
            case 0:
                // Anchor 3 combines HCENTER and VCENTER, so the block is centred on 200,120, the
                // middle of the 400 by 240 area.
                g.drawImage(dialogImage, 200, 120, 3);
                StoryScreen.drawWrappedText(g, text, 110, 68, 185, 75, 6, 0, 16777215, -1);
                break;
            case 1:
                UiFormRenderer.drawSlot(g, 11, 1);
                UiFormRenderer.drawSlot(g, 11, 4);
                UiFormRenderer.drawLabel(g, text, 11, 2, 3, 16777215);
                break;
            case 2:
                GameUtils.fillQuad(g, 0, 100, 400, 40, -1409286144);
                g.setColor(9626623);
                g.drawLine(0, 100, 400, 100);
                g.drawLine(0, 101, 400, 101);
                g.drawLine(0, 139, 400, 139);
                g.drawLine(0, 140, 400, 140);
                StoryScreen.drawWrappedText(g, text, 40, 101, 320, 38, 3, 2, 65280, -1);
                break;
        }
    }

    public static void clearScreen(Graphics g, int param) {
        g.setColor(16777215);
        // The clip is reset first so the whole 400 by 240 area is filled, whatever clip was set
        // before.
        g.setClip(0, 0, 400, 240);
        g.fillRect(0, 0, 400, 240);
    }
}
