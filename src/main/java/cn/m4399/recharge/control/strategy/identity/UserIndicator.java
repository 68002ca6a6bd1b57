/*
 * Builds the PayIdentity for the current order. Console games identify the user by uid and all
 * other games by user name. Each constant is a string resource name, and PayIdentity's constructor
 * turns it into text.
 */
package cn.m4399.recharge.control.strategy.identity;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayIdentity;
import cn.m4399.recharge.model.order.PayOrder;

/**
 * 依据正常流程还是主机流程，获取用户标识.
 * 
 */
public class UserIndicator {
	private static final String ONLINE_ID_NAME = "m4399_rec_acount";//R.string.m4399_rec_acount
	private static final String ONLINE_ID_FORMMATER = "m4399_rec_identity_online";//R.string.m4399_rec_identity_online
	private static final String CONSOLE_ID_NAME = "m4399_rec_identity";//R.string.m4399_rec_identity
	private static final String CONSOLE_ID_FORMMATER = "m4399_rec_identity_console";//R.string.m4399_rec_identity_console

	public static PayIdentity newIndicator() {
		PayOrder order = PayOrder.getOrder();
		// The console flag is read from settings on every call, so the choice follows whatever the
		// settings hold at that moment.
		boolean console = RechargeSettings.getSettings().isConsoleGame();
		if (console) {
			return new PayIdentity(CONSOLE_ID_NAME, CONSOLE_ID_FORMMATER, order
					.getUid());
		}
		return new PayIdentity(ONLINE_ID_NAME, ONLINE_ID_FORMMATER, order
				.getUname());
	}
}
