/**
 * Plain state holder. Its constructor sets type and depth, starts all four bounds at -1 and level
 * at 5, and leaves the other fields at their Java defaults.
 */
public final class Tracker {
	public byte type;
	public byte depth;
	public Node2 node;
	public int index;
	public short minY;
	public short minX;
	public short maxX;
	public short maxY;
	public boolean flagC;
	public byte level;
	public int stamp;
	public Slot bounds;
	public boolean flagE;
	public boolean flagJ;

	public Tracker(byte l, int depth) {
		minY = -1;
		minX = -1;
		maxX = -1;
		maxY = -1;
		level = 5;
		type = l;
		this.depth = (byte) depth;
	}
}
