// Stand-in for the PayPal SDK's checkout button (billing is not rebuilt here): a plain labelled button.
package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

public class CheckoutButton extends Button {

	public CheckoutButton(Context context) {
		super(context);
		setText("PayPal");
	}
}
