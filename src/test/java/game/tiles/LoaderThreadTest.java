/*
 * Runs LoaderThread synchronously after Recorder has loaded level 0 once, and calls HG.shutdown
 * after each run so the game loop the loader's finish starts does not keep running against the
 * tests.
 */
package game.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.HG;

public class LoaderThreadTest {

    @BeforeClass
    public static void load() throws Exception {
        Recorder.loadLevel0();
    }

    @Test
    public void modeZeroLoadsAndBuildsKeepingItsResult() {
        // Mode 0 also resets the world and sets loaded; the result 7 survives because runStep
        // returns -1.
        LoaderThread loader = new LoaderThread(0, 0, 7);
        loader.run();
        HG.shutdown();
        assertEquals(100, loader.progress);
        assertEquals(7, loader.result);
        assertTrue(HG.loaded);
        // Each run flushes level 0's factories into the world, giving 14 tiles.
        assertEquals(14, HG.world.tiles.size());
    }

    @Test
    public void otherModesOnlyBuild() {
        World world = HG.world;
        HG.loaded = false;
        LoaderThread loader = new LoaderThread(1, 0, 0);
        loader.run();
        HG.shutdown();
        assertEquals(100, loader.progress);
        // A non-zero mode keeps the same World and leaves loaded false, yet still rebuilds the
        // tiles.
        assertSame(world, HG.world);
        assertFalse(HG.loaded);
        assertEquals(14, HG.world.tiles.size());
    }

    @Test
    public void aFailureGivesResultMinusOne() {
        // Building level 9 fails here, which sets result to -1 and leaves progress at 0.
        LoaderThread loader = new LoaderThread(1, 9, 5);
        loader.run();
        assertEquals(-1, loader.result);
        assertEquals(0, loader.progress);
    }
}
