/*
 * Callback contract for replacing the shown fragment and for adding a pay-result fragment, each
 * call passing a visibility value.
 */
package cn.m4399.recharge.model.callbacks;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;

public interface FragmentSwitcher {
	public void switchFragment(BaseFragment fragment, int visibility);

	public void addResultFragment(PayResultFragment fragment, int visibility);
}
