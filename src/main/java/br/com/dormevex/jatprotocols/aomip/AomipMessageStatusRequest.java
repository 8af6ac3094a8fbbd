package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.CodecUtils;
import unnamed.DataStream;

/**
 * 0x13 — Status de mensagem (request).
 */
public class AomipMessageStatusRequest extends AomipPacket {

    public int interval = 1;
    public final int padLength = 10;

    public AomipMessageStatusRequest() {
        super(19, false);
    }

    @Override
    public void writeHeader(DataStream s) {
        super.writeHeader(s);
        s.writeByte((byte) interval);
        s.writeBytes(new byte[padLength]);
    }

    @Override
    public void readHeader(DataStream s) {
        super.readHeader(s);
        interval = s.readUnsignedByte();
        // The ten filler bytes are read and dropped so the stream stays lined up.
        s.readBytes(new byte[padLength]);
    }

    /**
     * The interval is limited to 1 to 99, but direct writes to the public field skip this check.
     */
    public void setInterval(int interval) {
        CodecUtils.checkRange(interval, 1, 99);
        this.interval = interval;
    }
}
