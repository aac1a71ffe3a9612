package app.core.resource;

/**
 * A named resource whose attributes a descriptor is read from; the caller hands it in.
 */
public interface Resource {

	Attribute[] getAttributes(String name);

	String getName();
}
