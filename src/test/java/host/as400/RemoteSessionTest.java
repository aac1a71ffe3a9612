/*
 * Runs RemoteSession on shell scripts: merged stdout and stderr are read in order and close waits
 * for the process to end; a command that cannot start makes open fail with IOException, yet close
 * still returns.
 */
package host.as400;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RemoteSessionTest {

    @Test
    void readsTheMergedOutputLineByLineAndWaitsOnClose(@TempDir Path dir) throws Exception {
        Path script = dir.resolve("lines.sh");
        Path done = dir.resolve("lines.sh.done");
        // Prints one line to each stream, closes both so the reader reaches end of output while
        // the script still runs, then sleeps and creates the marker file.
        Files.writeString(script, "echo one; echo two >&2; exec >&- 2>&-; sleep 1; touch \"$0.done\"\n");
        RemoteSession session = new RemoteSession(true, "sh", script.toString());
        session.open();
        assertEquals("one", session.readLine());
        assertEquals("two", session.readLine());
        // End of output arrives once the streams close, before the process has exited.
        assertNull(session.readLine());
        session.close();
        // The marker exists only if close waited for the script to finish its sleep.
        assertTrue(Files.exists(done));
    }

    @Test
    void aCommandThatCannotStartFailsToOpenAndStillCloses(@TempDir Path dir) throws Exception {
        RemoteSession session = new RemoteSession(true, dir.resolve("missing").toString(), "x");
        assertThrows(IOException.class, session::open);
        // The failed start leaves process null, so close returns early without touching the
        // reader.
        session.close();
    }
}
