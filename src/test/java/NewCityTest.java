import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.app.Headless;

/** Play on the main menu starts a new city on one of the three terrains. */
public class NewCityTest {
    private static Node2 registry() {
        return (Node2) BytecodeRewriter.rootNode.slots[10];
    }

    private static Node2 current() {
        return (Node2) ((Node2) registry().slots[15]).slots[0];
    }

    /** A map's tile at (x, y): its type in the high byte. */
    private static int tile(Node2 map, int x, int y) {
        // Masked to the low 16 bits, so a tile with the top bit set, such as water's 0x8600,
        // compares as a positive value.
        return CommandDispatcher.getTile(x, y, map) & 0xFFFF;
    }

    private static void press(int keyCode) throws Exception {
        BytecodeRewriter.applyCommand(keyCode, 0, BytecodeRewriter.city);
        BytecodeRewriter.applyCommand(keyCode, 1, BytecodeRewriter.city);
        Thread.sleep(300);
    }

    /** Starts the program and opens Play on the main menu. */
    static void play() throws Exception {
        start();
        // Down twice to the play bar, fire opens Play (#144), fire on its first bar: play. No city
        // is saved, so -62 starts a new one (-48).
        press(-2);
        press(-2);
        press(-5);
        press(-5);
    }

    private static void start() throws Exception {
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "simcitymetropolis"});
        // Waits up to about 15 s for the main menu (43) to be current and at counters[4] 5.
        for (int wait = 0; wait < 1500 && (BytecodeRewriter.rootNode == null || current() == null
                || current().kind != 43 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
    }

    /** Waits until a screen of the kind is shown and idle, so that the next keys reach it. */
    private static void rest(int kind) throws Exception {
        // Also requires counters[3] to be 0. Keys sent before that may not reach the screen.
        for (int wait = 0; wait < 1500 && (current().kind != kind || current().counters[4] != 5
                || current().counters[3] != 0); wait++) {
            Thread.sleep(10);
        }
    }

    /** The options' three-way row at 2: a new city first clears the options' marks; the row stays. */
    @Test
    public void theThreeWayRowAt2GoesThroughANewCity() throws Exception {
        start();
        press(-5);                      // options, down to the three-way row, right: 2
        rest(35);
        press(-2);
        press(-4);
        Node2 options = (Node2) registry().slots[2];
        ((boolean[]) options.slots[0])[4] = true;
        press(-7);
        rest(43);
        press(-2);                      // then Play and play: a new city (-48)
        press(-2);
        press(-5);
        press(-5);
        // Up to 30 s: a new city takes longer than a menu to open.
        for (int wait = 0; wait < 3000 && (current().kind != 114 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        assertEquals(114, current().kind);
        assertEquals(1, options.flag);
        assertEquals(false, ((boolean[]) options.slots[0])[4]);
        assertTrue(BytecodeRewriter.city.gameThread.isAlive());
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
    }

    @Test
    public void playStartsANewCity() throws Exception {
        play();
        Node2 session = (Node2) registry().slots[5];
        // Waits for the session's third stage, when its model and map are set.
        for (int wait = 0; wait < 500 && session.flag != 3; wait++) {
            Thread.sleep(10);
        }
        assertEquals(3, session.flag);
        // The city model starts with 25 000.
        assertEquals(25000, ((Node2) session.slots[3]).counters[0]);
        // The terrain the setup drew gives the map: #67, #68 or #69.
        int terrain = CommandDispatcher.getIndex(BytecodeRewriter.getPlayer());
        assertTrue(terrain >= 0 && terrain <= 2);
        Node2 map = (Node2) session.slots[4];
        // The packed map id is 2195523 adjusted by the terrain drawn, so each of 0, 1 and 2 names
        // its own map.
        assertEquals(BytecodeRewriter.adjustPacked(2195523, terrain), map.counters[5]);
        // The decoded map: the start position (code 76) and the grid looking at it.
        assertEquals(70, map.counters[3]);
        assertEquals(51, map.counters[4]);
        // The grid's body starts at the map's start position, (70, 51).
        assertEquals(70, CommandDispatcher.getBody(map).timeLimit);
        assertEquals(51, CommandDispatcher.getBody(map).speed);
        // The session asks for the city screen (kind 114), which opens over the menu.
        for (int wait = 0; wait < 500 && (current().kind != 114 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        assertEquals(114, current().kind);
        assertEquals(5, current().counters[4]);
        // Its first tick centres its view on the start: land in the middle, trees at (72, 51).
        Thread.sleep(300);
        Image image = Image.createImage(240, 320);
        Renderer screen = new Renderer(new int[] {240, 320, 24});
        screen.graphics = image.getGraphics();
        // Drawn under the lock the tests hold whenever they read or change the game's state.
        synchronized (BytecodeRewriter.cachedObject) {
            CommandDispatcher.drawRegion((short) 0, (short) 0, (short) 240, (short) 320, screen);
            CommandDispatcher.render(screen, BytecodeRewriter.rootNode);
        }
        assertEquals(0x40A040, pixel(image, 123, 164));   // between the cursor marker's pieces
        assertEquals(0x106010, pixel(image, 137, 165));
        // The next new city (the session back at its first stage) draws its terrain again.
        synchronized (BytecodeRewriter.cachedObject) {
            Node2 city = BytecodeRewriter.getPlayer();
            // Putting the session back at stage 0 must make getPlayer give a new city object.
            session.flag = 0;
            assertTrue(BytecodeRewriter.getPlayer() != city);
        }
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
    }

    @Test
    public void eachTerrainDecodesWaterLandTreesAndTheStart() throws Exception {
        // Run alone, this test first starts a city so the root and lock exist. Otherwise it reuses
        // what an earlier test left.
        if (BytecodeRewriter.rootNode == null) {
            playStartsANewCity();
        }
        for (int terrain = 0; terrain < 3; terrain++) {
            Node2 map = decoded(terrain);
            assertEquals(0x7500, tile(map, 70, 51));   // 76: the start, stored as 74
            assertEquals(0x8600, tile(map, 0, 0));     // 46: water round the playable window
            assertEquals(0x0100, tile(map, 34, 20));   // 78: land
            assertEquals(0x2700, tile(map, 36, 20));   // 116: trees
            // Only the start carries bit 0x1000, which marks it occupied.
            assertTrue(CommandDispatcher.isOccupied(70, 51, map));
            assertTrue(!CommandDispatcher.isOccupied(34, 20, map));
            // The source map is let go once decoded.
            assertEquals(null, map.slots[1]);
        }
        // The terrains differ: the first's lake is land on the second (a river).
        assertEquals(0x8600, tile(decoded(0), 55, 40));
        assertEquals(0x0100, tile(decoded(1), 55, 40));
    }

    private static Node2 decoded(int terrain) throws Exception {
        Node2 map = new Node2(terrain, 144);
        synchronized (BytecodeRewriter.cachedObject) {
            // One step under the lock starts the decoding. Its pending source is then loaded
            // below.
            map.advance();
        }
        Node2 link = (Node2) map.slots[1];
        // At most 200 loads, with no sleep, until the link is pure.
        for (int wait = 0; wait < 200 && !BytecodeRewriter.isPure(link); wait++) {
            synchronized (BytecodeRewriter.cachedObject) {
                BytecodeRewriter.load((Node2) link.slots[0]);
            }
        }
        BytecodeRewriter.readFromMeta(null, map);
        return map;
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is dropped so pixels compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }
}
