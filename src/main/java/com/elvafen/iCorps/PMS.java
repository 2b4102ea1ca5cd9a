/*
 * Shows the signed-in user's private messages as a pull-to-refresh list with avatars and relative
 * times. onCreate sets up the app bar and the list, then starts LoadDataTask. That task empties
 * messageList and the adapter, fetches JSON in the background, fills messageList with one string
 * map per message and records success in errorCode. onPostExecute then either offers a retry or
 * binds the maps through a SimpleAdapter whose binder loads avatar URLs with the shared
 * ImageLoader. Tapping a row opens the conversation, a long press offers the sender's profile, and
 * the static app-bar helper adds a navigation dialog that other activities can use.
 */
package com.elvafen.iCorps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class PMS extends ListActivity implements ActionInterfaces.Item.ActionItem.OnActionListener {
	EditText sub;
	EditText body;
	Dialog dialog;
	Intent myIntent; 
	private String avatarUrl;
	private SharedPreferences preferences;
	private boolean instanceStateSaved;
		/**
		 * Written by the background task and read in onPostExecute: 1 means the fetch returned no
		 * JSON, 0 means it returned some, even if parsing stopped part way.
		 */
		private int errorCode = 0;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Backing data for the list; each map holds id, user_id, username, user_message, image and
	 * time, and the same list object is cleared and refilled on every load.
	 */
	private final ArrayList<HashMap<String, String>> messageList = new ArrayList<>();
	private DisplayImageOptions options;
	private PullToRefreshListView pullToRefreshView;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Once set, the flag stays true for this instance, so later lifecycle callbacks skip
		// stopping the image loader.
		instanceStateSaved = true;
	}

	@Override
	protected void onPause() {
		if (!instanceStateSaved) {
			imageLoader.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (!instanceStateSaved) {
			imageLoader.stop();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (!instanceStateSaved) {
			imageLoader.stop();
		}
		// Runs on every destroy regardless of the flag, dropping images held in memory.
		imageLoader.clearMemoryCache();
	}
	
	
	/**
	 * One step of the relative-time scale: limit is the exclusive upper bound in seconds for this
	 * step, where 0 means no bound, and inSeconds is the divisor that turns elapsed seconds into
	 * this step's count.
	 */
	public class Unit {
	    public final String name;
	    public final int limit;
	    public final int inSeconds;

	    public Unit(String name, int limit, int inSeconds) {
	        this.name      = name;
	        this.limit     = limit;
	        this.inSeconds = inSeconds;
	    }
	}
	/**
	 * Picks the first unit whose limit exceeds the elapsed seconds. Example: 7200 elapsed fails
	 * the seconds (60) and minutes (3600) limits, passes hours (86400), and 7200/3600 gives "2
	 * hours ago".
	 */
	private String timeAgo(final int time_) {
	    final Unit[] units = {
	        new Unit(" seconds ago", 60, 1),
	        new Unit(" minutes ago", 60*60, 60),
	        new Unit(" hours ago", 60*60*24, 60*60),
	        new Unit(" days ago", 60*60*24*7, 60*60*24),
	        new Unit(" weeks ago", 2629743, 60*60*24*7),
	        new Unit(" months ago", 31556926, 2629743),
	        new Unit(" years ago", 0, 31556926)
	    };

	    final Date date = new Date();

	    // Elapsed seconds since time_; a time in the future gives a negative value and so falls
	    // into the "Just now" branch.
	    final int   time       = (int) ((date.getTime()/1000)-time_);
	    String      readable   = "";
	    String      name       = "";
	    int         amount = 0;

	    if(time >= 5) {
		    for (final Unit unit : units) {
		        if (time < unit.limit || unit.limit == 0) {
		            name        = unit.name;
		            // time/unit.inSeconds is already integer division, so counts are truncated,
		            // e.g. 119 seconds reads "1 minutes ago".
		            amount = (int) Math.floor(time/unit.inSeconds);

		            readable = amount+name;
		            break;
		        }
		    }
	    } else {
	    	return "Just now";
	    }

	    return readable;
	}
	public  boolean isCoded(String s) {
        // String.matches must match the whole string: either text ending in a percent sign
        // followed by hex digits, or exactly two dots.
        return s.matches( ".*%[0-9a-fA-F]+|\\.\\." );
    }
	// Called when the activity is first created.
		@Override
		public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listplaceholder4);
		// Comes after setContentView because it looks up the appbar view inside this layout.
		setAppBar(this, "");
		// prepare the imageloader
				options = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_grid)
						.showImageForEmptyUri(R.drawable.image_grid).showImageOnFail(R.drawable.image_grid)
						.cacheInMemory(false).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565)
						.build();
		
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// A pull gesture starts a fresh LoadDataTask, which clears and reloads the whole list; the
		// other callbacks do nothing.
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onAfterRefresh() {

			}

			public void onBeforeRefresh() {

			}

			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new LoadDataTask().execute();
			}

			public void refreshInBackground() {

			}
		});
		new LoadDataTask().execute();
		
		
		registerForContextMenu(getListView());
		final ListView lv = getListView(); 
		lv.setTextFilterEnabled(true); 
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Open the conversation for the tapped message
			@SuppressWarnings("unchecked")
		final HashMap<String, String> o = (HashMap<String, String>)lv.getItemAtPosition(position); 
			// Rows are messageList maps, so photo carries the avatar URL built during loading and
			// username already has the "@" prefix.
			Intent previewMessage = new Intent(PMS.this, PMSChatView.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", o.get("id"));
			bundle.putString("user_id", o.get("user_id"));
			bundle.putString("username", o.get("username"));
			bundle.putString("photo", o.get("image"));
			previewMessage.putExtras(bundle);
			startActivity(previewMessage);
			}
		});
		}
		@Override
		public boolean onContextItemSelected(MenuItem item) { 
			AdapterView.AdapterContextMenuInfo info =  (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			@SuppressWarnings("unchecked")
			Map<String, String> data =  (Map<String, String>) getListView().getItemAtPosition(info.position);
			preferences = PreferenceManager.getDefaultSharedPreferences(PMS.this);
	        
			// Ids match those added in onCreateContextMenu: 1 opens the sender's profile by
			// user_id, 0 (Cancel) just consumes the selection, and any other id returns false.
			switch (item.getItemId()) { 
			case 0: 
			return true; 
			case 1: 
				Intent previewMessage = new Intent(PMS.this, Profile.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", data.get("user_id"));
				previewMessage.putExtras(bundle);
				startActivity(previewMessage); 
				return true; 
			} 
			
			return false; 
		}
		
		/**
		 * Estimates the diagonal in inches from pixel counts and physical dpi; e.g. 1080x1920 at
		 * 400 dpi gives 2.7 by 4.8 inches, about 5.5, so false. Any error while measuring also
		 * yields false.
		 */
		public boolean isTablet() {
			  try {
			    // Compute screen size
				  boolean isTab = false;
				    DisplayMetrics dm = getResources().getDisplayMetrics();
				    float screenWidth = dm.widthPixels / dm.xdpi;
				    float screenHeight = dm.heightPixels / dm.ydpi;
				    double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
					if(size >= 6) {
						isTab = true;
					}
			    // Tablet devices should have a screen size of at least 6 inches
			    return isTab;
			  } catch(Throwable t) {
			    return false;
			  }
		}

	 
		@Override
		@SuppressLint("DefaultLocale")
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
		super.onCreateContextMenu(menu, v, menuInfo); 
		AdapterView.AdapterContextMenuInfo info =  (AdapterView.AdapterContextMenuInfo) menuInfo;
		Adapter adapter = getListAdapter();
		// Reads the adapter item one position before the position reported for the menu.
		Object item = adapter.getItem(info.position - 1);
		String str;
	    // Takes the text between the first '=' and the next comma in the map's string form, which
	    // is the value of whichever entry the map prints first; that value, upper-cased, becomes
	    // the header.
	    String[] results = item.toString().split("=");
	    String[] names = results[1].split(",");
            str = names[0];
		 
		menu.setHeaderTitle(str.toUpperCase().trim());
		// The ids 1 and 0 given here are what onContextItemSelected switches on.
		menu.add(0, 1, 0, "View Profile");
		menu.add(0, 0, 0, "Cancel");
		
		
		}
		
		/**
		 * Entry point for other activities; passes the activity's manifest label, or null when it
		 * cannot be found.
		 */
		public static StandardAppBar setAppBar(Activity context) {
			return setAppBar(context, getActivityLabel(context));
		}
		
		/**
		 * Returns null when there is no activity or its layout has no appbar view; otherwise it
		 * fills the bar with a titled action and an overflow action that opens the navigation
		 * dialog.
		 */
		private static StandardAppBar setAppBar(final Activity context, String title)
		{
			StandardAppBar appBar;
			
			if (context == null)
			{
				appBar = null;
			}
			else
			{
				appBar = (StandardAppBar)context.findViewById(R.id.appbar);
				if (appBar == null)
					appBar = null;
				else
				{
					ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
					layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null)
							.setTitle("Private Messages"));
					layout.addAction(new ActionInterfaces.Item.ActionItem().setIcon(R.drawable.ic_action_overflow).setOnActionListener(new ActionInterfaces.Item.ActionItem.OnActionListener() {

						public void onAction(View view, ActionInterfaces.Item.ActionItem item) {
							Dialog d = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle("Community Navigation").setNegativeButton("Cancel", null).setItems(new String[] { "News Feed", "Messages", "Search", "Profile", "Exit" }, 
									 new DialogInterface.OnClickListener()
									  {
									   
									   public void onClick(DialogInterface dlg, int position)
									   {
										   // Preferences are read at tap time, so the profile
										   // entry uses the current userID, or "n/a" when none is
										   // stored. Positions follow the items array: 0 Forum, 1
										   // PMS, 2 Search, 3 Profile, 4 ICorpsActivity.
										   SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
									      String userid = preferences.getString("userID", "n/a");
									      if(position == 3) {
											   Intent myIntent = new Intent(context, Profile.class);
											   myIntent.putExtra("id", userid);
									    	   context.startActivity(myIntent);
									      } else if(position == 1) {
											  Intent myIntent = new Intent(context, PMS.class);
									    	   context.startActivity(myIntent);
									      } else if(position == 2) {
									    	   context.startActivity(new Intent(context, Search.class));
									      } else if(position == 0) {
									    	   Intent myIntent = new Intent(context, Forum.class);
										    	context.startActivity(myIntent);
									      } else if(position == 4) {
									    	   Intent myIntent = new Intent(context, ICorpsActivity.class);
										    	context.startActivity(myIntent);
									      }
									      
									   }
									  }).create();
							d.show();
						}
					}));

					layout.setProgressAction(null);
					
					// Closes the layout session opened by beginLayout_2 above.
					layout.endLayout();
				}
			}
			
			return appBar;
		}
		private static String getActivityLabel(Activity context)
		{
			String label;
			
			if (context == null)
				label = null;
			else
			{
				label = null;
				
				try
				{
					final PackageManager pm = context.getPackageManager();
					final ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
					final CharSequence labelSeq = activityInfo.loadLabel(pm);
					
					// Falls back to the activity's class name when it has no label; a failed
					// lookup leaves label null.
					label = (labelSeq != null) ? labelSeq.toString() : activityInfo.name;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					// Do nothing
				}
			}
			
			return label;
		}
		
		private class LoadDataTask extends AsyncTask<Void, Void, String[]> {
			/**
			 * Each task instance owns its own dialog, so a retry or refresh creates a new one.
			 */
			final ProgressDialog Dialog = new ProgressDialog(PMS.this);
			@Override
			protected void onPreExecute() {
				super.onPreExecute(); 
				// Clearing the shared list and removing the adapter on the UI thread, before the
				// background fill, keeps stale rows off screen while loading.
				messageList.clear();
				setListAdapter(null);
			 Dialog.show();
		    Dialog.setMessage("Loading...");
		    Dialog.setCancelable(false);
		    Dialog.setContentView(R.layout.custom_progressdialog);
			}

			@Override
			protected String[] doInBackground(Void... params) {
				preferences = PreferenceManager.getDefaultSharedPreferences(PMS.this);
		        // The request uses the stored userID, or "n/a", and asks for the first page of ten
		        // messages.
		        String uid = preferences.getString("userID", "n/a");
				JSONObject json = JSONfunctions
						.getJSONfromURL("https://app-server.example/device/forum.php?user=" + uid + "&id=pm&rpp=10&page=1");
				Log.e("TAG", "https://app-server.example/device/forum.php?user=" + uid + "&id=pm&rpp=10&page=1");
				if (json != null) { 
					try {
						JSONArray messages = json.getJSONArray("pms");
						
						for (int i = 0; i < messages.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject e = messages.getJSONObject(i);
							
							// An image name beginning "icorps-" is served from the store folder;
							// otherwise a rank starting with a digit selects a rank image;
							// otherwise the default no-avatar image is used.
							if (e.getString("image").startsWith("icorps-")) {
		            			avatarUrl = "http://app-server.example/device/store/"+  e.getString("image");
		            		} else if (e.getString("rank").matches("\\d.*")) {
		                		avatarUrl = "http://app-server.example/device/Rank/"+ e.getString("rank");
		                	} else {
		                		avatarUrl = "http://app-server.example/device/store/no_avatar.jpg";
		                	}
							// Unix timestamp in seconds
							long datevalue = Long.parseLong(e.getString("time"));
							// Narrows the seconds value to int for timeAgo.
							int UNIX_timestamp = (int) datevalue;
							map.put("time", timeAgo(UNIX_timestamp));
							map.put("id", e.getString("id"));
							// Percent signs not followed by two hex digits are first escaped to
							// %25 so URLDecoder does not throw; after decoding, escaped quotes are
							// restored and any remaining percent sign becomes " percent". Example:
							// "50% off" becomes "50%25 off", decodes to "50% off", and ends as "50
							// percent off". URLDecoder also turns '+' into spaces.
							String msg = URLDecoder.decode(e.getString("user_message").trim().replaceAll("%(?![0-9a-fA-F]{2})", "%25")).replace("\\'", "'").replace("%", " percent");
							map.put("user_message", msg );
							map.put("image", avatarUrl);
							map.put("username", "@" + e.getString("username") );
							map.put("user_id", e.getString("user_id"));
							messageList.add(map);
						}
					} catch (JSONException e1) {
						// A parse error ends the loop but keeps rows already added, and errorCode
						// is still set to 0, so those rows are shown.
						Log.e("log_tag", "Error parsing data " + e1.toString());
					}
					errorCode = 0;
				} else {
					errorCode = 1;
				}
				return null;
			}
			
			

			@Override
			protected void onPostExecute(String[] result) {
				// Stops the pull-to-refresh indicator whether or not the load succeeded.
				pullToRefreshView.onRefreshComplete();
				if (errorCode == 1)  { 
					if(Dialog.isShowing()) {
						Dialog.dismiss();
					}
					new SweetAlertDialog(PMS.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Oops...")
                    .setContentText("Something went wrong!")
                    .setConfirmText("Retry").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
							// Retry runs a new task, because an AsyncTask instance can execute
							// only once.
							new LoadDataTask().execute();
						}
					})
                    .show();
				}  else {
					SimpleAdapter adapter = new SimpleAdapter(PMS.this,
							messageList,
							R.layout.pms,
							new String[] { "username", "user_message", "image", "time" }, 
							new int[] { R.id.item_title, R.id.item_subtitle, R.id.item_image, R.id.item_data});
					// Only the image view is handled here: an http: URL goes to the ImageLoader
					// and true is returned; returning false lets SimpleAdapter bind the text views
					// itself.
					adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
						public boolean setViewValue(View view, final Object data,String textRepresentation) {
							
							boolean bound = false;

							if (view.getId() == R.id.item_image) {
								// If the data is a string, the string might be a image url. Try to
								// download the image
								
							final String url = data.toString();
							if (url.startsWith("http:")) {
									@SuppressWarnings("deprecation")
									ImageView photo = (ImageView) view;
									imageLoader.displayImage(url, photo, options);
									bound = true;
								}
							}
							return bound;
						}
					});
					adapter.notifyDataSetChanged();
					setListAdapter(adapter);
					if(Dialog.isShowing()) {
						Dialog.dismiss();
					}
				}
		super.onPostExecute(result);
			}
	}

		/**
		 * Required by the implemented listener interface; the app-bar actions use their own
		 * listeners, so this does nothing.
		 */
		@Override
		public void onAction(View arg0, ActionInterfaces.Item.ActionItem arg1) {
			
		}
		
		
		@Override
		public void onBackPressed() {
			// Ends this activity directly with finish().
			finish();
		}
}
