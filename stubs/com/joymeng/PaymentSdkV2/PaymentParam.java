// Stand-in for the payment SDK's charge request (billing is not rebuilt here): the item to charge.
package com.joymeng.PaymentSdkV2;

public class PaymentParam {

	public final int itemId;

	public PaymentParam(int itemId) {
		this.itemId = itemId;
	}
}
