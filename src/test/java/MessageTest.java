import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** Numbers as the reports show them, and the message box's time. */
public class MessageTest {
    @BeforeClass
    public static void start() throws Exception {
        BytecodeRewriter.rootNode = null;
        Headless.main(new String[] {"--usesystemclassloader", "simcitymetropolis"});
        for (int wait = 0; wait < 1500 && BytecodeRewriter.rootNode == null; wait++) {
            Thread.sleep(10);
        }
    }

    private static String text(ShapeData text) {
        return CommandDispatcher.toJavaString(text);
    }

    @Test
    public void numbersFromTenThousandAreThousands() {
        assertEquals("9999", text(BytecodeRewriter.formatNumber(9999)));
        assertEquals("12.3K", text(BytecodeRewriter.formatNumber(12345)));
        assertEquals("10K", text(BytecodeRewriter.formatNumber(10050)));
        assertEquals("123K", text(BytecodeRewriter.formatNumber(123456)));
        assertEquals("-12K", text(BytecodeRewriter.formatNumber(-12345)));
    }

    @Test
    public void signedValuesCarryTheirSign() {
        assertEquals("+12.3K", text(BytecodeRewriter.formatSigned(12345)));
        assertEquals("-250", text(BytecodeRewriter.formatSigned(-250)));
        assertEquals("0", text(BytecodeRewriter.formatSigned(0)));
    }

    @Test
    public void theLanguageSetsSeparatorAndSuffix() {
        Node2 language = (Node2) ((Node2) BytecodeRewriter.rootNode.slots[10]).slots[8];
        short kept = language.flag;
        language.flag = 5;
        assertEquals("12,3T", text(BytecodeRewriter.formatNumber(12345)));
        language.flag = 9;
        assertEquals("12,3K", text(BytecodeRewriter.formatNumber(12345)));
        language.flag = kept;
    }

    @Test
    public void splitTextGivesTheTrimmedWordsBetweenDelimiters() {
        Node2 reader = new Node2(BytecodeRewriter.toNullTerminated(" a b,,cc ,"), BytecodeRewriter.toNullTerminated(","), 12);
        ShapeData[] parts = BytecodeRewriter.splitText(reader, 3, null);
        assertEquals("a b", text(parts[0]));
        assertEquals("cc", text(parts[1]));
        assertEquals(null, parts[2]);
    }
}
