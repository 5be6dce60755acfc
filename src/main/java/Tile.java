/**
 * Stores a depth for every direction kind. Kind 2 also sets count and cursor to -1; kinds other
 * than 1 and 2 take active from the low bit of nextRandom and set mode to 0.
 */
public final class Tile
{
	public int value;
	public byte kind;

	public byte mode;

	public boolean active;

	public int depth;
	public int count;
	public int cursor;
	public Node2 owner;


	public Tile( int numTileTypes, int direction )
	{
		kind = (byte) direction;

		switch ( direction )
		{
			case 2:
				depth = numTileTypes;
				count = -1;
				cursor = -1;
				break;
			case 1:
				depth = numTileTypes;
				break;
			default:
				depth = numTileTypes;

				active = ( ( CommandDispatcher.nextRandom( false ) & 1 ) == 0 );
				mode = 0;
				break;
		}
	}
}
