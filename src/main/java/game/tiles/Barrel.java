package game.tiles;

final class Barrel extends Sprite {

    /**
     * The spec holds tile x and y, converted with the 64 x 56 tile size.
     */
    private Barrel(int[] spec) {

        super(99, 98, spec[0] << 6, spec[1] * 56);
    }


    static SpriteFactory create(final int[] spec) {

        return new SpriteFactory() {

            public Tile create() {

                return new Barrel(spec);
            }
        };
    }
}
