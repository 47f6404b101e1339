/*
 * A single brick with a position, a style and the hits left. draw paints it in its style, or
 * paints over it in white once hits reaches zero. bounce uses up a hit and turns the ball away
 * along the axis where it went in least. right and bottom are fixed when the brick is built, from
 * brickWidth at that moment.
 */
import javax.microedition.lcdui.Graphics;

public class Brick {
	public static final int rowHeight = 6;
	
	public static final int STYLE_SYMBOL = 1;
	public static final int STYLE_STRIPED = 2;
	public static final int STYLE_PLAIN = 3;
	public static final int STYLE_SHORT_LINE = 4;
	public static final int STYLE_LONG_LINE = 5;
	public static final int STYLE_CIRCLE = 6;
	
	/**
	 * Not final. Level uses brickWidth + 1 as the column pitch, so changing it moves bricks built
	 * afterwards.
	 */
	public static int brickWidth = 15;
	public final static int BRICK_HEIGHT = 5;
	public final static int DOUBLE_HITS = 2;
	public int x, y;
	public int right, bottom;
	public int hits;
	public int style;
	
	public Brick(int x, int y, int style, int hits) {
		this.x = x;
		this.y = y;
		this.right = this.x + brickWidth;
		this.bottom = this.y + BRICK_HEIGHT;
		this.style = style;
		this.hits = hits;
	}
	
	private void erase(Graphics g) {
		g.setColor(0x00FFFFFF);
		// Covers brickWidth + 1 by rowHeight pixels, the 16 by 6 area that drawRect(x, y, 15, 5)
		// outlines.
		g.fillRect(x, y, brickWidth + 1, rowHeight);
	}

	private void drawBrick(Graphics g) {
		int midX = x + brickWidth / 2;
		int midY = y + 2;
		g.setColor(0);
		// Symbol bricks show their hits left as slashes: three at 3, two at 2, none at 1. draw
		// does not clear first, so the white lines paint over the strokes left from the higher
		// count.
		if (style == STYLE_SYMBOL) {
			if (hits == 3) {
				g.drawRect(x, y, brickWidth, BRICK_HEIGHT);
				g.drawLine(midX + 2, midY - 1, midX + 4, midY + 1);
				g.drawLine(midX - 1, midY - 1, midX + 1, midY + 1);
				g.drawLine(midX - 4, midY - 1, midX - 2, midY + 1);
			} else if (hits == DOUBLE_HITS) {
				g.drawRect(x, y, brickWidth, BRICK_HEIGHT);
				g.drawLine(midX - 3, midY - 1, midX - 1, midY + 1);
				g.drawLine(midX, midY - 1, midX + 2, midY + 1);
				g.setColor(0x00FFFFFF);
				g.drawLine(midX + 2, midY - 1, midX + 4, midY + 1);
				g.drawLine(midX - 1, midY - 1, midX + 1, midY + 1);
				g.drawLine(midX - 4, midY - 1, midX - 2, midY + 1);
			} else {
				g.drawRect(x, y, brickWidth, BRICK_HEIGHT);
				g.setColor(0x00FFFFFF);			
				g.drawLine(midX - 3, midY - 1, midX - 1, midY + 1);
				g.drawLine(midX, midY - 1, midX + 2, midY + 1);
			}
		} else if (style == STYLE_STRIPED) {
			// Checkerboard: one pixel in each pair of columns, shifted by one on odd rows.
			for (int c = x; c < x + brickWidth; c += 2) {
				for (int r = y; r < y + BRICK_HEIGHT + 1; r++) {
					if (r % 2 == 0)
						g.drawLine(c, r, c, r);
					else
						g.drawLine(c + 1, r, c + 1, r);
				}
			}
		} else if (style == STYLE_PLAIN) {
			g.drawRect(x, y, brickWidth, BRICK_HEIGHT);
		} else if (style == STYLE_LONG_LINE) {
			g.drawRect(x, y, brickWidth, BRICK_HEIGHT);
			g.drawLine(x + 5, midY, x + brickWidth - 5, midY);
		} else if (style == STYLE_SHORT_LINE) {
			g.drawRect(x, y, brickWidth, BRICK_HEIGHT);
			g.drawLine(x + 3, midY, x + brickWidth - 3, midY);
		} else if (style == STYLE_CIRCLE) {
			g.drawRect(x, y, brickWidth, BRICK_HEIGHT);
			g.drawArc(midX - 2, midY - 2, 4, 4, 0, 360);
		} else {
			g.fillRect(x, y, brickWidth, BRICK_HEIGHT);			
		}
	}
	
	public void draw(Graphics g) {
		if (hits > 0)
			drawBrick(g);
		else
			erase(g);
	}
	
	public void bounce(Ball ball) {
		hits--;

		int overlapY;
		// Each overlap is how far the ball has gone into the brick, measured from the face it is
		// moving toward.
		if (ball.dy > 0)
			overlapY = ball.bottom - y;
		else
			overlapY = bottom - ball.y;

		int overlapX;
		if (ball.dx > 0)
			overlapX = ball.right - x;
		else
			overlapX = right - ball.x;
		
		// A shallower vertical overlap means the ball came through the top or bottom. For example,
		// moving down-right with overlapY 1 and overlapX 3 flips dy only.
		if (overlapX > overlapY)
			ball.dy = -ball.dy;
		else if (overlapY > overlapX)
			ball.dx = -ball.dx;
		else {
			// corner hit: reverse both directions
			ball.dy = -ball.dy;
			ball.dx = -ball.dx;			
		}
	}
}
