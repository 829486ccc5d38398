/*
 * Stores one saved game in a fixed-name RMS record store using six fixed record IDs, written and
 * read as raw bytes with DataOutputStream and DataInputStream. A newly created store is filled by
 * resetSave, which adds the six records in ID order, and saveAll later overwrites them in place
 * with setRecord. Readers fetch a record by ID and decode it field by field. Read and write
 * failures are printed, not thrown, so a failed load returns zeros for the arrays and -1 for a
 * single int.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Saved game layout: record 1 board, record 2 the piece's figure, records 3-6 single ints.
 */
public final class SaveGame
{
    /**
     * Opened once by the constructor and closed by closeStore; null when opening failed.
     */
    public RecordStore store;
    
    public SaveGame() {
        this.store = null;
        try {
            try {
                // Opening without create first tells an existing save apart from a new store, so
                // only a new store gets resetSave.
                this.store = RecordStore.openRecordStore("Tetris_SaveGame", false);
            }
            catch (RecordStoreNotFoundException ex) {
                this.store = RecordStore.openRecordStore("Tetris_SaveGame", true);
                // On a new store the six added records get IDs 1 to 6, the IDs every other method
                // here uses.
                this.resetSave();
            }
        }
        catch (Exception ex2) {
            System.out.println("Excpt: openRecordStore()" + ex2);
        }
    }
    
