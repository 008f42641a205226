/*
 * Gathers bytes across calls and computes a 16-bit CRC over all of them at once. addBytes appends
 * to a growing buffer. finish runs the checksum from seed 0xFFFF, clears the buffer and returns
 * the value masked to 16 bits.
 */
package com.quanotra.ble.project.mercury.file;

public class Crc16 {
	byte[] mData;
	
	
	public Crc16() {
		mData = null;
	}
	
	
	public void addBytes(final byte[] bytes) {
		try {
			if((mData==null) || (mData.length == 0)) {
				mData = bytes.clone();
			} else {
				final int totalLength = mData.length + bytes.length;
				final byte[] temp = new byte[totalLength];
				int index = 0;
				
				for(int i=0; i<mData.length; i++) {
					temp[index] = mData[i];
					index++;
				}
	
				for(int i=0; i<bytes.length; i++) {
					temp[index] = bytes[i];
					index++;
				}
				
				mData = temp;		
			}
		} catch (Exception e) {
			
		}
	}
	

	public int finish()
	{
		// With no bytes gathered, the seed 0xFFFF is returned unchanged.
		if((mData==null) || (mData.length == 0))  {
			return 0xFFFF;
		} else {
			int k;
			int crc = 0xFFFF;
			final int len = mData.length;
			
			for(int i=0; i<len; i++) {
			    k = (crc<<8) | (crc>>>8);
			    k &= 0x0000FFFF;
			    k ^= (mData[i] & 0x000000FF);
				k ^= (k & 0x000000FF) >> 4;
				k ^= k << 12 & 0x0000FFFF;
				k ^= (k & 0x000000FF) << 5 & 0x0000FFFF;
				crc = k;
			}
			
			mData = null;
			return (crc & 0x0000FFFF);
		}
	}


}
