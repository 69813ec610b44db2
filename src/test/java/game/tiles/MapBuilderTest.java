/*
 * Drives MapBuilder's static map directly: each test sizes fresh tiles and tileFlags arrays
 * through map, then checks cell codes and neighbour flags after traceOutline, buildRoom, addDoor,
 * spawnEntities and the small code helpers. tables reloads /t and makes a new EntityList before
 * each test, so factories from one test never reach another, and made builds tiles from the
 * current factories without touching the world. buildRoom's results are read back from the shared
 * HG.startX and HG.startY.
 */
package game.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import unnamed.HG;

/** The map on an 8 x 7 or 20 x 20 map; room 6 x 4 and opening 4 x 4 cells from /t. */
public class MapBuilderTest {

    @Before
    public void tables() throws Exception {
        Gfx.loadAssets();
        Gfx.initGame();
    }

    /**
     * Replaces both arrays, so cells and flags from an earlier map never carry over; the width is
     * the row stride that tile and flags use.
     */
    private static void map(int width, int height) {
        MapBuilder.mapWidth = width;
        MapBuilder.mapHeight = height;
        MapBuilder.tiles = new short[width * height];
        MapBuilder.tileFlags = new short[width * height];
    }

    private static int tile(int x, int y) {
        return MapBuilder.tiles[x + y * MapBuilder.mapWidth];
    }

    private static int flags(int x, int y) {
        // Flags are shorts, so the mask reads a value with the top bit set as a positive number.
        return MapBuilder.tileFlags[x + y * MapBuilder.mapWidth] & 0xffff;
    }

    /**
     * Calls each factory once in list order, so index 0 is the first factory added.
     */
    private static Vector<Tile> made() {
        Vector<Tile> tiles = new Vector<Tile>();
        for (int i = 0; i < MapBuilder.entities.size(); i++)
            tiles.add(MapBuilder.entities.get(i).create());
        return tiles;
    }

    @Test
    public void traceOutlineCodesEdgesCornersNeighboursAndFill() {
        map(8, 7);
        // The outline is given as x,y pairs of its corner cells (1,1), (5,1), (5,4) and (1,4).
        MapBuilder.traceOutline(new int[] {1, 1, 5, 1, 5, 4, 1, 4});
        // corners, clockwise from the top left
        assertEquals(13, tile(1, 1));
        assertEquals(12, tile(5, 1));
        assertEquals(10, tile(5, 4));
        assertEquals(11, tile(1, 4));
        // edges: top, right, bottom, left
        assertEquals(3, tile(3, 1));
        assertEquals(4, tile(5, 2));
        assertEquals(2, tile(3, 4));
        assertEquals(5, tile(1, 3));
        // neighbours beside an edge and across each corner
        assertEquals(0x400f, flags(6, 2));
        // Cells (0,0), (6,0), (6,5) and (0,5) each touch one corner diagonally, and each gets its
        // own flag value.
        assertEquals(14, flags(0, 0));
        assertEquals(13, flags(6, 0));
        assertEquals(7, flags(6, 5));
        assertEquals(11, flags(0, 5));
        // the enclosed fill, and nothing outside
        int filled = 0;
        for (int y = 0; y < 7; y++)
            for (int x = 0; x < 8; x++)
                filled += tile(x, y) == 1 ? 1 : 0;
        // The interior is x 2 to 4 by y 2 to 3, 3 x 2 = 6 cells of code 1.
        assertEquals(6, filled);
        assertEquals(1, tile(2, 2));
        assertEquals(0x100f, flags(4, 3));
        assertEquals(0, tile(6, 6));
        // the same room wound the other way: the start corner and the cell across it outside
        map(8, 7);
        // Starting at (5,1) gives that corner 8 instead of 12 and (5,4) becomes 6 instead of 10.
        MapBuilder.traceOutline(new int[] {5, 1, 1, 1, 1, 4, 5, 4});
        assertEquals(8, tile(5, 1));
        assertEquals(6, tile(5, 4));
        assertEquals(0xf, flags(6, 5));
    }

