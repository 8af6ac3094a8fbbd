/*
 * Encodes a TMCT status reply as seven bytes after the inherited header: the connection flag byte,
 * four single-byte readings, the state flag byte and an error count, in the order readHeader
 * expects. The two flag holders are inner classes that each pack one byte, so they can only be
 * built through an enclosing response instance.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.BitFlags;
import unnamed.DataStream;
import unnamed.Flag;

public class AomipTmctStatusResponse extends AomipPacket {

	//---------------------------------------------------------------------------
	/**
	 * Connection status flags object
	 *
	 * <pre>
	 * Bitwise descriptions
	 * [   0-4] - Connection bits
	 * </pre>
	 * <br/><br/>
	 */
	public final class ConnectionFlags extends BitFlags {

		final public Flag connectionBits = new Flag(0, 4);

		/**
		 * Masks to 8 bits, which also keeps bits 5 to 7 that no flag of this class names.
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
	 * TMCT state flags object
	 *
	 * <pre>
	 * Bitwise descriptions
	 * [     0] - Enabled flag
	 * [   1-6] - Mode bits
	 * [     7] - Active flag
	 * </pre>
	 * <br/><br/>
	 */
	public final class StateFlags extends BitFlags {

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

	public ConnectionFlags connectionFlags = new ConnectionFlags();
	public int connectionStatus = 0;
	public int signalLevel = 0;
	public int batteryLevel = 0;
	public int temperature = 0;
	public int errorCount = 0;
	public StateFlags stateFlags = new StateFlags();

	public AomipTmctStatusResponse() {
		super(0xB4, true);
	}

	@Override
	public void writeHeader(DataStream ds) {
		super.writeHeader(ds);
		ds.writeByte(connectionFlags.getValue());
		ds.writeByte((byte) connectionStatus);
		ds.writeByte((byte) signalLevel);
		ds.writeByte((byte) batteryLevel);
		// Only the low 8 bits of each reading are written; a temperature of -5 is sent as 0xFB.
		ds.writeByte((byte) temperature);
		ds.writeByte(stateFlags.getValue());
		ds.writeByte((byte) errorCount);
	}

	@Override
	public void readHeader(DataStream ds) {
		super.readHeader(ds);
		connectionFlags.setValue(ds.readByte());
		connectionStatus = ds.readByteAsInt();
		signalLevel = ds.readByteAsInt();
		batteryLevel = ds.readByteAsInt();
		temperature = ds.readByteAsInt();
		stateFlags.setValue(ds.readByte());
		// Read order must match writeHeader, with errorCount last.
		errorCount = ds.readByteAsInt();
	}

}
