/*
 * hideNotify records the pause with updateTimer and flags a pending resume, which the game loop
 * runs once the canvas is shown again. showNotify restarts the MIDlet and clears the playfield
 * slots. Key presses and releases go to applyCommand with commands 0 and 1, which the game loop
 * later reads back. paint runs under the lock on BytecodeRewriter.cachedObject, the same lock the
 * game loop holds while it updates, so drawing and updating never interleave. It merges the
 * context's dirty rectangles, renders once per remaining rectangle with the clip narrowed to it,
 * then empties the list.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
	Full-screen canvas that forwards key, visibility and paint events to the game.
*/

public final class GameCanvas extends Canvas
{
	public boolean initialized; // bounds are read on the first paint
	/**
	 * These are copied once from context.bounds on the first paint and reused on every paint as
	 * the rectangle passed to drawRegion.
	 */
	public short clipX, clipY;
	public short clipWidth, clipHeight;
	/**
	 * Holds the elapsed game time in milliseconds at the last update; the game loop subtracts it
	 * from the current elapsed time to get the frame's time step.
	 */
	public int frameCounter;

	/**
	 * The context must already exist when the canvas is built; startGame creates it before
	 * starting the thread that constructs the canvas.
	 */
	public Renderer renderer;




	public GameCanvas()
	{
		setFullScreenMode(true);
		renderer = (Renderer) BytecodeRewriter.context;
	}


	public final void hideNotify()
	{
		// updateTimer records the pause, and resumePending makes the game loop call startApp again
		// once this canvas is visible.
		CommandDispatcher.updateTimer( BytecodeRewriter.city );
		BytecodeRewriter.city.resumePending = true;
	}

	public final void showNotify()
	{
		// startApp first moves startTime past the paused interval. After the first start it only
		// passes command 4 to applyCommand when a restore is needed.
		BytecodeRewriter.city.startApp();

		BytecodeRewriter.clearSlots( (Node2) BytecodeRewriter.activeView2.slots[ 0 ] );
	}

	public final void sizeChanged(int w, int h)
	{
	}


	public final void keyPressed(int k)
	{
		// Command 0 marks a press; the game loop maps the code and ignores it if it matches the
		// action in rootNode.counters[1].
		BytecodeRewriter.applyCommand( k, 0, BytecodeRewriter.city );
	}

	public final void keyReleased(int k)
	{
		// Command 1 marks a release.
		BytecodeRewriter.applyCommand( k, 1, BytecodeRewriter.city );
	}


