/*
 * Fetches a JSON list of people from a remote endpoint on a background task, turns each array
 * entry into a row map, and shows the rows in a list where each row has a photo loaded through
 * Universal Image Loader. onCreate starts the task and keeps it in loading, so onDestroy can close
 * its progress dialog. onPostExecute fills rows, then getData builds the adapter. Tapping a row
 * opens its bio in a full-screen dialog, and tapping a row's photo opens ImagePagerActivity on
 * that single image.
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

public class SgtMaj extends ListActivity {

	 /**
	  * Reassigned for each JSON entry, so every element of rows is a separate map.
	  */
	 HashMap<String, String> map;
     JSONArray jsonArray = null;
	 /**
	  * Adapter data. onPostExecute only appends to it and nothing clears it, so a second fetch
	  * would add its rows after the first ones.
	  */
	 private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();	 
     String Storage;
     ImageView image;
     /**
      * Set once the system saves state; from then on onPause and onDestroy no longer stop the
      * image loader.
      */
     private boolean instanceStateSaved;
     private final ImageLoader imageLoader = ImageLoader.getInstance();
     private DisplayImageOptions options;
     /**
      * Kept so onDestroy can reach the task's progress dialog.
      */
     private JSONParse loading;
     
     
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_list);	
		
		
		  // The same placeholder drawable covers loading, empty and failed URIs. With memory and
		  // disk caching off, each bind fetches the image again. RGB_565 stores two bytes per
		  // pixel instead of the four used by ARGB_8888.
		  options = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.image_grid)
		        .showImageForEmptyUri(R.drawable.image_grid)
		        .showImageOnFail(R.drawable.image_grid)
		        .cacheInMemory(false)
		        .cacheOnDisk(false)		        
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .build();

		 // The shared plain_list layout carries two header texts that this screen hides.
		 TextView top = (TextView) findViewById(R.id.text1); 
		 TextView bottom = (TextView) findViewById(R.id.text2);
		 top.setVisibility(View.GONE);
		 bottom.setVisibility(View.GONE);		 
		 setAppBar(this, "SgtsMaj of Marine Corps");
		 (loading = new JSONParse()).execute();		    
		   
		  // Get ListView object from xml
		  ListView lv = getListView();
		    
		  // ListView Item Click Listener
		  lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		 
		            @Override
		            public void onItemClick(AdapterView<?> parent, View view,
		                int position, long id) {
		             
		             // ListView Clicked item index
		             @SuppressWarnings("unchecked")
						HashMap<String, String> item = (HashMap<String, String>)lv.getItemAtPosition(position);
		             
		           // The clicked item is the HashMap built in onPostExecute. Bio is not shown in
		           // the row itself but travels in the map for this dialog.
		           showItems(item.get("Bio"));
		            }
		 
		  });
	}
	
	public void onSaveInstanceState(Bundle outState) {
		instanceStateSaved = true;
		super.onSaveInstanceState(outState);
	}

@Override
protected void onPause() {
	if(!instanceStateSaved) {
		imageLoader.stop();
	}
	super.onPause();
}

