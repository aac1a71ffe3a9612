/*
 * Keeps a single instance whose name, version and type getters return empty strings. getInstance
 * creates it only when probe() returns non-zero and returns null until then.
 */
package host.as400;

/**
 * System information without any values
 *
 */
public class EmptySystemInfo extends Logger {
        
        private static EmptySystemInfo instance;

        public static synchronized EmptySystemInfo getInstance() {
            if (probe() != 0) {
                if (instance == null) {
                    instance = new EmptySystemInfo();
                }
            }
            return instance;
        }

        private EmptySystemInfo() {
            super();
        }

        @Override
        public String getName() {
            return "";
        }

        @Override
        public String getVersion() {
            return "";
        }

        @Override
        public String getType() {
            return "";
        }

        
}
