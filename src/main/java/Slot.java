/**
 * Binds a Tracker context to a newly created view node. Kind 0, kind 1 and every other kind do the
 * same at construction and record the kind.
 */
public final class Slot
{
	public byte kind;

    public Node2 view;

	public Tracker context;

	public int index, x, y, width, height;

    public Node2 target;

	public int count;
	public int offset;


	public Slot( Tracker node, int type )
	{
		kind = (byte) type;

		switch (type)
		{
			default:
			case 1:
				context = node;
                view = new Node2( 84 );
				break;
			case 0:
				context = node;
                view = new Node2( 84 );
				break;
		}
	}
}
