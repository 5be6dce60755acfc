/**
 * Holds two node references and a kind byte; construction only records the kind.
 */
public final class Pair
{
	public byte kind;

	public Node2 first;

	public Node2 second;

	public Pair(int size)
	{
		kind = (byte) size;

		switch ( size )
		{
			default:
			case 1:
				break;
		}
	}
}
