/*
 * Encodes a trailer report as seven 4-byte counters (28 bytes) followed by 10 reserved bytes, 38
 * bytes in all after the inherited header.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.DataStream;

public class AomipTrailerTracsReportResponse extends AomipPacket {

	/**
	 * Size of the 10 reserved bytes written and skipped in the header.
	 */
	public final int paddingSize = 10;
	public int distance = 0;
	public int idleTime = 0;
	public int fuelUsed = 0;
	public int stops = 0;
	public int alarms = 0;
	public int speedPeaks = 0;
	public int checkIns = 0;

	public AomipTrailerTracsReportResponse() {
		super(0xA5, true);
	}

	@Override
	public void writeHeader(DataStream ds) {
		super.writeHeader(ds);
		ds.writeInt(distance);
		ds.writeInt(idleTime);
		ds.writeInt(fuelUsed);
		ds.writeInt(stops);
		ds.writeInt(alarms);
		ds.writeInt(speedPeaks);
		ds.writeInt(checkIns);
		// A fresh array is zero-filled, so the reserved bytes are always sent as zeros.
		ds.writeBytes(new byte[paddingSize]);
	}

	@Override
	public void readHeader(DataStream ds) {
		super.readHeader(ds);
		distance = ds.readInt();
		idleTime = ds.readInt();
		fuelUsed = ds.readInt();
		stops = ds.readInt();
		alarms = ds.readInt();
		speedPeaks = ds.readInt();
		checkIns = ds.readInt();
		// The reserved bytes are read into a throwaway array only to step past them.
		ds.readBytes(new byte[paddingSize]);
	}

}
