/*
 * Tracks a load counter and a list of Units. Both limits are static, shared by every Turret and
 * set by configure. addItem links each unit back through unit.turret. rebalance removes this
 * turret from HG.world.turrets and hands its units to the least-populated ones left. drawOverlay
 * shows load as a frame of tile 128.
 */
package game.tiles;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Turret extends Tile {

    private static int loadLimit = 20;
    private static int maxItems = 3;
    private final Vector items = new Vector();

    public int load = 0;


    public final static void configure(LevelInfo level) {

        maxItems = level.maxItems;
        loadLimit = level.loadLimit;
    }


    public Turret(int pixelX, int pixelY) {

        x = pixelX;
        y = pixelY;
        index = HG.world.tileAt(x, y);
        width = 64;
        height = 56;
    }

    public final boolean isOverloaded() {

        return load > loadLimit;
    }


    public final boolean hasRoom() {

        return items.size() < maxItems;
    }


    public final void addLoad(int amount) {
        load += amount;
    }


    /**
     * Withdraws min(load, limit): load 7 with limit 5 returns 5 and leaves 2.
     */
    public final int takeLoad(int limit) {

        int amount = load > limit ? limit : load;

        load -= amount;

        return amount;
    }


    public final void cool() {

        load -= 2;

        load = Math.max(0, load);
    }


    /**
     * Duplicates are ignored, and maxItems is not checked here.
     */
    public final void addItem(Unit unit) {

        if (items.contains(unit))
            return;

        items.addElement(unit);

        unit.turret = this;
    }


    public final void removeItem(Unit unit) {

        items.removeElement(unit);
    }


    public final void rebalance() {

        HG.world.turrets.removeElement(this);

        int bestLoad = 1073741823;
        int secondLoad = 1073741823;
        Turret bestTurret = null;
        Turret secondTurret = null;

        Vector turrets = HG.world.turrets;

        // Finds the two turrets holding the fewest units. Because the test is a strict <, ties
        // keep the first one met, which is the later one in the Vector.
        for (int i = turrets.size() - 1; i >= 0; i--) {
            Turret turret = (Turret) turrets.elementAt(i);

            if (turret.items.size() < bestLoad) {
                secondLoad = bestLoad;
                secondTurret = bestTurret;
                bestLoad = turret.items.size();
                bestTurret = turret;
            } else if (turret.items.size() < secondLoad) {
                secondLoad = turret.items.size();
                secondTurret = turret;
            }
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            Unit unit = (Unit) items.elementAt(i);

            // Each unit goes to the best turret while it holds strictly fewer than the second,
            // otherwise to the second, so equal counts alternate. With one other turret, all go to
            // it; with none, unit.turret becomes null.
            if (bestTurret != null && bestLoad < secondLoad) {
                bestTurret.addItem(unit);
                bestLoad++;
            } else if (secondTurret != null) {
                secondTurret.addItem(unit);
                secondLoad++;
            } else {
                unit.turret = null;
            }
        }

        items.removeAllElements();
    }


    public final void draw(Graphics g, int px, int py) {

    }


    public final void drawOverlay(Graphics g, int px, int py) {

        if (load <= 0)
            return;

        // The frame is load * 4 / loadLimit capped at 3, so load 12 with limit 20 gives 2.
        Gfx.drawTile(
                g, px, py, 128,
                Gfx.clamp(Math.min(3, (load << 2) / loadLimit), 0)
        );
    }
}
