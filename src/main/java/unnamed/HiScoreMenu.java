/*
 * Keeps a top-five score table in a record store and shows it as a read-only menu. Each record is
 * a big-endian int score followed by a modified-UTF-8 name. writeRecord and addRecord write that
 * layout, and loadRecords, compare and matches read it back. loadRecords refills the shared
 * scores, names and recordIds arrays in descending score order, and every public query reloads
 * them first. submitScore remembers the submitted name and score so that the next buildList can
 * select that row and turn the pointer on.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class HiScoreMenu extends Menu implements RecordFilter,
		RecordComparator {
	/**
	 * Parallel arrays indexed by rank, with 0 as the best score; loadRecords fills them from index
	 * 0.
	 */
	private int[] scores = new int[5];

	private String[] names = new String[5];

	private int[] recordIds = new int[5];

	/**
	 * Set by submitScore and cleared by buildList once it has highlighted the matching row.
	 */
	private int currentScore = 0;

	private String currentName = null;

	/**
	 * Name the matches filter looks for; while it is null the filter accepts no record.
	 */
	public static String expectedName = null;

	public RecordStore recordStore;

	public HiScoreMenu() {
		super("РЕКОРДЫ", null);
		setLayout(5, 80, 17, 15);
		setFocusState(Menu.FOCUS_OFF);
		setCommands("Назад", null, null);

		// Opens the existing store and creates it only when it is missing; any other failure is
		// printed and recordStore stays null.
		try {
			try {
				recordStore = RecordStore.openRecordStore(
						"Tetris_HiScore", false);
			} catch (RecordStoreNotFoundException e) {
				recordStore = RecordStore.openRecordStore(
						"Tetris_HiScore", true);
			}
		} catch (Exception e) {
			System.out.println("Excpt: openRecordStore()" + e);
		}
	}

	/**
	 * Orders records by their leading score, higher first, so an enumeration built with this
	 * comparator yields ranks in order. A record whose score cannot be read counts as 0.
	 */
	public final int compare(byte[] rec1, byte[] rec2) {
		ByteArrayInputStream bais = new ByteArrayInputStream(rec1);
		DataInputStream dis = new DataInputStream(bais);
		ByteArrayInputStream bais2 = new ByteArrayInputStream(rec2);
		DataInputStream dis2 = new DataInputStream(bais2);
		int score1 = 0;
		int score2 = 0;
		try {
			score1 = dis.readInt();
			score2 = dis2.readInt();
		} catch (EOFException eofe) {
			System.out.println(eofe);
			eofe.printStackTrace();
		} catch (IOException ioe) {
			System.out.println(ioe);
			ioe.printStackTrace();
		}
		if (score1 > score2) {
			return RecordComparator.PRECEDES;
		}
		if (score1 < score2) {
			return RecordComparator.FOLLOWS;
		}
		return RecordComparator.EQUIVALENT;
	}

	/**
	 * Skips the score, reads the name and accepts the record when it equals expectedName; an
	 * unreadable name leaves null, which equals no name.
	 */
	public final boolean matches(byte[] rec) throws IllegalArgumentException {
		if (expectedName == null) {
			return false;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(rec);
		DataInputStream dis = new DataInputStream(bais);
		String name = null;
		try {
			dis.readInt();
			name = dis.readUTF();
		} catch (EOFException eofe) {
			System.out.println(eofe);
			eofe.printStackTrace();
		} catch (IOException ioe) {
			System.out.println(ioe);
			ioe.printStackTrace();
		}
		return expectedName.equals(name);
	}

	/**
	 * Fewer than five stored scores always leaves room. Otherwise the loop returns true as soon as
	 * the score beats any stored one, which in descending order means beating the lowest, e.g. 300
	 * against 900, 700, 500, 400, 200.
	 */
	public final boolean isHighScore(int score) {
		int count;
		if ((count = loadRecords()) < 5) {
			return true;
		}
		for (int i = 0; i < count; i++) {
			if (score > scores[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the store id of the record written, or 0 when the score did not qualify or adding
	 * failed.
	 */
	public final int submitScore(String name, int score) {
		int id = 0;
		currentName = name;
		currentScore = score;
		int count;
		if ((count = loadRecords()) < 5) {
			id = addRecord(name, score);
			return id;
		}
		for (int i = 0; i < count; i++) {
			if (score > scores[i]) {
				// With a full table the lowest-ranked record, last in descending order, is
				// overwritten instead of adding a sixth, e.g. 300 replaces the 200 at rank five.
				id = recordIds[count - 1];
				writeRecord(id, name, score);
				return id;
			}
		}
		return id;
	}

	/**
	 * Rebuilds the items from the store on every call, so it must run after submitScore to show
	 * the new entry.
	 */
	public final void buildList() {
		clear();
		setLayout(5, 80, 17, 15);
		setFocusState(Menu.FOCUS_OFF);
		if (loadRecords() > 0) {
			for (int i = 0; i < scores.length; i++) {
				// Slots holding a score of 0 are skipped and not listed.
				if (scores[i] != 0) {
					addValue((i + 1) + " " + names[i],
							scores[i], true);
					// Both name and score must match; clearing them afterwards leaves only the
					// first matching row selected.
					if (names[i].equals(currentName)
							& scores[i] == currentScore) {
						setSelected(i);
						setFocusState(Menu.FOCUS_ON);
						currentName = null;
						currentScore = 0;
					}
				}
			}
		} else {
			// An empty table shows one centered placeholder action lower on the screen.
			setLayout(50, 80, 17, 15);
			addAction("нет записей", true);
		}
	}

	public final void closeStore() {
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}
	}

	public final int getTopScore() {
		// scores[0] is the best score because loadRecords sorts in descending order; an empty
		// store gives 0.
		if (scores.length == 0 || loadRecords() == 0) {
			return 0;
		}
		return scores[0];
	}

	/**
	 * Replaces the contents of an existing record with the same layout addRecord writes; store
	 * errors are only printed.
	 */
	private void writeRecord(int recordId, String name, int score) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] data;
		try {
			dos.writeInt(score);
			dos.writeUTF(name);
		} catch (IOException ioe) {
			System.out.println(ioe);
			ioe.printStackTrace();
		}
		data = baos.toByteArray();
		try {
			recordStore.setRecord(recordId, data, 0, data.length);
		} catch (RecordStoreException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}
	}

	private int addRecord(String name, int score) {
		int id = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] data;
		try {
			dos.writeInt(score);
			dos.writeUTF(name);
		} catch (IOException ioe) {
			System.out.println(ioe);
			ioe.printStackTrace();
		}
		data = baos.toByteArray();
		try {
			id = recordStore.addRecord(data, 0, data.length);
		} catch (RecordStoreException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}
		// Returns the store id, which is 0 when adding fails.
		return id;
	}

	private int loadRecords() {
		int count = 0;
		RecordEnumeration re;
		try {
			// Uses no filter and sorts with this class's compare. Reading changes no record, so the
			// enumeration is not kept updated and leaves no listener on the store.
			re = recordStore.enumerateRecords(null, this, false);
			try {
				while (re.hasNextElement()) {
					int recordId = re.nextRecordId();
					ByteArrayInputStream bais = new ByteArrayInputStream(
							recordStore.getRecord(recordId));
					DataInputStream dis = new DataInputStream(bais);
					try {
						// When a record is too short to read, count does not advance, so the next
						// record overwrites whatever was partly read into this slot.
						scores[count] = dis.readInt();
						names[count] = dis.readUTF();
						recordIds[count] = recordId;
						count++;
					} catch (EOFException eofe) {
						System.out.println(eofe);
						eofe.printStackTrace();
					}
				}
			} catch (RecordStoreException ex) {
				System.out.println(ex);
				ex.printStackTrace();
			} catch (IOException ioe) {
				System.out.println(ioe);
				ioe.printStackTrace();
			}
		} catch (RecordStoreException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}
		return count;
	}

	public final void handleKey(int key) {
		// Only key code 6 has an effect, a request to leave the menu; the table has no selectable
		// rows.
		if (key == 6) {
			exitRequested = true;
		}
	}
}
