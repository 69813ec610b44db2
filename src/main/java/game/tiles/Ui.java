/*
 * Paints the level on each repaint in four passes over a black fill: the map cells in view, then
 * each world tile's draw, then each tile's overlay, then the turrets' overlays, so every overlay
 * lies above every base. init needs Gfx.initMenus to have run so exitCommand is set, and HG's game
 * loop calls refresh once a tick.
 */
package game.tiles;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import unnamed.HG;
import unnamed.MobileRated;

/**
 * The game screen. The view is centred on the start room; its Exit command opens MobileRated's
 * end menu.
 */
public final class Ui extends Canvas implements CommandListener {

    public static Ui screen;


    public static void init() {

        screen = new Ui();
        screen.addCommand(Gfx.exitCommand);
        // The canvas is its own listener, so the Exit command reaches commandAction below.
        screen.setCommandListener(screen);
    }


    public static void refresh() {

        screen.repaint();
    }


    public void commandAction(Command c, Displayable d) {

        // The command is not checked, so any command added to this screen ends the same way.
        MobileRated.mr_notifyDestroyed();
    }


    protected void paint(Graphics g) {

        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Until the loader sets loaded, only the black fill shows.
        if (!HG.loaded)
            return;

        // The view's top-left pixel puts the start cell's corner at the screen centre; for example
        // startX 3 on a 240-pixel-wide screen gives 192 - 120 = 72.
        int viewX = (HG.startX << 6) - getWidth() / 2;
        int viewY = HG.startY * 56 - getHeight() / 2;

        // Map codes below 256 are outline cells, frames of row 100; the room codes 256, 512 and
        // 768 are frames 1 to 3 of row 101.
        int lastY = Math.min(MapBuilder.mapHeight - 1, (viewY + getHeight()) / 56);
        // The visible cell range is clipped to the map on the far side here and on the near side
        // by the max with 0 below, since viewX and viewY may be negative.
        int lastX = Math.min(MapBuilder.mapWidth - 1, (viewX + getWidth()) >> 6);

        for (int y = Math.max(0, viewY / 56); y <= lastY; y++)
            for (int x = Math.max(0, viewX >> 6); x <= lastX; x++) {
                // Cells are stored row by row, mapWidth to a row.
                int code = MapBuilder.tiles[x + y * MapBuilder.mapWidth];

                // Code 0 is an empty cell and draws nothing.
                if (code != 0)
                    Gfx.drawTile(g, (x << 6) - viewX, y * 56 - viewY,
                            code < 256 ? 100 : 101, code < 256 ? code : code >> 8);
            }

        Vector tiles = HG.world.tiles;

        for (int i = 0; i < tiles.size(); i++) {
            Tile tile = (Tile) tiles.elementAt(i);

            // Tiles draw in list order, so a later tile covers an earlier one where they overlap.
            tile.draw(g, tile.x - viewX, tile.y - viewY);
        }

        for (int i = 0; i < tiles.size(); i++) {
            Tile tile = (Tile) tiles.elementAt(i);

            tile.drawOverlay(g, tile.x - viewX, tile.y - viewY);
        }

        // Turrets draw only their overlays, after all tiles.
        for (int i = 0; i < HG.world.turrets.size(); i++) {
            Tile turret = (Tile) HG.world.turrets.elementAt(i);

            turret.drawOverlay(g, turret.x - viewX, turret.y - viewY);
        }
    }
}
