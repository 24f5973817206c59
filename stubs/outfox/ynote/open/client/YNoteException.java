/*
 * Stand-in for the note service SDK (outfox.ynote.open): the error that the service answers with.
 */
package outfox.ynote.open.client;

public class YNoteException extends Exception {

	private static final long serialVersionUID = 1L;

	public YNoteException(String message) {
		super(message);
	}
}
