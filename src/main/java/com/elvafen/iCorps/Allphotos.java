/*
 * Shows in a grid the gallery images of the user whose id arrives as the "id" extra, and opens a
 * pager when one is tapped. GetCount fetches the image names in the background, turns them into
 * full URLs in the static imageUrls array and writes their number as the "imagecount" string in
 * the default SharedPreferences. In onPostExecute the grid gets an ImageAdapter that takes its
 * size from that count and indexes imageUrls for each cell, so the stored count has to match the
 * array length. onDestroy nulls the array and sets the count back to "0" at the same time.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Allphotos extends BaseActivity {

	 /**
	  * Static, so it is not tied to one activity instance; GetCount fills it and the click
	  * listener passes it whole to ImagePagerActivity.
	  */
	 private static String[] imageUrls;

	 private DisplayImageOptions options;

	 private final ImageLoader imageLoader = ImageLoader.getInstance();
	 
	 private boolean instanceStateSaved;
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.ac_image_grid);

	 // Sets the fixed title "User Photos" when the layout has an appbar view.
	 Allphotos.setAppBar(this);

	 options = new DisplayImageOptions.Builder()
	        .showStubImage(R.drawable.image_grid)
	        .showImageForEmptyUri(R.drawable.image_grid)
	        .showImageOnFail(R.drawable.image_grid)
	        .cacheInMemory(false)
	        .cacheOnDisc(false)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .build();
	
	 new GetCount().execute();
	 
	 }

	 @Override
	 protected void onResume() {
        if (!instanceStateSaved) {
            imageLoader.stop();
        }
	 super.onResume();
	 }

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
	     if (!instanceStateSaved) {
	         imageLoader.stop();
	     }

	     // Empties the memory cache of the shared ImageLoader singleton, not just this screen's
	     // images.
	     imageLoader.clearMemoryCache();
	     imageUrls=null;
	     // The grid's count goes with the array it counts
	     PreferenceManager.getDefaultSharedPreferences(this).edit().putString("imagecount", "0").commit();
	 }


	 /**
	  * Returns null when there is no activity or no appbar view; otherwise it rebuilds the bar
	  * with the title and no progress action.
	  */
	 private static StandardAppBar setAppBar(Activity context) {

		StandardAppBar result;
		if (context == null) {
			result = null;
		} else {
			result = (StandardAppBar) context.findViewById(R.id.appbar);
			if (result == null) {
				result = null;
			} else {
				ActionInterfaces.Layout.AppBarLayoutInterface builder = result.beginLayout_2();
				builder.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle("User Photos"));

				builder.setProgressAction(null);
				builder.endLayout();

			}

		}

		return result;

	}

	/**
	 * Reads the manifest label of this activity and falls back to ActivityInfo.name when loadLabel
	 * returns null; a NameNotFoundException leaves the result null.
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
				info = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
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
	public void onBackPressed() {
		finish();
	}

		    private class ImageAdapter extends BaseAdapter {

		    	@Override
		    	public int getCount() {
		    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Allphotos.this);
			   		// The size comes from the stored count, not from imageUrls: with "12" stored
			   		// the grid asks for cells 0 to 11, and each of them must exist in imageUrls. A
			   		// non-numeric value would make parseInt throw.
			   		int count = Integer.parseInt(prefs.getString("imagecount", "0"));
					return count;
		    	}
		    	
		    	@Override
		    	public Object getItem(int position) {
		    	return null;
		    	}

		    	@Override
		    	public long getItemId(int position) {
		    	return position;
		    	}

		    	@Override
		    	public View getView(int position, View convertView, ViewGroup parent) {
		    	ImageView imageView;
		    	// Reuses a recycled cell when one is given; otherwise it inflates item_grid_image,
		    	// whose root must be an ImageView for the cast to work.
		    	if (convertView == null) {
		    	 imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
		    	} else {
		    	 imageView = (ImageView) convertView;
		    	}

		    	imageLoader.displayImage(imageUrls[position], imageView, options);
		    	return imageView;
		    	}
		    	}
		   
		    
		    class GetCount extends AsyncTask<String, String, String> {
				Context context;

				/**
				 * The preferences and editor are taken when the task is built on the UI thread,
				 * and each commit() writes synchronously before returning.
				 */
				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Allphotos.this);
				final SharedPreferences.Editor prefEditor = preferences.edit();

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected String doInBackground(String... aurl) {
				// Without a connection nothing is fetched, and neither imageUrls nor the stored
				// count changes.
				if (Constants.haveInternet(Allphotos.this)) {
					

					// The count is reset before the fetch and rewritten only after imageUrls has
					// been assigned, so it does not exceed the array length.
					prefEditor.putString("imagecount", "0");
					prefEditor.commit();
					// The gallery image URLs
					List<String> urls = new ArrayList<String>();

					//The parsed data
					JSONObject json = null;
					
					try {
						String userID = getIntent().getExtras().getString("id");
						
						json = JSONfunctions.getJSONfromURL("http://forum.example/device/user_gallery.php?user="+userID);
						// No answer from the server leaves the gallery empty
						JSONArray images = json == null ? new JSONArray() : json.getJSONArray("users");
						for (int i = 0; i < images.length(); i++) {
							JSONObject e = images.getJSONObject(i);
							String image =e
									.getString("image");
							// Each image name becomes a full URL under the gallery's store path on
							// the server.
							urls.add("http://forum.example/device/store/users/"+image);

						}
		    		   
						 
					} catch (JSONException e) { }
										// After a JSONException the URLs collected before it are
										// kept, and the count written below matches them.
										imageUrls = urls.toArray(new String[urls.size()]);
					// The grid's item count is read from this preference
					prefEditor.putString("imagecount", Integer.toString(imageUrls.length));
					prefEditor.commit();
					}

				return null;
				}



				@Override
				protected void onProgressUpdate(String... progress) {
				}

				@Override
				protected void onPostExecute(String result) {
					GridView gridView = (GridView) findViewById(R.id.gridview);
			    	// Attached only now, after doInBackground has written both the array and the
			    	// count.
			    	gridView.setAdapter(new ImageAdapter());
			    	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    	@Override
			    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    	Intent intent = new Intent(Allphotos.this, ImagePagerActivity.class);
			    	// The whole array and the tapped index go to the pager, which opens at that
			    	// image; the index is sent under both IMAGE_POSITION and "POS".
			    	intent.putExtra(Extra.IMAGES, imageUrls);
			    	intent.putExtra(Extra.IMAGE_POSITION, position);
			    	intent.putExtra("title", "Allphotos");
			    	intent.putExtra("POS", position);
			    	intent.putExtra("type", "yes");
			    	startActivity(intent);
			    	}
			    	});
				}

			}
}
