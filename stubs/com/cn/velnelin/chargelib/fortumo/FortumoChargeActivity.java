// Stand-in for the Fortumo SMS charge screen (billing is not rebuilt here): it returns at once,
// unpaid, with the answer in the "ChargeResult" extra.
package com.cn.velnelin.chargelib.fortumo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FortumoChargeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("ChargeResult", "unpaid"));
		finish();
	}
}
