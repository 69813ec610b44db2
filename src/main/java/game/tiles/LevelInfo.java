package game.tiles;

import unnamed.HG;

/**
 * A level's data from /t. Level n's rows start at 200 + 10 * n: its sizes and counts {width,
 * height, layout, offsetX, roomY, maxItems, loadLimit, pillarCount, crateCount, barrelCount},
 * the outline's x,y pairs, then the sprites and spikes as {x, y, kind} and the pillar, crate and
 * barrel specs as {x, y}, in tiles.
 */
public final class LevelInfo {

    public int width;
    public int height;
    public int layout;
    public int offsetX;
    public int roomY;
    public int maxItems;
    public int loadLimit;
    public int pillarCount;
    public int crateCount;
    public int barrelCount;
    public int[] outline;
    public int[][] sprites;
    public int[][] spikes;
    public int[][] pillarSpecs;
    public int[][] crateSpecs;
    public int[][] barrelSpecs;


    public LevelInfo(int level) {

        int first = 200 + level * 10;
        int[] row = Gfx.tableRow(first);

        width = row[0];
        height = row[1];
        layout = row[2];
        offsetX = row[3];
        roomY = row[4];
        maxItems = row[5];
        loadLimit = row[6];
        pillarCount = row[7];
        crateCount = row[8];
        barrelCount = row[9];
        outline = Gfx.tableRow(first + 1);
        sprites = entries(first + 2, 3);
        spikes = entries(first + 3, 3);
        pillarSpecs = entries(first + 4, 2);
        crateSpecs = entries(first + 5, 2);
        barrelSpecs = entries(first + 6, 2);
    }


    private static int[][] entries(int id, int size) {

        int[] row = Gfx.tableRow(id);
        int[][] entries = new int[row.length / size][size];

        for (int i = 0; i < row.length; i++)
            entries[i / size][i % size] = row[i];

        return entries;
    }


    /**
     * The level's Unit in the start room, or null while the start is unset.
     */
    public SpriteFactory spawner() {

        if (HG.startX < 0)
            return null;

        return new SpriteFactory() {

            public Tile create() {

                return new Unit(HG.startX << 6, HG.startY * 56);
            }
        };
    }
}
