import javax.microedition.media.Player;

public final class BytecodeRewriter {
  public static short[] shortBuffer;
  public static Object sharedObject;
  public static byte[] byteBuffer;
  public static short shortValue;
  public static Context context;
  public static int counter;
  public static simcitymetropolis midlet;
  public static Node2 rootNode;
  public static Layer layer;
  public static simcitymetropolis altState;
  public static Node2 auxNode;
  public static boolean enabled;
  public static short[] shortCache;
  public static int[] intTable;
  public static boolean active = true;
  public static int[] indexTable;

  /**
   * The stage falls into three bands of three: 0 to 2, 3 to 5 and 6 to 8. Each band gives a base
   * level of 0, 1 or 2, and a complete group adds one, for example stage 4 complete gives 2. Any
   * other stage leaves counters[0] as it was.
   */
  public static void advanceState(Node2 node) {
    boolean complete = CommandDispatcher.isGroupComplete(CommandDispatcher.getStage(node), node);
    switch (CommandDispatcher.getStage(node)) {
      case 3:
      case 4:
      case 5:
        if (complete) {
          node.counters[0] = 2;
        } else {
          node.counters[0] = 1;
        }
        break;
      case 6:
      case 7:
      case 8:
        if (complete) {
          node.counters[0] = 3;
        } else {
          node.counters[0] = 2;
        }
        break;
      case 0:
      case 1:
      case 2:
        if (complete) {
          node.counters[0] = 1;
        } else {
          node.counters[0] = 0;
        }
        break;
    }
  }

  /**
   * The old link is torn down before the new one is stored. A dirty node is reset with false when
   * it detaches and with true after it attaches to a non-null node. Passing null only detaches.
   */
  public static void setNext(Node2 node, Node2 other) {
    Node2 prev = (Node2) other.slots[1];
    if (prev != null) {
      if (CommandDispatcher.isDirty(other)) {
        clearSlots(other);
        CommandDispatcher.resetNode(false, other);
      }
      unlinkNode(other, prev);
    }
    other.slots[1] = node;
    if (node != null) {
      linkNode(other, node);
      if (CommandDispatcher.isDirty(other)) {
        clearSlots(other);
        CommandDispatcher.resetNode(true, other);
      }
    }
  }

  public static boolean isVehicleType(Node2 node) {
    boolean isVehicle =
        (byte) node.flags == 3 || (byte) node.flags == 1;
    if (!isVehicle && (byte) node.flags != 4 && (byte) node.flags != 5) {
      return false;
    }
    return true;
  }

  /**
   * When the grid at index 17 is dirty, its size replaces the node's own count.
   */
  public static int getCapacity(Node2 node) {
    Layout grid =
        ((Layout[]) ((Node2) CommandDispatcher.getRootHandler().slots[10]).slots[10])[17];
    int capacity = grid.dirty ? grid.size : node.counters[0];
    return capacity;
  }

  public static void addToList(Node2 node, Node2 other) {
    if (other.flags == 0) {
      if (!CommandDispatcher.isUnused(other)) {
        CommandDispatcher.attachNode(node, (Node2) other.slots[0], other);
        return;
      }
      if ((Node2) other.slots[2] != null) {
        other.slots[2] = node;
        return;
      }
      other.slots[2] = node;
    }
  }

  public static Descriptor createEvent(byte kind, int x, int y, boolean flag, Node2 node) {
    Descriptor desc = new Descriptor((Node2) node.slots[1], kind, x, y, 1);
    Node2 nn;
    if (flag) {
      nn = (Node2) node.slots[2];
      if (nn.kind != 143) {
        CommandDispatcher.insertEdge(desc, nn);
      } else {
        CommandDispatcher.emitWithLayout(desc, nn);
      }
    }
    CommandDispatcher.placeBlock(desc, true, node);
    return desc;
  }

  public static void initBuilding(int value, Node2 node) {
    updateAnimation(value, node);
    node.counters[5] = -1;
    node.counters[7] = 226;
    node.counters[4] = 226;
    node.counters[3] = 226;
    node.slots[14] = new Node2(true, true);
    CommandDispatcher.emitEntry((Node2) node.slots[14], node);
    node.slots[9] = new Node2(0);
    CommandDispatcher.emitEntry((Node2) node.slots[9], node);
  }

