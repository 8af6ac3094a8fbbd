/*
 * Static conversions between position records: device fixes (PositionFix, BasicLocation) become
 * BusPositionLast, which can be wrapped as BusPositionHistory and then encoded into protocol
 * AapFieldPosition or AapPckSendLocation fields, or copied into a BusMessage's position fields.
 * Stored speed is an integer in tenths of km/h: toPositionLast multiplies the fix speed by 3.6 and
 * by 10, the protocol encoders divide by 10, and toPositionFix divides by 10 and 3.6. Latitude and
 * longitude are stored in the encoded form produced by LatitudeCoordinate and LongitudeCoordinate,
 * and decoded with the same classes.
 */
package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionLast;
import br.com.dormevex.jatprotocols.aap.AapFieldPosition;
import br.com.dormevex.jatprotocols.aap.AapPckSendLocation;

import java.util.Date;

public abstract class PositionMapper {
  //#region Public Methods
  public static void copyLastPosition(BusMessage admMessage,
  BusPositionLast positionLast) {
    admMessage.setPosAging(positionLast.getAging());
    // Position flags are reset to 0 rather than copied from positionLast.
    admMessage.setPosFlags(0);
    admMessage.setPosHeading(positionLast.getHeading());
    admMessage.setPosLatitude(positionLast.getLatitude());
    admMessage.setPosLongitude(positionLast.getLongitude());
    admMessage.setPosSpeed(positionLast.getSpeed());
    admMessage.setPosTime(positionLast.getPositionTime());
  }//end copyLastPosition
  
  /**
   * Builds a protocol position from a message's position fields. Unlike historyToFieldPosition,
   * aging is sent as 0 and the values are passed through without the null defaults used there.
   * Speed is divided by 10, so a stored 650 is sent as 65.
   */
  public static AapFieldPosition toFieldPosition(BusMessage admMessage) {
    AapFieldPosition pos = new AapFieldPosition();
    pos.DirectionIgnition.ignitionFlag.set(false);
    pos.DirectionIgnition.setHeading(admMessage.getPosHeading());
    pos.DirectionIgnition.headingFlag.set(true);
    pos.PosAging.setValue(0);
    pos.Latitude.setCoordinate(admMessage.getPosLatitude());
    pos.Longitude.setCoordinate(admMessage.getPosLongitude());
    pos.PosDateTime.setObjectValue(admMessage.getPosTime());
    pos.SpeedInfo.setSpeed(admMessage.getPosSpeed() / 10);
    pos.ReportReason.setValue(5);
    // Marks location, direction/ignition and speed info as present, and sets the sample flag bits
    // to 1.
    AapFieldPosition.PositionFlags1 flags1 = pos.Flags1;
    flags1.locationPresent.set(true);
    flags1.dirIgnitionPresent.set(true);
    flags1.speedInfoPresent.set(true);
    flags1.sampleFlags.setBits(1L);
    return pos;
  }//end toFieldPosition
  
  /**
   * Every nullable history field goes through CodecUtils.orDefault, so a missing heading, aging,
   * coordinate, speed or reason becomes 0 and a missing time becomes new Date(0), the epoch.
   * Heading is flagged present and ignition cleared, as in toFieldPosition.
   */
  public static AapFieldPosition historyToFieldPosition(BusPositionHistory positionHistory) {
    AapFieldPosition pos = new AapFieldPosition();
    pos.DirectionIgnition.ignitionFlag.set(false);
    pos.DirectionIgnition.setHeading(CodecUtils
                                               .orDefault(positionHistory.getHeading(), 
                                                                  0.0f));
    pos.DirectionIgnition.headingFlag.set(true);
    pos.PosAging.setObjectValue(CodecUtils
                                          .orDefault(positionHistory.getAging(), 
                                                             0));
    pos.Latitude.setCoordinate(CodecUtils
                                       .orDefault(positionHistory.getLatitude(), 
                                                          0));
    pos.Longitude.setCoordinate(CodecUtils
                                        .orDefault(positionHistory.getLongitude(), 
                                                           0));
    pos.PosDateTime.setObjectValue(CodecUtils
                                             .orDefault(positionHistory.getPositionTime(), 
                                                                      new Date(0)));
    // A null speed defaults to 0 before the division.
    pos.SpeedInfo.setSpeed(CodecUtils
                                        .orDefault(positionHistory.getSpeed(), 
                                                               0)
                                        .intValue() / 10);
    pos.ReportReason.setValue(CodecUtils
                                            .orDefault(positionHistory.getReason(), 
                                                              0));
    AapFieldPosition.PositionFlags1 flags1 = pos.Flags1;
    flags1.sampleFlags.setBits(1L);
    flags1.locationPresent.set(true);
    flags1.speedInfoPresent.set(true);
    flags1.dirIgnitionPresent.set(true);
    return pos;
  }//end historyToFieldPosition
  
  /**
   * Copies the last position into a history record so the same null defaults and speed scaling of
   * historyToFieldPosition apply.
   */
  public static AapFieldPosition lastToFieldPosition(BusPositionLast positionLast) {
    BusPositionHistory positionHistory = new BusPositionHistory(positionLast);
    return historyToFieldPosition(positionHistory);
  }//end lastToFieldPosition
  
