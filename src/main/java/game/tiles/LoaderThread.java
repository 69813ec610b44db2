/*
 * Loads in the background. Mode 0 first runs the one-time asset, menu and UI setup; every mode
 * then runs HG.runStep and the same teardown calls. Callers read the public progress and result
 * fields, which this thread writes.
 */
package game.tiles;

import unnamed.HG;

public final class LoaderThread extends Thread {

    public int mode;
    public int level;
    public int result;
    public int progress = 0;


    public LoaderThread(int mode, int level, int result) {

        this.mode = mode;
        this.level = level;
        this.result = result;
    }


    public final void run() {

        try {

            switch (mode) {
                case 0:
                    HG.init();
                    Gfx.loadAssets();

                    Gfx.loadResource("/gt");
                    Gfx.loadResource("/c");
                    Gfx.loadResource("/f");

                    HG.loaded = true;

                    Gfx.initMenus();
                    Gfx.initGame();
                    Ui.init();
                    break;
                default:
                    break;
            }

            // A step code of -1 keeps the result passed to the constructor. progress reaches 100
            // only if every call before it returns normally.
            int code = HG.runStep(mode, level);
            if (code != -1)
                result = code;

            Gfx.flush();
            Gfx.release();
            Ui.refresh();
            Gfx.reset();

            progress = 100;
            HG.shutdown();
            HG.finish(mode);
            System.gc();
        } catch (Throwable e) {
            // Any Throwable, including one during setup, sets result to -1 and leaves progress at
            // whatever value it had.
            result = -1;
        }
    }
}
