/*
 * Describes the outcome of a recharge: message id, result code, message, eorder, warm tips and
 * whether the mark can be used again. The static codeMsgs table maps result codes to string
 * resource names, and getCodeMsgs turns a code into display text. Instances move between
 * components as a Parcelable. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them.
 */
package cn.m4399.recharge.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 充值返回结果.
 * 
 */
public class PayResult implements Parcelable {
	/**
	 * reuseType is compared with these two values, and reusable() tests only for MARK_REUSABLE.
	 */
	public static final int MARK_REUSABLE = 0; // 表示支付回调的MARK可以继续使用
	public static final int MARK_UNREUSABLE = 1; // 表示支付回调的MARK不可以继续使用

	/**
	 * Result codes, with the kind of result shown by the leading digit: 9xxx success or pending,
	 * 3xxx network or configuration, 4xxx system or data, 5xxx console, 6xxx cancel or pay
	 * failure, and 7xxx order, exchange or SMS failure.
	 */
	public static final int result_success = 9000; // 订单支付成功
	public static final int result_on_process = 9001; // 在线支付处理中
	public static final int result_order_submitted = 9002;// 订单已经提交
	public static final int result_no_network = 3002; // 无网络连接
	public static final int faile_fetch_online_date = 3003; // 联网加载配置失败
	public static final int result_conf_init_error = 3008;// 配置文件数据错误
	public static final int result_order_error = 3009; // 订单错误
	public static final int result_system_abnormal = 4000; // 系统异常
	public static final int result_error_data = 4001; // 数据错误
	public static final int result_no_console_uid = 5001; // 没找到主机用户UID
	public static final int result_abnormal_console_uid = 5002; // 主机用户UID异常
	public static final int result_console_pay_success = 5003;// 主机消费成功
	public static final int result_console_pay_failed = 5004;// 主机消费失败
	public static final int result_console_sign_invalid = 5005;// 验签失败
	public static final int result_user_canclled = 6001; // 支付取消
	public static final int result_failed_pay = 6002;// 支付失败
	public static final int result_failed_pay_online = 7001; // 下单失败
	public static final int result_failed_exchange_youbi = 7002; // 兑换游币失败
	public static final int result_miss_result = 7003;// 支付结果无返回
	public static final int result_send_sms_failed = 7004; // 短信发送失败！
	public static final int result_failed_unknown = 7020; // 未知错误

	/**
	 * Keys are result codes and values are resource names, filled once by the static block below.
	 * The map is public and can be changed, so a put made elsewhere changes what getCodeMsgs
	 * returns.
	 */
	public static final SparseArray<String> codeMsgs = new SparseArray<String>();

	static {
		codeMsgs.put(result_no_network, "m4399_rec_result_no_network");
		codeMsgs.put(faile_fetch_online_date, "m4399_rec_result_faile_fetch_online_date");
		codeMsgs.put(result_success, "m4399_rec_result_success");
		codeMsgs.put(result_on_process, "m4399_rec_result_on_process");
		codeMsgs.put(result_order_submitted, "m4399_rec_result_order_submitted_tips");
		codeMsgs.put(result_order_error, "m4399_rec_result_order_error");
		codeMsgs.put(result_system_abnormal, "m4399_rec_result_system_abnormal");
		codeMsgs.put(result_error_data, "m4399_rec_result_error_data");
		codeMsgs.put(result_no_console_uid, "m4399_rec_no_identity");
		codeMsgs.put(result_abnormal_console_uid, "m4399_rec_abnormal_identity");
		codeMsgs.put(result_console_pay_success, "m4399_rec_result_console_pay_success");
		codeMsgs.put(result_console_pay_failed, "m4399_rec_result_console_pay_failed");
		codeMsgs.put(result_console_sign_invalid, "m4399_rec_result_console_sing_invalid");
		codeMsgs.put(result_user_canclled, "m4399_rec_result_user_canclled");
		codeMsgs.put(result_failed_pay, "m4399_rec_result_failed_pay");
		codeMsgs.put(result_failed_pay_online, "m4399_rec_result_failed_pay_online");
		codeMsgs.put(result_failed_exchange_youbi, "m4399_rec_result_failed_exchange_youbi");
		codeMsgs.put(result_miss_result, "m4399_rec_result_miss_result");
		codeMsgs.put(result_send_sms_failed, "m4399_rec_result_send_sms_failed");
		codeMsgs.put(result_failed_unknown, "m4399_rec_result_failed_unknown");

	}

