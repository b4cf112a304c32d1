// Stand-in for the game's lt.resource.GRAS resource access: class-path streams and a read that fills the whole array.
package lt.resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GRAS {

	/**
	 * The resource at a class-path path such as "/bin/res.bin", or null when it is missing or
	 * unreadable. It is read into memory, so skip(n) skips exactly n bytes while there are that many.
	 */
	public static InputStream getResourceAsStream(String path) {
		InputStream in = GRAS.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) >= 0) {
					bytes.write(buffer, 0, n);
				}
				return new ByteArrayInputStream(bytes.toByteArray());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Fills the whole array unless the stream ends first. Returns the count read, or -1 when the
	 * stream had already ended (the font loader calls it again on the same array after it is full).
	 */
	public static int read(InputStream in, byte[] bytes) throws IOException {
		int done = 0;
		while (done < bytes.length) {
			int n = in.read(bytes, done, bytes.length - done);
			if (n < 0) {
				return done == 0 ? -1 : done;
			}
			done += n;
		}
		return done;
	}
}
