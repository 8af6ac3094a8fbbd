/*
 * Base of every AAP message: a big-endian struct record whose shared header holds packet type,
 * protocol version, transmission time and sequence number. A subclass passes its type number to
 * the constructor, which stores it in PacketType. Incoming bytes go through createNew(byte[]).
 * There, getPacketType peeks at the leading unsigned short, createNew(int) builds the matching
 * empty subclass, and parse fills it from the buffer, checking the version byte on the way.
 */
package br.com.dormevex.jatprotocols.aap;

import java.nio.ByteOrder;

import unnamed.Clock;
import unnamed.DataStream;
import unnamed.DateTimeValue;
import unnamed.ProtocolVersionException;
import unnamed.ShortValue;
import unnamed.StructRecord;
import unnamed.UnknownTypeException;
import unnamed.UnsignedByteValue;

/**
 * Abstract class of all AAP protocol messages. In order to create a message
 * from the received data the "createNew(byte[] bytes)" static method should
 * be used!
 */
public abstract class AapPckClass extends StructRecord {
    /**
     * Shared byte order: the AAP field classes pass this same constant to their own superclass
     * constructors.
     */
    public static final ByteOrder AAP_ENDIANESS = ByteOrder.BIG_ENDIAN;
	// Fixed header length [bytes] 
    public static final int FIXED_HEADER_LENGTH = 9;
    // AAP packet protocol version 
    public static final int AAP_PROTOCOL_VERSION = 4;
	// AAP default charset 
    public static final String AAP_DEFAULT_CHARSET = "ISO-8859-1";
	// Maximum sequence number 
    public static final int MAX_SEQUENCE_NUMBER = 0xFFFF;
    
    //---- Fields -----------------------------------------------------------**''
    
    /** - Packet type */
    public final ShortValue PacketType = new ShortValue(0);
    /** - Protocol version */
    public final UnsignedByteValue ProtocolVersion = new UnsignedByteValue(AAP_PROTOCOL_VERSION) {
        @Override
        public void parse(DataStream stream){
            // The byte is read before the check, so any value other than 4 aborts parsing with a
            // ProtocolVersionException.
            super.parse(stream);
            
            // Check protocol version
            if (getValue().shortValue() != AAP_PROTOCOL_VERSION)
                throw new ProtocolVersionException("Invalid protocol version: " + getValue() + "! Expected: " + AAP_PROTOCOL_VERSION + "!");
        }
    };
    /** - Date and time of transmission */
    public final DateTimeValue DateTimeTrans = new DateTimeValue(Clock.now());
    /** - Sequence number */
    public final ShortValue SequenceNumber = new ShortValue(0);
    
    //---- Constructor(s) ---------------------------------------------------**''
    
    public AapPckClass(int packetType){
        super(AAP_ENDIANESS);
        
        // The body runs after field initializers, so PacketType holds the subclass's number, such
        // as 199 for the generic info response. DateTimeTrans starts at the clock time of
        // construction.
        PacketType.setValue(packetType);
    }
    
    //---- Methods ----------------------------------------------------------**''
    
    @Override
    public void format(DataStream stream){
        super.format(stream);
    }
    
    @Override
    public void parse(DataStream stream){
        super.parse(stream);
    }
    
    @Override
    public byte[] format(){
        return(super.format());
    }
    
    @Override
    public void parse(byte[] bytes){
        super.parse(bytes);
    }
    
    /** Return packet type of the message raw data or an exception if buffer is
     * inconsistent. */
    public static int getPacketType(byte bytes[]){
    	DataStream stream = new DataStream(AAP_ENDIANESS);
    	stream.wrap(bytes);
    	
    	// Only the first two bytes are read here, as an unsigned big-endian short; the rest of the
    	// buffer is not examined.
    	int packetType = stream.readUnsignedShort();
    	// This list has to stay in step with the cases in createNew(int). A number accepted here
    	// but not built there would fail in that factory instead.
    	switch(packetType){
    	case 10:
        case 11:
        case 20:
        case 21:
        case 120:
        case 121:
		case 199:
        case 1100:
        case 210:
        case 211:
        case 410:
        case 411:
        case 610:
        case 611:
        case 810:
        case 811:
        	return(packetType);
        default:
            throw new UnknownTypeException("Unknown packet type: " + packetType);
        }
    }
    
    public static AapPckClass createNew(byte bytes[]){
        // Two steps: the type is checked from the raw bytes, then a new packet of that type is
        // handed the whole buffer from its start to parse.
        AapPckClass packet = createNew(getPacketType(bytes));
        
        packet.parse(bytes);
        
        return(packet);
    }
    
    /** Factory method for this record! */
    public static AapPckClass createNew(int packetType){
        AapPckClass packet = null;
        
        // Each case builds an empty packet whose constructor sets the same number into PacketType;
        // for example, 410 yields a message submittal tagged 410.
        switch (packetType){
        // Session management
        case 10:	packet = new AapPckSignOn(); break;
        case 11:	packet = new AapPckSignOnAck(); break;
        case 20:	packet = new AapPckSignOff(); break;
        case 21:	packet = new AapPckSignOffAck(); break;
        // Protocol management
        case 120:	packet = new AapPckSyncClockRequest(); break;
        case 121:	packet = new AapPckSyncClockResponse(); break;
        case 199:	packet = new AapPckGenericInfoResponse(); break;
        // Message transfer
        case 1100:	packet = new AapPckSendData(); break;
        case 210:	packet = new AapPckGetMessage(); break;
        case 211:	packet = new AapPckReturnMessage(); break;
        case 410:	packet = new AapPckMessageSubmittal(); break;
        case 411:	packet = new AapPckMessageSubmittalAck(); break;
        // Position and session management
        case 610:	packet = new AapPckLastLocationReport(); break;
        case 611:	packet = new AapPckLastLocationReportAck(); break;
        case 810:	packet = new AapPckTransferSessionControl(); break;
        case 811:	packet = new AapPckTransferSessionControlAck(); break;
        }
        
        // Unmapped numbers raise UnknownTypeException instead of returning null.
        if (packet == null)
            throw new UnknownTypeException("Can't create a AapPacket with type " + packetType + "!");
        
        return(packet);
    }
}
