/*
 * Runs the storefront screen for wallpaper content packs, where users browse, buy, download,
 * install and activate packs held by a bound DownloadService. onCreate prepares storage folders
 * and binds the service. Once it connects, setUpViews wires the list views and tabs to the service's
 * activeList and settingList. A 500 ms polling runnable then keeps the screen in step with service
 * flags such as initialization, processing, pending errors and pending install prompts. Item
 * clicks branch on each DownloadEntry's status into dialogs that call back into the service to
 * buy, download, delete or select content, and coins are bought through PayPal checkout or earned
 * on an offer wall.
 */
package obbedor.livewallpaper.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.AppCircle;
import com.flurry.android.AppCircleCallback;
import com.flurry.android.CallbackEvent;
import com.flurry.android.FlurryAgent;
import com.flurry.android.Offer;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Acts as the click listener for both the main list and the children list, so both routes reach
 * onItemClickHelper; the AppCircleCallback methods are left empty.
 */
public class DownloadManager extends Activity implements AdapterView.OnItemClickListener, AppCircleCallback{
	
	/**
	 * Covers the screen while the "initModeRunning" preference is true; the poller shows or hides
	 * it on each tick.
	 */
	RelativeLayout mainOverlay;
	ImageView imageOverlay;
	
	
	/**
	 * mPrefs holds selected_content_id, the initModeRunning flag and one "setting_<content_id>"
	 * boolean per toggled setting.
	 */
	SharedPreferences mPrefs;
	SharedPreferences sPrefs;
    
	/**
	 * The poller reads this: LISTSTATE_LIST forces the main list visible and clears child-view
	 * state, while LISTSTATE_CHILDREN shows children_layout; setActiveTab always resets it to
	 * LISTSTATE_LIST.
	 */
	int currentState = LISTSTATE_LIST;
	public static final int LISTSTATE_LOADING = -1;
	public static final int LISTSTATE_LIST = 0;
	public static final int LISTSTATE_SETTINGS = 2;
	public static final int LISTSTATE_CHILDREN = 3;
	private static final int MAX_BUFFER_SIZE = 1024;
	
	
	LinearLayout loading_list;
	ListView list;
	ListView setting_list;
	ListView children_grid;
	ImageButton tab_buy;
	ImageButton tab_own;
	ImageButton tab_settings;
	ContentAdapter contentAdapter;
	SettingAdapter settingAdapter;
	ImageButton get_points;
    File contentroot;
    File ziproot;
	List<Offer> allOffers;

	RelativeLayout children_layout;
	TextView textpoints;
	
	AlertDialog buypoints_alert;
	
	ArrayList<String> downloads = new ArrayList<String>();
	ArrayList<ContentEntry> contentList = new ArrayList<ContentEntry>();
	/**
	 * Loaded from preferences in onCreate, falling back to "default" when nothing has been stored
	 * yet.
	 */
	String selected_content_id = "default";
	/**
	 * Passed as the parent argument to buyContent, downloadContentId and deleteContentId; the
	 * poller resets it to null whenever the main list state is restored.
	 */
	String viewing_parent_id = null;
	/**
	 * Index into mService.activeList of the entry shown in the child header, or -1 when no header
	 * is selected; the header click listener reads it at click time.
	 */
	int selected_parent_id_int = -1;
	int default_set_id = 0;

	RawSQLiteDB rawDB;
	
	/**
	 * Null until onServiceConnected runs and again after a disconnect; nearly every method
	 * dereferences it without checking.
	 */
	DownloadService mService;
	
	
	
