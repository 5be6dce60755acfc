import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class BytecodeRewriter {
    public static int counter;
    public static int[] indexTable;
    public static int[] counts;
    public static short shortValue;
    public static Node2 rootNode;
    public static boolean ready;
    public static Node2 activeView2;
    public static simcitymetropolis city;
    public static short[] shortBuffer;
    public static short[] shortTable;
    public static byte[] byteBuffer;
    public static MainCanvas activeView;
    public static simcitymetropolis altState;
    public static boolean enabled = true;
    public static LayerView context;

    public static void applyDefaultShapes(Node2 node) {
        Node2 sub = Engine.getSlot(-2139225943);
        applyShapeTo((ShapeData) Engine.elementAt(125, (Node2) sub.slots[0]), (Node2) node.slots[6]);
        applyShapeTo((ShapeData) Engine.elementAt(3, (Node2) sub.slots[0]), (Node2) node.slots[5]);
        Engine.dispose(sub);
    }

    public static void relinkTargets(Node2 node) {
        resetTree(node);
        if (node.flag != (short) 0) {
            Node2 view = currentView();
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
        placeEntry(Engine.getKey((Node2) target.slots[8]), getS((Node2) target.slots[8]), target);
        Engine.setRegion((short) 0, (short) 0, Engine.getKey(source), getS(source), target);
        Engine.walkNode(target, (Node2) target.slots[8]);
        Engine.walkNode(source, target);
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
        Node2 n = Engine.iterator(node);
        while (Engine.hasNext(n)) {
            Descriptor di = Engine.nextDescriptor(n);
            // Only entities of the requested group that are not in a non-default state count.
            if (ch == Engine.getGroup(di) && !isNonDefault(di)) {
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
    public static int mapKey(int keyCode, MainCanvas canvas) {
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
            // The CRC covers the buffer from the default slot offset up to the current length in
            // counters[2].
            int length = (int) crc32((byte[]) node.slots[0], getDefaultSlot(), node.counters[2] - getDefaultSlot());
            node.counters[1] = 0;
            writeInt(length, node);
            Engine.persistRecord((ShapeData) node.slots[2], (byte[]) node.slots[0], node.counters[2], true);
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
        releaseCounter();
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
        if (!toggleOff((Node2) ((Node2) Engine.getRootNode().slots[10]).slots[13])) {
            int idx = Engine.indexOf((Node2) node.slots[8], -20);
            if (idx >= 0) {
                removeItemAt((Node2) node.slots[8], idx);
            }
        }
        layoutItems((Node2) node.slots[8], 0, node.counters[6]);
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
                    Node2 p = childOf(currentView());
                    if (Engine.countOf((byte) target.flag, p) <= 2) {
                        return findMatching(getCurrentHandler());
                    }
                }
            }
            return -2137751374;
        }
        return lookupIndex(-2131689257, target.counters[1]);
    }

    private static void updateLayout(Node2 node) {
        Node2 style = (Node2) node.slots[15];
        applyLink(((Node2) node.slots[21]).getParent(), (Node2) node.slots[19], style);
        relayoutPanel((Node2) node.slots[19]);
        loadResource(isOverBudget((Node2) node.slots[19]), (Node2) node.slots[14]);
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
                    Engine.sendCommand(node, -125, 3, node);
                }
                applyFlags(false, false, node);
            }
            node.flags[7] = c ? (short) 1 : (short) 0;
            Engine.sendCommand(node, -126, c ? 1 : 0, node);
            // A refresh can only follow the switch to off.
            if (node.flags[7] == (short) 0 && Engine.needsRefresh(node)) {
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
        dst.flags[5] = Engine.readShort(src);
        dst.flags[6] = Engine.readShort(src);
        dst.flags[3] = Engine.readBoolean(src) ? (short) 1 : (short) 0;
        dst.flags[4] = Engine.readByte(src);
        int k = Engine.readShort(src);
        for (int i = 0; i < k; i++) {
            Engine.walkNode(dst, (Node2) Engine.readObject((byte) -58, true, false, src));
        }
    }

    /**
     * Relinks only when the parent's two end links differ and the anchor is not the node itself.
     * finishNode runs in every case.
     */
    private static void moveNode(Node2 node, Node2 anchor) {
        Node2 parent = (Node2) anchor.slots[1];
        if (((Node2) parent.slots[2] != (Node2) parent.slots[3]) && anchor != node) {
            unlinkNode(anchor, parent);
            Node2 ref = Engine.findPrevious(node, parent);
            anchor.slots[0] = node;
            if (ref != null) {
                ref.slots[0] = anchor;
            } else {
                parent.slots[3] = anchor;
            }
        }
        finishNode(anchor);
    }

    /**
     * For kind 4, only subKinds 0 to 8 prime the wait frame, with a 1000 count and the action's
     * frame as target. Every other kind except 0 falls through to the common handler.
     */
    public static void updateSimulation(boolean active, int steps, Action action) {
        switch (action.kind2) {
            case 0:
                if (active) {
                    Engine.sendEvent((byte) 9, action.owner);
                }
                break;
            case 4:
                Engine.handleAction(active, steps, action);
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
        Engine.handleAction(active, steps, action);
    }

    /**
     * The sprite is drawn offset by (-56, -141) from the cell, while the 96 by 152 hit box starts
     * at (x, y). Both go into the same index of the parallel arrays.
     */
    public static void addPlacement(int x, int y, Descriptor di, Node2 node) {
        int idx = node.counters[1];
        byte ch = Engine.getGroup(di);
        Node2 sprite = new Node2(x - 56, y - 141, Engine.lookupTile(ch, 23, (Node2) node.slots[2]), di);
        sprite.advance();
        applyOpcode(sprite);
        sprite.run2();
        Node2 bounds = new Node2(135);
        Engine.setBounds((short) x, (short) y, (short) 96, (short) 152, bounds);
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
                if (isPure(node) && ((Node2) Engine.elementAt(0, (Node2) ((Node2) node.slots[0]).slots[0])).getParent() == Engine.getRootNode()) {
                    return true;
                }
                return false;
            case 25:
                return isConnected((Node2) node.slots[14]);
            default:
                return node.dirty != (short) 0;
        }
    }

    public static Descriptor matchesPosition(int x, int y, Node2 node) {
        for (Node ls = (Node) ((Node2) node.slots[8]).slots[0]; ls != null; ls = ls.next) {
            Descriptor di = ls.item;
            if (Engine.contains(x, y, di)) {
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
        switch (getMediaIndex(node)) {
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
        Engine.copyInto(node, dst.footer);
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
        int index = Engine.indexFor(Engine.getCount((Node2) node.slots[6]), flag);
        if (((Node2[]) node.slots[5])[index] != null) {
            ((SpriteSet[]) node.slots[1])[flag] = (SpriteSet) Engine.elementAt(0, (Node2) ((Node2[]) node.slots[5])[index].slots[0]);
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
        Engine.attachTo(item, false, (Node2) node.slots[7]);
        Engine.setState(true, up, notify, item);
        Engine.refresh(node);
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
            Engine.setCounter((byte) 10, Engine.getSummary(currentView()).counters[0], meters);
            Engine.setCounter((byte) 11, countTransfers(getCurrentHandler()), meters);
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
        String path = Engine.toText(join(new ShapeData(chunk, 1), base));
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
        ShapeData url = lookupProperty(info);
        if (Engine.sameText(fromString("NULL"), url)) {
            return false;
        }
        if (url.shorts[0] == (short) 0) {
            return false;
        }
        simcitymetropolis ms = altState;
        String appName = Engine.toText(url);
        boolean success = false;
        String appEnabled = Engine.toText(lookupProperty(fromString("Browser-Launch-Enabled")));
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
            advanceCounter(false, (Node2) ((Node2) Engine.getRootNode().slots[10]).slots[6]);
            // The pending value is captured before the counter is zeroed so it can still be passed
            // to accepts.
            int pending = node.counters[3];
            node.counters[3] = 0;
            removeFromMenu((Node2) node.slots[1]);
            node.accepts(pending);
        }
    }

    public static void resetTransition(Transition transition) {
        transition.startX = 0;
        transition.startY = 0;
        transition.endX = 0;
        transition.endY = 0;
        transition.rotation = 0;
        transition.frame = 0;
        transition.scale = 65536;
        transition.offsetX = 0;
        transition.offsetY = 0;
        transition.elapsed = 0;
        transition.duration = 0;
    }

    /**
     * Mode 0 gives 212 and mode 1 gives 186. Other modes use the target's height, or 212 when
     * there is no target.
     */
    public static int transitionHeight(Transition transition) {
        byte mode = transition.mode;
        if (mode != 0) {
            if (mode != 1) {
                short height;
                if (transition.target == null) {
                    height = 212;
                } else {
                    height = getS(transition.target);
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
            tileY = Engine.getRow(Engine.getPosition(proc.node));
        }
        if (proc.node == null) {
            tileX = proc.maxX;
        } else {
            tileX = getCode(Engine.getPosition(proc.node));
        }
        if (proc.node == null) {
            level = proc.level;
        } else {
            level = (byte) Engine.getPosition(proc.node).dirty;
        }
        short[] ptInfo = Engine.decodeCell(Engine.encodeCell(level, tileY, tileX));
        short sub1X = ptInfo[0];
        short sub1Y = ptInfo[1];
        proc.node = insertNode(proc.node, new Node2(sub1X, sub1Y, level, (byte) 0));
    }

    public static int resolveValue(Query query) {
        switch (query.type) {
            case 0:
            case 2:
            case 3:
            case 8:
            case 12:
            case 14:
            case 20:
                return Engine.getBaseValue(getCurrentHandler());
            case 11:
                return getCurrent(Engine.getGlobalStats());
            case 16:
                return Engine.getStat(27, getCurrentHandler());
            case 23:
                return getCurrent(getLocalStats());
            case 24:
                return Engine.getTotal(getLocalStats());
            case 26:
                return Engine.getTotal(Engine.getGlobalStats());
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
            Engine.walkNode((Node2) null, (Node2) node.slots[8]);
            node.slots[8] = null;
        }
        Engine.walkNode((Node2) null, node);
        Engine.dispose((Node2) node.slots[7]);
        node.slots[7] = null;
        node.slots[5] = null;
    }

    public static void setFlag(boolean value, Node2 node) {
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
        dc.flags[0] = Engine.readShort(source);
        dc.flags[1] = Engine.readShort(source);
        dc.flags[2] = Engine.readShort(source);
        dc.flag = Engine.readShort(source);
        dc.dirty = (Engine.readByte(source) & 1) != 0 ? (short) 1 : (short) 0;
    }

    /**
     * The shared node's level is used only when the level equals its count and the server has not
     * flagged that offset. Otherwise the per-level entry is read.
     */
    public static int lookupStat(byte type, int level, Node2 node) {
        Node2 server = getServer(currentView());
        if ((Node2) node.slots[2] != null && level == Engine.getCount((Node2) node.slots[2])) {
            int range = computeOffset(level, server);
            if (!((boolean[]) server.slots[0])[range]) {
                return getLevel(type, (Node2) node.slots[2]);
            }
        }
        return getLevel(type, ((Node2[]) node.slots[3])[level]);
    }
}
