/*
 * Checks the game's rules one call at a time, on a board laid out as a game lays it out but with
 * no game loop running. One MIDlet, started once for the class, supplies the display and menu.
 * Before each test a new canvas, a paddle back in normal mode and two new balls are put into the
 * static fields the rules read, with sound off, no key pending and the record store deleted. Where
 * drawing is needed, tests pass an offscreen 176×220 Graphics.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on a board laid out as a game lays it out, with no game loop running. */
public class RulesTest {
	/**
	 * Started once in startGame and shared by every test.
	 */
	static CocoBricks game;
	/**
	 * Offscreen Graphics for checkMiss, so nothing draws to the emulator screen.
	 */
	static Graphics g;
	BrickCanvas canvas;
	Ball ball;

	@BeforeClass
	public static void startGame() {
		game = JobsTest.start();
		g = Image.createImage(176, 220).getGraphics();
	}

	@Before
	public void layOutBoard() {
		// Building the canvas directly, without showing it, starts no game loop.
		canvas = new BrickCanvas(game, (MainMenu) game.display.getCurrent());
		// keyPressedMapsNumberKeysAndGameActions relies on sound starting off: DOWN then turns it
		// on.
		BrickCanvas.soundOn = false;
		BrickCanvas.keyAction = 0;
		Paddle.reset();
		Paddle.setMode(Paddle.MODE_NORMAL);
		// ball and playerOne are the same object, so the tests' moves act on player one.
		BrickCanvas.playerOne = ball = new Ball(Ball.TYPE_EMPTY);
		BrickCanvas.playerTwo = new Ball(Ball.TYPE_FULL);
		ball.reset();
		BrickCanvas.playerTwo.reset();
		try {
			// Each score test starts with no store; when there is none, the exception from
			// deleting it is ignored.
			RecordStore.deleteRecordStore(HighScore.RECORD_STORE_NAME);
		} catch (Exception e) {}
	}

	void place(int x, int y, int dx, int dy) {
		JobsTest.launch(ball, x, y, dx, dy);
	}

	@Test
	public void ballBouncesOffEachWallAndFollowsPaddleWhileHeld() {
		// One pixel below the top wall and moving up 2, the ball turns down after one move; the
		// next three cases do the same for the bottom, right and left walls.
		place(50, BrickCanvas.boardTop + 1, 1, -2);
		ball.move();
		assertEquals(2, ball.dy);
		place(50, BrickCanvas.boardBottom - 1, 1, 2);
		ball.move();
		assertEquals(-2, ball.dy);
		place(BrickCanvas.boardRight - Ball.ballSize, 100, 1, 2);
		ball.move();
		assertEquals(-1, ball.dx);
		place(BrickCanvas.boardLeft + 1, 100, -1, 2);
		ball.move();
		assertEquals(1, ball.dx);

		ball.onPaddle = true;
		Paddle.paddleX = 40;
		ball.move();
		// A held ball sits centred: 40 + 14/2 − 2 = 45 for the normal width of 14.
		assertEquals(40 + Paddle.paddleWidth / 2 - 2, ball.x);
		assertEquals(Paddle.paddleY - Ball.ballSize, ball.y);
	}

	@Test
	public void checkMissPutsMissedBallOnPaddleAndSendsCaughtBallUp() {
		// 20 pixels left of the paddle at the paddle row, the ball is missed: checkMiss returns
		// false and puts it on the paddle, ready to go up.
		place(Paddle.paddleX - 20, Paddle.paddleY - Ball.ballSize, 1, 2);
		assertFalse(ball.checkMiss(g));
		assertTrue(ball.onPaddle);
		assertEquals(-2, ball.dy);

		// Over the paddle, the ball is caught and turned up without being held.
		place(Paddle.paddleX + 2, Paddle.paddleY - Ball.ballSize, 1, 2);
		assertTrue(ball.checkMiss(g));
		assertEquals(-2, ball.dy);
		assertFalse(ball.lost);

		// Above the paddle row nothing happens, and checkMiss still returns true.
		place(Paddle.paddleX + 2, 100, 1, 2);
		assertTrue(ball.checkMiss(g));
		assertEquals(2, ball.dy);
	}

