package unnamed;

public class ArcSegment extends ShapeSegment {
    public float sweepAngle = -1.0F;

    @Override
    public void drawArc(PathBuilder path, float angle, float radius, float scale) {
        path.startAt(0.0F, scale * radius, 180.0F, 180.0F - angle);
        double sinAngle = Math.sin(Math.toRadians(angle));
        double scaleValue = scale;
        double radiusValue = radius;
        path.lineTo(
                (float) (sinAngle * scaleValue * radiusValue),
                (float) (Math.sin(Math.toRadians(90.0F - angle)) * scaleValue * radiusValue)
        );
    }
}
