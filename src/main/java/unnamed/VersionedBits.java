package unnamed;

/**
 * Satisfied while a protocol version field lies between lo and hi (inclusive).
 */
public class VersionedBits extends Guard {

    private final NumericValue m_version;
    private final int m_lo;
    private final int m_hi;

    public VersionedBits(NumericValue version, int lo, int hi) {
        m_version = version;
        m_lo = lo;
        m_hi = hi;
    }

    @Override
    public boolean isSatisfied() {
        // The version is read on every check, so a later change to it can turn the guard on or
        // off. With lo 2 and hi 3, version 3 passes and 4 fails.
        long version = ((Number) m_version.getValue()).longValue();
        return version >= m_lo && version <= m_hi;
    }
}
