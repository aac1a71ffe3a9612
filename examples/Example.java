import app2.Version;
import host.as400.EmptySystemInfo;

/**
 * Prints the library's version and the host information of the empty source.
 */
public class Example {

    public static void main(String[] args) {
        System.out.println("version: " + Version.getVersionString() + " (code " + Version.getVersionCode() + ")");
        EmptySystemInfo info = EmptySystemInfo.getInstance();
        System.out.println("name: '" + info.getName() + "', version: '" + info.getVersion()
                + "', type: '" + info.getType() + "', host: " + info.getHost());
    }
}
