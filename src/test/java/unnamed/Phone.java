/*
 * Starts HG inside headless MicroEmulator and gives tests the user's moves: picking list entries,
 * pressing commands, and waiting until the display has caught up. A static block hooks the
 * emulator's messages, keeping each URL the MIDlet asks the device to open in urls, and redirects
 * standard output into out. Each start clears urls and resets the MobileRated singleton, so one
 * JVM can start HG many times. The record store lives in files under the home directory, so it
 * survives restarts until wipe deletes them. Screen checks block for at most five seconds, then
 * fail.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Test helper: HG started in headless MicroEmulator, its screens read and its commands pressed as
 * a user does. The record store is kept in files under user.home, so it lasts across starts.
 */
public final class Phone {

    public static final Vector<String> urls = new Vector<String>();
    public static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Autoflush puts each printed line into out at once, so polls on out.toString() see it.
     */
    public static final PrintStream printed = new PrintStream(out, true);
    private static boolean started;
    private static final String PREFIX = "MIDlet requests that the device handle the following URL: ";

    static {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                // Only messages that carry a requested URL are kept, stripped of their prefix.
                if (text.startsWith(PREFIX))
                    urls.add(text.substring(PREFIX.length()));
            }
        });
        System.setOut(printed);
    }

    /** Starts HG as a new process of the phone would: no MobileRated instance yet. */
    public static HG start() throws Exception {
        if (started) {
            // The singleton instance is cleared only after a first start, so the next start builds
            // a new instance instead of reusing the old one and its screens.
            Field instance = MobileRated.class.getDeclaredField("_mobileRated");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        started = true;
        urls.clear();
        // Using file storage makes the record store persist on disk between starts.
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "unnamed.HG"});
        HG midlet = (HG) MIDletBridge.getCurrentMIDlet();
        // The start menu being a List marks the end of startup.
        waitUntil(() -> current() instanceof List);
        return midlet;
    }

    /** Forgets the record store, as on a new phone. */
    public static void wipe() {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        // listFiles is null for a plain or missing file, which ends the recursion. Children are
        // deleted first because a directory must be empty to be deleted.
        for (int i = 0; files != null && i < files.length; i++)
            delete(files[i]);
        file.delete();
    }

    public static boolean running() {
        // Once HG ends, the bridge no longer returns an HG instance.
        return MIDletBridge.getCurrentMIDlet() instanceof HG;
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    public static void press(Command command) throws InterruptedException {
        display().commandAction(command, current());
        settle();
    }

    /** Waits until the screen changes the display has queued are done. */
    public static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the latch countdown only after the display events queued before it, so
        // returning means those screen changes are done.
        display().getDisplay().callSerially(done::countDown);
        assertTrue("timed out", done.await(5, TimeUnit.SECONDS));
    }

    public static void select(int index) throws InterruptedException {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        // Selecting the index first and then sending SELECT_COMMAND is how an implicit list
        // reports a choice.
        display().commandAction(List.SELECT_COMMAND, list);
        settle();
    }

    public static String awaitUrl() {
        waitUntil(() -> !urls.isEmpty());
        // Removing the oldest URL means each request is matched once, in the order it was made.
        return urls.remove(0);
    }

    public static void waitUntil(BooleanSupplier check) {
        long end = System.currentTimeMillis() + 5000;
        while (!check.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out on " + current());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is wrapped because waitUntil declares no checked exceptions.
                throw new RuntimeException(e);
            }
        }
    }
}
