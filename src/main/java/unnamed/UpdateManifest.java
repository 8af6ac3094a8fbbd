/*
 * Holds the update's files as immutable entries. versionNumber turns a dotted version string into
 * one comparable number.
 */
package unnamed;

/**
 * The files of an update.
 */
public class UpdateManifest {

    /** One file: its key, version and file name. */
    public static class Entry {
        private final String key;
        private final String version;
        private final String fileName;

        public Entry(String key, String version, String fileName) {
            this.key = key;
            this.version = version;
            this.fileName = fileName;
        }

        public String getKey() {
            return key;
        }

        public String getVersion() {
            return version;
        }

        public String getFileName() {
            return fileName;
        }

        /** "1.4.02" gives 1004002: each dotted part takes three digits; non-digits count as 0. */
        public static long versionNumber(String version) {
            long result = 0L;
            for (String part : version.split("\\.")) {
                long n;
                try {
                    // Only the non-digits are removed, so "2b" reads as 2. A part with more than
                    // 19 digits fails to parse and counts as 0.
                    n = Long.parseLong(part.replaceAll("\\D", "").isEmpty() ? "0" : part.replaceAll("\\D", ""));
                } catch (NumberFormatException e) {
                    n = 0L;
                }
                // Each part shifts the result three decimal places, and n % 1000 keeps only the
                // last three digits of a part: "1.1234" gives 1234.
                result = result * 1000L + n % 1000L;
            }
            return result;
        }
    }
}
