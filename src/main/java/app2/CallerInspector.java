package app2;

/**
 * <p>Security-manager class that makes it possible to retrieve
 * the class references of the callers in the call stack.</p>
 * 
 * <p/>
 *
 */
 final class CallerInspector extends SecurityManager {

    /**
     * <p>Private constructor.</p>
     */
    private CallerInspector() {
        super();
    }

    CallerInspector(AccessMarker marker) {
        this();
    }

    /**
     * <p>Returns an array of <code>Class</code> references describing
     * the classes in the Stack Trace.</p>
     *
     * @return
     */
    public Class[] getCallerClasses() {
        return getClassContext();
    }
}
