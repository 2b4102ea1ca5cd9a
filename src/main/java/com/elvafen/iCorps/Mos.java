/*
 * Shows a pull-to-refresh list of MOS entries fetched as JSON from a remote endpoint in pages of
 * 20, with a text search that pages its own results. onCreate starts JSONParse for page 1. The
 * footer button then runs JSONParseMore for further unfiltered pages, or loadMoreSearchListView
 * once a search has begun, because search and JSONParse each replace that button's listener. Every
 * task feeds the shared items list, and each successful load builds a new SimpleAdapter over it.
 * Fetches run in doInBackground, while dialogs and adapter changes run in onPreExecute and
 * onPostExecute on the UI thread.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mos extends ListActivity {
		 
    /**
     * Scratch reference for the row being parsed. Every parsing loop assigns a fresh HashMap to
     * it, so rows never share a map, but worker threads write the field as well as the UI thread.
     */
    HashMap<String, String> map;
    private BootstrapEditText search;
    /**
     * Starts as the header search button, then onCreate points it at the footer button. After
     * that, search and JSONParse swap the footer's listener between search paging and unfiltered
     * paging.
     */
    private BootstrapButton forward;
    /**
     * page is the page counter for unfiltered paging and searchPage is the one for
     * search paging. Each task increments its counter before building the URL, so the first extra
     * page requested is page 2.
     */
    private int page = 1;
    /**
     * scrollAnchor and searchScrollAnchor are scroll offsets, not page numbers. Each load grows them by
     * 10.
     */
    private int scrollAnchor = 10;
	private int searchPage = 1;
	private int searchScrollAnchor = 10;
	private PullToRefreshListView pullToRefreshView; 
	/**
	 * Set to 1 when a search fetch returns null and to 0 otherwise, even after a JSONException;
	 * only loadMoreSearchListView reads it.
	 */
	private int errorCode = 0;

	/**
	 * Shared backing list for every adapter built here. Tasks append to it; search,
	 * SearchListView and JSONParse clear it.
	 */
	private final ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	/**
	 * The latest query in URL-encoded form; the retry alert in loadMoreSearchListView uses it
	 * instead of its own parameter.
	 */
	private String encodedQuery;
			/**
			 * Scratch array for the page being parsed, written by all four tasks.
			 */
			JSONArray jsonArray = null;
		
		/**
		 * Binds items to rsslayout: the Number key, filled from the name field, goes to feedtitle,
		 * and the Title key, filled from mos, goes to feedpubdate. Only JSONParse calls this,
		 * after page 1 is parsed.
		 */
		private void getData () {
			final String [] from = new String [] {"Number", "Title"};
			final int [] to = new int [] {R.id.feedtitle, R.id.feedpubdate};
			// A new adapter is built over the same items each time, so the whole list is rebound
			// and the scroll position resets.
			final SimpleAdapter adapter = new SimpleAdapter(Mos.this, items, R.layout.rsslayout, from, to);
			adapter.notifyDataSetChanged();
			Mos.this.setListAdapter(adapter);
			}
		
		/**
		 * Starts a search for a query the header listener has already trimmed: clears the list,
		 * points the footer button at search paging, then loads page 1 through SearchListView.
		 */
		private void search(String query) {
			
            try {
				// URL form encoding lets the text sit in the query string, e.g. "motor t" becomes
				// "motor+t".
				encodedQuery = URLEncoder.encode(query,"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			items.clear();			
			
			// forward is the footer button here, so this replaces its unfiltered-paging listener
			// until JSONParse restores it. Each tap encodes the captured query again and requests
			// the next search page.
			forward.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                  
					try {
						encodedQuery = URLEncoder.encode(query,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                    new loadMoreSearchListView().execute(encodedQuery);
          
                }
            });			
			new SearchListView().execute(encodedQuery);
		}
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);			
			setContentView(R.layout.maradmin_list);
			setAppBar(Mos.this, "MOS List");	

			// The header search field and button; forward is pointed at the footer button further
			// down.
			search = (BootstrapEditText)findViewById(R.id.EditText01);
			forward = (BootstrapButton) findViewById(R.id.Button01);	
		
			// Set while forward still refers to the header button, so this listener stays on the
			// header even after the field is reassigned.
			forward.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					items.clear();
					String text = search.getText().toString();
					// Only the trimmed text is passed to search.
					String query = text.trim();
					search(query);
				}
			});	

			
			pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
			pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				
				
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// JSONParse shows page 1 again in place of the rows. Its onPostExecute
					// ends the refresh indicator.
					new JSONParse().execute();
				}
				
				public void onAfterRefresh() {
					
				}

				public void onBeforeRefresh() {
					
				}

				public void refreshInBackground() {
					
				}
				});

			
			//inflate footer layout from xml
			View footerView = View.inflate(this, R.layout.footer, null);
			// The footer layout uses the same id as the header button, so looking it up in
			// footerView picks the footer's copy; from here on forward means the footer button.
			forward = (BootstrapButton) footerView.findViewById(R.id.Button01);	
			
			forward.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {    
			            new JSONParseMore().execute();             
			        }
			    });
			
			// add the footer below the list
			getListView().addFooterView(footerView);
			
			// Initial unfiltered load of page 1.
			new JSONParse().execute();
		  }
				
		/**
		 * Rebinds the list after an unfiltered page is appended, then scrolls near the new rows.
		 * Example: with 40 rows and scrollAnchor now 20, number is 40 - 20 - 1 = 19, so row 29 is
		 * selected.
		 */
		private void getDataMore () {
			final String [] from = new String [] {"Number", "Title"};
			final int [] to = new int [] {R.id.feedtitle, R.id.feedpubdate};
			final SimpleAdapter adapter = new SimpleAdapter(Mos.this, items, R.layout.rsslayout, from, to);
			// Grows before the offset is computed, so the first extra page works with 20.
			scrollAnchor += 10;
			adapter.notifyDataSetChanged();
			Mos.this.setListAdapter(adapter);
			int number = adapter.getCount() - scrollAnchor - 1;
			// This is true only when the row count equals scrollAnchor, e.g. 20 rows with
			// scrollAnchor 20.
			if (number == - 1) {
				getListView().setSelection(9);
			} else {
				getListView().setSelection ( scrollAnchor + 9 );
			}
			  // Logs the computed offset at error level under the parse-error label; it has no
			  // effect on the list.
			  Log.e("log_tag", "Error parsing data "+number);
		
			}
		

		@Override
		protected void onDestroy() {
			
			super.onDestroy();
		}
		
		  /**
		   * Titles the app bar with the activity's manifest label.
		   */
		  public static StandardAppBar setAppBar( Activity context ) {
		    	return setAppBar( context, getActivityLabel( context ) );
		    }

		    /**
		     * Lays out the view with id appbar with a text-only title and no progress action.
		     * Returns null when the activity or the bar is missing.
		     */
		    private static StandardAppBar setAppBar( Activity context, String title ) {
				if( context == null )
				    return null;
				StandardAppBar appBar = (StandardAppBar)context.findViewById( R.id.appbar );
				if( appBar == null )
				    return null;
				ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
				layout.setTitleAction( new ActionInterfaces.Item.ActionItem() .setIcon( null ).setTitle( title ) );
				layout.setProgressAction( null );
				layout.endLayout();
				return appBar;
			}

		    /**
		     * Reads the activity's label through PackageManager, falls back to the component name
		     * when the label is null, and returns null if the component cannot be found.
		     */
		    private static String getActivityLabel( Activity context ) {
		    	if( context == null )
		    		return null;
		    	
		    	String title = null;
		    	try {
		    		final PackageManager pm = context.getPackageManager();
		    		final ActivityInfo ai = context.getPackageManager().getActivityInfo( context.getComponentName(), 0);
		    		final CharSequence label = ai.loadLabel( pm );
		    		title = label != null ? label.toString() : ai.name;
				} catch( PackageManager.NameNotFoundException e ) {
				}
		    	return title;
		    }
		    @Override
			public void onBackPressed() {
				this.finish();
			}

		

	    /**
	     * Loads page 1 for a query. The list is cleared and let go of before the fetch, and the rows
	     * read on the worker thread are added in onPostExecute. errorCode is set but not checked
	     * here, so a failed fetch shows an empty list.
	     */
	    private class SearchListView extends AsyncTask<String, Void, String[]> {
		 
	        ProgressDialog Dialog = new ProgressDialog(Mos.this);
	        /**
	         * Filled on the worker thread and merged into items only in onPostExecute, so this
	         * task changes items only on the UI thread.
	         */
	        final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	
	        @Override
	        protected void onPreExecute(){
	            super.onPreExecute();
	            items.clear();
	            // Without an adapter the list shows nothing while the fetch runs, instead of an
	            // adapter over the just-cleared items.
	            setListAdapter(null);
	            Dialog.show();
	            Dialog.setMessage("Getting Data...");
	            Dialog.setCancelable(true);
	    		// ProgressDialog builds its own layout when first shown, so the custom layout is
	    		// set after show() to replace it.
	    		Dialog.setContentView(R.layout.custom_progressdialog);
	        }
			@Override
			protected String[] doInBackground(String... params) {
	            // A new search pages its results from page 1 again.
	            searchPage = 1; searchScrollAnchor = 10;
	           
	            // params[0] is already encoded; rpp=20 asks for 20 rows per page.
	            JSONObject json = JSONfunctions.getJSONfromURL("http://data.example/device/knowledge.php?id=MOS&os=android&query="+params[0]+"&rpp=20&page=1");
	            if (json != null) {
				try{
							jsonArray = json.getJSONArray("android");
							for(int i = 0; i < jsonArray.length(); i++){
								JSONObject c =  jsonArray.getJSONObject(i);
								map = new HashMap<String, String>();
								map.put("Title", c.getString("mos"));
								map.put("Number", c.getString("name"));
								rows.add(map);
							}
				}catch(JSONException e){
					Log.e("log_tag", "Error parsing data "+e.toString());
					}
	            // A JSONException still counts as success here, and rows parsed before it are
	            // kept.
	            errorCode = 0;    		
	        } else {
	            errorCode = 1;
	        }
			// The result is unused; the rows travel in the rows field.
			return null;
		}
			
			@Override
	         protected void onPostExecute(String[] result) {
				items.addAll(rows);
				SimpleAdapter adapter = new SimpleAdapter(Mos.this, items, R.layout.rsslayout, new String[] { "Number", "Title" }, new int[] { R.id.feedtitle, R.id.feedpubdate });
				
				if (Dialog.isShowing()){
	                Dialog.dismiss();
	                Dialog = null;
	            }	            
				adapter.notifyDataSetChanged();
				Mos.this.setListAdapter(adapter);
					 super.onPostExecute(result);
				}

			}		
	   
	    
		    /**
		     * Loads the next unfiltered page when the footer button is in unfiltered mode. The
		     * fetch runs on the worker thread, but parsing and appending happen in onPostExecute,
		     * after which getDataMore rebinds the list and scrolls.
		     */
		    private class JSONParseMore extends AsyncTask<String, String, JSONObject> {
		    	final ProgressDialog Dialog = new ProgressDialog(Mos.this);
				@Override
		         protected void onPreExecute() {
					
		             super.onPreExecute();
		             Dialog.show();
					 Dialog.setMessage("Getting Data...");
					 Dialog.setCancelable(true);
					 Dialog.setContentView(R.layout.custom_progressdialog);
				}
				@Override
				protected JSONObject doInBackground(String... args) {
					 page ++;
					JSONParser jParser = new JSONParser();
					JSONObject json;
					json = jParser.getJSONFromUrl("http://data.example/device/knowledge.php?id=MOS&os=android&rpp=20&page="+page);
					return json;
				}
				@Override
		         protected void onPostExecute(JSONObject json) {
		             // Dismissed first, so the dialog closes on every outcome.
		             Dialog.dismiss();
		             if (json == null) {
		                 // The page did not load: the next tap asks for it again.
		                 page --;
		                 return;
		             }
		             try{
		                 jsonArray = json.getJSONArray("android");
		                 for(int i = 0; i < jsonArray.length(); i++){
		                     JSONObject c =  jsonArray.getJSONObject(i);
		                     map = new HashMap<String, String>();
		                     map.put("Title", c.getString("mos"));
		                     map.put("Number", c.getString("name"));
		                     // Rows go straight into items on the UI thread. If a JSONException
		                     // stops the loop, the rows already added stay, page keeps its new
		                     // value, and getDataMore is skipped, so no new adapter is built.
		                     items.add(map);
		                 }
		                 getDataMore();
		             }catch(JSONException e){
		                 e.printStackTrace();
		             }
		         }
		     }     
	    

		    /**
		     * Fetches the next search page. params[0] is the encoded query and searchPage is
		     * the page number.
		     */
		    private class loadMoreSearchListView extends AsyncTask<String, Void, String[]> {
		    	
		        ProgressDialog Dialog = new ProgressDialog(Mos.this);
		        /**
		         * Worker-side buffer, as in SearchListView.
		         */
		        final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		
		        @Override
		        protected void onPreExecute(){
		            super.onPreExecute();
		            Dialog.show();
		            Dialog.setMessage("Getting Data...");
		            Dialog.setCancelable(true);
		    		Dialog.setContentView(R.layout.custom_progressdialog);
		        }
				@Override
				protected String[] doInBackground(String... params) {
		           // Advanced before the fetch; onPostExecute steps it back when the response is
		           // null.
		           searchPage ++;
		           
		           JSONObject json = JSONfunctions.getJSONfromURL("http://data.example/device/knowledge.php?id=MOS&os=android&query="+params[0]+"&rpp=20&page="+searchPage);
					  if (json != null) {
				try{
							jsonArray = json.getJSONArray("android");
							for(int i = 0; i < jsonArray.length(); i++){
								JSONObject c =  jsonArray.getJSONObject(i);
								map = new HashMap<String, String>();
								map.put("Title", c.getString("mos"));
								map.put("Number", c.getString("name"));
								rows.add(map);
							}
				}catch(JSONException e){
					Log.e("log_tag", "Error parsing data "+e.toString());
					}
			// As in SearchListView, only a null response sets errorCode to 1.
			errorCode = 0;    						
		} else {  
		 errorCode = 1;   
		            }
				return null;
			}

				@Override
		         protected void onPostExecute(String[] result) {   
					
					  // On a null response this shows a retry alert. Retry, or the next tap, asks
					  // for the same search page again.
					  if (errorCode == 1 ) {
						  // The dialog is dismissed here but the reference is kept, unlike on
						  // success.
						  Dialog.dismiss();
						  searchPage --;
						  new SweetAlertDialog(Mos.this, SweetAlertDialog.ERROR_TYPE)
		                    .setTitleText("Oops...")
		                    .setContentText("Something went wrong!")
		                		.setConfirmText("Retry")
		                		.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {		
		                		public void onClick(SweetAlertDialog sDialog) {
		                    sDialog.dismiss();              	
		                        // Retries with the encodedQuery field, the latest encoded query,
		                        // rather than this task's params[0].
		                        new loadMoreSearchListView().execute(encodedQuery);
		              			}
		                		})
		                .show();
						  }
					 else { 
					items.addAll(rows);
					SimpleAdapter adapter = new SimpleAdapter(Mos.this, items, R.layout.rsslayout, new String[] { "Number", "Title" }, new int[] { R.id.feedtitle, R.id.feedpubdate });
					
					if (Dialog.isShowing()){
		                Dialog.dismiss();
		                Dialog = null;
		            }
					
					// Same scroll rule as getDataMore, on the search counters. Example: 20 search
					// rows and an empty page 2 leave 20 rows with searchScrollAnchor 20, so number
					// is -1 and row 9 is selected; a full page 2 gives 40 rows, number 19, and row
					// 29 is selected.
					searchScrollAnchor = searchScrollAnchor + 10;
					adapter.notifyDataSetChanged();
					Mos.this.setListAdapter(adapter);
					int number = adapter.getCount() - searchScrollAnchor - 1;
					if (number == - 1) {
						getListView().setSelection(9);
					} else {
						getListView().setSelection ( searchScrollAnchor + 9 );
					}
					  Log.e("log_tag", "Error parsing data "+number);
					 super.onPostExecute(result);
				}
		}
	}
	     
	   
	    /**
	     * Loads page 1 of the unfiltered list at startup and on pull-to-refresh. A successful
	     * parse resets the paging counters and returns the footer button to unfiltered paging,
	     * even after a search.
	     */
	    private class JSONParse extends AsyncTask<String, String, JSONObject> {
	    	final ProgressDialog Dialog = new ProgressDialog(Mos.this);
			@Override
	         protected void onPreExecute() {       
	             super.onPreExecute();
	             Dialog.show();
				 Dialog.setMessage("Getting Data...");
				 Dialog.setCancelable(true);
				 Dialog.setContentView(R.layout.custom_progressdialog);
			}

			@Override
			protected JSONObject doInBackground(String... args) {	
				JSONParser jParser = new JSONParser();
				// get json string from url
				String  url = "http://data.example/device/knowledge.php?id=MOS&os=android&rpp=20&page=1";
				JSONObject json = jParser.getJSONFromUrl(url);
				return json;  				
			}
	 
			@Override
	         protected void onPostExecute(JSONObject json) {
	             Dialog.dismiss();
	             // Ends the pull-to-refresh indicator before the null check, so it stops even when
	             // nothing loads.
	             pullToRefreshView.onRefreshComplete();
	             if (json == null) {
	                 // A failed fetch leaves the current list, counters and footer listener as
	                 // they were.
	                 return;
	             }
	             try{
	                 jsonArray = json.getJSONArray("android");
	                 // Reset only after the android array is found, so a response without it keeps
	                 // the old rows.
	                 items.clear(); page = 1; scrollAnchor = 10;
	                 forward.setOnClickListener(new View.OnClickListener() {
	                     public void onClick(View v) {
	                         new JSONParseMore().execute();
	                     }
	                 });
	                 for(int i = 0; i < jsonArray.length(); i++){
	                     JSONObject c =  jsonArray.getJSONObject(i);
	                     map = new HashMap<String, String>();
	                     map.put("Title", c.getString("mos"));
	                     map.put("Number", c.getString("name"));
	                     items.add(map);
	                 }
	               getData();
	             }catch(JSONException e){
	                 e.printStackTrace();
	             }
	         }
	     }
	    
		}