	/**
	 * Looks up the code's resource name and resolves it to text. If that throws, the unknown-error
	 * text is returned instead.
	 */
	public static String getCodeMsgs(Context ctx, int code) {
		String msg = "";
		try {
			msg = FtnnRes.RStringStr(codeMsgs.get(code));
		} catch (Exception e) {
			msg = FtnnRes.RStringStr("m4399_rec_result_failed_unknown");
		}
		return msg;
	}

	/**
	 * Default message id 0x44 (68), kept when the no-arg constructor is used.
	 */
	private int id = 0x44; // 消息Id，默认0x44->68
	/**
	 * -1 matches no result code, so success() stays false until a code is set.
	 */
	private int code = -1; // 支付结果码
	private String msg = ""; // 支付消息
	private String eorder = "";
	private String warmTips = "";
	/**
	 * Starts as MARK_UNREUSABLE (1), so reusable() is false until this is set to 0.
	 */
	private int reuseType = 1;

	// 0表示支付回调的MARK可以继续使用，1表示支付回调的MARK不可以继续使用

	public PayResult() {

	}

	/**
	 * Stores each argument directly and does not check that code is a known result.
	 */
	public PayResult(int dId, int code, String msg, String eorder, String warmTips, int reuseType) {
		this.id = dId;
		this.code = code;
		this.msg = msg;
		this.eorder = eorder;
		this.warmTips = warmTips;
		this.reuseType = reuseType;
	}

	// For Parcelable
	public PayResult(Parcel in) {
		// The order must match writeToParcel: int id, int code, three strings, then int reuseType.
		// Changing the order on either side alone mixes up the restored values.
		this.id = in.readInt();
		this.code = in.readInt();
		this.msg = in.readString();
		this.eorder = in.readString();
		this.warmTips = in.readString();
		this.reuseType = in.readInt();
	}

	public boolean success() {
		// The pending codes 9001 and 9002 count as success, along with 9000 and 5003. Every other
		// code, including the default -1, gives false.
		if (code == result_on_process || code == result_order_submitted
				|| code == result_success || code == result_console_pay_success) {
			return true;
		}

		return false;
	}

	public boolean reusable() {
		// Only 0 means the mark can be used again. Any other value, including the default 1, does
		// not.
		if (this.reuseType == MARK_REUSABLE) {
			return true;
		}
		return false;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getId() {
		return id;
	}

	public void setId(int dId) {
		this.id = dId;
	}

	public String getEorder() {
		return eorder;
	}

	public void setEorder(String eorder) {
		this.eorder = eorder;
	}

	public String getWarmTips() {
		return warmTips;
	}

	public void setWarmTips(String warmTips) {
		this.warmTips = warmTips;
	}

	public int getReuseType() {
		return reuseType;
	}

	public void setReuseType(int reuseType) {
		this.reuseType = reuseType;
	}

	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();

		// Output looks like "Result: [code, msg, id, eorder, warmTips, reuseType]".
		builder.append("Result: [");
		builder.append(code).append(", ");
		builder.append(msg).append(", ");
		builder.append(id).append(", ");
		builder.append(eorder).append(", ");
		builder.append(warmTips).append(", ");
		builder.append(reuseType);
		builder.append("]");

		return builder.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the fields in the order that PayResult(Parcel) reads them back.
		dest.writeInt(id);
		dest.writeInt(code);
		dest.writeString(msg);
		dest.writeString(eorder);
		dest.writeString(warmTips);
		dest.writeInt(reuseType);
	}

	/**
	 * Parcelable creator. createFromParcel uses the Parcel constructor, and newArray returns an
	 * array of nulls of the given size.
	 */
	public static final Creator<PayResult> CREATOR = new Creator<PayResult>() {

		@Override
		public PayResult createFromParcel(Parcel source) {
			return new PayResult(source);
		}

		@Override
		public PayResult[] newArray(int size) {
			return new PayResult[size];
		}
	};
}
