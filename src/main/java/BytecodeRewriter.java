import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class BytecodeRewriter {

    public static boolean ready = true;
    public static int[] counts = new int[8];
    // acquireLock's turn: volatile, so each thread sees the other's flag once it reads the turn.
    public static volatile int counter = 1;
    public static Layer context;
    public static GameCanvas activeView;

    public static boolean enabled = true;
    public static int[] indexTable = new int[2];
    public static simcitymetropolis city;
    public static simcitymetropolis altState;
    public static Node2 activeView2;
    public static Node2 rootNode;

    public static Object cachedObject = new Object();
    public static byte[] byteBuffer = {-1, -1, -1, -1, -1};
    public static short[] shortBuffer = new short[]{3, 0x11, 0x12, 0x14, 0x17, 0x01};
    public static short shortValue = 0;

    public static short[] lookupTable = {
        178, -1, 56, -1, -1, 178, 115, -1, 86, 178,
        -1, 57, -1, -1, 62, -1, -1, -1, -1, 46,
        -1, 10, 165, -1, -1, 46, -1, -1, 135, -1,
        -1, -1, 10, 175, -1, 115, 178, -1, 62, -1,
        184, 27, 9, 10, 130, -1, 135, -1, -1, -1,
        135, 10, -1, 43, -1, -1, 139, -1, -1, -1,
        -1, -1, -1, 10, 46, -1, -1, -1, -1, 154,
        -1, 115, -1, 44, 125, 115, 71, 73, -1, -1,
        115, -1, 73, 188, 139, -1, 10, 56, -1, 50,
        175, -1, 146, 135, -1, -1, 146, 115, -1, -1,
        46, -1, -1, 178, 125, -1, -1, -1, 135, -1,
        125, 56, 73, -1, 53, 44, -1, 100, -1, -1,
        -1, 73, -1, -1, -1, 46, -1, -1, -1, 96,
        43, -1, -1, 96, -1, 188, -1, -1, 62, 188,
        -1, -1, 74, -1, -1, 107, 125, -1, 178, 125,
        -1, 185, 146, -1, 115, 184, 74, 57, -1, 107,
        -1, -1, -1, 10, -1, 46, 62, -1, -1, 115,
        -1, 100, 56, -1, -1, 46, -1, 53, -1, 62,
        108, -1, 56, -1, 43, 107, -1, -1, 107, -1,
        -1, 188, -1, 10
    };

    static {
        // Tables built at load time but never stored
        byte[] unsetTripleFirst = {-1, 0, 0};
        byte[] eightFlagsFirst = {1, -1, 1, 1, 1, 1, 1, 1};
        byte[] unsetTripleSecond = {-1, 0, 0};
        byte[] unsetPairFirst = {-1, 0};
        byte[] mixedTripleFirst = {1, -1, 1};
        byte[] mixedTripleSecond = {1, -1, 1};
        byte[] eightFlagsSecond = {1, -1, 1, 1, 1, 1, 5, 1};
        byte[] unsetPairSecond = {-1, 0};
        byte[] thirtyOneFlags = {1, -1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 13,
                1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 13, 1, 13, 1};
        byte[] fourSteps = {3, 3, 3, -1};
        byte[] elevenSteps = {5, 8, 5, 2, 5, -1, 8, 2, 2, 5, 5};
        byte[] unsetTripleThird = {-1, 0, 0};
        byte[] unsetTripleFourth = {-1, 0, 0};
        byte[] unsetPairThird = {-1, 0};
        byte[] blankTriple = {-1, -1, -1};
        byte[] blankQuad = {-1, -1, -1, -1};
    }

    /**
     * This is the only phase value that canAccept treats as accepting.
     */
    private static final int PHASE_ENABLED = 3;

    public static boolean inBounds(int x, int y) {
        // Both ranges are half-open: x runs from 33 to 107 and y from 19 to 83, so (33, 19) is
        // inside but (108, 50) and (50, 84) are not.
        if (33 <= x && x < 108 && 19 <= y && y < 84) {
            return true;
        }
        return false;
    }

    /**
     * This only marks the node dirty by setting the flag to 1, and a null node throws
     * NullPointerException.
     */
    public static void activate(Node2 node) {
        node.dirty = 1;
    }

    private static boolean hasValidCode(Node2 node) {
        // A rate value of -127 is the one sentinel that marks a node as lacking a valid code, and
        // any other value, negative ones included, counts as valid.
        if (readRateValue(node) != -127) {
            return true;
        }
        return false;
    }

    public static boolean canAccept(Action action) {
        // The action needs both the enabled flag and a phase equal to PHASE_ENABLED (3); an
        // enabled action in any other phase is still refused.
        if (action.enabled && PHASE_ENABLED == action.phase) {
            return true;
        }
        return false;
    }

    // Loads the child elements that a node of the given kind keeps in its slots.
    public static void applyOpcode(Node2 node) {
        // Each case fills a node's slots with elements taken by index from a source node. The
        // element index is a position in that source, not a slot number. Kinds 9, 148 and 178 load
        // nothing, and any kind not listed only gets CommandDispatcher.prepareTrack.
        switch (node.kind) {
            case 0:
                ((Node2[]) node.slots[1])[0] = (Node2) CommandDispatcher.takeElement(0, (Node2) ((Node2) node.slots[2]).slots[0]);
                ((Node2[]) node.slots[1])[1] = (Node2) CommandDispatcher.takeElement(1, (Node2) ((Node2) node.slots[2]).slots[0]);
                ((Node2[]) node.slots[0])[0] = (Node2) CommandDispatcher.takeElement(2, (Node2) ((Node2) node.slots[2]).slots[0]);
                ((Node2[]) node.slots[0])[1] = (Node2) CommandDispatcher.takeElement(3, (Node2) ((Node2) node.slots[2]).slots[0]);
                return;
            case 5:
                {
                    SpriteSet slot0 = (SpriteSet) CommandDispatcher.takeElement(0, (Node2) ((Node2) node.slots[2]).slots[0]);
                    node.slots[0] = slot0;
                    return;
                }
            case 6:
                CommandDispatcher.initPanel(node);
                CommandDispatcher.linkChild((Node2) CommandDispatcher.takeElement(4, (Node2) node.slots[4]), (Node2) node.slots[10]);
                setLabel((ShapeData) CommandDispatcher.takeElement(5, (Node2) node.slots[4]), (Node2) node.slots[10]);
                return;
            case 9:
            case 148:
            case 178:
                return;
            case 20:
                resetTask((Task) node.slots[1]);
                resetTask((Task) node.slots[2]);
                return;
            case 25:
                {
                    Node2 source = (Node2) ((Node2) node.slots[10]).slots[0];
                    // Elements 17 to 19 and 20 to 28 fill two arrays. The single reads below use
                    // elements 29 to 32 and 45, and the loop after them uses 33 to 42.
                    for (int i = 0; i < 3; i++) {
                        ((Node2[]) node.slots[16])[i] = (Node2) CommandDispatcher.takeElement(17 + i, source);
                    }
                    for (int i = 0; i < 9; i++) {
                        ((Node2[]) node.slots[8])[i] = (Node2) CommandDispatcher.takeElement(20 + i, source);
                    }
                    Node2 slot11 = (Node2) CommandDispatcher.takeElement(32, source);
                    node.slots[11] = slot11;
                    Node2 slot12 = (Node2) CommandDispatcher.takeElement(29, source);
                    node.slots[12] = slot12;
                    ShapeData slot9 = (ShapeData) CommandDispatcher.takeElement(30, source);
                    node.slots[9] = slot9;
                    for (int i = 0; i < 10; i++) {
                        ((Node2[]) node.slots[15])[i] = (Node2) CommandDispatcher.takeElement(33 + i, source);
                    }
                    SpriteSet slot5 = (SpriteSet) CommandDispatcher.takeElement(45, source);
                    node.slots[5] = slot5;
                    Node2 slot14 = (Node2) CommandDispatcher.takeElement(31, source);
                    node.slots[14] = slot14;
                    return;
                }
            case 31:
                {
                    Node2 source = (Node2) ((Node2) node.slots[5]).slots[0];
                    Layer slot3 = (Layer) CommandDispatcher.takeElement(0, source);
                    node.slots[3] = slot3;
                    Layer slot0 = (Layer) CommandDispatcher.takeElement(1, source);
                    node.slots[0] = slot0;
                    Layer slot1 = (Layer) CommandDispatcher.takeElement(2, source);
                    node.slots[1] = slot1;
                    Layer slot2 = (Layer) CommandDispatcher.takeElement(3, source);
                    node.slots[2] = slot2;
                    Layer slot4 = (Layer) CommandDispatcher.takeElement(4, source);
                    node.slots[4] = slot4;
                    return;
                }
            case 33:
                {
                    // The nested node in slots[5] is loaded first, by a recursive call on its own
                    // kind, before this node's own slots are filled.
                    applyOpcode((Node2) node.slots[5]);
                    Node2 source = (Node2) ((Node2) node.slots[14]).slots[0];
                    // Nine layers come from elements 3 to 11. The single reads below use elements
                    // 13 to 17 and 21 to 23.
                    for (int i = 0; i < 9; i++) {
                        ((Layer[]) node.slots[12])[i] = (Layer) CommandDispatcher.takeElement(3 + i, source);
                    }
                    Node2 slot21 = (Node2) CommandDispatcher.takeElement(22, source);
                    node.slots[21] = slot21;
                    Node2 slot22 = (Node2) CommandDispatcher.takeElement(21, source);
                    node.slots[22] = slot22;
                    Node2 slot8 = (Node2) CommandDispatcher.takeElement(13, source);
                    node.slots[8] = slot8;
                    Node2 slot9 = (Node2) CommandDispatcher.takeElement(14, source);
                    node.slots[9] = slot9;
                    Node2 slot20 = (Node2) CommandDispatcher.takeElement(15, source);
                    node.slots[20] = slot20;
                    Node2 slot17 = (Node2) CommandDispatcher.takeElement(16, source);
                    node.slots[17] = slot17;
                    Node2 slot16 = (Node2) CommandDispatcher.takeElement(17, source);
                    node.slots[16] = slot16;
                    // The list node is built from element 23 with the values 800 and 8. It is then
                    // given a back reference to its owner in slots[0], and its first counter
                    // starts at 0.
                    Node2 slot19 = new Node2((Node2) CommandDispatcher.takeElement(23, source), 800, 8);
                    node.slots[19] = slot19;
                    Node2 list = (Node2) node.slots[19];
                    list.slots[0] = node;
                    list.counters[0] = 0;
                    return;
                }
            case 34:
                {
                    Node2 source = (Node2) ((Node2) node.slots[2]).slots[0];
                    // Nine layers come from elements 0 to 8.
                    for (int i = 0; i < 9; i++) {
                        ((Layer[]) node.slots[1])[i] = (Layer) CommandDispatcher.takeElement(i, source);
                    }
                    return;
                }
            case 35:
                {
                    CommandDispatcher.initPanel(node);
                    Node2 panel = (Node2) CommandDispatcher.takeElement(4, (Node2) node.slots[4]);
                    CommandDispatcher.linkChild(panel, (Node2) node.slots[11]);
                    ((Node2) node.slots[10]).slots[6] = panel;
                    setLabel((ShapeData) CommandDispatcher.takeElement(7, (Node2) node.slots[4]), (Node2) node.slots[11]);
                    return;
                }
            case 36:
                {
                    Node2 source = (Node2) ((Node2) node.slots[0]).slots[0];
                    // slots[1] wraps element 1 with the value 8, while slots[2] holds element 0 as
                    // is.
                    Node2 slot1 = new Node2((Node2) CommandDispatcher.takeElement(1, source), 8);
                    node.slots[1] = slot1;
                    Node2 slot2 = (Node2) CommandDispatcher.takeElement(0, source);
                    node.slots[2] = slot2;
                    return;
                }
            case 42:
                {
                    Node2 slot2 = (Node2) CommandDispatcher.takeElement(0, (Node2) ((Node2) node.slots[0]).slots[0]);
                    node.slots[2] = slot2;
                    return;
                }
            case 64:
                {
                    Node2 source = (Node2) ((Node2) node.slots[8]).slots[0];
                    Node2 slot10 = (Node2) CommandDispatcher.takeElement(2, source);
                    node.slots[10] = slot10;
                    Node2 slot5 = (Node2) CommandDispatcher.takeElement(3, source);
                    node.slots[5] = slot5;
                    Node2 slot6 = (Node2) CommandDispatcher.takeElement(5, source);
                    node.slots[6] = slot6;
                    for (int i = 0; i < 12; i++) {
                        ((ShapeData[]) node.slots[7])[i] = (ShapeData) CommandDispatcher.takeElement(6 + i, source);
                    }
                    Node2 slot9 = (Node2) CommandDispatcher.takeElement(1, source);
                    node.slots[9] = slot9;
                    Node2 slot13 = (Node2) CommandDispatcher.takeElement(0, source);
                    node.slots[13] = slot13;
                    // appendNode uses slots[13], so it must come after slots[13] is set on the
                    // line above.
                    appendNode(node, (Node2) node.slots[13]);
                    Node2 slot12 = (Node2) CommandDispatcher.takeElement(4, source);
                    node.slots[12] = slot12;
                    // slots[11] wraps element 18 with the value 8.
                    Node2 slot11 = new Node2((Node2) CommandDispatcher.takeElement(18, source), 8);
                    node.slots[11] = slot11;
                    return;
                }
            case 69:
            case 154:
                {
                    CommandDispatcher.initPanel(node);
                    Node2 source = (Node2) ((Node2) node.slots[3]).slots[0];
                    Node2 panel = ((Node2) CommandDispatcher.takeElement(4, source)).copy();
                    CommandDispatcher.linkChild(panel, (Node2) node.slots[11]);
                    Node2 slot12 = (Node2) CommandDispatcher.takeElement(9, source);
                    node.slots[12] = slot12;
                    // When counters[9] is 5, the panel is still linked to slots[11] but is not
                    // stored in the holder at slots[10].
                    if (node.counters[9] != 5) {
                        ((Node2) node.slots[10]).slots[6] = panel;
                    }
                    return;
                }
            case 71:
            case 115:
                CommandDispatcher.initPanel(node);
                return;
            case 73:
                CommandDispatcher.initPanel(node);
                return;
            case 74:
            case 125:
                setupScreen(node);
                return;
            case 75:
                {
                    CommandDispatcher.initPanel(node);
                    Node2 panel = (Node2) CommandDispatcher.takeElement(4, (Node2) node.slots[4]);
                    Node2 slot18 = (Node2) CommandDispatcher.takeElement(7, (Node2) node.slots[4]);
                    node.slots[18] = slot18;
                    Node2 slot26 = (Node2) CommandDispatcher.takeElement(8, (Node2) node.slots[4]);
                    node.slots[26] = slot26;
                    Node2 slot20 = (Node2) CommandDispatcher.takeElement(9, (Node2) node.slots[4]);
                    node.slots[20] = slot20;
                    Node2 slot21 = (Node2) CommandDispatcher.takeElement(13, (Node2) node.slots[4]);
                    node.slots[21] = slot21;
                    // Three parallel arrays are filled in one pass. Graphics come from elements 20
                    // to 22, and the two text arrays from 17 to 19 and 38 to 40.
                    for (int i = 0; i < 3; i++) {
                        ((ImageTile[]) node.slots[15])[i] = (ImageTile) CommandDispatcher.takeElement(20 + i, (Node2) node.slots[4]);
                        ((ShapeData[]) node.slots[16])[i] = (ShapeData) CommandDispatcher.takeElement(17 + i, (Node2) node.slots[4]);
                        ((ShapeData[]) node.slots[17])[i] = (ShapeData) CommandDispatcher.takeElement(38 + i, (Node2) node.slots[4]);
                    }
                    // Twelve raw byte arrays are read from elements 23 to 34.
                    for (int i = 0; i < 12; i++) {
                        ((byte[][]) node.slots[10])[i] = (byte[]) CommandDispatcher.takeElement(23 + i, (Node2) node.slots[4]);
                    }
                    Node2 slot25 = (Node2) CommandDispatcher.takeElement(11, (Node2) node.slots[4]);
                    node.slots[25] = slot25;
                    Node2 slot13 = (Node2) CommandDispatcher.takeElement(12, (Node2) node.slots[4]);
                    node.slots[13] = slot13;
                    short[] slot29 = (short[]) CommandDispatcher.takeElement(36, (Node2) node.slots[4]);
                    node.slots[29] = slot29;
                    // Both list nodes use 8 as their last value, with 500 and 800 before it.
                    Node2 slot22 = new Node2((Node2) CommandDispatcher.takeElement(35, (Node2) node.slots[4]), 500, 8);
                    node.slots[22] = slot22;
                    Node2 slot24 = new Node2((Node2) CommandDispatcher.takeElement(37, (Node2) node.slots[4]), 800, 8);
                    node.slots[24] = slot24;
                    Node2 slot14 = (Node2) CommandDispatcher.takeElement(10, (Node2) node.slots[4]);
                    node.slots[14] = slot14;
                    // linkChild attaches element 5 to the node in slots[19]. layoutItems then uses
                    // that same node.
                    CommandDispatcher.linkChild((Node2) CommandDispatcher.takeElement(5, (Node2) node.slots[4]), (Node2) node.slots[19]);
                    Node2 slot8 = (Node2) CommandDispatcher.takeElement(3, (Node2) node.slots[4]);
                    node.slots[8] = slot8;
                    // layoutItems needs slots[17], filled in the loop above from elements 38 to
                    // 40, and slots[8], set just before this line. It must stay after both. It
                    // lays out 3 entries, passing 11 as its fourth argument.
                    initSlots((ShapeData[]) node.slots[17], 3, (Node2) node.slots[8], 11, (Node2) node.slots[19]);
                    ((Node2) node.slots[11]).slots[6] = panel;
                    return;
                }
            case 76:
                {
                    CommandDispatcher.initPanel(node);
                    CommandDispatcher.linkChild((Node2) CommandDispatcher.takeElement(4, (Node2) node.slots[4]), (Node2) node.slots[12]);
                    Node2 panel = (Node2) CommandDispatcher.takeElement(6, (Node2) node.slots[4]);
                    ((Node2) node.slots[11]).slots[6] = panel;
                    Node2 item = (Node2) CommandDispatcher.takeElement(7, (Node2) node.slots[4]);
                    Node2 target = (Node2) node.slots[10];
                    item.flags[3] = 1;
                    CommandDispatcher.walkNode((Node2) target.slots[2], item);
                    Node2 secondTarget = (Node2) node.slots[10];
                    item.flags[3] = 1;
                    CommandDispatcher.walkNode((Node2) secondTarget.slots[2], item);
                    return;
                }
            case 77:
                {
                    CommandDispatcher.initPanel(node);
                    Node2 panel = (Node2) CommandDispatcher.takeElement(5, (Node2) node.slots[4]);
                    CommandDispatcher.linkChild(panel, (Node2) node.slots[10]);
                    ((Node2) node.slots[9]).slots[6] = panel;
                    return;
                }
            case 80:
                {
                    CommandDispatcher.initPanel(node);
                    Node2 panel = (Node2) CommandDispatcher.takeElement(10, (Node2) node.slots[4]);
                    CommandDispatcher.linkChild(panel, (Node2) node.slots[14]);
                    ((Node2) node.slots[10]).slots[6] = panel;
                    Node2 slot12 = (Node2) CommandDispatcher.takeElement(3, (Node2) node.slots[4]);
                    node.slots[12] = slot12;
                    Node2 slot13 = (Node2) CommandDispatcher.takeElement(4, (Node2) node.slots[4]);
                    node.slots[13] = slot13;
                    setLabel((ShapeData) CommandDispatcher.takeElement(11, (Node2) node.slots[4]), (Node2) node.slots[14]);
                    return;
                }
            case 82:
                {
                    CommandDispatcher.initPanel(node);
                    Node2 panel = (Node2) CommandDispatcher.takeElement(5, (Node2) node.slots[4]);
                    CommandDispatcher.linkChild(panel, (Node2) node.slots[10]);
                    ((Node2) node.slots[9]).slots[6] = panel;
                    setLabel((ShapeData) CommandDispatcher.takeElement(8, (Node2) node.slots[4]), (Node2) node.slots[10]);
                    return;
                }
            case 90:
                {
                    applyOpcode((Node2) node.slots[5]);
                    applyOpcode((Node2) node.slots[8]);
                    Node2 target = (Node2) node.slots[6];
                    // The state flag of the current state is applied to the node in slots[6]. This
                    // happens after the nested nodes in slots[5] and slots[8] are loaded.
                    applyState(CommandDispatcher.stateFlag(currentState()), target);
                    Node2 source = (Node2) ((Node2) node.slots[10]).slots[0];
                    Node2 slot11 = (Node2) CommandDispatcher.takeElement(5, source);
                    node.slots[11] = slot11;
                    Node2 slot13 = (Node2) CommandDispatcher.takeElement(3, source);
                    node.slots[13] = slot13;
                    // slots[7] wraps the layer from element 4, with 79 as the second argument.
                    Node2 slot7 = new Node2((Layer) CommandDispatcher.takeElement(4, source), 79);
                    node.slots[7] = slot7;
                    return;
                }
            case 92:
                {
                    setupPanel(node);
                    Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
                    Node2 slot20 = (Node2) CommandDispatcher.takeElement(2, source);
                    node.slots[20] = slot20;
                    Node2 slot22 = (Node2) CommandDispatcher.takeElement(5, source);
                    node.slots[22] = slot22;
                    Node2 slot24 = (Node2) CommandDispatcher.takeElement(4, source);
                    node.slots[24] = slot24;
                    Node2 slot19 = (Node2) CommandDispatcher.takeElement(6, source);
                    node.slots[19] = slot19;
                    Node2 slot23 = (Node2) CommandDispatcher.takeElement(7, source);
                    node.slots[23] = slot23;
                    Node2 slot25 = (Node2) CommandDispatcher.takeElement(8, source);
                    node.slots[25] = slot25;
                    Node2 slot21 = (Node2) CommandDispatcher.takeElement(9, source);
                    node.slots[21] = slot21;
                    // The title text comes from a different source, the first element of
                    // slots[18]'s node. A new ShapeData is built from it before it is set on
                    // slots[24].
                    ShapeData title = (ShapeData) CommandDispatcher.takeElement(0, (Node2) ((Node2) node.slots[18]).slots[0]);
                    Node2 target = (Node2) node.slots[24];
                    setTitle(new ShapeData(title, 1), target);
                    return;
                }
            case 96:
            case 129:
                setupMenu(node);
                return;
            case 97:
                {
                    CommandDispatcher.initPanel(node);
                    Node2 slot8 = (Node2) CommandDispatcher.takeElement(3, (Node2) node.slots[4]);
                    node.slots[8] = slot8;
                    Node2 slot15 = (Node2) CommandDispatcher.takeElement(4, (Node2) node.slots[4]);
                    node.slots[15] = slot15;
                    ShapeData prefix = (ShapeData) CommandDispatcher.takeElement(8, (Node2) node.slots[4]);
                    // Six lines are built, each a copy of the prefix, then " - ", then one of
                    // elements 9 to 14. Each line is copied into an existing entry of slots[14],
                    // so that array must already hold six non-null entries.
                    for (int i = 0; i < 6; i++) {
                        ShapeData line = new ShapeData(prefix, 1);
                        appendTo(toNullTerminated(" - "), line);
                        appendTo((ShapeData) CommandDispatcher.takeElement(9 + i, (Node2) node.slots[4]), line);
                        copyTo(line, ((ShapeData[]) node.slots[14])[i]);
                    }
                    ShapeData text0 = (ShapeData) CommandDispatcher.takeElement(15, (Node2) node.slots[4]);
                    ((ShapeData[]) node.slots[13])[0] = text0;
                    ShapeData text1 = (ShapeData) CommandDispatcher.takeElement(16, (Node2) node.slots[4]);
                    ((ShapeData[]) node.slots[13])[1] = text1;
                    ShapeData text2 = (ShapeData) CommandDispatcher.takeElement(17, (Node2) node.slots[4]);
                    ((ShapeData[]) node.slots[13])[2] = text2;
                    ((ShapeData[]) node.slots[13])[3] = null;
                    ((ShapeData[]) node.slots[13])[4] = null;
                    ShapeData text5 = (ShapeData) CommandDispatcher.takeElement(18, (Node2) node.slots[4]);
                    ((ShapeData[]) node.slots[13])[5] = text5;
                    SpriteSet slot11 = (SpriteSet) CommandDispatcher.takeElement(7, (Node2) node.slots[4]);
                    node.slots[11] = slot11;
                    Node2 panel = (Node2) CommandDispatcher.takeElement(6, (Node2) node.slots[4]);
                    CommandDispatcher.linkChild(panel, (Node2) node.slots[16]);
                    ((Node2) node.slots[10]).slots[6] = panel;
                    // layoutItems runs only after all six lines in slots[14] are filled and
                    // slots[8] is set.
                    initSlots((ShapeData[]) node.slots[14], 6, (Node2) node.slots[8], 0, (Node2) node.slots[16]);
                    return;
                }
            case 103:
                {
                    SpriteSet slot0 = (SpriteSet) CommandDispatcher.takeElement(0, (Node2) ((Node2) node.slots[5]).slots[0]);
                    node.slots[0] = slot0;
                    Holder slot4 = (Holder) CommandDispatcher.takeElement(11, (Node2) ((Node2) node.slots[6]).slots[0]);
                    node.slots[4] = slot4;
                    return;
                }
            case 104:
                {
                    setupScreen(node);
                    Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
                    Node2 slot33 = (Node2) CommandDispatcher.takeElement(0, source);
                    node.slots[33] = slot33;
                    Node2 slot25 = (Node2) CommandDispatcher.takeElement(2, source);
                    node.slots[25] = slot25;
                    Node2 slot35 = (Node2) CommandDispatcher.takeElement(1, source);
                    node.slots[35] = slot35;
                    Node2 slot28 = (Node2) CommandDispatcher.takeElement(4, source);
                    node.slots[28] = slot28;
                    Node2 slot13 = (Node2) CommandDispatcher.takeElement(6, source);
                    node.slots[13] = slot13;
                    Node2 slot34 = (Node2) CommandDispatcher.takeElement(7, source);
                    node.slots[34] = slot34;
                    Node2 slot37 = (Node2) CommandDispatcher.takeElement(14, source);
                    node.slots[37] = slot37;
                    Node2 slot27 = (Node2) CommandDispatcher.takeElement(13, source);
                    node.slots[27] = slot27;
                    Node2 slot15 = (Node2) CommandDispatcher.takeElement(27, source);
                    node.slots[15] = slot15;
                    Node2 slot36 = (Node2) CommandDispatcher.takeElement(15, source);
                    node.slots[36] = slot36;
                    // Five nodes come from elements 8 to 12.
                    for (int i = 0; i < 5; i++) {
                        ((Node2[]) node.slots[30])[i] = (Node2) CommandDispatcher.takeElement(8 + i, source);
                    }
                    // The 4 by 8 grid takes the 32 source elements 28 to 59 in row-major order.
                    // Row 2, column 3 reads element 28 + 2 * 8 + 3 = 47. Where it is stored is
                    // decided by CommandDispatcher.compute, so the array in slots[18] must hold every index
                    // that call returns.
                    for (int row = 0; row < 4; row++) {
                        for (int column = 0; column < 8; column++) {
                            int index = CommandDispatcher.getIndexAt(row, column, 8);
                            ((Node2[]) node.slots[18])[index] = (Node2) CommandDispatcher.takeElement(28 + row * 8 + column, source);
                        }
                    }
                    Node2 slot14 = (Node2) CommandDispatcher.takeElement(16, source);
                    node.slots[14] = slot14;
                    // Four nodes come from elements 17 to 20.
                    for (int i = 0; i < 4; i++) {
                        ((Node2[]) node.slots[38])[i] = (Node2) CommandDispatcher.takeElement(17 + i, source);
                    }
                    // Two arrays are filled in step, from elements 21 to 23 and 24 to 26.
                    for (int i = 0; i < 3; i++) {
                        ((Node2[]) node.slots[17])[i] = (Node2) CommandDispatcher.takeElement(21 + i, source);
                        ((Node2[]) node.slots[16])[i] = (Node2) CommandDispatcher.takeElement(24 + i, source);
                    }
                    // Element 60 is read here, just past the grid's last element, 59. Growing the
                    // grid would make it overlap these single reads.
                    Node2 slot8 = (Node2) CommandDispatcher.takeElement(60, source);
                    node.slots[8] = slot8;
                    Node2 slot32 = (Node2) CommandDispatcher.takeElement(5, source);
                    node.slots[32] = slot32;
                    short[] slot39 = (short[]) CommandDispatcher.takeElement(62, source);
                    node.slots[39] = slot39;
                    ShapeData slot19 = (ShapeData) CommandDispatcher.takeElement(63, source);
                    node.slots[19] = slot19;
                    ShapeData slot20 = (ShapeData) CommandDispatcher.takeElement(64, source);
                    node.slots[20] = slot20;
                    // This links the node in slots[33], read from element 0 above, under
                    // slots[26].
                    CommandDispatcher.linkChild((Node2) node.slots[33], (Node2) node.slots[26]);
                    SpriteSet slot9 = (SpriteSet) CommandDispatcher.takeElement(65, source);
                    node.slots[9] = slot9;
                    return;
                }
            case 105:
                {
                    Node2 source = (Node2) ((Node2) node.slots[2]).slots[0];
                    ShapeData slot0 = (ShapeData) CommandDispatcher.takeElement(0, source);
                    node.slots[0] = slot0;
                    // The count of entries read is the size returned for this node's entries.
                    // Element 0 is the first text, and elements 1 to size go to array positions 0
                    // to size - 1. With a size of 3, elements 1, 2 and 3 fill positions 0, 1 and
                    // 2. A size of zero reads nothing after element 0. The array in slots[1] must
                    // hold at least size entries.
                    int end = 1 + CommandDispatcher.sizeOf(CommandDispatcher.getEntries(node));
                    for (int i = 1; i < end; i++) {
                        ((ShapeData[]) node.slots[1])[i - 1] = (ShapeData) CommandDispatcher.takeElement(i, source);
                    }
                    return;
                }
            case 110:
                {
                    setupScreen(node);
                    Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
                    Node2 slot8 = (Node2) CommandDispatcher.takeElement(6, source);
                    node.slots[8] = slot8;
                    // Eight nodes come from elements 7 to 14.
                    for (int i = 0; i < 8; i++) {
                        ((Node2[]) node.slots[10])[i] = (Node2) CommandDispatcher.takeElement(7 + i, source);
                    }
                    Node2 listSource = (Node2) CommandDispatcher.takeElement(15, source);
                    Node2 slot9 = (Node2) CommandDispatcher.takeElement(16, source);
                    node.slots[9] = slot9;
                    // The list node is built from element 15 with the values 300 and 8, after
                    // slots[9] is set.
                    Node2 slot11 = new Node2(listSource, 300, 8);
                    node.slots[11] = slot11;
                    return;
                }
            case 112:
                {
                    CommandDispatcher.initPanel(node);
                    Node2 source = (Node2) ((Node2) node.slots[3]).slots[0];
                    Node2 panel = (Node2) CommandDispatcher.takeElement(7, source);
                    CommandDispatcher.linkChild(panel, (Node2) node.slots[12]);
                    Node2 slot15 = (Node2) CommandDispatcher.takeElement(4, source);
                    node.slots[15] = slot15;
                    ((Node2) node.slots[9]).slots[6] = panel;
                    Node2 background = (Node2) CommandDispatcher.takeElement(6, source);
                    ((Node2) node.slots[9]).slots[5] = background;
                    // The item is selected from the current state's first counter. This happens
                    // after the panel and background are stored in slots[9].
                    selectItem(stateNode(currentState()).counters[0], node);
                    Node2 slot14 = (Node2) CommandDispatcher.takeElement(6, source);
                    node.slots[14] = slot14;
                    Node2 slot13 = (Node2) CommandDispatcher.takeElement(0, (Node2) ((Node2) node.slots[11]).slots[0]);
                    node.slots[13] = slot13;
                    return;
                }
            case 114:
                {
                    CommandDispatcher.prepareTrack(node);
                    applyOpcode((Node2) node.slots[10]);
                    ((Node2) node.slots[8]).reset();
                    // Element 47 is read from slots[4] after CommandDispatcher.prepareTrack has run.
                    Node2 slot18 = (Node2) CommandDispatcher.takeElement(47, (Node2) node.slots[4]);
                    node.slots[18] = slot18;
                    return;
                }
            case 116:
                readFromMeta((Node2) ((Node2) node.slots[5]).slots[0], (Node2) node.slots[3]);
                return;
            case 121:
                {
                    CommandDispatcher.initPanel(node);
                    Node2 source = (Node2) ((Node2) node.slots[3]).slots[0];
                    Node2 panel = (Node2) CommandDispatcher.takeElement(4, source);
                    CommandDispatcher.linkChild(panel, (Node2) node.slots[10]);
                    ((Node2) node.slots[9]).slots[6] = panel;
                    setLabel((ShapeData) CommandDispatcher.takeElement(13, source), (Node2) node.slots[10]);
                    return;
                }
            case 131:
                {
                    SpriteSet slot0 = (SpriteSet) CommandDispatcher.takeElement(5, (Node2) ((Node2) node.slots[2]).slots[0]);
                    node.slots[0] = slot0;
                    return;
                }
            case 133:
                {
                    setupMenu(node);
                    Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
                    SpriteSet slot24 = (SpriteSet) CommandDispatcher.takeElement(8, source);
                    node.slots[24] = slot24;
                    Node2 slot27 = (Node2) CommandDispatcher.takeElement(9, source);
                    node.slots[27] = slot27;
                    Node2 slot28 = (Node2) CommandDispatcher.takeElement(1, source);
                    node.slots[28] = slot28;
                    Node2 slot26 = (Node2) CommandDispatcher.takeElement(10, source);
                    node.slots[26] = slot26;
                    return;
                }
            case 142:
                {
                    setupScreen(node);
                    Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
                    Node2 slot8 = (Node2) CommandDispatcher.takeElement(0, source);
                    node.slots[8] = slot8;
                    Node2 slot10 = (Node2) CommandDispatcher.takeElement(2, source);
                    node.slots[10] = slot10;
                    Node2 slot18 = (Node2) CommandDispatcher.takeElement(4, source);
                    node.slots[18] = slot18;
                    int offset = 0;
                    Node2 slot15 = (Node2) CommandDispatcher.takeElement(9, source);
                    node.slots[15] = slot15;
                    ShapeData title;
                    // A variant flag of 7 moves the title to element 8 and shifts both lists below
                    // by 5. With counters[2] = 3 and offset 5, the loop reads elements 27 to 29
                    // and 17 to 19. Without the shift it reads 22 to 24 and 12 to 14.
                    if ((byte) node.flags[8] == 7) {
                        offset = 5;
                        title = (ShapeData) CommandDispatcher.takeElement(8, source);
                    } else {
                        title = (ShapeData) CommandDispatcher.takeElement(7, source);
                    }
                    setTitle(title, (Node2) node.slots[15]);
                    Node2 slot16 = (Node2) CommandDispatcher.takeElement(10, source);
                    node.slots[16] = slot16;
                    // The number of list entries comes from counters[2]. It is not fixed, so the
                    // arrays in slots[19] and slots[17] must be at least that long.
                    for (int i = 0; i < node.counters[2]; i++) {
                        ((Node2[]) node.slots[19])[i] = (Node2) CommandDispatcher.takeElement(22 + offset + i, source);
                        ((Node2[]) node.slots[17])[i] = (Node2) CommandDispatcher.takeElement(12 + offset + i, source);
                    }
                    setLabel((ShapeData) CommandDispatcher.takeElement(6, source), (Node2) node.slots[11]);
                    Node2 panel = (Node2) CommandDispatcher.takeElement(1, source);
                    CommandDispatcher.linkChild(panel, (Node2) node.slots[11]);
                    node.slots[12] = panel;
                    SpriteSet slot13 = (SpriteSet) CommandDispatcher.takeElement(11, source);
                    node.slots[13] = slot13;
                    return;
                }
            case 143:
                // The linked node is loaded through the same dispatch, so its own kind decides
                // what happens.
                applyOpcode(linkedNode(node));
                return;
            case 144:
                // attach is given null as its first argument for this kind.
                readFromMeta((Node2) null, node);
                return;
            case 146:
                setupPanel(node);
                return;
            case 149:
                {
                    setupScreen(node);
                    Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
                    Node2 slot8 = (Node2) CommandDispatcher.takeElement(48, source);
                    node.slots[8] = slot8;
                    Node2 slot9 = (Node2) CommandDispatcher.takeElement(49, source);
                    node.slots[9] = slot9;
                    Node2 slot10 = (Node2) CommandDispatcher.takeElement(50, source);
                    node.slots[10] = slot10;
                    // slots[8], just read from element 48, is linked under slots[11].
                    CommandDispatcher.linkChild((Node2) node.slots[8], (Node2) node.slots[11]);
                    return;
                }
            case 152:
                {
                    setupPanel(node);
                    Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
                    Node2 slot26 = (Node2) CommandDispatcher.takeElement(2, source);
                    node.slots[26] = slot26;
                    Node2 slot31 = (Node2) CommandDispatcher.takeElement(3, source);
                    node.slots[31] = slot31;
                    Node2 slot30 = (Node2) CommandDispatcher.takeElement(4, source);
                    node.slots[30] = slot30;
                    ShapeData slot22 = (ShapeData) CommandDispatcher.takeElement(5, source);
                    node.slots[22] = slot22;
                    ShapeData slot21 = (ShapeData) CommandDispatcher.takeElement(6, source);
                    node.slots[21] = slot21;
                    SpriteSet slot16 = (SpriteSet) CommandDispatcher.takeElement(94, source);
                    node.slots[16] = slot16;
                    for (int i = 0; i < 7; i++) {
                        ((ShapeData[]) node.slots[24])[i] = (ShapeData) CommandDispatcher.takeElement(7 + i, source);
                    }
                    // Two arrays are filled in step, from elements 15 to 26 and 27 to 38.
                    for (int i = 0; i < 12; i++) {
                        ((Node2[]) node.slots[33])[i] = (Node2) CommandDispatcher.takeElement(15 + i, source);
                        ((Node2[]) node.slots[20])[i] = (Node2) CommandDispatcher.takeElement(27 + i, source);
                    }
                    for (int i = 0; i < 8; i++) {
                        ((Node2[]) node.slots[19])[i] = (Node2) CommandDispatcher.takeElement(39 + i, source);
                    }
                    ShapeData slot23 = (ShapeData) CommandDispatcher.takeElement(14, source);
                    node.slots[23] = slot23;
                    // Two arrays are filled in step, from elements 47 to 54 and 55 to 62.
                    for (int i = 0; i < 8; i++) {
                        ((Node2[]) node.slots[29])[i] = (Node2) CommandDispatcher.takeElement(47 + i, source);
                        ((Node2[]) node.slots[18])[i] = (Node2) CommandDispatcher.takeElement(55 + i, source);
                    }
                    // Four nodes come from elements 63 to 66.
                    for (int i = 0; i < 4; i++) {
                        ((Node2[]) node.slots[28])[i] = (Node2) CommandDispatcher.takeElement(63 + i, source);
                    }
                    // The 24 source elements 67 to 90 are stored in slots[32]. Each one is also
                    // wrapped in a new node that uses the sprite set in slots[16]. That slot is
                    // filled at element 94 above, so that read must stay before this loop.
                    for (int i = 0; i < 24; i++) {
                        ((Node2[]) node.slots[32])[i] = (Node2) CommandDispatcher.takeElement(67 + i, source);
                        ((Node2[]) node.slots[17])[i] = new Node2(((Node2[]) node.slots[32])[i], (SpriteSet) node.slots[16], 87);
                        ((Node2[]) node.slots[17])[i].prepare();
                    }
                    return;
                }
            case 156:
                {
                    setupScreen(node);
                    Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
                    Node2 slot8 = (Node2) CommandDispatcher.takeElement(0, source);
                    node.slots[8] = slot8;
                    Node2 slot10 = (Node2) CommandDispatcher.takeElement(2, source);
                    node.slots[10] = slot10;
                    Node2 slot13 = (Node2) CommandDispatcher.takeElement(5, source);
                    node.slots[13] = slot13;
                    ShapeData title = null;
                    ShapeData label = null;
                    byte variant = (byte) node.flags[8];
                    // Variants 0 to 8 take their title from elements 7 to 15, one per variant, and
                    // share the label at element 6. Variant 9 uses elements 29 and 30. Any other
                    // value leaves both title and label null before they are passed on.
                    if (variant >= 0 && variant <= 8) {
                        title = (ShapeData) CommandDispatcher.takeElement(7 + (byte) node.flags[8], source);
                        label = (ShapeData) CommandDispatcher.takeElement(6, source);
                    } else if (9 == (byte) node.flags[8]) {
                        title = (ShapeData) CommandDispatcher.takeElement(29, source);
                        label = (ShapeData) CommandDispatcher.takeElement(30, source);
                    }
                    Node2 target = (Node2) node.slots[13];
                    setTitle(new ShapeData(title, 1), target);
                    setLabel(label, (Node2) node.slots[11]);
                    Node2 panel = (Node2) CommandDispatcher.takeElement(1, source);
                    CommandDispatcher.linkChild(panel, (Node2) node.slots[11]);
                    node.slots[12] = panel;
                    return;
                }
            case 169:
                {
                    CommandDispatcher.initPanel(node);
                    Node2 panel = (Node2) CommandDispatcher.takeElement(20, (Node2) node.slots[4]);
                    CommandDispatcher.linkChild(panel, (Node2) node.slots[11]);
                    // The holder in slots[10] may be absent for this kind, so the panel is stored
                    // there only when it exists.
                    if (node.slots[10] != null) {
                        ((Node2) node.slots[10]).slots[6] = panel;
                    }
                    Node2 toggle = (Node2) CommandDispatcher.takeElement(19, (Node2) node.slots[4]);
                    boolean active;
                    // The toggle is active only when the node's state is 0.
                    if (node.dirty == 0) {
                        active = true;
                    } else {
                        active = false;
                    }
                    CommandDispatcher.setActive(active, toggle);
                    return;
                }
            case 175:
                applyOpcode((Node2) node.slots[5]);
                return;
            case 177:
                CommandDispatcher.prepareTrack(node);
                applyOpcode((Node2) node.slots[13]);
                // Three texts come from elements 18 to 20 of slots[4], after the nested node in
                // slots[13] is loaded.
                for (int i = 0; i < 3; i++) {
                    ((ShapeData[]) node.slots[10])[i] = (ShapeData) CommandDispatcher.takeElement(18 + i, (Node2) node.slots[4]);
                }
                return;
            case 181:
                {
                    SpriteSet slot0 = (SpriteSet) CommandDispatcher.takeElement(4, (Node2) ((Node2) node.slots[2]).slots[0]);
                    node.slots[0] = slot0;
                    return;
                }
            default:
                CommandDispatcher.prepareTrack(node);
                return;
        }
    }

    /**
     * Rebuilds the visible content of a panel node according to its kind; kinds without a case
     * here go to compileDefault. Each case reads and writes fixed positions of node.slots, so a
     * slot index changed here must match the code that fills those slots.
     */
    public static void compileNode(Node2 node) {
        switch (node.kind) {
            case 152: {
                // Build report panel
                Node2 meta = getCurrentHandler();
                Node2 metaIn = getCurrentHandler();
                int serial = getStartOffset(metaIn);
                ShapeData reportSymbols = new ShapeData(1);
                // Starts at 2 and stays 2 for categories not listed below, so the default picks
                // the template at index 2 of slots[24].
                int opColor = 2;
                boolean animated = isAnimated(getCurrentHandler());
                switch (CommandDispatcher.getCategory(getController(CommandDispatcher.getMetaOf(getActiveNode())))) {
                    case 10:
                    case 13:
                    case 17:
                        if (animated) {
                            opColor = 3;
                            break;
                        }
                        opColor = 2;
                        break;
                    case 11:
                        opColor = 0;
                        break;
                    case 12:
                        opColor = 6;
                        break;
                    case 14:
                        opColor = 5;
                        break;
                    case 15:
                        opColor = 1;
                        break;
                    case 16:
                        if (animated) {
                            opColor = 4;
                            break;
                        }
                        opColor = 6;
                        break;
                    default:
                        break;
                }

                // Build new tokens array and add metadata
                copyTo(((ShapeData[]) node.slots[24])[opColor], reportSymbols);
                switch (opColor) {
                    case 0: { // Rise/Fall
                        CommandDispatcher.appendSymbols(reportSymbols, (short) 37, serial);
                        break;
                    }
                    case 1: { // Units
                        CommandDispatcher.appendSymbols(reportSymbols, (short) 37, CommandDispatcher.getDataInt(8, metaIn));
                        break;
                    }
                    // Cases 2 and 6 append two numbers, the month and then the serial, in that
                    // order; the order must match the template's slots.
                    case 2: case 6: {
                        // Add 1 to report base 1 numbers, not zero
                        int month = CommandDispatcher.getMetaOf(getActiveNode()).counters[2] + 1;
                        CommandDispatcher.appendSymbols(reportSymbols, (short) 37, month);
                        CommandDispatcher.appendSymbols(reportSymbols, (short) 37, serial);
                        break;
                    }
                    default:
                        break;
                }

                // Apply tokens to Node2
                Node2 out = (Node2) node.slots[14];
                showText(new ShapeData(reportSymbols, 1), out);

                // Hides all 12 row nodes first, so only the rows that the steps below turn on
                // again are shown.
                for (int i = 0; i < 12; ++i) {
                    setFlagValue(false, ((Node2[]) node.slots[33])[i]);
                }

                // Rows 5..9 first, then 0..4 without 3, row 3 last
                int sum = 0;
                for (int i = 5; i <= 9; ++i) {
                    sum = CommandDispatcher.accumulateDelta((byte) i, sum, node);
                }
                for (int i = 0; i <= 4; ++i) {
                    byte row = (byte) i;
                    if (row != 3) {
                        sum = CommandDispatcher.accumulateDelta(row, sum, node);
                    }
                }
                // The value returned for row 3 is used as the index of the code line: the code
                // line's parts sit at codeRow in slots[28] and at codeRow + 8 in slots[33] and
                // slots[20].
                int codeRow = CommandDispatcher.accumulateDelta((byte) 3, sum, node);
                // When there is no valid code, nextRow stays equal to codeRow, so the rating row
                // takes the place the code line would have used.
                int nextRow = codeRow;

                if (hasValidCode(meta)) {
                    int rate = readRateValue(meta);
                    int lines = CommandDispatcher.getFlagCount(meta);
                    byte channelSelector = (byte) rate;
                    Node2 up = getCurrentHandler();
                    // Offset of 8 into the row arrays; slots[33] has 12 entries, so codeRow must
                    // stay in 0..3 or this index goes past the end.
                    int slot = codeRow + 8;
                    setFlagValue(true, ((Node2[]) node.slots[33])[slot]);

                    boolean roverWest = canBuild((byte) 11, up);
                    int sizeMode;
                    if (isTypeZeroOrOne(up)) {
                        if (roverWest) {
                            sizeMode = 1;
                        } else {
                            sizeMode = 2;
                        }
                    } else {
                        sizeMode = 1;
                        if (!roverWest) {
                            Node2 target = resolveTarget(getActiveNode());
                            if (CommandDispatcher.isFirstLess((byte) 11, target)) {
                                sizeMode = 4;
                            } else if (CommandDispatcher.isFirstGreater((byte) 11, target)) {
                                sizeMode = 3;
                            } else {
                                sizeMode = 0;
                            }
                        }
                    }
                    updateSize(sizeMode, ((Node2[]) node.slots[20])[slot]);

                    ShapeData code2 = getShape((Node2) node.slots[25], channelSelector);
                    ShapeData popupShape1 = new ShapeData(1);
                    copyTo((ShapeData) node.slots[22], popupShape1);
                    copyTo(new ShapeData(lines, 1), popupShape1);
                    copyTo((ShapeData) node.slots[21], popupShape1);
                    copyTo(code2, popupShape1);

                    Node2 out2 = ((Node2[]) node.slots[28])[codeRow];
                    applyInput(popupShape1, out2);

                    Node2 out3 = (Node2) node.slots[27];
                    Node2 parent = out2.getParent();
                    CommandDispatcher.layoutBlock(out2);
                    // Center the line when it fits, else hand the parent to the arrow node
                    if (CommandDispatcher.getWidth(out2) <= CommandDispatcher.getWidth(parent)) {
                        // Left offset that centers out2, e.g. parent width 200 and line width 150
                        // give 25. The arrow node gets no parent here, since the line is not cut
                        // off.
                        CommandDispatcher.placeNode((short) ((CommandDispatcher.getWidth(parent) - CommandDispatcher.getWidth(out2)) / 2), (short) 0, out2);
                        CommandDispatcher.setParent((Node2) null, out3);
                    } else {
                        CommandDispatcher.setParent(parent, out3);
                    }
                    nextRow = codeRow + 1;
                }

                if (hasValidRating(meta)) {
                    CommandDispatcher.buildRow(nextRow, (byte) 10, node);
                    nextRow++;
                }

                // Panel height is 57 per used row, e.g. 4 rows give 228; this has to run after the
                // code row and rating row have updated nextRow.
                setPair((short) 207, (short) (nextRow * 57), (Node2) node.slots[30]);
                fitInto((Node2) node.slots[31], (Node2) node.slots[26], (Node2) node.slots[15]);
                relayoutPanel((Node2) node.slots[26]);
                setState(isOverBudget((Node2) node.slots[26]), (Node2) node.slots[14]);
                return;
            }

            case 92: {
                Controller gs = CommandDispatcher.getSharedTile();
                // The selection index read from slots[20] is also used as the channel. Indices 2
                // and above take their symbol from slots[7]; 0 and 1 take theirs from the actor,
                // using the tile size + 1.
                byte intIndex = (byte) ((Node2) node.slots[20]).counters[2];

                // Set the channel selector to the one read by this gloss
                CommandDispatcher.setChannel(intIndex, getActiveNode());
                Node2 details = (Node2) node.slots[22];
                // The cost is negated before formatting, so a cost of 50 is shown as a signed
                // value of -50.
                applyInput(formatSigned(-getCost(gs)), details);

                ShapeData sym2;
                if (intIndex >= 2) {
                    sym2 = (ShapeData) CommandDispatcher.takeElement(11, (Node2) ((Node2) node.slots[7]).slots[0]);
                } else {
                    Node2 actor = (Node2) ((Node2) node.slots[18]).slots[0];
                    sym2 = (ShapeData) CommandDispatcher.takeElement(computeTileSize(gs) + 1, actor);
                }

                Node2 newTop = (Node2) node.slots[23];
                applyInput(new ShapeData(sym2, 1), newTop);
                setPair(CommandDispatcher.getWidth((Node2) node.slots[19]), getHeight(newTop), newTop);

                Node2 scroll = (Node2) node.slots[15];
                fitInto(newTop.getParent(), (Node2) node.slots[19], scroll);
                relayoutPanel((Node2) node.slots[19]);
                setState(isOverBudget((Node2) node.slots[19]), (Node2) node.slots[14]);

                Node2 dummy = (Node2) node.slots[21];
                boolean unset;
                // The placeholder node in slots[21] is shown only while the selected child has
                // flag 10 equal to zero.
                if ((byte) itemAt(((Node2) node.slots[20]).counters[2], (Node2) node.slots[20]).flags[10] == 0) {
                    unset = true;
                } else {
                    unset = false;
                }
                setFlagValue(unset, dummy);

                CommandDispatcher.update((Node2) node.slots[14]);
                return;
            }

            case 133: {
                byte mode;
                // Only type 8 has a selection; any other type gives mode -1 and hides the arrow
                // node.
                if (getController(CommandDispatcher.getMetaOf(getActiveNode())).type != 8) {
                    mode = -1;
                } else {
                    mode = (byte) ((Node2) CommandDispatcher.getMetaOf(getActiveNode()).slots[0]).flag;
                }
                if (mode != -1) {
                    short x = CommandDispatcher.getX((Node2) node.slots[19]);
                    short y = CommandDispatcher.getY((Node2) node.slots[19]);
                    short width = CommandDispatcher.getWidth((Node2) node.slots[19]);
                    short arrowX = (short) ((CommandDispatcher.getWidth((Node2) node.slots[28]) - CommandDispatcher.getWidth((Node2) node.slots[27])) / 2);
                    short lineHeight = CommandDispatcher.getLineHeight((Node2) node.slots[21]);
                    short top = (short) (y + getHeight((Node2) node.slots[27]) + 4);
                    int dy = top - y;
                    CommandDispatcher.placeNode(x, top, (Node2) node.slots[19]);

                    // Remaining height, rounded down to whole lines
                    short height = (short) ((162 - dy) / lineHeight * lineHeight);
                    setPair(width, height, (Node2) node.slots[19]);
                    setPair(width, height, ((Node2) node.slots[21]).getParent());
                    CommandDispatcher.walkNode((Node2) node.slots[28], (Node2) node.slots[27]);
                    CommandDispatcher.placeNode(arrowX, y, (Node2) node.slots[27]);

                    // Replaces the card in slots[25] each time this runs; the old card is dropped
                    // without any other cleanup here.
                    Node2 card = new Node2((Node2) node.slots[27], (SpriteSet) node.slots[24], 87);
                    node.slots[25] = card;
                    ((Node2) node.slots[25]).run2();

                    Node2 pollerBox = (Node2) node.slots[26];
                    int cat;
                    // Modes 10 and 11 map to size categories 13 and 14; every other mode is passed
                    // on unchanged.
                    if (mode == 10) {
                        cat = 13;
                    } else if (mode == 11) {
                        cat = 14;
                    } else {
                        cat = mode;
                    }
                    updateSize(cat, pollerBox);
                    setFlagValue(true, (Node2) node.slots[27]);
                } else {
                    setFlagValue(false, (Node2) node.slots[27]);
                }
                relayoutPanel((Node2) node.slots[19]);
                compileDefault(node);
                return;
            }

            case 75: {
                Node2 context = (Node2) node.slots[6];
                boolean blocked;
                if (isBlocked(node.counters[7], node)) {
                    blocked = false;
                } else {
                    blocked = true;
                }
                context.setEnabled(blocked);
                applyInput(((ShapeData[]) node.slots[16])[node.counters[7]], (Node2) node.slots[20]);

                int index = node.counters[7];
                // A stored value of -1 means no value and is shown as 0.
                int value = ((int[]) ((Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[16]).slots[0])[index];
                Node2 target = (Node2) node.slots[21];
                ShapeData into;
                if (value != -1) {
                    into = new ShapeData(value, 1);
                } else {
                    into = new ShapeData(0, 1);
                }
                applyInput(into, target);

                // Size the list to end just below its last child
                Node2 list = (Node2) node.slots[26];
                short listWidth = CommandDispatcher.getWidth(list);
                // countChain(list) - 1 is the last child; an empty list would ask for child -1.
                setPair(listWidth, (short) (getBottom(getNthChild(countChain(list) - 1, list)) + 1), list);

                Node2 scroll = (Node2) node.slots[12];
                fitInto(list.getParent(), (Node2) node.slots[18], scroll);
                relayoutPanel((Node2) node.slots[18]);
                Node2 owner = (Node2) node.slots[19];
                setState(isOverBudget((Node2) node.slots[18]), owner);
                return;
            }

            default:
                compileDefault(node);
                return;
        }
    }

    /**
     * Checks a node tree recursively, per kind. Where a child slot is tested for null first, a
     * null child makes the result false; case 119 treats a missing child as true. Cases 78, 90 and
     * 143 and parts of 33, 114 and 177 recurse without a null check.
     */
    public static boolean isPure(Node2 t) {
        switch (t.kind) {
            case 0:
                return t.slots[2] != null && isPure((Node2) t.slots[2]);
            case 3: {
                Node2 child = (Node2) t.slots[0];
                return child != null && isPure(child);
            }
            case 4: {
                Node2 child = (Node2) t.slots[3];
                return child != null && isPure(child);
            }
            case 5:
                return t.slots[2] != null && isPure((Node2) t.slots[2]);

            // Leaves
            case 9:
            case 148:
            case 178:
                return true;

            case 20:
                return canPlaceMeta((Task) t.slots[1]) && canPlaceMeta((Task) t.slots[2]);
            case 25:
                return t.slots[10] != null && isPure((Node2) t.slots[10]);
            case 31:
                return t.slots[5] != null && isPure((Node2) t.slots[5]);
            case 33:
                return CommandDispatcher.canUseNode(t) && isPure((Node2) t.slots[14]);
            case 34:
                return t.slots[2] != null && isPure((Node2) t.slots[2]);
            case 36:
                return t.slots[0] != null && isPure((Node2) t.slots[0]);

            case 40:
            case 43:
            case 53:
            case 130:
            case 155:
            case 184:
                return allMembersDone(t);

            case 42:
                return t.slots[0] != null && isPure((Node2) t.slots[0]);
            case 51:
                // True only when slot 5 is present and pure, and every other present child in
                // slots 0, 1, 3 and 4 is pure; those four may be null.
                return !((t.slots[1] != null && !isPure((Node2) t.slots[1]))
                        || (t.slots[0] != null && !isPure((Node2) t.slots[0]))
                        || t.slots[5] == null || !isPure((Node2) t.slots[5])
                        || (t.slots[3] != null && !isPure((Node2) t.slots[3]))
                        || (t.slots[4] != null && !isPure((Node2) t.slots[4])));
            case 64:
                return t.slots[8] != null && isPure((Node2) t.slots[8]);

            case 74:
            case 96:
            case 110:
            case 125:
            case 129:
            case 133:
            case 142:
            case 146:
            case 149:
            case 156:
                return allReady(t);

            case 75:
                // Besides its own check, this kind also needs slot 5 of the active node to be set.
                return isRemovable(t) && getActiveNode().slots[5] != null;
            case 78:
                return isPure((Node2) t.slots[0]) || isPure((Node2) t.slots[1]);
            case 88:
                return t.slots[0] != null && isPure((Node2) t.slots[0]);
            case 90:
                return CommandDispatcher.canUseNode(t) && isPure((Node2) t.slots[8]) && isPure((Node2) t.slots[6])
                        && isPure((Node2) t.slots[12]) && isPure((Node2) t.slots[10]);
            case 92:
                return allReady(t) && t.slots[18] != null && isPure((Node2) t.slots[18]);
            case 103:
                return t.slots[6] != null && isPure((Node2) t.slots[6]) && t.slots[5] != null && isPure((Node2) t.slots[5]);
            case 104: {
                // Only the first 6 members are checked; null members are skipped.
                for (int i = 0; i < 6; ++i) {
                    Node2 member = ((Node2[]) t.slots[24])[i];
                    if (member != null && !isPure(member)) {
                        return false;
                    }
                }
                return allReady(t) && t.slots[23] != null && isPure((Node2) t.slots[23])
                        && t.slots[22] != null && isPure((Node2) t.slots[22]);
            }
            case 105:
                return t.slots[2] != null && isPure((Node2) t.slots[2]);
            case 112:
                return isRemovable(t) && t.slots[11] != null && isPure((Node2) t.slots[11]);
            case 113:
                return t.slots[0] != null && isPure((Node2) t.slots[0]);
            case 114:
                if (allMembersDone(t)) {
                    Node2 child = (Node2) t.slots[16];
                    if (child != null && isPure(child) && isPure((Node2) t.slots[10]) && ((Node2) t.slots[8]).isReady()
                            && isConnected((Node2) t.slots[9])) {
                        return true;
                    }
                }
                return false;
            case 116:
                return t.slots[5] != null && isPure((Node2) t.slots[5]);
            case 119:
                return t.slots[2] == null || isPure((Node2) t.slots[2]);
            case 124: {
                for (int i = 0; i < 6; ++i) {
                    Node2 member = ((Node2[]) t.slots[5])[i];
                    if (member != null && !isPure(member)) {
                        return false;
                    }
                }
                return t.slots[4] != null && isPure((Node2) t.slots[4]) && t.slots[3] != null && isPure((Node2) t.slots[3]);
            }
            case 127:
                return t.slots[1] != null && isPure((Node2) t.slots[1]);
            case 143:
                return isPure(resolveTarget(t));
            case 144: {
                // A nonzero first short counts as pure on its own, without looking at the child.
                boolean hasFirst = ((short[]) t.slots[4])[0] != 0;
                return hasFirst || (t.slots[1] != null && isPure((Node2) t.slots[1]));
            }
            case 152:
                return allReady(t) && t.slots[25] != null && isPure((Node2) t.slots[25]);
            case 158:
                // Only a dirty value of 6, read as a byte, is accepted.
                return (byte) t.dirty == 6;
            case 175:
                return CommandDispatcher.canUseNode(t);
            case 177:
                return allMembersDone(t) && t.slots[12] != null && isPure((Node2) t.slots[12]) && isPure((Node2) t.slots[13]);
            default:
                return isRemovable(t);
        }
    }

    /**
     * Links node under prev and sets up its per-kind parts. For most kinds syncNodes(prev, node)
     * runs before compileNode, so the compile step sees the synced state.
     */
    public static void attachChild(Node2 prev, Node2 node) {
        switch (node.kind) {
            case 34: {
                node.slots[0] = prev;
                return;
            }
            case 74: {
                CommandDispatcher.attachNodes(prev, node);
                return;
            }
            case 92: {
                // Register one listener for all actions and conditions
                CommandDispatcher.linkChild((Node2) node.slots[25], (Node2) node.slots[16]);

                // Clears and drops any earlier array of three symbols before a new one is made, so
                // calling this again does not keep stale entries.
                if ((ShapeData[]) node.slots[17] != null) {
                    for (int i = 0; i < 3; ++i) {
                        ((ShapeData[]) node.slots[17])[i] = null;
                    }
                    node.slots[17] = null;
                }
                node.slots[17] = new ShapeData[3];

                Node2 active = getActiveNode();
                Controller gs2 = CommandDispatcher.getSharedTile();
                // Channels 0 and 1 are switched in turn so that each takeElement reads that
                // channel's data; index 2 comes from slots[7].
                for (int i = 0; i < 2; ++i) {
                    CommandDispatcher.setChannel((byte) i, active);
                    Node2 actor = (Node2) ((Node2) node.slots[18]).slots[0];
                    ShapeData sym3 = (ShapeData) CommandDispatcher.takeElement(computeMode(gs2), actor);
                    ((ShapeData[]) node.slots[17])[i] = new ShapeData(sym3, 1);
                }
                ShapeData sym3 = (ShapeData) CommandDispatcher.takeElement(10, (Node2) ((Node2) node.slots[7]).slots[0]);
                ((ShapeData[]) node.slots[17])[2] = new ShapeData(sym3, 1);

                ((Node2) node.slots[14]).run2();

                Node2 out = (Node2) node.slots[20];
                initSlots((ShapeData[]) node.slots[17], 3, out, -59, (Node2) node.slots[14]);

                // Each channel is selected again so that getCost reads that entry's cost. An entry
                // is marked only when the player's funds, in counters[0], are below a cost greater
                // than 0; a free entry is never marked.
                for (int i = 0; i < 2; ++i) {
                    CommandDispatcher.setChannel((byte) i, active);
                    // Entries the player cannot pay for yet
                    boolean tooExpensive = CommandDispatcher.getMetaOf(getActiveNode()).counters[0] < getCost(gs2)
                            && getCost(gs2) > 0;
                    if (tooExpensive) {
                        CommandDispatcher.findIndex((byte) 0, itemAt(i, out));
                    }
                }

                CommandDispatcher.refreshAt(0, false, out);
                // Leaves channel 0 selected, so the compileNode below starts from a known channel.
                CommandDispatcher.setChannel((byte) 0, active);

                syncNodes(prev, node);
                compileNode(node);
                return;
            }
            case 96:
            case 133: {
                syncNodes(prev, node);
                compileNode(node);
                CommandDispatcher.walkNode((Node2) node.slots[22], (Node2) node.slots[20]);
                return;
            }
            case 104: {
                CommandDispatcher.linkChild((Node2) node.slots[34], (Node2) node.slots[10]);
                CommandDispatcher.linkChild((Node2) node.slots[37], (Node2) node.slots[11]);
                syncNodes(prev, node);

                Node2 result = new Node2((Node2) CommandDispatcher.takeElement(61, (Node2) ((Node2) node.slots[7]).slots[0]), 8);
                node.slots[31] = result;

                setFlagValue(false, (Node2) node.slots[25]);

                Node2 out = (Node2) ((Node2) node.slots[26]).slots[1];
                Node2 out2 = ((Node2[]) out.slots[2])[0];
                Node2 input = (Node2) node.slots[35];
                positionParts(input, out2);
                positionParts(input, ((Node2[]) out.slots[2])[1]);

                // Four wrappers are rebuilt from slots[38]; slots[12] and slots[38] need at least
                // 4 entries.
                for (int i = 0; i < 4; ++i) {
                    ((Node2[]) node.slots[12])[i] = new Node2(((Node2[]) node.slots[38])[i], (SpriteSet) node.slots[9], 87);
                    ((Node2[]) node.slots[12])[i].run2();
                }
                return;
            }
            case 110: {
                syncNodes(prev, node);
                // Inside case 110 the kind is never 163, so refreshNode always runs and the
                // finishNode branch is never reached.
                if (node.kind != 163) {
                    refreshNode(node);
                    return;
                }
                CommandDispatcher.finishNode(node);
                return;
            }
            case 129: {
                syncNodes(prev, node);
                compileNode(node);
                CommandDispatcher.walkNode((Node2) node.slots[22], (Node2) node.slots[20]);

                // Mark template output floors
                ((Node2) node.slots[23]).flags[3] = 1;
                ((Node2) node.slots[22]).flags[3] = 1;
                // Sets counter 11 to 1500 together with the floor flags, before the node is added
                // to the menu.
                node.counters[11] = 1500;

                addToMenu(node);
                return;
            }
            case 142: {
                ((Node2) node.slots[10]).flags[9] = 16;
                int x = (CommandDispatcher.getWidth((Node2) node.slots[10]) - CommandDispatcher.getWidth(((Node2[]) node.slots[19])[1])) / 2;
                setFlagValue(true, (Node2) node.slots[15]);
                // Entries start 12 below the bottom of the header, in slots[15]; each entry is
                // centered using the width of entry 1, so at least two entries must exist.
                int y = getBottom((Node2) node.slots[15]) + 1 + 12;
                // Stack each entry with its caption below it
                for (int i = 0; i < node.counters[2]; ++i) {
                    ((Node2[]) node.slots[14])[i] = new Node2(((Node2[]) node.slots[19])[i], (SpriteSet) node.slots[13], 87);
                    CommandDispatcher.placeNode((short) x, (short) y, ((Node2[]) node.slots[19])[i]);
                    setFlagValue(true, ((Node2[]) node.slots[19])[i]);
                    ((Node2[]) node.slots[14])[i].run2();
                    CommandDispatcher.placeNode((short) 0, (short) (getBottom(((Node2[]) node.slots[19])[i]) + 1 + 4), ((Node2[]) node.slots[17])[i]);
                    setFlagValue(true, ((Node2[]) node.slots[17])[i]);
                    y = getBottom(((Node2[]) node.slots[17])[i]) + 1 + 12;
                }
                // Undoes the last 12 gap and adds 16, so the footer sits 16 below the last
                // caption.
                CommandDispatcher.placeNode((short) 0, (short) (y - 12 + 16), (Node2) node.slots[16]);
                setFlagValue(true, (Node2) node.slots[16]);
                // In case 142 the kind is always 142, so prepareListNode always runs.
                if (node.kind != 142) {
                    CommandDispatcher.prepareNode(node);
                } else {
                    CommandDispatcher.prepareListNode(node);
                }
                fitInto((Node2) node.slots[18], (Node2) node.slots[10], (Node2) node.slots[9]);
                CommandDispatcher.attachNodes(prev, node);
                return;
            }
            case 146:
            case 152: {
                syncNodes(prev, node);
                compileNode(node);
                return;
            }
            case 156: {
                // In case 156 the kind is never 142, so prepareNode always runs.
                if (node.kind != 142) {
                    CommandDispatcher.prepareNode(node);
                } else {
                    CommandDispatcher.prepareListNode(node);
                }
                Node2 scroll = (Node2) node.slots[9];
                fitInto(((Node2) node.slots[13]).getParent(), (Node2) node.slots[10], scroll);
                CommandDispatcher.attachNodes(prev, node);
                return;
            }
            default: {
                syncNodes(prev, node);
                return;
            }
        }
    }

    public static void readFromMeta(Node2 metaNode, Node2 node) {
        short state = node.kind;
        if (state != 124) {
            if (state != 144) {
                if (state != 78) {
                    // The layout is five shapes into slots[1], element 5 into slots[0], then four
                    // into slots[2], which takes meta elements 0..9 in order.
                    for (int ix = 0; ix < 5; ix++) {
                        ((ShapeData[]) node.slots[1])[ix] = (ShapeData) CommandDispatcher.takeElement(0 + ix, metaNode);
                    }
                    ShapeData cd = (ShapeData) CommandDispatcher.takeElement(5, metaNode);
                    node.slots[0] = cd;
                    for (int ix = 0; ix < 4; ix++) {
                        ((ShapeData[]) node.slots[2])[ix] = (ShapeData) CommandDispatcher.takeElement(6 + ix, metaNode);
                    }
                    return;
                }
                // Kind 78 reads its first child, then resets its second child.
                readFromMeta(metaNode, (Node2) node.slots[0]);
                resetState((Node2) node.slots[1]);
                return;
            }
            byte[] cd = (byte[]) CommandDispatcher.takeElement(0, (Node2) ((Node2) node.slots[1]).slots[0]);
            // lo records the column of the first blocked or 129..140 tile seen anywhere in the
            // scan. counters[1] and counters[2] record the last such tile.
            boolean startedRun = false;
            int lo = -1;
            // The map is read as 103 rows of 141 bytes, so cd must hold at least 14523 bytes; loc
            // = ty * 141 + tx indexes both cd and the tile array in slots[4].
            for (int ty = 0; ty < 103; ty++) {
                int rowStart = ty * 141;
                for (int tx = 0; tx < 141; tx++) {
                    int loc = rowStart + tx;
                    int bri = cd[loc] & 0xff;
                    // Each map byte becomes a tile word: type in the high byte, variant in the low byte.
                    short val = 0;
                    // A depth of 40 means no recipe is applied. Only the branches that call
                    // mapCodeToSlot change it.
                    byte depth = 40;
                    boolean underwater = true;
                    // Branches are tested in order, so a code matching an earlier range never
                    // reaches a later one; a byte outside every range keeps val 0.
                    if (155 <= bri && bri <= 192) {
                        // Example: byte 160 gives 0x7900 | 5 = 0x7905.
                        val = (short) (0x7900 | bri - 155);
                    } else if ((74 <= bri && bri <= 76) || (155 <= bri && bri <= 192)) {
                        if (bri == 76) {
                            // Code 76 is stored as 74 and marks its position in the counters.
                            bri = 74;
                            // If several bytes equal 76, the last one scanned in row-major order
                            // wins.
                            node.counters[3] = tx;
                            node.counters[4] = ty;
                        }
                        val = (short) (0x7500 | bri - 74);
                    } else if (193 <= bri && bri <= 195) {
                        depth = mapCodeToSlot(bri);
                        val = 29952;
                    } else if (CommandDispatcher.isBlockedCode(bri) || (129 <= bri && bri <= 140)) {
                        if (!startedRun) {
                            startedRun = true;
                            lo = tx;
                        }
                        node.counters[1] = tx;
                        node.counters[2] = ty;
                        if (CommandDispatcher.isBlockedCode(bri)) {
                            if (196 <= bri && bri <= 202) {
                                depth = mapCodeToSlot(bri);
                            }
                            val = 8960;
                        } else if (129 <= bri && bri <= 140) {
                            val = (short) (0x2800 | bri - 129);
                        }
                    } else if (46 <= bri && bri <= 73) {
                        val = (short) (0x8600 | bri - 46);
                    } else if (bri >= 0 && bri <= 45) {
                        // Several codes in 28..45 fold into variants 24..27. Other codes keep
                        // their own value as the variant, so the low byte stays within 0..45.
                        int variant = bri;
                        if (bri == 2 || bri == 10 || bri == 30 || bri == 35
                                || bri == 0 || bri == 4 || bri == 28 || bri == 34
                                || bri == 3 || bri == 7 || bri == 31 || bri == 33
                                || bri == 1 || bri == 9 || bri == 29 || bri == 32
                                || (36 <= bri && bri <= 45)) {
                            depth = mapCodeToSlot(bri);
                            if (bri == 28 || bri == 29 || bri == 36 || bri == 42) {
                                variant = 24;
                            } else if (bri == 30 || bri == 31 || bri == 38 || bri == 44 || bri == 40) {
                                variant = 25;
                            } else if (bri == 32 || bri == 33 || bri == 37 || bri == 43 || bri == 41) {
                                variant = 26;
                            } else if (bri == 34 || bri == 35 || bri == 39 || bri == 45) {
                                variant = 27;
                            }
                        }
                        val = (short) (0xa600 | variant - 0);
                    } else if (78 <= bri && bri <= 91) {
                        val = (short) (0x100 | bri - 78);
                    } else if (92 <= bri && bri <= 103) {
                        if (97 == bri || 95 == bri || 100 == bri || 98 == bri) {
                            depth = mapCodeToSlot(bri);
                        }
                        int offset;
                        // Codes 92..103 fall into four groups of three, so only the group index
                        // 0..3 is kept in the low byte.
                        if (bri == 92 || bri == 93 || bri == 94) {
                            offset = 0;
                        } else if (bri == 95 || bri == 96 || bri == 97) {
                            offset = 1;
                        } else if (bri == 98 || bri == 99 || bri == 100) {
                            offset = 2;
                        } else {
                            offset = 3;
                        }
                        val = (short) (0x8100 | offset);
                    } else if (104 <= bri && bri <= 115) {
                        val = (short) (0x2200 | bri - 104);
                    } else if (141 <= bri && bri <= 141) {
                        val = (short) (0x4400 | bri - 141);
                    } else if (203 <= bri && bri <= 205) {
                        depth = mapCodeToSlot(bri);
                        underwater = false;
                        val = 17408;
                    } else if (142 <= bri && bri <= 153) {
                        val = (short) (0x700 | bri - 142);
                    } else if (bri == 154) {
                        val = 18176;
                    } else if (116 <= bri && bri <= 127) {
                        val = (short) (0x2700 | bri - 116);
                    } else if (bri == 128) {
                        val = 26368;
                    }
                    ((short[]) node.slots[4])[loc] = val;
                    int[] bits = (int[]) node.slots[2];
                    // Bit 0x1000 of the tile word decides the bit set in slots[2]. Every tile gets
                    // its bit set in slots[3].
                    CommandDispatcher.setBit(loc, (val & 0x1000) != 0, bits);
                    CommandDispatcher.setBit(loc, true, (int[]) node.slots[3]);
                    if (depth != 40) {
                        // When no meta node is given, a fresh node from newNode() receives the
                        // recipe.
                        if (metaNode != null) {
                            CommandDispatcher.applyRecipe(depth, tx, ty, underwater, metaNode);
                        } else {
                            CommandDispatcher.applyRecipe(depth, tx, ty, underwater, newNode());
                        }
                    }
                }
            }
            // This gives the column span from the first to the last matching tile. Example: lo 10
            // and last column 25 give 16. If no tile matched, lo stays -1, and the result depends
            // on whatever counters[1] already held.
            node.counters[0] = node.counters[1] - lo + 1;
            // The source map node is released and cleared after decoding, so reading this node
            // again would fail on the null slot.
            CommandDispatcher.releaseChildren((Node2) node.slots[1]);
            node.slots[1] = null;
            return;
        }
        // slots[2] must be set before modeOf reads it on the next lines.
        node.slots[2] = metaNode;
        Node2 node0 = (Node2) ((Node2) node.slots[4]).slots[0];
        int tmpCount = CommandDispatcher.spriteCountFor(CommandDispatcher.modeOf((Node2) node.slots[2]));
        int mode = CommandDispatcher.modeOf((Node2) node.slots[2]);
        int reserved;
        // Modes 0 to 2 reserve the last six sprite slots, which assignSprite fills. Other modes
        // load every sprite from node0.
        if (mode == 0) {
            reserved = 6;
        } else if (mode == 1) {
            reserved = 6;
        } else if (mode == 2) {
            reserved = 6;
        } else {
            reserved = 0;
        }
        // Example: with 20 sprites in mode 1, elements 0..13 are taken and slots 14..19 are
        // assigned.
        int leftSpriteCount = tmpCount - reserved;
        // The byte counter limits the sprite count to 127.
        byte i;
        for (i = 0; i < leftSpriteCount; i++) {
            ((SpriteSet[]) node.slots[1])[i] = (SpriteSet) CommandDispatcher.takeElement(i, node0);
        }
        for (; i < tmpCount; i++) {
            assignSprite(i, node);
        }
        Node2 node2 = CommandDispatcher.buildNode(425997);
        SpriteSet ss = (SpriteSet) CommandDispatcher.takeElement(0, (Node2) node2.slots[0]);
        node.slots[0] = ss;
        CommandDispatcher.releaseChildren(node2);
    }

    public static void writeState(Node2 out, Node2 node) {
        short state = node.kind;
        if (state != 52) {
            if (state != 127) {
                if (state != 51) {
                    if (state != 95) {
                        if (state != 137) {
                            if (state != 20) {
                                if (state != 23) {
                                    if (state != 119) {
                                        if (state != 1) {
                                            if (state != 81) {
                                                writeByte((byte) node.flag, out);
                                                writeByte((byte) node.dirty, out);
                                                return;
                                            }
                                            // Twelve int pairs are written, 96 bytes in all.
                                            for (int ix = 0; ix < 12; ix++) {
                                                int[] pair = ((int[][]) node.slots[3])[ix];
                                                writeInt(pair[0], out);
                                                writeInt(pair[1], out);
                                            }
                                            return;
                                        }
                                        prepareForWrite(node);
                                        for (int ix = 0; ix < 3; ix++) {
                                            writeInt(((int[]) node.slots[0])[ix], out);
                                        }
                                        CommandDispatcher.writeShort((short) node.counters[0], out);
                                        writeInt(node.counters[4], out);
                                        writeInt(node.counters[3], out);
                                        writeByte((byte) node.counters[1], out);
                                        CommandDispatcher.writeShort((short) node.counters[2], out);
                                        flush(true, out);
                                        return;
                                    }
                                    // A missing child still writes its two header bytes plus two
                                    // zero bytes, so the record length is the same either way.
                                    boolean hasChild = (Node2) node.slots[2] != null;
                                    CommandDispatcher.writeBoolean(hasChild, out);
                                    if (hasChild) {
                                        byte childStatus = (byte) ((Node2) node.slots[2]).dirty;
                                        writeByte((byte) ((Node2) node.slots[2]).counters[1], out);
                                        writeByte(childStatus, out);
                                        writeState(out, (Node2) node.slots[2]);
                                    } else {
                                        writeByte((byte) 0, out);
                                        writeByte((byte) 2, out);
                                        for (int ix = 0; ix < 2; ix++) {
                                            writeByte((byte) 0, out);
                                        }
                                    }
                                    for (int ix = 0; ix < 9; ix++) {
                                        CommandDispatcher.writeBoolean(((boolean[]) node.slots[0])[ix], out);
                                        CommandDispatcher.writeBoolean(((boolean[]) node.slots[1])[ix], out);
                                    }
                                    CommandDispatcher.writeBoolean(node.dirty != 0, out);
                                    return;
                                }
                                seekStream(0, node);
                                int present;
                                if (isEnabled(node)) {
                                    present = 1;
                                } else {
                                    present = 0;
                                }
                                writeInt(present, out);
                                // Presumably this writes dataLength(node) bytes of slots[0];
                                // afterwards status is cleared.
                                CommandDispatcher.writeBytes((byte[]) node.slots[0], bufferLength(node), out);
                                node.dirty = 0;
                                return;
                            }
                            CommandDispatcher.writeShort((short) node.counters[1], out);
                            writeByte((byte) node.counters[2], out);
                            writeInt(node.counters[0], out);
                            if ((Controller) node.slots[3] != null) {
                                writeByte(CommandDispatcher.kindOf((Controller) node.slots[3]), out);
                            } else {
                                writeByte((byte) 0, out);
                            }
                            writeByte((byte) node.flags[0], out);
                            CommandDispatcher.writeRecord(out, (Task) node.slots[1]);
                            CommandDispatcher.writeRecord(out, (Task) node.slots[2]);
                            writeState(out, (Node2) node.slots[0]);
                            writeState(out, (Node2) node.slots[4]);
                            writeByte((byte) node.counters[3], out);
                            return;
                        }
                        writeByte((byte) node.counters[0], out);
                        return;
                    }
                    // At most count entries are written, taken from the 27 packed words whose bit
                    // 0x1000000 is set. Fields are bits 16..23, bits 8..15 minus 3, and bits 0..7
                    // minus 1.
                    int count = node.counters[0];
                    writeByte((byte) count, out);
                    int written = 0;
                    for (int ix = 0; ix < 27 && written < count; ix++) {
                        int packed = ((int[]) node.slots[0])[ix];
                        if ((packed & 0x1000000) != 0) {
                            writeByte((byte) CommandDispatcher.extractBits(packed, 16711680, 16), out);
                            // Example: a middle field of 5 is written as 2.
                            writeByte((byte) (-3 + CommandDispatcher.extractBits(packed, 65280, 8)), out);
                            writeByte((byte) (CommandDispatcher.extractBits(packed, 255, 0) - 1), out);
                            written++;
                        }
                    }
                    // Pad the remaining entries with zero triples.
                    for (int ix = written; ix < 24; ix++) {
                        for (int j = 0; j < 3; j++) {
                            writeByte((byte) 0, out);
                        }
                    }
                    return;
                }
                // Three fixed children of the root's slots[10] receive separate writes. Each is
                // flushed once its write finishes.
                Node2 target = getChildOfFirst(2, (Node2[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[3]);
                writeState(target, (Node2) node.slots[5]);
                flush(true, target);
                if ((Node2) node.slots[1] != null) {
                    Node2 child = (Node2) node.slots[1];
                    if (CommandDispatcher.isSelected(parentOf(activeNode()))) {
                        refresh(child);
                    } else {
                        Node2 first = getChildOfFirst(0, (Node2[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[3]);
                        CommandDispatcher.writeNode(first, true, (Node2) child.slots[2]);
                        flush(true, first);
                    }
                    Node2 second = getChildOfFirst(1, (Node2[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[3]);
                    for (int ix = 0; ix < 3; ix++) {
                        CommandDispatcher.writeNode(second, false, ((Node2[]) child.slots[3])[ix]);
                    }
                    flush(true, second);
                }
                writeState(out, (Node2) node.slots[3]);
                flush(true, out);
                return;
            }
            CommandDispatcher.writeShort((short) node.counters[0], out);
            return;
        }
        for (int ix = 0; ix < 9; ix++) {
            CommandDispatcher.writeBoolean(((boolean[]) node.slots[0])[ix], out);
        }
        writeByte((byte) node.flag, out);
    }

    private static boolean loadFrame(int index, Node2 node) {
        short kind = node.kind;
        if (kind != 133) {
            if (kind != 92) {
                if (kind != 96 && kind != 129) {
                    // Kinds other than 133, 92, 96 and 129 only record the index as the frame and
                    // restore counters[3] from counters[4]. flags[7] is untouched, so no shapes
                    // are rebuilt.
                    node.counters[3] = node.counters[4];
                    node.counters[2] = index;
                } else {
                    node.flags[7] = 1;
                    // row selects which resource id is loaded. The remainder of index divided by
                    // frameCount picks the frame variant within that row.
                    int row = index / costFor(true, node);
                    Controller controller = getController(CommandDispatcher.getMetaOf(activeNode()));
                    int rating = getRating(controller);
                    node.counters[7] = rating;
                    int shapeIndex = CommandDispatcher.shapeIndexOf(controller);
                    node.counters[6] = shapeIndex;
                    int resource = adjustPacked(-2131689257, row);
                    node.counters[3] = resource;
                    switch (CommandDispatcher.kindOf(controller)) {
                        case 3:
                            {
                                int id = adjustPacked(-2139062102, row);
                                node.counters[7] = id;
                                node.counters[6] = 0;
                                node.counters[3] = node.counters[7];
                                node.counters[2] = 1;
                                break;
                            }
                        case 4:
                            {
                                int id = adjustPacked(-2139062102, row);
                                node.counters[7] = id;
                                node.counters[6] = 0;
                                node.counters[3] = node.counters[7];
                                node.counters[2] = 2;
                                break;
                            }
                        case 7:
                            {
                                int id = getRating(controller);
                                node.counters[7] = id;
                                int shape = CommandDispatcher.shapeIndexOf(controller);
                                node.counters[6] = shape;
                                int base = adjustPacked(-2131689257, row);
                                node.counters[3] = base;
                                int frame;
                                if (index % costFor(true, node) == 0) {
                                    frame = 31;
                                } else {
                                    frame = 32;
                                }
                                node.counters[2] = frame;
                                break;
                            }
                        case 18:
                            {
                                int frame;
                                if (index % costFor(true, node) == 0) {
                                    frame = 0;
                                } else {
                                    frame = 1;
                                }
                                node.counters[2] = frame;
                                break;
                            }
                        case 20:
                            node.counters[2] = 34;
                            break;
                        case 21:
                            node.counters[2] = 2;
                            break;
                        case 22:
                            node.counters[2] = 3;
                            break;
                        case 23:
                            node.counters[2] = 4;
                            break;
                        case 24:
                            node.counters[2] = 33;
                            break;
                        case 27:
                            {
                                int id = adjustPacked(-2137587533, row);
                                node.counters[7] = id;
                                node.counters[6] = 0;
                                node.counters[3] = node.counters[7];
                                node.counters[2] = 1;
                                break;
                            }
                        case 28:
                            {
                                int id = adjustPacked(-2137587533, row);
                                node.counters[7] = id;
                                int shape;
                                if (index % costFor(true, node) == 0) {
                                    shape = 2;
                                } else {
                                    shape = 5;
                                }
                                node.counters[6] = shape;
                                node.counters[3] = node.counters[7];
                                int frame;
                                if (index % costFor(true, node) == 0) {
                                    frame = 4;
                                } else {
                                    frame = 7;
                                }
                                node.counters[2] = frame;
                                break;
                            }
                        default:
                            break;
                    }
                }
            } else {
                node.flags[7] = 1;
                int id = adjustPacked(-2137587533, index / costFor(true, node));
                node.counters[3] = id;
                int frame;
                if (index % costFor(true, node) == 0) {
                    frame = 3;
                } else {
                    frame = 6;
                }
                node.counters[2] = frame;
                node.counters[7] = node.counters[3];
                node.counters[6] = 0;
            }
        } else {
            node.flags[7] = 1;
            node.counters[7] = -2137751374;
            node.counters[6] = node.counters[10];
            // Indexes 0..36 take frames straight from one fixed resource. Higher indexes fall into
            // rows of 26 frames each. Example: index 90 gives offset 53, which is row 2, frame 5 +
            // 1 = 6.
            if (index < 37) {
                node.counters[3] = -2137751374;
                node.counters[2] = index;
            } else if (index < costFor(false, node)) {
                int offset = index - 37;
                int id = adjustPacked(-2131689257, offset / 26);
                node.counters[3] = id;
                int frame = 5 + offset % 26;
                node.counters[2] = frame;
            }
        }
        int primaryId = node.counters[7];
        // A resource is reloaded only when its id changes, and the old one is released first.
        if ((Node2) node.slots[11] == null || primaryId != CommandDispatcher.idOf((Node2) node.slots[11])) {
            if ((Node2) node.slots[11] != null) {
                CommandDispatcher.releaseChildren((Node2) node.slots[11]);
                node.slots[11] = null;
            }
            Node2 loaded = CommandDispatcher.buildNode(primaryId);
            node.slots[11] = loaded;
        }
        boolean primaryReady = isLoaded((Node2) node.slots[11]);
        if (primaryReady) {
            node.slots[13] = null;
            node.slots[13] = (Node2) ((Node2) node.slots[11]).slots[0];
        }
        int secondaryId = node.counters[3];
        if ((Node2) node.slots[10] == null || secondaryId != CommandDispatcher.idOf((Node2) node.slots[10])) {
            if ((Node2) node.slots[10] != null) {
                CommandDispatcher.releaseChildren((Node2) node.slots[10]);
                node.slots[10] = null;
            }
            Node2 loaded = CommandDispatcher.buildNode(secondaryId);
            node.slots[10] = loaded;
        }
        boolean secondaryReady = isLoaded((Node2) node.slots[10]);
        if (secondaryReady) {
            node.slots[12] = null;
            // counters[4] remembers the last secondary id that finished loading. The default
            // branch above restores it.
            node.counters[4] = secondaryId;
            node.slots[12] = (Node2) ((Node2) node.slots[10]).slots[0];
        }
        // This returns false until both resources are loaded, so callers retry. The shapes are
        // rebuilt once per frame change, because flags[7] is cleared here.
        if (primaryReady && secondaryReady) {
            if (node.flags[7] != 0) {
                node.flags[7] = 0;
                ShapeData shape = new ShapeData((ShapeData) CommandDispatcher.takeElement(node.counters[6], (Node2) node.slots[13]), 1);
                short kind2 = node.kind;
                // Kinds 146 and 152 skip shape application but still report success.
                if (kind2 != 92) {
                    if (kind2 != 146 && kind2 != 152) {
                        // The heading goes to the holder it stands in, as compileDefault puts it.
                        showText(shape, (Node2) node.slots[14]);
                    }
                } else {
                    applyInput(shape, (Node2) node.slots[24]);
                }
                ShapeData frameShape = new ShapeData((ShapeData) CommandDispatcher.takeElement(node.counters[2], (Node2) node.slots[12]), 1);
                short kind3 = node.kind;
                if (kind3 != 92) {
                    if (kind3 != 146 && kind3 != 152) {
                        applyInput(frameShape, (Node2) node.slots[21]);
                    }
                } else {
                    applyInput(frameShape, (Node2) node.slots[23]);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false only when the opcode matches none of the three stages; each later stage runs
     * only when the earlier one did not handle the opcode.
     */
    private static boolean handleOpcode(int opcode, Pair pair) {
        boolean handled = true;
        Node2 owner = pair.second;
        if (opcode == -47) {
            Node2 child = CommandDispatcher.findChild(owner);
            if (child != null) {
                releaseAll(child);
            }
            boolean removed = false;
            Node2 second = pair.second;
            Node2 current = CommandDispatcher.findChild(second);
            // The follow-up list update happens only when the child counted 24 and item -13 was
            // taken out of it.
            if (current != null && CommandDispatcher.getCountOf(current) == 24) {
                removeChild(CommandDispatcher.buildItem(-13, pair), second);
                removed = true;
            }
            if (removed) {
                addToList(CommandDispatcher.findChild(owner), pair.first);
            }
        } else {
            handled = false;
        }

        boolean result = handled;
        if (!handled) {
            boolean matched = true;
            Node2 target = pair.second;
            switch (opcode) {
                case -56:
                    CommandDispatcher.dismiss(pair);
                    break;
                case -55: {
                    int[] itemIds = {-10, -9, -2, -8, -5, 0};
                    // The id list ends at 0; an item of count 6 is kept unless both the stored
                    // flag and the locale code are 2.
                    for (int k = 0; itemIds[k] != 0; k++) {
                        Node2 item = CommandDispatcher.buildItem(itemIds[k], pair);
                        if (item != null) {
                            Node2 setting = (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[8];
                            if (CommandDispatcher.getCountOf(item) == 6) {
                                short mode;
                                if ((mode = setting.flag) == 2) {
                                    mode = CommandDispatcher.getDefaultSetting();
                                }
                                if (mode != 2 || setting.flag != 2) {
                                    continue;
                                }
                            }
                            removeChild(item, pair.second);
                        }
                    }
                    addToList(CommandDispatcher.findChild(pair.second), pair.first);
                    break;
                }
                case -54:
                    CommandDispatcher.setTimeout(0, target);
                    applyConfig(CommandDispatcher.buildItem(-11, pair), pair);
                    break;
                case -53:
                    CommandDispatcher.setTimeout(0, target);
                    applyConfig(CommandDispatcher.buildItem(-10, pair), pair);
                    break;
                case -52: {
                    Node2 child = CommandDispatcher.findChild(pair.second);
                    if (child != null) {
                        addToList(child, pair.first);
                    }
                    break;
                }
                case -45:
                    CommandDispatcher.dismiss(pair);
                    break;
                case -34:
                    CommandDispatcher.setTimeout(0, target);
                    break;
                default: {
                    Node2 item = CommandDispatcher.buildItem(opcode, pair);
                    if (item != null) {
                        applyConfig(item, pair);
                        break;
                    }
                    matched = false;
                    break;
                }
            }
            result = matched;
        }

        if (!result) {
            Node2 root = CommandDispatcher.getRoot();
            Node2 panel = (Node2) ((Node2) root.slots[10]).slots[5];
            Node2[] slotList = (Node2[]) ((Node2) root.slots[10]).slots[3];
            Node2 toggle = (Node2) ((Node2) root.slots[10]).slots[2];
            boolean matched = true;
            switch (opcode) {
                case -62:
                    if (isEnabled(getChildOfFirst(5, slotList))) {
                        isPairValid(-50, pair);
                        break;
                    }
                    isPairValid(-48, pair);
                    break;
                case -51:
                    refreshTree(root);
                    isPairValid(-45, pair);
                    break;
                // Opcode -48 resets the toggle child when its flag is 1, then shares the -50 path
                // with visible set to 0.
                case -48: {
                    Node2 current = (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[2];
                    if ((byte) current.flag == 1) {
                        resetChildState(current);
                    }
                }
                // fall through
                case -50: {
                    int visible;
                    if (opcode == -50) {
                        visible = 1;
                    } else {
                        visible = 0;
                    }
                    ((Node2) panel.slots[5]).dirty = 1;
                    panel.dirty = (short) visible;
                    if (visible == 0) {
                        Node2 inner = (Node2) panel.slots[5];
                        int value = panel.counters[0];
                        int state;
                        if (!hasSelection(panel)) {
                            state = 6;
                        } else {
                            state = 2;
                        }
                        CommandDispatcher.setState(value, state, inner);
                    }
                    panel.flag = 0;
                    panel.advance();
                    CommandDispatcher.refresh();
                    break;
                }
                case -49:
                    CommandDispatcher.refresh();
                    CommandDispatcher.clearSlot(5, slotList);
                    CommandDispatcher.refresh();
                    isPairValid(-53, pair);
                    break;
                case -46: {
                    Node2[] slots = (Node2[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[3];
                    for (int k = 3; k < 6; k++) {
                        CommandDispatcher.clearSlot(k, slots);
                    }
                    Node2 first = (Node2) pair.first.slots[0];
                    if (first != null) {
                        applyModeSound(1, first);
                    }
                    break;
                }
                case -44:
                    CommandDispatcher.clearSlot(5, slotList);
                    closeSession(root);
                    break;
                case -36:
                    resetPending(false);
                    break;
                case -35:
                    resetPending(true);
                    break;
                // Opcodes 18, 19 and 20 set the toggle flag to 0, 1 and 2.
                case 18:
                    setFlag((byte) 0, toggle);
                    break;
                case 19:
                    setFlag((byte) 1, toggle);
                    break;
                case 20:
                    setFlag((byte) 2, toggle);
                    break;
                default:
                    matched = false;
                    break;
            }
            result = matched;
        }

        return result;
    }

    public static void breakLines(Node2 targetNode) {
        // When flags[3] is zero the text is kept on one line and only its width is stored.
        if (targetNode.flags[3] == 0) {
            targetNode.flags[7] = 1;
            ShapeData text = (ShapeData) targetNode.slots[2];
            int length = targetNode.counters[0];
            if (text != null && (Holder) targetNode.slots[3] != null) {
                if (targetNode.flags[4] == 0) {
                    // drop trailing characters 32 and 29
                    for (; length > 0 && (text.shorts[length - 1] == 32
                            || text.shorts[length - 1] == 29); length--) {
                    }
                    targetNode.counters[0] = length;
                }
                short[] lineWidths = new short[1];
                lineWidths[0] = (short) measureRange(text, 0, length, true, (Holder) targetNode.slots[3]);
                targetNode.slots[5] = lineWidths;
            } else if (text == null) {
                targetNode.counters[0] = 0;
                return;
            }
            return;
        }

        short limit = CommandDispatcher.getWidth(targetNode);
        Holder holder = (Holder) targetNode.slots[3];
        if (limit != 0 && holder != null) {
            ShapeData dest = new ShapeData(192, 192, 3);
            ShapeData source = (ShapeData) targetNode.slots[2];
            short lineCount = 1;
            // currentDelta ranks the break found on this line, 4 for none, 3 after a class 0x20
            // character, 2 between a class 4 and a class 2 pair, 1 after a class 8 character, 0
            // for a forced break; a break is taken only when it ranks no worse than the one
            // already held.
            int currentDelta = 4;
            // backtrackDelta is the index of the last character on the line at the held break
            // point, or -1 while none is held.
            short backtrackDelta = -1;
            int charWidth = 0;
            int lineWidth = 0;
            int afterCr = 0;
            // trimCount is how many characters before the held break point are dropped from the
            // line's visible width and span.
            short trimCount = 0;

            CommandDispatcher.resizeShape(dest, 2);
            setTriple(dest, 0, 0);
            short charCursor = 0;
            short firstChar = source.shorts[0];
            short nextChar = firstChar;
            int nextClass = charClass(firstChar);
            // An empty text still yields one empty line, so the output always has at least one
            // entry.
            if (firstChar == 0) {
                CommandDispatcher.setSpan(dest, 0, 0);
                setTriple(dest, 1, 1);
                lineCount = 2;
            }

            // Greedy line breaker: each line closes at the most recent acceptable break point once
            // the next character no longer fits or a forced break is reached.
            while (nextChar != 0) {
                short currentChar = nextChar;
                int currentClass = nextClass;
                short followingChar = source.shorts[charCursor + 1];
                nextChar = followingChar;
                nextClass = charClass(followingChar);

                boolean fits = true;
                // The width test measures with the end-of-line flag set, so a character that only
                // fits when it is the last on the line is judged by that width.
                int widthWithChar = charWidth + computeHolderCost(currentChar, charWidth == 0, true, holder);
                if (widthWithChar > limit) {
                    fits = false;
                } else if (widthWithChar == limit) {
                    // A character that lands exactly on the limit fits only when the next
                    // character is itself a class 8 break opportunity, so the line can end right
                    // after it.
                    fits = (nextClass & 8) != 0;
                }

                charWidth += computeHolderCost(currentChar, charWidth == 0, false, holder);
                boolean breakFound = false;
                // A CR directly followed by LF is not treated as a break on its own; afterCr makes
                // the following LF drop both characters.
                if (currentChar == 13 && followingChar == 10) {
                    afterCr = 1;
                } else {
                    if ((currentClass & 0x10) != 0) {
                        // A forced break drops the break character, plus the CR before it when the
                        // pair is CR LF.
                        short skip = (short) (1 + (afterCr != 0 ? 1 : 0));
                        // Consecutive break characters right after a held class 1 break extend the
                        // trimmed run instead of restarting it.
                        if (currentDelta == 1 && backtrackDelta == charCursor - skip) {
                            trimCount += skip;
                        } else {
                            trimCount = skip;
                        }
                        currentDelta = 0;
                        breakFound = true;
                    } else if (currentDelta >= 1 && (currentClass & 8) != 0) {
                        // Character 173 is a break opportunity only if it fits, and unlike other
                        // class 8 characters it is kept on the line (skip 0) so it stays visible
                        // at the line end.
                        if (currentChar != 173 || fits) {
                            int skip = 1;
                            if (currentChar == 173) {
                                skip = 0;
                            }
                            if (currentDelta == 1 && backtrackDelta == charCursor - 1) {
                                trimCount += skip;
                            } else {
                                trimCount = (short) skip;
                            }
                            currentDelta = 1;
                            breakFound = true;
                        }
                    } else if (currentDelta >= 3 && (currentClass & 0x20) != 0) {
                        currentDelta = 3;
                        trimCount = 1;
                        breakFound = true;
                    }

                    if (fits) {
                        if (currentDelta >= 2 && (currentClass & 4) != 0 && (nextClass & 2) != 0) {
                            currentDelta = 2;
                            trimCount = 0;
                            breakFound = true;
                        }
                        // Reaching the end of the text forces a final break; trimCount is zeroed
                        // unless a break was found on this very character, so the last line keeps
                        // its trailing characters.
                        if (currentDelta != 0 && followingChar == 0) {
                            currentDelta = 0;
                            if (!breakFound) {
                                trimCount = 0;
                            }
                            breakFound = true;
                        }
                    } else if (currentDelta == 4) {
                        backtrackDelta = (short) (charCursor - 1);
                        lineWidth = charWidth - computeHolderCost(currentChar, charWidth == 0, false, holder);
                    }

                    if (breakFound) {
                        backtrackDelta = charCursor;
                        lineWidth = charWidth;
                    }

                    if (currentDelta == 0 || !fits) {
                        // close the line at the last break point, dropping trimmed characters
                        charCursor = backtrackDelta;
                        // Walks back over the trimmed characters, removing their width so
                        // lineWidth covers only what is shown.
                        short c = source.shorts[backtrackDelta];
                        while (charCursor - trimCount < backtrackDelta) {
                            lineWidth -= computeHolderCost(c, lineWidth == 0, false, holder);
                            backtrackDelta--;
                            if (backtrackDelta >= 0) {
                                c = source.shorts[backtrackDelta];
                            }
                        }

                        // If the line is not empty, the last kept character is remeasured with the
                        // end-of-line flag so its width matches how it is drawn at a line end.
                        if (backtrackDelta >= getTripleValue(dest, lineCount - 1)) {
                            lineWidth -= computeHolderCost(c, lineWidth == 0, false, holder);
                            lineWidth += computeHolderCost(c, lineWidth == 0, true, holder);
                        }

                        // Each line takes three ints in dest: line start, span end, and pixel
                        // width at index 2.
                        CommandDispatcher.resizeShape(dest, lineCount + 1);
                        dest.ints[(lineCount - 1) * 3 + 2] = lineWidth;
                        CommandDispatcher.setSpan(dest, lineCount - 1, backtrackDelta);
                        setTriple(dest, lineCount, charCursor + 1);
                        lineCount++;
                        // Scanning resumes right after the break point, so characters past it that
                        // were already measured are read again on the next line.
                        nextClass = charClass(nextChar = source.shorts[charCursor + 1]);
                        backtrackDelta = -1;
                        charWidth = 0;
                        afterCr = 0;
                        currentDelta = 4;
                        trimCount = 0;
                    }
                }
                charCursor++;
            }

            CommandDispatcher.resizeShape(dest, lineCount + 1);
            setTriple(dest, lineCount, charCursor);
            CommandDispatcher.setSpan(dest, (int) lineCount, -1);
            int lastLine = lineCount - 1;
            int[] result = new int[lastLine + 1];

            // Each entry packs the line start in the low 16 bits and the second value of the line
            // triple in the high 16 bits; for example start 12 and value 30 give 0x001E000C.
            for (int i = 0; i <= lastLine; i++) {
                // two 16-bit values packed per line
                result[i] = result[i] & ~0xffff | (short) getTripleValue(dest, i);
                result[i] = result[i] & 0xffff | dest.ints[i * 3 + 1] << 16;
            }

            // One width per line, from dest's third int; lastLine excludes the closing sentinel
            // entry added after the loop.
            short[] lineWidths = new short[lastLine];
            for (int i = 0; i < lastLine; i++) {
                lineWidths[i] = (short) dest.ints[i * 3 + 2];
            }

            targetNode.slots[4] = result;
            targetNode.slots[5] = lineWidths;
            targetNode.flags[8] = limit;
            targetNode.flags[7] = (short) lastLine;
            // Height is lines times stride less the value from getFlags; for example 3 lines of
            // stride 16 with 2 gives 46.
            int height = lastLine * CommandDispatcher.getStride(targetNode) - CommandDispatcher.getFlags(targetNode);
            Node2 header = ((Holder) targetNode.slots[3]).header;
            int extra;
            if (header.kind != 41) {
                extra = 0;
            } else {
                // Header kind 41 adds the sum of bytes 13 and 14 of its data to the height.
                extra = ((byte[]) header.slots[0])[13] + ((byte[]) header.slots[0])[14];
            }
            setPair(limit, (short) (height + extra), targetNode);
        }
    }

    public static void buildBlocks(Node2 mainNode) {
        // Builds either one text frame, when a single text is present, or a list of count rows;
        // either way only for a box of kind 172.
        if ((Node2) mainNode.slots[1] != null && mainNode.counters[0] > 0) {
            if ((ShapeData) mainNode.slots[2] != null) {
                Node2 container = (Node2) mainNode.slots[1];
                ShapeData text = (ShapeData) mainNode.slots[2];
                Holder holder = (Holder) mainNode.slots[4];
                Node2 box = ((Node2[]) container.slots[0])[0];
                if (box.kind != 172) {
                    return;
                }
                Node2 frame = new Node2(box.getParent(), 135);
                short left = (short) (CommandDispatcher.getDimensions(box)[0] + 4);
                short top = (short) (CommandDispatcher.getDimensions(box)[1] + 4);
                short width = (short) (CommandDispatcher.getDimensions(box)[2] - 8);
                // The frame spans from its top to y 23, matching the 23-pixel row height used
                // below.
                short height = (short) (23 - top);
                CommandDispatcher.setBounds(left, top, width, height, frame);
                frame.flags[3] = 1;
                CommandDispatcher.detachNode(box);
                Node2 label = new Node2(frame, holder, text, (short) 0, (short) 0, width, height, (byte) 1);
                box.slots[5] = label;
                CommandDispatcher.attachNode((Node2) box.slots[5], box);
                return;
            }

            Node2 container = (Node2) mainNode.slots[1];
            ShapeData[] items = (ShapeData[]) mainNode.slots[3];
            int count = mainNode.counters[0];
            Holder holder = (Holder) mainNode.slots[4];
            Node2 list = (Node2) mainNode.slots[7];
            int playMode = mainNode.counters[1];
            Node2 box = ((Node2[]) container.slots[0])[0];
            if (box.kind != 172) {
                return;
            }

            CommandDispatcher.detachNode(box);
            box.slots[4] = list;
            setCapacity(count, (Node2) box.slots[4]);
            ((Node2) box.slots[4]).counters[1] = count;

            for (int k = 0; k < count; k++) {
                Node2 row = new Node2(93);
                setPowered(true, row);
                setPair((short) 169, (short) 23, row);
                CommandDispatcher.setPlayMode((byte) playMode, row);
                row.flags[4] = 1;
                Node2 clip = new Node2(row, 135);
                CommandDispatcher.setBounds((short) 0, (short) 4, (short) 169, (short) 19, clip);
                clip.flags[3] = 1;
                short textWidth = (short) measureShape(items[k], holder);
                ShapeData copy = new ShapeData(items[k], 1);
                // Rows narrower than 169 are padded to the full width of 169.
                if (textWidth <= 169) {
                    textWidth = 169;
                }

                new Node2(clip, holder, copy, (short) 0, (short) 0, textWidth, (short) fontHeight(holder),
                        (byte) 1);
                Node2 owner = (Node2) box.slots[4];
                ((Node2[]) owner.slots[4])[k] = row;
                // The row matching the owner's selected index is marked when created.
                if (owner.counters[2] == k) {
                    setAndMark(true, false, ((Node2[]) owner.slots[4])[owner.counters[2]]);
                }
            }

            CommandDispatcher.initBlock((Node2) box.slots[4], 0);
        }
    }

    public static void renderFrame(byte index, Node2 screen) {
        Node2 entry = CommandDispatcher.getLeader(getGame());
        int count = CommandDispatcher.getCount(index, entry);
        Node2 phaseNode = (Node2) screen.slots[14];
        int phase;
        // The count maps to phases: 79 and up is 7, 39 is 6, 1 is 5, down to -39 is 2, down to -79
        // is 3, and below that 4.
        if (count >= 79) {
            phase = 7;
        } else if (count >= 39) {
            phase = 6;
        } else if (count >= 1) {
            phase = 5;
        } else if (count >= -39) {
            phase = 2;
        } else if (count >= -79) {
            phase = 3;
        } else {
            phase = 4;
        }

        setPhase(phase, phaseNode);
        SpriteSet sprites;
        if (matchesAnyKind(index, CommandDispatcher.getLeader(getGame()))) {
            int slotIndex = CommandDispatcher.getSlotIndex(CommandDispatcher.getCountOf(getEntityCode(getGame())), index);
            sprites = (SpriteSet) CommandDispatcher.takeElement(0, (Node2) ((Node2[]) screen.slots[24])[slotIndex].slots[0]);
        } else {
            sprites = (SpriteSet) CommandDispatcher.takeElement(index, (Node2) ((Node2) screen.slots[22]).slots[0]);
        }

        Node2 spriteNode = (Node2) screen.slots[13];
        spriteNode.slots[3] = sprites;
        setPhase(spriteNode.counters[0], spriteNode);
        spriteNode = (Node2) screen.slots[13];
        SpriteSet current = (SpriteSet) spriteNode.slots[3];
        Node2 barNode = (Node2) screen.slots[32];
        Node2 scaleNode = (Node2) screen.slots[31];
        short[] keyTimes = (short[]) screen.slots[39];
        short offset = getSlotX(spriteNode.counters[0], current);
        short base = getBase(barNode);
        // overflow is how far the bar base sits past the sprite offset plus 144; above -5 the bar
        // animates, otherwise it is shifted up by half the overflow.
        int overflow = base - offset - 144;
        short posX = CommandDispatcher.hasTarget(barNode);
        short posY = (short) (144 - base);
        CommandDispatcher.resetNode(scaleNode);
        if (overflow > -5) {
            CommandDispatcher.placeNode(posX, posY, barNode);
            int amplitude = overflow + 15;
            int duration = amplitude * 300;
            int total = duration + 1000;
            int[] start = {0, 0};
            int[] raised = {0, amplitude};
            int[] end = {0, 0};
            int[] lowered = {0, -7};
            // 16.16 fixed point: (1 - 7/(amplitude+7)) times half the duration; for example
            // amplitude 21 gives 0.75 of 3150, about 2362.
            int rise = (int) ((long) (65536 - 458752 / (amplitude + 7)) * ((duration << 16) / 2) >> 16) >> 16;
            int fall = rise + duration / 2;
            packBits(0, (short) 0, start, keyTimes);
            packBits(1, (short) rise, raised, keyTimes);
            packBits(2, (short) (rise + 500), raised, keyTimes);
            packBits(3, (short) (fall + 500), lowered, keyTimes);
            packBits(4, (short) (fall + 1000), lowered, keyTimes);
            packBits(5, (short) total, end, keyTimes);
            keyTimes[5] = (short) total;
            resetScaleOf(scaleNode);
        } else {
            CommandDispatcher.placeNode(posX, (short) (overflow / 2 + posY), barNode);
        }

        int pairCount = CommandDispatcher.getPairCount(index, CommandDispatcher.getLeader(getGame()));
        Node2[] panels = (Node2[]) screen.slots[18];

        int k;
        // The first pairCount - 1 rows of columns 0 and 2 are drawn on and the rest, up to 8, off;
        // columns 1 and 3 are cleared, then only row pairCount - 2 is drawn on.
        for (k = 0; k < pairCount - 1; k++) {
            int left = CommandDispatcher.getIndexAt(0, k, 8);
            int right = CommandDispatcher.getIndexAt(2, k, 8);
            setFlagValue(true, panels[left]);
            setFlagValue(true, panels[right]);
        }

        for (; k < 8; k++) {
            int left = CommandDispatcher.getIndexAt(0, k, 8);
            int right = CommandDispatcher.getIndexAt(2, k, 8);
            setFlagValue(false, panels[left]);
            setFlagValue(false, panels[right]);
        }

        for (int m = 0; m < 8; m++) {
            int left = CommandDispatcher.getIndexAt(1, m, 8);
            int right = CommandDispatcher.getIndexAt(3, m, 8);
            setFlagValue(false, panels[left]);
            setFlagValue(false, panels[right]);
        }

        int left = CommandDispatcher.getIndexAt(1, pairCount - 2, 8);
        int right = CommandDispatcher.getIndexAt(3, pairCount - 2, 8);
        setFlagValue(true, panels[left]);
        setFlagValue(true, panels[right]);
        int used = 0;

        // Band 6 and zero values are skipped; up to three entries are filled and any that remain
        // are cleared with band -1.
        for (int band = 0; band <= 9; band++) {
            int value = getOffsetCell(index, (byte) band, entry);
            if (band != 6 && value != 0) {
                CommandDispatcher.initEntry(used++, (byte) band, value, screen);
            }
        }

        for (; used < 3; used++) {
            CommandDispatcher.initEntry(used, (byte) -1, 0, screen);
        }
    }

    // Reads the saved state of a node from the source stream, by the node's type.
    public static void readState(Node2 source, Node2 target)
    {
        // The type decides the exact read order; the stream has no tags, so each branch must
        // consume the same bytes, in the same order, that were written for that type, or every
        // later read shifts.
        short type = target.kind;
        if (type != 52)
        {
            if (type != 127)
            {
                if (type != 51)
                {
                    if (type != 95)
                    {
                        if (type != 137)
                        {
                            if (type != 20)
                            {
                                if (type != 23)
                                {
                                    if (type != 119)
                                    {
                                        if (type != 1)
                                        {
                                            if (type != 81)
                                            {
                                                // Any type not listed below stores exactly two
                                                // bytes, param then status.
                                                target.flag = CommandDispatcher.readByte(source);
                                                target.dirty = CommandDispatcher.readByte(source);
                                                return;
                                            }
                                            // Type 81 stores twelve rows of two ints in a fixed
                                            // table held in slot 3; the table must already exist
                                            // with at least twelve rows.
                                            for (int row = 0; row < 12; row++)
                                            {
                                                int[] pair = ((int[][]) target.slots[3])[row];
                                                pair[0] = readInt(source);
                                                pair[1] = readInt(source);
                                            }
                                            return;
                                        }
                                        // Type 1 starts with a presence flag; when it is false
                                        // nothing else was written for this node and the values
                                        // stay as they were.
                                        if (CommandDispatcher.readBoolean(source))
                                        {
                                            for (int index = 0; index < 3; index++)
                                            {
                                                ((int[]) target.slots[0])[index] = readInt(source);
                                            }
                                            target.counters[0] = CommandDispatcher.readShort(source);
                                            target.counters[4] = readInt(source);
                                            target.counters[3] = readInt(source);
                                            target.counters[1] = CommandDispatcher.readByte(source);
                                            target.counters[2] = CommandDispatcher.readShort(source);
                                        }
                                        return;
                                    }
                                    // Type 119 always stores a child flag and two size bytes, even
                                    // when there is no child, so the header has a fixed length.
                                    boolean hasChild = CommandDispatcher.readByte(source) == 1;
                                    byte firstSize = CommandDispatcher.readByte(source);
                                    byte secondSize = CommandDispatcher.readByte(source);
                                    if (hasChild)
                                    {
                                        // Slots are built from the stored sizes before the child
                                        // is read, because the recursive read fills slot 2.
                                        CommandDispatcher.initSlots(firstSize, secondSize, target);
                                        readState(source, (Node2) target.slots[2]);
                                    }
                                    else
                                    {
                                        // With no child the two bytes are skipped so the nine flag
                                        // pairs that follow still line up.
                                        for (int skip = 0; skip < 2; skip++)
                                        {
                                            CommandDispatcher.readByte(source);
                                        }
                                    }
                                    // Flags are interleaved per index: first[i] then second[i],
                                    // not nine of one then nine of the other.
                                    for (int index = 0; index < 9; index++)
                                    {
                                        boolean[] first = (boolean[]) target.slots[0];
                                        first[index] = CommandDispatcher.readByte(source) == 1;
                                        boolean[] second = (boolean[]) target.slots[1];
                                        second[index] = CommandDispatcher.readByte(source) == 1;
                                    }
                                    target.dirty = (short) (CommandDispatcher.readByte(source) == 1 ? 1 : 0);
                                    // Refresh runs only when a child was rebuilt, after status is
                                    // set, so it sees the final state.
                                    if (hasChild)
                                    {
                                        refresh(target);
                                    }
                                    return;
                                }
                                // State and flag are set before capacity is taken, since capacity
                                // decides how many raw bytes follow.
                                setState(0, target);
                                setFlag(readInt(source) == 1, target);
                                byte[] buffer = (byte[]) target.slots[0];
                                int length = capacity(target);
                                // Raw bytes come straight from the source buffer at its read
                                // position in values[1], which is then advanced by the same length
                                // so the next read starts after them.
                                System.arraycopy((byte[]) source.slots[0], source.counters[1], buffer, 0, length);
                                source.counters[1] = source.counters[1] + length;
                                target.dirty = 0;
                                return;
                            }
                            target.counters[1] = CommandDispatcher.readShort(source);
                            target.counters[2] = CommandDispatcher.readByte(source);
                            target.counters[0] = readInt(source);
                            target.flags[1] = CommandDispatcher.readByte(source);
                            target.flags[0] = CommandDispatcher.readByte(source);
                            // Two tasks and then two child nodes are read recursively between the
                            // header and the last byte; the trailing byte must come after all
                            // nested data.
                            CommandDispatcher.readTask(source, (Task) target.slots[1]);
                            CommandDispatcher.readTask(source, (Task) target.slots[2]);
                            readState(source, (Node2) target.slots[0]);
                            readState(source, (Node2) target.slots[4]);
                            target.counters[3] = CommandDispatcher.readByte(source);
                            return;
                        }
                        target.counters[0] = CommandDispatcher.readByte(source);
                        return;
                    }
                    // The count prefix is followed by a fixed 24 slots of three bytes each; unused
                    // slots are skipped so the record always spans 1 + 72 bytes.
                    byte count = CommandDispatcher.readByte(source);
                    for (int index = 0; index < 24; index++)
                    {
                        if (index < count)
                        {
                            ((int[]) target.slots[0])[index] = pack(CommandDispatcher.readByte(source), CommandDispatcher.readByte(source), CommandDispatcher.readByte(source), true);
                            // This running increment is overwritten below; values[0] and values[1]
                            // both end equal to count.
                            target.counters[1] = target.counters[1] + 1;
                        }
                        else
                        {
                            for (int skip = 0; skip < 3; skip++)
                            {
                                CommandDispatcher.readByte(source);
                            }
                        }
                    }
                    target.counters[0] = count;
                    target.counters[1] = count;
                    return;
                }
                // This node's extra state comes from a separate stream taken from the root, not
                // from source; each part has its own presence flag.
                Node2 extra = getChildOfFirst(2, (Node2[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[3]);
                if (CommandDispatcher.readBoolean(extra))
                {
                    readState(extra, (Node2) target.slots[5]);
                }
                if (CommandDispatcher.readBoolean(source))
                {
                    readState(source, (Node2) target.slots[3]);
                }
                return;
            }
            target.counters[0] = CommandDispatcher.readShort(source);
            return;
        }
        // Type 52 stores nine flag bytes then param; any byte other than 1 reads as false.
        for (int index = 0; index < 9; index++)
        {
            boolean[] flags = (boolean[]) target.slots[0];
            flags[index] = CommandDispatcher.readByte(source) == 1;
        }
        target.flag = CommandDispatcher.readByte(source);
    }

    // Copies one property between the source and the target; apply reads it into the target.
    public static void syncProperty(int property, boolean apply, Node2 source, Node2 target)
    {
        // Listed types use the default copy for every property; types 107, 145, 151, 159 and 185
        // ignore all properties.
        switch (target.kind)
        {
        case 2:
        case 56:
        case 87:
        case 111:
        case 139:
        case 172:
        case 182:
        case 188:
        case 191:
            syncDefault(property, apply, source, target);
            return;

        case 83:
            // Property 8 on type 83 is a colour; when the source status is set, an offset in
            // entries 4 to 6 is added to the base in 0 to 2.
            if (property == 8)
            {
                if (apply)
                {
                    int[] color = (int[]) source.slots[1];
                    short[] rgb = new short[3];
                    if ((byte) source.dirty != 0)
                    {
                        // Each sum is cut to a byte and read unsigned, so it wraps: 200 + 100
                        // gives 44.
                        rgb[0] = (short) ((byte) (color[0] + color[4]) & 0xff);
                        rgb[1] = (short) ((byte) (color[1] + color[5]) & 0xff);
                        rgb[2] = (short) ((byte) (color[2] + color[6]) & 0xff);
                    }
                    else
                    {
                        rgb[0] = (short) ((byte) color[0] & 0xff);
                        rgb[1] = (short) ((byte) color[1] & 0xff);
                        rgb[2] = (short) ((byte) color[2] & 0xff);
                    }
                    short[] current = (short[]) target.slots[2];
                    boolean same = current[0] == rgb[0] && current[1] == rgb[1] && current[2] == rgb[2];
                    // The target is invalidated only on a real change, so an unchanged colour
                    // triggers no redraw.
                    if (!same)
                    {
                        short[] stored = (short[]) target.slots[2];
                        stored[0] = rgb[0];
                        stored[1] = rgb[1];
                        stored[2] = rgb[2];
                        clearSlots(target);
                    }
                    return;
                }
                short[] stored = (short[]) target.slots[2];
                int[] color = (int[]) source.slots[1];
                // Reading back stores the target colour as the offset in entries 4 to 6 and leaves
                // the base untouched.
                color[4] = stored[0];
                color[5] = stored[1];
                color[6] = stored[2];
                return;
            }
            syncDefault(property, apply, source, target);
            return;

        case 84:
            if (property == 7)
            {
                if (apply)
                {
                    int[] result = (int[]) target.slots[4];
                    // Only the first component is used for type 84; the loop runs once.
                    for (int index = 0; index < 1; index++)
                    {
                        result[index] = ((int[]) source.slots[1])[index];
                        if ((byte) source.dirty != 0)
                        {
                            result[index] += ((int[]) source.slots[1])[4 + index];
                        }
                    }
                    applyValue(result[0], target);
                    return;
                }
                int[] result = new int[1];
                result[0] = target.counters[0];
                for (int index = 0; index < 1; index++)
                {
                    ((int[]) source.slots[1])[4 + index] = result[index];
                }
            }
            else
            {
                syncDefault(property, apply, source, target);
            }
            return;

        case 107:
        case 145:
        case 151:
        case 159:
        case 185:
            return;

        default:
            if (apply)
            {
                if (property == 13)
                {
                    // Property 13 is a rectangle; after it is set the target is moved by how far
                    // its top-left corner shifted, for example from (10, 4) to (15, 4) moves by
                    // (5, 0).
                    short[] rect = bounds(source);
                    short left = rect[0];
                    short top = rect[1];
                    short width = rect[2];
                    short height = rect[3];
                    short oldLeft = target.flags[0];
                    short oldTop = target.flags[1];
                    CommandDispatcher.setBounds(left, top, width, height, target);
                    shiftBounds((short) (left - oldLeft), (short) (top - oldTop), target);
                    return;
                }
            }
            else if (property == 13)
            {
                // Reading back writes param as the fourth rectangle value, where the apply path
                // uses shorts[0] to shorts[2] plus height.
                CommandDispatcher.writeRect(target.flags[0], target.flags[1], target.flags[2], target.flag, source);
                return;
            }
            syncDefault(property, apply, source, target);
            return;
        }
    }

    // Appends to the byte list every id of the city that passes the given filters.
    public static void collectCandidates(Node2 list, byte group, boolean owned, boolean single, boolean paired, byte other, int column, int row, Node2 owner)
    {
        Node2 state = getFirstChildNode();
        Node2 cityNode = CommandDispatcher.getLeader(getGame());
        int total = CommandDispatcher.size(CommandDispatcher.listOf(cityNode));
        for (int index = 0; index < total; index++)
        {
            byte id = (byte) ((ShapeData) cityNode.slots[0]).ints[index];
            Node2 flags = flagsOf(state);
            // A city id whose value 4 equals 1 passes only when setting 20 is active or its flag
            // is set; the group filter is skipped when owned, single or paired is requested, and
            // the owned state must match exactly.
            if ((CommandDispatcher.getCell(id, 4, CommandDispatcher.getLeader(getGame())) != 1 || ((Layout[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[10])[20].dirty || ((boolean[]) flags.slots[0])[id])
                    && (owned || single || paired || CommandDispatcher.hasGroup(id, group, (Node2) state.slots[0])) && owned == isOwned(id, (Node2) state.slots[0]))
            {
                if (owned)
                {
                    Node2 player = currentPlayer();
                    // Owned ids must also be the player's value 24 or 25.
                    if (CommandDispatcher.getValue(24, player) != id && CommandDispatcher.getValue(25, player) != id)
                    {
                        continue;
                    }
                }
                // The id's level must be below the game level plus three; paired ids must differ
                // from other, share its group and be reachable from column and row.
                if (level(CommandDispatcher.gameState()) + 3 > levelOf(id, (Node2) state.slots[0]) && (!single || id == (byte) CommandDispatcher.getValue(4, currentPlayer()))
                        && (!paired || other != id && CommandDispatcher.groupOf(other, (Node2) state.slots[0]) == CommandDispatcher.groupOf(id, (Node2) state.slots[0]) && isEntityFree(id, column, row, state)))
                {
                    // Position is always the current length, so each id is appended at the end and
                    // the shift loop does nothing.
                    int position = list.counters[1];
                    if (position >= 0 && position <= list.counters[1])
                    {
                        int needed = list.counters[1] + 1;
                        int newSize = needed;
                        int size = capacity(list);
                        if (size < needed)
                        {
                            // Growth adds the list's step in values[0] when that is larger than
                            // the one slot needed; with size 8 and step 4 the array grows to 12.
                            if (needed - size < list.counters[0])
                            {
                                newSize = size + list.counters[0];
                            }
                            byte[] grown = new byte[newSize];
                            for (int copy = 0; copy < list.counters[1]; copy++)
                            {
                                grown[copy] = ((byte[]) list.slots[0])[copy];
                            }
                            list.slots[0] = grown;
                        }
                        for (int shift = list.counters[1]; shift > position; shift--)
                        {
                            ((byte[]) list.slots[0])[shift] = ((byte[]) list.slots[0])[shift - 1];
                        }
                        list.counters[1] = list.counters[1] + 1;
                        ((byte[]) list.slots[0])[position] = id;
                    }
                }
            }
        }
    }

    // Keeps the view's area inside its bounds, wrapping it around when the view wraps.
    public static void clampView(Node2 view)
    {
        short[] rect = CommandDispatcher.getBounds(childAt(0, (Node2) view.slots[5]));
        short[] area = new short[4];
        area[0] = rect[0];
        area[1] = rect[1];
        area[2] = rect[2];
        area[3] = rect[3];
        short width = CommandDispatcher.getWidth((Node2) view.slots[5]);
        short height = getHeight((Node2) view.slots[5]);
        short areaWidth = area[2];
        // Half the width rounded up; a width of 7 gives 4.
        int half = (areaWidth >> 1) + (areaWidth & 1);
        // In wrapping mode the area is moved by whole steps until it overlaps the bounds; no edge
        // is clamped.
        if (view.flags[7] != 0)
        {
            while ((short) (area[0] + area[2] - 1) - half <= 0)
            {
                CommandDispatcher.translate(half, 0, area);
            }
            while (area[0] - half >= width)
            {
                CommandDispatcher.translate(-half, 0, area);
            }
            while ((short) (area[1] + area[3] - 1) <= 0)
            {
                CommandDispatcher.translate(0, height + area[3], area);
            }
            while (area[1] >= height)
            {
                CommandDispatcher.translate(0, -height - area[3], area);
            }
        }
        else
        {
            // Each axis counts as done when it was not moving, or when it hit the edge it was
            // moving toward.
            boolean stoppedX = view.counters[0] == 0;
            boolean doneX = stoppedX;
            if (area[0] + areaWidth < width)
            {
                // The far edge is clamped first and the near edge second, so an area wider than
                // its bounds always ends with its left at 0.
                area[0] = (short) (width - areaWidth);
                doneX = stoppedX || view.counters[0] <= 0;
            }
            if (area[0] > 0)
            {
                area[0] = 0;
                doneX = doneX || view.counters[0] >= 0;
            }
            boolean stoppedY = view.counters[1] == 0;
            boolean doneY = stoppedY;
            if (area[1] + area[3] < height)
            {
                area[1] = (short) (height - area[3]);
                doneY = stoppedY || view.counters[1] <= 0;
            }
            if (area[1] > 0)
            {
                area[1] = 0;
                doneY = doneY || view.counters[1] >= 0;
            }
            // Motion stops only when both axes are done; type 171 then turns around and
            // reschedules after 1000 with speed 25, going left at one end and right at the other.
            if (doneX && doneY)
            {
                CommandDispatcher.halt(view);
                if (view.kind == 171)
                {
                    if (CommandDispatcher.edgeOffset(childAt(0, (Node2) view.slots[5])) >= 0)
                    {
                        view.counters[2] = 25;
                        view.counters[0] = -1;
                        view.counters[1] = 0;
                        schedule(1000, view);
                    }
                    else if (CommandDispatcher.atEnd(view))
                    {
                        view.counters[2] = 25;
                        view.counters[0] = 1;
                        view.counters[1] = 0;
                        schedule(1000, view);
                    }
                }
            }
        }
        setBoundsFrom(area, childAt(0, (Node2) view.slots[5]));
    }

    // Picks one of the task's entries when it is allowed, preferring the preferred kind.
    public static boolean pickChoice(Task task)
    {
        boolean picked;
        // Picking needs entries, a player status other than 6 and a positive balance for the
        // current unit.
        if (task.count > 0)
        {
            if ((byte) currentPlayer().dirty != 6)
            {
                Node2 unit = currentUnit();
                if (CommandDispatcher.balance(CommandDispatcher.accountOf(unit), unit) > 0)
                {
                    byte kind = task.kind;
                    boolean allowed;
                    if (kind != 0)
                    {
                        if (kind != 2)
                        {
                            allowed = CommandDispatcher.canPick(task);
                        }
                        else if (((Layout[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[10])[2].dirty)
                        {
                            CommandDispatcher.consume(((Layout[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[10])[2]);
                            allowed = true;
                        }
                        else
                        {
                            int score = scoreOf(currentPlayer());
                            int used = CommandDispatcher.statsOf(getGame()).counters[2];
                            // Otherwise at least three picks must be used and the score must lead
                            // them by more than three.
                            allowed = CommandDispatcher.canPick(task) && used >= 3 && score - used > 3;
                        }
                    }
                    else if (((Layout[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[10])[15].dirty)
                    {
                        CommandDispatcher.consume(((Layout[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[10])[15]);
                        allowed = true;
                    }
                    else
                    {
                        allowed = CommandDispatcher.canPick(task);
                    }
                    picked = allowed;
                }
                else
                {
                    picked = false;
                }
            }
            else
            {
                picked = false;
            }
        }
        else
        {
            picked = false;
        }
        boolean result = picked;
        if (picked)
        {
            int choice;
            pick:
            {
                if (task.kind != 0)
                {
                    choice = CommandDispatcher.random(0, task.count - 1);
                }
                else
                {
                    // Kind 0 prefers entries of the preferred kind, drawing evenly among the
                    // matches; with none it falls back to a uniform draw over all entries.
                    byte preferred = CommandDispatcher.preferredKind((Node2) CommandDispatcher.statsOf(getGame()).slots[0]);
                    if (preferred != -1)
                    {
                        int matches = 0;
                        for (int index = 0; index < task.count; index++)
                        {
                            if (task.shape.ints[task.indices[index]] == preferred)
                            {
                                matches++;
                            }
                        }
                        if (matches != 0)
                        {
                            int remaining = CommandDispatcher.random(0, matches - 1);
                            for (int index = 0; index < task.count; index++)
                            {
                                if (task.shape.ints[task.indices[index]] == preferred)
                                {
                                    if (remaining == 0)
                                    {
                                        choice = index;
                                        break pick;
                                    }
                                    remaining--;
                                }
                            }
                            // Unreachable in practice, since remaining is below the match count
                            // and one match always ends the loop.
                            choice = -1;
                        }
                        else
                        {
                            choice = CommandDispatcher.random(0, task.count - 1);
                        }
                    }
                    else
                    {
                        choice = CommandDispatcher.random(0, task.count - 1);
                    }
                }
            }
            task.step = CommandDispatcher.buildResult(CommandDispatcher.choiceAt(choice, task), task);
            Tile tile = task.step;
            tile.value = CommandDispatcher.priceOf(nodeOf(tile));
            task.picks++;
        }
        return result;
    }

    // Loads an entry and its children into the cache, queueing the resource when it is new.
    public static Node2 loadEntry(int key, short level, int depth, Node2 cache)
    {
        // At most nine child keys per entry; the children are loaded recursively before this entry
        // is linked.
        int[] childKeys = new int[9];
        int childCount = getFollowUpIds(key, childKeys, level, cache);
        Node2 cached = CommandDispatcher.findCached(key, cache);
        Node2 entry = cached;
        boolean loaded = cached != null && isLoaded(cached);
        Node2 resource;
        if (!loaded)
        {
            Node2 owner = (Node2) cache.slots[0];
            // The resource id is taken from bits of the key; a set top bit adds an offset for the
            // level and marks the link below.
            int base = CommandDispatcher.extractBits(key, 1073709056, 15);
            int offset = 0;
            if ((key & 0x80000000) != 0)
            {
                offset = offsetFor(level, (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[8]);
            }
            Node2 created = new Node2(158);
            created.slots[0] = owner;
            created.flag = (short) (base + offset);
            resource = created;
            created.counters[5] = childCount;
            created.slots[2] = new Node2[created.counters[5]];
        }
        else
        {
            resource = (Node2) cached.slots[0];
        }
        int pendingChildren = 0;
        for (int index = 0; index < childCount; index++)
        {
            Node2 childEntry = loadEntry(childKeys[index], level, depth, cache);
            if (!loaded)
            {
                ((Node2[]) resource.slots[2])[index] = (Node2) childEntry.slots[0];
            }
            if (childEntry.dirty != 0)
            {
                pendingChildren++;
            }
        }
        // A resource that is not pure and not yet queued is marked pending, then queued when the
        // cache status is 0 or processed at once otherwise.
        if (!isPure(resource) && !CommandDispatcher.isQueued(resource))
        {
            boolean deferred = cache.dirty == 0;
            if (ready)
            {
                Runtime.getRuntime().gc();
            }
            if (deferred)
            {
                Vector queue = (Vector) activeView2.slots[4];
                resource.dirty = 1;
                queue.addElement(resource);
            }
            else
            {
                resource.dirty = 1;
                load(resource);
            }
        }
        if (!loaded)
        {
            // The low 15 bits of the key pick the cache slot; the link node there is reused and
            // overwritten.
            int slot = CommandDispatcher.extractBits(key, 32767, 0);
            Node2 link = ((Node2[]) cache.slots[1])[slot];
            if (link == null)
            {
                link = new Node2(88);
                ((Node2[]) cache.slots[1])[slot] = link;
            }
            link.slots[0] = resource;
            link.counters[0] = key;
            setState(level, link);
            if ((key & 0x80000000) != 0)
            {
                link.dirty = 1;
            }
            entry = link;
        }
        // Each load counts one more reference on the entry; it stays pending while any child is
        // pending.
        entry.counters[1] = entry.counters[1] + 1;
        if (pendingChildren > 0)
        {
            entry.dirty = 1;
        }
        return entry;
    }

    // Fills the screen's labels from the stored statistics; missing values show a dash.
    public static void updateStats(Node2 screen)
    {
        Node2 labels = (Node2) ((Node2) screen.slots[3]).slots[0];
        Node2 stats = (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[16];
        ShapeData dash = new ShapeData(toNullTerminated("-"), 1);
        ShapeData sumText = new ShapeData(dash, 1);
        ShapeData ratingText = new ShapeData(dash, 1);
        ShapeData thirdText = new ShapeData(dash, 1);
        ShapeData fourthText = new ShapeData(dash, 1);
        ShapeData modeText = new ShapeData(dash, 1);
        int sum = 0;
        int index = 0;
        int total;
        // The sum shows only when all three parts are known; any -1 part makes it a dash.
        while (true)
        {
            if (index >= 3)
            {
                total = sum;
                break;
            }
            if (((int[]) stats.slots[0])[index] == -1)
            {
                total = -1;
                break;
            }
            sum += ((int[]) stats.slots[0])[index];
            index++;
        }
        for (int part = 0; part < 3; part++)
        {
            int amount = ((int[]) stats.slots[0])[part];
            Node2 label = (Node2) CommandDispatcher.takeElement(7 + part, labels);
            if (amount != -1)
            {
                applyInput(new ShapeData(amount, 1), label);
            }
            else
            {
                applyInput(new ShapeData(dash, 1), label);
            }
        }
        int rating = stats.counters[0];
        int fourthValue = stats.counters[4];
        int thirdValue = stats.counters[3];
        int mode = stats.counters[1];
        if (total != -1)
        {
            append(new ShapeData(total, 1), sumText);
        }
        if (rating != -1)
        {
            int labelIndex = -1;
            // Rating buckets map to labels 23 to 29; a rating outside 0 to 200 leaves the index at
            // -1 for elementAt.
            if (rating >= 0 && rating <= 25)
            {
                labelIndex = 23;
            }
            else if (rating >= 26 && rating <= 50)
            {
                labelIndex = 24;
            }
            else if (rating >= 51 && rating <= 80)
            {
                labelIndex = 25;
            }
            else if (rating >= 81 && rating <= 120)
            {
                labelIndex = 26;
            }
            else if (rating >= 121 && rating <= 150)
            {
                labelIndex = 27;
            }
            else if (rating >= 151 && rating <= 175)
            {
                labelIndex = 28;
            }
            else if (rating >= 176 && rating <= 200)
            {
                labelIndex = 29;
            }
            append((ShapeData) CommandDispatcher.takeElement(labelIndex, labels), ratingText);
        }
        if (thirdValue != -1)
        {
            append(new ShapeData(thirdValue, 1), thirdText);
        }
        if (fourthValue != -1)
        {
            append(new ShapeData(fourthValue, 1), fourthText);
        }
        if (mode != -1)
        {
            int labelIndex = -1;
            // Modes 2 and 3 share label 32; any other mode leaves the index at -1.
            if (mode == 0)
            {
                labelIndex = 30;
            }
            else if (mode == 1)
            {
                labelIndex = 31;
            }
            else if (mode == 2 || mode == 3)
            {
                labelIndex = 32;
            }
            append((ShapeData) CommandDispatcher.takeElement(labelIndex, labels), modeText);
        }
        Node2 sumLabel = (Node2) CommandDispatcher.takeElement(6, labels);
        Node2 ratingLabel = (Node2) CommandDispatcher.takeElement(12, labels);
        Node2 thirdLabel = (Node2) CommandDispatcher.takeElement(10, labels);
        Node2 fourthLabel = (Node2) CommandDispatcher.takeElement(11, labels);
        Node2 modeLabel = (Node2) CommandDispatcher.takeElement(5, labels);
        applyInput(sumText, sumLabel);
        applyInput(ratingText, ratingLabel);
        applyInput(thirdText, thirdLabel);
        applyInput(fourthText, fourthLabel);
        applyInput(modeText, modeLabel);
        // The list is refreshed before the counter reads its item count, so the count matches the
        // new list.
        CommandDispatcher.refreshList((Node2) screen.slots[8], null, true);
        Node2 counterNode = (Node2) screen.slots[10];
        setItemCount(itemCount((Node2) screen.slots[8]), counterNode);
    }

    public static void update(Node2 node) {
        short type = node.kind;
        if (type != 95) {
            if (type != 20) {
                if (type != 143) {
                    if (type != 116) {
                        Node2 iter = CommandDispatcher.iterate(node);
                        while (CommandDispatcher.hasNext(iter)) {
                            Descriptor agent = ((Descriptor[]) ((Node2) iter.slots[0]).slots[1])[iter.counters[0]];
                            // Only leaving agents and phases 5 and 6 age here. A phase-1 agent's
                            // ticks must be raised elsewhere before its placement at 2 can happen.
                            if (CommandDispatcher.isLeaving(agent) || agent.slot == 5 || agent.slot == 6) {
                                agent.ticks++;
                            }
                            // Once a leaving agent has counted 10 ticks it is switched to phase 8,
                            // and the check below releases it in this same pass.
                            if (CommandDispatcher.isLeaving(agent) && 10 <= agent.ticks) {
                                agent.ticks = 0;
                                agent.slot = 8;
                            } else if (agent.slot == 5 && CommandDispatcher.extractBits(agent.kind, 5, agent.level) <= agent.ticks) {
                                agent.ticks = 0;
                                agent.slot = 6;
                            } else if (agent.slot == 6 && agent.ticks >= 2) {
                                Node2 world = getWorld();
                                attach(agent, (Node2) world.slots[1]);
                                attach(agent, (Node2) world.slots[3]);
                            } else if (agent.slot == 1 && agent.ticks >= 2) {
                                CommandDispatcher.place(agent, (Node2) getWorld().slots[1]);
                            }
                            if (8 == agent.slot) {
                                // released agents leave the list, so the iterator is not advanced
                                release(agent, getBudget());
                                continue;
                            }
                            CommandDispatcher.next(iter);
                        }
                        return;
                    }
                    // Node types 20, 143 and 116 just forward the update to a child node. Type 116
                    // then also finishes itself, or refreshes itself when its type became 163
                    // during the child update.
                    update((Node2) node.slots[2]);
                    if (node.kind != 163) {
                        CommandDispatcher.finish(node);
                        return;
                    }
                    refresh(node);
                    return;
                }
                update(getSubNode(node));
                return;
            }
            update((Node2) node.slots[4]);
            return;
        }
        // The world modifier is reset to 0 before the entries are applied, so a kind-12 entry
        // later in the list replaces it rather than stacking on the previous tick.
        CommandDispatcher.applyModifier(0, getWorld());
        // each entry packs the effect kind in bits 16-23 and its level (offset by 3) in bits 8-15
        for (int index = 0; index < node.counters[1]; index++) {
            int entry = ((int[]) node.slots[0])[index];
            switch ((byte) CommandDispatcher.extractBits(entry, 16711680, 16)) {
                case 7:
                    {
                        int amount = 0;
                        // The stored level runs 0..6 and is shifted by 3, so 3 means level 0 and
                        // falls to the default with amount 0. For example a raw level of 5 gives
                        // 2, which is +40 here.
                        switch ((byte) (-3 + CommandDispatcher.extractBits(entry, 65280, 8))) {
                            case -3:
                                amount = -50;
                                break;
                            case -2:
                                amount = -40;
                                break;
                            case -1:
                                amount = -30;
                                break;
                            case 1:
                                amount = 30;
                                break;
                            case 2:
                                amount = 40;
                                break;
                            case 3:
                                amount = 50;
                                break;
                            default:
                                break;
                        }
                        CommandDispatcher.applyEffect((byte) 0, amount, getBudget());
                        break;
                    }
                case 8:
                    CommandDispatcher.applyEffect((byte) 1, 0, getBudget());
                    break;
                case 9:
                    {
                        int amount = 0;
                        switch ((byte) (-3 + CommandDispatcher.extractBits(entry, 65280, 8))) {
                            case -3:
                                amount = -15;
                                break;
                            case -2:
                                amount = -10;
                                break;
                            case -1:
                                amount = -5;
                                break;
                            case 1:
                                amount = 5;
                                break;
                            case 2:
                                amount = 10;
                                break;
                            case 3:
                                amount = 15;
                                break;
                            default:
                                break;
                        }
                        CommandDispatcher.applyEffect((byte) 2, amount, getBudget());
                        break;
                    }
                case 10:
                    {
                        int amount = 0;
                        switch ((byte) (-3 + CommandDispatcher.extractBits(entry, 65280, 8))) {
                            case -3:
                                amount = -9;
                                break;
                            case -2:
                                amount = -6;
                                break;
                            case -1:
                                amount = -3;
                                break;
                            case 1:
                                amount = 3;
                                break;
                            case 2:
                                amount = 6;
                                break;
                            case 3:
                                amount = 9;
                                break;
                            default:
                                break;
                        }
                        CommandDispatcher.applyEffect((byte) 3, amount, getBudget());
                        break;
                    }
                case 12:
                    {
                        int amount = 0;
                        switch ((byte) (-3 + CommandDispatcher.extractBits(entry, 65280, 8))) {
                            case -3:
                                amount = -15;
                                break;
                            case -2:
                                amount = -10;
                                break;
                            case -1:
                                amount = -5;
                                break;
                            case 1:
                                amount = 5;
                                break;
                            case 2:
                                amount = 10;
                                break;
                            case 3:
                                amount = 15;
                                break;
                            default:
                                break;
                        }
                        CommandDispatcher.applyModifier(amount, getWorld());
                        break;
                    }
                default:
                    break;
            }
        }
    }

    public static boolean handleEvent(Node2 source, int event, int arg, Node2 target) {
        short type = target.kind;
        if (type != 93) {
            if (type != 108) {
                if (type != 180) {
                    if (type != 28) {
                        return false;
                    }
                    boolean handled;
                    switch (event) {
                        case -118:
                            CommandDispatcher.walkNode((Node2) null, source);
                            handled = true;
                            break;
                        case -117:
                            {
                                Node2 navigator = CommandDispatcher.getNavigator();
                                byte action = (byte) navigator.flags[10];
                                Node2 current;
                                if (action == 1) {
                                    current = (Node2) navigator.slots[5];
                                } else {
                                    current = (Node2) target.slots[4];
                                }
                                Node2 previous = current;
                                Node2 parent = null;
                                if (current != null) {
                                    // The target takes over the old node's parent only when it has
                                    // no parent of its own.
                                    if (target.parent() == null) {
                                        parent = current.parent();
                                    }
                                    if (action == 1) {
                                        CommandDispatcher.dispatchCommand(previous, -116, -1, target);
                                        navigator.slots[5] = target;
                                    } else if (action == 2) {
                                        CommandDispatcher.walkNode((Node2) null, previous);
                                    }
                                    if (parent != null) {
                                        CommandDispatcher.walkNode(parent, target);
                                    }
                                }
                                navigator.counters[1] = 0;
                                initWidget(target);
                                navigator.flags[10] = 0;
                                handled = true;
                                break;
                            }
                        case -116:
                            {
                                Node2 next;
                                // Walks the refs[4] chain from source up to target, cutting each
                                // link before notifying that node. A target not on the chain ends
                                // with a null cursor and fails.
                                for (Node2 cursor = source; cursor != target; cursor = next) {
                                    next = (Node2) cursor.slots[4];
                                    cursor.slots[4] = null;
                                    CommandDispatcher.dispatchCommand(cursor, -118, -1, next);
                                }
                                handled = true;
                                break;
                            }
                        case -115:
                            if ((Node2) target.slots[4] != null) {
                                CommandDispatcher.walkNode((Node2) null, target);
                                CommandDispatcher.dispatchCommand(source, event, arg, (Node2) target.slots[4]);
                            } else {
                                Node2 navigator = CommandDispatcher.getNavigator();
                                CommandDispatcher.dispatchCommand((Node2) navigator.slots[5], -116, -1, target);
                                navigator.slots[5] = target;
                                navigator.flags[10] = 0;
                                Node2 screen = CommandDispatcher.getNavigator();
                                Node2 top = (Node2) screen.slots[5];
                                Node2 below = (Node2) top.slots[4];
                                if (below != null) {
                                    Node2 nav = CommandDispatcher.getNavigator();
                                    nav.flags[10] = 1;
                                    initWidget(nav);
                                    CommandDispatcher.dispatchCommand((Node2) nav.slots[5], -117, -3, below);
                                } else {
                                    initWidget(screen);
                                    screen.slots[5] = null;
                                    CommandDispatcher.walkNode((Node2) null, top);
                                }
                            }
                            handled = true;
                            break;
                        default:
                            handled = false;
                            break;
                    }
                    return handled;
                }
                // Selects the first item that matches the source and notifies the target once.
                // Setting the index to the count stops the loop.
                if (-124 == event) {
                    for (int index = 0; index < target.counters[1]; index++) {
                        if (CommandDispatcher.matches(source, itemAt(index, target))) {
                            CommandDispatcher.setSelection(index, true, target);
                            CommandDispatcher.dispatchCommand(target, -111, arg, target);
                            index = target.counters[1];
                        }
                    }
                }
                return CommandDispatcher.defaultHandle(source, event, arg, target);
            }
            return CommandDispatcher.defaultHandle(source, event, arg, target);
        }
        boolean handled;
        // Events -121 to -119 only toggle when arg is 5. -121 disables and the other two enable.
        if (event >= -121 && event <= -119 && arg == 5) {
            boolean enabled;
            if (event != -121) {
                enabled = true;
            } else {
                enabled = false;
            }
            setEnabled(enabled, target);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    public static void step(Node2 node) {
        short type = node.kind;
        if (type != 51) {
            if (type != 20) {
                Node2 child = (Node2) node.slots[2];
                if (!isLocked(child) && isActive(child)) {
                    // Child state 2 is consumed: it is reset to 0 and recorded as a flag at this
                    // node's index. State 3 is moved on to 4. Both happen only while the child is
                    // unlocked and active.
                    if ((byte) child.dirty == 2) {
                        child.dirty = 0;
                        int index = CommandDispatcher.indexOf(node);
                        ((boolean[]) node.slots[0])[index] = true;
                        return;
                    }
                    if ((byte) child.dirty == 3) {
                        child.dirty = 4;
                    }
                }
                return;
            }
            Node2 effects = (Node2) node.slots[4];
            int index = 0;
            while (index < effects.counters[1]) {
                int entry = ((int[]) effects.slots[0])[index];
                // The low byte holds the remaining count plus one, so a raw 1 means 0 remaining.
                // Values above 0 are counted down by one per step. For example a raw 4 is 3
                // remaining and is repacked with 2.
                byte remaining = (byte) (CommandDispatcher.extractBits(entry, 255, 0) - 1);
                byte duration = remaining;
                if (remaining > 0) {
                    duration = (byte) (remaining - 1);
                }
                byte kind = (byte) CommandDispatcher.extractBits(entry, 16711680, 16);
                byte level = (byte) (-3 + CommandDispatcher.extractBits(entry, 65280, 8));
                boolean flagged;
                // Bit 24 marks a flagged entry. effects.ints[0] counts how many live entries carry
                // it, so it has to be decremented when one is removed below.
                if ((entry & 0x1000000) != 0) {
                    flagged = true;
                } else {
                    flagged = false;
                }
                int packed = packColor(kind, level, duration, flagged);
                ((int[]) effects.slots[0])[index] = 0;
                ((int[]) effects.slots[0])[index] = packed;
                // The repacked entry is read back, so an entry expires on the step its remaining
                // count reaches 0. Entries packed with a count already at 0 expire on their first
                // step.
                if ((byte) (CommandDispatcher.extractBits(packed, 255, 0) - 1) == 0) {
                    // expired: move the last entry into this slot and shrink the list
                    int removed = ((int[]) effects.slots[0])[index];
                    ((int[]) effects.slots[0])[index] = ((int[]) effects.slots[0])[effects.counters[1] - 1];
                    int[] entries = (int[]) effects.slots[0];
                    int[] ints = effects.counters;
                    int last = effects.counters[1] - 1;
                    ints[1] = last;
                    entries[last] = 0;
                    if ((removed & 0x1000000) != 0) {
                        effects.counters[0] = effects.counters[0] - 1;
                    }
                    continue;
                }
                index++;
            }
            // Effects are applied only after all expired entries have been removed, so an entry
            // that expires this step is not applied.
            Node2 applied = (Node2) node.slots[4];
            for (int i = 0; i < applied.counters[1]; i++) {
                CommandDispatcher.applyEntry(((int[]) applied.slots[0])[i]);
            }
            return;
        }
        step((Node2) node.slots[5]);
    }

    /**
     * Mode 0 loads an existing record store and checks it. Modes 1 and 2 allocate an empty buffer
     * of size plus the header, with every cursor placed after the header. Any other mode leaves
     * the buffer unallocated and the state untouched.
     */
    public static void initRecord(ShapeData name, byte mode, int size, boolean flag, Node2 record) {
        record.slots[1] = new byte[4];
        record.flag = mode;
        record.counters[3] = -1;
        ShapeData copy = new ShapeData(name, 1);
        record.slots[2] = copy;
        switch ((byte) record.flag) {
            case 0:
                if (record.counters[3] < 0) {
                    ShapeData storeName = (ShapeData) record.slots[2];
                    int recordSize = 0;
                    RecordStore store = null;
                    try {
                        // The size of the newest record (next id minus one) sizes the buffer. Any
                        // failure, including an empty store, leaves recordSize at 0, and then the
                        // stored size stays -1.
                        store = RecordStore.openRecordStore(CommandDispatcher.toJavaString(storeName), true);
                        recordSize = store.getRecordSize(store.getNextRecordID() - 1);
                    } catch (Throwable ignored) {}
                    // The store is closed in its own try, so a failed size query still releases
                    // the handle.
                    try {
                        if (store != null) {
                            store.closeRecordStore();
                        }
                    } catch (Throwable ignored) {}
                    if (recordSize > 0) {
                        record.counters[3] = recordSize;
                    }
                }
                record.counters[0] = record.counters[3];
                if (record.counters[0] > 0) {
                    record.slots[0] = new byte[record.counters[0]];
                }
                if ((byte[]) record.slots[0] != null) {
                    byte[] data = CommandDispatcher.loadRecord((ShapeData) record.slots[2], null, 0, false);
                    record.slots[0] = data;
                    int length;
                    if ((byte[]) record.slots[0] == null) {
                        length = -1;
                    } else {
                        record.counters[0] = ((byte[]) record.slots[0]).length;
                        record.counters[3] = record.counters[0];
                        int[] ints = record.counters;
                        int total = record.counters[0];
                        ints[2] = total;
                        int header = headerSize();
                        record.counters[1] = header;
                        length = total;
                    }
                    if (length != -1) {
                        int valid;
                        // A record no larger than its header has no body to check and is marked
                        // invalid. Otherwise the first int at offset 0 must equal the checksum of
                        // the bytes after the header.
                        if (record.counters[3] > headerSize()) {
                            // compare the checksum of the body with the one stored in the header
                            int sum = (int) crc32((byte[]) record.slots[0], headerSize(), record.counters[2] - headerSize());
                            // The read cursor is moved to 0 only to read the stored checksum, then
                            // put back after the header so later reads start at the body.
                            record.counters[1] = 0;
                            int stored = readInt(record);
                            int header = headerSize();
                            record.counters[1] = header;
                            if (sum == stored) {
                                valid = 1;
                            } else {
                                valid = 0;
                            }
                        } else {
                            valid = 0;
                        }
                        record.dirty = (short) valid;
                        return;
                    }
                }
                // State 0 means no usable record: nothing was stored, the load returned null, or
                // the checksum did not match.
                record.dirty = 0;
                return;
            case 1:
            case 2:
                {
                    int header = headerSize();
                    record.counters[0] = size + header;
                    record.slots[0] = new byte[record.counters[0]];
                    record.counters[3] = header;
                    record.counters[1] = header;
                    record.counters[2] = header;
                    record.dirty = 1;
                    break;
                }
            default:
                break;
        }
    }

    public static void drawLots(Layer target, int offsetX, int offsetY, byte category, Node2 view) {
        Node2 lots = (Node2) CommandDispatcher.getUnit(getWorld()).slots[5];
        for (int index = 0; index < lots.counters[3]; index++) {
            Slot info = ((Tracker[]) lots.slots[0])[index].bounds;
            int lotCategory;
            // Categories: 2 is the lot info's own category 2, 1 is a lot at stage 0 or 3, and 0 is
            // every other stage. Only lots whose category matches the requested one are drawn in
            // this pass.
            if (info.kind != 2) {
                byte stage = info.context.level;
                if (stage != 0 && stage != 3) {
                    lotCategory = 0;
                } else {
                    lotCategory = 1;
                }
            } else {
                lotCategory = 2;
            }
            if (category == lotCategory && isVisible(info)) {
                Node2 canvas = (Node2) view.slots[1];
                int x = info.y - offsetX;
                int y = info.offset - offsetY;
                Layer sprites = (Layer) info.view.slots[3];
                int overlay;
                if (info.kind != 2) {
                    overlay = 0;
                } else {
                    overlay = 1;
                }
                // Category-2 lots get the last frame of their sprite set drawn first as an
                // underlay.
                if (overlay != 0) {
                    moveLayer(target, sprites, sprites.getCount() - 1, x, y, canvas);
                }
                int frame;
                if (info.kind != 1) {
                    frame = info.view.counters[0];
                } else {
                    // A category-1 frame is the stage times two, shifted by one while a mode 1 or
                    // 2 task runs: +1 for mode 1, -1 for mode 2. Stage 0 with mode 2 would give -1
                    // and wraps to frame 7, for example.
                    frame = info.context.level * 2;
                    Tracker lot = info.context;
                    if (lot.node != null && ((byte) lot.node.flag == 1 || (byte) lot.node.flag == 2)) {
                        int delta;
                        if (lot.node != null && (byte) lot.node.flag == 2) {
                            delta = -1;
                        } else {
                            delta = 1;
                        }
                        frame += delta;
                        if (frame < 0) {
                            frame = 7;
                        }
                    }
                }
                moveLayer(target, sprites, frame, x, y, canvas);
            }
        }
    }

    /**
     * Loader states: 1 selects the entry, then 2 if it is cached or 3 if not. State 3 reads the
     * header and goes to 4, 4 reads all values and goes to 6. Several states can pass in one call.
     */
    public static void load(Node2 loader) {
        Node2 source = (Node2) loader.slots[0];
        CommandDispatcher.prepare(source);
        Node2 stream = (Node2) source.slots[0];
        if ((byte) loader.dirty == 1) {
            seekStream(((int[]) source.slots[2])[loader.flag], stream);
        }
        loader.slots[1] = stream;
        if ((byte) loader.dirty == 1) {
            int next;
            if (CommandDispatcher.isCached(loader)) {
                next = 2;
            } else {
                next = 3;
            }
            loader.dirty = (short) next;
        }
        // count is set only while in state 3. Entering with state 4 already set therefore reads no
        // values in this call.
        int count = 0;
        if ((byte) loader.dirty == 3) {
            // The header order is a count of entries to skip, then the value count, then the
            // extra-slot count. Each read moves the loader cursor, so this order must match the
            // stored data.
            int skipped = readInt(loader);
            for (int i = 0; i < skipped; i++) {
                CommandDispatcher.skipEntry(loader);
            }
            int total = readInt(loader);
            count = total;
            loader.counters[3] = total;
            loader.slots[3] = new Object[total];
            int extra = readInt(loader);
            loader.counters[4] = extra;
            loader.slots[4] = new Object[loader.counters[4]];
            loader.counters[2] = 0;
            loader.counters[0] = 0;
            loader.dirty = 4;
        }
        if ((byte) loader.dirty == 4) {
            while (loader.counters[0] < count) {
                ((Object[]) loader.slots[3])[loader.counters[0]] = CommandDispatcher.readObject((byte) 0, true, true, loader);
                loader.counters[0] = loader.counters[0] + 1;
            }
            loader.counters[1] = 0;
            // The extra slots are dropped once loading finishes, and the stream reference is
            // cleared after every call.
            loader.slots[4] = null;
            loader.dirty = 6;
        }
        loader.slots[1] = null;
        if (ready) {
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Returns null when count is 0 or less. Each part is a run of non-delimiters with its spaces
     * trimmed. Stops once only delimiters remain, so unused slots stay null. More words than count
     * overflow the array.
     */
    public static ShapeData[] splitText(Node2 reader, int count, Node2 owner) {
        ShapeData[] parts = null;
        if (count > 0) {
            parts = new ShapeData[count];
            ShapeData word = new ShapeData(1);
            int partIndex = 0;
            while (true) {
                // look ahead for any non-delimiter character before the end of the text
                int hasMore;
                // Character 0 ends the text. Checking this first keeps a trailing run of
                // delimiters from producing an empty part.
                if (((ShapeData) reader.slots[1]).shorts[reader.counters[0]] != 0) {
                    int pos = reader.counters[0];
                    while (true) {
                        if (((ShapeData) reader.slots[1]).shorts[pos] == 0) {
                            hasMore = 0;
                            break;
                        }
                        if (!isDelimiter(((ShapeData) reader.slots[1]).shorts[pos], reader)) {
                            hasMore = 1;
                            break;
                        }
                        pos++;
                    }
                } else {
                    hasMore = 0;
                }
                if (hasMore == 0) {
                    return parts;
                }
                ShapeData current = new ShapeData(1);
                int end = CommandDispatcher.zeroTerminatedLength(((ShapeData) reader.slots[1]).shorts);
                while (reader.counters[0] < end) {
                    ShapeData text = (ShapeData) reader.slots[1];
                    int[] ints = reader.counters;
                    int pos = reader.counters[0];
                    ints[0] = pos + 1;
                    short ch = text.shorts[pos];
                    if (!isDelimiter(ch, reader)) {
                        appendTo(CommandDispatcher.charText(ch), current);
                        continue;
                    }
                    // Leading delimiters are skipped. A delimiter ends the word only once at least
                    // one character has been collected.
                    if (CommandDispatcher.zeroTerminatedLength(current.shorts) > 0) {
                        break;
                    }
                }
                ShapeData trimmed = new ShapeData(current, 1);
                while (CommandDispatcher.zeroTerminatedLength(trimmed.shorts) > 0 && trimmed.shorts[0] == 32) {
                    deleteChars(0, 1, trimmed);
                }
                for (int last = CommandDispatcher.zeroTerminatedLength(trimmed.shorts) - 1; last >= 0 && trimmed.shorts[last] == 32; last = CommandDispatcher.zeroTerminatedLength(trimmed.shorts) - 1) {
                    deleteChars(last, 1, trimmed);
                }
                copyTo(trimmed, word);
                parts[partIndex++] = new ShapeData(word, 1);
            }
        }
        return parts;
    }

    private static void syncDefault(int property, boolean apply, Node2 source, Node2 widget) {
        if (apply) {
            short first = 0;
            short second = 0;
            if (property == 1 || property == 2 || property == 3) {
                int[] values = (int[]) source.slots[1];
                short value;
                // A nonzero source state adds the offsets in values[4] and values[5] to the base
                // pair in values[0] and values[1].
                if ((byte) source.dirty != 0) {
                    value = (short) (values[0] + values[4]);
                } else {
                    value = (short) values[0];
                }
                first = value;
                int[] sourceValues = (int[]) source.slots[1];
                if ((byte) source.dirty != 0) {
                    second = (short) (sourceValues[1] + sourceValues[5]);
                } else {
                    second = (short) sourceValues[1];
                }
            }
            switch (property) {
                case 1:
                    CommandDispatcher.setPosition(first, second, widget);
                    return;
                case 2:
                    setPair(first, second, widget);
                    return;
                case 3:
                    // Property 3 resizes around the widget's current centre. For example x 10,
                    // width 40 and new width 20 give a new x of 10+20-10 = 20.
                    CommandDispatcher.setBounds((short) (CommandDispatcher.getX(widget) + (CommandDispatcher.getWidth(widget) >> 1) - (first >> 1)),
                            (short) (CommandDispatcher.getY(widget) + (getHeight(widget) >> 1) - (second >> 1)), first, second, widget);
                    return;
                case 4:
                    {
                        short[] bounds = getBounds(source);
                        CommandDispatcher.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], widget);
                        return;
                    }
                case 5:
                    {
                        int[] values = (int[]) source.slots[1];
                        int value;
                        if ((byte) source.dirty != 0) {
                            value = values[0] + values[4];
                        } else {
                            value = values[0];
                        }
                        boolean toggled;
                        if ((value & 1) != 0) {
                            toggled = true;
                        } else {
                            toggled = false;
                        }
                        setToggle(toggled, widget);
                        return;
                    }
                default:
                    return;
            }
        }
        // With apply false the widget's current values are written back into source. Property 5
        // stores the toggle as 0 or 1 in the offset slot values[4].
        switch (property) {
            case 1:
                setMinMax(widget.flags[0], widget.flags[1], source);
                return;
            case 2:
            case 3:
                setMinMax(widget.flags[2], widget.flag, source);
                return;
            case 4:
                CommandDispatcher.storeBounds(widget.flags[0], widget.flags[1], widget.flags[2], widget.flag, source);
                return;
            case 5:
                {
                    boolean toggled = isToggled(widget);
                    int[] values = (int[]) source.slots[1];
                    int value;
                    if (toggled) {
                        value = 1;
                    } else {
                        value = 0;
                    }
                    values[4] = value;
                    return;
                }
            default:
                return;
        }
    }

    public static void updateOverlay(Node2 owner, Node2 panel) {
        // An active owner only repositions the overlay when attrs[9] is set and an overlay exists.
        // An inactive owner hides it unless another item is still active.
        if (owner.flags[7] != 0) {
            if (owner.flags[9] != 0 && (Node2) panel.slots[2] != null) {
                CommandDispatcher.walkNode((Node2) null, (Node2) panel.slots[2]);
                short width = CommandDispatcher.fitSize(CommandDispatcher.getWidth(owner), getHeight(owner))[0];
                short height = CommandDispatcher.fitSize(CommandDispatcher.getWidth(owner), getHeight(owner))[1];
                setPair(width, height, childAt(0, (Node2) panel.slots[2]));
                setPair(width, height, (Node2) panel.slots[2]);
                Node2 overlay = (Node2) panel.slots[2];
                CommandDispatcher.walkNode(childAt(0, (Node2) panel.slots[1]), overlay);
                // The overlay is lifted by half the distance between the owner's height and 16.
                // For example a height of 30 lifts it by 7.
                int offset = 16 - getHeight(owner);
                int distance = offset;
                if (offset < 0) {
                    distance = -offset;
                }
                Node2 target = (Node2) panel.slots[2];
                CommandDispatcher.setPosition(CommandDispatcher.getX(owner), (short) (CommandDispatcher.getY(owner) - distance / 2), target);
                CommandDispatcher.show((Node2) panel.slots[2]);
                return;
            }
        } else if (isConnected((Node2) panel.slots[2])) {
            // hide the overlay only when no item still needs it
            int hide = 1;
            if ((Node2) panel.slots[1] != null) {
                for (int index = 0; index < ((Node2) panel.slots[1]).counters[1]; index++) {
                    if (itemAt(index, (Node2) panel.slots[1]).flags[7] != 0) {
                        hide = 0;
                        break;
                    }
                }
            }
            if (hide != 0) {
                CommandDispatcher.walkNode((Node2) null, (Node2) panel.slots[2]);
            }
        }
    }

    private static void setupPanels(Node2 screen) {
        initPanels(screen);
        Node2 items = (Node2) ((Node2) screen.slots[7]).slots[0];
        Node2 slotTwo = (Node2) CommandDispatcher.takeElement(2, items);
        screen.slots[19] = slotTwo;
        Node2 slotThree = (Node2) CommandDispatcher.takeElement(3, items);
        screen.slots[21] = slotThree;
        Node2 slotOne = (Node2) CommandDispatcher.takeElement(1, items);
        screen.slots[23] = slotOne;
        Node2 slotFour = (Node2) CommandDispatcher.takeElement(4, items);
        screen.slots[22] = slotFour;
        // The text and label are chosen by the indices kept in ints[10] and ints[9]. Slots 21 and
        // 22 in refs must already be set before refs[9] is wired to them below.
        applyInput((ShapeData) CommandDispatcher.takeElement(screen.counters[10], (Node2) ((Node2) screen.slots[18]).slots[0]), (Node2) screen.slots[14]);
        setLabel((ShapeData) CommandDispatcher.takeElement(screen.counters[9], (Node2) ((Node2) screen.slots[17]).slots[0]), (Node2) screen.slots[21]);
        Node2 header = (Node2) CommandDispatcher.takeElement(0, (Node2) ((Node2) screen.slots[16]).slots[0]);
        screen.slots[20] = header;
        ((Node2) screen.slots[9]).slots[6] = (Node2) screen.slots[23];
        ((Node2) screen.slots[9]).slots[5] = (Node2) screen.slots[22];
    }

    /**
     * Reads a scroll list's fields from the stream in a fixed order, after the base widget fields.
     * Each read must match the order the data was written, so moving or adding a read shifts every
     * later field.
     */
    public static void readScrollList(Node2 source, Node2 list) {
        readBasicHeader(source, list);
        Node2 firstArrow = (Node2) CommandDispatcher.readObject((byte) 14, true, false, source);
        list.slots[5] = firstArrow;
        Node2 secondArrow = (Node2) CommandDispatcher.readObject((byte) 14, true, false, source);
        list.slots[6] = secondArrow;
        Node2 pane = (Node2) CommandDispatcher.readObject((byte) 12, true, false, source);
        list.slots[7] = pane;
        short vertical = (short) (CommandDispatcher.readBoolean(source) ? 1 : 0);
        list.flags[7] = vertical;
        short centered = (short) (CommandDispatcher.readBoolean(source) ? 1 : 0);
        list.flags[8] = centered;
        // The item count is stored in counters[1] and the array capacity in counters[0]. The array
        // is sized by capacity, so a count larger than capacity overflows the array in the loop
        // below.
        int count = readInt(source);
        list.counters[1] = count;
        int capacity = readInt(source);
        list.counters[0] = capacity;
        short spacing = CommandDispatcher.readShort(source);
        list.flags[9] = spacing;
        // Capacity can exceed count, which leaves spare slots that insertItem can fill later.
        list.slots[4] = new Node2[list.counters[0]];
        for (int index = 0; index < list.counters[1]; index++) {
            Node2 item = (Node2) CommandDispatcher.readObject((byte) -58, true, false, source);
            ((Node2[]) list.slots[4])[index] = item;
        }
        // Layout runs only once all items are read, since it measures the content they make up.
        layoutScrollList(list);
    }

    /**
     * Returns -1 for any stat type other than 5 to 8, and callers treat -1 as "no value".
     */
    static int computeStat(byte statType, Node2 node) {
        switch (statType) {
            case 5:
                return CommandDispatcher.getStatValue(statType, node);
            case 6:
                // Integer division truncates, so for example 10 becomes 3.
                return CommandDispatcher.getStatValue(statType, node) / 3;
            case 7:
            case 8:
                {
                    int total = 0;
                    Node2 cityData = getStage(getCityNode());
                    // Sums three zones. A zone that matches the type of node.slots[2] takes its
                    // amount and rate from that node, unless the city data flags that zone's slot.
                    // Every other zone reads from the node.slots[3] array.
                    for (int zone = 0; zone < 3; zone++) {
                        int amount;
                        int rate;
                        if ((Node2) node.slots[2] != null && zone == CommandDispatcher.getTypeId((Node2) node.slots[2])) {
                            int slot = computeOffset(zone, cityData);
                            if (!((boolean[]) cityData.slots[0])[slot]) {
                                amount = computeStat((byte) 5, (Node2) node.slots[2]);
                                rate = CommandDispatcher.getRate(statType, (Node2) ((Node2) node.slots[2]).slots[3]);
                            } else {
                                amount = computeStat((byte) 5, ((Node2[]) node.slots[3])[zone]);
                                rate = CommandDispatcher.getRate(statType, (Node2) ((Node2[]) node.slots[3])[zone].slots[3]);
                            }
                        } else {
                            amount = computeStat((byte) 5, ((Node2[]) node.slots[3])[zone]);
                            rate = CommandDispatcher.getRate(statType, (Node2) ((Node2[]) node.slots[3])[zone].slots[3]);
                        }
                        // The rate is a percentage applied with integer truncation, so an amount
                        // of 250 at rate 12 adds 30.
                        total += amount * rate / 100;
                    }
                    return total;
                }
            default:
                return -1;
        }
    }

    /**
     * With no items, this skips positioning and only invalidates and repaints.
     */
    public static void layoutScrollList(Node2 list) {
        if (list.counters[1] > 0) {
            Node2 frame = CommandDispatcher.getFrame(list);
            Node2 content = CommandDispatcher.getContent(list);
            Node2 pane = (Node2) list.slots[7];
            boolean overflows;
            // flags[7] selects the axis: non-zero scrolls vertically, zero scrolls horizontally.
            if (list.flags[7] != 0) {
                overflows = getContentHeight(content) - CommandDispatcher.getY(frame) > getHeight(pane);
            } else {
                overflows = CommandDispatcher.getContentWidth(content) - CommandDispatcher.getX(frame) > CommandDispatcher.getWidth(pane);
            }
            short offsetX = pane.flags[5];
            short offsetY = pane.flags[6];
            if (list.flags[8] != 0 && !overflows) {
                // Content fits: center it along the scrolling axis
                if (list.flags[7] != 0) {
                    // Splits the free space evenly around the content. For example, a pane height
                    // of 100, a frame y of 0 and a content height of 60 give an offset of -(100 +
                    // 0 - 60) / 2 = -20.
                    offsetY = (short) (-(getHeight(pane) + CommandDispatcher.getY(frame) - getContentHeight(content)) / 2);
                } else {
                    offsetX = (short) (-(CommandDispatcher.getWidth(pane) + CommandDispatcher.getX(frame) - CommandDispatcher.getContentWidth(content)) / 2);
                }
            } else if (list.flags[7] != 0) {
                // When the content overflows, or centering is off, the pane follows the frame's
                // position on the scrolling axis.
                offsetY = CommandDispatcher.getY(frame);
            } else {
                offsetX = CommandDispatcher.getX(frame);
            }
            pane.flags[5] = offsetX;
            pane.flags[6] = offsetY;
            // Both offsets are written back even though only one axis changed, so the other axis
            // keeps the pane's previous value.
            applyScroll(pane);
        }
        clearSlots(list);
        CommandDispatcher.repaint(list);
    }

    /**
     * Maps the item's kind to the next action. Kinds not listed fall through to handleDefault,
     * whose result decides whether the action counts as handled.
     */
    public static boolean handleMenuAction(Node2 node) {
        Controller item = (Controller) ((Node2) node.slots[3]).slots[3];
        boolean handled;
        switch (item.type) {
            case 0:
                {
                    int nextAction;
                    // Kind 0 picks its action from the game's mode, so the same item leads to
                    // different screens in alt mode.
                    if (!isAltMode(getGame())) {
                        nextAction = 19;
                    } else {
                        nextAction = 16;
                    }
                    CommandDispatcher.setNextAction((byte) nextAction, item);
                    handled = true;
                    break;
                }
            case 3:
                CommandDispatcher.setNextAction((byte) 12, item);
                handled = true;
                break;
            case 9:
                CommandDispatcher.setNextAction((byte) 22, item);
                handled = true;
                break;
            case 12:
                CommandDispatcher.setNextAction((byte) 16, item);
                handled = true;
                break;
            case 17:
                CommandDispatcher.setNextAction((byte) 23, item);
                handled = true;
                break;
            case 18:
                CommandDispatcher.setNextAction((byte) 0, item);
                handled = true;
                break;
            case 19:
                CommandDispatcher.setNextAction((byte) 20, item);
                handled = true;
                break;
            case 20:
                CommandDispatcher.setNextAction((byte) 14, item);
                handled = true;
                break;
            case 21:
                CommandDispatcher.setNextAction((byte) 27, item);
                handled = true;
                break;
            case 22:
                CommandDispatcher.setNextAction((byte) 7, item);
                handled = true;
                break;
            case 25:
                CommandDispatcher.setNextAction((byte) 9, item);
                handled = true;
                break;
            case 30:
                CommandDispatcher.setNextAction((byte) 24, item);
                handled = true;
                break;
            default:
                handled = CommandDispatcher.handleDefault(item);
                break;
        }
        return handled;
    }

    /**
     * Places the panel's items in one column inside the content child, with spacing pixels between
     * rows, then restores the selection.
     */
    public static void layoutColumn(Node2 panel, int spacing, int selection) {
        Node2 content = childAt(0, panel);
        Node2 footer = childAt(1, panel);
        Node2 footerFirst = childAt(0, footer);
        Node2 footerSecond = childAt(1, footer);
        short width = CommandDispatcher.getWidth(panel);
        short height = getHeight(panel);
        // Reserves 20 pixels of the panel height before the items fit in.
        int available = height - 20;
        short footerHeight = getHeight(footer);
        panel.slots[5] = footerSecond;
        panel.slots[6] = footerFirst;
        // The content child becomes the list's pane.
        panel.slots[7] = content;
        int count = panel.counters[1];
        // Every row is assumed to be as tall as item 0.
        short itemHeight = getHeight(itemAt(0, panel));
        if (count * itemHeight + (count - 1) * spacing > available) {
            // Not all items fit: shrink to whole rows and move the footer to the bottom
            int step = itemHeight + spacing;
            // Reserves 14 more pixels and rounds down to whole rows. For example, a height of 120
            // gives 100 available; with an item height of 18 and spacing of 2 the step is 20, so
            // (100 - 14) / 20 * 20 = 80.
            available = (available - 14) / step * step;
            CommandDispatcher.setPosition(CommandDispatcher.getX(footer), (short) (height - footerHeight), footer);
        }
        setPair(width, (short) available, content);
        int y = 0;
        for (int index = 0; index < count; index++) {
            Node2 item = itemAt(index, panel);
            CommandDispatcher.setPosition((short) 0, (short) y, item);
            CommandDispatcher.walkNode(content, item);
            y += itemHeight + spacing;
        }
        // Runs after the items are positioned so the scroll layout measures their final extent.
        layoutScrollList(panel);
        CommandDispatcher.setSelection(selection, false, panel);
    }

    /**
     * Routes the event by node type. Types 116 and 143 recurse into child nodes, and any unknown
     * type clears the event state and counts counters[1] down, never below zero.
     */
    public static void dispatchEvent(Descriptor event, Node2 node) {
        short type = node.kind;
        if (type != 20) {
            if (type != 144) {
                if (type != 143) {
                    if (type != 116) {
                        event.state = 0;
                        event.hold = 0;
                        if (node.counters[1] > 0) {
                            node.counters[1] = node.counters[1] - 1;
                        }
                        return;
                    }
                    dispatchEvent(event, (Node2) node.slots[4]);
                    dispatchEvent(event, (Node2) node.slots[2]);
                    return;
                }
                dispatchEvent(event, getStatsPanel(node));
                // Recomputes all five levels from the event's tile type after the stats panel
                // handles the event.
                for (int level = 0; level < 5; level++) {
                    Node2 panel = getStatsPanel(node);
                    Node2 source = (Node2) node.slots[0];
                    setValueAt((byte) level, getOffsetCell(CommandDispatcher.getTileType(event), (byte) level, source), panel);
                }
                return;
            }
            CommandDispatcher.handlePointer(event.colX, event.rowY, getEventCode(event), false, node);
            return;
        }
        Controller item = (Controller) node.slots[3];
        // Menu items only react when their kind is 27 and the event is accepted.
        if (item.type != 27) {
            return;
        }
        if (isEventAccepted(event)) {
            CommandDispatcher.activate(item);
        }
    }

    /**
     * Returns -1 when an item has no icon, including kind 16 when neither rate matches the item's
     * index.
     */
    public static int getActionIcon(Controller item) {
        switch (item.type) {
            case 0:
                {
                    int icon;
                    if (hasPrimaryMode(getGame())) {
                        icon = 0;
                    } else {
                        icon = 1;
                    }
                    return icon;
                }
            case 2:
                return 3;
            case 3:
                return 4;
            case 8:
                return (byte) ((Node2) CommandDispatcher.getDataNode(getCityNode()).slots[0]).dirty;
            case 11:
                return 1;
            case 12:
                return 34;
            case 14:
                return 33;
            case 16:
                {
                    Node2 game = getGame();
                    byte index = item.state;
                    int icon;
                    if (CommandDispatcher.getRate(24, game) == index) {
                        icon = 31;
                    } else if (CommandDispatcher.getRate(25, game) == index) {
                        icon = 32;
                    } else {
                        icon = -1;
                    }
                    return icon;
                }
            case 20:
                return 2;
            case 23:
                return 1;
            case 24:
                return getProfileIcon(getProfile());
            case 26:
                return getProfileIcon(CommandDispatcher.getDefaultProfile());
            default:
                return -1;
        }
    }

    /**
     * Maps an input code to a slot and returns 40 for any unlisted code. Codes 193 to 195 and 203
     * to 205 both map to slots 0 to 2, and each group of four listed codes shares one slot.
     */
    private static byte mapCodeToSlot(int code) {
        byte slot = 40;
        if (193 <= code && code <= 195) {
            slot = (byte) (0 + code - 193);
        } else if (97 == code) {
            slot = 3;
        } else if (95 == code) {
            slot = 5;
        } else if (100 == code) {
            slot = 6;
        } else if (98 == code) {
            slot = 4;
        } else if (196 <= code && code <= 202) {
            slot = (byte) (7 + code - 196);
        } else if (code != 2 && code != 10 && code != 30 && code != 35) {
            if (code != 0 && code != 4 && code != 28 && code != 34) {
                if (code != 3 && code != 7 && code != 31 && code != 33) {
                    if (code != 1 && code != 9 && code != 29 && code != 32) {
                        if (36 <= code && code <= 39) {
                            slot = (byte) (20 + code - 36);
                        } else if (40 <= code && code <= 41) {
                            slot = (byte) (18 + code - 40);
                        } else if (42 <= code && code <= 45) {
                            slot = (byte) (24 + code - 42);
                        } else if (203 <= code && code <= 205) {
                            slot = (byte) (0 + code - 203);
                        }
                    } else {
                        slot = 15;
                    }
                } else {
                    slot = 16;
                }
            } else {
                slot = 14;
            }
        } else {
            slot = 17;
        }
        return slot;
    }

    public static void buildVersionLabel(Node2 node) {
        ShapeData label = new ShapeData(1);
        appendTo((ShapeData) CommandDispatcher.takeElement(6, (Node2) node.slots[4]), label);
        // The same dot object is appended twice, so it must not be changed between the two
        // appends.
        ShapeData dot = new ShapeData(toNullTerminated("."), 1);
        ShapeData version = new ShapeData((byte) 1, 1);
        appendTo(dot, version);
        appendTo(new ShapeData((byte) 35, 1), version);
        appendTo(dot, version);
        appendTo(new ShapeData((short) 1, 1), version);
        ShapeData fullVersion = new ShapeData(version, 1);
        // Mark the label when the built-in version differs from the descriptor's version
        if (!CommandDispatcher.sameContent(fullVersion, new ShapeData(readAppProperty(toNullTerminated("MIDlet-Version")), 1))) {
            appendTo(toNullTerminated("-Error"), fullVersion);
        }
        appendTo(fullVersion, label);
        appendTo((ShapeData) CommandDispatcher.takeElement(7, (Node2) node.slots[4]), label);
        CommandDispatcher.setText((Node2) node.slots[8], label, true);
        Node2 target = (Node2) node.slots[10];
        alignTo(getLabelNode((Node2) node.slots[8]), target);
    }

    /**
     * Stores the tab before anything else, because the steps that follow read it back from
     * flags[2]. Tabs 3, 4 and 5 also reset their own counter.
     */
    public static void selectTab(byte tab, Node2 panel) {
        panel.flags[2] = tab;
        if (tab == 5 || tab == 3 || tab == 4) {
            ((int[]) panel.slots[8])[(byte) panel.flags[2]] = 0;
        }
        ((Node2) panel.slots[0]).counters[1] = 0;
        Config cursor = getCursor();
        Descriptor pointer = cursor.config;
        boolean isThirdTab = (byte) panel.flags[2] == 3;
        boolean isFourthTab = (byte) panel.flags[2] == 4;
        // Mode 2 means the cursor points at a tile. Otherwise tile type 46 and coordinates -1 are
        // passed as the no-tile values.
        boolean hasTile = 2 == cursor.mode;
        byte tileType;
        if (hasTile) {
            tileType = CommandDispatcher.getTileType(pointer);
        } else {
            tileType = 46;
        }
        short tileX;
        if (hasTile) {
            tileX = pointer.colX;
        } else {
            tileX = -1;
        }
        short tileY;
        if (hasTile) {
            tileY = pointer.rowY;
        } else {
            tileY = -1;
        }
        refreshTab((Node2) panel.slots[0], (byte) panel.flags[2], isThirdTab, isFourthTab, hasTile, tileType, tileX, tileY, panel);
    }

    /**
     * Formats a number for display; values from 10000 on are shown in thousands
     * with a language-dependent separator and suffix.
     */
    public static ShapeData formatNumber(int value) {
        ShapeData text = new ShapeData(1);
        int separator = 46;
        int suffix = 75;
        // The language variant sets the separator and suffix; variants 9 and 11 change only the
        // separator.
        switch (((Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[8]).flag) {
            case 5:
                separator = 44;
                suffix = 84;
                break;
            case 9:
            case 11:
                separator = 44;
                break;
            default:
                break;
        }
        int magnitude = value;
        // The leading part keeps the sign; the tenths digit comes from the magnitude.
        if (value < 0) {
            magnitude = -value;
        }
        if (magnitude < 10000) {
            appendTo(new ShapeData(value, 1), text);
        } else if (magnitude < 100000) {
            appendTo(new ShapeData(value / 1000, 1), text);
            ShapeData remainder = new ShapeData(magnitude % 1000, 1);
            if (CommandDispatcher.zeroTerminatedLength(remainder.shorts) == 3) {
                appendTo(CommandDispatcher.charText((short) separator), text);
                appendTo(CommandDispatcher.charText(remainder.shorts[0]), text);
            }
            appendTo(CommandDispatcher.charText((short) suffix), text);
        } else {
            appendTo(new ShapeData(value / 1000, 1), text);
            appendTo(CommandDispatcher.charText((short) suffix), text);
        }
        return text;
    }

    /**
     * Writes the ids that follow {@code id} into {@code result} and returns how many were written.
     */
    public static int getFollowUpIds(int id, int[] result, short kind, Node2 node) {
        int count = 0;
        switch (id) {
            case -2139389784:
            case -2139225943:
                count = 1;
                result[0] = -2139553625;
                break;
            case 65538:
                count = 1;
                result[0] = 98307;
                break;
            case 196614:
            case 229383:
                count = 1;
                result[0] = 163845;
                break;
            case 262152:
            case 294921:
            case 327690:
                count = 1;
                result[0] = 229383;
                break;
            case 458766:
                count = 1;
                result[0] = 425997;
                break;
            case 589842:
            case 622611:
            case 655380:
                count = 1;
                result[0] = 458766;
                break;
            case 2490444:
            case 2523213:
            case 2555982:
                result[0] = 2588751;
                result[1] = 2621520;
                result[2] = 2654289;
                count = 4;
                result[3] = 2687058;
                break;
            case 2818134:
                count = 1;
                // This case returns a value taken from the node rather than a fixed id.
                result[0] = node.counters[0];
                break;
            case 4423815:
            case 4522122:
                result[0] = 7340256;
                result[1] = -2139553625;
                result[2] = -2139225943;
                count = 4;
                result[3] = 65538;
                break;
            case 4456584:
            case 4587660:
            case 4620429:
            case 4653198:
            case 4685967:
            case 4718736:
            case 4849812:
            case 4882581:
            case 7078104:
            // The window over the map (kind 76): #217 over the city, #218 at a scenario's start.
            case 7110873:
            case 7143642:
            case 5308578:
            case 5439654:
                result[0] = 7340256;
                result[1] = -2139553625;
                result[2] = -2139225943;
                count = 4;
                result[3] = 65538;
                break;
            case 4489353:
                result[0] = 7340256;
                count = 2;
                result[1] = 65538;
                break;
            case 4554891:
                result[0] = 7340256;
                result[1] = -2139553625;
                result[2] = -2139225943;
                result[3] = 65538;
                count = 5;
                result[4] = 2162754;
                break;
            case 4751505:
            case 4784274:
            case 5275809:
                result[0] = 7340256;
                result[1] = -2139553625;
                result[2] = -2139389784;
                result[3] = 5111964;
                result[4] = 1835064;
                count = 6;
                result[5] = 2162754;
                break;
            case 4980888:
            case 5013657:
            case 5046426:
            case 5079195:
            case 5210271:
            case 5243040:
                result[0] = 7340256;
                result[1] = -2139389784;
                result[2] = 5111964;
                count = 4;
                result[3] = 1835064;
                break;
            case 5111964:
                result[0] = 98307;
                count = 2;
                result[1] = 2162754;
                break;
            case 5177502:
                result[0] = 7340256;
                result[1] = -2139225943;
                count = 3;
                result[2] = 5111964;
                break;
            case 5341347:
            case 5374116:
            case 5406885:
                count = 1;
                result[0] = 7340256;
                break;
            case 7340256:
                {
                    count = 1;
                    int next = 360459;
                    if (kind == 20) {
                        next = 393228;
                    }
                    result[0] = next;
                    break;
                }
            default:
                break;
        }
        return count;
    }

    /**
     * Hides the item and shifts the later items up one place. Items are repositioned at index *
     * itemHeight, which assumes equal heights and no spacing.
     */
    public static void removeItem(Node2 list, int index) {
        setFlagValue(false, ((Node2[]) list.slots[4])[index]);
        int count = list.counters[1];
        short itemHeight = getHeight(((Node2[]) list.slots[4])[index]);
        for (; index < count - 1; index++) {
            ((Node2[]) list.slots[4])[index] = ((Node2[]) list.slots[4])[index + 1];
            CommandDispatcher.setPosition((short) 0, (short) (index * itemHeight), ((Node2[]) list.slots[4])[index]);
        }
        // The array length is left unchanged; only the count drops.
        list.counters[1] = count - 1;
        clearSlots(list);
        CommandDispatcher.repaint(list);
    }

    /**
     * Registers the screen as the active view's first slot and sizes it to the context bounds
     * before registering its slots.
     */
    public static void initScreen(Node2 screen) {
        initWidget(screen);
        screen.flags[4] = -1;
        screen.slots[7] = new short[26];
        screen.counters[1] = 0;
        screen.flags[9] = 1;
        screen.flags[10] = 0;
        screen.slots[8] = new short[2];
        Node2 child = new Node2(159);
        screen.slots[6] = child;
        activeView2.slots[0] = screen;
        screen.slots[4] = screen;
        short[] bounds = context.bounds;
        CommandDispatcher.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], screen);
        registerSlot(22, 6, screen);
        registerSlot(23, 6, screen);
        registerSlot(20, 5, screen);
        registerSlot(24, 5, screen);
        registerSlot(25, 6, screen);
    }

    /**
     * Clears the old arrows first so that arrows from the previous position never stay on screen.
     */
    public static void updateMapView(boolean redraw, boolean hideArrows, boolean instant, Node2 node) {
        Config cursor = getCursor();
        Particle view = (Particle) ((Node2) node.slots[10]).slots[9];
        int column = CommandDispatcher.getTileX(cursor);
        int row = CommandDispatcher.getTileY(cursor);
        int size = CommandDispatcher.getSize(cursor);
        CommandDispatcher.clearArrows(view);
        if (!hideArrows) {
            // The cursor area covers size tiles ending at column and row, so the corners are
            // sampled just outside it.
            int left = column - (size - 1);
            int top = row - (size - 1);
            Node2 map = (Node2) getCityNode().slots[4];
            int topLeft = getTileAt(left, top, (byte) 0, map);
            int right = column + 1;
            int topRight = getTileAt(right, top, (byte) 1, map);
            int bottom = row + 1;
            int bottomRight = getTileAt(right, bottom, (byte) 2, map);
            int bottomLeft = getTileAt(left, bottom, (byte) 3, map);
            // A tile value below 8 counts as open. An arrow appears only on a diagonal whose two
            // ends differ, and it points from the open end.
            boolean topLeftOpen = topLeft < 8;
            boolean topRightOpen = topRight < 8;
            boolean bottomRightOpen = bottomRight < 8;
            boolean bottomLeftOpen = bottomLeft < 8;
            // Show an arrow on each diagonal whose two corners differ
            if (topLeftOpen != bottomRightOpen) {
                int arrow;
                if (topLeftOpen) {
                    arrow = 0;
                } else {
                    arrow = 2;
                }
                CommandDispatcher.showArrow((byte) arrow, view);
            }
            if (topRightOpen != bottomLeftOpen) {
                int arrow;
                if (topRightOpen) {
                    arrow = 1;
                } else {
                    arrow = 3;
                }
                CommandDispatcher.showArrow((byte) arrow, view);
            }
        }
        CommandDispatcher.startMotion(column, row, size, redraw, hideArrows, instant, view);
    }

    /**
     * Returns 1 for text shorter than two characters or an unknown language.
     */
    public static short parseLanguage(ShapeData locale) {
        if (CommandDispatcher.zeroTerminatedLength(locale.shorts) < 2) {
            return 1;
        }
        toLowerCase(locale);
        byte[] separators = new byte[3];
        separators[0] = 32;
        separators[1] = 95;
        separators[2] = 45;
        // Only the first space, underscore and hyphen are removed, one of each.
        for (int index = 0; index < 3; index++) {
            int position = CommandDispatcher.indexOf((short) separators[index], 0, locale);
            if (position != -1) {
                deleteChars(position, 1, locale);
            }
        }
        // "menu" is checked before the text is cut to two characters, since cutting would lose it.
        if (CommandDispatcher.sameContent(toNullTerminated("menu"), locale)) {
            return 2;
        }
        copyTo(CommandDispatcher.substring(0, 2, locale), locale);
        if (CommandDispatcher.sameContent(toNullTerminated("cs"), locale)) {
            return 3;
        }
        if (CommandDispatcher.sameContent(toNullTerminated("en"), locale)) {
            return 6;
        }
        if (CommandDispatcher.sameContent(toNullTerminated("pl"), locale)) {
            return 17;
        }
        if (CommandDispatcher.sameContent(toNullTerminated("pt"), locale)) {
            return 18;
        }
        if (CommandDispatcher.sameContent(toNullTerminated("ru"), locale)) {
            return 20;
        }
        if (CommandDispatcher.sameContent(toNullTerminated("tr"), locale)) {
            return 23;
        }
        // "pb" maps to the same value as "pt".
        if (CommandDispatcher.sameContent(toNullTerminated("pb"), locale)) {
            return 18;
        }
        return 1;
    }

    /**
     * Loads the preview on demand. Returns false while the resource is not ready, so the caller
     * retries until it is.
     */
    public static boolean loadPreview(int index, Node2 node) {
        int resourceId = adjustPacked(1376298, index);
        if ((Node2) node.slots[16] == null || resourceId != CommandDispatcher.getTypeId((Node2) node.slots[16])) {
            // The old preview is detached and released before a new one loads, so two are never
            // held at once.
            if ((Node2) node.slots[16] != null) {
                if ((Node2) node.slots[20] != null) {
                    CommandDispatcher.walkNode((Node2) null, (Node2) node.slots[20]);
                    node.slots[20] = null;
                }
                CommandDispatcher.releaseChildren((Node2) node.slots[16]);
                node.slots[16] = null;
            }
            Node2 loaded = CommandDispatcher.buildNode(resourceId);
            node.slots[16] = loaded;
        }
        if (isPure((Node2) node.slots[16])) {
            Node2 preview = (Node2) CommandDispatcher.takeElement(0, (Node2) ((Node2) node.slots[16]).slots[0]);
            node.slots[20] = preview;
            CommandDispatcher.walkNode((Node2) node.slots[22], (Node2) node.slots[20]);
            return true;
        }
        return false;
    }

    /**
     * Caches the last shown values in node.slots[2] at indexes 5 to 9, so only changed entries are
     * redrawn.
     */
    public static void refreshStats(Node2 node) {
        int total = computeStat((byte) 5, getStatsPanel(getCityNode()));
        boolean changed = total != ((int[]) node.slots[2])[5];
        if (changed) {
            showAmount(total, (Node2) node.slots[0]);
            ((int[]) node.slots[2])[5] = total;
        }
        for (int statType = 6; statType <= 9; statType++) {
            int amount = computeStat((byte) statType, getStatsPanel(getCityNode()));
            // A changed total, or a total of 0, forces every entry to redraw.
            if (changed || amount != ((int[]) node.slots[2])[statType] || total == 0) {
                Node2 display = (Node2) node.slots[0];
                byte entry = (byte) statType;
                if (amount == -1) {
                    setLabel(new ShapeData(1), (Node2) display.slots[12]);
                } else {
                    // Entry text is stored at statType - 1, so stat 6 goes to position 5.
                    setEntryText((Node2[]) display.slots[8], entry - 1, CommandDispatcher.formatEntry((ShapeData) display.slots[9], amount));
                }
                ((int[]) node.slots[2])[statType] = amount;
            }
        }
    }

    /**
     * The index must be between 0 and the current count, and the array needs room for count + 1
     * items. Later items move down one place and are repositioned at equal heights.
     */
    public static void insertItem(Node2 list, Node2 item, int index) {
        setFlagValue(true, item);
        int count = list.counters[1];
        list.counters[1] = count + 1;
        short itemHeight = getHeight(item);
        for (int position = count; position > index; position--) {
            ((Node2[]) list.slots[4])[position] = ((Node2[]) list.slots[4])[position - 1];
            CommandDispatcher.setPosition((short) 0, (short) (position * itemHeight), ((Node2[]) list.slots[4])[position]);
        }
        ((Node2[]) list.slots[4])[index] = item;
        CommandDispatcher.setPosition((short) 0, (short) (index * itemHeight), item);
        clearSlots(list);
        CommandDispatcher.repaint(list);
    }

	private static void refreshTree(Node2 parent) {
		switch (parent.kind) {
		case 52:
			for (int i = 0; i < ((boolean[])parent.slots[0]).length; i++) {
				((boolean[])parent.slots[0])[i] = false;
			}
			parent.flag = 0;
			parent.dirty = 10;
			break;
		case 89: {
			refreshTree((Node2)parent.slots[10]);
			break;
		}
		default:
			resetChild(((Node2[])parent.slots[3])[0]);
			refreshTree((Node2)parent.slots[2]);
			parent.slots[16] = null;
			Node2 node = new Node2(1);
			parent.slots[16] = node;
			CommandDispatcher.resetBuffer(false, (Node2)parent.slots[17]);
			parent.slots[5] = null;
			parent.slots[5] = new Node2((Node2)parent.slots[17], 51);
			break;
		}
	}

	public static void bindTree(final Node2 type, final Node2 root) {
		Node2 n;
		if (root.kind != 124) {
			root.slots[2] = type;
			bindTree(type, (Node2)root.slots[0]);
			n = (Node2)root.slots[1];
			chooseStyle(CommandDispatcher.getCount(type), n);
			return;
		}
		root.slots[6] = type;
		switch (CommandDispatcher.getCount(type)) {
		case 0: {
			n = CommandDispatcher.buildNode(589842);
			break;
		}
		case 2: {
			n = CommandDispatcher.buildNode(655380);
			break;
		}
		default: {
			n = CommandDispatcher.buildNode(622611);
			break;
		}
		}
		root.slots[4] = n;
		Node2 n3 = CommandDispatcher.buildNode(425997);
		root.slots[3] = n3;
		for (Node n2 = (Node)((Node2)((Node2)root.slots[6]).slots[7]).slots[0]; n2 != null; n2 = n2.next) {
			CommandDispatcher.addChild(CommandDispatcher.positionParts(n2.item), root);
		}
	}

	public static void applyInput(final ShapeData shapeData, final Node2 root) {
		if (root.kind != 167) {
			root.slots[2] = shapeData;
			root.counters[0] = CommandDispatcher.zeroTerminatedLength(((ShapeData)root.slots[2]).shorts);
			breakLines(root);
			short i;
			// The condition can never be true, so the value stored in flags 6 is always 0.
			if (0 >= root.flags[7] && root.flags[7] > 0) {
				i = (short)(root.flags[7] - 1);
			}
			else {
				i = 0;
			}
			root.flags[6] = i;
			clearSlots(root);
			return;
		}
		applyInput(shapeData, getNthChild(0, (Node2)root.slots[0]));
	}

	// Clips the node's rectangle against every clipping ancestor and applies it when the chain reaches the root.
	public static void clearSlots(final Node2 root) {
		final Layer layer = context;
		Node2 node = root;
		short x = CommandDispatcher.getX(node);
		short y = CommandDispatcher.getY(node);
		short width = CommandDispatcher.getWidth(node);
		short height = getHeight(node);
		Node2 parent = node.getParent();
		if (parent != null) {
			for (; parent != null; parent = parent.getParent()) {
				if (!isConnected(parent)) {
					return;
				}
				short parentX = CommandDispatcher.getX(parent);
				short parentY = CommandDispatcher.getY(parent);
				short parentWidth = CommandDispatcher.getWidth(parent);
				short parentHeight = getHeight(parent);
				// Child coordinates are relative to the parent, so the parent's origin is added
				// and its scroll offsets in flags 5 and 6 are taken away.
				x = (short)(x + CommandDispatcher.getX(parent) - parent.flags[5]);
				y = (short)(y + CommandDispatcher.getY(parent) - parent.flags[6]);
				// Only ancestors with flag 3 set clip; the others just shift the origin.
				if (parent.flags[3] != 0) {
					// The edges are computed as int so that adding a width to a coordinate cannot
					// overflow short before clamping.
					int parentRight = parentX + parentWidth;
					int right = x + width;
					int parentBottom = parentY + parentHeight;
					int bottom = y + height;
					if (parentX > x) {
						x = parentX;
					}
					if (parentY > y) {
						y = parentY;
					}
					if (parentRight < right) {
						right = parentRight;
					}
					if (parentBottom < bottom) {
						bottom = parentBottom;
					}
					width = (short)(right - x);
					height = (short)(bottom - y);
					// An empty intersection at any level means nothing is visible, so no clip is
					// set.
					if (width <= 0) {
						return;
					}
					if (height <= 0) {
						return;
					}
				}
				node = parent;
			}
			// The clip is applied only when the chain ends at the root node, so a detached subtree
			// sets nothing.
			if (CommandDispatcher.getRoot() != node) {
				return;
			}
			CommandDispatcher.placeRectangle(x, y, width, height, layer);
			return;
		}
		if (node == CommandDispatcher.getRoot()) {
			CommandDispatcher.placeRectangle(x, y, width, height, layer);
		}
	}

	public static void handleTile(final Tile tile) {
		switch (tile.kind) {
		case 1: {
			CommandDispatcher.buildCalendar(tile);
			break;
		}
		case 2: {
			CommandDispatcher.buildCalendar(tile);
			if (CommandDispatcher.isTileActive(tile)) {
				final Node2 node = getSharedNode();
				resolveCell(tile.count, tile.cursor, false, node);
			}
			break;
		}
		default: {
			if (tile.mode != 2) {
				CommandDispatcher.buildCalendar(tile);
				final Node2 currentNode = getRootNode();
				int n;
				// This branch is only reached when mode is not 2, so this test is always false and
				// the delta is 1 or -1.
				if (tile.mode == 2) {
					n = 0;
				}
				else if (matchesFlag(tile)) {
					n = 1;
				}
				else {
					n = -1;
				}
				final Node2 node = (Node2)((Node2)currentNode.slots[5]).slots[2];
				node.counters[0] = node.counters[0] + n;
			}
			break;
		}
		}
	}

	public static void releaseNode(final Node2 root) {
		if ((Node2)root.slots[1] != null) {
			removeFromMenu((Node2)root.slots[1]);
		}
		((Node2)root.slots[6]).slots[0] = null;
		((Node2)root.slots[5]).slots[0] = null;
		if ((Node2)root.slots[7] != null) {
			CommandDispatcher.walkNode((Node2)null, (Node2)root.slots[7]);
			root.slots[7] = null;
		}
		// Counter 0 gives how many entries of the array in slot 2 are in use; entries beyond it
		// are not touched.
		for (int i = 0; i < root.counters[0]; ++i) {
			((Node2[])root.slots[2])[i].release2();
		}
		if ((Node2)root.slots[4] != null) {
			CommandDispatcher.releaseChildren((Node2)root.slots[3]);
			root.slots[4] = null;
		}
	}

	// Reads a big-endian int from the node's source.
	public static int readInt(final Node2 root) {
		switch (root.kind) {
		case 23: {
			// The low half is masked so its sign bits do not overwrite the high half.
			return CommandDispatcher.readShort(root) << 16 | CommandDispatcher.readShort(root) & 0xFFFF;
		}
		case 11: {
			final byte[] array = (byte[])root.slots[0];
			readStream(array, 0, 4, root);
			// Each byte is masked to 0..255 before shifting so a negative byte does not spread
			// sign bits into the higher bytes.
			return (array[0] & 0xFF) << 24 | (array[1] & 0xFF) << 16 | (array[2] & 0xFF) << 8 | (array[3] & 0xFF);
		}
		case 158: {
			return readInt((Node2)root.slots[1]);
		}
		default: {
			final byte[] array2 = (byte[])root.slots[0];
			final int n14 = root.counters[1];
			final int value = (array2[n14] & 0xFF) << 24 | (array2[n14 + 1] & 0xFF) << 16 | (array2[n14 + 2] & 0xFF) << 8 | (array2[n14 + 3] & 0xFF);
			// The cursor moves past the four bytes only after they are read; no bounds check is
			// made, so fewer than four bytes remaining throws.
			root.counters[1] = root.counters[1] + 4;
			return value;
		}
		}
	}

	public static void setFlagState(final boolean b, final Node2 root) {
		// Nothing is done when the flag already matches, so repeated calls with the same value
		// send no events.
		if (root.flags[7] != (b ? 1 : 0)) {
			root.flags[7] = (short)(b ? 1 : 0);
			if (b) {
				toggleSelection(root.counters[1], true, root);
				final short[] array = (short[])root.slots[8];
				final short[] computeOffset = CommandDispatcher.computeOffset(CommandDispatcher.getWidth(root), getHeight(root));
				array[0] = computeOffset[0];
				array[1] = computeOffset[1];
				CommandDispatcher.handleEvent(root);
				return;
			}
			if (root.kind != 89) {
				return;
			}
			final Node2 node = (Node2)CommandDispatcher.getRoot().slots[4];
			if (node != null) {
				CommandDispatcher.dispatchCommand(root, 2, 0, node);
			}
		}
	}

	public static void relinkSlots(final Node2 root) {
		if ((Node2)root.slots[7] != null) {
			((Node2)root.slots[6]).slots[0] = (Node2)CommandDispatcher.takeElement(1, (Node2)root.slots[4]);
			((Node2)root.slots[5]).slots[0] = (Node2)CommandDispatcher.takeElement(2, (Node2)root.slots[4]);
			CommandDispatcher.walkNode((Node2)root.slots[1], (Node2)root.slots[7]);
		}
		for (int i = 0; i < root.counters[0]; ++i) {
			((Node2[])root.slots[2])[i].run2();
		}
	}

	public static void updateSlotCount(final Node2 root) {
		final int n = CommandDispatcher.getCount((Node2)root.slots[2]);
		((Node2[])root.slots[3])[n] = null;
		((Node2[])root.slots[3])[n] = new Node2((Node2)root.slots[2], 116);
		final Node2 node = (Node2)((Node2)CommandDispatcher.getRoot().slots[10]).slots[16];
		node.counters[2] = node.counters[2] + ((Node2)getParentX(getCurrentNode()).slots[2]).counters[0];
	}

	public static boolean canProceed(final Node2 root) {
		if ((byte)root.dirty == 6) {
			CommandDispatcher.updateMode(((Layout[])((Node2)CommandDispatcher.getRoot().slots[10]).slots[10])[14]);
			return false;
		}
		if (!((Layout[])((Node2)CommandDispatcher.getRoot().slots[10]).slots[10])[14].dirty) {
			for (int i = 0; i < 12; ++i) {
				if (isAllowed((byte)i, root) && !isSatisfied((byte)i, root)) {
					return false;
				}
			}
		}
		return true;
	}

	// Moves the stream to an absolute position, reopening the containing block when needed.
	public static void seekStream(final int n, final Node2 root) {
		if (root.kind != 23) {
			// Block count is derived from the total size; for a position at or past the end it
			// lands in the last block. Example: size 1000, block size 256 gives block 3 and offset
			// 1000 - 768 = 232, the end of the data.
			final int size = CommandDispatcher.getSize(root);
			final int blockSize = root.counters[3];
			int n2;
			int n3;
			if (n >= size) {
				n3 = (size - 1) / blockSize;
				n2 = size - n3 * blockSize;
			}
			else {
				n3 = n / blockSize;
				n2 = n % blockSize;
			}
			// The open stream is only reused when it is the same block and its position is not
			// past the target; skip can only move forward, so any other case reopens the block and
			// skips from its start.
			if (n3 == root.counters[0] && n2 >= root.counters[2]) {
				n2 -= root.counters[2];
			}
			else {
				root.counters[0] = n3;
				closeStream2(root);
				openChunkStream(root.counters[0], root);
			}
			int n4 = 0;
			int n5 = -1;
			try {
				// skip may move fewer bytes than asked, so it is repeated; a return of 0 stops the
				// loop to avoid spinning when no progress is possible.
				while (n4 < n2 && n5 != 0) {
					n5 = (int)((InputStream)root.slots[2]).skip(n2 - n4);
					n4 += n5;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			// Only the bytes actually skipped are added, so after a short skip the position
			// reflects where the stream really is.
			root.counters[2] += n4;
			return;
		}
		// For this kind the position is held in a plain counter, so seeking just stores the index.
		root.counters[1] = n;
	}

	public static void setFlagValue(final boolean b, final Node2 root) {
		switch (root.kind) {
		case 3: {
			final Node2 takeElement = (Node2)CommandDispatcher.takeElement(0, (Node2)((Node2)root.slots[0]).slots[0]);
			if (b) {
				CommandDispatcher.walkNode(CommandDispatcher.getRoot(), takeElement);
				return;
			}
			CommandDispatcher.walkNode((Node2)null, takeElement);
			return;
		}
		case 25: {
			setFlagValue(b, (Node2)root.slots[14]);
			return;
		}
		default:
			if (root.dirty != (b ? 1 : 0)) {
				root.dirty = (short)(b ? 1 : 0);
				// For kind 191 that is connected and clips, bounds are updated twice; every other
				// kind gets one update.
				if (root.kind == 191 && isConnected(root) && root.flags[3] != 0) {
					clearSlots(root);
				}
				clearSlots(root);
			}
			return;
		}
	}

	public static boolean toggleSelection(final int n, final boolean b, final Node2 node) {
		// Zero means no selection, so it is rejected and false is returned.
		if (n == 0) {
			return false;
		}
		final int n3 = mapValue(n, node);
		final int n4 = node.counters[1];
		final Node2 node2 = (Node2)node.slots[4];
		if (b) {
			// Choosing the current selection again clears it and sends the -121 event.
			if (n4 == n) {
				node.counters[1] = 0;
				CommandDispatcher.dispatchCommand(node2, -121, n3, node2);
			}
			else if (node.flags[9] != 0) {
				toggleSelection(n4, true, node);
			}
		}
		else if (n4 != 0) {
			toggleSelection(n4, true, node);
			if (node.flags[9] == 0) {
				toggleSelection(n, false, node);
			}
		}
		else {
			// With nothing selected the new item becomes current and counter 0 is set to
			// Integer.MAX_VALUE.
			node.counters[1] = n;
			node.counters[0] = Integer.MAX_VALUE;
			CommandDispatcher.dispatchCommand(node2, -120, n3, node2);
			// This test compares a value with itself, so the -119 event is always sent after -120.
			if ((Node2)node.slots[4] == node2) {
				CommandDispatcher.dispatchCommand(node2, -119, n3, node2);
			}
		}
		return true;
	}

	public static void chooseStyle(final int n, final Node2 root) {
		if (root.kind != 34) {
			Node2 node;
			switch (n) {
			case 0: {
				node = CommandDispatcher.buildNode(2490444);
				break;
			}
			default: {
				node = CommandDispatcher.buildNode(2523213);
				break;
			}
			case 2: {
				node = CommandDispatcher.buildNode(2555982);
				break;
			}
			}
			root.slots[5] = node;
			return;
		}
		int n2;
		switch (n) {
		case 0: {
			n2 = 2719827;
			break;
		}
		case 1: {
			n2 = 2752596;
			break;
		}
		case 2: {
			n2 = 2785365;
			break;
		}
		default: {
			n2 = 226;
			break;
		}
		}
		final Node2 node2 = (Node2)((Node2)CommandDispatcher.getRoot().slots[10]).slots[4];
		if (n2 != node2.counters[0]) {
			node2.counters[0] = n2;
		}
		root.slots[2] = CommandDispatcher.buildNode(2818134);
	}

	public static void resetPanel(final Node2 root) {
		removeFromMenu(root);
		root.counters[11] = 0;
		final Node2 node = (Node2)root.slots[23];
		node.flags[5] = 0;
		node.flags[6] = 0;
		clearSlots(node);
		((Node2)root.slots[23]).flags[3] = 0;
		final Node2 node2 = (Node2)root.slots[22];
		node2.flags[5] = 0;
		node2.flags[6] = 0;
		clearSlots(node2);
		((Node2)root.slots[22]).flags[3] = 0;
	}

	static void prepareTask(final Task task) {
		if (task.kind != 0) {
			task.shape = (ShapeData)CommandDispatcher.takeElement(0, (Node2)task.link.slots[0]);
			return;
		}
		task.shape = (ShapeData)CommandDispatcher.takeElement(0, (Node2)task.link.slots[0]);
		task.data = (ShapeData)CommandDispatcher.takeElement(0, (Node2)task.target.slots[0]);
	}

	public static void setItemCount(final int n, final Node2 root) {
		if (root.kind != 8) {
			root.flags[8] = 1;
			root.counters[3] = n;
			refreshItems(root);
			return;
		}
		int n2 = n;
		final Node2 node2 = (Node2)root.slots[2];
		refreshItems((Node2)root.slots[1]);
		// A value of -1 asks for a default: the stored counter 1 when no item is selected,
		// otherwise 0.
		if (-1 == n) {
			if (getSelectedIndex(node2) < 0) {
				n2 = root.counters[1];
			}
			else {
				n2 = 0;
			}
		}
		// The starting value is only written when counter 2 is still 0, so an earlier value is
		// kept.
		if (node2.counters[2] == 0) {
			node2.counters[2] = n2;
		}
		activate(node2);
		node2.update(0, 0);
	}

	public static boolean allowsAction(final int n, final Node2 root) {
		boolean b = true;
		switch (root.kind) {
		default: {
			b = true;
			break;
		}
		case 75:
		case 76:
		case 71: {
			if (n == 0) {
				b = CommandDispatcher.canAccept((Node2[])((Node2)CommandDispatcher.getRoot().slots[10]).slots[3]);
				break;
			}
			b = true;
			break;
		}
		case 114: {
			b = true;
			break;
		}
		case 35: {
			if (n == 1) {
				b = CommandDispatcher.canAccept((Node2[])((Node2)CommandDispatcher.getRoot().slots[10]).slots[3]);
				break;
			}
			b = true;
			break;
		}
		}
		return b;
	}

	public static void startAction(final int mode, final Action action) {
		final Node2 frame = action.frame;
		final Node2 node = ((Node2[])frame.slots[10])[mode];
		final Node2 node2 = (Node2)frame.slots[9];
		CommandDispatcher.setTaskMode(node, node2.counters[0], node2);
		activate((Node2)frame.slots[11]);
		action.waitFrame.counters[1] = 300;
		final Node2 waitFrame = action.waitFrame;
		waitFrame.slots[0] = action.frame;
		waitFrame.counters[0] = 0;
		activate(action.waitFrame);
		action.mode = mode;
		action.pendingIndex = 1;
		action.prepare();
	}

	private static int costFor(final boolean b, final Node2 node) {
		// The cost is a base of 1 scaled up when b is false; for example kind 92 gives 2 when true
		// and 72 when false.
		final int int1 = 1;
		int n = 0;
		int n2 = 0;
		switch (node.kind) {
		case 133: {
			n2 = 271;
			break;
		}
		case 92: {
			n = int1;
			if (!b) {
				n = 36;
			}
			n2 = 2 * n;
			break;
		}
		case 96:
		case 129: {
			switch (CommandDispatcher.mapOpcode(getTypeInfo(CommandDispatcher.getFocus(CommandDispatcher.getCurrentNode())))) {
			case 28: {
				n = int1;
				if (!b) {
					n = 36;
				}
				n2 = 2 * n;
				break;
			}
			case 7:
			case 18: {
				n = int1;
				if (!b) {
					n = 9;
				}
				n2 = 2 * n;
				break;
			}
			case 20:
			case 21:
			case 22:
			case 23:
			case 24: {
				n = int1;
				if (!b) {
					n = 9;
				}
				n2 = 1 * n;
				break;
			}
			case 27: {
				n = int1;
				if (b) {
					n2 = n;
					break;
				}
				n2 = 36;
				break;
			}
			case 3:
			case 4: {
				n = int1;
				if (!b) {
					n = 8;
				}
				n2 = 1 * n;
				break;
			}
			default: {
				n2 = 0;
				break;
			}
			}
			break;
		}
		}
		// Kinds not listed cost 0.
		return n2;
	}

	public static void applyModeSound(final int n, final Node2 root) {
		switch (root.kind) {
		case 35: {
			if (n == 1) {
				CommandDispatcher.updateSlots(3, (Node2[])((Node2)CommandDispatcher.getRoot().slots[10]).slots[3]);
				break;
			}
			break;
		}
		case 114: {
			if (n != 1) {
				break;
			}
			CommandDispatcher.updateSlots(5, (Node2[])((Node2)CommandDispatcher.getRoot().slots[10]).slots[3]);
			CommandDispatcher.updateSlots(4, (Node2[])((Node2)CommandDispatcher.getRoot().slots[10]).slots[3]);
			break;
		}
		}
	}

	public static void updateFlags(final Node2 root) {
		// Entries 0 to 2 are shown only while flag 7 is clear; entries 5 to 7 need flag 7 set, and
		// 6 and 7 also need flags 8 and 9.
		for (int n = 0; n <= 2; ++n) {
			final Node2 node = ((Node2[])root.slots[10])[n];
			final boolean b = (root.flags[7] == 0);
			setFlagValue(b, node);
		}
		setFlagValue(root.flags[7] != 0, ((Node2[])root.slots[10])[5]);
		final Node2 node2 = ((Node2[])root.slots[10])[6];
		final boolean b4 = (root.flags[7] != 0 && root.flags[8] != 0);
		setFlagValue(b4, node2);
		final Node2 node3 = ((Node2[])root.slots[10])[7];
		setFlagValue(root.flags[7] != 0 && root.flags[9] != 0, node3);
	}

	private static void initState(final Node2 root) {
		processAll(root);
		final Node2 takeElement = (Node2)((Node2)root.slots[7]).slots[0];
		takeElement.counters[1] = 0;
		root.slots[8] = (Node2)CommandDispatcher.takeElement(-1, takeElement);
		CommandDispatcher.linkChild((Node2)CommandDispatcher.takeElement(-1, takeElement), (Node2)root.slots[14]);
		((Node2)root.slots[9]).slots[6] = (Node2)root.slots[8];
	}

	// Reads n2 bytes into array at offset n, moving on to the next block when the current one is used up.
	public static int readStream(final byte[] array, final int n, final int n2, final Node2 root) {
		int n3 = n2;
		final int n4 = n + n2;
		do {
			// Bytes left in the current block are its length minus the position already reached;
			// at zero or below the next block is opened and the position restarts from that
			// block's length.
			int n5 = root.counters[4] - root.counters[2];
			if (n5 <= 0) {
				closeStream2(root);
				root.counters[0] = root.counters[0] + 1;
				openChunkStream(root.counters[0], root);
				n5 = root.counters[4];
			}
			int n6 = n5;
			// A single read never crosses a block boundary; the chunk is capped at what remains in
			// this block.
			if (n3 < n5) {
				n6 = n3;
			}
			readChunk: {
				// read failures are ignored; the position still advances by the full chunk
				try {
					int n7 = 0;
					do {
						// The target offset is computed from the bytes still outstanding. Example:
						// offset 10, length 8, 3 left gives a start of 18 - 3 = 15.
						n7 += ((InputStream)root.slots[2]).read(array, n4 - n3 + n7, n6 - n7);
						if (n7 == n6) {
							break readChunk;
						}
					} while (n7 >= 0);
					// A negative read result makes the running total fall below zero, which ends
					// the loop and reaches this throw.
					throw new IOException();
				}
				catch (Exception ex) {
				}
			}
			root.counters[2] += n6;
			n3 -= n6;
		} while (n3 > 0);
		// The requested length is returned whatever the read calls actually delivered.
		return n2;
	}

	public static void buildLayout(final ShapeData shapeData, final Node2 root) {
		final Node2 node = ((Node2[])root.slots[30])[1];
		CommandDispatcher.releaseTempRefs(root);
		root.slots[29] = new Node2(true, 171);
		final Node2 parent = node.getParent();
		applyInput(shapeData, node);
		CommandDispatcher.layoutBlock(node);
		setPair((short)measureShape(shapeData, (Holder)node.slots[3]), getHeight(node), node);
		// A node that fits its parent is centred and drops the extra node; a wider one is set at
		// column 0 and keeps it under the parent.
		if (CommandDispatcher.getWidth(node) <= CommandDispatcher.getWidth(parent)) {
			CommandDispatcher.setBounds((short)0, (short)0, CommandDispatcher.getWidth(parent), getHeight(parent), node);
			CommandDispatcher.setParent((Node2)null, (Node2)root.slots[29]);
		}
		else {
			CommandDispatcher.setRowOffset((short)0, CommandDispatcher.getY(node), node);
			CommandDispatcher.setParent(parent, (Node2)root.slots[29]);
		}
		setFlagValue(false, (Node2)root.slots[28]);
	}

	public static void setPlayerMode(final int n, final Node2 root) {
		final Node2 node = (Node2)root.slots[13];
		int n3;
		if (n == 0) {
			n3 = 1;
		}
		else if (n == 1) {
			n3 = 0;
		}
		else {
			n3 = 2;
		}
		updateSize(n3, node);
		updateNode(CommandDispatcher.getRoot());
		root.flags[0] = 1;
		((Node2)root.slots[24]).counters[1] = 300;
		final Node2 node2 = (Node2)root.slots[24];
		node2.slots[0] = (Node2)root.slots[1];
		node2.counters[0] = 2;
		activate((Node2)root.slots[24]);
	}

	public static void loadStats(final Node2 root) {
		final Node2 node = (Node2)getCurrentNode().slots[1];
		if (node != null) {
			for (int i = 0; i < 3; ++i) {
				((int[])root.slots[0])[i] = readValue((byte)5, i, node);
			}
			root.counters[3] = readSize((byte)7, node);
			root.counters[4] = readSize((byte)8, node);
			root.counters[0] = readSize((byte)6, node);
			root.counters[1] = getParentX(getCurrentNode()).counters[0];
		}
	}

	public static boolean isAllowed(final byte b, final Node2 root) {
		if ((byte)root.dirty == 6) {
			return false;
		}
		if (b == 11) {
			return hasValidCode(root);
		}
		if (b == 10) {
			return hasValidRating(root);
		}
		// Indices 0 to 4 apply only to vehicle types, the rest only to non-vehicle types; -127
		// marks a value as absent.
		if (b >= 0 && b <= 4) {
			return isVehicleType(root) && -127 != getRateB(b, root);
		}
		return !isVehicleType(root) && -127 != CommandDispatcher.pushValue(b, root);
	}

	public static boolean isFreeCells(final int n, final int n2, final boolean b, final Node2 node) {
		for (int n3 = 0; n3 < node.counters[3]; n3++) {
			final Tracker tracker = ((Tracker[])node.slots[0])[n3];
			if (inRange((byte)14, tracker) && (tracker.minY == n && tracker.minX == n2 || tracker.flagE && tracker.maxX == n && tracker.maxY == n2)) {
				// When b is set, matching trackers with index above 40 are ignored and do not
				// block the cell.
				if (b && tracker.index > 40) {
					continue;
				}
				return false;
			}
		}
		return true;
	}

    public static void applyDefaultShapes(Node2 node) {
        Node2 sub = CommandDispatcher.buildNode(-2139225943);
        applyInput((ShapeData) CommandDispatcher.takeElement(125, (Node2) sub.slots[0]), (Node2) node.slots[6]);
        applyInput((ShapeData) CommandDispatcher.takeElement(3, (Node2) sub.slots[0]), (Node2) node.slots[5]);
        CommandDispatcher.dispose(sub);
    }

    public static void relinkTargets(Node2 node) {
        relinkSlots(node);
        if (node.flag != (short) 0) {
            Node2 view = getCurrentView();
            Node2 source = (Node2) node.slots[7];
            Node2 panel = (Node2) view.slots[6];
            panel.flags[0] = (short) 1;
            attachChild2(source, (Node2) panel.slots[2]);
            attachChild2(source, (Node2) panel.slots[4]);
            attachChild((Node2) panel.slots[5], (Node2) panel.slots[4]);
            ((Node2) panel.slots[2]).run2();
        }
    }

    /**
     * The counter is advanced and the region is set before the nodes are walked. Children are run
     * only after both walks.
     */
    public static void copyGameState(Node2 source, Node2 target) {
        advanceCounter(false, target);
        placeEntry(CommandDispatcher.getWidth((Node2) target.slots[8]), getHeight((Node2) target.slots[8]), target);
        CommandDispatcher.setBounds((short) 0, (short) 0, CommandDispatcher.getWidth(source), getHeight(source), target);
        CommandDispatcher.walkNode(target, (Node2) target.slots[8]);
        CommandDispatcher.walkNode(source, target);
        for (int i = 0; i < target.counters[0]; i++) {
            ((Node2[]) target.slots[6])[i].run2();
        }
    }

    /**
     * Kind 116 forwards to its inner node before the radius is checked.
     */
    private static boolean hasEntityInRange(byte ch, int x, int y, int r, Node2 node) {
        if (node.kind == 116) {
            return hasEntityInRange(ch, x, y, r, (Node2) node.slots[2]);
        }
        // A radius of zero or less never matches, even for an entity on the exact cell.
        if (r <= 0) {
            return false;
        }
        Node2 n = CommandDispatcher.iterator(node);
        while (CommandDispatcher.hasNext(n)) {
            Descriptor di = CommandDispatcher.nextDescriptor(n);
            // Only entities of the requested group that are not in a non-default state count.
            if (ch == CommandDispatcher.getGroup(di) && !isNonDefault(di)) {
                int dx = di.colX - x;
                if (dx < 0) {
                    dx = -dx;
                }
                int dy = di.rowY - y;
                if (dy < 0) {
                    dy = -dy;
                }
                // Manhattan distance. From (5, 5) an entity at (7, 4) is 2 + 1 = 3 away, so it
                // matches when r is 3 or more.
                if (dx + dy <= r) {
                    return true;
                }
            }
        }
        return false;
    }

    // Maps a raw key code, or else its game action, to the internal key id.
    public static int mapKey(int keyCode, GameCanvas canvas) {
        if (keyCode == 1) {
            return 1;
        }
        if (keyCode == 6) {
            return 2;
        }
        if (keyCode == 2) {
            return 3;
        }
        if (keyCode == 5) {
            return 4;
        }
        if (keyCode == -11) {
            return 22;
        }
        if (keyCode == -8) {
            return 23;
        }
        if (keyCode == 42) {
            return 17;
        }
        if (keyCode == 35) {
            return 18;
        }
        if (keyCode == -5) {
            return 20;
        }
        if (keyCode == -6) {
            return 24;
        }
        if (keyCode == -9996) {
            return 24;
        }
        if (keyCode == -7) {
            return 25;
        }
        if (keyCode == -9997) {
            return 25;
        }
        if (keyCode == 42) {
            return 17;
        }
        if (keyCode == 35) {
            return 18;
        }
        if (keyCode == 48) {
            return 7;
        }
        if (keyCode == 49) {
            return 8;
        }
        if (keyCode == 50) {
            return 9;
        }
        if (keyCode == 51) {
            return 10;
        }
        if (keyCode == 52) {
            return 11;
        }
        if (keyCode == 53) {
            return 12;
        }
        if (keyCode == 54) {
            return 13;
        }
        if (keyCode == 55) {
            return 14;
        }
        if (keyCode == 56) {
            return 15;
        }
        if (keyCode == 57) {
            return 16;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 0) {
            return 0;
        }
        try {
            // MIDP game actions UP, LEFT, RIGHT and DOWN map to the same ids as key codes 1, 2, 5
            // and 6. FIRE falls out of the switch and returns 20, the same as key code -5.
            switch (((Canvas) canvas).getGameAction(keyCode)) {
                case 1:
                    return 1;
                case 2:
                    return 3;
                case 5:
                    return 4;
                case 6:
                    return 2;
                case 8:
                    break;
                default:
                    return 0;
            }
            return 20;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Removes by swapping the last placement into the hole, so placement order is not kept. Both
     * parallel arrays, slots 11 (bounds) and 7 (sprites), must move together to stay
     * index-aligned.
     */
    public static void removePlacementAt(int index, Node2 node) {
        ((Node2[]) node.slots[11])[index] = null;
        ((Node2[]) node.slots[7])[index].release();
        ((Node2[]) node.slots[7])[index] = null;
        // When index is already the last slot, the copy below moves null onto itself and the slot
        // stays cleared.
        int last = node.counters[1] - 1;
        node.counters[1] = last;
        // Move the last placement into the freed slot.
        ((Node2[]) node.slots[11])[index] = ((Node2[]) node.slots[11])[last];
        ((Node2[]) node.slots[11])[last] = null;
        ((Node2[]) node.slots[7])[index] = ((Node2[]) node.slots[7])[last];
        ((Node2[]) node.slots[7])[last] = null;
    }

    /**
     * A checksum is written only when the flag byte is non-zero. The buffer and target are dropped
     * in every case, so the stream cannot be written again afterwards.
     */
    public static void closeStream(Node2 node) {
        if (((byte) node.flag) != (byte) 0) {
            // The CRC covers the buffer from the end of the header up to the current length in
            // counters[2].
            int length = (int) crc32((byte[]) node.slots[0], headerSize(), node.counters[2] - headerSize());
            node.counters[1] = 0;
            writeInt(length, node);
            CommandDispatcher.persistRecord((ShapeData) node.slots[2], (byte[]) node.slots[0], node.counters[2], true);
        }
        node.slots[0] = null;
        node.slots[2] = null;
    }

    /**
     * Returns true only when the player was both created and realized. On any failure a partly
     * built player is closed and the slot is cleared.
     */
    public static boolean loadPlayer(Node2 node) {
        acquireLock();
        try {
            node.slots[2] = Manager.createPlayer(new ByteArrayInputStream((byte[]) node.slots[0]), (String) node.slots[1]);
            ((Player) node.slots[2]).realize();
        } catch (Throwable th) {
            if ((Player) node.slots[2] != null) {
                ((Player) node.slots[2]).close();
            }
            node.slots[2] = null;
        }
        // Runs on both the success and the failure path, after the try block.
        leaveSection();
        return (Player) node.slots[2] != null;
    }

    public static void attachChild2(Node2 node, Node2 entity) {
        switch (entity.kind) {
            case 34:
                entity.slots[3] = node;
                return;
            case 78:
                attachChild2(node, (Node2) entity.slots[0]);
                attachChild2(node, (Node2) entity.slots[1]);
                return;
            case 113:
                entity.slots[1] = node;
                return;
            case 124:
                entity.slots[10] = node;
                return;
            default:
                entity.slots[6] = node;
                return;
        }
    }

    /**
     * Returns how many of the 6 ascending thresholds the raw value reaches, from 0 to 6. For
     * thresholds {10, 20, 30, 40, 50, 60} a value of 25 gives 2. Codes 0 to 4 share one table, and
     * other codes use their own table at c - 6.
     */
    private static byte findLevel(byte c, Node2 node) {
        int j = 0;
        if (c < (byte) 0 || c > (byte) 4) {
            while (j != 6) {
                if (getRawValue(c, node) < ((ShapeData[]) node.slots[2])[c - 6].ints[j]) {
                    break;
                }
                j++;
            }
        } else {
            while (j != 6) {
                if (getRawValue(c, node) < ((ShapeData) node.slots[0]).ints[j]) {
                    break;
                }
                j++;
            }
        }
        return (byte) j;
    }

    public static void updateGame(Node2 node) {
        relinkTargets(node);
        if (!toggleOff((Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[13])) {
            int idx = CommandDispatcher.indexOf((Node2) node.slots[8], -20);
            if (idx >= 0) {
                removeItem((Node2) node.slots[8], idx);
            }
        }
        layoutColumn((Node2) node.slots[8], 0, node.counters[6]);
    }

    /**
     * When the target's flag group is held by the current handler and at most 2 remain in the
     * view, the search repeats with the current handler.
     */
    private static int findMatching(Node2 target) {
        if (target.kind != 127) {
            if (((byte) target.flag) != (byte) -1) {
                Node2 h = getCurrentHandler();
                if (matchesHandler((byte) target.flag, h)) {
                    Node2 p = childOf(getCurrentView());
                    if (CommandDispatcher.countOf((byte) target.flag, p) <= 2) {
                        return findMatching(getCurrentHandler());
                    }
                }
            }
            return -2137751374;
        }
        return adjustPacked(-2131689257, target.counters[1]);
    }

    private static void updateLayout(Node2 node) {
        Node2 style = (Node2) node.slots[15];
        applyLink(((Node2) node.slots[21]).getParent(), (Node2) node.slots[19], style);
        relayoutPanel((Node2) node.slots[19]);
        setState(isOverBudget((Node2) node.slots[19]), (Node2) node.slots[14]);
    }

    /**
     * Does nothing when the state is unchanged. When turning off, the secondary flag is cleared
     * and its -125 command is sent before the -126 power command.
     */
    public static void setPowered(boolean c, Node2 node) {
        if ((c ? (short) 1 : (short) 0) != node.flags[7]) {
            if (!c) {
                if (node.flags[8] != (short) 0) {
                    setFlag(false, node);
                    CommandDispatcher.dispatchCommand(node, -125, 3, node);
                }
                applyFlags(false, false, node);
            }
            node.flags[7] = c ? (short) 1 : (short) 0;
            CommandDispatcher.dispatchCommand(node, -126, c ? 1 : 0, node);
            // A refresh can only follow the switch to off.
            if (node.flags[7] == (short) 0 && CommandDispatcher.needsRefresh(node)) {
                updateNode(node);
            }
        }
    }

    /**
     * The fields are read in stream order, so this sequence must match the writer exactly. The
     * basic header comes first, followed by a short count of child objects.
     */
    public static void copyExtendedHeader(Node2 src, Node2 dst) {
        readBasicHeader(src, dst);
        dst.flags[5] = CommandDispatcher.readShort(src);
        dst.flags[6] = CommandDispatcher.readShort(src);
        dst.flags[3] = CommandDispatcher.readBoolean(src) ? (short) 1 : (short) 0;
        dst.flags[4] = CommandDispatcher.readByte(src);
        int k = CommandDispatcher.readShort(src);
        for (int i = 0; i < k; i++) {
            CommandDispatcher.walkNode(dst, (Node2) CommandDispatcher.readObject((byte) -58, true, false, src));
        }
    }

    /**
     * Relinks only when the parent's two end links differ and the anchor is not the node itself.
     * The anchor is drawn again (clearSlots) in every case.
     */
    private static void moveNode(Node2 node, Node2 anchor) {
        Node2 parent = (Node2) anchor.slots[1];
        if (((Node2) parent.slots[2] != (Node2) parent.slots[3]) && anchor != node) {
            unlinkNode(anchor, parent);
            Node2 ref = CommandDispatcher.findNextSibling(node, parent);
            anchor.slots[0] = node;
            if (ref != null) {
                ref.slots[0] = anchor;
            } else {
                parent.slots[3] = anchor;
            }
        }
        clearSlots(anchor);
    }

    /**
     * For kind 4, only subKinds 0 to 8 prime the wait frame, with a 1000 count and the action's
     * frame as target. Every other kind except 0 falls through to the common handler.
     */
    public static void updateSimulation(boolean active, int steps, Action action) {
        switch (action.kind2) {
            case 0:
                if (active) {
                    CommandDispatcher.sendEvent((byte) 9, action.owner);
                }
                break;
            case 4:
                CommandDispatcher.handleAction(active, steps, action);
                if (active && action.subKind >= 0 && action.subKind <= 8) {
                    advanceCounter(false, action.frame);
                    action.prepare();
                    action.waitFrame.counters[1] = 1000;
                    action.waitFrame.slots[0] = action.frame;
                    action.waitFrame.counters[0] = 0;
                    resetStatus(action.waitFrame);
                    return;
                }
                return;
        }
        CommandDispatcher.handleAction(active, steps, action);
    }

    /**
     * The sprite is drawn offset by (-56, -141) from the cell, while the 96 by 152 hit box starts
     * at (x, y). Both go into the same index of the parallel arrays.
     */
    public static void addPlacement(int x, int y, Descriptor di, Node2 node) {
        int idx = node.counters[1];
        byte ch = CommandDispatcher.getGroup(di);
        Node2 sprite = new Node2(x - 56, y - 141, CommandDispatcher.lookupTile(ch, 23, (Node2) node.slots[2]), di);
        sprite.advance();
        applyOpcode(sprite);
        sprite.run2();
        Node2 bounds = new Node2(135);
        CommandDispatcher.setBounds((short) x, (short) y, (short) 96, (short) 152, bounds);
        ((Node2[]) node.slots[11])[idx] = bounds;
        ((Node2[]) node.slots[7])[idx] = sprite;
        node.counters[1] = node.counters[1] + 1;
    }

    /**
     * Swap-removal again: only the first matching entry is removed and the last entry takes its
     * place, so order in slots[1] is not preserved.
     */
    public static void removeEntity(Descriptor di, Node2 ws) {
        for (int idx = 0; idx < ws.dirty; idx++) {
            if (((Descriptor[]) ws.slots[1])[idx] == di) {
                ws.dirty--;
                ((Descriptor[]) ws.slots[1])[idx] = ((Descriptor[]) ws.slots[1])[ws.dirty];
                ((Descriptor[]) ws.slots[1])[ws.dirty] = null;
                return;
            }
        }
    }

    // Inserts the entry into the list kept sorted by draw depth.
    public static void insertByDepth(Descriptor di, Node2 list) {
        // Walks until the first entry that sorts strictly deeper, so an entry whose depth equals
        // existing ones goes after all of them. For colX 3, rowY 4 and an offset of 1 the depth
        // key is 2 * (3 + 4 - 1) = 12.
        Node prev = null;
        Node cur = (Node) list.slots[0];
        int depth = 2 * (di.colX + di.rowY - depthOffset(di));
        for (; cur != null; cur = cur.next) {
            Descriptor other = cur.item;
            if (depth < 2 * (other.colX + other.rowY - depthOffset(other))) {
                break;
            }
            prev = cur;
        }
        Node entry = new Node(di, cur);
        if (prev == null) {
            list.slots[0] = entry;
            return;
        }
        prev.next = entry;
    }

    public static boolean isConnected(Node2 node) {
        switch (node.kind) {
            case 3:
                if (isPure(node) && ((Node2) CommandDispatcher.takeElement(0, (Node2) ((Node2) node.slots[0]).slots[0])).getParent() == CommandDispatcher.getRoot()) {
                    return true;
                }
                return false;
            case 25:
                return isConnected((Node2) node.slots[14]);
            case 51:
                // The game's session is shown (to the city screen) once it has loaded the city.
                return node.flag == 3;
            default:
                return node.dirty != (short) 0;
        }
    }

    public static Descriptor matchesPosition(int x, int y, Node2 node) {
        for (Node ls = (Node) ((Node2) node.slots[8]).slots[0]; ls != null; ls = ls.next) {
            Descriptor di = ls.item;
            if (CommandDispatcher.contains(x, y, di)) {
                return di;
            }
        }
        return null;
    }

    /**
     * Any index without a known type, including out-of-range ones, gets the "Undefined" label.
     */
    public static void setMediaType(Node2 node, Holder dst) {
        String mime;
        switch (CommandDispatcher.readByte(node)) {
            case 0:
                mime = "audio/x-wav";
                break;
            case 1:
                mime = "audio/midi";
                break;
            case 2:
                mime = "Undefined";
                break;
            case 3:
                mime = "audio/vnd.qcelp";
                break;
            case 4:
                mime = "audio/aac";
                break;
            case 5:
                mime = "audio/x-tone-seq";
                break;
            case 6:
                mime = "application/x-smaf";
                break;
            case 7:
                mime = "text/x-imelody";
                break;
            case 8:
                mime = "audio/mpeg";
                break;
            case 9:
                mime = "Undefined";
                break;
            case 10:
                mime = "audio/amr";
                break;
            case 11:
                mime = "Undefined";
                break;
            case 12:
                mime = "Undefined";
                break;
            default:
                mime = "Undefined";
                break;
        }
        dst.footer = new Node2(109);
        dst.footer.slots[1] = mime;
        CommandDispatcher.copyInto(node, dst.footer);
    }

    // Stores one row of samples into the packed table at the given index.
    public static void packBits(int index, short value, int[] pixels, short[] run) {
        // With width 2 each sample fills one short. Otherwise two 8-bit samples share a short: an
        // even position goes into the high byte, an odd one into the low byte, and the other half
        // is kept.
        int i;
        // The per-row value is kept in the header area, which starts at offset 7.
        run[7 + index] = value;
        for (i = 0; i < run[1]; i++) {
            pixels[i] = pixels[i] >> -run[3];
        }
        int pos = 7 + run[0];
        short width = run[2];
        i = index * (width * run[1]);
        if (width > 1) {
            i = (i >> 1) + pos;
        }
        for (int i2 = 0; i2 < run[1]; i2++) {
            int p = pixels[i2];
            if (width == 2) {
                run[i] = (short) p;
            } else {
                run[pos + (i >> 1)] = (short) ((run[pos + (i >> 1)] & (255 << ((i & 1) << 3))) | ((p & 255) << ((~i & 1) << 3)));
            }
            i++;
        }
    }

    public static void assignSprite(byte flag, Node2 node) {
        int index = CommandDispatcher.indexFor(CommandDispatcher.getCount((Node2) node.slots[6]), flag);
        if (((Node2[]) node.slots[5])[index] != null) {
            ((SpriteSet[]) node.slots[1])[flag] = (SpriteSet) CommandDispatcher.takeElement(0, (Node2) ((Node2[]) node.slots[5])[index].slots[0]);
        }
    }

    /**
     * Items at or above the new size are dropped. The copy is bounded by the smaller of the new
     * size and counters[1].
     */
    public static void setCapacity(int size, Node2 node) {
        node.counters[0] = size;
        Node2[] items = new Node2[node.counters[0]];
        int t = node.counters[0] < node.counters[1] ? node.counters[0] : node.counters[1];
        for (int i = 0; i < t; i++) {
            items[i] = ((Node2[]) node.slots[4])[i];
        }
        node.slots[4] = items;
    }

    /**
     * The previously selected item is cleared only if one existed (index at least 0) and differs
     * from the new one. counters[3] is set last to mirror the final selection.
     */
    public static void selectItem(int index, boolean update, boolean up, boolean notify, Node2 node) {
        int i = node.counters[2];
        node.counters[2] = index;
        if (i >= 0 && i != index) {
            applyFlags(false, false, ((Node2[]) node.slots[4])[i]);
        }
        Node2 item = ((Node2[]) node.slots[4])[index];
        CommandDispatcher.attachTo(item, false, (Node2) node.slots[7]);
        CommandDispatcher.setFlags(true, up, notify, item);
        CommandDispatcher.refresh(node);
        if (update) {
            updateNode(item);
        }
        node.counters[3] = node.counters[2];
    }

    /**
     * Kind 143 delegates to its child. The 12 meters have their current value copied into the
     * previous slot after the two counters are refreshed.
     */
    public static void refreshMeters(Node2 node) {
        if (node.kind != 143) {
            Node2 meters = (Node2) node.slots[3];
            CommandDispatcher.setLevel((byte) 10, CommandDispatcher.getSummary(getCurrentView()).counters[0], meters);
            CommandDispatcher.setLevel((byte) 11, countTransfers(getCurrentHandler()), meters);
            for (int i = 0; i < 12; i++) {
                int[] iArr = ((int[][]) meters.slots[3])[i];
                iArr[1] = iArr[0];
            }
            return;
        }
        refreshMeters(childOf(node));
    }

    /**
     * The last chunk holds the remainder. With a total of 10 and a chunk size of 4 there are 2
     * full chunks, so chunks 0 and 1 get size 4 and chunk 2 gets 10 - 8 = 2.
     */
    public static void openChunkStream(int chunk, Node2 node) {
        int chunkSize = node.counters[3];
        // A chunk size of zero or less leaves the previous size in counters[4] untouched and
        // avoids dividing by zero.
        if (chunkSize > 0) {
            int fullChunks = node.counters[1] / chunkSize;
            int size;
            if (chunk < fullChunks) {
                size = chunkSize;
            } else {
                size = node.counters[1] - fullChunks * chunkSize;
            }
            node.counters[4] = size;
        }
        // The read position restarts at 0 for every chunk that is opened.
        node.counters[2] = 0;
        ShapeData base = (ShapeData) node.slots[1];
        String path = CommandDispatcher.toJavaString(duplicateString(new ShapeData(chunk, 1), base));
        InputStream stream = System.out.getClass().getResourceAsStream(path);
        // A missing resource leaves slots[2] null, and callers must test for that instead of
        // expecting an exception.
        if (stream == null) {
            node.slots[2] = null;
            return;
        }
        node.slots[2] = stream;
    }

    /**
     * Returns false for a "NULL" or empty URL and whenever the Browser-Launch-Enabled property is
     * not exactly "1". Any exception during the request is swallowed and yields false.
     */
    public static boolean launchBrowser(ShapeData info, boolean flag, Node2 node) {
        ShapeData url = readAppProperty(info);
        if (CommandDispatcher.sameContent(toNullTerminated("NULL"), url)) {
            return false;
        }
        if (url.shorts[0] == (short) 0) {
            return false;
        }
        simcitymetropolis ms = altState;
        String appName = CommandDispatcher.toJavaString(url);
        boolean success = false;
        String appEnabled = CommandDispatcher.toJavaString(readAppProperty(toNullTerminated("Browser-Launch-Enabled")));
        if (appEnabled != null && appEnabled.equals("1")) {
            try {
                if (flag) {
                    ms.autoSave = true;
                    ms.text = appName;
                    exitApplication(ms);
                } else if (ms.platformRequest(appName)) {
                    exitApplication(ms);
                }
                // Reported as success even when platformRequest returns false and the application
                // keeps running.
                success = true;
            } catch (Throwable th) {
            }
        }
        return success;
    }

    /**
     * A pending dirty mark takes priority. It is cleared on its own, and the pending action is
     * left for a later call.
     */
    public static void cancelAction(Node2 node) {
        if (node.dirty != (short) 0) {
            node.dirty = (short) 0;
        } else if (node.counters[3] != 0) {
            advanceCounter(false, (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[6]);
            // The pending value is captured before the counter is zeroed so it can still be passed
            // to accepts.
            int pending = node.counters[3];
            node.counters[3] = 0;
            removeFromMenu((Node2) node.slots[1]);
            node.accepts(pending);
        }
    }

    public static void resetTransition(Particle transition) {
        transition.velocityX = 0;
        transition.energy = 0;
        transition.speed = 0;
        transition.score = 0;
        transition.angle = 0;
        transition.width = 0;
        transition.level = 65536;
        transition.posX = 0;
        transition.posY = 0;
        transition.timer = 0;
        transition.life = 0;
    }

    /**
     * Mode 0 gives 212 and mode 1 gives 186. Other modes use the target's height, or 212 when
     * there is no target.
     */
    public static int transitionHeight(Particle transition) {
        byte mode = transition.kind;
        if (mode != 0) {
            if (mode != 1) {
                short height;
                if (transition.parent == null) {
                    height = 212;
                } else {
                    height = getHeight(transition.parent);
                }
                return height;
            }
            return 186;
        }
        return 212;
    }

    /**
     * Without a tracked node the stored max coordinates and level are used. Otherwise all three
     * come from the node's position.
     */
    public static void refreshTile(Tracker proc) {
        short tileY;
        short tileX;
        byte level;
        if (proc.node == null) {
            tileY = proc.maxY;
        } else {
            tileY = CommandDispatcher.getRow(CommandDispatcher.getPosition(proc.node));
        }
        if (proc.node == null) {
            tileX = proc.maxX;
        } else {
            tileX = getCode(CommandDispatcher.getPosition(proc.node));
        }
        if (proc.node == null) {
            level = proc.level;
        } else {
            level = (byte) CommandDispatcher.getPosition(proc.node).dirty;
        }
        short[] ptInfo = CommandDispatcher.decodeCell(CommandDispatcher.encodeCell(level, tileY, tileX));
        short sub1X = ptInfo[0];
        short sub1Y = ptInfo[1];
        proc.node = insertNode(proc.node, new Node2(sub1X, sub1Y, level, (byte) 0));
    }

    public static int resolveValue(Controller query) {
        switch (query.type) {
            case 0:
            case 2:
            case 3:
            case 8:
            case 12:
            case 14:
            case 20:
                return CommandDispatcher.getBaseValue(getCurrentHandler());
            case 11:
                return getCurrent(CommandDispatcher.getGlobalStats());
            case 16:
                return CommandDispatcher.getStat(27, getCurrentHandler());
            case 23:
                return getCurrent(getLocalStats());
            case 24:
                return CommandDispatcher.getTotal(getLocalStats());
            case 26:
                return CommandDispatcher.getTotal(CommandDispatcher.getGlobalStats());
            default:
                return -1;
        }
    }

    /**
     * Children are released before the node and its slots[8] are walked with null, and only then
     * are slots 7 and 5 dropped.
     */
    public static void releaseResources(Node2 node) {
        for (int i = 0; i < node.counters[0]; i++) {
            ((Node2[]) node.slots[6])[i].release();
        }
        if ((Node2) node.slots[8] != null) {
            CommandDispatcher.walkNode((Node2) null, (Node2) node.slots[8]);
            node.slots[8] = null;
        }
        CommandDispatcher.walkNode((Node2) null, node);
        CommandDispatcher.dispose((Node2) node.slots[7]);
        node.slots[7] = null;
        node.slots[5] = null;
    }

    public static void setFlag(boolean value, Node2 node) {
        if (node.kind == 23) {
            node.flag = value ? (short) 1 : (short) 0;
            return;
        }
        if (node.kind != 93) {
            if ((Node2) node.slots[0] != null && ((Node2) node.slots[0]).flags[7] != (short) 0) {
                propagateFlag(value, (Node2) node.slots[0]);
            }
            return;
        }
        node.flags[8] = value ? (short) 1 : (short) 0;
    }

    /**
     * The first item becomes both head and tail. Each later item links through its slots[0] to the
     * previous tail and then becomes the tail. The count grows by one in both cases.
     */
    public static void appendNode(Node2 item, Node2 list) {
        if ((Node2) list.slots[0] == null) {
            list.slots[0] = item;
            list.slots[1] = item;
        } else {
            item.slots[0] = (Node2) list.slots[1];
            list.slots[1] = item;
        }
        list.counters[0] = list.counters[0] + 1;
    }

    /**
     * Only the low bit of the byte is kept as the dirty flag.
     */
    public static void readBasicHeader(Node2 source, Node2 dc) {
        dc.flags[0] = CommandDispatcher.readShort(source);
        dc.flags[1] = CommandDispatcher.readShort(source);
        dc.flags[2] = CommandDispatcher.readShort(source);
        dc.flag = CommandDispatcher.readShort(source);
        dc.dirty = (CommandDispatcher.readByte(source) & 1) != 0 ? (short) 1 : (short) 0;
    }

    /**
     * The shared node's level is used only when the level equals its count and the server has not
     * flagged that offset. Otherwise the per-level entry is read.
     */
    public static int lookupStat(byte type, int level, Node2 node) {
        Node2 server = getStage(getCurrentView());
        if ((Node2) node.slots[2] != null && level == CommandDispatcher.getCount((Node2) node.slots[2])) {
            int range = computeOffset(level, server);
            if (!((boolean[]) server.slots[0])[range]) {
                return getClampedLevel(type, (Node2) node.slots[2]);
            }
        }
        return getClampedLevel(type, ((Node2[]) node.slots[3])[level]);
    }

  /**
   * The stage falls into three bands of three: 0 to 2, 3 to 5 and 6 to 8. Each band gives a base
   * level of 0, 1 or 2, and a complete group adds one, for example stage 4 complete gives 2. Any
   * other stage leaves counters[0] as it was.
   */
  public static void advanceState(Node2 node) {
    boolean complete = CommandDispatcher.isGroupComplete(CommandDispatcher.getStage(node), node);
    switch (CommandDispatcher.getStage(node)) {
      case 3:
      case 4:
      case 5:
        if (complete) {
          node.counters[0] = 2;
        } else {
          node.counters[0] = 1;
        }
        break;
      case 6:
      case 7:
      case 8:
        if (complete) {
          node.counters[0] = 3;
        } else {
          node.counters[0] = 2;
        }
        break;
      case 0:
      case 1:
      case 2:
        if (complete) {
          node.counters[0] = 1;
        } else {
          node.counters[0] = 0;
        }
        break;
    }
  }

  /**
   * The old link is torn down before the new one is stored. A dirty node is reset with false when
   * it detaches and with true after it attaches to a non-null node. Passing null only detaches.
   */
  public static void setNext(Node2 node, Node2 other) {
    Node2 prev = (Node2) other.slots[1];
    if (prev != null) {
      if (isDirty(other)) {
        clearSlots(other);
        CommandDispatcher.resetNode(false, other);
      }
      unlinkNode(other, prev);
    }
    other.slots[1] = node;
    if (node != null) {
      linkAfter(other, node);
      if (isDirty(other)) {
        clearSlots(other);
        CommandDispatcher.resetNode(true, other);
      }
    }
  }

  public static boolean isVehicleType(Node2 node) {
    boolean isVehicle =
        (byte) node.flag == 3 || (byte) node.flag == 1;
    if (!isVehicle && (byte) node.flag != 4 && (byte) node.flag != 5) {
      return false;
    }
    return true;
  }

  /**
   * When the grid at index 17 is dirty, its size replaces the node's own count.
   */
  public static int getCapacity(Node2 node) {
    Layout grid =
        ((Layout[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[10])[17];
    int capacity = grid.dirty ? grid.size : node.counters[0];
    return capacity;
  }

  public static void addToList(Node2 node, Node2 other) {
    if (other.flag == 0) {
      if (!CommandDispatcher.isUnused(other)) {
        CommandDispatcher.attachNode(node, (Node2) other.slots[0], other);
        return;
      }
      if ((Node2) other.slots[2] != null) {
        other.slots[2] = node;
        return;
      }
      other.slots[2] = node;
    }
  }

  public static Descriptor createEvent(byte kind, int x, int y, boolean flag, Node2 node) {
    Descriptor desc = new Descriptor((Node2) node.slots[1], kind, x, y, 1);
    Node2 nn;
    if (flag) {
      nn = (Node2) node.slots[2];
      if (nn.kind != 143) {
        CommandDispatcher.insertEdge(desc, nn);
      } else {
        CommandDispatcher.emitWithLayout(desc, nn);
      }
    }
    CommandDispatcher.placeBlock(desc, true, node);
    return desc;
  }

  public static void initBuilding(int value, Node2 node) {
    updateAnimation(value, node);
    node.counters[5] = -1;
    node.counters[7] = 226;
    node.counters[4] = 226;
    node.counters[3] = 226;
    node.slots[14] = new Node2(true, true);
    CommandDispatcher.emitEntry((Node2) node.slots[14], node);
    node.slots[9] = new Node2(0);
    CommandDispatcher.emitEntry((Node2) node.slots[9], node);
  }

  public static void copyProfile(Node2 node, ImageTile tile) {
    Layer layer = (Layer) CommandDispatcher.readObject((byte) -21, true, false, node);
    tile.clipTop = layer.clipTop;
    tile.clipH = layer.clipH;
    byte[] list = (byte[]) CommandDispatcher.readObject((byte) 3, false, false, node);
    loadFromBytes(layer, list, tile);
    tile.layer = layer;
  }

  /**
   * Writes the value big-endian. For example, 0x01020304 is stored as bytes 01 02 03 04. Kind 23
   * instead gets two shorts, high half first.
   */
  public static void writeInt(int value, Node2 node) {
    if (node.kind != 23) {
      byte[] array = (byte[]) node.slots[1];
      array[0] = (byte) (255 & (value >> 24));
      array[1] = (byte) (255 & (value >> 16));
      array[2] = (byte) (255 & (value >> 8));
      array[3] = (byte) (255 & value);
      CommandDispatcher.writeBytes(array, 4, node);
    } else {
      CommandDispatcher.writeShort((short) (value >> 16), node);
      CommandDispatcher.writeShort((short) (value & 65535), node);
    }
  }

  /**
   * Checks a 2x2 block from (x, y) to (x+1, y+1). The first filled cell stops both loops.
   */
  public static boolean canPlaceArea(int x, int y, Node2 node) {
    if (!inBounds(x, y) || !CommandDispatcher.isRegionFree(x, y, node)) {
      return false;
    }
    int maxX = x + 2 - 1;
    int maxY = y + 2 - 1;
    boolean blocked = false;
    for (int yy = y; yy <= maxY; yy++) {
      for (int xx = x; xx <= maxX; xx++) {
        if (CommandDispatcher.isAreaFilled(xx, yy, 2, node)) {
          blocked = true;
          break;
        }
      }
      if (blocked) {
        break;
      }
    }
    return !blocked;
  }

  /**
   * The result is clamped to 0..99999. For example, 99990 + 50 stores 99999 and 10 - 50 stores 0.
   */
  public static void adjustValue(int delta, Node2 node) {
    Node2 target = (Node2) node.slots[3];
    int sumValue = ((Node2) node.slots[3]).counters[0] + delta;
    if (99999 < sumValue) {
      sumValue = 99999;
    }
    if (sumValue < 0) {
      sumValue = 0;
    }
    target.counters[0] = sumValue;
  }

  public static void updateAndRefresh(Node2 node) {
    releaseChild13(node);
    if (((Node2) node.slots[8]).counters[1] > 0) {
      int targetVal = getValueOf(node.counters[6], (Node2) node.slots[8]);
      applyAmount(targetVal);
      CommandDispatcher.setFlagAt(node.counters[6], true, (Node2) node.slots[8]);
    }
  }

  public static short getCode(Node2 node) {
    switch (node.kind) {
      case 117:
        return getStatusValue((Node2) node.slots[6]);
      default:
        return CommandDispatcher.getTopBound(
            itemAt(0, (Node2) node.slots[5]));
      case 162:
        return node.flags[1];
    }
  }

  public static void setValueAt(byte row, int value, Node2 node) {
    if (node.kind != 143) {
      Node2 inner = (Node2) node.slots[3];
      int current = ((int[][]) inner.slots[3])[row][0];
      CommandDispatcher.setLevel(row, current + value, inner);
    } else {
      setValueAt(row, value, clearEntries(node));
    }
  }

  public static void resetSlots(Node2 node) {
    node.flag = 0;
    resetStatus(((Node2[]) node.slots[4])[0]);
    refreshStatus(((Node2[]) node.slots[4])[0]);
    if ((Node2) node.slots[5] != null) {
      resetStatus(((Node2[]) node.slots[3])[0]);
      refreshStatus(((Node2[]) node.slots[3])[0]);
    }
  }

  public static int getCost(Controller ctl) {
    switch (ctl.type) {
      case 20:
      case 3:
      case 2:
      case 16:
      case 14:
      case 12:
      case 0:
        return hasValidCodeValue(getCurrentHandler());
      case 11:
      case 26:
        return CommandDispatcher.getLabelSlot(CommandDispatcher.getSelectedLabel());
      case 23:
      case 24:
        return CommandDispatcher.getLabelSlot(getCurrentLabel());
      case 8:
        return hasValidCodeValue((Node2) CommandDispatcher.getSummary(getCurrentView()).slots[0]);
      default:
        return 226;
    }
  }

  public static void initLink(Node2 node, Node2 other) {
    readBasicHeader(node, other);
    other.slots[2] =
        (Layer) CommandDispatcher.readObject((byte) -21, true, false, node);
    byte mask = CommandDispatcher.readByte(node);
    other.flags[3] = (short) ((mask & 1) != 0 ? 1 : 0);
    other.flags[4] = (short) ((mask & 2) != 0 ? 1 : 0);
  }

  /**
   * For kind 8 the value is shifted into the high 16 bits and passed down to slots[2]. That
   * repeats at each kind 8 level until a different kind stores it.
   */
  public static void setLowField(int value, Node2 node) {
    if (node.kind != 8) {
      node.counters[1] = value >> 0;
    } else {
      setLowField(value << 16, (Node2) node.slots[2]);
    }
  }

  /**
   * Layout limits 6, 7 and 8 map to effect slots 2, 3 and 4. Every other limit uses slot 7. An
   * empty slot is skipped without error.
   */
  public static void setEffect(boolean flag, Layout layout) {
    int slot = 7;
    switch (layout.limit) {
      case 6:
        slot = 2;
        break;
      case 7:
        slot = 3;
        break;
      case 8:
        slot = 4;
        break;
      default:
    }
    MemoryMonitor effect =
        ((MemoryMonitor[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[12])[slot];
    if (effect != null) {
      effect.apply(flag);
    }
  }

  /**
   * A pressed key moves each key sequence of the registry's table on; a sequence typed to its end
   * switches its entry, and the debug overlays (kind 3) with it.
   */
  public static void matchKeys(int key) {
    Layout[] table = (Layout[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[10];
    for (int i = 0; i < table.length; i++) {
      Layout entry = table[i];
      entry.offset = entry.slots[entry.offset] == key ? entry.offset + 1 : entry.slots[0] == key ? 1 : 0;
      if (entry.offset == entry.slots.length) {
        entry.offset = 0;
        entry.dirty = !entry.dirty;
        if (entry.kind == 3) {
          setEffect(entry.dirty, entry);
        }
      }
    }
  }

  public static void releaseView(Node2 node) {
    if (node.flag != 0) {
      ((Node2) getCurrentView().slots[6]).flags[0] = 0;
      if ((Node2) node.slots[1] != null) {
        removeFromMenu((Node2) node.slots[1]);
      }
    }
    releaseNode(node);
  }

  /**
   * The first group of kinds always counts as settled, and the second checks only slots[9]. Other
   * kinds need every one of their first counters[0] children to pass. With zero children the
   * result is true.
   */
  public static boolean isSettled(Node2 node) {
    int i;
    boolean b;
    switch (node.kind) {
      case 142:
      case 156:
      case 104:
      case 125:
      case 110:
      case 149:
      case 74:
        b = true;
        break;
      case 96:
      case 133:
      case 92:
      case 129:
      case 146:
      case 152:
        b = isTargetFlag((Node2) node.slots[9]);
        break;
      case 20:
      case 105:
      case 116:
      case 119:
      case 143:
      case 144:
        // The session's (kind 51) parts, once loaded.
        b = isPure(node);
        break;
      default:
        b = true;
        for (i = 0; i < node.counters[0]; i++) {
          if (isTargetFlag(((Node2[]) node.slots[2])[i])) {
            if (b) {
              b = true;
            } else {
              b = false;
            }
          } else {
            b = false;
          }
        }
        break;
    }
    return b;
  }

  /**
   * Example: progress 100 with a flag byte of 1 gives 300 - 100 - 2 = 198. placeRectangle runs
   * before slots[0] is read, so it may replace that node.
   */
  public static int computeDistance(Node2 node) {
    int progress = getProgress(node);
    int dist = 300 - progress;
    CommandDispatcher.placeRectangle((Action) node.slots[4], node, (Node2) node.slots[0]);
    Node2 currentNode = (Node2) node.slots[0];
    int value = CommandDispatcher.getFlagByte(currentNode, node);
    return dist - (3 - value);
  }

  /**
   * The kinds are grouped the same way as in isSettled, but with the version test in place of the
   * flag test.
   */
  public static boolean allChildrenReady(Node2 node) {
    int i;
    boolean b;
    switch (node.kind) {
      case 142:
      case 156:
      case 104:
      case 125:
      case 110:
      case 149:
      case 74:
        b = true;
        break;
      case 96:
      case 133:
      case 92:
      case 129:
      case 146:
      case 152:
        b = CommandDispatcher.isVersionAbove(
            (Node2) node.slots[9]);
        break;
      default:
        b = true;
        for (i = 0; i < node.counters[0]; i++) {
          if (CommandDispatcher.isVersionAbove(((Node2[]) node.slots[2])[i])) {
            if (b) {
              b = true;
            } else {
              b = false;
            }
          } else {
            b = false;
          }
        }
        break;
    }
    return b;
  }

  public static void resetSlotsB(Node2 node) {
    resetStatus(((Node2[]) node.slots[4])[1]);
    refreshStatus(((Node2[]) node.slots[4])[1]);
    if ((Node2) node.slots[5] != null) {
      resetStatus(((Node2[]) node.slots[3])[1]);
      refreshStatus(((Node2[]) node.slots[3])[1]);
    }
  }

  public static int getRating(Controller ctl) {
    switch (ctl.type) {
      case 20:
      case 14:
      case 12:
      case 3:
      case 2:
      case 0:
        return -2139389784;
      case 16:
        switch (CommandDispatcher.getCount(clearEntries(getCurrentView()))) {
          case 0:
            return -2140045291;
          case 1:
          default:
            return -2139881450;
          case 2:
            return -2139717609;
        }
      case 11:
      case 26:
        return CommandDispatcher.getLabelSlot(CommandDispatcher.getSelectedLabel());
      case 23:
      case 24:
        return CommandDispatcher.getLabelSlot(getCurrentLabel());
      case 8:
        return -2137751374;
      default:
        return 226;
    }
  }

  public static short getStatusValue(Node2 node) {
    if (node.flags[7] != 0) {
      return ((Node2) node.slots[7]).flags[6];
    }
    return ((Node2) node.slots[7]).flags[5];
  }

  public static void moveToEvent(Descriptor desc, Node2 node) {
    if (node.kind != 143) {
      addEvent(desc, (Node2) node.slots[2]);
      CommandDispatcher.setPosition((int) desc.colX, (int) desc.rowY, node);
      return;
    }
    moveToEvent(desc, clearEntries(node));
  }

  public static void bindEntry(Node2 node, Node2 other) {
    Node2 entry = (Node2) CommandDispatcher.readObject((byte) -1, true, false, node);
    other.slots[0] = entry;
    int count = readCount(node);
    other.counters[0] = count;
    CommandDispatcher.setIndex(CommandDispatcher.readIndex(node), other);
  }

  /**
   * Each entry in data spans 8 shorts. The base cost sits at +2 when the slot is primary and
   * upgraded, and at +6 otherwise. The extra at +4 is added unless skipExtra is set. An index of
   * 65535 means no entry and costs 0.
   */
  private static int computeCost(
      SpriteSet set, short value, boolean skipExtra, boolean primary, boolean upgraded, Node2 node) {
    short[] data = set.data;
    int key = CommandDispatcher.lookupSlot(value, primary, node);
    int index = CommandDispatcher.findEntryIndex(key, node);
    if (index == 65535) {
      return 0;
    }
    int offset = index << 3;
    int cost;
    if (primary && upgraded) {
      cost = data[offset + 2];
    } else {
      cost = data[offset + 6];
    }
    if (!skipExtra) {
      cost += data[offset + 4];
    }
    return cost;
  }

  public static int getAvailable(Node2 node) {
    int amount = 0;
    Config self = getCursor();
    boolean inPlace = 1 == self.mode;
    if (inPlace || 2 == self.mode) {
      amount = computeYield(getCurrentView());
    }
    // The result never goes below 0. Yield is subtracted only in player modes 1 and 2.
    int after = node.counters[0] - amount;
    if (after < 0) {
      after = 0;
    }
    return after;
  }

  /**
   * lives == 5 is exempt. Each hit takes at most 250. Reaching 0 removes an entry and refills to
   * 200 only when the level is not 1 and the config is empty. Otherwise it refills to 50.
   */
  public static boolean decayHealth(int amount, Config config) {
    if (config.lives == 5) {
      return false;
    }
    if (amount > 250) {
      amount = 250;
    }
    config.maxValue -= amount;
    if (config.maxValue <= 0) {
      CommandDispatcher.removeAt(config.lives, config);
      config.maxValue =
          config.level != 1
              ? (CommandDispatcher.isEmpty(config) ? 200 : 50)
              : 50;
      return true;
    }
    return false;
  }

  public static void setSlot(int index, Node2 node) {
    ShapeData entry =
        (ShapeData)
            CommandDispatcher.takeElement(8 + index, (Node2) ((Node2) node.slots[3]).slots[0]);
    assignEntry(entry, (Node2) node.slots[12]);
  }

  public static short getPortLength(Node2 node) {
    if (node.flags[7] != 0) {
      return (short)
          (getRate(CommandDispatcher.findCandidate(node))
              - CommandDispatcher.getTopBound(CommandDispatcher.findBlock(node))
              + 1);
    } else {
      return (short)
          (CommandDispatcher.getLeftBound(CommandDispatcher.findCandidate(node))
              - CommandDispatcher.getBottomBound(CommandDispatcher.findBlock(node))
              + 1);
    }
  }

  private static short[] getBounds(Node2 node) {
    int[] genData = (int[]) node.slots[1];
    if ((byte) node.flag != 0) {
      return CommandDispatcher.makeBounds(
          (short) (genData[0] + genData[4]),
          (short) (genData[1] + genData[5]),
          (short) (genData[2] + genData[6]),
          (short) (genData[3] + genData[7]));
    } else {
      return CommandDispatcher.makeBounds(
          (short) genData[0], (short) genData[1], (short) genData[2], (short) genData[3]);
    }
  }

  /**
   * Scans a zero-terminated shorts array, so a code of 0 is never reported as found.
   */
  public static boolean containsCode(short code, Node2 node) {
    int index = 0;
    while (((ShapeData) node.slots[0]).shorts[index] != 0) {
      if (((ShapeData) node.slots[0]).shorts[index++] == code) {
        return true;
      }
    }
    return false;
  }

  public static void updateSize(int value, Node2 node) {
    Layer face = (Layer) node.slots[3];
    if (face != null) {
      // The value wraps around the layer's slot count, for example 7 with 5 slots gives 2. A count
      // of 0 would throw ArithmeticException. Nonzero shorts[3] and shorts[4] override the slot's
      // x and y.
      int index = value % face.getCount();
      node.counters[0] = index;
      short x = face.getSlotX(index);
      short y = face.getSlotY(index);
      if (node.flags[3] != 0) {
        x = CommandDispatcher.getFirstFlag(node);
      }
      if (node.flags[4] != 0) {
        y = getS(node);
      }
      setPair(x, y, node);
    }
  }

  /**
   * Splices node out of other's list, where slots[0] is the previous link. If node was the head,
   * other.slots[2] moves to the sibling after it. If node was the tail, other.slots[3] moves back
   * to prev.
   */
  public static void unlinkNode(Node2 node, Node2 other) {
    Node2 prev = (Node2) node.slots[0];
    Node2 found = CommandDispatcher.findNextSibling(node, other);
    if (prev == null) {
      other.slots[2] = found;
    }
    if (found != null) {
      found.slots[0] = prev;
    } else {
      other.slots[3] = prev;
    }
    node.slots[0] = null;
    clearSlots(node);
  }

  public static boolean isBlocked(int value, Node2 node) {
    Node2 target = activeView2Value(getCurrentView());
    int value2 = computeOffset(value, target);
    return !CommandDispatcher.isBusy(target)
        && (!CommandDispatcher.isTraversable(value2, target)
            || ((boolean[]) target.slots[1])[value2]);
  }

  /**
   * Only the ASCII letters A to Z (65..90) are shifted by 32 to lowercase. Every other code is
   * left unchanged.
   */
  public static void toLowerCase(ShapeData shape) {
    for (int length = CommandDispatcher.zeroTerminatedLength(shape.shorts), i = 0;
        i < length;
        i++) {
      short c = shape.shorts[i];
      if (c >= 65) {
        if (c <= 90) {
          shape.shorts[i] = (short) (c - 65 + 97);
        }
      }
    }
  }

  public static void resetNode(boolean flag, Node2 node) {
    node.slots[0] = null;
    node.counters[0] = -1;
    if ((Node2) node.slots[2] != null) {
      CommandDispatcher.releaseBuffers(node);
    }
    if (flag) {
      node.slots[2] = null;
    } else {
      node.slots[2] = null;
    }
  }

  public static int getLevel(Node2 node) {
    int layerRef = getKindOf(node);
    switch (CommandDispatcher.getCount(clearEntries(getCurrentView()))) {
      case 0:
        if (layerRef == 0) {
          return 0;
        } else if (layerRef == 3) {
          return 1;
        } else {
          return 2;
        }
      case 1:
        if (layerRef == 0) {
          return 0;
        } else if (layerRef == 3) {
          return 1;
        } else {
          return 2;
        }
      default:
        return 0;
      case 2:
        if (layerRef == 0) {
          return 0;
        } else if (layerRef == 3) {
          return 1;
        } else {
          return 2;
        }
    }
  }

  /**
   * Example: 50 percent gives 238*50/100 - 1 = 118. Integer division rounds down before the 1 is
   * subtracted.
   */
  public static void setCapacityFromPercent(int percent, Node2 node) {
    short reference = getEndIndex((Node2) node.slots[11]);
    setBounds((short) (238 * percent / 100 - 1), reference, (Node2) node.slots[11]);
  }

  /**
   * Cells come in pairs, so pair 3 with index 1 reads child 7.
   */
  public static ShapeData getCell(Node2 node, byte pair, int index) {
    ShapeData cell =
        (ShapeData) CommandDispatcher.takeElement(pair * 2 + index, (Node2) node.slots[0]);
    return cell;
  }

  private static Node2 runAndGet(byte code, Node2 node) {
    ((Action) node.slots[7]).code = code;
    CommandDispatcher.placeRectangle((Action) node.slots[7], node, (Node2) node.slots[0]);
    return (Node2) node.slots[0];
  }

  public static void updateScore(Slot slot) {
    short heights = slot.context.maxX;
    short count = slot.context.maxY;
    // Example: count 2 and heights 3 give y = -8 + 24 + metrics and offset = 16 + 6 + sizes.
    slot.y = -4 * count + 8 * heights + CommandDispatcher.computeMetrics(slot);
    slot.offset = 8 * count + 2 * heights + computeSizes(slot);
  }

  /**
   * With flag set, bit 24 is turned on. Green is offset by +3 and blue by +1 before each channel
   * is masked into place.
   */
  public static int packColor(byte red, byte green, int blue, boolean flag) {
    int base = flag ? 16777216 : 0;
    int r = packBits(base, red, 16711680, 16);
    int g = packBits(r, green - -3, 65280, 8);
    int b = packBits(g, blue - -1, 255, 0);
    return b;
  }

  // Re-entrant lock shared by two threads; index 1 belongs to the game thread.
  public static void acquireLock() {
    Thread current = Thread.currentThread();
    int self = current == altState.gameThread ? 1 : 0;
    if (indexTable[self] <= 0) {
      int other = current == altState.gameThread ? 0 : 1;
      indexTable[self] = 1;
      // The flag must be set before the turn is handed over. If the order were reversed, both
      // threads could see the other as idle and enter together. The turn is read before the
      // other's flag, so that read sees the flag the other set before it handed over its turn.
      counter = other;
      while (counter != self && indexTable[other] > 0) {
        try {
          Thread.sleep(10L);
        } catch (InterruptedException ie) {
        }
      }
    } else {
      // The owning thread re-entered, so only its depth grows. The turn handshake is skipped
      // because this thread already holds the lock.
      indexTable[self]++;
    }
  }

  /**
   * Appends at counters[0] and advances it. Kind 114 sends the item to slots[17]. A full array
   * throws ArrayIndexOutOfBoundsException.
   */
  public static void addItem(Action item, Node2 node) {
    if (node.kind != 114) {
      ((Action[]) node.slots[0])[node.counters[0]++] = item;
    } else {
      addItem(item, (Node2) node.slots[17]);
    }
  }

  // Standard CRC-32 over data[offset .. offset + length).
  private static long crc32(byte[] data, int offset, int length) {
    long[] table = new long[256];
    for (int n = 0; n < 256; n++) {
      long c = n;
      for (int k = 0; k < 8; k++) {
        if ((c & 1L) != 0L) {
          c = 0xedb88320L ^ c >> 1;
        } else {
          c >>= 1;
        }
      }
      table[n] = c;
    }
    long crc = 4294967295L;
    for (int i = offset; i < length + offset; i++) {
      // data[i] is a signed byte, so values above 127 sign-extend. The final & 0xff still selects
      // the right table entry, since only the low 8 bits of the XOR matter.
      crc = table[(int) (crc ^ data[i]) & 0xff] ^ crc >> 8;
    }
    return crc ^ 0xffffffffL;
  }

  public static int sumCosts(byte code, Node2 node) {
    int total = 0;
    Node2 list = runAndGet(code, node);
    while (CommandDispatcher.hasNext(list)) {
      Descriptor desc = CommandDispatcher.nextEvent(list);
      total += priceOf(desc.rate, desc.amount) - desc.paid;
    }
    return total;
  }

  /**
   * The lock is held while the player is stopped. The finally block always releases it, even on
   * the early return or when stop() throws, and any Throwable from stop() is swallowed. shorts[0]
   * becomes 1 only when stop() returns normally.
   */
  public static void stopPlayer(Node2 node) {
    acquireLock();
    try {
      if (!isPlaying(node)) {
        return;
      } else {
        ((Player) ((Node2) node.slots[0]).slots[2]).stop();
        node.flags[0] = 1;
      }
    } catch (Throwable localThrowable) {
    } finally {
      leaveSection();
    }
  }

  public static void finishState(Node2 node) {
    if ((Node2) node.slots[8] != null) {
      node.counters[6] = ((Node2) node.slots[8]).counters[2];
      node.slots[8] = null;
    }
    releaseView(node);
  }

  private static boolean allMembersDone(Node2 node) {
    // All counters[0] members must pass, and slots[7] must also exist and pass.
    for (int i = 0; i < node.counters[0]; i++) if (!isPure(((Node2[]) node.slots[6])[i])) return false;
    if ((Node2) node.slots[7] != null && isPure((Node2) node.slots[7])) {
      return true;
    } else return false;
  }

  public static int countTransfers(Node2 node) {
    int count = 0;
    if (hasValidRange(node)) {
      int i;
      ShapeData values = CommandDispatcher.collectEntries(getMainNode());
      int key = indexTransForClass(node);
      // Each match is cleared from values, so the same entry is never counted twice. The count
      // stops at the chain length or at the first miss.
      for (int j = CommandDispatcher.countChain(node), k = 0; k < j; k++) {
        if ((i = findIndexOf(key, values)) < 0) break;
        else {
          count++;
          removeIntAt(i, values);
        }
      }
    }
    return count;
  }

  /**
   * Flags 4 and 5 always report 100. Otherwise the total unit count must be nonzero.
   */
  public static int getPercentage(Node2 node) {
    return ((byte) node.flag == 4 || (byte) node.flag == 5) ? 100
        : CommandDispatcher.getSummary(getCurrentView()).counters[2] * 100 / countItems(node);
  }

  public static boolean isPlaying(Node2 node) {
    Node2 playerJam = (Node2) node.slots[0];
    // The lock is taken only after the player reference is checked. Returning false early here
    // never touches indexTable.
    if (playerJam != null && (Player) playerJam.slots[2] != null) {
      acquireLock();
      boolean playing =
          playerJam != null && getPlayerState(playerJam) == 400;
      leaveSection();
      return playing;
    }
    return false;
  }

  /**
   * A null or failing root gives false without checking any children.
   */
  private static boolean allReady(Node2 node) {
    Node2 root = (Node2) node.slots[3];
    boolean loaded = root != null && isPure(root);
    for (int i = 0; i < node.counters[0] && loaded; i++) {
      if (!isPure(((Node2[]) node.slots[2])[i])) {
        return false;
      }
    }
    return loaded;
  }

  /**
   * Stored extents are relative: each counts from the origin in shorts[0] and shorts[1] up to the
   * given edge, inclusive.
   */
  public static void setBounds(short width, short height, Node2 node) {
    clearSlots(node);
    node.flags[2] = (short) (width + 1 - node.flags[0]);
    node.flag = (short) (height + 1 - node.flags[1]);
    CommandDispatcher.refreshLayout(node);
    clearSlots(node);
  }

  public static void clearChildren(Node2 node) {
    int i;
    switch (node.kind) {
      case 142:
      case 156:
      case 104:
      case 125:
      case 110:
      case 149:
      case 74:
        break;
      case 96:
      case 133:
      case 92:
      case 129:
      case 146:
      case 152:
        clearSlots2((Node2) node.slots[9]);
        break;
      default:
        for (i = 0; i < node.counters[0]; i++) {
          clearSlots2(((Node2[]) node.slots[2])[i]);
        }
    }
  }

  public static void updateTimer(Config config) {
    config.info = computeLayout(config.source, config.target, config);
    // Info that is already in its ready state is dropped, so a non-null info always means work is
    // pending.
    if (config.info != null && isReadyStatus(config.info)) {
      config.info = null;
    }
  }

	public static void readHolder(Node2 node, Holder holder)
	{
		holder.header = (Node2)CommandDispatcher.readObject((byte)-90, true, false, node);
		holder.list = (SpriteSet)CommandDispatcher.readObject((byte)5, true, false, node);
		Node2 header = holder.header;
		if(header instanceof Node2 && reachesTarget(header.kind, (short)41))
		{
			holder.list.data = (short[])holder.header.slots[2];
		}
	}

	public static boolean isDirty()
	{
		return ((Node2)((Node2)CommandDispatcher.getRoot().slots[10]).slots[9]).dirty != 0;
	}

	public static Node2 getFirstChildNode()
	{
		return (Node2)((Node2)((Node2)CommandDispatcher.getRoot().slots[10]).slots[5]).slots[1];
	}

	/**
	 * Works only when flags[7] is set, and dispatches the command only when the requested state
	 * differs from flags[8], so repeated calls with the same value do nothing.
	 */
	public static void applyPower(boolean on, Node2 node)
	{
		if(node.flags[7] != 0 && (on ? 1 : 0) != node.flags[8])
		{
			setFlag(on, node);
			CommandDispatcher.dispatchCommand(node, -125, on ? 1 : 0, node);
		}
	}

	/**
	 * flags[8] on the root makes sure the -115 command goes out only once, even if the session is
	 * closed more than once.
	 */
	public static void closeSession(Node2 node)
	{
		updateNode(node);
		CommandDispatcher.stopPlayback(node);
		Node2 root = CommandDispatcher.getRoot();
		if(root.flags[8] == 0)
		{
			Node2 child = (Node2)root.slots[5];
			if(child != null)
			{
				CommandDispatcher.dispatchCommand(child, -115, -1, child);
			}
			root.flags[8] = 1;
		}
		exitApplication(altState);
	}

	public static void releaseAll(Node2 node)
	{
		switch(node.kind)
		{
			case 116:
			{
				releaseAll((Node2)node.slots[2]);
			}
			return;
			case 143:
			{
				releaseAll(getNextNode(node));
			}
			return;
		}
		Node2 children = CommandDispatcher.findChild((byte)1, node);
		while(CommandDispatcher.hasNextChild(children))
		{
			removeEntity(CommandDispatcher.takeEntry(children), node);
		}
	}

	/**
	 * Splits packed into two fields: bits 15..29 (mask 1073709056) and bits 0..14 (mask 32767);
	 * bit 31 is left as it was. Example: packed 0x80000000 | (10 << 15) | 3 with delta 2 gives
	 * upper 10+2*5=20 and lower 5.
	 */
	public static int adjustPacked(int packed, int delta)
	{
		// the sign bit scales the change of the upper field by five
		int scale = ((packed & 0x80000000) == 0 ? 1 : 5);
		int high = CommandDispatcher.extractBits(packed, 1073709056, 15);
		int low = CommandDispatcher.extractBits(packed, 32767, 0);
		// The inner packBits rewrites the upper field first, and the outer one rewrites the lower
		// field on that result, so both changes land in the one word.
		return packBits(packBits(packed, delta * scale * 1 + high, 1073709056, 15), low + delta, 32767, 0);
	}

	/**
	 * Appends node at the tail of list; slots[2] is the tail, slots[3] the head, and slots[0] the
	 * next link. An empty list (no tail) gets node as its head as well.
	 */
	public static void linkAfter(Node2 node, Node2 list)
	{
		Node2 last = (Node2)list.slots[2];
		// Clears the old next link so a node moved from another list does not drag its old
		// successors along.
		node.slots[0] = null;
		if(last != null)
		{
			last.slots[0] = node;
		}
		else
		{
			list.slots[3] = node;
		}
		list.slots[2] = node;
		clearSlots(node);
	}

	public static void detachChild(Node2 node)
	{
		updateNode((Node2)node.slots[1]);
		if(node.flag != 0)
		{
			node.prepare();
			if((Node2)node.slots[1] != null)
			{
				addToMenu((Node2)node.slots[1]);
			}
		}
	}

	public static void fillAt(int x, int y, int value, Node2 node)
	{
		CommandDispatcher.handleClickAt(x, y, node);
		CommandDispatcher.fillRegionB(x, y, value, true, (Node2)node.slots[4]);
	}

	/**
	 * Writes one byte at the cursor held in counters[1] and always moves the cursor on. The node
	 * is flagged dirty only when the stored byte really changes.
	 */
	public static void writeByte(byte value, Node2 node)
	{
		int position = node.counters[1];
		if(((byte[])node.slots[0])[position] != value)
		{
			((byte[])node.slots[0])[position] = value;
			node.dirty = 1;
		}
		node.counters[1] = position + 1;
	}

	/**
	 * A kind 161 node reports its byte array's real length, or 0 when there is none; other kinds
	 * report the count kept in counters[0].
	 */
	public static int bufferLength(Node2 node)
	{
		if(node.kind != 161)
		{
			return node.counters[0];
		}
		return ((byte[])node.slots[0]) == null ? 0 : ((byte[])node.slots[0]).length;
	}

	private static boolean isNonZeroRoot(Node2 node)
	{
		return node.kind != 0 || ((Node2[])node.slots[4])[0].counters[2] > 561;
	}

	public static void attachSibling(Node2 source, Node2 sibling, Node2 target)
	{
		target.slots[1] = sibling;
		CommandDispatcher.linkNodes(source, (Node2)target.slots[0]);
		((Node2)target.slots[0]).slots[6] = sibling;
	}

	/**
	 * Each sprite has eight shorts of data: entry 4 is the offset, 6 the width, 7 the height. With
	 * alignRight the sprite is drawn offset units to the left of x.
	 */
	public static short drawSlotOffset(SpriteSet sprites, Layer layer, int index, short x, short y, boolean alignRight, Node2 node)
	{
		short drawX = x;
		short[] data = sprites.data;
		int base = index << 3;
		short width = data[base + 6];
		short offset = data[base + 4];
		if(alignRight)
		{
			drawX = (short)(x - offset);
		}
		sprites.drawFull(index, layer, drawX, y, width, data[base + 7], false, false);
		// Returns the x where the next sprite should start: drawX + width + offset. Example: x 10,
		// offset 2, width 8 with alignRight gives drawX 8 and returns 18.
		return (short)(drawX + width + offset);
	}

	/**
	 * Costs depend on both depth and type. An unlisted type returns -1, so callers have to treat a
	 * negative result as unknown.
	 */
	public static int lookupCost(Tracker tracker)
	{
		if(tracker.depth != 2)
		{
			switch(tracker.type)
			{
				case 7:
					return 2000;
				case 8:
					return 700;
				case 9:
					return 200;
				case 10:
				case 11:
					return 500;
				default:
					return -1;
			}
		}
		switch(tracker.type)
		{
			case 0:
			case 3:
				return 400;
			case 1:
			case 2:
			case 4:
			case 5:
			case 6:
				return 500;
			default:
				return -1;
		}
	}

	/**
	 * Adds amount to the count and clamps the result to 0..99999. Example: 99990 + 20 gives 99999,
	 * and 5 - 10 gives 0.
	 */
	public static void setCount(int amount, Node2 node)
	{
		amount += node.counters[0];
		int total = (99999 < amount ? 99999 : amount);
		total = (total < 0 ? 0 : total);
		node.counters[0] = total;
	}

	public static boolean isEntityFree(byte kind, int x, int y, Node2 node)
	{
		return !hasEntityInRange(kind, x, y, CommandDispatcher.getRangeValue(kind, 21, CommandDispatcher.isCategoryOk(getSelectedNode())), (Node2)node.slots[2]);
	}

	/**
	 * For kind 132 an unknown value falls back to 3 and is not stored. Other kinds store value in
	 * flag, not in dirty.
	 */
	public static void setStateValue(short value, Node2 node)
	{
		if(node.kind != 132)
		{
			node.flag = value;
			return;
		}
		if(findMatchingMask(value, node) != -1)
		{
			node.dirty = value;
			return;
		}
		node.dirty = 3;
	}

	public static void drawFullSlot(Layer layer, int index, int x, int y, int width, int height, boolean repeatX, boolean repeatY, Node2 node)
	{
		((SpriteSet)node.slots[3]).drawFull(index, layer, (short)x, (short)y, (short)width, (short)height, repeatX, repeatY);
		layer.applyClip();
	}

	public static void updateTrack(boolean on, Node2 node)
	{
		if(node.kind != 55)
		{
			CommandDispatcher.getSharedNode().dirty = (short)(on ? 1 : 0);
			if(on)
			{
				runGuarded(CommandDispatcher.getSharedNode());
			}
			return;
		}
		updateTrack(on, (Node2)node.slots[0]);
	}

	public static void setDimensions(int angle, int width, Particle particle)
	{
		if(particle.kind != 2)
		{
			particle.angle = angle;
			particle.width = width;
		}
		else
		{
			particle.angle = angle;
			particle.width = width;
			if(particle.parent != null)
			{
				updateTimer(CommandDispatcher.getBody(particle.parent));
			}
		}
	}

	public static int getStyleIndex(Descriptor box)
	{
		int index;
		switch(box.slot)
		{
			case 0:
			{
				index = -1;
			}
			break;
			case 1:
			{
				index = CommandDispatcher.pickDepth(box.flags, box.node);
			}
			break;
			default:
			{
				switch(box.style)
				{
					case 8:
					case 9:
					{
						index = 2;
					}
					break;
					case 10:
					case 11:
					{
						index = 3;
					}
					break;
					case 12:
					case 13:
					{
						index = 4;
					}
					break;
					default:
					{
						index = 1;
					}
				}
				break;
			}
		}
		return index;
	}

	public static int writeRecord(Node2 node, int length, byte[] buffer, int offset)
	{
		writeBlock(buffer, offset, length, (Node2)node.slots[1]);
		return offset + length;
	}

	public static boolean isValidMount(Node2 node)
	{
		byte first = CommandDispatcher.mapOpcode((Controller)node.slots[3]);
		byte second = CommandDispatcher.mapOpcode((Controller)node.slots[3]);
		return second == 2 || second == 8 || second == 25 || first == 1 || first == 6;
	}

	public static Node2 getNextNode(Node2 node)
	{
		return node.kind != 51 ? (Node2)node.slots[2] : getNextNode((Node2)node.slots[1]);
	}

	public static void clearHolder(Node2 node)
	{
		CommandDispatcher.resetPlayer(((Holder)node.slots[0]).body);
		CommandDispatcher.setTarget((Holder)null, ((Holder)node.slots[0]).body);
	}

	public static boolean isPairValid(int opcode, Pair pair)
	{
		if(pair.kind != 1)
		{
			return handleOpcode(opcode, pair);
		}
		return handleOpcode(opcode, pair);
	}

	/**
	 * Tries the four cells (x, y), (x, y-1), (x-1, y) and (x-1, y-1) in that order and returns the
	 * first acceptable entity found.
	 */
	public static Descriptor findNearbyEntity(int x, int y, Config config)
	{
		for(int dx = 0; dx < 2; ++dx)
		{
			for(int dy = 0; dy < 2; ++dy)
			{
				Descriptor entity = findEntityAt(x - dx, y - dy, getNextNode(getSelectedNode()));
				if(entity != null && CommandDispatcher.isPlacementOk(entity) && !isNonDefault(entity))
				{
					return entity;
				}
			}
		}
		return null;
	}

	/**
	 * Walks from and to up toward a common ancestor, clearing the mark on the from path and
	 * setting it on the to path. A distance of zero or less moves from up one step, and zero or
	 * more moves to up one step, so zero moves both.
	 */
	private static void moveBetween(Node2 from, Node2 to, int distance)
	{
		if(from == to)
		{
			return;
		}
		int remaining = distance;
		Node2 marked = null;
		if(distance <= 0)
		{
			CommandDispatcher.setMarked(false, from);
			from = from.getParent();
			remaining = distance + 1;
			if(from == to)
			{
				CommandDispatcher.setMarked(true, to);
			}
		}
		if(distance >= 0)
		{
			marked = to;
			to = to.getParent();
			--remaining;
		}
		// Recursion stops once both paths meet. The nodes on the to path are marked after the
		// recursive call returns, so marks are set from the meeting point back down.
		moveBetween(from, to, remaining);
		if(marked != null)
		{
			CommandDispatcher.setMarked(true, marked);
		}
	}

	public static boolean hasActiveChild(Node2 node)
	{
		return (Node2)((Node2)node.slots[5]).slots[2] != null && CommandDispatcher.isReady();
	}

	public static Node2 findMatchingNode(Node2[] nodes, int count, ShapeData shape, Node2 owner)
	{
		for(int index = 0; index < count; ++index)
		{
			Node2 candidate = nodes[index];
			if(candidate != null && CommandDispatcher.sameContent(shape, (ShapeData)candidate.slots[1]))
			{
				return candidate;
			}
		}
		return null;
	}

	public static void setBoundsFrom(short[] bounds, Node2 node)
	{
		CommandDispatcher.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], node);
	}

	public static byte mapTileType(int tile, Node2 node)
	{
		byte type;
		switch(tile)
		{
			case 256:
			{
				type = 0;
			}
			break;
			case 30976:
			{
				type = mapTileType(29952, node);
			}
			break;
			case 1792:
			case 9984:
			case 10240:
			{
				type = 7;
			}
			break;
			case 17408:
			{
				type = 4;
			}
			break;
			case 33024:
			{
				type = 1;
			}
			break;
			case 8704:
			{
				type = 2;
			}
			break;
			case 34304:
			case 42496:
			{
				type = 6;
			}
			break;
			case 18176:
			case 26368:
			{
				type = 8;
			}
			break;
			case 8960:
			{
				type = 3;
			}
			break;
			case 29952:
			{
				type = 5;
			}
			break;
			default:
			{
				type = 10;
			}
		}
		return type;
	}

	/**
	 * Inserts value at position in a zero-terminated short array, moving the tail and its
	 * terminator one place right. A position past the current length is ignored.
	 */
	public static void insertShort(int position, short value, ShapeData shape)
	{
		int length = CommandDispatcher.zeroTerminatedLength(shape.shorts);
		if(position <= length)
		{
			CommandDispatcher.ensureCapacity(length + 1, shape);
			// The loop starts at length + 1 so the terminating zero at index length moves too;
			// ensureCapacity must leave room for that index.
			for(int index = length + 1; index > position; --index)
			{
				shape.shorts[index] = shape.shorts[index - 1];
			}
			shape.shorts[position] = value;
		}
	}

	/**
	 * The result is (y * 4 + x * 8) * 910 / 65536, rounded down. Example: x 10, y 5 gives 100 *
	 * 910 >> 16 = 1.
	 */
	public static int computeRounded(int x, int y)
	{
		return 910 * (y * 4 + x * 8) >> 16;
	}

	private static void resetPending(boolean on)
	{
		CommandDispatcher.setDirtyMark(on, (Node2)((Node2)CommandDispatcher.getRoot().slots[10]).slots[9]);
	}

	public static void initChildren(int count, Node2 node)
	{
		activate(node);
		node.flags[4] = (short)-1;
		node.slots[6] = null;
		node.counters[1] = count;
		node.slots[6] = new Node2[16];
	}

	public static void shiftBounds(short dx, short dy, Node2 node)
	{
		node.flags[5] += dx;
		node.flags[6] += dy;
		clearSlots(node);
	}

	/**
	 * Entries 0..4 of the int table are reset to 201 and entries 5..9 to -1, so the table must
	 * hold at least ten ints.
	 */
	public static void resetCounts(Node2 node)
	{
		for(int index = 0; index <= 4; ++index)
		{
			((int[])node.slots[2])[index] = 201;
		}
		for(int index = 5; index <= 9; ++index)
		{
			((int[])node.slots[2])[index] = -1;
		}
		node.counters[0] = 0;
	}

	public static void setCodeForNode(short value, Node2 node)
	{
		Node2 child = getNthChild(0, (Node2)node.slots[5]);
		CommandDispatcher.setCodeValue(value, getCode(node), child);
		clampView(node);
	}

	public static void initSlots(ShapeData[] shapes, int count, Node2 owner, int mode, Node2 node)
	{
		node.counters[0] = count;
		node.slots[3] = shapes;
		node.slots[7] = owner;
		node.counters[1] = mode;
		buildBlocks(node);
	}

	private static void initTaskLink(Task task)
	{
		int key = task.kind != 0 ? 1867833 : 2883672;
		task.link = CommandDispatcher.buildNode(key);
		if(task.step != null)
		{
			Tile step = task.step;
			step.owner = CommandDispatcher.buildNode(computeHeight(step));
		}
	}

	private static int computeHolderCost(short value, boolean first, boolean second, Holder holder)
	{
		return computeCost(holder.list, value, first, second, true, holder.header);
	}

	/**
	 * dirty is set when the flag changes and stays set when it was already set, so a pending
	 * change is not lost by setting the same value again.
	 */
	public static void updateToggle(boolean on, Node2 node)
	{
		int changed = (node.flag == (on ? 1 : 0) && node.dirty == 0) ? 0 : 1;
		node.dirty = (short)changed;
		node.flag = (short)(on ? 1 : 0);
	}

	public static boolean isActive(Node2 node)
	{
		// The city screen's map view (kind 90, no counters) is active while it is shown.
		if (node.kind == 90) {
			return (node.dirty & 1) != 0;
		}
		return node.kind != 52 ? node.counters[4] != 0 : (byte)node.flag != 2;
	}

	public static void createSubNode(int x, int y, Node2 node)
	{
		setPositionAndMark(x, y, node);
		node.flag = 1;
		node.slots[9] = new Node2(node, 42);
		CommandDispatcher.addChild((Node2)node.slots[9], node);
	}

	public static boolean isNegativeCounter(Node2 node)
	{
		if(node.kind != 127)
		{
			return node.counters[2] < 0;
		}
		return node.counters[0] < 0;
	}

	public static void propagateFlag(boolean on, Node2 node)
	{
		if(node.kind != 103)
		{
			setFlagOn(on, ((Node2[])node.slots[2])[1]);
			return;
		}
		propagateFlag(on, (Node2)node.slots[1]);
	}

	public static boolean hasKnownMode(Action action)
	{
		return action.mode == 0 || action.mode == 1 || action.mode == 2;
	}

	public static Node2 getPrimaryNode()
	{
		return (Node2)((Node2)CommandDispatcher.getRoot().slots[10]).slots[2];
	}

	/**
	 * Checks the size by size square whose bottom-right cell is (right, bottom). Example: right 5,
	 * bottom 5, size 2 checks columns and rows 4 and 5.
	 */
	public static boolean isAreaClear(int right, int bottom, int size, Node2 grid)
	{
		int left = right - size + 1;
		for(int row = bottom - size + 1; row <= bottom; ++row)
		{
			for(int column = left; column <= right; ++column)
			{
				if(!CommandDispatcher.isCellEmpty(column, row, grid))
				{
					return false;
				}
			}
		}
		return true;
	}

	public static void initShapeNode(boolean on, Node2 node)
	{
		CommandDispatcher.clearNode(node);
		ShapeData shape = new ShapeData(1);
		node.slots[6] = shape;
		attach(new Node2(10), node);
		node.flags[7] = (short)(on ? 1 : 0);
	}

	/**
	 * Counts empty cells from (x, y) in one direction: 0 up, 1 right, 2 down, 3 left. Any other
	 * direction leaves both steps at 0; if the start cell is empty the loop then never ends, and
	 * the grid must stop the walk.
	 */
	private static int countSteps(int x, int y, byte direction, Node2 grid)
	{
		int stepX = 0;
		int stepY = 0;
		if(direction == 1)
		{
			stepX = 1;
		}
		if(direction == 3)
		{
			stepX = -1;
		}
		if(direction == 0)
		{
			stepY = -1;
		}
		if(direction == 2)
		{
			stepY = 1;
		}
		int steps = 0;
		while(CommandDispatcher.isCellEmpty(x, y, grid))
		{
			x += stepX;
			y += stepY;
			++steps;
		}
		return steps;
	}

	/**
	 * Patches a prepared image buffer in place. buffer must be at least data.length + 41 bytes
	 * long, and the chunk length written is data.length - 4, so data is taken to end in a
	 * four-byte trailer that the length leaves out.
	 */
	public static void decodeImage(byte[] buffer, byte[] data, ImageTile tile)
	{
		int length = data.length - 4;
		// chunk length and tag go in at offset 33, the data follows at offset 41
		buffer[33] = 0;
		buffer[34] = 0;
		// Only the low 16 bits of the length are stored; the two bytes before them are always
		// zero, so a data array over 65539 bytes would get a wrong length.
		buffer[35] = (byte)(length >>> 8);
		buffer[36] = (byte)(length & 0xff);
		writeUtf16("\u504c\u5445", buffer, 37);
		System.arraycopy(data, 0, buffer, 41, data.length);
		// The whole buffer is decoded, not just the part written here, so the bytes after the
		// copied data must already hold the rest of the image.
		Image image = Image.createImage(buffer, 0, buffer.length);
		tile.width = (short)image.getWidth();
		tile.height = (short)image.getHeight();
		tile.image = image;
	}

	public static boolean hasPendingValue(Node2 node)
	{
		return node.kind != 88 ? node.dirty != 0 : (Node2)node.slots[0] != null;
	}

	public static void applyShapeAt(int index, Node2 node)
	{
		applyInput((ShapeData)CommandDispatcher.takeElement(index, (Node2)node.slots[4]), (Node2)node.slots[6]);
	}

	public static boolean hasEnoughItems(Node2 node)
	{
		return ((Node2)node.slots[3]).counters[0] >= computeYield(node);
	}

	public static boolean isPairIndexValid(int opcode)
	{
		return isPairValid(opcode, (Pair)((Node2)CommandDispatcher.getRoot().slots[10]).slots[11]);
	}

	/**
	 * Walks the slots[0] chain of head to its end and links tail there. A null head returns tail
	 * as the whole list.
	 */
	public static Node2 insertNode(Node2 head, Node2 tail)
	{
		if(head == null)
		{
			return tail;
		}
		Node2 last = head;
		while((Node2)last.slots[0] != null)
		{
			last = (Node2)last.slots[0];
		}
		last.slots[0] = tail;
		return head;
	}

	public static void setCountRecursive(int count, Node2 node)
	{
		if(node.kind != 51)
		{
			node.counters[0] = count;
			return;
		}
		setCountRecursive(count, (Node2)node.slots[6]);
	}

	public static byte resolveCellAt(boolean flag, Node2 node)
	{
		Config player = getCursor();
		return resolveCell(CommandDispatcher.getTileX(player), CommandDispatcher.getTileY(player), flag, (Node2)node.slots[1]);
	}

	public static void setFirstChild(Node2 child, Node2 node)
	{
		if(node.kind != 150)
		{
			setFirstChild(child, (Node2)node.slots[1]);
			return;
		}
		node.slots[0] = child;
	}

	public static void setSecondChild(Node2 child, Node2 node)
	{
		if(node.kind != 150)
		{
			setSecondChild(child, (Node2)node.slots[1]);
			return;
		}
		node.slots[2] = child;
	}

	public static boolean isPureLeaf(Node2 node)
	{
		return (byte)node.flags[1] == 4 && (Node2)node.slots[4] != null && isPure((Node2)node.slots[4]);
	}

	public static Node2 attachAndGet(Node2 node)
	{
		CommandDispatcher.attachNode((Palette)node.slots[5], node, (Node2)node.slots[0]);
		return (Node2)node.slots[0];
	}

	public static void releaseChildIfMatch(Node2 node)
	{
		if(isPayloadKindTwo((Node2)node.slots[9]))
		{
			resetPlayer((Node2)node.slots[9]);
		}
		CommandDispatcher.releaseNode(node);
	}

	public static void updateTabs(Node2 node)
	{
		for(int index = 0; index < 3; ++index)
		{
			Node2 tab = ((Node2[])node.slots[16])[index];
			setFlagOn(index == node.counters[0], tab);
		}
	}

	private static boolean matchesAnyKind(byte value, Node2 node)
	{
		return cellMatches(value, (byte)3, node) || cellMatches(value, (byte)5, node) || cellMatches(value, (byte)4, node);
	}

	public static boolean isPayloadKindTwo(Node2 node)
	{
		return 2 == CommandDispatcher.getConfig((Node2)node.slots[4]).state;
	}

	public static Node2 attachAlt(Node2 node)
	{
		CommandDispatcher.attachNode((Palette)node.slots[6], node, (Node2)node.slots[0]);
		return (Node2)node.slots[0];
	}

	public static int measureShape(ShapeData shape, Holder holder)
	{
		return measureRange(shape, 0, CommandDispatcher.zeroTerminatedLength(shape.shorts), true, holder);
	}

	private static void clearFlags(Node2 node)
	{
		for(int index = 0; index < ((boolean[])node.slots[0]).length; index++)
		{
			((boolean[])node.slots[0])[index] = false;
		}
		node.dirty = 10;
	}

	public static int countItems(Node2 node)
	{
		int base = CommandDispatcher.getDataInt(7, node);
		int count = base;
		if(isVehicleType(node))
		{
			count = base + CommandDispatcher.getDataInt(8, node);
		}
		return count;
	}

	public static int getTableValue(int row, int column, int offset, Node2 node)
	{
		// The table holds two ints per entry, and a row is getStyleIndex entries wide. A style
		// index of -1 makes the row term negative.
		int index = row * getStyleIndex((Descriptor)node.slots[1]) * 2 + column * 2 + offset;
		return ((int[])node.slots[3])[index];
	}

	public static void emitAtPosition(byte kind, int x, int y, Node2 node)
	{
		CommandDispatcher.emitAt(kind, x, y, true, (Node2)node.slots[1]);
	}

	public static void placeTile(Tile tile)
	{
		if(CommandDispatcher.isTileActive(tile))
		{
			CommandDispatcher.placeAt(tile.count, tile.cursor, getFirstChildNode());
		}
	}

	public static int tileSizeOrZero(Tile tile)
	{
		return tile.kind == 2 ? 0 : computeTileSize(tile);
	}

	public static boolean isPlaceableAt(int x, int y, Config config)
	{
		return inBounds(x, y) && (CommandDispatcher.isConfigOk(config) || inBounds(x - CommandDispatcher.getSize(config) + 1, y - CommandDispatcher.getSize(config) + 1));
	}

	public static int getPlacementCost(Action action)
	{
		if(action.kind2 != 4)
		{
			return CommandDispatcher.isPlaybackDone(lookupEntry(CommandDispatcher.getMetaOf(getSelectedNode()))) ? 59 : 55;
		}
		return 59;
	}

	public static Node2 getSelectedNode()
	{
		return (Node2)((Node2)CommandDispatcher.getRoot().slots[10]).slots[5];
	}

	public static Node2 getSpecialNode()
	{
		return (Node2)((Node2)CommandDispatcher.getRoot().slots[10]).slots[17];
	}

	public static boolean hasEnoughBudget(Node2 node)
	{
		return CommandDispatcher.getMetaOf(getSelectedNode()).counters[2] >= countItems(node);
	}

	private static void prepareChild(Node2 node)
	{
		CommandDispatcher.prepareTrack(node);
		Node2 child = (Node2)CommandDispatcher.takeElement(-1, (Node2)node.slots[4]);
		node.slots[8] = child;
	}

	public static void applyItemAt(int index, boolean flag, Node2 node)
	{
		applyItem(index, flag, node);
	}

	public static void setHolder(Holder holder, Node2 node)
	{
		if((Holder)node.slots[3] != holder)
		{
			node.slots[3] = holder;
			if(holder == null)
			{
				return;
			}
			breakLines(node);
			clearSlots(node);
		}
	}

	public static void refreshIfReady(Node2 node)
	{
		if(node.flags[8] == 0)
		{
			setLowField(1, (Node2)node.slots[19]);
			resetPhase(0, (Node2)node.slots[19]);
		}
	}

	private static int lookupTileValue(Tile tile)
	{
		return tile.kind != 2 ? CommandDispatcher.lookupValue(28, tile) : CommandDispatcher.lookupValue(15, tile);
	}

	public static void applyActionPhase(byte phase, Action action)
	{
		setPhase(phase, (Node2)getSelectedNode().slots[6]);
		CommandDispatcher.runOpcode((byte)2, action.owner);
	}

	/**
	 * Removes the int at index and shifts later ints one place left. An index out of 0..length-1
	 * is ignored.
	 */
	private static void removeIntAt(int index, ShapeData shape)
	{
		if(index >= 0 && index < shape.count)
		{
			if(shape.count > 0)
			{
				--shape.count;
			}
			for(; index < shape.count; ++index)
			{
				shape.ints[index] = shape.ints[index + 1];
			}
		}
	}

	public static void tickChildren(int x, int y, Node2 node)
	{
		((Node2)node.slots[4]).update(x, y);
		((Node2)node.slots[5]).update(x, y);
	}

	/**
	 * Moves the selection back one, wrapping from 0 to the last entry. counters[5] is only updated
	 * when advance accepts the new index.
	 */
	public static void stepBack(Node2 node)
	{
		int index = node.counters[5] - 1;
		if(index < 0)
		{
			index = getOptionCount(false, node) - 1;
		}
		if(canSelect(index, node))
		{
			node.counters[5] = index;
		}
	}

    public static boolean isActiveState(Node2 node) {
        return node.counters[4] == 2 || node.counters[4] == 3;
    }

    public static void resetPlayer(Action action) {
        // The action closes (it ends on its list's next tick) and the city model takes its next
        // state: its state's successor (handleMenuAction), else the city runs on (run2). An action
        // that no state shows (the city runs, 22: the tile query's entry) asks for none.
        action.enabled = false;
        if (getController((Node2) getGame().slots[3]).type != 22)
            handleMenuAction(getGame());
        CommandDispatcher.getUnit(getGame()).run2();
    }

    public static void resetPlayer(Node2 node) {
        Config cfg = CommandDispatcher.getConfig((Node2) node.slots[4]);
        cfg.target = null;
        cfg.progress = 0;
        refreshConfig(cfg);
    }

    public static void refreshChildren(Node2 node) {
        for (int i = 0; i < node.counters[0]; i++)
            refreshNode(false, ((Node2[]) node.slots[0])[i]);
    }

    public static void initArrays(short flag, int a1, int b1, int c, Node2 node) {
        node.kind = flag;
        if (a1 != 0)
            node.slots = new Object[a1];
        if (b1 != 0)
            node.flags = new short[b1];
        if (c != 0)
            node.counters = new int[c];
    }

    public static void cycleSelection(Node2 node) {
        int selected = node.counters[5] + 1;
        // Wraps to 0 past the last option, and the selection stays unchanged if the next option
        // can't be selected.
        if (selected >= getOptionCount(false, node))
            selected = 0;
        if (canSelect(selected, node))
            node.counters[5] = selected;
    }

    public static void dispatchByKind(boolean bool, Action action) {
        switch (action.kind2) {
            case 0:
                updateSimulation(bool, 3, action);
                return;
            case 4:
                updateSimulation(bool, 3, action);
                return;
        }
        updateSimulation(bool, 3, action);
    }

    public static void ensureCapacity(int capacity, ShapeData data) {
        int size = stringLength(data);
        if (size >= capacity)
            return;
        // Growth is at least growBy, so small requests don't reallocate on every call; e.g. size
        // 10, growBy 8, request 12 gives a capacity of 18.
        if (capacity - size < data.size)
            capacity = size + data.size;
        int[] buffer = new int[capacity];
        // Only the first data.size values are copied, while the early return compares against the
        // capacity from stringLength, not against data.size.
        for (int i = 0; i < data.size; i++)
            buffer[i] = data.ints[i];
        data.ints = buffer;
    }

    public static ShapeData formatSigned(int value) {
        boolean negative = (value < 0);
        // Integer.MIN_VALUE stays negative after negation, so that one input reaches formatNumber
        // as a negative value.
        if (negative)
            value = -value;
        ShapeData data = formatNumber(value);
        if (value != 0) {
            // 45 and 43 are the character codes for '-' and '+'; zero gets no sign.
            int sign = negative ? 45 : 43;
            insertShort(0, (short) sign, data);
        }
        return data;
    }

    public static Node2[] createDefaultEntries(Node2[] nodes) {
        // Entries are filled by index, not in order; all six get set.
        Node2[] t = new Node2[6];
        t[0] = new Node2(1660, 23);
        t[1] = new Node2(3180, 23);
        t[2] = new Node2(24, 23);
        t[5] = new Node2(141, 23);
        t[3] = new Node2(28, 23);
        t[4] = new Node2(25, 23);
        return t;
    }

    public static boolean isAvailableAt(int x, int y, Node2 node) {
        Descriptor loc = getDescriptorAt(x, y, getMap(getRootNode()));
        return loc != null && CommandDispatcher.isOwnedBy(loc) && !CommandDispatcher.isOccupied(loc);
    }

    public static int scaleByCount(int value, Node2 node) {
        int result = value;
        // Counts above 9999 scale to 30% and counts above 999 to 60%; e.g. 500 gives 150 or 300.
        // Integer division truncates.
        if (node.counters[0] > 9999)
            result = value * 30 / 100;
        else if (node.counters[0] > 999)
            result = value * 60 / 100;
        return result;
    }

    public static void appendValue(int value, Node2 node) {
        int[] buffer = (int[]) node.slots[0];
        // Elements are stored one past the current count, so index 0 of the buffer is never
        // written here and the buffer needs room for count + 2 entries.
        buffer[node.counters[0] + 1] = value;
        int[] counters = node.counters;
        // The count is bumped only after the write, so a too-short buffer throws before the count
        // changes.
        counters[0] = counters[0] + 1;
    }

    public static void setSlotValue(int type, int value, Node2 node) {
        node.counters[1] = 0;
        ((short[]) node.slots[7])[type] = (short) value;
    }

    public static int clampLevel(byte level, Node2 controller) {
        int rate = ((int[][]) controller.slots[3])[level][0];
        int result = rate;
        // Negative rates clamp to 0; rates above 200 clamp to 200 for every level except 5, which
        // has no upper cap.
        if (rate < 0)
            result = 0;
        else if (level != 5 && rate > 200)
            result = 200;
        return result;
    }

    private static void runGuarded(Node2 node) {
        // The release runs inside an entered section that is left afterwards; the loop covers only
        // the first holder.
        acquireLock();
        for (int i = 0; i < 1; i++)
            CommandDispatcher.releaseResource(((Holder[]) node.slots[1])[i].body);
        leaveSection();
    }

    public static void markStopped(Config cfg) {
        // Outside mode 1 the state is forced to 5 without saving the previous state.
        if (cfg.mode != 1) {
            cfg.state = 5;
            return;
        }
        if (cfg.state == 5)
            return;
        cfg.timer = 250;
        // With mode 1, the prior state and a timer of 250 are saved only on the first stop; a
        // repeat stop keeps the first saved state.
        cfg.previousState = cfg.state;
        cfg.state = 5;
    }

    public static ShapeData duplicateString(ShapeData src, ShapeData dst) {
        short[] str = src.shorts;
        ShapeData result = new ShapeData(dst.shorts, 1);
        CommandDispatcher.appendChars(str, result);
        return result;
    }

    public static int stringLength(ShapeData str) {
        return (str.flags != 1) ? ((str.ints != null) ? str.ints.length : 0) : str.shorts.length;
    }

    private static void exitApplication(simcitymetropolis resources) {
        // The flag is set before shutdown so code that runs during teardown can see the
        // application is exiting.
        resources.destroyed = true;
        CommandDispatcher.shutdown(rootNode);
        runGuarded(CommandDispatcher.mainNode());
        System.gc();
        // platformRequest may throw; any failure is ignored so that notifyDestroyed still runs.
        if (resources.autoSave)
            try {
                resources.platformRequest(resources.text);
            } catch (Exception exception) {
            }
        // Called last, after shutdown and the resource release, so the MIDlet is destroyed only
        // once cleanup has run.
        resources.notifyDestroyed();
    }

    private static void setTriple(ShapeData data, int index, int val) {
        data.ints[index * 3 + 0] = val;
    }

    public static short getSlotValue(Node2 node) {
        return (node.kind != 132) ? node.flag : node.dirty;
    }

    public static void setPair(short low, short high, Node2 node) {
        // Redrawn before and after the change, so the old and the new rectangle are both painted.
        clearSlots(node);
        node.flags[2] = low;
        node.flag = high;
        CommandDispatcher.refreshLayout(node);
        clearSlots(node);
    }

    public static void addIfAbsent(Node2 node, Node2 list) {
        if (!containsElement(node, list))
            ((Vector) list.slots[0]).addElement(node);
    }

    public static boolean hasAppValue(ShapeData str) {
        // Empty text and the literal "NULL" both count as unset.
        return (CommandDispatcher.zeroTerminatedLength(str.shorts) > 0 && !CommandDispatcher.sameContent(toNullTerminated("NULL"), str));
    }

    public static int getSlotValue2(Node2 node) {
        return node.counters[1] << 0;
    }

    public static boolean isFreeTile(Descriptor loc) {
        return (loc.size == 0 && !isBlockedAt(loc));
    }

    public static boolean canPlaceMeta(Task task) {
        if (task.kind != 0)
            return CommandDispatcher.isTaskValid(task);
        if (CommandDispatcher.isTaskValid(task) && (task.data != null) && hasAppValue(task.data))
            return true;
        return false;
    }

    public static boolean inRange(byte range, Tracker tracker) {
        if (tracker.type == range)
            return true;
        switch (range) {
            case 15:
                // Range 15 covers kinds 7 to 11 and range 14 covers kinds 0 to 6, besides an exact
                // match.
                return (7 <= tracker.type && tracker.type <= 11);
            case 14:
                return (0 <= tracker.type && tracker.type <= 6);
        }
        return false;
    }

    public static ShapeData readAppProperty(ShapeData strName) {
        String key = CommandDispatcher.toJavaString(strName);
        String val = "NULL";
        // A missing activeView2 or slot 5 is caught here and read the same as an absent property.
        try {
            val = ((simcitymetropolis) activeView2.slots[5]).getAppProperty(key);
        } catch (NullPointerException nullPointerException) {
        }
        // getAppProperty returns null for an undefined key; both cases become the text "NULL",
        // which hasAppValue treats as having no value.
        if (val == null)
            val = "NULL";
        return toNullTerminated(val);
    }

    public static ShapeData toNullTerminated(String str) {
        short[] chars;
        char[] src = str.toCharArray();
        int i = 0;
        // One extra slot holds the 0 terminator that the text helpers stop at.
        chars = new short[src.length + 1];
        for (; i < src.length; i++)
            chars[i] = (short) src[i];
        chars[chars.length - 1] = 0;
        return new ShapeData(chars, 1);
    }

    private static int getTripleValue(ShapeData data, int index) {
        return data.ints[index * 3 + 0];
    }

    private static void initIfZero(Node2 node) {
        if (node.kind != 0)
            return;
        if (node.dirty == 0)
            initNode(node);
    }

    public static int computeOffset(int base, Node2 node) {
        // A count of 3 is treated as 2; e.g. a count of 3 with base 4 gives 10.
        int n = (node.counters[0] == 3) ? 2 : node.counters[0];
        return n * 3 + base;
    }

    public static short countChain(Node2 node) {
        short i = 0;
        Node2 n = (Node2) node.slots[3];
        // Counts the nodes linked through slot 0, starting at slot 3; an empty chain gives 0, and
        // a cyclic chain never ends.
        for (; n != null; i++)
            n = (Node2) n.slots[0];
        return i;
    }

    public static Node2 getNthChild(int index, Node2 node) {
        Node2 n = (Node2) node.slots[3];
        // index must be less than countChain(node), or a null link throws.
        for (int i = 0; i < index; i++)
            n = (Node2) n.slots[0];
        return n;
    }

    public static int getPlayerState(Node2 node) {
        // Player state is read inside a section; with no player the result is 0.
        acquireLock();
        int state = 0;
        if ((Player) node.slots[2] != null)
            state = ((Player) node.slots[2]).getState();
        leaveSection();
        return state;
    }

    private static void processAll(Node2 node) {
        for (int i = 0; i < node.counters[0]; i++)
            processNode(((Node2[]) node.slots[6])[i]);
    }

    public static boolean isSmallZone(Descriptor desc) {
        if (desc.category != 1)
            return false;
        else if (desc.size >= 2 && desc.size <= 6)
            return true;
        else
            return false;
    }

    public static ShapeData copyTo(ShapeData src, ShapeData dst) {
        CommandDispatcher.initShapeArrays(src.shorts, 0, CommandDispatcher.zeroTerminatedLength(src.shorts), dst);
        return dst;
    }

    public static int writeUtf16(String str, byte[] dst, int offset) {
        int len = str.length();
        int i = 0;
        int j = offset;
        for (; i < len; ++i) {
            char ch = str.charAt(i);
            // Writes big-endian, two bytes per char; dst needs 2 * length bytes from offset, and
            // the return value is the index just past the last byte written.
            dst[j++] = (byte) (ch >>> 8);
            dst[j++] = (byte) (ch & 0xFF);
        }
        return j;
    }

    public static void setCountAndRefresh(int n, Node2 node) {
        if (n != node.counters[0]) {
            node.counters[0] = n;
            onCountChanged(node);
        }
        CommandDispatcher.refresh(false, node);
    }

    static void setMinMax(short minimum, short maximum, Node2 node) {
        ((int[]) node.slots[1])[4] = minimum;
        ((int[]) node.slots[1])[5] = maximum;
    }

    public static void closeStream2(Node2 node) {
        try {
            ((InputStream) node.slots[2]).close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // The slot is cleared even when close fails, so the stream is never closed twice.
        node.slots[2] = null;
    }

    public static Node2 getChild(int index, Node2 node) {
        Node2 n = ((Node2[]) node.slots[0])[index];
        seekStream(0, n);
        return n;
    }

    public static void createAction(byte a, Descriptor d, Node2 node) {
        Action action = new Action(node, a, d, 10);
        node.slots[13] = action;
        addItem((Action) node.slots[13], node);
    }

    public static int mapValue(int value, Node2 node) {
        if (((short[]) node.slots[7])[value] != 0)
            value = ((short[]) node.slots[7])[value];
        return value;
    }

    public static boolean isNonDefault(Descriptor loc) {
        return (loc.category != 1) ? CommandDispatcher.isOccupied(loc) : CommandDispatcher.isOccupied(loc);
    }

    private static int measureWidth(Tile rect) {
        if (rect.kind != 2)
            return baseWidth(rect) + 2;
        else
            return 2;
    }

    public static boolean hasPanel(Slot slot) {
        return ((Layer) slot.view.slots[3] != null);
    }

    public static Node2 getCurrentHandler() {
        return (Node2) getParentNode(getRootNode()).slots[2];
    }

    public static Node2 getRootHandler() {
        // The own city's table of placed entries (kind 98).
        return (Node2) getMap(getRootNode()).slots[2];
    }

    public static boolean isFlagSet(int index, int row, Node2 node) {
        // Rows are 141 wide, so index 5 in row 2 is looked up as 287.
        return CommandDispatcher.containsValue(index + row * 141, (int[]) node.slots[3]);
    }

    public static boolean containsElement(Node2 node, Node2 list) {
        return (((Vector) list.slots[0]).indexOf(node) >= 0);
    }

    private static boolean isRemovable(Node2 node) {
        return (hasEntry(node) && (node.flag == 0 || isUnlocked(getFocusNode())));
    }

    public static boolean hasFlagBit(int index, int offset, Node2 node) {
        return ((CommandDispatcher.getTileFlags(index, offset, node) & 0x8000) != 0);
    }

    public static void resetEntry(Node2 node) {
        initWidget(node);
        node.flags[4] = -1;
        node.flags[8] = 1;
    }

    private static void setStateChecked(byte state, Node2 node) {
        if ((byte) node.flag == 2 && state != 2)
            onLeaveState(node);
        node.flag = state;
    }

    public static void activateIndex(int index, Node2 node) {
        Node2 t = nodeForIndex(index);
        attachNode(t, (Node2) node.slots[12]);
    }

    public static void applyConfig(Node2 node, Pair entry) {
        addToList(node, entry.first);
        removeChild(node, entry.second);
    }

    public static int computeHeight(Tile rect) {
        return (rect.kind != 2) ? adjustPacked(2916441, rect.depth) : adjustPacked(1900602, rect.depth);
    }

    public static Tile currentLayout() {
        return getTask(CommandDispatcher.getMapNode(getRootNode())).step;
    }

    public static boolean checkConfig(Config entry) {
        Node2 root = getRootNode();
        return CommandDispatcher.canPlace(entry.timeLimit, entry.speed, CommandDispatcher.getConfigOwner(entry), root);
    }

    public static int getHolderKind(Holder holder) {
        return ((byte[]) holder.node.slots[0])[15];
    }

    private static int findMatchingMask(short value, Node2 node) {
        for (int i = 0; i < 5; i++) {
            // Only the first five entries are searched; -1 means no match.
            if (value == ((short[]) node.slots[0])[i])
                return i;
        }
        return -1;
    }

    public static void setFlagAndRefresh(int level, Node2 node) {
        node.setActive((level != 0));
        CommandDispatcher.setLevel((byte) level, (Node2) node.slots[0]);
    }

    public static boolean canUse(Node2 node) {
        return (isActiveMode(node) || CommandDispatcher.getControllerMode((Controller) node.slots[3]) == 5);
    }

    public static void showText(ShapeData app, Node2 node) {
        node.counters[0] = 1;
        node.slots[2] = app;
        buildBlocks(node);
    }

    public static ShapeData getDefaultText(Node2 cond, byte flag) {
        return getCell(cond, flag, 0);
    }

    public static Config currentConfig() {
        Node2 root = getGame();
        return CommandDispatcher.getConfig((Node2) root.slots[4]);
    }

    private static void moveLayer(Layer dst, Layer src, int left, int right, int bottom, Node2 node) {
        if (CommandDispatcher.canAttach((SpriteSet) src, left, node, right, bottom)) {
            src.drawSlot(left, dst, (short) right, (short) bottom);
            dst.applyClip();
        }
    }

    public static void loadFromBytes(Layer layer, byte[] data, ImageTile img) {
        decodeImage(layer.bytes, data, img);
        img.bytes = null;
    }

    private static int getRateBase(Node2 node) {
        return CommandDispatcher.getRate(hasLink(node) ? 21 : 19, node);
    }

    public static boolean isReadyStatus(Node2 node) {
        // Dirty values whose low byte is 0 or 1 count as ready.
        return ((byte) node.dirty != 1 && (byte) node.dirty != 0) ? false : true;
    }

    public static void resetStatus(Node2 node) {
        if (node.kind != 8) {
            node.flag = 0;
            return;
        }
        setSelection(-1, node);
    }

    public static Node2 getSlotNode(int index, Node2 node) {
        return ((Node2[]) node.slots[4])[index];
    }

    public static void addToMenu(Node2 node) {
        Node2 root = CommandDispatcher.getRoot();
        Node2 menu = (Node2) root.slots[6];
        addIfAbsent(node, menu);
    }

    private static boolean hasValidLink(Node2 node) {
        if (hasLink(node)) {
            if (CommandDispatcher.getRate(23, node) == -127)
                return false;
            else
                return true;
        }
        return false;
    }

    public static void removeFromMenu(Node2 node) {
        Node2 root = CommandDispatcher.getRoot();
        Node2 menu = (Node2) root.slots[6];
        CommandDispatcher.removeFrom(node, menu);
    }

    public static void deleteChars(int dst, int src, ShapeData data) {
        do {
            // Shifts characters left by src positions, terminator included; the data must hold a 0
            // at or after dst + src, or the copy runs past the end.
            data.shorts[dst] = data.shorts[dst + src];
        } while (data.shorts[dst++] != 0);
    }

    // Per-thread nesting counter: slot 1 for the game thread, slot 0 for any other
    public static void leaveSection() {
        // Must pair with enterSection on the same thread, or the counters for the two threads
        // drift apart.
        indexTable[(Thread.currentThread() == altState.gameThread) ? 1 : 0]--;
    }

    public static int getClampedLevel(byte index, Node2 controller) {
        return clampLevel(index, (Node2) controller.slots[3]);
    }

    private static void showMessage(ShapeData msgText, Node2 node) {
        setMessage(msgText, node);
        setFlagValue(true, (Node2) node.slots[28]);
    }

    public static int getAttribute(byte attr, Node2 controller) {
        return CommandDispatcher.getRate(attr, (Node2) controller.slots[3]);
    }

    public static short getEndIndex(Node2 node) {
        // Index of the last element in a run that starts at flag and has length flags[1].
        return (short) (node.flag + node.flags[1] - 1);
    }

    public static void applyFlags(boolean f1, boolean f2, Node2 node) {
        CommandDispatcher.setFlags(f1, f2, true, node);
    }

    public static void restartParticle(byte targetDuration, Particle p) {
        p.life = targetDuration;
        p.timer = 0;
        p.velocityX = p.posX;
        p.energy = p.posY;
    }

    public static void completeAction(Action action) {
        if (action.kind2 != 10) {
            updateSimulation(false, 0, action);
            return;
        }
        dispatchByKind(false, action);
        action.phase = PHASE_ENABLED;
    }

    public static int getThirdCell(byte index, Node2 controller) {
        return CommandDispatcher.getCell(index, 3, controller);
    }

    public static boolean cellMatches(byte type, byte slot, Node2 controller) {
        return ((byte) CommandDispatcher.getCell(type, 0, controller) == slot);
    }

    public static int getMappedRate(byte index, Node2 controller) {
        return CommandDispatcher.getRate(CommandDispatcher.rateIndex(index), controller);
    }

    public static int getSixthCell(byte index, Node2 controller) {
        return CommandDispatcher.getCell(index, 6, controller);
    }

    public static void updateMessage(Node2 node) {
        setMessage(CommandDispatcher.getMessage(node), (Node2) node.slots[18]);
    }

    public static void releaseAll(Node2[] t, int i, Node2 node) {
        for (int idx = 0; idx < i; idx++) {
            if (t[idx] != null) {
                CommandDispatcher.releaseChildren(t[idx]);
                t[idx] = null;
            }
        }
    }

    public static int getTierBase(Node2 node) {
        int width;
        switch (getTier(node)) {
            case 3:
            case 4:
            case 5:
                width = 3;
                break;
            case 6:
            case 7:
            case 8:
                width = 6;
                break;
            default:
                width = 0;
                break;
        }
        return width;
    }

    public static void resetTask(Task parent) {
        if (parent.kind != 0) {
            clearTask(parent);
            return;
        }
        clearTask(parent);
        parent.data = CommandDispatcher.loadText(2850903);
    }

    public static int getSlotOffset(Slot child) {
        return (child.kind != 1) ? 0 : -2;
    }

    private static int findIndexOf(int value, ShapeData data) {
        for (int i = 0; i < data.size; i++) {
            if (data.ints[i] == value)
                return i;
        }
        return -1;
    }

    public static boolean exceedsLimit(Node2 node) {
        return (getCurrentAmount(node) > CommandDispatcher.getLimit(node));
    }

    public static boolean isControllerMode(Node2 node) {
        byte m = CommandDispatcher.getControllerMode((Controller) node.slots[3]);
        // Only controller modes 5 and 19 count.
        if (m != 5 && m != 19)
            return false;
        else
            return true;
    }

    public static void setConfigPosition(int fieldNumber, int offset, Config ctrl) {
        ctrl.timeLimit = fieldNumber;
        ctrl.speed = offset;
        if (CommandDispatcher.isPlaced(ctrl))
            refreshConfig(ctrl);
    }

    public static boolean isActionFinished(Action action) {
        return (isActionReady(action) && action.isComplete());
    }

    public static short randomBetween(short min, short max) {
        // The result lies in [min, max] only when nextRandom returns a non-negative value; e.g.
        // min 2, max 5 takes the value modulo 4 and adds 2.
        return (max == min) ? min : (short) (min + CommandDispatcher.nextRandom(true) % (max - min + 1));
    }

    public static int lookupRowValue(int row, byte column) {
        int dir = 226;
        int col = CommandDispatcher.getColumnIndex(row, column);
        switch (row) {
            case 0:
                dir = adjustPacked(786456, col);
                break;
            case 1:
                dir = adjustPacked(983070, col);
                break;
            case 2:
                dir = adjustPacked(1179684, col);
                break;
        }
        return dir;
    }

    public static short alignOffset(byte worker, short ci, short pi) {
        short offset = 0;
        if (worker != 0) {
            // Mode 1 halves the difference with an arithmetic shift, so odd negative gaps round
            // down; e.g. ci 3, pi 8 gives -3.
            offset = (short) (ci - pi);
            if (worker == 1)
                offset = (short) (offset >> 1);
        }
        return offset;
    }

    public static Node2 getChildOfFirst(int i, Node2[] t) {
        return getChild(i, t[0]);
    }

    public static Task getTask(Node2 node) {
        return (Task) node.slots[2];
    }

    public static Controller getController(Node2 node) {
        return (Controller) node.slots[3];
    }

    private static int getBaseOffset() {
        return 4;
    }

    public static void setPayload(Node2 payload, Node2 host) {
        host.slots[4] = payload;
    }

    public static Node2 getParentNode(Node2 node) {
        return (Node2) node.slots[5];
    }

    public static boolean hasMaskBits(int value, Node2 node) {
        return ((node.counters[5] & value) != 0);
    }

    public static int getOffsetCell(byte checkWhat, byte index, Node2 controller) {
        return CommandDispatcher.getCell(checkWhat, 7 + index, controller);
    }

    public static void advanceCounter(boolean isLeft, Node2 range) {
        range.flag++;
        // Cycles the frame through 0, 1 and 2, and isLeft forces it back to 0.
        if (3 <= range.flag || isLeft)
            range.flag = 0;
    }

    public static boolean matchesEmptyFlag(Tile layout) {
        // True when emptiness matches what the layout expects, whether empty or not.
        boolean bool1 = (layout.count == 0);
        return (bool1 == layout.active);
    }

    // Follows the link chain in lookupTable from low until high is reached or the chain ends (-1)
    public static boolean reachesTarget(short low, short high) {
        short[] chromKern = lookupTable;
        // The loop ends only on reaching high or on -1; a cycle in lookupTable that skips both
        // never returns.
        while (low != high) {
            if (low == -1)
                return false;
            // low must stay a valid index into lookupTable, and every entry must be another index
            // or -1.
            low = chromKern[low];
        }
        return true;
    }

    public static boolean isDirty(Node2 node) {
        return (node.dirty != 0);
    }

    public static void setPositionAndMark(int src, int dst, Node2 payload) {
        CommandDispatcher.setPosition(src, dst, payload);
        payload.counters[5] = 2;
    }

    public static int getStatus(Node2 node) {
        return node.counters[4];
    }

    public static void allocateBounds(Node2 node) {
        node.slots[1] = new int[12];
    }

    public static boolean hasFlag(Node2 node) {
        return (node.flag != 0);
    }

    // Integer part of the 16.16 fixed-point y coordinate
    public static int getWholePart(Particle p) {
        return p.posY >> 16;
    }

    public static boolean isBlockedAt(Descriptor loc) {
        return isBlocked(loc.colX, loc.rowY);
    }

    public static boolean isReachableAt(Descriptor loc) {
        return CommandDispatcher.isReachable(loc.colX, loc.rowY);
    }

    public static ShapeData appendTo(ShapeData src, ShapeData msg) {
        return CommandDispatcher.appendChars(src.shorts, msg);
    }

    // Clears the mask bits in lo and ors in hi shifted into place
    private static int packBits(int lo, int hi, int mask, int shift) {
        // mask ^ 0xFFFFFFFF is ~mask. hi is not masked, so bits of hi outside the field also get
        // set.
        return (lo & (mask ^ 0xFFFFFFFF)) | hi << shift;
    }

    public static void setProgressAt(Node2[] t, int family, int id) {
        setProgress(id, t[family]);
    }

    public static ShapeData appendCategoryUri(ShapeData strValue) {
        return appendTo(strValue, toNullTerminated("MG_CATURI_"));
    }

    public static int getDirty(Node2 node) {
        return node.dirty;
    }

    public static int mapKeyCode(int key) {
        int step;
        switch (key) {
            case -89:
                step = 23;
                // Unlisted key codes map to step 1.
                return step;
            case -65:
                step = 3;
                return step;
            case -81:
                step = 18;
                return step;
            case -83:
                step = 20;
                return step;
            case -80:
                step = 17;
                return step;
        }
        step = 1;
        return step;
    }

    public static short getFlag(Node2 node) {
        return node.flag;
    }

    public static void placeSprite(Layer src, SpriteSet dst, int x, int y) {
        dst.drawSlot(0, src, (short) x, (short) y);
    }

    public static short getSpriteValue(int index, SpriteSet set) {
        // Each frame record takes 8 shorts, and field 5 is read; e.g. index 2 reads element 21.
        return set.data[(index << 3) + 5];
    }

    private static int baseWidth(Tile rect) {
        return matchesEmptyFlag(rect) ? 2 : 5;
    }

    public static void activateTask(Task task) {
        // The table's entry; a kind-0 table also holds its text (#87, as resetTask takes it).
        initTaskLink(task);
        if (task.kind == 0) {
            task.target = CommandDispatcher.buildNode(2850903);
        }
    }

    public static Node2 activeNode() {
        // The game's session (kind 51): its model is in slots[3].
        return getGame();
    }

    public static void addEvent(Descriptor descriptor, Node2 node) {
        // The city's table (kind 98) takes the entry at its end, as createEvent's does.
        CommandDispatcher.insertEdge(descriptor, node);
    }

    public static void animate(int time, int delta, Node2 node) {
        // A view's art (kinds 33, 90, 175) turns no frames over time: each tile type and marker
        // has one frame (gamelib), so nothing is drawn again for the time alone.
    }

    public static void append(ShapeData text, ShapeData target) {
        // The known figure takes the dash's place (updateStats: missing values show a dash).
        copyTo(text, target);
    }

    public static void applyAmount(int command) {
        // The remembered item's command runs again, as kind 80 sends its chosen game's: a setting's
        // values (18-20: the options' three-way flag) are applied afresh.
        isPairIndexValid(command);
    }

    public static void applyCommand(int key, int command, simcitymetropolis midlet) {
        // The game loop takes events in order: the command in the high word, the key in the low
        // one. A full queue of eight drops the event.
        synchronized (midlet.eventQueue) {
            if (midlet.queueSize < midlet.eventQueue.length) {
                midlet.eventQueue[midlet.queueSize] = (long) command << 32 | key & 0xFFFFFFFFL;
                midlet.queueSize++;
            }
        }
    }

    /** Track node's property to its target (apply), or the target's into the track. */
    public static void applyFrame(int property, boolean apply, Node2 node, Node2 target) {
        syncProperty(property, apply, node, target);
    }

    public static void applyItem(int index, boolean notify, Node2 node) {
        CommandDispatcher.setSelected(index, notify, node);
    }

    public static void applyLink(Node2 node, Node2 box, Node2 list) {
        fitInto(node, box, list);
    }

    /**
     * Builds type (a tile type) over the cursor's area, whose bottom corner is the tile (x,
     * y) of the city node (the session), and takes its price from the funds (the city
     * model's counters[0]); checkRange has allowed it.
     */
    public static void applyPlacement(byte type, int x, int y, Node2 node) {
        fillAt(x, y, type, node);
        adjustValue(-computeYield(node), node);
        // What is built joins the own city's table, new (phase 1).
        emitAtPosition(type, x, y, node);
    }

    /** A container's scroll (flags[5], flags[6]) moves all it holds: it is drawn again. */
    public static void applyScroll(Node2 node) {
        clearSlots(node);
    }

    /** A sprite widget's frame (property 7 of kind 84 reads it back from counters[0]). */
    public static void applyValue(int frame, Node2 node) {
        node.counters[0] = frame;
        clearSlots(node);
    }

    public static void assign(Node2 node, boolean withTable, Node2 city) {
        // A city (kind 116) from its save section, as writeNode wrote it.
        city.counters[0] = CommandDispatcher.readByte(node);
        for (int i = 0; i < 45; i++) {
            ((boolean[]) city.slots[0])[i] = CommandDispatcher.readByte(node) == 1;
        }
        readState(node, (Node2) city.slots[3]);
        for (int i = 6; i < 10; i++) {
            readState(node, (Node2) city.slots[i]);
        }
        for (int i = 0; i < 4; i++) {
            ((int[]) city.slots[10])[i] = readInt(node);
        }
        if (withTable) {
            Node2 table = (Node2) city.slots[2];
            table.dirty = CommandDispatcher.readShort(node);
            for (int i = 0; i < table.dirty; i++) {
                Descriptor entry = new Descriptor((Node2) city.slots[1], CommandDispatcher.readByte(node), CommandDispatcher.readByte(node) & 0xff, CommandDispatcher.readByte(node), 1);
                entry.style = CommandDispatcher.readByte(node);
                int age = CommandDispatcher.readByte(node);
                entry.slot = (byte) (age >> 4 & 15);
                entry.ticks = age & 15;
                ((Descriptor[]) table.slots[1])[i] = entry;
            }
        }
    }

    public static void assignEntry(ShapeData text, Node2 node) {
        applyInput(text, node);
    }

    public static void attach(Node2 node, Node2 host) {
        // host hands its input to node (slots[4], the focus link the root also keeps).
        setPayload(node, host);
    }

    public static void attach(Descriptor descriptor, Node2 node) {
        // A grown entry moves in: the board's own city counts its size among its people (row
        // 5) and its ratings move (dispatchEvent), and the city model holds it settled (phase 3,
        // which nothing ages).
        if (node.kind == 143) {
            setValueAt((byte) 5, descriptor.size, node);
            dispatchEvent(descriptor, node);
            return;
        }
        descriptor.slot = 3;
        descriptor.ticks = 0;
    }

    public static void attachNode(Node2 node, Node2 target) {
        // What slots[12] holds takes node, as kind 90 hands its units' layer (slots[12]) its own.
        attachChild(node, target);
    }

    public static void bind(Node2 node, Node2 ticker) {
        // The ticker (kind 159) runs node.
        addIfAbsent(node, ticker);
    }

    public static int bodyOf(Controller controller) {
        return headerOf(controller) + 1;
    }

    public static short[] bounds(Node2 node) {
        return getBounds(node);
    }

    public static boolean canAccept(int page, Node2 node) {
        // A message frame's page is taken once its pictures have loaded (loadFrame, which
        // is private to this class).
        return loadFrame(page, node);
    }

    public static boolean canAct(Node2 node) {
        // The city model has no state waiting (flags[1]): the city screen shows its stats panel.
        return (byte) node.flags[1] == -1;
    }

    public static boolean canBuild(byte goal, Node2 node) {
        return isSatisfied(goal, node);
    }

    public static boolean canMoveForward(Descriptor descriptor) {
        return isReachableAt(descriptor);
    }

    public static boolean canSelect(int index, Node2 node) {
        // An option (the node's child index) may be chosen while it shows.
        return (getNthChild(index, node).dirty & 1) != 0;
    }

    public static void cancel(boolean redraw, boolean hideArrows, boolean instant, Node2 node) {
        updateMapView(redraw, hideArrows, instant, node);
    }

    public static int capacity(Node2 node) {
        // The byte list's room, or a save section's size.
        return ((byte[]) node.slots[0]).length;
    }

    /**
     * breakLines' class of a character: 0x10 a forced break (LF, CR), 8 a break that drops the
     * character (space) or keeps it (173, soft hyphen), 0x20 a last-resort break on character 29,
     * the other space the trimming knows; 4 then 2 a break after a hyphen before a letter.
     */
    public static int charClass(short ch) {
        switch (ch) {
            case 10:
            case 13:
                return 0x10;
            case 32:
            case 173:
                return 8;
            case 29:
                return 0x20;
            case 45:
                return 4;
            default:
                return ch > 64 ? 2 : 0;
        }
    }

    public static byte checkState(boolean checkOnly, Node2 node) {
        return resolveCellAt(checkOnly, node);
    }

    public static Node2 childAt(int index, Node2 node) {
        Node2 child = (Node2) node.slots[3];
        for (int i = 0; i < index; i++) {
            child = (Node2) child.slots[0];
        }
        return child;
    }

    public static Node2 childOf(Node2 node) {
        return getActiveChild(node);
    }

    public static Node2 clearEntries(Node2 node) {
        // A board's own city (143), as childOf gives it.
        return getNextNode(node);
    }

    public static void clearList(Node2 node) {
        // A text screen's text (slots[8]) is emptied before the screen writes its own.
        CommandDispatcher.setText(node, new ShapeData(1), false);
    }

    public static void clearNode(Node2 node) {
        // The stats panel's widget (kind 25) takes its parts from its entry afresh and shows them.
        node.activate();
    }

    public static void clearSlots2(Node2 node) {
        // Scroll arrows (kind 0) wait again from their start (release2 resets them with resetSlotsB).
        if (node.kind == 0) {
            resetSlots(node);
        }
    }

    public static void clearTask(Task task) {
        // The table offers nothing until it is filled again.
        task.count = 0;
        task.picks = 0;
    }

    public static void clearUnits(Node2 node) {
        // Before the map's markers are made again, the units on the board's map (kind 99, the
        // city model's) let their sprites' art go, as the map view's layer of units (kind 113)
        // does as it goes; the layer's tick takes it again.
        Node2 lots = (Node2) CommandDispatcher.getUnit(getGame()).slots[5];
        for (int i = 0; i < lots.counters[3]; i++) {
            CommandDispatcher.releaseRef(((Tracker[]) lots.slots[0])[i].bounds);
        }
    }

    public static void close(Node2 node) {
        // The screen's view stops ticking; the screen closes on its pending command.
        removeFromMenu(node);
    }

    public static void compileDefault(Node2 node) {
        // A message frame's texts, the elements its state names (initSprite): the heading on its
        // bar (the holder), the text in its box.
        Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
        Tile pick = currentLayout();
        if (node.kind == 129 && pick != null) {
            // The news of a pick: its item's own entry (headerOf).
            source = (Node2) pick.owner.slots[0];
        }
        showText(new ShapeData((ShapeData) CommandDispatcher.takeElement(node.flags[0], source), 1), (Node2) node.slots[14]);
        applyInput(new ShapeData((ShapeData) CommandDispatcher.takeElement(node.flags[1], source), 1), (Node2) node.slots[21]);
    }

    public static Node2 computeLayout(Node2 node, Node2 target, Config config) {
        // The cursor's pending work is its target (none once resetPlayer clears it).
        return target;
    }

    public static int computeMode(Controller controller) {
        // The state's channel (0, 1; setChannel) picks its pair in the frame's entry: its name, then
        // its details (computeTileSize + 1).
        return controller.state * 2;
    }

    public static int computeSizes(Slot slot) {
        // A unit's y past its tile's (the map view puts tile (c, r) at 2c + 8r - 141), as
        // computeMetrics gives its x, and its own offset (getSlotOffset: 2 up for a kind-1 slot).
        Tracker unit = slot.context;
        Node2 step = unit.node;
        int y = getSlotOffset(slot) - 141;
        if (step == null) {
            return y;
        }
        return (2 * (step.flags[1] - unit.maxX) + 8 * (step.flags[0] - unit.maxY)) * unit.stamp / lookupCost(unit) + y;
    }

    public static int computeTileSize(Controller controller) {
        return computeMode(controller);
    }

    public static int computeTileSize(Tile tile) {
        // The first element of a pick's group in its entry; its heading is two on (measureWidth).
        return baseWidth(tile);
    }

    public static int computeYield(Node2 node) {
        // The price of what the city's cursor carries is its descriptor's amount; a bare cursor's is 0.
        Config cursor = CommandDispatcher.getConfig((Node2) node.slots[4]);
        return cursor.config != null ? cursor.config.amount : 0;
    }

    public static void connect(Node2 node, Node2 target) {
        // target takes its data with node as its meta: the setup's region (144) decodes its map for the
        // new city, which takes the map's recipes; the markers (78) take the leader's table.
        readFromMeta(node, target);
    }

    public static void copyInto(Node2 node, Node2 view) {
        // A screen's view holds its layout, the first element of its own entry (the setup
        // family's link is slots[3], the place family's slots[7]).
        Node2 link = (Node2) (node.slots[3] != null ? node.slots[3] : node.slots[7]);
        CommandDispatcher.walkNode(view, (Node2) CommandDispatcher.takeElement(0, (Node2) link.slots[0]));
    }

    public static int count(Node2 node) {
        return countEntries(node);
    }

    public static int countEntries(Node2 node) {
        // The entries a kind-98 table holds.
        return getDirty(node);
    }

    public static Node2 createNode() {
        // The progress record (section 4), which the city screen saves as it leaves.
        return (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[16];
    }

    public static Node2 current() {
        // The game under way: the session (its city model in slots[3]).
        return getGame();
    }

    public static Node2 currentNode() {
        // The game session (kind 51), whose scenario (counters[0]) -48 starts.
        return getGame();
    }

    public static Node2 getCurrentNode() {
        // The game session, as currentNode (CommandDispatcher's is the drawing root).
        return getGame();
    }

    public static Node2 currentPlayer() {
        // The game's session: its dirty 6 holds the city (kind 20's run2 drops a state asked for).
        return getGame();
    }

    public static Node2 currentRoot() {
        return getGame();
    }

    public static Node2 currentState() {
        // The game's state: the session's stages (kind 119), with the scenario under way.
        return getStage(getWorld());
    }

    public static Node2 currentUnit() {
        // The session's city model (kind 20).
        return getSession();
    }

    public static int depthOffset(Descriptor descriptor) {
        // An entry sorts by its area's top corner, size - 1 tiles up and left of its own.
        return descriptor.size - 1;
    }

    public static void destroy(Node2 node) {
        // The view ends: it ticks no more and leaves its parent.
        removeFromMenu(node);
        CommandDispatcher.walkNode(null, node);
    }

    public static void detach(Node2 node) {
        // The node stops ticking.
        removeFromMenu(node);
    }

    public static void detach(Node2 node, Node2 parent) {
        // node leaves parent's list of children (head slots[3], tail slots[2]), its parent kept.
        unlinkNode(node, parent);
    }

    public static void dismiss(Node2 node) {
        // A choice has given its result: the screen on top of the root (its manager's current one)
        // forgets its dialog, so the command that follows reaches the screen itself.
        CommandDispatcher.dismiss((Node2) ((Node2) ((Node2) node.slots[10]).slots[15]).slots[0]);
    }

    public static void dispose(Node2 node) {
        finishState(node);
    }

    public static void disposePanel(Node2 node) {
        releaseView(node);
    }

    public static void disposeView(Node2 node) {
        // A closed screen lets its own entry go (place loaded it; the link stays, so initSlots can
        // take it again).
        CommandDispatcher.releaseChildren((Node2) node.slots[7]);
    }

    public static void disposeWindow(Node2 node) {
        disposeView(node);
    }

    public static void enable(int step, Node2 node) {
        // Pushes a step: slots[0] holds the steps, counters[0] the top.
        appendValue(step, node);
    }

    public static int encode(short type, byte variant) {
        // A tile's word as the map keeps it: type in the high byte, variant in the low byte.
        return type << 8 | variant & 0xFF;
    }

    public static Descriptor findEntity(int x, int y, Node2 node) {
        // The entry of a city's table (kind 98) whose area holds tile (x, y), if any.
        for (int i = 0; i < countEntries(node); i++) {
            if (CommandDispatcher.contains(x, y, ((Descriptor[]) node.slots[1])[i])) {
                return ((Descriptor[]) node.slots[1])[i];
            }
        }
        return null;
    }

    public static Descriptor findEntityAt(int x, int y, Node2 node) {
        return matchesPosition(x, y, node);
    }

    public static void fitInto(Node2 node, Node2 box, Node2 list) {
        // Content node hung in box: the list takes the keys for it, and its scroller
        // (kind 117) moves it up when it is taller than the box.
        CommandDispatcher.walkNode(box, node);
        list.slots[1] = node;
        CommandDispatcher.setParent(getHeight(node) > getHeight(box) ? box : null, (Node2) list.slots[0]);
    }

    public static Node2 flagsOf(Node2 node) {
        // The board's own city (kind 116), whose slots[0] holds a flag per type: unlocked.
        return getMap(node);
    }

    public static void flush(boolean written, Node2 node) {
        // A section was written (true) or emptied (false). When that changed it, the kept save
        // goes to its RecordStore under the next sequence number: the number, then each section
        // as writeState gives it, behind the CRC header.
        if (node.flag != (written ? 1 : 0)) {
            node.flag = written ? (short) 1 : (short) 0;
            node.dirty = 1;
        }
        if (node.dirty == 0) {
            return;
        }
        Node2 save = ((Node2[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[3])[0];
        Node2[] sections = (Node2[]) save.slots[0];
        int size = 4;
        for (int i = 0; i < save.counters[0]; i++) {
            size += 4 + capacity(sections[i]);
        }
        save.counters[1] = save.counters[1] + 1;
        Node2 record = new Node2((ShapeData) save.slots[1], (byte) 1, size);
        writeInt(save.counters[1], record);
        for (int i = 0; i < save.counters[0]; i++) {
            writeState(record, sections[i]);
        }
        closeStream(record);
    }

    /** A glyph's height: byte 1 of the font's metrics. */
    public static int fontHeight(Holder font) {
        return ((byte[]) font.header.slots[0])[1];
    }

    public static int footerOf(Controller controller) {
        return -1;
    }

    public static void free(boolean flag, Node2 node) {
        // A screen's waiter (kind 8) goes as the screen does: it ticks no more (closeChild).
        CommandDispatcher.closeChild(node);
    }

    public static Action getActiveAction() {
        // The shown screen's entry action (kind 10): the tile query's (slots[11]), else the city
        // screen's (createAction's slots[13]).
        Node2 screen = (Node2) getFocusNode();
        return (Action) screen.slots[screen.kind == 177 ? 11 : 13];
    }

    public static Node2 getActiveChild(Node2 node) {
        return getNextNode(node);
    }

    public static Node2 getActiveNode() {
        // The game's session, whose city the panels show (resolveTarget gives its own city).
        return getGame();
    }

    public static Node2 getActiveView() {
        return getGame();
    }

    public static short getBase(Node2 node) {
        // How far the bar of an entry's frame reaches up from its foot at 144.
        return getHeight(node);
    }

    public static boolean getBody(Node2 node) {
        return hasEnoughItems(node);
    }

    public static int getBottom(Node2 node) {
        // A widget's last row in its parent (its callers add 1 for the next one's top).
        return CommandDispatcher.getY(node) + getHeight(node) - 1;
    }

    public static int getBudget() {
        // The city the policies are in force for: the player's own on the board.
        return CommandDispatcher.getTypeId((Node2) getStatsPanel(getCityNode()).slots[2]);
    }

    public static Node2 getCityNode() {
        return getGame();
    }

    public static short getCode(Descriptor descriptor) {
        return getEventCode(descriptor);
    }

    public static Object getContent(Node2 node) {
        // A label's text (applyInput).
        return node.slots[2];
    }

    /** Where a widget's extent ends below its parent's origin (layoutScrollList measures items to it). */
    public static int getContentHeight(Node2 node) {
        return CommandDispatcher.getY(node) + getHeight(node);
    }

    public static int getCountC(byte type, Node2 node) {
        // An entry's price: cell 1 of its type's row in the per-type table (kind 105).
        return CommandDispatcher.getCell(type, 1, node);
    }

    public static int getCurrent(Node2 node) {
        // A message screen's text box (kind 77): one text to show on its bar once it has one, as
        // showText counts it.
        return node.slots[2] != null ? 1 : 0;
    }

    public static int getCurrentAmount(Node2 node) {
        // A one-line label's text width, as breakLines measures it (getLimit: the label's width).
        return ((short[]) node.slots[5])[0];
    }

    public static Object getCurrentLabel() {
        // States 23/24 show the own city's figures, as getActionIcon's 24 (getProfile).
        return getProfile();
    }

    public static Node2 getCurrentUnit() {
        // The session's map view (kind 63): its tab (flags[2], selectTab), the codes on offer
        // there (slots[0], kind 161) and the choice among them by tab (slots[8]).
        return (Node2) getGame().slots[6];
    }

    public static Node2 getCurrentView() {
        return getGame();
    }

    public static Descriptor getCurrentZone() {
        // The ground under the city's cursor: the own city's entry there, else its map's tile
        // (getTile: of no category, so no zone).
        Config cursor = getCursor();
        int x = CommandDispatcher.getTileX(cursor);
        int y = CommandDispatcher.getTileY(cursor);
        Descriptor entry = findEntity(x, y, getRootHandler());
        return entry != null ? entry : getTile(x, y, getMap(getGame()));
    }

    public static Config getCursor() {
        // The city's cursor is the one of the session's map.
        return CommandDispatcher.getConfig((Node2) getGame().slots[4]);
    }

    public static short getEventCode(Descriptor descriptor) {
        // An entry's map word: its type in the high byte, as its placement wrote its tiles.
        return (short) ((descriptor.flags & 0xff) << 8);
    }

    public static Object getFocusNode() {
        // The screen shown now (the screen manager's current one).
        return ((Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[15]).slots[0];
    }

    public static Node2 getGame() {
        return (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[5];
    }

    public static short getHeight(Node2 node) {
        return getFlag(node);
    }

    public static Object getIcon(byte command) {
        // A language's command (-65, -80, ...): the place of its language in kind 132's table,
        // which is the place of its picture.
        return new Integer(offsetFor((short) mapKeyCode(command), (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[8]));
    }

    public static int getKindOf(Node2 node) {
        return node.kind;
    }

    public static Object getLabelNode(Node2 node) {
        // A text's label is the text widget itself.
        return node;
    }


    public static Object getLocalStats() {
        return childOf(getStatsPanel(getCityNode()));
    }

    public static Object getMainNode() {
        return CommandDispatcher.getMainNode();
    }

    public static Node2 getMap() {
        // The own city's entries (kind 98), which the map's markers (kind 124) mark.
        return findActive(getGame());
    }

    public static int getOffsetY(Particle particle) {
        return getWholePart(particle);
    }

    public static Node2 getOpponent() {
        // What the city plays against: the scenario under way (kind 127, its mode in dirty).
        return (Node2) currentState().slots[2];
    }

    public static int getOptionCount(boolean flag, Node2 node) {
        return countChain(node);
    }

    public static Node2 getPanel(Node2 node) {
        return linkedNode(node);
    }

    public static Node2 getPlayer() {
        // The city the new-city setup (kind 63) made; a new city (the session's first stage, with
        // nothing to continue) first draws its terrain there.
        Node2 setup = getSpecialNode();
        if (getGame().flag == 0 && getGame().dirty != 0) {
            // A continued city (-50) stands where its save (section 0) has it.
            Node2 city = new Node2(0, null, null, false);
            assign(getChildOfFirst(0, (Node2[]) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[3]), false, city);
            return city;
        }
        if (setup.slots[7] == null || getGame().flag == 0 && getGame().dirty == 0) {
            setup.flag = 1;
            setup.flags[1] = 1;
            setup.update(0, 0);
        }
        return (Node2) setup.slots[7];
    }


    public static Object getProfile() {
        return getLocalStats();
    }

    public static int getProgress(Node2 node) {
        // The entries of the city's table (kind 98: slots[0] its walk, 300 places; computeDistance
        // takes the rest).
        return countEntries(node);
    }


    public static int getRateB(byte goal, Node2 node) {
        return CommandDispatcher.pushValue(goal, node);
    }

    public static int getRawValue(byte row, Node2 node) {
        // A rating row's value as it stands, before clampLevel's bounds.
        return ((int[][]) node.slots[3])[row][0];
    }

    public static Object getRoot() {
        // What the city's cursor carries.
        return getCursor().config;
    }

    public static Node2 getRootNode() {
        return getGame();
    }

    public static short getS(Node2 node) {
        return getHeight(node);
    }

    public static int getSelectedIndex(Node2 node) {
        // A waiter's ticker running back (speed below 0) starts from the waiter's count.
        return getTimeLeft(node);
    }

    public static Node2 getSelection() {
        return getSelectedNode();
    }

    public static Node2 getSession() {
        // The game's city model (kind 20: the funds in counters[0]).
        return CommandDispatcher.getPlayer(getGame());
    }

    public static ShapeData getShape(Node2 node, byte pair) {
        return getDefaultText(node, pair);
    }

    public static Node2 getSharedNode() {
        // The session's board (kind 143: the map and the own city), as placeTile's.
        return getFirstChildNode();
    }

    public static int getSize(Descriptor descriptor) {
        return descriptor.size;
    }

    public static short getSlotX(int index, SpriteSet sprites) {
        return sprites.getSlotX(index);
    }

    public static int getStartOffset(Node2 node) {
        // A scenario's first element.
        return CommandDispatcher.readInt(0, node);
    }

    public static Node2 getState() {
        // The game session, whose city the city screen's menu key scores as the player leaves.
        return getGame();
    }

    public static int getState(Node2 node) {
        return getStatus(node);
    }

    public static Node2 getStatsPanel(Node2 node) {
        // The session's board (kind 143): the player's city and the three around it. A board's is
        // its own city, whose ratings an entry's change moves (dispatchEvent).
        if (node.kind == 143) {
            return (Node2) node.slots[2];
        }
        return (Node2) node.slots[1];
    }

    public static Node2 getSubNode(Node2 node) {
        return getActiveChild(node);
    }

    public static Object getTeam(Node2 node) {
        // A city has one side: its model.
        return node;
    }

    public static ShapeData getText(Node2 node, short index) {
        // Text index of a loaded link (the query's tile names, one a tile type).
        return (ShapeData) CommandDispatcher.takeElement(index, (Node2) node.slots[0]);
    }

    public static int getTier(Node2 node) {
        // The stages' scenario under way (kind 119), whose band of three getTierBase starts.
        return CommandDispatcher.getStage(node);
    }

    public static Descriptor getTile(int x, int y, Node2 node) {
        // The tile (x, y) of a city's map (slots[4]): its type, its variant, which is
        // also the value the query shows.
        short word = CommandDispatcher.getTile(x, y, (Node2) node.slots[4]);
        Descriptor tile = new Descriptor((byte) 0, x, y, 0);
        tile.typeId = (short) (word >> 8 & 0xFF);
        tile.variant = (byte) word;
        tile.value = (short) (word & 0xFF);
        return tile;
    }

    public static int getTileAt(int x, int y, byte corner, Node2 node) {
        // The type of the map's tile (x, y), the high byte of its word, whichever corner
        // corner of the cursor's area it is sampled for.
        return ((short[]) node.slots[4])[y * 141 + x] >> 8 & 0xff;
    }

    public static int getTimeLeft(Node2 node) {
        // A waiter's ticker (kind 159) runs forward (its 16.16 speed, setLowField, is 0 or more)
        // to its waiter's count, or back to time 0 (kind 8's update).
        return node.counters[1];
    }

    public static int getValueOf(int index, Node2 node) {
        // The command of the list's item index.
        return itemAt(index, node).flags[10];
    }

    public static Node2 getView() {
        // The new-city setup (kind 63): the terrain, map and motion it shows.
        return getSpecialNode();
    }

    public static Node2 getWorld() {
        return getGame();
    }

    public static boolean hasEntry(Node2 node) {
        return allReady(node);
    }

    public static boolean hasFlag(int mask, Node2 node) {
        // A screen's flags: 1 gives it the third style, 4 no soft key menu.
        return hasMaskBits(mask, node);
    }

    public static boolean hasFlagSet(Node2 node) {
        // The session's panel has a tab chosen (selectTab; -1 none), as getSelectedCode reads it.
        return ((Node2) node.slots[6]).flags[2] != -1;
    }

    public static boolean hasLink(Node2 node) {
        // A scenario sets its code (goal 11, readRateValue), -127 where it sets none.
        return hasValidCode(node);
    }

    public static boolean hasSelection(Node2 node) {
        // The session's scenario (counters[0], which -48 starts) is one of the nine, not the free
        // city's 9.
        return node.counters[0] != 9;
    }

    public static boolean hasTile(int x, int y, Node2 node) {
        // Only the playable window's tiles are queried.
        return inBounds(x, y);
    }

    public static int hasValidCodeValue(Node2 node) {
        // The city's request (kind 164) gives the kind it asks for; a scenario (127) its code goal.
        return node.kind == 164 ? CommandDispatcher.preferredKind(node) : readRateValue(node);
    }

    public static boolean hasValidRange(Node2 node) {
        // The scenario's code goal (11) is set: its entries are counted (countTransfers) and the
        // report's code line shows their rise or fall.
        return hasValidCode(node);
    }

    public static boolean hasValidRating(Node2 node) {
        // Goal 10, the rating (see readRateValue).
        return (byte) node.dirty != 6 && CommandDispatcher.readInt(20, node) != -127;
    }

    public static int headerOf(Controller controller) {
        // The message frames' texts and picture are elements of their own entry (#153): the
        // heading 7, the text 8 and the picture 4, whatever the state; they show no footer (-1).
        // The news of a pick (state 3) takes its heading and text from its item's own entry
        // (compileDefault), at measureWidth: 4 and 5 for good news, 7 and 8 for bad.
        Tile pick = currentLayout();
        return controller.type == 3 && pick != null ? measureWidth(pick) : 7;
    }

    public static int headerSize() {
        // The CRC-32 of the body, in the first four bytes of a record.
        return getBaseOffset();
    }

    public static int iconOf(Controller controller) {
        return 4;
    }

    public static void idle(Node2 node) {
        CommandDispatcher.rest(node);
    }

    public static int indexTransForClass(Node2 node) {
        return readRateValue(node);
    }

    public static void initColored(int resourceId, Node2 node) {
        // A panel (kinds 92, 152): its own link as a setup-built screen's (allReady) and in
        // slots[7] (its take), its parts; the one the panels' checks read (slots[9]) is the
        // soft-key holder its heading stands in (slots[14]: showText, setState).
        node.slots[3] = CommandDispatcher.buildNode(resourceId);
        node.slots[7] = node.slots[3];
        node.slots[2] = new Node2[4];
        node.counters[0] = 0;
        node.slots[9] = new Node2(true, false);
        node.slots[14] = node.slots[9];
        CommandDispatcher.addChild((Node2) node.slots[9], node);
    }

    public static void initNode(Node2 node) {
        // Scroll arrows (kind 0) not yet started (dirty 0, initIfZero) start as run2 starts them.
        node.run2();
        node.dirty = 1;
    }

    public static void initPanels(Node2 node) {
        // The panel's take: its layout, its heading's bar and its parts (its own elements follow).
        setupPanel(node);
    }

    /** A scroller of kind 171 (initMenu), shown or not. */
    public static void initScroll(boolean visible, Node2 node) {
        CommandDispatcher.initMenu(node);
        node.dirty = (short) (visible ? 1 : 0);
    }

    public static void initTinted(int resourceId, Node2 node) {
        // A frame (kinds 104, 149): a panel on its own entry, as initColored's, whose parts its
        // constructor adds (no soft-key holder of its own).
        node.slots[3] = CommandDispatcher.buildNode(resourceId);
        node.slots[7] = node.slots[3];
        node.slots[2] = new Node2[4];
        node.counters[0] = 0;
    }

    /** A new widget sits at the origin with no size and starts visible (dirty bit 0). */
    public static void initWidget(Node2 node) {
        node.flags[0] = 0;
        node.flags[1] = 0;
        node.flags[2] = 0;
        node.flag = 0;
        node.dirty = 1;
    }

    public static boolean isActionReady(Action action) {
        // Action's isReadyAction under another name: it shows and takes its screen's commands.
        return isReadyAction(action);
    }

    public static boolean isActiveMode(Node2 node) {
        // The city's states that start a choice (5, 19).
        return isControllerMode(node);
    }

    public static boolean isAnimated(Node2 node) {
        // A scenario with goals (free play, 6, has none).
        return (byte) node.dirty != 6;
    }

    public static boolean isAtStage(int stage, Node2 node) {
        // A screen rests at its stage (0 in, 1 out) and its kind lets it take that step
        // (allowsAction: the scenario screens come in, the options go, once the saves allow it).
        return node.counters[2] == stage && allowsAction(stage, node);
    }

    public static boolean isBlocked(short x, short y) {
        // A tile that the terrain's own buildings hold (readFromMeta marks them on the map).
        return CommandDispatcher.isOccupied(x, y, (Node2) getWorld().slots[4]);
    }

    public static boolean isBusy(Node2 node) {
        // The city model is busy while its second state (flags[1]; -1 when idle, as flags[0]) is set.
        return (byte) node.flags[1] != -1;
    }

    /** Whether the city screen's mode holds its month's end back. */
    public static boolean isBusy(byte mode, Node2 node) {
        // The city screen's mode (flags[1]) is its scenario's (run2): 6 in free play, 2 for one of
        // the nine (-48); only mode 1 holds the month's end back.
        return mode == 1;
    }

    /** Whether ch is one of the reader's delimiters (the text in slots[0], kind 12). */
    public static boolean isDelimiter(short ch, Node2 node) {
        short[] delimiters = ((ShapeData) node.slots[0]).shorts;
        for (int i = 0; i < delimiters.length && delimiters[i] != 0; i++) {
            if (delimiters[i] == ch) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDone(Node2 node) {
        // The city model (kind 20) has finished a month that its screen has not yet taken.
        return node.dirty != 0;
    }

    public static boolean isEdge(int x, int y, Node2 node) {
        // Land at the map's border, where the city meets its neighbours.
        int type = CommandDispatcher.getTile(x, y, node) & 0xFF00;
        return type != 0x8600 && type != 0xA600;
    }

    public static boolean isEnabled(Node2 node) {
        // A save section holds data: its record had it, or it was written since.
        return hasFlag(node);
    }

    public static boolean isEventAccepted(Descriptor descriptor) {
        // The entry is of the type the city's request (the requests' table's pick) asks for.
        Descriptor asked = (Descriptor) nodeOf(((Task) getSession().slots[2]).step);
        return asked.typeId == CommandDispatcher.getDescriptorCode(descriptor);
    }

    public static boolean isIdle(Node2 node) {
        // A leaving screen is idle once it has closed (stage 1); a dialog's frame (kinds 142,
        // 156) once it shows.
        if (node.kind == 142 || node.kind == 156) {
            return node.dirty != 0;
        }
        return isAtStage(1, node);
    }

    public static boolean isInside(int x, int y, Node2 node) {
        // On one of the city's entries: the query's fire takes the cell that matchesPosition finds.
        return matchesPosition(x, y, node) != null;
    }

    public static boolean isLoaded(Node2 node) {
        // A localized entry loaded under another language no longer counts.
        return isPure(node) && (node.counters[0] >= 0 || node.flag == CommandDispatcher.getSetting());
    }

    public static boolean isLocal(Node2 node) {
        // A city is played on this phone: its model (kind 20) is the local side.
        return node.kind == 20;
    }

    public static boolean isLocked(Node2 node) {
        return CommandDispatcher.isLocked(node);
    }

    public static boolean isLocked(int scenario, Node2 node) {
        // The chooser's scenario of the stage cannot be played yet.
        Node2 stages = getStage(getWorld());
        return !CommandDispatcher.isTraversable(computeOffset(scenario, stages), stages);
    }

    public static boolean isMedium(Descriptor descriptor) {
        // A building (type 0x22), or a zone that people have moved into (phase 3).
        return descriptor.flags == 0x22 || descriptor.flags == 0x20 && descriptor.slot == 3;
    }

    public static boolean isOpen(Node2 node) {
        // Nothing moves a screen in: it is open once it rests at stage 0.
        return isAtStage(0, node);
    }

    public static int isOverBudget(Node2 node) {
        // 1 when the box's content is taller than the box.
        return getHeight(childAt(0, node)) > getHeight(node) ? 1 : 0;
    }

    public static boolean isOwned(byte type, Node2 node) {
        // A type of the special kinds (3-5), of which the player's own are offered apart.
        return matchesAnyKind(type, node);
    }

    public static boolean isPlaceable(Descriptor descriptor) {
        // A new entry (phase 1), which the model places once it has waited two ticks.
        return descriptor.slot == 1;
    }

    public static boolean isPositionOk(Descriptor descriptor) {
        // The entry stands in the playable window.
        return inBounds(descriptor.colX, descriptor.rowY);
    }

    public static boolean isReadyAction(Action action) {
        // A dialog (kinds 0, 4, 5, 9) that shows and runs takes its screen's commands.
        return canAccept(action) && action.isReady();
    }

    public static boolean isRunning(Node2 node) {
        // The stats panel's widget has loaded (run releases it, stop advances it).
        return isPure(node);
    }

    public static boolean isSatisfied(byte goal, Node2 node) {
        // Goal of the scenario is met: the board's own city's rating row goal (as the
        // reports read it) has reached the goal's figure (element 10 + goal).
        return CommandDispatcher.getStatValue(goal, childOf(getStatsPanel(getCityNode()))) >= CommandDispatcher.pushValue(goal, node);
    }

    public static boolean isSpecial(Descriptor descriptor) {
        // Bit 0x1000 of the tile's word: the start and the terrain's buildings (isOccupied).
        return (descriptor.typeId & 0x10) != 0;
    }

    public static boolean isSupport(Descriptor descriptor) {
        // A road (type 0x21).
        return descriptor.flags == 0x21;
    }

    public static boolean isTargetFlag(Node2 node) {
        return isPure(node);
    }

    public static boolean isTaskActive(Task task) {
        return task.link != null;
    }

    public static boolean isToggled(Node2 node) {
        // What setToggle set: the widget shows (dirty bit 0).
        return (node.dirty & 1) != 0;
    }

    public static boolean isTracking(Node2 node, Node2 ticker) {
        // The window's view (kind 22) glides while its ticker runs it (bind) on the root's ticker
        // (rebuild); the glide's end takes the ticker off.
        return containsElement(node, ticker) && containsElement(ticker, (Node2) CommandDispatcher.getRoot().slots[6]);
    }

    public static boolean isTypeZeroOrOne(Node2 node) {
        // The scenario's type (flag, as isVehicleType reads it) is 0 or 1.
        return (byte) node.flag == 0 || (byte) node.flag == 1;
    }

    public static boolean isVisible(Slot slot) {
        // A unit is drawn once its sprite has its set (the map's layer of units gives it); what
        // falls outside the view moveLayer leaves out.
        return hasPanel(slot);
    }

    /** Item index of a scroll list: its items live in slots[4], counters[1] of them. */
    public static Node2 itemAt(int index, Node2 node) {
        return getSlotNode(index, node);
    }

    public static int itemCount(Node2 node) {
        // A list's item count (counters[1], as readScrollList keeps it).
        return getSlotValue2(node);
    }

    public static int levelOf(byte type, Node2 node) {
        // The tier from which the per-type table offers the type (its cell 5).
        return CommandDispatcher.getCell(type, 5, node);
    }

    public static void linkNode(boolean fromStart, Node2 node) {
        // Resume: while the sound switch (kind 176) is on, each channel of the sound manager that
        // the pause stopped while it played (stopPlayer marks it in flags[0]) plays on from where
        // it was, or from the start when fromStart.
        if (((Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[9]).dirty == 0) {
            return;
        }
        Holder[] channels = (Holder[]) node.slots[1];
        for (int i = 0; i < channels.length; i++) {
            Node2 channel = channels[i].body;
            if (channel.flags[0] == 1 && (Node2) channel.slots[0] != null && (Player) ((Node2) channel.slots[0]).slots[2] != null) {
                channel.flags[0] = 0;
                acquireLock();
                try {
                    if (fromStart) {
                        ((Player) ((Node2) channel.slots[0]).slots[2]).setMediaTime(0);
                    }
                    ((Player) ((Node2) channel.slots[0]).slots[2]).start();
                } catch (Throwable ignored) {
                } finally {
                    leaveSection();
                }
            }
        }
    }

    public static void linkNodes(Node2 node, Node2 target) {
        // The sound switch's third set, next to setFirstChild's and setSecondChild's: the city's.
        if (target.kind != 150) {
            linkNodes(node, (Node2) target.slots[1]);
            return;
        }
        target.slots[1] = node;
    }

    public static Node2 linkedNode(Node2 node) {
        // A board's (kind 143) map: the board is taken and loaded with it.
        return (Node2) node.slots[1];
    }

    public static void markDirty(Node2 node) {
        clearSlots(node);
    }

    public static void markStopped(Node2 node) {
        // The action's frame leaves the tree it hangs in (isReady: connected).
        CommandDispatcher.walkNode(null, node);
    }

    public static boolean matchesFlag(Tile tile) {
        // A kind-0 pick is good news (Tile draws it) or bad.
        return tile.active;
    }

    public static boolean matchesHandler(byte group, Node2 node) {
        // The scenario under way names the group as its code goal.
        return hasValidCodeValue(node) == group;
    }

    /**
     * Width of the characters start..end-1 in the font: the first goes without its offset and,
     * with lastEnds, the last is measured as a line's end.
     */
    public static int measureRange(ShapeData text, int start, int end, boolean lastEnds, Holder font) {
        int width = 0;
        for (int i = start; i < end; i++) {
            width += computeHolderCost(text.shorts[i], i == start, lastEnds && i == end - 1, font);
        }
        return width;
    }

    public static Node2 newNode() {
        // A fresh city (kind 116, as getPlayer starts one) that nothing keeps: a map decoded with no
        // city as its meta (connect gives one) lets its recipes go.
        return new Node2(0, null, null, false);
    }

    public static Node2 nodeForIndex(int resourceId) {
        // The library's node of that id.
        return CommandDispatcher.buildNode(resourceId);
    }

    public static Object nodeOf(Tile tile) {
        // The type a pick's item stands for: its kind in its table (shape), as a tool.
        Task table = (Task) getSession().slots[tile.kind == 2 ? 1 : 2];
        return typeTool((byte) (0x20 + table.shape.ints[tile.depth]));
    }

    public static int offsetFor(short language, Node2 node) {
        short[] languages = (short[]) node.slots[0];
        for (int i = 0; i < languages.length; i++) {
            if (languages[i] == language) {
                return i;
            }
        }
        // A language the library has no copies for gets the first copy.
        return 0;
    }

    public static void onCountChanged(Node2 node) {
        // The stats panel's widget (kind 25) has another tool chosen (counters[0]): its tools'
        // parts (slots[16]) mark the chosen one and are drawn again.
        updateTabs(node);
        clearSlots(node);
    }

    public static void onLeaveState(Node2 node) {
        // No flag state 2 holds anything to undo: the options' (kind 52, isActive) and the
        // language's (132) are only read, the session's load stage 2 (51) ends by its own work.
    }

    public static void onOpened(Node2 node) {
        // While it is shown, its view hands it its input (and, kind 46, its ticks).
        attach(node, (Node2) node.slots[1]);
        if (((Node2) node.slots[1]).kind != 46) {
            addToMenu(node);
        }
        // and the root hands it the keys.
        attach(node, CommandDispatcher.getRoot());
        // Its chosen button (the marked one; the first when none is) is marked, or on a
        // screen with a list the list's chosen item.
        Node2 first = null;
        Node2 list = null;
        Node2 layout = (Node2) node.getAttached().slots[3];
        for (Node2 child = (Node2) layout.slots[3]; child != null; child = (Node2) child.slots[0]) {
            if (child.kind == 93 && (first == null || child.flags[8] != 0)) {
                first = child;
            }
            if (child.kind == 180) {
                list = child;
            }
        }
        if (list != null) {
            int at = list.counters[2];
            selectItem(at < 0 ? 0 : at, false, false, false, list);
        } else if (first != null) {
            setAndMark(true, false, first);
        }
    }

    public static void open(Node2 node) {
        // A window's run2 starts as setup's: its holders, its layout under its view, its parts.
        relinkSlots(node);
    }

    public static void openScreen(byte variant, Object info, Node2 node) {
        // The cursor's own tool is placed through an entry action, as states 5 and 19 begin theirs.
        createAction(variant, (Descriptor) info, node);
    }

    public static Node2 owner(Node2 node) {
        // A session's or a board's own city (getMap).
        return getMap(node);
    }

    public static void place(Node2 node, Node2 target) {
        attachChild2(node, target);
    }

    public static void place(short x, short y, Node2 node) {
        // A picture that is not tiled sits where its image's placement puts it.
        CommandDispatcher.setPosition(x, y, node);
    }

    public static void positionParts(Node2 node, Node2 softKey) {
        // A frame's soft key (softKey, a box of its bar) takes the size of the frame's key widget
        // (node), where it stands.
        CommandDispatcher.setBounds(CommandDispatcher.getX(softKey), CommandDispatcher.getY(softKey),
                CommandDispatcher.getWidth(node), getHeight(node), softKey);
    }

    public static void prepareForWrite(Node2 node) {
        // The progress record (kind 1) is written as the game left it: no part of it is gathered
        // from elsewhere when it is saved.
    }

    public static int priceOf(int rate, int amount) {
        // Amount at rate per cent, as the month's costs take it (computeStat 7, 8).
        return amount * rate / 100;
    }

    public static void processNode(Node2 node) {
        // A member takes its resource, as setupPanel's parts do.
        applyOpcode(node);
    }

    public static int readCount(Node2 node) {
        // An int of the entry, as readScrollList reads its counts.
        return readInt(node);
    }

    public static int readLength(Node2 node) {
        // Read straight from the open chunk, so the caller moves the position itself.
        int length = 0;
        try {
            for (int i = 0; i < 4; i++) {
                length = length << 8 | ((InputStream) node.slots[2]).read();
            }
        } catch (Exception ignored) {
        }
        return length;
    }

    public static int readRateValue(Node2 node) {
        // A scenario's goals are elements 10 to 21 of its entry, -127 where it sets none; goal 11
        // is its code. Free play (6) sets none.
        if ((byte) node.dirty == 6) {
            return -127;
        }
        return CommandDispatcher.readInt(21, node);
    }

    public static int readSize(byte stat, Node2 node) {
        // A board's (kind 143) stat: its three cities' rating rows added up.
        return CommandDispatcher.getStatValue(stat, node);
    }

    public static int readValue(byte stat, int cityIndex, Node2 node) {
        // Stat of the board's (kind 143) city cityIndex.
        return CommandDispatcher.getStatValue(stat, ((Node2[]) node.slots[3])[cityIndex]);
    }

    public static void rebuild(Node2 node) {
        // The window over the map (kind 76), open: its view's ticker goes on the root's ticker
        // (its release takes it off).
        addToMenu((Node2) ((Node2) node.slots[1]).slots[6]);
    }

    public static void redraw(Node2 node) {
        // The window's part (kind 36) runs its waiter from the start.
        resetPhase(0, node);
    }

    public static void refresh(Node2 node) {
        // A scenario menu (119) read back from a save keeps what it read: the scenario it rebuilt
        // loads its entry when the session advances it.
    }

    public static void refreshConfig(Config config) {
        // The cursor's map (its owner) is drawn again.
        config.owner.dirty = 1;
    }

    public static void refreshItems(Node2 node) {
        // It ticks on the root's ticker, as setParent and resetPhase put a scroller or waiter there.
        addToMenu(node);
    }

    public static void refreshNode(Node2 node) {
        // The node is drawn again (the root: the whole screen); a choice frame (kind 110) as it
        // comes shows the entries its flags offer.
        if (node.kind == 110) {
            updateFlags(node);
        }
        clearSlots(node);
    }

    public static void refreshNode(boolean flag, Node2 node) {
        // Its one caller (refreshChildren) asks for no more (false) than the redraw.
        refreshNode(node);
    }

    public static void refreshStatus(Node2 node) {
        // The arrows' ticker (kind 159) runs them once, as kind 0's run2 starts them.
        node.update(0, 0);
    }

    public static void refreshTab(Node2 node, byte tab, boolean thirdTab, boolean fourthTab, boolean onTile, byte tileType, short tileX, short tileY, Node2 panel) {
        // The map view takes the tab of a choice on the map (selectTab: 3 for state 5, 4 for 19)
        // and its codes on offer (node, emptied): in tab 4 the type of the offer picked (the
        // offers' table's step). It is drawn again.
        Tile offer = ((Task) getSession().slots[1]).step;
        if (tab == 4 && offer != null) {
            CommandDispatcher.storeValue((byte) ((Descriptor) nodeOf(offer)).typeId, node);
        }
        clearSlots(panel);
    }


    public static void refreshX(Node2 node) {
        // The city screen (kind 114) is drawn again through its view.
        clearSlots((Node2) node.slots[1]);
    }

    public static void register(Node2 node) {
        // A map marker (kind 131) kept from before takes its art again where its release let its
        // link go, as a new one does in addPlacement.
        if (node.slots[2] == null) {
            node.advance();
        }
        applyOpcode(node);
    }

    public static void registerSlot(int key, int action, Node2 node) {
        // The screen's key table: the action for each mapped key.
        ((short[]) node.slots[7])[key] = (short) action;
    }

    public static void relayoutPanel(Node2 node) {
        // The box is drawn again with its content.
        clearSlots(node);
    }

    public static void releaseChild13(Node2 node) {
        // A setup-built screen's run2 starts as setup(n) does.
        relinkSlots(node);
    }

    public static void removeChild(Node2 node, Node2 history) {
        // Pushes node on the screen history (kind 29): slots[0] holds the screens, the
        // top last, and counters[0] their number.
        if (history.slots[0] == null) {
            history.slots[0] = new Node2[8];
        }
        ((Node2[]) history.slots[0])[history.counters[0]++] = node;
    }

    public static void resetBoard(Node2 node) {
        // The stats widget's strip hangs afresh over its city screen's view (the panel, kind 163,
        // in slots[4], has the screen as its parent).
        CommandDispatcher.walkNode((Node2) ((Node2) ((Node2) node.slots[4]).slots[1]).slots[1], (Node2) node.slots[14]);
    }

    public static void resetChild(Node2 node) {
        // The kept save (kind 26) starts again: each section (kind 23) empty, as clearSlot leaves
        // one, written when the game next saves.
        Node2[] sections = (Node2[]) node.slots[0];
        for (int i = 0; i < node.counters[0]; i++) {
            byte[] data = (byte[]) sections[i].slots[0];
            for (int k = 0; k < data.length; k++) {
                data[k] = 0;
            }
            sections[i].counters[1] = 0;
        }
    }

    public static void resetChildState(Node2 node) {
        clearFlags(node);
    }

    public static void resetPhase(int time, Node2 node) {
        // A waiter (kind 8) runs its ticker again from time, on the root's ticker (it
        // leaves it as it completes), as setLowField passes the way down to the ticker.
        if (node.kind != 8) {
            node.counters[2] = time;
        } else {
            resetPhase(time, (Node2) node.slots[2]);
            addToMenu(node);
        }
    }

    public static void resetScaleOf(Node2 node) {
        resetPhase(0, node);
    }

    public static void resetState(Node2 node) {
        // The map markers' second part (kind 31) takes its layers again from its entry.
        applyOpcode(node);
    }

    public static void resetState(boolean redraw, boolean hideArrows, boolean instant, Node2 node) {
        updateMapView(redraw, hideArrows, instant, node);
    }

    public static byte resolveCell(int tileX, int tileY, boolean checkOnly, Node2 node) {
        // The city's offer (the model's kind-2 pick) at tile (tileX, tileY) of the board (kind
        // 143): 2 when none waits, 1 when its area there (the tile its bottom right, as the
        // cursor places) is not clear, else 0, and unless checkOnly (only asked) it stands there:
        // handleTile's call, where the offer's cell is (tileX, tileY) and node the board, placeTile's.
        Tile offer = ((Task) getSession().slots[1]).step;
        if (offer == null) {
            return 2;
        }
        if (!isAreaClear(tileX, tileY, Math.max(1, ((Descriptor) nodeOf(offer)).size), (Node2) node.slots[1])) {
            return 1;
        }
        if (!checkOnly) {
            placeTile(offer);
        }
        return 0;
    }

    public static Node2 resolveTarget(Node2 node) {
        return getNextNode(node);
    }

    public static void restore(Node2 node) {
        // The window's glide is done: its scroll arrows (kind 0) show their panel.
        setFlagValue(true, (Node2) node.slots[6]);
    }

    public static Node2 root() {
        // The new-city setup (kind 63), whose slots[7] holds the city it shows.
        return getSpecialNode();
    }

    public static void schedule(int delay, Node2 node) {
        // A halted scroller moves again after delay ms (its waiting phase).
        node.counters[3] = delay;
        node.flags[8] = 1;
    }

    public static void select(Node2 node) {
        // A new city holds none of the template's placed entries.
        ((Node2) ((Node2) node.slots[2]).slots[2]).dirty = 0;
    }

    public static void select(int index, Action action) {
        // A choice on an action's frame: kind 0 starts its wait frame on it (startAction: the
        // frame's part index, then handleStart by mode); the others show entry index, which
        // then is the pending one (handleCheck selects again only another).
        if (action.kind2 == 0) {
            startAction(index, action);
            return;
        }
        renderFrame((byte) index, action.frame);
        action.pendingIndex = (byte) index;
    }

    public static void setAndMark(boolean chosen, boolean pressed, Node2 node) {
        // A button chosen (flags[8]) or pressed (flags[9]) is drawn again with its new look.
        node.flags[8] = (short) (chosen ? 1 : 0);
        node.flags[9] = (short) (pressed ? 1 : 0);
        clearSlots(node);
    }

    public static void setColor(int resourceId, Node2 node) {
        // A choice frame (kind 110) is a panel on its own entry, as initTinted makes one.
        initTinted(resourceId, node);
    }

    public static void setCursorIcon(int frame, Node2 node) {
        // The query's pointer (a city view, kind 33) covers the query's view (drawn again) and
        // keeps its tile in sight with its own camera (slots[11]), as the city screen's map view
        // keeps its cursor, and shows its icon there: the sprite widget of its entry's element 17
        // (slots[16]) at frame (33 moving, 24 at rest), round the tile's point.
        Node2 pointer = (Node2) node.slots[13];
        Node2 view = (Node2) pointer.slots[1];
        Config body = CommandDispatcher.getConfig(pointer);
        Particle camera = (Particle) pointer.slots[11];
        int tileX = CommandDispatcher.getTileX(body);
        int tileY = CommandDispatcher.getTileY(body);
        CommandDispatcher.startMotion(tileX, tileY, 1, true, false, false, camera);
        CommandDispatcher.setBounds((short) 0, (short) 0, CommandDispatcher.getWidth(view), getHeight(view), pointer);
        Node2 icon = (Node2) pointer.slots[16];
        if (icon.slots[1] == null) {
            CommandDispatcher.walkNode(view, icon);
        }
        setPhase(frame, icon);
        CommandDispatcher.placeNode((short) (8 * tileX - 4 * tileY - 56 - CommandDispatcher.getOffsetX(camera) - CommandDispatcher.getWidth(icon) / 2),
                (short) (2 * tileX + 8 * tileY - 141 - getOffsetY(camera) - getHeight(icon) / 2), icon);
    }

    public static void setDuration(int duration, Node2 node) {
        // A waiter (kind 8) completes at duration again, as attachParent sets it, and ticks on the
        // root's ticker until it does (its ticker runs on from where it stands).
        node.counters[1] = duration;
        addToMenu(node);
    }

    public static void setEnabled(boolean powered, Node2 node) {
        // A button (kind 93) that a choice enables (-120, -119) or disables (-121).
        setPowered(powered, node);
    }

    public static void setFlag(byte state, Node2 node) {
        // The options node's three-way setting (opcodes 18, 19, 20).
        setStateChecked(state, node);
    }

    public static void setFlag(int soundIndex, boolean loop, Node2 node) {
        // The sound switch plays sound soundIndex of its first entry on its channel, looped if loop; the
        // channel's flags[0] marks a sound that waits to start, as when the switch is off.
        Node2 sounds = (Node2) ((Node2) node.slots[1]).slots[0];
        if (sounds == null || !isPure(sounds)) {
            return;
        }
        Node2 channel = ((Holder) node.slots[0]).body;
        CommandDispatcher.releaseResource(channel);
        channel.slots[0] = ((Holder) CommandDispatcher.takeElement(soundIndex, (Node2) sounds.slots[0])).footer;
        channel.flags[0] = 0;
        if (loadPlayer((Node2) channel.slots[0])) {
            ((Player) ((Node2) channel.slots[0]).slots[2]).setLoopCount(loop ? -1 : 1);
            channel.flags[0] = 1;
        }
        CommandDispatcher.setDirtyMark(node.dirty != 0, node);
    }

    public static void setFlagOn(boolean chosen, Node2 node) {
        // A part is marked chosen (flags[8], as a button's focus); nothing draws the mark.
        node.flags[8] = (short) (chosen ? 1 : 0);
    }

    public static void setItem(Node2[] figures, int index, int amount) {
        // A stats widget's figure (kind 25, slots[8]) shows amount.
        applyInput(formatNumber(amount), figures[index]);
    }

    public static void setLabel(ShapeData text, Node2 node) {
        // A label (kind 191: the stats widget's) shows the text; a soft-key holder takes it as its title.
        if (node.kind == 191) {
            applyInput(text, node);
            return;
        }
        node.slots[7] = text;
    }

    public static void setLevel(int scenario, Node2 node) {
        // The chooser opens with its pointer (slots[13]) facing the chosen scenario's picture, in
        // setPlayerMode's order of the pointer's frames.
        updateSize(scenario == 0 ? 1 : scenario == 1 ? 0 : 2, (Node2) node.slots[13]);
    }

    /**
     * The message box (kind 32, the registry's slots[1]) shows text over node until its 3 seconds
     * are up: its view (kind 46, slots[0]) carries one label, hangs under node and, on the ticker,
     * hands its ticks to the box.
     */
    public static void setMessage(ShapeData text, Node2 node) {
        Node2 box = (Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[1];
        Node2 view = (Node2) box.slots[0];
        if ((Node2) view.slots[3] == null) {
            CommandDispatcher.setBounds((short) 0, (short) 0, (short) 240, (short) 24, view);
            Node2 fonts = CommandDispatcher.buildNode(7340256);
            new Node2(view, (Holder) CommandDispatcher.takeElement(11, (Node2) fonts.slots[0]), text, (short) 0, (short) 7, (short) 240, (short) 10, (byte) 1);
        }
        applyInput(text, (Node2) view.slots[3]);
        box.counters[0] = 0;
        CommandDispatcher.walkNode(node, view);
        addToMenu(view);
    }

    public static void setOffset(int command, Node2 node) {
        // A soft-key holder's key sends command.
        ((Node2) node.slots[0]).flags[10] = (short) command;
    }

    public static void setPage(int page, Node2 node) {
        setPhase(page, node);
    }

    public static void setPhase(int frame, Node2 node) {
        // A sprite widget (kind 84) shows frame counters[0] of its set.
        node.counters[0] = frame;
        clearSlots(node);
    }

    /** A frame widget covers its parent's box (centered); it is redrawn only when that changes. */
    public static void setPosition(int width, int height, Node2 node) {
        if (CommandDispatcher.getX(node) != 0 || CommandDispatcher.getY(node) != 0 || CommandDispatcher.getWidth(node) != width || getHeight(node) != height) {
            CommandDispatcher.setBounds((short) 0, (short) 0, (short) width, (short) height, node);
        }
    }

    public static void setProgress(int speed, Node2 node) {
        // A ticker's speed (16.16): the window's glide slows as the camera nears the cursor.
        node.counters[1] = speed;
    }

    public static void setRelation(byte outcome, Node2 node) {
        // What the city screen's last placement did: 3 met the scenario's goal, 4 one of its codes,
        // 5 neither.
        node.dirty = outcome;
    }

    public static void setRound(int amount, Node2 node) {
        // The stats widget's other figures are its slots[16] (#145's 17-19).
        applyInput(formatNumber(amount), ((Node2[]) node.slots[16])[0]);
    }

    public static void setScore(int amount, Node2 node) {
        applyInput(formatNumber(amount), ((Node2[]) node.slots[16])[1]);
    }

    public static void setSelection(int time, Node2 node) {
        // A waiter (kind 8, resetStatus) waits again: its ticker's time (counters[2]) goes back to
        // time (-1: before its first tick).
        ((Node2) node.slots[2]).counters[2] = time;
    }

    public static void setStage(int value, Node2 node) {
        node.counters[2] = value;
    }

    public static void setState(int value, Node2 node) {
        node.flag = (short) value;
    }

    public static void setTitle(ShapeData text, Node2 node) {
        // A frame's or a window's title, in its label; a message screen's (kind 77) on its
        // soft-key bar (kind 103), between the keys.
        if (node.kind == 103) {
            showText(text, node);
            return;
        }
        applyInput(text, node);
    }

    public static void setToggle(boolean visible, Node2 node) {
        setFlagValue(visible, node);
    }

    public static void setTriple(int kind, Pair pair) {
        // The navigator's pair takes its number (kind, the one isPairValid reads).
        pair.kind = (byte) kind;
    }

    public static void setup(Node2 node) {
        relinkSlots(node);
    }

    public static void setup(int resourceId, int type, Node2 node) {
        // A screen built through setup: its own link and type, its parts (link) and the two
        // soft-key holders (kind 167: applyInput puts a text on its key widget's words), whose
        // slots[0] takes the key widget. The constructors fill the slots from 8 and the counters
        // from 6.
        node.slots[3] = CommandDispatcher.buildNode(resourceId);
        node.counters[1] = type;
        node.slots[2] = new Node2[4];
        node.counters[0] = 0;
        node.slots[5] = new Node2(167);
        node.slots[6] = new Node2(167);
    }

    public static void setupDefault(int resourceId, Node2 node) {
        initTinted(resourceId, node);
    }

    public static void setupMenu(Node2 node) {
        // A message frame's take (kinds 96, 129, 133), a panel's (setupPanel) and its parts: 2 the
        // text's box, 3 its text, 5 and 6 the back and front layers (the shake moves them), the
        // picture its state names (flags[2]; hung in the back layer as it comes in), and the
        // layout as the box drawn again while it shakes.
        setupPanel(node);
        Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
        node.slots[19] = CommandDispatcher.takeElement(2, source);
        node.slots[21] = CommandDispatcher.takeElement(3, source);
        node.slots[22] = CommandDispatcher.takeElement(5, source);
        node.slots[23] = CommandDispatcher.takeElement(6, source);
        node.slots[20] = CommandDispatcher.takeElement(node.flags[2], source);
        node.slots[4] = node.slots[8];
    }

    public static void setupPanel(Node2 node) {
        // A panel's take: element 0 is its layout, element 1 the widget its heading's bar stands
        // on; its parts take theirs (its own elements are read from slots[7]).
        Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
        node.slots[8] = CommandDispatcher.takeElement(0, source);
        CommandDispatcher.linkChild((Node2) CommandDispatcher.takeElement(1, source), (Node2) node.slots[14]);
        for (int i = 0; i < node.counters[0]; i++) {
            applyOpcode(((Node2[]) node.slots[2])[i]);
        }
    }

    public static void setupScreen(Node2 node) {
        // A frame's take (initTinted), as setupPanel's without a heading: element 0 is its layout
        // (104, 110, 149 then take their own), its parts take theirs.
        node.slots[8] = CommandDispatcher.takeElement(0, (Node2) ((Node2) node.slots[7]).slots[0]);
        for (int i = 0; i < node.counters[0]; i++) {
            applyOpcode(((Node2[]) node.slots[2])[i]);
        }
    }

    public static void setupScreen(int resourceId, Node2 node) {
        // Kind 146: a soft-key holder in slots[14], the kind-0 part its release2 resets in slots[9].
        initBuilding(resourceId, node);
    }

    public static void showAmount(int amount, Node2 node) {
        // The stats widget's people figure is its third part (#145's 19).
        applyInput(formatNumber(amount), ((Node2[]) node.slots[16])[2]);
    }

    public static void showDetails(Node2 node) {
        // A text window (kind 121, help): its text, element 6 of its entry, in its text box.
        CommandDispatcher.setText((Node2) node.slots[8], (ShapeData) CommandDispatcher.takeElement(6, (Node2) node.slots[4]), true);
    }

    public static void showMenu(Node2 node) {
        // Kind 82, the about screen: its text is the version label.
        buildVersionLabel(node);
    }

    public static void showResult(Node2 node) {
        // The window after a month's end (the city model's dirty): its label (element 5) shows
        // the progress record's rating (loadStats: the board's row 6, which the goals read), '-'
        // while the record holds none.
        int rating = ((Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[16]).counters[0];
        ShapeData text = rating != -1 ? new ShapeData(rating, 1) : new ShapeData(toNullTerminated("-"), 1);
        applyInput(text, (Node2) CommandDispatcher.takeElement(5, (Node2) node.slots[4]));
    }

    public static void signal(int frame, Node2 node) {
        // The query's pointer takes icon frame (24, at rest) while its action runs.
        setCursorIcon(frame, node);
    }

    public static int sizeOf(Descriptor descriptor) {
        // The footprint's side, as getTableValue takes the grid's rows.
        return getStyleIndex(descriptor);
    }

    public static void start(Node2 node) {
        resetPhase(0, node);
    }

    public static int stateOf(Node2 node) {
        return getState(node);
    }

    public static void stop(Node2 node) {
        resetPanel(node);
    }

    public static void syncFlag(boolean visible, Node2 node) {
        // The widget is shown or hidden with visible.
        setFlagValue(visible, node);
    }

    public static void syncNodes(Node2 node, Node2 child) {
        // The parts attachChild2 names keep node as their holder; a panel (initColored: its parts
        // in slots[2]) hangs its layout under node, and its parts build theirs (a holder its bar).
        if (child.kind == 78 || child.kind == 113 || child.kind == 124) {
            attachChild2(node, child);
            return;
        }
        CommandDispatcher.walkNode(node, (Node2) child.slots[8]);
        for (int i = 0; i < child.counters[0]; i++) {
            ((Node2[]) child.slots[2])[i].run2();
        }
    }

    /** Whether the "more games" node offers its screen: the JAD's MG_Impl is not NULL. */
    public static boolean toggleOff(Node2 node) {
        return node.counters[4] != 0;
    }

    public static void unbind(Object sounds, Node2 node) {
        // The sound switch's third set (linkNodes') becomes sounds: null lets the city's go.
        linkNodes((Node2) sounds, node);
    }

    public static void unregister(int key, Node2 node) {
        CommandDispatcher.stopAll(node);
    }

    public static void updateAnimation(int resourceId, Node2 node) {
        // A frame on its own entry whose soft-key holder and parts its caller adds.
        initTinted(resourceId, node);
    }


    public static void updateNode(Node2 node) {
        // The root hands its keys to node: a list again after its change, a parent before its
        // child goes, the root itself while an animation runs or the session closes.
        attach(node, CommandDispatcher.getRoot());
    }

    public static void writeBlock(byte[] buffer, int offset, int length, Node2 node) {
        // length bytes from offset go to the record at its cursor; its length grows to the furthest.
        System.arraycopy(buffer, offset, (byte[]) node.slots[0], node.counters[1], length);
        node.counters[1] = node.counters[1] + length;
        if (node.counters[1] > node.counters[2]) {
            node.counters[2] = node.counters[1];
        }
    }

    public static Node2 activeView2Value(Node2 node) {
        // The session's stages (kind 119), whose scenarios the chooser shows.
        return getStage(node);
    }

    public static void alignTo(Object labelNode, Node2 node) {
        // The label stands on the panel that the soft-key bar (node) hangs under.
        Node2 label = (Node2) labelNode;
        CommandDispatcher.setPosition(CommandDispatcher.getX(label), CommandDispatcher.getY((Node2) node.slots[8]) - getHeight(label), label);
    }

    public static void applySettings(Object bounds, Node2 node) {
        // The map view and its city view (kind 33) cover the box bounds (x, y, width, height).
        int[] box = (int[]) bounds;
        CommandDispatcher.setBounds((short) box[0], (short) box[1], (short) box[2], (short) box[3], node);
        CommandDispatcher.setBounds((short) box[0], (short) box[1], (short) box[2], (short) box[3], (Node2) node.slots[5]);
    }

    public static void configure(boolean showView, boolean focusMap, Object side, Node2 node) {
        // The city screen is set up for side (the city model): its view shown (showView), its
        // map view taking the keys (focusMap).
        setFlagValue(showView, (Node2) node.slots[1]);
        if (focusMap) {
            attach(node, (Node2) node.slots[10]);
        }
    }

    public static Node2 findActive(Node2 node) {
        // The session's own city's placed entries (kind 98).
        return (Node2) getMap(node).slots[2];
    }

    public static Descriptor findEntityAt(int tileX, int tileY, int count) {
        // The own city's entry, among its first count (a table's count), whose area holds tile
        // (tileX, tileY); none (null) where no entry stands there.
        Node2 table = getRootHandler();
        for (int i = 0; i < count && i < countEntries(table); i++) {
            Descriptor entry = ((Descriptor[]) table.slots[1])[i];
            if (CommandDispatcher.contains(tileX, tileY, entry)) {
                return entry;
            }
        }
        return null;
    }

    public static int getCurrent(Object stats) {
        return getCurrent((Node2) stats);
    }

    public static Node2 getEntityCode(Object session) {
        // The session's scenario under way (kind 127), whose number picks the frame's special picture.
        return (Node2) getStage((Node2) session).slots[2];
    }

    public static Node2 getMap(Node2 node) {
        // The session's (or a board's) own city.
        return getNextNode(node);
    }

    public static Node2 getParentX(Node2 node) {
        // The session's stages (kind 119: the tier, the scenario under way).
        return getStage(node);
    }

    public static int getProfileIcon(Object profile) {
        // The figures have their icon, as states 11 and 23 show theirs.
        return 1;
    }

    public static short getRate(Object content) {
        // The content's last row (getPortLength, down), as getLeftBound gives its last column.
        return (short) getBottom((Node2) content);
    }


    public static Node2 getStage(Node2 node) {
        // The session's stages (kind 119): which are done (slots[0]), the tier (counters[0]).
        return (Node2) node.slots[5];
    }

    public static boolean hasPrimaryMode(Node2 node) {
        return !isAltMode(node);
    }

    public static boolean isAltMode(Node2 node) {
        // No offer is picked (the offers' table's step, which state 19 places): the report follows.
        return ((Task) CommandDispatcher.getPlayer(node).slots[1]).step == null;
    }

    public static boolean isUnlocked(Object screen) {
        // A compact screen (whose view is prepared with it) waits until the screen shown has let
        // the keys and the view go (it is no longer open).
        return screen == null || ((Node2) screen).counters[4] != 5;
    }

    public static int level(Object stages) {
        // The stages' tier.
        return ((Node2) stages).counters[0];
    }

    public static Node2 lookupEntry(Node2 node) {
        // The sound manager's one channel (kind 55), which the city's sounds play on too.
        return ((Holder[]) CommandDispatcher.mainNode().slots[1])[0].body;
    }

    public static int pack(byte red, byte green, byte blue, boolean flag) {
        return packColor(red, green, blue, flag);
    }

    public static Node2 parentOf(Node2 node) {
        // A session's parent: the new-city setup it was made under (slots[6]).
        return (Node2) node.slots[6];
    }

    public static void pause(Node2 node) {
        CommandDispatcher.setPaused(true, node);
    }

    public static int percentOf(Object stages) {
        // How many of the session's nine stages (kind 119) are done.
        boolean[] done = (boolean[]) ((Node2) stages).slots[0];
        int count = 0;
        for (int i = 0; i < done.length; i++) {
            if (done[i]) {
                count++;
            }
        }
        return count;
    }

    public static void placeEntry(short width, short height, Node2 node) {
        // The node takes the size of its layout (slots[8]) before it takes its source's.
        setPair(width, height, node);
    }

    public static void refreshElement(int tool, Node2 node) {
        // The session's map is drawn again, its cursor's area for the tool.
        ((Node2) node.slots[4]).dirty = 1;
    }

    /**
     * The tool of the stats panel's tab (keys 1-3 choose tabs 0-2): the first of the types on
     * offer in the group tab (collectCandidates); null when the group offers none.
     */
    public static Descriptor toolAt(int tab) {
        Node2 list = new Node2(4, 23);
        collectCandidates(list, (byte) tab, false, false, false, (byte) 0, 0, 0, null);
        return list.counters[1] == 0 ? null : typeTool(((byte[]) list.slots[0])[0]);
    }

    /** A type's tool: its tile type, and its size and price from the session's per-type table. */
    public static Descriptor typeTool(byte typeId) {
        Descriptor tool = new Descriptor((byte) 0, 0, 0, 0);
        tool.typeId = typeId;
        tool.size = CommandDispatcher.pickDepth((byte) tool.typeId, CommandDispatcher.getLeader(getGame()));
        tool.amount = getCountC((byte) tool.typeId, CommandDispatcher.getLeader(getGame()));
        return tool;
    }

    public static void release(Descriptor descriptor, int cityCode) {
        // A released entry leaves the table of the city with code cityCode (the board's own, or
        // one of the three), and its people with it.
        Node2 board = getStatsPanel(getCityNode());
        Node2 city = (Node2) board.slots[2];
        if (CommandDispatcher.getTypeId(city) != cityCode) {
            city = ((Node2[]) board.slots[3])[cityCode];
        }
        setValueAt((byte) 5, -descriptor.size, city);
        dispatchEvent(descriptor, board);
        removeEntity(descriptor, (Node2) city.slots[2]);
    }

    public static int scoreOf(Node2 node) {
        // The years a session's city has run (its model's counters[1]).
        return CommandDispatcher.getUnit(node).counters[1];
    }

    public static void setContent(int item, Node2 node) {
        // A soft-key holder's content: the chosen item of its screen's list.
        node.counters[0] = item;
    }

    public static void setEntryText(Node2[] figures, int index, Object text) {
        // A stats widget's figure (kind 25, slots[8]) shows the text.
        applyInput((ShapeData) text, figures[index]);
    }


    public static void setText(Object text, Node2 node) {
        applyInput((ShapeData) text, node);
    }

    public static void setText(String text, Node2 node) {
        applyInput(toNullTerminated(text), node);
    }

    public static void setupFor(int funds, Node2 node) {
        // The stats widget shows the funds (funds) and the city model's date, month/year.
        applyInput(formatNumber(funds), (Node2) node.slots[12]);
        Node2 model = getSession();
        applyInput(duplicateString(formatNumber(model.counters[1]), duplicateString(CommandDispatcher.charText((short) 47), formatNumber(model.counters[2] + 1))), ((Node2[]) node.slots[8])[8]);
    }

    public static Node2 stateNode(Node2 node) {
        // The stages' (kind 119) scenario under way.
        return (Node2) node.slots[2];
    }


    public static void stop(Config config) {
        // While an action shows the cursor stops; it moves tile by tile at once (stepBody), so it
        // has no move left to stop.
    }

    public static void updateAndRefresh(Object text, Node2 node) {
        // A frame's soft-key holder (kind 103) carries the dialog's text on its bar, as a
        // report's heading (showText).
        showText((ShapeData) text, node);
    }

    public static void applyTier(int tier, Node2 node) {
        // The map's tile art (kind 34) of the tier: #18, #19 or #20, as the other tier triples pick.
        node.slots[2] = CommandDispatcher.buildNode(tier == 0 ? 589842 : tier == 2 ? 655380 : 622611);
    }

    public static Descriptor getDescriptorAt(int x, int y, Node2 node) {
        return matchesPosition(x, y, node);
    }

    public static int getGold(Node2 node) {
        return node.counters[0];
    }

    public static void selectItem(int page, Node2 node) {
        // The pages window (kind 112) starts on page.
        node.counters[6] = page;
    }

    public static boolean applyOpcode(Action action) {
        // A kind-10 action on the current unit's codes, not on one entry (the query's, info).
        return action.info == null;
    }

    public static void applyState(int scenario, Node2 node) {
        // The map's markers (kind 78) take their art for the scenario under way, scenario its number
        // (stateFlag), which readFromMeta reads back from the scenario (modeOf).
        readFromMeta((Node2) currentState().slots[2], node);
    }

    public static void bindData(Node2 node, Node2 view) {
        view.slots[5] = node;
    }

    public static Controller getTypeInfo(Object model) {
        return getController((Node2) model);
    }

    public static int valueAt(byte row, Node2 node) {
        // A board's level (rows 0-4, 0-200): the mean of its three cities' (its own in its place).
        return CommandDispatcher.getStatValue(row, node) / 3;
    }
}
