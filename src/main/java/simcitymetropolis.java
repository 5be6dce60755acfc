/*
 * MIDlet lifecycle plus the game loop thread. The first start builds the view nodes, a 240 by 320
 * render context and the root node, then starts the thread. Later starts shift startTime past the
 * pause and may pass command 4 to applyCommand. The thread creates the canvas, then every 10 ms
 * drains queued input events and advances the current node with elapsed and per-frame time. It
 * also repaints when dirty regions exist and loads pending items. Event handling, updates and
 * painting share the lock on BytecodeRewriter.cachedObject, and queue edits also lock eventQueue.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class simcitymetropolis extends MIDlet implements Runnable
{
	/**
	 * The millisecond origin of game time, truncated to int; startApp moves it forward by each
	 * pause so paused time is not counted.
	 */
	public int startTime = (int) System.currentTimeMillis();
	/**
	 * -1 while running; otherwise the loop uses it in place of the current time, which freezes
	 * game time.
	 */
	public int pauseTime;
	/**
	 * Up to eight events, each with a command in the high 32 bits and a key code in the low 32;
	 * queueSize counts the used entries from index 0.
	 */
	public long[] eventQueue;
	public int queueSize;
	/**
	 * Setting this stops the drain early; the loop resets it to false after each drain.
	 */
	public boolean queueDrained;

	public String text;

	public volatile boolean destroyed;
	public volatile boolean suspended;
	public boolean pendingLoad;

	/**
	 * Set by command 4 when a suspension ends; the next paint clears it.
	 */
	public boolean loaded;

	public Thread gameThread;

	/**
	 * True until the game thread runs; startGame builds the game only while this is true and no
	 * thread exists.
	 */
	public boolean firstStart;

	public int lastPaintTime;
	public boolean reloadFlag, busy, needsRestore;
	public boolean autoSave;
	public int mode;
	public boolean resumePending;


	public simcitymetropolis()
	{
		pauseTime = -1;
		eventQueue = new long[8];
		queueDrained = false;
		autoSave = false;
		text = "";
		loaded = false;
		resumePending = false;

		mode = -1;

		firstStart = true;

		BytecodeRewriter.altState = this;
		// These statics must be set before the canvas or any event handler reads
		// BytecodeRewriter.city.
		BytecodeRewriter.city = this;
	}


	public final void startApp()
	{
		if ( pauseTime != -1 )
		{
			// Example: pausing at 5000 and resuming at 8000 moves startTime forward 3000, so game
			// time continues where it stopped.
			startTime += ( (int) System.currentTimeMillis() ) - pauseTime;
			pauseTime = -1;
		}

		startGame();
	}

	public final void startGame()
	{
		if ( gameThread != null || !firstStart )
		{
			if ( needsRestore || suspended )
			{
				// Once the game has started, a call only resumes, sending command 4 when a restore
				// is needed or the game is suspended.
				BytecodeRewriter.applyCommand( -1, 4, this );
			}
			return;
		}

		gameThread = new Thread( this );

        BytecodeRewriter.activeView2 = new Node2( 94 );
		// The MIDlet is stored in slot 5 before the other nodes are built.
		BytecodeRewriter.activeView2.slots[ 5 ] = this;
		// The sound manager registers itself in activeView2.slots[3]; the registry's sound switch
		// (kind 176) reads it there while the root is built.
		new Node2( 55 );

		BytecodeRewriter.context = null;
		BytecodeRewriter.context = ( new Renderer(new int[]{ 240, 320, 24 } ) );

		BytecodeRewriter.rootNode = new Node2( 89 );
		// The root's ticker runs the boot steps (the root's update) and the screen manager.
		BytecodeRewriter.addToMenu( BytecodeRewriter.rootNode );
		BytecodeRewriter.addToMenu( (Node2) ( (Node2) BytecodeRewriter.rootNode.slots[ 10 ] ).slots[ 15 ] );

		// The thread starts last, so it finds the context and root node ready.
		gameThread.start();
	}

	public final void pauseApp()
	{
		CommandDispatcher.updateTimer( this );
	}

	public final void destroyApp(boolean unconditional)
	{
		if (!destroyed)
		{
			destroyed = true;
			// The destroyed flag makes the stop run only once, and the loop ends at its next
			// check.
			CommandDispatcher.stopPlayback( BytecodeRewriter.rootNode );
		}
	}

	public void run()
	{
		BytecodeRewriter.activeView = new GameCanvas();
		// Painting stays disabled until the loop's first update sets enabled.
		BytecodeRewriter.enabled = false;
		Display.getDisplay( this ).setCurrent( BytecodeRewriter.activeView );

		firstStart = false;

		while (! destroyed)
		{
			try
			{
				Thread.sleep( 0x0A );	// 10 ms.
			}
			catch ( Exception ignored )
			{
			}


			long[] queue1;
			int command, code;

			synchronized ( BytecodeRewriter.cachedObject )
			{
				// Events are taken oldest first; setting queueDrained leaves the rest for the next
				// pass.
				while (queueSize > 0 && !queueDrained)
				{
					synchronized (eventQueue)
					{
						queue1 = eventQueue;

						// low word: key code, high word: command
						final long event = queue1[0];

						code = (int) ( event & 0xFFFFFFFF );
						// Example: command 1 with key code 50 is stored as 0x0000000100000032.
						command = (int) ( ( event >> 0x20 ) & 0xFFFFFFFF );

						if (queueSize > 1)
						{
							// The whole array shifts down by one, not just the used entries; a
							// single event needs no shift.
							for (int i = 0; i < eventQueue.length - 1; i++)
							{
								queue1[ i ] = queue1[ i + 1 ];
							}
						}

						--queueSize;
					}

					
					switch (command)
					{
						// Command 4 resumes: it resets the repaint timer and, if suspended, clears
						// the playfield, links the shared node with reloadFlag and sets loaded so
						// the next paint finishes the reload.
						case 4:
							lastPaintTime = (int) ( ( System.currentTimeMillis() ) );
							busy = false;

							if (suspended)
							{
								BytecodeRewriter.clearSlots( (Node2) BytecodeRewriter.activeView2.slots[ 0 ] );

								final Node2 current = (Node2) BytecodeRewriter.activeView2.slots[ 0 ];

								if (current.flags[ 7 ] != 0)
								{
									BytecodeRewriter.clearSlots( current );
									BytecodeRewriter.setFlagState( false, current );
								}

								Node2 node = CommandDispatcher.getSharedNode();
								BytecodeRewriter.linkNode( reloadFlag, node );

								try
								{
									Thread.sleep( 1 );
								}
								catch (InterruptedException ignored)
								{
								}

								suspended = false;
								loaded = true;
							}

							break;

						case 1:
							BytecodeRewriter.toggleSelection( BytecodeRewriter.mapKey(code, BytecodeRewriter.activeView), true, BytecodeRewriter.rootNode );	// process key release event on current canvas
							break;

						case 0:
							final int action = BytecodeRewriter.mapKey(code, BytecodeRewriter.activeView);
							// A press that maps to the action already held in rootNode.counters[1]
							// is ignored.
							if (BytecodeRewriter.rootNode.counters[1] == action)
							{
								break;
							}

							BytecodeRewriter.matchKeys( action );
							BytecodeRewriter.toggleSelection( action, false, BytecodeRewriter.rootNode );	// process key press event on current canvas
							break;
							
						case 2:
							// Command 2 suspends, and later passes skip updates until command 4
							// arrives.
							needsRestore = false;
							suspended = true;

							final Node2 playfield = (Node2)BytecodeRewriter.activeView2.slots[ 0 ];

							// The playfield is switched on only if flags[7] is zero; command 4
							// switches it off only if flags[7] is nonzero.
							if (playfield.flags[ 7 ] == 0)
							{
								BytecodeRewriter.clearSlots( playfield );
								BytecodeRewriter.setFlagState( true, playfield);
							}

							pendingLoad = true;
					}
				}

				queueDrained = false;
			}

			// A resume requested by hideNotify runs only once the canvas is visible again.
			if ( resumePending && (( (Displayable) BytecodeRewriter.activeView) ).isShown())
			{
				resumePending = false;
				startApp();
			}

			// While suspended, no update, repaint or pending load happens, but events keep being
			// drained.
			if (suspended)
			{
				continue;
			}


			final int currentTime = (int) ( ( System.currentTimeMillis() ) );

			int delta;
			synchronized ( BytecodeRewriter.cachedObject )
			{
				final GameCanvas c = BytecodeRewriter.activeView;


				// Game time in milliseconds since startTime, frozen at pauseTime while paused.
				delta = pauseTime == -1 ? ( ( (int) ( ( System.currentTimeMillis() ) ) ) - startTime ) : ( pauseTime - startTime );


				final Node2 node = CommandDispatcher.getCurrentNode();


				// Despite the name, this is milliseconds since the last update; for example, delta
				// 1040 after 1000 gives 40.
				int skippedFrames = delta - c.frameCounter;

				int state = node.counters[1];
				int broadcastDelay = node.counters[0];

				// A nonzero counters[1] is a state to broadcast, and counters[0] accumulates time
				// toward it. The value 0x7FFFFFFF restarts the count at -0x15E, so the first
				// broadcast comes after more than 350 + 150 = 500 ms. Later ones come each time
				// more than 150 ms add up.
				if ( state != 0 )
				{
					if (broadcastDelay == 0x7FFFFFFF)
					{
						broadcastDelay = -0x15E;
					}
					else
					{
						broadcastDelay += skippedFrames;

						if (broadcastDelay > 0x96)
						{
							final Node2 universeNode = (Node2) node.slots[4];
							CommandDispatcher.dispatchCommand( (Node2)node.slots[4], -0x77, BytecodeRewriter.mapValue( state, node ), universeNode);
							broadcastDelay = 0;
						}
					}
				}
				node.counters[0] = broadcastDelay;


				((Node2) node.slots[6]).update( delta, skippedFrames);


				// Storing delta makes the next frame's step the time since this update.
				c.frameCounter = delta;


				BytecodeRewriter.enabled = true;
			}

			if (destroyed)
			{
				return;
			}


			// For 2000 ms after the last command 4, enabled is forced on and the current node's
			// slots are cleared every frame.
			if (( currentTime - lastPaintTime ) < 0x7D0)
			{
				BytecodeRewriter.enabled = true;
				BytecodeRewriter.clearSlots( CommandDispatcher.getCurrentNode() );
			}

			// A paint is requested only when enabled and dirty regions exist. serviceRepaints
			// waits for paint, which needs cachedObject, so it is called outside that lock.
			if (BytecodeRewriter.enabled && BytecodeRewriter.context.area > 0)
			{
				( (Canvas) BytecodeRewriter.activeView).repaint();

				try
				{
					( (Canvas) BytecodeRewriter.activeView).serviceRepaints();
				}
				catch ( Exception ignored )
				{
				}
			}

			synchronized ( BytecodeRewriter.cachedObject )
			{
				Vector pendingUpdateItems = (Vector) BytecodeRewriter.activeView2.slots[4];

				// finish pending items in order, stopping at the first one that is not done
				while (! pendingUpdateItems.isEmpty())
				{
					// load is called on the head item each frame until isPure reports it clean;
					// only then is it removed and the next item tried in the same frame.
					Node2 item = (Node2) pendingUpdateItems.elementAt( 0 );
					BytecodeRewriter.load( item );
					boolean isClean = BytecodeRewriter.isPure( item );

					if (!isClean)
					{
						break;
					}

					pendingUpdateItems.removeElement( item );
				}
			}
		}
	}


}
