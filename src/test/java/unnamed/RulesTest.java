/*
 * Checks the rules under the game one part at a time, by calling Board, Piece, KeyedRecordStore
 * and Menu directly, with no keys or frames. A figure is ten ints: four column values, then four
 * row values, then two more; rows count up from 0 at the bottom of a ten-column well. Only the
 * store and menu tests start the host, since they need the running emulator.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * The rules the jobs rest on, a test for each part.
 */
public class RulesTest {
	/**
	 * Puts 1 in every column of the row, making it a full row.
	 */
	private static void fillRow(Board board, int row) {
		for (int c = 0; c < 10; c++) {
			board.cells[c][row] = 1;
		}
	}

	@Test
	public void boardCollidesClearsRowsAndOverflows() {
		// Row 0 is free, row -1 is below the floor, and a cell already set collides.
		Board board = new Board();
		assertFalse(board.collides(new Piece(new int[] {0, 1, 2, 3, 0, 0, 0, 0, 2, 2}, 1)));
		assertTrue(board.collides(new Piece(new int[] {0, 1, 2, 3, -1, -1, -1, -1, 2, 2}, 1)));
		board.cells[2][5] = 1;
		assertTrue(board.collides(new Piece(new int[] {0, 1, 2, 3, 5, 5, 5, 5, 2, 2}, 1)));

		// Rows 0 and 2 are full; unused places in fullRows hold -1, the 3 in row 1 drops one row
		// and the 4 in row 3 drops two.
		board = new Board();
		fillRow(board, 0);
		fillRow(board, 2);
		board.cells[4][1] = 3;
		board.cells[4][3] = 4;
		assertEquals(2, board.clearLines());
		assertArrayEquals(new int[] {0, 2, -1, -1}, board.fullRows);
		assertEquals(3, board.cells[4][0]);
		assertEquals(4, board.cells[4][1]);
		assertEquals(0, board.cells[0][0]);

		board = new Board();
		for (int r = 0; r < 4; r++) {
			fillRow(board, r);
		}
		// Four full rows clear at once and drop the 6 from row 4 to row 0.
		board.cells[7][4] = 6;
		assertEquals(4, board.clearLines());
		assertArrayEquals(new int[] {0, 1, 2, 3}, board.fullRows);
		assertEquals(6, board.cells[7][0]);
		assertEquals(0, board.cells[0][0]);

		assertFalse(board.isOverflowing());
		// Overflow begins only with a cell in row 20; row 19 still fits.
		board.cells[5][19] = 1;
		assertFalse(board.isOverflowing());
		board.cells[5][20] = 1;
		assertTrue(board.isOverflowing());
	}

	@Test
	public void pieceUndoesMovesOutOfTheWellAndTheLastMoveAndSquareDoesNotTurn() {
		Piece piece = new Piece(new int[] {0, 1, 2, 3, 5, 5, 5, 5, 2, 2}, 1);
		// Move 2 would take cell 0 to column -1, so it is undone; move 3 shifts right, and move 6
		// undoes that last move.
		piece.move(2);
		assertEquals(0, piece.getCellX(0));
		piece.move(3);
		assertEquals(1, piece.getCellX(0));
		piece.move(6);
		assertEquals(0, piece.getCellX(0));

		int[] square = {4, 5, 4, 5, 5, 5, 6, 6, 7, 7};
		Piece o = new Piece(square.clone(), 1);
		// Move 1 leaves the square's figure unchanged.
		o.move(1);
		assertTrue(Arrays.equals(square, o.figure));
	}

	@Test
	public void keyedStoreSavesLoadsAndUpdatesByKey() throws Exception {
		Host.start();
		// Each key keeps its own record: update replaces only a, and a missing key loads null.
		KeyedRecordStore store = new KeyedRecordStore("rules");
		store.saveInts("a", new int[] {1, 2});
		store.saveInts("b", new int[] {3});
		assertArrayEquals(new int[] {1, 2}, store.loadInts("a"));
		store.updateInts("a", new int[] {4, 5});
		assertArrayEquals(new int[] {4, 5}, store.loadInts("a"));
		assertArrayEquals(new int[] {3}, store.loadInts("b"));
		assertNull(store.loadInts("c"));
		store.saveBooleans("d", new boolean[] {true, false});
		assertTrue(Arrays.equals(new boolean[] {true, false}, store.loadBooleans("d")));
		// Loading leaves no listener on the store.
		assertEquals(0, ((Vector<?>) Host.get(store.store, "recordListeners")).size());
	}

	@Test
	public void menuMovesWrapAndSkipDisabledItems() {
		Host.start();
		// The disabled b is skipped in both directions, and moving past either end wraps around.
		Menu menu = new Menu("t", null);
		menu.addAction("a", true);
		menu.addAction("b", false);
		menu.addAction("c", true);
		menu.moveDown();
		assertEquals(2, menu.selected);
		menu.moveDown();
		assertEquals(0, menu.selected);
		menu.moveUp();
		assertEquals(2, menu.selected);
	}
}
