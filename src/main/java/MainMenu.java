/*
 * The title Form, showing the bricks image and five commands. commandAction dispatches them: Play
 * starts a game on a new canvas, Top score opens a read-only ScoreForm, Sound flips
 * BrickCanvas.soundOn, Help shows key help in an alert, and Exit ends the MIDlet. bricksImage must
 * be loaded before the constructor runs, because the constructor appends it.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public class MainMenu extends Form implements CommandListener {
	private CocoBricks game;
	private Command playCommand;
	private Command topScoreCommand;
	private Command helpCommand;
	private Command exitCommand;
	private Command soundCommand;
	
	private final static int STATE_MAIN = 0;
	private final static int STATE_HELP = 1;
	
	/**
	 * 1 selects the English help text, 0 the German.
	 */
	private static int language = 0;
	
	public static Image bricksImage;
	
	public MainMenu(CocoBricks game) {
		super("");
		this.game = game;
		append(bricksImage);
		
		playCommand = new Command("Play", Command.SCREEN, 1);
		topScoreCommand = new Command("Top score", Command.SCREEN, 2);
		helpCommand = new Command("Help", Command.SCREEN, 3);
		exitCommand = new Command("Exit", Command.BACK, 1);
		soundCommand = new Command("Sound on/off", Command.SCREEN, 4);
		
		addCommand(playCommand);
		addCommand(topScoreCommand);
		addCommand(helpCommand);
		addCommand(exitCommand);
		addCommand(soundCommand);
		setCommandListener(this);

	    String locale = System.getProperty("microedition.locale");
	    // English for any non-null locale other than exactly "de", so "de-DE" also gets English. A
	    // null locale gets German.
	    if (locale != null && !locale.equals("de")) {
	    	language = 1;
	    } else {
	    	language = 0;
	    }
	}
	
	public void commandAction(Command c, Displayable d) {
		if (c.equals(playCommand)) {
			// Each Play builds a fresh canvas. startGame runs before it is shown, so its first
			// paint draws the board.
			BrickCanvas brickCanvas = new BrickCanvas(game, this);
			brickCanvas.startGame();
			game.display.setCurrent(brickCanvas);
		} else if (c.equals(topScoreCommand)) {
			// Mode 1 shows the stored top score with only a continue command.
			ScoreForm scoreForm = new ScoreForm(game, this, "Top score", 1);
			game.display.setCurrent(scoreForm);
		} else if (c.equals(soundCommand)) {
			BrickCanvas.soundOn = !BrickCanvas.soundOn;
		} else if (c.equals(helpCommand)) {
			Alert alert;
			StringBuffer msg = new StringBuffer();
			if (language == 1) {
				msg.append("Keys:\n");
				msg.append("  4 - left\n");
				msg.append("  6 - right\n");
				msg.append("  2 - fire ball\n");
				msg.append("  8 - sound\n\n");
				msg.append("by Sample Games(c), 2002");
				alert = new Alert("Help", msg.toString(), null, null);
			} else {
				msg.append("Tasten:\n");
				msg.append("  4 - links\n");
				msg.append("  6 - rechts\n");
				msg.append("  2 - feuer\n");
				msg.append("  8 - sound\n\n");
				msg.append("by Sample Games(c), 2002");
				alert = new Alert("Help", msg.toString(), null, null);
			}
			// FOREVER keeps the alert until the user dismisses it. The second setCurrent argument
			// then returns to this menu.
			alert.setTimeout(Alert.FOREVER);
			game.display.setCurrent(alert, this);
		} else if (c.equals(exitCommand)) {
			game.exit();
		}
	}
}
