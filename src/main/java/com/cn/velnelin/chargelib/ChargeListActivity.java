/*
 * Activity that builds a vertical list of payment buttons from the ChargeRule passed in its launch
 * extras and starts the matching payment flow when one is tapped. onCreate stores the extras, and
 * fillView reads the rule and the SMS flag from them. It then asks parseButton for one view per
 * entry in the rule's net-charge list. A PayPal tap hands off to PayPalCharge. A Fortumo tap
 * relaunches this activity's own intent against FortumoChargeActivity, and onActivityResult only
 * logs the string that comes back.
 */
package com.cn.velnelin.chargelib;

import FensaTix.en.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cn.velnelin.chargelib.fortumo.FortumoChargeActivity;
import com.cn.velnelin.chargelib.model.ChargeRule;
import com.cn.velnelin.chargelib.paypal.PayPalCharge;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;

import java.util.ArrayList;

public class ChargeListActivity extends Activity {

    /**
     * Launch extras; fillView reads them, so they must be stored before the content view is built.
     */
    private Bundle mBundle = null;
    private static final String TAG = "ChargeListActivity";
	private static final String TAG_BUTTON_PAYPAL = "BUTTON_PAYPAL";
	private static final String TAG_BUTTON_FORTUMO = "BUTTON_FORTUMO";
	private static final String TAG_BUTTON_GOOGLE_CHECKOUT = "BUTTON_GOOGLE_CHECKOUT";
	private static final String TAG_BUTTON_SINGLE_CLICK_CHECKOUT = "BUTTON_SINGLE_CLICK_CHECKOUT";

    public static final int REQUEST_CODE_CHARGELIST = 2;    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller must supply a "chargeRule" extra, or fillView fails with a null pointer on
        // the bundle or the rule.
        mBundle = getIntent().getExtras();  
        
