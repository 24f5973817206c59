/*
 * Stand-in for the note service SDK (outfox.ynote.open): a note's title and content.
 */
package outfox.ynote.open.data;

public class Note {

	private final String title;
	private final String content;

	public Note(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
