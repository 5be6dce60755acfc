/**
 * Plain record of a placed entry. One constructor sets the position (colX, rowY), slot and style;
 * another sets the position, slot, node and flags. The copy constructor carries over only the
 * position, node, rowX, flags, style and group, while the other fields keep their Java defaults.
 */
public final class Descriptor {
	public byte state, hold, kind, level, category, type, variant;
	public int ticks, rate, amount, paid, size;
	public short typeId, value, primary, secondary;

	public byte slot;
	public short colX;
	public short rowY;
	public short rowX;
	public byte group;
	public byte style;
	public Node2 node;
	public byte flags;

	public Descriptor(byte style, int x, int y, int slot) {
		this.colX = (short) x;
		this.rowY = (short) y;
		this.slot = (byte) slot;
		this.style = style;
	}

	public Descriptor(Node2 node, byte flags, int x, int y, int slot) {
		this.style = 0;
		this.colX = (short) x;
		this.rowY = (short) y;
		this.slot = (byte) slot;
		this.node = node;
		this.flags = flags;
	}

	/**
	 * Makes a copy of every field from template except slot, which is replaced; node is shared and
	 * not copied.
	 */
	public Descriptor(Descriptor template, int slot) {
		colX = template.colX;
		rowY = template.rowY;
		this.slot = (byte) slot;
		node = template.node;
		rowX = template.rowX;
		flags = template.flags;
		style = template.style;
		group = template.group;
	}
}
