/*
 * Describes one position report as a 16-bit flag word, an optional second flag byte, and a series
 * of members, each present only when its own flag bit is set. Flags1 bit 15 gates Flags2, which in
 * turn gates the two additional-info byte values and ExternalLocSource. Flags1 bits 14 down to 3
 * gate the date-time, location, report reason, direction/ignition, speed, odometer/hour meter,
 * message id, aging, destination address, location precision, HLI field and battery level. Flags
 * must be set before formatting and parsed before the members they gate.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.IntBitFlags;
import unnamed.BitFlags16;
import unnamed.BitFlags8;
import unnamed.BitsField;
import unnamed.BooleanFlag;
import unnamed.BytesValue;
import unnamed.DateClock;
import unnamed.DateTimeValue;
import unnamed.DirectionIgnitionValue;
import unnamed.FlagCondition;
import unnamed.FlagsField;
import unnamed.Guard;
import unnamed.IntValue;
import unnamed.LatitudeValue;
import unnamed.LongitudeValue;
import unnamed.LongValue;
import unnamed.ShortValue;

public class AapFieldPosition extends GenericPacketFieldClass {
    public final PositionFlags1 Flags1;
    protected final FlagsField m_flagsField1; 
    public final PositionFlags2 Flags2;
    protected final FlagsField m_flagsField2;
    public final DateTimeValue PosDateTime;
    public final LatitudeValue Latitude;
    protected final FlagsField m_latitude;
    public final LongitudeValue Longitude;
    protected final FlagsField m_longitude;
    public final IntValue ReportReason;
    public final DirectionIgnitionValue DirectionIgnition;
    protected final FlagsField m_dirIgnition;
    public final SpeedInfo SpeedInfo;
    protected final FlagsField m_speedInfo;
    public final OdometerHourMeter OdoHourMeter;
    protected final FlagsField m_odoHourMeter; 
    public final IntValue BatteryLevel;
    public final LongValue MessageId;
    public final ShortValue PosAging;
    public final AapFieldAddress DestUcAddress;
    public final AapFieldPosLocationPrecision LocationPrecision;
    public final AapFieldPosHLI HLIField;
    public final BytesValue PosAdditionalInfo;
    public final BytesValue StatusAdditionalInfo;
    public final IntValue ExternalLocSource;

    public AapFieldPosition(final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
        Flags1 = new PositionFlags1();
        m_flagsField1 = new FlagsField(Flags1);
        Flags2 = new PositionFlags2();
        // Flags2 is itself optional: when flags2Present is clear, its byte and every member it
        // gates are left out.
        m_flagsField2 = new FlagsField(Flags2,
                                       new FlagCondition(Flags1.flags2Present));
        // Starts from DateClock.defaultDate() and is present only while posDateTimePresent is set.
        PosDateTime = new DateTimeValue(DateClock.defaultDate(),
                                        new FlagCondition(Flags1.posDateTimePresent));
        Latitude = new LatitudeValue();
        // Value types such as Latitude, Longitude, DirectionIgnition, SpeedInfo and OdoHourMeter
        // take no guard themselves; a FlagsField wrapper carries their condition instead.
        m_latitude = new FlagsField(Latitude,
                                    new FlagCondition(Flags1.locationPresent));
        Longitude = new LongitudeValue();
        // Longitude uses the same locationPresent bit as Latitude, so the two are always present
        // or absent together.
        m_longitude = new FlagsField(Longitude,
                                     new FlagCondition(Flags1.locationPresent));
        ReportReason = new IntValue(
                0,
                new FlagCondition(Flags1.reportReasonPresent));
        DirectionIgnition = new DirectionIgnitionValue();
        m_dirIgnition = new FlagsField(DirectionIgnition,
                                        new FlagCondition(Flags1.dirIgnitionPresent));
        SpeedInfo = new SpeedInfo();
        m_speedInfo = new FlagsField(SpeedInfo,
                                     new FlagCondition(Flags1.speedInfoPresent));
        OdoHourMeter = new OdometerHourMeter();
        m_odoHourMeter = new FlagsField(OdoHourMeter,
                                        new FlagCondition(Flags1.odoHourMeterPresent));
        MessageId = new LongValue(0L,
                                  new FlagCondition(Flags1.messageIdPresent));
        PosAging = new ShortValue(0,
                                  new FlagCondition(Flags1.posAgingPresent));
        // Nested fields receive their condition as their own enable guard, so a clear bit switches
        // off the whole sub-field, including the count byte inside HLIField.
        DestUcAddress = new AapFieldAddress(new FlagCondition(Flags1.destUcAddressPresent));
        LocationPrecision = new AapFieldPosLocationPrecision(
                new FlagCondition(Flags1.locationPrecisionPresent));
        HLIField   = new AapFieldPosHLI(new FlagCondition(Flags1.hliFieldPresent));
        // BatteryLevel uses bit 3, the lowest single presence bit in Flags1.
        BatteryLevel = new IntValue(0,
                                    new FlagCondition(Flags1.batteryLevelPresent));
        // Both additional-info values start as empty ISO-8859-1 bytes and depend on Flags2, so
        // they are absent whenever Flags2 is absent.
        PosAdditionalInfo
            = new BytesValue(-3,
                             new byte[0],
                             "ISO-8859-1",
                             new FlagCondition(Flags2.posAdditionalInfoPresent));
        StatusAdditionalInfo
            = new BytesValue(-3,
                             new byte[0],
                             "ISO-8859-1",
                             new FlagCondition(Flags2.statusAdditionalInfoPresent));
        ExternalLocSource
            = new IntValue(0,
                           new FlagCondition(Flags2.externalLocSourcePresent));
    }

    public AapFieldPosition() {
        this(null);
    }

    /**
     * Presence bits run from 15 down to 3; the low bits form sampleFlags, which gates nothing in
     * this class.
     */
    public static final class PositionFlags1 extends BitFlags16 {
        public final BooleanFlag flags2Present = new BooleanFlag(this, 15);
        public final BooleanFlag posDateTimePresent = new BooleanFlag(this, 14);
        public final BooleanFlag locationPresent = new BooleanFlag(this, 13);
        public final BooleanFlag reportReasonPresent = new BooleanFlag(this, 12);
        public final BooleanFlag dirIgnitionPresent = new BooleanFlag(this, 11);
        public final BooleanFlag speedInfoPresent = new BooleanFlag(this, 10);
        public final BooleanFlag odoHourMeterPresent = new BooleanFlag(this, 9);
        public final BooleanFlag messageIdPresent = new BooleanFlag(this, 8);
        public final BooleanFlag posAgingPresent = new BooleanFlag(this, 7);
        public final BooleanFlag destUcAddressPresent = new BooleanFlag(this, 6);
        public final BooleanFlag locationPrecisionPresent = new BooleanFlag(this, 5);
        public final BooleanFlag hliFieldPresent = new BooleanFlag(this, 4);
        public final BooleanFlag batteryLevelPresent = new BooleanFlag(this, 3);
        public final BitsField sampleFlags = new BitsField(this, 0, 1);
    }

    /**
     * Bits 6, 5 and 4 gate members; flags2Bit7 is named but gates nothing in this class.
     */
    public static final class PositionFlags2 extends BitFlags8 {
        public final BooleanFlag flags2Bit7 = new BooleanFlag(this, 7);
        public final BooleanFlag posAdditionalInfoPresent = new BooleanFlag(this, 6);
        public final BooleanFlag statusAdditionalInfoPresent = new BooleanFlag(this, 5);
        public final BooleanFlag externalLocSourcePresent = new BooleanFlag(this, 4);
    }

    public static final class SpeedInfo extends BitFlags16 {
        /**
         * The speed value lives in bits of a 16-bit word given as 0 to 14.
         */
        public final BitsField speedValue = new BitsField(this, 0, 14);

        // Speed is stored in tenths
        public double getSpeed() {
            // Dividing by 10.0 keeps the fraction, so a stored 1234 reads back as 123.4.
            return speedValue.getValue() / 10.0d;
        }

        public void setSpeed(double value) {
            // Rounds to the nearest tenth before storing; for example, 57.26 becomes 573.
            speedValue.setValue((int) Math.round(value * 10.0d));
        }
    }

    /**
     * A 32-bit word split into odometerFlag at bit 31 and odometerValue in the bits below it.
     */
    public static final class OdometerHourMeter extends IntBitFlags {
        public final BitsField odometerFlag = new BitsField(this, 31, 31);
        public final BitsField odometerValue = new BitsField(this, 0, 30);
    }
}
