/*
 * Translates protocol PDUs to and from a generic administrative message that carries a numeric
 * type code and a flat list of parameters, each a numeric id with a string value. The build
 * methods create the message, set its type code and append one parameter per field, mostly gated
 * by the PDU's own presence flags. toPdu and toReadConfirmationPacket go the other way: they
 * dispatch on the type code to parse methods that scan the whole list and match ids. Multi-field
 * records are packed into one string with NUL separators by joinParamValues and split back with a
 * limit of -1. Position data is shared by several message types through appendPositionParams and
 * parsePositionParams.
 */
package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessageParam;
import br.com.dormevex.jatprotocols.aap.AapFieldPosition;
import br.com.dormevex.jatprotocols.aap.AapFieldRecPosHLISampleClass;
import br.com.dormevex.jatprotocols.aap.AapFieldRecPosHLISampleGsmCellId;
import br.com.dormevex.jatprotocols.aap.AapFieldRecPropertyStatus;
import br.com.dormevex.jatprotocols.aap.AapFieldRecPropertyValue;
import br.com.dormevex.jatprotocols.aap.AapPckClass;
import br.com.dormevex.jatprotocols.aap.AapPckSendReadConfirmation;
import br.com.dormevex.jatprotocols.aap.AapPduClass;
import br.com.dormevex.jatprotocols.aap.AapPduCmuReadReceipt;
import br.com.dormevex.jatprotocols.aap.AapPduFormOperationRequest;
import br.com.dormevex.jatprotocols.aap.AapPduFormVersionRequest;
import br.com.dormevex.jatprotocols.aap.AapPduGroupMemberOperRequest;
import br.com.dormevex.jatprotocols.aap.AapPduMessageStatusReport;
import br.com.dormevex.jatprotocols.aap.AapPduNPropertySetRequest;
import br.com.dormevex.jatprotocols.aap.AapPduNPropertySetResponse;
import br.com.dormevex.jatprotocols.aap.AapPduPropertyGetRequest;
import br.com.dormevex.jatprotocols.aap.AapPduPropertyGetResponse;
import br.com.dormevex.jatprotocols.aap.AapPduUcLocation;
import br.com.dormevex.jdbaccesslib.dbobjects.DbAdmMessageParam;

import java.util.Date;
import java.util.List;

/**
 * Converts AapPdu objects to BusAdmMessage and vice versa.
 */
public abstract class AdmMessageMapper {

  
  /**
   * Produces type 5, which toPdu routes back to parsePropertyGetRequest. Entity type and id go
   * under 7004 and 7005 only when their flags are set. Each property record becomes one packed
   * parameter at 7006, 7007 and so on, in list order. No request id is written, because the parser
   * takes it from the message id.
   */
  public static BusAdmMessage
  buildPropertyGetRequestMessage(final AapPduPropertyGetRequest req) {
    final BusAdmMessage adm = new BusAdmMessage();
    final List msgParamList = adm.getListAdmMsgParams();
    adm.setNumMsgType(5);
    
    if (req.Flags1.entityTypeFlag.isSet()) {
      final DbAdmMessageParam param = new BusAdmMessageParam();
      param.setParamId(7004);
      param.setParamValue(Integer.toString(req.EntityType.getValue()));
      msgParamList.add(param);
    }
    if (req.Flags1.entityIdFlag.isSet()) {
      final DbAdmMessageParam param = new BusAdmMessageParam();
      param.setParamId(7005);
      param.setParamValue(Long.toString(req.EntityId.getValue()));
      msgParamList.add(param);
    }

    int paramIdOffset = 0;
    for (final AapPduPropertyGetRequest.AapFieldRecPduPropGetRequest rec : req.PropRecordList) {
      // Slot 0 stays null and becomes an empty field. Slot 1 holds the property id, and slot 2
      // holds the index when the index flag is set. For property 12 with index 3 the joined value
      // is empty, NUL, 12, NUL, 3, NUL, NUL, and parsePropertyGetRequest reads positions 1 and 2
      // back.
      final String[] values = new String[5];  // dim = number of fields in the property-record
      values[1] = Integer.toString(rec.PropertyId.getValue());
      if (req.Flags1.indexFlag.isSet())
        values[2] = Integer.toString(rec.IndexId.getValue());
      final DbAdmMessageParam param = new BusAdmMessageParam();
      // The parser never reads the offset back; it adds records in the order the parameters
      // appear, so append order is what restores record order.
      param.setParamId(7006 + paramIdOffset);
      param.setParamValue(joinParamValues(values));
      msgParamList.add(param);
      ++paramIdOffset;
    }
    
    return adm;
  }
    
  
  /**
   * Produces type 6, the counterpart of parsePropertyGetResponse. Request id (7000) and request
   * GMN (7001) are written unconditionally; entity type, entity id and error code are written only
   * under their flags. Property values are appended last as packed parameters from 7006 upward.
   */
  public static BusAdmMessage
  buildPropertyGetResponseMessage(final AapPduPropertyGetResponse resp) {
    final BusAdmMessage adm = new BusAdmMessage();
    final List msgParamList = adm.getListAdmMsgParams();
    adm.setNumMsgType(6);
    
    DbAdmMessageParam param = new BusAdmMessageParam();
    param.setParamId(7000);
    param.setParamValue(Long.toString(resp.RequestId.getValue()));
    msgParamList.add(param);

    param = new BusAdmMessageParam();
    param.setParamId(7001);
    param.setParamValue(Long.toString(resp.RequestGmn.getValue()));
    msgParamList.add(param);

    if (resp.Flags1.entityTypeFlag.isSet()) {
      param = new BusAdmMessageParam();
      param.setParamId(7004);
      param.setParamValue(Integer.toString(resp.EntityType.getValue()));
      msgParamList.add(param);
    }
    if (resp.Flags1.entityIdFlag.isSet()) {
      param = new BusAdmMessageParam();
      param.setParamId(7005);
      param.setParamValue(Long.toString(resp.EntityId.getValue()));
      msgParamList.add(param);
    }

    if (resp.Flags1.requestErrorCodeFlag.isSet()) {
      param = new BusAdmMessageParam();
      param.setParamId(7003);
      param.setParamValue(Integer.toString(resp.RequestErrorCode.getValue()));
      msgParamList.add(param);
    }

    // parsePropertyValueParams treats every id at or above 7006 as a value record, so the fixed
    // fields of this message must all stay below 7006.
    appendPropertyValueParams(resp.PropValueList, adm);

    return adm;
  }


