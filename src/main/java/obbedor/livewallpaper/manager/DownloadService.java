/*
 * Bound Android service that builds a catalogue of downloadable content packs and installs,
 * deletes and buys them. A background thread started from onCreate merges the server's available
 * and purchased lists with installed rows from the local database. It splits the parent entries
 * into buyList and ownedList and copies one of them into activeList, which clients index into.
 * Download, delete and purchase run as AsyncTasks that take an activeList position and change that
 * entry's status and percentages, which clients poll. Results reach clients through the handlers
 * and the public show* fields, and the lists are only meaningful once isInitialized is true.
 */
package obbedor.livewallpaper.manager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.flurry.android.CallbackEvent;
import com.flurry.android.Offer;
import com.paypal.android.MEP.PayPal;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clients get this instance through LocalBinder and read its public lists, handlers and show*
 * fields directly.
 */
public class DownloadService extends Service{

	 /**
	  * Chunk size in bytes for icon downloads, pack downloads and unzip reads; the last download
	  * read asks for fewer bytes when less than this remains.
	  */
	 private static final int MAX_BUFFER_SIZE = 1024;
	 /**
	  * Product id sent to the purchase call for the interactive unlock; it is also the content_id
	  * used to keep that item off the buy list.
	  */
	 public static final String SETTING_PURCHASE = "interactive_unlock";
	 /**
	  * Preference key set to true once the unlock is bought, either when init finds it among the
	  * purchased items or after PurchaseSettingTask succeeds.
	  */
	 public static final String SETTING_PURCHASE_KEY = "interactiveEnabled";

	 ArrayList<String> downloads = new ArrayList<String>();
	 /**
	  * checkUpdates sends message 0 here without a null check, so a client must assign it before
	  * calling checkUpdates.
	  */
	 public Handler mServiceHandler;
	 /**
	  * Notified through doRefreshHandler when init has built the lists; it may stay null because
	  * that call checks for it.
	  */
	 public Handler mRefreshHandler;
	 /**
	  * Sent message 0 after the setting purchase succeeds, with no null check.
	  */
	 public Handler interactiveHandler;
	 /**
	  * cacheroot holds icons named by content_id, ziproot holds downloaded zips named
	  * content_id.zip until they are extracted, and contentroot holds one extracted folder per
	  * content_id; all three are set by the init thread.
	  */
	 File cacheroot, ziproot, contentroot;
	 ArrayList<File> fileList;
	 /**
	  * Installed-content rows from the database, reloaded after each install and each delete.
	  */
	 private ArrayList<ContentEntry> contentList = new ArrayList<ContentEntry>();
	 HashMap<String, ContentEntry> contentListHash = new HashMap<String, ContentEntry>();
	 /**
	  * Top-level entries: the built-in default entry plus every available item that has no
	  * parent_id.
	  */
	 private ArrayList<DownloadEntry> downloadList = new ArrayList<DownloadEntry>();
	 /**
	  * Every available server item, children included, used to look up metadata for purchased ids.
	  */
	 private ArrayList<DownloadEntry> allList = new ArrayList<DownloadEntry>();
	 /**
	  * Purchased content ids, without duplicates and without the interactive unlock.
	  */
	 private ArrayList<String> purchasedItems = new ArrayList<String>();
	 private ArrayList<String> purchasedSettings = new ArrayList<String>();
	 public ArrayList<DownloadEntry> ownedList = new ArrayList<DownloadEntry>();
	 public ArrayList<DownloadEntry> buyList = new ArrayList<DownloadEntry>();
	 /**
	  * Positions that clients pass to the tasks are indexes into this list at the moment each
	  * task's background step reads it.
	  */
	 public ArrayList<DownloadEntry> activeList = new ArrayList<DownloadEntry>(); // whatever list is active (buyList or ownedList)
	 ArrayList<SettingEntry> settingList = new ArrayList<SettingEntry>();
	 
	 /**
	  * Persisted under "selected_content_id" in the settings prefs; init resets it to "default"
	  * when the selected row has no installed path.
	  */
	 String selected_content_id = "default";
	 String active_parent_id = "default";
	 int default_set_id = 0;
	 SharedPreferences mPrefs;
	 RawSQLiteDB rawDB;
	 /**
	  * Set at the end of the init thread even when loading threw, so it signals completion, not
	  * success.
	  */
	 public boolean isInitialized = false;
	 /**
	  * List that init selects when it finishes: "buy" or "own"; any other value leaves activeList
	  * as init built it.
	  */
	 public String lastPage = "buy";
	 public boolean hasSetFirstTab = false;
	 /**
	  * Coin balance fetched during init and fetched again after each successful purchase.
	  */
	 int tapPoints;
	 /**
	  * Full server response from HttpUtility.getAll; checkUpdates reads its "updates" key, so that
	  * check only finds something after init.
	  */
	 JSONObject jsonData = new JSONObject();
	 public boolean interactEnabled = true;
	 
	 /**
	  * An empty string means no error; failed downloads and failed purchases fill it, and a
	  * download failure also sets the title and sets the option to "none".
	  */
	 public String showError = "";
	 public String showError_title = "Sorry!";
	 public String showError_option = "Get Coins";
	 /**
	  * activeList index of the item just bought, taken after switching to the owned list; -1 means
	  * none.
	  */
	 public int showInstall = -1;
	 public DownloadEntry showInstallDE=null;
	 /**
	  * activeList index of the item just installed; -1 means none.
	  */
	 public int showActivate = -1;
	 /**
	  * Update description copied from jsonData when checkUpdates finds one.
	  */
	 public JSONObject showUpdate = new JSONObject();
	 
	 List<Offer> allOffers;
	 /**
	  * Set by getDisplayAdResponse when a new ad view arrives.
	  */
	 boolean update_display_ad=false;
	 View adView;
	 
	 public void tapJoyConnect(){
			  
	 }
	 

