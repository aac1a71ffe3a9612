package app.core.resource;

/**
 * An attribute of a {@link Resource}.
 */
public interface Attribute {

	Object[] getValues();
}
