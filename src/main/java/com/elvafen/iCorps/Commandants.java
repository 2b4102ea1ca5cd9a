/*
 * Downloads a list of commandants as JSON in the background and shows each entry as a name, dates,
 * a further text and a remote photo. JSONParse fetches the data, fills rows with one map per entry
 * and then calls getData, which binds rows to the list through a SimpleAdapter whose view binder
 * loads photos with the shared ImageLoader. Tapping a row opens its biography in a full-screen
 * dialog, and tapping a photo opens ImagePagerActivity on that single image. The loader is stopped
 * in lifecycle callbacks until instance state has been saved, and its memory cache is cleared on
 * destroy.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commandants extends ListActivity {
	private Intent myIntent;
	final private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Holds one map per downloaded entry, with the keys First, Date, Nome, Bio and Image. It is
	 * filled only by JSONParse and read only through the adapter built in getData.
	 */
	private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	JSONArray jsonArray = null;
	ImageView image;
	HashMap<String, String> map;
	String Storage;
	private DisplayImageOptions options;
	/**
	 * Becomes true once onSaveInstanceState runs and is never reset. From then on the pause,
	 * resume and destroy callbacks skip imageLoader.stop().
	 */
	private boolean instanceStateSaved;

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		instanceStateSaved = true;
	}

	@Override
	protected void onPause() {
		if (!instanceStateSaved)
			imageLoader.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (!instanceStateSaved)
			imageLoader.stop();
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!instanceStateSaved)
			imageLoader.stop();
		// Runs on every destroy, whatever the flag, releasing bitmaps the loader kept in memory.
		imageLoader.clearMemoryCache();
	}

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.plain_list);

		// The same placeholder drawable shows while loading, for an empty URI and on failure.
		// Caching is off in both memory and disk, so a photo that scrolls back into view is
		// fetched again. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_grid)
				.showImageForEmptyUri(R.drawable.image_grid)
				.showImageOnFail(R.drawable.image_grid).cacheInMemory(false)
				.cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		final TextView top = (TextView) findViewById(R.id.text1);
		final TextView bottom = (TextView) findViewById(R.id.text2);
		top.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
		 setAppBar(this, "Commandants");
		// The download starts before the click listener is set, and the list stays empty until
		// onPostExecute calls getData.
		new JSONParse().execute();
		final ListView lv=getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
		final int position, final long id) {
			// The item is the row's HashMap from rows, so its Bio value is the text the dialog
			// shows.
			final HashMap<String, String> item=(HashMap<String, String>) lv.getItemAtPosition(position);
			showItems(item.get("Bio"));
			}
		});
	}

	private void getData() {
		// The keys map in order onto the view ids: First to textView1, Date to TextView01, Nome to
		// textView2 and Image to imageView1.
		final SimpleAdapter adapter = new SimpleAdapter(this, rows,
				R.layout.image_text, new String[] { "First", "Date", "Nome",
						"Image" }, new int[] { R.id.textView1,
						R.id.TextView01, R.id.textView2, R.id.imageView1 });

		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(final View view, final Object
			data, final String textRepresentation) {
				// For the photo view, data is the image URL string built in onPostExecute. The
				// loader fetches it into the ImageView, and a new click listener is attached on
				// each bind.
				if (view.getId() == R.id.imageView1) {
					 final ImageView photo = (ImageView) view;
					 imageLoader.displayImage(data.toString(), photo, options);
					 photo.setOnClickListener(new View.OnClickListener() {
					
					 @Override
					 public void onClick(View v) {
					 	String[] imageUrls;
					 	final List<String> urls = new ArrayList<String>();
					 	urls.add(data.toString());
					 	// The pager receives a one-element array, so IMAGE_POSITION 0 is its only
					 	// valid index.
					 	imageUrls = urls.toArray(new String [urls.size()]);
					
						myIntent = new Intent(Commandants.this,
						ImagePagerActivity.class);
						myIntent.putExtra(Extra.IMAGES, imageUrls);
						myIntent.putExtra("type", "no");
						myIntent.putExtra("title", "");
						myIntent.putExtra(Extra.IMAGE_POSITION, 0);
						startActivity(myIntent);
					
					 }
					 });

				}

				// Returning false hands each view, the photo included, on to SimpleAdapter's own
				// binding afterwards.
				return false;
			}

		});
		adapter.notifyDataSetChanged();
		this.setListAdapter(adapter);
	}

	private void showItems(final String bio) {
		final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
		dialog.setContentView(R.layout.popup_marine);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		// Setting the window layout after setContentView makes the dialog fill the screen in both
		// directions.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		final TextView bioView = (TextView) dialog.findViewById(R.id.textView3);
		bioView.setText(bio);		
		dialog.show();
				
	}

	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		/**
		 * Each JSONParse creates its own progress dialog when it is constructed, shows it in
		 * onPreExecute and dismisses it when the result arrives.
		 */
		final ProgressDialog Dialog = new ProgressDialog(
				Commandants.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.show();
			Dialog.setMessage("Getting Data...");
			Dialog.setCancelable(true);
			Dialog.setContentView(R.layout.custom_progressdialog);
		}

		@Override
		protected JSONObject doInBackground(final String... args) {

			final JSONParser jParser = new JSONParser();

			final String url = "http://rankdata.example/device/knowledge.php?id=Commandants&os=android";

			// Runs off the UI thread, and the returned object is handed unchanged to
			// onPostExecute.
			final JSONObject json = jParser.getJSONFromUrl(url);

			return json;
		}

		@Override
		protected void onPostExecute(final JSONObject json) {
			Dialog.dismiss();
			try {
				// Entries are read from the array stored under the key android, and each entry
				// needs fname, lname, dates, nome, bio and mid. A missing key throws
				// JSONException, which ends the loop and skips getData, so rows parsed before it
				// are never shown.
				jsonArray = json.getJSONArray("android");

				for (int i = 0; i < jsonArray.length(); i++) {

					final JSONObject c = jsonArray.getJSONObject(i);

					map = new HashMap<String, String>();

					// First and last name are joined with one space, so fname A and lname B give A
					// B.
					map.put("First",
							c.getString("fname") + " " + c.getString("lname"));

					map.put("Date", c.getString("dates"));

					final byte[] nome = c.getString("nome").getBytes("UTF-8");
					final String nomeText = new String(nome, "UTF-8");
					map.put("Nome", nomeText);

					final byte[] bio = c.getString("bio").getBytes("UTF-8");
					final String bioText = new String(bio, "UTF-8");
					map.put("Bio", bioText);

					// The photo URL is a fixed base path, then the mid value, then the suffix
					// _.jpg.
					map.put("Image",
							"http://rankdata.example/device/dimg/"
									+ c.getString("mid") + "_.jpg");

					// A new map is created for each entry, so each row keeps its own values even
					// though the map field is reassigned.
					rows.add(map);

				}
				getData();
			} catch (final JSONException | UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

	}
	
	   /**
	    * Titles the app bar with the activity label, or returns null when the context or the app
	    * bar view is missing.
	    */
	   public static StandardAppBar setAppBar(final Activity context){
		      return setAppBar(context, getActivityLabel(context));
		   }
		   

		   private static StandardAppBar setAppBar(final Activity context, final String title){
		      if (context == null){
		         return null;
		      }

		      final StandardAppBar appBar = (StandardAppBar) context.findViewById(R.id.appbar);
		      if (appBar == null){
		         return null;
		      }
		      
		      final ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();

		      // Set the app bar item
		    	 layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
		    	 layout.setProgressAction(null);
		      layout.endLayout();
		      return appBar;
		   }

		   private static String getActivityLabel(final Activity context){
		      if (context == null){
		         return null;
		      }
		      String label = null;

		      try {
		         PackageManager pm = context.getPackageManager();
		         ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);

		         final CharSequence l = activityInfo.loadLabel(pm);
		         label = (l == null) ? activityInfo.name : l.toString();
		      } catch (final PackageManager.NameNotFoundException e){
		         // not important
		      }

		      return label;
		   }
		      @Override
			     public void onBackPressed() {
			    		 this.finish();
			     }
}
