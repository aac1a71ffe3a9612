package host.as400;

/**
 * Base of the host information sources: keeps the host text that a source
 * extracts, and loads it on first request.
 */
public abstract class Logger {

        private static int mode = 10;

        private String host;

        public abstract String getName();

        public abstract String getVersion();

        public abstract String getType();

        /**
         * Loads the host information; this base has nothing to load
         */
        protected void loadHostInfo() {
        }

        /**
         * Closes the connection to the host; this base has none
         */
        public void disconnect() {
        }

        /**
         * Runs the host program with the given data; this base has no program
         *
         * @param data the program input
         * @return the program output
         * @throws Exception the failure
         */
        public String runProgram(byte[] data) throws Exception {
            return null;
        }

        protected void extractHost(String host) {
            this.host = host;
        }

        public String getHost() {
            if (host == null) {
                loadHostInfo();
            }
            return host;
        }

        static int probe() {
            return mode;
        }

        static int sentinel() {
            if (probe() == 0) {
                return 62;
            }
            return 0;
        }
}
