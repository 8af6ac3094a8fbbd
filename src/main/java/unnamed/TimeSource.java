package unnamed;

import java.util.Date;

/**
 * Read and write access to a timed entry's label, flags, indexed strings, count and state.
 */
public interface TimeSource
{
    String getLabel();

    boolean isBeforeDate(Date target);

    String getTitle();

    boolean hasFlag(int p);

    Boolean getFlag();

    String getStringAt(int p);

    int getCount();

    boolean isReady();

    boolean isValid();

    void setTimestamp(long timestamp);

    void setName(String name);

    void setSize(long size);

    void clear();

    boolean isEnabled();
}
