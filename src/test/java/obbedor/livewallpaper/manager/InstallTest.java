/*
 * Exercises downloading, installing, activating and uninstalling an owned pack from the My Stuff
 * tab, plus the pack database and the backend's ownership check. Before each test the device buys
 * the free pack neon_nights, so My Stuff shows the default row and then that pack. Tests drive a
 * row's menu through chooseFromRowMenu. They point lwp.backend at local servers that send a broken
 * zip, stall half way, or drop the connection. The real backend is restored in finally blocks so
 * later requests reach the store again.
 */
package obbedor.livewallpaper.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
	/**
	 * Row 0 is the built-in default and row 1 the bought pack. "Click to Download" marks it as not
	 * installed.
	 */
	static final String OWNED = "Volume 56 #1 | Default Wallpaper\nNeon Nights | Click to Download\n";

	Context app = RuntimeEnvironment.getApplication();
	File installed;

	@Before
	public void ownTheFreePack() throws Exception {
		Start.store();
		assertEquals("success", HttpUtility.makePurchase(app, "neon_nights"));
		// Where a successful install is expected to unpack the pack's images.
		installed = new File(app.getFilesDir(), "content_data/neon_nights");
	}

	DownloadManager openMyStuff() {
		DownloadManager screen = StoreTest.openStore();
		screen.tab_own.performClick();
		assertEquals(OWNED, Start.rows(screen.list));
		return screen;
	}

	/**
	 * Clicks a row, finds the menu entry by its text and clicks it. The main looper is then idled
	 * so the work the entry posts runs before the caller asserts. A missing entry fails the test
	 * instead of clicking nothing.
	 */
	static void chooseFromRowMenu(DownloadManager screen, int row, String item) {
		screen.list.performItemClick(null, row, row);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(menu).getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(item)) {
				shadowOf(menu).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(item + " is not in the menu");
	}

	AlertDialog install(DownloadManager screen) {
		chooseFromRowMenu(screen, 1, "Download and Install");
		// A finished install ends with this dialog, which
		// setWallpaperStoresTheSelectionAndMarksTheRow answers.
		return StoreTest.dialogTitled("Set as Wallpaper?");
	}

	@Test
	public void downloadInstallsUnderContentDataResizedAndRecorded() throws Exception {
		DownloadManager screen = openMyStuff();
		// a zip that does not unzip is no install
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/api/", exchange -> {
			exchange.sendResponseHeaders(200, 2000);
			exchange.getResponseBody().write(new byte[2000]);
			exchange.close();
		});
		broken.start();
		String store = System.getProperty("lwp.backend");
		System.setProperty("lwp.backend", "http://127.0.0.1:" + broken.getAddress().getPort() + "/api/");
		try {
			chooseFromRowMenu(screen, 1, "Download and Install");
			StoreTest.dialogTitled("Download Error");
		} finally {
			System.setProperty("lwp.backend", store);
			broken.stop(0);
		}
		// After the failed attempt the row must still read as not installed.
		assertEquals(OWNED, Start.rows(screen.list));

		install(screen);
		assertTrue(Start.rows(screen.list), Start.rows(screen.list).contains("Neon Nights | Installed - "));

		File[] images = installed.listFiles();
		// The served pack unpacks to two images. The first must have been resized to the display's
		// width.
		assertEquals(2, images.length);
		assertEquals(screen.getWindowManager().getDefaultDisplay().getWidth(), BitmapFactory.decodeFile(images[0].getPath()).getWidth());
		ContentEntry row = new RawSQLiteDB(app).selectByContentId("neon_nights");
		// The recorded path ends with a slash, and total_size is the two images' byte lengths
		// added together.
		assertEquals(installed.getPath() + "/", row.path);
		assertEquals(images[0].length() + images[1].length(), row.total_size);
		// The downloaded zip must be removed from pack_downloads once it is unpacked.
		assertTrue(new File(app.getFilesDir(), "pack_downloads").list().length == 0);
	}

	@Test
	public void cancelStopsTheDownloadQuietlyAndADroppedOneShowsItsError() throws Exception {
		DownloadManager screen = openMyStuff();
		CountDownLatch halfSent = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		String store = System.getProperty("lwp.backend");
		// stands in front of the store and holds the zip half way until released
		HttpServer stalling = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		stalling.setExecutor(Executors.newCachedThreadPool());
		stalling.createContext("/api/", exchange -> {
			byte[] body;
			// substring(5) drops the leading "/api/", so the same page and query are fetched from
			// the real store.
			try (InputStream in = new URL(store + exchange.getRequestURI().toString().substring(5)).openStream()) {
				body = in.readAllBytes();
			}
			// Only download.php is cut at half its length; other pages go out whole. The header
			// still declares the full length, so the client waits for the rest.
			int half = exchange.getRequestURI().getPath().endsWith("download.php") ? body.length / 2 : body.length;
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body, 0, half);
			out.flush();
			if (half < body.length) {
				halfSent.countDown();
				try {
					release.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			out.write(body, half, body.length - half);
			out.close();
		});
		stalling.start();
		System.setProperty("lwp.backend", "http://127.0.0.1:" + stalling.getAddress().getPort() + "/api/");
		try {
			chooseFromRowMenu(screen, 1, "Download and Install");
			assertTrue(halfSent.await(20, TimeUnit.SECONDS));
			// Waits for the first progress report so the row shows its Downloading text before it
			// is checked.
			Start.idleUntil(() -> screen.mService.activeList.get(1).download_percentage > 0, 5000);
			assertTrue(Start.rows(screen.list), Start.rows(screen.list).contains("Neon Nights | Downloading - "));
			assertEquals(SettingEntry.DOWNLOADING, screen.mService.activeList.get(1).status);
			chooseFromRowMenu(screen, 1, "Cancel");
		} finally {
			System.setProperty("lwp.backend", store);
			// Releasing in finally lets the stalled handler finish its reply, so it does not hold
			// a thread for up to 20 seconds after a failure.
			release.countDown();
		}
		// A condition that never holds just runs the main looper for about two seconds, giving the
		// cancel time to clean up.
		Start.idleUntil(() -> false, 2000);
		stalling.stop(0);
		assertEquals(OWNED, Start.rows(screen.list));
		assertNotEquals("Download Error", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals(0, new File(app.getFilesDir(), "pack_downloads").list().length);
		assertTrue(!installed.exists() || installed.list().length == 0);
		// The pack's database row must still exist but hold no install path.
		assertNull(new RawSQLiteDB(app).selectByContentId("neon_nights").path);

		// sends part of a zip, then drops the connection when told
		CountDownLatch drop = new CountDownLatch(1);
		// A raw socket replies with headers promising 100000 bytes and sends only 4096. Closing
		// with SO_LINGER set to 0 then resets the connection, so the client sees a dropped
		// transfer, not a clean end.
		try (ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			Executors.newSingleThreadExecutor().submit(() -> {
				try (Socket socket = dropping.accept()) {
					socket.getInputStream().read(new byte[8192]);
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
					socket.getOutputStream().write(new byte[4096]);
					drop.await(20, TimeUnit.SECONDS);
					socket.setSoLinger(true, 0);
				}
				return null;
			});
			System.setProperty("lwp.backend", "http://127.0.0.1:" + dropping.getLocalPort() + "/api/");
			chooseFromRowMenu(screen, 1, "Download and Install");
			// Waiting for part of the zip to land on disk makes sure the drop comes in the middle
			// of the download.
			assertTrue(Start.idleUntil(() -> new File(app.getFilesDir(), "pack_downloads/neon_nights.zip").length() > 0, 20000));
			drop.countDown();
			StoreTest.dialogTitled("Download Error");
		} finally {
			System.setProperty("lwp.backend", store);
		}
		assertEquals(OWNED, Start.rows(screen.list));
	}

	@Test
	public void setWallpaperStoresTheSelectionAndMarksTheRow() {
		DownloadManager screen = openMyStuff();
		// The positive button of the install dialog makes the pack the selected wallpaper.
		StoreTest.click(install(screen), AlertDialog.BUTTON_POSITIVE);
		assertEquals("neon_nights", screen.mPrefs.getString("selected_content_id", "default"));
		assertEquals("Volume 56 #1 | Default Wallpaper\nNeon Nights | Active Wallpaper\n", Start.rows(screen.list));

		// Menu item 0 makes the service reload its lists. The test waits first with the looper
		// still, then runs it until the list is rebuilt, to show the selection survives a reload.
		shadowOf(screen).clickMenuItem(0);
		assertTrue(Start.waitFor(() -> screen.mService.isInitialized, 30000));
		assertTrue(Start.idleUntil(() -> screen.mService.isInitialized && screen.list.getAdapter() != null, 30000));
		assertEquals("Volume 56 #1 | Default Wallpaper\nNeon Nights | Active Wallpaper\n", Start.rows(screen.list));

		// Choosing the default row hands the selection back to "default" in both the preferences
		// and the service.
		chooseFromRowMenu(screen, 0, "Set Active");
		assertEquals("default", screen.mPrefs.getString("selected_content_id", null));
		assertEquals("default", screen.mService.selected_content_id);
	}

	@Test
	public void uninstallRemovesFilesAndRowAndStaysAfterAReload() {
		DownloadManager screen = openMyStuff();
		install(screen);
		chooseFromRowMenu(screen, 0, "Uninstall");
		chooseFromRowMenu(screen, 1, "Uninstall");
		// the tasks run in turn, so the default row's has ended too
		assertTrue(Start.idleUntil(() -> screen.mService.activeList.get(1).status == SettingEntry.UNINSTALLED, 20000));
		assertEquals(OWNED, Start.rows(screen.list));
		assertEquals(0, installed.list().length);
		// Uninstall deletes the pack's database row outright, unlike a cancelled download.
		assertNull(new RawSQLiteDB(app).selectByContentId("neon_nights"));

		shadowOf(screen).clickMenuItem(0);
		assertTrue(Start.waitFor(() -> screen.mService.isInitialized, 30000));
		assertTrue(Start.idleUntil(() -> screen.mService.isInitialized && screen.list.getAdapter() != null, 30000));
		assertEquals(OWNED, Start.rows(screen.list));
	}

	@Test
	public void databaseFindsAndDeletesAPacksSetsByParent() {
		RawSQLiteDB db = new RawSQLiteDB(app);
		// Arguments follow RawSQLiteDB.insert: content id, parent id, name, description, size,
		// path and a number. Two sets share the parent neon_nights, and one belongs to another
		// pack.
		db.insert("set_a", "neon_nights", "Set A", "", 10, "/a/", 1);
		db.insert("set_b", "neon_nights", "Set B", "", 10, "/b/", 2);
		db.insert("set_c", "sunset_beach", "Set C", "", 10, "/c/", 3);
		assertEquals("[/a/, /b/]", db.getPaths("neon_nights").toString());
		assertTrue(db.deleteByPath("/a/"));
		assertEquals("[/b/]", db.getPaths("neon_nights").toString());
		// deleteAll removes by parent, so only set_c, under sunset_beach, is left.
		assertTrue(db.deleteAll("neon_nights"));
		assertEquals(1, db.selectAll().size());
		db.closeDB();
	}

	@Test
	public void backendServesAZipOnlyToItsOwner() throws Exception {
		// The @Before purchase makes this device the owner of neon_nights. It has never bought
		// sunset_beach, so that download is refused with 403.
		HttpURLConnection owner = (HttpURLConnection) new URL(HttpUtility.getAuthenticatedUrl(app, "neon_nights")).openConnection();
		assertEquals(200, owner.getResponseCode());
		assertTrue(owner.getContentLength() > 0);
		HttpURLConnection other = (HttpURLConnection) new URL(HttpUtility.getAuthenticatedUrl(app, "sunset_beach")).openConnection();
		assertEquals(403, other.getResponseCode());
	}
}
