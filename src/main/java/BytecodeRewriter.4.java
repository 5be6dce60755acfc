/**
 * Static helpers that read, write and advance node state for level and panel data.
 */
public final class BytecodeRewriter {
    public static short[] shortTable;
    public static byte[] byteData;
    public static short shortValue;
    public static GameState gameState;
    public static int intValue;
    public static Node2 mainNode;
    public static ResourceCache resources;
    public static simcitymetropolis app;
    public static Node2 auxNode;
    public static boolean enabled;
    public static short[] shortBuffer;
    public static int[] intTable;

    public static void readState(Node2 metaNode, Node2 node) {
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
                readState(metaNode, (Node2) node.slots[0]);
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
                    // mapKeyToButton change it.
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
                        depth = mapKeyToButton(bri);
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
                                depth = mapKeyToButton(bri);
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
                            depth = mapKeyToButton(bri);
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
                            depth = mapKeyToButton(bri);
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
                        depth = mapKeyToButton(bri);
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
        Node2 node2 = CommandDispatcher.getDefaultSlot(425997);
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
                                                writeByte((byte) node.value, out);
                                                writeByte((byte) node.status, out);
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
                                        byte childStatus = (byte) ((Node2) node.slots[2]).status;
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
                                    CommandDispatcher.writeBoolean(node.status != 0, out);
                                    return;
                                }
                                rewind(0, node);
                                int present;
                                if (hasData(node)) {
                                    present = 1;
                                } else {
                                    present = 0;
                                }
                                writeInt(present, out);
                                // Presumably this writes dataLength(node) bytes of slots[0];
                                // afterwards status is cleared.
                                CommandDispatcher.writeBytes((byte[]) node.slots[0], dataLength(node), out);
                                node.status = 0;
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
                            CommandDispatcher.writeRecord(out, (DataRecord) node.slots[1]);
                            CommandDispatcher.writeRecord(out, (DataRecord) node.slots[2]);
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
                Node2 target = CommandDispatcher.selectChild(2, (Node2[]) ((Node2) CommandDispatcher.rootNode().slots[10]).slots[3]);
                writeState(target, (Node2) node.slots[5]);
                flush(true, target);
                if ((Node2) node.slots[1] != null) {
                    Node2 child = (Node2) node.slots[1];
                    if (CommandDispatcher.isSelected(parentOf(activeNode()))) {
                        refresh(child);
                    } else {
                        Node2 first = CommandDispatcher.selectChild(0, (Node2[]) ((Node2) CommandDispatcher.rootNode().slots[10]).slots[3]);
                        CommandDispatcher.writeNode(first, true, (Node2) child.slots[2]);
                        flush(true, first);
                    }
                    Node2 second = CommandDispatcher.selectChild(1, (Node2[]) ((Node2) CommandDispatcher.rootNode().slots[10]).slots[3]);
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
        writeByte((byte) node.value, out);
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
                    int row = index / frameCount(true, node);
                    Controller controller = controllerOf(CommandDispatcher.getMetaOf(activeNode()));
                    int rating = getRating(controller);
                    node.counters[7] = rating;
                    int shapeIndex = CommandDispatcher.shapeIndexOf(controller);
                    node.counters[6] = shapeIndex;
                    int resource = resourceIdAt(-2131689257, row);
                    node.counters[3] = resource;
                    switch (CommandDispatcher.kindOf(controller)) {
                        case 3:
                            {
                                int id = resourceIdAt(-2139062102, row);
                                node.counters[7] = id;
                                node.counters[6] = 0;
                                node.counters[3] = node.counters[7];
                                node.counters[2] = 1;
                                break;
                            }
                        case 4:
                            {
                                int id = resourceIdAt(-2139062102, row);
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
                                int base = resourceIdAt(-2131689257, row);
                                node.counters[3] = base;
                                int frame;
                                if (index % frameCount(true, node) == 0) {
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
                                if (index % frameCount(true, node) == 0) {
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
                                int id = resourceIdAt(-2137587533, row);
                                node.counters[7] = id;
                                node.counters[6] = 0;
                                node.counters[3] = node.counters[7];
                                node.counters[2] = 1;
                                break;
                            }
                        case 28:
                            {
                                int id = resourceIdAt(-2137587533, row);
                                node.counters[7] = id;
                                int shape;
                                if (index % frameCount(true, node) == 0) {
                                    shape = 2;
                                } else {
                                    shape = 5;
                                }
                                node.counters[6] = shape;
                                node.counters[3] = node.counters[7];
                                int frame;
                                if (index % frameCount(true, node) == 0) {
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
                int id = resourceIdAt(-2137587533, index / frameCount(true, node));
                node.counters[3] = id;
                int frame;
                if (index % frameCount(true, node) == 0) {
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
            } else if (index < frameCount(false, node)) {
                int offset = index - 37;
                int id = resourceIdAt(-2131689257, offset / 26);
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
            Node2 loaded = CommandDispatcher.getDefaultSlot(primaryId);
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
            Node2 loaded = CommandDispatcher.getDefaultSlot(secondaryId);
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
                        setShape(shape, (Node2) node.slots[14]);
                    }
                } else {
                    applyShape(shape, (Node2) node.slots[24]);
                }
                ShapeData frameShape = new ShapeData((ShapeData) CommandDispatcher.takeElement(node.counters[2], (Node2) node.slots[12]), 1);
                short kind3 = node.kind;
                if (kind3 != 92) {
                    if (kind3 != 146 && kind3 != 152) {
                        applyShape(frameShape, (Node2) node.slots[21]);
                    }
                } else {
                    applyShape(frameShape, (Node2) node.slots[23]);
                }
            }
            return true;
        }
        return false;
    }
}
