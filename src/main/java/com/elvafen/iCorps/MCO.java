package com.elvafen.iCorps;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of orders and directives fetched as JSON pages of 20. One shared list, items, backs every
 * adapter, so the browse, search and load-more tasks all add to the same rows.
 */
public class MCO extends ListActivity {
	private PullToRefreshListView pullToRefreshView;
	HashMap<String, String> map;
    Intent myIntent;
    /**
     * Page counter for browsing. JSONParseMore increments it before the request, so the first
     * load-more asks for page 2.
     */
    private int page = 1;
	/**
	 * Scroll anchor for getDataMore. It rises by 10 on each browse load-more: 10, then 20, then
	 * 30.
	 */
	private int scrollAnchor = 10;
	/**
	 * Search page counter. loadMoreSearchListView increments it first, so its first request is
	 * page 2.
	 */
	private int searchPage = 1;
	/**
	 * Scroll anchor for search load-more. It rises by 10 each time, like scrollAnchor.
	 */
	private int searchScrollAnchor = 10;
	private BootstrapButton forward;
	private BootstrapEditText search;
	private int errorCode = 0;
	private String encodedQuery;
	private final ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	JSONArray jsonArray = null;
	
	//Get all items onCreate first Load
		private void getData() {
			// A new adapter is built over items on each load, so the list shows whatever rows the
			// tasks have added so far.
			SimpleAdapter adapter = new SimpleAdapter(MCO.this, items, R.layout.rsslayout,
					new String[] { "Title", "Number" }, 
					new int[] { R.id.feedtitle, R.id.feedpubdate });
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);
			}
		
		/**
		 * Starts a new search. The query is URL-encoded as UTF-8 so spaces and symbols survive in
		 * the query string, e.g. "a b" becomes "a+b".
		 */
		private void search(final String query) {
			 try {
				encodedQuery = URLEncoder.encode(query, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			 
			items.clear();
			 
			 // By now forward holds the footer button, reassigned in onCreate. After a search, the
			 // footer therefore loads further search pages instead of browse pages.
			 forward.setOnClickListener(new OnClickListener() {
	             @Override
	             public void onClick(View v) {
	            	 try {
	     				encodedQuery = URLEncoder.encode(query, "UTF-8");
	     			} catch (UnsupportedEncodingException e1) {
	     				e1.printStackTrace();
	     			}
	                     new loadMoreSearchListView().execute(encodedQuery);
	             }
	     });
			
			new SearchListView().execute(encodedQuery);
		}
		
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.maradmin_list);
			setAppBar(this,"Orders & Directives");
			search=(BootstrapEditText)findViewById(R.id.EditText01);
			search.setHint("Search by Title or MCO");
			forward=(BootstrapButton)findViewById(R.id.Button01);
			// Top search button. The typed text is trimmed before search, so leading or trailing
			// spaces never reach the URL.
			forward.setOnClickListener(new OnClickListener() {
	             @Override
	             public void onClick(View v) {
	            	 items.clear();
	            	 String text = search.getText().toString();
	            	 String query = text.trim();
		             search(query);
	            
	             }
	     });
			pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		pullToRefreshView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					
				 // Pull-to-refresh reloads page 1. JSONParse.onPostExecute calls onRefreshComplete
				 // to hide the indicator.
				 new JSONParse().execute();
			}

			public void onBeforeRefresh() {
				
			}

			public void onAfterRefresh() {

			}

			public void refreshInBackground() {

			}

		});
		View footerView = View.inflate(this, R.layout.footer, null);
	 	// From here on forward is the footer's button, which shares the id Button01 with the
	 	// search button. Later listeners attach to the footer one.
	 	forward=(BootstrapButton)footerView.findViewById(R.id.Button01);
		forward.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                     new JSONParseMore().execute();
             }
     });
	  // The footer is added before getData first sets an adapter, which older ListView versions
	  // require.
	  getListView().addFooterView(footerView, null, false);
	        //Load the first page of orders onCreate
		     new 
            JSONParse().execute(); 
			final ListView lv = getListView();
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		@Override
	    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	
	    		      @SuppressWarnings("unchecked")
					 HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(position);
	    		    final  String number = o.get("Number");
	    		    final  String link = o.get("Link");
	    			myIntent = new Intent(MCO.this, OrderView.class);
					myIntent.putExtra("keyLink", link);
					myIntent.putExtra("title", number);
					myIntent.putExtra("type","Orders");
					startActivity(myIntent);
	    		}
	    		});
		}
		
		
		private void getDataMore() {
				    SimpleAdapter adapter = new SimpleAdapter(MCO.this, items , R.layout.rsslayout,
					new String[] { "Title", "Number" }, 
					new int[] { R.id.feedtitle, R.id.feedpubdate });
			    	// Raise the anchor by one step of 10 before computing the scroll target below.
			    	scrollAnchor += 10;
			    	adapter.notifyDataSetChanged();
			    	setListAdapter(adapter); 
			    	// Setting a new adapter puts the list back at the top, so the selection is set
			    	// again. Worked example: 20 rows, then 20 more, gives a count of 40. With
			    	// scrollAnchor now 20, number is 19 and row 29 is selected. Only a count of
			    	// exactly scrollAnchor + 1 gives -1 and selects row 9.
			    	int number =  adapter.getCount() - scrollAnchor - 1;
			    	if (number == -1){
			    		getListView().setSelection(10 - 1);
			    	}else{
			    		getListView().setSelection(scrollAnchor + 10 - 1);
			    	}
					// Logged at error level under an error message, yet reached on every load that
					// gets this far.
					Log.e("log_tag", "Error parsing data "+number);
				}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
		 public static StandardAppBar setAppBar(Activity context)
		    {
		        return setAppBar(context, getActivityLabel(context));
		    }
			/**
			 * Sets the app bar title to label. Returns null when context is null or the layout has
			 * no R.id.appbar.
			 */
			private static StandardAppBar setAppBar(Activity context, String label)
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
			 * Returns the activity's manifest label, its class name if the label is null, or null
			 * if the lookup throws.
			 */
			private static String getActivityLabel(Activity context)
		    {
		        String label= null;
		        if(context!=null)
		        {
		            try
		            {
		                PackageManager pm= context.getPackageManager();
		                ActivityInfo ai= context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
		                CharSequence cs= ai.loadLabel(pm);
		                label= (cs!=null) ? cs.toString() : ai.name;
		            }
		            catch(NameNotFoundException e) {}
		        }
		        return label;
		    }
		    @Override public void onBackPressed(){
			    finish();
			}
		    
		    /**
		     * Loads page 1 of a search. params[0] must already be URL-encoded, since it is pasted
		     * into the query string as is.
		     */
		    private class SearchListView extends AsyncTask<String, Void, String[]> {
		ProgressDialog Dialog = new ProgressDialog(MCO.this);
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		//Show progress while it's loading
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request, so old rows are gone before the new page
			// is added. The list lets go of them until onPostExecute shows the new page.
			items.clear();
			setListAdapter(null);
			Dialog.show();
            Dialog.setMessage("Getting Data...");
            Dialog.setCancelable(true);
            Dialog.setContentView(R.layout.custom_progressdialog);
		}
	      //Get JSON from URL and parse the results	
		@Override
		protected String[] doInBackground(final String... params) {
			searchPage = 1; searchScrollAnchor = 10;
			JSONObject json = JSONfunctions
					.getJSONfromURL("http://service.example/device/knowledge.php?os=android&id=Orders&query="+ params[0] +"&rpp=20&page=1");
				if(json!=null){
				try {
					// Getting the array of items
					jsonArray = json.getJSONArray("android");
					// Looping JSON Array
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject c = jsonArray.getJSONObject(i);
						// Creating Hashmap to put into listview
						map = new HashMap<String, String>();
						map.put("Title", WordUtils.capitalize(c.getString("summary")));
						map.put("Number", c.getString("title") +" - "+ c.getString("descriptions"));
						map.put("Link", c.getString("link"));
						rows.add(map);
					}
				} catch (final JSONException e) {
					Log.e("log_tag", "Error parsing data " + e.toString());
				}
				// errorCode only tells a null response (1) from a received one (0). A JSON error
				// still leaves 0 and keeps any rows added before it.
				errorCode = 0;
				}else{
					errorCode = 1;
				}
				return null;  
			}

	@Override
	protected void onPostExecute(final String[] result) {
		items.addAll(rows);
		SimpleAdapter adapter = new SimpleAdapter(MCO.this, items, R.layout.rsslayout,
				new String[] { "Title", "Number" }, 
				new int[] { R.id.feedtitle, R.id.feedpubdate });
		if(Dialog.isShowing()) {
			Dialog.dismiss();
			Dialog =  null;
		}
		adapter.notifyDataSetChanged();
		setListAdapter(adapter);
		
	super.onPostExecute(result);
		}
	}
	    
	    
