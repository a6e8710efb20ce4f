/*
 * Checks the coin flows against the local store backend: the get-coins dialog on the store screen
 * and on the offer wall, the three PayPal bundles both list, and how a checkout result credits the
 * device. The backend is started before each test. bundles walks a dialog's view tree to read its
 * bundle rows and gather its checkout buttons. The tests then click those buttons to see which
 * request code each screen starts the PayPal activity with.
 */
package obbedor.livewallpaper.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPalActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
	/**
	 * The expected bundle rows in dialog order, in the form collect builds: description_cost, the
	 * word coins, then description_label.
	 */
	static final String BUNDLES = "100 coins $1.00\n550 coins $5.00\n1200 coins $10.00\n";

	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void store() throws Exception {
		Start.store();
	}

	/** The PayPal bundle rows of a dialog as their coins and price, and their checkout buttons. */
	static String bundles(AlertDialog dialog, List<CheckoutButton> buttons) {
		StringBuilder rows = new StringBuilder();
		// Starting from the decor view lets the walk see every view the dialog holds.
		collect((ViewGroup) dialog.getWindow().getDecorView(), rows, buttons);
		return rows.toString();
	}

	static void collect(ViewGroup group, StringBuilder rows, List<CheckoutButton> buttons) {
		// Walks depth first. A CheckoutButton is checked before the id test, so a button is always
		// collected. A child with id 92 is read as a bundle row and is not searched further.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof CheckoutButton) {
				buttons.add((CheckoutButton) child);
			} else if (child.getId() == 92) {
				rows.append(((TextView) child.findViewById(R.id.description_cost)).getText()).append(" coins ")
						.append(((TextView) child.findViewById(R.id.description_label)).getText()).append("\n");
			} else if (child instanceof ViewGroup) {
				collect((ViewGroup) child, rows, buttons);
			}
		}
	}

	@Test
	public void getCoinsOffersEarnAndBundlesAndAPaidCheckoutCredits() {
		DownloadManager screen = StoreTest.openStore();
		screen.get_points.performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		options.findViewById(R.id.pop_earn).performClick();
		assertEquals(OfferWall.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		options.findViewById(R.id.pop_buy).performClick();
		List<CheckoutButton> buttons = new ArrayList<CheckoutButton>();
		assertEquals(BUNDLES, bundles(ShadowAlertDialog.getLatestAlertDialog(), buttons));
		// The second button is the 550-coin bundle. The store screen starts checkout with request
		// code 1.
		buttons.get(1).performClick();
		ShadowActivity.IntentForResult checkout = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(1, checkout.requestCode);

		// PayPal's stand-in answers unpaid
		PayPalActivity payPal = Robolectric.buildActivity(PayPalActivity.class, checkout.intent).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payPal).getResultCode());
		// Feeding the cancelled result back must leave the balance at 0.
		screen.onActivityResult(checkout.requestCode, shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
		assertEquals(0, screen.mService.getPoints());

		// a paid checkout, which only a test hands the app; its pay key is credited once
		Intent paid = new Intent().putExtra("com.paypal.android.PAY_KEY", "AP-" + System.nanoTime());
		screen.onActivityResult(checkout.requestCode, Activity.RESULT_OK, paid);
		assertEquals(550, screen.mService.getPoints());
		// The coin label is refreshed through the main looper, so the looper runs until it reads
		// 550.
		Start.idleUntil(() -> "550".contentEquals(screen.textpoints.getText()), 5000);
		assertEquals("550", screen.textpoints.getText().toString());
		// The same intent, with the same pay key, is delivered again; the balance staying at 550
		// shows a key is credited once.
		screen.onActivityResult(checkout.requestCode, Activity.RESULT_OK, paid);
		assertEquals(550, screen.mService.getPoints());
	}

	@Test
	public void offerWallListsOffersAcceptsWithCookiesHelpsAndSellsCoins() {
		// Bundle 0 credits 100 coins before the wall opens, so the wall's label should read 100.
		HttpUtility.awardPointsPaypal(app, 0, "AP-" + System.nanoTime());
		StoreTest.openStore();
		OfferWall wall = Robolectric.buildActivity(OfferWall.class).setup().get();
		Start.idleUntil(() -> "100".contentEquals(wall.textpoints.getText()), 5000);
		assertEquals("100", wall.textpoints.getText().toString());

		ListView offers = (ListView) wall.findViewById(R.id.offer_list);
		assertEquals("Sample Puzzle Game | Earn 30 Coins | +30\nSample Weather App | Earn 30 Coins | +30\n"
				+ "Sample Music Player | Earn 30 Coins | +30\n", Start.rows(offers));
		// Position 1 is the weather offer. Its URL carries the offer's 30 points and the app's
		// package name.
		offers.performItemClick(null, 1, 1);
		assertEquals("http://offers.example/weather?points=30&package_name=obbedor.livewallpaper.manager",
				shadowOf(wall).getNextStartedActivity().getDataString());

		wall.findViewById(R.id.offer_helpbutton).performClick();
		assertEquals("Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		wall.findViewById(R.id.offer_buybutton).performClick();
		List<CheckoutButton> buttons = new ArrayList<CheckoutButton>();
		assertEquals(BUNDLES, bundles(ShadowAlertDialog.getLatestAlertDialog(), buttons));
		// The third bundle, started from the wall, uses request code 2 where the store screen uses
		// 1.
		buttons.get(2).performClick();
		assertEquals(2, shadowOf(wall).getNextStartedActivityForResult().requestCode);
	}
}
