/*
 * Shared payment bridge that passes itself as the PaymentJoy callback on every SDK call. It
 * forwards queries, menu and exit hooks and charge requests, and turns the SDK's asynchronous
 * payment result into a value in ShopScreen.pendingResult.
 */
package com.cn.quademex.plugin.cz;

import com.joymeng.PaymentSdkV2.PaymentCb;
import com.joymeng.PaymentSdkV2.PaymentJoy;
import com.joymeng.PaymentSdkV2.PaymentParam;

import unnamed.ShopScreen;

public class CheckOut implements PaymentCb {

	private static CheckOut payBody = null;

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static CheckOut getInstance() {
		if (payBody == null) {
			payBody = new CheckOut();
		}
		return payBody;
	}

	public boolean isCM() {
		return PaymentJoy.getInstance(this).isCM();
	}

	public boolean isHasMoreGame() {
		return PaymentJoy.getInstance(this).isHasMoreGame();
	}

	public void preEntryMenu() {
		PaymentJoy.getInstance(this).preEntryMenu();
	}

	public void preExitGame() {
		PaymentJoy.getInstance(this).preExitGame();
	}

	/**
	 * Result codes other than 1, 2 and 4 leave pendingResult unchanged.
	 */
	@Override
	public void PaymentResult(int result, String[] productInfos) {
		// 1 = success; 2 and 4 = failure
		if (result == 1) {
			ShopScreen.pendingResult = 1;
		} else if (result == 2) {
			ShopScreen.pendingResult = -1;
		} else if (result == 4) {
			ShopScreen.pendingResult = -1;
		}
	}

	/**
	 * The item id is wrapped in a PaymentParam; the outcome comes back later through
	 * PaymentResult, not as a return value.
	 */
	public void startCharge(int itemID) {
		PaymentJoy.getInstance(this).startCharge(new PaymentParam(itemID));
	}

}
