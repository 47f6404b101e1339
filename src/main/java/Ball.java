/*
 * A ball for the brick board: reset puts it on the paddle, move steps it by dx/dy and reflects it
 * off the board edges, and checkMiss decides whether it lands on the paddle or is missed. draw
 * records the spot it paints in drawX/drawY, so eraseBall clears that old spot before the next
 * draw. All positions read Paddle and BrickCanvas statics, so the paddle and board must be set up
 * first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Ball {
	public static final int ballSize = 4;
	public static final int TYPE_EMPTY = 1;
	public static final int TYPE_FULL = 2;
	public static final int DIRECTION_RIGHT = 1;
	public static final int DIRECTION_LEFT = 2;
	
	public static Image emptyImage;
	public static Image fullImage;
	public static Image clearImage;
	public int drawX, drawY;
	public int x, y;
	public int right, bottom;
	public int dx, dy;
	public int type;
	public boolean onPaddle;
	public boolean lost;

	public Ball(int ballType) {
		type = ballType;
	}
	
	public void reset() {
		drawX = 1;
		drawY = Paddle.paddleY - ballSize;
		// Centres the 4-pixel ball on the paddle: with paddleX 20 and width 14, x is 25, so the
		// ball spans 25 to 29 around the paddle's middle at 27.
		x = Paddle.paddleX + Paddle.paddleWidth / 2 - 2;
		right = x + ballSize;
		y = drawY;
		bottom = drawY + ballSize;
		dx = 1;
		dy = -2;
		lost = false;
		onPaddle = true;
	}
	
	public void eraseBall(Graphics g) {
		g.drawImage(clearImage, drawX, drawY, Graphics.LEFT | Graphics.TOP);
	}
	
	public void draw(Graphics g) {
		drawX = x;
		drawY = y;
		if (type == TYPE_EMPTY)
			g.drawImage(emptyImage, drawX, drawY, Graphics.LEFT | Graphics.TOP);
		else
			g.drawImage(fullImage, drawX, drawY, Graphics.LEFT | Graphics.TOP);
	}
	
	public void redraw(Graphics g) {
		eraseBall(g);
		draw(g);
	}
	
	public void move()
	{
		// While it rides the paddle, the ball only follows it, and its right and bottom are not
		// updated.
		if (onPaddle || lost)
		{
			x = Paddle.paddleX + (Paddle.paddleWidth / 2) - 2;
			y = Paddle.paddleY - ballSize;
			return;
		}
		
		x += dx;
		y += dy;
		right = x + ballSize;
		bottom = y + ballSize;
		
		// Only one edge is handled per step, tested in the order bottom, top, right, left. Speed
		// stays fixed because dy is set to ±2 and dx to ±1.
		if (y >= BrickCanvas.boardBottom) {
			dy = -2;
			if (BrickCanvas.soundOn)
				CocoBricks.effects.playBounce();
		} else if (y <= BrickCanvas.boardTop) {
			dy = 2;
			if (BrickCanvas.soundOn)
				CocoBricks.effects.playBounce();
		} else if (right >= BrickCanvas.boardRight) {
			dx = -1;
			if (BrickCanvas.soundOn)
				CocoBricks.effects.playBounce();
		} else if (x <= BrickCanvas.boardLeft) {
			dx = 1;
			if (BrickCanvas.soundOn)
				CocoBricks.effects.playBounce();
		}
	}
	
	public boolean checkMiss(Graphics g) {
		// Looks one step ahead: the test passes once the ball's bottom after the next dy would
		// cross paddleY.
		if (y + ballSize + dy > Paddle.paddleY)
		{
			// A miss means the ball lies wholly left or right of the paddle. It is erased where it
			// is, parked on the paddle, and false is returned.
			if (x + ballSize < Paddle.paddleX
					|| x > Paddle.paddleX + Paddle.paddleWidth) {
				drawX = x;
				drawY = y;
				eraseBall(g);							
				x = Paddle.paddleX + Paddle.paddleWidth / 2;
				y = Paddle.paddleY - ballSize;
				dy = -2;
				onPaddle = true;
				lost = false;
				return false;
			} else
			{
				// On a sticky paddle, lost makes move hold the ball on the paddle.
				if (Paddle.paddleMode == Paddle.MODE_STICKY) {
					lost = true;
				}
				dy = -2;
				if (BrickCanvas.soundOn)
					CocoBricks.effects.playWin();
			}
		}
		return true;
	}
}
