package unnamed;

import java.util.Date;

/**
 * The time window in which satellite transmission is off, from parameter 433. Its text is
 * "start;end" in epoch seconds (no file gives the form; this one is chosen here). Empty text means
 * no window.
 */
public class SatDisableWindow {

    private volatile Date start;
    private volatile Date end;

    /** False, and no window, when the text is empty or does not parse. */
    public boolean parse(String text) {
        // Both ends are cleared first, so any failed parse leaves no window.
        start = null;
        end = null;
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        String[] parts = text.trim().split(";");
        if (parts.length != 2) {
            return false;
        }
        try {
            // Seconds become milliseconds, e.g. 60 gives 60000.
            Date s = new Date(Long.parseLong(parts[0].trim()) * 1000L);
            Date e = new Date(Long.parseLong(parts[1].trim()) * 1000L);
            // Both ends are set only after both parse, so half a window is never stored.
            start = s;
            end = e;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public boolean isTxDisabled() {
        // Each end is read once into a local, so a parse running at the same time cannot null it
        // between the check and the use.
        Date s = start;
        Date e = end;
        if (s == null || e == null) {
            return false;
        }
        Date now = Clock.now();
        // The start is inclusive and the end exclusive. An end at or before the start never
        // disables.
        return !now.before(s) && now.before(e);
    }
}
