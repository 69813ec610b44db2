package game.tiles;

import javax.microedition.lcdui.Graphics;

/**
 * The level's unit. Its stage is the frame of graphic row 110 that it draws, and each update
 * advances it while the unit is alive.
 */
public final class Unit extends PaintableUnit {

    private static final int HEALTH = 3;

    public Turret turret;
    private int health = HEALTH;
    private int stage;


    public Unit(int pixelX, int pixelY) {

        kind = 0;
        x = pixelX;
        y = pixelY;
    }


    public void update() {

        if (isAlive())
            tick();
    }


    public void setStage(int stage) {

        this.stage = stage;
    }


    public void onDamage(int damage) {

        health -= damage;
    }


    public boolean isAlive() {

        return health > 0;
    }


    public void tick() {

        setStage((stage + 1) % Gfx.tableValue(110, 2));
    }


    public void reset() {

        health = HEALTH;
        stage = 0;
    }


    /**
     * A unit that touches the other entity deals it one point of damage.
     */
    public void interact(Entity other) {

        if (collidesWith(other))
            other.onDamage(1);
    }


    public void paint(Graphics gfx, int px, int py) {

        paintFrame(gfx, px, py);
    }


    public void paintFrame(Graphics g, int px, int py) {

        Gfx.drawTile(g, px, py, 110, stage);
    }


    public void draw(Graphics gfx, int px, int py) {

        paintFrame(gfx, px, py);
    }


    public void drawOverlay(Graphics gfx, int px, int py) {

    }
}
