/*
 * Holds only string constants; some patterns have identical text under different names, such as
 * tagB and invalidTagCount.
 */
package app.messages;

/**
 * Message patterns of the settings classes, formatted with {@link java.text.MessageFormat}.
 */
public class Messages {

	public static final String tagA = "Unknown element type {0}";
	public static final String tagB = "Expected exactly one element {0}";
	public static final String tagC = "Expected element {0}";
	public static final String tagD = "Element {0} has no value";
	public static final String tagF = "Unknown key {0}";
	/**
	 * Takes two arguments, value first: format(tagG, "x", "port") gives "Invalid value x for key
	 * port".
	 */
	public static final String tagG = "Invalid value {0} for key {1}";
	public static final String tagNotFound = "Element {0} not found";
	/**
	 * Uses the same argument order as tagG, without the word key.
	 */
	public static final String invalidValue = "Invalid value {0} for {1}";
	public static final String invalidTagCount = "Expected exactly one element {0}";
	public static final String elementMissing = "Element {0} is missing";
	public static final String invalidElement = "Invalid element {0}";
	public static final String unknownProperty = "Unknown property {0}";
	public static final String missingElement = "Missing element {0}";
	public static final String propertyNotFound = "Property {0} not found";
	/**
	 * Takes one argument, the name of the place where the separator appeared.
	 */
	public static final String separatorNotAllowed = "Separator not allowed in {0}";
	public static final String unknownParameter = "Unknown parameter {0}";
	/**
	 * Takes the rejected number first, then the name it was meant for.
	 */
	public static final String invalidNumber = "Invalid number {0} for {1}";
}
