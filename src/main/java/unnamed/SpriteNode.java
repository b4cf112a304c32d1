/*
 * An Animator that draws its current animation frame at a stored offset, flipped when its kind is
 * -1. It draws either plainly or through drawTinted with a mode byte.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteNode extends Animator {
    private int offsetX;
    private int offsetY;

    public SpriteNode(SceneData sceneData) {
        super(sceneData);
    }

    /**
     * x, y and anchor are not stored; the node starts at offset (0, 0) on frame 0.
     */
    public SpriteNode(SceneData sceneData, int x, int y, int anchor) {
        super(sceneData);
        this.offsetX = 0;
        this.offsetY = 0;
        this.setFrame(0);
    }

    public final void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public final void draw(Graphics graphics) {
        boolean flipped = this.getKind() == -1;
        this.draw(graphics, this.animId, this.frameIndex, this.offsetX, this.offsetY, flipped, null);
    }

    public final void drawMode(Graphics graphics, byte mode) {
        boolean flipped = this.getKind() == -1;
        this.drawTinted(graphics, this.animId, this.frameIndex,
                this.offsetX, this.offsetY, flipped, null, mode);
    }

    public final void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
}
