/*
 * Paints the widget tree through GameCanvas into a 240 by 320 off-screen image and checks single
 * pixels. The @Before method installs a headless MicroEmulator device and a bare registry under
 * rootNode. Each test loads library entries through load, lets overlayScreen make a full-screen
 * kind-46 node the root with entry 0's overlay under it, attaches widgets with walkNode, places
 * them with setBounds, then paints. A second paint with nothing changed leaves a fresh image
 * white, so tests paint once first when they check only what a later change redraws.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/** The screen's widget tree painted through GameCanvas into an off-screen image. */
public class DrawingTest {
    @Before
    public void screen() throws Exception {
        // MicroEmulator's own headless context gives Image and Graphics their J2SE implementation.
        java.lang.reflect.Field field = Headless.class.getDeclaredField("context");
        // getDeclaredField reaches the private field, and setAccessible is needed before get can
        // read it.
        field.setAccessible(true);
        EmulatorContext context = (EmulatorContext) field.get(new Headless());
        DeviceFactory.setDevice(DeviceImpl.create(context, getClass().getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        // The Renderer gets the same 240 by 320 size the images below use; it is also the Layer
        // that placeRectangle marks in the dirty-rectangle test.
        BytecodeRewriter.context = new Renderer(new int[] {240, 320, 24});
        new simcitymetropolis();
        BytecodeRewriter.activeView2 = new Node2(94);
        BytecodeRewriter.rootNode = new Node2(183);
        Node2 registry = new Node2(183);
        BytecodeRewriter.rootNode.slots[10] = registry;
        registry.slots[8] = new Node2(132);
        registry.slots[4] = new Node2(91);
    }

    /**
     * getRGB yields ARGB, so the mask drops alpha and assertions compare 0xRRGGBB only; an opaque
     * black pixel reads as 0.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** The overlay of entry 0 under a full-screen container, as the shown screen. */
    private static Node2 load(int id) {
        // isEmpty is checked again each round, so anything queued while an item loads is drained
        // in the same loop, in order from the head. The caller gets the link's slots[0], not the
        // link.
        Node2 link = CommandDispatcher.buildNode(id);
        Vector queue = (Vector) BytecodeRewriter.activeView2.slots[4];
        while (!queue.isEmpty()) {
            BytecodeRewriter.load((Node2) queue.elementAt(0));
            queue.removeElementAt(0);
        }
        return (Node2) link.slots[0];
    }

    /**
     * load(0) runs while rootNode still holds the registry from set-up; only then does the new
     * screen become rootNode and the active view's slots[0], sized 240 by 320, with the overlay
     * walked under it. Its pixels read black in these tests.
     */
    private static Node2 overlayScreen() {
        Node2 overlay = (Node2) CommandDispatcher.takeElement(0, load(0));
        Node2 screen = new Node2(46);
        BytecodeRewriter.rootNode = screen;
        BytecodeRewriter.activeView2.slots[0] = screen;
        CommandDispatcher.setBounds((short) 0, (short) 0, (short) 240, (short) 320, screen);
        CommandDispatcher.walkNode(screen, overlay);
        return screen;
    }

    /**
     * Any pixel that is not white afterwards was painted by the paint call that follows.
     */
    private static Image white() {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 320);
        return image;
    }

    @Test
    public void aPanelOverTheOverlayIsPaintedOnceAndAnUnchangedFrameNotAgain() {
        Node2 screen = overlayScreen();
        Node2 panel = new Node2(83);
        ((short[]) panel.slots[2])[0] = 255;
        CommandDispatcher.walkNode(screen, panel);
        CommandDispatcher.setBounds((short) 10, (short) 20, (short) 30, (short) 40, panel);

        Image image = white();
        GameCanvas canvas = new GameCanvas();
        canvas.paint(image.getGraphics());
        assertEquals(0xFF0000, pixel(image, 10, 20));
        assertEquals(0xFF0000, pixel(image, 39, 59));
        // 39,59 is the panel's last pixel (10 + 30 - 1, 20 + 40 - 1); x 40 is one past its right
        // edge and shows the overlay's black.
        assertEquals(0, pixel(image, 40, 59));
        assertEquals(0, pixel(image, 239, 319));

        image = white();
        canvas.paint(image.getGraphics());
        assertEquals(0xFFFFFF, pixel(image, 20, 30));
    }

    @Test
    public void closeDirtyRectanglesMergeIntoTheirBoundingBoxAndAFourthIsNotLost() {
        overlayScreen();
        Image image = white();
        GameCanvas canvas = new GameCanvas();
        // This paint takes up what building the screen left pending, so the next paint redraws
        // only the four rectangles placed below.
        canvas.paint(image.getGraphics());
        image = white();
        Layer context = BytecodeRewriter.context;
        // The first two overlap (0..9 and 5..14 on each axis) and merge into 0..14 by 0..14; the
        // third and fourth lie apart and are redrawn too, while 50,50 stays white.
        CommandDispatcher.placeRectangle((short) 0, (short) 0, (short) 10, (short) 10, context);
        CommandDispatcher.placeRectangle((short) 5, (short) 5, (short) 10, (short) 10, context);
        CommandDispatcher.placeRectangle((short) 100, (short) 100, (short) 10, (short) 10, context);
        CommandDispatcher.placeRectangle((short) 200, (short) 300, (short) 10, (short) 10, context);
        canvas.paint(image.getGraphics());
        // 12,2 lies in neither of the first two, only in their bounding box.
        assertEquals(0, pixel(image, 12, 2));
        assertEquals(0, pixel(image, 105, 105));
        assertEquals(0, pixel(image, 205, 305));
        assertEquals(0xFFFFFF, pixel(image, 50, 50));
    }

    @Test
    public void aLabelDrawsItsGlyphsFromTheFontStrip() {
        Holder font = (Holder) CommandDispatcher.takeElement(11, load(7340256));
        Node2 label = new Node2(191);
        CommandDispatcher.walkNode(overlayScreen(), label);
        CommandDispatcher.setBounds((short) 20, (short) 30, (short) 100, (short) 10, label);
        label.slots[3] = font;
        BytecodeRewriter.applyInput(BytecodeRewriter.toNullTerminated("Hi"), label);
        Image image = white();
        new GameCanvas().paint(image.getGraphics());
        // Going by these pixels each glyph is 6 wide and 10 tall: "Hi" covers x 20..31 and y
        // 30..39.
        assertEquals(0xFFFFFF, pixel(image, 20, 30));
        assertEquals(0xFFFFFF, pixel(image, 31, 39));
        assertEquals(0, pixel(image, 32, 30));
        assertEquals(0, pixel(image, 20, 40));
    }

    @Test
    public void aWrappingLabelBreaksAtItsWidthAndCentresEachLine() {
        Holder font = (Holder) CommandDispatcher.takeElement(11, load(7340256));
        Node2 label = new Node2(overlayScreen(), font, new ShapeData(1), (short) 20, (short) 30, (short) 40, (short) 10, (byte) 1);
        // flags[3] = 1 switches this label to the wrapping layout; its box stays 40 by 10 as given
        // to the constructor.
        label.flags[3] = 1;
        BytecodeRewriter.applyInput(BytecodeRewriter.toNullTerminated("Hello world"), label);
        // Two lines of 10 with a gap of 2 between them.
        assertEquals(22, BytecodeRewriter.getHeight(label));
        // At 6 per glyph "Hello world" is 66 wide, over 40, so it breaks at the space; two lines
        // of 10 with a gap of 2 give 10 + 2 + 10 = 22.
        Image image = white();
        new GameCanvas().paint(image.getGraphics());
        // "Hello" and "world" are 30 wide, centred in 40.
        assertEquals(0, pixel(image, 24, 30));
        // Each 30-wide line starts (40 - 30) / 2 = 5 past x 20, spanning 25..54; the second starts
        // at y 30 + 10 + 2 = 42, leaving row 40 blank.
        assertEquals(0xFFFFFF, pixel(image, 25, 30));
        assertEquals(0xFFFFFF, pixel(image, 54, 39));
        assertEquals(0, pixel(image, 55, 30));
        assertEquals(0, pixel(image, 25, 40));
        assertEquals(0xFFFFFF, pixel(image, 25, 42));
        assertEquals(0, pixel(image, 55, 42));
    }

    @Test
    public void aSpriteWidgetDrawsItsFrameOnceOrRepeatedOverItsBox() {
        SpriteSet strip = ((Holder) CommandDispatcher.takeElement(11, load(7340256))).list;
        Node2 sprite = new Node2(84);
        CommandDispatcher.walkNode(overlayScreen(), sprite);
        CommandDispatcher.setBounds((short) 100, (short) 100, (short) 20, (short) 20, sprite);
        sprite.slots[3] = strip;
        BytecodeRewriter.applyValue(1, sprite);
        Image image = white();
        GameCanvas canvas = new GameCanvas();
        canvas.paint(image.getGraphics());
        // Drawn once, the frame fills only x 100..105 and y 100..109 of the 20 by 20 box.
        assertEquals(0xFFFFFF, pixel(image, 105, 109));
        assertEquals(0, pixel(image, 106, 100));
        // With flags[3] = 1 and clearSlots run before repainting the same image, the frame is
        // repeated over the box and reaches its far corner at 119,119.
        sprite.flags[3] = 1;
        BytecodeRewriter.clearSlots(sprite);
        canvas.paint(image.getGraphics());
        assertEquals(0xFFFFFF, pixel(image, 119, 119));
    }

    @Test
    public void aScrollListDrawsItsItemsInsideItsPaneCentredWhenTheyFitAndAnArrowWhereTheyRunOn() {
        Node2 entry = load(294921);
        Node2 screen = overlayScreen();
        CommandDispatcher.walkNode(screen, (Node2) CommandDispatcher.takeElement(0, entry));
        CommandDispatcher.walkNode(screen, (Node2) CommandDispatcher.takeElement(1, entry));
        Image image = white();
        new GameCanvas().paint(image.getGraphics());
        // Two rows of 10 centred in a pane of 40.
        assertEquals(0, pixel(image, 20, 109));
        // The pane starts at y 100, so two rows of 10 centred in 40 begin at 100 + (40 - 20) / 2 =
        // 110 and end at 129.
        assertEquals(0xFFFFFF, pixel(image, 20, 110));
        assertEquals(0xFFFFFF, pixel(image, 119, 129));
        assertEquals(0, pixel(image, 20, 130));
        // No arrow while they fit.
        assertEquals(0, pixel(image, 20, 137));
        // Three rows of 30 from the pane's top, cut at its bottom, where the second arrow shows.
        assertEquals(0xFFFFFF, pixel(image, 20, 200));
        assertEquals(0xFFFFFF, pixel(image, 20, 234));
        assertEquals(0xFF0000, pixel(image, 20, 239));
        assertEquals(0, pixel(image, 20, 240));
    }
}
