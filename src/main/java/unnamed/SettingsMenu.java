/*
 * Settings screen that loads four flags and two numbers from a keyed record store and shows them
 * as editable menu rows. It writes them back when the menu is left. After every key it keeps the
 * backlight and the looping background music in step with the current rows, so changes take effect
 * before they are saved. A music volume of 0 to 10 maps to a VolumeControl level of ten times that
 * value.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import tetris.Tetris;

public final class SettingsMenu extends Menu {
	/**
	 * Records what was last requested from flashBacklight, so handleKey calls it again only when
	 * the toggle differs.
	 */
	public Display display = Display.getDisplay(Tetris.midlet);

	public static Image backgroundImage;

	private boolean backlightOn;

	// 0: vibration, 1: backlight, 2: grid, 3: next piece
	private boolean[] flags;

	// 0: starting level, 1: music volume
	private int[] intSettings;

	public KeyedRecordStore settings;

	private Player player;

	private VolumeControl volumeControl;

	public SettingsMenu() {
		// Items are added only after loadSettings, so isBacklightOn here finds no row and falls
		// back to flags[1].
		super("НАСТРОЙКИ", backgroundImage);
		setLayout(8, 78, 17, 15);
		setCommands("Назад", null, null);
		settings = new KeyedRecordStore("Tetris_setings");
		loadSettings();
		if (isBacklightOn()) {
			// flashBacklight takes milliseconds; the long request keeps the light on, while the
			// short one lasts one second.
			display.flashBacklight(100000);
			backlightOn = true;
		} else {
			display.flashBacklight(1000);
			backlightOn = false;
		}
		addToggle("Подсветка", flags[1],
				true);
		addToggle("Сетка", flags[2], true);
		addToggle("Сл. фигура", flags[3],
				true);
		addToggle("Вибрация", flags[0], true);
		addRange("Гр.музыки", intSettings[1], 0,
				10, true);
		addRange("Уровень", intSettings[0], 1,
				10, true);
		loadMusic();
		// Volume 0 keeps the loaded player stopped; otherwise, for example, volume 3 sets level 30
		// and starts playback.
		if (getMusicVolume() == 0) {
			pauseMusic();
		} else {
			setVolume(getMusicVolume() * 10);
			playMusic();
		}
		markDirty();
	}

	public final boolean isVibrationOn() {
		return flags[0];
	}

	public final boolean isBacklightOn() {
		return getBoolean("Подсветка",
				flags[1]);
	}

	public final boolean isGridOn() {
		return flags[2];
	}

	public final boolean isNextPieceOn() {
		return flags[3];
	}

	public final int getLevel() {
		return intSettings[0];
	}

	public final int getMusicVolume() {
		return getInt("Гр.музыки",
				intSettings[1]);
	}

	/**
	 * Key codes 1 to 4 edit the selected row or move between rows, and 6 saves and asks to leave.
	 * Any other code only runs the checks below.
	 */
	public final void handleKey(int key) {
		switch (key) {
		case 1:
			decrementValue();
			break;
		case 2:
			incrementValue();
			break;
		case 3:
			moveUp();
			break;
		case 4:
			moveDown();
			break;
		case 6:
			saveSettings();
			exitRequested = true;
			break;
		}
		if (isBacklightOn() & !backlightOn) {
			display.flashBacklight(100000);
			backlightOn = true;
		}
		if (!isBacklightOn() & backlightOn) {
			display.flashBacklight(1000);
			backlightOn = false;
		}
		if (getMusicVolume() == 0) {
			// Music is paused only while it is playing and started only while it is not; with no
			// player, playMusic loads the tune again.
			if (player != null && player.getState() == Player.STARTED) {
				pauseMusic();
			}
		}
		if (getMusicVolume() != 0) {
			if (player == null || player.getState() != Player.STARTED)
				playMusic();
		}
		// getVolume returns -1 when there is no volume control, so this branch then calls
		// setVolume, which does nothing.
		if (getVolume() != getMusicVolume() * 10) {
			setVolume(getMusicVolume() * 10);
		}
	}

	/**
	 * Closes any existing player first, then loads the MIDI resource, loops it without end and
	 * realizes it so the volume control becomes available. Failures are printed and may leave
	 * player null.
	 */
	public final void loadMusic() {
		if (player != null) {
			player.close();
			player = null;
			try {
				Thread.sleep(200);
			} catch (Exception e) {}
		}
		String fileName = "/martin.mid";
		try {
			InputStream is = this.getClass().getResourceAsStream(fileName);
			player = Manager.createPlayer(is, "audio/midi");
			player.setLoopCount(-1);
			player.realize();
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void releaseMusic() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	/**
	 * Creates the player on demand, for example after releaseMusic.
	 */
	public final void playMusic() {
		if (player == null) {
			loadMusic();
		}
		if (player != null)
			try {
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public final void pauseMusic() {
		if (player != null)
			try {
				player.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public final void setVolume(int volume) {
		if (player != null && volumeControl != null)
			volumeControl.setLevel(volume);
	}

	public final int getVolume() {
		int volume = -1;
		if (player != null && volumeControl != null)
			volume = volumeControl.getLevel();
		return volume;
	}

	/**
	 * A missing array is replaced by defaults and saved; an array of the wrong length is replaced
	 * and updated under the same key.
	 */
	private void loadSettings() {
		intSettings = settings.loadInts("int");
		flags = settings.loadBooleans("bool");
		if (intSettings == null) {
			resetIntSettings();
			settings.saveInts("int", intSettings);
		} else if (intSettings.length != 2) {
			resetIntSettings();
			settings.updateInts("int", intSettings);
		}
		if (flags == null) {
			resetBoolSettings();
			settings.saveBooleans("bool", flags);
		} else if (flags.length != 4) {
			resetBoolSettings();
			settings.updateBooleans("bool", flags);
		}
	}

	/**
	 * Defaults are starting level 1 and music volume 1, and every flag is on.
	 */
	private void resetIntSettings() {
		intSettings = new int[2];
		intSettings[0] = 1;
		intSettings[1] = 1;
	}

	private void resetBoolSettings() {
		flags = new boolean[4];
		flags[0] = true;
		flags[1] = true;
		flags[2] = true;
		flags[3] = true;
	}

	/**
	 * Reads each row back by its label, keeping the stored value when a row is not found, then
	 * writes both arrays.
	 */
	private synchronized void saveSettings() {
		flags[0] = getBoolean(
				"Вибрация", flags[0]);
		flags[1] = getBoolean(
				"Подсветка",
				flags[1]);
		flags[2] = getBoolean("Сетка",
				flags[2]);
		flags[3] = getBoolean(
				"Сл. фигура",
				flags[3]);
		settings.updateBooleans("bool", flags);
		intSettings[0] = getInt(
				"Уровень", intSettings[0]);
		intSettings[1] = getInt("Гр.музыки",
				intSettings[1]);
		settings.updateInts("int", intSettings);
	}

	static {
		// On failure backgroundImage stays null and the menu draws no background.
		try {
			backgroundImage = Image.createImage("/bgmenu.png");
		} catch (Exception e) {
			System.out.println("Excpt: creatImage()" + e);
		}
	}
}
