package unnamed;

/**
 * Parser for the gcdata server response format.
 * Splits the raw response into a code, header fields, and data rows.
 */
public final class GcData {

    public String[] heads;
    public String[] datas;

    public String[] parts;

    /** Status code: 200 on success, 0 on parse failure */
    public int code = 0;
    public int dataCount = 0;

    private String rawData = "";

    public GcData(String data) {
        rawData = data;
    }

    /**
     * Parse the raw response into structured fields.
     * Sets {@link #code} to 200 on success.
     */
    public final void parse() {
        // Any early return leaves code at 0.
        if (rawData == null || rawData.length() < 10) {
            return;
        }

        String[] lines = UiRenderer.splitString(rawData, "\n");
        // lines[0] is the start marker, lines[1] the global line, lines[2] the head line and
        // lines[3] the row count. Data rows follow from lines[4].
        if (lines.length < 5) {
            return;
        }

        // Validate header markers
        if (!lines[0].equals("gcdata-start")) {
            return;
        }
        if (!lines[1].startsWith("global")) {
            return;
        }
        if (!lines[2].startsWith("head")) {
            return;
        }

        // Parse global header fields
        String[] fields = UiRenderer.splitString(lines[1], "||");
        // The global line needs exactly five "||" fields; otherwise nothing is applied and code
        // stays 0.
        if (fields.length == 5) {
            // Version check
            int version = toInt(fields[1]);
            // A missing or non-numeric version parses to 0 and is ignored.
            if (version != 0) {
                // The received version replaces the stored one only when none is held or when it
                // is newer.
                if (GameConfigLoader.userId.equals("") ||
                    version > toInt(GameConfigLoader.userId)) {
                    GameConfigLoader.userId = fields[1];
                    GameRecord.storeValue(version);
                }
            }

            // These settings are applied even if the row check below fails.
            GameConfigLoader.newMessageCount = String.valueOf(toInt(fields[2]));
            GameConfigLoader.friendRequestCount = String.valueOf(toInt(fields[3]));
            if (fields[4].equals("1")) {
                GameConfigLoader.forceUpdate = true;
            } else {
                GameConfigLoader.forceUpdate = false;
            }

            // Parse column headers
            heads = UiRenderer.splitString(lines[2], "||");

            // Parse data row count
            parts = UiRenderer.splitString(lines[3], "||");
            if (parts.length < 2) {
                return;
            }
            dataCount = toInt(parts[1]);

            // One line beyond the data rows is required, so a dataCount of 2 needs at least 7
            // lines.
            if (lines.length < 5 + dataCount) {
                return;
            }

            this.code = 200;

            // Copy data rows
            datas = new String[dataCount];
            for (int i = 0; i < dataCount; i++) {
                datas[i] = lines[i + 4];
            }
        }
    }

    /**
     * Safely parse an integer string, returning 0 on failure.
     */
    public static int toInt(String s) {
        // Null or non-numeric input yields 0.
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Human-readable representation for debugging.
     */
    public final String toString() {
        String result = "code: " + code + "; heads: [";

        int i;
        if (heads == null || heads.length == 0) {
            result = result + "null";
        } else {
            for (i = 0; i < heads.length; i++) {
                result = result + heads[i] + " ";
            }
        }

        result = result + "]; datas: [";
        if (datas == null || datas.length == 0) {
            result = result + "null]";
        } else {
            for (i = 0; i < datas.length; i++) {
                result = result + datas[i] + "; ";
            }
            result = result + "]";
        }

        return result;
    }
}
