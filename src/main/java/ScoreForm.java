/*
 * A score screen with two modes. Mode 1 shows the stored top score and name with the latest score,
 * and offers continue. Mode 0 congratulates the player and asks for a name, and save stores it
 * through HighScore. Every command returns to returnForm.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ScoreForm extends Form implements CommandListener {
	private CocoBricks game;
	private Form returnForm;
	private Command saveCommand = new Command("save", Command.SCREEN, 1);
	private Command cancelCommand = new Command("cancel", Command.BACK, 1);
	private Command continueCommand = new Command("continue", Command.BACK, 1);
	private TextField nameField;
	
	public ScoreForm(CocoBricks game, Form returnForm, String title, int mode) {
		super(title);
		this.game = game;
		this.returnForm = returnForm;
		String scoreText = "";
		
		if (mode == 1) {
			scoreText = "Top score:"
				+ "\n" + HighScore.playerName
				+ " ... " + HighScore.topScore
				+ "\n\nYour score: " + HighScore.score;
		}
		if (mode == 0) {
			scoreText = "Congratulations!\nScore: " + HighScore.score;
		}
		append(new StringItem(null, scoreText));

		if (mode == 0) {
			// Starts as a single space and holds at most 10 characters.
			nameField = new TextField("Name:", " ", 10, TextField.ANY);
			append(nameField);
			addCommand(saveCommand);
			addCommand(cancelCommand);
		}
		if (mode == 1)
			addCommand(continueCommand);
		setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable s) {
		if (c == saveCommand) {
			HighScore.playerName = nameField.getString();
			// Saving makes the current score the top score before it is written to the store.
			HighScore.topScore = HighScore.score;
			HighScore.saveScore(HighScore.score, HighScore.playerName);
			game.display.setCurrent(returnForm);			
		}
		if (c == cancelCommand) {
			game.display.setCurrent(returnForm);			
		}
		if (c == continueCommand) {
			game.display.setCurrent(returnForm);
		}
		
		// Runs after any command, including ones this form does not handle.
		game.dispose(this);
	}
}
