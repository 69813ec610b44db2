package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import game.tiles.Entity;
import game.tiles.Gfx;
import game.tiles.LevelInfo;
import game.tiles.LoaderThread;
import game.tiles.MapBuilder;
import game.tiles.Turret;
import game.tiles.Ui;
import game.tiles.World;

/**
 * The game's MIDlet. MobileRated's menus come first: its Запуск calls old_con and old_sa, which
 * start the loader, and the loader's finish starts the game loop.
 */
public class HG extends MIDlet implements Runnable {

    public static HG midlet;
    public static int frames;
    public static boolean loaded;
    public static World world;
    public static int startX;
    public static int startY;

    private static volatile Thread loop;


    protected void startApp() {

        MobileRated.mr_startApp(this);
    }


    protected void pauseApp() {

    }


    /**
     * A conditional destroy that MobileRated answers with its end menu keeps the MIDlet alive.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {

        if (MobileRated.mr_destroyApp(unconditional))
            throw new MIDletStateChangeException();

        destroyApp2(unconditional);
    }


    public void old_con() {

        midlet = this;
    }


    public void old_sa() throws MIDletStateChangeException {

        new LoaderThread(0, 0, 0).start();
    }


    public void destroyApp2(boolean unconditional) {

        shutdown();
        notifyDestroyed();
    }


    public static void init() {

        loaded = false;
        world = new World();
    }


    /**
     * Builds level: the map sized from its LevelInfo, outline, room, door, entities and turret
     * limits. -1 leaves the loader's result as it was.
     */
    public static int runStep(int mode, int level) {

        LevelInfo info = new LevelInfo(level);

        MapBuilder.mapWidth = info.width;
        MapBuilder.mapHeight = info.height;
        MapBuilder.tiles = new short[info.width * info.height];
        MapBuilder.tileFlags = new short[info.width * info.height];

        MapBuilder.traceOutline(info.outline);
        MapBuilder.buildRoom(info);
        MapBuilder.addDoor(info);
        MapBuilder.spawnEntities(info);
        Turret.configure(info);

        return -1;
    }


    public static void shutdown() {

        loop = null;
    }


    public static void finish(int mode) {

        Display.getDisplay(midlet).setCurrent(Ui.screen);

        loop = new Thread(midlet);
        loop.start();
    }


    /**
     * The game loop: one tick about every 50 ms until shutdown.
     */
    public void run() {

        while (loop == Thread.currentThread()) {
            frames++;

            for (int i = world.tiles.size() - 1; i >= 0; i--) {
                Object tile = world.tiles.elementAt(i);

                if (tile instanceof Entity)
                    ((Entity) tile).update();
            }

            Ui.refresh();

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
