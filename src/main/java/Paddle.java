/*
 * Static paddle state, moved by the key in BrickCanvas.keyAction and kept inside the board. Each
 * move saves the old position in prevX and prevY. draw erases that old spot before painting the
 * new one. setMode changes the width and keeps the paddle centred. reset reads the board bounds,
 * so BrickCanvas must set them first.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Paddle {
	public static final int MODE_NORMAL = 1;
	public static final int MODE_STICKY = 2;
	public static final int MODE_MULTI = 3;
	public static final int MODE_WIDE = 4;
	public static final int MODE_NARROW = 5;
	
    public static final int NORMAL_WIDTH = 14;
    public static final int LONG_WIDTH = 18;
    public static final int SHORT_WIDTH = 10;

    public final static int HEIGHT = 3;
    
    public static int paddleX;
	public static int paddleY;
	public static int prevX;
	public static int prevY;
	public static int paddleHeight;
	public static int paddleWidth;
    public static int prevWidth;
	public static int paddleMode;
	public static boolean active;
	
	public static void reset() {
		// The paddle is HEIGHT (3) pixels tall and drawn one pixel below paddleY.
		paddleHeight = HEIGHT;
		paddleWidth = NORMAL_WIDTH;
		paddleX = (BrickCanvas.boardRight - paddleWidth) / 2;
		paddleY = BrickCanvas.boardBottom - paddleHeight;
		prevX = paddleX;
		prevY = paddleY;
	}

	public static void erase(Graphics g) {
		g.setColor(0x00FFFFFF);
		// Clears the widest paddle width at the old spot, so the paddle is fully erased whatever
		// its width. Like drawPaddle, it starts one pixel below the stored y.
		g.fillRect(prevX, prevY + 1, LONG_WIDTH, paddleHeight);
	}

	private static void drawPaddle(Graphics g) {
		g.setColor(0);
		if (paddleMode == MODE_STICKY)
			g.drawRect(paddleX, paddleY + 1, paddleWidth - 1, paddleHeight - 1);
		else if (paddleMode == MODE_MULTI)
			g.drawRect(paddleX, paddleY + 1, paddleWidth - 1, paddleHeight - 1);
		else if (paddleMode == MODE_NARROW)
			g.fillRect(paddleX, paddleY + 1, paddleWidth, paddleHeight);
		else if (paddleMode == MODE_WIDE)
			g.fillRect(paddleX, paddleY + 1, paddleWidth, paddleHeight);
		else
			g.fillRect(paddleX, paddleY + 1, paddleWidth, paddleHeight);
	}
	
	public static void draw(Graphics g) {
		erase(g);
		drawPaddle(g);
	}
	
	public static void move() {
		prevX = paddleX;
		prevY = paddleY;
        prevWidth = paddleWidth;

        if (BrickCanvas.keyAction == Canvas.LEFT) {
			// The paddle moves 4 pixels per call for as long as the key action lasts.
			paddleX -= 4;
		} else if (BrickCanvas.keyAction == Canvas.RIGHT) {
			paddleX += 4;
		}

    	// At a wall the paddle is clamped and keyAction is cleared, so it stops there.
    	if (paddleX <= BrickCanvas.boardLeft) {
    		paddleX = BrickCanvas.boardLeft;
    		BrickCanvas.keyAction = 0;
    	} else if (paddleX + paddleWidth >= BrickCanvas.boardRight) {
    		paddleX = BrickCanvas.boardRight - paddleWidth;
    		BrickCanvas.keyAction = 0;
    	}
	}
	
	public static void setMode(int mode){
		paddleMode = mode;
        prevWidth = paddleWidth;
		
		// Sticky and multi leave the width unchanged.
		if (paddleMode == MODE_NORMAL)
			paddleWidth = NORMAL_WIDTH;
		else if (paddleMode == MODE_WIDE)
			paddleWidth = LONG_WIDTH;
		else if (paddleMode == MODE_NARROW)
			paddleWidth = SHORT_WIDTH;

        prevX = paddleX;
		// Keeps the centre fixed: going from 14 to 18 wide moves paddleX by 7 - 9 = -2.
		paddleX = paddleX + prevWidth/2 - paddleWidth/2;
	}
}
