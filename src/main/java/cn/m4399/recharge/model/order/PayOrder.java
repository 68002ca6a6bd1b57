/*
 * Holds the order being paid (user, signer, mark, money and subject) in one shared static
 * instance. getOrder lazily builds a default instance, and each create overload overwrites that
 * shared instance's fields and returns it, whatever instance it is called on, so a create must run
 * before signing. Online orders keep the mark supplied by the caller and use an OnlinePaySigner.
 * Console orders use a ConsolePaySigner and generate the mark from the uid and a device-derived
 * UUID. Orders are turned into RechargeOrder objects for channel use, and signing and validation
 * are delegated to the signer.
 */
package cn.m4399.recharge.model.order;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.strategy.sign.ConsolePaySigner;
import cn.m4399.recharge.control.strategy.sign.OnlinePaySigner;
import cn.m4399.recharge.control.strategy.sign.PaySigner;
import cn.m4399.recharge.model.order.usertype.User;
import cn.m4399.recharge.provider.PayContext;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * 类介绍:充值订单信息基类
 * 
 */
public class PayOrder {
    protected static final String TAG = "Order";
	protected User user;

	protected PaySigner signer;

	protected String mark; // 订单唯一性标识，充值信息签名
	protected String money; // 充值金额
	protected String subject; // 充值描述信息

	private static PayOrder sOrder;

	/**
	 * Fields get default text here; the signer and user stay null until a create call fills them.
	 */
	protected PayOrder() {
		mark = "";
		money = "(money)";
		subject = "(subject)";
	}

	protected PayOrder(User userType, PaySigner signer, String mark, String money, String subject) {
		user = userType;
		this.signer = signer;
		this.mark = mark;
		this.money = money;
		this.subject = subject;
	}

	public static PayOrder getOrder() {
		if (sOrder == null) {
			sOrder = new PayOrder();
		}

		return sOrder;
	}

    /**
     * Online variant: builds the user from token, name, uid and server and keeps the caller's mark
     * as given.
     */
    public PayOrder create(final String tokenStr, final String unameStr, final String uidStr,
            final String serverStr, final String markStr, final String moneyStr, final String subjectStr) {
        if (sOrder == null) {
            sOrder = new PayOrder();
        }

        sOrder.user = User.newInstance(tokenStr, unameStr, uidStr, serverStr);
        sOrder.signer = new OnlinePaySigner();
        sOrder.mark = markStr; // sign by server.
        sOrder.money = moneyStr;
        sOrder.subject = subjectStr;

        return sOrder;
    }
    
    /**
     * Console variant: only a uid is needed, and the ConsolePaySigner generates the mark locally
     * from the uid and getUUID.
     */
    public PayOrder create(final String uidStr, final String moneyStr, final String subjectStr) {
        if (sOrder == null) {
            sOrder = new PayOrder();
        }

        sOrder.user = User.newInstance(uidStr);
        sOrder.signer = new ConsolePaySigner();
        sOrder.mark = sOrder.signer.generateMark(uidStr, getUUID());
        sOrder.money = moneyStr;
        sOrder.subject = subjectStr;

        return sOrder;
    }

    /**
     * Picks the variant from the map. A console game needs a 'uid' entry. Otherwise 'token',
     * 'uname', 'uid' and 'server' must all be present, and any missing one throws
     * IllegalArgumentException. For example, {uid=1, je=10} in a non-console game throws because
     * token is absent. Money is read from the 'je' entry.
     */
    public PayOrder create(final HashMap<String, String> params) {
        if (sOrder == null) {
            sOrder = new PayOrder();
        }

        boolean isConsoleGame = RechargeSettings.getSettings().isConsoleGame();
        
        String token = params.get("token");
        String uname = params.get("uname");
        String uid = params.get("uid");
        String server = params.get("server");
        
        if (isConsoleGame || token == null || uname == null || uid == null || server == null) {
            if (isConsoleGame && uid != null) {
                sOrder.user = User.newInstance(uid);
            } else {
                throw new IllegalArgumentException("Sorry, you must provide 'uid' to create User at least.");
            }
            sOrder.signer = new ConsolePaySigner();
            sOrder.mark = signer.generateMark(uid, getUUID());
        } else {
            sOrder.user = User.newInstance(token, uname, uid, server);
            sOrder.signer = new OnlinePaySigner();
            sOrder.mark = params.get("mark");
        }
        
        sOrder.money = params.get("je");
        sOrder.subject = params.get("subject");
        
        return sOrder;
    }
    
