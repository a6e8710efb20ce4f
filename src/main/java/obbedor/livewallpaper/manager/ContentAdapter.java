/*
 * Turns a list of DownloadEntry items into rows of entry_select_row and keeps each row's child
 * views in a ViewHolder stored on the view's tag. A row whose content_id is "interactive_unlock"
 * shows only the alternate layout. Other rows show the main layout, with a name, a thumbnail, a
 * price and status text and icon chosen from the entry's status. When no thumbnail is cached on
 * the entry, getView starts a loadIcon task and stores it in the entry's downloader field. The
 * task fetches the PNG into the cache directory and decodes it into entry.thumb. onPostExecute
 * then clears downloader and calls notifyDataSetChanged, so getView runs again and shows the icon.
 */
package obbedor.livewallpaper.manager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ContentAdapter extends ArrayAdapter<DownloadEntry> {
	private final Activity context;
	private final ArrayList<DownloadEntry> entries;
	/**
	 * Holds a row's child views so findViewById runs only once per inflated row, not on every
	 * bind.
	 */
	static class ViewHolder {
		public TextView  textName;
		public TextView  textStatus;
		public TextView  textPrice;
		public ImageView imageThumb;
		public ImageView imageStatus;
		public RelativeLayout list_main;
		public LinearLayout list_alt;
	}

    private static final int ICON_DOWNLOAD = R.drawable.icon_harddrive;
	private static final int ICON_COINS    = R.drawable.icon_coins;
	private static final int ICON_ERROR    = R.drawable.icon_alert;
	private static final int ICON_CHECK    = R.drawable.icon_check;

    /**
     * The same list passed to super is kept here, and getView and loadIcon index it directly, so
     * any change to it needs notifyDataSetChanged to reach the screen.
     */
    public ContentAdapter(Activity context, ArrayList<DownloadEntry> entries) {
		super(context, R.layout.entry_select_row, entries);
		this.context = context;
		this.entries = entries;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
    	ViewHolder holder;

    	// Set up new row, contract out the stuff to view holder
    	if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			// With a null root the attach flag has no effect, so the row is inflated on its own
			// and ListView attaches it.
			rowView = inflater.inflate(R.layout.entry_select_row, null, true);
    		holder = new ViewHolder();

    		holder.textName    = (TextView)  rowView.findViewById(R.id.entry_name);
    		holder.textStatus  = (TextView)  rowView.findViewById(R.id.entry_status);
    		holder.textPrice   = (TextView)  rowView.findViewById(R.id.entry_price);
    		holder.imageThumb  = (ImageView) rowView.findViewById(R.id.entry_image);
    		holder.imageStatus = (ImageView) rowView.findViewById(R.id.icon_status);
    		holder.list_main   = (RelativeLayout) rowView.findViewById(R.id.list_main);
    		holder.list_alt    = (LinearLayout) rowView.findViewById(R.id.list_alt);

    		rowView.setTag(holder);
    	}
    	else {
    		holder = (ViewHolder) rowView.getTag();
    	}
    	
		// Push data in
    	if(position<entries.size()){
		    // content_id must be non-null here, or equals throws NullPointerException while the
		    // row is drawn.
		    if(entries.get(position).content_id.equals("interactive_unlock")){
		    	holder.list_main.setVisibility(View.GONE);
		    	holder.list_alt.setVisibility(View.VISIBLE);
		    } else {

		    	holder.list_main.setVisibility(View.VISIBLE);
		    	holder.list_alt.setVisibility(View.GONE);
				holder.textName.setText(entries.get(position).name);

				// Set thumbn and status icons
				if(entries.get(position).status == 99){
					holder.imageThumb.setImageResource(R.drawable.icon_alert);
				} else if( entries.get(position).thumb != null){
					holder.imageThumb.setImageDrawable(entries.get(position).thumb);
				} else if( entries.get(position).content_id.equalsIgnoreCase("default")){
					holder.imageThumb.setImageResource(R.drawable.app_icon);
				} else {
					// A non-null downloader means a fetch for this entry is already running, so
					// repeated binds during scrolling start only one task.
					if(entries.get(position).downloader == null){
						entries.get(position).downloader = new loadIcon(position);
						entries.get(position).downloader.execute(0);
					}
					// This placeholder stays until the task stores thumb and notifyDataSetChanged
					// rebinds the row.
					holder.imageThumb.setImageResource(R.drawable.icon_loading);
				}

				// Color, icon and text are reset on every bind because recycled rows would
				// otherwise keep the previous entry's look; a status no case matches leaves "-".
				String status_str = "-";
				holder.textStatus.setTextColor(Color.rgb(102,102,102));
				holder.imageStatus.setVisibility(View.GONE);
				holder.imageStatus.setImageResource(ICON_COINS);

				// DEFINE COLORS
				int active_color = Color.rgb(0,91,169);

				switch(entries.get(position).status){
					case SettingEntry.DEFAULT_INACTIVE:
						status_str = "Default Wallpaper";
						// This replaces whatever thumbnail the branch above chose.
						holder.imageThumb.setImageResource(R.drawable.app_icon);
						break;
					case SettingEntry.DEFAULT_ACTIVE:
						status_str = "Active Wallpaper";
						holder.textStatus.setTextColor(active_color);
						holder.imageStatus.setImageResource(ICON_CHECK);
						holder.imageStatus.setVisibility(View.VISIBLE);
						break;
					case SettingEntry.PURCHASING:
						status_str = "Purchasing";
						holder.textStatus.setTextColor(active_color);
						break;
					case SettingEntry.UNINSTALLED:
						if(entries.get(position).purchased){
							status_str = "Click to Download";
							holder.imageStatus.setImageResource(ICON_DOWNLOAD);
							holder.imageStatus.setVisibility(View.VISIBLE);
						} else {
							holder.imageStatus.setImageResource(ICON_COINS);
							holder.imageStatus.setVisibility(View.VISIBLE);
							status_str = "Unlock - " + entries.get(position).price + " coins";
						}
						break;
					case SettingEntry.INSTALLED:
						if(entries.get(position).contentEntry != null){
							// The size is cut to two decimals of MB: 1,500,000 bytes times 100 is
							// 150,000,000, which divided by 1,048,576 is 143.05, truncated to 143
							// and divided by 100f gives "Installed - 1.43 MB".
							status_str = "Installed - " + (int)((entries.get(position).contentEntry.total_size * 100)/1024f/1024f) / 100f  + " MB";
						} else {
							status_str = "Installed";
						}
						break;
					case SettingEntry.DOWNLOADING:
						status_str = "Downloading - " + entries.get(position).download_percentage + "% ";
						holder.textStatus.setTextColor(active_color);
						break;
					case SettingEntry.INSTALLING:
						status_str = "Installing";
						// At zero percent the text stays plain "Installing" without a number.
						if(entries.get(position).install_percentage>0){
							status_str = "Installing - " + entries.get(position).install_percentage + "% ";
						}
						holder.textStatus.setTextColor(active_color);
						break;
					case SettingEntry.ACTIVE:
						status_str = "Active Wallpaper";
						holder.textStatus.setTextColor(active_color);
						holder.imageStatus.setImageResource(ICON_CHECK);
						holder.imageStatus.setVisibility(View.VISIBLE);
						break;
					case SettingEntry.DELETING:
						status_str = "Deleting Files";
						holder.textStatus.setTextColor(active_color);
						break;
					case 99:
						status_str = "Click to try again.";
						break;
				}
				
				

				holder.textStatus.setText(status_str);
				holder.textPrice.setText("" + entries.get(position).price);
				// The price label only shows for entries not yet purchased.
				if( entries.get(position).purchased){
					holder.textPrice.setVisibility(View.GONE);
				} else {
					holder.textPrice.setVisibility(View.VISIBLE);
				}

			}
    	}


    	return rowView;
    }

	/**
	 * Only the row position is captured, so the code reads the list again in the background and
	 * checks content_id before writing thumb, because the list can change while the download runs.
	 */
	private class loadIcon extends AsyncTask<Integer, Integer, String> {
        private int position;
		String content_id_original = null;
		public loadIcon(int position){
        	this.position = position;
        }
		@Override
		protected String doInBackground(Integer... m) {
			
			// Checks the bounds again because the list may have shrunk since the task was created.
			if(position < entries.size()){
				content_id_original = entries.get(position).content_id;

				int tries = 0;
				// The cache file is named only by content_id, so each content item gets one cached
				// icon that later binds reuse.
				File iconFile = new File(context.getCacheDir(), entries.get(position).content_id);
			
				try {
					Drawable icon;
					
					
					
					// The network request is made only when no cached file exists yet.
					if(!iconFile.exists()){
						// Download the icon into the cache if it isn't there yet
						HttpParams httpParameters = new BasicHttpParams();  
						HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);  
						DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);  
	
						HttpGet request = new HttpGet(HttpUtility.backend() + "icons/" + entries.get(position).content_id + ".png" );
						HttpResponse response = httpClient.execute(request);  
						// A status other than 200 throws here and reaches the IOException handler
						// below.
						if(response.getStatusLine().getStatusCode() != 200) throw new IOException("No icon for " + content_id_original);

						InputStream is = response.getEntity().getContent();   
						FileOutputStream f = new FileOutputStream(iconFile);
						     
						int len1 = 0;  
						byte[] buffer = new byte[1024];  
						// read returns -1 at end of stream, which ends the loop; each pass writes
						// only the len1 bytes actually read.
						while ((len1 = is.read(buffer)) > 0) {  
							f.write(buffer, 0, len1);  
						} 
	
						f.close();
						
						icon = Drawable.createFromPath(iconFile.toString());
						if(icon != null){
							// thumb is set only if the entry at this position still has the
							// content_id seen at the start, so an icon never lands on a different
							// item.
							if(content_id_original.equals(entries.get(position).content_id)) entries.get(position).thumb = icon; // preload
						}
						
					} else {
						icon = Drawable.createFromPath(iconFile.toString());
						if(icon != null){
							if(content_id_original.equals(entries.get(position).content_id)) entries.get(position).thumb = icon; // preload
						} else {
							// A cached file that fails to decode is deleted, and the log records
							// its path and whether the delete worked, so a later task downloads it
							// again.
							RLog.i("D N I " + tries + " " + iconFile.toString() + " " + iconFile.delete());
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// Deleting the possibly partial file lets the next task see no cache and
					// download again instead of decoding a broken file.
					iconFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return "";
		}
		

		@Override
		protected void onProgressUpdate(Integer... m) {
			
		}

		@Override
		protected void onPostExecute(String s) {
			// Runs on the UI thread; any exception, such as an index beyond a list that has
			// shrunk, is swallowed.
			try {
				// Clearing downloader lets a later getView start a new fetch if thumb is still
				// null, for example after a failed download.
				entries.get(position).downloader = null;
				// The rebind is triggered only when an icon was actually stored.
				if(entries.get(position).thumb != null) notifyDataSetChanged();
			} catch(Exception e){}
		}
	}
}
