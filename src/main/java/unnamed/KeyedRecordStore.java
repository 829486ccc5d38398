/*
 * Persists small int and boolean arrays in an RMS record store, each record tagged with a string
 * key so a value can be found again by that key. Lookups and rewrites first set the static
 * filterKey, then enumerate with this object as the RecordFilter, so matches compares each
 * record's leading key against it. Because filterKey is static it is shared by every instance, and
 * one lookup must finish before another starts from a different thread. Saving always appends,
 * while updating rewrites only records that already carry the key.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Record store whose records start with a UTF key followed by an int or boolean payload.
 * The store acts as its own filter, matching records against {@link #filterKey}.
 */
public final class KeyedRecordStore implements RecordFilter {
    /**
     * Opened by the constructor; stays null if both opening attempts fail.
     */
    public RecordStore store;
    /**
     * Read by matches during an enumeration, and left at the last key used after each call.
     */
    public static String filterKey;
    
    public KeyedRecordStore(final String name) {
        this.store = null;
        try {
            // Opens an existing store first and creates it only when missing, so records saved
            // earlier are kept.
            try {
                this.store = RecordStore.openRecordStore(name, false);
            }
            catch (RecordStoreNotFoundException ex) {
                this.store = RecordStore.openRecordStore(name, true);
            }
        }
        catch (Exception ex2) {
            System.out.println("Excpt: openRecordStore()" + ex2);
        }
    }
    
