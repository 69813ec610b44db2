package game.tiles;

final class Spike extends Sprite {

    /**
     * Kind 1 has its own pair; any other kind takes the default one.
     */
    private Spike(int pixelX, int pixelY, int kind) {

        super(kind == 1 ? 93 : 91, kind == 1 ? 92 : 90, pixelX, pixelY);
    }


    static SpriteFactory create(final int pixelX, final int pixelY, final int kind) {

        return new SpriteFactory() {

            public Tile create() {

                return new Spike(pixelX, pixelY, kind);
            }
        };
    }
}
