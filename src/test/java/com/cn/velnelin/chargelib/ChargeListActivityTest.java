/*
 * Starts ChargeListActivity under Robolectric with a ChargeRule holding 0 and 1 and a closeSMS
 * flag. It then checks which payment buttons the activity shows and what it logs when a Fortumo
 * charge comes back. Robolectric only records an activity started for a result. So the test builds
 * FortumoChargeActivity from that intent and hands its result back with receiveResult.
 */
package com.cn.velnelin.chargelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cn.velnelin.chargelib.fortumo.FortumoChargeActivity;
import com.cn.velnelin.chargelib.model.ChargeRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChargeListActivityTest {

	private static ChargeListActivity start(boolean closeSms) {
		Intent intent = new Intent()
				.putExtra("chargeRule", new ChargeRule(new ArrayList<>(List.of(0, 1))))
				.putExtra("closeSMS", closeSms);
		// setup() takes the activity through create, start and resume, so its buttons exist when
		// it is returned.
		return Robolectric.buildActivity(ChargeListActivity.class, intent).setup().get();
	}

	@Test
	public void fortumoButtonChargesUnpaidThroughItsActivity() {
		ChargeListActivity list = start(false);
		// The buttons are the children of the content frame's first view, and the tests find them
		// by tag.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, buttons.getChildCount());
		assertNotNull(buttons.findViewWithTag("BUTTON_PAYPAL"));

		buttons.findViewWithTag("BUTTON_FORTUMO").performClick();
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(FortumoChargeActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);

		Activity fortumo = Robolectric.buildActivity(FortumoChargeActivity.class, started.intent).setup().get();
		// FortumoChargeActivity finishes in onCreate with RESULT_CANCELED; the list must turn that
		// into "unpaid" as the first line logged under its tag.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(fortumo).getResultCode());
		shadowOf(list).receiveResult(started.intent, shadowOf(fortumo).getResultCode(),
				shadowOf(fortumo).getResultIntent());
		assertEquals("unpaid", ShadowLog.getLogsForTag("ChargeListActivity").get(0).msg);
	}

	@Test
	public void closedSmsLeavesOnlyPayPal() {
		ViewGroup buttons = (ViewGroup) ((ViewGroup) start(true).findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, buttons.getChildCount());
		View only = buttons.getChildAt(0);
		assertEquals("BUTTON_PAYPAL", only.getTag());
		assertNull(buttons.findViewWithTag("BUTTON_FORTUMO"));
	}
}
