// Stand-in for the MIDP RecordStore class, kept as one file per store in the app's private files: only the members the game calls.
package javax.microedition.rms;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** File layout: the record count, then each record as its length and its bytes. Written on each change. */
public class RecordStore {

	private final File file;
	private final List<byte[]> records = new ArrayList<byte[]>();

	private RecordStore(File file) {
		this.file = file;
	}

	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) throws RecordStoreException {
		// Each call makes a new object, where MIDP returns the same RecordStore to a second open
		// of a store that is already open.
		RecordStore store = new RecordStore(new File(filesDir(), "rms_" + recordStoreName));
		try {
			if (store.file.exists()) {
				store.load();
			} else if (createIfNecessary) {
				store.save();
			} else {
				// This is a plain RecordStoreException here, where MIDP throws its subclass
				// RecordStoreNotFoundException.
				throw new RecordStoreException("no record store " + recordStoreName);
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
		return store;
	}

	public int getNumRecords() {
		return records.size();
	}

	/** Ids start at 1; returns the new record's id. */
	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		records.add(Arrays.copyOfRange(data, offset, offset + numBytes));
		save();
		return records.size();
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
		checkId(recordId);
		records.set(recordId - 1, Arrays.copyOfRange(newData, offset, offset + numBytes));
		save();
	}

	public byte[] getRecord(int recordId) throws RecordStoreException {
		checkId(recordId);
		// A record with no data gives an empty array here, where MIDP returns null.
		return records.get(recordId - 1).clone();
	}

	/** Every change is already in the file. */
	public void closeRecordStore() {
	}

	private void checkId(int recordId) throws RecordStoreException {
		if (recordId < 1 || recordId > records.size()) {
			throw new RecordStoreException("no record " + recordId);
		}
	}

	private void load() throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				byte[] record = new byte[in.readInt()];
				in.readFully(record);
				records.add(record);
			}
		} finally {
			in.close();
		}
	}

	private void save() throws RecordStoreException {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeInt(records.size());
				for (byte[] record : records) {
					out.writeInt(record.length);
					out.write(record);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	/** The application's private files folder, found without help from the app. */
	private static File filesDir() throws RecordStoreException {
		try {
			Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			return app.getFilesDir();
		} catch (ReflectiveOperationException e) {
			throw new RecordStoreException(e.toString());
		}
	}
}
