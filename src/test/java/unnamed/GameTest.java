/*
 * Drives the running MIDlet through Host, as a player would: each test chooses a menu item,
 * presses keys on the shared canvas and polls with await until the game's frames show the result.
 * Host starts the MIDlet only once per JVM, so the canvas, menu, record stores and any game
 * persist between tests. The @Before step resets the canvas to the controller menu on screen 0
 * with no game, and tests that count records or read settings empty those stores first. The tests
 * cover moving, pausing and resuming; clearing and scoring a row; game over and the records; the
 * settings; the help and about pages; saving and restoring a game; and a pause from the host.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.await;
import static unnamed.Host.canvas;
import static unnamed.Host.choose;
import static unnamed.Host.empty;
import static unnamed.Host.get;
import static unnamed.Host.item;
import static unnamed.Host.menu;
import static unnamed.Host.midlet;
import static unnamed.Host.piece;
import static unnamed.Host.press;
import static unnamed.Host.saveGame;
import static unnamed.Host.well;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test a job, through the running MIDlet and its keys.
 */
public class GameTest {
	/** An I piece lying on row 20 over columns 3 to 6. */
	private static final int[] FLAT_I = {4, 3, 5, 6, 20, 20, 20, 20, 2, 2};

	/**
	 * Without clearing gameScreen, Continue would resume an earlier test's game instead of loading
	 * what saveGame wrote to storage.
	 */
	@Before
	public void backToTheMenu() {
		Host.start();
		canvas.menu = midlet.controller;
		canvas.setScreen(0);
		menu().gameScreen = null;
	}

