/**
 * Holds node references for one kind: kind 0 creates a footer node, kind 1 creates nothing, and
 * any other kind creates a body node.
 */
public final class Holder
{
	public Node2 node;
	public byte kind;

	public Node2 body;

	public SpriteSet list;

    public Node2 header;

	public Node2 footer;

	public Holder( int type )
	{
		kind = (byte) type;

		switch (type)
		{
			case 1:
				break;
			case 0:
                footer = new Node2( 109 );
				break;
			default:
                body = new Node2( 47 );
				break;
		}
	}
}
