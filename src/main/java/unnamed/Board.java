/*
 * Keeps the playing field as cells[x][y], 10 columns by 24 rows, where 0 is empty and a placed
 * cell holds the piece's current form. Pieces are tested and written four cells at a time.
 * clearLines removes full rows by moving every row above each one down toward index 0.
 */
package unnamed;

public final class Board
{
    public int[][] cells;
    /**
     * A 1 marks a full row found by clearLines; fullRows lists the first four such indices, with
     * -1 where unused.
     */
    public int[] rowFull;
    public int[] fullRows;
    
    public Board() {
        this.cells = new int[10][24];
        this.rowFull = new int[24];
        this.fullRows = new int[4];
        for (int i = 0; i < 24; ++i) {
            for (int j = 0; j < 10; ++j) {
                this.cells[j][i] = 0;
            }
        }
    }
    
    /**
     * Uses the given array itself, which must be 10 by 24 like the default grid.
     */
    public Board(final int[][] cells) {
        this.rowFull = new int[24];
        this.fullRows = new int[4];
        this.cells = cells;
    }
    
    public final boolean collides(final Piece piece) {
        for (int i = 0; i < 4; ++i) {
            if (piece.getCellY(i) < 0) {
                return true;
            }
            if (this.cells[piece.getCellX(i)][piece.getCellY(i)] != 0) {
                return true;
            }
        }
        return false;
    }
    
    public final void place(final Piece piece) {
        for (int i = 0; i < 4; ++i) {
            this.cells[piece.getCellX(i)][piece.getCellY(i)] = piece.getCurrentForm();
        }
    }
    
    public final int clearLines() {
        int j = 0;
        int n = 0;
        this.fullRows[3] = this.fullRows[2] = this.fullRows[1] = this.fullRows[0] = -1;
        for (int i = 0; i < 24; ++i) {
            this.rowFull[i] = 0;
            // The scan breaks at the first empty cell, so a filled cell at column 9 means the
            // whole row is full.
            for (int k = 0; k < 10; ++k) {
                if (this.cells[k][i] != 0) {
                    if (k == 9) {
                        this.rowFull[i] = 1;
                        this.fullRows[n] = i;
                        ++n;
                    }
                }
                else {
                    break;
                }
            }
        }
        // After shifting, row j holds the row from above, so it is checked again.
        while (j < 23) {
            while (this.rowFull[j] != 1) {
                if (++j == 23) {
                    return n;
                }
            }
            // Example: with rows 0 and 1 full, the first pass moves rows 1 to 23 down one, so row
            // 0 holds the old row 1, still flagged. The next pass brings the old row 2 there, and
            // 2 is returned.
            for (int l = j; l < 23; ++l) {
                for (int n2 = 0; n2 < 10; ++n2) {
                    this.cells[n2][l] = this.cells[n2][l + 1];
                }
                this.rowFull[l] = this.rowFull[l + 1];
            }
        }
        return n;
    }
    
    public final boolean isOverflowing() {
        for (int i = 0; i < 10; ++i) {
            if (this.cells[i][20] != 0) {
                return true;
            }
        }
        return false;
    }
}
