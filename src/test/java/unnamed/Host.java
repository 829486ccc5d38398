package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import tetris.Tetris;

/**
 * Starts the MIDlet once per test JVM the way the host does, and presses keys on its canvas.
 */
final class Host {
	static Tetris midlet;
	static MainCanvas canvas;

	static synchronized void start() {
		if (midlet == null) {
			Headless.main(new String[] {"--appclassloader", "system", "tetris.Tetris"});
			midlet = (Tetris) Tetris.midlet;
			canvas = midlet.screen;
		}
	}

	static MainMenu menu() {
		return canvas.menu;
	}

	/** Holds the key long enough for a frame to take it, as a finger would. */
	static void press(int key) {
		canvas.keyPressed(key);
		sleep(60);
		canvas.keyReleased(key);
		sleep(20);
	}

	/** Goes to the menu and activates item n, as the keys 2, 8 and 5 do. */
	static void choose(int n) {
		canvas.setScreen(0);
		menu().setSelected(n);
		press(53);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void await(String what, Condition c) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			sleep(10);
		}
	}

	static Object get(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) {
					throw e;
				}
			}
		}
	}

	static Board well() throws Exception {
		return (Board) get(menu().gameScreen, "well");
	}

	static Piece piece() throws Exception {
		return (Piece) get(menu().gameScreen, "piece");
	}

	static MenuItem item(Menu m, int n) throws Exception {
		return ((MenuItem[]) get(m, "items"))[n];
	}

	static void empty(RecordStore store) throws Exception {
		RecordEnumeration e = store.enumerateRecords(null, null, false);
		while (e.hasNextElement()) {
			store.deleteRecord(e.nextRecordId());
		}
	}

	/** Saves a game the way Exit does, for Continue to load. */
	static void saveGame(int[][] cells, int[] figure, int score, int lines, int level) {
		menu().storage.saveAll(cells, figure, 1, score, lines, level);
		menu().gameScreen = null;
		menu().setItemEnabled(1, true);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
