/*
 * Writes level geometry into a shared static grid, where tiles holds a code per cell and tileFlags
 * a bit mask, both indexed x + y * mapWidth. traceOutline draws a polygon's edges and corners and
 * then floods its inside. buildRoom carves the start room and stores its cell in HG.startX/startY;
 * addDoor reads those, so buildRoom must run first. addDoor and spawnEntities append to entities.
 */
package game.tiles;

import java.util.Vector;

import unnamed.HG;

public final class MapBuilder {

    public static int mapWidth;
    public static int mapHeight;
    public static short[] tileFlags;
    public static short[] tiles;
    public static EntityList entities;


    /**
     * Used by traceOutline on corner codes. Corners 6 to 9, like any other value, fall to 15, so
     * the diagonal cell gets all four low bits.
     */
    public static short toTileCode(int obstacleMask) {

        switch (obstacleMask) {
            case 10:
                return 7;
            case 11:
                return 11;
            case 12:
                return 13;
            case 13:
                return 14;
            default:
                return 15;
        }
    }


    /**
     * outline holds the x, y grid pairs of a closed polygon with axis-aligned edges. Every edge is
     * drawn once, starting from the rightmost vertex, before the inside is flood-filled.
     */
    public static void traceOutline(int[] outline) {

        int maxX = -1;
        int rightmostPoint = 0;

        for (int i = 0; i < outline.length; i += 2) {
            if (outline[i] > maxX) {
                rightmostPoint = i / 2;
                maxX = outline[i];
            }
        }

        // When vertex 0 and the last vertex tie for largest x, the last one is taken:
        // (5,1),(2,1),(2,4),(5,4) gives vertex 3, not 0.
        if (rightmostPoint == 0 && maxX == outline[outline.length - 2])
            rightmostPoint = (outline.length / 2) - 1;

        int nextPoint = rightmostPoint + 1 >= outline.length / 2 ? 0 : rightmostPoint + 1;
        // Winding is read from the first edge, clockwise when the next vertex has the larger y. It
        // flips which code of each pair an edge gets, and so which side drawSegment flags.
        boolean clockwise = outline[(rightmostPoint << 1) + 1] < outline[(nextPoint << 1) + 1];
        int cursor = rightmostPoint;
        // These are placeholders for the first corner. Because prevStep is 0, its first pass flags
        // only the outgoing side.
        int prevDir = clockwise ? 2 : 3;
        int prevStep = 0;
        int dir = 0;
        int step;

        do {
            nextPoint = cursor + 1 >= outline.length / 2 ? 0 : cursor + 1;

            int x1 = outline[cursor << 1];
            int x2 = outline[nextPoint << 1];
            int y1 = outline[(cursor << 1) + 1];
            int y2 = outline[(nextPoint << 1) + 1];

            // Horizontal edges use codes 2/3 and vertical ones 4/5. drawSegment starts from the
            // smaller coordinate, so leftward or upward edges pass their endpoints swapped.
            if (x1 < x2) {

                dir = clockwise ? 3 : 2;

                step = drawSegment(x1, y1, x2 - x1, (short) dir);

            } else if (x1 > x2) {

                dir = clockwise ? 2 : 3;

                step = drawSegment(x2, y1, x1 - x2, (short) dir);

            } else if (y1 < y2) {

                dir = clockwise ? 4 : 5;

                step = drawSegment(x1, y1, y2 - y1, (short) dir);

            } else {

                dir = clockwise ? 5 : 4;

                step = drawSegment(x1, y2, y1 - y2, (short) dir);
            }

            // The corner overwrites the edge code drawSegment just wrote at the start vertex; for
            // example, prevDir 2 then dir 5 gives 11.
            short corner = rotateTile((short) prevDir, (short) dir);
            int cell = x1 + (y1 * mapWidth);

            tiles[cell] = corner;

            tileFlags[cell] |= 0xf;
            tileFlags[cell] |= 0x1000;
            prevDir = dir;

            // step is the neighbour offset drawSegment flagged. prevStep carries the previous
            // edge's offset, so both sides of the corner get flagged.
            tileFlags[cell + step] |= 0xf;
            tileFlags[cell + step + prevStep] |= toTileCode(corner);
            tileFlags[cell + prevStep] |= 0xf;
            prevStep = step;
            // The loop ends after the edge that returns to the rightmost vertex, so n vertices
            // give n edges.
            cursor = nextPoint;
        } while (nextPoint != rightmostPoint);


        // The rightmost point's corner is rewritten here, using the last edge's direction as the
        // incoming one. The first edge leaves the rightmost point vertically, so it has code 4 in
        // either winding.
        short corner = rotateTile((short) prevDir, (short) 4);
        int cell = outline[rightmostPoint << 1] + (outline[(rightmostPoint << 1) + 1] * mapWidth);

        tiles[cell] = corner;

        int endStep = directionOffset(4);

        tileFlags[cell + prevStep] |= 0xf;
        tileFlags[cell + prevStep + endStep] |= toTileCode(corner);
        tileFlags[cell + endStep] |= 0xf;


        int minX = 0x7fffffff;
        int minY = 0x7fffffff;
        int maxY = -1;

        for (int i = 0; i < outline.length; i += 2) {

            minX = Math.min(minX, outline[i]);
            minY = Math.min(minY, outline[i + 1]);
            maxY = Math.max(maxY, outline[i + 1]);
        }

        nextPoint = rightmostPoint + 1 >= outline.length / 2 ? 0 : rightmostPoint + 1;

        // The seed is one cell left of the rightmost point: one row down if the outline continues
        // to a larger y, otherwise one row up.
        int fillCell = outline[rightmostPoint << 1] + (outline[(rightmostPoint << 1) + 1] * mapWidth);

        if (outline[(rightmostPoint << 1) + 1] < outline[(nextPoint << 1) + 1])
            fillCell += mapWidth - 1;
        else
            fillCell -= mapWidth + 1;

        int changed = 1;

        // flood-fill the enclosed area, starting from a cell beside the outline
        tiles[fillCell] = -1;

        int[] neighbor = {-mapWidth, -1, 1, mapWidth};

        // Each pass turns every 0 or 1 neighbour of a -1 cell in the box into -1; any other code,
        // such as the outline's 2 to 13, stops the spread. Cells already -1 aren't counted, so
        // passes end once nothing changes.
        while (changed > 0) {
            changed = 0;

            for (int i = minY + 1; i < maxY; i++)
                for (int j = minX + 1; j < maxX; j++) {

                    cell = j + (i * mapWidth);

                    if (tiles[cell] != -1) continue;

                    for (int d = 0; d < neighbor.length; d++) {

                        if (tiles[cell + neighbor[d]] != 0 && tiles[cell + neighbor[d]] != 1)
                            continue;

                        tiles[cell + neighbor[d]] = -1;
                        changed++;
                    }

                }

        }

        // Marked cells become tile 1 with setTile's bits, 0xf | 0x1000.
        for (int y = minY + 1; y <= maxY; y++)
            for (int x = minX + 1; x <= maxX; x++) {

                int pos = x + (y * mapWidth);

                if (tiles[pos] != -1) continue;

                tiles[pos] = 1;
                tileFlags[pos] |= 0xf;
                tileFlags[pos] |= 0x1000;
            }

    }


