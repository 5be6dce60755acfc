/*
 * Boots the real MIDlet headlessly once for the class, then checks report number formatting, how
 * the language node's flag changes separator and suffix, how a soft key holder turns given items
 * into list rows, and how long a message stays shown. The tests share the running game: the soft
 * key test builds its nodes under the cachedObject lock, and the language test puts the flag back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** Numbers as the reports show them, and the message box's time. */
public class MessageTest {
    @BeforeClass
    public static void start() throws Exception {
        // Clearing rootNode lets the wait see only the root this boot creates; it waits at most
        // 1500 rounds of 10 ms, about 15 seconds.
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "simcitymetropolis"});
        for (int wait = 0; wait < 1500 && (screen() == null || screen().counters[4] != 5); wait++) {
            Thread.sleep(10);
        }
    }

    /** The screen shown, once the boot has shown one. */
    private static Node2 screen() {
        Node2 root = BytecodeRewriter.rootNode;
        return root == null ? null : (Node2) ((Node2) ((Node2) root.slots[10]).slots[15]).slots[0];
    }

    private static String text(ShapeData text) {
        return CommandDispatcher.toJavaString(text);
    }

    @Test
    public void numbersFromTenThousandAreThousands() {
        // Up to 9999 the digits stand as they are; from 10000 the value shows in thousands with
        // one decimal (12345 gives 12.3K), a zero decimal is dropped (10050 gives 10K), and three
        // whole digits keep none (123456 gives 123K).
        assertEquals("9999", text(BytecodeRewriter.formatNumber(9999)));
        assertEquals("12.3K", text(BytecodeRewriter.formatNumber(12345)));
        assertEquals("10K", text(BytecodeRewriter.formatNumber(10050)));
        assertEquals("123K", text(BytecodeRewriter.formatNumber(123456)));
        assertEquals("-12.3K", text(BytecodeRewriter.formatNumber(-12345)));
    }

    @Test
    public void signedValuesCarryTheirSign() {
        // Positives get a plus before the same format, negatives keep their minus, zero has no
        // sign.
        assertEquals("+12.3K", text(BytecodeRewriter.formatSigned(12345)));
        assertEquals("-250", text(BytecodeRewriter.formatSigned(-250)));
        assertEquals("0", text(BytecodeRewriter.formatSigned(0)));
    }

    @Test
    public void theLanguageSetsSeparatorAndSuffix() {
        Node2 language = (Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[8];
        // Saved and restored because the booted game reads the same language node.
        short kept = language.flag;
        language.flag = 5;
        assertEquals("12,3T", text(BytecodeRewriter.formatNumber(12345)));
        language.flag = 9;
        assertEquals("12,3K", text(BytecodeRewriter.formatNumber(12345)));
        language.flag = kept;
    }

    @Test
    public void aSoftKeyHoldersItemsBecomeTheRowsOfItsList() throws Exception {
        Node2 holder = new Node2(true, true);
        synchronized (BytecodeRewriter.cachedObject) {
            holder.advance();
        }
        // Waits up to 500 rounds of 10 ms for isPure on the holder; the list work below takes the
        // lock again.
        for (int wait = 0; wait < 500 && !BytecodeRewriter.isPure(holder); wait++) {
            Thread.sleep(10);
        }
        synchronized (BytecodeRewriter.cachedObject) {
            // A list with a chosen item (kind 180), empty, with its pane.
            Node2 list = new Node2(180);
            list.slots[4] = new Node2[0];
            list.slots[7] = new Node2(135);
            list.flags[7] = 1;
            BytecodeRewriter.applyOpcode(holder);
            ShapeData[] items = {BytecodeRewriter.toNullTerminated("Funds"), BytecodeRewriter.toNullTerminated("Zones"),
                BytecodeRewriter.toNullTerminated("Month")};
            // Given before its bar is there, the rows come when the bar is built.
            BytecodeRewriter.initSlots(items, 3, list, -59, holder);
            // With no key linked yet the list keeps 0 rows; linking the key node and run2 build
            // the bar and all three rows.
            assertEquals(0, list.counters[1]);
            Node2 key = new Node2(135);
            CommandDispatcher.setBounds((short) 0, (short) 297, (short) 240, (short) 23, key);
            CommandDispatcher.linkChild(key, holder);
            holder.run2();
            assertEquals(3, list.counters[1]);
            Node2 row = BytecodeRewriter.itemAt(2, list);
            assertEquals("Month", text((ShapeData) ((Node2) ((Node2) row.slots[3]).slots[3]).slots[2]));
            assertEquals(-59, row.flags[10]);
            assertEquals(46, CommandDispatcher.getY(row));
            assertEquals(0, row.flags[8]);
            // Given again, they replace the rows; the chosen one is marked.
            list.counters[2] = 1;
            BytecodeRewriter.initSlots(items, 2, list, 7, holder);
            assertEquals(2, list.counters[1]);
            assertEquals(7, BytecodeRewriter.itemAt(0, list).flags[10]);
            assertEquals(1, BytecodeRewriter.itemAt(1, list).flags[8]);
        }
    }

    @Test
    public void aMessageGoesAfterThreeSeconds() throws Exception {
        Node2 screen = screen().getAttached();
        Node2 view = (Node2) ((Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[1]).slots[0];
        Vector ticked = (Vector) ((Node2) BytecodeRewriter.rootNode.slots[6]).slots[0];
        BytecodeRewriter.setMessage(BytecodeRewriter.toNullTerminated("Funds low"), screen);
        assertEquals("Funds low", text((ShapeData) ((Node2) view.slots[3]).slots[2]));
        // At 2.5 s the view is still under the screen and in ticked; at 3.5 s it is in neither,
        // which brackets its three-second life.
        Thread.sleep(2500);
        assertEquals(screen, view.getParent());
        assertTrue(ticked.contains(view));
        Thread.sleep(1000);
        assertNull(view.getParent());
        assertFalse(ticked.contains(view));
    }
}
