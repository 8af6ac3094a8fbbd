/*
 * Encodes the 0x12 request that carries a message to transmit: a slot byte, a 16-bit delay, a
 * 32-bit time, a channel byte, ten zero bytes and the ISO-8859-1 message. readHeader reads them
 * back in the same order, and the message takes the remaining bytes. The setters check ranges
 * through CodecUtils before storing. The public fields can still be assigned directly and then
 * reach writeHeader unchecked.
 */
package br.com.dormevex.jatprotocols.aomip;

import java.io.UnsupportedEncodingException;

import unnamed.AomipPacket;
import unnamed.CodecUtils;
import unnamed.DataStream;
import unnamed.PacketException;

/**
 * 0x12 — Envio de macro (request).
 */
public class AomipMacroMessageToTransmitRequest extends AomipPacket {

    public int slot = 0;
    public int delay = 0;
    public long time = 0;
    public int channel = 0;
    public final int padLength = 10;
    public String message = "";

    public AomipMacroMessageToTransmitRequest() {
        super(18, false);
    }

    @Override
    public void writeHeader(DataStream s) {
        super.writeHeader(s);
        s.writeByte((byte) slot);
        s.writeShort((short) delay);
        // The `(int)` cast keeps the low 32 bits of time, so 4294967296 is written as 0;
        // readHeader reads it back unsigned into the long field.
        s.writeInt((int) time);
        s.writeByte((byte) channel);
        s.writeBytes(new byte[padLength]);
        try {
            s.writeString(message, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new PacketException(e);
        }
    }

    @Override
    public void readHeader(DataStream s) {
        super.readHeader(s);
        slot = s.readUnsignedByte();
        delay = s.readUnsignedShort();
        time = s.readUnsignedInt();
        channel = s.readUnsignedByte();
        s.readBytes(new byte[padLength]);
        try {
            message = s.readString(s.remaining(), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new PacketException(e);
        }
    }

    public void setSlot(int slot) {
        CodecUtils.checkSlot(slot);
        this.slot = slot;
    }

    public void setDelay(int delay) {
        CodecUtils.checkDelay(delay);
        this.delay = delay;
    }

    public void setTime(long time) {
        CodecUtils.checkTime(time);
        this.time = time;
    }

    public void setChannel(int channel) {
        CodecUtils.checkRange(channel, 0, 63);
        this.channel = channel;
    }

    public void setMessage(String message) {
        // Null is stored as the empty string rather than rejected, so this setter never leaves a
        // null message for writeHeader.
        if (message == null) {
            this.message = "";
            return;
        }
        // The bound applies to the number of chars, 0 to 1900, not to the encoded byte count.
        CodecUtils.checkRange(message.length(), 0, 1900);
        this.message = message;
    }
}
