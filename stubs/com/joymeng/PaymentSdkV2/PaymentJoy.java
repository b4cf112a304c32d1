// Billing stand-in for the payment SDK (billing is not rebuilt here). Every charge answers unpaid
// (result 2) through PaymentCb.PaymentResult; only a test's own call to answerWith changes that.
// It offers no more games and is no China Mobile build; the lifecycle calls are accepted.
package com.joymeng.PaymentSdkV2;

import android.app.Activity;
import android.util.Log;

public class PaymentJoy {

	private static final String TAG = "PaymentJoy";
	private static PaymentJoy instance;
	private static int answer = 2;

	private PaymentCb callback;

	public static PaymentJoy getInstance(PaymentCb cb) {
		if (instance == null) {
			instance = new PaymentJoy();
		}
		instance.callback = cb;
		return instance;
	}

	/** For tests only: the result that the next charges answer (1 = paid). */
	public static void answerWith(int result) {
		answer = result;
	}

	public static void onCreate(Activity activity) {
		Log.i(TAG, "create");
	}

	public static void onStart() {
		Log.i(TAG, "start");
	}

	public static void onStop() {
		Log.i(TAG, "stop");
	}

	public static void onDestroy() {
		Log.i(TAG, "destroy");
	}

	public boolean isCM() {
		return false;
	}

	public boolean isHasMoreGame() {
		return false;
	}

	public void preEntryMenu() {
		Log.i(TAG, "preEntryMenu");
	}

	public void preExitGame() {
		Log.i(TAG, "preExitGame");
	}

	public void startCharge(PaymentParam param) {
		Log.i(TAG, "charge " + param.itemId + " answers " + answer);
		callback.PaymentResult(answer, new String[] { String.valueOf(param.itemId) });
	}
}
