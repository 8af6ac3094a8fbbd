/*
 * Writes and reads the 0x75 response: five single-byte fields, seven zero padding bytes, then the
 * message in ISO-8859-1. readHeader mirrors this order and gives the message every byte left after
 * the padding, so the message must stay the last field.
 */
package br.com.dormevex.jatprotocols.aomip;

import java.io.UnsupportedEncodingException;

import unnamed.AomipPacket;
import unnamed.DataStream;
import unnamed.PacketException;

/**
 * 0x75 — Definição de macro (response).
 */
public class AomipMacroDefinitionResponse extends AomipPacket {

    public int macroNumber = 0;
    public int flags = 0;
    public int type = 0;
    public int mode = 0;
    public int count = 0;
    public final int padLength = 7;
    public String message = "";

    public AomipMacroDefinitionResponse() {
        super(117, true);
    }

    @Override
    public void writeHeader(DataStream s) {
        super.writeHeader(s);
        s.writeByte((byte) macroNumber);
        s.writeByte((byte) flags);
        s.writeByte((byte) type);
        s.writeByte((byte) mode);
        s.writeByte((byte) count);
        s.writeBytes(new byte[padLength]);
        // `writeHeader` declares no checked exception, so the `UnsupportedEncodingException` from
        // an unknown charset is rethrown wrapped in `PacketException`.
        try {
            s.writeString(message, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new PacketException(e);
        }
    }

    @Override
    public void readHeader(DataStream s) {
        super.readHeader(s);
        macroNumber = s.readUnsignedByte();
        flags = s.readUnsignedByte();
        type = s.readUnsignedByte();
        mode = s.readUnsignedByte();
        count = s.readUnsignedByte();
        s.readBytes(new byte[padLength]);
        try {
            // `s.remaining()` sizes the read so the message takes every byte after the padding;
            // with nothing left, it asks for zero bytes.
            message = s.readString(s.remaining(), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new PacketException(e);
        }
    }
}