  /**
   * Fills the compact send-location packet from a history record with the same null defaults as
   * historyToFieldPosition; odometer/hourmeter data is marked absent.
   */
  public static AapPckSendLocation historyToSendLocation(BusPositionHistory positionHistory) {
    AapPckSendLocation sendLocation = new AapPckSendLocation();
    sendLocation.OdoHourmeterInfo.odoHourmeterPresent.set(false);
    sendLocation.PosDateTime.setObjectValue(CodecUtils
                                                      .orDefault(positionHistory.getPositionTime(), 
                                                                               new Date(0)));
    sendLocation.Latitude.setCoordinate(CodecUtils
                                                .orDefault(positionHistory.getLatitude(), 
                                                                   0));
    sendLocation.Longitude.setCoordinate(CodecUtils
                                                 .orDefault(positionHistory.getLongitude(), 
                                                                    0));
    sendLocation.ReportReason.setValue(CodecUtils
                                                     .orDefault(positionHistory.getReason(), 
                                                                       0));
    // Tenths of km/h are reduced to whole units and capped at 254; a stored 1234 gives 123, while
    // 3000 gives 300 and is clamped to 254.
    int pckSpeed = CodecUtils
                               .orDefault(positionHistory.getSpeed(), 
                                                  0) / 
                               10;
    if (pckSpeed > 254) pckSpeed = 254;
    sendLocation.Speed.setValue(pckSpeed);
    sendLocation.DirectionIgnition.ignitionFlag.set(false);
    sendLocation.DirectionIgnition.setHeading(CodecUtils
                                                         .orDefault(positionHistory.getHeading(), 
                                                                           0.0f));
    sendLocation.DirectionIgnition.headingFlag.set(true);
    return sendLocation;
  }//end historyToSendLocation
  
  /**
   * Converts the fix to a last position first, so aging is measured against Clock.now at this
   * call, then copies it into a history record.
   */
  public static BusPositionHistory toPositionHistory(PositionFix location) {
    return new BusPositionHistory(toPositionLast(location));
  }//end toPositionHistory
  
  /**
   * Only latitude, longitude and time come from the source; aging, altitude, speed, heading and
   * accuracy are set to 0, so the result carries no motion data.
   */
  public static BusPositionLast fromLocationData(BasicLocation data) {
    LatitudeCoordinate lat = new LatitudeCoordinate();
    LongitudeCoordinate lng = new LongitudeCoordinate();
    BusPositionLast last = new BusPositionLast();
    lat.setDegrees(data.getLatitude());
    lng.setDegrees(data.getLongitude());
    last.setAging(0);
    last.setLatitude(lat.getEncoded());
    last.setLongitude(lng.getEncoded());
    last.setPositionTime(data.getTime());
    last.setAltitude(0.0f);
    last.setSpeed(0);
    last.setHeading(0.0f);
    last.setAccuracy(0);
    return last;
  }//end fromLocationData
  
  public static BusPositionLast toPositionLast(PositionFix location) {
    BusPositionLast last = null;
    // Aging is the elapsed milliseconds since the fix divided by 1000 and truncated, so a fix
    // 90,500 ms old gives 90; a fix time later than Clock.now gives a negative aging.
    int aging;
    
    //Aging in seconds
    aging = (int)((Clock.now().getTime() - location
                                                 .getTime().getTime())
                                                 / 1000L);
    
    last = new BusPositionLast();
    LatitudeCoordinate lat = new LatitudeCoordinate();
    LongitudeCoordinate lng = new LongitudeCoordinate();
    lat.setDegrees(location.getLatitude());
    lng.setDegrees(location.getLongitude());
    last.setAging(aging);
    last.setLatitude(lat.getEncoded());
    last.setLongitude(lng.getEncoded());
    last.setPositionTime(location.getTime());
    // Each optional attribute the fix lacks is stored as 0 instead of being left unset.
    if (location.hasAltitude()) {
      last.setAltitude((float)location.getAltitude());
    } else {
      last.setAltitude(0.0f);
    }//end if/else
    if (location.hasSpeed()) {
      // Metres per second times 3.6 gives km/h and times 10 keeps one decimal as an int, so 12.5
      // m/s becomes 45.0 km/h and is stored as 450.
      last.setSpeed((int)(location.getSpeed() * 3.6 * 10));
    } else {
      last.setSpeed(0);
    }//end if/else
    if (location.hasBearing()) {
      last.setHeading(location.getBearing());
    } else {
      last.setHeading(0.0f);
    }//end if/else
    if (location.hasAccuracy()) {
      // Accuracy is truncated toward zero by the int cast.
      last.setAccuracy((int)location.getAccuracy());
    } else {
      last.setAccuracy(0);
    }//end if/else
    return last;
  }//end toPositionLast
  
  /**
   * Reverses toPositionLast: encoded coordinates are decoded back to degrees and speed goes from
   * tenths of km/h to m/s, so 450 / 10 = 45, then / 3.6 = 12.5.
   */
  public static PositionFix toPositionFix(BusPositionLast last) {
    LatitudeCoordinate lat = new LatitudeCoordinate();
    LongitudeCoordinate lng = new LongitudeCoordinate();
    PositionFix loc = new PositionFix();
    loc.setAccuracy(last.getAccuracy());
    loc.setAltitude(last.getAltitude());
    loc.setBearing(last.getHeading());
    loc.setTime(last.getPositionTime());
    loc.setSpeed(last.getSpeed() / 10 / 3.6F);
    lat.setEncoded(last.getLatitude());
    lng.setEncoded(last.getLongitude());
    loc.setLatitude(lat.getDegrees());
    loc.setLongitude(lng.getDegrees());
    return loc;
  }//end toPositionFix
  //#endregion
} //end class PositionMapper
