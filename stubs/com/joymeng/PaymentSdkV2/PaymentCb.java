// Stand-in for the payment SDK's callback type (billing is not rebuilt here): the answer to a charge.
package com.joymeng.PaymentSdkV2;

public interface PaymentCb {

	/** result 1 = paid; 2 and 4 = not paid. */
	void PaymentResult(int result, String[] productInfos);
}