    @Test
    public void reverseRoomSitsAboveRoomYWithItsOpeningAndDoorBelow() {
        map(20, 20);
        // LevelInfo(0) reads /t, loaded by tables; only layout, offsetX and roomY are overridden.
        LevelInfo level = new LevelInfo(0);
        level.layout = 0;
        level.offsetX = 2;
        level.roomY = 12;
        // Layout 0 with offsetX 2 and roomY 12 puts the start at (3,7), and the room's 6 x 4 cells
        // of code 768 span (3,7) to (8,10), ending one row above row 11.
        MapBuilder.buildRoom(level);
        assertEquals(3, HG.startX);
        assertEquals(7, HG.startY);
        assertEquals(768, tile(3, 7));
        assertEquals(768, tile(8, 10));
        // The opening's 512 cells run from (4,11) to at least (7,12), with fill 1 beside it at
        // (3,11) and edge code 2 after it at (8,12).
        assertEquals(1, tile(3, 11));
        assertEquals(512, tile(4, 11));
        assertEquals(512, tile(7, 12));
        assertEquals(2, tile(8, 12));
        assertEquals(0x140f, flags(4, 11));
        assertEquals(0x040f, flags(5, 11));
        // no side walls: the room's far edge is not below roomY + 1
        assertEquals(0, tile(2, 12));

        MapBuilder.addDoor(level);
        // addDoor adds one factory, first in the fresh list, and its tile is a Gate.
        Tile door = made().get(0);
        assertTrue(door instanceof Gate);
        // The door's y is half a cell below row 12's top: 672 + 28 = 700.
        assertEquals(447, door.x);
        assertEquals(12 * 56 + 28, door.y);
    }

    @Test
    public void forwardRoomSitsBelowWithWallsAndItsDoorAbove() {
        map(20, 20);
        LevelInfo level = new LevelInfo(0);
        level.layout = 2;
        level.offsetX = 1;
        level.roomY = 2;
        // Layout 2 with roomY 2 puts the room low on the right, with its 768 cells from (12,16)
        // and the 256 opening cells above it in rows 14 and 15.
        MapBuilder.buildRoom(level);
        // right: 20 - 6 - 1 - 1; below: 1 + min(20 - 4 - 1, 20 - 2)
        assertEquals(12, HG.startX);
        assertEquals(16, HG.startY);
        assertEquals(768, tile(12, 16));
        assertEquals(256, tile(13, 15));
        assertEquals(256, tile(16, 14));
        assertEquals(3, tile(12, 14));
        // walls: the top corners, the sides and the bottom corners at mapHeight - roomY - 1
        assertEquals(13, tile(11, 14));
        assertEquals(9, tile(18, 14));
        assertEquals(5, tile(11, 16));
        assertEquals(1, tile(18, 16));
        // The bottom corner row is 20 - 2 - 1 = 17.
        assertEquals(9, tile(11, 17));

        MapBuilder.addDoor(level);
        // The forward door sits at the top of row 15, pixel y 840, one row above the start row 16.
        assertEquals(15 * 56, made().get(0).y);
    }

