import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import org.junit.Test;
import org.microemu.app.Headless;

/** Sound off (-36) and on (-35), as the navigator runs them, stop and start the sound's player. */
public class SoundTest {
    private static Node2 soundSwitch() {
        return (Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[9];
    }

    private static int playerState() {
        Node2 channel = ((Holder) soundSwitch().slots[0]).body;
        return ((Player) ((Node2) channel.slots[0]).slots[2]).getState();
    }

    @Test
    public void soundOffStopsThePlayerAndOnStartsItAgain() throws Exception {
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "simcitymetropolis"});
        // The screens load the switch's sounds (#6).
        Node2 sounds = null;
        for (int wait = 0; wait < 1500 && (sounds == null || !BytecodeRewriter.isPure(sounds)); wait++) {
            Thread.sleep(10);
            if (BytecodeRewriter.rootNode != null && BytecodeRewriter.rootNode.slots[10] != null) {
                sounds = (Node2) ((Node2) soundSwitch().slots[1]).slots[0];
            }
        }
        // As the kind-40 screen starts sound 0.
        BytecodeRewriter.setFlag(0, false, soundSwitch());
        assertEquals(Player.STARTED, playerState());
        BytecodeRewriter.isPairIndexValid(-36);
        assertFalse(BytecodeRewriter.isDirty());
        assertEquals(Player.PREFETCHED, playerState());
        BytecodeRewriter.isPairIndexValid(-35);
        assertTrue(BytecodeRewriter.isDirty());
        assertEquals(Player.STARTED, playerState());
        // A sound started while the sound is off waits until it is switched on.
        BytecodeRewriter.isPairIndexValid(-36);
        BytecodeRewriter.setFlag(0, false, soundSwitch());
        assertEquals(Player.REALIZED, playerState());
        BytecodeRewriter.isPairIndexValid(-35);
        assertEquals(Player.STARTED, playerState());
        BytecodeRewriter.city.destroyApp(true);
        BytecodeRewriter.city.gameThread.join(1000);
    }
}
