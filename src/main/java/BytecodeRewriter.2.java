public final class BytecodeRewriter {

    public static short shortValue;
    public static Node2 rootNode;
    public static Layer context;
    public static boolean ready;
    public static boolean enabled = true;
    public static int counter;
    public static byte[] byteBuffer;
    public static short[] shortBuffer;
    public static int[] indexTable;
    public static short[] shortTable;
    public static GameCanvas activeView;
    public static simcitymetropolis city;
    public static simcitymetropolis altState;

    // Loads the child elements that a node of the given kind keeps in its slots.
    public static void applyOpcode(Node2 node) {
        // Each case fills a node's slots with elements taken by index from a source node. The
        // element index is a position in that source, not a slot number. Kinds 9, 148 and 178 load
        // nothing, and any kind not listed only gets Watcher.prepareTrack.
        switch (node.kind) {
            case 0:
                ((Node2[]) node.slots[1])[0] = (Node2) Watcher.takeElement(0, (Node2) ((Node2) node.slots[2]).slots[0]);
                ((Node2[]) node.slots[1])[1] = (Node2) Watcher.takeElement(1, (Node2) ((Node2) node.slots[2]).slots[0]);
                ((Node2[]) node.slots[0])[0] = (Node2) Watcher.takeElement(2, (Node2) ((Node2) node.slots[2]).slots[0]);
                ((Node2[]) node.slots[0])[1] = (Node2) Watcher.takeElement(3, (Node2) ((Node2) node.slots[2]).slots[0]);
                return;
            case 5:
                {
                    SpriteSet slot0 = (SpriteSet) Watcher.takeElement(0, (Node2) ((Node2) node.slots[2]).slots[0]);
                    node.slots[0] = slot0;
                    return;
                }
            case 6:
                Watcher.initPanel(node);
                Watcher.linkChild((Node2) Watcher.takeElement(4, (Node2) node.slots[4]), (Node2) node.slots[10]);
                setLabel((ShapeData) Watcher.takeElement(5, (Node2) node.slots[4]), (Node2) node.slots[10]);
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
                        ((Node2[]) node.slots[16])[i] = (Node2) Watcher.takeElement(17 + i, source);
                    }
                    for (int i = 0; i < 9; i++) {
                        ((Node2[]) node.slots[8])[i] = (Node2) Watcher.takeElement(20 + i, source);
                    }
                    Node2 slot11 = (Node2) Watcher.takeElement(32, source);
                    node.slots[11] = slot11;
                    Node2 slot12 = (Node2) Watcher.takeElement(29, source);
                    node.slots[12] = slot12;
                    ShapeData slot9 = (ShapeData) Watcher.takeElement(30, source);
                    node.slots[9] = slot9;
                    for (int i = 0; i < 10; i++) {
                        ((Node2[]) node.slots[15])[i] = (Node2) Watcher.takeElement(33 + i, source);
                    }
                    SpriteSet slot5 = (SpriteSet) Watcher.takeElement(45, source);
                    node.slots[5] = slot5;
                    Node2 slot14 = (Node2) Watcher.takeElement(31, source);
                    node.slots[14] = slot14;
                    return;
                }
            case 31:
                {
                    Node2 source = (Node2) ((Node2) node.slots[5]).slots[0];
                    Layer slot3 = (Layer) Watcher.takeElement(0, source);
                    node.slots[3] = slot3;
                    Layer slot0 = (Layer) Watcher.takeElement(1, source);
                    node.slots[0] = slot0;
                    Layer slot1 = (Layer) Watcher.takeElement(2, source);
                    node.slots[1] = slot1;
                    Layer slot2 = (Layer) Watcher.takeElement(3, source);
                    node.slots[2] = slot2;
                    Layer slot4 = (Layer) Watcher.takeElement(4, source);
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
                        ((Layer[]) node.slots[12])[i] = (Layer) Watcher.takeElement(3 + i, source);
                    }
                    Node2 slot21 = (Node2) Watcher.takeElement(22, source);
                    node.slots[21] = slot21;
                    Node2 slot22 = (Node2) Watcher.takeElement(21, source);
                    node.slots[22] = slot22;
                    Node2 slot8 = (Node2) Watcher.takeElement(13, source);
                    node.slots[8] = slot8;
                    Node2 slot9 = (Node2) Watcher.takeElement(14, source);
                    node.slots[9] = slot9;
                    Node2 slot20 = (Node2) Watcher.takeElement(15, source);
                    node.slots[20] = slot20;
                    Node2 slot17 = (Node2) Watcher.takeElement(16, source);
                    node.slots[17] = slot17;
                    Node2 slot16 = (Node2) Watcher.takeElement(17, source);
                    node.slots[16] = slot16;
                    // The list node is built from element 23 with the values 800 and 8. It is then
                    // given a back reference to its owner in slots[0], and its first counter
                    // starts at 0.
                    Node2 slot19 = new Node2((Node2) Watcher.takeElement(23, source), 800, 8);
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
                        ((Layer[]) node.slots[1])[i] = (Layer) Watcher.takeElement(i, source);
                    }
                    return;
                }
            case 35:
                {
                    Watcher.initPanel(node);
                    Node2 panel = (Node2) Watcher.takeElement(4, (Node2) node.slots[4]);
                    Watcher.linkChild(panel, (Node2) node.slots[11]);
                    ((Node2) node.slots[10]).slots[6] = panel;
                    setLabel((ShapeData) Watcher.takeElement(7, (Node2) node.slots[4]), (Node2) node.slots[11]);
                    return;
                }
            case 36:
                {
                    Node2 source = (Node2) ((Node2) node.slots[0]).slots[0];
                    // slots[1] wraps element 1 with the value 8, while slots[2] holds element 0 as
                    // is.
                    Node2 slot1 = new Node2((Node2) Watcher.takeElement(1, source), 8);
                    node.slots[1] = slot1;
                    Node2 slot2 = (Node2) Watcher.takeElement(0, source);
                    node.slots[2] = slot2;
                    return;
                }
            case 42:
                {
                    Node2 slot2 = (Node2) Watcher.takeElement(0, (Node2) ((Node2) node.slots[0]).slots[0]);
                    node.slots[2] = slot2;
                    return;
                }
            case 64:
                {
                    Node2 source = (Node2) ((Node2) node.slots[8]).slots[0];
                    Node2 slot10 = (Node2) Watcher.takeElement(2, source);
                    node.slots[10] = slot10;
                    Node2 slot5 = (Node2) Watcher.takeElement(3, source);
                    node.slots[5] = slot5;
                    Node2 slot6 = (Node2) Watcher.takeElement(5, source);
                    node.slots[6] = slot6;
                    for (int i = 0; i < 12; i++) {
                        ((ShapeData[]) node.slots[7])[i] = (ShapeData) Watcher.takeElement(6 + i, source);
                    }
                    Node2 slot9 = (Node2) Watcher.takeElement(1, source);
                    node.slots[9] = slot9;
                    Node2 slot13 = (Node2) Watcher.takeElement(0, source);
                    node.slots[13] = slot13;
                    // appendNode uses slots[13], so it must come after slots[13] is set on the
                    // line above.
                    Watcher.appendNode(node, (Node2) node.slots[13]);
                    Node2 slot12 = (Node2) Watcher.takeElement(4, source);
                    node.slots[12] = slot12;
                    // slots[11] wraps element 18 with the value 8.
                    Node2 slot11 = new Node2((Node2) Watcher.takeElement(18, source), 8);
                    node.slots[11] = slot11;
                    return;
                }
            case 69:
            case 154:
                {
                    Watcher.initPanel(node);
                    Node2 source = (Node2) ((Node2) node.slots[3]).slots[0];
                    Node2 panel = ((Node2) Watcher.takeElement(4, source)).copy();
                    Watcher.linkChild(panel, (Node2) node.slots[11]);
                    Node2 slot12 = (Node2) Watcher.takeElement(9, source);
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
                Watcher.initPanel(node);
                return;
            case 73:
                setupWindow(node);
                return;
            case 74:
            case 125:
                setupScreen(node);
                return;
            case 75:
                {
                    Watcher.initPanel(node);
                    Node2 panel = (Node2) Watcher.takeElement(4, (Node2) node.slots[4]);
                    Node2 slot18 = (Node2) Watcher.takeElement(7, (Node2) node.slots[4]);
                    node.slots[18] = slot18;
                    Node2 slot26 = (Node2) Watcher.takeElement(8, (Node2) node.slots[4]);
                    node.slots[26] = slot26;
                    Node2 slot20 = (Node2) Watcher.takeElement(9, (Node2) node.slots[4]);
                    node.slots[20] = slot20;
                    Node2 slot21 = (Node2) Watcher.takeElement(13, (Node2) node.slots[4]);
                    node.slots[21] = slot21;
                    // Three parallel arrays are filled in one pass. Graphics come from elements 20
                    // to 22, and the two text arrays from 17 to 19 and 38 to 40.
                    for (int i = 0; i < 3; i++) {
                        ((Graphic[]) node.slots[15])[i] = (Graphic) Watcher.takeElement(20 + i, (Node2) node.slots[4]);
                        ((ShapeData[]) node.slots[16])[i] = (ShapeData) Watcher.takeElement(17 + i, (Node2) node.slots[4]);
                        ((ShapeData[]) node.slots[17])[i] = (ShapeData) Watcher.takeElement(38 + i, (Node2) node.slots[4]);
                    }
                    // Twelve raw byte arrays are read from elements 23 to 34.
                    for (int i = 0; i < 12; i++) {
                        ((byte[][]) node.slots[10])[i] = (byte[]) Watcher.takeElement(23 + i, (Node2) node.slots[4]);
                    }
                    Node2 slot25 = (Node2) Watcher.takeElement(11, (Node2) node.slots[4]);
                    node.slots[25] = slot25;
                    Node2 slot13 = (Node2) Watcher.takeElement(12, (Node2) node.slots[4]);
                    node.slots[13] = slot13;
                    short[] slot29 = (short[]) Watcher.takeElement(36, (Node2) node.slots[4]);
                    node.slots[29] = slot29;
                    // Both list nodes use 8 as their last value, with 500 and 800 before it.
                    Node2 slot22 = new Node2((Node2) Watcher.takeElement(35, (Node2) node.slots[4]), 500, 8);
                    node.slots[22] = slot22;
                    Node2 slot24 = new Node2((Node2) Watcher.takeElement(37, (Node2) node.slots[4]), 800, 8);
                    node.slots[24] = slot24;
                    Node2 slot14 = (Node2) Watcher.takeElement(10, (Node2) node.slots[4]);
                    node.slots[14] = slot14;
                    // linkChild attaches element 5 to the node in slots[19]. layoutItems then uses
                    // that same node.
                    Watcher.linkChild((Node2) Watcher.takeElement(5, (Node2) node.slots[4]), (Node2) node.slots[19]);
                    Node2 slot8 = (Node2) Watcher.takeElement(3, (Node2) node.slots[4]);
                    node.slots[8] = slot8;
                    // layoutItems needs slots[17], filled in the loop above from elements 38 to
                    // 40, and slots[8], set just before this line. It must stay after both. It
                    // lays out 3 entries, passing 11 as its fourth argument.
                    layoutItems((ShapeData[]) node.slots[17], 3, (Node2) node.slots[8], 11, (Node2) node.slots[19]);
                    ((Node2) node.slots[11]).slots[6] = panel;
                    return;
                }
            case 76:
                {
                    Watcher.initPanel(node);
                    Watcher.linkChild((Node2) Watcher.takeElement(4, (Node2) node.slots[4]), (Node2) node.slots[12]);
                    Node2 panel = (Node2) Watcher.takeElement(6, (Node2) node.slots[4]);
                    ((Node2) node.slots[11]).slots[6] = panel;
                    Node2 item = (Node2) Watcher.takeElement(7, (Node2) node.slots[4]);
                    Node2 target = (Node2) node.slots[10];
                    item.flags[3] = 1;
                    Watcher.appendNode(item, (Node2) target.slots[2]);
                    Node2 secondTarget = (Node2) node.slots[10];
                    item.flags[3] = 1;
                    Watcher.appendNode(item, (Node2) secondTarget.slots[2]);
                    return;
                }
            case 77:
                {
                    setupWindow(node);
                    Node2 panel = (Node2) Watcher.takeElement(5, (Node2) node.slots[4]);
                    Watcher.linkChild(panel, (Node2) node.slots[10]);
                    ((Node2) node.slots[9]).slots[6] = panel;
                    return;
                }
            case 80:
                {
                    Watcher.initPanel(node);
                    Node2 panel = (Node2) Watcher.takeElement(10, (Node2) node.slots[4]);
                    Watcher.linkChild(panel, (Node2) node.slots[14]);
                    ((Node2) node.slots[10]).slots[6] = panel;
                    Node2 slot12 = (Node2) Watcher.takeElement(3, (Node2) node.slots[4]);
                    node.slots[12] = slot12;
                    Node2 slot13 = (Node2) Watcher.takeElement(4, (Node2) node.slots[4]);
                    node.slots[13] = slot13;
                    setLabel((ShapeData) Watcher.takeElement(11, (Node2) node.slots[4]), (Node2) node.slots[14]);
                    return;
                }
            case 82:
                {
                    setupWindow(node);
                    Node2 panel = (Node2) Watcher.takeElement(5, (Node2) node.slots[4]);
                    Watcher.linkChild(panel, (Node2) node.slots[10]);
                    ((Node2) node.slots[9]).slots[6] = panel;
                    setLabel((ShapeData) Watcher.takeElement(8, (Node2) node.slots[4]), (Node2) node.slots[10]);
                    return;
                }
            case 90:
                {
                    applyOpcode((Node2) node.slots[5]);
                    applyOpcode((Node2) node.slots[8]);
                    Node2 target = (Node2) node.slots[6];
                    // The state flag of the current state is applied to the node in slots[6]. This
                    // happens after the nested nodes in slots[5] and slots[8] are loaded.
                    applyState(Watcher.stateFlag(currentState()), target);
                    Node2 source = (Node2) ((Node2) node.slots[10]).slots[0];
                    Node2 slot11 = (Node2) Watcher.takeElement(5, source);
                    node.slots[11] = slot11;
                    Node2 slot13 = (Node2) Watcher.takeElement(3, source);
                    node.slots[13] = slot13;
                    // slots[7] wraps the layer from element 4, with 79 as the second argument.
                    Node2 slot7 = new Node2((Layer) Watcher.takeElement(4, source), 79);
                    node.slots[7] = slot7;
                    return;
                }
            case 92:
                {
                    setupPanel(node);
                    Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
                    Node2 slot20 = (Node2) Watcher.takeElement(2, source);
                    node.slots[20] = slot20;
                    Node2 slot22 = (Node2) Watcher.takeElement(5, source);
                    node.slots[22] = slot22;
                    Node2 slot24 = (Node2) Watcher.takeElement(4, source);
                    node.slots[24] = slot24;
                    Node2 slot19 = (Node2) Watcher.takeElement(6, source);
                    node.slots[19] = slot19;
                    Node2 slot23 = (Node2) Watcher.takeElement(7, source);
                    node.slots[23] = slot23;
                    Node2 slot25 = (Node2) Watcher.takeElement(8, source);
                    node.slots[25] = slot25;
                    Node2 slot21 = (Node2) Watcher.takeElement(9, source);
                    node.slots[21] = slot21;
                    // The title text comes from a different source, the first element of
                    // slots[18]'s node. A new ShapeData is built from it before it is set on
                    // slots[24].
                    ShapeData title = (ShapeData) Watcher.takeElement(0, (Node2) ((Node2) node.slots[18]).slots[0]);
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
                    Watcher.initPanel(node);
                    Node2 slot8 = (Node2) Watcher.takeElement(3, (Node2) node.slots[4]);
                    node.slots[8] = slot8;
                    Node2 slot15 = (Node2) Watcher.takeElement(4, (Node2) node.slots[4]);
                    node.slots[15] = slot15;
                    ShapeData prefix = (ShapeData) Watcher.takeElement(8, (Node2) node.slots[4]);
                    // Six lines are built, each a copy of the prefix, then " - ", then one of
                    // elements 9 to 14. Each line is copied into an existing entry of slots[14],
                    // so that array must already hold six non-null entries.
                    for (int i = 0; i < 6; i++) {
                        ShapeData line = new ShapeData(prefix, 1);
                        appendText(toNullTerminated(" - "), line);
                        appendText((ShapeData) Watcher.takeElement(9 + i, (Node2) node.slots[4]), line);
                        copyText(line, ((ShapeData[]) node.slots[14])[i]);
                    }
                    ShapeData text0 = (ShapeData) Watcher.takeElement(15, (Node2) node.slots[4]);
                    ((ShapeData[]) node.slots[13])[0] = text0;
                    ShapeData text1 = (ShapeData) Watcher.takeElement(16, (Node2) node.slots[4]);
                    ((ShapeData[]) node.slots[13])[1] = text1;
                    ShapeData text2 = (ShapeData) Watcher.takeElement(17, (Node2) node.slots[4]);
                    ((ShapeData[]) node.slots[13])[2] = text2;
                    ((ShapeData[]) node.slots[13])[3] = null;
                    ((ShapeData[]) node.slots[13])[4] = null;
                    ShapeData text5 = (ShapeData) Watcher.takeElement(18, (Node2) node.slots[4]);
                    ((ShapeData[]) node.slots[13])[5] = text5;
                    SpriteSet slot11 = (SpriteSet) Watcher.takeElement(7, (Node2) node.slots[4]);
                    node.slots[11] = slot11;
                    Node2 panel = (Node2) Watcher.takeElement(6, (Node2) node.slots[4]);
                    Watcher.linkChild(panel, (Node2) node.slots[16]);
                    ((Node2) node.slots[10]).slots[6] = panel;
                    // layoutItems runs only after all six lines in slots[14] are filled and
                    // slots[8] is set.
                    layoutItems((ShapeData[]) node.slots[14], 6, (Node2) node.slots[8], 0, (Node2) node.slots[16]);
                    return;
                }
            case 103:
                {
                    SpriteSet slot0 = (SpriteSet) Watcher.takeElement(0, (Node2) ((Node2) node.slots[5]).slots[0]);
                    node.slots[0] = slot0;
                    Widget slot4 = (Widget) Watcher.takeElement(11, (Node2) ((Node2) node.slots[6]).slots[0]);
                    node.slots[4] = slot4;
                    return;
                }
            case 104:
                {
                    setupScreen(node);
                    Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
                    Node2 slot33 = (Node2) Watcher.takeElement(0, source);
                    node.slots[33] = slot33;
                    Node2 slot25 = (Node2) Watcher.takeElement(2, source);
                    node.slots[25] = slot25;
                    Node2 slot35 = (Node2) Watcher.takeElement(1, source);
                    node.slots[35] = slot35;
                    Node2 slot28 = (Node2) Watcher.takeElement(4, source);
                    node.slots[28] = slot28;
                    Node2 slot13 = (Node2) Watcher.takeElement(6, source);
                    node.slots[13] = slot13;
                    Node2 slot34 = (Node2) Watcher.takeElement(7, source);
                    node.slots[34] = slot34;
                    Node2 slot37 = (Node2) Watcher.takeElement(14, source);
                    node.slots[37] = slot37;
                    Node2 slot27 = (Node2) Watcher.takeElement(13, source);
                    node.slots[27] = slot27;
                    Node2 slot15 = (Node2) Watcher.takeElement(27, source);
                    node.slots[15] = slot15;
                    Node2 slot36 = (Node2) Watcher.takeElement(15, source);
                    node.slots[36] = slot36;
                    // Five nodes come from elements 8 to 12.
                    for (int i = 0; i < 5; i++) {
                        ((Node2[]) node.slots[30])[i] = (Node2) Watcher.takeElement(8 + i, source);
                    }
                    // The 4 by 8 grid takes the 32 source elements 28 to 59 in row-major order.
                    // Row 2, column 3 reads element 28 + 2 * 8 + 3 = 47. Where it is stored is
                    // decided by Watcher.compute, so the array in slots[18] must hold every index
                    // that call returns.
                    for (int row = 0; row < 4; row++) {
                        for (int column = 0; column < 8; column++) {
                            int index = Watcher.compute(row, column, 8);
                            ((Node2[]) node.slots[18])[index] = (Node2) Watcher.takeElement(28 + row * 8 + column, source);
                        }
                    }
                    Node2 slot14 = (Node2) Watcher.takeElement(16, source);
                    node.slots[14] = slot14;
                    // Four nodes come from elements 17 to 20.
                    for (int i = 0; i < 4; i++) {
                        ((Node2[]) node.slots[38])[i] = (Node2) Watcher.takeElement(17 + i, source);
                    }
                    // Two arrays are filled in step, from elements 21 to 23 and 24 to 26.
                    for (int i = 0; i < 3; i++) {
                        ((Node2[]) node.slots[17])[i] = (Node2) Watcher.takeElement(21 + i, source);
                        ((Node2[]) node.slots[16])[i] = (Node2) Watcher.takeElement(24 + i, source);
                    }
                    // Element 60 is read here, just past the grid's last element, 59. Growing the
                    // grid would make it overlap these single reads.
                    Node2 slot8 = (Node2) Watcher.takeElement(60, source);
                    node.slots[8] = slot8;
                    Node2 slot32 = (Node2) Watcher.takeElement(5, source);
                    node.slots[32] = slot32;
                    short[] slot39 = (short[]) Watcher.takeElement(62, source);
                    node.slots[39] = slot39;
                    ShapeData slot19 = (ShapeData) Watcher.takeElement(63, source);
                    node.slots[19] = slot19;
                    ShapeData slot20 = (ShapeData) Watcher.takeElement(64, source);
                    node.slots[20] = slot20;
                    // This links the node in slots[33], read from element 0 above, under
                    // slots[26].
                    Watcher.linkChild((Node2) node.slots[33], (Node2) node.slots[26]);
                    SpriteSet slot9 = (SpriteSet) Watcher.takeElement(65, source);
                    node.slots[9] = slot9;
                    return;
                }
            case 105:
                {
                    Node2 source = (Node2) ((Node2) node.slots[2]).slots[0];
                    ShapeData slot0 = (ShapeData) Watcher.takeElement(0, source);
                    node.slots[0] = slot0;
                    // The count of entries read is the size returned for this node's entries.
                    // Element 0 is the first text, and elements 1 to size go to array positions 0
                    // to size - 1. With a size of 3, elements 1, 2 and 3 fill positions 0, 1 and
                    // 2. A size of zero reads nothing after element 0. The array in slots[1] must
                    // hold at least size entries.
                    int end = 1 + Watcher.sizeOf(Watcher.getEntries(node));
                    for (int i = 1; i < end; i++) {
                        ((ShapeData[]) node.slots[1])[i - 1] = (ShapeData) Watcher.takeElement(i, source);
                    }
                    return;
                }
            case 110:
                {
                    setupScreen(node);
                    Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
                    Node2 slot8 = (Node2) Watcher.takeElement(6, source);
                    node.slots[8] = slot8;
                    // Eight nodes come from elements 7 to 14.
                    for (int i = 0; i < 8; i++) {
                        ((Node2[]) node.slots[10])[i] = (Node2) Watcher.takeElement(7 + i, source);
                    }
                    Node2 listSource = (Node2) Watcher.takeElement(15, source);
                    Node2 slot9 = (Node2) Watcher.takeElement(16, source);
                    node.slots[9] = slot9;
                    // The list node is built from element 15 with the values 300 and 8, after
                    // slots[9] is set.
                    Node2 slot11 = new Node2(listSource, 300, 8);
                    node.slots[11] = slot11;
                    return;
                }
            case 112:
                {
                    setupWindow(node);
                    Node2 source = (Node2) ((Node2) node.slots[3]).slots[0];
                    Node2 panel = (Node2) Watcher.takeElement(7, source);
                    Watcher.linkChild(panel, (Node2) node.slots[12]);
                    Node2 slot15 = (Node2) Watcher.takeElement(4, source);
                    node.slots[15] = slot15;
                    ((Node2) node.slots[9]).slots[6] = panel;
                    Node2 background = (Node2) Watcher.takeElement(6, source);
                    ((Node2) node.slots[9]).slots[5] = background;
                    // The item is selected from the current state's first counter. This happens
                    // after the panel and background are stored in slots[9].
                    selectItem(stateNode(currentState()).counters[0], node);
                    Node2 slot14 = (Node2) Watcher.takeElement(6, source);
                    node.slots[14] = slot14;
                    Node2 slot13 = (Node2) Watcher.takeElement(0, (Node2) ((Node2) node.slots[11]).slots[0]);
                    node.slots[13] = slot13;
                    return;
                }
            case 114:
                {
                    Watcher.prepareTrack(node);
                    applyOpcode((Node2) node.slots[10]);
                    ((Node2) node.slots[8]).reset();
                    // Element 47 is read from slots[4] after Watcher.prepareTrack has run.
                    Node2 slot18 = (Node2) Watcher.takeElement(47, (Node2) node.slots[4]);
                    node.slots[18] = slot18;
                    return;
                }
            case 116:
                attach((Node2) ((Node2) node.slots[5]).slots[0], (Node2) node.slots[3]);
                return;
            case 121:
                {
                    setupWindow(node);
                    Node2 source = (Node2) ((Node2) node.slots[3]).slots[0];
                    Node2 panel = (Node2) Watcher.takeElement(4, source);
                    Watcher.linkChild(panel, (Node2) node.slots[10]);
                    ((Node2) node.slots[9]).slots[6] = panel;
                    setLabel((ShapeData) Watcher.takeElement(13, source), (Node2) node.slots[10]);
                    return;
                }
            case 131:
                {
                    SpriteSet slot0 = (SpriteSet) Watcher.takeElement(5, (Node2) ((Node2) node.slots[2]).slots[0]);
                    node.slots[0] = slot0;
                    return;
                }
            case 133:
                {
                    setupMenu(node);
                    Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
                    SpriteSet slot24 = (SpriteSet) Watcher.takeElement(8, source);
                    node.slots[24] = slot24;
                    Node2 slot27 = (Node2) Watcher.takeElement(9, source);
                    node.slots[27] = slot27;
                    Node2 slot28 = (Node2) Watcher.takeElement(1, source);
                    node.slots[28] = slot28;
                    Node2 slot26 = (Node2) Watcher.takeElement(10, source);
                    node.slots[26] = slot26;
                    return;
                }
            case 142:
                {
                    setupScreen(node);
                    Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
                    Node2 slot8 = (Node2) Watcher.takeElement(0, source);
                    node.slots[8] = slot8;
                    Node2 slot10 = (Node2) Watcher.takeElement(2, source);
                    node.slots[10] = slot10;
                    Node2 slot18 = (Node2) Watcher.takeElement(4, source);
                    node.slots[18] = slot18;
                    int offset = 0;
                    Node2 slot15 = (Node2) Watcher.takeElement(9, source);
                    node.slots[15] = slot15;
                    ShapeData title;
                    // A variant flag of 7 moves the title to element 8 and shifts both lists below
                    // by 5. With counters[2] = 3 and offset 5, the loop reads elements 27 to 29
                    // and 17 to 19. Without the shift it reads 22 to 24 and 12 to 14.
                    if ((byte) node.flags[8] == 7) {
                        offset = 5;
                        title = (ShapeData) Watcher.takeElement(8, source);
                    } else {
                        title = (ShapeData) Watcher.takeElement(7, source);
                    }
                    setTitle(title, (Node2) node.slots[15]);
                    Node2 slot16 = (Node2) Watcher.takeElement(10, source);
                    node.slots[16] = slot16;
                    // The number of list entries comes from counters[2]. It is not fixed, so the
                    // arrays in slots[19] and slots[17] must be at least that long.
                    for (int i = 0; i < node.counters[2]; i++) {
                        ((Node2[]) node.slots[19])[i] = (Node2) Watcher.takeElement(22 + offset + i, source);
                        ((Node2[]) node.slots[17])[i] = (Node2) Watcher.takeElement(12 + offset + i, source);
                    }
                    setLabel((ShapeData) Watcher.takeElement(6, source), (Node2) node.slots[11]);
                    Node2 panel = (Node2) Watcher.takeElement(1, source);
                    Watcher.linkChild(panel, (Node2) node.slots[11]);
                    node.slots[12] = panel;
                    SpriteSet slot13 = (SpriteSet) Watcher.takeElement(11, source);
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
                attach((Node2) null, node);
                return;
            case 146:
                setupPanel(node);
                return;
            case 149:
                {
                    setupScreen(node);
                    Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
                    Node2 slot8 = (Node2) Watcher.takeElement(48, source);
                    node.slots[8] = slot8;
                    Node2 slot9 = (Node2) Watcher.takeElement(49, source);
                    node.slots[9] = slot9;
                    Node2 slot10 = (Node2) Watcher.takeElement(50, source);
                    node.slots[10] = slot10;
                    // slots[8], just read from element 48, is linked under slots[11].
                    Watcher.linkChild((Node2) node.slots[8], (Node2) node.slots[11]);
                    return;
                }
            case 152:
                {
                    setupPanel(node);
                    Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
                    Node2 slot26 = (Node2) Watcher.takeElement(2, source);
                    node.slots[26] = slot26;
                    Node2 slot31 = (Node2) Watcher.takeElement(3, source);
                    node.slots[31] = slot31;
                    Node2 slot30 = (Node2) Watcher.takeElement(4, source);
                    node.slots[30] = slot30;
                    ShapeData slot22 = (ShapeData) Watcher.takeElement(5, source);
                    node.slots[22] = slot22;
                    ShapeData slot21 = (ShapeData) Watcher.takeElement(6, source);
                    node.slots[21] = slot21;
                    SpriteSet slot16 = (SpriteSet) Watcher.takeElement(94, source);
                    node.slots[16] = slot16;
                    for (int i = 0; i < 7; i++) {
                        ((ShapeData[]) node.slots[24])[i] = (ShapeData) Watcher.takeElement(7 + i, source);
                    }
                    // Two arrays are filled in step, from elements 15 to 26 and 27 to 38.
                    for (int i = 0; i < 12; i++) {
                        ((Node2[]) node.slots[33])[i] = (Node2) Watcher.takeElement(15 + i, source);
                        ((Node2[]) node.slots[20])[i] = (Node2) Watcher.takeElement(27 + i, source);
                    }
                    for (int i = 0; i < 8; i++) {
                        ((Node2[]) node.slots[19])[i] = (Node2) Watcher.takeElement(39 + i, source);
                    }
                    ShapeData slot23 = (ShapeData) Watcher.takeElement(14, source);
                    node.slots[23] = slot23;
                    // Two arrays are filled in step, from elements 47 to 54 and 55 to 62.
                    for (int i = 0; i < 8; i++) {
                        ((Node2[]) node.slots[29])[i] = (Node2) Watcher.takeElement(47 + i, source);
                        ((Node2[]) node.slots[18])[i] = (Node2) Watcher.takeElement(55 + i, source);
                    }
                    // Four nodes come from elements 63 to 66.
                    for (int i = 0; i < 4; i++) {
                        ((Node2[]) node.slots[28])[i] = (Node2) Watcher.takeElement(63 + i, source);
                    }
                    // The 24 source elements 67 to 90 are stored in slots[32]. Each one is also
                    // wrapped in a new node that uses the sprite set in slots[16]. That slot is
                    // filled at element 94 above, so that read must stay before this loop.
                    for (int i = 0; i < 24; i++) {
                        ((Node2[]) node.slots[32])[i] = (Node2) Watcher.takeElement(67 + i, source);
                        ((Node2[]) node.slots[17])[i] = new Node2(((Node2[]) node.slots[32])[i], (SpriteSet) node.slots[16], 87);
                        ((Node2[]) node.slots[17])[i].prepare();
                    }
                    return;
                }
            case 156:
                {
                    setupScreen(node);
                    Node2 source = (Node2) ((Node2) node.slots[7]).slots[0];
                    Node2 slot8 = (Node2) Watcher.takeElement(0, source);
                    node.slots[8] = slot8;
                    Node2 slot10 = (Node2) Watcher.takeElement(2, source);
                    node.slots[10] = slot10;
                    Node2 slot13 = (Node2) Watcher.takeElement(5, source);
                    node.slots[13] = slot13;
                    ShapeData title = null;
                    ShapeData label = null;
                    byte variant = (byte) node.flags[8];
                    // Variants 0 to 8 take their title from elements 7 to 15, one per variant, and
                    // share the label at element 6. Variant 9 uses elements 29 and 30. Any other
                    // value leaves both title and label null before they are passed on.
                    if (variant >= 0 && variant <= 8) {
                        title = (ShapeData) Watcher.takeElement(7 + (byte) node.flags[8], source);
                        label = (ShapeData) Watcher.takeElement(6, source);
                    } else if (9 == (byte) node.flags[8]) {
                        title = (ShapeData) Watcher.takeElement(29, source);
                        label = (ShapeData) Watcher.takeElement(30, source);
                    }
                    Node2 target = (Node2) node.slots[13];
                    setTitle(new ShapeData(title, 1), target);
                    setLabel(label, (Node2) node.slots[11]);
                    Node2 panel = (Node2) Watcher.takeElement(1, source);
                    Watcher.linkChild(panel, (Node2) node.slots[11]);
                    node.slots[12] = panel;
                    return;
                }
            case 169:
                {
                    Watcher.initPanel(node);
                    Node2 panel = (Node2) Watcher.takeElement(20, (Node2) node.slots[4]);
                    Watcher.linkChild(panel, (Node2) node.slots[11]);
                    // The holder in slots[10] may be absent for this kind, so the panel is stored
                    // there only when it exists.
                    if (node.slots[10] != null) {
                        ((Node2) node.slots[10]).slots[6] = panel;
                    }
                    Node2 toggle = (Node2) Watcher.takeElement(19, (Node2) node.slots[4]);
                    boolean active;
                    // The toggle is active only when the node's state is 0.
                    if (node.state == 0) {
                        active = true;
                    } else {
                        active = false;
                    }
                    setActive(active, toggle);
                    return;
                }
            case 175:
                applyOpcode((Node2) node.slots[5]);
                return;
            case 177:
                Watcher.prepareTrack(node);
                applyOpcode((Node2) node.slots[13]);
                // Three texts come from elements 18 to 20 of slots[4], after the nested node in
                // slots[13] is loaded.
                for (int i = 0; i < 3; i++) {
                    ((ShapeData[]) node.slots[10])[i] = (ShapeData) Watcher.takeElement(18 + i, (Node2) node.slots[4]);
                }
                return;
            case 181:
                {
                    SpriteSet slot0 = (SpriteSet) Watcher.takeElement(4, (Node2) ((Node2) node.slots[2]).slots[0]);
                    node.slots[0] = slot0;
                    return;
                }
            default:
                Watcher.prepareTrack(node);
                return;
        }
    }
}
