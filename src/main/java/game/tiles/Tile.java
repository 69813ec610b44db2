/*
 * Base for anything placed on the grid: pixel position, grid index and a 64 by 56 pixel size, with
 * -1 marking unset values.
 */
package game.tiles;

import javax.microedition.lcdui.Graphics;

public abstract class Tile {

    public int index;
    public int x;
    public int y;
    public int width;
    public int height;


    public Tile() {

        x = -1;
        y = -1;
        index = -1;
        width = 64;
        height = 56;
    }


    public abstract void draw(Graphics gfx, int px, int py);

    public abstract void drawOverlay(Graphics gfx, int px, int py);
}