    public final int[][] loadBoard() {
        // Indexed [x][y] like Board's cells, 10 by 24; the record holds 240 bytes, one per cell.
        final int[][] array = new int[10][24];
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(this.store.getRecord(1)));
            for (int i = 0; i < 24; ++i) {
                for (int j = 0; j < 10; ++j) {
                    try {
                        // Bytes run row by row, so cell x, y is byte y*10 + x; for example, x 3, y
                        // 2 is byte 23. readByte sign-extends, so a stored value above 127 comes
                        // back negative.
                        array[j][i] = dataInputStream.readByte();
                    }
                    catch (EOFException x) {
                        System.out.println(x);
                        x.printStackTrace();
                    }
                }
            }
        }
        catch (RecordStoreException x2) {
            System.out.println(x2);
            x2.printStackTrace();
        }
        catch (IOException x3) {
            System.out.println(x3);
            x3.printStackTrace();
        }
        return array;
    }
    
    /**
     * Record 2 holds one signed byte per entry of the piece's figure; any missing bytes leave 0.
     */
    public final int[] loadFigure() {
        final int[] array = new int[10];
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(this.store.getRecord(2)));
            for (int i = 0; i < array.length; ++i) {
                try {
                    // Example: a 4-byte record fills entries 0 to 3, and each of the other six
                    // hits the end of the stream and stays 0.
                    array[i] = dataInputStream.readByte();
                }
                catch (EOFException x) {
                    System.out.println(x);
                    x.printStackTrace();
                }
            }
        }
        catch (RecordStoreException x2) {
            System.out.println(x2);
            x2.printStackTrace();
        }
        catch (IOException x3) {
            System.out.println(x3);
            x3.printStackTrace();
        }
        return array;
    }
    
    /**
     * Like the other three getters, this returns -1 if the record cannot be read, the same value
     * as a stored -1.
     */
    public final int getNextForm() {
        return this.readIntRecord(3);
    }
    
    public final int getScore() {
        return this.readIntRecord(4);
    }
    
    public final int getLines() {
        return this.readIntRecord(5);
    }
    
    public final int getLevel() {
        return this.readIntRecord(6);
    }
    
    /**
     * Uses setRecord, so records 1 to 6 must already exist. The four ints go to records 3, 4, 5
     * and 6, which getNextForm, getScore, getLines and getLevel read back.
     */
    public final void saveAll(final int[][] board, final int[] figure, final int nextForm, final int score, final int lines, final int level) {
        this.writeBoardRecord(1, board);
        this.writeFigureRecord(2, figure);
        this.writeIntRecord(3, nextForm);
        this.writeIntRecord(4, score);
        this.writeIntRecord(5, lines);
        this.writeIntRecord(6, level);
    }
    
    /**
     * Does nothing when the store never opened; a close failure is only printed.
     */
    public final void closeStore() {
        if (this.store != null) {
            try {
                this.store.closeRecordStore();
            }
            catch (Exception ex) {
                System.out.println("Excpt: closeRecordStore()" + ex);
            }
        }
    }
    
    private int readIntRecord(final int n) {
        // Stays -1 when the record is missing or shorter than 4 bytes; only the first 4 bytes are
        // read.
        int result = -1;
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(this.store.getRecord(n)));
            try {
                result = dataInputStream.readInt();
            }
            catch (EOFException x) {
                System.out.println(x);
                x.printStackTrace();
            }
        }
        catch (RecordStoreException x2) {
            System.out.println(x2);
            x2.printStackTrace();
        }
        catch (IOException x3) {
            System.out.println(x3);
            x3.printStackTrace();
        }
        return result;
    }
    
    private void writeIntRecord(final int n, final int v) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(os);
        try {
            // Four big-endian bytes, matching readInt in readIntRecord.
            dataOutputStream.writeInt(v);
        }
        catch (IOException x) {
            System.out.println(x);
            x.printStackTrace();
        }
        final byte[] byteArray = os.toByteArray();
        try {
            // setRecord needs the ID to exist already; without it, the failure is printed and the
            // value is not saved.
            this.store.setRecord(n, byteArray, 0, byteArray.length);
        }
        catch (RecordStoreException x2) {
            System.out.println(x2);
            x2.printStackTrace();
        }
    }
    
    private void writeBoardRecord(final int n, final int[][] array) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(os);
        // Same row-by-row order as loadBoard, so each cell keeps its byte position; the array must
        // be at least 10 by 24.
        for (int i = 0; i < 24; ++i) {
            for (int j = 0; j < 10; ++j) {
                try {
                    // writeByte keeps only the low 8 bits, so a cell value of 300 is stored, and
                    // read back, as 44.
                    dataOutputStream.writeByte(array[j][i]);
                }
                catch (IOException x) {
                    System.out.println(x);
                    x.printStackTrace();
                }
            }
        }
        final byte[] byteArray = os.toByteArray();
        try {
            this.store.setRecord(n, byteArray, 0, byteArray.length);
        }
        catch (RecordStoreException x2) {
            System.out.println(x2);
            x2.printStackTrace();
        }
    }
    
    /**
     * Writes one byte per element, so the record length follows array.length, while
     * loadFigure always reads 10.
     */
    private void writeFigureRecord(final int n, final int[] array) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(os);
        for (int i = 0; i < array.length; ++i) {
            try {
                // Any value outside -128 to 127 loses its upper bits the same way as the board
                // cells.
                dataOutputStream.writeByte(array[i]);
            }
            catch (IOException x) {
                System.out.println(x);
                x.printStackTrace();
            }
        }
        final byte[] byteArray = os.toByteArray();
        try {
            this.store.setRecord(n, byteArray, 0, byteArray.length);
        }
        catch (RecordStoreException x2) {
            System.out.println(x2);
            x2.printStackTrace();
        }
    }
    
    /**
     * The call order fixes the record IDs: the board first, then the figure, then the four ints
     * as records 3 to 6. Each call adds a record, so on a store that already has records this
     * appends six more instead of clearing 1 to 6.
     */
    public final void resetSave() {
        this.writeEmptyBoard();
        this.writeEmptyFigure();
        this.writeZeroInt();
        this.writeZeroInt();
        this.writeZeroInt();
        this.writeZeroInt();
    }
    
    /**
     * Writes 240 zero bytes, the same size and order that writeBoardRecord produces, so loadBoard
     * reads a fully empty board.
     */
    private void writeEmptyBoard() {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(os);
        for (int i = 0; i < 24; ++i) {
            for (int j = 0; j < 10; ++j) {
                try {
                    dataOutputStream.writeByte(0);
                }
                catch (IOException x) {
                    System.out.println(x);
                    x.printStackTrace();
                }
            }
        }
        final byte[] byteArray = os.toByteArray();
        try {
            this.store.addRecord(byteArray, 0, byteArray.length);
        }
        catch (RecordStoreException x2) {
            System.out.println(x2);
            x2.printStackTrace();
        }
    }
    
    /**
     * Writes ten zero bytes, the number that loadFigure reads.
     */
    private void writeEmptyFigure() {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(os);
        for (int i = 0; i < 10; ++i) {
            try {
                dataOutputStream.writeByte(0);
            }
            catch (IOException x) {
                System.out.println(x);
                x.printStackTrace();
            }
        }
        final byte[] byteArray = os.toByteArray();
        try {
            this.store.addRecord(byteArray, 0, byteArray.length);
        }
        catch (RecordStoreException x2) {
            System.out.println(x2);
            x2.printStackTrace();
        }
    }
    
    /**
     * Writes four zero bytes, which readIntRecord decodes as 0 rather than the -1 it gives for a
     * missing record.
     */
    private void writeZeroInt() {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(os);
        try {
            dataOutputStream.writeInt(0);
        }
        catch (IOException x) {
            System.out.println(x);
            x.printStackTrace();
        }
        final byte[] byteArray = os.toByteArray();
        try {
            this.store.addRecord(byteArray, 0, byteArray.length);
        }
        catch (RecordStoreException x2) {
            System.out.println(x2);
            x2.printStackTrace();
        }
    }
}
