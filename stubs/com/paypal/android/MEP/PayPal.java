// Stand-in for the PayPal SDK's entry point (billing is not rebuilt here): it hands out checkout buttons.
package com.paypal.android.MEP;

import android.content.Context;

public class PayPal {

	private static PayPal instance;

	public static PayPal getInstance() {
		if (instance == null) {
			instance = new PayPal();
		}
		return instance;
	}

	public CheckoutButton getCheckoutButton(Context context, int style, int textType) {
		return new CheckoutButton(context);
	}
}
