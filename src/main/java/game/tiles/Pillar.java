/*
 * Makes pillar sprites at given pixel positions; each factory call builds a new Pillar that draws
 * row 94 under overlay 95.
 */
package game.tiles;

final class Pillar extends Sprite {

    private Pillar(int pixelX, int pixelY) {

        super(95, 94, pixelX, pixelY);
    }


    static SpriteFactory create(final int pixelX, final int pixelY) {

        return new SpriteFactory() {

            public Tile create() {

                return new Pillar(pixelX, pixelY);
            }
        };
    }
}
