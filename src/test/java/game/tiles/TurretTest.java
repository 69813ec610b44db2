/*
 * Exercises Turret's load, item and rebalance rules against the shared HG.world after Recorder
 * loads level 0. Before each test, limits reapplies level 0's limits through Turret.configure and
 * empties world.turrets, so turrets registered by one test never reach the next; the overlay test
 * reads Recorder's regions to check the meter frame.
 */
package game.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.HG;

/** Turret with level 0's limits: at most 3 units, overloaded above a load of 20. */
public class TurretTest {

    @BeforeClass
    public static void load() throws Exception {
        Recorder.loadLevel0();
    }

    @Before
    public void limits() {
        Turret.configure(new LevelInfo(0));
        HG.world.turrets.removeAllElements();
    }

    /**
     * Builds a turret holding count new units and registers it in world.turrets, where rebalance
     * looks for other turrets.
     */
    private static Turret withUnits(int count) {
        Turret turret = new Turret(0, 0);
        for (int i = 0; i < count; i++)
            turret.addItem(new Unit(0, 0));
        HG.world.turrets.addElement(turret);
        return turret;
    }

    @Test
    public void loadIsTakenCooledAndOverloadedAboveTheLimit() {
        Turret turret = new Turret(64, 56);
        // Pixel (64,56) is cell (1,1), so its index is one row plus one column, mapWidth + 1.
        assertEquals(MapBuilder.mapWidth + 1, turret.index);
        turret.addLoad(7);
        // takeLoad gives up to the amount asked: 5 of the 7, then only the remaining 2.
        assertEquals(5, turret.takeLoad(5));
        assertEquals(2, turret.takeLoad(5));
        turret.addLoad(1);
        // A load of 1 cools to 0 in one call.
        turret.cool();
        assertEquals(0, turret.load);
        turret.addLoad(20);
        assertFalse(turret.isOverloaded());
        turret.addLoad(1);
        // The limit is inclusive: a load of exactly 20 is not overloaded, 21 is.
        assertTrue(turret.isOverloaded());
    }

    @Test
    public void itemsAreKeptOnceUpToTheLevelsRoom() {
        Turret turret = new Turret(0, 0);
        Unit unit = new Unit(0, 0);
        turret.addItem(unit);
        // The same unit added twice counts once, so it takes two more units to fill the 3-unit
        // room.
        turret.addItem(unit);
        assertSame(turret, unit.turret);
        turret.addItem(new Unit(0, 0));
        assertTrue(turret.hasRoom());
        turret.addItem(new Unit(0, 0));
        assertFalse(turret.hasRoom());
        // Removing a unit frees a place but leaves the unit's turret field pointing at this
        // turret.
        turret.removeItem(unit);
        assertTrue(turret.hasRoom());
        assertSame(turret, unit.turret);
    }

    @Test
    public void rebalanceFillsTheEmptiestUpToTheRunnerUp() {
        Turret a = withUnits(3);
        Turret b = withUnits(1);
        Turret removed = withUnits(0);
        Unit[] units = new Unit[4];
        for (int i = 0; i < units.length; i++) {
            units[i] = new Unit(0, 0);
            removed.addItem(units[i]);
        }
        // The removed turret's 4 units go to the others: b, the emptiest, rises from 1 to 4 and a
        // from 3 to 4, and the removed turret leaves world.turrets.
        removed.rebalance();
        int toA = 0;
        int toB = 0;
        for (int i = 0; i < units.length; i++) {
            toA += units[i].turret == a ? 1 : 0;
            toB += units[i].turret == b ? 1 : 0;
        }
        // 4 units each
        assertEquals(1, toA);
        assertEquals(3, toB);
        assertFalse(HG.world.turrets.contains(removed));
    }

    @Test
    public void rebalanceWithNoOtherTurretLeavesUnitsWithout() {
        Turret alone = withUnits(1);
        Unit unit = new Unit(0, 0);
        alone.addItem(unit);
        // With no other turret the unit's turret is cleared to null and the world's list ends
        // empty.
        alone.rebalance();
        assertNull(unit.turret);
        assertEquals(0, HG.world.turrets.size());
    }

    @Test
    public void overlayMeterShowsLoadInQuarters() {
        Turret turret = new Turret(0, 0);
        Recorder g = new Recorder();
        turret.drawOverlay(g, 3, 4);
        // With no load nothing is drawn.
        assertEquals(0, g.regions.size());
        int width = Gfx.tableValue(128, 3);
        // Loads 5, 15 and 45 draw frames 1, 3 and 3: each quarter of the limit 20 is 5, and 45
        // still draws frame 3.
        turret.addLoad(5);
        turret.drawOverlay(g, 3, 4);
        turret.addLoad(10);
        turret.drawOverlay(g, 3, 4);
        turret.addLoad(30);
        turret.drawOverlay(g, 3, 4);
        assertEquals(width, g.regions.get(0)[0]);
        assertEquals(3 * width, g.regions.get(1)[0]);
        assertEquals(3 * width, g.regions.get(2)[0]);
        // The meter comes from row 128 and is drawn at the passed x, 3.
        assertEquals(Gfx.tableValue(128, 1), g.regions.get(0)[1]);
        assertEquals(3, g.regions.get(0)[4]);
    }
}