    /**
     * Both channel and order id are null in this RechargeOrder; money and subject come from this
     * order.
     */
    public RechargeOrder toRechargeOrder() {
        return new RechargeOrder(null, null, getMoney(), getSubject());
    }
    
    public RechargeOrder toRechargeOrder(String payChannel, String orderId) {
        return new RechargeOrder(payChannel, orderId, getMoney(), getSubject());
    }
    
    public RechargeOrder toRechargeOrder(int payChannel, String orderId) {
        return new RechargeOrder(String.valueOf(payChannel), orderId, getMoney(), getSubject());
    }
    
	/**
	 * 对充值信息进行签名处理
	 * 
	 * @param payType
	 * @return String
	 */
	public String sign(String payType) {
	    // The signer is null on the default order from getOrder and on subclasses built from
	    // another order, so this returns null instead of throwing.
	    if (signer == null) {
            FtnnLog.e(TAG, "Order signer is null!");
            
            return null;
	    }
	    
	    FtnnLog.v(TAG, new StringBuilder("Sign order: ").append(payType).append(", ").append(getMoney()).toString());
		
	    return signer.sign(payType, this);
	}

	public String sign(final String[] plain) {
	    if (signer == null) {
            FtnnLog.e(TAG, "Order signer is null!");
            
            return null;
	    }
	    
		return signer.sign(plain);
	}

	/**
	 * Needs a signer set by create, because there is no null guard here.
	 */
	public boolean validate(final String[] info, final String sign) {
		return signer.validate(info, sign);
	}

	@Override
	public PayOrder clone() {
		return new PayOrder(user, sOrder.signer, sOrder.mark, money, subject);
	}

	public String getToken() {
		return user.getToken();
	}

	public String getUname() {
		return user.getUname();
	}
	
	public String getUid() {
		// Only this getter tolerates a missing user; getToken, getUname, getServer and setUid all
		// need one.
		if (user != null) {
			return user.getUid();
		}
		
		return "";
	}

	public void setUid(String uid) {
		user.setUid(uid);
	}

	public String getServer() {
		return user.getServer();
	}

	public String getMark() {
		return mark;
	}

	public String getMoney() {
		return money;
	}

	/**
	 * Passes -1 as the default value to StringUtils.str2Int.
	 */
	public int getIntMoney() {
		return StringUtils.str2Int(money, -1);
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

    /**
     * Derives a UUID from device identifiers. The high 64 bits are the hash of androidId; the low
     * 64 bits hold the device id hash in their top 32 bits and the SIM serial hash in their bottom
     * 32. Returns an empty string when there is no TelephonyManager.
     */
    private String getUUID() {
        Context appContext = PayContext.getAppContext();
        TelephonyManager tm = (TelephonyManager) appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        
        if (tm == null) {
            return "";
        }
        
        // Concatenating with "" turns a null result into the text "null", so hashCode is never
        // called on null.
        String tmDevice = "" + tm.getDeviceId();
        String tmSerial = "" + tm.getSimSerialNumber();
        String androidId = ""
                + android.provider.Settings.Secure.getString(appContext.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
        // The 0xffffffffL mask stops a negative serial hash from sign-extending over the shifted
        // device bits; for example, a hash of -1 becomes 0x00000000ffffffff rather than all ones.
        UUID uuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32)
                | (tmSerial.hashCode() & 0xffffffffL));

        return uuid.toString();
    }

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("Order: [");
		builder.append(user).append(", ");
		builder.append(mark).append(", ");
		builder.append(money).append(", ");
		builder.append(subject).append("]");

		return builder.toString();
	}
}
