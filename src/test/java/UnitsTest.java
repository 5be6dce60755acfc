import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Units come in on the land edges of a built city, step along their paths and stand while a frame shows. */
public class UnitsTest {
    private static Node2 current() {
        return (Node2) ((Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[15]).slots[0];
    }

    private static void press(int keyCode) throws Exception {
        BytecodeRewriter.applyCommand(keyCode, 0, BytecodeRewriter.city);
        BytecodeRewriter.applyCommand(keyCode, 1, BytecodeRewriter.city);
        Thread.sleep(300);
    }

    @Test
    public void aUnitComesInAndMovesOnABuiltCity() throws Exception {
        NewCityTest.play();
        for (int wait = 0; wait < 3000 && (current().kind != 114 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        Node2 model = (Node2) BytecodeRewriter.getGame().slots[3];
        // A zone (key 1) at (35, 20), as BuildingTest builds through the keys.
        synchronized (BytecodeRewriter.cachedObject) {
            BytecodeRewriter.currentConfig().timeLimit = 34;
            BytecodeRewriter.currentConfig().speed = 20;
        }
        Thread.sleep(300);              // the stats panel, which offers the tools, takes its figures
        press(49);
        press(-4);
        press(-5);
        // Funds below the 25000 start show that the zone was paid for.
        assertTrue(model.counters[0] < 25000);
        Node2 lots = (Node2) model.slots[5];
        Tracker unit = null;
        Tracker flyer = null;
        int gone;
        synchronized (BytecodeRewriter.cachedObject) {
            // The city's turn (kind 99's run2, as it opened and at each month's end) found the land
            // edges (the lanes at rows 51-52 and columns 70-71) and the built box, and a unit came
            // in on each lane that crosses it: one heads right along row 52 from column 0.
            assertEquals(52, lots.counters[8]);
            assertEquals(51, lots.counters[1]);
            for (int i = 0; i < lots.counters[3]; i++) {
                Tracker each = ((Tracker[]) lots.slots[0])[i];
                // Selects the unit that starts at column 0 of row 52.
                if (each.minY == 0 && each.minX == 52) {
                    unit = each;
                }
            }
            // Its path: the next tiles along its lane (kind 162: row, column).
            assertEquals(162, unit.node.kind);
            assertEquals(52, unit.node.flags[0]);
            // The path's next tile is two columns past the unit's tile.
            assertEquals(unit.maxX + 2, ((Node2) unit.node.slots[0]).flags[1]);
            // One of types 7-11 (the first, 7: its Slot kind 0) crosses the built box's middle row
            // from the left edge.
            for (int i = 0; i < lots.counters[3]; i++) {
                Tracker each = ((Tracker[]) lots.slots[0])[i];
                if (each.type == 7) {
                    flyer = each;
                }
            }
            // The middle row is the mean of counters 5 and 7, with integer division rounding down.
            assertEquals((lots.counters[5] + lots.counters[7]) / 2, flyer.minX);
            assertEquals(0, flyer.bounds.kind);
            // Time along the path: tiles done × 2000 ms plus the ms spent in the current tile.
            gone = flyer.index * 2000 + flyer.stamp;
        }
        Thread.sleep(1500);
        int steps;
        synchronized (BytecodeRewriter.cachedObject) {
            // It goes straight on its row, 2000 ms a tile (lookupCost's types 7-11).
            gone = flyer.index * 2000 + flyer.stamp - gone;
            // The sleep was 1500 ms; the window leaves room for thread scheduling.
            assertTrue("ms " + gone, gone >= 1000 && gone < 2500);
            assertEquals(flyer.index, flyer.maxX);
            assertEquals(flyer.minX, flyer.maxY);
            // Type 0 takes a step in 400 ms: it has gone on along its lane, facing right (level 1),
            // at its tile's place on the map, and its sprite has its set.
            steps = unit.index;
            assertTrue("steps " + steps, steps >= 4);
            assertEquals(steps, unit.maxX);
            assertEquals(52, unit.maxY);
            assertEquals(1, unit.level);
            assertTrue(BytecodeRewriter.hasPanel(unit.bounds));
            // For example, maxX 5 and stamp 200 give 40 - 208 - 56 + 4 = -220.
            assertEquals(8 * unit.maxX - 4 * 52 - 56 + 8 * unit.stamp / 400, unit.bounds.y);
        }
        synchronized (BytecodeRewriter.cachedObject) {
            // Drawn at its tile: put on (37, 22), by the cursor, at a step's start, the city view
            // draws it (type 0's red) at the tile's place less the camera's offset.
            unit.maxX = 37;
            unit.maxY = 22;
            unit.node.flags[0] = 22;
            // The path's next tile is (22, 38), so it keeps heading right.
            unit.node.flags[1] = 38;
            // Stamp 0 puts the unit at the start of a step, with no in-step offset.
            unit.stamp = 0;
            BytecodeRewriter.updateScore(unit.bounds);
            Image image = Image.createImage(240, 320);
            Renderer screen = new Renderer(new int[] {240, 320, 24});
            screen.graphics = image.getGraphics();
            CommandDispatcher.drawRegion((short) 0, (short) 0, (short) 240, (short) 320, screen);
            CommandDispatcher.render(screen, BytecodeRewriter.rootNode);
            Particle camera = (Particle) ((Node2) current().slots[10]).slots[9];
            int[] rgb = new int[1];
            // For the tile: 8 × 37 - 4 × 22 - 56 = 152 and 2 × 37 + 8 × 22 - 141 = 109, before the
            // camera's offset; the +4 samples inside the sprite.
            image.getRGB(rgb, 0, 1, 8 * 37 - 4 * 22 - 56 - CommandDispatcher.getOffsetX(camera) + 4,
                    2 * 37 + 8 * 22 - 141 - BytecodeRewriter.getOffsetY(camera) + 4, 1, 1);
            // getRGB returns ARGB, so alpha is masked off.
            assertEquals(0xE02020, rgb[0] & 0xFFFFFF);
        }
        // While a frame shows over the map ('*': state 10's report) it stands; closed, the city
        // runs on (22).
        Node2 list = (Node2) current().slots[17];
        press(42);
        // Waits up to 5 s until the frame's first action is ready.
        for (int wait = 0; wait < 500 && (list.counters[0] == 0 || !((Action[]) list.slots[0])[0].isReady()); wait++) {
            Thread.sleep(10);
        }
        // Position as tiles × 1000 plus ms in the step; 800 ms is two 400 ms steps, so any
        // movement would change it.
        int at = unit.index * 1000 + unit.stamp;
        Thread.sleep(800);
        assertEquals(at, unit.index * 1000 + unit.stamp);
        press(42);
        assertEquals(22, BytecodeRewriter.getController(model).type);
        simcitymetropolis midlet = BytecodeRewriter.city;
        // The left soft key leaves the city (its map's layer of units lets their art go).
        press(-6);
        for (int wait = 0; wait < 1500 && current().kind != 43; wait++) {
            Thread.sleep(10);
        }
        assertEquals(43, current().kind);
        // Leaving the city keeps the game thread running.
        assertTrue(midlet.gameThread.isAlive());
        midlet.destroyApp(true);
        midlet.gameThread.join(1000);
    }
}
