/*
 * Encodes a text message reply with a fixed 23-byte block after the inherited header: priority
 * byte, 4-byte send time, 2-byte type, 4-byte id, state flag byte, ack code, page number, page
 * count and 8 reserved zero bytes, then ISO-8859-1 text filling the rest. readHeader follows the
 * same order and takes every remaining byte as text, so new fields must go before the text.
 */
package br.com.dormevex.jatprotocols.aomip;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import unnamed.AomipPacket;
import unnamed.BitFlags;
import unnamed.CodecException;
import unnamed.DataStream;
import unnamed.DateClock;
import unnamed.Flag;

public class AomipTextMessageResponse extends AomipPacket {

	//---------------------------------------------------------------------------
	/**
	 * Text message code flags
	 *
	 * <pre>
	 * Bitwise descriptions
	 * [   0-6] - Message code
	 * [     7] - Message urgency
	 * </pre>
	 * <br/><br/>
	 */
	public final class PriorityFlags extends BitFlags {

		final public Flag priorityBits = new Flag(0, 6);
		final public Flag urgentFlag = new Flag(7, 7);

		public byte getValue() {
			return (byte) (longValue() & 0xFFL);
		}

		/**
		 * Bits 0 to 6 give the code; a flag byte of 0x83 yields 3 with the urgency bit set.
		 */
		public int getCode() {
			return (int) getBits(priorityBits);
		}

		public void setValue(byte aValue) {
			assign(aValue & 0xFF);
		}

	}

	//---------------------------------------------------------------------------
	/**
	 * Message state flags object
	 */
	public final class StateFlags extends BitFlags {

		final public Flag ackFlag = new Flag(0, 0);
		final public Flag readFlag = new Flag(1, 1);
		final public Flag deliveredFlag = new Flag(2, 2);
		final public Flag sentFlag = new Flag(3, 3);
		final public Flag queuedFlag = new Flag(4, 4);
		final public Flag failedFlag = new Flag(5, 5);
		/**
		 * The 0xFF mask leaves bit 6 in, though no flag in this class names it.
		 */
		final public Flag holdFlag = new Flag(7, 7);

		public byte getValue() {
			return (byte) (longValue() & 0xFFL);
		}

		public void setValue(byte aValue) {
			assign(aValue & 0xFF);
		}

	}

	public PriorityFlags priorityFlags = new PriorityFlags();
	public Date sentTime = DateClock.now();
	public int messageType = 0;
	public long messageId = 0L;
	public StateFlags stateFlags = new StateFlags();
	/**
	 * Size of the 8 reserved bytes written and skipped in the header.
	 */
	public final int fieldSize = 8;
	public int ackCode = 0;
	public int pageNumber = 0;
	public int pageCount = 0;
	public String text = "";

	public AomipTextMessageResponse() {
		super(0x6E, true);
	}

	@Override
	public void writeHeader(DataStream ds) {
		super.writeHeader(ds);
		ds.writeByte(priorityFlags.getValue());
		// The cast narrows the seconds value to 32 bits for the 4-byte slot.
		ds.writeInt((int) AomipPacket.dateToSeconds(sentTime));
		ds.writeShort((short) messageType);
		// Only the low 32 bits of messageId are written; an id of 0x100000005 goes out as 5.
		ds.writeInt((int) messageId);
		ds.writeByte(stateFlags.getValue());
		ds.writeByte((byte) ackCode);
		ds.writeByte((byte) pageNumber);
		ds.writeByte((byte) pageCount);
		// A new array is zero-filled, so the 8 reserved bytes are always sent as zeros.
		ds.writeBytes(new byte[fieldSize]);
		try {
			ds.writeString(text, "ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			throw new CodecException(ex);
		}
	}

	@Override
	public void readHeader(DataStream ds) {
		super.readHeader(ds);
		priorityFlags.setValue(ds.readByte());
		sentTime = AomipPacket.secondsToDate(ds.readInt());
		messageType = ds.readShortAsInt();
		messageId = ds.readIntAsLong();
		stateFlags.setValue(ds.readByte());
		ackCode = ds.readByteAsInt();
		pageNumber = ds.readByteAsInt();
		pageCount = ds.readByteAsInt();
		// Reads the 8 reserved bytes into a throwaway array just to step past them.
		ds.readBytes(new byte[fieldSize]);
		try {
			// Reads all remaining bytes as text, so nothing may follow the text field.
			text = ds.readString(ds.remaining(), "ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			throw new CodecException(ex);
		}
	}

	public int getMessageType() {
		return messageType;
	}

	public long getMessageId() {
		return messageId;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getPageCount() {
		return pageCount;
	}

	public String getText() {
		return text;
	}

	public PriorityFlags getPriorityFlags() {
		return priorityFlags;
	}

	public Date getSentTime() {
		return sentTime;
	}

}
