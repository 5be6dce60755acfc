import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * On the city screen the direction keys move the cursor tile by tile; the map view glides to keep
 * it 48 pixels inside the sides and 64 inside the top and bottom, and stops at the playable
 * window (columns 33-107, rows 19-83), where the cursor stops too.
 */
public class CursorTest {
    private static Node2 registry() {
        return (Node2) BytecodeRewriter.rootNode.slots[10];
    }

    private static Node2 current() {
        return (Node2) ((Node2) registry().slots[15]).slots[0];
    }

    /**
     * Set by the first test; press and where read them.
     */
    private static Config cursor;
    private static Particle camera;

    /** The key, then the cursor's tile and the view's offset once it has settled. */
    private static String press(int keyCode) throws Exception {
        String before = where();
        BytecodeRewriter.applyCommand(keyCode, 0, BytecodeRewriter.city);
        BytecodeRewriter.applyCommand(keyCode, 1, BytecodeRewriter.city);
        // Waits up to 300 ms for the cursor or the view to change; a key that moves nothing just
        // runs out this wait.
        for (int wait = 0; wait < 30 && where().equals(before); wait++) {
            Thread.sleep(10);
        }
        // The glide: 16 pixels at most a step, at 0.3 pixels a ms.
        for (int wait = 0; wait < 100 && camera.timer < camera.life; wait++) {
            Thread.sleep(10);
        }
        return where();
    }

    private static String where() {
        return CommandDispatcher.getTileX(cursor) + "," + CommandDispatcher.getTileY(cursor) + " at "
                + CommandDispatcher.getOffsetX(camera) + "," + BytecodeRewriter.getOffsetY(camera);
    }

