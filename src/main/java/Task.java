/**
 * Per-task state whose table is set up by CommandDispatcher.initTable, with argument 36 for task
 * id 0 and 8 for every other id.
 */
public final class Task
{
	public int count, picks;
	public int[] indices;
	public byte kind;

	public Node2 target;

	public int timer;

	public int delay;

	public int[] values;

    public Node2 link;

	public ShapeData data;

	public Tile step;

    public ShapeData shape;
    public int score;


	public Task( int taskId )
	{
		kind = (byte) taskId;

		switch (taskId)
		{
			default:
				CommandDispatcher.initTable( 8, this );
			break;
			case 0:
				CommandDispatcher.initTable( 36, this );
		}
	}
}
