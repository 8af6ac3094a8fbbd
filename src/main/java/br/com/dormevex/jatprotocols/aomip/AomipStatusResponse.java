/*
 * Uses the same status layout as the limited reply plus a seventh byte, the trailer status,
 * written and read last, and passes 0x85 and true to the AomipPacket constructor. Its flag holders
 * are inner (non-static) classes, so creating one outside this class needs an enclosing response,
 * as in response.new StatusFlags().
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.BitFlags;
import unnamed.DataStream;
import unnamed.Flag;

public class AomipStatusResponse extends AomipPacket {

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
	public final class StatusFlags extends BitFlags {

		final public Flag enabledFlag = new Flag(0, 0);
		final public Flag modeBits = new Flag(1, 2);
		final public Flag alarmFlag = new Flag(3, 3);
		final public Flag levelBits = new Flag(4, 7);

		/**
		 * Only bits 0 to 7 are kept, which covers the alarm level nibble in bits 4 to 7.
		 */
		public byte getValue() {
			return (byte) (longValue() & 0xFFL);
		}

		public void setValue(byte aValue) {
			assign(aValue & 0xFF);
		}

	}

	//---------------------------------------------------------------------------
	/**
	 * Mode flags object
	 */
	public final class ModeFlags extends BitFlags {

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
	public int trailerStatus = 0;
	public ModeFlags modeFlags = new ModeFlags();

	public AomipStatusResponse() {
		super(0x85, true);
	}

	@Override
	public void writeHeader(DataStream ds) {
		super.writeHeader(ds);
		// Seven bytes follow the inherited header, and trailerStatus must stay last to match
		// readHeader.
		ds.writeByte(statusFlags.getValue());
		ds.writeByte((byte) gpsStatus);
		ds.writeByte((byte) gsmStatus);
		ds.writeByte((byte) satelliteStatus);
		ds.writeByte((byte) powerStatus);
		ds.writeByte(modeFlags.getValue());
		// As with the other counters, only the low 8 bits of trailerStatus survive the cast.
		ds.writeByte((byte) trailerStatus);
	}

	@Override
	public void readHeader(DataStream ds) {
		super.readHeader(ds);
		statusFlags.setValue(ds.readByte());
		gpsStatus = ds.readByteAsInt();
		gsmStatus = ds.readByteAsInt();
		satelliteStatus = ds.readByteAsInt();
		powerStatus = ds.readByteAsInt();
		modeFlags.setValue(ds.readByte());
		// Reading this seventh byte is what separates this layout from the six-byte limited status
		// reply.
		trailerStatus = ds.readByteAsInt();
	}

}
