// Stand-in for the PayPal charge flow (billing is not rebuilt here): no PayPal service is reached,
// so a charge started here stays unpaid.
package com.cn.velnelin.chargelib.paypal;

import android.util.Log;

public class PayPalCharge {

	private static PayPalCharge instance;

	public static PayPalCharge getinstance() {
		if (instance == null) {
			instance = new PayPalCharge();
		}
		return instance;
	}

	public void display_paypal() {
		Log.i("PayPalCharge", "PayPal is not available: unpaid");
	}
}
