/*
 * Checks the secondary screens. The settings page is reached from the store's logo and from its
 * menu, and each of its entries must start the right link, screen, share or mail intent. The about
 * screen must show its text, and a silently reported crash must reach the error report file the
 * backend writes. The backend is started before each test because the store screen and crash
 * reporting both talk to it.
 */
package obbedor.livewallpaper.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.acra.ACRA;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void store() throws Exception {
		Start.store();
	}

	/**
	 * Calls the preference's click listener directly and asserts it handled the click. It then
	 * returns the intent that click started.
	 */
	static Intent clicked(ConfigureWallpaper page, Preference preference) {
		assertTrue(preference.getOnPreferenceClickListener().onPreferenceClick(preference));
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void settingsPageOpensFromLogoAndMenuWithItsLinks() {
		DownloadManager screen = StoreTest.openStore();
		screen.findViewById(R.id.dmanager_bottom).performClick();
		assertEquals(ConfigureWallpaper.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		shadowOf(screen).clickMenuItem(1);
		Intent fromMenu = shadowOf(screen).getNextStartedActivity();
		ConfigureWallpaper page = Robolectric.buildActivity(ConfigureWallpaper.class, fromMenu).setup().get();

		// Builds the Facebook row's view and climbs from its title to the row layout. Its first
		// child holds the title text and its third must be an image.
		ViewGroup facebookRow = (ViewGroup) page.facebook_text.getView(null, page.getListView()).findViewById(android.R.id.title).getParent();
		assertEquals("Facebook", ((TextView) facebookRow.getChildAt(0)).getText().toString());
		assertTrue(facebookRow.getChildAt(2) instanceof ImageView);

		assertEquals("http://www.samplestudio.example/", clicked(page, page.techsol_text).getDataString());
		assertEquals("http://www.facebook.com/SampleStudio", clicked(page, page.facebook_text).getDataString());
		assertEquals(About.class.getName(), clicked(page, page.about_text).getComponent().getClassName());
		// Share goes through a chooser, so the text is read from the wrapped intent in
		// EXTRA_INTENT. The contact mail is read the same way below.
		Intent share = clicked(page, page.share_text);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out"));
		Intent contact = clicked(page, page.contact_text);
		assertEquals("contact@samplestudio.example",
				((Intent) contact.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void aboutScreenShowsTheAboutText() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		// The content view's first child is the scrolling container, and its first child holds the
		// about text.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().startsWith("Wallpaper Store"));
	}

	@Test
	public void crashReportGoesSilentlyToTheBackendsErrorReport() {
		String marker = "crash report " + System.nanoTime();
		// The report is sent away from the test thread. The unique marker keeps a report left by
		// an earlier run from passing the check, and a failed read counts as not there yet.
		ACRA.getErrorReporter().handleSilentException(new IllegalStateException(marker));
		assertTrue(Start.idleUntil(() -> {
			try {
				return Start.REPORTS.exists() && new String(Files.readAllBytes(Start.REPORTS.toPath())).contains(marker);
			} catch (Exception e) {
				return false;
			}
		}, 20000));
	}
}