@Override
protected void onDestroy() {
	super.onDestroy();
	// The dialog was built with this activity as its context, so it is closed before the activity
	// goes away.
	loading.Dialog.dismiss();
	if(!instanceStateSaved) {
		imageLoader.stop();
	}
	// Frees decoded bitmaps held by the process-wide ImageLoader instance, whether or not loading
	// was stopped above.
	imageLoader.clearMemoryCache();
}
	
	     
	       /**
			 * Async Task op
			 */ 
			private class JSONParse extends AsyncTask<String, String, JSONObject> {
			    
				 /**
				  * Created when the task object is constructed in onCreate, bound to this
				  * activity.
				  */
				 final ProgressDialog Dialog = new ProgressDialog(SgtMaj.this);

			        // Progres Bar Dialog 
					@Override
			        protected void onPreExecute() {
			            super.onPreExecute();                
			            // The dialog is shown first and then given its message and custom layout.
			            // Because it is cancelable, back closes only the dialog; the task keeps
			            // running.
			            Dialog.show();
			            Dialog.setMessage("Getting Data...");
			            Dialog.setCancelable(true);
			            Dialog.setContentView(R.layout.custom_progressdialog);
			            
			        }
			 
					 // Getting JSON from URL
			 @Override
			 protected JSONObject doInBackground(String... args) {
				 
			     // Runs off the main thread and ignores args. The query string picks the data set
			     // and platform.
			     JSONParser jParser = new JSONParser();
			     String url = "http://data.example/device/knowledge.php?id=SgtMaj&os=android";

			     JSONObject json = jParser.getJSONFromUrl(url);
	
			     return json;
			 }
	    
			
			 // On Post Execute do this 
			 @Override
			 protected void onPostExecute(JSONObject json) {
				  // Everything done, dismis dialog 
				    Dialog.dismiss();
				    // A null result leaves the list with no adapter, after the dialog has been
				    // dismissed.
				    if (json == null) {
				        return;
				    }
				    
				      // Parsing the JSONObject that we get from the AsynTask
				      try {
				         // A missing key in any entry throws JSONException, which ends the loop.
				         // Rows added so far stay in rows, but getData is never reached.
				         jsonArray = json.getJSONArray("android");

				        // looping 
				         for (int i = 0; i < jsonArray.length(); i++) {
				                JSONObject c = jsonArray.getJSONObject(i);
	  
				               map = new HashMap<String, String>();
				                
				                // An entry with fname X and lname Y gives a First value of "X Y".
				                map.put("First", c.getString("fname") + " " + c.getString("lname"));
				                map.put("Date", c.getString("dates")); 
				 
				                // Decode web string to UTF-8 String
				                byte[] nome = c.getString("nome").getBytes("UTF-8");
				                // This encode-then-decode step declares the checked
				                // UnsupportedEncodingException, which is why the catch below lists
				                // it.
				                String nomeText = new String(nome, "UTF-8");
				                
				                map.put("Nome", nomeText);
				                
				                
				                byte[] bio = c.getString("bio").getBytes("UTF-8");
				                String bioText = new String(bio, "UTF-8");
				                 map.put("Bio", bioText);
				                 
				                // The photo address is built from mid. For example, a mid of 12
				                // gives a path ending in dimg/12_.jpg.
				                map.put("Image", "http://data.example/device/dimg/" + c.getString("mid") + "_.jpg");  
				                
				                rows.add(map);      
				                        }
				                        
				                        /**
				                         * Updating parsed JSON data into ListView
				                         * */
				                        getData();
				            
				                        
				      } catch (JSONException | UnsupportedEncodingException e) {
				          e.printStackTrace();
				      }
			 }
			}		
		
			
		
	private void getData() {		
		
		// Binds the keys to view ids in order: First to textView1, Date to TextView01, Nome to
		// textView2 and Image to imageView1.
		SimpleAdapter adapter = new SimpleAdapter(
		
				this, rows, R.layout.image_text, new String[] {"First", "Date", "Nome", "Image"},
                        new int[] {R.id.textView1, R.id.TextView01, R.id.textView2, R.id.imageView1});  
		

			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				public boolean setViewValue(View view, Object data, String textRepresentation) {
					 // Only the photo view gets special handling. data is its Image URL string,
					 // which ImageLoader fetches asynchronously with the options from onCreate.
					 if(view.getId() == R.id.imageView1){
						   ImageView photo = (ImageView) view;
						   String images = data.toString();
							imageLoader.displayImage(images, photo, options);
							photo.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {

									final List<String> urls = new ArrayList<String>();
									 // The pager receives a one-element URL array opened at index
									 // 0, so it shows only this row's photo.
									 urls.add(data.toString());
								 
									 final String[] imageUrls = urls.toArray(new String[urls.size()]);  
									 
									 // Stored in the myIntent field; each tap builds a fresh
									 // intent.
									 myIntent = new Intent (SgtMaj.this, ImagePagerActivity.class);
									 myIntent.putExtra(Extra.IMAGES, imageUrls);
									 myIntent.putExtra("type", "no");
									 myIntent.putExtra("title", "");
									 myIntent.putExtra(Extra.IMAGE_POSITION, 0);

								   startActivity(myIntent);
									
	
								}
							});
					    }
						// Returning false for every view hands each one, the image view included,
						// on to SimpleAdapter's default binding.
						return false;
					
					
				} }); 
			 
		                                 
		         adapter.notifyDataSetChanged();
		         setListAdapter(adapter);

		}
	
	private void showItems(String bio) {
		
	     // The dialog is made full screen and shows the bio in textView3.
	     Dialog dialog = new Dialog(SgtMaj.this, R.style.CustomDialogTheme);
	     dialog.setContentView(R.layout.popup_marine);
	     
	     dialog.setCancelable(true);
	     dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	     TextView bioView = (TextView)dialog.findViewById(R.id.textView3); 
	     bioView.setText(bio);
	     
	     dialog.show();
	    
	}
	
	private Intent myIntent;
	
	  
	
	public static StandardAppBar setAppBar(Activity context) {
	 	// Uses the activity's manifest label as the title.
	 	return setAppBar( context, getActivityLabel(context) );
	}
	
	/**
	 * Returns null when either the context or its appbar view is missing. Otherwise it sets a
	 * title action with no icon and clears the progress action between beginLayout_2 and
	 * endLayout.
	 */
	private static StandardAppBar setAppBar(Activity context, String title) {
		StandardAppBar appBar;
		
		if(context == null) {
			appBar = null;
		} else {
			appBar = (StandardAppBar)context.findViewById(R.id.appbar);
			if(appBar == null) {
				appBar = null;
			} else {
				ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();

				layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
				layout.setProgressAction(null);

				layout.endLayout();
			}
		}
		return appBar;
	}
	
	/**
	 * Falls back to info.name when the label is null. Returns null when the component lookup
	 * fails, because NameNotFoundException is swallowed.
	 */
	private static String getActivityLabel(Activity context) {
		String s;
		
		if(context == null) {
			s = null;
		} else {
			s = null;
			try {
				PackageManager pm = context.getPackageManager();
				ActivityInfo info = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
				CharSequence labelSeq = info.loadLabel(pm);
				s = labelSeq != null ? labelSeq.toString() : info.name;
			} catch (PackageManager.NameNotFoundException e) {}
		}
		return s;
	}
	
	public void onBackPressed() {				
		// Finishes directly instead of using the default back handling.
		SgtMaj.this.finish();
	}
}
