/*
 * Keeps only the score-sheet glyphs a screen draws. It maps each source x to a character and
 * splits the characters into numbers by where they land; other drawRegion calls draw nothing.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import game.CGame;

/**
 * A frame to draw a screen into that reads back the numbers drawn with the score digits
 * (HudRenderer.drawScoreText), in drawing order: what a screen shows of the player's values.
 */
public final class ShownNumbers extends Graphics {

	private final StringBuilder text = new StringBuilder();
	private int lastX;
	/**
	 * At -1 no glyph's line matches, so the first glyph writes the leading '|' that numbers()
	 * skips.
	 */
	private int lastY = -1;

	public ShownNumbers() {
		super(Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888));
	}

	@Override
	public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
		if (src != CGame.scoreSheet) {
			return;
		}
		// Digits are 16-pixel cells from x 0; the symbols the screens use sit further right.
		char c = xSrc < 160 ? (char) ('0' + xSrc / 16) : xSrc == 244 ? '/' : xSrc == 233 ? ':' : ' ';
		// A glyph more than 25 pixels on, or on another line, starts another number.
		if (yDest != lastY || xDest < lastX || xDest > lastX + 25) {
			text.append('|');
		}
		text.append(c);
		lastX = xDest;
		lastY = yDest;
	}

	/** The numbers the menu screen (state 17) shows now. */
	public static List<String> onScreen() {
		ShownNumbers g = new ShownNumbers();
		CGame.drawSecondaryScreen(g);
		return g.numbers();
	}

	/** The numbers drawn so far. */
	public List<String> numbers() {
		// An empty text splits into one empty string, so a screen with no digits gives a list
		// holding "".
		return new ArrayList<>(Arrays.asList(text.substring(Math.min(1, text.length())).split("\\|")));
	}
}
