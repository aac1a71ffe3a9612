package app2;

/**
 * <p>Marker type that gives access to the private
 * <code>CallerInspector</code> constructor.</p>
 */
class AccessMarker {
    
}
