/*
 * Stand-in for PayPal's mobile payments library (billing that cannot be had here). It takes no money:
 * checkout opens PayPalActivity, which always answers unpaid.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {
	private static PayPal instance;

	public static synchronized PayPal initWithAppID(Context context, String appId, int environment) {
		if (instance == null) {
			instance = new PayPal();
		}
		return instance;
	}

	public static synchronized PayPal getInstance() {
		return initWithAppID(null, null, 0);
	}

	public void setShippingEnabled(boolean enabled) {
	}

	public Intent checkout(PayPalPayment payment, Context context) {
		return new Intent(context, PayPalActivity.class);
	}

	public CheckoutButton getCheckoutButton(Context context, int style, int textType) {
		return new CheckoutButton(context);
	}
}
