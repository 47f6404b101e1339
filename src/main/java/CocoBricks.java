import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class CocoBricks extends MIDlet {
	public Display display;
	public static SoundPlayer effects;
	
	public void startApp() {
		// startApp runs again when the MIDlet resumes after pauseApp. The screen it showed, and
		// any game on it, go on as they were.
		if (display != null)
			return;
		
		// These images must be assigned before MainMenu is built, because its constructor appends
		// bricksImage.
		try {
			BrickCanvas.footerImage = Image.createImage("/Statusbar.png");
			MainMenu.bricksImage = Image.createImage("/Bricks.png");
			Ball.emptyImage = Image.createImage("/ball_empty.png");
			Ball.fullImage = Image.createImage("/ball_full.png");
			Ball.clearImage = Image.createImage("/ball_clear.png");
		} catch (Exception e){}
		
		// Loaded before any screen exists, so ScoreForm always reads the stored values.
		HighScore.loadScore();
		MainMenu mainMenu = new MainMenu(this);
		display = Display.getDisplay(this);
		display.setCurrent(mainMenu);
		effects = new SoundPlayer();
		effects.enableSound();
	}
	
	public void pauseApp() {}
	
	public void destroyApp(boolean unconditional) {}

	public void exit() {
		destroyApp(false);
		notifyDestroyed();
	}

    public void dispose(Object garbage) {
        garbage = null;
    }
}
