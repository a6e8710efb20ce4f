/*
 * Shows a wall of sponsored app offers along with the user's coin balance, and lets the user buy
 * coin bundles through PayPal. onResume rebuilds the offer list from the Flurry AppCircle. A bound
 * DownloadService supplies the balance, and a handler re-reads it every 500 ms while the activity
 * is in front. Tapping an offer tags it with cookies and accepts it. Buying opens a dialog of
 * three bundles; the chosen bundle's index becomes the request code, and onActivityResult reads it
 * to award coins and refresh the service's count.
 */
package obbedor.livewallpaper.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.AppCircle;
import com.flurry.android.FlurryAgent;
import com.flurry.android.Offer;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OfferWall extends Activity
		implements
			AdapterView.OnItemClickListener {

	TextView textpoints;
	List allOffers;
	ArrayList<Offer> offerList;
	OfferAdapter offerAdapter;
	AlertDialog buypoints_alert;
	/**
	 * Null until onServiceConnected runs and again after a disconnect, so readers must check for
	 * null.
	 */
	DownloadService mService;
	/**
	 * Holds the bindService result so that unbinding happens only after a binding that succeeded.
	 */
	boolean mBound = false;
	
	public AppCircle appCircle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offerwall);

		textpoints = (TextView) findViewById(R.id.textpoints);

		FlurryAgent.enableAppCircle();
		// Opens the analytics session that onPause and onDestroy close.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		appCircle = FlurryAgent.getAppCircle();

		LinearLayout offer_loading = (LinearLayout) findViewById(R.id.offer_loading);
		offer_loading.setVisibility(View.GONE);

		ListView list = (ListView) findViewById(R.id.offer_list);
		list.setOnItemClickListener(this);

		// Binding is asynchronous; the balance is first shown from onServiceConnected.
		doBindService();

		ImageView offer_helpbutton = (ImageView) findViewById(R.id.offer_helpbutton);
		offer_helpbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(OfferWall.this);
				builder.setMessage("Install & open one of the apps to get your free coins. Thanks for supporting our sponsors!\n\nPlease check back often for new app offers!")
					   .setTitle("Help")
						.setCancelable(true)
						.setPositiveButton("Close",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											final int id) {
										dialog.dismiss();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		ImageView offer_buybutton = (ImageView) findViewById(R.id.offer_buybutton);
		offer_buybutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showPayPalOptions(0);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilt on every resume, so the list reflects offers that changed while the activity was
		// away.
		allOffers = appCircle.getAllOffers("hook");
		offerList = new ArrayList<Offer>();
		Offer off;
		for (Object i : allOffers) {
			off = (Offer) i;
			RLog.i("[" + off.getId() + "] Name:" + off.getName() + " Price:"
					+ off.getPrice() + " Url: " + off.getUrl());
			offerList.add(off);
		}

		offerAdapter = new OfferAdapter(this, offerList);

		ListView list = (ListView) findViewById(R.id.offer_list);
		list.setAdapter(offerAdapter);
		

		
		// Removing first leaves only one pending update, even when onResume runs repeatedly.
		mHandler.removeCallbacks(mUpdateStatus);
		mHandler.postDelayed(mUpdateStatus, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FlurryAgent.onEndSession(this);

		mHandler.removeCallbacks(mUpdateStatus);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FlurryAgent.onEndSession(this);

		mHandler.removeCallbacks(mUpdateStatus);

		// Unbinding here, paired with binding in onCreate, keeps the service bound for the
		// activity's whole life.
		doUnbindService();

	}
	
	
	
	/** PayPal pop-up to select the appropriate worth **/
	public void showPayPalOptions(int content_id) {
		LinearLayout parent = new LinearLayout(this);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.setPadding(45, 0, 45, 0);
		double cost = 0.0;
		String label = "";
		// Each pass builds one row: pass 0 gives 100 coins for 1.0, pass 1 gives 550 for 5.00, and
		// pass 2 gives 1200 for 10.
		for (int i = 0; i < 3; i++) {
			switch (i) {
			case 0:
				label = "100";
				cost = 1.0;
				break;
			case 1:
				label = "550";
				cost = 5.00;
				break;
			case 2:
				label = "1200";
				cost = 10;
				break;
			}

			PayPalClickListener ppCL = new PayPalClickListener(cost, label + " Coins",
					i);

			RelativeLayout rl = new RelativeLayout(this);

			LinearLayout expanded = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.paypal_payrow, null);
			// The fixed id gives the button's BELOW and ALIGN rules an anchor; each row has its
			// own RelativeLayout, so the repeated id resolves inside its own parent.
			expanded.setId(92);
			((TextView) expanded.findViewById(R.id.description_cost))
					.setText(label);

			BigDecimal bd = new BigDecimal(cost);
			// Formats with US conventions whatever the device locale, so 5.0 shows as $5.00.
			NumberFormat n = NumberFormat.getCurrencyInstance(Locale.US);
			String c = n.format(bd.doubleValue());

			((TextView) expanded.findViewById(R.id.description_label))
					.setText(c);

			rl.addView(expanded);

			CheckoutButton launchPayPalButton = PayPal.getInstance()
					.getCheckoutButton(this, 2, 0);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.BELOW, expanded.getId());
			params.addRule(RelativeLayout.ALIGN_LEFT, expanded.getId());
			params.addRule(RelativeLayout.ALIGN_RIGHT, expanded.getId());

			launchPayPalButton.setLayoutParams(params);
			launchPayPalButton.setOnClickListener(ppCL);

			rl.addView(launchPayPalButton);

			rl.setPadding(0, 0, 0, 30);
			parent.addView(rl);
		}

		/**
		 * PAYPAL INTERFACE BUILDER
		 */

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true).setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		builder.setView(parent);

		// Kept in a field so the row listener can dismiss the dialog before checkout starts.
		buypoints_alert = builder.create();

		buypoints_alert.show();

	}

	/**
	 * Captures one row's price, memo and bundle index at build time.
	 */
	class PayPalClickListener implements View.OnClickListener {

		private double cost = 1.0;
		private String label = "100 Coins";
		private int point_id = 0;

		public PayPalClickListener(double cost, String label, int point_id) {
			this.cost = cost;
			this.label = label;
			this.point_id = point_id;
		}

		public void onClick(View arg0) {

			if (buypoints_alert != null) {
				buypoints_alert.dismiss();
			}

			startPaypal(cost, label, point_id);
		}

	}

	public void startPaypal(double cost, String label, int point_id) {
		PayPalPayment newPayment = new PayPalPayment();

		BigDecimal bd = new BigDecimal(cost);
		newPayment.setSubtotal(bd); // Sets the payment amount
		newPayment.setCurrencyType("USD"); // Sets the currency type for this
											// payment.
		newPayment.setRecipient("payments@sample-studio.example"); // Sets the recipient
														// for a payment.
		newPayment.setMerchantName("Sample Studio"); // Sets the merchant name.
		newPayment.setMemo(label); // Sets the memo.

		// Sends the package name along with the payment as its custom ID.
		newPayment.setCustomID(getPackageName());

		// Generate an Intent to send to PayPal.
		Intent paypalIntent = PayPal.getInstance().checkout(newPayment, this);

		// The request code identifies the coin bundle chosen.
		startActivityForResult(paypalIntent, point_id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode would be 0 or 1 or 2 determining the type of coin
		// bundle passed above
		if (requestCode > -1) {
			switch (resultCode) {
			// Successful Payment
			case Activity.RESULT_OK:
				// Assumes PayPal returns a data intent whenever the result is OK.
				String payKey = data
						.getStringExtra("com.paypal.android.PAY_KEY");
				RLog.i("payKey: " + payKey);
				// The request code tells the award call which bundle was bought, and the fresh
				// total is then stored on the service so the poller shows it.
				HttpUtility.awardPointsPaypal(this, requestCode, payKey);
				mService.tapPoints = HttpUtility.getPoints(this);
				break;

			// Result failed
			case 2:
				String errorID = data
						.getStringExtra("com.paypal.android.ERROR_ID");
				RLog.i("errorID: " + errorID);
				// Get the error message.
				String errorMessage = data
						.getStringExtra("com.paypal.android.ERROR_MESSAGE");
				RLog.i("errorMessage: " + errorMessage);
				break;
			}
		}
	}

	/** Offerwall related callbacks **/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		RLog.i("click position: " + id);
		// ArrayAdapter returns the position as the item id, so this picks the tapped row's offer.
		Offer offer = offerList.get((int) id);

		// Clearing first means only these two cookies go with the accepted offer.
		appCircle.clearUserCookies();
		appCircle.addUserCookie("points", "30");
		appCircle.addUserCookie("package_name", getPackageName());
		appCircle.acceptOffer(this, offer.getId());
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// Called when the connection with the service has been
			// established; the binder gives direct access to the service.
			mService = ((DownloadService.LocalBinder)service).getService();
			
			// A local lookup of the same view the field holds, used to show the balance once the
			// service is ready.
			TextView textpoints = (TextView)findViewById(R.id.textpoints);
			textpoints.setText(""+mService.getPoints());
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};
	
	void doBindService() {
	    // Establish a connection with the service.
	    mBound = bindService(new Intent(OfferWall.this, 
	    		DownloadService.class), mConnection, BIND_AUTO_CREATE);
	}
	
	void doUnbindService() {
	    if (mBound) {
	        // Detach our existing connection.
	        unbindService(mConnection);
	        mBound = false;
	    }
	}
	
	
	/**
	 * Created during field setup on the UI thread, so posted runnables run on that thread and may
	 * update views.
	 */
	private Handler mHandler = new Handler();
	private Runnable mUpdateStatus = new Runnable() {
		@Override
		public void run() {
			
			mHandler.removeCallbacks(mUpdateStatus);
			
			// The label changes only while the service is initialized and processing; otherwise it
			// keeps its last value.
			if (mService!=null && mService.isInitialized && mService.isProcessing()) {
				textpoints.setText( "" + mService.getPoints());
			}
			

			// Reschedules itself, so the polling continues until onPause or onDestroy removes it.
			mHandler.postDelayed(mUpdateStatus, 500);
		}

	};
	
	/**
	 * Only logs the result it receives.
	 */
	public void onV4VCResult(boolean success, String name, int amount) {
		RLog.i("onV4VCResult "+success+" name "+name+" for "+amount);
	}

}