  public static void copyProfile(Node2 node, ImageTile tile) {
    Layer layer = (Layer) CommandDispatcher.getEntryAt((byte) -21, true, false, node);
    tile.clipH = layer.clipH;
    tile.maxX = layer.maxX;
    byte[] list = (byte[]) CommandDispatcher.getEntryAt((byte) 3, false, false, node);
    copyHeader(layer, list, tile);
    tile.layer = layer;
  }

  /**
   * Writes the value big-endian. For example, 0x01020304 is stored as bytes 01 02 03 04. Kind 23
   * instead gets two shorts, high half first.
   */
  public static void writeInt(int value, Node2 node) {
    if (node.kind != 23) {
      byte[] array = (byte[]) node.slots[1];
      array[0] = (byte) (255 & (value >> 24));
      array[1] = (byte) (255 & (value >> 16));
      array[2] = (byte) (255 & (value >> 8));
      array[3] = (byte) (255 & value);
      CommandDispatcher.writeBytes(array, 4, node);
    } else {
      CommandDispatcher.writeShort((short) (value >> 16), node);
      CommandDispatcher.writeShort((short) (value & 65535), node);
    }
  }

  /**
   * Checks a 2x2 block from (x, y) to (x+1, y+1). The first filled cell stops both loops.
   */
  public static boolean canPlaceArea(int x, int y, Node2 node) {
    if (!inBounds(x, y) || !CommandDispatcher.isRegionFree(x, y, node)) {
      return false;
    }
    int maxX = x + 2 - 1;
    int maxY = y + 2 - 1;
    boolean blocked = false;
    for (int yy = y; yy <= maxY; yy++) {
      for (int xx = x; xx <= maxX; xx++) {
        if (CommandDispatcher.isAreaFilled(xx, yy, 2, node)) {
          blocked = true;
          break;
        }
      }
      if (blocked) {
        break;
      }
    }
    return !blocked;
  }

  /**
   * The result is clamped to 0..99999. For example, 99990 + 50 stores 99999 and 10 - 50 stores 0.
   */
  public static void adjustValue(int delta, Node2 node) {
    Node2 target = (Node2) node.slots[3];
    int sumValue = ((Node2) node.slots[3]).counters[0] + delta;
    if (99999 < sumValue) {
      sumValue = 99999;
    }
    if (sumValue < 0) {
      sumValue = 0;
    }
    target.counters[0] = sumValue;
  }

  public static void updateAndRefresh(Node2 node) {
    releaseChild13(node);
    if (((Node2) node.slots[8]).counters[1] > 0) {
      int targetVal = getValueOf(node.counters[6], (Node2) node.slots[8]);
      applyAmount(targetVal);
      CommandDispatcher.setFlagAt(node.counters[6], true, (Node2) node.slots[8]);
    }
  }

  public static short getCode(Node2 node) {
    switch (node.kind) {
      case 117:
        return getStatusValue((Node2) node.slots[6]);
      default:
        return CommandDispatcher.getTopBound(
            getChildAt(0, (Node2) node.slots[5]));
      case 162:
        return node.shorts[1];
    }
  }

  public static void setValueAt(byte row, int value, Node2 node) {
    if (node.kind != 143) {
      Node2 inner = (Node2) node.slots[3];
      int current = ((int[][]) inner.slots[3])[row][0];
      CommandDispatcher.setValueAt(row, current + value, inner);
    } else {
      setValueAt(row, value, clearEntries(node));
    }
  }

  public static void resetSlots(Node2 node) {
    node.flags = 0;
    resetStatus(((Node2[]) node.slots[4])[0]);
    refreshStatus(((Node2[]) node.slots[4])[0]);
    if ((Node2) node.slots[5] != null) {
      resetStatus(((Node2[]) node.slots[3])[0]);
      refreshStatus(((Node2[]) node.slots[3])[0]);
    }
  }

  public static int getCost(Controller ctl) {
    switch (ctl.type) {
      case 20:
      case 3:
      case 2:
      case 16:
      case 14:
      case 12:
      case 0:
        return hasValidCodeValue(getCurrentHandler());
      case 11:
      case 26:
        return CommandDispatcher.getLabelSlot(CommandDispatcher.getSelectedLabel());
      case 23:
      case 24:
        return CommandDispatcher.getLabelSlot(getCurrentLabel());
      case 8:
        return hasValidCodeValue((Node2) CommandDispatcher.getSummary(getCurrentView()).slots[0]);
      default:
        return 226;
    }
  }

