/*
 * Builds and holds the static brick grid. createLevel fills every cell and sums the hits into
 * brickCount. drawBricks paints each brick, and findBrick maps ball corners to grid cells.
 * createLevel must run first, or the array cells are null.
 */
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Level {
	public static int columns = 6;
	public static int rows = 4;
	public static int brickCount;
	/**
	 * Sized once when the class loads; changing rows or columns later does not resize it.
	 */
	public static Brick[][] bricks = new Brick[rows][columns];
	
	public static void createLevel(int pattern) {
		int symbolLevel = 1;
		Random random = new Random();
		random.setSeed((new Date()).getTime());
		brickCount = 0;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				int style;
				int hits;
				if (pattern == symbolLevel) {
					style = Brick.STYLE_SYMBOL; hits = 1;
				} else {
					// Picks a style from 1 to 6. Only symbol bricks get 1 to 3 hits; every other
					// style takes one.
					style = (Math.abs(random.nextInt()) % 6) + 1;
					if (style == Brick.STYLE_SYMBOL)
						hits = (Math.abs(random.nextInt()) % 3) + 1;
					else
						hits = 1;					
				}
				// Cells are 16 pixels apart across and 6 down, offset 2 pixels up and left from
				// the board's top-left corner.
				Brick b = new Brick((Brick.brickWidth + 1) * c
						+ BrickCanvas.boardLeft - 2,
						Brick.rowHeight * r + BrickCanvas.boardTop - 2,
						style, hits);
				bricks[r][c] = b;
				// brickCount is the total number of hits needed to clear the level.
				brickCount += hits;
			}
		}
	}
	
	public static void drawBricks(Graphics g) {
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				bricks[r][c].draw(g);
			}
		}
	}

	public static Brick findBrick(Ball ball) {
		int ballLeft = ball.x - 2;
		int ballTop = ball.y - 2;
		
		// Turns pixels into a cell without subtracting the board offset. For example, ball.x 34
		// gives ballLeft 32 and col 2.
		int col = ballLeft / (Brick.brickWidth + 1);
		int row = ballTop / Brick.rowHeight;
		if (col < columns && row < rows && row > -1) {
			if (bricks[row][col].hits > 0)
				return bricks[row][col];
		}
		
		// If the top-left corner hits nothing, the bottom-right corner is checked next.
		ballLeft = ball.right - 2;
		ballTop = ball.bottom - 2;

		col = ballLeft / (Brick.brickWidth + 1);
		row = ballTop / Brick.rowHeight;
		if (col < columns && row < rows && row > -1) {
			if (bricks[row][col].hits > 0)
				return bricks[row][col];
		}
		
		return null;
	}
}
