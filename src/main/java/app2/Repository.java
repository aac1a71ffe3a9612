/*
 * Declares two operations: storing a template string under a category, and fetching an untyped
 * list for a template.
 */
package app2;

import app.config.ConfigParseException;
import app.errors.ConfigException;
import app.errors.WrappedException;

import java.util.ArrayList;

public interface Repository {

	void save(String category, String template) throws ConfigException, WrappedException;

	/**
	 * Callers must cast the elements of the raw ArrayList.
	 */
	ArrayList fetch(String template) throws ConfigException, ConfigParseException;
}
