/*
 * Keeps a level's sprite factories in the order added; Gfx.flush reads them by index to build the
 * world's tiles, and Gfx.release empties the list.
 */
package game.tiles;

import java.util.Vector;

public final class EntityList {

    private final Vector factories = new Vector();


    public void add(SpriteFactory factory) {

        factories.addElement(factory);
    }


    public int size() {

        return factories.size();
    }


    public SpriteFactory get(int i) {

        return (SpriteFactory) factories.elementAt(i);
    }


    public void clear() {

        factories.removeAllElements();
    }
}
