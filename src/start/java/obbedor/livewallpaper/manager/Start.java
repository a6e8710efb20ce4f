/*
 * The start: runs the store backend's replacement from stubs/ and opens DownloadManager, the launcher
 * activity, under Robolectric, the app's host here; then prints what the store screen shows.
 * It does only the platform's part: it creates DownloadService and hands its binder to bindService.
 * Run: mvn -q test -Dtest=Start   (another port: -Dstore.port=N)
 */
package obbedor.livewallpaper.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class Start {
	public static final File REPORTS = new File("target/error_reports.txt");

	/** Starts the backend's replacement on store.port, unless this run has it there already. */
	public static void store() throws IOException {
		try {
			new StoreServer(new File("stubs/store"), REPORTS).start(Integer.getInteger("store.port", 18089));
		} catch (BindException alreadyRunning) {
		}
	}

	/** The platform's part: creates DownloadService and hands its binder to bindService. */
	public static DownloadService service() {
		Application app = RuntimeEnvironment.getApplication();
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(null));
		return service;
	}

	/**
	 * Opens DownloadManager once the service has loaded: the service's thread rebuilds the lists that the
	 * screen shows, so the main looper stays still meanwhile.
	 */
	public static ActivityController<DownloadManager> open() {
		DownloadService service = service();
		waitFor(() -> service.isInitialized, 30000);
		return Robolectric.buildActivity(DownloadManager.class).setup();
	}

	/**
	 * Waits, with the main looper still, until done holds or the time is up; then a moment more, as the
	 * service sets isInitialized just before its last step, setActiveList.
	 */
	public static boolean waitFor(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		boolean held;
		while (!(held = done.getAsBoolean()) && System.currentTimeMillis() < end) {
			sleep(20);
		}
		sleep(50);
		return held;
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper while the app's threads work, until done holds or the time is up. */
	public static boolean idleUntil(BooleanSupplier done, long millis) {
		boolean held = waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		}, millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return held;
	}

	/** Each row of a list as its name, status text and price (when shown), one a line. */
	public static String rows(ListView list) {
		StringBuilder text = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView price = (TextView) row.findViewById(R.id.entry_price);
			text.append(((TextView) row.findViewById(R.id.entry_name)).getText()).append(" | ")
					.append(((TextView) row.findViewById(R.id.entry_status)).getText())
					.append(price != null && price.getVisibility() == View.VISIBLE ? " | " + price.getText() : "")
					.append("\n");
		}
		return text.toString();
	}

	@Test
	public void start() throws IOException {
		store();
		DownloadManager screen = open().get();
		idleUntil(() -> screen.mService != null && screen.mService.isInitialized, 30000);
		System.out.println("Coins: " + screen.textpoints.getText());
		String page = screen.mService.lastPage;
		System.out.println("Tab: " + (page.equals("own") ? screen.tab_own : page.equals("setting") ? screen.tab_settings
				: screen.tab_buy).getContentDescription());
		System.out.print(rows(screen.list));
	}
}
