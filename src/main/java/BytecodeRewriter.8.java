public final class BytecodeRewriter {
    public static short[] shortTable;
    public static byte[] byteBuffer;
    public static short shortValue;
    public static GameCanvas activeView;
    public static int counter;
    public static simcitymetropolis city;
    public static Node2 rootNode;
    public static Layer context;
    public static simcitymetropolis altState;
    public static Node2 activeView2;
    public static short[] secondaryTable;
    public static int[] indexTable;
    public static boolean enabled = true;
    public static int[] valueTable;

    /**
     * Reads a scroll list's fields from the stream in a fixed order, after the base widget fields.
     * Each read must match the order the data was written, so moving or adding a read shifts every
     * later field.
     */
    public static void readScrollList(Node2 source, Node2 list) {
        readWidget(source, list);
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
    private static int computeStat(byte statType, Node2 node) {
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
                    Node2 cityData = getCityData(getCityNode());
                    // Sums three zones. A zone that matches the type of node.slots[2] takes its
                    // amount and rate from that node, unless the city data flags that zone's slot.
                    // Every other zone reads from the node.slots[3] array.
                    for (int zone = 0; zone < 3; zone++) {
                        int amount;
                        int rate;
                        if ((Node2) node.slots[2] != null && zone == CommandDispatcher.getTypeId((Node2) node.slots[2])) {
                            int slot = getSlotIndex(zone, cityData);
                            if (!((boolean[]) cityData.slots[0])[slot]) {
                                amount = getAmount((byte) 5, (Node2) node.slots[2]);
                                rate = CommandDispatcher.getRate(statType, (Node2) ((Node2) node.slots[2]).slots[3]);
                            } else {
                                amount = getAmount((byte) 5, ((Node2[]) node.slots[3])[zone]);
                                rate = CommandDispatcher.getRate(statType, (Node2) ((Node2[]) node.slots[3])[zone].slots[3]);
                            }
                        } else {
                            amount = getAmount((byte) 5, ((Node2[]) node.slots[3])[zone]);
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
        CommandDispatcher.invalidate(list);
        CommandDispatcher.repaint(list);
    }

    /**
     * Maps the item's kind to the next action. Kinds not listed fall through to handleDefault,
     * whose result decides whether the action counts as handled.
     */
    public static boolean handleMenuAction(Node2 node) {
        MenuItem item = (MenuItem) ((Node2) node.slots[3]).slots[3];
        boolean handled;
        switch (item.kind) {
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
        Node2 content = getChild(0, panel);
        Node2 footer = getChild(1, panel);
        Node2 footerFirst = getChild(0, footer);
        Node2 footerSecond = getChild(1, footer);
        short width = CommandDispatcher.getWidth(panel);
        short height = getHeight(panel);
        // Reserves 20 pixels of the panel height before the items fit in.
        int available = height - 20;
        short footerHeight = getHeight(footer);
        panel.slots[5] = footerSecond;
        panel.slots[6] = footerFirst;
        CommandDispatcher.attach(content, panel);
        int count = panel.counters[1];
        // Every row is assumed to be as tall as item 0.
        short itemHeight = getHeight(getItem(0, panel));
        if (count * itemHeight + (count - 1) * spacing > available) {
            // Not all items fit: shrink to whole rows and move the footer to the bottom
            int step = itemHeight + spacing;
            // Reserves 14 more pixels and rounds down to whole rows. For example, a height of 120
            // gives 100 available; with an item height of 18 and spacing of 2 the step is 20, so
            // (100 - 14) / 20 * 20 = 80.
            available = (available - 14) / step * step;
            CommandDispatcher.setPosition(CommandDispatcher.getX(footer), (short) (height - footerHeight), footer);
        }
        setSize(width, (short) available, content);
        int y = 0;
        for (int index = 0; index < count; index++) {
            Node2 item = getItem(index, panel);
            CommandDispatcher.setPosition((short) 0, (short) y, item);
            CommandDispatcher.addChild(content, item);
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
    public static void dispatchEvent(PointerEvent event, Node2 node) {
        short type = node.type;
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
                    setLevel((byte) level, computeLevel(CommandDispatcher.getTileType(event), (byte) level, source), panel);
                }
                return;
            }
            CommandDispatcher.handlePointer(event.posX, event.posY, getEventCode(event), false, node);
            return;
        }
        MenuItem item = (MenuItem) node.slots[3];
        // Menu items only react when their kind is 27 and the event is accepted.
        if (item.kind != 27) {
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
    public static int getActionIcon(MenuItem item) {
        switch (item.kind) {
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
                return (byte) ((Node2) CommandDispatcher.getDataNode(getCityNode()).slots[0]).state;
            case 11:
                return 1;
            case 12:
                return 34;
            case 14:
                return 33;
            case 16:
                {
                    Node2 game = getGame();
                    byte index = item.index;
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
        append((ShapeData) CommandDispatcher.getResource(6, (Node2) node.slots[4]), label);
        // The same dot object is appended twice, so it must not be changed between the two
        // appends.
        ShapeData dot = new ShapeData(toText("."), 1);
        ShapeData version = new ShapeData((byte) 1, 1);
        append(dot, version);
        append(new ShapeData((byte) 35, 1), version);
        append(dot, version);
        append(new ShapeData((short) 1, 1), version);
        ShapeData fullVersion = new ShapeData(version, 1);
        // Mark the label when the built-in version differs from the descriptor's version
        if (!CommandDispatcher.textEquals(fullVersion, new ShapeData(getAppProperty(toText("MIDlet-Version")), 1))) {
            append(toText("-Error"), fullVersion);
        }
        append(fullVersion, label);
        append((ShapeData) CommandDispatcher.getResource(7, (Node2) node.slots[4]), label);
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
        CursorState cursor = getCursor();
        PointerEvent pointer = cursor.pointer;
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
            tileX = pointer.posX;
        } else {
            tileX = -1;
        }
        short tileY;
        if (hasTile) {
            tileY = pointer.posY;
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
        switch (((Node2) ((Node2) CommandDispatcher.getRoot().slots[10]).slots[8]).variant) {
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
        // Only the range check uses the magnitude; the printed digits come from the signed value.
        if (value < 0) {
            magnitude = -value;
        }
        if (magnitude < 10000) {
            append(new ShapeData(value, 1), text);
        } else if (magnitude < 100000) {
            append(new ShapeData(value / 1000, 1), text);
            ShapeData remainder = new ShapeData(value % 1000, 1);
            if (CommandDispatcher.textLength(remainder.chars) == 3) {
                append(CommandDispatcher.charText((short) separator), text);
                append(CommandDispatcher.charText(remainder.chars[0]), text);
            }
            append(CommandDispatcher.charText((short) suffix), text);
        } else {
            append(new ShapeData(value / 1000, 1), text);
            append(CommandDispatcher.charText((short) suffix), text);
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
        setVisible(false, ((Node2[]) list.slots[4])[index]);
        int count = list.counters[1];
        short itemHeight = getHeight(((Node2[]) list.slots[4])[index]);
        for (; index < count - 1; index++) {
            ((Node2[]) list.slots[4])[index] = ((Node2[]) list.slots[4])[index + 1];
            CommandDispatcher.setPosition((short) 0, (short) (index * itemHeight), ((Node2[]) list.slots[4])[index]);
        }
        // The array length is left unchanged; only the count drops.
        list.counters[1] = count - 1;
        CommandDispatcher.invalidate(list);
        CommandDispatcher.repaint(list);
    }

    /**
     * Registers the screen as the active view's first slot and sizes it to the context bounds
     * before registering its slots.
     */
    public static void initScreen(Node2 screen) {
        resetNode(screen);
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
        CursorState cursor = getCursor();
        MapView view = (MapView) ((Node2) node.slots[10]).slots[9];
        int column = CommandDispatcher.getCursorColumn(cursor);
        int row = CommandDispatcher.getCursorRow(cursor);
        int size = CommandDispatcher.getCursorSize(cursor);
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
        CommandDispatcher.updateView(column, row, size, redraw, hideArrows, instant, view);
    }

    /**
     * Returns 1 for text shorter than two characters or an unknown language.
     */
    public static short parseLanguage(ShapeData locale) {
        if (CommandDispatcher.textLength(locale.chars) < 2) {
            return 1;
        }
        normalize(locale);
        byte[] separators = new byte[3];
        separators[0] = 32;
        separators[1] = 95;
        separators[2] = 45;
        // Only the first space, underscore and hyphen are removed, one of each.
        for (int index = 0; index < 3; index++) {
            int position = CommandDispatcher.indexOf((short) separators[index], 0, locale);
            if (position != -1) {
                removeChars(position, 1, locale);
            }
        }
        // "menu" is checked before the text is cut to two characters, since cutting would lose it.
        if (CommandDispatcher.textEquals(toText("menu"), locale)) {
            return 2;
        }
        assign(CommandDispatcher.substring(0, 2, locale), locale);
        if (CommandDispatcher.textEquals(toText("cs"), locale)) {
            return 3;
        }
        if (CommandDispatcher.textEquals(toText("en"), locale)) {
            return 6;
        }
        if (CommandDispatcher.textEquals(toText("pl"), locale)) {
            return 17;
        }
        if (CommandDispatcher.textEquals(toText("pt"), locale)) {
            return 18;
        }
        if (CommandDispatcher.textEquals(toText("ru"), locale)) {
            return 20;
        }
        if (CommandDispatcher.textEquals(toText("tr"), locale)) {
            return 23;
        }
        // "pb" maps to the same value as "pt".
        if (CommandDispatcher.textEquals(toText("pb"), locale)) {
            return 18;
        }
        return 1;
    }

    /**
     * Loads the preview on demand. Returns false while the resource is not ready, so the caller
     * retries until it is.
     */
    public static boolean loadPreview(int index, Node2 node) {
        int resourceId = resolveId(1376298, index);
        if ((Node2) node.slots[16] == null || resourceId != CommandDispatcher.getTypeId((Node2) node.slots[16])) {
            // The old preview is detached and released before a new one loads, so two are never
            // held at once.
            if ((Node2) node.slots[16] != null) {
                if ((Node2) node.slots[20] != null) {
                    CommandDispatcher.addChild((Node2) null, (Node2) node.slots[20]);
                    node.slots[20] = null;
                }
                CommandDispatcher.release((Node2) node.slots[16]);
                node.slots[16] = null;
            }
            Node2 loaded = CommandDispatcher.loadNode(resourceId);
            node.slots[16] = loaded;
        }
        if (isReady((Node2) node.slots[16])) {
            Node2 preview = (Node2) CommandDispatcher.getResource(0, (Node2) ((Node2) node.slots[16]).slots[0]);
            node.slots[20] = preview;
            CommandDispatcher.addChild((Node2) node.slots[22], (Node2) node.slots[20]);
            return true;
        }
        return false;
    }

    /**
     * Caches the last shown values in node.slots[2] at indexes 5 to 9, so only changed entries are
     * redrawn.
     */
    public static void refreshStats(Node2 node) {
        int total = getAmount((byte) 5, getStatsPanel(getCityNode()));
        boolean changed = total != ((int[]) node.slots[2])[5];
        if (changed) {
            showAmount(total, (Node2) node.slots[0]);
            ((int[]) node.slots[2])[5] = total;
        }
        for (int statType = 6; statType <= 9; statType++) {
            int amount = getAmount((byte) statType, getStatsPanel(getCityNode()));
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
        setVisible(true, item);
        int count = list.counters[1];
        list.counters[1] = count + 1;
        short itemHeight = getHeight(item);
        for (int position = count; position > index; position--) {
            ((Node2[]) list.slots[4])[position] = ((Node2[]) list.slots[4])[position - 1];
            CommandDispatcher.setPosition((short) 0, (short) (position * itemHeight), ((Node2[]) list.slots[4])[position]);
        }
        ((Node2[]) list.slots[4])[index] = item;
        CommandDispatcher.setPosition((short) 0, (short) (index * itemHeight), item);
        CommandDispatcher.invalidate(list);
        CommandDispatcher.repaint(list);
    }
}
