/*
 * Draws a Sprite plus an animated overlay from table 82 at offset (31, 27). Each instance starts
 * on a random frame, so instances are out of step with each other.
 */
package game.tiles;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class FrameSprite extends Sprite {

    private final int frameCount;
    /**
     * The overlay frame advances once per 200 HG.frames.
     */
    private final int period = 200;
    private final int frame;

    public FrameSprite(int pixelX, int pixelY) {

        super(81, 80, pixelX, pixelY);

        frameCount = Gfx.tableValue(82, 2);
        frame = Gfx.randomIndex(frameCount);
    }


    public final void draw(Graphics g, int px, int py) {

        super.draw(g, px, py);

        // For example, frameCount 4, frame 3 and HG.frames 450 give (3 + 2) % 4 = 1.
        Gfx.drawTile(
                g, px + 31, py + 27, 82,
                Gfx.clamp((frame + HG.frames / period) % frameCount, 0)
        );
    }
}