	/**
	 * Only prepares storage and starts binding; the list and tab wiring waits for setUpViews in
	 * onServiceConnected, because the adapters wrap lists owned by the service.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dmanager);
		
		mainOverlay = (RelativeLayout)findViewById(R.id.main3);
		mainOverlay.setEnabled(false);
		imageOverlay = (ImageView)findViewById(R.id.overlay);
		
		mPrefs = getSharedPreferences("settings_ffg_downloader", MODE_PRIVATE);
		sPrefs = getSharedPreferences("strings_ffg_downloader", MODE_PRIVATE);
		
		
		selected_content_id = mPrefs.getString("selected_content_id","default");
		
		// If an init run is already flagged, the overlay shows at once; the poller hides it after
		// the flag clears.
		if(mPrefs.getBoolean("initModeRunning", false)){
			mainOverlay.setVisibility(View.VISIBLE);
		}
		
		default_set_id = 0;
		ziproot = new File(getFilesDir(), "pack_downloads");
        contentroot =  new File(getFilesDir(), "content_data");
        // mkdir creates a single level, which is enough because getFilesDir already exists.
        if(!ziproot.exists()){
        	ziproot.mkdir();
        }
        if(!contentroot.exists()){
        	contentroot.mkdir();
        }
		// Binding is asynchronous, so mService is still null when onCreate returns; onResume
		// guards against that.
		doBindService();
		
		
		 // Starts the Flurry session with AppCircle enabled and keeps the AppCircle instance in
		 // the appCircle field.
		 FlurryAgent.setCatalogIntentName("my.unique.intent.name");
		 FlurryAgent.enableAppCircle();   
		 FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		 RLog.i("FlurryAgent "+FlurryAgent.getAgentVersion());
		 appCircle = FlurryAgent.getAppCircle();
		
		
	}
	/**
	 * Runs once per service connection and needs mService to be set, since the adapters and the
	 * first tab come from the service.
	 */
	private void setUpViews(){
		
		
		textpoints = (TextView)findViewById(R.id.textpoints);
		
		loading_list = (LinearLayout)findViewById(R.id.loading_list);
		
		get_points = (ImageButton)findViewById(R.id.morepoints);
		get_points.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showPointOptions();
			}
		});
		list = (ListView) findViewById(R.id.entry_list);
		setting_list = (ListView) findViewById(R.id.setting_list);
		setting_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// While the service's interactEnabled is false, a setting that needs a purchase
				// cannot be toggled; the click opens the buy-interactive popup instead.
				if(!mService.interactEnabled && mService.settingList.get((int)id).needsPurchase){
					showSettingDescription();
					return;
				}
				
				// Flips the row's checkbox, then stores the new state under "setting_" plus the
				// setting's content_id, for example "setting_x" set to true when row x becomes
				// checked; commit writes synchronously.
				CheckBox cB = (CheckBox)v.findViewById(R.id.setting_row_check);
				cB.setChecked(!cB.isChecked());
				String clickID = mService.settingList.get(position).content_id;
				RLog.i("CLICKED TO SET setting_"+clickID+" to "+cB.isChecked()+":"+mPrefs.edit().putBoolean("setting_"+clickID, cB.isChecked()).commit());
				RLog.i("STATE "+mPrefs.getBoolean("setting_"+clickID, false));
			}
		});
		
		
		// The adapters wrap the service's own lists, so after the service changes them,
		// notifyDataSetChanged is enough to refresh the rows.
		contentAdapter = new ContentAdapter(this,mService.activeList);
		settingAdapter = new SettingAdapter(this,mService.settingList);
		list.setAdapter(contentAdapter);
		setting_list.setAdapter(settingAdapter);
		
		
		tab_buy = (ImageButton) findViewById(R.id.tab_buy);
		tab_buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setActiveTab("buy");
				contentAdapter.notifyDataSetChanged();
			}

		});
		tab_own = (ImageButton) findViewById(R.id.tab_own);
		tab_own.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setActiveTab("own");
				contentAdapter.notifyDataSetChanged();
			}

		});
		tab_settings = (ImageButton) findViewById(R.id.tab_settings);
		tab_settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setActiveTab("setting");
			}

		});
		ImageView dmanager_bottom = (ImageView)findViewById(R.id.dmanager_bottom);
		dmanager_bottom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ConfigureWallpaper.class);
				startActivity(intent);
			}

		});
		
		
		children_layout = (RelativeLayout) findViewById(R.id.child_content_grid_ll);
		children_grid = (ListView) findViewById(R.id.child_content_grid);
		children_layout.setVisibility(View.GONE);
		list.setOnItemClickListener(this);
		children_grid.setOnItemClickListener(this);
		// Restores the tab that the service remembers, so a new connection reopens the last page
		// the user viewed.
		setActiveTab(mService.lastPage);
		
	}
	 
	/**
	 * Fills the child header from activeList[index] and records the index. A negative index
	 * only stores it. The status text is set twice, and the second pass wins: a purchased entry
	 * shows "Vanity" when contentEntry.type is 1, "Fun" for other types and "%TYPE OF%" when there
	 * is no contentEntry; an unpurchased entry with price 50 shows "Unlock - 50 coins".
	 */
	private void setChildHeader(int index){

		ImageView entry_image = (ImageView) findViewById(R.id.header_image);
		TextView entry_name = (TextView) findViewById(R.id.header_name);
		TextView entry_status = (TextView) findViewById(R.id.header_status);
		selected_parent_id_int = index;
		RLog.i("setting setChildHeader "+index);
		if(index >=0){
			// The "default" entry shows the app icon instead of its thumbnail.
			if(!mService.activeList.get(index).content_id.equals("default")){
				entry_image.setImageDrawable(mService.activeList.get(index).thumb);
			}
			else{
				entry_image.setImageResource(R.drawable.app_icon);
			}
			entry_name.setText(mService.activeList.get(index).name);
			
			String status = "Unlock - " +mService.activeList.get(index).price+" Coins";
			RelativeLayout header_layout_points = (RelativeLayout) findViewById(R.id.header_layout_points);
			
			RelativeLayout child_content_header_left = (RelativeLayout) findViewById(R.id.child_content_header_left);
			RelativeLayout child_content_header_right = (RelativeLayout) findViewById(R.id.child_content_header_right);
			
			child_content_header_right.setVisibility(View.GONE);
			View v = findViewById(R.id.child_content_header_divider);
			v.setVisibility(View.GONE);
			
			RLog.i("purchased?"+mService.activeList.get(index).purchased);
			if(mService.activeList.get(index).purchased){
				
				status = "Purchased";
				header_layout_points.setVisibility(View.GONE);
				
				
			}
			else{
				header_layout_points.setVisibility(View.VISIBLE);
				TextView header_price = (TextView)findViewById(R.id.header_price);
				header_price.setText(""+mService.activeList.get(index).price);
				
				
				
				
				// Only unpurchased headers get a click handler. It reads selected_parent_id_int
				// when clicked, so it follows later setChildHeader calls.
				child_content_header_left.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						RLog.i("CLICK HEADER");
						childHeaderClick(selected_parent_id_int);
					}
				});
				
			}
			entry_status.setText(status);
			
			entry_name.setText(mService.activeList.get(index).name);
			if(mService.activeList.get(index).purchased){
				if(mService.activeList.get(index).contentEntry!=null){
					if(mService.activeList.get(index).contentEntry.type==ContentEntry.TYPE_SIMPLE){
						status = "Vanity";
					}
					else{
						status = "Fun";
					}
				}
				else{
					status = "%TYPE OF%";
				}
				
		
			}
			else{
				status = "Unlock - " +mService.activeList.get(index).price+" coins";
			}
			entry_status.setText(status);
		}
	}
	
	/**
	 * Records the tab as the service's lastPage, which the poller and onResume use to restore it.
	 * The lists only swap once the service is initialized; before that only the tab images change.
	 * An unknown name only resets the state and hides the children layout.
	 */
	public void setActiveTab(String tabname){
		RLog.i("setting Active Tab "+tabname);
		
		currentState = LISTSTATE_LIST;
		children_layout.setVisibility(View.GONE);
		if (tabname.equals("own")) {
			mService.lastPage = "own";
			
			tab_own.setImageResource(R.drawable.button_active_mystuff);
			tab_buy.setImageResource(R.drawable.button_deactive_getstuff);
			tab_settings.setImageResource(R.drawable.button_deactive_settings);
			// Before initialization the list is not swapped here; the poller calls setActiveTab
			// again once the service is initialized and hasSetFirstTab is still false.
			if(mService.isInitialized){
				mService.setActiveList("own");
				list.setVisibility(View.VISIBLE);
				setting_list.setVisibility(View.GONE);
			}
		}
		else if (tabname.equals("buy")){
			mService.lastPage = "buy";
			tab_own.setImageResource(R.drawable.button_deactive_mystuff);
			tab_buy.setImageResource(R.drawable.button_active_getstuff);
			tab_settings.setImageResource(R.drawable.button_deactive_settings);
			if(mService.isInitialized){
				mService.setActiveList("buy");
				list.setVisibility(View.VISIBLE);
				setting_list.setVisibility(View.GONE);
			}
		}
		else if (tabname.equals("setting")){
			mService.lastPage = "setting";
			tab_own.setImageResource(R.drawable.button_deactive_mystuff);
			tab_buy.setImageResource(R.drawable.button_deactive_getstuff);
			tab_settings.setImageResource(R.drawable.button_active_settings);
			if(mService.isInitialized){
				setting_list.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			}
		}
	}
	
	
	
	/**
	 * Created during field initialization on the main thread, so posted runnables run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * True only when bindService accepted the binding; doUnbindService checks it so it never
	 * unbinds twice.
	 */
	boolean mBound=false;
	
	// Polls the service every 500 ms and syncs the UI with its state
	private Runnable mUpdateStatus = new Runnable() {
        // Removes any pending copy first so only one post is queued. The unconditional repost at
        // the end keeps the loop alive until onPause or onDestroy removes it.
        public void run() { 
        	mHandler.removeCallbacks(mUpdateStatus);
        	if(mService!=null&&mService.isInitialized){
        		if(mPrefs.getBoolean("initModeRunning", false)){
        			mainOverlay.setVisibility(View.VISIBLE);
        		}
        		else{
        			mainOverlay.setVisibility(View.GONE);
        		}
        		loading_list.setVisibility(View.GONE);
        		// The one-shot flag lives in the service, so it stays set across activity
        		// recreation while the service stays alive.
        		if(!mService.hasSetFirstTab){
        			setActiveTab(mService.lastPage);
        			mService.hasSetFirstTab = true;
        			// The backend's answer is in by now; the service's mServiceHandler opens promptUpdate.
        			mService.checkUpdates();
        		}
            	
            	// Rows and the coin count refresh only while the service reports it is processing.
            	if(mService!=null&&mService.isProcessing()){
            		contentAdapter.notifyDataSetChanged();
            		textpoints.setText(mService.getPoints()+"");
            	}
            	
            	
            	if(currentState == LISTSTATE_LIST){
            		// Any leftover child view, visible adapter or parent id is reset so the main
            		// list shows cleanly.
            		if(list.getVisibility()!=View.VISIBLE||viewing_parent_id!=null||children_grid.getAdapter()!=null){
            			RLog.i("CHANGING STATE FOR LISTSTATE_LIST");
        				children_layout.setVisibility(View.GONE);
                		list.setVisibility(View.VISIBLE);
                		children_grid.setAdapter(null);
                		viewing_parent_id = null;
                		selected_parent_id_int = -1;
            		}
        		}
        		else if(currentState == LISTSTATE_CHILDREN){
        			if(children_layout.getVisibility()!=View.VISIBLE){
        				RLog.i("CHANGING STATE FOR LISTSTATE_CHILDREN");
	        			list.setVisibility(View.GONE);
	            		children_layout.setVisibility(View.VISIBLE);	
        			}
        		}	
        		
        		
        		// A non-empty showError means a pending error; buyError clears it, so each error
        		// is shown once.
        		if(!mService.showError.equals("")){
            		buyError();
            	}
            	// A value of 0 or more signals a completed purchase; promptInstall sets it back to
            	// -1 so the prompt appears once.
            	if(mService.showInstall>=0){
            		promptInstall(mService.showInstall);
            	}
            	// A value of 0 or more is the row of a finished install; promptActivate clears it.
            	if(mService.showActivate>=0){
            		promptActivate(mService.showActivate);
            	}
        	}
        	mHandler.postDelayed(mUpdateStatus, 500);   
        	return;
        }
    };
    /**
     * Takes the message out of the service and clears it before showing the dialog. After showing,
     * it resets the title and option to "Sorry!" and "Get Coins" for the next error.
     */
    public void buyError(){
		final String msg = mService.showError;
		mService.showError = "";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
        .setTitle(mService.showError_title)
        .setCancelable(true);
        if(mService.showError_option == "Get Coins")
        	builder.setPositiveButton(mService.showError_option, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			showPointOptions();
        		}
        	});
        	
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		dialog.cancel();
        	}
        });
        AlertDialog alert = builder.create();
        alert.show();
        mService.showError_title = "Sorry!";
        mService.showError_option = "Get Coins";
    }
    /**
     * Copies showInstallDE and clears it in the service, so the entry data stays available when
     * the dialog button is clicked later. It then switches to the "own" tab.
     */
    public void promptInstall(final int content_int_id){
		mService.showInstall = -1;    

		DownloadEntry dE1 = new DownloadEntry(mService.showInstallDE);
		mService.showInstallDE = null;
		String contentName = dE1.name;
		
		setActiveTab("own");
    	final boolean isParent = dE1.parent;
    	final String content_id = dE1.content_id;
    	final String parent_id = dE1.parent_id;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage("You have successfully purchased "+contentName+"!")
			.setTitle("Purchase Successful!")
			.setCancelable(true)
			.setPositiveButton("Download", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					RLog.i("promptInstall - isParent? "+isParent);
					RLog.i("promptInstall - content_id? "+content_id);
					RLog.i("promptInstall - parent_id?"+parent_id);
					// A child entry downloads under its parent_id, while a parent or an entry
					// without a parent uses its own content_id. Either way the row is found by
					// indexOf with a probe entry, and nothing happens when indexOf returns -1.
					if(!isParent&&parent_id!=null){
						int index = mService.activeList.indexOf(new DownloadEntry(content_id,false));
						RLog.i("promptInstall - index?"+content_int_id);
						if(index>-1){
							mService.downloadContentId(index,parent_id);
						}
					}
					else{
						int index = mService.activeList.indexOf(new DownloadEntry(content_id,false));
						RLog.i("promptInstall - index?"+index);
						if(index>-1){
							mService.downloadContentId(index,content_id);
						}
					}
					dialog.cancel();
				}
			})
			.setNegativeButton("Later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
    }
    /**
     * "View Parent" opens showDescription in non-children mode for the same index.
     */
    public void promptParent(final int index){
		String contentName = getChildById(index).name;
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("You must buy "+contentName+" before you can purchase add ons.")
			.setTitle("Oops!")
			.setCancelable(true)
			.setPositiveButton("View Parent", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					showDescription(index,false);
					dialog.cancel();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    
    /**
     * Clears the service's showActivate trigger. "Set Wallpaper" stores the entry's content_id as
     * selected_content_id and marks the row active.
     */
    public void promptActivate(final int index){
		mService.showActivate = -1;
		
		RLog.i("promptActivate "+viewing_parent_id+","+index);
		
		String contentName = mService.activeList.get(index).name;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(contentName+" has been downloaded and installed, would you like to set it as the active Wallpaper?")
			.setTitle("Set as Wallpaper?")
			.setCancelable(true)
			.setPositiveButton("Set Wallpaper", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// This local shadows the field but opens the same preference file.
					SharedPreferences mPrefs = getSharedPreferences("settings_ffg_downloader", MODE_PRIVATE);
					mPrefs.edit().putString("selected_content_id",getChildById(index).content_id).commit();
					setActiveItem(index);
				}
			})
			.setNegativeButton("Later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    
    /**
     * Installed as the service's interactiveHandler. It is created on the main thread, so every
     * message it receives opens the success dialog on the UI thread.
     */
    class InteractiveHandler extends Handler {
    	@Override
    	public void handleMessage(Message msg) {
    		promptInteractivePurchaseSuccess();
    	}
    }
    
    public void promptInteractivePurchaseSuccess(){
		settingAdapter.notifyDataSetChanged();
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("You have purchased Interactive for your set! Your can now enable the interactive options!")
			.setTitle("Congratulations!")
			.setCancelable(true)
			.setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    /**
     * Reads "name" and "description" from the service's showUpdate JSON; a missing key throws
     * JSONException, which is printed, and no dialog appears. "url" is read again when Update is
     * clicked.
     */
    public void promptUpdate(){
    	try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setMessage(mService.showUpdate.getString("name")+"\n\n"+mService.showUpdate.getString("description"))
				.setTitle("Update Available!")
				.setCancelable(true)
				.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(mService.showUpdate.getString("url")));
							startActivity(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
						
					}
				})
				.setNegativeButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			AlertDialog alert = builder.create();
			alert.show();
    	}
    	catch(JSONException e){
    		e.printStackTrace();
    	}
    }
    /**
     * Looks up the price of the "interactive_unlock" entry in buyList and shows "?" when it is
     * absent; the buy button calls buySetting.
     */
    public void showSettingDescription(){

		LayoutInflater inflater = LayoutInflater.from(this);
    	LinearLayout  myRoot = new LinearLayout(this);
		inflater.inflate(R.layout.description_setting_popup, myRoot);
	
		int index = mService.buyList.indexOf(new DownloadEntry("interactive_unlock"));
		if(index>-1){
			DownloadEntry dE = mService.buyList.get(index);
			((TextView)myRoot.findViewById(R.id.description_cost)).setText(dE.price+"");
		}else{
			((TextView)myRoot.findViewById(R.id.description_cost)).setText("?");
		}
		
		((TextView)myRoot.findViewById(R.id.description_text)).setText("Buy Interactive and unlock all the interactive options for this set!");
		
		LinearLayout loader = (LinearLayout)myRoot.findViewById(R.id.description_loading);
		ImageView description_image = ((ImageView)myRoot.findViewById(R.id.description_image));
		description_image.setImageResource(R.drawable.icon_alert);
		description_image.setVisibility(View.GONE);
		// The -1 index tells PreloadImages to fetch the "interactive_unlock" preview instead of an
		// activeList entry.
		new PreloadImages(description_image,loader).execute(-1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Buy Interactive!")
		.setCancelable(true)

		.setPositiveButton("Buy Food", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			mService.buySetting();
			dialog.dismiss();
		}
		})
		  
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		}
		});
        builder.setView(myRoot);
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * A priced entry goes through finalConfirm before buying, while a free entry is bought at
     * once. useChildren chooses the buyContent mode, LISTSTATE_CHILDREN when true and LISTSTATE_LIST
     * when false, with
     * viewing_parent_id as the parent.
     */
    public void showDescription(final int index,final boolean useChildren){

		LayoutInflater inflater = LayoutInflater.from(this);
    	LinearLayout  myRoot = new LinearLayout(this);
		inflater.inflate(R.layout.description_popup, myRoot);
		
		
		final DownloadEntry dE = mService.activeList.get(index);
		String contentName = dE.name;
		final int price = dE.price;
		// A price of 0 or less hides the whole price row: label, cost, icon and icon label.
		if(price>0){
			((TextView)myRoot.findViewById(R.id.description_cost)).setText(price+"");
		}
		else{
			myRoot.findViewById(R.id.description_label).setVisibility(View.GONE);
			myRoot.findViewById(R.id.description_cost).setVisibility(View.GONE);
			myRoot.findViewById(R.id.description_icon).setVisibility(View.GONE);
			myRoot.findViewById(R.id.description_iconlabel).setVisibility(View.GONE);
		}
		
		LinearLayout loader = (LinearLayout)myRoot.findViewById(R.id.description_loading);
		TextView description_text = ((TextView)myRoot.findViewById(R.id.description_text));
		description_text.setText(dE.description);
		RLog.i(dE.description);
		ImageView description_image = ((ImageView)myRoot.findViewById(R.id.description_image));
		description_image.setImageResource(R.drawable.icon_alert);
		description_image.setVisibility(View.GONE);
		new PreloadImages(description_image,loader).execute(index);
    	
		// Parent entries get the "Get Dance" label and add-ons keep "Get Add On".
		String posButtonText = "Get Add On";
		if(dE.parent){
			posButtonText = "Get Dance";
		}
    	
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(contentName)
		.setCancelable(true)
		.setPositiveButton(posButtonText, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			if(price > 0){
				finalConfirm(index,useChildren);
			}
			else{
				if(useChildren){
					mService.buyContent(index, viewing_parent_id,LISTSTATE_CHILDREN);
				}
				else{
					mService.buyContent(index, viewing_parent_id,LISTSTATE_LIST);	
				}
			}
			
			dialog.dismiss();
		}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		}
		});
        builder.setView(myRoot);
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Second confirmation for priced items. For a pack named Pack at 50 it asks "Get Pack for 50
     * coins?", then calls buyContent with the same mode rule as showDescription.
     */
    private void finalConfirm(final int index,final boolean useChildren){
		DownloadEntry dE = mService.activeList.get(index);
		String contentName = dE.name;
		int price = dE.price;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(contentName)
		.setMessage("Get "+contentName+" for "+price+" coins?")
		.setCancelable(true)
		.setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			if(useChildren){
				mService.buyContent(index, viewing_parent_id,LISTSTATE_CHILDREN);
			}
			else{
				mService.buyContent(index, viewing_parent_id,LISTSTATE_LIST);
			}
			dialog.cancel();
		}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		}
		});
        AlertDialog alert = builder.create();
        alert.show();
    }
	/**
	 * When the service is already bound, restores the remembered tab if no child view is open and
	 * reloads tapPoints. It then restarts the poller, removing any queued run first.
	 */
	@Override
	protected void onResume() {
		super.onResume();
     
    	if (mService != null){
    		if(currentState == LISTSTATE_LIST){
    			setActiveTab(mService.lastPage);
    		}	
    		RLog.i("RESUME");
    		mService.tapPoints = HttpUtility.getPoints(this);
    	}
    	
		mHandler.removeCallbacks(mUpdateStatus);
		mHandler.postDelayed(mUpdateStatus, 500);  
	}
	@Override
	protected void onPause() {
		// Stops polling so the UI is not updated while the activity is in the background.
		super.onPause();
		mHandler.removeCallbacks(mUpdateStatus);
	}
	@Override
	protected void onDestroy() {
		// Stops polling and releases the binding.
		super.onDestroy();
		mHandler.removeCallbacks(mUpdateStatus);
		doUnbindService();
	}
	

	public class ListItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DownloadEntry dE = mService.activeList.get((int)id);
			RLog.i("ITEM CLICK");
        	final String content_id = dE.content_id;
		    // Status 99 triggers a full reload: initialization is cleared, the loading view shows
		    // and the service reinitializes.
		    if (dE.status == 99) {
				mService.isInitialized = false;
				loading_list.setVisibility(View.VISIBLE);
				mService.initService();
			}
		    else if (content_id.equals("interactive_unlock")){
		    	setActiveTab("setting");
		    }
		    else {
        		viewing_parent_id = content_id;
        		selected_parent_id_int = (int) id;
			}

		}
	}
	

	/**
	 * Only unpurchased entries open the description, in children mode when the entry is not a
	 * parent.
	 */
	public void childHeaderClick(long id){
		DownloadEntry dE = mService.activeList.get((int)id);
		if(!dE.purchased){
			showDescription((int)id,(!dE.parent));
		}
	}		
	
	
	/**
	 * Chooses a dialog from the entry's status. DEFAULT_INACTIVE and INSTALLED offer Set Active and
	 * Uninstall, DEFAULT_ACTIVE offers only Set Active, DOWNLOADING and INSTALLING offer cancelling
	 * the pending job, UNINSTALLED either sells or downloads, and 99 (the connection error row)
	 * loads again. Header rows get no menu, and any other status, such as ACTIVE, does nothing.
	 */
	public void onItemClickHelper(long id,boolean override){
				
		RLog.i(new StringBuilder("click position: ").append(id).toString());
		
		DownloadEntry dE = mService.activeList.get((int)id);
    	final String content_id = dE.content_id;
		RLog.i("parent? "+dE.parent);
		RLog.i("content_id? "+dE.content_id);
		RLog.i("parent_id? "+dE.parent_id);
		RLog.i("parentPurchased? "+dE.parentPurchased);
		RLog.i("ContentEntry?: "+dE.contentEntry);
		switch(dE.status){
		case SettingEntry.DEFAULT_INACTIVE:
	    	if(!dE.isHeader){
	        	final CharSequence[] items = {"Set Active", "Uninstall"};
	          	AlertDialog.Builder builders = new AlertDialog.Builder(this);
	          	builders.setItems(items, new InstalledClickListener((int)id));
	          	builders.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
	          		@Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });
	          	builders.create().show();
	    	}
			break;
		case SettingEntry.DEFAULT_ACTIVE:
	    	if(!dE.isHeader){
	        	final CharSequence[] active_items = {"Set Active"};
	          	AlertDialog.Builder active_builder = new AlertDialog.Builder(this);
	          	active_builder.setItems(active_items, new InstalledClickListener((int)id));
	          	active_builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
	          		@Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });
	          	active_builder.create().show();
	    	}
			break;
		case SettingEntry.INSTALLED:
	    	if(!dE.isHeader){
	        	final CharSequence[] items2 = {"Set Active", "Uninstall"};
	          	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	          	builder.setItems(items2, new InstalledClickListener((int)id));
	          	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
	          		@Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });
	          	builder.create().show();
	    	}
			break;
		case SettingEntry.DOWNLOADING:
	    	if(!dE.isHeader){
	          	final CharSequence[] pending_itemsa = {"Cancel"};
	          	AlertDialog.Builder pendinga = new AlertDialog.Builder(this);
	          	pendinga.setItems(pending_itemsa, new PendingClickListener((int)id));
	          	pendinga.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
	          		@Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });
	          	pendinga.create().show();
	    	}
			break;
		case SettingEntry.INSTALLING:
	    	if(!dE.isHeader){
	          	final CharSequence[] pending_items = {"Cancel Download/Install"};
	          	AlertDialog.Builder pending = new AlertDialog.Builder(this);
	          	pending.setItems(pending_items, new PendingClickListener((int)id));
	          	pending.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
	          		@Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });
	          	pending.create().show();
	    	}
			break;
		case SettingEntry.UNINSTALLED:
			RLog.i("DownloadEntry.UNINSTALLED: "+dE.purchased);
			// Unpurchased items open the buy description when they are parents or their parent is
			// owned; otherwise a read-only preview points to the parent.
			if(!dE.purchased){
				if((dE.parentPurchased||dE.parent)){
					
					
					showDescription((int)id,(!dE.parent));
					
					
				}
				else{
					// The parent is found with a probe entry flagged true; if it is not in
					// activeList, nothing is shown.
					int parent_index = mService.activeList.indexOf(new DownloadEntry(dE.parent_id,true));
					if(parent_index>-1){
						showDescriptionPreview((int)id,parent_index);
					}	
				
				}
				
			}
			else{
		    	if(!dE.isHeader){
		        	final CharSequence[] uninstalled_items = {"Download and Install"};
		          	AlertDialog.Builder uninstalled = new AlertDialog.Builder(this);
		          	uninstalled.setItems(uninstalled_items, new UninstalledClickListener((int)id));
		          	uninstalled.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
		          		@Override
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                }
		            });
		          	uninstalled.create().show();
		    	}
			}

			
			break;
		case 99:
			new ListItemClickListener().onItemClick(null, null, (int)id, id);
			break;
		} 
	}
	
	
	/**
	 * Read-only popup with only a Close button; it names the parent found at parent_id that must
	 * be unlocked first.
	 */
	public void showDescriptionPreview(final int index,int parent_index){

		LayoutInflater inflater = LayoutInflater.from(this);
    	LinearLayout  myRoot = new LinearLayout(this);
		inflater.inflate(R.layout.description_preview_popup, myRoot);
		
		
		
		final DownloadEntry dE = mService.activeList.get(index);
		String contentName = "Preview: "+dE.name;
		
		String contentNameParent = mService.activeList.get(parent_index).name;
		
		((TextView)myRoot.findViewById(R.id.description_label)).setText("You must unlock the "+contentNameParent+" in order to unlock this add on!");
		
		LinearLayout loader = (LinearLayout)myRoot.findViewById(R.id.description_loading);
		TextView description_text = ((TextView)myRoot.findViewById(R.id.description_text));
		description_text.setText(dE.description);
		RLog.i(dE.description);
		ImageView description_image = ((ImageView)myRoot.findViewById(R.id.description_image));
		description_image.setImageResource(R.drawable.icon_alert);
		description_image.setVisibility(View.GONE);
		new PreloadImages(description_image,loader).execute(index);
    	
		if(dE.parent){

		}
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(contentName)
		.setCancelable(true)
		.setNegativeButton("Close", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		}
		});
        builder.setView(myRoot);
        AlertDialog alert = builder.create();
        alert.show();
    }    
	
	/**
	 * The adapter id is passed on and used as an index into mService.activeList.
	 */
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	
		onItemClickHelper(id,false);
    }
	
	/**
	 * Keeps a single row ACTIVE: every ACTIVE row is first demoted to INSTALLED, then the chosen
	 * row is marked. For example, statuses [2,5,2] with id 2 become [2,2,5]. The service's
	 * selected_content_id is updated to match.
	 */
	public void setActiveItem(int id){
		
		
		for(DownloadEntry dE1:mService.activeList){
    		if(dE1.status==SettingEntry.ACTIVE){
    			dE1.status = SettingEntry.INSTALLED;
    		}
    	}
		RLog.i("setActiveItem mService.selected_content_id"+mService.selected_content_id);
		mService.selected_content_id = getChildById(id).content_id;
		mService.activeList.get(id).status = SettingEntry.ACTIVE;
		contentAdapter.notifyDataSetChanged();
		
	}
	
	public void updateSettingStrings(){
		
	}
	
	/**
	 * Captures the entry when the dialog is built. Choice 0 persists and activates it, and choice
	 * 1 asks the service to delete it under the current viewing_parent_id.
	 */
	private class InstalledClickListener implements DialogInterface.OnClickListener{
		private int id;
		DownloadEntry dE;
		private String content_id;
		
		private InstalledClickListener(int id){
			this.id = id;
			dE = mService.activeList.get(id);
			content_id = dE.content_id;
			RLog.i(content_id);
		}

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case 0:
		  		SharedPreferences mPrefs = getSharedPreferences("settings_ffg_downloader", MODE_PRIVATE);
			  		mPrefs.edit().putString("selected_content_id",content_id).commit();
		  
	              	setActiveItem(id);
	              	break;
            case 1:
              	mService.deleteContentId(id, viewing_parent_id);
	          	break;
            }
            dialog.dismiss();
        }
    }
	
	/**
	 * Choice 0 asks the service to download the captured index under viewing_parent_id.
	 */
	private class UninstalledClickListener implements DialogInterface.OnClickListener{
		private int id;
		DownloadEntry dE;
		private String content_id;
		
		private UninstalledClickListener(int id){
			this.id = id;
			dE = mService.activeList.get(id);
			content_id = dE.content_id;
			RLog.i(content_id);
		}

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case 0:
                mService.downloadContentId(id, viewing_parent_id);
	          	break;
            }
            dialog.dismiss();
        }
    }
	
	/**
	 * Choice 0 sets the captured entry back to UNINSTALLED.
	 */
	private class PendingClickListener implements DialogInterface.OnClickListener{
		private int id;
		DownloadEntry dE;
		private String content_id;
		
		private PendingClickListener(int id){
			this.id = id;
			dE = getChildById(id);
			content_id = dE.content_id;
			RLog.i(content_id);
		}

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case 0:
            	dE.status = SettingEntry.UNINSTALLED;
				break;
            }
            dialog.dismiss();
        }
    }
	
	/**
	 * BIND_AUTO_CREATE creates the service if it is not already running; the result of the bind is
	 * kept in mBound.
	 */
	void doBindService() {
	    mBound = bindService(new Intent(this, DownloadService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	void doUnbindService() {
	    if (mBound) {
	        unbindService(mConnection);
	        mBound = false;
	    }
	}
	/**
	 * Forwards any message from the service to promptUpdate.
	 */
	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			promptUpdate();
		}
	}
	/**
	 * Reattaches the content adapter, which the Refresh menu item detaches while reloading.
	 */
	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			list.setAdapter(contentAdapter);
		}
	}
	/**
	 * Installs the three handlers in the service before setUpViews, so service callbacks reach
	 * this activity. The handlers are created on the main thread, so their messages run on the UI
	 * thread.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = ((DownloadService.LocalBinder)service).getService();
			mService.mServiceHandler = new UpdateHandler();
			mService.mRefreshHandler = new RefreshHandler();
			mService.interactiveHandler = new InteractiveHandler();
			setUpViews();
		}
		
		public void onServiceDisconnected(ComponentName className) {
			
			// Only drops the reference; the poller checks for null, but most other methods do not.
			mService = null;
		}
	};
	
	
	
	/**
	 * Returns activeList[id] for ids of 0 and above, and a new DownloadEntry("dud") for negative
	 * ids; for example getChildById(-1) yields the dud entry.
	 */
	public DownloadEntry getChildById(int id){
		DownloadEntry dE = null;
		if(id>=0){
			dE = mService.activeList.get(id);
		}
		else{
			dE = new DownloadEntry("dud");
		}
		
    	
		return dE;
	}
	
	/**
	 * Finds the selected content by indexOf with a probe entry and returns -1 when it is not in
	 * activeList.
	 */
	public int getActiveId(){
		RLog.i("getActiveId mService.selected_content_id "+mService.selected_content_id);
		return mService.activeList.indexOf(new DownloadEntry(mService.selected_content_id));
	}
	
    /**
     * Fetches a preview bitmap off the UI thread. onPostExecute runs on the UI thread, where it
     * shows the image and hides the loading view.
     */
    private class PreloadImages extends AsyncTask<Integer, Integer, Bitmap> {
    	ImageView toUpdate;
    	LinearLayout loader;
    	int index;
        public PreloadImages(ImageView toUpdate,LinearLayout loader) {
			this.toUpdate = toUpdate;
			this.loader = loader;
			
		}
        
        @Override
        protected Bitmap doInBackground(Integer... ints) {
        	index = ints[0];
            Bitmap d = null;
            // An index of -1 or below means the "interactive_unlock" preview; otherwise the
            // entry's content_id picks the preview.
            if(index>-1)d = HttpUtility.getPreview(DownloadManager.this,mService.activeList.get(index).content_id);
            else d = HttpUtility.getPreview(DownloadManager.this,"interactive_unlock");
            return d;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Bitmap result) {
        	toUpdate.setImageBitmap(result);
        	loader.setVisibility(View.GONE);
        	toUpdate.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Reads the stream line by line and appends "\n" after every line, the last included, so
     * "a\r\nb" becomes "a\nb\n". It uses the platform default charset and always closes the
     * stream. On IOException it prints the trace and returns the text read so far.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu item ids 0 and 1 are what onOptionsItemSelected switches on.
		menu.add(0, 0, 0, "Refresh");
		
		menu.add(0, 1, 1, "About");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		   switch (item.getItemId()) {
	        case 0:
	        	// Reloads only when the service is initialized. The adapter is detached during the
	        	// reload, and RefreshHandler attaches it again.
	        	if(mService.isInitialized){
	        		mService.isInitialized = false;
					loading_list.setVisibility(View.VISIBLE);
					mService.initService();
					list.setAdapter(null);
	        	}
	            return true;
	        case 1:
	        	Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ConfigureWallpaper.class);
				startActivity(intent);
	            return true;
	    }
	    return true;
	}
	
	/**
	 * Parameter types of Activity.startIntentSender: IntentSender, fill-in Intent, flagsMask,
	 * flagsValues and extraFlags.
	 */
	private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
		IntentSender.class, Intent.class, int.class, int.class,int.class
	};
	
	private Method mStartIntentSender;
	private Object[] mStartIntentSenderArgs = new Object[5];
	
	
    /**
     * Looks startIntentSender up by reflection on every call and invokes it with all three flag
     * ints set to 0. When the lookup yields nothing, it falls back to PendingIntent.send. Failures
     * are only logged.
     */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
    	// Prefer startIntentSender looked up by reflection, else fall back to PendingIntent.send
    	try {
    		mStartIntentSender = getClass().getMethod("startIntentSender",
    				START_INTENT_SENDER_SIG);
    	} catch (SecurityException e) {
    		e.printStackTrace();
    	} catch (NoSuchMethodException e) {
    		e.printStackTrace();
    	}
        
    	if(mStartIntentSender != null){
    		try{
    			mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
    			mStartIntentSenderArgs[1] = intent;
    			mStartIntentSenderArgs[2] = Integer.valueOf(0);
    			mStartIntentSenderArgs[3] = Integer.valueOf(0);
    			mStartIntentSenderArgs[4] = Integer.valueOf(0);
    			mStartIntentSender.invoke(this, mStartIntentSenderArgs);
    		}
    		catch(Exception e){
    			e.printStackTrace();
    			RLog.i("error starting activity "+e);
    		}
    	}
    	else{
    		try{
    			pendingIntent.send(this, 0, intent);
    		}
    		catch(PendingIntent.CanceledException e){
    			e.printStackTrace();
    			RLog.i("error starting activity "+e);
    		}
    	}
    }

	

	@Override
	public void onBackPressed() {
		// Finishes the activity directly instead of running the default back handling.
		finish();
	}
	
	public void getAwardPointsResponse(String currencyName,int points) {
		
	}
	public void getAwardPointsResponseFailed(String error) {
		
	}

	
	/**
	 * point_id doubles as the request code, so onActivityResult can tell which coin bundle was
	 * paid for. The subtotal comes from the double cost, and amounts such as 1, 5 and 10 convert
	 * exactly. The package name is sent as the custom id.
	 */
	public void startPaypal(double cost, String label,int point_id){
		PayPalPayment newPayment = new PayPalPayment();
		BigDecimal bd = new BigDecimal(cost);
		newPayment.setSubtotal(bd);
		newPayment.setCurrencyType("USD");
		newPayment.setRecipient("payments@shop.example");
		newPayment.setMerchantName("shop.example");
		newPayment.setMemo(label);
		newPayment.setCustomID(this.getPackageName());

		Intent paypalIntent = PayPal.getInstance().checkout(newPayment, this);
		startActivityForResult(paypalIntent, point_id);
	}
	/**
	 * Dismisses the coin-bundle dialog, if one is open, before starting checkout.
	 */
	class PayPalClickListener implements View.OnClickListener{
		private double cost = 1.0;
		private String label = "100 Coins";
		private int point_id = 0;

	    public PayPalClickListener(double cost,String label,int point_id){
	    	this.cost = cost;
	    	this.label = label;
	    	this.point_id = point_id;
	    }

	    @Override
	    public void onClick(View  view){
	    	if(buypoints_alert!=null)buypoints_alert.dismiss();

			startPaypal(cost,label,point_id);

	    }

	}
	
	/**
	 * Builds three rows: 100 coins for 1, 550 for 5 and 1200 for 10 US dollars. The loop index 0
	 * to 2 becomes the point_id and request code. Each price is shown in US currency format, so 5
	 * shows as "$5.00".
	 */
	public void showPayPalOptions(int content_id) {
		LinearLayout  parent = new LinearLayout(DownloadManager.this);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.setPadding(45, 0, 45, 0);
		for(int i = 0; i<3;i++){
			String label ="";
			double cost = 0d;
			switch (i){
				case 0:
					label = "100";
					cost = 1d;
					break;
				case 1:
					label = "550";
					cost = 5d;
					break;
				case 2:
					label = "1200";
					cost = 10d;
					break;
			}
			
			PayPalClickListener ppCL = new PayPalClickListener(cost,label+" Coins",i);
			
			RelativeLayout rl = new RelativeLayout(DownloadManager.this);
			LinearLayout expanded = (LinearLayout)LayoutInflater.from(DownloadManager.this).inflate(R.layout.paypal_payrow, null);
			// Every row reuses id 92, which only has to be unique inside its own RelativeLayout so
			// the checkout button can be placed below and aligned to it.
			expanded.setId(92);
			
			((TextView)expanded.findViewById(R.id.description_cost)).setText(label);
			BigDecimal bd = new BigDecimal(cost);
			NumberFormat n = NumberFormat.getCurrencyInstance(Locale.US);
			String s = n.format(bd.doubleValue());
			((TextView)expanded.findViewById(R.id.description_label)).setText(s);
			rl.addView(expanded);
			
			CheckoutButton launchPayPalButton = PayPal.getInstance().getCheckoutButton(DownloadManager.this,
					2, 0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.BELOW, expanded.getId());
            params.addRule(RelativeLayout.ALIGN_LEFT, expanded.getId());
            params.addRule(RelativeLayout.ALIGN_RIGHT, expanded.getId());
			launchPayPalButton.setLayoutParams(params);
			launchPayPalButton.setOnClickListener(ppCL);
			rl.addView(launchPayPalButton);
			rl.setPadding(0,0,0,30);
			
			parent.addView(rl);
		}
		
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
		.setCancelable(true)
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		}
		});
		
        builder.setView(parent);
        // Kept in a field so PayPalClickListener can dismiss it when checkout starts.
        buypoints_alert = builder.create();
        buypoints_alert.show();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On RESULT_OK the PayPal pay key is sent with the request code to award that bundle, then
		// the coin balance is reloaded. Result code 2 logs PayPal's error id and message, and
		// cancels do nothing.
		if(requestCode>-1){
		  switch (resultCode) {
		    case Activity.RESULT_OK:
				String payKey = data.getStringExtra("com.paypal.android.PAY_KEY");
				RLog.i("payKey: " + payKey);
				HttpUtility.awardPointsPaypal(this,requestCode,payKey);
				mService.tapPoints = HttpUtility.getPoints(this);
		      break;
		    case Activity.RESULT_CANCELED:
		      break;
		    case 2:
				String errorID = data.getStringExtra("com.paypal.android.ERROR_ID");
				RLog.i("errorID: " + errorID);
				String errorMessage = data.getStringExtra("com.paypal.android.ERROR_MESSAGE");
				RLog.i("errorMessage: " + errorMessage);
		    }
		}
	  } 
	
	@Override
	public void onAdsUpdated(CallbackEvent event) {
		
	}

	@Override
	public void onMarketAppLaunchError(CallbackEvent event) {
		
	}
	/**
	 * Assigned in onCreate from FlurryAgent.getAppCircle.
	 */
	public AppCircle appCircle;
	/**
	 * Popup with two paths to coins: the buy image opens the PayPal bundle list, and the earn
	 * image starts the OfferWall activity.
	 */
	public void showPointOptions(){

		LayoutInflater inflater = LayoutInflater.from(DownloadManager.this);
    	LinearLayout  myRoot = new LinearLayout(DownloadManager.this);
		inflater.inflate(R.layout.getpoints_popup, myRoot);
	
		ImageView pop_buy = ((ImageView)myRoot.findViewById(R.id.pop_buy));
		pop_buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				   showPayPalOptions(9);
			}
		});
		ImageView pop_earn = ((ImageView)myRoot.findViewById(R.id.pop_earn));
		pop_earn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), OfferWall.class);
				startActivity(intent);
			}
		});

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(true)
		.setNegativeButton("Close", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		}
		});
        builder.setView(myRoot);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
