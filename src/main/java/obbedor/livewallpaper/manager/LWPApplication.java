/*
 * Starts crash reporting through ACRA when the process starts. Reports are sent silently, carrying
 * the fields listed in the annotation, to an error endpoint built from HttpUtility's backend.
 */
package obbedor.livewallpaper.manager;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", mode = ReportingInteractionMode.SILENT, 
			resNotifTickerText = R.string.crash_notif_ticker_text, 
			resNotifTitle = R.string.crash_notif_title, 
			resNotifText = R.string.crash_notif_text, 
			resNotifIcon = android.R.drawable.stat_notify_error,
			resDialogText = R.string.crash_dialog_text, 
			resDialogIcon = android.R.drawable.ic_dialog_info, 
			resDialogTitle = R.string.crash_dialog_title, 
			resDialogCommentPrompt = R.string.crash_dialog_comment_prompt, 
			
formUri = "http://203.0.113.10/api/error_report.php",
customReportContent = { ReportField.DEVICE_ID, ReportField.PACKAGE_NAME, ReportField.APP_VERSION_CODE, ReportField.USER_CRASH_DATE, ReportField.BUILD, ReportField.DISPLAY, ReportField.REPORT_ID, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.STACK_TRACE, ReportField.USER_COMMENT, ReportField.CUSTOM_DATA } 
)

public class LWPApplication extends Application {
	@Override
	public void onCreate() {
		// Must run before getConfig, which then replaces the form address from the annotation at
		// runtime.
		ACRA.init(this);
		// reports go to the backend that HttpUtility talks to
		ACRA.getConfig().setFormUri(HttpUtility.backend() + "error_report.php");
		super.onCreate();
	}
}
