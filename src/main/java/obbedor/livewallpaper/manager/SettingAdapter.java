/*
 * Renders SettingEntry rows for a list, reusing inflated rows through a ViewHolder kept in the
 * view tag. Banner entries show only the alternate layout. Other entries fill the main layout with
 * name, description, a settings icon and a check box. The check box state is read from the private
 * preferences file settings_ffg_downloader under the key "setting_" plus the entry's content_id,
 * falling back to the entry's default_setting.
 */
package obbedor.livewallpaper.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingAdapter extends ArrayAdapter<SettingEntry> {

	private final Activity context;
	private final ArrayList<SettingEntry> entries;

	private static final int ICON_COINS	       = R.drawable.icon_coins;
	private static final int ICON_SETTINGS = R.drawable.icon_settings;
	private static final int ICON_LOCK = R.drawable.icon_lock;

	public SettingAdapter(Activity context, ArrayList<SettingEntry> entries) {
		super(context, R.layout.setting_row, entries);
		this.context = context;
		this.entries = entries;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// reuse views
		View rowView = convertView;
		ViewHolder holder;

		// Child views are looked up once per newly inflated row; recycled rows reuse the holder,
		// so each call must reset every field that differs between entries.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.setting_row, null, true);

			holder = new ViewHolder();
			holder.textName = (TextView) rowView.findViewById(R.id.entry_name);
			holder.textStatus = (TextView) rowView.findViewById(R.id.entry_status);
			holder.imageThumb = (ImageView) rowView.findViewById(R.id.entry_image);
			holder.settingCheck = (CheckBox) rowView.findViewById(R.id.setting_row_check);
			holder.setting_main = (RelativeLayout) rowView.findViewById(R.id.setting_main);
			holder.setting_alt = (LinearLayout) rowView.findViewById(R.id.setting_alt);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		// Banner rows skip all text and check box binding, so a recycled row keeps its old
		// contents in the hidden main layout.
		if(entries.get(position).type == SettingEntry.TYPE_BANNER) {
			holder.setting_main.setVisibility(View.GONE);
			holder.setting_alt.setVisibility(View.VISIBLE);
		} else {
			holder.setting_main.setVisibility(View.VISIBLE);
			holder.setting_alt.setVisibility(View.GONE);

			holder.textName.setText(entries.get(position).name);
			holder.textName.setTextColor(Color.BLACK);

			String status = entries.get(position).description;


			holder.textStatus.setTextColor(Color.rgb(102, 102, 102));
			holder.imageThumb.setImageResource(ICON_SETTINGS);
			
			String clickID = entries.get(position).content_id;

			RLog.i("SETTING ENTRY ID " + clickID);
			RLog.i("STATE " + context.getSharedPreferences(
					"settings_ffg_downloader", Context.MODE_PRIVATE)
					.getBoolean("setting_" + clickID, entries.get(position).default_setting));
			
			int type = entries.get(position).type;
			
			// For example, content_id "7" reads key "setting_7"; with nothing stored and
			// default_setting true, the box shows checked.
			boolean setting_value = context.getSharedPreferences("settings_ffg_downloader", Context.MODE_PRIVATE)
        			.getBoolean("setting_" + clickID, entries.get(position).default_setting);
			
			// This only displays the stored value; nothing in this adapter writes the preference
			// back.
			holder.settingCheck.setChecked(setting_value);
			RLog.i("setting setting_" + clickID + " init " + setting_value);
			
			// The check box is only ever made visible here and never hidden, so for other entries
			// its visibility comes from the layout or the recycled row.
			if(entries.get(position).needsPurchase) {
				
				holder.settingCheck.setVisibility(View.VISIBLE);
			}
			
			holder.textStatus.setText(status);
			
		}
		
		return rowView;
	}

	static class ViewHolder {
		public String content_id;
		public TextView textName;
		public TextView textStatus;
		public ImageView imageThumb;
		public CheckBox settingCheck;
		public RelativeLayout setting_main;
		public LinearLayout setting_alt;
	}

}
