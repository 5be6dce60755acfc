import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The kind table that isLinkedTo walks decides which node kinds a reader accepts. */
public class KindTableTest {
    @Test
    public void aKindReachesItsAncestorButNotTheOtherWay() {
        // Every kind reaches itself. 41 reaches 27, but the relation does not hold the other way
        // round.
        assertTrue(BytecodeRewriter.reachesTarget((short) 41, (short) 41));
        assertTrue(BytecodeRewriter.reachesTarget((short) 41, (short) 27));
        assertFalse(BytecodeRewriter.reachesTarget((short) 27, (short) 41));
    }
}
