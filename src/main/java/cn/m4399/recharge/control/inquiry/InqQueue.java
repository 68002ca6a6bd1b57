/*
 * Polls the payment server for orders whose result is not yet known and reports each outcome.
 * Orders come from the persisted cache or from offerLast into a static deque. InquiryConsumer's
 * timer takes one order every 6 s, inquires about it, and either requeues it or posts the result
 * through the handler to the listener, which produces an NtfOrder on a second deque. NtfConsumer's
 * timer takes one NtfOrder every 3 s, shows a notification and acknowledges the mark to the
 * server. dispose stops inquiry and saves the remaining orders, while notifications keep draining
 * until their deque is empty.
 */
package cn.m4399.recharge.control.inquiry;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.model.OrderState;
import cn.m4399.recharge.model.order.InqOrder;
import cn.m4399.recharge.model.order.NtfOrder;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.network.HttpStack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

public class InqQueue {

	private static final String TAG = "InqQueue";
	
	private Context mContext;
	
	private InqOrderPersister mPersister;

	/**
	 * Static so that offerLast can be called without an instance; each constructor replaces it
	 * with the orders loaded from the cache.
	 */
	private static LinkedBlockingDeque<InqOrder> sInqQueue;

	private LinkedBlockingDeque<NtfOrder> mNtfQueue;

	private OnInquiryFinishedListener mListener;

	private final HttpStack mNetwork;
	
	private final Executor mResponsePoster;
	
	private NotificationManager mNtfMgr;

	private volatile boolean mDisposed;
	
	
	public InqQueue(Context context, OnInquiryFinishedListener listener, Handler handler) {
		mContext = context;
		mPersister = new InqOrderPersister(context);
		sInqQueue = mPersister.readCache();
		mNtfQueue = new LinkedBlockingDeque<NtfOrder>(InqOrderPersister.CAPACITY);
		mNtfMgr = (NotificationManager) mContext.getSystemService (Context.NOTIFICATION_SERVICE); 
		mListener = listener;
		mNetwork = HttpStack.newHttpStack();
		// Runs posted results on the handler's thread, so the listener is called there and not on
		// a timer thread.
		mResponsePoster = new Executor() {
			@Override
			public void execute(Runnable command) {
				handler.post(command);
			}
		};
	}

	public void start() {
		new NtfConsumer().start();
		new InquiryConsumer().start();
	}
	
	public void dispose() {
		// 停止查询；通知队列发完后也停止
		mDisposed = true;
		// saveOrder drains this deque into the cache file, so orders still pending are inquired
		// again on the next construction.
		mPersister.saveOrder(sInqQueue, getUid());
	}
	

	public static boolean offerLast(InqOrder order) {
		return sInqQueue.offerLast(order);
	}
	

	private class InquiryConsumer extends Thread implements Runnable {

		private String mMark;

		private Timer mTimer;
		
