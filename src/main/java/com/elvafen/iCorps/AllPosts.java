/*
 * Shows the posts of the user whose id arrives as the "id" extra, as a list with pull-to-refresh
 * and a "Load More" footer. LoadDataTask fetches the first ten rows, and LoadMoreTask widens the
 * request by ten on each press and refetches from page 1, so every load replaces the whole list.
 * Both tasks share postList: it is cleared on the UI thread before the fetch, filled in the
 * background, then bound to a new SimpleAdapter whose ViewBinder sends image URLs to the shared
 * ImageLoader. Tapping a row opens Post with that row's topic and forum ids. The lifecycle methods
 * stop the loader and dismiss a pending dialog.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllPosts extends ListActivity {
	public static ArrayList<View> historyStack = new ArrayList<View>();
	EditText sub;
	/**
	 * Taken from the poster_name of each parsed row, so after a load it holds the last row's name;
	 * it is null until a load task has parsed a row.
	 */
	private String posterName;
	EditText body;
	/**
	 * Every fallback (loading, empty URI, failure) shows the same grid drawable, neither memory
	 * nor disc caching is used, and bitmaps are decoded as RGB_565.
	 */
	private DisplayImageOptions options;
	Dialog dialog;
	SharedPreferences preferences;
	Intent myIntent;
	/**
	 * Row count asked for by LoadMoreTask, which adds 10 before each request, so the first press
	 * asks for 20 rows and the second for 30.
	 */
	private int pageSize = 10;
	private PullToRefreshListView pullToRefreshView;
	 /**
	  * ImageLoader.getInstance() returns a process-wide singleton, so the stop() and
	  * clearMemoryCache() calls in the lifecycle methods act on the loader every screen shares.
	  */
	 private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by both load tasks. It is cleared on the UI thread in onPreExecute, where the list
	 * lets go of its adapter, filled in doInBackground, then handed to a fresh SimpleAdapter in
	 * onPostExecute.
	 */
	private final ArrayList<HashMap<String, String>> postList = new ArrayList<HashMap<String, String>>();
	/** The progress dialog of the load task that started last. */
	private ProgressDialog loading;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.listplaceholder2);
		// Added to the list as a footer further down; each press starts a new LoadMoreTask.
		Button btnLoadMore = new Button(this);
	     
		btnLoadMore.setText("Load More");
		
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new LoadMoreTask().execute();
			}

		});
		
		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.image_grid)
       .showImageForEmptyUri(R.drawable.image_grid)
        .showImageOnFail(R.drawable.image_grid)
        .cacheInMemory(false)
        .cacheOnDisc(false)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();

		// The bar ends up titled with the fixed text "Posts" that the two-argument setAppBar sets.
		AllPosts.setAppBar(this, "");
		TextView t = (TextView) findViewById(R.id.scroll);

		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pulling the list restarts from the first page with 10 rows, dropping rows gained through
		// Load More, while pageSize keeps its grown value.
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new LoadDataTask().execute();
			}

			public void onBeforeRefresh() {
			}

			public void refreshInBackground() {
			}

			public void onAfterRefresh() {
			}
		});
		
		new LoadDataTask().execute();
		
		// Add children
		final ListView lv = getListView();
		getListView().addFooterView(btnLoadMore);
		registerForContextMenu(getListView());
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Rows are the maps built by the load tasks. "PIDS" holds topic_id and "FromID" the
				// forum id; Post receives them as "id" and "fid".
				@SuppressWarnings("unchecked")
				HashMap<String,String> o = (HashMap<String,String>) lv.getItemAtPosition(position);

				Intent previewMessage = new Intent(AllPosts.this,
						Post.class);

				Bundle bundle = new Bundle();

				bundle.putString("id", o.get("PIDS"));
				bundle.putString("fid", o.get("FromID"));

				previewMessage.putExtras(bundle);
				AllPosts.this.startActivity(previewMessage);

			}

		});

		
		// A load task's onPostExecute runs only after onCreate returns, so posterName holds no
		// parsed value yet; LoadDataTask writes this header again once rows are loaded.
		t.setText("All " + posterName + "'s posts");
	}

	/**
	 * Looks up the activity's label and hands it on; the bar itself is configured by the
	 * two-argument overload.
	 */
	public static StandardAppBar setAppBar(Activity context) {
		return setAppBar(context, getActivityLabel(context));
	}

	/**
	 * Returns null when there is no activity or no view with id appbar; otherwise it rebuilds the
	 * bar between beginLayout_2 and endLayout with the title "Posts" and no progress action.
	 */
	private static StandardAppBar setAppBar(Activity context,
			String title) {
		final StandardAppBar result;
		if (context == null) {
			result = null;
		} else {
			result = (StandardAppBar) context.findViewById(R.id.appbar);
			if (result == null) {
				return null;
			} else {
				ActionInterfaces.Layout.AppBarLayoutInterface builder = result
						.beginLayout_2();
				builder.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null)
						.setTitle("Posts"));

				builder.setProgressAction(null);
				builder.endLayout();

			}

		}

		return result;
	}

	/**
	 * Reads the label declared for this activity in the manifest and uses ActivityInfo.name when
	 * loadLabel returns null; a NameNotFoundException leaves the result null.
	 */
	private static String getActivityLabel(Activity context) {

		final String result;
		if (context == null) {
			result = null;
		} else {
			String returner = null;
			try {
				PackageManager manager = context.getPackageManager();
				ActivityInfo info;
				info = context.getPackageManager().getActivityInfo(
						context.getComponentName(), 0);
				CharSequence label = info.loadLabel(manager);
				returner = (label != null) ? label.toString() : info.name;
			} catch (PackageManager.NameNotFoundException e) {
				;
			}

			result = returner;
		}

		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Once this is set, onPause and onDestroy skip stopping the image loader.
		instanceStateSaved = true;
	}

	private boolean instanceStateSaved;

	@Override
	protected void onPause() {
		if (!instanceStateSaved) {
			imageLoader.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running leaves its dialog with this screen
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		if (!instanceStateSaved) {
			imageLoader.stop();
		}

		imageLoader.clearMemoryCache();
	}

	 @Override
	 public void onBackPressed()
	 {
	 finish();
	 }
	 private class LoadDataTask extends AsyncTask<Void, Void, String[]> {
			/**
			 * Built together with the task object, on the UI thread in onCreate or onRefresh, so
			 * each run has its own dialog.
			 */
			final ProgressDialog Dialog = new ProgressDialog(AllPosts.this);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Clearing and detaching go together: the old adapter must not go on reading
				// postList while doInBackground refills it.
				postList.clear();
				setListAdapter(null);
				// Recorded so that onDestroy can dismiss it if the activity goes away mid-load.
				loading = Dialog;
				Dialog.show();
				Dialog.setMessage("Loading...");
				Dialog.setCancelable(false);
				// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
				Dialog.setContentView(R.layout.custom_progressdialog);
			}

			@Override
			protected String[] doInBackground(Void... params) {
				
				// Requires the launching intent to carry extras with "id"; getExtras() returns
				// null for an intent without extras, and this line would then throw.
				String userID = getIntent().getExtras().getString("id");
				
				// Asks for page 1 with 10 rows per page, whatever pageSize holds.
				JSONObject json = JSONfunctions
						.getJSONfromURL("http://forum.example/device/viewPosts.php?id="+userID+ "&rpp=10&page=1");
				// A null response leaves postList empty, so the list shows no rows.
				if (json != null) {
					try {
						JSONArray posts = json.getJSONArray("users");

						for (int i = 0; i < posts.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject e = posts.getJSONObject(i);

							// Picks the rank drawable: "rsample-gravatar", an empty rank or the
							// text "null" all fall back to samplegravatar, and any other value v
							// is looked up as the drawable "r"+v, so rank "5" gives "r5".
							// getIdentifier returns 0 when no such drawable exists.
							String rank = Constants.removeExtension(e
									.getString("poster_rank"));
							int rankIconId;
							if (rank.equals("rsample-gravatar")) {
								rankIconId = getResources().getIdentifier(
										"samplegravatar", "drawable",
										"com.elvafen.iCorps");
							} else if (!(rank.equals("") || rank
									.equals("null"))) {
								rankIconId = getResources().getIdentifier(
										"r" + rank, "drawable",
										"com.elvafen.iCorps");
							} else {
								rankIconId = getResources().getIdentifier(
										"samplegravatar", "drawable",
										"com.elvafen.iCorps");
							}
							// Stored as the decimal resource id; the ViewBinder leaves values that
							// do not start with "http:" to SimpleAdapter, which parses the number
							// and shows that drawable.
							final String rankIcon = Integer.toString(rankIconId);
							// The three spellings of the line-break tag become newlines, so the
							// TextView shows the breaks.
							final String postText = e.getString("poster_text")
									.replace("<br />", "\n")
									.replace("<br>", "\n")
									.replace("<BR>", "\n");
							// Only Time, Text, Name, Rank and posterimage are bound to views; the
							// other keys ride along in the row, and the item click listener reads
							// PIDS and FromID.
							map.put("Text",
									("Posted Under Topic: " + e
											.getString("Tname") + "\n\n"+ postText));
							map.put("To", e.getString("poster_id"));
							map.put("TName", e.getString("Tname"));
							map.put("ids",
									e.getString("poster_id"));
							map.put("Time", e.getString("poster_time"));
							map.put("Rank", rankIcon);
							map.put("Name",
									e.getString("poster_name"));
							map.put("PIDS",
									e.getString("topic_id"));
							map.put("FromID", e.getString("forum_id"));
							map.put("posterisimage", e.getString("posterisimage"));
							map.put("posterimage", e.getString("posterimage"));
							posterName =  e.getString("poster_name");
							postList.add(map);
						}

					} catch (JSONException e) {
						// Rows parsed before the failing one stay in postList and are still shown.
						Log.e("log_tag", "Error parsing data " + e.toString());
					}
				}

				// The result is not used; onPostExecute reads postList directly.
				return null;
			}

			@Override
			protected void onPostExecute(String[] result) {
				// Ends the pull-to-refresh indicator that onRefresh started.
				pullToRefreshView.onRefreshComplete();
				
				// A new adapter is built for each load; each key in the String array feeds the
				// view id at the same index, so Rank goes to item_image and posterimage to
				// imageView1.
				SimpleAdapter adapter = new SimpleAdapter(
						AllPosts.this,
						postList,
						R.layout.main3,
						new String[] { "Time", "Text", "Name", "Rank" ,"posterimage" },
						new int[] { R.id.item_date, R.id.item_subtitle, R.id.item_title,
								R.id.item_image, R.id.imageView1 });
				adapter.setViewBinder(new SimpleAdapter.ViewBinder(){

			        public boolean setViewValue(View aView, Object aData, String aTextRepresentation) {

			            boolean result = false;
			            // An http URL in item_image is loaded through ImageLoader, while a numeric
			            // Rank id leaves result false so that SimpleAdapter binds it itself.
			            if (aView.getId() == R.id.item_image) {
			            String url = aData.toString();
			            if (url.startsWith("http:")) {
			            ImageView photo = (ImageView) aView;
			            // The tag keeps the URL with "image2.php?filename=" turned into "store/"
			            // and "&scale=0.1" dropped, while the loader is given the URL unchanged.
			            final String storeUrl=url.replace("image2.php?filename=","store/").replace("&scale=0.1","");
			            photo.setTag(storeUrl);
			            imageLoader.displayImage(aData.toString(), photo, options);
			            result = true;
			            }

			            } else if (aView.getId() == R.id.imageView1) {
			            // An empty posterimage hides the view; returning false still lets
			            // SimpleAdapter run its default binding on it.
			            if(aData.toString().equals("")){
			            aView.setVisibility(View.GONE);
			            result = false;
			            }else{
			             ImageView photo = (ImageView) aView;
			             photo.setTag(aData.toString());
			             imageLoader.displayImage(aData.toString(), photo, options);
			             // Set back to visible because list rows are recycled: a row hidden for
			             // one post may be reused for a post that has an image.
			             aView.setVisibility(View.VISIBLE);
			             result = true;
			            }

			            }
			            // False for every other view, so SimpleAdapter sets their text itself.
			            return result; 
			        }

			    });
				adapter.notifyDataSetChanged();
				setListAdapter(adapter);

				// The poster's name is only known once the posts are loaded
				((TextView) findViewById(R.id.scroll)).setText("All " + posterName + "'s posts");

				// Dismisses only this task's own dialog, not whichever one loading refers to now.
				if (Dialog.isShowing()) {
					Dialog.dismiss();
				}

				super.onPostExecute(result);
			}

		}
	 /**
	  * Works like LoadDataTask, except that the row count grows with pageSize and it touches
	  * neither the refresh indicator nor the header text.
	  */
	 private class LoadMoreTask extends AsyncTask<Void, Void, String[]> {
			final ProgressDialog Dialog = new ProgressDialog(AllPosts.this);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				postList.clear();
				setListAdapter(null);
				loading = Dialog;
				Dialog.show();
				Dialog.setMessage("Loading...");
				Dialog.setCancelable(false);
				Dialog.setContentView(R.layout.custom_progressdialog);
			}

			@Override
			protected String[] doInBackground(Void... params) {
				
				String userID = getIntent().getExtras().getString("id");

				// Incremented on the background thread before the request, so the larger count
				// stays even if this fetch fails.
				pageSize = pageSize + 10;

				JSONObject json = JSONfunctions
						.getJSONfromURL("http://forum.example/device/viewPosts.php?id="+userID+"&rpp="+pageSize+"&page=1");
				if (json != null) {
					try {
						JSONArray posts = json.getJSONArray("users");

						for (int i = 0; i < posts.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject e = posts.getJSONObject(i);

							String rank = Constants.removeExtension(e
									.getString("poster_rank"));
							int rankIconId;
							if (rank.equals("rsample-gravatar")) {
								rankIconId = getResources().getIdentifier(
										"samplegravatar", "drawable",
										"com.elvafen.iCorps");
							} else if (!(rank.equals("") || rank
									.equals("null"))) {
								rankIconId = getResources().getIdentifier(
										"r" + rank, "drawable",
										"com.elvafen.iCorps");
							} else {
								rankIconId = getResources().getIdentifier(
										"samplegravatar", "drawable",
										"com.elvafen.iCorps");
							}
							final String rankIcon = Integer.toString(rankIconId);
							final String postText = e.getString("poster_text")
									.replace("<br />", "\n")
									.replace("<br>", "\n")
									.replace("<BR>", "\n");
							map.put("Text",
									("Posted Under Topic: " + e
											.getString("Tname") + "\n\n"+ postText));
							map.put("To", e.getString("poster_id"));
							map.put("TName", e.getString("Tname"));
							map.put("ids",
									e.getString("poster_id"));
							map.put("Time", e.getString("poster_time"));
							map.put("Rank", rankIcon);
							map.put("Name",
									e.getString("poster_name"));
							map.put("PIDS",
									e.getString("topic_id"));
							map.put("FromID", e.getString("forum_id"));
							map.put("posterisimage", e.getString("posterisimage"));
							map.put("posterimage", e.getString("posterimage"));
							posterName =  e.getString("poster_name");
							postList.add(map);
						}

					} catch (JSONException e) {
						// As in LoadDataTask, rows parsed before the failing one stay in postList
						// and are shown.
						Log.e("log_tag", "Error parsing data " + e.toString());
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(String[] result) {
				
				SimpleAdapter adapter = new SimpleAdapter(
						AllPosts.this,
						postList,
						R.layout.main3,
						new String[] { "Time", "Text", "Name", "Rank" ,"posterimage" },
						new int[] { R.id.item_date, R.id.item_subtitle, R.id.item_title,
								R.id.item_image, R.id.imageView1 });
				adapter.setViewBinder(new SimpleAdapter.ViewBinder(){

			        public boolean setViewValue(View aView, Object aData, String aTextRepresentation) {

			            boolean result = false;
			            if (aView.getId() == R.id.item_image) {
			            String url = aData.toString();
			            if (url.startsWith("http:")) {
			            ImageView photo = (ImageView) aView;
			            final String storeUrl=url.replace("image2.php?filename=","store/").replace("&scale=0.1","");
			            photo.setTag(storeUrl);
			            imageLoader.displayImage(aData.toString(), photo, options);
			            result = true;
			            }

			            } else if (aView.getId() == R.id.imageView1) {
			            if(aData.toString().equals("")){
			            aView.setVisibility(View.GONE);
			            result = false;
			            }else{
			             ImageView photo = (ImageView) aView;
			             photo.setTag(aData.toString());
			             imageLoader.displayImage(aData.toString(), photo, options);
			             aView.setVisibility(View.VISIBLE);
			             result = true;
			            }

			            }
			            return result; 
			        }

			    });
				adapter.notifyDataSetChanged();
				setListAdapter(adapter);

				if (Dialog.isShowing()) {
					Dialog.dismiss();
				}

				super.onPostExecute(result);
			}

		}
}
