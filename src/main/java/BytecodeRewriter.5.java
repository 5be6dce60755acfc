public final class BytecodeRewriter {
    public static boolean ready;
    public static Layer context;
    public static simcitymetropolis altState;
    public static int counter;
    public static int[] counts;
    public static int[] indexTable;
    public static short shortValue;
    public static GameCanvas activeView;

    public static byte[] byteBuffer;
    public static short[] shortTable;

    /**
     * Returns false only when the opcode matches none of the three stages; each later stage runs
     * only when the earlier one did not handle the opcode.
     */
    private static boolean handleOpcode(int opcode, Pair pair) {
        boolean handled = true;
        Node2 owner = pair.second;
        if (opcode == -47) {
            Node2 child = NodeOps.findChild(owner);
            if (child != null) {
                NodeOps.releaseAll(child);
            }
            boolean removed = false;
            Node2 second = pair.second;
            Node2 current = NodeOps.findChild(second);
            // The follow-up list update happens only when the child counted 24 and item -13 was
            // taken out of it.
            if (current != null && NodeOps.getCountOf(current) == 24) {
                removeChild(NodeOps.buildItem(-13, pair), second);
                removed = true;
            }
            if (removed) {
                addToList(NodeOps.findChild(owner), pair.first);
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
                    NodeOps.dismiss(pair);
                    break;
                case -55: {
                    int[] itemIds = {-10, -9, -2, -8, -5, 0};
                    // The id list ends at 0; an item of count 6 is kept unless both the stored
                    // flag and the locale code are 2.
                    for (int k = 0; itemIds[k] != 0; k++) {
                        Node2 item = NodeOps.buildItem(itemIds[k], pair);
                        if (item != null) {
                            Node2 setting = (Node2) ((Node2) NodeOps.getRootNode().slots[10]).slots[8];
                            if (NodeOps.getCountOf(item) == 6) {
                                short mode;
                                if ((mode = setting.flag) == 2) {
                                    mode = NodeOps.getLocaleCode();
                                }
                                if (mode != 2 || setting.flag != 2) {
                                    continue;
                                }
                            }
                            removeChild(item, pair.second);
                        }
                    }
                    addToList(NodeOps.findChild(pair.second), pair.first);
                    break;
                }
                case -54:
                    NodeOps.setTimeout(0, target);
                    applyConfig(NodeOps.buildItem(-11, pair), pair);
                    break;
                case -53:
                    NodeOps.setTimeout(0, target);
                    applyConfig(NodeOps.buildItem(-10, pair), pair);
                    break;
                case -52: {
                    Node2 child = NodeOps.findChild(pair.second);
                    if (child != null) {
                        addToList(child, pair.first);
                    }
                    break;
                }
                case -45:
                    NodeOps.dismiss(pair);
                    break;
                case -34:
                    NodeOps.setTimeout(0, target);
                    break;
                default: {
                    Node2 item = NodeOps.buildItem(opcode, pair);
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
            Node2 root = NodeOps.getRootNode();
            Node2 panel = (Node2) ((Node2) root.slots[10]).slots[5];
            Node2[] slotList = (Node2[]) ((Node2) root.slots[10]).slots[3];
            Node2 toggle = (Node2) ((Node2) root.slots[10]).slots[2];
            boolean matched = true;
            switch (opcode) {
                case -62:
                    if (isChecked(getSlot(5, slotList))) {
                        runCommand(-50, pair);
                        break;
                    }
                    runCommand(-48, pair);
                    break;
                case -51:
                    handleOpcodeReset(root);
                    runCommand(-45, pair);
                    break;
                // Opcode -48 resets the toggle child when its flag is 1, then shares the -50 path
                // with visible set to 0.
                case -48: {
                    Node2 current = (Node2) ((Node2) NodeOps.getRootNode().slots[10]).slots[2];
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
                        if (NodeOps.isSelected((Node2) panel.slots[5])) {
                            state = 6;
                        } else {
                            state = 2;
                        }
                        NodeOps.setState(value, state, inner);
                    }
                    panel.flag = 0;
                    panel.advance();
                    NodeOps.refresh();
                    break;
                }
                case -49:
                    NodeOps.refresh();
                    NodeOps.clearSlot(5, slotList);
                    NodeOps.refresh();
                    runCommand(-53, pair);
                    break;
                case -46: {
                    Node2[] slots = (Node2[]) ((Node2) NodeOps.getRootNode().slots[10]).slots[3];
                    for (int k = 3; k < 6; k++) {
                        NodeOps.clearSlot(k, slots);
                    }
                    Node2 first = (Node2) pair.first.slots[0];
                    if (first != null) {
                        setMode(1, first);
                    }
                    break;
                }
                case -44:
                    NodeOps.clearSlot(5, slotList);
                    takeEntry(root);
                    break;
                case -36:
                    setEnabledAll(false);
                    break;
                case -35:
                    setEnabledAll(true);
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
                short[] widths = new short[1];
                widths[0] = (short) measureRange(text, 0, length, true, (Holder) targetNode.slots[3]);
                targetNode.slots[5] = widths;
            } else if (text == null) {
                targetNode.counters[0] = 0;
                return;
            }
            return;
        }

        short limit = NodeOps.getLimit(targetNode);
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

            NodeOps.resizeShape(dest, 2);
            setLineStart(dest, 0, 0);
            short charCursor = 0;
            short firstChar = source.shorts[0];
            short nextChar = firstChar;
            int nextClass = charClass(firstChar);
            // An empty text still yields one empty line, so the output always has at least one
            // entry.
            if (firstChar == 0) {
                NodeOps.setSpan(dest, 0, 0);
                setLineStart(dest, 1, 1);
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
                int widthWithChar = charWidth + measureChar(currentChar, charWidth == 0, true, holder);
                if (widthWithChar > limit) {
                    fits = false;
                } else if (widthWithChar == limit) {
                    // A character that lands exactly on the limit fits only when the next
                    // character is itself a class 8 break opportunity, so the line can end right
                    // after it.
                    fits = (nextClass & 8) != 0;
                }

                charWidth += measureChar(currentChar, charWidth == 0, false, holder);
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
                        lineWidth = charWidth - measureChar(currentChar, charWidth == 0, false, holder);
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
                            lineWidth -= measureChar(c, lineWidth == 0, false, holder);
                            backtrackDelta--;
                            if (backtrackDelta >= 0) {
                                c = source.shorts[backtrackDelta];
                            }
                        }

                        // If the line is not empty, the last kept character is remeasured with the
                        // end-of-line flag so its width matches how it is drawn at a line end.
                        if (backtrackDelta > getTripleValue(dest, lineCount - 1)) {
                            lineWidth -= measureChar(c, lineWidth == 0, false, holder);
                            lineWidth += measureChar(c, lineWidth == 0, true, holder);
                        }

                        // Each line takes three ints in dest: line start, span end, and pixel
                        // width at index 2.
                        NodeOps.resizeShape(dest, lineCount + 1);
                        dest.ints[(lineCount - 1) * 3 + 2] = lineWidth;
                        NodeOps.setSpan(dest, lineCount - 1, backtrackDelta);
                        setLineStart(dest, lineCount, charCursor + 1);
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

            NodeOps.resizeShape(dest, lineCount + 1);
            setLineStart(dest, lineCount, charCursor);
            NodeOps.setSpan(dest, (int) lineCount, -1);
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
            short[] widths = new short[lastLine];
            for (int i = 0; i < lastLine; i++) {
                widths[i] = (short) dest.ints[i * 3 + 2];
            }

            targetNode.slots[4] = result;
            targetNode.slots[5] = widths;
            targetNode.flags[8] = limit;
            targetNode.flags[7] = (short) lastLine;
            // Height is lines times stride less the value from getFlags; for example 3 lines of
            // stride 16 with 2 gives 46.
            int height = lastLine * NodeOps.getStride(targetNode) - NodeOps.getFlags(targetNode);
            Node2 header = ((Holder) targetNode.slots[3]).header;
            int extra;
            if (header.kind != 41) {
                extra = 0;
            } else {
                // Header kind 41 adds the sum of bytes 13 and 14 of its data to the height.
                extra = ((byte[]) header.slots[0])[13] + ((byte[]) header.slots[0])[14];
            }
            setSize(limit, (short) (height + extra), targetNode);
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
                Node2 frame = new Node2(box.owner(), 135);
                short left = (short) (NodeOps.getDimensions(box)[0] + 4);
                short top = (short) (NodeOps.getDimensions(box)[1] + 4);
                short width = (short) (NodeOps.getDimensions(box)[2] - 8);
                // The frame spans from its top to y 23, matching the 23-pixel row height used
                // below.
                short height = (short) (23 - top);
                NodeOps.setBounds(left, top, width, height, frame);
                frame.flags[3] = 1;
                NodeOps.detachNode(box);
                Node2 label = new Node2(frame, holder, text, (short) 0, (short) 0, width, height, (byte) 1);
                box.slots[5] = label;
                NodeOps.attachNode((Node2) box.slots[5], box);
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

            NodeOps.detachNode(box);
            box.slots[4] = list;
            setChildCount(count, (Node2) box.slots[4]);
            ((Node2) box.slots[4]).counters[1] = count;

            for (int k = 0; k < count; k++) {
                Node2 row = new Node2(93);
                setEnabledState(true, row);
                setSize((short) 169, (short) 23, row);
                NodeOps.setPlayMode((byte) playMode, row);
                row.flags[4] = 1;
                Node2 clip = new Node2(row, 135);
                NodeOps.setBounds((short) 0, (short) 4, (short) 169, (short) 19, clip);
                clip.flags[3] = 1;
                short textWidth = (short) measureWidth(items[k], holder);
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

            NodeOps.initBlock((Node2) box.slots[4], 0);
        }
    }

    public static void renderFrame(byte index, Node2 screen) {
        Node2 entry = NodeOps.findEntry(getEntity());
        int count = NodeOps.getCount(index, entry);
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
        if (hasValueFor(index, NodeOps.findEntry(getEntity()))) {
            int slotIndex = NodeOps.getSlotIndex(NodeOps.getCountOf(getEntityCode(getEntity())), index);
            sprites = (SpriteSet) NodeOps.getLevelOf(0, (Node2) ((Node2[]) screen.slots[24])[slotIndex].slots[0]);
        } else {
            sprites = (SpriteSet) NodeOps.getLevelOf(index, (Node2) ((Node2) screen.slots[22]).slots[0]);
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
        short posX = NodeOps.hasTarget(barNode);
        short posY = (short) (144 - base);
        NodeOps.resetNode(scaleNode);
        if (overflow > -5) {
            NodeOps.setLocation(posX, posY, barNode);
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
            setSlotValue(0, (short) 0, start, keyTimes);
            setSlotValue(1, (short) rise, raised, keyTimes);
            setSlotValue(2, (short) (rise + 500), raised, keyTimes);
            setSlotValue(3, (short) (fall + 500), lowered, keyTimes);
            setSlotValue(4, (short) (fall + 1000), lowered, keyTimes);
            setSlotValue(5, (short) total, end, keyTimes);
            keyTimes[5] = (short) total;
            resetScaleOf(scaleNode);
        } else {
            NodeOps.setLocation(posX, (short) (overflow / 2 + posY), barNode);
        }

        int pairCount = NodeOps.getPairCount(index, NodeOps.findEntry(getEntity()));
        Node2[] panels = (Node2[]) screen.slots[18];

        int k;
        // The first pairCount - 1 rows of columns 0 and 2 are drawn on and the rest, up to 8, off;
        // columns 1 and 3 are cleared, then only row pairCount - 2 is drawn on.
        for (k = 0; k < pairCount - 1; k++) {
            int left = NodeOps.getIndexAt(0, k, 8);
            int right = NodeOps.getIndexAt(2, k, 8);
            drawPanel(true, panels[left]);
            drawPanel(true, panels[right]);
        }

        for (; k < 8; k++) {
            int left = NodeOps.getIndexAt(0, k, 8);
            int right = NodeOps.getIndexAt(2, k, 8);
            drawPanel(false, panels[left]);
            drawPanel(false, panels[right]);
        }

        for (int m = 0; m < 8; m++) {
            int left = NodeOps.getIndexAt(1, m, 8);
            int right = NodeOps.getIndexAt(3, m, 8);
            drawPanel(false, panels[left]);
            drawPanel(false, panels[right]);
        }

        int left = NodeOps.getIndexAt(1, pairCount - 2, 8);
        int right = NodeOps.getIndexAt(3, pairCount - 2, 8);
        drawPanel(true, panels[left]);
        drawPanel(true, panels[right]);
        int used = 0;

        // Band 6 and zero values are skipped; up to three entries are filled and any that remain
        // are cleared with band -1.
        for (int band = 0; band <= 9; band++) {
            int value = getBandValue(index, (byte) band, entry);
            if (band != 6 && value != 0) {
                NodeOps.initEntry(used++, (byte) band, value, screen);
            }
        }

        for (; used < 3; used++) {
            NodeOps.initEntry(used, (byte) -1, 0, screen);
        }
    }

}