    @Test
    public void centredLayoutsAndUnknownOnes() {
        map(20, 20);
        LevelInfo level = new LevelInfo(0);
        level.layout = 4;
        level.offsetX = 1;
        level.roomY = 3;
        // Each buildRoom call here reuses the same map without clearing it, so only the start
        // position is checked.
        MapBuilder.buildRoom(level);
        assertEquals(8, HG.startX);
        assertEquals(0, HG.startY);
        level.layout = 5;
        MapBuilder.buildRoom(level);
        assertEquals(8, HG.startX);
        assertEquals(16, HG.startY);
        level.layout = 3;
        MapBuilder.buildRoom(level);
        // Layout 3 lands at x 2, offsetX + 1 like the left room above, and layout 1 at x 12 like
        // the right one.
        assertEquals(2, HG.startX);
        level.layout = 1;
        MapBuilder.buildRoom(level);
        assertEquals(12, HG.startX);

        level.layout = 6;
        try {
            // Layout 6 is unknown: the start is already -1 when buildRoom writes outside the map,
            // and spawner then returns null.
            MapBuilder.buildRoom(level);
            fail("the room of an unset start lies outside the map");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        assertEquals(-1, HG.startX);
        assertEquals(-1, HG.startY);
        assertNull(level.spawner());
    }

    @Test
    public void spawnEntitiesPlacesEveryKindAndRandomSubsets() {
        // Only crateCount and barrelCount change; the other counts come from /t, and the start is
        // set by hand because no room is built.
        LevelInfo level = new LevelInfo(0);
        HG.startX = 3;
        HG.startY = 3;
        level.crateCount = 9;
        level.barrelCount = 0;
        // Pillars are picked at random, so their entries are checked by kind and their shared row
        // 14, not by x.
        MapBuilder.spawnEntities(level);
        Vector<Tile> tiles = made();
        // the unit, 5 sprites, 2 spikes, 2 of 3 pillars, all 3 crates, no barrel
        assertEquals(13, tiles.size());
        assertTrue(tiles.get(0) instanceof Unit);
        // Tile x is the tile column times 64: 3 << 6 = 192; the first sprite's spec at tile (5,20)
        // gives 320 and 1120.
        assertEquals(3 << 6, tiles.get(0).x);
        assertEquals(5 << 6, tiles.get(1).x);
        assertEquals(20 * 56, tiles.get(1).y);
        // Index 5, the last of the five sprites, is a FrameSprite; 6 and 7 are the spikes.
        assertTrue(tiles.get(5) instanceof FrameSprite);
        assertTrue(tiles.get(6) instanceof Spike);
        for (int i = 8; i < 10; i++) {
            assertTrue(tiles.get(i) instanceof Pillar);
            assertEquals(14 * 56, tiles.get(i).y);
        }
        assertTrue(tiles.get(10) instanceof Crate);
        // The first crate spec (30,24) gives pixels 1920 and 1344.
        assertEquals(30 << 6, tiles.get(10).x);
        assertEquals(24 * 56, tiles.get(10).y);
        assertTrue(tiles.get(12) instanceof Crate);
    }

    @Test
    public void tileCodesTurnsOffsetsAndSegments() {
        // Each call checks one fixed code pair, here the corner codes 10 to 13 and code 0.
        assertEquals(7, MapBuilder.toTileCode(10));
        assertEquals(11, MapBuilder.toTileCode(11));
        assertEquals(13, MapBuilder.toTileCode(12));
        assertEquals(14, MapBuilder.toTileCode(13));
        assertEquals(15, MapBuilder.toTileCode(0));

        // Each row is {first, second, expected} for unrotateTile; {7, 2} gives the same 7 as {2,
        // 5}.
        short[][] turns = {{2, 5, 7}, {2, 4, 10}, {3, 5, 13}, {3, 4, 8}, {4, 2, 6}, {4, 3, 12},
                {5, 2, 11}, {5, 3, 9}, {7, 2, 7}};
        for (int i = 0; i < turns.length; i++)
            assertEquals(turns[i][2], MapBuilder.unrotateTile(turns[i][0], turns[i][1]));

        map(8, 7);
        // On the 8-wide map the offsets are steps in the row-major array: 2 is one row down (+8),
        // 3 one row up (-8), 5 one cell left (-1) and 0 no move.
        assertEquals(8, MapBuilder.directionOffset(2));
        assertEquals(-8, MapBuilder.directionOffset(3));
        assertEquals(-1, MapBuilder.directionOffset(5));
        assertEquals(0, MapBuilder.directionOffset(0));
        // The segment's code 4 reaches (2,3) and stops before (2,4); flags are set at (2,1) and
        // (3,3), while (1,2) beside it stays 0.
        assertEquals(1, MapBuilder.drawSegment(2, 1, 2, (short) 4));
        assertEquals(4, tile(2, 3));
        assertEquals(0, tile(2, 4));
        assertEquals(0x100f, flags(2, 1));
        assertEquals(0x400f, flags(3, 3));
        assertEquals(0, flags(1, 2));
    }
}