  public static void initLink(Node2 node, Node2 other) {
    updateLayout(node, other);
    other.slots[2] =
        (Layer) CommandDispatcher.getEntryAt((byte) -21, true, false, node);
    byte mask = CommandDispatcher.readByte(node);
    other.shorts[3] = (short) ((mask & 1) != 0 ? 1 : 0);
    other.shorts[4] = (short) ((mask & 2) != 0 ? 1 : 0);
  }

  /**
   * For kind 8 the value is shifted into the high 16 bits and passed down to slots[2]. That
   * repeats at each kind 8 level until a different kind stores it.
   */
  public static void setLowField(int value, Node2 node) {
    if (node.kind != 8) {
      node.counters[1] = value >> 0;
    } else {
      setLowField(value << 16, (Node2) node.slots[2]);
    }
  }

  /**
   * Layout limits 6, 7 and 8 map to effect slots 2, 3 and 4. Every other limit uses slot 7. An
   * empty slot is skipped without error.
   */
  public static void setEffect(boolean flag, Layout layout) {
    int slot = 7;
    switch (layout.limit) {
      case 6:
        slot = 2;
        break;
      case 7:
        slot = 3;
        break;
      case 8:
        slot = 4;
        break;
      default:
    }
    MemoryMonitor effect =
        ((MemoryMonitor[]) ((Node2) CommandDispatcher.getRootHandler().slots[10]).slots[12])[slot];
    if (effect != null) {
      effect.apply(flag);
    }
  }

  public static void releaseView(Node2 node) {
    if (node.flag != 0) {
      ((Node2) getCurrentView().slots[6]).shorts[0] = 0;
      if ((Node2) node.slots[1] != null) {
        removeFromMenu((Node2) node.slots[1]);
      }
    }
    flushCache(node);
  }

  /**
   * The first group of kinds always counts as settled, and the second checks only slots[9]. Other
   * kinds need every one of their first counters[0] children to pass. With zero children the
   * result is true.
   */
  public static boolean isSettled(Node2 node) {
    int i;
    boolean b;
    switch (node.kind) {
      case 142:
      case 156:
      case 104:
      case 125:
      case 110:
      case 149:
      case 74:
        b = true;
        break;
      case 96:
      case 133:
      case 92:
      case 129:
      case 146:
      case 152:
        b = isTargetFlag((Node2) node.slots[9]);
        break;
      default:
        b = true;
        for (i = 0; i < node.counters[0]; i++) {
          if (isTargetFlag(((Node2[]) node.slots[2])[i])) {
            if (b) {
              b = true;
            } else {
              b = false;
            }
          } else {
            b = false;
          }
        }
        break;
    }
    return b;
  }

  /**
   * Example: progress 100 with a flag byte of 1 gives 300 - 100 - 2 = 198. placeRectangle runs
   * before slots[0] is read, so it may replace that node.
   */
  public static int computeDistance(Node2 node) {
    int progress = getProgress(node);
    int dist = 300 - progress;
    CommandDispatcher.placeRectangle((Action) node.slots[4], node, (Node2) node.slots[0]);
    Node2 currentNode = (Node2) node.slots[0];
    int value = CommandDispatcher.getFlagByte(currentNode, node);
    return dist - (3 - value);
  }

  /**
   * The kinds are grouped the same way as in isSettled, but with the version test in place of the
   * flag test.
   */
  public static boolean allChildrenReady(Node2 node) {
    int i;
    boolean b;
    switch (node.kind) {
      case 142:
      case 156:
      case 104:
      case 125:
      case 110:
      case 149:
      case 74:
        b = true;
        break;
      case 96:
      case 133:
      case 92:
      case 129:
      case 146:
      case 152:
        b = CommandDispatcher.isVersionAbove(
            (Node2) node.slots[9]);
        break;
      default:
        b = true;
        for (i = 0; i < node.counters[0]; i++) {
          if (CommandDispatcher.isVersionAbove(((Node2[]) node.slots[2])[i])) {
            if (b) {
              b = true;
            } else {
              b = false;
            }
          } else {
            b = false;
          }
        }
        break;
    }
    return b;
  }

