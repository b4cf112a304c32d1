/*
 * Starts the activity and checks that its content view is the game, that it logs the payment SDK's
 * create and start, and that it then logs one status message.
 */
package FensaTix.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(GameRunner.class)
public class AppStartTest {

	/**
	 * Collects the message text of every log entry under the tag, in the order logged.
	 */
	private static List<String> messages(String tag) {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			out.add(item.msg);
		}
		return out;
	}

	@Test
	public void startsWithLayoutMainAndTellsPaymentAndStatus() throws Exception {
		GDZW4_App app = Robolectric.buildActivity(GDZW4_App.class).setup().get();

		ViewGroup content = app.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof game.CGame);
		assertEquals(List.of("create", "start"), messages("PaymentJoy"));
		// The status message arrives after setup returns, so this polls up to 100 times, 10 ms
		// apart, before asserting.
		for (int i = 0; i < 100 && messages("PostBehaviorStatus").isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertEquals(List.of("status 1"), messages("PostBehaviorStatus"));
	}
}