	public final void paint(Graphics g)
	{
		// The lock is held for the whole redraw so the game thread cannot change the dirty list or
		// the scene while it is read.
		synchronized (BytecodeRewriter.cachedObject)
		{
			if (!initialized)
			{
				clipX 			= BytecodeRewriter.context.bounds[0];
				clipY 			= BytecodeRewriter.context.bounds[1];
				clipWidth 		= BytecodeRewriter.context.bounds[2];
				clipHeight 		= BytecodeRewriter.context.bounds[3];

				initialized = true;
			}


			// This runs before graphics is assigned, so the renderer still holds the previous
			// paint's Graphics, or null on the first paint.
			CommandDispatcher.drawRegion( clipX, clipY, clipWidth, clipHeight, renderer );

			renderer.graphics = g;

			// area is reset before the rectangle is placed so the full-screen entry replaces any
			// old ones; for the context from startGame that rectangle is 240 by 320.
			if (!BytecodeRewriter.context.dirtyFlag)
			{
				BytecodeRewriter.context.area = 0;

				// no tracked regions: mark the whole screen
				CommandDispatcher.placeRectangle(
				(short) 0,
				(short) 0,
				(short) BytecodeRewriter.context.clipData[0],
				(short) BytecodeRewriter.context.clipData[1],
				BytecodeRewriter.context
						 );
			}


			// rowSpans is used as each rectangle's area and is shifted and updated in step with
			// the four edge arrays.
			int[] regionSizes = BytecodeRewriter.context.rowSpans;

			// merge two dirty rectangles when their bounding box wastes little area
			for (int i = 0; i < BytecodeRewriter.context.area - 1; i++)
			{
				short rectangleLeft 	= BytecodeRewriter.context.dirtyLeft[ i ];
				short rectangleTop 		= BytecodeRewriter.context.dirtyTop[ i ];
				short rectangleWidth 	= BytecodeRewriter.context.dirtyWidth[ i ];
				short rectangleHeight 	= BytecodeRewriter.context.dirtyHeight[ i ];

				for (int j = i + 1; j < BytecodeRewriter.context.area; j++)
				{
					final short nextLeft 	= BytecodeRewriter.context.dirtyLeft[ j ];
					final short nextTop 	= BytecodeRewriter.context.dirtyTop[ j ];
					final short nextWidth 	= BytecodeRewriter.context.dirtyWidth[ j ];
					final short nextHeight 	= BytecodeRewriter.context.dirtyHeight[ j ];

					final short maxLeft 	  	= rectangleLeft < nextLeft ? rectangleLeft : nextLeft;
					final short maxTop 			= rectangleTop < nextTop ? rectangleTop : nextTop;

					final short rectangleRight 	= (short) (rectangleLeft + rectangleWidth);
					final short nextRight 	  	= (short) (nextLeft + nextWidth);

					final short maxRight 	  = rectangleRight > nextRight ? rectangleRight : nextRight;
					final short maxWidth 	  = (short) (maxRight - maxLeft);

					final short rectangleBottom = (short) (rectangleTop + rectangleHeight);
					final short nextBottom 	  	= (short) (nextTop + nextHeight);

					final short maxBottom 	= rectangleBottom > nextBottom ? rectangleBottom : nextBottom;
					final short maxHeight 	= (short) (maxBottom - maxTop);

					final int regionFill = maxWidth * maxHeight;

					// Two rectangles merge when their bounding box exceeds their two areas by at
					// most context.count, which the Layer constructor sets to params[0]. Example:
					// 10x10 at (0,0) and 10x10 at (12,0) give a 22x10 box, and 220 - 200 = 20 is
					// at most 240, so they merge. Overlapping rectangles count their shared area
					// twice, which makes them merge more easily.
					if ( regionFill - ( regionSizes[ i ] + regionSizes[ j ] ) <= BytecodeRewriter.context.count )
					{
						BytecodeRewriter.context.dirtyLeft[ i ] 	  = maxLeft;
						BytecodeRewriter.context.dirtyTop[ i ] 	  = maxTop;
						BytecodeRewriter.context.dirtyWidth[ i ] = maxWidth;
						BytecodeRewriter.context.dirtyHeight[ i ] 	 = maxHeight;

						// Storing the box's area keeps later comparisons against the grown
						// rectangle correct.
						regionSizes[ i ] = regionFill;

						// delete j
						for (int k = j + 1; k < BytecodeRewriter.context.area; k++)
						{
							BytecodeRewriter.context.dirtyLeft[ k - 1 ] 		 = BytecodeRewriter.context.dirtyLeft[ k ];
							BytecodeRewriter.context.dirtyTop[ k - 1 ] 		 = BytecodeRewriter.context.dirtyTop[ k ];
							BytecodeRewriter.context.dirtyWidth[ k - 1 ]  = BytecodeRewriter.context.dirtyWidth[ k ];
							BytecodeRewriter.context.dirtyHeight[ k - 1 ]  	 = BytecodeRewriter.context.dirtyHeight[ k ];

							regionSizes[ k - 1 ] = regionSizes[ k ];
						}

						// The merged rectangle is reloaded so the remaining candidates are
						// compared against the grown box.
						rectangleLeft 	= BytecodeRewriter.context.dirtyLeft[ i ];
						rectangleTop 	= BytecodeRewriter.context.dirtyTop[ i ];
						rectangleWidth 	= BytecodeRewriter.context.dirtyWidth[ i ];
						rectangleHeight = BytecodeRewriter.context.dirtyHeight[ i ];

						--BytecodeRewriter.context.area;
						// j is decremented because the next rectangle has just shifted into slot
						// j.
						--j;
					}
				}
			}


			// index now walks the merged list and is set back to -1 when the walk ends.
			BytecodeRewriter.context.index = 0;

			// put in a local variable - for faster access
			final short initialX = BytecodeRewriter.context.clipLeft;
			final short initialY = BytecodeRewriter.context.clipTop;
			final short initialWidth = BytecodeRewriter.context.clipW;
			final short initialHeight = BytecodeRewriter.context.clipH;
			// Each pass intersects the current clip with one dirty rectangle, renders if anything
			// is left, then passes the saved initial clip to drawRegion.
			while (true)
			{
				final boolean newRectangle;

				if (BytecodeRewriter.context.index < BytecodeRewriter.context.area)
				{
					newRectangle = true;

					final short left 	= BytecodeRewriter.context.dirtyLeft[ BytecodeRewriter.context.index ];
					final short top 	= BytecodeRewriter.context.dirtyTop[ BytecodeRewriter.context.index ];

					// intersect the current clip with the rectangle
					final int right = left + BytecodeRewriter.context.dirtyWidth[ BytecodeRewriter.context.index ];
					// Despite their names, width and height here are the right and bottom edges of
					// the current clip.
					final int width = BytecodeRewriter.context.clipLeft + BytecodeRewriter.context.clipW;
					final int bottom = top + BytecodeRewriter.context.dirtyHeight[ BytecodeRewriter.context.index ];
					final int height = BytecodeRewriter.context.clipTop + BytecodeRewriter.context.clipH;

					if (left > BytecodeRewriter.context.clipLeft)
					{
						BytecodeRewriter.context.clipLeft = left;
					}

					if (top > BytecodeRewriter.context.clipTop)
					{
						BytecodeRewriter.context.clipTop = top;
					}

					// Example: a clip of 0,0,240,320 and a rectangle of 10,20,50,30 give clipLeft
					// 10, clipTop 20, clipW min(60,240)-10 = 50 and clipH min(50,320)-20 = 30. A
					// disjoint rectangle yields a zero or negative size.
					BytecodeRewriter.context.clipW = (short) ( (right < width ? right : width) - BytecodeRewriter.context.clipLeft);
					BytecodeRewriter.context.clipH = (short) ( (bottom < height ? bottom : height) - BytecodeRewriter.context.clipTop);

					++BytecodeRewriter.context.index;
				}
				else
				{
					newRectangle = false;
				}

				if (!newRectangle)
				{
					// Emptying the list after the last rectangle means the next frame starts with
					// no dirty regions.
					BytecodeRewriter.context.index = -1;
					BytecodeRewriter.context.area = 0;
					break;
				}

				// A rectangle that lies outside the clip is skipped instead of rendered.
				if (BytecodeRewriter.context.clipW > 0 && BytecodeRewriter.context.clipH > 0)
				{
					CommandDispatcher.render(BytecodeRewriter.context, CommandDispatcher.getCurrentNode());
				}
				CommandDispatcher.drawRegion( initialX, initialY, initialWidth, initialHeight, BytecodeRewriter.context );
			}
		}


		// paint ends with enabled cleared. Only when the game loop has just finished a resume
		// (loaded set by command 4) is it turned back on and the playfield slots cleared, and
		// loaded is reset so this happens only once.
		BytecodeRewriter.enabled = false;

		if (BytecodeRewriter.city.loaded)
		{
			BytecodeRewriter.enabled = true;
			BytecodeRewriter.clearSlots( (Node2) BytecodeRewriter.activeView2.slots[0] );

			BytecodeRewriter.city.loaded = false;
		}
	}
}
