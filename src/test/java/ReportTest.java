import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The report panel (kind 152) a city's report state opens, with the city's figures. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReportTest {
    /**
     * Taken once, in start; every test reaches the city's model through this node's slots[3].
     */
    private static Node2 session;

    private static Node2 registry() {
        return (Node2) BytecodeRewriter.rootNode.slots[10];
    }

    private static Node2 current() {
        return (Node2) ((Node2) registry().slots[15]).slots[0];
    }

    /**
     * Sends both events of the key, 0 and then 1, and then gives the game loop 300 ms to take them
     * before the next check reads the nodes.
     */
    private static void press(int keyCode) throws Exception {
        BytecodeRewriter.applyCommand(keyCode, 0, BytecodeRewriter.city);
        BytecodeRewriter.applyCommand(keyCode, 1, BytecodeRewriter.city);
        Thread.sleep(300);
    }

    /** A new city, as NewCityTest starts it: down twice to play, fire, fire. */
    @BeforeClass
    public static void start() throws Exception {
        NewCityTest.play();
        session = (Node2) registry().slots[5];
        // Waits at most 500 × 10 ms, about 5 s, for flag 3 and asserts nothing, so a slow load
        // first shows as a failure in a test.
        for (int wait = 0; wait < 500 && session.flag != 3; wait++) {
            Thread.sleep(10);
        }
    }

    /** The report action (kind2 3) of the city's state type, its panel loaded, taken and attached. */
    private static Node2 report(int type, int month) throws Exception {
        Action action;
        // The model is set and the action made under cachedObject, the same lock the loader loop
        // and the draws take, so no tick sees a month without its controller.
        synchronized (BytecodeRewriter.cachedObject) {
            Node2 model = (Node2) session.slots[3];
            model.counters[2] = month;
            model.slots[3] = new Controller(type);
            action = new Action(current(), 3);
            action.stop();
        }
        // The loaders advance as the game loop advances them.
        for (int wait = 0; wait < 500 && !BytecodeRewriter.isPure(action.frame); wait++) {
            synchronized (BytecodeRewriter.cachedObject) {
                Vector queue = (Vector) BytecodeRewriter.activeView2.slots[4];
                // Each pass loads the head of the queue. A loader that is not yet pure stays at
                // the head and ends the pass, so the loaders behind it wait until it is pure.
                while (!queue.isEmpty()) {
                    Node2 loader = (Node2) queue.elementAt(0);
                    BytecodeRewriter.load(loader);
                    if (!BytecodeRewriter.isPure(loader)) {
                        break;
                    }
                    queue.removeElement(loader);
                }
            }
            Thread.sleep(10);
        }
        synchronized (BytecodeRewriter.cachedObject) {
            // The wait above has no assert, so this step runs once the frame is pure or after 500
            // passes, whichever comes first.
            BytecodeRewriter.applyOpcode(action.frame);
            BytecodeRewriter.attachChild(new Node2(135), action.frame);
        }
        return action.frame;
    }

    /** The heading the panel's bar shows: the text in its left key's box. */
    private static String heading(Node2 panel) {
        // The path is panel.slots[14].slots[1] for the bar, the first entry of its slots[0] array
        // for the left key, and slots[5].slots[2] of that key for the text.
        Node2 bar = (Node2) ((Node2) panel.slots[14]).slots[1];
        Node2 key = ((Node2[]) bar.slots[0])[0];
        return CommandDispatcher.toJavaString((ShapeData) ((Node2) key.slots[5]).slots[2]);
    }

    private static String template(Node2 panel, int index) {
        // The index points into the panel's ShapeData array in slots[24]; an index past its end
        // throws.
        return CommandDispatcher.toJavaString(((ShapeData[]) panel.slots[24])[index]);
    }

    /**
     * A key on the running city screen asks for a state, which the screen's next free tick takes
     * and opens its action, shown under the screen's view; a key closes it and the city runs on (22).
     */
    private static Node2 openAndClose(int keyCode, int state, int closeCode) throws Exception {
        Node2 screen = current();
        Node2 list = (Node2) screen.slots[17];
        press(keyCode);
        // Only the first action on the list is checked; the list's counters[0] must be non-zero
        // before its slot array is read.
        for (int wait = 0; wait < 500 && (list.counters[0] == 0 || !((Action[]) list.slots[0])[0].isReady()); wait++) {
            Thread.sleep(10);
        }
        assertEquals(state, BytecodeRewriter.getController((Node2) session.slots[3]).type);
        Node2 frame = ((Action[]) list.slots[0])[0].frame;
        Node2 layout = (Node2) frame.slots[8];
        // While shown, the frame's layout shares the screen's slots[1]. After the close, the
        // layout holds null.
        assertEquals(screen.slots[1], layout.slots[1]);
        press(closeCode);
        // These checks run straight after press's 300 ms, so the close must be done within that
        // time.
        assertEquals(0, list.counters[0]);
        assertEquals(null, layout.slots[1]);
        assertEquals(22, BytecodeRewriter.getController((Node2) session.slots[3]).type);
        assertEquals(screen, current());
        return frame;
    }

    /** The action the city's state opened on the screen's list (slots[17]), once it shows. */
    private static Node2 shown(Node2 list) throws Exception {
        for (int wait = 0; wait < 1500 && (list.counters[0] == 0 || !((Action[]) list.slots[0])[0].isReady()); wait++) {
            Thread.sleep(10);
        }
        return ((Action[]) list.slots[0])[0].frame;
    }

    /**
     * Second, on the running city: a month's end (the screen's ticks) opens nothing by itself and
     * the city runs on (22). A state asked for (a loaded city's news, 3) opens its message, whose
     * close leads to its successor, the month's report (12), and that one's to the next report
     * (16); fire closes each.
     */
    @Test
    public void aMonthEndOpensNothingAndAClosedStateLeadsToItsSuccessor() throws Exception {
        Node2 screen = current();
        Node2 list = (Node2) screen.slots[17];
        Node2 model = (Node2) session.slots[3];
        int month;
        synchronized (BytecodeRewriter.cachedObject) {
            month = model.counters[2];
            model.counters[3] = 9500;
        }
        // The month wraps, so month 11 is followed by 0, hence (month + 1) % 12 below.
        for (int wait = 0; wait < 300 && model.counters[2] == month; wait++) {
            Thread.sleep(10);
        }
        // The extra 500 ms gives anything the month's end might open time to show before the list
        // is checked for empty.
        Thread.sleep(500);
        assertEquals((month + 1) % 12, model.counters[2]);
        assertEquals(0, list.counters[0]);
        assertEquals(22, BytecodeRewriter.getController(model).type);
        synchronized (BytecodeRewriter.cachedObject) {
            model.flags[1] = 3;
        }
        assertEquals(129, shown(list).kind);
        assertEquals(3, BytecodeRewriter.getController(model).type);
        press(-5);
        Node2 report = shown(list);
        assertEquals(152, report.kind);
        assertEquals(12, BytecodeRewriter.getController(model).type);
        press(-5);
        assertEquals(152, shown(list).kind);
        // A reference comparison: the next report is a new frame, not the same one reused.
        assertEquals(true, shown(list) != report);
        assertEquals(16, BytecodeRewriter.getController(model).type);
        press(-5);
        assertEquals(0, list.counters[0]);
        assertEquals(22, BytecodeRewriter.getController(model).type);
        assertEquals(screen, current());
    }

    /** First, on the new city as it runs (state 22). */
    @Test
    public void aKeyOnTheRunningCityOpensAStatesActionAndAKeyClosesIt() throws Exception {
        // The city screen counts as idle at kind 114 with counters[4] at 5, the same check
        // SaveTest's cityScreen makes.
        for (int wait = 0; wait < 500 && (current().kind != 114 || current().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
        // Back asks for state 7, a message (kind 96), fire closes it; '*' asks for 10, a report
        // (kind 152), which '*' closes too (as fire in state 10).
        assertEquals(96, openAndClose(-7, 7, -5).kind);
        assertEquals(152, openAndClose(42, 10, 42).kind);
        assertEquals(true, BytecodeRewriter.city.gameThread.isAlive());
    }

    @Test
    public void aMonthReportShowsTheCitysMonth() throws Exception {
        Node2 panel = report(12, 4);
        // Template 6: the month (counted from 1), then the scenario's figure (a free city's 0).
        assertEquals(template(panel, 6).replaceFirst("%", "5").replaceFirst("%", "0"), heading(panel));
        // A free city sets no goals: every row stays hidden and the rows' box is empty.
        for (int i = 0; i < 12; i++) {
            // The panel's slots[33] must hold at least 12 rows.
            assertEquals(0, ((Node2[]) panel.slots[33])[i].dirty);
        }
        assertEquals(0, BytecodeRewriter.getHeight((Node2) panel.slots[30]));
    }

    @Test
    public void aRiseOrFallReportShowsOneFigure() throws Exception {
        Node2 panel = report(11, 0);
        assertEquals(template(panel, 0).replaceFirst("%", "0"), heading(panel));
    }

    /** Draws the screen over what image holds, as the canvas draws over its last picture. */
    private static void draw(Image image) {
        Renderer screen = new Renderer(new int[] {240, 320, 24});
        screen.graphics = image.getGraphics();
        synchronized (BytecodeRewriter.cachedObject) {
            CommandDispatcher.drawRegion((short) 0, (short) 0, (short) 240, (short) 320, screen);
            CommandDispatcher.render(screen, BytecodeRewriter.rootNode);
        }
    }

    /** The pixels round tile (column, row): its art and the rows of pixels between it and the next. */
    private static int[] around(Image image, int column, int row) {
        Particle camera = (Particle) ((Node2) current().slots[10]).slots[9];
        int[] rgb = new int[16 * 12];
        // For tile (68, 53) the block's corner is x = 544 − 212 − 56 − 4 = 272 and y = 136 + 424 −
        // 141 − 2 = 417, each minus the camera's offset. The 16 × 12 block must lie inside the
        // image, or getRGB throws.
        image.getRGB(rgb, 0, 16, 8 * column - 4 * row - 56 - CommandDispatcher.getOffsetX(camera) - 4,
                2 * column + 8 * row - 141 - BytecodeRewriter.getOffsetY(camera) - 2, 16, 12);
        return rgb;
    }

    /**
     * Last (by name, as it leaves the city): a closed report leaves the map drawn as it was, land
     * and trees alike; after a closed message the left soft key leaves the city for the main menu.
     */
    @Test
    public void theMapAndTheLeftSoftKeyComeBackAfterTheFrames() throws Exception {
        Node2 list = (Node2) current().slots[17];
        // The actions the tests above left open (their states' frames) are closed with fire, and
        // the city runs on (22).
        for (int i = 0; i < 5 && list.counters[0] != 0; i++) {
            press(-5);
        }
        synchronized (BytecodeRewriter.cachedObject) {
            ((Node2) session.slots[3]).slots[3] = new Controller(22);
        }
        Node2 map = (Node2) session.slots[4];
        // Both tiles are checked before drawing, so the pixel comparison below is made on known
        // land and trees.
        assertEquals(0x0100, CommandDispatcher.getTile(68, 53, map) & 0xFF00);
        assertEquals(0x2700, CommandDispatcher.getTile(72, 53, map) & 0xFF00);
        Image before = Image.createImage(240, 320);
        draw(before);
        // The same image is drawn with the report shown and again after it closes, so the second
        // draw must repaint what the panel covered.
        Image image = Image.createImage(240, 320);
        press(42);
        for (int wait = 0; wait < 500 && (list.counters[0] == 0 || !((Action[]) list.slots[0])[0].isReady()); wait++) {
            Thread.sleep(10);
        }
        draw(image);
        press(42);
        draw(image);
        assertEquals(0, list.counters[0]);
        assertEquals(java.util.Arrays.toString(around(before, 68, 53)), java.util.Arrays.toString(around(image, 68, 53)));
        assertEquals(java.util.Arrays.toString(around(before, 72, 53)), java.util.Arrays.toString(around(image, 72, 53)));
        // Index 16 × 6 + 8 = 104 is row 6, column 8 of the block, near its centre.
        assertEquals(0x40A040, around(image, 68, 53)[16 * 6 + 8] & 0xFFFFFF);
        assertEquals(0x106010, around(image, 72, 53)[16 * 6 + 8] & 0xFFFFFF);
        openAndClose(-7, 7, -5);
        press(-6);
        for (int wait = 0; wait < 500 && current().kind != 43; wait++) {
            Thread.sleep(10);
        }
        assertEquals(43, current().kind);
    }
}