	 @Override
	    public void onCreate() {
		 	super.onCreate();
		 	RLog.i("DOWNLOAD SERVICE START");
			// initService starts at creation, so binding to the service is enough to start the
			// catalogue load.
			tapJoyConnect();
		 	initService();
	 }

	 @Override
	    public void onDestroy() {
	        super.onDestroy();
	    }
	 
	 /**
	  * optBoolean falls back to true for any value that is neither a boolean nor a "true"/"false"
	  * string. So {"updates": false} is skipped, and {"updates": {"name": ...}} is stored and
	  * signalled. If "updates" is true, getJSONObject throws, and the catch only prints the stack
	  * trace.
	  */
	 public void checkUpdates(){
			 
			try {
				if(jsonData.has("updates") && jsonData.optBoolean("updates", true)){			
					showUpdate = jsonData.getJSONObject("updates");
					RLog.i("AVAILABLE UPDATE: " + showUpdate.getString("name"));
					mServiceHandler.sendEmptyMessage(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
		}

	 
	 /**
	  * All loading runs on a new plain thread, in stages: prefs and database, the default entry,
	  * folders, coins, the server lists, the settings, ownership sorting, and finally the active
	  * list. Any exception skips the remaining stages but still marks the service initialized.
	  */
	 public void initService(){
		 
		 // load the data here, as its own thread.
		 // access db.
		 new Thread(new Runnable (){
			 public void run(){

				//  Initialize the library and retrieve a PayPal object for later use...
			    PayPal ppObj = PayPal.initWithAppID(DownloadService.this, "YOUR_PAYPAL_APP_ID", 1);
			    // The PayPal library is set up on this thread every time init runs, with shipping
			    // disabled.
			    ppObj.setShippingEnabled(false);
				 
				 // Every list is cleared first, so a second call to initService rebuilds the state
				 // instead of appending to it.
				 allList.clear();
				 downloadList.clear();
				 contentList.clear();
				 contentListHash.clear();
				 ownedList.clear();
				 buyList.clear();
				 activeList.clear();
				 settingList.clear();
				 purchasedItems.clear();
				 purchasedSettings.clear();
				 
				 // mPrefs is first assigned here; the tasks use it later, so they depend on init
				 // having reached this point.
				 mPrefs = getSharedPreferences("settings_ffg_downloader", MODE_PRIVATE);
				 selected_content_id = mPrefs.getString("selected_content_id", "default");
				 RLog.i("selected_content_id IN SERVICE " + selected_content_id); 
				 // load all content entries from the database
				 rawDB = new RawSQLiteDB(DownloadService.this);
				 contentList = rawDB.selectAll();
				 contentListHash = rawDB.selectAllHash();
				 rawDB.closeDB();
				 // reset the selection to default if the selected entry has no installed path
				 ContentEntry tester = new ContentEntry(selected_content_id);
				 int testIndex = contentList.indexOf(tester);
				 if(testIndex > -1){
					 ContentEntry testContent = contentList.get(testIndex);
					 if(testContent.path == null){
						 getSharedPreferences("settings_ffg_downloader", MODE_PRIVATE).edit().putString("selected_content_id", "default").commit();
						 selected_content_id = "default";
					 }
				 }
				 // add the default entry to the downloadList
				 DownloadEntry defaultEntry = new DownloadEntry("Volume 56 #1",0,"default","default","default",0,SettingEntry.DEFAULT_INACTIVE);
				 defaultEntry.purchased = true;
				 defaultEntry.parent = true;
				 downloadList.add(defaultEntry);
				 default_set_id = 0;
				 cacheroot = getCacheDir();
				 // The cache size is summed only for the log line.
				 File[] clist = cacheroot.listFiles();
				 long clistsize = 0;
				 for(int i=0; i<clist.length; i++){ 	
					 clistsize+= clist[i].length();
				 }
				 RLog.i("CACHE SIZE: " + clistsize / 1024.0 + " KB");
				 // getFilesDir already exists, so a single mkdir is enough for each of these
				 // folders.
				 ziproot = new File(getFilesDir(),"pack_downloads");
				 contentroot = new File(getFilesDir(),"content_data");
				 if(!ziproot.exists()){
					 ziproot.mkdir();
				 }
				 if(!contentroot.exists()){
					 contentroot.mkdir();
				 	}
				  
				 RLog.i("GETTING CoinS");
				 tapPoints = HttpUtility.getPoints(DownloadService.this);

				  try {
					  RLog.i("GETTING PURCHASED & AVAILABLE ITEMS");
					  jsonData = HttpUtility.getAll(DownloadService.this);
					  // Both arrays must be present. Otherwise only the error placeholder is added
					  // and the server stages are skipped.
					  if(jsonData.has("purchased") && jsonData.has("available")){
						  JSONArray jsonPurchased = jsonData.getJSONArray("purchased");
						  JSONArray jsonAvailable = jsonData.getJSONArray("available");
						  
						  // This bit loads the contents of the site into a list of downloadEntries so that I
						  // can retrieve information from the cloud
						   RLog.i("PROCESSING DOWNLOAD LIST STAGE 1");
						   boolean foundSetting = false;  
						   // Each available item becomes an UNINSTALLED DownloadEntry. "position"
						   // and "price" arrive as strings, so a non-numeric value throws
						   // NumberFormatException and the outer catch ends init. isNull is also
						   // true for a missing key, so items without parent_id become parents in
						   // downloadList unless an equal entry is already there; other items keep
						   // their parent_id. Every item goes into allList.
						   for (int i = 0; i < jsonAvailable.length(); i++) {	
						          // individual object inside the array
						          JSONObject jO = jsonAvailable.getJSONObject(i);
						          // build the download entry
						          DownloadEntry dE = 
						        		  new DownloadEntry(
												jO.getString("name"),Integer.parseInt(jO.getString("position")),jO.getString("id"),
												jO.getString("description"),jO.getString("content_id"), Integer.parseInt(jO.getString("price")), SettingEntry.UNINSTALLED);
						          	if(!downloadList.contains(dE) && jO.isNull("parent_id")){
						          		// mark parents as parents.
						          		dE.parent = true;
						          		downloadList.add(dE);
						          	}else if(!jO.isNull("parent_id")){
						          		dE.parent_id = jO.getString("parent_id");
						          	}
						          	allList.add(dE);
						   }
						   
						   // get the purchased list
						    for (int i = 0; i < jsonPurchased.length(); i++) {	
						          // individual object inside the array
						    	String purchased_id = jsonPurchased.getJSONObject(i).getString("content_id");
						    	JSONObject pjO = jsonPurchased.getJSONObject(i);
						          
						          if(!purchasedItems.contains(purchased_id)){
						        	  RLog.i("PURCHASED item " + purchased_id);
						        	  
						        	  if(!purchased_id.contains("interactive_unlock")){
						        		  
						        		  purchasedItems.add(purchased_id);
							        	  
							        	  // load up purchased
							        	  String c_content_id =  pjO.getString("content_id");
							        	  // check to see if the values are correct (such as loading a parent, or finding fake entries)
							        	  int test = allList.indexOf(new DownloadEntry(c_content_id));
							        	  if(test >= 0){
							        		  
							        		   RLog.i(" .. trying to see if it has a place holder");
							        		   DownloadEntry cDE = allList.get(test);
								        	   rawDB = new RawSQLiteDB(DownloadService.this);
								        	   // The placeholder gets size 0 and a null path; later
								        	   // stages treat a null path as not installed.
								        	   boolean result = rawDB.placeHolderIfNone(c_content_id, cDE.parent_id, cDE.name, cDE.description, 0, null, System.currentTimeMillis());
								        	   RLog.i(" .. " + result);
								        	   rawDB.closeDB();
								        	   
							        	  }else{
							        		  RLog.i(" .. no DE?");
							        	  }
							        	  
						        	  }else{
						        		  foundSetting = true;
						        		 
						        	  }
						          }
						    } 
						    
						    // The preference is only ever moved from false to true here; a
						    // purchased list without the unlock does not clear an earlier true
						    // value.
						    if(!mPrefs.getBoolean("interactiveEnabled", false) && foundSetting){
				        		 	  
			        			  mPrefs.edit().putBoolean("interactiveEnabled", foundSetting).commit();
			        		 	  RLog.i(" interactEnabled saved as " + foundSetting);
						    	}else{
			        		 	 mPrefs.getBoolean("interactiveEnabled", false);
						    	}
			        		  
						    interactEnabled = true;
						    
					  }else{
						  // When the server data is incomplete, a single purchased "Connection
						  // Error!" entry goes into buyList so the buy view has something to show.
						  DownloadEntry dE = new DownloadEntry("Connection Error!",0,"","","ERROR_ID",0,99);
						  dE.purchased = true;
				          buyList.add(dE);

					  }
					
					  getSharedPreferences("strings_ffg_downloader", MODE_PRIVATE);
					  
			          // These four settings are added on every run, whether or not the server
			          // lists were present, but not if an earlier step threw.
			          settingList.add(new SettingEntry("Enable Tap","Make your wallpaper rain money when you tap your screen!","touch",true, SettingEntry.TYPE_ALL, true));
			          settingList.add(new SettingEntry("Enable Random","Your wallpaper will randomly make it rain on these hot babes!","random",true, SettingEntry.TYPE_ALL, true));
			          settingList.add(new SettingEntry("Shuffle Sets","A different set will randomly play on each homescreen page","pageshuffle",false, SettingEntry.TYPE_ALL, true));
			          
			          settingList.add(new SettingEntry("Tap n Drag","Tap and Drag on your Live Wallpaper to interact with it.", "tapdrag",false, SettingEntry.TYPE_ALL, true));
			          

					  // load up the downloadEntries with the content entries as well as the purchased values
					  RLog.i("PROCESSING DOWNLOAD LIST STAGE 2 (" + downloadList.size() + ")");
					  // Stage 2, for each parent. If an installed row matches, it is attached and
					  // the status becomes ACTIVE for the selected id, INSTALLED when the path is
					  // set, and UNINSTALLED otherwise. Without a row, the status stays as
					  // constructed: the default entry keeps DEFAULT_INACTIVE, and server entries
					  // keep UNINSTALLED.
					  for (DownloadEntry dE : downloadList) {
						  // see if parent is downloaded
						  int index = contentList.indexOf(new ContentEntry(dE.content_id));
						  if(index > -1){
							  RLog.i("Parent dE (" + dE.content_id + ") found cE at " + index);
							  dE.contentEntry = contentList.get(index);
							  if(dE.content_id.equals(selected_content_id)){
								  dE.status = SettingEntry.ACTIVE;
							  }else if(dE.contentEntry.path != null){
								  dE.status = SettingEntry.INSTALLED;
							  }else{

								  dE.status = SettingEntry.UNINSTALLED;
							  }
						  }else{
							  RLog.i("Parent dE (" + dE.content_id + ") not found in cE at ");
						  }
						  
						  // An entry is owned if an installed row exists, its id was purchased, or
						  // it is "default". Every downloadList entry is a parent, so each owned
						  // entry reaches ownedList.
						  if ((contentList.contains(new ContentEntry(dE.content_id)) || purchasedItems.contains(dE.content_id)) || (dE.content_id.equalsIgnoreCase("default"))) {
				        	  // cE found
				        	  dE.purchased = true;
				        	  if(dE.parent){
				        		  ownedList.add(dE);
				        	  }
				          }else{
				        	  // interactEnabled was set to true just above, so an unowned
				        	  // interactive_unlock entry never reaches buyList from this loop.
				        	  if(interactEnabled && dE.content_id.equals("interactive_unlock")){
				        		  
				        		  // do nothing.. this will keep buyList clear of interactive_unlock if it has been purchased.
				        		  
				        	  }else{
				        		  buyList.add(dE);
				        	  }
				          }

					  }

					  // walk the downloaded content entries and work out their status
					  RLog.i("PROCESSING CONTENT LIST STAGE 1 (" + contentList.size() + ")");
					  // Installed rows not already owned, such as children or purchase
					  // placeholders, get a synthetic owned entry. Its status follows the same
					  // rule: ACTIVE if selected, UNINSTALLED for a null path, and INSTALLED
					  // otherwise.
					  for (ContentEntry cE : contentList) {
						  
						  DownloadEntry testDE = new DownloadEntry(cE.readable_name,0,"",cE.description,cE.content_id,0,SettingEntry.INSTALLED);
						  RLog.i("cE list:"+cE.toString());
						  if(!ownedList.contains(testDE)){
						  testDE.parent_id = cE.parent_id;
						  testDE.contentEntry = cE;
						  testDE.purchased = true;
						  if(testDE.content_id.equals(selected_content_id)){
							  testDE.status = SettingEntry.ACTIVE;
						  }else if(cE.path == null){

							  testDE.status = SettingEntry.UNINSTALLED;
						  }else{
							  testDE.status = SettingEntry.INSTALLED;
						  }
						  
						  ownedList.add(testDE);
						  	RLog.i("added, cool!");
						  }
						  
					  }
					
					  // activeList is seeded with the buy list here and replaced by
					  // setActiveList(lastPage) at the end of the thread.
					  activeList.addAll(buyList);
					 
					  // The refresh handler fires before isInitialized becomes true and before the
					  // final setActiveList call.
					  doRefreshHandler();

				 }catch (Exception e) {
				       e.printStackTrace();
					 }
			// Also reached after a caught exception, with whatever the lists held when it was
			// thrown.
			isInitialized = true;
			
			interactEnabled = true;
			RLog.i("mService loaded interactEnabled as " + interactEnabled);	
			RLog.i("DONE LOADING");
			RLog.i(" -- [selected_content_id] " + selected_content_id);
			// With the default lastPage of "buy", activeList ends as a copy of buyList.
			setActiveList(lastPage);
			 }
		 }).start();
		 
	 }
	 
	 /**
	  * Icons are cached in cacheroot under the content_id and fetched over HTTP only when that
	  * file is missing; both paths decode the file with Drawable.createFromPath. Any IO error
	  * returns null.
	  */
	 private Drawable getIcon(DownloadEntry dE){
		 	 
		 try {
			 
			 	File iconFile = new File(cacheroot,dE.content_id);
			 	// An id that resolves outside cacheroot, such as one containing "../", gets no
			 	// icon; a canonical-path failure throws IOException, which also ends in null.
			 	if(!isInsideFolder(cacheroot, iconFile)){
			 		return null;
			 	}
			 
			 if(!iconFile.exists()){
			 RLog.i("IMAGE FILE NOT CACHE'D, SAVING");
			
			 FileOutputStream out = new FileOutputStream(iconFile);
			 
			 DefaultHttpClient httpClient = new DefaultHttpClient();
			    HttpGet request = new HttpGet("http://icons.example/api/geticon.php?f=" + dE.content_id);
			   
			        HttpResponse response = httpClient.execute(request);      
			        InputStream inputStream = response.getEntity().getContent();
			        byte[] buffer = new byte[MAX_BUFFER_SIZE];      
			        int len;
			        
			        // Copying stops when read returns 0 or -1.
			        while ((len = inputStream.read(buffer)) > 0) {
			            out.write(buffer, 0, len);
			        }
			        out.close();
			        return Drawable.createFromPath(iconFile.toString());
			 }else{
				 return Drawable.createFromPath(iconFile.toString());
			 }
		        
		    } catch (FileNotFoundException e) {
		            e.printStackTrace();
		    } catch (ClientProtocolException e) {
		            e.printStackTrace();
		    } catch (IOException e) {
		            e.printStackTrace();
		    }
			return null;
		 
	 }
	 
	 /**
	  * The first pass over ZipFile sums the entries' declared sizes to use as the progress
	  * denominator. The second pass streams entries into where_to_unzip and rescales each file. It
	  * returns the summed sizes of the rewritten images, or -1 on any exception.
	  */
	 public int unzip(String file_to_unzip, String where_to_unzip, int id, String parent_id) {
		    
			// id is an activeList position; that entry's install_percentage is updated as bytes
			// are written so clients can poll it.
			DownloadEntry dE = activeList.get(id);
		 
		 try  {
			 	int total_downloaded = 0;
		        ZipEntry ze = null;
		        int total_size = 0;
		        int expanded_size = 0;
		        
		        // GET TOTAL FILE SIZE
		        final ZipFile zipFile = new ZipFile(file_to_unzip);
		        final Enumeration<? extends ZipEntry> entries = zipFile.entries();
		        while(entries.hasMoreElements())
		        {
		          final ZipEntry entry = entries.nextElement();
		          total_size += entry.getSize();
		        }
		        RLog.i("total_size" + total_size);
		        zipFile.close();
		        
		        RLog.i("---UNZIP INIT");
		        // Entry names are appended straight onto where_to_unzip, so the caller must pass a
		        // path ending in a separator, as DownloadFilesTask does.
		        _dirChecker(where_to_unzip, "");
		        FileInputStream fin = new FileInputStream(file_to_unzip);
		        ZipInputStream zin = new ZipInputStream(fin);
		        RLog.i("---UNZIP START");
		        
		        RLog.i("Getting Metrics");
				
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				final Display display = wm.getDefaultDisplay();
				int screen_width = display.getWidth();
				int screen_height = display.getHeight();
				// The trailing separator stops a sibling folder sharing the same prefix from
				// passing the containment check below.
				String targetRoot = new File(where_to_unzip).getCanonicalPath() + File.separator;
		        
		        while ((ze = zin.getNextEntry()) != null) {
		        	RLog.i("Unzipping " + ze.getName());
		            
		            // skip entries that would land outside the target folder
		            String entryPath = new File(where_to_unzip + ze.getName()).getCanonicalPath();
		            // An entry is written only if its canonical path lies under the target root or
		            // is the root itself; for example "../x.jpg" resolves outside and is skipped.
		            if (!entryPath.startsWith(targetRoot) && !(entryPath + File.separator).equals(targetRoot)) {
		                zin.closeEntry();
		                continue;
		            }
		            
		            if (ze.isDirectory()) {
		                _dirChecker(where_to_unzip, ze.getName());
		            } else {
		            	// READ BUFFER
		            	FileOutputStream fout = new FileOutputStream(where_to_unzip + ze.getName());
		            	long downloaded = 0;
		                for (int c = 0; c != -1;) {
		                	
		                	byte[] buffer = new byte[MAX_BUFFER_SIZE];
		                	c = zin.read(buffer); 
		                	if(c != -1){
		                	downloaded+= c;
		                	total_downloaded+=c;
		                	fout.write(buffer, 0, c);
		                	// Progress is kept to one decimal place: 500,000 of 2,000,000 bytes
		                	// gives (int)(250.0) / 10 = 25.0 percent.
		                	dE.install_percentage = (int) (1000.0f * total_downloaded/total_size) / 10f;
		                	}
		                }
		                // /READ BUFFER
		                zin.closeEntry();
		                fout.close();
		                
		               // resizeFile returns 0 for anything BitmapFactory cannot decode, so the
		               // result counts only rewritten image bytes.
		               long size = resizeFile(screen_height,screen_width, where_to_unzip + ze.getName());
		               expanded_size+=size;
		               
		            }
		           
		        }

		        zin.close();
		        return expanded_size;
		    } catch (Exception e) {
		        Log.e("Decompress", "unzip", e);
		        return -1;
		    }  

		}
	 
	 /**
	  * Rescales an image to cover the screen height, widening it to the screen width when needed,
	  * and rewrites it in place as JPEG at quality 70. It returns the new length, or 0 if the file
	  * is not an image or the write fails. Images already at least screen height keep their size
	  * but are still re-encoded.
	  */
	 private long resizeFile(int screen_height, int screen_width, String file){
		 File actualFile = new File(file);
            long newLength = 0;
            Bitmap b = BitmapFactory.decodeFile(file);
            if(b != null){
            
                 int b_width = b.getWidth();
                 int b_height = b.getHeight();
                 // Example with a 1080x1920 screen and an 800x600 image: 600 < 1920, so the target
                 // is 1920*800/600 = 2560 wide by 1920 high. A 400x1000 image gives 768 wide,
                 // which is below 1080, so the target becomes 1080 by 1080*1000/400 = 2700.
                 int scaled_height = (screen_width*b_height)/b_width;
                 int scaled_width = (screen_height*b_width)/b_height;
               
                 int target_width = 0;
                 int target_height = 0;
                 if(b_height < screen_height){
                      target_height = screen_height;
                      target_width = scaled_width;
                      if(target_width< screen_width){
                           target_width = screen_width;
                           target_height = scaled_height;
                      }
                 }else{
                      target_height = b_height;
                      target_width = b_width;
                 }
                
                 b = Bitmap.createScaledBitmap(b,target_width,target_height,true);
                 FileOutputStream out;
                try {
                     out = new FileOutputStream(actualFile);
                     b.compress(Bitmap.CompressFormat.JPEG, 70, out);
                     out.close();
                     newLength = actualFile.length();
                } catch (Exception e) {
					e.printStackTrace();
				}
 
           }
            return newLength;
	 }
	 
	 /**
	  * Uses listFiles with a filter only to visit every file in the content folder. Files whose
	  * path contains set01, set02 or set03 are scaled by the same rule as resizeFile and rewritten
	  * as JPEG at quality 70. The method always returns 0.
	  */
	 private int resize(ContentEntry cE){
		 RLog.i("Starting Resize");
		 File dataPath = new File(cE.path);
		 
		 RLog.i("Getting Metrics");
		
		 WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		 final Display display = wm.getDefaultDisplay();
		 final int screen_width = display.getWidth();
		 final int screen_height = display.getHeight();
		 
		 RLog.i("Listing Files");
		 	dataPath.listFiles(new FileFilter() {

                @Override
                public boolean accept(File imageFile) {
                    
                     if ((imageFile.toString().contains("set01") || imageFile.toString().contains("set02") || imageFile.toString().contains("set03"))) {
                         
                          long firstSize = imageFile.length();
                          Bitmap b = BitmapFactory.decodeFile(imageFile.toString());
                         
                          int b_width = b.getWidth();
                          int b_height = b.getHeight();
                          int scaled_height = (screen_width*b_height)/b_width;
                          int scaled_width = (screen_height*b_width)/b_height;
                          
                          int target_width = 0;
                          int target_height = 0;
                          if(b_height < screen_height){
                               target_height = screen_height;
                               target_width = scaled_width;
                               if(target_width< screen_width){
                                    target_width = screen_width;
                                    target_height = scaled_height;
                               }
                          }else{
                               target_height = b_height;
                               target_width = b_width;
                          }
                         
                          b = Bitmap.createScaledBitmap(b,target_width,target_height,true);
                          FileOutputStream out;
                          try {
                               out = new FileOutputStream(imageFile);
                               b.compress(Bitmap.CompressFormat.JPEG, 70, out);
                               RLog.i("Compressed from " + imageFile.getName() + " from " + firstSize + " to " + imageFile.length());
                          } catch (Exception e) {
							e.printStackTrace();
						}

                     }
             		return true;  
             }
		 });

		 return 0;
	 }
	 
	 
	 /**
	  * Compares canonical paths, so "..", "." and symlinks are resolved first. The appended
	  * separator means a base of /a/cache does not match /a/cache2, and the base itself does not
	  * count as inside. getCanonicalPath can throw IOException.
	  */
	 private static boolean isInsideFolder(File base, File file) throws IOException {
		 String basePath = base.getCanonicalPath() + File.separator;
		 return file.getCanonicalPath().startsWith(basePath);
	 }
	 
	 /**
	  * mkdirs also creates any missing parent folders.
	  */
	 private void _dirChecker(String where_to_unzip, String sub_dir) {
		    File f = new File(where_to_unzip + sub_dir);

		    if (!f.isDirectory()) {
		        f.mkdirs();
		    }
		}
	 
	 /**
	  * id is an activeList position; AsyncTask.execute must be called from the main thread.
	  */
	 public void downloadContentId(int id, String parent_id) {
		  // The method being called is asynchronous
		  new DownloadFilesTask(parent_id).execute(id);
		 
	 }
	 
	 public void deleteContentId(int id, String parent_id) {
		  // The method being called is asynchronous
		  RLog.i("Deleting " + id);
		  // The position's entry is marked DELETING and is restored to its prior status if nothing
		  // could be deleted.
		  new DeleteFilesTask(parent_id).execute(id);
		 
	 }
	 
	 public void buyContent(int id, String parent_id, int currentState) {
		  // The method being called is asynchronous
		  RLog.i("buyContent currentState " + currentState);
		  RLog.i("buyContent selected_parent_id " + parent_id);
		  // currentState is only logged by the task; the purchase itself uses the entry's
		  // content_id.
		  new PurchaseTask(currentState,parent_id).execute(id);

	 }
	 
	 public void buySetting() {
		  // The method being called is asynchronous
		  new PurchaseSettingTask().execute();

	 }

	 public class LocalBinder extends Binder {
			 /**
			  * Lets clients in the same process call the service's methods directly.
			  */
			 DownloadService getService() {
		            // Return this instance so clients can call public methods
				 	RLog.i("RETURNING SERVICE BINDER");
		            return DownloadService.this;
		        }
		    }

	    @Override
	    public IBinder onBind(Intent intent) {
	        return mBinder;
	    }

	    // This is the object that receives interactions from clients.
	    private final IBinder mBinder = new LocalBinder();
	    
	    /**
	     * Returns the live parent list, so callers see and share later changes.
	     */
	    public ArrayList<DownloadEntry> getList() {
	    	 return downloadList;
	    }
	    
	    /**
	     * Returns true as soon as activeList has any entry, and false only when it is empty.
	     */
	    public boolean isProcessing(){
	    	
	    	for (DownloadEntry tmp : activeList) {
	    		return true;
		  }
	    	return false;
	    	
	    }
	    
	    public int getPoints(){
	    	return tapPoints;
	    }
	    
	    private final Random mGenerator = new Random();

		 
	    /**
	     * Downloads the pack zip into ziproot, extracts it into contentroot/<content_id>/, and
	     * replaces any database row with one holding the extracted path. It updates the entry's
	     * status and percentages as it goes. Returns 1 when the install completes and 0 otherwise;
	     * onPostExecute sets the final status.
	     */
	    private class DownloadFilesTask extends AsyncTask<Integer, Integer, Long> {
	    	
	    	int position;
	    	DownloadEntry dE;
	    	float progress;
	    	String parent_id;
	    	
	    	DownloadFilesTask(String parent_id){
	    		this.parent_id = parent_id;
	    	}
	        protected Long doInBackground(Integer... param) {
	        	
	        	// PREPARE DOWNLOAD AND METADATA
	        	position  = param[0];

		          // The entry is read once by position; later changes to activeList do not change
		          // which entry this task updates.
		          dE = activeList.get(position);
		          String url = HttpUtility.getAuthenticatedUrl(DownloadService.this, dE.content_id);
	        	String filename = dE.content_id + ".zip";
	        	int downloaded = 0;
	        	dE.status = SettingEntry.DOWNLOADING;
	        	// publishProgress makes the main thread copy the progress field into
	        	// download_percentage.
	        	publishProgress(0);
				try {

					// If ziproot is not writable, nothing is attempted and the error fields below
					// are set.
					if(ziproot.canWrite()){

						// Both the zip file and the extraction folder must resolve inside their
						// roots; an id that escapes either one is treated as an IO failure.
						if(!isInsideFolder(ziproot, new File(ziproot, filename))
								|| !isInsideFolder(contentroot, new File(contentroot, dE.content_id))){
							throw new IOException("Invalid content id: " + dE.content_id);
						}

						RLog.i("-- Getting Data "+dE.content_id);
						URL u = new URL(url);
						RLog.i("URL: "+u.getHost());
						HttpURLConnection conn = (HttpURLConnection)u.openConnection();

						int contentLength = -1;

						// GET CONTENT LENGTH
						for(int tries =0; contentLength < 0 && tries < 3; tries++){
							conn = (HttpURLConnection)u.openConnection();
							conn.setRequestProperty("Accept-Encoding", "identity");
							conn.connect();
							contentLength = conn.getContentLength();
							RLog.i("CONTENT-LENGTH: " + contentLength);
							RLog.i("CONTENT-TYPE: " + conn.getContentType());
							RLog.i("CONTENT-HEADER (SIZE): " + conn.getHeaderFields().size());

						}

						// A length of zero, or one still unknown after three tries, ends with the
						// error fields set.
						if(contentLength > 0){
							
							InputStream stream = conn.getInputStream();
							File f = new File(ziproot, filename);
							DataOutputStream dfos = new DataOutputStream(new FileOutputStream(f));

							// READING FILE
							RLog.i("Writing Data");
							
							// The loop stops at end of stream, when all bytes are read, or when
							// the status stops being DOWNLOADING. Each read asks for at most the
							// bytes left: for 2500 bytes it reads up to 1024, 1024, then 452.
							for (int i = 1; i != -1 && downloaded < contentLength && dE.status == SettingEntry.DOWNLOADING;) {
								i = 0;
								byte[] input;
								if(contentLength-downloaded > MAX_BUFFER_SIZE){
									// READ MAX (IF POSSIBLE)
									input = new byte[MAX_BUFFER_SIZE];
								}else{
									// READ ALL THAT IS LEFT IN CASE IS < 1KB
									input = new byte[contentLength-downloaded];
								}
								i = stream.read(input);
								if(i != -1){
								downloaded += i;
								dfos.write(input, 0, i);
								

								// Example: 1300 of 2500 bytes gives (int)(520.0) / 10 = 52.0
								// percent.
								progress = (int) (1000.0f * downloaded/contentLength) / 10f;
								publishProgress(0); // sets percentage


								}
							}
							// If the status changed during the download, this block is skipped and
							// the code below closes and deletes the partial zip and returns 0
							// without setting an error.
							if(dE.status == SettingEntry.DOWNLOADING) {
								dE.status = SettingEntry.INSTALLING;
								publishProgress(0);
								dfos.flush();
								dfos.close();
								
								RLog.i("Done Writing");
								// ADD ENTRY FOR A CONTENT ITEM HERE INTO THE DATABASE
								ContentEntry nContent = new ContentEntry(dE.content_id, dE.parent_id, dE.name, dE.description, 0L, f.getPath(), System.currentTimeMillis());
		 			     		String target_path = contentroot.toString() + "/" + dE.content_id + "/";
		 			     		
		 			     		// Passing the same position lets unzip update install_percentage
		 			     		// on this entry.
		 			     		int result = unzip(f.toString(), target_path, position, parent_id);
		 			     		
		 			     		RLog.i("result in bytes:" + result);
		 			     		if(result > -1){
		 			     			
			 			     		rawDB = new RawSQLiteDB(DownloadService.this);
			 			     		
			 			     		// An existing row for the id, such as a purchase placeholder,
			 			     		// is deleted first so only one row remains after the insert.
			 			     		if(contentList.contains(nContent)){
			 			     			rawDB.delete(nContent);
			 			     		}
			 			     		
			 			     		nContent.path = target_path;
			 			     		nContent.total_size = result;
		     			     		
		     			     		// The row is inserted, the zip deleted and showActivate set
		     			     		// only while the status is still INSTALLING.
		     			     		if(dE.status == SettingEntry.INSTALLING){
		     			     			
		     				 			nContent._id = rawDB.insert(nContent);
		     				 			dE.contentEntry = nContent;
		     				 			contentList = rawDB.selectAll();
		     				 			rawDB.closeDB();
		     				 			
		     				 			RLog.i("Adding entry to DB");
		     				 			
		     				 			if(f.delete()){
		     				 				RLog.i("DELETE SUCCESS");
		     				 			}else{
		     				 				RLog.i("DELETE FAIL");
		     				 			}
		     				 			showActivate = activeList.indexOf(dE);
		     			     		}
		 			     		}else{
		 			     			// A failed unzip is routed to the IOException handler, which
		 			     			// deletes the zip and sets the error fields.
		 			     			throw new IOException("Could not unzip " + f);
		 			     		}
								RLog.i("Item complete!");
								return 1L;
			
							}
							dfos.close();
							stream.close();
							f.delete();
							return 0L;
						}else{
							RLog.i("Could not download file");
						}

					}
				} catch (FileNotFoundException e) {
					RLog.i("FileNotFoundException e " + e);
				} catch (IOException e) {
					RLog.i("IOException e " + e);
					// Only IO failures remove the partial zip; a FileNotFoundException is just
					// logged.
					new File(ziproot, filename).delete();
				}
				
				// Every path that did not return earlier ends here with the download error
				// message.
				showError = "There was an error downloading this set, double check your internet connection and try again!";
	            showError_title = "Download Error";
	            showError_option  = "none";
	            return 0L;
	            
	        }

	        protected void onProgressUpdate(Integer... values) {
	             dE.download_percentage = progress;
	        }

	        protected void onPostExecute(Long result) {
	        	// Success needs both a result of 1 and the INSTALLING status. It clears the
	        	// percentages and sets the "refresh" pref; any other outcome, including a stopped
	        	// download, leaves the entry UNINSTALLED.
	        	if(dE.status == SettingEntry.INSTALLING && result == 1L){
					dE.status = SettingEntry.INSTALLED;
					dE.download_percentage = 0.0f;
					dE.install_percentage = 0.0f;
					dE.downloading = false;
					mPrefs.edit().putBoolean("refresh", true).commit();
				}else{
					dE.status = SettingEntry.UNINSTALLED;
				}
	        }
	    }
	    
	    
	    private class DeleteFilesTask extends AsyncTask<Integer, Integer, Long> {
	    	
	    	int position;
	    	DownloadEntry dE;
	    	float progress;
	    	String parent_id;
	    	
	    	DeleteFilesTask(String parent_id){
	    		this.parent_id = parent_id;
	    	}
	        /**
	         * Deletes the entry's database row and then the files in its installed folder. The
	         * status is restored to its earlier value when there is no content entry or the
	         * database delete fails.
	         */
	        protected Long doInBackground(Integer... param) {
	        	
		        position  = param[0];
	        	dE = activeList.get(position);
	        	int status = dE.status;
	        	dE.status = SettingEntry.DELETING;
	        	publishProgress(0);
				
				ContentEntry cE = dE.contentEntry;
				if(cE != null){
				          	// remove the entry from the db and delete its installed files
	                     
				  rawDB = new RawSQLiteDB(DownloadService.this);
				  
				  boolean deleted = rawDB.delete(cE._id);
				  if(deleted ){
						mPrefs.edit().putBoolean("refresh", true).commit();
						RLog.i("DB Delete Successful");
						dE.contentEntry = null;
						contentList = rawDB.selectAll();
						rawDB.closeDB();
						
						// Only files directly inside the installed folder are removed; File.delete
						// fails on non-empty subfolders, and the folder itself is not deleted.
						File installedPath = new File(cE.path);
						File[] installedFiles = installedPath.listFiles();
						
						if(installedFiles != null) for (File file : installedFiles) {
							file.delete();
						}
						dE.status = SettingEntry.UNINSTALLED;
				  }else{
					  RLog.i("Error deleting from DB");
					  rawDB.closeDB();
					  dE.status = status;
				  }
							 
			
				}else{
					RLog.i("No Content Entry, Unable to Delete");
					dE.status = status;
					
				}

	            return 0L;
	            
	        }

	        protected void onProgressUpdate(Integer... progress) {
	        }

	        protected void onPostExecute(Long result) {
	        	
	        }
	    }
	    
	    /**
	     * Marks the entry PURCHASING, asks the server to buy its content_id, and refreshes the
	     * coin balance on "success". Any other result string is shown to the user as the error.
	     */
	    private class PurchaseTask extends AsyncTask<Integer, Integer, String> {
	    	
	    	int position;
	    	DownloadEntry dE;
	    	float progress;
	    	int currentState = 0;
	    	String selected_parent_id = null;
	    	
	    	
	    	
	    	private PurchaseTask(){
	    	}
	    	
	    	private PurchaseTask(int currentState, String selected_parent_id){
	    		this.selected_parent_id = selected_parent_id;
	    		this.currentState = currentState;
	    	}


	        protected String doInBackground(Integer... param) {
	        	position  = param[0];
	        	String result = "";
	        	RLog.i("PurchaseTast currentState " + currentState);
	    		RLog.i("PurchaseTast selected_parent_id " + selected_parent_id); 
	        	
		          dE = activeList.get(position);
		          dE.status = SettingEntry.PURCHASING;
		          
		          RLog.i("buyContent id " + dE.content_id);
		          RLog.i("buyContent parent? " + dE.parent);
		          
		          result  = HttpUtility.makePurchase(DownloadService.this,dE.content_id);
		          if(result.equals("success")){
		        	  tapPoints = HttpUtility.getPoints(DownloadService.this);
		          }
	        	
	            return result;
	            
	        }

	        protected void onProgressUpdate(Integer... progress) {
	        	
	        }

	        protected void onPostExecute(String result) {
	        	if(result.equals("success")){

					// The bought entry is resolved to buyList's own instance by id and removed
					// from buyList.
					int index = buyList.indexOf(new DownloadEntry(dE.content_id));
					if(index > -1){
						dE = buyList.get(index);
						dE.purchased = true;
					}
					//remove from availableList.
					buyList.remove(dE);
					
					// The interactive unlock is not moved to the owned list.
					if(!dE.content_id.equals("interactive_unlock")){
					
					// add to ownedList
					 int boughtIndex = activeList.indexOf(new DownloadEntry(dE.content_id));
					 activeList.get(boughtIndex).purchased = true;
	        		 ownedList.add(dE);
	        		 // refresh the activeList
					 setActiveList("own");
					 boughtIndex = activeList.indexOf(new DownloadEntry(dE.content_id));
					 showInstall = boughtIndex;
					 showInstallDE = dE;
					}
	        	}else{
	        		showError = result;
	        	}
	        	// The status is reset to UNINSTALLED whether the purchase succeeded or failed.
	        	dE.status = SettingEntry.UNINSTALLED;
	        }
	    }
	    
	    /**
	     * Buys the interactive unlock. On success it stores the pref, drops the matching setting
	     * and buy-list entries by equality, and notifies interactiveHandler.
	     */
	    private class PurchaseSettingTask extends AsyncTask<Integer, Integer, String> {
	    	
	    	PurchaseSettingTask(){
	    	}


	        protected String doInBackground(Integer... param) {
	       
	        	String result = "";
		          
		          result  = HttpUtility.makePurchase(DownloadService.this,SETTING_PURCHASE);
		          if(result.equals("success")){
		        	  tapPoints = HttpUtility.getPoints(DownloadService.this);
		          }
	        	
	            return result;
	            
	        }

	        protected void onProgressUpdate(Integer... progress) {
	        	
	        }

	        protected void onPostExecute(String result) {
	        	if(result.equals("success")){

					mPrefs.edit().putBoolean(SETTING_PURCHASE_KEY, true).commit();
					interactEnabled = true;
					RLog.i(" interactEnabled saved as true");
					
					settingList.remove(new SettingEntry("ff_debug"));
					buyList.remove(new DownloadEntry(SETTING_PURCHASE));
					interactiveHandler.sendEmptyMessage(0);
					
	        	}else{
	        		showError = result;
	        	}
	        	
	        }
	    }
	    
	    

	    /**
	     * Copies the chosen list into activeList, so later changes to buyList or ownedList show
	     * only after another call. Any value other than "buy" or "own" leaves activeList
	     * unchanged.
	     */
	    public void setActiveList(String list){
	    	
	    	if(list.equals("buy")){
	    		activeList.clear();
	    		activeList.addAll(buyList);
	    	}else if(list.equals("own")){
	    		activeList.clear();
	    		activeList.addAll(ownedList);
	    	}
	    	
	    	RLog.i("activeList size " + activeList.size());
	    	RLog.i("buyList size " + buyList.size());
	    	RLog.i("ownedList size " + ownedList.size());
	    	
	    }
	    
	    public void doRefreshHandler(){
	    	if(mRefreshHandler != null){
	    	mRefreshHandler.sendEmptyMessage(0);
	    	}
	    }
	    
	    public void startRefreshAd(boolean show){
	    	
	    }
	    
	    public void earnedTapPoints(int amount){
	    	
	    }


	public void onAdsUpdated(CallbackEvent arg0){
		
	}
	 
	 
	 /**
	  * Stores the view and raises update_display_ad for a client to pick up.
	  */
	 public void getDisplayAdResponse(View view){
		 RLog.i("GOT A NEW VIEW AND SHIT");
		 adView = view;
		 
		 update_display_ad = true;
	 }

	public void onMarketAppLaunchError(CallbackEvent arg0){
		RLog.i("onMarketAppLaunchError : " + arg0);
	}
	 
	 public void getDisplayAdResponseFailed(String error){

		 RLog.i("getDisplayAdResponseFailed " + error);
		 
	 }

}