  /**
   * Produces type 33, read back by parseUcLocation. The whole flag byte is stored under 2000 so
   * the parser can restore every flag at once. Channel and addresses are stored only when their
   * flags are set. The position block is always appended, because parseUcLocation always parses
   * it.
   */
  public static BusAdmMessage
  buildUcLocationMessage(final AapPduUcLocation loc) {
    final BusAdmMessage adm = new BusAdmMessage();
    final List msgParamList = adm.getListAdmMsgParams();
    adm.setNumMsgType(33);
    
    // PDU configuration

    DbAdmMessageParam param = new BusAdmMessageParam();
    param.setParamId(2000);
    // Byte.toString keeps the sign, so a flag byte with the top bit set is written as a negative
    // number such as -128, and Byte.parseByte restores the same bit pattern.
    param.setParamValue(Byte.toString(loc.Flags1.toByte()));
    msgParamList.add(param);

    if (loc.Flags1.transmissionChannelFlag.isSet()) {
      param = new BusAdmMessageParam();
      param.setParamId(2001);
      param.setParamValue(Byte.toString(loc.TransmissionChannel.toByte()));
      msgParamList.add(param);
    }
    
    // Source goes under 2003 and destination under 2002. The parser matches by id, so the order of
    // appending does not matter here.
    if (loc.Flags1.sourceAddressFlag.isSet()) {
      param = new BusAdmMessageParam();
      param.setParamId(2003);
      param.setParamValue(Long.toString(loc.SourceAddress.getNumericAddr()));
      msgParamList.add(param);
    }

    if (loc.Flags1.destAddressFlag.isSet()) {
      param = new BusAdmMessageParam();
      param.setParamId(2002);
      param.setParamValue(Long.toString(loc.DestAddress.getNumericAddr()));
      msgParamList.add(param);
    }
    
    // The position ids 0 to 26 land in the same list as the 2000-range ids; the two ranges do not
    // overlap, so both parsers can scan the whole list.
    appendPositionParams(loc.Position.getRecord(), adm);
    
    return adm;
  }
  
  
  /**
   * Appends one parameter per present position field to an existing message, keyed by ids 0 to 26
   * that parsePositionParams reads back. It sets no message type, so callers use it for the
   * position part of a larger message. Most fields are gated by Flags1, and the last three by
   * Flags2.
   */
  public static void appendPositionParams(final AapFieldPosition pos, final BusAdmMessage adm) {
    final List msgParamList = adm.getListAdmMsgParams();
    
    if (pos.Flags1.posDateTimePresent.isSet()) {
      final DbAdmMessageParam param = new BusAdmMessageParam();
      param.setParamId(2);
      // Times travel as whole seconds since the epoch. A time of 5,999 ms is written as 5 and
      // parsed back as 5,000 ms, so the sub-second part is dropped.
      param.setParamValue(Long.toString(pos.PosDateTime.getValue().getTime() / 1000L));
      msgParamList.add(param);
    }
    
    {
     DbAdmMessageParam param = new BusAdmMessageParam();
     param.setParamId(5);
     // Flags1 is written unconditionally and ahead of the optional fields. In list order,
     // parsePositionParams therefore sees id 5 before the later ids whose cases also switch on
     // presence bits.
     param.setParamValue(Short.toString(pos.Flags1.toShort()));
     msgParamList.add(param);
    }

    if (pos.Flags1.flags2Present.isSet()) {
     DbAdmMessageParam param = new BusAdmMessageParam();
     param.setParamId(6);
     param.setParamValue(Byte.toString(pos.Flags2.toByte()));
     msgParamList.add(param);
    }
        
    if (pos.Flags1.locationPresent.isSet()) {
      {
       DbAdmMessageParam param = new BusAdmMessageParam();
       param.setParamId(0);
       // Latitude and longitude are written only as a pair, using the int form of each coordinate,
       // and only when locationPresent is set.
       param.setParamValue(Integer.toString(pos.Latitude.toInt()));
       msgParamList.add(param);
      }
  
      {
       DbAdmMessageParam param = new BusAdmMessageParam();
       param.setParamId(1);
       param.setParamValue(Integer.toString(pos.Longitude.toInt()));
       msgParamList.add(param);
      }
    }
    
    if (pos.Flags1.reportReasonPresent.isSet()) {
      final DbAdmMessageParam param = new BusAdmMessageParam();
      param.setParamId(8);
      param.setParamValue(Integer.toString(pos.ReportReason.getValue()));
      msgParamList.add(param);
    }

    if (pos.Flags1.dirIgnitionPresent.isSet()) {
      final DbAdmMessageParam param = new BusAdmMessageParam();
      param.setParamId(4);
      param.setParamValue(Byte.toString(pos.DirectionIgnition.toByte()));
      msgParamList.add(param);
    }
    
    if (pos.Flags1.speedInfoPresent.isSet()) {
      final DbAdmMessageParam param = new BusAdmMessageParam();
      param.setParamId(3);
      // The short form of SpeedInfo is widened to int only for the text. The parser uses
      // Short.parseShort, which accepts it because the value came from a short.
      param.setParamValue(Integer.toString(pos.SpeedInfo.toShort()));
      msgParamList.add(param);
    }
    
    if (pos.Flags1.odoHourMeterPresent.isSet()) {
      final DbAdmMessageParam param = new BusAdmMessageParam();
      param.setParamId(9);
      param.setParamValue(Integer.toString(pos.OdoHourMeter.toInt()));
      msgParamList.add(param);
    }
    
    if (pos.Flags1.batteryLevelPresent.isSet()) {
      final DbAdmMessageParam param = new BusAdmMessageParam();
      param.setParamId(10);
      param.setParamValue(Integer.toString(pos.BatteryLevel.getValue()));
      msgParamList.add(param);
    }
    
    if (pos.Flags1.messageIdPresent.isSet()) {
      final DbAdmMessageParam param = new BusAdmMessageParam();
      param.setParamId(11);
      param.setParamValue(Long.toString(pos.MessageId.getValue()));
      msgParamList.add(param);
    }
    
    if (pos.Flags1.posAgingPresent.isSet()) {
      final DbAdmMessageParam param = new BusAdmMessageParam();
      param.setParamId(7);
      param.setParamValue(Integer.toString(pos.PosAging.getValue()));
      msgParamList.add(param);
    }
    
    if (pos.Flags1.destUcAddressPresent.isSet()) {
      final DbAdmMessageParam param = new BusAdmMessageParam();
      param.setParamId(12);
      param.setParamValue(Long.toString(pos.DestUcAddress.getNumericAddr()));
      msgParamList.add(param);
    }

    if (pos.Flags1.locationPrecisionPresent.isSet()) {
      {
       DbAdmMessageParam param = new BusAdmMessageParam();
       param.setParamId(13);
       // Location precision is split into two parameters: its flag byte under 13 and its info
       // under 14. The parser sets locationPrecisionPresent when it sees either one.
       param.setParamValue(Byte.toString(pos.LocationPrecision.Flags1.toByte()));
       msgParamList.add(param);
      }

      {
       DbAdmMessageParam param = new BusAdmMessageParam();
       param.setParamId(14);
       param.setParamValue(Long.toString(pos.LocationPrecision.PrecisionInfo.getValue()));
       msgParamList.add(param);
      }
    }
    
    if (pos.Flags1.hliFieldPresent.isSet()) {
      {
       DbAdmMessageParam param = new BusAdmMessageParam();
       // The HLI flag byte goes first under 18 and the global sample type under 19.
       // parsePositionParams must meet both before the sample parameters, because its
       // sampleTypePresent bit decides how each sample is decoded.
       param.setParamId(18);
       param.setParamValue(Byte.toString(pos.HLIField.Flags1.toByte()));
       msgParamList.add(param);
      }
      
      // The global sample type is read even when it is not flagged as present; in that case the
      // loop below replaces it with each record's own type.
      int sampleType = pos.HLIField.GlobalSampleType.getValue();
      if (pos.HLIField.Flags1.sampleTypePresent.isSet()) {
        final DbAdmMessageParam param = new BusAdmMessageParam();
        param.setParamId(19);
        param.setParamValue(Integer.toString(sampleType));
        msgParamList.add(param);
      }
      
      int paramIdOffset = 0;
      
      for (final AapFieldRecPosHLISampleClass rec : pos.HLIField.HLISampleList) {
        // Slot 0 carries the per-record sample type and slots 1 to 6 carry the GSM cell fields. A
        // null slot becomes an empty field, which the parser skips. A GSM sample with only PLMN
        // and LAC set joins to type 1, flags, PLMN, LAC and three empty fields.
        final String[] values = new String[7];  // dim = number of fields in the property-record
        
        // the sample type is stored per record only when no global sample type is set
        if (!pos.HLIField.Flags1.sampleTypePresent.isSet()) {
          sampleType = rec.getHLIType();
          values[0] = Integer.toString(sampleType);
        }
        
        switch (sampleType) {
        case 1 :
        {
          // Type 1 samples are cast to the GSM cell-id record. Each optional field is written only
          // when its own flag bit is set, and the flag byte itself goes in slot 1 so the parser
          // restores the bits.
          final AapFieldRecPosHLISampleGsmCellId cellId = (AapFieldRecPosHLISampleGsmCellId) rec;
          values[1] = Byte.toString(cellId.Flags1.toByte());
          if (cellId.Flags1.plmnFlag.isSet())
            values[2] = cellId.Plmn.getText();
          if (cellId.Flags1.lacFlag.isSet())
            values[3] = Integer.toString(cellId.Lac.getValue());
          if (cellId.Flags1.cellIdFlag.isSet())
            values[4] = Long.toString(cellId.CellId.getValue());
          if (cellId.Flags1.timingAdvanceFlag.isSet())
            values[5] = Integer.toString(cellId.TimingAdvance.getValue());
          if (cellId.Flags1.rxLevelFlag.isSet())
            values[6] = Short.toString(cellId.RxLevel.getValue());
          break;
        }
        // An unknown sample type is logged and the record is still written, with only slot 0
        // possibly filled. When parsed, such a record is logged again and no sample is created.
        default :
          CommLog.logFormatted(4L, "addPositionParams(): Unknown HLISampleType: %d", sampleType);
          break;
        }
        
        final DbAdmMessageParam param = new BusAdmMessageParam();
        // Samples take ids 20, 21 and upward. parsePositionParams accepts only 20 to 26, so at
        // most seven samples are read back.
        param.setParamId(20 + paramIdOffset);
        param.setParamValue(joinParamValues(values));
        msgParamList.add(param);
        ++paramIdOffset;
      }
    }

    // These three fields are gated by Flags2 rather than Flags1 and take ids 15 to 17.
    if (pos.Flags2.posAdditionalInfoPresent.isSet()) {
      final DbAdmMessageParam param = new BusAdmMessageParam();
      param.setParamId(15);
      param.setParamValue(pos.PosAdditionalInfo.getText());
      msgParamList.add(param);
    }
    
    if (pos.Flags2.statusAdditionalInfoPresent.isSet()) {
      final DbAdmMessageParam param = new BusAdmMessageParam();
      param.setParamId(16);
      param.setParamValue(pos.StatusAdditionalInfo.getText());
      msgParamList.add(param);
    }
    
    if (pos.Flags2.externalLocSourcePresent.isSet()) {
      final DbAdmMessageParam param = new BusAdmMessageParam();
      param.setParamId(17);
      param.setParamValue(Integer.toString(pos.ExternalLocSource.getValue()));
      msgParamList.add(param);
    }
  }

  
  /**
   * Packs each property-value record into five NUL-separated fields: flag byte, property id,
   * optional index, optional error code and value text. Records take ids 7006 upward in list
   * order. parsePropertyValueParams reverses this for both the get response and the set request.
   */
  public static void
  appendPropertyValueParams(final PropertyValueList<AapFieldRecPropertyValue> propValueList, final BusAdmMessage adm) {
   final List msgParamList = adm.getListAdmMsgParams();
   int paramIdOffset = 0;
   for (final AapFieldRecPropertyValue rec : propValueList) {
     final String[] values = new String[5];  // the number of fields to be joined, in the property-value-record
     values[0] = Byte.toString(rec.Flags1.toByte());
     values[1] = Integer.toString(rec.PropertyId.getValue());
     if (rec.Flags1.indexIdFlag.isSet())
       values[2] = Integer.toString(rec.IndexId.getValue());
     if (rec.Flags1.propErrorCodeFlag.isSet())
       values[3] = Integer.toString(rec.PropErrorCode.getValue());
     // The value text is always the last field. A record with no index and no error code therefore
     // looks like flags, NUL, id, NUL, NUL, NUL, text.
     values[4] = rec.PropertyValue.getText(); 
     final DbAdmMessageParam param = new BusAdmMessageParam();
     param.setParamId(7006 + paramIdOffset);
     param.setParamValue(joinParamValues(values));
     msgParamList.add(param);
     ++paramIdOffset;
   }
  }
  

