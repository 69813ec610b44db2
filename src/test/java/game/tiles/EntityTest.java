/*
 * Checks Entity's overlap rule through Unit, including boxes that only touch, and its toString
 * layout.
 */
package game.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Entity's rules, through Unit: boxes 64 wide and 56 high that reach toward smaller x and y. */
public class EntityTest {

    private static Unit at(int x, int y) {
        return new Unit(x, y);
    }

    @Test
    public void boxesCollideWhenTheyOverlapOrTouch() {
        // Horizontal gaps of 60 and 64 collide and 65 does not, so touching at exactly the width
        // counts.
        assertTrue(at(100, 100).collidesWith(at(160, 100)));
        assertTrue(at(100, 100).collidesWith(at(164, 100)));
        // A diagonal contact at dx 64, dy 56 still collides; dy 57 is one past the height.
        assertTrue(at(164, 100).collidesWith(at(100, 156)));
        assertFalse(at(100, 100).collidesWith(at(165, 100)));
        assertFalse(at(100, 100).collidesWith(at(100, 157)));
    }

    @Test
    public void toStringGivesClassKindThenYThenX() {
        assertEquals("[game.tiles.Unit@0;y:20;x:10]", at(10, 20).toString());
    }
}
