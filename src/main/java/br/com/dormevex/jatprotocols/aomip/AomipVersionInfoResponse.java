/*
 * Encodes a version info reply of nine single-byte fields plus 20 reserved bytes, 29 bytes after
 * the inherited header, passing 0xE4 and true to the AomipPacket constructor. writeHeader goes
 * through the public getters and readHeader through the public setters rather than the fields, so
 * a subclass overriding any of them changes what is encoded or decoded.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.DataStream;

/**
 * The version information response starts with the software version
 * (major, minor, patch, build), followed by the 1 byte hardware revision,
 * 1 byte boot version, 1 byte radio version, 1 byte modem version and
 * 1 byte protocol version, and ends with a reserved 20-byte field.
 */
public class AomipVersionInfoResponse extends AomipPacket {

	/**
	 * Size of the 20 reserved bytes at the end of the header.
	 */
	public final int paddingSize = 20;

	/**
	 * Version fields are Java bytes, so a value of 200 on the wire is held here as -56.
	 */
	public byte majorVersion = 0;
	public byte minorVersion = 0;
	public byte patchVersion = 0;
	public byte buildNumber = 0;
	public byte hardwareRevision = 0;
	public byte bootVersion = 0;
	public byte radioVersion = 0;
	public byte modemVersion = 0;
	public byte protocolVersion = 0;

	public AomipVersionInfoResponse() {
		super(0xE4, true);
	}

	@Override
	public void writeHeader(DataStream ds) {
		super.writeHeader(ds);
		// This order must match the setter order in readHeader.
		ds.writeByte(getMajorVersion());
		ds.writeByte(getMinorVersion());
		ds.writeByte(getPatchVersion());
		ds.writeByte(getBuildNumber());
		ds.writeByte(getHardwareRevision());
		ds.writeByte(getBootVersion());
		ds.writeByte(getRadioVersion());
		ds.writeByte(getModemVersion());
		ds.writeByte(getProtocolVersion());
		// A fresh array is zero-filled, so the 20 reserved bytes are always sent as zeros.
		ds.writeBytes(new byte[paddingSize]);
	}

	@Override
	public void readHeader(DataStream ds) {
		super.readHeader(ds);
		setMajorVersion(ds.readByte());
		setMinorVersion(ds.readByte());
		setPatchVersion(ds.readByte());
		setBuildNumber(ds.readByte());
		setHardwareRevision(ds.readByte());
		setBootVersion(ds.readByte());
		setRadioVersion(ds.readByte());
		setModemVersion(ds.readByte());
		setProtocolVersion(ds.readByte());
		// Reads the reserved tail into a throwaway array just to move past it.
		ds.readBytes(new byte[paddingSize]);
	}

	public byte getBootVersion() {
		return bootVersion;
	}

	public byte getBuildNumber() {
		return buildNumber;
	}

	public byte getHardwareRevision() {
		return hardwareRevision;
	}

	public byte getMajorVersion() {
		return majorVersion;
	}

	public byte getMinorVersion() {
		return minorVersion;
	}

	public byte getModemVersion() {
		return modemVersion;
	}

	public byte getPatchVersion() {
		return patchVersion;
	}

	public byte getProtocolVersion() {
		return protocolVersion;
	}

	public byte getRadioVersion() {
		return radioVersion;
	}

	/**
	 * The setters store the value unchecked, so every byte value is accepted.
	 */
	public void setBootVersion(byte value) {
		bootVersion = value;
	}

	public void setBuildNumber(byte value) {
		buildNumber = value;
	}

	public void setHardwareRevision(byte value) {
		hardwareRevision = value;
	}

	public void setMajorVersion(byte value) {
		majorVersion = value;
	}

	public void setMinorVersion(byte value) {
		minorVersion = value;
	}

	public void setModemVersion(byte value) {
		modemVersion = value;
	}

	public void setPatchVersion(byte value) {
		patchVersion = value;
	}

	public void setProtocolVersion(byte value) {
		protocolVersion = value;
	}

	public void setRadioVersion(byte value) {
		radioVersion = value;
	}

}
