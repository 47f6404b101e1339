/*
 * Drives the game end to end through the emulator, with one JUnit test per job. Each test starts
 * the MIDlet headless, moves between screens by firing their commands and keys, and polls with
 * waitFor until the game's own threads have changed the display or shared state. Most of that
 * state, such as lives, stage, score, bricks, balls and paddle, is static on the game's classes,
 * so tests set and read it directly, using reflection where it is private. endGame runs after each
 * test: it stops any game loop by zeroing lives, joins the loop thread and turns sound back on, so
 * the next test starts with no loop and sound on.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import com.nokia.mid.sound.Sound;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/** One test a job of ../shared/jobs.md, with CocoBricks started by the emulator as its host. */
public class JobsTest {
	/**
	 * The MIDlet under test, set by each test from start so that current and play can reach its
	 * display.
	 */
	CocoBricks game;

	/** Starts CocoBricks as the emulator does, with an in-memory record store, and waits for its menu. */
	static CocoBricks start() {
		// The flag loads CocoBricks through the system class loader, the loader this test's
		// classes come from, so the static fields the tests touch are the ones the game uses.
		Headless.main(new String[] {"--appclassloader", "system", "CocoBricks"});
		final CocoBricks game = (CocoBricks) MIDletBridge.getCurrentMIDlet();
		// Headless.main can return before the MIDlet has a display, so this polls; checking
		// display for null first keeps the lambda from throwing while it is unset.
		waitFor(() -> game.display != null && game.display.getCurrent() instanceof MainMenu);
		return game;
	}

	/**
	 * Polls every 5 ms and fails with "timed out" after 10 seconds; the condition runs on the test
	 * thread while game threads change state, so it may see values mid-update.
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(5); } catch (InterruptedException e) {}
		}
	}

	/** Reads a field, static when owner is a Class, that the game keeps private. */
	static Object get(Object owner, String name) {
		try {
			// A Class owner means a static field, for which Field.get ignores its argument.
			Class c = owner instanceof Class ? (Class) owner : owner.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			// Turns a misspelt or missing field into a test failure, so callers need no throws
			// clause.
			throw new AssertionError(e);
		}
	}

	/**
	 * Writes a private static field; a primitive field such as lives takes a boxed value, which
	 * Field.set unwraps.
	 */
	static void setStatic(Class owner, String name, Object value) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The screen's command with this label, as its soft key or menu shows it. */
	static Command commandOf(Displayable screen, String label) throws Exception {
		// Displayable keeps its commands behind a non-public getCommands, which returns a Vector
		// of Command.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector commands = (Vector) m.invoke(screen);
		// The first exact label match wins; when no label matches, the AssertionError below fails
		// the test, which job1 uses to check that each menu label exists.
		for (int i = 0; i < commands.size(); i++)
			if (((Command) commands.elementAt(i)).getLabel().equals(label))
				return (Command) commands.elementAt(i);
		throw new AssertionError("no command " + label);
	}

	/** Gives the command as the emulator does when its soft key is pressed. */
	static void command(Displayable screen, String label) throws Exception {
		// Goes through the emulator's display access, so the screen's listener gets the command
		// the way a soft key delivers it.
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(commandOf(screen, label), screen);
	}

	/** A pixel of the emulator's screen, as 0xRRGGBB. */
	static int pixel(int x, int y) {
		// Reads the emulator's display buffer, what the phone screen shows, rather than any image
		// the game draws into.
		J2SEMutableImage screen = (J2SEMutableImage) ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
		// Drops the alpha byte, so black reads as 0 whatever the alpha.
		return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
	}

	/**
	 * Item 0 of the score forms is the StringItem holding their message.
	 */
	static String text(Form form) {
		return ((StringItem) form.get(0)).getText();
	}

	Displayable current() {
		return game.display.getCurrent();
	}

	/**
	 * Fires Play on the current screen, expected to be the menu, and waits for the game canvas.
	 */
	BrickCanvas play() throws Exception {
		command(current(), "Play");
		waitFor(() -> current() instanceof BrickCanvas);
		return (BrickCanvas) current();
	}

	/** Sends a ball from (x, y); a running game loop takes it from there. */
	static void launch(Ball ball, int x, int y, int dx, int dy) {
		// right and bottom are kept ballSize from x and y, so all four are set together; x = 10
		// gives right = 10 + ballSize.
		ball.x = x;
		ball.y = y;
		ball.right = x + Ball.ballSize;
		ball.bottom = y + Ball.ballSize;
		ball.dx = dx;
		ball.dy = dy;
		// A ball left on the paddle would be put back on it by move, whatever x and y say.
		ball.onPaddle = false;
	}

