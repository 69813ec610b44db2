/*
 * Entity that adds a paintFrame hook for subclasses to implement.
 */
package game.tiles;

import javax.microedition.lcdui.Graphics;

public abstract class PaintableUnit extends Entity {

    public abstract void paintFrame(Graphics g, int px, int py);
}
