/*
 * Fetches the MRE menu list as JSON in one background request and shows it as a plain list.
 * JSONParse shows a progress dialog, reads the "android" array into rows on the UI thread, then
 * calls getData to bind rows to the list. The two header text views are hidden, so the list is the
 * only content under the app bar.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MRE extends ListActivity {

	HashMap<String, String> map;
  	/**
  	 * Backing list for the adapter, with one map per menu entry under the single key "name"; it is
  	 * filled only by JSONParse.onPostExecute.
  	 */
  	private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
  	JSONArray jsonArray = null;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_list);
		setAppBar(this,"MRE Menus");
		 // Both text views in plain_list are hidden because this screen has no header text.
		 final TextView top = (TextView)findViewById(R.id.text1);
		 final TextView bottom = (TextView)findViewById(R.id.text2);
		 top.setVisibility(View.GONE);
		 bottom.setVisibility(View.GONE);
         //Load the MRE menus onCreate
	        new JSONParse().execute();
    }
	
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
    /**
     * Called only after the loop has added every entry, so the adapter is set once with the full
     * list.
     */
    private void getData(){	
    ListAdapter adapter = new SimpleAdapter(MRE.this, rows, R.layout.list_text2,
			new String[] { "name" }, 
			new int[] { R.id.textView1 });
		setListAdapter(adapter);
		}
    
	/**
	 * Titles the app bar with the activity's label from the package manager, which may be null.
	 */
	public static StandardAppBar setAppBar(final Activity context)
	{
	    return setAppBar(context, getActivityLabel(context));
	}
	/**
	 * Returns null and changes nothing when the context is null or the layout has no appbar view.
	 */
	private static StandardAppBar setAppBar(final Activity context, final String label)
	{
	    StandardAppBar appBar= null;
	    if(context!=null)
	    {
	        appBar= (StandardAppBar)context.findViewById(R.id.appbar);
	        if(appBar!=null)
	        {
	            ActionInterfaces.Layout.AppBarLayoutInterface layout= appBar.beginLayout_2();
	            layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(label));
	            layout.setProgressAction(null);
	            layout.endLayout();
	        }
	    }
	    return appBar;
	}
	/**
	 * Falls back to the activity class name when loadLabel gives null, and returns null if the
	 * component is not found.
	 */
	private static String getActivityLabel(final Activity context)
	{
	    String label= null;
	    if(context!=null)
	    {
	        try
	        {
	            final PackageManager pm= context.getPackageManager();
	            final ActivityInfo ai= context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
	            final CharSequence cs= ai.loadLabel(pm);
	            label= (cs!=null) ? cs.toString() : ai.name;
	        }
	        catch(NameNotFoundException e) {}
	    }
	    return label;
	}
	/**
	 * Closes this screen on back.
	 */
	@Override public void onBackPressed(){
		finish();
	}
	
//Parse JSON Data
	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		/**
		 * Shown on the UI thread before the request and dismissed first thing in onPostExecute.
		 */
		final ProgressDialog Dialog = new ProgressDialog(MRE.this);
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
       		// The URL has no page or rpp parameters, so the whole list comes in one response.
       		final String url = "http://service.example/device/knowledge.php?id=MRE&os=android";
       		 final JSONObject json = jParser
       		.getJSONFromUrl(url);
       		return json;
		
      		}
		@Override
		 protected void onPostExecute(final JSONObject json) {
			Dialog.dismiss();
			try {
				// Getting the array of items
				jsonArray = json.getJSONArray("android");
				
				// Looping JSON Array
				for (int i = 0; i < jsonArray.length(); i++) {
					final JSONObject c = jsonArray.getJSONObject(i);
				// Creating Hashmap to put into listview
					map = new HashMap<String, String>();
					// For name "A" and menu "B", the text is "\nA\n\nB\n", which leaves a blank
					// line between name and menu.
					map.put("name", "\n"+c.getString("name") +"\n\n"+ c.getString("menu")+"\n");
					rows.add(map);
				
				}
					// If a JSONException is thrown partway through the loop, this call is skipped
					// and no adapter is set.
					getData();
				} catch (final JSONException e) {
					e.printStackTrace();
				}

	}
}
	}