	@Test
	public void stickyPaddleHoldsCaughtBall() {
		// In sticky mode the caught ball is marked lost, and move keeps it centred on the paddle.
		Paddle.setMode(Paddle.MODE_STICKY);
		place(Paddle.paddleX + 2, Paddle.paddleY - Ball.ballSize, 1, 2);
		assertTrue(ball.checkMiss(g));
		assertTrue(ball.lost);
		ball.move();
		assertEquals(Paddle.paddleX + Paddle.paddleWidth / 2 - 2, ball.x);
		assertEquals(Paddle.paddleY - Ball.ballSize, ball.y);
	}

	@Test
	public void brickBouncesAlongAxisOfSmallerOverlap() {
		Brick brick = new Brick(10, 10, Brick.STYLE_SYMBOL, 3);
		// From below, one pixel deep: dy flips.
		place(brick.x + 6, brick.bottom - 1, 1, -2);
		brick.bounce(ball);
		assertEquals(2, ball.dy);
		assertEquals(1, ball.dx);
		// A brick made with 3 hits loses one on each bounce, so 3 becomes 2.
		assertEquals(2, brick.hits);
		// From the left, one pixel deep: dx flips.
		place(brick.x + 1 - Ball.ballSize, brick.y + 1, 1, 2);
		brick.bounce(ball);
		assertEquals(-1, ball.dx);
		assertEquals(2, ball.dy);
		// Into the corner, equally deep: both flip.
		place(brick.x + 1 - Ball.ballSize, brick.bottom - 1, 1, -2);
		brick.bounce(ball);
		assertEquals(-1, ball.dx);
		assertEquals(2, ball.dy);
	}

	@Test
	public void findBrickTestsTopLeftThenBottomRightCorner() {
		Level.createLevel(1);
		Brick brick = Level.bricks[1][2];
		// The top-left corner is in brick [1][2], the bottom-right one in brick [2][3].
		place(brick.right - 3, brick.y + 4, 1, -2);
		assertSame(brick, Level.findBrick(ball));
		// findBrick skips bricks with no hits left, so it moves on to the bottom-right corner's
		// brick.
		brick.hits = 0;
		assertSame(Level.bricks[2][3], Level.findBrick(ball));
		Level.bricks[2][3].hits = 0;
		assertNull(Level.findBrick(ball));
		// At y = 100 the ball is below every brick.
		place(brick.x, 100, 1, -2);
		assertNull(Level.findBrick(ball));
	}

	@Test
	public void paddleStopsAtEdgesAndSetModeKeepsCentre() {
		// Two pixels from the wall, a 4-pixel step is cut short at boardLeft, and keyAction is
		// cleared just as after a full step.
		Paddle.paddleX = BrickCanvas.boardLeft + 2;
		BrickCanvas.keyAction = Canvas.LEFT;
		Paddle.move();
		assertEquals(BrickCanvas.boardLeft, Paddle.paddleX);
		assertEquals(0, BrickCanvas.keyAction);
		Paddle.paddleX = BrickCanvas.boardRight - Paddle.paddleWidth - 2;
		BrickCanvas.keyAction = Canvas.RIGHT;
		Paddle.move();
		assertEquals(BrickCanvas.boardRight - Paddle.paddleWidth, Paddle.paddleX);
		assertEquals(0, BrickCanvas.keyAction);

		Paddle.paddleX = 40;
		Paddle.setMode(Paddle.MODE_WIDE);
		assertEquals(18, Paddle.paddleWidth);
		// Going from width 14 to 18 keeps the centre: 40 + 7 = 47, and 47 − 9 = 38.
		assertEquals(38, Paddle.paddleX);
		Paddle.setMode(Paddle.MODE_NARROW);
		assertEquals(10, Paddle.paddleWidth);
		Paddle.setMode(Paddle.MODE_STICKY);
		assertEquals(10, Paddle.paddleWidth);
		Paddle.setMode(Paddle.MODE_NORMAL);
		assertEquals(14, Paddle.paddleWidth);
	}