    /**
     * Removes random elements until at most max(count, 0) remain, and survivors keep their order.
     * Five entries with count 2 take three removals; a count at or above the length keeps all, and
     * a negative count keeps none.
     */
    private static Vector randomSubset(int[][] entries, int count) {

        Vector list = new Vector(entries.length);

        for (int i = 0; i < entries.length; i++)
            list.addElement(entries[i]);

        int limit = Math.max(count, 0);

        while (list.size() > limit) {

            int idx = Gfx.randomIndex(list.size());
            list.removeElementAt(idx);
        }

        return list;
    }


    /**
     * 0x100f is 0xf | 0x1000, the same bits drawSegment sets on edge cells.
     */
    private static void setTile(int index, short value) {

        tileFlags[index] |= 0x100f;
        tiles[index] = value;
    }


    /**
     * Room size comes from table 73, columns 2 and 3. The layout picks the column (left, mirrored
     * right, or centred) and whether the room sits above level.roomY (layouts 0, 1, 4) or below
     * mapHeight - roomY (layouts 2, 3, 5).
     */
    public static void buildRoom(LevelInfo level) {

        int roomWidth = Gfx.tableValue(73, 2);
        int roomHeight = Gfx.tableValue(73, 3);
        int spawnY = 0;
        int spawnX = 0;
        boolean reverse = false;
        int topLeft;
        int topRight;
        int bottomLeft;
        int bottomRight;
        int leftWall;
        int rightWall;

        switch (level.layout) {
            case 0:
                spawnX = 1 + level.offsetX;
                // Unclamped, spawnY + roomHeight + 1 equals roomY. For example, roomY 10 and
                // roomHeight 3 give spawnY 6, with the strip rows at 9 and 10.
                spawnY = Math.max(0, level.roomY - roomHeight - 1);
                reverse = true;
                topLeft = 6;
                topRight = 10;
                bottomLeft = 1;
                bottomRight = 6;
                leftWall = 1;
                rightWall = 4;
                break;
            case 1:
                spawnX = mapWidth - roomWidth - 1 - level.offsetX;
                spawnY = Math.max(0, level.roomY - roomHeight - 1);
                reverse = true;
                topLeft = 11;
                topRight = 7;
                bottomLeft = 7;
                bottomRight = 1;
                leftWall = 5;
                rightWall = 1;
                break;
            case 2:
                spawnX = mapWidth - roomWidth - 1 - level.offsetX;
                // The min caps spawnY at mapHeight - roomHeight, so the room's last row is then
                // the map's last row.
                spawnY = 1 + Math.min(mapHeight - roomHeight - 1, mapHeight - level.roomY);
                reverse = false;
                topLeft = 13;
                topRight = 9;
                bottomLeft = 9;
                bottomRight = 1;
                leftWall = 5;
                rightWall = 1;
                break;
            case 3:
                spawnX = 1 + level.offsetX;
                spawnY = 1 + Math.min(mapHeight - roomHeight - 1, mapHeight - level.roomY);
                reverse = false;
                topLeft = 8;
                topRight = 12;
                bottomLeft = 1;
                bottomRight = 8;
                leftWall = 1;
                rightWall = 4;
                break;
            case 4:
                spawnX = (mapWidth - roomWidth) / 2 + level.offsetX;
                spawnY = Math.max(0, level.roomY - roomHeight - 1);
                reverse = true;
                topLeft = 11;
                topRight = 10;
                bottomLeft = 7;
                bottomRight = 6;
                leftWall = 5;
                rightWall = 4;
                break;
            case 5:
                spawnX = (mapWidth - roomWidth) / 2 + level.offsetX;
                spawnY = 1 + Math.min(mapHeight - roomHeight - 1, mapHeight - level.roomY);
                reverse = false;
                topLeft = 13;
                topRight = 12;
                bottomLeft = 9;
                bottomRight = 8;
                leftWall = 5;
                rightWall = 4;
                break;
            default:
                spawnX = -1;
                spawnY = -1;
                topLeft = 6;
                topRight = 10;
                bottomLeft = 1;
                bottomRight = 6;
                leftWall = 1;
                rightWall = 4;
                break;
        }
        HG.startX = spawnX;
        HG.startY = spawnY;

        // Tile 1 goes on the row just below the room and tile 2 on the row below that.
        if (reverse) {

            for (int y = spawnY + roomHeight; y < spawnY + roomHeight + 1; y++)
                for (int x = 0; x < roomWidth; x++)
                    setTile(spawnX + x + (y * mapWidth), (short) 1);

            for (int x = 0; x < roomWidth; x++)
                setTile(spawnX + x
                        + ((spawnY + roomHeight + 1) * mapWidth), (short) 2);

            // This is true only when spawnY was clamped to 0; side walls then join row roomY to
            // the strip. For example, roomY 2 and roomHeight 3 put the strip at row 4, corners on
            // rows 4 and 2, and walls on row 3.
            if (spawnY + roomHeight + 1 > level.roomY + 1) {

                int pos = spawnX + ((spawnY + roomHeight + 1) * mapWidth);

                setTile(pos - 1, (short) topLeft);
                setTile(pos + roomWidth, (short) topRight);

                setTile(spawnX - 1 + (level.roomY * mapWidth), (short) bottomLeft);
                setTile(spawnX + roomWidth + (level.roomY * mapWidth), (short) bottomRight);

                for (int y = 1 + Math.max(spawnY, level.roomY); y < spawnY + roomHeight + 1; y++) {

                    pos = spawnX + (y * mapWidth);

                    setTile(pos - 1, (short) leftWall);
                    setTile(pos + roomWidth, (short) rightWall);
                }
            }

            // This runs after the strips, so its codes win. Tile 512 fills a block tableValue(72,
            // 2) wide and half of tableValue(72, 3) tall, one column in, from the tile-1 row down;
            // only its edge columns keep 0x1000.
            for (int y = 0; y < Gfx.tableValue(72, 3) / 2; y++)
                for (int x = 0; x < Gfx.tableValue(72, 2); x++) {

                    int cell = spawnX + 1 + x + ((spawnY + roomHeight + y) * mapWidth);

                    tiles[cell] = 512;

                    if (x > 0 && x < Gfx.tableValue(72, 2) - 1)
                        tileFlags[cell] &= ~0x1000;
                    else
                        tileFlags[cell] |= 0x1000;

                    tileFlags[cell] |= 0x400;
                }
        } else {

            // These layouts mirror it upward, with tile 1 on row spawnY - 1 and tile 3 on row
            // spawnY - 2.
            for (int y = spawnY - 1; y < spawnY; y++)
                for (int x = 0; x < roomWidth; x++)
                    setTile(spawnX + x + (y * mapWidth), (short) 1);

            for (int x = 0; x < roomWidth; x++)
                setTile(spawnX + x
                        + ((spawnY - 1 - 1) * mapWidth), (short) 3);


            // This is true only when the min chose mapHeight - roomHeight - 1, that is, when roomY
            // < roomHeight + 1.
            if (spawnY - 1 < mapHeight - level.roomY) {

                int pos = spawnX + ((spawnY - 1 - 1) * mapWidth);

                setTile(pos - 1, (short) topLeft);
                setTile(pos + roomWidth, (short) topRight);

                setTile(spawnX - 1 + ((mapHeight - level.roomY - 1) * mapWidth), (short) bottomLeft);
                setTile(spawnX + roomWidth + ((mapHeight - level.roomY - 1) * mapWidth), (short) bottomRight);

                for (int y = spawnY - 1; y < mapHeight - level.roomY - 1; y++) {

                    pos = spawnX + (y * mapWidth);

                    setTile(pos - 1, (short) leftWall);
                    setTile(pos + roomWidth, (short) rightWall);
                }
            }


            for (int y = 0; y < Gfx.tableValue(72, 3) / 2; y++)
                for (int x = 0; x < Gfx.tableValue(72, 2); x++) {

                    int cell = spawnX + 1 + x + ((spawnY - 1 - y) * mapWidth);

                    tiles[cell] = 256;

                    if (x > 0 && x < Gfx.tableValue(72, 2) - 1)
                        tileFlags[cell] &= ~0x1000;
                    else
                        tileFlags[cell] |= 0x1000;

                    tileFlags[cell] |= 0x400;
                }
        }

        // The inside is written last, as tile 768 with 0x140f, which is setTile's bits plus 0x400.
        for (int y = spawnY; y < spawnY + roomHeight; y++)
            for (int x = spawnX; x < spawnX + roomWidth; x++) {

                tileFlags[x + (y * mapWidth)] |= 0x140f;
                tiles[x + (y * mapWidth)] = 768;
            }
    }


