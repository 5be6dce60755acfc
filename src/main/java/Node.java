/**
 * A singly linked list cell pairing a Descriptor with the next cell.
 */
public final class Node
{
	public Descriptor item;

	public Node next;

	public Node( Descriptor n, Node nx )
	{
		item = n;
		next = nx;
	}
}
