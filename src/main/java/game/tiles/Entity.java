/*
 * Base for tile-based game objects that carry a kind tag. Subclasses supply lifecycle, damage,
 * interaction and painting; this class supplies only box overlap and a debug string.
 */
package game.tiles;

import javax.microedition.lcdui.Graphics;

public abstract class Entity extends Tile {

    int kind;

    public Entity() {

        kind = -1;
    }


    public abstract void update();

    public abstract void setStage(int stage);

    public abstract void onDamage(int damage);

    public abstract boolean isAlive();

    public abstract void tick();

    public abstract void reset();

    public abstract void interact(Entity other);

    public abstract void paint(Graphics gfx, int px, int py);


    /**
     * Boxes span [x - width, x] by [y - height, y], and touching edges count as overlap: an entity
     * at x 100 with width 64 meets a tile at x 36.
     */
    public final boolean collidesWith(Tile tile) {

        boolean horizontal = x >= tile.x - tile.width
                             && x - width <= tile.x;
        boolean vertical = y >= tile.y - tile.height
                           && y - height <= tile.y;

        return horizontal && vertical;
    }


    public final String toString() {

        return new StringBuffer().append("[").append(getClass().getName())
                .append("@").append(kind).append(";y:").append(y).append(";x:")
                .append(x).append("]").toString();
    }
}
