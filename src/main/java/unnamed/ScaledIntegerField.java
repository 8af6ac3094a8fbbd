/*
 * Holds a Double as a fixed-point integer. format multiplies by 10^scalePow, rounds, and writes a
 * byte (width -1), a short (-2) or an int (any other width). parse reads the same width and
 * divides by that scale. A disabled guard skips both.
 */
package unnamed;

public class ScaledIntegerField extends NumericValue {

	public final int scale;
	public final int width;

	public ScaledIntegerField(Double value, int size, int scalePow){
		this(value, size, scalePow, null, null);
	}

	public ScaledIntegerField(Double value, int size, int scalePow, Guard guard, Converter converter){
		super(value, guard, converter);
		this.width = size;
		this.scale = (int)Math.pow(10, scalePow);
	}

	@Override
	public void format(DataStream stream) {
		if (getGuard() != null && !getGuard().isEnabled()) return;

		Double tmp = (Double) getValue();
		switch (width) {
			case -1:
				// 12.34 with scalePow 2 gives 1234. A rounded value beyond the width's range wraps
				// on the narrowing cast.
				stream.writeByte((byte) Math.round(tmp*scale));
				break;
			case -2:
				stream.writeShort((short) Math.round(tmp*scale));
				break;
			default:
				stream.writeInt((int) Math.round(tmp*scale));
		}

	}

	@Override
	public void parse(DataStream stream) {
		if (getGuard() != null && !getGuard().isEnabled()) return;

		long val;
		switch (width){
			case -1:
				val = stream.readByte();
				break;
			case -2:
				val = stream.readShort();
				break;
			default:
				val = stream.readInt();
		}

		setValue(((double) val)/scale);
	}
}
