package game.tiles;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.HG;

/**
 * The tables of /t, the image sheets and the game's shared helpers. A graphic row is {sheet,
 * sourceY, frames, width, height}; frame f of it is the sheet region (f * width, sourceY).
 */
public final class Gfx {

    public static Command exitCommand;

    private static final Hashtable rows = new Hashtable();
    private static final Vector sheets = new Vector();
    private static final Random random = new Random();


    /**
     * Reads /t, one row a line: the row id, then its ints, separated by spaces. The sheets are
     * loaded again after it, so they are numbered from 0.
     */
    public static void loadAssets() throws IOException {

        InputStream in = Gfx.class.getResourceAsStream("/t");
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        for (int b = in.read(); b != -1; b = in.read())
            out.write(b);

        in.close();

        String text = new String(out.toByteArray());

        rows.clear();
        sheets.removeAllElements();

        for (int start = 0; start < text.length(); ) {
            int end = text.indexOf('\n', start);

            if (end < 0)
                end = text.length();

            Vector values = split(text.substring(start, end));

            if (values.size() > 0) {
                int[] row = new int[values.size() - 1];

                for (int i = 0; i < row.length; i++)
                    row[i] = Integer.parseInt((String) values.elementAt(i + 1));

                rows.put(new Integer(Integer.parseInt((String) values.elementAt(0))), row);
            }

            start = end + 1;
        }
    }


    private static Vector split(String line) {

        Vector words = new Vector();
        int start = 0;

        for (int i = 0; i <= line.length(); i++) {
            if (i == line.length() || line.charAt(i) <= ' ') {
                if (i > start)
                    words.addElement(line.substring(start, i));

                start = i + 1;
            }
        }

        return words;
    }


    public static void loadResource(String name) throws IOException {

        sheets.addElement(Image.createImage(name));
    }


    /**
     * The row's ints after its id; null for a row /t lacks.
     */
    public static int[] tableRow(int id) {

        return (int[]) rows.get(new Integer(id));
    }


    public static int tableValue(int id, int field) {

        return tableRow(id)[field];
    }


    public static void drawTile(Graphics g, int x, int y, int id, int frame) {

        int[] row = tableRow(id);

        g.drawRegion((Image) sheets.elementAt(row[0]), frame * row[3], row[1], row[3], row[4],
                javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }


    public static int randomIndex(int n) {

        return random.nextInt(n);
    }


    public static int clamp(int value, int min) {

        return value < min ? min : value;
    }


    public static void initMenus() {

        exitCommand = new Command("Exit", Command.EXIT, 1);
    }


    public static void initGame() {

        MapBuilder.entities = new EntityList();
    }


    /**
     * The level's factories make the world's live tiles, in place of the previous level's.
     */
    public static void flush() {

        HG.world.tiles.removeAllElements();

        for (int i = 0; i < MapBuilder.entities.size(); i++)
            HG.world.tiles.addElement(MapBuilder.entities.get(i).create());
    }


    public static void release() {

        MapBuilder.entities.clear();
    }


    public static void reset() {

        HG.frames = 0;

        for (int i = 0; i < HG.world.tiles.size(); i++) {
            Object tile = HG.world.tiles.elementAt(i);

            if (tile instanceof Entity)
                ((Entity) tile).reset();
        }
    }
}
