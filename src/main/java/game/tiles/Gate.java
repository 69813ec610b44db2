package game.tiles;

final class Gate extends Sprite {

    /**
     * Direction 5, the door below a reverse room, has its own pair; any other takes the first.
     */
    private Gate(int pixelX, int pixelY, int dir) {

        super(dir == 5 ? 89 : 87, dir == 5 ? 88 : 86, pixelX, pixelY);
    }


    static SpriteFactory create(final int pixelX, final int pixelY, final int dir) {

        return new SpriteFactory() {

            public Tile create() {

                return new Gate(pixelX, pixelY, dir);
            }
        };
    }
}
