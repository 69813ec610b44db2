package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.current;
import static unnamed.Phone.press;
import static unnamed.Phone.select;
import static unnamed.Phone.waitUntil;

import java.util.Vector;

import javax.microedition.lcdui.List;

import org.junit.Test;

import game.tiles.Gfx;
import game.tiles.MapBuilder;
import game.tiles.Ui;
import game.tiles.Unit;

/** Запуск on the start menu: level 0 built and ticking on the game screen. */
public class GameTest {

    @Test
    public void launchBuildsLevelZeroAndExitShowsTheEndMenu() throws Exception {
        Phone.start();
        select(0);
        waitUntil(() -> Ui.screen != null && current() == Ui.screen && HG.frames > 2);
        assertTrue(HG.loaded);

        // level 0: a 40 x 30 map, the room at (3, 3), the outline's corner at (37, 16)
        assertEquals(40, MapBuilder.mapWidth);
        assertEquals(3, HG.startX);
        assertEquals(3, HG.startY);
        assertEquals(768, MapBuilder.tiles[3 + 3 * 40]);
        assertEquals(1, MapBuilder.tiles[36 + 20 * 40]);
        // gate, unit, 5 sprites, 2 spikes, 2 pillars, 2 crates, 1 barrel
        Vector tiles = HG.world.tiles;
        assertEquals(14, tiles.size());
        assertTrue(tiles.elementAt(1) instanceof Unit);
        assertEquals(0, MapBuilder.entities.size());

        press(Gfx.exitCommand);
        List end = (List) current();
        assertEquals(7, end.size());
        assertEquals("Выйти", end.getString(0));
        select(0);
        waitUntil(() -> !Phone.running());
    }
}
