import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Texts are zero-terminated ShapeData; numbers become texts through ShapeData(int, 1). */
public class TextTest {
    @Test
    public void aNumberTextEqualsItsDigitsAndNothingLonger() {
        assertEquals(BytecodeRewriter.toNullTerminated("-305"), new ShapeData(-305, 1));
        assertEquals(BytecodeRewriter.toNullTerminated("0"), new ShapeData(0, 1));
        assertFalse(BytecodeRewriter.toNullTerminated("3050").equals(new ShapeData(305, 1)));
    }
}
