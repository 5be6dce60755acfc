/**
 * Stores layout limits by kind. Every kind gets a limit of 0x15 and no slots; kind 7 also fills a
 * 3-by-3 byte grid whose grid[1] entries are all zero.
 */
public final class Layout
{
	public byte kind;

	public int index;

	public int offset;

	public int size;

	public int[] slots;

	public int limit;

	public boolean dirty;
	
	public byte[][] grid;


	public Layout(int length)
	{
		kind = (byte) length;

		switch (length)
		{
			case 7:
				slots = null;
				limit = 0x15;
				grid = new byte[ 0x3 ][ 0x3 ];
				grid[0][0] = 0x10;
				grid[1][0] = 0x0;
				grid[2][0] = 0xA;
				grid[0][1] = 0x23;
				grid[1][1] = 0x0;
				grid[2][1] = 0xC;
				grid[0][2] = 0x18;
				grid[1][2] = 0x0;
				grid[2][2] = 0x13;
				break;
			default:
			case 0:
			case 1:
				slots = null;
				limit = 0x15;
		}
	}
}
