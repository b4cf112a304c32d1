// Stand-in for the JSR-135 Manager class: only createPlayer(InputStream, String), over android.media.MediaPlayer (see Player).
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Manager {

	/**
	 * Reads the whole stream now (the caller closes it after prefetch). The type is not used:
	 * the game passes wrong ones, and Android finds the format from the bytes.
	 */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = stream.read(buffer)) >= 0) {
			bytes.write(buffer, 0, n);
		}
		return new Player(bytes.toByteArray());
	}
}
