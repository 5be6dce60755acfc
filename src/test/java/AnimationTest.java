import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/** Animations advanced through the root's ticker (kind 159), as the game loop advances it. */
public class AnimationTest {
    private Node2 ticker;
    private Node2 screen;

    @Before
    public void host() throws Exception {
        // Headless keeps its EmulatorContext in a private field named "context", read by
        // reflection, so renaming that field breaks this setup.
        java.lang.reflect.Field field = Headless.class.getDeclaredField("context");
        field.setAccessible(true);
        EmulatorContext context = (EmulatorContext) field.get(new Headless());
        // The device is installed before any image or graphics is made through the MIDP API below.
        DeviceFactory.setDevice(DeviceImpl.create(context, getClass().getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        // A 240x320 renderer, the same size as the bounds given to screen below.
        BytecodeRewriter.context = new Renderer(new int[] {240, 320, 24});
        new simcitymetropolis();
        BytecodeRewriter.activeView2 = new Node2(94);
        BytecodeRewriter.rootNode = new Node2(183);
        screen = new Node2(46);
        // The screen node sits in the active view's first slot, where the canvas's paint reaches
        // it.
        BytecodeRewriter.activeView2.slots[0] = screen;
        CommandDispatcher.setBounds((short) 0, (short) 0, (short) 240, (short) 320, screen);
        ticker = new Node2(159);
        // Slot 6 of the root holds the ticker; every test advances time only through
        // ticker.update.
        BytecodeRewriter.rootNode.slots[6] = ticker;
    }

    /**
     * The alpha byte is masked off, so results compare against plain 0xRRGGBB values such as 1..9.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Nine frames of 4x4 in a 12x12 image, frame n in colour n + 1. */
    private static SpriteSet nineFrames() {
        Image art = Image.createImage(12, 12);
        Graphics g = art.getGraphics();
        SpriteSet set = new SpriteSet();
        // Eight shorts per frame for nine frames: 72.
        set.data = new short[72];
        for (int n = 0; n < 9; n++) {
            g.setColor(n + 1);
            // Frame n covers column n % 3 * 4 and row n / 3 * 4, so frame 5 is the square at (8,
            // 4).
            g.fillRect(n % 3 * 4, n / 3 * 4, 4, 4);
            // Each frame's source rectangle in the art, then four values kept as 0, 0, 4, 4 for
            // every frame.
            short[] frame = {(short) (n % 3 * 4), (short) (n / 3 * 4), 4, 4, 0, 0, 4, 4};
            System.arraycopy(frame, 0, set.data, n * 8, 8);
        }
        ImageTile tile = new ImageTile(0);
        tile.image = art;
        set.parent = tile;
        return set;
    }

    @Test
    public void aFramedWidgetFillsItsParentWithItsNinePieces() {
        Node2 holder = new Node2(135);
        CommandDispatcher.walkNode(screen, holder);
        CommandDispatcher.setBounds((short) 10, (short) 20, (short) 40, (short) 30, holder);
        new Node2(holder, nineFrames(), 111);
        // One tick, so the widget has been advanced before the paint.
        ticker.update(0, 20);
        Image image = Image.createImage(240, 320);
        CommandDispatcher.placeRectangle((short) 0, (short) 0, (short) 240, (short) 320, BytecodeRewriter.context);
        new GameCanvas().paint(image.getGraphics());
        // The holder spans x 10..49 and y 20..49 (10 + 40 and 20 + 30), so these points are its
        // left, middle and last pixel on each row, in the frames' row-major order.
        int[][] at = {{10, 20}, {30, 20}, {49, 20}, {10, 35}, {30, 35}, {49, 35}, {10, 49}, {30, 49}, {49, 49}};
        for (int piece = 0; piece < 9; piece++) {
            assertEquals(piece + 1, pixel(image, at[piece][0], at[piece][1]));
        }
        // The corners are 4 wide: the edge starts right after the first.
        assertEquals(2, pixel(image, 14, 23));
        assertEquals(1, pixel(image, 13, 23));
    }

    @Test
    public void theScreenShakeFadesOverFifteenHundredMillisecondsAndStops() {
        // A kind-129 screen as its constructor sizes it (its parts come from initSprite, the
        // message screens' own setup), with the two layers and the view the shake moves.
        Node2 shaken = new Node2(135);
        // Twenty-four slots, enough for the indices 22 and 23 used below.
        BytecodeRewriter.initArrays((short) 129, 24, 8, 12, shaken);
        Node2 back = new Node2(135);
        Node2 front = new Node2(135);
        shaken.slots[22] = back;
        shaken.slots[23] = front;
        shaken.slots[4] = screen;
        // As attachChild starts it when the screen comes in.
        shaken.counters[11] = 1500;
        BytecodeRewriter.addToMenu(shaken);
        // Fifteen ticks of 50 ms are 750 ms, half of the 1500.
        for (int tick = 0; tick < 15; tick++) {
            ticker.update(0, 50);
        }
        // Half the time left: the front moves at most 4 either way, the back at most 8 up or left.
        assertEquals(750, shaken.counters[11]);
        assertEquals(true, Math.abs(front.flags[5]) <= 4 && Math.abs(front.flags[6]) <= 4);
        assertEquals(true, back.flags[5] >= -8 && back.flags[5] <= 0 && back.flags[6] >= -8);
        // Another 750 ms brings the counter to 0, and every layer's offset back to 0.
        for (int tick = 0; tick < 15; tick++) {
            ticker.update(0, 50);
        }
        assertEquals(0, front.flags[5] | front.flags[6] | back.flags[5] | back.flags[6]);
        // Leaving the ticker's Vector takes one more tick after the counter has run out.
        ticker.update(0, 50);
        assertEquals(false, ((java.util.Vector) ticker.slots[0]).contains(shaken));
    }

    @Test
    public void aLoopingKeyframeTrackMovesItsTargetBetweenKeysAndWrapsBackToTheFirst() {
        Node2 target = new Node2(135);
        CommandDispatcher.walkNode(screen, target);
        CommandDispatcher.setBounds((short) 10, (short) 20, (short) 5, (short) 5, target);
        Node2 track = new Node2(151);
        // Two keys of two channels in a loop of 1000 ms, blended: (0, 0) at 0, (40, 20) at 500.
        track.slots[2] = new short[] {2, 2, 0, 0, 1, 1000, 0, 0, 500, 0, 0, 40, 20};
        track.slots[0] = target;
        // Property 1, the position, added to where the target stood (dirty).
        track.counters[0] = 1;
        track.dirty = 1;
        BytecodeRewriter.addToMenu(track);
        // 250 ms is half way to the key at 500: (20, 10) added to (10, 20) gives (30, 30).
        ticker.update(0, 250);
        assertEquals(30, CommandDispatcher.getX(target));
        assertEquals(30, CommandDispatcher.getY(target));
        ticker.update(0, 250);
        assertEquals(50, CommandDispatcher.getX(target));
        // From the last key back to the first over the loop's end.
        ticker.update(0, 400);
        assertEquals(18, CommandDispatcher.getX(target));
        assertEquals(24, CommandDispatcher.getY(target));
        // At 1000 ms the loop wraps to the first key, (0, 0), so the start position comes back;
        // only the position is driven, and the width stays 5.
        ticker.update(0, 100);
        assertEquals(10, CommandDispatcher.getX(target));
        assertEquals(5, CommandDispatcher.getWidth(target));
    }

    @Test
    public void aScrollerMovesAWideLineToItsEndAfterItsWaitAndBackFasterAndStopsWhenTakenOff() {
        Node2 pane = new Node2(135);
        CommandDispatcher.walkNode(screen, pane);
        CommandDispatcher.setBounds((short) 0, (short) 0, (short) 40, (short) 10, pane);
        Node2 line = new Node2(135);
        CommandDispatcher.walkNode(pane, line);
        // The line is 60 pixels wider than the 40-wide pane, so its scroll ends at x = -60.
        CommandDispatcher.setBounds((short) 0, (short) 0, (short) 100, (short) 10, line);
        // As a report hands a line too wide for its row to its scroller.
        Node2 scroller = new Node2(true, 171);
        CommandDispatcher.setParent(pane, scroller);
        // Nothing moves during the first 990 ms; the first pixel is taken when 1000 ms have
        // passed.
        ticker.update(0, 990);
        assertEquals(0, CommandDispatcher.getX(line));
        ticker.update(0, 10);
        assertEquals(-1, CommandDispatcher.getX(line));
        ticker.update(0, 125);
        assertEquals(-3, CommandDispatcher.getX(line));
        // 58 steps on, its right end has come in: it stops there for a second.
        ticker.update(0, 2875);
        assertEquals(-60, CommandDispatcher.getX(line));
        ticker.update(0, 1000);
        assertEquals(-60, CommandDispatcher.getX(line));
        // Then back to the start a pixel every 25 ms.
        ticker.update(0, 25);
        assertEquals(-59, CommandDispatcher.getX(line));
        ticker.update(0, 100);
        assertEquals(-55, CommandDispatcher.getX(line));
        // Taken off its pane, the scroller moves nothing more and leaves the ticker.
        CommandDispatcher.setParent(null, scroller);
        ticker.update(0, 50);
        assertEquals(-55, CommandDispatcher.getX(line));
        assertEquals(false, ((java.util.Vector) ticker.slots[0]).contains(scroller));
    }

    @Test
    public void aColumnScrollerEndsAtTheBottomAndTheUpKeyShowsTheTop() {
        Node2 pane = new Node2(135);
        CommandDispatcher.walkNode(screen, pane);
        CommandDispatcher.setBounds((short) 0, (short) 0, (short) 40, (short) 20, pane);
        Node2 column = new Node2(135);
        CommandDispatcher.walkNode(pane, column);
        // The column is 10 pixels taller than the pane, so scrolling ends at y = -10.
        CommandDispatcher.setBounds((short) 0, (short) 0, (short) 40, (short) 30, column);
        // As a report or a dialog fits its content into its box: the list's scroller (kind 148
        // holds a kind 117) moves it up a pixel every 75 ms.
        Node2 list = new Node2(148);
        Node2 scroller = (Node2) list.slots[0];
        BytecodeRewriter.fitInto(column, pane, list);
        ticker.update(0, 1000);
        // The first step comes when the 1000 ms wait ends, then one every 75 ms: at 1150 ms that
        // is -3, and at 1675 ms -10.
        ticker.update(0, 150);
        assertEquals(-3, CommandDispatcher.getY(column));
        ticker.update(0, 525);
        assertEquals(-10, CommandDispatcher.getY(column));
        ticker.update(0, 3000);
        assertEquals(-10, CommandDispatcher.getY(column));
        // A column scroller moves only along y.
        assertEquals(0, CommandDispatcher.getX(column));
        // The up key shows the top again and takes the scroller off.
        list.handleEvent(screen, -119, 1);
        assertEquals(0, CommandDispatcher.getY(column));
        assertEquals(false, ((java.util.Vector) ticker.slots[0]).contains(scroller));
    }
}
