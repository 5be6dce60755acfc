import java.util.Vector;

/**
 * Shared static state for the game; every method here is static and reads or writes these fields
 * with no locking.
 */
public final class BytecodeRewriter
{
    public static short[] shortTable;
    public static byte[] byteBuffer;
    public static short sn;
    public static GameCanvas activeView;
    public static simcitymetropolis city;
    public static Node2 rootNode;
    public static Layer context;
    public static Node2 queueNode;
    public static boolean gcEnabled;
    public static short[] shortBuffer;
    public static int[] intTable;
    public static boolean enabled = true;
    public static int[] indexTable;

    // Reads the saved state of a node from the source stream, by the node's type.
    public static void readState(Node2 source, Node2 target)
    {
        // The type decides the exact read order; the stream has no tags, so each branch must
        // consume the same bytes, in the same order, that were written for that type, or every
        // later read shifts.
        short type = target.type;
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
                                                target.param = GameLogic.readByte(source);
                                                target.status = GameLogic.readByte(source);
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
                                        if (readBoolean(source))
                                        {
                                            for (int index = 0; index < 3; index++)
                                            {
                                                ((int[]) target.slots[0])[index] = readInt(source);
                                            }
                                            target.values[0] = GameLogic.readShort(source);
                                            target.values[4] = readInt(source);
                                            target.values[3] = readInt(source);
                                            target.values[1] = GameLogic.readByte(source);
                                            target.values[2] = GameLogic.readShort(source);
                                        }
                                        return;
                                    }
                                    // Type 119 always stores a child flag and two size bytes, even
                                    // when there is no child, so the header has a fixed length.
                                    boolean hasChild = GameLogic.readByte(source) == 1;
                                    byte firstSize = GameLogic.readByte(source);
                                    byte secondSize = GameLogic.readByte(source);
                                    if (hasChild)
                                    {
                                        // Slots are built from the stored sizes before the child
                                        // is read, because the recursive read fills slot 2.
                                        GameLogic.initSlots(firstSize, secondSize, target);
                                        readState(source, (Node2) target.slots[2]);
                                    }
                                    else
                                    {
                                        // With no child the two bytes are skipped so the nine flag
                                        // pairs that follow still line up.
                                        for (int skip = 0; skip < 2; skip++)
                                        {
                                            GameLogic.readByte(source);
                                        }
                                    }
                                    // Flags are interleaved per index: first[i] then second[i],
                                    // not nine of one then nine of the other.
                                    for (int index = 0; index < 9; index++)
                                    {
                                        boolean[] first = (boolean[]) target.slots[0];
                                        first[index] = GameLogic.readByte(source) == 1;
                                        boolean[] second = (boolean[]) target.slots[1];
                                        second[index] = GameLogic.readByte(source) == 1;
                                    }
                                    target.status = (short) (GameLogic.readByte(source) == 1 ? 1 : 0);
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
                                System.arraycopy((byte[]) source.slots[0], source.values[1], buffer, 0, length);
                                source.values[1] = source.values[1] + length;
                                target.status = 0;
                                return;
                            }
                            target.values[1] = GameLogic.readShort(source);
                            target.values[2] = GameLogic.readByte(source);
                            target.values[0] = readInt(source);
                            target.shorts[1] = GameLogic.readByte(source);
                            target.shorts[0] = GameLogic.readByte(source);
                            // Two tasks and then two child nodes are read recursively between the
                            // header and the last byte; the trailing byte must come after all
                            // nested data.
                            GameLogic.readTask(source, (Task) target.slots[1]);
                            GameLogic.readTask(source, (Task) target.slots[2]);
                            readState(source, (Node2) target.slots[0]);
                            readState(source, (Node2) target.slots[4]);
                            target.values[3] = GameLogic.readByte(source);
                            return;
                        }
                        target.values[0] = GameLogic.readByte(source);
                        return;
                    }
                    // The count prefix is followed by a fixed 24 slots of three bytes each; unused
                    // slots are skipped so the record always spans 1 + 72 bytes.
                    byte count = GameLogic.readByte(source);
                    for (int index = 0; index < 24; index++)
                    {
                        if (index < count)
                        {
                            ((int[]) target.slots[0])[index] = pack(GameLogic.readByte(source), GameLogic.readByte(source), GameLogic.readByte(source), true);
                            // This running increment is overwritten below; values[0] and values[1]
                            // both end equal to count.
                            target.values[1] = target.values[1] + 1;
                        }
                        else
                        {
                            for (int skip = 0; skip < 3; skip++)
                            {
                                GameLogic.readByte(source);
                            }
                        }
                    }
                    target.values[0] = count;
                    target.values[1] = count;
                    return;
                }
                // This node's extra state comes from a separate stream taken from the root, not
                // from source; each part has its own presence flag.
                Node2 extra = select(2, (Node2[]) ((Node2) GameLogic.root().slots[10]).slots[3]);
                if (readBoolean(extra))
                {
                    readState(extra, (Node2) target.slots[5]);
                }
                if (readBoolean(source))
                {
                    readState(source, (Node2) target.slots[3]);
                }
                return;
            }
            target.values[0] = GameLogic.readShort(source);
            return;
        }
        // Type 52 stores nine flag bytes then param; any byte other than 1 reads as false.
        for (int index = 0; index < 9; index++)
        {
            boolean[] flags = (boolean[]) target.slots[0];
            flags[index] = GameLogic.readByte(source) == 1;
        }
        target.param = GameLogic.readByte(source);
    }

    // Copies one property between the source and the target; apply reads it into the target.
    public static void syncProperty(int property, boolean apply, Node2 source, Node2 target)
    {
        // Listed types use the default copy for every property; types 107, 145, 151, 159 and 185
        // ignore all properties.
        switch (target.type)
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
                    if ((byte) source.status != 0)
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
                        invalidate(target);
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
                        if ((byte) source.status != 0)
                        {
                            result[index] += ((int[]) source.slots[1])[4 + index];
                        }
                    }
                    applyValue(result[0], target);
                    return;
                }
                int[] result = new int[1];
                result[0] = target.values[0];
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
                    short oldLeft = target.shorts[0];
                    short oldTop = target.shorts[1];
                    GameLogic.setRect(left, top, width, height, target);
                    moveBy((short) (left - oldLeft), (short) (top - oldTop), target);
                    return;
                }
            }
            else if (property == 13)
            {
                // Reading back writes param as the fourth rectangle value, where the apply path
                // uses shorts[0] to shorts[2] plus height.
                GameLogic.writeRect(target.shorts[0], target.shorts[1], target.shorts[2], target.param, source);
                return;
            }
            syncDefault(property, apply, source, target);
            return;
        }
    }

    // Appends to the byte list every id of the city that passes the given filters.
    public static void collectCandidates(Node2 list, byte group, boolean owned, boolean single, boolean paired, byte other, int column, int row, Node2 owner)
    {
        Node2 state = currentState();
        Node2 cityNode = GameLogic.cityOf(currentContext());
        int total = GameLogic.size(GameLogic.listOf(cityNode));
        for (int index = 0; index < total; index++)
        {
            byte id = (byte) ((TextBuffer) cityNode.slots[0]).ints[index];
            Node2 flags = flagsOf(state);
            // A city id whose value 4 equals 1 passes only when setting 20 is active or its flag
            // is set; the group filter is skipped when owned, single or paired is requested, and
            // the owned state must match exactly.
            if ((GameLogic.valueAt(id, 4, GameLogic.cityOf(currentContext())) != 1 || ((Setting[]) ((Node2) GameLogic.root().slots[10]).slots[10])[20].active || ((boolean[]) flags.slots[0])[id])
                    && (owned || single || paired || GameLogic.hasGroup(id, group, (Node2) state.slots[0])) && owned == isOwned(id, (Node2) state.slots[0]))
            {
                if (owned)
                {
                    Node2 player = currentPlayer();
                    // Owned ids must also be the player's value 24 or 25.
                    if (GameLogic.getValue(24, player) != id && GameLogic.getValue(25, player) != id)
                    {
                        continue;
                    }
                }
                // The id's level must be below the game level plus three; paired ids must differ
                // from other, share its group and be reachable from column and row.
                if (level(GameLogic.gameState()) + 3 > levelOf(id, (Node2) state.slots[0]) && (!single || id == (byte) GameLogic.getValue(4, currentPlayer()))
                        && (!paired || other != id && GameLogic.groupOf(other, (Node2) state.slots[0]) == GameLogic.groupOf(id, (Node2) state.slots[0]) && isReachable(id, column, row, state)))
                {
                    // Position is always the current length, so each id is appended at the end and
                    // the shift loop does nothing.
                    int position = list.values[1];
                    if (position >= 0 && position <= list.values[1])
                    {
                        int needed = list.values[1] + 1;
                        int newSize = needed;
                        int size = capacity(list);
                        if (size < needed)
                        {
                            // Growth adds the list's step in values[0] when that is larger than
                            // the one slot needed; with size 8 and step 4 the array grows to 12.
                            if (needed - size < list.values[0])
                            {
                                newSize = size + list.values[0];
                            }
                            byte[] grown = new byte[newSize];
                            for (int copy = 0; copy < list.values[1]; copy++)
                            {
                                grown[copy] = ((byte[]) list.slots[0])[copy];
                            }
                            list.slots[0] = grown;
                        }
                        for (int shift = list.values[1]; shift > position; shift--)
                        {
                            ((byte[]) list.slots[0])[shift] = ((byte[]) list.slots[0])[shift - 1];
                        }
                        list.values[1] = list.values[1] + 1;
                        ((byte[]) list.slots[0])[position] = id;
                    }
                }
            }
        }
    }

    // Keeps the view's area inside its bounds, wrapping it around when the view wraps.
    public static void clampView(Node2 view)
    {
        short[] rect = GameLogic.rectOf(child(0, (Node2) view.slots[5]));
        short[] area = new short[4];
        area[0] = rect[0];
        area[1] = rect[1];
        area[2] = rect[2];
        area[3] = rect[3];
        short width = GameLogic.widthOf((Node2) view.slots[5]);
        short height = heightOf((Node2) view.slots[5]);
        short areaWidth = area[2];
        // Half the width rounded up; a width of 7 gives 4.
        int half = (areaWidth >> 1) + (areaWidth & 1);
        // In wrapping mode the area is moved by whole steps until it overlaps the bounds; no edge
        // is clamped.
        if (view.shorts[7] != 0)
        {
            while ((short) (area[0] + area[2] - 1) - half <= 0)
            {
                GameLogic.translate(half, 0, area);
            }
            while (area[0] - half >= width)
            {
                GameLogic.translate(-half, 0, area);
            }
            while ((short) (area[1] + area[3] - 1) <= 0)
            {
                GameLogic.translate(0, height + area[3], area);
            }
            while (area[1] >= height)
            {
                GameLogic.translate(0, -height - area[3], area);
            }
        }
        else
        {
            // Each axis counts as done when it was not moving, or when it hit the edge it was
            // moving toward.
            boolean stoppedX = view.values[0] == 0;
            boolean doneX = stoppedX;
            if (area[0] + areaWidth < width)
            {
                // The far edge is clamped first and the near edge second, so an area wider than
                // its bounds always ends with its left at 0.
                area[0] = (short) (width - areaWidth);
                doneX = stoppedX || view.values[0] <= 0;
            }
            if (area[0] > 0)
            {
                area[0] = 0;
                doneX = doneX || view.values[0] >= 0;
            }
            boolean stoppedY = view.values[1] == 0;
            boolean doneY = stoppedY;
            if (area[1] + area[3] < height)
            {
                area[1] = (short) (height - area[3]);
                doneY = stoppedY || view.values[1] <= 0;
            }
            if (area[1] > 0)
            {
                area[1] = 0;
                doneY = doneY || view.values[1] >= 0;
            }
            // Motion stops only when both axes are done; type 171 then turns around and
            // reschedules after 1000 with speed 25, going left at one end and right at the other.
            if (doneX && doneY)
            {
                GameLogic.halt(view);
                if (view.type == 171)
                {
                    if (GameLogic.edgeOffset(child(0, (Node2) view.slots[5])) >= 0)
                    {
                        view.values[2] = 25;
                        view.values[0] = -1;
                        view.values[1] = 0;
                        schedule(1000, view);
                    }
                    else if (GameLogic.atEnd(view))
                    {
                        view.values[2] = 25;
                        view.values[0] = 1;
                        view.values[1] = 0;
                        schedule(1000, view);
                    }
                }
            }
        }
        setBounds(area, child(0, (Node2) view.slots[5]));
    }

    // Picks one of the task's entries when it is allowed, preferring the preferred kind.
    public static boolean pickChoice(Task task)
    {
        boolean picked;
        // Picking needs entries, a player status other than 6 and a positive balance for the
        // current unit.
        if (task.count > 0)
        {
            if ((byte) currentPlayer().status != 6)
            {
                Node2 unit = currentUnit();
                if (GameLogic.balance(GameLogic.accountOf(unit), unit) > 0)
                {
                    byte kind = task.kind;
                    boolean allowed;
                    if (kind != 0)
                    {
                        if (kind != 2)
                        {
                            allowed = GameLogic.canPick(task);
                        }
                        else if (((Setting[]) ((Node2) GameLogic.root().slots[10]).slots[10])[2].active)
                        {
                            GameLogic.consume(((Setting[]) ((Node2) GameLogic.root().slots[10]).slots[10])[2]);
                            allowed = true;
                        }
                        else
                        {
                            int score = scoreOf(currentPlayer());
                            int used = GameLogic.statsOf(currentContext()).values[2];
                            // Otherwise at least three picks must be used and the score must lead
                            // them by more than three.
                            allowed = GameLogic.canPick(task) && used >= 3 && score - used > 3;
                        }
                    }
                    else if (((Setting[]) ((Node2) GameLogic.root().slots[10]).slots[10])[15].active)
                    {
                        GameLogic.consume(((Setting[]) ((Node2) GameLogic.root().slots[10]).slots[10])[15]);
                        allowed = true;
                    }
                    else
                    {
                        allowed = GameLogic.canPick(task);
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
                    choice = GameLogic.random(0, task.count - 1);
                }
                else
                {
                    // Kind 0 prefers entries of the preferred kind, drawing evenly among the
                    // matches; with none it falls back to a uniform draw over all entries.
                    byte preferred = GameLogic.preferredKind((Node2) GameLogic.statsOf(currentContext()).slots[0]);
                    if (preferred != -1)
                    {
                        int matches = 0;
                        for (int index = 0; index < task.count; index++)
                        {
                            if (task.entries.ints[task.indices[index]] == preferred)
                            {
                                matches++;
                            }
                        }
                        if (matches != 0)
                        {
                            int remaining = GameLogic.random(0, matches - 1);
                            for (int index = 0; index < task.count; index++)
                            {
                                if (task.entries.ints[task.indices[index]] == preferred)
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
                            choice = GameLogic.random(0, task.count - 1);
                        }
                    }
                    else
                    {
                        choice = GameLogic.random(0, task.count - 1);
                    }
                }
            }
            task.result = GameLogic.buildResult(GameLogic.choiceAt(choice, task), task);
            Tile tile = task.result;
            tile.value = GameLogic.priceOf(nodeOf(tile));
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
        int childCount = collectChildren(key, childKeys, level, cache);
        Node2 cached = GameLogic.findCached(key, cache);
        Node2 entry = cached;
        boolean loaded = cached != null && isLoaded(cached);
        Node2 resource;
        if (!loaded)
        {
            Node2 owner = (Node2) cache.slots[0];
            // The resource id is taken from bits of the key; a set top bit adds an offset for the
            // level and marks the link below.
            int base = GameLogic.extractBits(key, 1073709056, 15);
            int offset = 0;
            if ((key & 0x80000000) != 0)
            {
                offset = offsetFor(level, (Node2) ((Node2) GameLogic.root().slots[10]).slots[8]);
            }
            Node2 created = new Node2(158);
            created.slots[0] = owner;
            created.param = (short) (base + offset);
            resource = created;
            created.values[5] = childCount;
            created.slots[2] = new Node2[created.values[5]];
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
            if (childEntry.status != 0)
            {
                pendingChildren++;
            }
        }
        // A resource that is not pure and not yet queued is marked pending, then queued when the
        // cache status is 0 or processed at once otherwise.
        if (!isPure(resource) && !GameLogic.isQueued(resource))
        {
            boolean deferred = cache.status == 0;
            if (gcEnabled)
            {
                Runtime.getRuntime().gc();
            }
            if (deferred)
            {
                Vector queue = (Vector) queueNode.slots[4];
                resource.status = 1;
                queue.addElement(resource);
            }
            else
            {
                resource.status = 1;
                process(resource);
            }
        }
        if (!loaded)
        {
            // The low 15 bits of the key pick the cache slot; the link node there is reused and
            // overwritten.
            int slot = GameLogic.extractBits(key, 32767, 0);
            Node2 link = ((Node2[]) cache.slots[1])[slot];
            if (link == null)
            {
                link = new Node2(88);
                ((Node2[]) cache.slots[1])[slot] = link;
            }
            link.slots[0] = resource;
            link.values[0] = key;
            setState(level, link);
            if ((key & 0x80000000) != 0)
            {
                link.status = 1;
            }
            entry = link;
        }
        // Each load counts one more reference on the entry; it stays pending while any child is
        // pending.
        entry.values[1] = entry.values[1] + 1;
        if (pendingChildren > 0)
        {
            entry.status = 1;
        }
        return entry;
    }

    // Fills the screen's labels from the stored statistics; missing values show a dash.
    public static void updateStats(Node2 screen)
    {
        Node2 labels = (Node2) ((Node2) screen.slots[3]).slots[0];
        Node2 stats = (Node2) ((Node2) GameLogic.root().slots[10]).slots[16];
        TextBuffer dash = new TextBuffer(text("-"), 1);
        TextBuffer sumText = new TextBuffer(dash, 1);
        TextBuffer ratingText = new TextBuffer(dash, 1);
        TextBuffer thirdText = new TextBuffer(dash, 1);
        TextBuffer fourthText = new TextBuffer(dash, 1);
        TextBuffer modeText = new TextBuffer(dash, 1);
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
            Node2 label = (Node2) GameLogic.elementAt(7 + part, labels);
            if (amount != -1)
            {
                setText(new TextBuffer(amount, 1), label);
            }
            else
            {
                setText(new TextBuffer(dash, 1), label);
            }
        }
        int rating = stats.values[0];
        int fourthValue = stats.values[4];
        int thirdValue = stats.values[3];
        int mode = stats.values[1];
        if (total != -1)
        {
            append(new TextBuffer(total, 1), sumText);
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
            append((TextBuffer) GameLogic.elementAt(labelIndex, labels), ratingText);
        }
        if (thirdValue != -1)
        {
            append(new TextBuffer(thirdValue, 1), thirdText);
        }
        if (fourthValue != -1)
        {
            append(new TextBuffer(fourthValue, 1), fourthText);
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
            append((TextBuffer) GameLogic.elementAt(labelIndex, labels), modeText);
        }
        Node2 sumLabel = (Node2) GameLogic.elementAt(6, labels);
        Node2 ratingLabel = (Node2) GameLogic.elementAt(12, labels);
        Node2 thirdLabel = (Node2) GameLogic.elementAt(10, labels);
        Node2 fourthLabel = (Node2) GameLogic.elementAt(11, labels);
        Node2 modeLabel = (Node2) GameLogic.elementAt(5, labels);
        setText(sumText, sumLabel);
        setText(ratingText, ratingLabel);
        setText(thirdText, thirdLabel);
        setText(fourthText, fourthLabel);
        setText(modeText, modeLabel);
        // The list is refreshed before the counter reads its item count, so the count matches the
        // new list.
        GameLogic.refreshList((Node2) screen.slots[8], null, true);
        Node2 counterNode = (Node2) screen.slots[10];
        setItemCount(itemCount((Node2) screen.slots[8]), counterNode);
    }
}