//Load More onClick
	

	private class loadMoreSearchListView extends AsyncTask<String, Void, String[]> {
		/**
		 * Loads the next search page of 20 rows and appends it to the current results.
		 */
		ProgressDialog Dialog = new ProgressDialog(MCO.this);
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
//Show progress while it's loading
	@Override
	protected void onPreExecute() {
	super.onPreExecute();
	Dialog.show();
    Dialog.setMessage("Getting Data...");
    Dialog.setCancelable(true);
    Dialog.setContentView(R.layout.custom_progressdialog);
	}
	
	
      //Get JSON from URL and parse the results	
	@Override
	protected String[] doInBackground(final String... params) {
	// Incremented before the URL is built, so the first call fetches page 2 and the next one page
	// 3.
	searchPage ++;
	JSONObject json = JSONfunctions
			.getJSONfromURL("http://service.example/device/knowledge.php?os=android&query="+ params[0] +"&rpp=20&id=Orders&page="+searchPage);
		if(json!=null){
		try {
	// Getting the array of items
	jsonArray = json.getJSONArray("android");
	// Looping JSON Array
	for (int i = 0; i < jsonArray.length(); i++) {
		JSONObject c = jsonArray.getJSONObject(i);
		// Creating Hashmap to put into listview
		map = new HashMap<String, String>();
		map.put("Title", WordUtils.capitalize(c.getString("summary")));
		map.put("Number", c.getString("title") +" - "+ c.getString("descriptions"));
		map.put("Link", c.getString("link"));
		rows.add(map);
		}
			} catch (final JSONException e) {
			Log.e("log_tag", "Error parsing data " + e.toString());
			}
		errorCode = 0;
		}else{
		errorCode = 1;
		}
		return null;
		}

	@Override
	protected void onPostExecute(final String[] result) {
	// A null response shows an alert. Retry, or the next tap, asks for the same search page again.
	if(errorCode == 1){ 
		Dialog.dismiss();
		searchPage --;
		new SweetAlertDialog(MCO.this, SweetAlertDialog.ERROR_TYPE)
        .setTitleText("Oops...")
        .setContentText("Something went wrong!")
        .setConfirmText("Retry")
        .setConfirmClickListener(new OnSweetClickListener() {
            @Override
            public void onClick(final SweetAlertDialog sDialog) {
                sDialog.dismiss();
                new loadMoreSearchListView().execute(encodedQuery);
            }
        })
        .show();
	}else{
	items.addAll(rows);
	SimpleAdapter adapter = new SimpleAdapter(MCO.this, items, R.layout.rsslayout,
	new String[] { "Title", "Number" }, 
	new int[] { R.id.feedtitle, R.id.feedpubdate });
	if(Dialog.isShowing()) {
	        Dialog.dismiss();
	        Dialog =  null;
	}
	
	
	// Same scroll arithmetic as getDataMore, with searchScrollAnchor as the anchor.
	searchScrollAnchor += 10;
	adapter.notifyDataSetChanged();
	setListAdapter(adapter);
	int number =  adapter.getCount() - searchScrollAnchor - 1;
	if (number == -1){
		getListView().setSelection(10 - 1);
	}else{
		getListView().setSelection(searchScrollAnchor + 10 - 1);
	}
	Log.e("log_tag", "Error parsing data "+number);

	super.onPostExecute(result);
		}
	}
	}

		
    	private class JSONParseMore extends AsyncTask<String, String, JSONObject> {
	    	/**
	    	 * Loads the next page of the unfiltered list and appends it through getDataMore.
	    	 */
	    	final ProgressDialog Dialog = new ProgressDialog(MCO.this);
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
   			// Incremented before the request, so the first load-more is page 2.
   			page ++;
   			final JSONParser jParser = new JSONParser();
    		// Getting JSON from URL
    		 final JSONObject json = jParser
    		.getJSONFromUrl("http://service.example/device/knowledge.php?os=android&id=Orders&rpp=20&page="+page);
    		return json;
   		}

   		@Override
   		protected void onPostExecute(final JSONObject json) {
   			Dialog.dismiss();
   			if (json == null) {
   				// The page did not load: the next tap asks for it again.
   				page --;
   				return;
   			}
        	try {
        		// Getting the array of items
        		jsonArray = json.getJSONArray("android");
        		// Looping JSON Array
        		for (int i = 0; i < jsonArray.length(); i++) {
        		final JSONObject c = jsonArray.getJSONObject(i);
        		// Creating Hashmap to put into listview
        		map = new HashMap<String, String>();
        		map.put("Title", WordUtils.capitalize(c.getString("summary")));
        		map.put("Number", c.getString("title") +" - "+ c.getString("descriptions"));
        		map.put("Link", c.getString("link"));
        		items.add(map);
        		
        		}
        			getDataMore();
        		} catch (final JSONException e) {
        			e.printStackTrace();
        			}
        	}
        	}
		
    	//Parse JSON Data
    	   private class JSONParse extends AsyncTask<String, String, JSONObject> {
    		   	/**
    		   	 * Loads page 1 of the unfiltered list, both on create and on pull-to-refresh.
    		   	 */
    		   	final ProgressDialog Dialog = new ProgressDialog(MCO.this);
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
            		// Getting JSON from URL
            		final String url = "http://service.example/device/knowledge.php?&os=android&rpp=20&page=1&id=Orders";
            		 final JSONObject json = jParser
            		.getJSONFromUrl(url);
            		return json;
		
           		}

        @Override
        protected void onPostExecute(final JSONObject json) {
        	Dialog.dismiss();
        	// Ends the pull-to-refresh indicator.
        	pullToRefreshView.onRefreshComplete();
        	if (json == null) {
        		return;
        	}
        	try {
        		// Getting the array of items
        		jsonArray = json.getJSONArray("android");
        		items.clear(); page = 1; scrollAnchor = 10;
        		forward.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View v) {
        				new JSONParseMore().execute();
        			}
        		});
        		// Looping JSON Array
        		for (int i = 0; i < jsonArray.length(); i++) {
        			final JSONObject c = jsonArray.getJSONObject(i);
        		// Creating Hashmap to put into listview
        			map = new HashMap<String, String>();
        			map.put("Title", WordUtils.capitalize(c.getString("summary")));
        			map.put("Number", c.getString("title") +" - "+ c.getString("descriptions"));
        			map.put("Link", c.getString("link"));
        			items.add(map);
        		}
        			// The adapter is set only after the whole page has been read into items.
        			getData();
        		} catch (final JSONException e) {
        			e.printStackTrace();
        		}	    
        }
    	}

}
