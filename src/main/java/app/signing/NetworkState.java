package app.signing;

/**
 * The checked exception of the signing classes.
 */
public class NetworkState extends Exception {

    private static final long serialVersionUID = 1L;

    private static final int[] flags = new int[0];

    static int[] flags() {
        return flags;
    }
}