  public static void resetSlotsB(Node2 node) {
    resetStatus(((Node2[]) node.slots[4])[1]);
    refreshStatus(((Node2[]) node.slots[4])[1]);
    if ((Node2) node.slots[5] != null) {
      resetStatus(((Node2[]) node.slots[3])[1]);
      refreshStatus(((Node2[]) node.slots[3])[1]);
    }
  }

  public static int getRating(Controller ctl) {
    switch (ctl.type) {
      case 20:
      case 14:
      case 12:
      case 3:
      case 2:
      case 0:
        return -2139389784;
      case 16:
        switch (CommandDispatcher.getCount(clearEntries(getCurrentView()))) {
          case 0:
            return -2140045291;
          case 1:
          default:
            return -2139881450;
          case 2:
            return -2139717609;
        }
      case 11:
      case 26:
        return CommandDispatcher.getLabelSlot(CommandDispatcher.getSelectedLabel());
      case 23:
      case 24:
        return CommandDispatcher.getLabelSlot(getCurrentLabel());
      case 8:
        return -2137751374;
      default:
        return 226;
    }
  }

  public static short getStatusValue(Node2 node) {
    if (node.shorts[7] != 0) {
      return ((Node2) node.slots[7]).shorts[6];
    }
    return ((Node2) node.slots[7]).shorts[5];
  }

  public static void moveToEvent(Descriptor desc, Node2 node) {
    if (node.kind != 143) {
      addEvent(desc, (Node2) node.slots[2]);
      CommandDispatcher.setPosition((int) desc.tileX, (int) desc.tileY, node);
      return;
    }
    moveToEvent(desc, clearEntries(node));
  }

  public static void bindEntry(Node2 node, Node2 other) {
    Node2 entry = (Node2) CommandDispatcher.getEntryAt((byte) -1, true, false, node);
    other.slots[0] = entry;
    int count = readCount(node);
    other.counters[0] = count;
    CommandDispatcher.setIndex(CommandDispatcher.readIndex(node), other);
  }

  /**
   * Each entry in data spans 8 shorts. The base cost sits at +2 when the slot is primary and
   * upgraded, and at +6 otherwise. The extra at +4 is added unless skipExtra is set. An index of
   * 65535 means no entry and costs 0.
   */
  private static int computeCost(
      SpriteSet set, short value, boolean skipExtra, boolean primary, boolean upgraded, Node2 node) {
    short[] data = set.data;
    int key = CommandDispatcher.lookupSlot(value, primary, node);
    int index = CommandDispatcher.findEntryIndex(key, node);
    if (index == 65535) {
      return 0;
    }
    int offset = index << 3;
    int cost;
    if (primary && upgraded) {
      cost = data[offset + 2];
    } else {
      cost = data[offset + 6];
    }
    if (!skipExtra) {
      cost += data[offset + 4];
    }
    return cost;
  }

  public static int getAvailable(Node2 node) {
    int amount = 0;
    Config self = getPlayerState();
    boolean inPlace = 1 == self.mode;
    if (inPlace || 2 == self.mode) {
      amount = computeYield(getCurrentView());
    }
    // The result never goes below 0. Yield is subtracted only in player modes 1 and 2.
    int after = node.counters[0] - amount;
    if (after < 0) {
      after = 0;
    }
    return after;
  }

  /**
   * lives == 5 is exempt. Each hit takes at most 250. Reaching 0 removes an entry and refills to
   * 200 only when the level is not 1 and the config is empty. Otherwise it refills to 50.
   */
  public static boolean decayHealth(int amount, Config config) {
    if (config.lives == 5) {
      return false;
    }
    if (amount > 250) {
      amount = 250;
    }
    config.maxValue -= amount;
    if (config.maxValue <= 0) {
      CommandDispatcher.removeAt(config.lives, config);
      config.maxValue =
          config.level != 1
              ? (CommandDispatcher.isEmpty(config) ? 200 : 50)
              : 50;
      return true;
    }
    return false;
  }

  public static void setSlot(int index, Node2 node) {
    ShapeData entry =
        (ShapeData)
            CommandDispatcher.getChildAt(8 + index, (Node2) ((Node2) node.slots[3]).slots[0]);
    assignEntry(entry, (Node2) node.slots[12]);
  }

