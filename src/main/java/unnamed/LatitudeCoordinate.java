package unnamed;

/**
 * A coordinate in degrees and its encoded int as stored in the database and carried by the AAP
 * positions: millionths of a degree.
 */
public class LatitudeCoordinate {

    private static final double SCALE = 1000000.0;

    private int m_encoded;

    public void setDegrees(double degrees) {
        // Rounds to the nearest millionth: 12.3456789 degrees is stored as 12345679.
        m_encoded = (int) Math.round(degrees * SCALE);
    }

    public double getDegrees() {
        // Back to degrees: an encoded -23500000 gives -23.5.
        return m_encoded / SCALE;
    }

    public int getEncoded() {
        return m_encoded;
    }

    public void setEncoded(int encoded) {
        m_encoded = encoded;
    }
}
