import java.io.InputStream;
import java.util.Vector;
import javax.microedition.media.Player;

public final class BytecodeRewriter {
    public static boolean enabled = true;

    public static int[] indexTable;

    public static byte[] byteBuffer;

    public static int[] counts;

    public static short[] shortTable;

    public static int counter;

    public static boolean ready;

    public static Node2 rootNode;

    public static Node2 activeView2;

    public static Layer context;

    public static simcitymetropolis altState;

    public static simcitymetropolis city;

    public static short shortValue;

    public static short[] shortBuffer;

    public static Object cachedObject;

    public static GameCanvas activeView;

    public static boolean isActiveState(Node2 node) {
        return node.counters[4] == 2 || node.counters[4] == 3;
    }

    public static void resetPlayer(Node2 node) {
        Config cfg = CommandDispatcher.getPayload((Node2) node.slots[4]);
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
        switch (action.type) {
            case 0:
                endAction(bool, 3, action);
                return;
            case 4:
                endAction(bool, 3, action);
                return;
        }
        endAction(bool, 3, action);
    }

    public static void ensureCapacity(int capacity, ShapeData data) {
        int size = stringLength(data);
        if (size >= capacity)
            return;
        // Growth is at least growBy, so small requests don't reallocate on every call; e.g. size
        // 10, growBy 8, request 12 gives a capacity of 18.
        if (capacity - size < data.growBy)
            capacity = size + data.growBy;
        int[] buffer = new int[capacity];
        // Only the first data.size values are copied, while the early return compares against the
        // capacity from stringLength, not against data.size.
        for (int i = 0; i < data.size; i++)
            buffer[i] = data.values[i];
        data.values = buffer;
    }

