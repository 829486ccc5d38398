/*
 * Runs the game's main menu. A static block loads the shared menu background and pointer images.
 * The constructor builds seven items, and handleKey turns key codes into moving the selection or
 * activating the selected item. Activation creates or reuses the screen objects held in the
 * fields, then asks MainCanvas to switch to a numbered screen, with setBusy(true) called first.
 * Exit saves any running game, closes the stores and releases music before ending the MIDlet.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import tetris.Tetris;

public final class MainMenu extends Menu {

	public static Image background;
	public static Image pointerImage;
	public MainCanvas canvas;
	public Playfield gameScreen;
	public HiScoreMenu records;
	public SaveGame storage;
	public SettingsMenu settings;
	public HelpScreen help;
	public AboutScreen about;	

	static{
		try {
			background = Image.createImage("/bgmenu.png");			
			pointerImage = Image.createImage("/pointer1.png"); //ресурс для мейн меню
		} catch (IOException e) {
			System.out.println("Excpt:" + e);
		}
	}
	
	public MainMenu(MainCanvas mc) {
		super("МЕНЮ", background);
		setPointerImage(pointerImage, 6, 6);
		canvas = mc;
		// Registers this menu with the canvas.
		mc.menu = this;
		setLayout(50, 60, 17, 15);
		records = new HiScoreMenu();
		storage = new SaveGame();
		settings = new SettingsMenu();
		// Items are added in the order 0 to 6 that activateItem's switch relies on. Continue is
		// always added, enabled or not, so that index 1 stays Continue.
		addAction("Новая игра", true);
		// Continue is enabled only when a saved game with a level above 0 exists; game over saves 0.
		if (storage.getLevel() > 0) {
			addAction("Продолжить", true);
		} else {
			addAction("Продолжить", false);
		}
		addAction("Рекорды", true);
		addAction("Настройки", true);
		addAction("Справка", true);
		addAction("О программе", true);
		addAction("Выход", true);		
		markDirty(); // Need repaint			
	}

	/**
	 * Codes 3, 4 and 5 move up, move down and activate; any other code is ignored.
	 */
	public final void handleKey(int choice) {
		switch (choice) {
		case 3:
			moveUp();
			return;
		case 4:
			moveDown();
			return;
		case 5: // центр
			activateItem();
			return;
		default:
			return;
		}
	}
	
	private void activateItem(){
		switch (this.selected) {
		case 0:
			//Новая игра
			setBusy(true);		
			// Passes false here and true in the Continue branch, which runs only when a saved
			// level above 0 exists.
			gameScreen = new Playfield(this, false);
			canvas.setScreen(1);
			setBusy(false);
			gameScreen.resetDropTimer();
			return;
		case 1:
			//Продолжить
			setBusy(true);
			// A game still in memory is resumed with showPlayfield instead of being rebuilt from
			// the save.
			if (this.gameScreen == null) {
				if (storage.getLevel() > 0) {						
					gameScreen = new Playfield(this, true);
					canvas.setScreen(1);
					setBusy(false);
					gameScreen.resetDropTimer();
				}
			} else {
				canvas.setScreen(1);
				setBusy(false);
				gameScreen.showPlayfield();
			}
			return;
		case 2:
			// Рекорды
			setBusy(true);		
			if (this.records == null) {
				this.records = new HiScoreMenu();
			}
			// The list is rebuilt on every visit, so scores added since the last visit appear.
			this.records.buildList();
			canvas.setScreen(2);
			setBusy(false);
			return;
		case 3:
			//Настройки
			setBusy(true);
			if (this.settings == null) {
				this.settings = new SettingsMenu();
			}
			canvas.setScreen(3);
			setBusy(false);
			return;
		case 4:
			// Справка
			setBusy(true);
			// Help is recreated on every visit, while About is created once and reused.
			help = new HelpScreen();
			canvas.setScreen(4);
			setBusy(false);
			return;
		case 5:
			// О программе
			setBusy(true);
			if (this.about == null) {
				this.about = new AboutScreen();
			}
			canvas.setScreen(5);
			setBusy(false);
			return;
		case 6:
			//Выход
			setBusy(true);
			// The game state is saved and its store closed only when a game object exists. The
			// records store is closed in every case.
			if(this.gameScreen!=null){				
				gameScreen.saveState();
				this.storage.closeStore();
			}
			this.records.closeStore();
			this.gameScreen = null;
			this.storage = null;
			this.records = null;
			settings.releaseMusic();
			// Switches the canvas to screen 10 and clears the current Displayable before the
			// MIDlet exits.
			this.canvas.setScreen(10);			
			Display.getDisplay(Tetris.midlet).setCurrent(null);
			Tetris.exitMidlet();
			return;
		}
	}
}
