/*
 * Checks which graphic rows SpriteSpawner kinds draw and how FrameSprite's overlay frame steps
 * with HG.frames, by reading the drawRegion calls Recorder captures. Rows are compared by their
 * source y from /t, so the test follows the table rather than fixed pixels.
 */
package game.tiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.HG;

public class SpriteTest {

    @BeforeClass
    public static void load() throws Exception {
        Recorder.loadLevel0();
    }

    /** The source y of the image row that kind's sprite draws. */
    private static int imageDrawn(int kind) {
        Recorder g = new Recorder();
        new SpriteSpawner(kind, 0, 0).create().draw(g, 0, 0);
        // Only the first recorded region is used, the one from the draw pass.
        return g.regions.get(0)[1];
    }

    @Test
    public void spawnerKindsPickTheirSpritePairs() {
        assertEquals(Gfx.tableValue(76, 1), imageDrawn(0));
        assertEquals(Gfx.tableValue(78, 1), imageDrawn(1));
        assertEquals(Gfx.tableValue(74, 1), imageDrawn(2));
        assertEquals(Gfx.tableValue(84, 1), imageDrawn(3));
        assertEquals(Gfx.tableValue(80, 1), imageDrawn(4));
        // Kind 9 is none of 0 to 4 and draws kind 0's row 76.
        assertEquals(Gfx.tableValue(76, 1), imageDrawn(9));
        assertTrue(new SpriteSpawner(4, 0, 0).create() instanceof FrameSprite);
    }

    @Test
    public void frameSpriteOverlayAdvancesOnceEvery200Frames() {
        FrameSprite sprite = new FrameSprite(0, 0);
        int frames = Gfx.tableValue(82, 2);
        int width = Gfx.tableValue(82, 3);
        Recorder g = new Recorder();
        // Frames 0 and 199 fall in the same 200-frame step and 200 starts the next; each draw
        // records two regions, so indices 1, 3 and 5 are the overlays.
        HG.frames = 0;
        sprite.draw(g, 10, 20);
        HG.frames = 199;
        sprite.draw(g, 10, 20);
        HG.frames = 200;
        sprite.draw(g, 10, 20);
        // The first frame index is read back from the drawn x rather than assumed.
        int first = g.regions.get(1)[0] / width;
        // The overlay lands at (41,47), offset by 31 and 27 from the draw position (10,20).
        assertArrayEquals(new int[] {first * width, Gfx.tableValue(82, 1), width, Gfx.tableValue(82, 4), 41, 47},
                g.regions.get(1));
        assertEquals(first * width, g.regions.get(3)[0]);
        // The next frame wraps modulo the row's frame count, so the last frame goes back to 0.
        assertEquals((first + 1) % frames * width, g.regions.get(5)[0]);
    }
}
