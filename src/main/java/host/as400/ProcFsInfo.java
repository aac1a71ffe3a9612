/*
 * Keeps a single instance that reads lines from a RemoteSession and hands one value to
 * extractHost: the trimmed text after the marker strings[8], taken from the first line whose
 * lowercase form contains strings[13]. If no line matches, strings[5] is stored instead; if
 * reading fails, strings[10] is. The session is created with the instance, opened at the start of
 * each loadHostInfo and closed in its finally block. The name, version and type getters return
 * fixed entries of the table that the static block builds.
 */
package host.as400;

import java.io.IOException;

/**
 * Reads its value from a line source: the first line containing the lookup key
 * provides the value, otherwise a default text is stored.
 */
public class ProcFsInfo extends Logger  {

        private static final String[] strings;

        /* decodes the packed string table, stored in two parts with their own keys */
        static {
            // Uses the same two-part scheme with segment lengths 18 then 25, keys 47 then 13, and
            // masks cycling by position modulo 7. For example, position 3 uses 47 ^ 92 = 115.
            String[] decoded = new String[14];
            int count = 0;
            String packed = "";
            int partLength = 18;
            int key = 47;
            int pos = -1;
            boolean secondPart = false;
            while (true) {
                pos++;
                char[] chars = packed.substring(pos, pos + partLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 99;
                            break;
                        case 1:
                            mask = 46;
                            break;
                        case 2:
                            mask = 9;
                            break;
                        case 3:
                            mask = 92;
                            break;
                        case 4:
                            mask = 123;
                            break;
                        case 5:
                            mask = 41;
                            break;
                        default:
                            mask = 117;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                if ((pos += partLength) < packed.length()) {
                    partLength = packed.charAt(pos);
                    continue;
                }
                if (secondPart) {
                    break;
                }
                packed = "";
                partLength = 25;
                key = 13;
                pos = -1;
                secondPart = true;
            }
            strings = decoded;
        }

        public final String label = strings[0];

        /**
         * The marker that extractValue searches for in the lowercased line.
         */
        private static final String markerPrefix = strings[8];
        private static final String markerSuffix = strings[11];
        private static final String commandKey = strings[6];
        private static final String separatorKey = strings[7];

        public final String endpoint = strings[4];

        private static ProcFsInfo instance;
        private RemoteSession connection;

        

        /**
         * Creates the instance only when probe() is non-zero; otherwise it returns the existing
         * one, or null.
         */
        public static synchronized ProcFsInfo getInstance() {
            if (probe() != 0) {
                if (instance == null) {
                    instance = new ProcFsInfo();
                }
            }
            return instance;
        }

        /**
         *  
         * Creates the single instance together with its line source
         *  
         */

        private ProcFsInfo() {
            super();
            // Built once with true and two table entries, then reopened and closed by every
            // loadHostInfo call.
            connection = new RemoteSession(true,
                                        strings[12],
                                        strings[1]);
        }

        @Override
        public String getName() {
            return strings[2];
        }

        @Override
        public String getVersion() {
            return strings[9];
        }

        @Override
        public String getType() {
            return strings[3];
        }
       
        @Override
        protected void loadHostInfo() {
            // sentinel() is read once. When it is non-zero, the loop stops at the first line
            // before matching it, so the fallback strings[5] is stored.
            int flag = sentinel();
            boolean recordExists = false;

            try {
                connection.open();
                String line = connection.readLine();

                while (line != null) {

                    // Only the lowercased copy is matched. The original line goes to extractValue,
                    // so the value keeps its case.
                    String lowerLine = line.toLowerCase();

                    if (flag != 0) {
                        break;
                    }

                    if (lowerLine.contains(strings[13])) {
                        extractHost(extractValue(line)); 
                        recordExists = true;
                        break;
                    }

                    line = connection.readLine();
                }

                // Reached when readLine returns null before any match, and also after the early
                // stop.
                if (!recordExists) {
                    extractHost(strings[5]);
                }

            } catch (IOException ex) {
               
                // An IOException from open or readLine stores strings[10] in place of a value.
                extractHost(strings[10]);

            } finally {

                try {
                    // Runs on every path, so the session is closed after each load.
                    connection.close();
                } catch (InterruptedException ex) {
                    // closing failures are ignored
                }

            }
        }

        /**
         * Returns the trimmed text following the marker, which is matched
         * case-insensitively
         *
         * @param result  the line
         * @return the value
         */
        private String extractValue(String result) {

            String lowerResult = result.toLowerCase();

            // The marker is found in the lowercased copy and then cut from the original. For
            // example, a 5-char marker at 3 yields the text from index 8 to the end, trimmed.
            int position = lowerResult.indexOf(markerPrefix);
            return result.substring(position + markerPrefix.length(), 
                    result.length()).trim();
        }


}
