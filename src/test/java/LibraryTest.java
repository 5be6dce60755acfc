import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;
import org.junit.Before;
import org.junit.Test;

/** Entries of the shipped gamelib, loaded through the registry's cache and the loader queue. */
public class LibraryTest {
    @Before
    public void registry() {
        // A fresh registry for each test, so cached entries and their counts do not carry over.
        BytecodeRewriter.activeView2 = new Node2(94);
        // Stands in for the root, which holds the registry in slots[10].
        BytecodeRewriter.rootNode = new Node2(183);
        Node2 registry = new Node2(183);
        BytecodeRewriter.rootNode.slots[10] = registry;
        registry.slots[8] = new Node2(132);
        registry.slots[4] = new Node2(91);
    }

    /** Queues the entry, then advances the queue the way the game loop does. */
    private static Node2 load(int id) {
        Node2 link = CommandDispatcher.buildNode(id);
        Vector queue = (Vector) BytecodeRewriter.activeView2.slots[4];
        while (!queue.isEmpty()) {
            Node2 item = (Node2) queue.elementAt(0);
            BytecodeRewriter.load(item);
            // Every queued item must be fully loaded once it has been processed, and so must the
            // link once the queue is empty.
            assertTrue(BytecodeRewriter.isPure(item));
            queue.removeElement(item);
        }
        assertTrue(BytecodeRewriter.isPure(link));
        return link;
    }

    private static String text(int index, Node2 loader) {
        return CommandDispatcher.toJavaString((ShapeData) CommandDispatcher.takeElement(index, loader));
    }

    @Test
    public void aLocalizedEntryIsTheLanguagesCopy() {
        CommandDispatcher.setSetting((short) 20);
        assertEquals("Играть", text(0, (Node2) load(-2139553625).slots[0]));
        // A language without copies of its own reads the first.
        CommandDispatcher.setSetting((short) 6);
        assertEquals("Hrát", text(0, (Node2) load(-2139553625).slots[0]));
    }

    @Test
    public void anEntryHoldsWhatItNeedsUntilItsLastRelease() {
        // The softkey texts (#169) need the menu texts (#167).
        Node2 softkeys = load(-2139225943);
        Node2 texts = load(-2139553625);
        // Counted twice: once as what the softkeys need, once for this load.
        assertEquals(2, texts.counters[1]);
        CommandDispatcher.releaseChildren(softkeys);
        assertNull(softkeys.slots[0]);
        // After the softkeys' release, the texts are still held by their own load.
        assertNotNull(texts.slots[0]);
        CommandDispatcher.releaseChildren(texts);
        assertNull(texts.slots[0]);
    }

    @Test
    public void aMissingChunkOpensNothingAndAMissingEntryFailsToLoad() {
        // No chunk by this name exists, so no stream is opened and its count stays 0.
        Node2 stream = new Node2(BytecodeRewriter.toNullTerminated("nolibrary"), 11);
        assertNull(stream.slots[2]);
        assertEquals(0, stream.counters[1]);
        try {
            // The id is 1000 << 15 | 100 = 32768100. It names an entry that is not there, and
            // loading it throws.
            load((1000 << 15) | 100);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }
}
