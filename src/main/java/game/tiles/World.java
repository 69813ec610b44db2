package game.tiles;

import java.util.Vector;

public final class World {

    public final Vector turrets = new Vector();
    /**
     * The level's live tiles, made by Gfx.flush.
     */
    public final Vector tiles = new Vector();


    public int tileAt(int pixelX, int pixelY) {

        return pixelX / 64 + pixelY / 56 * MapBuilder.mapWidth;
    }
}
