/*
 * Wraps a struct record so that it is written to or read from a stream only when its optional
 * guard is absent or met.
 */
package br.com.dormevex.jautorad.atprotocol;

import java.nio.ByteOrder;

import unnamed.Guard;
import unnamed.DataStream;
import unnamed.StructRecord;

public abstract class GenericPacketFieldClass extends StructRecord {

	/**
	 * Null means the field is handled unconditionally.
	 */
	private final Guard m_condition;
	
	public GenericPacketFieldClass(ByteOrder byteOrder, Guard condition) {
		super(byteOrder);
		m_condition = condition;
	}
	
	@Override
	public void format(DataStream stream) {
		// An unmet guard skips the inherited write, so this field adds nothing to the stream.
		if ((m_condition == null) || m_condition.isMet()) {
			super.format(stream);
		}
	}

	@Override
	public void parse(DataStream stream) {
		// An unmet guard skips the read and leaves the stream position and field values unchanged.
		if ((m_condition == null) || m_condition.isMet()) {
			super.parse(stream);
		}
	}
}
