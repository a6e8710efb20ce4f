/*
 * Stand-in for PayPal's checkout screen (billing that cannot be had here): it takes no payment and
 * always finishes unpaid, with RESULT_CANCELED and no pay key.
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

public class PayPalActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
