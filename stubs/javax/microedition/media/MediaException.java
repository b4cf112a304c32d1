// Stand-in for the JSR-135 MediaException: a checked exception for failures of Manager and Player.
package javax.microedition.media;

public class MediaException extends Exception {

	public MediaException(String reason) {
		super(reason);
	}
}
