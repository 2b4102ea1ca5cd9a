/*
 * Fetches a JSON list of articles from a remote endpoint on a background task and shows each
 * entry's name in a list. onPostExecute fills rows and then calls getData, which sets a
 * SimpleAdapter showing only the name key. Tapping a row opens a full-screen dialog titled with
 * that name and showing its info text.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UCMJ extends ListActivity {
	 HashMap<String, String> map;
     JSONArray jsonArray = null; 
	 /**
	  * Adapter data, appended to by onPostExecute. The map field is reassigned per entry and again
	  * on each click.
	  */
	 private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();	
	 
	
	/**
	 * These lifecycle overrides only call through to the superclass.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_list);	
		
		 TextView top = (TextView) findViewById(R.id.text1); 
		 TextView bottom = (TextView) findViewById(R.id.text2);
		 top.setVisibility(View.GONE);
		 bottom.setVisibility(View.GONE);
		 
		 // Hides the layout's two header texts above, then sets a fixed title.
		 setAppBar(this, "UCMJ Articles");
		 
		 // loading ListHolder
		 new JSONParse().execute();	 	 
	}
	
	       /**
			 * Async Task op
			 */ 
			private class JSONParse extends AsyncTask<String, String, JSONObject> {
			    
				 /**
				  * Created with this activity as context when the task object is constructed in
				  * onCreate.
				  */
				 final ProgressDialog Dialog = new ProgressDialog(UCMJ.this);

			        // Progres Bar Dialog 
					@Override
			        protected void onPreExecute() {
			            super.onPreExecute();                
			            // Shown before its message and layout are set. Cancelable, so back closes
			            // only the dialog while the fetch continues.
			            Dialog.show();
			            Dialog.setMessage("Getting Data...");
			            Dialog.setCancelable(true);
			            Dialog.setContentView(R.layout.custom_progressdialog);
			            
			        }
			 
					 // Getting JSON from URL
			 @Override
			 protected JSONObject doInBackground(String... args) {
				 
			     JSONParser jParser = new JSONParser();
			     // Runs off the main thread; args are unused.
			     String url = "http://data.example/device/knowledge.php?id=UCMJ&os=android";

			     JSONObject json = jParser.getJSONFromUrl(url);
	
			     return json;
			 }
	    
			
			 // On Post Execute do this 
			 @Override
			 protected void onPostExecute(JSONObject json) {
				  // Everything done, dismis dialog 
				    Dialog.dismiss();
				    
				      // Parsing the JSONObject that we get from the AsynTask
				      try {
				         // A missing field in any entry throws JSONException, which ends the loop
				         // before getData runs, so no adapter is set.
				         jsonArray = json.getJSONArray("android");

				        // looping 
				         for (int i = 0; i < jsonArray.length(); i++) {
				                JSONObject c = jsonArray.getJSONObject(i);
	
				               map = new HashMap<String, String>();
				                 map.put("mid", c.getString("mid")); 
				                 map.put("info", c.getString("info"));
				                 // The name is padded with newlines for row spacing; for example,
				                 // "Art 1" becomes "\nArt 1\n". The padded value is also the
				                 // dialog title.
				                 map.put("name", "\n" + c.getString("name") + "\n");
				
				                rows.add(map);      
				                        }
				                        
				                        /**
				                         * Updating parsed JSON data into ListView
				                         * */
				                        getData();
				            
				                        
				      }     catch (JSONException e) {
				          e.printStackTrace();
				      }
			 }
			}
			
			
		
	private void getData() {
		
		
		// Only the name key is bound. The mid and info values stay in each map for the click
		// handler.
		ListAdapter adapter = new SimpleAdapter(this, rows, R.layout.list_text2, new String[] {"name"}, new int[] {R.id.textView1});
		         setListAdapter(adapter);
	
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	
		  // The adapter item is the row's HashMap from onPostExecute.
		  map = (HashMap<String, String>) getListAdapter().getItem(position);
     
		showItems(map.get("name"), map.get("info"));
	}
	
	
	private void showItems(String name, String info) {
	     // custom dialog
		
	     Dialog dialog = new Dialog(UCMJ.this, R.style.CustomDialogTheme);
	     // The dialog fills the screen, and info goes into textView1 of popup_text.
	     dialog.setContentView(R.layout.popup_text);
	     TextView infoView = (TextView)dialog.findViewById(R.id.textView1); 
	     dialog.setCancelable(true);
	     dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	     dialog.setTitle(name);
	  
	     infoView.setText(info);
	     
	     dialog.show();
	}
	
	
	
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
	 * Falls back to info.name when the label is null. Returns null on NameNotFoundException.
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
		// Finishes directly.
		UCMJ.this.finish();
	}
}
