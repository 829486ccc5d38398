/*
 * Asks the player for a name after a high score, using a form with a text field of up to 10 chars
 * and a save command. show records the score and puts a freshly built form on the display.
 * Pressing save passes the name and score to the menu's HiScoreMenu, rebuilds its list and returns
 * the display to the canvas on screen 2.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import tetris.Tetris;

public final class RecordEntry implements CommandListener {

	private Command saveCommand;
	private Form nameForm;
	private TextField nameField;
	private int maxNameLength;
	private String defaultName;
	private String enteredName;
	private int score;
	public MainMenu menu;

	public RecordEntry(MainMenu mm) {
		this.saveCommand = new Command("Сохр.", Command.SCREEN, 1);
		this.maxNameLength = 10;
		this.defaultName = "";
		this.menu = mm;
	}

	/**
	 * A new field and form are built on each call, so an earlier entry is not carried over; the
	 * field starts from defaultName.
	 */
	public final void show(int newScore) {
		score = newScore;
		nameField = new TextField("Ваше имя", defaultName, maxNameLength, TextField.ANY);
		nameForm = new Form("");	
		nameForm.append(nameField);
		nameForm.append("Очки: " + score);
		nameForm.addCommand(saveCommand);
		nameForm.setCommandListener(this);
		showForm();
	}

	private void showForm() {
		Display.getDisplay(Tetris.midlet).setCurrent(nameForm);
	}

	private void saveAndExit(){
		this.enteredName = this.nameField.getString();
		this.menu.records.submitScore(this.enteredName, this.score);		
		// With gameScreen cleared, Continue in MainMenu can no longer resume this finished game
		// and must load from the save instead.
		this.menu.gameScreen = null;
		this.menu.records.buildList();
		this.menu.canvas.setScreen(2);
		Display.getDisplay(Tetris.midlet).setCurrent(this.menu.canvas);
	}
	
	public final void commandAction(Command c, Displayable s) {
		// Only the save command is handled; any other command does nothing.
		if (c == saveCommand) {
			saveAndExit();
		}
	}

}
