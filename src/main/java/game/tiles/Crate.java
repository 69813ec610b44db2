package game.tiles;

final class Crate extends Sprite {

    /**
     * The spec holds tile x and y, converted with the 64 x 56 tile size.
     */
    private Crate(int[] spec) {

        super(97, 96, spec[0] << 6, spec[1] * 56);
    }


    static SpriteFactory create(final int[] spec) {

        return new SpriteFactory() {

            public Tile create() {

                return new Crate(spec);
            }
        };
    }
}