  public static short getPortLength(Node2 node) {
    if (node.shorts[7] != 0) {
      return (short)
          (getRate(CommandDispatcher.findCandidate(node))
              - CommandDispatcher.getTopBound(CommandDispatcher.findBlock(node))
              + 1);
    } else {
      return (short)
          (CommandDispatcher.getLeftBound(CommandDispatcher.findCandidate(node))
              - CommandDispatcher.getBottomBound(CommandDispatcher.findBlock(node))
              + 1);
    }
  }

  private static short[] getBounds(Node2 node) {
    int[] genData = (int[]) node.slots[1];
    if ((byte) node.flags != 0) {
      return CommandDispatcher.packShorts(
          (short) (genData[0] + genData[4]),
          (short) (genData[1] + genData[5]),
          (short) (genData[2] + genData[6]),
          (short) (genData[3] + genData[7]));
    } else {
      return CommandDispatcher.packShorts(
          (short) genData[0], (short) genData[1], (short) genData[2], (short) genData[3]);
    }
  }

  /**
   * Scans a zero-terminated shorts array, so a code of 0 is never reported as found.
   */
  public static boolean containsCode(short code, Node2 node) {
    int index = 0;
    while (((ShapeData) node.slots[0]).shorts[index] != 0) {
      if (((ShapeData) node.slots[0]).shorts[index++] == code) {
        return true;
      }
    }
    return false;
  }

  public static void updateSize(int value, Node2 node) {
    Layer face = (Layer) node.slots[3];
    if (face != null) {
      // The value wraps around the layer's slot count, for example 7 with 5 slots gives 2. A count
      // of 0 would throw ArithmeticException. Nonzero shorts[3] and shorts[4] override the slot's
      // x and y.
      int index = value % face.count();
      node.counters[0] = index;
      short x = face.getSlotX(index);
      short y = face.getSlotY(index);
      if (node.shorts[3] != 0) {
        x = CommandDispatcher.getFirstFlag(node);
      }
      if (node.shorts[4] != 0) {
        y = getS(node);
      }
      setPair(x, y, node);
    }
  }

  /**
   * Splices node out of other's list, where slots[0] is the previous link. If node was the head,
   * other.slots[2] moves to the sibling after it. If node was the tail, other.slots[3] moves back
   * to prev.
   */
  public static void unlinkNode(Node2 node, Node2 other) {
    Node2 prev = (Node2) node.slots[0];
    Node2 found = CommandDispatcher.findNextSibling(node, other);
    if (prev == null) {
      other.slots[2] = found;
    }
    if (found != null) {
      found.slots[0] = prev;
    } else {
      other.slots[3] = prev;
    }
    node.slots[0] = null;
    clearSlots(node);
  }

  public static boolean isBlocked(int value, Node2 node) {
    Node2 target = activeView2Value(getCurrentView());
    int value2 = computeOffset(value, target);
    return !CommandDispatcher.isBusy(target)
        && (!CommandDispatcher.isTraversable(value2, target)
            || ((boolean[]) target.slots[1])[value2]);
  }

  /**
   * Only the ASCII letters A to Z (65..90) are shifted by 32 to lowercase. Every other code is
   * left unchanged.
   */
  public static void toLowerCase(ShapeData shape) {
    for (int length = CommandDispatcher.stringLength(shape.shorts), i = 0;
        i < length;
        i++) {
      short c = shape.shorts[i];
      if (c >= 65) {
        if (c <= 90) {
          shape.shorts[i] = (short) (c - 65 + 97);
        }
      }
    }
  }

  public static void resetNode(boolean flag, Node2 node) {
    node.slots[0] = null;
    node.counters[0] = -1;
    if ((Node2) node.slots[2] != null) {
      CommandDispatcher.releaseBuffers(node);
    }
    if (flag) {
      node.slots[2] = null;
    } else {
      node.slots[2] = null;
    }
  }

  public static int getLevel(Node2 node) {
    int layerRef = getKindOf(node);
    switch (CommandDispatcher.getCount(clearEntries(getCurrentView()))) {
      case 0:
        if (layerRef == 0) {
          return 0;
        } else if (layerRef == 3) {
          return 1;
        } else {
          return 2;
        }
      case 1:
        if (layerRef == 0) {
          return 0;
        } else if (layerRef == 3) {
          return 1;
        } else {
          return 2;
        }
      default:
        return 0;
      case 2:
        if (layerRef == 0) {
          return 0;
        } else if (layerRef == 3) {
          return 1;
        } else {
          return 2;
        }
    }
  }

