// Stand-in for the status report to the maker's server (that server is not reached): a thread that
// logs the status number it was given.
package com.cn.velnelin.net;

import android.content.Context;
import android.util.Log;

public class PostBehaviorStatusThread extends Thread {

	private final int status;

	public PostBehaviorStatusThread(Context context, int status) {
		this.status = status;
	}

	@Override
	public void run() {
		Log.i("PostBehaviorStatus", "status " + status);
	}
}
