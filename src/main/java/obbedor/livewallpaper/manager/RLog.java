/*
 * Writes an info-level message to the Android log under the tag "pos".
 */
package obbedor.livewallpaper.manager;

import android.util.Log;

public class RLog {
	public static void i(String mText) {
		Log.i("pos", mText);
	}
}