    /**
     * Needs HG.startX/startY from buildRoom. Pixel x is (spawnX + 4) * 64 - 1, so spawnX 1 gives
     * 319. y is the middle of the tile-2 row for reverse layouts, otherwise the top of row spawnY
     * - 1.
     */
    public static void addDoor(LevelInfo level) {

        int roomHeight = Gfx.tableValue(73, 3);
        boolean reverse = false;

        switch (level.layout) {
            case 0:
            case 1:
            case 4:
                reverse = true;
                break;
            case 2:
            case 3:
            case 5:
                reverse = false;
                break;
        }
        int spawnX = HG.startX;
        int spawnY = HG.startY;
        int x = ((spawnX + 4) << 6) - 1;
        int y = reverse
                ? (spawnY + roomHeight + 1) * 56 + (56 >> 1)
                : (spawnY - 1) * 56;

        entities.add(Gate.create(x, y, reverse ? 5 : 2));
    }


    /**
     * Specs give grid column and row, turned into pixels as column << 6 and row * 56 to match
     * Tile's 64 by 56 size. Pillars, crates and barrels each take a random subset sized by the
     * level's count, added in reverse order.
     */
    public static void spawnEntities(LevelInfo level) {

        SpriteFactory primary = level.spawner();

        if (primary != null)
            entities.add(primary);

        for (int i = 0; i < level.sprites.length; i++) {
            int[] s = level.sprites[i];

            entities.add(new SpriteSpawner(s[2], s[0] << 6, s[1] * 56));
        }

        for (int i = 0; i < level.spikes.length; i++) {
            int[] s = level.spikes[i];

            entities.add(Spike.create(s[0] << 6, s[1] * 56, s[2]));
        }
        if (level.pillarCount > 0) {
            Vector pillars = randomSubset(level.pillarSpecs, level.pillarCount);

            for (int i = pillars.size() - 1; i >= 0; i--) {
                int[] p = (int[]) pillars.elementAt(i);

                entities.add(Pillar.create(p[0] << 6, p[1] * 56));
            }
        }

        if (level.crateCount > 0) {
            Vector crates = randomSubset(level.crateSpecs, level.crateCount);

            for (int i = crates.size() - 1; i >= 0; i--) {
                int[] c = (int[]) crates.elementAt(i);

                entities.add(Crate.create(c));
            }
        }

        if (level.barrelCount > 0) {
            Vector barrels = randomSubset(level.barrelSpecs, level.barrelCount);

            for (int i = barrels.size() - 1; i >= 0; i--) {
                int[] b = (int[]) barrels.elementAt(i);

                entities.add(Barrel.create(b));
            }
        }
    }


