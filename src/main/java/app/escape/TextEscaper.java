package app.escape;

/**
 * General interface for any escaper
 *
 */
public interface TextEscaper {

	/**
	 * Escape the given text as appropriate for the target format.
	 */
	String escape(String text);

	/**
	 * Provide an escaped representation of the text.
	 */
	String escapeText(String text);
}
