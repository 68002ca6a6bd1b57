/*
 * Keeps pending inquiry orders in a single cache file between sessions: a header holding count and
 * uid, then that many order records. readCache loads the records into a bounded deque and deletes
 * the file after a full read, so a saved batch is loaded once. saveOrder drains a deque back into
 * the file. The header last read stays in mHeader, which InqQueue reads as a uid source. The file
 * comes from FtnnIOUtils.getExternalFile, or from the app cache when that returns null.
 */
package cn.m4399.recharge.control.inquiry;

import android.content.Context;

import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.model.order.InqOrder;
import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingDeque;

public class InqOrderPersister {

	public static final String TAG = "InqOrderPersister";
	/**
	 * Bound for the deques built here and for InqQueue's notification deque.
	 */
	public static final int CAPACITY = 256;
	
	private static final String PRIMARY_CACHE_FILE = "order_cache";
	
	private File mCacheFile;
	
	/**
	 * Set only by readCache; it stays null when no cache file existed.
	 */
	InqHeader mHeader;

	public InqOrderPersister(Context context) {
		mCacheFile = getCacheFile(context);
	}

	/**
	 * A missing file yields an empty deque.
	 */
	public LinkedBlockingDeque<InqOrder> readCache() {

		LinkedBlockingDeque<InqOrder> queue = new LinkedBlockingDeque<InqOrder>(CAPACITY);
		
		if (!mCacheFile.exists()) {
			return queue;
		}

		BufferedInputStream fis = null;
		
		try {
			fis = new BufferedInputStream(new FileInputStream(mCacheFile));

			mHeader = InqHeader.readHeader(fis);
			FtnnLog.v(TAG, "readCache: " + mHeader);

			// The header count drives the loop. A truncated file makes a read throw IOException,
			// which is caught below, so the file is not deleted and the deque keeps whatever was
			// read so far.
			for (int i = 0; i < mHeader.num; ++i) {
				try {
					queue.put(readOrder(fis));
				} catch (InterruptedException e) {
					FtnnLog.e(TAG, "Put new InqOrder into InqQueue interrupted.");
				}
			}
			
			// Deletion happens only after every record was read, so a later save writes a fresh
			// file.
			mCacheFile.delete();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return queue;
	}

	/**
	 * Opening the stream truncates any existing file. The header count is the queue size taken
	 * before draining, and the passed deque is empty afterwards.
	 */
	public synchronized void saveOrder(LinkedBlockingDeque<InqOrder> queue, String uid) {
        FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mCacheFile);
			
			InqHeader header = new InqHeader(queue.size(), uid);
			FtnnLog.v(TAG, "saveOrder: " + header);
			if (!header.writeHeader(fos)) {
				fos.close();
				throw new IOException();
			}

			InqOrder o = null;
			while (!queue.isEmpty()) {
				o = queue.takeFirst();

				if (!writeOrder(o, fos)) {
					fos.close();
					throw new IOException();
				}
			}
		} catch (FileNotFoundException e) {
			FtnnLog.e(TAG, "Inq-order cache file not found...");
		} catch (IOException e) {
			FtnnLog.e(TAG, "Read/Write inq-order error...");
		} catch (InterruptedException e) {
			FtnnLog.e(TAG, "Interupt exception...");
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private File getCacheFile(Context context) {
		File cache = FtnnIOUtils.getExternalFile(PRIMARY_CACHE_FILE);
		if (cache == null) {
			cache = FtnnIOUtils.getCacheFile(context, PRIMARY_CACHE_FILE);
		}
		return cache;
	}
	
	/**
	 * Field order must mirror writeOrder: four strings in the order written there, then the
	 * attempt count.
	 */
	private InqOrder readOrder(InputStream is) throws IOException {
		return new InqOrder(new RechargeOrder(readString(is),
				readString(is),
				readString(is),
				readString(is)),
				readInt(is));
	}
	
	private boolean writeOrder(InqOrder o, FileOutputStream fos) {
		try {
			writeString(fos, o.getPayChannel());
			writeString(fos, o.getOrderId());
			writeString(fos, o.getJe());
			writeString(fos, o.getGoods());
			writeInt(fos, o.getCount());

			fos.flush();
		} catch (FileNotFoundException e) {
			FtnnLog.e(TAG, "Inq-order cache file not found...");
			return false;
		} catch (IOException e) {
			FtnnLog.e(TAG, "Read/Write inq-order error...");
			return false;
		}

		return true;
	}

	private int readInt(InputStream is) throws IOException {
		return FtnnIOUtils.readInt(is);
	}

	private void writeInt(FileOutputStream fos, int count) throws IOException {
		FtnnIOUtils.writeInt(fos, count);
	}

	private String readString(InputStream is) throws IOException {
		return FtnnIOUtils.readString(is);
	}
	
	private void writeString(FileOutputStream fos, String content) throws IOException {
		FtnnIOUtils.writeString(fos, content);
	}
}