    /**
     * Gives the corner code for an incoming then an outgoing direction (2/3 horizontal, 4/5
     * vertical), in the range 6 to 13. Only one value of to is tested, so any other value takes
     * the other branch; from outside 2 to 5 comes back unchanged.
     */
    private static short rotateTile(short from, short to) {

        switch (from) {

            default:
                break;

            case 2:
                return to == 5 ? (short) 11 : (short) 6;

            case 3:
                return to == 5 ? (short) 9 : (short) 12;

            case 4:
                return to == 2 ? (short) 10 : (short) 8;

            case 5:
                return to == 2 ? (short) 7 : (short) 13;
        }

        return from;
    }


    /**
     * For any perpendicular pair, unrotateTile(a, b) equals rotateTile(b, a); for example,
     * unrotateTile(2, 5) = 7 = rotateTile(5, 2).
     */
    public static short unrotateTile(short from, short to) {

        switch (from) {

            default:
                break;

            case 2:
                return to == 5 ? (short) 7 : (short) 10;

            case 3:
                return to == 5 ? (short) 13 : (short) 8;

            case 4:
                return to == 2 ? (short) 6 : (short) 12;

            case 5:
                return to == 2 ? (short) 11 : (short) 9;
        }

        return from;
    }


    /**
     * Codes 2/3 step to the next or previous row and 4/5 to the next or previous column; any other
     * code gives 0. For horizontal codes this is the cell across the edge.
     */
    public static int directionOffset(int dir) {

        switch (dir) {
            case 2:
                return mapWidth;
            case 3:
                return -mapWidth;
            case 4:
                return 1;
            case 5:
                return -1;
        }

        return 0;
    }


    /**
     * Writes dir into length + 1 cells, stepping along x for 2/3 and along y for 4/5, and ORs
     * 0x400f into each neighbour at the offset. For example, (3, 2) with length 4 and dir 2 covers
     * x 3 to 7 and flags row 3. The offset is returned.
     */
    public static int drawSegment(int startX, int startY, int length, short dir) {

        int offset = directionOffset(dir);

        for (int i = 0; i <= length; i++) {
            int cell = startX + startY * mapWidth;

            switch (dir) {
                case 2:
                case 3:
                    cell += i;
                    break;
                case 4:
                case 5:
                    cell += i * mapWidth;
                    break;
            }

            tiles[cell] = dir;

            tileFlags[cell] |= 0x1000;
            tileFlags[cell] |= 0xf;
            tileFlags[cell + offset] |= 0x400f;
        }

        return offset;
    }
}
