/*
 * Holds the order cache file's header: an entry count followed by a user id, written and read in
 * that order through FtnnIOUtils, so a reader knows how many order records follow it.
 */
package cn.m4399.recharge.control.inquiry;

import cn.m4399.recharge.utils.common.FtnnIOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class InqHeader {
	int num;
	private String uid;
	
	public InqHeader() {
	}
	
	public InqHeader(int length, String uidStr) {
		num = length;		
		uid = uidStr;
	}

	/**
	 * Returns null for a null stream; a stream that ends early throws IOException from the read
	 * helpers.
	 */
	public static InqHeader readHeader(InputStream is) throws IOException {
		if (is == null) 
			return null;

		int length = FtnnIOUtils.readInt(is);
		String uid = FtnnIOUtils.readString(is);
		
		return new InqHeader(length, uid);
	}

	/**
	 * Reports any IOException as false instead of throwing, so callers must check the result.
	 */
	public boolean writeHeader(OutputStream os) {
		try {
			FtnnIOUtils.writeInt(os, num);
			FtnnIOUtils.writeString(os, uid);
			os.flush();
		} catch (IOException e) {
			return false;
		}
		
		return true;
	}

	public int getNum() {
		return num;
	}

	public String getUid() {
		return uid;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("InqHeader: [")
			.append(num)
			.append(", ")
			.append(uid)
			.append("]");
		return builder.toString();
	}
}
