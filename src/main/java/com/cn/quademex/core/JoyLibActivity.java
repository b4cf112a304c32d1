/*
 * Hosts the game's view in a window set up before any content is shown. It forwards the activity's
 * pause and resume to that view, so the view's frame loop and music stop and restart with the
 * activity.
 */
package com.cn.quademex.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import game.CGame;

/**
 * The activity base that puts the game on the screen: full screen, landscape, screen kept on. The
 * game view (layout main) is told when the activity pauses and resumes.
 */
public class JoyLibActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature works only before content is set, so it runs here in onCreate,
		// ahead of any layout added later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (game() != null) {
			game().hideNotify();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (game() != null) {
			game().showNotify();
		}
	}

	private CGame game() {
		// When the content frame has no child yet, or its child is not a CGame, the result is null
		// and pause and resume skip the game.
		View content = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		return content instanceof CGame ? (CGame) content : null;
	}
}