        setContentView(fillView());
    }

    private View fillView() {
    	LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        		LinearLayout.LayoutParams.FILL_PARENT);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(LinearLayout.LayoutParams.FILL_PARENT, 10, LinearLayout.LayoutParams.FILL_PARENT, 10);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.setLayoutParams(params);                        
        
        // Cast from the bundle, so the extra must be a ChargeRule instance or this throws a
        // ClassCastException.
        ChargeRule chargeRule = (ChargeRule) mBundle.get("chargeRule");
        // A missing "closeSMS" extra reads as false, so the SMS option stays visible.
        boolean closeSms = mBundle.getBoolean("closeSMS");
        
        ArrayList<Integer> netChargeList = chargeRule.getNetChargeList();        
    	
        // Buttons appear in list order. For example, a list of [0, 1] with closeSMS true gives
        // only the PayPal button, because parseButton returns null for 1 and that entry is
        // skipped.
        for (int i = 0; i < netChargeList.size(); i++){
           	// Unknown type codes give null and add nothing, and a duplicate code adds a second
           	// button of the same kind.
           	View view = parseButton(netChargeList.get(i), closeSms);
           	if (view != null)
           		ll.addView(view);
        }        
        
    	return ll;
	}
    
    // 0 = PayPal, 1 = Fortumo SMS (hidden when SMS is closed)
    private View parseButton(int type, boolean closeSms){
    	View v = null;
    	switch(type){
        case 0:
        	v = getPaypalButton();
        	break;
        case 1:
        	if(!closeSms)
         	   v = getFortumoButton();
            break;
        default:
           	break;
    	}
		return v;
    }
    
    /**
     * The PayPal SDK instance must already exist when this runs, since getInstance is used here
     * without any setup.
     */
    public CheckoutButton getPaypalButton(){
		PayPal pp = PayPal.getInstance();
		
		CheckoutButton btn_check = pp.getCheckoutButton(this, 2, 0);		
		btn_check.setLayoutParams(getBtnLayoutParams());
		
		btn_check.setTag(TAG_BUTTON_PAYPAL);
		btn_check.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				PayPalCharge.getinstance().display_paypal();
			}
		});
		return btn_check;
    }
    
    public ImageButton getFortumoButton(){
		ImageButton btn_fortumo = new ImageButton(this);
		
		btn_fortumo.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.google_checkout));
		btn_fortumo.setTag(TAG_BUTTON_FORTUMO);
		btn_fortumo.setLayoutParams(getBtnLayoutParams());
		
		// Swaps the background while the button is held to give press feedback.
		btn_fortumo.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(ChargeListActivity.this.getResources().getDrawable(
							R.drawable.google_checkout_ck));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundDrawable(ChargeListActivity.this.getResources().getDrawable(R.drawable.google_checkout));
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});
		
		btn_fortumo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Reuses this activity's own intent, so the chargeRule and closeSMS extras travel
				// on to FortumoChargeActivity.
				Intent i = ChargeListActivity.this.getIntent();
				i.setClass(ChargeListActivity.this, FortumoChargeActivity.class);
				// The result comes back to onActivityResult under request code 1.
				ChargeListActivity.this.startActivityForResult(i, 1);
				
			}
		});
		return btn_fortumo;
    	
    }
    
	/**
	 * Builds an image button with press feedback that swaps between two drawables. Its touch
	 * listener also returns false, so a click listener added later would still fire.
	 */
	public ImageButton getGoogleCheckoutButton() {
		ImageButton btn_google_checkout = new ImageButton(this);
		btn_google_checkout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.icon));
		
		btn_google_checkout.setTag(TAG_BUTTON_GOOGLE_CHECKOUT);
		btn_google_checkout.setLayoutParams(getBtnLayoutParams());		
		
		btn_google_checkout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {					
					v.setBackgroundDrawable(ChargeListActivity.this.getResources().getDrawable(R.drawable.kuang));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundDrawable(ChargeListActivity.this.getResources().getDrawable(R.drawable.icon));
				}
				return false;
			}
		});

		return btn_google_checkout;
	}
    
	/**
	 * Same press-feedback pattern as the other image buttons, using drawables from another
	 * package's resource class.
	 */
	public ImageButton getSingleClickButton() {
		ImageButton btn_single_click_checkout = new ImageButton(this);		
		btn_single_click_checkout.setBackgroundDrawable(this.getResources().getDrawable(
				com.joymeng.cmgsingledemo.R.drawable.sm_close_btn_normal));
		
		btn_single_click_checkout.setTag(TAG_BUTTON_SINGLE_CLICK_CHECKOUT);
		btn_single_click_checkout.setLayoutParams(getBtnLayoutParams());		
		
		btn_single_click_checkout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					v.setBackgroundDrawable(ChargeListActivity.this.getResources().getDrawable(
							com.joymeng.cmgsingledemo.R.drawable.sm_close_btn_select));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundDrawable(ChargeListActivity.this.getResources().getDrawable(
							com.joymeng.cmgsingledemo.R.drawable.sm_close_btn_normal));
				}
				return false;
			}
		});

		return btn_single_click_checkout;
	}

	
	/**
	 * Returns a new params object on each call, so each button gets its own instance to lay itself
	 * out with.
	 */
	private LinearLayout.LayoutParams getBtnLayoutParams(){
		LinearLayout.LayoutParams lp_btn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);                
		lp_btn.setMargins(LinearLayout.LayoutParams.FILL_PARENT, 10, LinearLayout.LayoutParams.FILL_PARENT, 10);
		
		return lp_btn;
	}
	  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {                        
    	// A result with no data intent, for example when the child activity is closed without
    	// setting one, is ignored.
    	if (data == null) {
    		return;
    	}
    	// Any request code is accepted here; the "ChargeResult" string is only logged, and
    	// String.valueOf turns a missing extra into "null" so the log call never gets null.
    	String returnStr = data.getStringExtra("ChargeResult");    	
    	Log.d(TAG, String.valueOf(returnStr));
    }
}
