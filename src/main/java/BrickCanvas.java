/*
 * Runs a brick-breaking game on a full-screen canvas. The constructor sizes the board from the
 * screen, and startGame resets lives, stage and score, builds two balls and the first level, then
 * starts a GameLoop thread. Each frame the loop moves the paddle, moves each ball, and lets
 * resolveMove score and redraw any brick that was hit. Drawing is incremental: paint draws the
 * whole board once and stores its Graphics in a static field, which the loop and the draw helpers
 * then write to directly. When lives reach zero the loop shows a score form and passes itself to
 * the midlet's dispose.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BrickCanvas
extends FullCanvas
implements CommandListener {
	/**
	 * Milliseconds the loop sleeps after each frame.
	 */
	private static final int FRAME_DELAY = 45;

	private CocoBricks midlet;
	private Form form;

	private static int lives;
	private static int stage;
	private static boolean paused;

	public static boolean soundOn = true;
	public static int keyAction;

	public static int boardLeft;
	public static int boardRight;
	public static int boardTop;
	public static int boardBottom;

	private GameLoop gameThread;

	public static Ball playerOne;
	public static Ball playerTwo;

	public static Image footerImage;
	private Font font;

	private static Graphics graphics;

	private Command backCommand;
	private boolean firstPaint;
	private boolean suspended;

	public BrickCanvas(CocoBricks midlet, MainMenu form) {
		this.midlet = midlet;
		this.form = form;

		this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		BrickCanvas.boardLeft = 4;
		BrickCanvas.boardRight = this.getWidth() - 7;
		BrickCanvas.boardTop = 4;
		// Leaves one line of the small font, plus margins, below the board for the footer.
		BrickCanvas.boardBottom = this.getHeight() - this.font.getHeight() - 4;

		// Integer division: a 128-pixel-wide screen gives a board 121 - 4 = 117 wide, so with 9
		// columns each brick is 13 wide, and any remainder is left unused.
		Brick.brickWidth = (BrickCanvas.boardRight - BrickCanvas.boardLeft) / Level.columns;
	}

	public void startGame() {
		lives = 3;
		stage = 0;
		HighScore.score = 0;

		playerOne = new Ball(Ball.TYPE_EMPTY);
		playerTwo = new Ball(Ball.TYPE_FULL);

		this.suspended = false;
		this.firstPaint = true;

		// Must follow the ball construction, because nextStage resets both balls; it also raises
		// stage from 0 to 1 and builds that level.
		this.nextStage();

		gameThread = new GameLoop(this);
		gameThread.start();
	}

	public void nextStage() {
		++stage;

		Paddle.reset();
		playerOne.reset();
		playerTwo.reset();

		Level.createLevel(stage);
	}

	public void keyPressed(int keycode) {
		if(keycode > 0) // On some phones the keys are really mapped in like a 0 to 9 layout.
		{
			// Positive codes other than 2, 4, 6 and 8 leave keyAction unchanged.
			if(keycode == Canvas.KEY_NUM4)
				keyAction = Canvas.LEFT;
			else if(keycode == Canvas.KEY_NUM6)
				keyAction = Canvas.RIGHT;
			else if(keycode == Canvas.KEY_NUM2)
				keyAction = Canvas.UP;
			else if(keycode == Canvas.KEY_NUM8)
				keyAction = Canvas.DOWN;
		}
		else    keyAction = this.getGameAction(keycode);

		// UP launches ball one from the paddle or brings it back after a miss, and also brings
		// back ball two. Since keyRepeated calls this method, holding DOWN toggles the sound on
		// every repeat.
		if(BrickCanvas.keyAction == Canvas.UP) {
			if(playerOne.onPaddle)
				playerOne.onPaddle = false;
			else if(playerOne.lost)
				playerOne.lost = false;

			if(playerTwo.lost)
				playerTwo.lost = false;
		}
		else if(BrickCanvas.keyAction == Canvas.DOWN)
			soundOn = !soundOn;
	}

	public void keyRepeated(int keycode) {
		this.keyPressed(keycode);
	}

	public void keyReleased(int keycode) {
	}

	public void drawScore(Graphics g) {
		graphics.setColor(0xFFFFFF);
		// Blanks the old digits before the new score is drawn. This draws into the stored
		// Graphics, not g.
		graphics.fillRect(75, boardBottom + 3, 18, 80);
		graphics.setColor(0x000000);
		graphics.setFont(font);
		graphics.drawString(String.valueOf(HighScore.score), 75, boardBottom + 5, Graphics.TOP	| Graphics.LEFT);
	}

	public void drawLives(Graphics g) {
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(46, boardBottom + 3, 8, 80);
		graphics.setColor(0x000000);
		graphics.setFont(font);
		graphics.drawString(String.valueOf(lives), 46, boardBottom + 5, Graphics.TOP | Graphics.LEFT);
	}

	public void drawStage(Graphics g) {
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(19, boardBottom + 3, 8, 80);
		graphics.setColor(0x000000);
		graphics.setFont(font);
		graphics.drawString(String.valueOf(stage), 19, boardBottom + 5, Graphics.TOP	| Graphics.LEFT);
	}

	/**
	 * Draws the full board only on the first paint after the canvas is shown, and keeps its
	 * Graphics. After that the game loop draws straight into the stored Graphics, and later paint
	 * calls draw nothing until the canvas is shown again.
	 */
	public void paint(Graphics g) {
		if(this.firstPaint) {
			graphics = g;
			graphics.setFont(font);

			this.firstPaint = false;

			drawBoard(graphics);
		}
	}

	protected void showNotify() {
		// Shown again, as after a call: the next paint draws the whole board over the screen that
		// was shown, and keeps its Graphics.
		this.firstPaint = true;
	}

	public void commandAction(Command command, Displayable disp) {
		if(command.equals(this.backCommand))
			lives = 0;
	}

	/**
	 * The ball bounces before it moves, so it steps away from the brick in its new direction. A
	 * circle brick also releases ball two from the paddle.
	 */
	public void resolveMove(Ball ball, Brick brick) {
		if(soundOn)
			CocoBricks.effects.playBrickHit();

		brick.bounce(ball);

		if(brick.style == Brick.STYLE_CIRCLE)
			playerTwo.onPaddle = false;

		--Level.brickCount;

		brick.draw(graphics);

		++HighScore.score;
		this.drawScore(graphics);

		// A hit changes the paddle mode to the brick's style, and the paddle is redrawn only when
		// the mode actually changes.
		if(brick.style != Paddle.paddleMode) {
			Paddle.setMode(brick.style);
			Paddle.draw(graphics);
		}

		ball.move();
	}

	public void drawBoard(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		Paddle.draw(g);

		Level.drawBricks(g);

		playerOne.redraw(g);

		g.setColor(0x000000);

		// Dashed border, two pixels drawn every three, down the left and right sides. The loop
		// below draws the top edge the same way, and no bottom edge is drawn.
		for(int i = BrickCanvas.boardTop - 3; i < BrickCanvas.boardBottom - 5; i += 3) {
			g.drawLine(BrickCanvas.boardLeft - 3, i, BrickCanvas.boardLeft - 3, i + 1);
			g.drawLine(BrickCanvas.boardRight + 3, i, BrickCanvas.boardRight + 3, i + 1);
		}

		for(int i = BrickCanvas.boardLeft - 3; i < BrickCanvas.boardRight + 3; i += 3)
			g.drawLine(i, BrickCanvas.boardTop - 3, i + 1, BrickCanvas.boardTop - 3);

		g.drawImage(footerImage, 0, BrickCanvas.boardBottom + 8, Graphics.TOP | Graphics.LEFT);

		drawStage(g);
		this.drawScore(g);
		this.drawLives(g);
	}

	public static class GameLoop
	extends Thread {
		private final BrickCanvas canvas;

		public GameLoop(BrickCanvas canvas) {
			super();

			this.canvas = canvas;
		}

		public void run() {
			ScoreForm scoreForm = null;

			while(lives > 0) {
				// Frames are skipped until paint has stored a Graphics.
				if(!this.canvas.suspended && BrickCanvas.graphics != null) {
					// When the last brick is cleared, the next level is built and the whole board
					// is redrawn.
					if(Level.brickCount < 1) {
						this.canvas.nextStage();
						this.canvas.drawBoard(BrickCanvas.graphics);

						this.canvas.repaint();
					}
					else {
						if(BrickCanvas.keyAction == Canvas.LEFT || BrickCanvas.keyAction == Canvas.RIGHT) {
							Paddle.move();
							Paddle.draw(BrickCanvas.graphics);

							// Clearing the action makes each key press move the paddle once.
							keyAction = 0;
						}

						playerOne.move();
						Brick playerOneBrick = Level.findBrick(playerOne);

						if(playerOneBrick != null)
							this.canvas.resolveMove(playerOne, playerOneBrick);

						playerOne.redraw(BrickCanvas.graphics);

						// Ball two moves only after a circle brick has released it.
						if(!playerTwo.onPaddle) {
							playerTwo.move();
							Brick playerTwoBrick = Level.findBrick(playerTwo);

							if(playerTwoBrick != null)
								this.canvas.resolveMove(playerTwo, playerTwoBrick);

							playerTwo.redraw(BrickCanvas.graphics);
						}

						// A false result from checkMiss on ball one costs a life. Misses by ball
						// two cost nothing.
						if(!playerOne.onPaddle && !playerOne.lost && !playerOne.checkMiss(BrickCanvas.graphics)) {
							if(soundOn)
								CocoBricks.effects.playLose();

							--lives;
							this.canvas.drawLives(BrickCanvas.graphics);
						}

						if(!playerTwo.onPaddle && !playerTwo.lost)
							playerTwo.checkMiss(BrickCanvas.graphics);
					}

					try {
						Thread.sleep(FRAME_DELAY);
					}
					catch(Exception e) {
						e.printStackTrace();
					}

					// paint draws only when firstPaint is set, so this redraws the full board only
					// after showNotify.
					this.canvas.repaint();
					this.canvas.serviceRepaints();
				}
			}

			// Only a score strictly above topScore gets the top-score form, so a tie shows game
			// over.
			if(HighScore.score > HighScore.topScore)
				scoreForm = new ScoreForm(this.canvas.midlet, this.canvas.form, "Top score", 0);
			else    scoreForm = new ScoreForm(this.canvas.midlet, this.canvas.form, "Game over", 1);

			this.canvas.midlet.display.setCurrent(scoreForm);

			this.canvas.midlet.dispose(this);
		}
	}
}
