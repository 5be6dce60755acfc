/**
 * Records a controller type. Only type 16 does work here: it sets state from the entity found at
 * the position in counters 1 and 2 of the node in slot 4 of the active view.
 */
public final class Controller
{
	public byte type;

	public byte state;
    public Node2 first;

    public Node2 second;

    public int value;

    public Task firstTask;

    public Task secondTask;


	public Controller(int type)
    {
        this.type = (byte) type;

        switch ( type )
		{
			case 29:
			case 27:
			case 15:
				break;
			case 16:
				state = -1;

                Node2 L = (Node2) BytecodeRewriter.getActiveView().slots[ 4 ];

                state = CommandDispatcher.positionParts( BytecodeRewriter.findEntityAt( L.counters[ 1 ], L.counters[ 2 ], BytecodeRewriter.countEntries( BytecodeRewriter.getActiveView() ) ) );

				break;
			case 1:
				break;
		}
	}
}
