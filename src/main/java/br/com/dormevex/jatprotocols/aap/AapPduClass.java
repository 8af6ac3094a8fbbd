/*
 * Holds the common base for AAP PDU types and the factory that turns a numeric subtype into an
 * empty PDU object. Each subclass passes its own subtype code to the constructor, and the base
 * class stores that code. The base class also supplies the AAP byte order and an optional guard to
 * GenericPacketFieldClass. createNew is the entry point when the subtype is known before the body
 * is parsed: it returns a fresh instance for a known code and throws PacketException for any other
 * code.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.Guard;
import unnamed.DataStream;
import unnamed.PacketException;

public abstract class AapPduClass extends GenericPacketFieldClass
{
	/**
	 * Set once in the constructor and never changed afterwards. For every subclass in this
	 * package, this is the same code that selects that class in createNew.
	 */
	private int m_pduSubtype;
	
	/**
	 * Convenience constructor for subclasses that need no guard. It passes null on to the
	 * two-argument form.
	 */
	public AapPduClass(int subtypeIndex)
	{
		this(subtypeIndex, null);
	}
	
	/**
	 * Always hands AapPckClass.AAP_ENDIANESS to the superclass, so every AAP PDU uses the same
	 * byte order whatever the caller supplies. Only the guard varies.
	 */
	public AapPduClass(int subtypeIndex, Guard guard)
	{
		super(AapPckClass.AAP_ENDIANESS, guard);
		m_pduSubtype = subtypeIndex;
	}

	/**
	 * Adds nothing to the superclass writer. It is kept so AAP PDUs have their own override point
	 * for format.
	 */
	@Override
	public void format(DataStream output)
	{
		super.format(output);
	}

	/**
	 * Returns the code given at construction. For example, createNew(44) builds an
	 * AapPduFormGroupAssocListResponse, which calls super(44), so this method returns 44 again.
	 */
	public int getPduSubtype()
	{
		return m_pduSubtype;
	}

	/**
	 * Adds nothing to the superclass reader and mirrors format.
	 */
	@Override
	public void parse(
		DataStream stream)
	{
		super.parse(stream);
	}
	
	/**
	 * The cases are not in numeric order, but a switch matches on value, so order does not matter.
	 * A new PDU type needs a case here that uses the same number its constructor passes to super.
	 * Otherwise createNew cannot build it.
	 */
	public static AapPduClass createNew(int subtype)
	{
		AapPduClass newPdu = null;
		switch(subtype)
		{
		case 1:		newPdu = new AapPduCmuMessage(); break;
		case 3:		newPdu = new AapPduCmuMessageStatus(); break;
		case 4:		newPdu = new AapPduCmuReadReceipt(); break;
		case 12:	newPdu = new AapPduPropertySetPropagation(); break;
		case 33:	newPdu = new AapPduUcLocation(); break;
		case 37:	newPdu = new AapPduUpdatePositionRequest(); break;
		case 47:	newPdu = new AapPduFormOperationPropagation(); break;
		case 103:	newPdu = new AapPduMessageStatusReport(); break;
		case 5:		newPdu = new AapPduPropertyGetRequest(); break;
		case 6:		newPdu = new AapPduPropertyGetResponse(); break;
		case 66:	newPdu = new AapPduNotification(); break;
		case 61:	newPdu = new AapPduNUcUpdatePositionRequest(); break;
		case 62:	newPdu = new AapPduNUcUpdatePositionResponse(); break;
		case 9:		newPdu = new AapPduNPropertySetRequest(); break;
		case 10:	newPdu = new AapPduNPropertySetResponse(); break;
		case 15:	newPdu = new AapPduCmuStatusSetRequest(); break;
		case 16:	newPdu = new AapPduCmuStatusSetResponse(); break;
		case 39:	newPdu = new AapPduFormOperationRequest(); break;
		case 40:	newPdu = new AapPduFormOperationResponse(); break;
		case 41:	newPdu = new AapPduFormVersionRequest(); break;
		case 42:	newPdu = new AapPduFormVersionResponse(); break;
		case 43:	newPdu = new AapPduFormGroupAssocListRequest(); break;
		case 44:	newPdu = new AapPduFormGroupAssocListResponse(); break;
		case 55:	newPdu = new AapPduGroupMemberOperRequest(); break;
		case 56:	newPdu = new AapPduGroupMemberOperResponse(); break;
		case 57:	newPdu = new AapPduGroupMemberOperPropagation(); break;
		case 81:	newPdu = new AapPduPeerObjectSetRequest(); break;
		case 82:	newPdu = new AapPduPeerObjectSetResponse(); break;
		case 83:	newPdu = new AapPduPeerObjectGetRequest(); break;
		case 84:	newPdu = new AapPduPeerObjectGetResponse(); break;
		case 85:	newPdu = new AapPduPeerObjectListRequest(); break;
		case 86:	newPdu = new AapPduPeerObjectListResponse(); break;
		case 87:	newPdu = new AapPduPeerObjectAssocSetRequest(); break;
		case 88:	newPdu = new AapPduPeerObjectAssocSetResponse(); break;
		case 89:	newPdu = new AapPduPeerObjectAssocGetRequest(); break;
		case 90:	newPdu = new AapPduPeerObjectAssocGetResponse(); break;
		case 91:	newPdu = new AapPduPeerObjectAssocListRequest(); break;
		case 92:	newPdu = new AapPduPeerObjectAssocListResponse(); break;
		case 93:	newPdu = new AapPduPeerObjectCheckUpdatesRequest(); break;
		case 94:	newPdu = new AapPduPeerObjectCheckUpdatesResponse(); break;
		case 95:	newPdu = new AapPduPeerObjectMultiSetRequest(); break;
		case 96:	newPdu = new AapPduPeerObjectMultiSetResponse(); break;
		case 97:	newPdu = new AapPduPeerObjectMultiAssocSetRequest(); break;
		case 98:	newPdu = new AapPduPeerObjectMultiAssocSetResponse(); break;
		case 99:	newPdu = new AapPduNPeerObjectGetRequest(); break;
		case 100:	newPdu = new AapPduNPeerObjectGetResponse(); break;
		}
		// newPdu stays null only when no case matched, because a constructor never returns null.
		// An unknown code such as 2 therefore ends here with a PacketException that names the
		// code.
		if(newPdu == null)
			throw new PacketException("Can't create a Pdu with subtype " + subtype + "!");
		
		return newPdu;
	}
	
	
}