    @Test
    public void theKeysMoveTheCursorAndTheViewFollowsItToTheWindowsEdge() throws Exception {
        // Down twice to the play bar, fire, fire on play: a new city, its screen (kind 114).
        NewCityTest.play();
        for (int wait = 0; wait < 3000 && (current().kind != 114 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        cursor = BytecodeRewriter.getCursor();
        camera = (Particle) ((Node2) current().slots[10]).slots[9];
        Thread.sleep(300);
        // The view is centred on the start (70, 51): the map pixel 8*70-4*51-56, 2*70+8*51-141
        // in the middle of the 240x320 screen.
        assertEquals("70,51 at 180,247", where());
        // The cursor marker's box on the screen: its pieces round the tile's point 120, 160.
        Node2 marker = (Node2) ((Node2) current().slots[10]).slots[7];
        assertEquals("114,158 16x14", marker.flags[0] + "," + marker.flags[1] + " " + marker.flags[2] + "x" + marker.flag);
        // Down: within the bottom margin the view stays; from row 64 on it glides a row's 8
        // pixels down a step, keeping the cursor (y 2*70+8*64-141) 64 pixels above the bottom.
        for (int row = 52; row < 64; row++) {
            assertEquals("70," + row + " at 180,247", press(-2));
        }
        // Row 64 is at y 511; 511 - 255 = 256, which is 64 above the bottom of 320.
        assertEquals("70,64 at 180,255", press(-2));
        // Column 71 lies at y 513 on row 64, so the view moves 2 more, to 257.
        assertEquals("71,64 at 180,257", press(-4));   // right is 2 pixels lower
        // Up to the window's top row: the view follows the cursor up and right (each row up is 4
        // pixels right), 48 pixels inside the right side; up once more moves nothing.
        for (int row = 63; row > 19; row--) {
            press(-1);
        }
        // Tile (71, 19) is the map pixel 436, 153: 436 - 244 = 192, 48 inside the right side, and
        // 153 - 89 = 64.
        assertEquals("71,19 at 244,89", press(-1));
        assertEquals("71,19 at 244,89", press(-1));
        // Left along the top row: the view glides up with the cursor until it stops at the
        // window's top corner (tile 33, 19 at y 77).
        assertEquals("70,19 at 244,87", press(-3));
        for (int column = 69; column > 60; column--) {
            press(-3);
        }
        // The view's y stops at 77, the top corner's y (2 * 33 + 8 * 19 - 141), even though the
        // cursor is now closer than 64 to the top.
        assertEquals("60,19 at 244,77", press(-3));
        // The app is stopped and its thread joined, so the next test starts its own.
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
    }
    /** The tile query's name and details lines, as its pointer shows them. */
    private static String query() {
        Node2 pointer = (Node2) current().slots[13];
        String text = "";
        // Slot 20 holds the name label and slot 17 the details label; each one's text is
        // zero-terminated.
        for (Node2 label : new Node2[] {(Node2) pointer.slots[20], (Node2) pointer.slots[17]}) {
            short[] units = ((ShapeData) label.slots[2]).shorts;
            for (int i = 0; units[i] != 0; i++) {
                text += (char) units[i];
            }
            text += "|";
        }
        return CommandDispatcher.getTileX(CommandDispatcher.getConfig(pointer)) + ","
                + CommandDispatcher.getTileY(CommandDispatcher.getConfig(pointer)) + " " + text;
    }

    private static String words(Node2 label) {
        String text = "";
        // A missing label reads as empty text.
        short[] units = label == null ? new short[1] : ((ShapeData) label.slots[2]).shorts;
        for (int i = 0; units[i] != 0; i++) {
            text += (char) units[i];
        }
        return text;
    }

    private static void key(int keyCode) throws Exception {
        BytecodeRewriter.applyCommand(keyCode, 0, BytecodeRewriter.city);
        BytecodeRewriter.applyCommand(keyCode, 1, BytecodeRewriter.city);
        Thread.sleep(300);
    }

    @Test
    public void hashOpensTheTileQueryWhosePointerMovesAndShowsItsTile() throws Exception {
        NewCityTest.play();
        for (int wait = 0; wait < 3000 && (current().kind != 114 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        key(35);                        // '#': the query over the city, its pointer on the cursor's tile
        for (int wait = 0; wait < 1000 && (current().kind != 177 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        assertEquals("70,51 Start|Special 0/29952|", query());
        // Its pointer, a city view, covers the query's view and draws the map with its own camera,
        // which keeps the pointer's icon on its tile (70, 51: the map pixel 300, 407) in sight.
        Node2 pointer = (Node2) current().slots[13];
        Particle own = (Particle) pointer.slots[11];
        Node2 icon = (Node2) pointer.slots[16];
        // The pointer fills the 240x320 screen, and the icon sits 3 pixels left of and above the
        // tile's map pixel 300, 407.
        assertEquals("240x320 297,404", pointer.flags[2] + "x" + pointer.flag + " " + (icon.flags[0] + CommandDispatcher.getOffsetX(own)) + "," + (icon.flags[1] + BytecodeRewriter.getOffsetY(own)));
        // '#' runs the pointer's overview waiter forward (its ticker, #158's element 23, to 800 ms):
        // the overview (flags[8]) comes in once it is done; a second '#' runs it back to 0.
        for (int turn = 1; turn >= 0; turn--) {
            key(35);
            // Right after the key the flag still holds its old value; it turns only once the
            // waiter has run.
            assertEquals(1 - turn, pointer.flags[8]);
            for (int wait = 0; wait < 300 && pointer.flags[8] != turn; wait++) {
                Thread.sleep(10);
            }
            assertEquals(turn, pointer.flags[8]);
        }
        key(-4);                        // right: land, its '%' fields its value and its code
        // Land 0x0100: value 0, code 256.
        assertEquals("71,51 Land|0 of 256|", query());
        key(-5);                        // fire on no entry: the city's cursor on the pointer, back (-45)
        for (int wait = 0; wait < 3000 && (current().kind != 114 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        assertEquals(114, current().kind);
        assertEquals("71,51", CommandDispatcher.getTileX(BytecodeRewriter.getCursor()) + "," + CommandDispatcher.getTileY(BytecodeRewriter.getCursor()));
        key(48);                        // '0' (-47): the city's menu (kind 6) over it, and back
        for (int wait = 0; wait < 1000 && (current().kind != 6 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        assertEquals(6, current().kind);
        key(-7);
        for (int wait = 0; wait < 3000 && (current().kind != 114 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        assertEquals(114, current().kind);
        // Its city view is in its map view again, which draws it.
        Node2 mapView = (Node2) current().slots[10];
        assertEquals(mapView, ((Node2) mapView.slots[5]).slots[1]);
        // A building (key 3, fire) at (74, 51), then the query on it: fire starts the entry's
        // action (kind 10), whose frame (kind 104) loads.
        Node2 model = (Node2) BytecodeRewriter.getGame().slots[3];
        // Three steps right from 71 reach 74; key 3 chooses the building and fire places it.
        for (int key : new int[] {-4, -4, -4, 51, -5}) {
            key(key);
        }
        for (int wait = 0; wait < 300 && model.counters[0] == 25000; wait++) {
            Thread.sleep(10);
        }
        assertEquals(24700, model.counters[0]);
        key(35);
        for (int wait = 0; wait < 1000 && (current().kind != 177 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        // The 2x2 at (74, 51) also covers column 73; its tile 0x2200 shows as code 8704.
        key(-3);                        // left, onto the building's other column
        assertEquals("73,51 Building|0 of 8704|", query());
        key(-5);
        Action action = (Action) current().slots[11];
        assertEquals(10, action.kind2);
        assertEquals(BytecodeRewriter.findEntity(73, 51, BytecodeRewriter.getRootHandler()), action.info);
        assertEquals(104, action.frame.kind);
        // The frame shows the building's own figures from the per-type table (kind 105, #15): its
        // name, its picture (#18's element 0x22), its phase (standing 90: 7), its price and its
        // figure rows (bands 0, 3, 5: 12, 4, 20).
        Node2 frame = action.frame;
        for (int wait = 0; wait < 1000 && words(((Node2[]) frame.slots[17])[2]).isEmpty(); wait++) {
            Thread.sleep(10);
        }
        assertEquals("Building", words(((Node2[]) frame.slots[30])[1]));
        assertEquals("0 300", words(((Node2[]) frame.slots[30])[2]) + " " + words(((Node2[]) frame.slots[30])[4]));
        assertEquals("12 4 20", words(((Node2[]) frame.slots[17])[0]) + " " + words(((Node2[]) frame.slots[17])[1]) + " "
                + words(((Node2[]) frame.slots[17])[2]));
        assertEquals(7, ((Node2) frame.slots[14]).counters[0]);
        assertEquals(CommandDispatcher.takeElement(0x22, (Node2) ((Node2) frame.slots[22]).slots[0]), ((Node2) frame.slots[13]).slots[3]);
        // Back closes the frame, a second back returns to the running city.
        key(-7);
        assertEquals(null, action.frame);
        assertEquals(177, current().kind);
        key(-7);
        for (int wait = 0; wait < 3000 && (current().kind != 114 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        assertEquals(114, current().kind);
        // The frame's back asked the city for no state: it runs (22) with no action over it.
        Thread.sleep(500);
        assertEquals(22, BytecodeRewriter.getController(model).type);
        assertEquals(0, ((Node2) current().slots[17]).counters[0]);
        // Back on the city its map view's markers (kind 124) are made again: one (kind 131) marks
        // the building, at its tile's projection (74, 51), and shows just above its tile's art.
        Node2 markers = (Node2) ((Node2) ((Node2) current().slots[10]).slots[6]).slots[0];
        Node2 marker = ((Node2[]) markers.slots[7])[0];
        assertEquals(1, markers.counters[1]);
        assertEquals(BytecodeRewriter.findEntity(74, 51, BytecodeRewriter.getRootHandler()), marker.slots[1]);
        // The building's tile (74, 51) projects to 332, 415.
        assertEquals((8 * 74 - 4 * 51 - 56) + "," + (2 * 74 + 8 * 51 - 141), marker.counters[2] + "," + marker.counters[3]);
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
        Renderer screen = new Renderer(new int[] {240, 320, 24});
        screen.graphics = image.getGraphics();
        Particle view = (Particle) ((Node2) current().slots[10]).slots[9];
        int[] rgb = new int[1];
        synchronized (BytecodeRewriter.cachedObject) {
            CommandDispatcher.drawRegion((short) 0, (short) 0, (short) 240, (short) 320, screen);
            CommandDispatcher.render(screen, BytecodeRewriter.rootNode);
            // 4 right of the projection and 8 above it: on the marker, above the tile's own art.
            image.getRGB(rgb, 0, 1, marker.counters[2] - CommandDispatcher.getOffsetX(view) + 4,
                    marker.counters[3] - BytecodeRewriter.getOffsetY(view) - 8, 1, 1);
        }
        assertEquals(0xFF4040, rgb[0] & 0xFFFFFF);
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
    }
}
