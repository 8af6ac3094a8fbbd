package unnamed;

/**
 * Reads parameters by name and parses the position hold parameters.
 */
public final class ParamRepository {

    private ParamRepository() {
    }

    /**
     * The parameter named "number" or "number,type" (type 1 when left out); no file gives another
     * form of name. An empty or unknown name, or a value that is not a number, gives value 0: never
     * null.
     */
    public static Parameter find(String name) {
        if (name == null || name.trim().isEmpty()) {
            return new Parameter(0);
        }
        try {
            // Example: " 12, 3" gives number 12 and type 3; "12" gives type 1.
            String[] parts = name.trim().split(",");
            int number = Integer.parseInt(parts[0].trim());
            int type = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 1;
            // Integer.valueOf fails on "" (no row) or on text, and the catch turns that into 0.
            return new Parameter(Integer.valueOf(ParamStore.getValue(number, type).trim()));
        } catch (RuntimeException e) {
            return new Parameter(0);
        }
    }

    /** "mode;limit;interval;altInterval"; a missing or bad field takes the default of HOLD_PARAMS. */
    public static ParamValues parse(String text) {
        // Starts from the defaults; a given field below 0 counts as missing, since fields uses -1
        // for that.
        int[] values = fields((String) ServiceSettings.HOLD_PARAMS.getDefaultValue());
        int[] given = fields(text);
        for (int i = 0; i < values.length; i++) {
            if (given[i] >= 0) {
                values[i] = given[i];
            }
        }
        // Example: "2;x;30" keeps 2 and 30 and takes the defaults for limit and altInterval.
        return new ParamValues(values[0], values[1], values[2], values[3]);
    }

    /** The number of positions sent per flush. */
    public static int limitFrom(ParamValues values) {
        return values.limitParam();
    }

    private static int[] fields(String text) {
        // -1 marks a missing field; fields past the fourth are ignored.
        int[] result = {-1, -1, -1, -1};
        if (text == null) {
            return result;
        }
        String[] parts = text.split(";");
        for (int i = 0; i < result.length && i < parts.length; i++) {
            try {
                result[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                result[i] = -1;
            }
        }
        return result;
    }
}