  /**
   * Concatenates the slots with one NUL character between neighbours and none after the last,
   * turning null slots into empty strings. For {"a", null, "b"} the result is a, NUL, NUL, b. n
   * slots always yield n-1 separators, and an empty array yields an empty string.
   */
  public static String joinParamValues(final String[] values) {
    final StringBuilder s = new StringBuilder();
    for (int i = 0; i < values.length; ++i) {
      String v = values[i];
      if (v == null)
        v = "";
      s.append(v);
      if (i < values.length - 1)
        s.append('\0');
    }
    return s.toString();
  }
  
  
  /**
   * Returns field i of a string built by joinParamValues. The limit of -1 keeps trailing empty
   * fields, so a, NUL, NUL splits into three fields rather than one. An index past the last field
   * returns an empty string, the same as an empty field. i must not be negative.
   */
  public static String splitParamValue(final String s, final int i) {
    final String[] values = s.split(String.valueOf('\0'), -1);
    if (i < values.length)
      return values[i];
    else
      return "";
  }
  
  
  // =========================================================================================================

  
  public static AapPckClass
  toReadConfirmationPacket(final BusAdmMessage msg) {
    // Only type 4 becomes a read-confirmation packet; any other type is logged and null is
    // returned, so callers must check. toPdu maps the same type 4 to a read-receipt PDU instead,
    // so the method the caller picks decides the target.
    AapPckClass pck;
    switch (msg.getNumMsgType()) {
    case 4 :
      pck = parseReadConfirmation(msg);
      break;
    default :
      CommLog.logFormatted(4L, "Unknown AdmMessage type: %d", msg.getNumMsgType());
      pck = null;
    }
    return pck;
  }  
  
  
  /**
   * Maps the message's type code to the matching parser. Each code here equals the one the
   * corresponding build method sets, so a built message comes back through this switch. Codes 94,
   * 84, 83 and 93 are handled by PduDecoders. An unmatched code is logged and null is returned.
   */
  public static AapPduClass
  toPdu(final BusAdmMessage msg) {
    AapPduClass pdu;
    switch (msg.getNumMsgType()) {
    
    case 5 :
      pdu = parsePropertyGetRequest(msg);
      break;

    case 6 :
      pdu = parsePropertyGetResponse(msg);
      break;
      
    case 33 :
      pdu = parseUcLocation(msg);
      break;

    case 7 :
      pdu = parseNPropertySetRequest(msg);
      break;
      
    case 8 :
      pdu = parseNPropertySetResponse(msg);
      break;

    case 55 :
      pdu = parseGroupMemberOperRequest(msg);
      break;
      
    case 103 :
      pdu = parseMessageStatusReport(msg);
      break;
      
    case 39 :
      pdu = parseFormOperationRequest(msg);
      break;
          
    case 41 :
      pdu = parseFormVersionRequest(msg);
      break;
          
    case 94 :
      pdu = PduDecoders.parseRegistrationRequest(msg);
      break;

    case 84 :
      pdu = PduDecoders.parseSetUcPropertyAddrsRequest(msg);
      break;
      
    case 83 :
      pdu = PduDecoders.parseGetUcPropertyAddrsRequest(msg);
      break;
    
    case 4 :
      pdu = parseReadReceipt(msg);
      break;

    case 93 :
      pdu = PduDecoders.parseGetQueueStateRequest(msg);
      break;

    default :
      CommLog.logFormatted(4L, "Unknown AdmMessage type: %d", msg.getNumMsgType());
      pdu = null;
    }
    return pdu;
  }
  
  
  // =========================================================================================================
  
  
  public static AapPckSendReadConfirmation
  parseReadConfirmation(final BusAdmMessage msg) {
    // A first pass reads the read GMN, read time and flag byte. A second pass, run only if bit
    // 0x80 of the flags is set, reads latitude, longitude, speed and direction. Two passes are
    // needed because the flag parameter may follow the position parameters in the list.
    final AapPckSendReadConfirmation pck = new AapPckSendReadConfirmation();
    final List<BusAdmMessageParam> msgParamList = msg.getListAdmMsgParams();
    boolean hasPositionFields = false;
    for (final DbAdmMessageParam param : msgParamList) {
      switch (param.getParamId()) {
      case 3000 :
        pck.ReadGmn.setNumber(Long.parseLong(param.getParamValue()));
        break;
      case 3003 :
        final byte flags1 = Byte.parseByte(param.getParamValue());
        // The flag value is a signed byte string. -128 parses to a byte whose widened value still
        // has bit 0x80 set, so the test also works for negative values.
        hasPositionFields = (flags1 & 0x80) != 0;
        break;
      case 3005 :
        // The stored value is in seconds and is multiplied by 1000 before building the Date; a
        // non-numeric value makes Long.parseLong throw.
        pck.ReadTime.setValue((Date) CodecUtils.orDefault(new Date(Long.parseLong(param.getParamValue()) * 1000L), new Date(0L)));
        break;
      }
    }
    
    if (hasPositionFields) {
      for (final DbAdmMessageParam param : msgParamList) {
        switch (param.getParamId()) {
        case 0 :
          // These ids are the ones appendPositionParams uses for latitude, longitude, speed and
          // direction, but only these four are read into the packet.
          pck.Latitude.setFromInt(Integer.parseInt(param.getParamValue()));
          break;
        case 1 :
          pck.Longitude.setFromInt(Integer.parseInt(param.getParamValue()));
          break;
        case 3 :
          pck.SpeedInfo.setNumber(Integer.valueOf(param.getParamValue()));
          break;
        case 4 :
          pck.DirectionIgnition.setFromByte(Byte.parseByte(param.getParamValue()));
          break;
        }
      }
    }
    
    return pck;
  }
  
  
  /**
   * Restores a type 4 message built by buildReadReceiptMessage. Header fields come from ids 3000
   * to 3005. The position block is parsed from the same list after the loop, because
   * HasReadPosition comes from the flag byte under 3003, which may appear anywhere. The message id
   * comes from the message itself, not from a parameter.
   */
  public static AapPduCmuReadReceipt
  parseReadReceipt(final BusAdmMessage msg) {
    final AapPduCmuReadReceipt pdu = new AapPduCmuReadReceipt();
    final List<BusAdmMessageParam> msgParamList = msg.getListAdmMsgParams();
    for (final DbAdmMessageParam param : msgParamList) {
      switch (param.getParamId()) {
      case 3000 :
        pdu.ReadGmn.setNumber(Long.parseLong(param.getParamValue()));
        break;
    
      case 3001 :
        pdu.OriginalSourceAddress.setNumericAddr(Long.parseLong(param.getParamValue()));
        break;
        
      case 3002 :
        pdu.OriginalDestAddress.setNumericAddr(Long.parseLong(param.getParamValue()));
        break;
        
      case 3003 :
        pdu.Flags1.setFromByte(Byte.parseByte(param.getParamValue()));
        break;
              
      case 3004 :
        pdu.TransmissionChannel.setFromByte(Byte.parseByte(param.getParamValue()));
        break;
        
      case 3005 : {
        // the received read time is used only if it lies within about five years of the current time
        long now = Clock.now().getTime();
        // Example: a stored time ten years behind the clock differs by more than 157,784,760,000
        // ms, so it is discarded and the current clock time is kept; a time one day off is used as
        // received.
        long readTimeMillis = Long.parseLong(param.getParamValue()) * 1000L;
        long diff = now - readTimeMillis;
        if (Math.abs(diff) < 157784760000L)
          now = readTimeMillis;
        // The time is written into the Date already held by ReadDateTime instead of assigning a
        // new Date.
        pdu.ReadDateTime.getValue().setTime(now);
        break;
      }
      
      }
    }
    
    if (pdu.Flags1.HasReadPosition.isSet()) {
      final AapFieldPosition pos = pdu.ReadPosition.getRecord();
      AdmMessageMapper.parsePositionParams(pos, msg);
    }
    
    pdu.MessageId.setValue(msg.getMessageId());
    return pdu;
  }
  
  
  /**
   * Restores a type 39 message. Each id from 6001 to 6009 maps to one field, and other ids are
   * ignored. The request id comes from the message id, since buildFormOperationRequestMessage
   * writes none.
   */
  public static AapPduFormOperationRequest
  parseFormOperationRequest(final BusAdmMessage msg) {
    final AapPduFormOperationRequest pdu = new AapPduFormOperationRequest();
    final List<BusAdmMessageParam> msgParamList = msg.getListAdmMsgParams();
    pdu.RequestId.setValue(msg.getMessageId());
    
    for (final DbAdmMessageParam param : msgParamList) {
      
      switch (param.getParamId()) {
      case 6001 :
        pdu.FormOperationId.setNumber(Integer.parseInt(param.getParamValue()));
        break;
      case 6002 :
        pdu.FormId.setNumber(Long.parseLong(param.getParamValue()));
        break;
      case 6003 :
        pdu.FormGroupId.setNumber(Long.parseLong(param.getParamValue()));
        break;
      case 6004 :
        pdu.FormType.setNumber(Integer.parseInt(param.getParamValue()));
        break;
      case 6005 :
        pdu.FormNumber.setNumber(Integer.parseInt(param.getParamValue()));
        break;
      case 6006 :
        pdu.FormReplyNumber.setNumber(Integer.parseInt(param.getParamValue()));
        break;
      case 6007 :
        pdu.FormScopeNumber.setNumber(Integer.parseInt(param.getParamValue()));
        break;
      case 6008 :
        pdu.FormCategory.setText(param.getParamValue());
        break;
      case 6009 :
        pdu.FormDefinition.setText(param.getParamValue());
        break;
      }
    }
    return pdu;
  }
  
  
  /**
   * Restores a type 41 message from ids 5001 to 5003. As with form operations, the request id
   * comes from the message id.
   */
  public static AapPduFormVersionRequest
  parseFormVersionRequest(final BusAdmMessage msg) {
    final AapPduFormVersionRequest pdu = new AapPduFormVersionRequest();
    final List<BusAdmMessageParam> msgParamList = msg.getListAdmMsgParams();
    pdu.RequestId.setValue(msg.getMessageId());
    
    for (final DbAdmMessageParam param : msgParamList) {
      
      switch (param.getParamId()) {
      case 5001 :
        pdu.QueryType.setNumber(Integer.parseInt(param.getParamValue()));
        break;
      case 5002 :
        pdu.FormGroupId.setNumber(Long.parseLong(param.getParamValue()));
        break;
      case 5003 :
        pdu.FormId.setNumber(Long.parseLong(param.getParamValue()));
        break;
      }
    }
    return pdu;
  }
  
  
  /**
   * Restores a type 55 message. Ids 4001 to 4004 fill the fixed fields. Every id from 4006 up to
   * 4999 adds one entry to EntityId2List in the order the parameters appear, matching the
   * 4006-plus-offset numbering used when building. Id 4005 is not read.
   */
  public static AapPduGroupMemberOperRequest
  parseGroupMemberOperRequest(final BusAdmMessage msg) {
    final AapPduGroupMemberOperRequest pdu = new AapPduGroupMemberOperRequest();
    final List<BusAdmMessageParam> msgParamList = msg.getListAdmMsgParams();
    pdu.RequestId.setValue(msg.getMessageId());
    
    for (final DbAdmMessageParam param : msgParamList) {
      
      switch (param.getParamId()) {
      case 4001 :
        pdu.OperationId.setNumber(Integer.parseInt(param.getParamValue()));
        break;
      case 4002 :
        pdu.EntityType1.setNumber(Integer.parseInt(param.getParamValue()));
        break;
      case 4003 :
        pdu.EntityId1.setNumber(Long.parseLong(param.getParamValue()));
        break;
      case 4004 :
        pdu.EntityType2.setNumber(Integer.parseInt(param.getParamValue()));
        break;
      }
      
      // This check sits outside the switch, so it runs for every parameter; ids 4001 to 4004 never
      // fall in its range.
      if ((param.getParamId() >= 4006) &&
          (param.getParamId() < 5000)) {
        pdu.EntityId2List.addItem(Long.parseLong(param.getParamValue()));
      }
    }
    return pdu;
  }
  
  
  /**
   * Restores a type 103 message from ids 1000 to 1005, converting the status time from seconds to
   * milliseconds. The position block is parsed after the loop, and only when positionFlag is set
   * in the flag byte from 1001.
   */
  public static AapPduMessageStatusReport
  parseMessageStatusReport(final BusAdmMessage msg) {
    final AapPduMessageStatusReport pdu = new AapPduMessageStatusReport();
    final List<BusAdmMessageParam> msgParamList = msg.getListAdmMsgParams();
    
    for (final DbAdmMessageParam param : msgParamList) {
      
      switch (param.getParamId()) {
      case 1000 :
        pdu.ReferredGmn.setNumber(Long.parseLong(param.getParamValue()));
        break;
      case 1001 :
        pdu.Flags1.setFromByte(Byte.parseByte(param.getParamValue()));
        break;
      case 1002 :
        pdu.SourceAddress.setNumericAddr(Long.parseLong(param.getParamValue()));
        break;
      case 1003 :
        pdu.StatusTime.setValue(new Date(Long.parseLong(param.getParamValue()) * 1000L));
        break;
      case 1004 :
        pdu.Status.setNumber(Integer.parseInt(param.getParamValue()));
        break;
      case 1005 :
        pdu.MessageId.setNumber(Long.parseLong(param.getParamValue()));
        break;
      }
      
    }
    
    if (pdu.Flags1.positionFlag.isSet())
      AdmMessageMapper.parsePositionParams(pdu.Position.getRecord(), msg);
    
    return pdu;
  }
  
  
  /**
   * Restores a type 7 message. Source address, entity type and entity id come from 7002, 7004 and
   * 7005, then parsePropertyValueParams takes every id at or above 7006 as a property value
   * record.
   */
  public static AapPduNPropertySetRequest
  parseNPropertySetRequest(final BusAdmMessage msg) {
    final AapPduNPropertySetRequest pdu = new AapPduNPropertySetRequest();
    final List<BusAdmMessageParam> msgParamList = msg.getListAdmMsgParams();
    pdu.RequestId.setValue(msg.getMessageId());
    for (final DbAdmMessageParam param : msgParamList) {
      switch (param.getParamId()) {
      case 7002 :
        pdu.SourceAddress.setNumericAddr(Long.parseLong(param.getParamValue()));
        break;
      case 7004 :
        pdu.EntityType.setNumber(Integer.parseInt(param.getParamValue()));
        break;
      case 7005 :
        pdu.EntityId.setNumber(Long.parseLong(param.getParamValue()));
        break;
      }
    }

    parsePropertyValueParams(pdu.PropValueList, msg);
    
    return pdu;
  }
  
  
  /**
   * Restores a type 8 message. Fixed fields come from 7000, 7001 and 7003. Ids 7006 to 7010 are
   * unpacked as property status records (flag byte, property id, optional index, optional error
   * code), so at most five statuses are read back.
   */
  public static AapPduNPropertySetResponse
  parseNPropertySetResponse(final BusAdmMessage msg) {
    final AapPduNPropertySetResponse pdu = new AapPduNPropertySetResponse();
    final List<BusAdmMessageParam> msgParamList = msg.getListAdmMsgParams();
    
    for (final DbAdmMessageParam param : msgParamList) {
      switch (param.getParamId()) {
      
      case 7000 :
        pdu.RequestId.setNumber(Long.parseLong(param.getParamValue()));
        break;
        
      case 7001 :
        pdu.RequestGmn.setNumber(Long.parseLong(param.getParamValue()));
        break;

      case 7003 :
        pdu.GlobalErrorCode.setNumber(Integer.parseInt(param.getParamValue()));
        break;
      }  

      // This check is also outside the switch and tested for every parameter; 7000, 7001 and 7003
      // never match it.
      if ((param.getParamId() >= 7006) &&
          (param.getParamId() < 7011)) {
        final AapFieldRecPropertyStatus status = new AapFieldRecPropertyStatus();
        // The -1 limit keeps empty index and error-code fields, so values[2] and values[3] exist
        // even when both are empty. A value from buildNPropertySetResponseMessage always splits
        // into five fields.
        final String[] values = param.getParamValue().split(String.valueOf('\0'), -1);
        status.Flags1.setFromByte(Byte.parseByte(values[0]));
        status.PropertyId.setNumber(Integer.parseInt(values[1]));
        if (values[2].length() > 0)
          status.IndexId.setNumber(Integer.parseInt(values[2]));
        if (values[3].length() > 0)
          status.PropErrorCode.setNumber(Integer.parseInt(values[3]));
        
        pdu.PropStatusList.addItem(status);
      }
    }
    
    return pdu;
  }
  
  
  /**
   * Restores a type 5 message. Every id from 7006 up is unpacked into a property record: field 0
   * is ignored, field 1 is the property id, and a non-empty field 2 supplies the index.
   */
  public static AapPduPropertyGetRequest
  parsePropertyGetRequest(final BusAdmMessage msg) {
    final AapPduPropertyGetRequest pdu = new AapPduPropertyGetRequest();
    final List<BusAdmMessageParam> msgParamList = msg.getListAdmMsgParams();
    pdu.RequestId.setValue(msg.getMessageId());
    
    for (final DbAdmMessageParam param : msgParamList) {
      switch (param.getParamId()) {
      case 7004 :
        pdu.EntityType.setNumber(Integer.parseInt(param.getParamValue()));
        break;
      case 7005 :
        pdu.EntityId.setNumber(Long.parseLong(param.getParamValue()));
        break;
      }
      
      // There is no upper bound here, so every id from 7006 on is taken as a property record.
      if (param.getParamId() >= 7006) {
        final String[] values = param.getParamValue().split(String.valueOf('\0'), -1);
        // The record is constructed with a flag that is true exactly when field 2 holds an index,
        // the same test that guards setting IndexId below.
        final AapPduPropertyGetRequest.AapFieldRecPduPropGetRequest rec = new AapPduPropertyGetRequest.AapFieldRecPduPropGetRequest(values[2].length() > 0);
        rec.PropertyId.setNumber(Integer.parseInt(values[1]));
        if (values[2].length() > 0)
          rec.IndexId.setNumber(Integer.parseInt(values[2]));
        pdu.PropRecordList.addItem(rec);
      }
    }
    return pdu;
  }
  
  
  /**
   * Restores a type 6 message. One pass sets the fixed fields from 7000, 7001, 7003, 7004 and
   * 7005, then parsePropertyValueParams makes a second pass over the same list for the value
   * records.
   */
  public static AapPduPropertyGetResponse
  parsePropertyGetResponse(final BusAdmMessage msg) {
    final AapPduPropertyGetResponse pdu = new AapPduPropertyGetResponse();
    final List<BusAdmMessageParam> msgParamList = msg.getListAdmMsgParams();
    
    for (final DbAdmMessageParam param : msgParamList) {
      switch (param.getParamId()) {
      case 7000 :
        pdu.RequestId.setNumber(Long.parseLong(param.getParamValue()));
        break;
      case 7004 :
        pdu.EntityType.setNumber(Integer.parseInt(param.getParamValue()));
        break;
      case 7005 :
        pdu.EntityId.setNumber(Long.parseLong(param.getParamValue()));
        break;
      case 7001 :
        pdu.RequestGmn.setNumber(Long.parseLong(param.getParamValue()));
        break;
      case 7003 :
        pdu.RequestErrorCode.setNumber(Integer.parseInt(param.getParamValue()));
        break;
      }
    }

    parsePropertyValueParams(pdu.PropValueList, msg);
    
    return pdu;
  }


