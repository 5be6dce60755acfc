/**
 * Records a kind and two bytes: kind 0 sets both to 9, and kind 6 sets second to 4.
 */
public final class Palette
{
	public byte first;
	public byte kind;
	public byte second;


	public Palette(int size)
	{
		kind = (byte) size;


		switch (size)
		{
			case 0:
				first = 0x9;
				second = 0x9;
				break;
			case 6:
				second = 0x4;
				break;
			case 1:
				break;
		}
	}
}
