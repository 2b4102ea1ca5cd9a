/*
 * Lists knowledge entries fetched as JSON and lets the user open an entry's text full screen or,
 * when online, send a submission through a form. onCreate starts JSONParse, whose onPostExecute
 * fills rows from the response's "android" array and then calls getData to bind them to the list.
 * The app bar's add action opens the form built by add(), and its submit button runs
 * SubmitAddForm. That task validates the fields, sends them as URL query parameters and reports
 * the outcome in an alert. The form, its fields and the activity sit in static fields so the
 * static form task can reach them.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Knowledge extends ListActivity
{
	
	/**
	 * Static so the static add() and SubmitAddForm can reach them; each add() call replaces the
	 * dialog and both field references, and onCreate sets mAct.
	 */
	private  static Dialog addDialog;
	private static Activity mAct;
	private  static BootstrapEditText body;
	private static BootstrapEditText  email;
	/**
	 * Each row holds "name", the list title wrapped in newlines, and "info", the text shown when
	 * the row is tapped.
	 */
	private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	private JSONParse loading;
	/**
	 * Shared by JSONParse while it builds rows and by onListItemClick, which overwrites it with
	 * the tapped row.
	 */
	private HashMap<String, String> map;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_list);
		mAct=this;
		TextView text1=(TextView)findViewById(R.id.text1);
		TextView text2=(TextView)findViewById(R.id.text2);
		text1.setVisibility(View.GONE);
		text2.setVisibility(View.GONE);
		setAppBar(this,"Knowledge");
		(loading = new JSONParse()).execute();

	}

	private void getData() 
	{
		// Instantiating an adapter to store each items
		ListAdapter adapter = new SimpleAdapter(this, rows, R.layout.list_text2,	new String[] { "name" }, 
				new int[] {R.id.textView1});

		// Only the "name" key is bound to textView1; "info" stays in the row map for
		// onListItemClick to read.
		setListAdapter(adapter);
	}
	private static void add()
	{
		// Uses mAct, which onCreate sets; a new dialog is built on every call, and the static
		// fields then point at it.
		addDialog = new Dialog(mAct, android.R.style.Theme_Light);
		addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addDialog.setContentView(R.layout.reply_popup3);
		addDialog.setCancelable(true);
		body = (BootstrapEditText)addDialog.findViewById(R.id.editText1);
		email = (BootstrapEditText)addDialog.findViewById(R.id.editText2);
		email.setHint("From: youremail@address.com");
		TextView title=(TextView)addDialog.findViewById(R.id.textView1);
		title.setText("Add Form");
		BootstrapButton dialogButtonCancel = (BootstrapButton) addDialog.findViewById(R.id.button2);
		dialogButtonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addDialog.dismiss();

			}
		});
		BootstrapButton dialogButtonyes = (BootstrapButton) addDialog.findViewById(R.id.button1);
		dialogButtonyes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// A new task per click: its field initializers read body and email when it is
				// constructed, so it captures the form text as it is at the moment of the click.
				new SubmitAddForm().execute();
			}
		});
		addDialog.show();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		// The SimpleAdapter hands back the row map itself, so both keys written by JSONParse are
		// available here.
		map =(HashMap<String, String>) getListAdapter().getItem(position);
		showItems(map.get("name"),map.get("info"));

	}

	private void showItems(String name,String info)
	{
		final Dialog dialog = new Dialog(this,R.style.CustomDialogTheme2);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_text);
		dialog.setCancelable(true);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		TextView infoView=(TextView)dialog.findViewById(R.id.textView1);
		dialog.setTitle(name);
		infoView.setText(info);
		dialog.show();
	}
	static class SubmitAddForm extends AsyncTask<String, String, String>
	{
		/**
		 * These initializers run on the UI thread at construction and take a trimmed snapshot of
		 * both fields; they depend on add() having set body and email first.
		 */
		final ProgressDialog Dialog=new ProgressDialog(mAct);
		final String message=body.getText().toString().trim();
		final String emailText=email.getText().toString().trim();
		final int elength=emailText.length();
		final int mlength=message.length();

		protected void onPreExecute()
		{
			super.onPreExecute();
			Dialog.show();
			Dialog.setMessage("Submitting...");
			Dialog.setCancelable(false);
			Dialog.setContentView(R.layout.custom_progressdialog);
		}

		protected String doInBackground(String... aurl)
		{

			// A failing check skips the request and returns null; onPostExecute repeats the same
			// checks in the same order to pick the error text. A length under 2 counts as blank,
			// so a one-character entry is rejected too.
			if(!checkEmail(emailText))
			{

			}
			else if(mlength<2)
			{

			}
			else if(elength<2)
			{

			}
			else
			{
				try 
				{   
					// Both values are URL-encoded as UTF-8 so that reserved characters survive as
					// query parameters; for example "a b&c" becomes "a+b%26c".
					String encodedEmail=URLEncoder.encode(emailText, "UTF-8");
					String encodedBody=URLEncoder.encode(message, "UTF-8");
					URL oURL = new URL("https://content-server.example/device/postCadence.php?sub="+encodedEmail+"&body="+encodedBody);
					URLConnection con = oURL.openConnection();
					BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(),"UTF-8"));
					String strLine = null;
					// The response is only logged line by line; the send counts as successful
					// whenever no exception is thrown.
					while ((strLine = in.readLine()) != null) 
					{
						Log.e("Line", strLine);
					}
				} 
				catch (Exception e) 
				{   
					e.printStackTrace();
					// A non-null return tells onPostExecute that the send failed.
					return e.toString();
				}

			}


			return null;

		}

		protected void onProgressUpdate(String... progress)
		{        
		}
		@Override
		protected void onPostExecute(String failure) 
		{
			Dialog.dismiss();
			String tmsg=null;
			String ttitle=null;
			// Field errors are checked before failure because doInBackground returns null for an
			// invalid form, which alone would look like success.
			if(!checkEmail(emailText))
			{
				tmsg="Wrong E-Mail";
				ttitle="Error";

			}
			else if(mlength<2)
			{
				tmsg="Body cannot be left blank.";
				ttitle="Error";
			}
			else if(elength<2)
			{
				tmsg="E-Mail cannot be left blank.";
				ttitle="Error";
			}
			else if(failure!=null)
			{
				tmsg="Your request could not be sent.";
				ttitle="Error";
			}
			else
			{
				// The form is closed only on success, so after any error the user's text remains
				// for correcting and resending.
				addDialog.dismiss();

				tmsg="Your request has been successfully sent.";
				ttitle="Success";

			}

			final SweetAlertDialog sw=new SweetAlertDialog(mAct);
			sw.setTitleText(ttitle).setContentText(tmsg).show();


		}
	}


	
	private static boolean checkEmail(String email)
	{
		return Constants.EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}
	private class JSONParse extends AsyncTask<String, String, JSONObject> 
	{
		/**
		 * Kept as a field so onDestroy can reach it through loading.Dialog.
		 */
		final ProgressDialog Dialog=new ProgressDialog(Knowledge.this);
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			Dialog.show();
			Dialog.setMessage("Getting Data...");
			Dialog.setCancelable(true);
			Dialog.setContentView(R.layout.custom_progressdialog);

		}

		@Override
		protected JSONObject doInBackground(String... args) 
		{
			JSONParser jParser = new JSONParser();
			// Getting JSON from URL
			String url="http://content-server.example/device/knowledge.php?id=Knowledge&os=android";
			JSONObject json = jParser.getJSONFromUrl(url);
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject json) 
		{
			Dialog.dismiss();
			if (json == null)
			{
				// A null result leaves the list empty and shows no message.
				return;
			}

			try 
			{
				// Getting JSON Array from the response
				JSONArray jsonArray = json.getJSONArray("android");

				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject c = jsonArray.getJSONObject(i);

					map = new HashMap<String, String>();

					// putting those values of childs in to the HashMap
					map.put("info", c.getString("info"));
					// The newlines around the name show as blank lines above and below the title
					// in the list row.
					map.put("name", "\n"+c.getString("name")+"\n");

					// adding HashList to ArrayList
					rows.add(map);
				}
				// Reached only after every entry is added; a JSONException part-way through skips
				// this call, so no rows are shown.
				getData();
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public static StandardAppBar setAppBar(Activity activity) {
		return activity == null ? null : setAppBar(activity, getActivityLabel(activity));
	}

	private static StandardAppBar setAppBar(Activity activity,String label) {
		if(activity == null) return null;
		StandardAppBar appBar_ = (StandardAppBar) activity.findViewById(R.id.appbar);
		if(appBar_ == null) {
			return null;
		}
		ActionInterfaces.Layout.AppBarLayoutInterface appBarLayout = appBar_.beginLayout_2();
		appBarLayout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(label));
		appBarLayout.setProgressAction(null);
		// The add action is included only if Constants.haveInternet reports a connection when the
		// bar is built; later changes in connectivity do not alter it.
		if(Constants.haveInternet(activity))	
			appBarLayout.addAction(new ActionInterfaces.Item.ActionItem().setIcon(R.drawable.ic_action_new).setOnActionListener(new ActionInterfaces.Item.ActionItem.OnActionListener() {

				@Override
				public void onAction(View view,ActionInterfaces.Item.ActionItem action)
				{
					add(); 
					
				}
			}));	
		appBarLayout.endLayout();
		return appBar_;
	}

	private static String getActivityLabel(Activity activity) {
		if(activity == null) return null;
		String activityLable = null;
		try {
			PackageManager pm = activity.getPackageManager();
			ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
			CharSequence lable = activityInfo.loadLabel(pm);
			// Uses the class name when loadLabel gives null; a NameNotFoundException leaves the
			// result null.
			activityLable =  lable != null ? lable.toString() : activityInfo.name;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return activityLable;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Depends on onCreate having assigned loading; dismisses the progress dialog whether or
		// not loading has finished.
		loading.Dialog.dismiss();
	}
	@Override
	public void onBackPressed() {
	finish();
	        }
	}