  /**
   * Example: 50 percent gives 238*50/100 - 1 = 118. Integer division rounds down before the 1 is
   * subtracted.
   */
  public static void setCapacityFromPercent(int percent, Node2 node) {
    short reference = getRate((Node2) node.slots[11]);
    setBounds((short) (238 * percent / 100 - 1), reference, (Node2) node.slots[11]);
  }

  /**
   * Cells come in pairs, so pair 3 with index 1 reads child 7.
   */
  public static ShapeData getCell(Node2 node, byte pair, int index) {
    ShapeData cell =
        (ShapeData) CommandDispatcher.getChildAt(pair * 2 + index, (Node2) node.slots[0]);
    return cell;
  }

  private static Node2 runAndGet(byte code, Node2 node) {
    ((Action) node.slots[7]).code = code;
    CommandDispatcher.placeRectangle((Action) node.slots[7], node, (Node2) node.slots[0]);
    return (Node2) node.slots[0];
  }

  public static void updateScore(Slot slot) {
    short heights = slot.context.heights;
    short count = slot.context.count;
    // Example: count 2 and heights 3 give y = -8 + 24 + metrics and offset = 16 + 6 + sizes.
    slot.y = -4 * count + 8 * heights + CommandDispatcher.computeMetrics(slot);
    slot.offset = 8 * count + 2 * heights + computeSizes(slot);
  }

  /**
   * With flag set, bit 24 is turned on. Green is offset by +3 and blue by +1 before each channel
   * is masked into place.
   */
  public static int packColor(byte red, byte green, int blue, boolean flag) {
    int base = flag ? 16777216 : 0;
    int r = packBits(base, red, 16711680, 16);
    int g = packBits(r, green - -3, 65280, 8);
    int b = packBits(g, blue - -1, 255, 0);
    return b;
  }

  // Re-entrant lock shared by two threads; index 1 belongs to the game thread.
  public static void acquireLock() {
    Thread current = Thread.currentThread();
    int self = current == altState.gameThread ? 1 : 0;
    if (indexTable[self] <= 0) {
      int other = current == altState.gameThread ? 0 : 1;
      indexTable[self] = 1;
      // The flag must be set before the turn is handed over. If the order were reversed, both
      // threads could see the other as idle and enter together.
      counter = other;
      while (indexTable[other] > 0 && counter != self) {
        try {
          Thread.sleep(10L);
        } catch (InterruptedException ie) {
        }
      }
    } else {
      // The owning thread re-entered, so only its depth grows. The turn handshake is skipped
      // because this thread already holds the lock.
      indexTable[self]++;
    }
  }

  /**
   * Appends at counters[0] and advances it. Kind 114 sends the item to slots[17]. A full array
   * throws ArrayIndexOutOfBoundsException.
   */
  public static void addItem(Item item, Node2 node) {
    if (node.kind != 114) {
      ((Item[]) node.slots[0])[node.counters[0]++] = item;
    } else {
      addItem(item, (Node2) node.slots[17]);
    }
  }

  // Standard CRC-32 over data[offset .. offset + length).
  private static long crc32(byte[] data, int offset, int length) {
    long[] table = new long[256];
    for (int n = 0; n < 256; n++) {
      long c = n;
      for (int k = 0; k < 8; k++) {
        if ((c & 1L) != 0L) {
          c = 0xedb88320L ^ c >> 1;
        } else {
          c >>= 1;
        }
      }
      table[n] = c;
    }
    long crc = 4294967295L;
    for (int i = offset; i < length + offset; i++) {
      // data[i] is a signed byte, so values above 127 sign-extend. The final & 0xff still selects
      // the right table entry, since only the low 8 bits of the XOR matter.
      crc = table[(int) (crc ^ data[i]) & 0xff] ^ crc >> 8;
    }
    return crc ^ 0xffffffffL;
  }

  public static int sumCosts(byte code, Node2 node) {
    int total = 0;
    Node2 list = runAndGet(code, node);
    while (CommandDispatcher.hasNext(list)) {
      Descriptor desc = CommandDispatcher.nextEvent(list);
      total += priceOf(desc.rate, desc.amount) - desc.paid;
    }
    return total;
  }

