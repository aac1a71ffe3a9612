/*
 * Holds the release numbers as static fields and turns them into a packed integer code or a dotted
 * string; only the string includes build.
 */
package app2;

/**
 * <p/>
 * <p>Versioning system.</p>
 *
 */
public class Version {

    private static int major = 12;

    private static int minor = 0;

    private static int patch = 0;

    private static int build = 16;

    public Version() {
        super();
    }

    /* Packs major, minor and patch into a single number. */
    public static int getVersionCode() {
        int version = 0;
        double n = 2;
        double k = 3;
        double base = 10;
        // The code is major*100000 + minor*1000 + patch, so 12.0.0 gives 1200000. A minor of 100
        // or more, or a patch of 1000 or more, spills into the digits above it.
        version += major * (int) Math.pow(base, n + k);
        version += minor * (int) Math.pow(base, k);
        version += patch;
        return version;
    }

    public static String getVersionString() {
        return String.valueOf(major) +
                '.' +
                String.valueOf(minor) +
                '.' +
                String.valueOf(patch) +
                '.' +
                String.valueOf(build);
    }
}
