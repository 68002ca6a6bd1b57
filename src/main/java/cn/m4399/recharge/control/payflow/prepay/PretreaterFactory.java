/*
 * Chooses the pretreater from the console-game setting: ConsolePretreater for console games,
 * OnlinePretreater otherwise.
 */
package cn.m4399.recharge.control.payflow.prepay;

import cn.m4399.recharge.RechargeSettings;

public class PretreaterFactory {

	public static Pretreater newPretreater() {
		boolean isConsoleGame = RechargeSettings.getSettings().isConsoleGame();
		if (isConsoleGame) {
			return new ConsolePretreater();
		} else {
			return new OnlinePretreater();
		}
	}

}
