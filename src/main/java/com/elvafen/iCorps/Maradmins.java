package com.elvafen.iCorps;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * List of MarAdmins fetched from a JSON feed, 20 per page. It supports search, footer paging and
 * pull-to-refresh, and every fetch task fills the shared items list.
 */
public class Maradmins extends ListActivity {
	JSONArray jsonArray = null;
	private final ArrayList<HashMap<String, String>> items = new ArrayList<>();
	private BootstrapButton forward;
	private BootstrapEditText search;
	private int page = 1;
	private int scrollAnchor = 10;
	private int searchPage = 1;
	private int searchScrollAnchor = 10;
	private String encodedQuery;
	private PullToRefreshListView pullToRefreshView;
	private int errorCode = 0;

	HashMap<String, String> map;

	private void getData() {
		// A new adapter over the shared items list replaces the previous one. Only Title and Number
		// are bound to the row layout.
		SimpleAdapter simpleAdpt = new SimpleAdapter(this, items, R.layout.rsslayout, new String[] {"Title","Number"},new int[] { R.id.feedtitle,R.id.feedpubdate});
		simpleAdpt.notifyDataSetChanged();
		setListAdapter(simpleAdpt);
	}

	private void search(final String query) {
		try {
			// Encoded because the text goes straight into the query string of the request URL. If
			// encoding fails, encodedQuery keeps its previous value.
			encodedQuery = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		items.clear();
		// After a search, the footer button fetches further pages of the same query. It re-encodes
		// query rather than reading the search box, so edits typed afterwards don't change the
		// query being paged.
		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg1) {
				try {
					encodedQuery = URLEncoder.encode(query, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				new loadMoreSearchListView().execute(encodedQuery);
			}
		});
		new SearchListView().execute(encodedQuery);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maradmin_list);
		setAppBar(this, "MarAdmins");
		search = (BootstrapEditText) findViewById(R.id.EditText01);
		search.setHint("Search by Phase or Word");
		forward = (BootstrapButton) findViewById(R.id.Button01);
		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				items.clear();
				String text = search.getText().toString();
				String query = text.trim();
				search(query);
			}
		});
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Fetch the first page again.
				new JSONParse().execute();
			}
		});
		View footerView = View.inflate(this, R.layout.footer, null);
		// Both layouts use the id Button01, so from here on forward is the footer button. That is
		// why search() rebinds the footer to page through search results instead of the plain
		// list.
		forward = (BootstrapButton) footerView.findViewById(R.id.Button01);
		forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new JSONParseMore().execute();
			}
		});

		// Added before any adapter is set, since older Android versions require footers to be
		// added before setAdapter.
		getListView().addFooterView(footerView, null, false);
		
		new JSONParse().execute();
		
		final ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String description, title;
				@SuppressWarnings("unchecked")
				Map<String, String> o = (Map<String, String>) lv.getItemAtPosition(position);
				description = o.get("Description");
				title = o.get("Number");
				// The description is the dialog body and the number/date string is passed as its
				// title.
				showDescription(description,title);
			}
		});
	}
	
	private void showDescription(String descr, String title) {
		final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme2);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_text);
		dialog.setCancelable(true);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		TextView descriptionView = (TextView) dialog.findViewById(R.id.textView1);
		dialog.setTitle(title);
		descriptionView.setText(descr);
		dialog.show();
	}
	
	private void getDataMore() {
		SimpleAdapter simpleAdpt = new SimpleAdapter(this, items, R.layout.rsslayout, new String[] {"Title","Number"},new int[] { R.id.feedtitle,R.id.feedpubdate});
		scrollAnchor = scrollAnchor + 10;
		simpleAdpt.notifyDataSetChanged();
		setListAdapter(simpleAdpt);
		// With 20 rows per page, the first footer load gives 40 rows and scrollAnchor goes from 10
		// to 20. number is then 40 - 20 - 1 = 19 and the selection moves to row 29. If number is
		// -1, meaning the row count equals scrollAnchor, row 9 is selected.
		int number = simpleAdpt.getCount() - scrollAnchor - 1;
		if (number == -1) {
			getListView().setSelection(9);	
		} else {
			getListView().setSelection(scrollAnchor + 9);
		}
		Log.e("log_tag", "Error parsing data " + number);	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	private class loadMoreSearchListView extends AsyncTask<String, Void, String[]> {
		ProgressDialog Dialog = new ProgressDialog(Maradmins.this);
		final ArrayList<HashMap<String, String>> rows = new ArrayList<>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.show();
			Dialog.setMessage("Getting Data...");
			Dialog.setCancelable(true);
			Dialog.setContentView(R.layout.custom_progressdialog);
		}

		protected String[] doInBackground(String... params) {
			// Incremented before the request, so the first press after a search asks for page 2.
			// Page 1 always comes from SearchListView.
			searchPage = searchPage + 1;
		JSONObject json = JSONfunctions.getJSONfromURL("http://feeds.example/device/maradmins.php?os=android&query=" + params[0] + "&rpp=20&page=" + searchPage);
			try {
				if (json == null)
				{
					errorCode = 1;
				} else {		
					errorCode = 0;
					jsonArray = json.getJSONArray("android");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject c = jsonArray.getJSONObject(i);
						map = new HashMap<>();
						map.put("Title", c.getString("title"));
						// The second list line joins the item number and date with " - ".
						map.put("Number", c.getString("number") + " - " + c.getString("date"));
						// The feed description is HTML. It is flattened to plain text for the
						// popup dialog.
						Spanned unescapedText = Html.fromHtml(c.getString("descriptions"));
						map.put("Description", unescapedText.toString());
						rows.add(map);
					}
				}
			} catch (JSONException e) {
				Log.e("log_tag", "Error parsing data " + e.toString());
				}
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			// errorCode is a shared field set in doInBackground. A null response from the feed
			// sets it to 1: Retry, or the next tap, asks for the same search page again.
			if (errorCode == 1)	{
				Dialog.dismiss();
				searchPage = searchPage - 1;
				new SweetAlertDialog(Maradmins.this, SweetAlertDialog.ERROR_TYPE)
		        .setTitleText("Oops...")
		        .setContentText("Something went wrong!")
		        .setConfirmText("Retry")
		        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
		            @Override
		            public void onClick(SweetAlertDialog sDialog) {
		            	sDialog.dismiss();
		            	new loadMoreSearchListView().execute(encodedQuery);
		            }
		        })
		        .show();
			} else {
				items.addAll(rows);
				SimpleAdapter simpleAdpt = new SimpleAdapter(Maradmins.this, items, R.layout.rsslayout, new String[] {"Title","Number"},new int[] { R.id.feedtitle,R.id.feedpubdate});
				if (Dialog.isShowing())	{
		            Dialog.dismiss();
		            Dialog = null;
				}
				searchScrollAnchor = searchScrollAnchor + 10;
				simpleAdpt.notifyDataSetChanged();
				setListAdapter(simpleAdpt);
				// Same positioning as getDataMore, but it uses its own counter searchScrollAnchor, so
				// plain browsing and search paging keep separate offsets.
				int number = simpleAdpt.getCount() - searchScrollAnchor - 1;
				if (number == -1) {
					getListView().setSelection(9);	
				} else {
					getListView().setSelection(searchScrollAnchor + 9);
				}
				Log.e("log_tag", "Error parsing data " + number);	
				super.onPostExecute(result);
			}
		}
	}
	private class SearchListView extends AsyncTask<String, Void, String[]> {
		ProgressDialog Dialog = new ProgressDialog(Maradmins.this);
		final ArrayList<HashMap<String, String>> rows = new ArrayList<>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared on the UI thread before the background fetch starts, so a new search shows
			// only its own results. The list lets go of the rows until onPostExecute shows them.
			items.clear();
			setListAdapter(null);
			Dialog.show();
			Dialog.setMessage("Getting Data...");
			Dialog.setCancelable(true);
			Dialog.setContentView(R.layout.custom_progressdialog);
		}

		protected String[] doInBackground(String... params) {
			searchPage = 1; searchScrollAnchor = 10;
			JSONObject json = JSONfunctions.getJSONfromURL("http://feeds.example/device/maradmins.php?os=android&query=" + params[0] + "&rpp=20&page=1");
			if (json == null)
			{
				errorCode = 1;
			} else {		
				
				try {
					errorCode = 0;
					jsonArray = json.getJSONArray("android");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject c = jsonArray.getJSONObject(i);
						map = new HashMap<>();
						map.put("Title", c.getString("title"));
						map.put("Number", c.getString("number") + " - " + c.getString("date"));
						Spanned unescapedText = Html.fromHtml(c.getString("descriptions"));
						map.put("Description", unescapedText.toString());
						rows.add(map);
					}
				} catch (JSONException e) {
					Log.e("log_tag", "Error parsing data " + e.toString());
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			items.addAll(rows);
			SimpleAdapter simpleAdpt = new SimpleAdapter(Maradmins.this, items, R.layout.rsslayout, new String[] {"Title","Number"},new int[] { R.id.feedtitle,R.id.feedpubdate});
			if (Dialog.isShowing())	{
	            Dialog.dismiss();
	            // Cleared after dismissal so this task's dialog is not referenced again.
	            Dialog = null;
			}
			simpleAdpt.notifyDataSetChanged();
			setListAdapter(simpleAdpt);
			super.onPostExecute(result);
		}
	}
	private class JSONParseMore extends AsyncTask<String, String, JSONObject> {
		final ProgressDialog Dialog = new ProgressDialog(Maradmins.this);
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
			// The page counter starts at 1, so the first footer press requests page 2 and each later
			// press requests the next page.
			page = page + 1;
			JSONParser jParser = new JSONParser();
			return jParser.getJSONFromUrl("http://feeds.example/device/maradmins.php?os=android&rpp=20&page=" + page);
		}



		@Override
		protected void onPostExecute(JSONObject json) {
			Dialog.dismiss();
			if (json == null) {
				// The page did not load: the next tap asks for it again.
				page = page - 1;
				return;
			}
			try {
				jsonArray = json.getJSONArray("android");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					map = new HashMap<>();
					map.put("Title", c.getString("title"));
					map.put("Number", c.getString("number") + " - " + c.getString("date"));
					Spanned unescapedText = Html.fromHtml(c.getString("descriptions"));
					map.put("Description", unescapedText.toString());
					items.add(map);
				}
				getDataMore();
			} catch (JSONException e) {
				e.printStackTrace();
				}
			}

	}

	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		final ProgressDialog Dialog = new ProgressDialog(Maradmins.this);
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
			String url = "http://feeds.example/device/maradmins.php?os=android&rpp=20&page=1";
			return jParser.getJSONFromUrl(url);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			Dialog.dismiss();
			// JSONParse serves both the initial load and pull-to-refresh. This call ends the
			// refresh indicator in either case.
			pullToRefreshView.onRefreshComplete();
			if (json == null) {
				return;
			}
			try {
				jsonArray = json.getJSONArray("android");
				items.clear(); page = 1; scrollAnchor = 10;
				forward.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new JSONParseMore().execute();
					}
				});
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					map = new HashMap<>();
					map.put("Title", c.getString("title"));
					map.put("Number", c.getString("number") + " - " + c.getString("date"));
					Spanned unescapedText = Html.fromHtml(c.getString("descriptions"));
					map.put("Description", unescapedText.toString());
					items.add(map);
					}
				getData();
			} catch (JSONException e) {
				Timber.e(e,"Maradmins.JSONParse JSONException");
				}
		}
	}

	public static StandardAppBar setAppBar(Activity context)
	{
		return setAppBar(context, getActivityLabel(context));
	}


	/**
	 * Returns null when there is no activity or its layout has no app bar. Otherwise the bar's
	 * title is set to the given title with no icon and no progress action.
	 */
	private static StandardAppBar setAppBar(Activity context, String title)
	{
		if (context == null)
			return null;

		StandardAppBar appBar = (StandardAppBar) context.findViewById(R.id.appbar);
		if (appBar == null)
			return null;

		ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
		layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
		layout.setProgressAction(null);
		layout.endLayout();

		return appBar;
	} // setAppBar()


	private static String getActivityLabel(Activity context)
	{
		String label = null;
		if (context != null)
		{
			// Get activity's configured label
			try {
				PackageManager pm = context.getPackageManager();
				ActivityInfo info = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
				CharSequence labelSeq = info.loadLabel(pm);
				// Falls back to the activity class name when no label loads. label stays null if
				// the component cannot be found.
				label = (labelSeq != null ? labelSeq.toString() : info.name);
			} catch (PackageManager.NameNotFoundException eNNF) { }
		}

		return (label);
	}
	@Override
	public void onBackPressed() {
		// Back closes this activity directly.
		this.finish();
	}
}