		/**
		 * Only schedules the timer; the polling itself runs on the Timer's own thread.
		 */
		@Override
		public void run() {
            
			if (mTimer == null)
				mTimer = new Timer();
			
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (mDisposed) {
						mTimer.cancel();
					} else if (!sInqQueue.isEmpty()) {
						InqOrder o = null;
						try {
							o = sInqQueue.takeFirst();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The attempt count is raised before each inquiry; once toLimit holds,
						// inquiry returns EXPIRED without a network call.
						o.autoIncrease();
						consume(o);
					}
				}
			}, 0, 6000);
		}
		
		
		private void consume(InqOrder o) {
			OrderState state = inquiry(o);
			// INQUIRY_FAIELD is reported as a failed payment. PROCESSING, SIGN_INVALID and UNKNOWN
			// send the order back to the tail of the deque for another try.
			switch (state) {
			case PAY_SUCCESS:
				postResult(OrderState.PAY_SUCCESS, o, mMark);
				break;
			case PAY_FAILED:
			case INQUIRY_FAIELD:
				postResult(OrderState.PAY_FAILED, o, mMark);
				break;
			case EXPIRED:
				postResult(OrderState.EXPIRED, o, mMark);
				break;
			case PROCESSING:
			case SIGN_INVALID:
			case UNKNOWN:
				append(o);
				break;
			default:
				// Other states drop the order
				break;
			}
		}

		private OrderState inquiry(InqOrder o) {
			// Cleared first so that a mark from an earlier order is not posted; it is set only
			// after a well-formed signed reply.
			mMark = null;
			if (o.toLimit()) {
				FtnnLog.v(TAG, "InqOrder's count is to the limit, so discard it...");
				return OrderState.EXPIRED;
			}
			
			String sign = SignUtils.nativeEncode(new String[] {
					o.getOrderId(),"|", getUid()});
			
			StringBuffer buffer = new StringBuffer();
			buffer.append("https://pay.example/pay/sdk_pay_notify.php?ac=offcall").append("&sign=")
				  .append(URLEncode(sign));
	
			
			JSONObject result = mNetwork.performRequest(buffer.toString());

			FtnnLog.v(TAG, "consume: {" + buffer + ", " + result + "}");
			
			// No response maps to UNKNOWN, so the order is retried.
			if (result == null) {
				return OrderState.UNKNOWN;
			}
			
			if (result.isNull("stat") || !"success".equals(result.optString("stat"))) {
				return OrderState.INQUIRY_FAIELD;
			}

			if (result.isNull("sign")) {
				return OrderState.SIGN_INVALID;
			}
			
			// Decoded sign: orderId|mark|order_state|upstat
			String[] response = SignUtils.nativeDecode(result.optString("sign")).split("\\|"); 
			
			if (response == null || response.length != 4) {
				return OrderState.SIGN_INVALID;
			}
			
			FtnnLog.v(TAG, "{orderId: " + response[0] 
						 + ", mark: " + response[1] 
						 + ", order_state: " + response[2] 
						 + ", upstat: " + response[3] + "}");
			// For example, a decoded reply "id|m|0|1" gives PAY_FAILED with mark "m", and
			// "id|m|1|1" gives PAY_SUCCESS. Any upstat other than "1" gives PROCESSING whatever
			// the order state is.
			boolean ok = "1".equals(response[3]);
			boolean paid = "1".equals(response[2]);

			if (!ok) {
				mMark = response[1];
				return OrderState.PROCESSING;
			}
			
			if (!paid) {
				mMark = response[1];
				return OrderState.PAY_FAILED;
			}
			
			mMark = response[1];
			return OrderState.PAY_SUCCESS;
		}


		private void append(InqOrder o) {
			offerLast(o);
		}
		
	}
	
	private class NtfConsumer extends Thread implements Runnable {
		
		private Timer mTimer;
		
		@Override
		public void run() {
			if (mTimer == null)
				mTimer = new Timer();
			
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Cancels only when disposed and empty, so notifications already queued are
					// still shown after dispose.
					if (mDisposed && mNtfQueue.isEmpty()) {
						mTimer.cancel();
					} else if (!mNtfQueue.isEmpty()) {
						NtfOrder o = null;
						try {
							o = mNtfQueue.takeFirst();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						consume(o);
					}
				}
			}, 0, 3000);
		}
		
		
		private void consume(NtfOrder o) {
			notifyPayResult(o);
			response(o);
		}

		
		private synchronized void response(NtfOrder o) {

			// Orders without a mark skip the acknowledgement; the server's reply is only logged.
			if (StringUtils.isEmpty(o.getMark())) {
				return;
			}
			
			String sign = SignUtils.nativeEncode(new String[] {
					o.getMark(),"|", getUid() });

			StringBuffer buffer = new StringBuffer();
			buffer.append("https://pay.example/pay/sdk_pay_notify.php?ac=offcall")
				  .append("&mode=checkmark")
				  .append("&sign=")
				  .append(URLEncode(sign));
			
			JSONObject result = mNetwork.performRequest(buffer.toString());

			FtnnLog.d(TAG, "response: {" + buffer + ", " + result + "}");
		}
	}

	public interface OnInquiryFinishedListener {

		boolean notifyDeliverGoods(OrderState result, RechargeOrder o);
	}
	

	private synchronized void postResult(final OrderState state, final InqOrder o, final String mark) {
		mResponsePoster.execute(new Runnable() {
			@Override
			public void run() {
				// The listener is called for every state. Its return value sets the notification's
				// success flag only for PAY_SUCCESS; EXPIRED and PAY_FAILED always produce a
				// failure notification.
				boolean succ = mListener.notifyDeliverGoods(state, o.getRorder());
				NtfOrder ntfOrder = new NtfOrder(o.getRorder(), mark, succ);
				if (state == OrderState.EXPIRED) {
					ntfOrder = new NtfOrder(o.getRorder(), mark, false);
				} else if (state == OrderState.PAY_FAILED) {
					ntfOrder = new NtfOrder(o.getRorder(), mark, false);
				} else if (state == OrderState.PAY_SUCCESS) {
					ntfOrder = new NtfOrder(o.getRorder(), mark, succ);
				}
				mNtfQueue.offerLast(ntfOrder);
			}
		});
	}
	
	protected void notifyPayResult(NtfOrder o) {
		Notification ntf = new InqNtfBuilder().buildInqNtf(mContext, o);
		if (ntf != null) {
			mNtfMgr.notify(ntf.number, ntf);
		}
	}

	
	/**
	 * Prefers the uid from the cached header, and falls back to the current PayOrder's uid when
	 * that is missing or empty.
	 */
	private String getUid() {
		String uid = "";
		if (mPersister != null && mPersister.mHeader != null && mPersister.mHeader.getUid() != null) {
			uid = mPersister.mHeader.getUid();
		}
		if (StringUtils.isEmpty(uid)) {
			uid = PayOrder.getOrder().getUid();
		}
		return uid;
	}
	
	
	/**
	 * Returns the input unchanged if UTF-8 encoding is unsupported.
	 */
	private String URLEncode(String name) {
		String encodedName = name;
		try {
			encodedName = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			FtnnLog.w(TAG, e.getMessage());
		}
		return encodedName;
	}
}
