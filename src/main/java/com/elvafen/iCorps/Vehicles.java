/*
 * Loads a list of vehicles from the server in the background, shows their names, and opens a
 * full-screen detail dialog with text and a remote picture when a row is tapped. onCreate starts
 * JSONParse, whose onPostExecute fills rows and calls getData to bind them; a tap reads the row's
 * map back from the adapter. When the device is online the app bar also offers an add form. add
 * builds that form dialog, and its send button starts SubmitAddForm, which checks the address and
 * body, sends them as query parameters and reports the outcome in an alert. The form fields, its
 * dialog and the activity are held in static fields, so add and SubmitAddForm rely on onCreate
 * having set mAct first.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vehicles extends ListActivity {
	
	/**
	 * Filled only by JSONParse.onPostExecute; each map holds "mid", "info" and "name", but the
	 * list shows only "name".
	 */
	private final ArrayList<HashMap<String, String>> rows = new ArrayList<>();
	
	JSONArray jsonArray = null;
	HashMap<String, String> map;
	/**
	 * These static fields are assigned by add and read by SubmitAddForm when that task is
	 * constructed.
	 */
	private static BootstrapEditText email;
	private static BootstrapEditText body;
	private static Dialog addDialog;
	private static Activity mAct;
	static EditText sub;
	/**
	 * Holds the last response line read by SubmitAddForm, which only logs it.
	 */
	static String line;
	static String Storage;
	/** The server's list id, also the bar title, and the prefix of its pictures; Weapons sets its own. */
	String kind = "Vehicles";
	/**
	 * The picture file is picture plus the 1-based row number plus ".jpg"; for example, row index
	 * 2 gives "v3.jpg".
	 */
	String picture = "v";
	private Intent myIntent;
	/**
	 * Kept so that onDestroy can dismiss the loading task's progress dialog.
	 */
	private JSONParse loading;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.plain_list);
        
        final TextView top 	  	 = (TextView) findViewById(R.id.text1);
        final TextView bottom 	 = (TextView) findViewById(R.id.text2);
        
        top.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
		
		setAppBar(Vehicles.this, kind);
		mAct = this;
		
		// addDialog starts out as a progress dialog here, and add later replaces it with the form
		// dialog.
		addDialog = new ProgressDialog(this);
		
		(loading = new JSONParse()).execute();
		 
	}
	
	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		/**
		 * This dialog is built when the task is constructed and uses mAct, so onCreate must set
		 * mAct before it creates JSONParse.
		 */
		final ProgressDialog Dialog = new ProgressDialog(mAct);
		
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        Dialog.show();
	        Dialog.setMessage("Getting Data...");
	        // Because the dialog is cancelable, the user can dismiss the spinner while the request
	        // keeps running.
	        Dialog.setCancelable(true);
	        Dialog.setContentView(R.layout.custom_progressdialog);
	    }
	 
	    @Override
	    protected JSONObject doInBackground(String... args) {
	        JSONParser jParser = new JSONParser();
	        // The value of kind chooses which list the server returns. The request runs off the
	        // main thread.
	        String url = "http://app.example/device/knowledge.php?id=" + kind + "&os=android";
	        JSONObject json = jParser.getJSONFromUrl(url);
	        return json;
	    }
	    @Override
	    protected void onPostExecute(JSONObject json) {
	        Dialog.dismiss();
	        // A null result leaves the list empty and shows no message.
	        if (json == null) {
	            return;
	        }
	        try {
	            jsonArray = json.getJSONArray("android");
	            // Every element needs "mid", "info" and "name". A missing key throws
	            // JSONException, which stops the loop and skips getData, so no rows appear even if
	            // earlier elements parsed.
	            for(int i = 0; i < jsonArray.length(); i++){
	                JSONObject c = jsonArray.getJSONObject(i);
	                map = new HashMap<>();
	                map.put("mid", c.getString("mid"));
                    map.put("info", c.getString("info"));
	                // The name gets a newline on each side, and the same padded text later becomes
	                // the dialog title.
	                map.put("name", "\n" + c.getString("name") +"\n");
	                rows.add(map);
	            }
                getData();
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	     }
	}
	 
	private void getData(){
	    // Binds only the "name" value of each map to textView1 in list_text2.
	    ListAdapter adapter = new SimpleAdapter(Vehicles.this, rows, R.layout.list_text2, new String[] { "name" }, new int[] { R.id.textView1 });
		setListAdapter(adapter);
	}

    private static void add() {
        // Builds a new full-screen form dialog each time, replacing the earlier addDialog.
        addDialog = new Dialog(mAct, android.R.style.Theme_Light);
        addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addDialog.setContentView(R.layout.reply_popup3);
        addDialog.setCancelable(true);

        body = (BootstrapEditText) addDialog.findViewById(R.id.editText1);
        email = (BootstrapEditText) addDialog.findViewById(R.id.editText2);
        email.setHint("From: youremail@address.com");
        TextView title = (TextView) addDialog.findViewById(R.id.textView1);
        title.setText("Add Form");

        BootstrapButton button2 = (BootstrapButton) addDialog.findViewById(R.id.button2);
        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addDialog.dismiss();
            }
        });
        BootstrapButton button1 = (BootstrapButton) addDialog.findViewById(R.id.button1);
        button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new task, and that task's field initialisers read body and
                // email at that moment.
                new SubmitAddForm().execute();
            }
        });
        addDialog.show();
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    super.onListItemClick(l, v, position, id);
	    // SimpleAdapter.getItem returns the row's map, hence the cast. getItemId equals the
	    // position, so imageid is position + 1; for example, the first row gives "1".
	    map = (HashMap<String, String>) getListAdapter().getItem(position);
        final Long imageid = getListAdapter().getItemId(position) + 1;
        String imageids = imageid.toString();
        showItems(imageids, map.get("name"), map.get("info"));
	}

    private void showItems(final String id, final String name, final String info) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.popup_item);
        dialog.setCancelable(true);
        // Stretches the dialog to fill the screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        TextView title = (TextView) dialog.findViewById(R.id.textView2);
        TextView popup = (TextView) dialog.findViewById(R.id.textView1);

        ImageView image = (ImageView) dialog.findViewById(R.id.imageView1);

        title.setText(name);
        popup.setText(info);

        // Picasso loads the image asynchronously into the view, and the click handler below builds
        // the same URL for the pager.
        Picasso.with(this)
            .load("http://app.example/device/dimg/" + picture + id + ".jpg")
            .into(image);

        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> urls = new ArrayList<>();
                urls.add("http://app.example/device/dimg/" + picture + id + ".jpg");
                String[] imageUrls = urls.toArray(new String[urls.size()]);
                // Opens the pager with a one-image array starting at index 0, and the detail
                // dialog stays open underneath.
                myIntent = new Intent(Vehicles.this, ImagePagerActivity.class);
                myIntent.putExtra(Extra.IMAGES, imageUrls);
                myIntent.putExtra("type", "no");
                myIntent.putExtra("title", name);
                myIntent.putExtra(Extra.IMAGE_POSITION, 0);
                startActivity(myIntent);

            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
	
	static class SubmitAddForm extends AsyncTask<String, String, String> {
		final ProgressDialog Dialog = new ProgressDialog(mAct);
		/**
		 * These initialisers run on the main thread when the task is constructed, so add must
		 * already have set body and email.
		 */
		final String message = body.getText().toString().trim();
		final String emailText = email.getText().toString().trim();
		final int elength = emailText.length();
		final int mlength = message.length();
    
	    @Override
        protected void onPreExecute() {
	        super.onPreExecute();
	        Dialog.show();
	        Dialog.setMessage("Submitting...");
	        Dialog.setCancelable(false);
	        Dialog.setContentView(R.layout.custom_progressdialog);
	    }
               
	    @Override
	    protected String doInBackground(String... aurl) {
	             
	    	// Input that fails these checks skips the network and returns null. onPostExecute
	    	// repeats the same checks to choose the error, so a null result alone does not mean
	    	// success.
	    	if(checkEmail(emailText) && mlength >= 2 && elength >= 2) {
	    		try {
		    		String encodedEmail = URLEncoder.encode(emailText, "UTF-8");
		            String encodedBody = URLEncoder.encode(message, "UTF-8");
		            // Both values are URL-encoded as UTF-8 so that spaces or '&' do not break the
		            // query string.
		            URL oURL = new URL("https://app.example/device/postCadence.php?sub=" + encodedEmail + "&body=" + encodedBody);
		            
		            URLConnection con = oURL.openConnection();
		            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
	       
		            // The response is read to the end only to be logged. An exception at any step
		            // returns its text as the failure marker.
		            while ((line = in.readLine()) != null) {
		            	Log.e("Line", line);
		            }
			    } catch (Exception e) {
			        e.printStackTrace();
			        return e.toString();
			    }
	    	}
            	    	            	            	    	
	    	return null;
	     }

	    @Override
        protected void onProgressUpdate(String... progress) {
	     
	    }

	    @Override
        protected void onPostExecute(String failure) {
	    	Dialog.dismiss();
	    	String text;
	    	String title;
	    	// The checks run in order: address format, body length, address length, then network
	    	// failure. For example, a valid address with a one-character body shows "Body cannot
	    	// be left blank." Only success closes the form, so a failed attempt keeps the typed
	    	// text.
	    	if (!checkEmail(emailText)) {
	        	text = "Wrong E-Mail";
	        	title = "Error";
	        }
	    	else if (mlength < 2) {
	        	text = "Body cannot be left blank.";
	        	title = "Error";
	        }
	        else if (elength < 2) {
	        	text = "E-Mail cannot be left blank.";
	        	title = "Error";
	        }
	        else if (failure != null) {
	        	text = "Your request could not be sent.";
	        	title = "Error";
	        }
	        else {
	        	addDialog.dismiss();
	        	text = "Your request has been successfully sent.";
	        	title = "Success";
	        }
	    	
	    	new SweetAlertDialog(mAct)
			.setTitleText(title)
			.setContentText(text)
			.show();
	    }
	}

    private static boolean checkEmail(String email) {
    	// Requires the whole string to match Constants.EMAIL_ADDRESS_PATTERN.
    	return Constants.EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    public static StandardAppBar setAppBar(final Activity context) {
        return setAppBar(context, getActivityLabel(context));
    }

    private static StandardAppBar setAppBar(final Activity context, final String title) {
        if (context == null)
            return null;

        StandardAppBar appbar = (StandardAppBar) context.findViewById(R.id.appbar);
        if (appbar == null)
            return null;

        ActionInterfaces.Layout.AppBarLayoutInterface layout = appbar.beginLayout_2();

        layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
        // the "add" action is only offered when online
        if (Constants.haveInternet(context)) {
            layout.setProgressAction(null);
            // The action calls the static add, which builds its dialog on mAct.
            layout.addAction(new ActionInterfaces.Item.ActionItem()
                    .setIcon(R.drawable.ic_action_new)
                    .setOnActionListener(new ActionInterfaces.Item.ActionItem.OnActionListener() {
                        @Override
                        public void onAction(View view, ActionInterfaces.Item.ActionItem actionItem) {
                            add();
                        }
                    }));
        }

        layout.endLayout();

        return appbar;
    }

    /**
     * Reads this activity's declared label and falls back to the class name held in ActivityInfo.
     * It returns null for a null context or a component that is not found.
     */
    private static String getActivityLabel(final Activity context) {
        if (context == null)
            return null;

        try {
            PackageManager manager = context.getPackageManager();
            ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);

            CharSequence label = activityInfo.loadLabel(manager);
            return label != null ? label.toString() : activityInfo.name;

        } catch (NameNotFoundException ignored) { }

        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading spinner so it does not outlive the activity. loading is always set
        // in onCreate.
        loading.Dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the screen.
        finish();
    }
}
