public final class BytecodeRewriter {

    public static short[] shortBuffer;

    public static byte[] byteBuffer;

    public static short shortValue;

    public static GameCanvas activeView;

    public static simcitymetropolis city;

    public static Node2 rootNode;

    public static Layer context;

    public static simcitymetropolis altState;

    public static Node2 currentNode;

    public static boolean ready;

    public static short[] shortTable;

    public static int[] counts;

    public static int[] indexTable;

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
                switch (CommandDispatcher.getCategory(getNodeMeta(CommandDispatcher.getMetaOf(getActiveNode())))) {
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
                copyStringInto(((ShapeData[]) node.slots[24])[opColor], reportSymbols);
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
                setSingleValue(new ShapeData(reportSymbols, 1), out);

                // Hides all 12 row nodes first, so only the rows that the steps below turn on
                // again are shown.
                for (int i = 0; i < 12; ++i) {
                    setVisible(false, ((Node2[]) node.slots[33])[i]);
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
                    setVisible(true, ((Node2[]) node.slots[33])[slot]);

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
                    copyStringInto((ShapeData) node.slots[22], popupShape1);
                    copyStringInto(new ShapeData(lines, 1), popupShape1);
                    copyStringInto((ShapeData) node.slots[21], popupShape1);
                    copyStringInto(code2, popupShape1);

                    Node2 out2 = ((Node2[]) node.slots[28])[codeRow];
                    applyShape(popupShape1, out2);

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
                Tile gs = CommandDispatcher.getSharedTile();
                // The selection index read from slots[20] is also used as the channel. Indices 2
                // and above take their symbol from slots[7]; 0 and 1 take theirs from the actor,
                // using the tile size + 1.
                byte intIndex = (byte) ((Node2) node.slots[20]).counters[2];

                // Set the channel selector to the one read by this gloss
                CommandDispatcher.setChannel(intIndex, getActiveNode());
                Node2 details = (Node2) node.slots[22];
                // The cost is negated before formatting, so a cost of 50 is shown as a signed
                // value of -50.
                applyShape(formatSigned(-CommandDispatcher.getCost(gs)), details);

                ShapeData sym2;
                if (intIndex >= 2) {
                    sym2 = (ShapeData) CommandDispatcher.takeElement(11, (Node2) ((Node2) node.slots[7]).slots[0]);
                } else {
                    Node2 actor = (Node2) ((Node2) node.slots[18]).slots[0];
                    sym2 = (ShapeData) CommandDispatcher.takeElement(computeTileSize(gs) + 1, actor);
                }

                Node2 newTop = (Node2) node.slots[23];
                applyShape(new ShapeData(sym2, 1), newTop);
                setPair(CommandDispatcher.getWidth((Node2) node.slots[19]), getHeight(newTop), newTop);

                Node2 scroll = (Node2) node.slots[15];
                fitInto(newTop.getParent(), (Node2) node.slots[19], scroll);
                relayoutPanel((Node2) node.slots[19]);
                setState(isOverBudget((Node2) node.slots[19]), (Node2) node.slots[14]);

                Node2 dummy = (Node2) node.slots[21];
                boolean unset;
                // The placeholder node in slots[21] is shown only while the selected child has
                // flag 10 equal to zero.
                if ((byte) getChildAt(((Node2) node.slots[20]).counters[2], (Node2) node.slots[20]).flags[10] == 0) {
                    unset = true;
                } else {
                    unset = false;
                }
                setVisible(unset, dummy);

                CommandDispatcher.refreshOwner((Node2) node.slots[14]);
                return;
            }

            case 133: {
                byte mode;
                // Only type 8 has a selection; any other type gives mode -1 and hides the arrow
                // node.
                if (getNodeMeta(CommandDispatcher.getMetaOf(getActiveNode())).type != 8) {
                    mode = -1;
                } else {
                    mode = (byte) ((Node2) CommandDispatcher.getMetaOf(getActiveNode()).slots[0]).selection;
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
                    setVisible(true, (Node2) node.slots[27]);
                } else {
                    setVisible(false, (Node2) node.slots[27]);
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
                context.setFlag(blocked);
                applyShape(((ShapeData[]) node.slots[16])[node.counters[7]], (Node2) node.slots[20]);

                int index = node.counters[7];
                // A stored value of -1 means no value and is shown as 0.
                int value = ((int[]) ((Node2) ((Node2) CommandDispatcher.getSharedNode().slots[10]).slots[16]).slots[0])[index];
                Node2 target = (Node2) node.slots[21];
                ShapeData into;
                if (value != -1) {
                    into = new ShapeData(value, 1);
                } else {
                    into = new ShapeData(0, 1);
                }
                applyShape(into, target);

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
                            && CommandDispatcher.isVisible((Node2) t.slots[9])) {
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
                Tile gs2 = CommandDispatcher.getSharedTile();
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
                applyAction((ShapeData[]) node.slots[17], 3, out, -59, (Node2) node.slots[14]);

                // Each channel is selected again so that getCost reads that entry's cost. An entry
                // is marked only when the player's funds, in counters[0], are below a cost greater
                // than 0; a free entry is never marked.
                for (int i = 0; i < 2; ++i) {
                    CommandDispatcher.setChannel((byte) i, active);
                    // Entries the player cannot pay for yet
                    boolean tooExpensive = CommandDispatcher.getMetaOf(getActiveNode()).counters[0] < CommandDispatcher.getCost(gs2)
                            && CommandDispatcher.getCost(gs2) > 0;
                    if (tooExpensive) {
                        CommandDispatcher.findIndex((byte) 0, getChildAt(i, out));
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

                setVisible(false, (Node2) node.slots[25]);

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
                setVisible(true, (Node2) node.slots[15]);
                // Entries start 12 below the bottom of the header, in slots[15]; each entry is
                // centered using the width of entry 1, so at least two entries must exist.
                int y = getBottom((Node2) node.slots[15]) + 1 + 12;
                // Stack each entry with its caption below it
                for (int i = 0; i < node.counters[2]; ++i) {
                    ((Node2[]) node.slots[14])[i] = new Node2(((Node2[]) node.slots[19])[i], (SpriteSet) node.slots[13], 87);
                    CommandDispatcher.placeNode((short) x, (short) y, ((Node2[]) node.slots[19])[i]);
                    setVisible(true, ((Node2[]) node.slots[19])[i]);
                    ((Node2[]) node.slots[14])[i].run2();
                    CommandDispatcher.placeNode((short) 0, (short) (getBottom(((Node2[]) node.slots[19])[i]) + 1 + 4), ((Node2[]) node.slots[17])[i]);
                    setVisible(true, ((Node2[]) node.slots[17])[i]);
                    y = getBottom(((Node2[]) node.slots[17])[i]) + 1 + 12;
                }
                // Undoes the last 12 gap and adds 16, so the footer sits 16 below the last
                // caption.
                CommandDispatcher.placeNode((short) 0, (short) (y - 12 + 16), (Node2) node.slots[16]);
                setVisible(true, (Node2) node.slots[16]);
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
}