	@Test
	public void keyPressedMapsNumberKeysAndGameActions() {
		canvas.keyPressed(Canvas.KEY_NUM4);
		assertEquals(Canvas.LEFT, BrickCanvas.keyAction);
		canvas.keyPressed(Canvas.KEY_NUM6);
		assertEquals(Canvas.RIGHT, BrickCanvas.keyAction);
		// Key 5 leaves keyAction as it was, RIGHT from key 6.
		canvas.keyPressed(Canvas.KEY_NUM5);
		assertEquals(Canvas.RIGHT, BrickCanvas.keyAction);
		canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
		assertEquals(Canvas.LEFT, BrickCanvas.keyAction);

		// Key 2 takes playerOne off the paddle and clears lost on both balls.
		BrickCanvas.playerTwo.lost = true;
		canvas.keyPressed(Canvas.KEY_NUM2);
		assertFalse(ball.onPaddle);
		assertFalse(BrickCanvas.playerTwo.lost);
		ball.lost = true;
		canvas.keyPressed(Canvas.KEY_NUM2);
		assertFalse(ball.lost);

		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		assertTrue(BrickCanvas.soundOn);
	}

	@Test
	public void saveScoreOverwritesTheOneRecordThatLoadScoreReads() throws Exception {
		// Two saves leave a single record, and the last save wins; loadScore fills topScore,
		// playerName and score from it.
		HighScore.saveScore(9, "Di");
		HighScore.saveScore(11, "Ed");
		HighScore.topScore = 0;
		HighScore.playerName = "";
		HighScore.loadScore();
		assertEquals(11, HighScore.topScore);
		assertEquals("Ed", HighScore.playerName);
		assertEquals(11, HighScore.score);
		RecordStore rs = RecordStore.openRecordStore(HighScore.RECORD_STORE_NAME, false);
		assertEquals(1, rs.getNumRecords());
		rs.closeRecordStore();
	}

	@Test
	public void cancelOnTopScoreFormStoresNothing() throws Exception {
		MainMenu menu = (MainMenu) game.display.getCurrent();
		HighScore.topScore = 3;
		HighScore.score = 8;
		ScoreForm form = new ScoreForm(game, menu, "Top score", 0);
		game.display.setCurrent(form);
		JobsTest.waitFor(() -> game.display.getCurrent() == form);
		((TextField) form.get(1)).setString("Fay");
		JobsTest.command(form, "cancel");
		JobsTest.waitFor(() -> game.display.getCurrent() == menu);
		assertEquals(3, HighScore.topScore);
		// Opening with true creates the store if missing, so zero records shows that cancel wrote
		// nothing.
		RecordStore rs = RecordStore.openRecordStore(HighScore.RECORD_STORE_NAME, true);
		assertEquals(0, rs.getNumRecords());
		rs.closeRecordStore();
	}

	String help(String locale) throws Exception {
		// MainMenu reads the locale when it is built, so the property is cleared right after and
		// does not reach the next call.
		if (locale == null)
			System.clearProperty("microedition.locale");
		else
			System.setProperty("microedition.locale", locale);
		MainMenu menu = new MainMenu(game);
		System.clearProperty("microedition.locale");
		JobsTest.command(menu, "Help");
		JobsTest.waitFor(() -> game.display.getCurrent() instanceof Alert);
		String text = ((Alert) game.display.getCurrent()).getString();
		// Goes straight back to the menu rather than dismissing the alert, so each call starts
		// from the same screen.
		game.display.setCurrent(menu);
		JobsTest.waitFor(() -> game.display.getCurrent() == menu);
		return text;
	}

	@Test
	public void helpIsGermanOnlyForLocaleDeOrNone() throws Exception {
		// Only the exact locale "de" or no locale gives German; "de-DE" gets English.
		assertTrue(help("en").startsWith("Keys:"));
		assertTrue(help("de-DE").startsWith("Keys:"));
		assertTrue(help("de").startsWith("Tasten:"));
	}
}
