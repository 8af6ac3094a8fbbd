/*
 * Encodes the 0x70 request: a slot byte, a 16-bit delay, a priority byte, a channel byte, twenty
 * zero bytes and then the raw payload. readHeader mirrors this and sizes the payload from the
 * bytes remaining, so the payload must stay last.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.DataStream;

/**
 * 0x70 — Envio de pacote Binary-OBC (request).
 */
public class AomipObcChannelMessageToTransmitRequest extends AomipPacket {

    public int slot = 0;
    public int delay = 0;
    public int priority = 0;
    public int channel = 0;
    public final int padLength = 20;
    /**
     * Starts empty, so writeHeader sends only the fixed 25 bytes until a payload is assigned.
     */
    public byte[] payload = new byte[0];

    public AomipObcChannelMessageToTransmitRequest() {
        super(112, false);
    }

    @Override
    public void writeHeader(DataStream s) {
        super.writeHeader(s);
        s.writeByte((byte) slot);
        s.writeShort((short) delay);
        s.writeByte((byte) priority);
        s.writeByte((byte) channel);
        s.writeBytes(new byte[padLength]);
        s.writeBytes(payload);
    }

    @Override
    public void readHeader(DataStream s) {
        super.readHeader(s);
        slot = s.readUnsignedByte();
        delay = s.readUnsignedShort();
        priority = s.readUnsignedByte();
        channel = s.readUnsignedByte();
        s.readBytes(new byte[padLength]);
        // A new array of `s.remaining()` bytes replaces the old payload; with nothing left it
        // becomes a zero-length array.
        payload = new byte[s.remaining()];
        s.readBytes(payload);
    }
}
