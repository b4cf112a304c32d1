/*
 * Main activity that passes its create, start, stop and destroy events to the PaymentJoy SDK. On
 * create it also starts a background status thread before loading the main layout.
 */
package FensaTix.en;

import android.os.Bundle;

import com.cn.quademex.core.JoyLibActivity;
import com.cn.velnelin.net.PostBehaviorStatusThread;
import com.joymeng.PaymentSdkV2.PaymentJoy;

public class GDZW4_App extends JoyLibActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK gets the activity before the content view is set, so it is set up before any
        // screen code runs.
        PaymentJoy.onCreate(this);
        new PostBehaviorStatusThread(this, 1).start();
        setContentView(R.layout.main);		
    }
    @Override
    protected void onResume() {
    	super.onResume();

    }
    @Override
    protected void onStart() {
    	super.onStart();
    	PaymentJoy.onStart();
    }
    @Override
    protected void onStop() {
    	super.onStop();
    	PaymentJoy.onStop();
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	PaymentJoy.onDestroy();
    	// Ends the whole process after the SDK has been torn down, so no static game or payment
    	// state survives into a later launch.
    	System.exit(0);
    }
}