  /**
   * The lock is held while the player is stopped. The finally block always releases it, even on
   * the early return or when stop() throws, and any Throwable from stop() is swallowed. shorts[0]
   * becomes 1 only when stop() returns normally.
   */
  public static void stopPlayer(Node2 node) {
    acquireLock();
    try {
      if (!isPlaying(node)) {
        return;
      } else {
        ((Player) ((Node2) node.slots[0]).slots[2]).stop();
        node.shorts[0] = 1;
      }
    } catch (Throwable localThrowable) {
    } finally {
      releaseCounter();
    }
  }

  public static void finishState(Node2 node) {
    if ((Node2) node.slots[8] != null) {
      node.counters[6] = ((Node2) node.slots[8]).counters[2];
      node.slots[8] = null;
    }
    releaseView(node);
  }

  private static boolean allMembersDone(Node2 node) {
    // All counters[0] members must pass, and slots[7] must also exist and pass.
    for (int i = 0; i < node.counters[0]; i++) if (!isPure(((Node2[]) node.slots[6])[i])) return false;
    if ((Node2) node.slots[7] != null && isPure((Node2) node.slots[7])) {
      return true;
    } else return false;
  }

  public static int countTransfers(Node2 node) {
    int count = 0;
    if (hasValidRange(node)) {
      int i;
      ShapeData values = CommandDispatcher.collectEntries(getMainNode());
      int key = indexTransForClass(node);
      // Each match is cleared from values, so the same entry is never counted twice. The count
      // stops at the chain length or at the first miss.
      for (int j = CommandDispatcher.countChain(node), k = 0; k < j; k++) {
        if ((i = indexOfValue(key, values)) < 0) break;
        else {
          count++;
          clearValue(i, values);
        }
      }
    }
    return count;
  }

  /**
   * Flags 4 and 5 always report 100. Otherwise the total unit count must be nonzero.
   */
  public static int getPercentage(Node2 node) {
    return ((byte) node.flags == 4 || (byte) node.flags == 5) ? 100
        : CommandDispatcher.getSummary(getCurrentView()).counters[2] * 100 / getTotalUnits(node);
  }

  public static boolean isPlaying(Node2 node) {
    Node2 playerJam = (Node2) node.slots[0];
    // The lock is taken only after the player reference is checked. Returning false early here
    // never touches indexTable.
    if (playerJam != null && (Player) playerJam.slots[2] != null) {
      acquireLock();
      boolean playing =
          playerJam != null && getPlayerStateValue(playerJam) == 400;
      releaseCounter();
      return playing;
    }
    return false;
  }

  /**
   * A null or failing root gives false without checking any children.
   */
  private static boolean allReady(Node2 node) {
    Node2 root = (Node2) node.slots[3];
    boolean loaded = root != null && isPure(root);
    for (int i = 0; i < node.counters[0] && loaded; i++) {
      if (!isPure(((Node2[]) node.slots[2])[i])) {
        return false;
      }
    }
    return loaded;
  }

  /**
   * Stored extents are relative: each counts from the origin in shorts[0] and shorts[1] up to the
   * given edge, inclusive.
   */
  public static void setBounds(short width, short height, Node2 node) {
    clearSlots(node);
    node.shorts[2] = (short) (width + 1 - node.shorts[0]);
    node.flag = (short) (height + 1 - node.shorts[1]);
    CommandDispatcher.refreshLayout(node);
    clearSlots(node);
  }

  public static void clearChildren(Node2 node) {
    int i;
    switch (node.kind) {
      case 142:
      case 156:
      case 104:
      case 125:
      case 110:
      case 149:
      case 74:
        break;
      case 96:
      case 133:
      case 92:
      case 129:
      case 146:
      case 152:
        clearSlots2((Node2) node.slots[9]);
        break;
      default:
        for (i = 0; i < node.counters[0]; i++) {
          clearSlots2(((Node2[]) node.slots[2])[i]);
        }
    }
  }

  public static void updateTimer(Config config) {
    config.info = computeLayout(config.source, config.target, config);
    // Info that is already in its ready state is dropped, so a non-null info always means work is
    // pending.
    if (config.info != null && CommandDispatcher.isReadyState(config.info)) {
      config.info = null;
    }
  }
}