  /**
   * Restores a type 33 message. The flag byte, channel and addresses come from 2000 to 2003. The
   * position block is always parsed, because buildUcLocationMessage always writes it.
   */
  public static AapPduUcLocation
  parseUcLocation(final BusAdmMessage msg) {
    final AapPduUcLocation pdu = new AapPduUcLocation();
    final List<BusAdmMessageParam> msgParamList = msg.getListAdmMsgParams();
    
    for (final DbAdmMessageParam param : msgParamList) {
      switch (param.getParamId()) {
      case 2000 :
        pdu.Flags1.setFromByte(Byte.parseByte(param.getParamValue()));
        break;
      case 2001 :
        pdu.TransmissionChannel.setFromByte(Byte.parseByte(param.getParamValue()));
        break;
      case 2002 :
        pdu.DestAddress.setNumericAddr(Long.parseLong(param.getParamValue()));
        break;
      case 2003 :
        pdu.SourceAddress.setNumericAddr(Long.parseLong(param.getParamValue()));
        break;
      }
    }
    
    final AapFieldPosition pos = pdu.Position.getRecord();
    parsePositionParams(pos, msg);
    
    return pdu;
  }
  
  
  /**
   * Fills an existing position record from ids 0 to 26 in the message's list. Most ids set only a
   * value and rely on Flags1 from id 5 for presence. Ids 3, 4, 9, 12, 13 and 14 also switch on
   * their own presence bit, and appendPositionParams writes id 5 before any of them.
   */
  public static void
  parsePositionParams(final AapFieldPosition pos, final BusAdmMessage msg) {
    final List<BusAdmMessageParam> msgParamList = msg.getListAdmMsgParams();
    for (final DbAdmMessageParam param : msgParamList) {
      switch (param.getParamId()) {
      
      case 0 :
        pos.Latitude.setFromInt(Integer.parseInt(param.getParamValue()));
        break;

      case 1 :
        pos.Longitude.setFromInt(Integer.parseInt(param.getParamValue()));
        break;

      case 2 :
        // The stored value is in seconds; multiplying by 1000 gives the milliseconds the Date
        // needs.
        pos.PosDateTime.setValue(new Date(Long.parseLong(param.getParamValue()) * 1000L));
        break;
      
      case 5 :
        pos.Flags1.setFromShort(Short.parseShort(param.getParamValue()));
        break;

      // Flags2 gates ids 15 to 17 when building; when parsing, those ids are read whenever
      // present, without checking Flags2.
      case 6 :
        pos.Flags2.setFromByte(Byte.parseByte(param.getParamValue()));
        break;

      case 8 :
        pos.ReportReason.setNumber(Integer.parseInt(param.getParamValue()));
        break;

      case 4 :
        pos.DirectionIgnition.setFromByte(Byte.parseByte(param.getParamValue()));
        pos.Flags1.dirIgnitionPresent.set(true);
        break;
      
      case 3 :
        pos.SpeedInfo.setFromShort(Short.parseShort(param.getParamValue()));
        pos.Flags1.speedInfoPresent.set(true);
        break;

      case 9 :
        pos.OdoHourMeter.setFromInt(Integer.parseInt(param.getParamValue()));
        pos.Flags1.odoHourMeterPresent.set(true);
        break;
      
      case 10 :
        pos.BatteryLevel.setNumber(Integer.parseInt(param.getParamValue()));
        break;

      case 11 :
        pos.MessageId.setNumber(Long.parseLong(param.getParamValue()));
        break;
        
      case 7 :
        pos.PosAging.setNumber(Integer.parseInt(param.getParamValue()));
        break;

      case 12 :
        pos.DestUcAddress.setNumericAddr(Long.parseLong(param.getParamValue()));
        pos.Flags1.destUcAddressPresent.set(true);
        break;
      
      case 13 :
        pos.LocationPrecision.Flags1.setFromByte(Byte.parseByte(param.getParamValue()));
        pos.Flags1.locationPrecisionPresent.set(true);
        break;

      case 14 :
        pos.LocationPrecision.PrecisionInfo.setNumber(Long.parseLong(param.getParamValue()));
        pos.Flags1.locationPrecisionPresent.set(true);
        break;
      
      case 15 :
        pos.PosAdditionalInfo.setText(param.getParamValue());
        break;
      case 16 : 
        pos.StatusAdditionalInfo.setText(param.getParamValue());
        break;
      case 17 : 
        pos.ExternalLocSource.setNumber(Integer.parseInt(param.getParamValue()));
        break;

      case 18 : 
        // The sampleTypePresent bit in this byte decides below whether each sample carries its own
        // type in field 0.
        pos.HLIField.Flags1.setFromByte(Byte.parseByte(param.getParamValue()));
        break;
        
      case 19 :
        pos.HLIField.GlobalSampleType.setNumber(Integer.parseInt(param.getParamValue()));
        break;
        
      default : {
        // Ids 20 to 26 carry packed HLI samples. The sample type is the global one from id 19
        // unless the HLI flags from id 18 say no global type is present; then field 0 of each
        // sample gives it. Ids 18 and 19 must therefore come before the samples in the list, which
        // the build order ensures.
        int sampleType = pos.HLIField.GlobalSampleType.getValue();
        
        if ((param.getParamId() >= 20) &&
            (param.getParamId() < 27)) {
          final String[] values = param.getParamValue().split(String.valueOf('\0'), -1);
          if (!pos.HLIField.Flags1.sampleTypePresent.isSet())
            sampleType = Integer.parseInt(values[0]);
          switch (sampleType) {
          case 1 :
            // Each optional GSM field is set only when its text is non-empty, mirroring the flag
            // checks used when packing. The flag byte from field 1 restores the bits themselves.
            final AapFieldRecPosHLISampleGsmCellId gsmCellIdSample = new AapFieldRecPosHLISampleGsmCellId();
            gsmCellIdSample.Flags1.setFromByte(Byte.parseByte(values[1]));
            if (values[2].length() > 0)
              gsmCellIdSample.Plmn.setText(values[2]);
            if (values[3].length() > 0)
              gsmCellIdSample.Lac.setNumber(Integer.parseInt(values[3]));
            if (values[4].length() > 0)
              gsmCellIdSample.CellId.setNumber(Long.parseLong(values[4]));
            if (values[5].length() > 0)
              gsmCellIdSample.TimingAdvance.setNumber(Integer.parseInt(values[5]));
            if (values[6].length() > 0)
              gsmCellIdSample.RxLevel.setNumber(Short.parseShort(values[6]));
            
            // Samples are added in the order their parameters appear; an unknown type is only
            // logged and adds nothing.
            pos.HLIField.HLISampleList.add(gsmCellIdSample);
            break;
            
          default :
            CommLog.logFormatted(4L, "addPositionParams(): Unknown HLISampleType: %d", sampleType);
            break;
          }
        }
        break;
      }
      }
    }
  }
  
  
  /**
   * Unpacks every parameter with id 7006 or above into a property value record and adds it to the
   * given list in list order, whatever the message type. Callers must keep all their other ids
   * below 7006.
   */
  public static void
  parsePropertyValueParams(final PropertyValueList propValueList, final BusAdmMessage msg) {
    final List<BusAdmMessageParam> msgParamList = msg.getListAdmMsgParams();
    for (final DbAdmMessageParam param : msgParamList) {
      if (param.getParamId() >= 7006) {
        final AapFieldRecPropertyValue rec = new AapFieldRecPropertyValue();
        final String[] values = param.getParamValue().split(String.valueOf('\0'), -1);
        rec.Flags1.setFromByte(Byte.parseByte(values[0]));
        rec.PropertyId.setNumber(Integer.parseInt(values[1]));
        if (values[2].length() > 0)
          rec.IndexId.setNumber(Integer.parseInt(values[2]));
        if (values[3].length() > 0)
          rec.PropErrorCode.setNumber(Integer.parseInt(values[3]));
        // The long-size bit is recomputed from the text length after the stored flags are applied.
        // A 300-character value sets it and a 255-character value clears it, whatever the stored
        // byte said.
        rec.Flags1.longSizeFlag.set(values[4].length() > 255L);
        rec.PropertyValue.setText(values[4]);
        propValueList.addItem(rec);
      }
    }
  }
  
  
  // =========================================================================================================
  
  
  public static BusAdmMessage
  buildReadReceiptMessage(final AapPduCmuReadReceipt receipt) {
    // Produces a type 4 message for parseReadReceipt. The flag byte (3003), read GMN (3000) and
    // read time in seconds (3005) are always written. Channel and original addresses are written
    // only under their flags, and the position block only when HasReadPosition is set.
    final BusAdmMessage adm = new BusAdmMessage();
    final List msgParamList = adm.getListAdmMsgParams();
    adm.setNumMsgType(4);
    
    DbAdmMessageParam param = new BusAdmMessageParam();
    param.setParamId(3003);
    param.setParamValue(Byte.toString(receipt.Flags1.toByte()));
    msgParamList.add(param);

    if (receipt.Flags1.HasTransmissionChannel.isSet()) {
      param = new BusAdmMessageParam();
      param.setParamId(3004);
      param.setParamValue(Byte.toString(receipt.TransmissionChannel.toByte()));
      msgParamList.add(param);
    }

    param = new BusAdmMessageParam();
    param.setParamId(3000);
    param.setParamValue(Long.toString(receipt.ReadGmn.getValue()));
    msgParamList.add(param);

    param = new BusAdmMessageParam();
    param.setParamId(3005);
    // Milliseconds are divided by 1000, matching the multiplication by 1000 in parseReadReceipt.
    param.setParamValue(Long.toString(receipt.ReadDateTime.getValue().getTime() / 1000L));
    msgParamList.add(param);

    if (receipt.Flags1.HasOriginalSourceAddress.isSet()) {
      param = new BusAdmMessageParam();
      param.setParamId(3001);
      param.setParamValue(Long.toString(receipt.OriginalSourceAddress.getNumericAddr()));
      msgParamList.add(param);
    }

    if (receipt.Flags1.HasOriginalDestAddress.isSet()) {
      param = new BusAdmMessageParam();
      param.setParamId(3002);
      param.setParamValue(Long.toString(receipt.OriginalDestAddress.getNumericAddr()));
      msgParamList.add(param);
    }

    if (receipt.Flags1.HasReadPosition.isSet())
      appendPositionParams(receipt.ReadPosition.getRecord(), adm);
    
    return adm;
  }
  
  
  /**
   * Produces a type 39 message with all nine form fields written unconditionally under 6001 to
   * 6009. No request id is written, because parseFormOperationRequest takes it from the message
   * id.
   */
  public static BusAdmMessage
  buildFormOperationRequestMessage(final AapPduFormOperationRequest req) {
    final BusAdmMessage adm = new BusAdmMessage();
    final List msgParamList = adm.getListAdmMsgParams();
    adm.setNumMsgType(39);
    
    DbAdmMessageParam param = new BusAdmMessageParam();
    param.setParamId(6001);
    param.setParamValue(Integer.toString(req.FormOperationId.getValue()));
    msgParamList.add(param);

    param = new BusAdmMessageParam();
    param.setParamId(6002);
    param.setParamValue(Long.toString(req.FormId.getValue()));
    msgParamList.add(param);

    param = new BusAdmMessageParam();
    param.setParamId(6003);
    param.setParamValue(Long.toString(req.FormGroupId.getValue()));
    msgParamList.add(param);

    param = new BusAdmMessageParam();
    param.setParamId(6004);
    param.setParamValue(Integer.toString(req.FormType.getValue()));
    msgParamList.add(param);

    param = new BusAdmMessageParam();
    param.setParamId(6005);
    param.setParamValue(Integer.toString(req.FormNumber.getValue()));
    msgParamList.add(param);

    param = new BusAdmMessageParam();
    param.setParamId(6006);
    param.setParamValue(Integer.toString(req.FormReplyNumber.getValue()));
    msgParamList.add(param);

    param = new BusAdmMessageParam();
    param.setParamId(6007);
    param.setParamValue(Integer.toString(req.FormScopeNumber.getValue()));
    msgParamList.add(param);

    param = new BusAdmMessageParam();
    param.setParamId(6008);
    param.setParamValue(req.FormCategory.getText());
    msgParamList.add(param);

    param = new BusAdmMessageParam();
    param.setParamId(6009);
    param.setParamValue(req.FormDefinition.getText());
    msgParamList.add(param);
    
    return adm;
  }
  
  
  /**
   * Produces a type 41 message with query type, form group and form id under 5001 to 5003, all
   * unconditional.
   */
  public static BusAdmMessage
  buildFormVersionRequestMessage(final AapPduFormVersionRequest req) {
    final BusAdmMessage adm = new BusAdmMessage();
    final List msgParamList = adm.getListAdmMsgParams();
    adm.setNumMsgType(41);
    
    DbAdmMessageParam param = new BusAdmMessageParam();
    param.setParamId(5001);
    param.setParamValue(Integer.toString(req.QueryType.getValue()));
    msgParamList.add(param);

    param = new BusAdmMessageParam();
    param.setParamId(5002);
    param.setParamValue(Long.toString(req.FormGroupId.getValue()));
    msgParamList.add(param);

    param = new BusAdmMessageParam();
    param.setParamId(5003);
    param.setParamValue(Long.toString(req.FormId.getValue()));
    msgParamList.add(param);
    
    return adm;
  }
  
  
  /**
   * Produces a type 55 message: four fixed fields under 4001 to 4004, then one parameter per entry
   * of EntityId2List from 4006 upward. parseGroupMemberOperRequest collects these back in the same
   * order.
   */
  public static BusAdmMessage
  buildGroupMemberOperRequestMessage(final AapPduGroupMemberOperRequest req) {
    final BusAdmMessage adm = new BusAdmMessage();
    final List msgParamList = adm.getListAdmMsgParams();
    adm.setNumMsgType(55);
    
    DbAdmMessageParam param = new BusAdmMessageParam();
    param.setParamId(4001);
    param.setParamValue(Integer.toString(req.OperationId.getValue()));
    msgParamList.add(param);

    param = new BusAdmMessageParam();
    param.setParamId(4002);
    param.setParamValue(Integer.toString(req.EntityType1.getValue()));
    msgParamList.add(param);

    param = new BusAdmMessageParam();
    param.setParamId(4003);
    param.setParamValue(Long.toString(req.EntityId1.getValue()));
    msgParamList.add(param);

    param = new BusAdmMessageParam();
    param.setParamId(4004);
    param.setParamValue(Integer.toString(req.EntityType2.getValue()));
    msgParamList.add(param);

    int paramIdOffset = 0;
    for (final Long entityId : req.EntityId2List) {
      param = new BusAdmMessageParam();
      // Example: three ids in the list go under 4006, 4007 and 4008. The parser accepts up to
      // 4999, so at most 994 entries can be read back.
      param.setParamId(4006 + paramIdOffset);
      param.setParamValue(Long.toString(entityId.longValue()));
      msgParamList.add(param);
      ++paramIdOffset;
    }
    
    return adm;
  }
  
  
  /**
   * Produces a type 103 message. The flag byte (1001) and referred GMN (1000) are always written,
   * and the rest only under their flags. The flag byte tells parseMessageStatusReport whether to
   * read a position block.
   */
  public static BusAdmMessage
  buildMessageStatusReportMessage(final AapPduMessageStatusReport report) {
    final BusAdmMessage adm = new BusAdmMessage();
    final List msgParamList = adm.getListAdmMsgParams();
    adm.setNumMsgType(103);
    
    DbAdmMessageParam param = new BusAdmMessageParam();
    param.setParamId(1001);
    param.setParamValue(Byte.toString(report.Flags1.toByte()));
    msgParamList.add(param);

    param = new BusAdmMessageParam();
    param.setParamId(1000);
    param.setParamValue(Long.toString(report.ReferredGmn.getValue()));
    msgParamList.add(param);

    if (report.Flags1.messageIdFlag.isSet()) {
      param = new BusAdmMessageParam();
      param.setParamId(1005);
      param.setParamValue(Long.toString(report.MessageId.getValue()));
      msgParamList.add(param);
    }

    if (report.Flags1.statusTimeFlag.isSet()) {
      param = new BusAdmMessageParam();
      param.setParamId(1003);
      // Milliseconds are divided by 1000 into whole seconds, matching the scaling in
      // parseMessageStatusReport.
      param.setParamValue(Long.toString(report.StatusTime.getValue().getTime() / 1000L));
      msgParamList.add(param);
    }

    if (report.Flags1.statusFlag.isSet()) {
      param = new BusAdmMessageParam();
      param.setParamId(1004);
      param.setParamValue(Integer.toString(report.Status.getValue()));
      msgParamList.add(param);
    }

    if (report.Flags1.sourceAddressFlag.isSet()) {
      param = new BusAdmMessageParam();
      param.setParamId(1002);
      param.setParamValue(Long.toString(report.SourceAddress.getNumericAddr()));
      msgParamList.add(param);
    }

    if (report.Flags1.positionFlag.isSet())
      appendPositionParams(report.Position.getRecord(), adm);
    
    return adm;
  }
  
  
  /**
   * Produces a type 7 message. Source address, entity type and entity id are each gated by their
   * own flag, and property values are appended from 7006 upward.
   */
  public static BusAdmMessage
  buildNPropertySetRequestMessage(final AapPduNPropertySetRequest req) {
    final BusAdmMessage adm = new BusAdmMessage();
    final List msgParamList = adm.getListAdmMsgParams();
    adm.setNumMsgType(7);
    
    if (req.Flags1.sourceAddressFlag.isSet()) {
      final DbAdmMessageParam param = new BusAdmMessageParam();
      param.setParamId(7002);
      param.setParamValue(Long.toString(req.SourceAddress.getNumericAddr()));
      msgParamList.add(param);
    }
    if (req.Flags1.entityTypeFlag.isSet()) {
      final DbAdmMessageParam param = new BusAdmMessageParam();
      param.setParamId(7004);
      param.setParamValue(Integer.toString(req.EntityType.getValue()));
      msgParamList.add(param);
    }
    if (req.Flags1.entityIdFlag.isSet()) {
      final DbAdmMessageParam param = new BusAdmMessageParam();
      param.setParamId(7005);
      param.setParamValue(Long.toString(req.EntityId.getValue()));
      msgParamList.add(param);
    }

    appendPropertyValueParams(req.PropValueList, adm);
    
    return adm;
  }
  
  
  /**
   * Produces a type 8 message. The request id is always written, and GMN and global error code
   * only under their flags. Each status record is packed like a property value but with slot 4
   * left empty.
   */
  public static BusAdmMessage
  buildNPropertySetResponseMessage(final AapPduNPropertySetResponse resp) {
    final BusAdmMessage adm = new BusAdmMessage();
    final List msgParamList = adm.getListAdmMsgParams();
    adm.setNumMsgType(8);
    
    DbAdmMessageParam param = new BusAdmMessageParam();
    param.setParamId(7000);
    param.setParamValue(Long.toString(resp.RequestId.getValue()));
    msgParamList.add(param);

    if (resp.Flags1.requestGmnFlag.isSet()) {
      param = new BusAdmMessageParam();
      param.setParamId(7001);
      param.setParamValue(Long.toString(resp.RequestGmn.getValue()));
      msgParamList.add(param);
    }

    if (resp.Flags1.globalErrorCodeFlag.isSet()) {
      param = new BusAdmMessageParam();
      param.setParamId(7003);
      param.setParamValue(Integer.toString(resp.GlobalErrorCode.getValue()));
      msgParamList.add(param);
    }

    int paramIdOffset = 0;
    for (final AapFieldRecPropertyStatus status : resp.PropStatusList) {
      // Slot 4 stays null and becomes an empty trailing field, so every packed status still splits
      // into five fields. Flags 0, property 12, no index and error 2 give 0, NUL, 12, NUL, NUL, 2,
      // NUL.
      final String[] values = new String[5];  // the number of fields to be joined, in the property-status-record
      values[0] = Byte.toString(status.Flags1.toByte());
      values[1] = Integer.toString(status.PropertyId.getValue());
      if (status.Flags1.indexIdFlag.isSet())
        values[2] = Integer.toString(status.IndexId.getValue());
      if (status.Flags1.propErrorCodeFlag.isSet())
        values[3] = Integer.toString(status.PropErrorCode.getValue());
      param = new BusAdmMessageParam();
      // Ids run 7006, 7007 and upward; parseNPropertySetResponse reads statuses only from 7006 to
      // 7010.
      param.setParamId(7006 + paramIdOffset);
      param.setParamValue(joinParamValues(values));
      msgParamList.add(param);
      ++paramIdOffset;
    }
    
    return adm;
  }
  
  
}
