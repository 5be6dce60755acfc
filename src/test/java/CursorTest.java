import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The city cursor and the view that follows it, through the calls the city and query screens make
 * for the directions (setPlayMode, encodeInput) and updateMapView's camera (startMotion, stepMotion).
 */
public class CursorTest {
    private static Config cursor;

    @BeforeClass
    public static void start() throws Exception {
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "simcitymetropolis"});
        for (int wait = 0; wait < 1500 && (BytecodeRewriter.rootNode == null
                || BytecodeRewriter.rootNode.slots[6] == null); wait++) {
            Thread.sleep(10);
        }
        synchronized (BytecodeRewriter.cachedObject) {
            // The session's map, as the session's first stage makes it.
            BytecodeRewriter.getGame().slots[4] = new Node2(0, 144);
            cursor = BytecodeRewriter.getCursor();
        }
    }

    private static String move(int input) {
        CommandDispatcher.setPlayMode(CommandDispatcher.encodeInput(input), cursor);
        return CommandDispatcher.getTileX(cursor) + "," + CommandDispatcher.getTileY(cursor);
    }

    @Test
    public void theDirectionsStepTheCursorAndTheWindowsEdgeStopsIt() {
        synchronized (BytecodeRewriter.cachedObject) {
            assertEquals("33,19", move(1));   // up at the window's top corner: no move
            assertEquals("33,19", move(3));   // left: no move
            assertEquals("33,20", move(2));   // down: the next row
            assertEquals("34,20", move(4));   // right: the next column
            cursor.timeLimit = 107;
            cursor.speed = 83;
            assertEquals("107,83", move(4));
            assertEquals("107,83", move(2));
            assertEquals("107,82", move(1));
            cursor.timeLimit = 33;
            cursor.speed = 19;
        }
    }

    @Test
    public void theViewFollowsTheCursorNearTheEdgeAndStopsAtTheWindow() {
        synchronized (BytecodeRewriter.cachedObject) {
            Node2 map = (Node2) BytecodeRewriter.getGame().slots[4];
            Particle view = new Particle(new Node2(135), 2);
            // Centred at once on tile (70, 50): its point 8*70-4*50-56, 2*70+8*50-141 in the middle.
            CommandDispatcher.startMotion(70, 50, 1, true, true, false, view);
            assertEquals(304 - 120, CommandDispatcher.getOffsetX(view));
            assertEquals(399 - 160, BytecodeRewriter.getOffsetY(view));
            assertEquals(1, map.dirty);
            // Tile (70, 64) is 112 pixels lower, past the bottom margin: the view glides down until
            // the cursor is 64 pixels above the bottom.
            CommandDispatcher.startMotion(70, 64, 1, false, false, false, view);
            assertEquals(239, BytecodeRewriter.getOffsetY(view));
            while (CommandDispatcher.stepMotion(50, view)) {
                assertTrue(BytecodeRewriter.getOffsetY(view) > 239);
            }
            assertEquals(511 - 320 + 64, BytecodeRewriter.getOffsetY(view));
            assertEquals(184, CommandDispatcher.getOffsetX(view));
            // A step one row back, within the margins, leaves the view where it is.
            CommandDispatcher.startMotion(70, 63, 1, false, false, false, view);
            assertFalse(CommandDispatcher.stepMotion(50, view));
            // Centred on the window's top corner (33, 19) and on its left corner (33, 83), the view
            // stops at the window's top and left edges.
            CommandDispatcher.startMotion(33, 19, 1, true, true, false, view);
            assertEquals(8 * 33 - 4 * 19 - 56 - 120, CommandDispatcher.getOffsetX(view));
            assertEquals(2 * 33 + 8 * 19 - 141, BytecodeRewriter.getOffsetY(view));
            CommandDispatcher.startMotion(33, 83, 1, true, true, false, view);
            assertEquals(8 * 33 - 4 * 83 - 56, CommandDispatcher.getOffsetX(view));
        }
    }
}
