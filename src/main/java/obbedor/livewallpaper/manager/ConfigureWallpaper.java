/*
 * Builds the wallpaper's settings screen from the rate_settings XML, stored in the
 * "settings_ffg_downloader" preferences file, and gives its entries click actions. Two entries
 * open a web page in a browser, one opens the About screen, and two open a send chooser: one with
 * share text and an empty recipient, the other with a preset contact address. onCreate registers
 * the activity as a change listener on those preferences, and onDestroy removes it, but the
 * listener body is empty.
 */
package obbedor.livewallpaper.manager;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class ConfigureWallpaper extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	
	AlertDialog alertDialog;
	SharedPreferences sPrefs;
	SharedPreferences mPrefs;
	ImagePreference facebook_text;
	Preference techsol_text;
	Preference contact_text;
	Preference version_text;
	Preference about_text;
	Preference share_text;
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// This must run before addPreferencesFromResource so the inflated preferences read and
		// write this named file rather than the default preferences file.
		getPreferenceManager().setSharedPreferencesName("settings_ffg_downloader");
		mPrefs = getPreferenceManager().getSharedPreferences();
		sPrefs = getSharedPreferences("strings_ffg_downloader", MODE_PRIVATE);

		addPreferencesFromResource(R.xml.rate_settings);
		// The registration goes through the same preference manager file that onDestroy later
		// unregisters from, so the two calls stay paired.
		mPrefs.registerOnSharedPreferenceChangeListener(this);

		// findPreference returns null for a key missing from rate_settings, and the listener calls
		// below would then throw NullPointerException; the cast also requires the XML to declare
		// this key as an ImagePreference.
		facebook_text = (ImagePreference) findPreference("facebook_text");
		techsol_text = findPreference("techsol_text");
		contact_text = findPreference("contact_text");
		version_text = findPreference("version_text");
		about_text = findPreference("about_text");
		share_text = findPreference("share_text");

		// Every handler here returns true to mark the click as handled.
		techsol_text.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg0) {
				String url = "http://www.samplestudio.example/";
				// ACTION_VIEW with an http URI lets the system choose a browser to show the page.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				return true;
			}
		});
		
		facebook_text.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg0) {
				String url = "http://www.facebook.com/SampleStudio";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				return true;
			}
		});
		
		about_text.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg0) {

		        Intent intent = new Intent();
		        // The explicit class target opens the About activity inside this app rather than
		        // asking the system to pick one.
		        intent.setClass(getApplicationContext(), About.class);
		        startActivity(intent);
				return true;
			}
		});
		
		share_text.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg0) {

		        // ACTION_SEND wrapped in createChooser shows the user a list of apps that can send
		        // the subject and text.
		        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		        emailIntent.setType("text/plain");
		        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
		        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out this live wallpaper!");
		        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Check out this sexy live wallpaper for Android from samplestudio.example featuring over 150 dances!");
		        startActivity(Intent.createChooser(emailIntent, "Share this App"));
				return true;
			}
		});
		
		contact_text.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg0) {

		        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		        emailIntent.setType("plain/text");
		        // The recipient array holds a single fixed contact address, while the body is a
		        // single space.
		        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@samplestudio.example"});
		        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Contact Inquiry");
		        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, " ");
		        startActivity(Intent.createChooser(emailIntent, "Contact samplestudio.example"));
				return true;
			}
		});
}
	
	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		// Unregisters from the same preferences file registered in onCreate, before the activity
		// is torn down.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}
}
