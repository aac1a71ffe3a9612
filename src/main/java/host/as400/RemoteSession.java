package host.as400;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A local process whose output is read line by line
 */
public class RemoteSession {

        private final ProcessBuilder builder;
        private Process process;
        private BufferedReader reader;

        /**
         * @param mergeErrors whether the error output is read with the output
         * @param command the command
         * @param argument its argument
         */
        public RemoteSession(boolean mergeErrors, String command, String argument) {
            builder = new ProcessBuilder(command, argument).redirectErrorStream(mergeErrors);
        }

        public void open() throws IOException {
            process = builder.start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        }

        /**
         * @return the next output line, or null at the end of the output
         */
        public String readLine() throws IOException {
            return reader.readLine();
        }

        /**
         * Closes the output and waits for the process to end
         */
        public void close() throws InterruptedException {
            if (process == null) {
                return;
            }
            try {
                reader.close();
            } catch (IOException ex) {
                // closing failures are ignored
            }
            process.waitFor();
        }
}
