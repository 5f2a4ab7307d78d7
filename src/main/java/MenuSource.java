// A save slot: typed values kept as one record of a RecordStore
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Values are written in order into one buffer, each as a tag byte (0 for int, 1 for UTF string)
 * then the value; readAll returns them in that order, so a reader must take them back exactly as
 * written.
 */
public final class MenuSource {
	private final String name;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	public MenuSource(String storeName) {
		name = storeName;
	}

	public String getKey() {
		return name;
	}

	public void writeInt(int value) {
		try {
			out.writeByte(0);
			out.writeInt(value);
		} catch (Exception e) {
		}
	}

	public void writeString(String value) {
		try {
			out.writeByte(1);
			out.writeUTF(value);
		} catch (Exception e) {
		}
	}

	/**
	 * The store is deleted and made again so the slot holds exactly one record, which readAll
	 * reads as record 1; the buffer is emptied afterwards so the next save starts fresh. Errors
	 * are swallowed.
	 */
	public void finish() {
		try {
			try {
				RecordStore.deleteRecordStore(name);
			} catch (Exception e) {
			}
			RecordStore store = RecordStore.openRecordStore(name, true);
			try {
				byte[] data = bytes.toByteArray();
				store.addRecord(data, 0, data.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
		bytes.reset();
	}

	public Vector readAll() {
		Vector values = new Vector();
		try {
			// Opening with create true means a slot never saved yields an empty Vector.
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				while (in.available() > 0) {
					if (in.readByte() == 0) {
						values.addElement(new Integer(in.readInt()));
					} else {
						values.addElement(in.readUTF());
					}
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
		return values;
	}
}