    /**
     * Decodes only the leading writeUTF key, which is a 2-byte length followed by that many
     * modified UTF-8 bytes. With no key set, nothing matches.
     */
    public final boolean matches(final byte[] buf) throws IllegalArgumentException {
        String utf = null;
        String filterKey;
        if ((filterKey = KeyedRecordStore.filterKey) == null) {
            return false;
        }
        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(buf));
        try {
            utf = dataInputStream.readUTF();
        }
        catch (EOFException x) {
            System.out.println(x);
            x.printStackTrace();
        }
        catch (IOException x2) {
            System.out.println(x2);
            x2.printStackTrace();
        }
        // If the key could not be read, utf is null and equals returns false, so a truncated
        // record is skipped.
        if (filterKey.equals(utf)) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the int payload of a record with the given key, or null when none matches. If
     * several records carry the key, each is decoded in turn and the last one enumerated is
     * returned. With no comparator that order is not defined.
     */
    public final int[] loadInts(final String key) {
        KeyedRecordStore.filterKey = key;
        int[] array = null;
        try {
            // Passing this as the filter limits the enumeration to records whose key equals
            // filterKey. Reading changes no record, so it is not kept updated and leaves no
            // listener on the store.
            final RecordEnumeration enumerateRecords = this.store.enumerateRecords(this, null, false);
            try {
                while (enumerateRecords.hasNextElement()) {
                    final int nextRecordId = enumerateRecords.nextRecordId();
                    final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(this.store.getRecord(nextRecordId)));
                    try {
                        dataInputStream.readUTF();
                        // After readUTF only the payload remains, and available on a byte-array
                        // stream gives that count. Example: key "ab" with 3 ints is 16 bytes, 12
                        // remain, so 3 ints; stray bytes past a multiple of 4 are dropped by the
                        // division.
                        array = new int[dataInputStream.available() / 4];
                        for (int i = 0; i < array.length; ++i) {
                            array[i] = dataInputStream.readInt();
                        }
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
        }
        catch (RecordStoreException x4) {
            System.out.println(x4);
            x4.printStackTrace();
        }
        return array;
    }
    
    /**
     * Same lookup as loadInts, but each payload byte becomes one boolean: zero reads as false,
     * anything else as true. Returns null when no record has the key; with several, the last one
     * enumerated wins.
     */
    public final boolean[] loadBooleans(final String key) {
        KeyedRecordStore.filterKey = key;
        boolean[] array = null;
        try {
            final RecordEnumeration enumerateRecords = this.store.enumerateRecords(this, null, false);
            try {
                while (enumerateRecords.hasNextElement()) {
                    final int nextRecordId = enumerateRecords.nextRecordId();
                    final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(this.store.getRecord(nextRecordId)));
                    try {
                        dataInputStream.readUTF();
                        // One byte per boolean, so the remaining byte count is the array length.
                        array = new boolean[dataInputStream.available()];
                        for (int i = 0; i < array.length; ++i) {
                            array[i] = dataInputStream.readBoolean();
                        }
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
        }
        catch (RecordStoreException x4) {
            System.out.println(x4);
            x4.printStackTrace();
        }
        return array;
    }
    
    /**
     * Always appends a new record, even when one with that key already exists; updateInts rewrites
     * existing records instead. Layout: the 2-byte writeUTF length prefix and the key bytes, then
     * 4 big-endian bytes per int. For example, key "ab" with 3 ints takes 2+2+12 = 16 bytes.
     */
    public final void saveInts(final String key, final int[] array) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(os);
        try {
            dataOutputStream.writeUTF(key);
            for (int i = 0; i < array.length; ++i) {
                dataOutputStream.writeInt(array[i]);
            }
        }
        catch (IOException x) {
            System.out.println(x);
            x.printStackTrace();
        }
        final byte[] byteArray = os.toByteArray();
        try {
            // The new record gets whatever ID the store assigns next; loadInts finds it by key,
            // not by ID.
            this.store.addRecord(byteArray, 0, byteArray.length);
        }
        catch (RecordStoreException x2) {
            System.out.println(x2);
            x2.printStackTrace();
        }
    }
    
    /**
     * Same layout as saveInts with one byte per boolean, 1 for true and 0 for false. Example: key
     * "ab" with 5 values is 2+2+5 = 9 bytes.
     */
    public final void saveBooleans(final String key, final boolean[] array) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(os);
        try {
            dataOutputStream.writeUTF(key);
            for (int i = 0; i < array.length; ++i) {
                dataOutputStream.writeBoolean(array[i]);
            }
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
    
    /**
     * Rewrites every record whose key equals filterKey with the same new bytes. If none exists,
     * nothing is written, so the first value for a key must come from saveInts. The parameter
     * shadows the static field, which is why the class name is used on the next line.
     */
    public final void updateInts(final String filterKey, final int[] array) {
        KeyedRecordStore.filterKey = filterKey;
        try {
            final RecordEnumeration enumerateRecords = this.store.enumerateRecords(this, null, false);
            try {
                while (enumerateRecords.hasNextElement()) {
                    final int nextRecordId = enumerateRecords.nextRecordId();
                    final ByteArrayOutputStream os = new ByteArrayOutputStream();
                    final DataOutputStream dataOutputStream = new DataOutputStream(os);
                    try {
                        // The record keeps its key, so it still matches on later lookups. Its
                        // length follows the new array, not the old record.
                        dataOutputStream.writeUTF(filterKey);
                        for (int i = 0; i < array.length; ++i) {
                            dataOutputStream.writeInt(array[i]);
                        }
                    }
                    catch (EOFException x) {
                        System.out.println(x);
                        x.printStackTrace();
                    }
                    final byte[] byteArray = os.toByteArray();
                    try {
                        // Replaces the whole record under the same ID, so its ID does not change.
                        this.store.setRecord(nextRecordId, byteArray, 0, byteArray.length);
                    }
                    catch (RecordStoreException x2) {
                        System.out.println(x2);
                        x2.printStackTrace();
                    }
                }
            }
            catch (RecordStoreException x3) {
                System.out.println(x3);
                x3.printStackTrace();
            }
            catch (IOException x4) {
                System.out.println(x4);
                x4.printStackTrace();
            }
        }
        catch (RecordStoreException x5) {
            System.out.println(x5);
            x5.printStackTrace();
        }
    }
    
    /**
     * Boolean counterpart of updateInts: every record with the key is replaced by the key and one
     * byte per value, and a key with no record is left unsaved.
     */
    public final void updateBooleans(final String filterKey, final boolean[] array) {
        KeyedRecordStore.filterKey = filterKey;
        try {
            final RecordEnumeration enumerateRecords = this.store.enumerateRecords(this, null, false);
            try {
                while (enumerateRecords.hasNextElement()) {
                    final int nextRecordId = enumerateRecords.nextRecordId();
                    final ByteArrayOutputStream os = new ByteArrayOutputStream();
                    final DataOutputStream dataOutputStream = new DataOutputStream(os);
                    try {
                        dataOutputStream.writeUTF(filterKey);
                        for (int i = 0; i < array.length; ++i) {
                            dataOutputStream.writeBoolean(array[i]);
                        }
                    }
                    catch (EOFException x) {
                        System.out.println(x);
                        x.printStackTrace();
                    }
                    final byte[] byteArray = os.toByteArray();
                    try {
                        this.store.setRecord(nextRecordId, byteArray, 0, byteArray.length);
                    }
                    catch (RecordStoreException x2) {
                        System.out.println(x2);
                        x2.printStackTrace();
                    }
                }
            }
            catch (RecordStoreException x3) {
                System.out.println(x3);
                x3.printStackTrace();
            }
            catch (IOException x4) {
                System.out.println(x4);
                x4.printStackTrace();
            }
        }
        catch (RecordStoreException x5) {
            System.out.println(x5);
            x5.printStackTrace();
        }
    }
    
    static {
        // Until a lookup sets a key, matches rejects every record.
        KeyedRecordStore.filterKey = null;
    }
}
