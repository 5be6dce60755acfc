import java.io.IOException;
import java.io.InputStream;

public final class BytecodeRewriter {

	public static short[] shortTable;

	public static byte[] byteBuffer;

	public static short shortValue;

	public static GameCanvas activeView;

	public static simcitymetropolis city;

	public static Layer context;

	public static int counter;

	public static boolean enabled = true;

	public static short[] shortBuffer;

	public static int[] indexTable;

	public static boolean ready;

	public static simcitymetropolis altState;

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
			Engine.resetBuffer(false, (Node2)parent.slots[17]);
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
			chooseStyle(Engine.getCount(type), n);
			return;
		}
		root.slots[6] = type;
		switch (Engine.getCount(type)) {
		case 0: {
			n = Engine.getSlot(589842);
			break;
		}
		case 2: {
			n = Engine.getSlot(655380);
			break;
		}
		default: {
			n = Engine.getSlot(622611);
			break;
		}
		}
		root.slots[4] = n;
		Node2 n3 = Engine.getSlot(425997);
		root.slots[3] = n3;
		for (Node n2 = (Node)((Node2)((Node2)root.slots[6]).slots[7]).slots[0]; n2 != null; n2 = n2.next) {
			Engine.addChild(Engine.positionParts(n2.item), root);
		}
	}

	public static void applyInput(final ShapeData shapeData, final Node2 root) {
		if (root.kind != 167) {
			root.slots[2] = shapeData;
			root.counters[0] = Engine.toCharString(((ShapeData)root.slots[2]).shorts);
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
			updateBounds(root);
			return;
		}
		applyInput(shapeData, getNthChild(0, (Node2)root.slots[0]));
	}

	// Clips the node's rectangle against every clipping ancestor and applies it when the chain reaches the root.
	public static void updateBounds(final Node2 root) {
		final Layer layer = context;
		Node2 node = root;
		short x = Engine.getX(node);
		short y = Engine.getY(node);
		short width = Engine.getWidth(node);
		short height = getHeight(node);
		Node2 parent = node.getParent();
		if (parent != null) {
			for (; parent != null; parent = parent.getParent()) {
				if (!isConnected(parent)) {
					return;
				}
				short parentX = Engine.getX(parent);
				short parentY = Engine.getY(parent);
				short parentWidth = Engine.getWidth(parent);
				short parentHeight = getHeight(parent);
				// Child coordinates are relative to the parent, so the parent's origin is added
				// and its scroll offsets in flags 5 and 6 are taken away.
				x = (short)(x + Engine.getX(parent) - parent.flags[5]);
				y = (short)(y + Engine.getY(parent) - parent.flags[6]);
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
			if (Engine.getRootNode() != node) {
				return;
			}
			Engine.setClip(x, y, width, height, layer);
			return;
		}
		if (node == Engine.getRootNode()) {
			Engine.setClip(x, y, width, height, layer);
		}
	}

	public static void handleTile(final Tile tile) {
		switch (tile.kind) {
		case 1: {
			Engine.buildCalendar(tile);
			break;
		}
		case 2: {
			Engine.buildCalendar(tile);
			if (Engine.isTileActive(tile)) {
				final Node2 node = getSharedNode();
				resolveCell(tile.count, tile.cursor, false, node);
			}
			break;
		}
		default: {
			if (tile.mode != 2) {
				Engine.buildCalendar(tile);
				final Node2 currentNode = getCurrentNode();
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
			Engine.walkNode((Node2)null, (Node2)root.slots[7]);
			root.slots[7] = null;
		}
		// Counter 0 gives how many entries of the array in slot 2 are in use; entries beyond it
		// are not touched.
		for (int i = 0; i < root.counters[0]; ++i) {
			((Node2[])root.slots[2])[i].release2();
		}
		if ((Node2)root.slots[4] != null) {
			Engine.processQueue((Node2)root.slots[3]);
			root.slots[3] = null;
			root.slots[4] = null;
		}
	}

	// Reads a big-endian int from the node's source.
	public static int readInt(final Node2 root) {
		switch (root.kind) {
		case 23: {
			// The low half is masked so its sign bits do not overwrite the high half.
			return Engine.readShort(root) << 16 | Engine.readShort(root) & 0xFFFF;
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
				final short[] computeOffset = Engine.computeOffset(Engine.getWidth(root), getHeight(root));
				array[0] = computeOffset[0];
				array[1] = computeOffset[1];
				Engine.handleEvent(root);
				return;
			}
			if (root.kind != 89) {
				return;
			}
			final Node2 node = (Node2)Engine.getRootNode().slots[4];
			if (node != null) {
				Engine.sendEvent(root, 2, 0, node);
			}
		}
	}

	public static void relinkSlots(final Node2 root) {
		if ((Node2)root.slots[7] != null) {
			((Node2)root.slots[6]).slots[0] = (Node2)Engine.takeElement(1, (Node2)root.slots[4]);
			((Node2)root.slots[5]).slots[0] = (Node2)Engine.takeElement(2, (Node2)root.slots[4]);
			Engine.walkNode((Node2)root.slots[1], (Node2)root.slots[7]);
		}
		for (int i = 0; i < root.counters[0]; ++i) {
			((Node2[])root.slots[2])[i].run2();
		}
	}

	public static void updateSlotCount(final Node2 root) {
		final int n = Engine.getCount((Node2)root.slots[2]);
		((Node2[])root.slots[3])[n] = null;
		((Node2[])root.slots[3])[n] = new Node2((Node2)root.slots[2], 116);
		final Node2 node = (Node2)((Node2)Engine.getRootNode().slots[10]).slots[16];
		node.counters[2] = node.counters[2] + ((Node2)getParentX(getCurrentNode()).slots[2]).counters[0];
	}

	public static boolean canProceed(final Node2 root) {
		if ((byte)root.dirty == 6) {
			Engine.updateMode(((Layout[])((Node2)Engine.getRootNode().slots[10]).slots[10])[14]);
			return false;
		}
		if (!((Layout[])((Node2)Engine.getRootNode().slots[10]).slots[10])[14].dirty) {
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
			final int size = Engine.getSize(root);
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
				loadResource(root.counters[0], root);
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
			final Node2 takeElement = (Node2)Engine.takeElement(0, (Node2)((Node2)root.slots[0]).slots[0]);
			if (b) {
				Engine.walkNode(Engine.getRootNode(), takeElement);
				return;
			}
			Engine.walkNode((Node2)null, takeElement);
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
					updateBounds(root);
				}
				updateBounds(root);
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
				Engine.sendEvent(node2, -121, n3, node2);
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
			Engine.sendEvent(node2, -120, n3, node2);
			// This test compares a value with itself, so the -119 event is always sent after -120.
			if ((Node2)node.slots[4] == node2) {
				Engine.sendEvent(node2, -119, n3, node2);
			}
		}
		return true;
	}

	public static void chooseStyle(final int n, final Node2 root) {
		if (root.kind != 34) {
			Node2 node;
			switch (n) {
			case 0: {
				node = Engine.getSlot(2490444);
				break;
			}
			default: {
				node = Engine.getSlot(2523213);
				break;
			}
			case 2: {
				node = Engine.getSlot(2555982);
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
		final Node2 node2 = (Node2)((Node2)Engine.getRootNode().slots[10]).slots[4];
		if (n2 != node2.counters[0]) {
			node2.counters[0] = n2;
		}
		root.slots[2] = Engine.getSlot(2818134);
	}

	public static void resetPanel(final Node2 root) {
		removeFromMenu(root);
		root.counters[11] = 0;
		final Node2 node = (Node2)root.slots[23];
		node.flags[5] = 0;
		node.flags[6] = 0;
		updateBounds(node);
		((Node2)root.slots[23]).flags[3] = 0;
		final Node2 node2 = (Node2)root.slots[22];
		node2.flags[5] = 0;
		node2.flags[6] = 0;
		updateBounds(node2);
		((Node2)root.slots[22]).flags[3] = 0;
	}

	private static void prepareTask(final Task task) {
		if (task.kind != 0) {
			task.shape = (ShapeData)Engine.takeElement(0, (Node2)task.link.slots[0]);
			return;
		}
		task.shape = (ShapeData)Engine.takeElement(0, (Node2)task.link.slots[0]);
		task.data = (ShapeData)Engine.takeElement(0, (Node2)task.target.slots[0]);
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
		node2.tick(0, 0);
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
				b = Engine.canAccept((Node2[])((Node2)Engine.getRootNode().slots[10]).slots[3]);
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
				b = Engine.canAccept((Node2[])((Node2)Engine.getRootNode().slots[10]).slots[3]);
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
		Engine.setTaskMode(node, node2.counters[0], node2);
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
			switch (Engine.mapOpcode(getTypeInfo(Engine.getFocus(getCurrentNode())))) {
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
				Engine.updateSlots(3, (Node2[])((Node2)Engine.getRootNode().slots[10]).slots[3]);
				break;
			}
			break;
		}
		case 114: {
			if (n != 1) {
				break;
			}
			Engine.updateSlots(5, (Node2[])((Node2)Engine.getRootNode().slots[10]).slots[3]);
			Engine.updateSlots(4, (Node2[])((Node2)Engine.getRootNode().slots[10]).slots[3]);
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
		root.slots[8] = (Node2)Engine.takeElement(-1, takeElement);
		Engine.linkChild((Node2)Engine.takeElement(-1, takeElement), (Node2)root.slots[14]);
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
				loadResource(root.counters[0], root);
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
		Engine.releaseTempRefs(root);
		root.slots[29] = new Node2(true, 171);
		final Node2 parent = node.getParent();
		applyInput(shapeData, node);
		Engine.layoutBlock(node);
		setPair((short)computeWidth(shapeData, (Holder)node.slots[3]), getHeight(node), node);
		// A node that fits its parent is centred and drops the extra node; a wider one is set at
		// column 0 and keeps it under the parent.
		if (Engine.getWidth(node) <= Engine.getWidth(parent)) {
			Engine.updateCenter((short)0, (short)0, Engine.getWidth(parent), getHeight(parent), node);
			Engine.setParent((Node2)null, (Node2)root.slots[29]);
		}
		else {
			Engine.setRowOffset((short)0, Engine.getY(node), node);
			Engine.setParent(parent, (Node2)root.slots[29]);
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
		updateNode(Engine.getRootNode());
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
		return !isVehicleType(root) && -127 != Engine.pushValue(b, root);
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
}
