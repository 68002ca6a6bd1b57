/*
 * Pairs a PayResultFragment with an integer id, as a data box used when switching result screens.
 * The constructor sets both through the setters, and either can be replaced later.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;

/**
 * 充值结果在切换时时需要的数据盒子.
 * 
 */
public final class PayResultFrag {

	private int id;

	private PayResultFragment fragment;

	public PayResultFrag(PayResultFragment frag, int fragId) {
		setId(fragId);
		setFragment(frag);
	}

	public int getId() {
		return id;
	}

	public void setId(int dId) {
		this.id = dId;
	}

	public PayResultFragment getFragment() {
		return fragment;
	}

	public void setFragment(PayResultFragment fragment) {
		this.fragment = fragment;
	}
}