	/**
	 * Scans all ten columns and 24 rows, so one locked piece of form f adds exactly 4 to
	 * count(cells, f).
	 */
	private static int count(int[][] cells, int value) {
		int n = 0;
		for (int c = 0; c < 10; c++) {
			for (int r = 0; r < 24; r++) {
				n += cells[c][r] == value ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void newGamePieceMovesRotatesDropsAndPausesAndContinueResumesIt() throws Exception {
		// New Game is chosen again while the current form is 7, so the rest of the test runs on a
		// piece of another form.
		do {
			choose(0);
		} while (piece().getCurrentForm() == 7);
		final Playfield game = menu().gameScreen;
		final Piece p = piece();
		// Screen 1 is the game; screen 0 is the menu.
		assertEquals(1, canvas.screen);
		final int x = p.getCellX(0);
		// Keys 52 and 54 are the MIDP codes for 4 and 6; each moves every cell one column, checked
		// through cell 0.
		press(52);
		await("a move left", () -> p.getCellX(0) == x - 1);
		press(54);
		await("a move right", () -> p.getCellX(0) == x);
		// Offsets are taken before the turn, because the check below compares the new column
		// offsets with these old row offsets; for example, row offsets {0, 1, 2, 3} must become
		// column offsets {0, 1, 2, 3}.
		final int[] dy = new int[4];
		for (int i = 0; i < 4; i++) {
			dy[i] = p.getCellY(i) - p.getCellY(0);
		}
		press(50);
		// A quarter turn makes each cell's row offset from cell 0 its column offset.
		await("a rotation", () -> {
			for (int i = 0; i < 4; i++) {
				if (p.getCellX(i) - p.getCellX(0) != dy[i]) {
					return false;
				}
			}
			return true;
		});
		// The form is kept so the locked cells can be counted by value once the piece is no longer
		// current.
		final int form = p.getCurrentForm();
		// Key 53 (5) drops the piece, and it is locked once four cells of its form are in the
		// well.
		press(53);
		await("the piece to lock", () -> count(well().cells, form) == 4);

		// paint clears redrawAll without a lock, so a pause pressed during a full redraw may not show.
		await("the full redraw", () -> !game.redrawAll);
		// Key 35 (#) sets paused at once, so the flag is asserted without waiting; only the sign
		// needs a frame.
		press(35);
		assertTrue(game.paused);
		await("the pause sign", () -> game.pauseSprite.isVisible());
		// Rows count upward from 0 at the bottom, so a second of pause must leave the row
		// unchanged, and falling lowers it.
		final int y = p.getCellY(0);
		Host.sleep(1000);
		assertEquals(y, p.getCellY(0));
		press(35);
		await("the piece to fall again", () -> p.getCellY(0) < y);

		// Leaving with -6 shows the menu with Continue enabled and selected, so 53 resumes the
		// same Playfield with the locked piece still in the well.
		press(-6);
		assertEquals(0, canvas.screen);
		assertTrue(item(menu(), 1).enabled);
		assertEquals(1, menu().selected);
		press(53);
		assertEquals(1, canvas.screen);
		assertSame(game, menu().gameScreen);
		assertEquals(4, count(well().cells, form));
	}

	@Test
	public void completedRowIsClearedAndScored() throws Exception {
		// Row 0 is filled except columns 3 to 6, where FLAT_I falls; the 5 in row 1 is there to be
		// shifted down once the row clears.
		int[][] cells = new int[10][24];
		for (int c = 0; c < 10; c++) {
			cells[c][0] = c < 3 || c > 6 ? 1 : 0;
		}
		cells[0][1] = 5;
		// Score 100, 29 lines and level 1, so the one row cleared here makes 30 lines and level 2.
		saveGame(cells, FLAT_I, 100, 29, 1);
		choose(1);
		final Playfield game = menu().gameScreen;
		press(53);
		await("the row to clear", () -> game.lines == 30);
		// 29 lines before the lock make the multiplier 2: one row 10 and the piece 5, both doubled.
		assertEquals(100 + 10 * 2 + 5 * 2, game.score);
		assertEquals(2, game.level);
		// The 5 moved from row 1 to row 0, and all the 1s, along with the piece's cells, went with
		// the cleared row.
		assertEquals(5, well().cells[0][0]);
		assertEquals(1, count(well().cells, 5));
		assertEquals(0, count(well().cells, 1));
	}

	@Test
	public void fullWellEndsTheGameAndTheNameGoesToTheRecords() throws Exception {
		// The store is emptied so the name entered here ranks first.
		empty(menu().records.recordStore);
		int[][] cells = new int[10][24];
		for (int c = 0; c < 9; c++) {
			Arrays.fill(cells[c], 0, 20, 1);
		}
		saveGame(cells, FLAT_I, 70, 0, 1);
		choose(1);
		final Playfield game = menu().gameScreen;
		press(53);
		await("game over", () -> game.gameOver);
		final Display display = Display.getDisplay(midlet);
		// The key is held until the name form replaces the canvas, so a frame sees it pressed.
		canvas.keyPressed(53);
		await("the name form", () -> display.getCurrent() instanceof Form);
		canvas.keyReleased(53);

		Form form = (Form) display.getCurrent();
		((TextField) form.get(0)).setString("Ann");
		// Displayable keeps its commands behind a non-public getCommands, so reflection fetches
		// the form's first command, and the emulator's display access fires it as a choice by the
		// player would.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Command save = (Command) ((Vector<?>) commands.invoke(form)).elementAt(0);
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(save, form);
		// Screen 2 lists the records.
		await("the records on the canvas", () -> canvas.screen == 2 && display.getCurrent() == canvas);
		assertEquals("1 Ann", item(menu().records, 0).label);
		assertEquals(70, item(menu().records, 0).value);
		// The finished game is not offered as Continue, now or after a new start.
		assertFalse(item(menu(), 1).enabled);
		assertFalse(item(new MainMenu(canvas), 1).enabled);
	}

	@Test
	public void recordsKeepTheBestFiveHighestFirst() throws Exception {
		// An empty store lists a single placeholder label.
		HiScoreMenu records = menu().records;
		empty(records.recordStore);
		choose(2);
		assertEquals(2, canvas.screen);
		assertEquals("нет записей", item(records, 0).label);
		press(-6);
		assertEquals(0, canvas.screen);

		// Six scores go into a five-place table, so the lowest, A with 10, falls out and the
		// others list as rank and name, highest first.
		String[] names = {"A", "B", "C", "D", "E", "F"};
		int[] scores = {10, 50, 30, 20, 40, 60};
		for (int i = 0; i < names.length; i++) {
			records.submitScore(names[i], scores[i]);
		}
		choose(2);
		String[] listed = {"1 F", "2 B", "3 E", "4 C", "5 D"};
		int[] values = {60, 50, 40, 30, 20};
		for (int i = 0; i < 5; i++) {
			assertEquals(listed[i], item(records, i).label);
			assertEquals(values[i], item(records, i).value);
		}
		// The items array has a sixth slot, but it stays null.
		assertNull(item(records, 5));
		press(-6);
		assertEquals(0, canvas.screen);
	}

	@Test
	public void settingsAreSavedOnLeavingAndUsedByTheGame() throws Exception {
		// The store is emptied and the menu rebuilt, so the keys below start from the default
		// settings; the old menu's music is released first.
		empty(menu().settings.settings.store);
		menu().settings.releaseMusic();
		menu().settings = new SettingsMenu();
		choose(3);
		// Key 56 (8) moves down the settings, and 52 and 54 lower or raise the selected one.
		press(56);
		press(52); // grid off
		press(56);
		press(56);
		press(56);
		press(52); // volume 1 to 0
		Player player = (Player) get(menu().settings, "player");
		// At volume 0 the tune is not playing.
		assertFalse(player.getState() == Player.STARTED);
		press(56);
		press(54);
		press(54); // level 1 to 3
		press(-6);
		assertEquals(0, canvas.screen);

		// A new SettingsMenu reads back what leaving with -6 saved; its own music is released.
		SettingsMenu read = new SettingsMenu();
		read.releaseMusic();
		assertFalse(read.isGridOn());
		assertTrue(read.isNextPieceOn());
		assertEquals(0, read.getMusicVolume());
		assertEquals(3, read.getLevel());

		// The selection is still on the level, so 50 (2) moves up to the volume.
		choose(3);
		press(50);
		press(54); // volume 0 to 1
		assertEquals(Player.STARTED, player.getState());
		// With the tune released, keys still work and raising the volume loads it again.
		menu().settings.releaseMusic();
		// Down to 0 and back to 1, so the player is loaded again, and the field is read anew.
		press(52);
		press(54);
		assertEquals(Player.STARTED, ((Player) get(menu().settings, "player")).getState());
		press(-6);

		// A new game takes level 3, no grid and, by default, the next-piece preview.
		choose(0);
		Playfield game = menu().gameScreen;
		assertEquals(3, game.level);
		assertFalse(game.wellSprite.isVisible());
		assertTrue(game.previewSprites[0].isVisible());
	}

	@Test
	public void helpAndAboutPageAndGoBack() throws Exception {
		choose(4);
		final HelpScreen help = menu().help;
		// The down arrow is set when the page is painted, so each step waits for the redraw.
		await("the help page", () -> !help.needsRedraw);
		assertTrue(help.downArrow.isVisible());
		press(56);
		await("the next line", () -> !help.needsRedraw);
		int line = (Integer) get(help, "pageOffset");
		assertTrue(line > 0);
		press(56);
		await("the next line", () -> !help.needsRedraw);
		// Key 50 (2) scrolls back one line at once, without waiting for a redraw.
		press(50);
		assertEquals(line, get(help, "pageOffset"));
		press(50);
		assertEquals(0, get(help, "pageOffset"));
		// Scrolls at most 200 lines, until the arrow hides at the last page; one more 8 then
		// leaves the offset where it was.
		for (int i = 0; i < 200 && help.downArrow.isVisible(); i++) {
			press(56);
			await("the next line", () -> !help.needsRedraw);
		}
		assertFalse(help.downArrow.isVisible());
		int last = (Integer) get(help, "pageOffset");
		press(56);
		assertEquals(last, get(help, "pageOffset"));
		press(-6);
		assertEquals(0, canvas.screen);

		// The about text fits on one page, so it does not page down.
		choose(5);
		final AboutScreen about = menu().about;
		assertTrue((Integer) get(about, "textLength") > 0);
		await("the about page", () -> !about.needsRedraw);
		press(56);
		assertEquals(0, get(about, "pageOffset"));
		press(-6);
		assertEquals(0, canvas.screen);

		// A word wider than the screen is cut, so the text goes on past it.
		Font font = Font.getFont(64, 0, 0);
		// Font 64, 0, 0 is the MIDP proportional, plain, medium font; lines is the page height
		// less one font line and 30 pixels of margin, in font lines.
		int lines = (MainCanvas.height - font.getHeight() - 5 - 25) / font.getHeight();
		TextViewer viewer = new TextViewer(null, null);
		// Each of lines + 2 rows holds one W more than fits across the screen, so the single word
		// runs over more than a page.
		char[] word = new char[(lines + 2) * (MainCanvas.width / font.charWidth('W') + 1)];
		Arrays.fill(word, 'W');
		Field chars = TextViewer.class.getDeclaredField("text");
		Field length = TextViewer.class.getDeclaredField("textLength");
		chars.setAccessible(true);
		length.setAccessible(true);
		chars.set(viewer, word);
		length.setInt(viewer, word.length);
		viewer.requestRedraw();
		// Painting onto an offscreen image lays out the page and sets the arrow.
		viewer.paintPage(Image.createImage(MainCanvas.width, MainCanvas.height).getGraphics(), MainCanvas.width, MainCanvas.height);
		assertTrue(viewer.downArrow.isVisible());
		viewer.scrollDown();
		assertTrue((Integer) get(viewer, "pageOffset") > 0);
	}

	@Test
	public void gameSavedByExitIsRestoredByContinue() throws Exception {
		choose(0);
		final Playfield game = menu().gameScreen;
		press(53);
		// The first lock adds to the score, which shows the piece is down.
		await("the piece to lock", () -> game.score > 0);
		press(-6);
		// The state is saved while the game still exists, then a new MainMenu is built as a fresh
		// start would build it.
		game.saveState(); // as Exit does before it ends the MIDlet
		int[][] cells = well().cells;
		int[] figure = piece().figure.clone();
		int next = piece().nextForm;

		MainMenu started = new MainMenu(canvas);
		assertTrue(item(started, 1).enabled);
		choose(1);
		assertNotSame(game, started.gameScreen);
		// Continue builds a new Playfield from storage that matches the old well, current figure,
		// next form, score, lines and level.
		assertTrue(Arrays.deepEquals(cells, well().cells));
		assertArrayEquals(figure, piece().figure);
		assertEquals(next, piece().nextForm);
		assertEquals(game.score, started.gameScreen.score);
		assertEquals(game.lines, started.gameScreen.lines);
		assertEquals(game.level, started.gameScreen.level);
	}

	@Test
	public void hostPauseDuringAGameShowsTheMenuWithContinue() throws Exception {
		choose(0);
		// A pause from the host during a game pauses it and returns to the menu, with Continue
		// selected once started again.
		midlet.pauseApp();
		midlet.startApp();
		assertTrue(menu().gameScreen.paused);
		assertEquals(0, canvas.screen);
		assertTrue(item(menu(), 1).enabled);
		assertEquals(1, menu().selected);
	}
}
