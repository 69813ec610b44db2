package game.tiles;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.HG;
import unnamed.Phone;

/** Test helper: a Graphics that records each drawn region as {sourceX, sourceY, width, height, x, y}. */
final class Recorder extends Graphics {

    final Vector<int[]> regions = new Vector<int[]>();

    public void drawRegion(Image src, int sourceX, int sourceY, int width, int height, int transform,
            int x, int y, int anchor) {
        regions.add(new int[] {sourceX, sourceY, width, height, x, y});
    }

    /** Starts the phone and loads level 0 with the game's own loader, its loop stopped. */
    static void loadLevel0() throws Exception {
        Phone.start().old_con();
        new LoaderThread(0, 0, 0).run();
        HG.shutdown();
        Thread.sleep(100);
    }
}
