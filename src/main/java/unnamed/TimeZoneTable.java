package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The time zones parameter 10 (TIME_ZONE_ID) may name. No file gives the table, so its numbering
 * is chosen here once: the key is the zone's number in this list, 1 to 11, and each entry is
 * {key as text, Olson id}. Brazil's zones first, then UTC.
 */
public final class TimeZoneTable {

    private static final Map<Integer, String[]> TIME_ZONES;

    static {
        String[] ids = {
                "America/Noronha",
                "America/Sao_Paulo",
                "America/Bahia",
                "America/Fortaleza",
                "America/Recife",
                "America/Belem",
                "America/Cuiaba",
                "America/Campo_Grande",
                "America/Manaus",
                "America/Rio_Branco",
                "Etc/UTC",
        };
        // A LinkedHashMap keeps the list order when the map is iterated.
        Map<Integer, String[]> zones = new LinkedHashMap<>();
        for (int i = 0; i < ids.length; i++) {
            // Keys start at 1: America/Noronha is 1 and Etc/UTC is 11.
            int key = i + 1;
            zones.put(key, new String[]{String.valueOf(key), ids[i]});
        }
        // Unmodifiable, so the one shared map returned by getTimeZones cannot be changed.
        TIME_ZONES = Collections.unmodifiableMap(zones);
    }

    private TimeZoneTable() {
    }

    public static Map<Integer, String[]> getTimeZones() {
        return TIME_ZONES;
    }
}
