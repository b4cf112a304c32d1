// Stand-in for the JSR-135 Player interface, as a class over android.media.MediaPlayer fed from a byte array: only the members the game calls.
package javax.microedition.media;

import android.media.MediaDataSource;
import android.media.MediaPlayer;

public class Player {

	private static final int CLOSED = 0;
	private static final int UNREALIZED = 100;
	private static final int REALIZED = 200;
	private static final int PREFETCHED = 300;
	public static final int STARTED = 400;

	private final byte[] data;
	private MediaPlayer media;
	private volatile int state = UNREALIZED;
	private boolean looping;

	Player(byte[] data) {
		this.data = data;
	}

	/** Hands the bytes to a MediaPlayer; does nothing once done. */
	public void realize() throws MediaException {
		if (state >= REALIZED) {
			return;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(new BytesSource(data));
		} catch (Exception e) {
			player.release();
			throw new MediaException("cannot read the media: " + e);
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// A player set to loop for ever starts again from the beginning.
				if (looping) {
					mp.start();
				} else {
					state = PREFETCHED;
				}
			}
		});
		media = player;
		state = REALIZED;
	}

	/** Prepares the MediaPlayer; does nothing once done. */
	public void prefetch() throws MediaException {
		realize();
		if (state >= PREFETCHED) {
			return;
		}
		try {
			media.prepare();
		} catch (Exception e) {
			throw new MediaException("cannot prepare the media: " + e);
		}
		state = PREFETCHED;
	}

	/** Plays from where stop() left it, or from the start once the media has ended. */
	public void start() throws MediaException {
		// After close() this makes a new MediaPlayer and plays again, where JSR-135 throws
		// IllegalStateException for a closed player.
		prefetch();
		media.start();
		state = STARTED;
	}

	public void stop() throws MediaException {
		if (state == STARTED) {
			media.pause();
			state = PREFETCHED;
		}
	}

	/** Releases the MediaPlayer; the player is not used again. */
	public void close() {
		if (media != null) {
			media.release();
			media = null;
		}
		state = CLOSED;
	}

	/** 1 plays once, -1 loops for ever. */
	public void setLoopCount(int count) {
		// Counts above 1 still play once here and 0 is accepted, where JSR-135 plays count times
		// and throws IllegalArgumentException for 0.
		looping = count == -1;
	}

	/** 400 (STARTED) while playing, 300 (PREFETCHED) once stopped or ended. */
	public int getState() {
		return state;
	}

	private static class BytesSource extends MediaDataSource {

		private final byte[] bytes;

		BytesSource(byte[] bytes) {
			this.bytes = bytes;
		}

		@Override
		public int readAt(long position, byte[] buffer, int offset, int size) {
			if (position >= bytes.length) {
				return -1;
			}
			int n = Math.min(size, bytes.length - (int) position);
			System.arraycopy(bytes, (int) position, buffer, offset, n);
			return n;
		}

		@Override
		public long getSize() {
			return bytes.length;
		}

		@Override
		public void close() {
		}
	}
}
