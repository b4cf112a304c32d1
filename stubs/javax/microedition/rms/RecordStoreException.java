// Stand-in for the MIDP RecordStoreException: the one checked exception the RecordStore stand-in throws.
package javax.microedition.rms;

/**
 * MIDP's RecordStoreException also has a no-argument constructor, which this stub lacks.
 */
public class RecordStoreException extends Exception {

	public RecordStoreException(String message) {
		super(message);
	}
}
