/*
 * Builds and parses the 0x4B packet, code 75 in the base constructor, whose body after the
 * inherited header is one text field of `length` bytes in ISO-8859-1.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.CodecUtils;
import unnamed.DataStream;

/**
 * 0x4B — Solicitação global de logout.
 */
public class AomipGlobalLogoutRequest extends AomipPacket {

    public final int length = 11;
    public String text = "";

    public AomipGlobalLogoutRequest() {
        super(75, false);
    }

    @Override
    public void writeHeader(DataStream s) {
        super.writeHeader(s);
        // This must use the same `length` and charset as readHeader, which always takes exactly 11
        // raw bytes; changing one side alone shifts everything read after this field.
        s.writeBytes(CodecUtils.encodeFixed(text, length, "ISO-8859-1"));
    }

    @Override
    public void readHeader(DataStream s) {
        super.readHeader(s);
        byte[] raw = new byte[length];
        s.readBytes(raw);
        this.text = CodecUtils.decodeString(raw, "ISO-8859-1");
    }
}
