/*
 * Encodes the 0x14 request, whose body after the inherited header is only ten zero bytes;
 * readHeader takes and discards the same ten bytes so the stream stays aligned.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.DataStream;

/**
 * 0x14 — Status do canal binário OBC (request).
 */
public class AomipObcBinaryChannelStatusRequest extends AomipPacket {

    public final int padLength = 10;

    public AomipObcBinaryChannelStatusRequest() {
        super(20, false);
    }

    @Override
    public void writeHeader(DataStream s) {
        super.writeHeader(s);
        s.writeBytes(new byte[padLength]);
    }

    @Override
    public void readHeader(DataStream s) {
        super.readHeader(s);
        s.readBytes(new byte[padLength]);
    }
}
