/*
 * Stores a kind and a pixel position. Each create call builds a new Sprite from a table pair
 * chosen by kind, or a FrameSprite for kind 4.
 */
package game.tiles;

final class SpriteSpawner implements SpriteFactory {

    private final int kind;
    private final int pixelX;
    private final int pixelY;

    SpriteSpawner(int kind, int pixelX, int pixelY) {

        this.kind = kind;
        this.pixelX = pixelX;
        this.pixelY = pixelY;
    }

    public final Tile create() {

        switch (kind) {
            case 1:
                return new Sprite(79, 78, pixelX, pixelY);
            case 2:
                return new Sprite(75, 74, pixelX, pixelY);
            case 3:
                return new Sprite(85, 84, pixelX, pixelY);
            case 4:
                return new FrameSprite(pixelX, pixelY);
            // Kinds other than 1 to 4 fall back to this pair.
            default:
                return new Sprite(77, 76, pixelX, pixelY);
        }
    }
}
