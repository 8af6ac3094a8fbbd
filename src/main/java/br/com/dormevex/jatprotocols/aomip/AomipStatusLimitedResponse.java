/*
 * Encodes and decodes a status reply whose data, after the inherited header, is six bytes: the
 * status flag byte, four single-byte status counters, then the mode flag byte. writeHeader and
 * readHeader walk the fields in the same order, so they must be changed together or the layout
 * breaks. Both flag holders are static nested classes that each pack and unpack one byte.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.BitFlags;
import unnamed.DataStream;
import unnamed.Flag;

public class AomipStatusLimitedResponse extends AomipPacket {

	//---------------------------------------------------------------------------
	/**
	 * Device status flags object
	 *
	 * <pre>
	 * Bitwise descriptions
	 * [     0] - Enabled/disabled flag
	 * [   1-2] - Enabled, standby, paused
	 * [     3] - Alarm flag
	 * [   7-4] - Alarm level
	 * </pre>
	 * <br/><br/>
	 */
	final public static class StatusFlags extends BitFlags {

		final public Flag enabledFlag = new Flag(0, 0);
		final public Flag modeBits = new Flag(1, 2);
		final public Flag alarmFlag = new Flag(3, 3);
		final public Flag levelBits = new Flag(4, 7);

		/**
		 * Masking with 0xFF keeps bits 0 to 7 only, so a stored value of 0x1A5 goes out as 0xA5.
		 */
		public byte getValue() {
			return (byte) (longValue() & 0xFFL);
		}

		public boolean isAlarm() {
			return isSet(alarmFlag);
		}

		public boolean isEnabled() {
			return isSet(enabledFlag);
		}

		/**
		 * The 0xFF mask turns the signed byte into 0..255 before storing; without it a byte such
		 * as 0xA5 (-91) would sign-extend and set every higher bit.
		 */
		public void setValue(byte aValue) {
			assign(aValue & 0xFF);
		}

	}

	//---------------------------------------------------------------------------
	/**
	 * Mode flags object
	 */
	final public static class ModeFlags extends BitFlags {

		final public Flag enabledFlag = new Flag(0, 0);
		final public Flag modeBits = new Flag(1, 6);
		final public Flag activeFlag = new Flag(7, 7);

		public byte getValue() {
			return (byte) (longValue() & 0xFFL);
		}

		public void setValue(byte aValue) {
			assign(aValue & 0xFF);
		}

	}

	public StatusFlags statusFlags = new StatusFlags();
	public int gpsStatus = 0;
	public int gsmStatus = 0;
	public int satelliteStatus = 0;
	public int powerStatus = 0;
	public ModeFlags modeFlags = new ModeFlags();

	public AomipStatusLimitedResponse() {
		super(0x65, true);
	}

	@Override
	public void writeHeader(DataStream ds) {
		super.writeHeader(ds);
		ds.writeByte(statusFlags.getValue());
		// The cast keeps only the low 8 bits of each counter, so a value of 300 is written as 44.
		ds.writeByte((byte) gpsStatus);
		ds.writeByte((byte) gsmStatus);
		ds.writeByte((byte) satelliteStatus);
		ds.writeByte((byte) powerStatus);
		ds.writeByte(modeFlags.getValue());
	}

	@Override
	public void readHeader(DataStream ds) {
		// Reads mirror writeHeader byte for byte; reordering one side without the other misreads
		// every later field.
		super.readHeader(ds);
		statusFlags.setValue(ds.readByte());
		gpsStatus = ds.readByteAsInt();
		gsmStatus = ds.readByteAsInt();
		satelliteStatus = ds.readByteAsInt();
		powerStatus = ds.readByteAsInt();
		modeFlags.setValue(ds.readByte());
	}

	public int getSatelliteStatus() {
		return satelliteStatus;
	}

	public StatusFlags getStatusFlags() {
		return statusFlags;
	}

	public int getGsmStatus() {
		return gsmStatus;
	}

	public int getPowerStatus() {
		return powerStatus;
	}

	public int getGpsStatus() {
		return gpsStatus;
	}

}
