/*
 * A fixed tile drawn at frame 0 from two graphic rows: draw paints the image row and drawOverlay
 * the overlay row, each at the screen position the caller passes.
 */
package game.tiles;

import javax.microedition.lcdui.Graphics;

public class Sprite extends Tile {

    private final int overlay;
    private final int image;


    /**
     * overlay and image are graphic rows of /t, drawn at frame 0.
     */
    public Sprite(int overlay, int image, int pixelX, int pixelY) {

        this.overlay = overlay;
        this.image = image;
        x = pixelX;
        y = pixelY;
    }


    public void draw(Graphics g, int px, int py) {

        Gfx.drawTile(g, px, py, image, 0);
    }


    public void drawOverlay(Graphics g, int px, int py) {

        Gfx.drawTile(g, px, py, overlay, 0);
    }
}
