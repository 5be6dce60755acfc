import javax.microedition.lcdui.Image;

public final class BytecodeRewriter
{
	public static short[] BUFFER;

	public static byte[] TILE_PIXELS;

	public static short CHAR_TABLE_B;

	public static GameView DRAWING_CANVAS;

	public static int COUNTER;

	public static simcitymetropolis APP;

	public static Node2 STYLE_CACHE;

	public static Layer ENGINE;

	public static simcitymetropolis GAME;

	public static Node2 CONFIG_CACHE;

	public static boolean DIRTY;

	public static short[] SECOND_BUFFER;

	public static int[] PALETTE;

	public static int[] COLOR_TABLE;

	public static void readHolder(Node2 node, Holder holder)
	{
		holder.header = (Node2)CommandDispatcher.readObject((byte)-90, true, false, node);
		holder.list = (SpriteSet)CommandDispatcher.readObject((byte)5, true, false, node);
		Node2 header = holder.header;
		if(header instanceof Node2 && isLinkedTo(header.kind, (short)41))
		{
			holder.list.data = (short[])holder.header.slots[2];
		}
	}

	public static boolean isDirty()
	{
		return ((Node2)((Node2)CommandDispatcher.getRootNode().slots[10]).slots[9]).dirty != 0;
	}

	public static Node2 getFirstChildNode()
	{
		return (Node2)((Node2)((Node2)CommandDispatcher.getRootNode().slots[10]).slots[5]).slots[1];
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
		Node2 root = CommandDispatcher.getRootNode();
		if(root.flags[8] == 0)
		{
			Node2 child = (Node2)root.slots[5];
			if(child != null)
			{
				CommandDispatcher.dispatchCommand(child, -115, -1, child);
			}
			root.flags[8] = 1;
		}
		exitApplication(GAME);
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
			CommandDispatcher.containsInChain(CommandDispatcher.takeEntry(children), node);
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
		updateLinks(node);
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
		if(findIndex(value, node) != -1)
		{
			node.dirty = value;
			return;
		}
		node.dirty = 3;
	}

	public static void drawFullSlot(Layer layer, int index, int x, int y, int width, int height, boolean flipX, boolean flipY, Node2 node)
	{
		((SpriteSet)node.slots[3]).drawFull(index, layer, (short)x, (short)y, (short)width, (short)height, flipX, flipY);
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
				updateLinks(CommandDispatcher.getBody(particle.parent));
			}
		}
	}

	public static int getStyleIndex(BBox box)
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

	public static boolean isPairValid(int opcode, BytecodePair pair)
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
	public static BBox findNearbyEntity(int x, int y, Config config)
	{
		for(int dx = 0; dx < 2; ++dx)
		{
			for(int dy = 0; dy < 2; ++dy)
			{
				BBox entity = findEntityAt(x - dx, y - dy, getNextNode(getSelectedNode()));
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
		CommandDispatcher.setDirtyMark(on, (Node2)((Node2)CommandDispatcher.getRootNode().slots[10]).slots[9]);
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
		updateLinks(node);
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
		refreshState(node);
	}

	private static void initTaskLink(Task task)
	{
		int key = task.kind != 0 ? 1867833 : 2883672;
		task.link = CommandDispatcher.getSlot(key);
		if(task.step != null)
		{
			Tile step = task.step;
			step.owner = CommandDispatcher.getSlot(computeHeight(step));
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

	public static boolean isActiveState(Node2 node)
	{
		return node.kind != 52 ? node.counters[4] != 0 : (byte)node.flag != 2;
	}

	public static void createSubNode(int x, int y, Node2 node)
	{
		setAndMark(x, y, node);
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
		return (Node2)((Node2)CommandDispatcher.getRootNode().slots[10]).slots[2];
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
		setParent(new Node2(10), node);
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
		applyShape((ShapeData)CommandDispatcher.takeElement(index, (Node2)node.slots[4]), (Node2)node.slots[6]);
	}

	public static boolean hasEnoughItems(Node2 node)
	{
		return ((Node2)node.slots[3]).counters[0] >= computeYield(node);
	}

	public static boolean isPairIndexValid(int opcode)
	{
		return isPairValid(opcode, (BytecodePair)((Node2)CommandDispatcher.getRootNode().slots[10]).slots[11]);
	}

	/**
	 * Walks the slots[0] chain of head to its end and links tail there. A null head returns tail
	 * as the whole list.
	 */
	public static Node2 appendNode(Node2 head, Node2 tail)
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
		Config player = getCurrentPlayer();
		return resolveCell(CommandDispatcher.getBaseY(player), CommandDispatcher.getBaseX(player), flag, (Node2)node.slots[1]);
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
		return matchesByte(value, (byte)3, node) || matchesByte(value, (byte)5, node) || matchesByte(value, (byte)4, node);
	}

	public static boolean isPayloadKindTwo(Node2 node)
	{
		return 2 == CommandDispatcher.getPayload((Node2)node.slots[4]).state;
	}

	public static Node2 attachAlt(Node2 node)
	{
		CommandDispatcher.attachNode((Palette)node.slots[6], node, (Node2)node.slots[0]);
		return (Node2)node.slots[0];
	}

	public static int measureShape(ShapeData shape, Holder holder)
	{
		return measureLines(shape, 0, CommandDispatcher.zeroTerminatedLength(shape.shorts), true, holder);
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
		int index = row * getStyleIndex((BBox)node.slots[1]) * 2 + column * 2 + offset;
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
		return inBounds(x, y) && (CommandDispatcher.isConfigOk(config) || inBounds(x - CommandDispatcher.computeMode(config) + 1, y - CommandDispatcher.computeMode(config) + 1));
	}

	public static int getPlacementCost(Action action)
	{
		if(action.kind2 != 4)
		{
			return CommandDispatcher.isPlaybackDone(lookupEntry(CommandDispatcher.getMetaInfo(getSelectedNode()))) ? 59 : 55;
		}
		return 59;
	}

	public static Node2 getSelectedNode()
	{
		return (Node2)((Node2)CommandDispatcher.getRootNode().slots[10]).slots[5];
	}

	public static Node2 getSpecialNode()
	{
		return (Node2)((Node2)CommandDispatcher.getRootNode().slots[10]).slots[17];
	}

	public static boolean hasEnoughBudget(Node2 node)
	{
		return CommandDispatcher.getMetaInfo(getSelectedNode()).counters[2] >= countItems(node);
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
			refreshHolder(node);
			updateLinks(node);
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
		if(index >= 0 && index < shape.length)
		{
			if(shape.length > 0)
			{
				--shape.length;
			}
			for(; index < shape.length; ++index)
			{
				shape.ints[index] = shape.ints[index + 1];
			}
		}
	}

	public static void tickChildren(int x, int y, Node2 node)
	{
		((Node2)node.slots[4]).tick(x, y);
		((Node2)node.slots[5]).tick(x, y);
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
			index = countFor(false, node) - 1;
		}
		if(advance(index, node))
		{
			node.counters[5] = index;
		}
	}

}
