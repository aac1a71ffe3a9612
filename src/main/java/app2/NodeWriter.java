package app2;

import app.config.ConfigParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

interface NodeWriter {

	/**
	 * Writes this object's values into a new element appended to the parent node.
	 *
	 * @return the appended element
	 */
	Node appendElement(int offsetX, Document doc, Node parent);

	/**
	 * Reads this object's values from the given parent node.
	 *
	 * @return the node that held the values
	 *
	 * @throws ConfigParseException if the values can't be read
	 */
	Node findChild(int offsetX, Document doc, Node parent) throws ConfigParseException;
}
