/*
 * Drives the store screen end to end against the local backend. It covers listing packs and coins,
 * the connection-error row and reload, buying free and priced packs, the too-few-coins path, My
 * Stuff, the settings tab, an announced update and buying the interactive setting. openStore and
 * dialogTitled run the main looper until the service has loaded or a dialog with the given title
 * shows. requestedOnTheMainThread records which backend pages a block fetches from the main
 * thread; purchase tests assert that list is empty.
 */
package obbedor.livewallpaper.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/**
	 * Each row reads name, status text and, where shown, the price in coins. Row 0 is free, row 1
	 * costs 50 and row 2 costs 150.
	 */
	static final String STORE = "Neon Nights | Unlock - 0 coins | 0\nSunset Beach | Unlock - 50 coins | 50\nCity Lights | Unlock - 150 coins | 150\n";

	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void store() throws Exception {
		Start.store();
	}

	static DownloadManager openStore() {
		DownloadManager screen = Start.open().get();
		// Fails if the service has not loaded and handed the screen its lists within 30 seconds.
		assertTrue(Start.idleUntil(() -> screen.mService != null && screen.mService.isInitialized, 30000));
		return screen;
	}

	static AlertDialog dialogTitled(String title) {
		Start.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 20000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the button's handler posted to the main looper before the caller
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the backend's pages that the steps request on the main thread
	static List<String> requestedOnTheMainThread(Runnable steps) {
		List<String> pages = new ArrayList<>();
		ProxySelector direct = ProxySelector.getDefault();
		// Every URL connection asks the default ProxySelector for its route, so select sees each
		// request. It records a path only when called on the main looper's thread. It returns the
		// original selector's answer, so routing is unchanged, and that selector is restored in
		// finally.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.myLooper() == Looper.getMainLooper()) {
					pages.add(uri.getPath());
				}
				return direct.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			steps.run();
		} finally {
			ProxySelector.setDefault(direct);
		}
		return pages;
	}

	@Test
	public void storeOpensWithTheBackendsPacksAndCoins() {
		// Bundle 1 credits 550 coins under a pay key new to the backend, which the coin label must
		// then show.
		HttpUtility.awardPointsPaypal(app, 1, "AP-open-" + System.nanoTime());
		DownloadManager screen = openStore();
		assertEquals(STORE, Start.rows(screen.list));
		assertEquals("550", screen.textpoints.getText().toString());
		assertEquals(View.GONE, screen.loading_list.getVisibility());
	}

	@Test
	public void connectionErrorRowAndRefreshLoadAgain() {
		String backend = System.getProperty("lwp.backend");
		// Points the app at port 1 on the loopback address, where the test expects every
		// connection to fail, so loading ends in the error row.
		System.setProperty("lwp.backend", "http://127.0.0.1:1/api/");
		DownloadManager screen = openStore();
		assertEquals("Connection Error! | Click to try again.\n", Start.rows(screen.list));

		System.setProperty("lwp.backend", backend);
		// Clicking the error row reloads. The test waits with the looper still until the service
		// reports loaded, then runs the looper until the store rows appear.
		screen.list.performItemClick(null, 0, 0);
		assertTrue(Start.waitFor(() -> screen.mService.isInitialized, 30000));
		assertTrue(Start.idleUntil(() -> screen.mService.isInitialized && STORE.equals(Start.rows(screen.list)), 30000));

		System.setProperty("lwp.backend", "http://127.0.0.1:1/api/");
		try {
			// Menu item 0 reloads too, and with the backend unreachable again it must bring back
			// the error row.
			shadowOf(screen).clickMenuItem(0);
			assertTrue(Start.waitFor(() -> screen.mService.isInitialized, 30000));
			assertTrue(Start.idleUntil(() -> screen.mService.isInitialized && screen.list.getAdapter() != null, 30000));
			assertEquals("Connection Error! | Click to try again.\n", Start.rows(screen.list));
		} finally {
			System.setProperty("lwp.backend", backend);
		}
	}

	@Test
	public void freePackIsBoughtAtOnceWithItsPreview() {
		DownloadManager screen = openStore();
		screen.list.performItemClick(null, 0, 0);
		AlertDialog description = dialogTitled("Neon Nights");
		ImageView preview = (ImageView) description.findViewById(R.id.description_image);
		// The preview loads in the background, so the looper runs until the image becomes visible.
		// A free pack's dialog hides its cost.
		Start.idleUntil(() -> preview.getVisibility() == View.VISIBLE, 10000);
		assertNotNull(preview.getDrawable());
		assertEquals(View.GONE, description.findViewById(R.id.description_cost).getVisibility());

		click(description, AlertDialog.BUTTON_POSITIVE);
		AlertDialog success = dialogTitled("Purchase Successful!");
		// After a purchase the screen switches to the own page, which now lists the bought pack
		// after the default.
		assertEquals("own", screen.mService.lastPage);
		assertEquals("Volume 56 #1 | Default Wallpaper\nNeon Nights | Click to Download\n", Start.rows(screen.list));

		// Answering the success dialog with the positive button starts the install, which must end
		// with the row marked installed.
		click(success, AlertDialog.BUTTON_POSITIVE);
		assertTrue(Start.idleUntil(() -> screen.mService.activeList.get(1).status == SettingEntry.INSTALLED, 30000));
	}

	@Test
	public void pricedPackAsksAndTheBackendTakesTheCoins() {
		// 100 coins are credited before the 50-coin pack is bought. The backend and the service
		// must both show 50 left afterwards.
		HttpUtility.awardPointsPaypal(app, 0, "AP-priced-" + System.nanoTime());
		DownloadManager screen = openStore();
		screen.list.performItemClick(null, 1, 1);
		click(dialogTitled("Sunset Beach"), AlertDialog.BUTTON_POSITIVE);
		AlertDialog confirm = dialogTitled("Sunset Beach");
		assertEquals("Get Sunset Beach for 50 coins?", shadowOf(confirm).getMessage().toString());
		// The purchase and the refresh after it must make their backend requests off the main
		// thread, so the recorded list stays empty.
		assertEquals("[]", requestedOnTheMainThread(() -> {
			click(confirm, AlertDialog.BUTTON_POSITIVE);
			dialogTitled("Purchase Successful!");
		}).toString());
		assertEquals(50, screen.mService.getPoints());
		assertEquals(50, HttpUtility.getPoints(app));
		assertEquals("Volume 56 #1 | Default Wallpaper\nSunset Beach | Click to Download\n", Start.rows(screen.list));
	}

	@Test
	public void tooFewCoinsShowsTheBackendsMessageAndGetCoins() {
		DownloadManager screen = openStore();
		// City Lights costs 150 and this device has no coins. The first positive click opens the
		// confirm dialog and the second sends the purchase.
		screen.list.performItemClick(null, 2, 2);
		click(dialogTitled("City Lights"), AlertDialog.BUTTON_POSITIVE);
		click(dialogTitled("City Lights"), AlertDialog.BUTTON_POSITIVE);

		AlertDialog sorry = dialogTitled("Sorry!");
		assertEquals("You need 150 more coins to get City Lights!", shadowOf(sorry).getMessage().toString());
		assertEquals(STORE, Start.rows(screen.list));
		// The positive answer on the Sorry dialog opens the get-coins dialog, found by its pop_buy
		// view.
		click(sorry, AlertDialog.BUTTON_POSITIVE);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pop_buy));
	}

	@Test
	public void myStuffListsTheOwnedPacksAfterTheDefault() {
		assertEquals("success", HttpUtility.makePurchase(app, "neon_nights"));
		DownloadManager screen = openStore();
		screen.tab_own.performClick();
		assertEquals("Volume 56 #1 | Default Wallpaper\nNeon Nights | Click to Download\n", Start.rows(screen.list));
		assertEquals(View.VISIBLE, screen.list.getVisibility());
	}

	@Test
	public void settingsTabSavesEachSetting() {
		DownloadManager screen = openStore();
		screen.tab_settings.performClick();
		assertEquals(View.VISIBLE, screen.setting_list.getVisibility());
		assertEquals(View.GONE, screen.list.getVisibility());
		assertEquals("Enable Tap | Make your wallpaper rain money when you tap your screen!\n"
				+ "Enable Random | Your wallpaper will randomly make it rain on these hot babes!\n"
				+ "Shuffle Sets | A different set will randomly play on each homescreen page\n"
				+ "Tap n Drag | Tap and Drag on your Live Wallpaper to interact with it.\n", Start.rows(screen.setting_list));

		// Clicks Shuffle Sets and then Enable Tap. The stored values show shuffle switched on and
		// tap switched off.
		screen.setting_list.performItemClick(screen.settingAdapter.getView(2, null, screen.setting_list), 2, 2);
		screen.setting_list.performItemClick(screen.settingAdapter.getView(0, null, screen.setting_list), 0, 0);
		assertTrue(screen.mPrefs.getBoolean("setting_pageshuffle", false));
		assertEquals(false, screen.mPrefs.getBoolean("setting_touch", true));
	}

	@Test
	public void announcedUpdateOpensItsUrl() throws Exception {
		File data = Files.createTempDirectory("store").toFile();
		// Copies the catalogue and appends an update line, so a second server announces a title,
		// text and URL for the update dialog.
		Files.write(new File(data, "catalog.tsv").toPath(), Files.readAllLines(new File("stubs/store/catalog.tsv").toPath()));
		Files.write(new File(data, "catalog.tsv").toPath(), "update\tVersion 2\tNew packs every week!\thttp://store.example/update\n".getBytes(),
				java.nio.file.StandardOpenOption.APPEND);
		StoreServer updating = new StoreServer(data, Start.REPORTS);
		String backend = System.getProperty("lwp.backend");
		// start(0) returns the port the new server took.
		System.setProperty("lwp.backend", "http://127.0.0.1:" + updating.start(0) + "/api/");
		try {
			DownloadManager screen;
			// as on a device, the activity connects while the service still waits for the backend's answer
			synchronized (updating) {
				DownloadService service = Start.service();
				screen = Robolectric.buildActivity(DownloadManager.class).setup().get();
				// A non-null mServiceHandler shows the service's thread has started. isInitialized
				// being false shows its load has not finished while the screen binds.
				assertTrue(Start.idleUntil(() -> service.mServiceHandler != null, 10000));
				assertEquals(false, service.isInitialized);
			}
			assertTrue(Start.waitFor(() -> screen.mService.isInitialized, 30000));
			AlertDialog update = dialogTitled("Update Available!");
			// The dialog's message is the update's title and text with a blank line between them.
			assertEquals("Version 2\n\nNew packs every week!", shadowOf(update).getMessage().toString());
			click(update, AlertDialog.BUTTON_POSITIVE);
			Intent opened = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals("http://store.example/update", opened.getDataString());
		} finally {
			System.setProperty("lwp.backend", backend);
			// Stops the temporary server whatever happened, after the real backend's address is
			// put back.
			updating.stop();
		}
	}

	@Test
	public void buyInteractiveStoresItAndCongratulates() {
		// 100 coins are credited first. Buying Interactive spends all of them, leaving the backend
		// balance at 0.
		HttpUtility.awardPointsPaypal(app, 0, "AP-interactive-" + System.nanoTime());
		DownloadManager screen = openStore();
		screen.showSettingDescription();
		AlertDialog buy = dialogTitled("Buy Interactive!");
		assertEquals("[]", requestedOnTheMainThread(() -> {
			click(buy, AlertDialog.BUTTON_POSITIVE);
			dialogTitled("Congratulations!");
		}).toString());
		// The purchase is remembered in the preferences under SETTING_PURCHASE_KEY.
		assertTrue(screen.mPrefs.getBoolean(DownloadService.SETTING_PURCHASE_KEY, false));
		assertEquals(0, HttpUtility.getPoints(app));
	}
}
