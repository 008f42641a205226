/*
 * Builds a scanned device record and pulls out its advertised connectable flag and pin code. One
 * constructor walks the raw advertising bytes. The other reads the service data a parsed
 * ScanResult carries for either of two known service UUIDs. Each constructor keeps a copy of the
 * bytes it parsed in mScanRecord, and the pin code stays -1 when nothing was found.
 */
package com.quanotra.ble.component;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.Log;

import com.quanotra.ble.project.mercury.data.Attributes;
import com.quanotra.ble.project.mercury.packet.Decoder;

import java.util.Arrays;
import java.util.UUID;

public class QuanotraBleDevice {
	private static final String TAG = QuanotraBleDevice.class.getSimpleName();
	public int mIrssi;
	public String mStrName;
	public String mStrMacAddr;
	public String mStrType;
	private byte[] mScanRecord = null;
	private boolean isConnectable = false;
	/**
	 * -1 means no pin code was advertised, and getAdvertisedPincode returns it unchanged.
	 */
	private int pinCode = -1;

	public QuanotraBleDevice(String _name, String _macAddr, String _type, int _irssi, byte[] scanRecord) {
		mStrName = _name;
		mStrMacAddr = _macAddr;
		mStrType = _type;
		mIrssi = _irssi;

		if(scanRecord != null && scanRecord.length > 0) {
			int index = 0;
			int serviceUuid = 0;
			// Each entry is a length byte, a type byte and then length-1 data bytes; a new entry
			// is only started while at least three bytes remain.
			while(index < scanRecord.length - 2) {
				// Parse length of packet
				int length = scanRecord[index++];
				// Zero value indicates that we are done with the record now
				if(length == 0)
					break;
				int type = scanRecord[index++];
				// Service data: UUID, connectable flag, pin code; the walk goes on after the
				// length the entry declares.
				if(type == 0x16 && length - 1 >= 5) {
					int next = index + length - 1;
					int higher = index++;
					int lower = index++;
					serviceUuid = (scanRecord[higher]<<8) | (scanRecord[lower] & 0x00FF);
					// Example: data bytes after the UUID of 00 12 34 give isConnectable true and
					// pinCode 0x1234, which is 4660.
					isConnectable = (scanRecord[index++] == 0x00);
					pinCode = (scanRecord[index++] & 0xFF) << 8;
					pinCode |= (scanRecord[index++] & 0xFF);
					index = next;
				}
				else if(type == 0x09){ //Complete local name
					int nameRange = index+length;
					// The name is only logged; mStrName keeps the value passed to the constructor.
					String name = new String(Arrays.copyOfRange(scanRecord, index, nameRange)).trim();
					Log.d(TAG,"device name = "+name);
					index += length - 1;
				}
				else {
					index += length - 1;
				}
			}

			this.mScanRecord = new byte[scanRecord.length];
			System.arraycopy(scanRecord, 0, this.mScanRecord, 0, scanRecord.length);
			if (pinCode == -1) {
				Log.d(TAG,"No advertisedData!");
			} else {
				Log.d(TAG,"UUID = "+serviceUuid+", isConnectable = "+isConnectable+", pinCode = "+pinCode);
			}
		}
		else {
			Log.d(TAG,"No advertisedData!!!");
		}
	}

	public QuanotraBleDevice(String _name, String _macAddr, String _type, int _irssi, ScanResult result) {

		mStrName = _name;
		mStrMacAddr = _macAddr;
		mStrType = _type;
		mIrssi = _irssi;

		// A device advertising either ID is accepted, and the first matching UUID with non-empty
		// service data is used.
		UUID uuid = UUID.fromString(Attributes.MIC_ADVERTISEMENT_ID);
		UUID nabiUuid = UUID.fromString(Attributes.MIC_NABI_ADVERTISEMENT_ID);

		byte[] advertisedData = null;
		ScanRecord scanRecord = result.getScanRecord();
		if (scanRecord.getServiceUuids() != null) {
			for (ParcelUuid uuidString : scanRecord.getServiceUuids()) {
				if (uuidString.getUuid().equals(uuid) || uuidString.getUuid().equals(nabiUuid)) {
					advertisedData = scanRecord.getServiceData(uuidString);
					if (advertisedData != null && advertisedData.length > 0) {
						break;
					}
				}
			}
		}

		if (advertisedData != null && advertisedData.length > 0) {
			Decoder decoder = new Decoder(advertisedData);
			// Here the service data has no UUID prefix, so the flag is the first byte and the pin
			// code the next two bytes, big-endian.
			isConnectable = (decoder.uint8() == 0x00);
			pinCode = decoder.uint16BigEndian();

			// Unlike the raw-record constructor, this keeps only the service data, not the whole
			// advertisement.
			this.mScanRecord = new byte[advertisedData.length];
			System.arraycopy(advertisedData,0,this.mScanRecord,0,advertisedData.length);
			Log.d(TAG, "isConnectable = " + isConnectable + ", pinCode = " + pinCode);
		 } else {
		 	Log.d(TAG, "No advertisedData!!");
		 }
	}

	public int getAdvertisedPincode() {
		return pinCode;
	}
}