	/** Sends a ball down past the paddle's left end. */
	static void missPaddle(Ball ball) {
		// Starting 12 pixels above paddleY and falling 2 per step, the ball reaches the paddle row
		// within six steps, close to the left wall.
		launch(ball, BrickCanvas.boardLeft + 2, Paddle.paddleY - 12, 1, 2);
	}

	ScoreForm loseLastLife() throws Exception {
		// With one life left, the next miss by playerOne ends the game.
		setStatic(BrickCanvas.class, "lives", Integer.valueOf(1));
		missPaddle(BrickCanvas.playerOne);
		waitFor(() -> current() instanceof ScoreForm);
		return (ScoreForm) current();
	}

	static int lives() {
		return ((Integer) get(BrickCanvas.class, "lives")).intValue();
	}

	static int stage() {
		return ((Integer) get(BrickCanvas.class, "stage")).intValue();
	}

	/** Ends a running game, as losing the last life does, and waits for its loop to stop. */
	@After
	public void endGame() throws Exception {
		// Zero lives lets the loop end as after a lost last life; each GameLoop thread is joined
		// for up to 5 s so it cannot move shared statics under the next test. soundOn is reset
		// because job12 turns it off.
		setStatic(BrickCanvas.class, "lives", Integer.valueOf(0));
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof BrickCanvas.GameLoop)
				t.join(5000);
		BrickCanvas.soundOn = true;
	}

	@Test
	public void job1StartShowsMenuWithTitleImage() throws Exception {
		game = start();
		MainMenu menu = (MainMenu) current();
		// The menu's first item is an ImageItem with a loaded title image.
		assertNotNull(((ImageItem) menu.get(0)).getImage());
		String[] labels = {"Play", "Top score", "Help", "Exit", "Sound on/off"};
		// commandOf fails on a missing label, so this loop asserts that all five commands exist.
		for (int i = 0; i < labels.length; i++)
			commandOf(menu, labels[i]);
		assertEquals(Boolean.FALSE, get(CocoBricks.effects, "muted"));
	}

	@Test
	public void job2PlayStartsStageOne() throws Exception {
		game = start();
		// As at a phone's first game: no Graphics kept yet, so the loop waits for the first paint.
		setStatic(BrickCanvas.class, "graphics", null);
		BrickCanvas canvas = play();
		assertEquals(1, stage());
		assertEquals(3, lives());
		assertEquals(0, HighScore.score);
		// 4 rows of 6 bricks, each of style 1 with a single hit, make 24 at stage one.
		assertEquals(24, Level.brickCount);
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 6; c++) {
				assertEquals(1, Level.bricks[r][c].style);
				assertEquals(1, Level.bricks[r][c].hits);
			}
		assertTrue(BrickCanvas.playerOne.onPaddle);
		// A ball resting on the paddle has its top ballSize above paddleY.
		assertEquals(Paddle.paddleY - Ball.ballSize, BrickCanvas.playerOne.y);
		// Key 2 fires; once the ball is more than 20 pixels above the paddle, the loop is known to
		// be running.
		canvas.keyPressed(Canvas.KEY_NUM2);
		waitFor(() -> BrickCanvas.playerOne.y < Paddle.paddleY - 20);
	}

	@Test
	public void job2GameGoesOnAfterACall() throws Exception {
		game = start();
		BrickCanvas canvas = play();
		// A call pauses the MIDlet and shows its own screen over the game. When it ends, the game
		// is shown again and the MIDlet resumes.
		MIDletBridge.getMIDletAccess().pauseApp();
		Alert call = new Alert("Call");
		call.setTimeout(Alert.FOREVER);
		game.display.setCurrent(call);
		waitFor(() -> current() == call);
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, call);
		waitFor(() -> current() == canvas);
		MIDletBridge.getMIDletAccess().startApp();
		// The runnable runs on the display's event thread after the events queued before it, so
		// once the flag flips, the screen changes from resuming have been handled.
		final boolean[] resumed = {false};
		game.display.callSerially(() -> resumed[0] = true);
		waitFor(() -> resumed[0]);
		assertSame(canvas, current());
		Brick brick = Level.bricks[2][2];
		// The pixel at brick [2][2]'s top-left corner turning 0 shows the canvas is being drawn
		// again after the alert.
		waitFor(() -> pixel(brick.x, brick.y) == 0);
	}

	@Test
	public void job3MovePaddle() throws Exception {
		game = start();
		BrickCanvas canvas = play();
		int x = Paddle.paddleX;
		// One key press moves the paddle one step of 4 pixels; keyAction returns to 0 once the
		// loop has applied it.
		canvas.keyPressed(Canvas.KEY_NUM4);
		waitFor(() -> BrickCanvas.keyAction == 0);
		assertEquals(x - 4, Paddle.paddleX);
		canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
		waitFor(() -> BrickCanvas.keyAction == 0);
		assertEquals(x, Paddle.paddleX);
	}

	@Test
	public void job4FireAndReleaseFromStickyPaddle() throws Exception {
		game = start();
		BrickCanvas canvas = play();
		// The key handler itself releases the ball, so onPaddle is already false without waiting
		// for the loop.
		canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		assertFalse(BrickCanvas.playerOne.onPaddle);
		waitFor(() -> BrickCanvas.playerOne.y < Paddle.paddleY - 20);
		// Held as checkMiss holds it on a sticky paddle.
		BrickCanvas.playerOne.lost = true;
		// With lost set, the loop brings the ball back to rest on the paddle.
		waitFor(() -> BrickCanvas.playerOne.y == Paddle.paddleY - Ball.ballSize);
		// Key 2 clears lost at once and sends the ball up again.
		canvas.keyPressed(Canvas.KEY_NUM2);
		assertFalse(BrickCanvas.playerOne.lost);
		waitFor(() -> BrickCanvas.playerOne.y < Paddle.paddleY - 20);
	}

	@Test
	public void job5HitBrick() throws Exception {
		game = start();
		play();
		// Every brick in row 3 is a circle, so whichever of them the ball hits first gives the
		// same paddle mode.
		for (int c = 0; c < 6; c++)
			Level.bricks[3][c].style = Brick.STYLE_CIRCLE;
		Brick brick = Level.bricks[3][2];
		launch(BrickCanvas.playerOne, brick.x + 6, brick.bottom + 6, 1, -2);
		// Each brick hit scores one point.
		waitFor(() -> HighScore.score == 1);
		// Stops the loop so the asserts below read a board that no longer moves.
		endGame();
		assertEquals(23, Level.brickCount);
		assertEquals(0, brick.hits);
		assertTrue(BrickCanvas.playerOne.dy > 0);
		// Hitting a circle brick sets the paddle mode to that brick's style and puts the second
		// ball in play.
		assertEquals(Brick.STYLE_CIRCLE, Paddle.paddleMode);
		assertFalse(BrickCanvas.playerTwo.onPaddle);
	}

	@Test
	public void job6MissCostsPlayerOneALife() throws Exception {
		game = start();
		play();
		// Missing with playerTwo only returns it to the paddle; lives stay at 3.
		missPaddle(BrickCanvas.playerTwo);
		waitFor(() -> BrickCanvas.playerTwo.onPaddle);
		assertEquals(3, lives());
		missPaddle(BrickCanvas.playerOne);
		waitFor(() -> lives() == 2);
		assertTrue(BrickCanvas.playerOne.onPaddle);
	}

	@Test
	public void job7ClearStage() throws Exception {
		game = start();
		play();
		// With a count of 1, the next hit clears the stage.
		Level.brickCount = 1;
		Brick brick = Level.bricks[3][2];
		launch(BrickCanvas.playerOne, brick.x + 6, brick.bottom + 6, 1, -2);
		waitFor(() -> stage() == 2);
		endGame();
		int hits = 0;
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 6; c++) {
				Brick b = Level.bricks[r][c];
				assertTrue(b.style >= 1 && b.style <= 6);
				// At stage two the styles run from 1 to 6, style 1 takes up to 3 hits and the
				// others take 1; brickCount counts the hits left, not the bricks.
				assertTrue(b.hits >= 1 && b.hits <= (b.style == 1 ? 3 : 1));
				hits += b.hits;
			}
		assertEquals(hits, Level.brickCount);
		assertTrue(BrickCanvas.playerOne.onPaddle);
	}

	@Test
	public void job8GameOverWithNewTopScoreAsksForName() throws Exception {
		game = start();
		play();
		// A score of 5 beats the top score of 3, so the form asks for a name in a TextField at
		// item 1.
		HighScore.topScore = 3;
		HighScore.score = 5;
		ScoreForm form = loseLastLife();
		assertEquals("Top score", form.getTitle());
		assertTrue(form.get(1) instanceof TextField);
	}

	@Test
	public void job8GameOverWithoutTopScoreShowsStoredOne() throws Exception {
		game = start();
		play();
		HighScore.playerName = "Ann";
		HighScore.topScore = 9;
		HighScore.score = 2;
		ScoreForm form = loseLastLife();
		assertEquals("Game over", form.getTitle());
		// A score of 2 under the stored 9 shows the stored name and score, then the player's own
		// score.
		assertEquals("Top score:\nAnn ... 9\n\nYour score: 2", text(form));
	}

	@Test
	public void job9SaveTopScore() throws Exception {
		game = start();
		MainMenu menu = (MainMenu) current();
		HighScore.score = 7;
		ScoreForm form = new ScoreForm(game, menu, "Top score", 0);
		game.display.setCurrent(form);
		waitFor(() -> current() == form);
		((TextField) form.get(1)).setString("Bo");
		// save stores score 7 under the name Bo and returns to the screen the form was given, the
		// menu.
		command(form, "save");
		waitFor(() -> current() == menu);
		// The next start, by a CocoBricks that has no display yet, loads them from the record store.
		HighScore.topScore = 0;
		HighScore.playerName = "";
		game.display = null;
		game.startApp();
		// A MainMenu other than the old one shows that startApp built a new menu.
		waitFor(() -> current() instanceof MainMenu && current() != menu);
		command(current(), "Top score");
		waitFor(() -> current() instanceof ScoreForm);
		// loadScore also sets score to the loaded top score, so both lines show 7.
		assertEquals("Top score:\nBo ... 7\n\nYour score: 7", text((Form) current()));
	}

	@Test
	public void job10TopScore() throws Exception {
		game = start();
		MainMenu menu = (MainMenu) current();
		HighScore.playerName = "Cy";
		HighScore.topScore = 4;
		HighScore.score = 2;
		command(menu, "Top score");
		waitFor(() -> current() instanceof ScoreForm);
		Form form = (Form) current();
		assertEquals("Top score", form.getTitle());
		assertEquals("Top score:\nCy ... 4\n\nYour score: 2", text(form));
		// continue returns to the menu the form was opened from.
		command(form, "continue");
		waitFor(() -> current() == menu);
	}

	@Test
	public void job11HelpInGermanWithoutLocale() throws Exception {
		// With no locale property set, help comes in German.
		System.clearProperty("microedition.locale");
		game = start();
		MainMenu menu = (MainMenu) current();
		command(menu, "Help");
		waitFor(() -> current() instanceof Alert);
		Alert alert = (Alert) current();
		assertTrue(alert.getString().startsWith("Tasten:\n  4 - links"));
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
		waitFor(() -> current() == menu);
	}

	@Test
	public void job12SoundOnOff() throws Exception {
		game = start();
		// sound starts on because endGame restores it, so this turns it off.
		command(current(), "Sound on/off");
		assertFalse(BrickCanvas.soundOn);
		BrickCanvas canvas = play();
		// Two pixels from the left wall and moving left, the ball bounces off the wall at once and
		// dx turns to 1.
		launch(BrickCanvas.playerOne, BrickCanvas.boardLeft + 2, 100, -1, -2);
		waitFor(() -> BrickCanvas.playerOne.dx == 1);
		// With sound off, the bounce leaves effects without a Sound.
		assertNull(get(CocoBricks.effects, "sound"));
		// Key 8 turns sound back on from inside the game.
		canvas.keyPressed(Canvas.KEY_NUM8);
		assertTrue(BrickCanvas.soundOn);
	}

	@Test
	public void job13WallBouncePlaysItsTone() throws Exception {
		game = start();
		play();
		launch(BrickCanvas.playerOne, BrickCanvas.boardLeft + 2, 100, -1, -2);
		// The same wall bounce with sound on creates the Sound, which holds the very bounceData
		// array and is playing.
		waitFor(() -> get(CocoBricks.effects, "sound") != null);
		Sound sound = (Sound) get(CocoBricks.effects, "sound");
		assertSame(get(SoundPlayer.class, "bounceData"), sound.getData());
		assertEquals(Sound.SOUND_PLAYING, sound.getState());
	}

	@Test
	public void job14Exit() throws Exception {
		game = start();
		command(current(), "Exit");
		// Exit destroys the MIDlet, after which the bridge no longer reports this game as current.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
	}
}
