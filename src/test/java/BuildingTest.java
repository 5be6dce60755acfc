import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.Headless;

/**
 * Building on the city's map through the calls the city screen makes for select (checkRange, then
 * applyPlacement), and the query screen's '%' fields.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuildingTest {
    /**
     * Static state is shared by all the tests, so they run in name order and the one that starts
     * the city runs last.
     */
    private static Node2 city;
    private static short[] tiles;

    @BeforeClass
    public static void start() throws Exception {
        // Cleared so that the wait below sees the root of the session started here.
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "simcitymetropolis"});
        // Waits up to 15 s for the root and its ticker slot to exist.
        for (int wait = 0; wait < 1500 && (BytecodeRewriter.rootNode == null
                || BytecodeRewriter.rootNode.slots[6] == null); wait++) {
            Thread.sleep(10);
        }
        // The session's per-type table (kind 105, terrain 0), loaded and taken as its stage 1 does.
        Node2 table = new Node2(0, 105);
        table.advance();
        // Waits up to 5 s for the table to finish loading before it is applied.
        for (int wait = 0; wait < 500 && !BytecodeRewriter.isPure(table); wait++) {
            Thread.sleep(10);
        }
        // The started app runs on its own thread; every read or write of game state here holds
        // this lock.
        synchronized (BytecodeRewriter.cachedObject) {
            BytecodeRewriter.applyOpcode(table);
            // The session's map and city model (with its starting funds), as its stages make them.
            city = BytecodeRewriter.getGame();
            city.slots[0] = table;
            city.slots[4] = new Node2(0, 144);
            city.slots[3] = new Node2(20);
            // The map's tiles, indexed row * 141 + column; each tile's high byte is its type and
            // its low byte its value.
            tiles = (short[]) ((Node2) city.slots[4]).slots[4];
            // Land, as the map decodes it (its type 1).
            java.util.Arrays.fill(tiles, (short) 0x0100);
            // Its board, whose own city (slots[2]) keeps what is built on that map in its table.
            Node2 board = new Node2(0, table, (Node2) city.slots[4], false);
            board.slots[2] = new Node2(1, table, (Node2) city.slots[4], false);
            ((Node2) board.slots[2]).slots[2] = new Node2(98);
            city.slots[1] = board;
        }
    }

    // Select at the cursor's tile, as the city screen does it: the rules, then the placement.
    private static boolean select(int column, int row, byte type) {
        Config cursor = BytecodeRewriter.currentConfig();
        int size = CommandDispatcher.getSize(cursor);
        // A refused check returns before applyPlacement, so nothing is placed and nothing is paid.
        if (!CommandDispatcher.checkRange(column, row, size, city)) {
            return false;
        }
        BytecodeRewriter.applyPlacement(type, column, row, city);
        return true;
    }

    private static int funds() {
        return ((Node2) city.slots[3]).counters[0];
    }

    @Test
    public void placesPaysAndRefuses() {
        synchronized (BytecodeRewriter.cachedObject) {
            Config cursor = BytecodeRewriter.currentConfig();
            Descriptor building = new Descriptor((byte) 0, 0, 0, 0);
            building.size = 2;
            building.amount = 300;
            cursor.config = building;
            cursor.mode = 1;
            assertEquals(25000, funds());
            // A 2x2 building whose bottom corner is the tile (40, 30).
            assertTrue(select(40, 30, (byte) 0x22));
            for (int row = 29; row <= 30; row++) {
                for (int column = 39; column <= 40; column++) {
                    assertEquals(0x2200, tiles[row * 141 + column]);
                }
            }
            assertEquals(0x0100, tiles[30 * 141 + 41]);
            // 25000 less the building's amount of 300.
            assertEquals(24700, funds());
            // It is a new entry of the own city's table.
            Node2 own = BytecodeRewriter.getMap(city);
            Node2 table = (Node2) own.slots[2];
            // dirty counts the table's entries: one after one placement.
            assertEquals(1, table.dirty);
            // Refused, and nothing changes: on water, past the window's corner.
            tiles[50 * 141 + 60] = (short) 0xa600;
            assertFalse(select(60, 51, (byte) 0x22));
            assertFalse(select(33, 19, (byte) 0x22));
            assertEquals(24700, funds());
            assertEquals(1, table.dirty);
            // With too little money.
            ((Node2) city.slots[3]).counters[0] = 299;
            assertFalse(select(70, 70, (byte) 0x22));
            assertEquals(0x0100, tiles[70 * 141 + 70]);
            assertEquals(299, funds());
            // A bare cursor covers its own tile, the window's corner too, and costs nothing.
            cursor.mode = 0;
            cursor.config = null;
            // With no config the size covers just the cursor's tile, which at (33, 19) is inside
            // the window.
            assertTrue(select(33, 19, (byte) 0x01));
            assertEquals(0x0100, tiles[19 * 141 + 33]);
            assertEquals(299, funds());
            ((Node2) city.slots[3]).counters[0] = 25000;
        }
    }

    // The query screen's look at a tile, as its update joins the calls: the tile's name, and its
    // details text (water, special or other) whose '%' fields take the tile's value and code.
    private static String query(int column, int row, Node2 names) {
        Descriptor tile = BytecodeRewriter.getTile(column, row, city);
        ShapeData name = BytecodeRewriter.getText(names, tile.typeId);
        String[] texts = {"water %/%", "special %/%", "% of %"};
        int textIndex = CommandDispatcher.isWater(tile) ? 0 : BytecodeRewriter.isSpecial(tile) ? 1 : 2;
        ShapeData details = new ShapeData(BytecodeRewriter.toNullTerminated(texts[textIndex]), 1);
        // Each replace of '%' (37) fills the next field: first the value, then the code.
        CommandDispatcher.replace(details, (short) 37, tile.value);
        CommandDispatcher.replace(details, (short) 37, BytecodeRewriter.encode(tile.typeId, tile.variant));
        return CommandDispatcher.toJavaString(name) + ": " + CommandDispatcher.toJavaString(details);
    }

    @Test
    public void theQueryFillsItsFieldsFromTheTile() throws Exception {
        Node2 names;
        synchronized (BytecodeRewriter.cachedObject) {
            names = CommandDispatcher.buildNode(-2139881450);
        }
        for (int wait = 0; wait < 500 && !BytecodeRewriter.isPure(names); wait++) {
            Thread.sleep(10);
        }
        synchronized (BytecodeRewriter.cachedObject) {
            tiles[41 * 141 + 50] = (short) 0xa603;
            // 0xa603 is value 3 in the type's high byte; the code prints the whole tile, 0xa603 =
            // 42499.
            assertEquals("Water: water 3/42499", query(50, 41, names));
        }
    }

    // The placeholder art of the layer the city view gives a map tile's type: water, trees, land
    // (and the rest).
    private static int colourOf(short tile) {
        int type = tile & 0xFF00;
        return type == 0x8600 || type == 0xA600 ? 0x2040C0 : type == 0x2700 ? 0x106010 : 0x40A040;
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    private static Node2 current() {
        // Root slot 10 holds the registry; the first slot of its slot 15 is the screen on top.
        return (Node2) ((Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[15]).slots[0];
    }

    private static void press(int keyCode) throws Exception {
        BytecodeRewriter.applyCommand(keyCode, 0, BytecodeRewriter.city);
        BytecodeRewriter.applyCommand(keyCode, 1, BytecodeRewriter.city);
        // Gives the game thread time to handle the key before the next one.
        Thread.sleep(300);
    }

    // Last (by name, as it starts a real city): Play opens the city screen, whose keys choose a
    // tool and place it at the cursor.
    @Test
    public void toolsPlaceAtTheCursorThroughTheKeys() throws Exception {
        for (int wait = 0; wait < 1500 && (current() == null || current().kind != 43); wait++) {
            Thread.sleep(10);
        }
        // Down twice to the play bar, fire, and fire on play, as NewCityTest.play does.
        press(-2);
        press(-2);
        press(-5);
        press(-5);
        for (int wait = 0; wait < 3000 && (current().kind != 114 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        Node2 map = (Node2) city.slots[4];
        // By the terrain drawn (a lake, a river, a coast): the cursor on land beside the water, a
        // tile of that water and a tile of trees near it.
        int[] near = null;
        // The last candidate whose water tile has type 0x8600 is used; if none matches, near stays
        // null and the lines below throw.
        for (int[] each : new int[][] {{47, 40, 49, 40, 45, 44}, {83, 40, 85, 40, 81, 44}, {60, 70, 60, 72, 63, 66}}) {
            if ((CommandDispatcher.getTile(each[2], each[3], map) & 0xFF00) == 0x8600) {
                near = each;
            }
        }
        synchronized (BytecodeRewriter.cachedObject) {
            // timeLimit holds the cursor's column and speed its row, as the later moves show.
            BytecodeRewriter.currentConfig().timeLimit = near[0];
            BytecodeRewriter.currentConfig().speed = near[1];
        }
        assertEquals(0x2700, CommandDispatcher.getTile(near[4], near[5], map) & 0xFF00);
        // Key 3 (input 10) chooses the third tool, a 2x2 building for 300; fire places it. The
        // stats panel, which offers the tools, is hidden for a tick as it takes its figures.
        Thread.sleep(300);
        press(51);
        press(-5);
        for (int wait = 0; wait < 300 && funds() == 25000; wait++) {
            Thread.sleep(10);
        }
        // As in select, the cursor's tile is the bottom corner of the 2x2.
        for (int row = near[1] - 1; row <= near[1]; row++) {
            for (int column = near[0] - 1; column <= near[0]; column++) {
                assertEquals(0x2200, CommandDispatcher.getTile(column, row, map) & 0xFFFF);
            }
        }
        assertEquals(0x0100, CommandDispatcher.getTile(near[0], near[1] + 1, map) & 0xFFFF);
        assertEquals(24700, funds());
        // A placement that succeeds puts the tool down; a refused one leaves mode at 1.
        assertEquals(0, BytecodeRewriter.currentConfig().mode);
        // The screen draws each tile from the map as it is now: the building at its four tiles in
        // its own layer (3, medium), the water and the trees as they were.
        Image image = Image.createImage(240, 320);
        Renderer screen = new Renderer(new int[] {240, 320, 24});
        screen.graphics = image.getGraphics();
        synchronized (BytecodeRewriter.cachedObject) {
            CommandDispatcher.drawRegion((short) 0, (short) 0, (short) 240, (short) 320, screen);
            CommandDispatcher.render(screen, BytecodeRewriter.rootNode);
        }
        Particle camera = (Particle) ((Node2) current().slots[10]).slots[9];
        int[][] tiles = {{0, 0}, {-1, 0}, {0, -1}, {-1, -1}, {near[2] - near[0], near[3] - near[1]}, {near[4] - near[0], near[5] - near[1]}};
        for (int i = 0; i < tiles.length; i++) {
            int column = near[0] + tiles[i][0];
            int row = near[1] + tiles[i][1];
            // The middle of the tile's art, at its projection less the camera's offset.
            int x = 8 * column - 4 * row - 56 - CommandDispatcher.getOffsetX(camera) + 4;
            int y = 2 * column + 8 * row - 141 - BytecodeRewriter.getOffsetY(camera) + 4;
            // The first four points are the building's tiles; the other two keep the colour of
            // their terrain.
            assertEquals(column + "," + row, i < 4 ? 0xC08040 : colourOf(CommandDispatcher.getTile(column, row, map)), pixel(image, x, y));
        }
        // Taken again, on what is built: refused, nothing changes and the tool stays chosen.
        press(51);
        press(-5);
        assertEquals(0x2200, CommandDispatcher.getTile(near[0], near[1], map) & 0xFFFF);
        assertEquals(24700, funds());
        assertEquals(1, BytecodeRewriter.currentConfig().mode);
        // Back while building puts the tool down.
        press(-7);
        assertEquals(0, BytecodeRewriter.currentConfig().mode);
        assertEquals(24700, funds());
        // A zone (key 1) on land at (35, 20), a road (key 2) past the trees beside it.
        synchronized (BytecodeRewriter.cachedObject) {
            BytecodeRewriter.currentConfig().timeLimit = 34;
            BytecodeRewriter.currentConfig().speed = 20;
        }
        // Key 1, right to column 35, fire; then key 2, right twice to 37, fire.
        press(49);
        press(-4);
        press(-5);
        press(50);
        press(-4);
        press(-4);
        press(-5);
        // Both together cost 110 out of 24700.
        assertEquals(24590, funds());
        Node2 own = BytecodeRewriter.getMap(city);
        Node2 table = (Node2) own.slots[2];
        Descriptor[] entries = (Descriptor[]) table.slots[1];
        // The building, the zone and the road make three entries.
        assertEquals(3, table.dirty);
        // The city view draws each in its layer (the building's is seen above): growing zone 1, the
        // trees 7, road 2.
        byte[] layers = (byte[]) ((Node2) ((Node2) current().slots[10]).slots[5]).slots[6];
        assertEquals("1 7 2", layers[2 + 75] + " " + layers[3 + 75] + " " + layers[4 + 75]);
        assertEquals(near[0] + "," + near[1] + " " + 0x22 + " 35,20 " + 0x20 + " 37,20 " + 0x21, entries[0].colX + "," + entries[0].rowY + " " + entries[0].flags + " "
                + entries[1].colX + "," + entries[1].rowY + " " + entries[1].flags + " " + entries[2].colX + "," + entries[2].rowY + " " + entries[2].flags);
        // Key 3's tool is the first type on offer in the building's group (2): a 1x1 type 0x23 for
        // 50, listed before the building, is passed over while locked, until the own city unlocks it.
        Node2 types = CommandDispatcher.getLeader(city);
        ShapeData offer = (ShapeData) types.slots[0];
        ShapeData row = ((ShapeData[]) types.slots[1])[0x23];
        // The row's own array is kept so it can be put back afterwards.
        int[] cells = row.ints;
        synchronized (BytecodeRewriter.cachedObject) {
            offer.ints = new int[] {0x20, 0x21, 0x23, 0x22};
            offer.size = 4;
            row.ints = new int[] {2, 50, 1, 0, 1, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        }
        press(51);
        assertEquals(0x22, BytecodeRewriter.currentConfig().config.typeId);
        press(-7);
        ((boolean[]) own.slots[0])[0x23] = true;
        press(51);
        Descriptor tool = BytecodeRewriter.currentConfig().config;
        assertEquals(0x23 + " 1 50", tool.typeId + " " + tool.size + " " + tool.amount);
        press(-7);
        synchronized (BytecodeRewriter.cachedObject) {
            // The offer and the row go back to what they were, for the steps after this one.
            offer.ints = new int[] {0x20, 0x21, 0x22};
            offer.size = 3;
            row.ints = cells;
        }
        // Without a tool the left soft key leaves the city, for the main menu.
        press(-6);
        for (int wait = 0; wait < 1500 && current().kind != 43; wait++) {
            Thread.sleep(10);
        }
        assertEquals(43, current().kind);
    }
}

