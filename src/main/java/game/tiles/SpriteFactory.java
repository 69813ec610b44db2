/*
 * Defers building a tile until create is called, as Gfx.flush does.
 */
package game.tiles;

public interface SpriteFactory {

    Tile create();
}