    public static ShapeData formatSigned(int value) {
        boolean negative = (value < 0);
        // Integer.MIN_VALUE stays negative after negation, so that one input reaches formatNumber
        // as a negative value.
        if (negative)
            value = -value;
        ShapeData data = CommandDispatcher.formatNumber(value);
        if (value != 0) {
            // 45 and 43 are the character codes for '-' and '+'; zero gets no sign.
            int sign = negative ? 45 : 43;
            insertChar(0, (short) sign, data);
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
        Descriptor loc = getDescriptorAt(x, y, createChild(getRootNode()));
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
        enterSection();
        for (int i = 0; i < 1; i++)
            CommandDispatcher.releaseResource(((Holder[]) node.slots[1])[i].resource);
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
        short[] str = src.chars;
        ShapeData result = new ShapeData(dst.chars, 1);
        CommandDispatcher.appendChars(str, result);
        return result;
    }

    public static int stringLength(ShapeData str) {
        return (str.kind != 1) ? ((str.values != null) ? str.values.length : 0) : str.chars.length;
    }

    private static void exitApplication(simcitymetropolis resources) {
        // The flag is set before shutdown so code that runs during teardown can see the
        // application is exiting.
        resources.exiting = true;
        CommandDispatcher.shutdown(rootNode);
        runGuarded(CommandDispatcher.getResourceRoot());
        System.gc();
        // platformRequest may throw; any failure is ignored so that notifyDestroyed still runs.
        if (resources.openUrlOnExit)
            try {
                resources.platformRequest(resources.exitUrl);
            } catch (Exception exception) {
            }
        // Called last, after shutdown and the resource release, so the MIDlet is destroyed only
        // once cleanup has run.
        resources.notifyDestroyed();
    }

    private static void setTriple(ShapeData data, int index, int val) {
        data.values[index * 3 + 0] = val;
    }

    public static short getSlotValue(Node2 node) {
        return (node.kind != 132) ? node.flag : node.dirty;
    }

    public static void setPair(short low, short high, Node2 node) {
        // Synced both before and after the update so the node is consistent on either side of the
        // change.
        syncNode(node);
        node.flags[2] = low;
        node.flag = high;
        CommandDispatcher.updateNode(node);
        syncNode(node);
    }

    public static void addIfAbsent(Node2 node, Node2 list) {
        if (!containsElement(node, list))
            ((Vector) list.slots[0]).addElement(node);
    }

    public static boolean hasAppValue(ShapeData str) {
        // Empty text and the literal "NULL" both count as unset.
        return (CommandDispatcher.textLength(str.chars) > 0 && !CommandDispatcher.textEquals(toNullTerminated("NULL"), str));
    }

    public static int getSlotValue2(Node2 node) {
        return node.counters[1] << 0;
    }

    public static boolean isFreeTile(Descriptor loc) {
        return (loc.size == 0 && !isBlockedAt(loc));
    }

    public static boolean canPlaceMeta(Task task) {
        if (task.mode != 0)
            return CommandDispatcher.isTaskValid(task);
        if (CommandDispatcher.isTaskValid(task) && (task.label != null) && hasAppValue(task.label))
            return true;
        return false;
    }

    public static boolean inRange(byte range, Tracker tracker) {
        if (tracker.kind == range)
            return true;
        switch (range) {
            case 15:
                // Range 15 covers kinds 7 to 11 and range 14 covers kinds 0 to 6, besides an exact
                // match.
                return (7 <= tracker.kind && tracker.kind <= 11);
            case 14:
                return (0 <= tracker.kind && tracker.kind <= 6);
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
        return data.values[index * 3 + 0];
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
        enterSection();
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
        CommandDispatcher.copyChars(src.chars, 0, CommandDispatcher.textLength(src.chars), dst);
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

    private static void setMinMax(short minimum, short maximum, Node2 node) {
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
        setIndex(0, n);
        return n;
    }

    public static void createAction(byte a, Descriptor d, Node2 node) {
        Action action = new Action(node, a, d, 10);
        node.slots[13] = action;
        startAction((Action) node.slots[13], node);
    }

    public static int mapValue(int value, Node2 node) {
        if (((short[]) node.slots[7])[value] != 0)
            value = ((short[]) node.slots[7])[value];
        return value;
    }

    public static boolean isNonDefault(Descriptor loc) {
        return (loc.category != 1) ? CommandDispatcher.isOccupied(loc) : CommandDispatcher.isOccupied(loc);
    }

    private static int measureWidth(Layout rect) {
        if (rect.type != 2)
            return baseWidth(rect) + 2;
        else
            return 2;
    }

    public static boolean hasPanel(Slot slot) {
        return ((Layer) slot.node.slots[3] != null);
    }

    public static Node2 getCurrentHandler() {
        return (Node2) getParentNode(getRootNode()).slots[2];
    }

    public static Node2 getRootHandler() {
        return (Node2) createChild(getRootNode()).slots[2];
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
        resetNode(node);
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
        setPrimary(node, entry.first);
        setSecondary(node, entry.second);
    }

    private static int computeHeight(Layout rect) {
        return (rect.type != 2) ? lookupTableValue(2916441, rect.index) : lookupTableValue(1900602, rect.index);
    }

    public static Layout currentLayout() {
        return CommandDispatcher.getView(CommandDispatcher.getMapNode(getRootNode())).layout;
    }

    public static boolean checkConfig(Config entry) {
        Node2 root = getRootNode();
        return CommandDispatcher.canPlace(entry.column, entry.row, CommandDispatcher.getConfigOwner(entry), root);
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
        refreshView(node);
    }

    public static ShapeData getDefaultText(Node2 cond, byte flag) {
        return getText(cond, flag, 0);
    }

    public static Config currentConfig() {
        Node2 root = getRootNode();
        return CommandDispatcher.getPayload((Node2) root.slots[4]);
    }

    private static void moveLayer(Layer dst, Layer src, int left, int right, int bottom, Node2 node) {
        if (CommandDispatcher.canAttach((SpriteSet) src, left, node, right, bottom)) {
            src.attach(left, dst, (short) right, (short) bottom);
            dst.commit();
        }
    }

    public static void loadFromBytes(Layer layer, byte[] data, ImageTile img) {
        loadInto(layer.data, data, img);
        img.data = null;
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
        Node2 root = CommandDispatcher.getMenuRoot();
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
        Node2 root = CommandDispatcher.getMenuRoot();
        Node2 menu = (Node2) root.slots[6];
        CommandDispatcher.removeFrom(node, menu);
    }

    public static void deleteChars(int dst, int src, ShapeData data) {
        do {
            // Shifts characters left by src positions, terminator included; the data must hold a 0
            // at or after dst + src, or the copy runs past the end.
            data.chars[dst] = data.chars[dst + src];
        } while (data.chars[dst++] != 0);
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
        setVisible(true, (Node2) node.slots[28]);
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
        p.duration = targetDuration;
        p.elapsed = 0;
        p.startX = p.x;
        p.startY = p.y;
    }

    public static void completeAction(Action action) {
        if (action.type != 10) {
            endAction(false, 0, action);
            return;
        }
        dispatchByKind(false, action);
        action.phase = 3;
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
                CommandDispatcher.release(t[idx]);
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
        if (parent.mode != 0) {
            clearTask(parent);
            return;
        }
        clearTask(parent);
        parent.label = CommandDispatcher.loadText(2850903);
    }

    public static int getSlotOffset(Slot child) {
        return (child.mode != 1) ? 0 : -2;
    }

    private static int findIndexOf(int value, ShapeData data) {
        for (int i = 0; i < data.size; i++) {
            if (data.values[i] == value)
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
        ctrl.column = fieldNumber;
        ctrl.row = offset;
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
                dir = lookupTableValue(786456, col);
                break;
            case 1:
                dir = lookupTableValue(983070, col);
                break;
            case 2:
                dir = lookupTableValue(1179684, col);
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

    public static void advanceCounter(boolean isLeft, FrameCounter range) {
        range.frame++;
        // Cycles the frame through 0, 1 and 2, and isLeft forces it back to 0.
        if (3 <= range.frame || isLeft)
            range.frame = 0;
    }

    public static boolean matchesEmptyFlag(Layout layout) {
        // True when emptiness matches what the layout expects, whether empty or not.
        boolean bool1 = (layout.count == 0);
        return (bool1 == layout.expectEmpty);
    }

    // Follows the link chain in shortTable from low until high is reached or the chain ends (-1)
    public static boolean reachesTarget(short low, short high) {
        short[] chromKern = shortTable;
        // The loop ends only on reaching high or on -1; a cycle in shortTable that skips both
        // never returns.
        while (low != high) {
            if (low == -1)
                return false;
            // low must stay a valid index into shortTable, and every entry must be another index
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
        return p.y >> 16;
    }

    public static boolean isBlockedAt(Descriptor loc) {
        return isBlocked(loc.x, loc.y);
    }

    public static boolean isReachableAt(Descriptor loc) {
        return CommandDispatcher.isReachable(loc.x, loc.y);
    }

    public static ShapeData appendTo(ShapeData src, ShapeData msg) {
        return CommandDispatcher.appendChars(src.chars, msg);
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
        dst.attach(0, src, (short) x, (short) y);
    }

    public static short getSpriteValue(int index, SpriteSet set) {
        // Each frame record takes 8 shorts, and field 5 is read; e.g. index 2 reads element 21.
        return set.frames[(index << 3) + 5];
    }

    private static int baseWidth(Layout rect) {
        return matchesEmptyFlag(rect) ? 2 : 5;
    }
}
