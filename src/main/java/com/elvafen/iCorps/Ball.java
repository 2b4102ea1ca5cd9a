/*
 * Lists ceremonial songs fetched as JSON, then downloads and plays the one the user taps.
 * JSONParse fills rows with an instruction row followed by one row per song, and getData binds
 * those rows to the list. A tap calls play, which stores the file path and song name in the
 * default shared preferences, downloads the file with a progress dialog if it is missing, and
 * hands the path to DoPlay. DoPlay uses the static MediaPlayer, which is shared with the app bar's
 * stop action. The app bar's add action opens a form through the static add method, and
 * SubmitAddForm posts the form's email and body in the background. The static mAct, addDialog,
 * body and email fields connect the form's dialog to that task.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ball extends ListActivity 
{
	/**
	 * Id passed to showDialog and dismissDialog and matched in onCreateDialog to build the
	 * download progress dialog.
	 */
	private static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	/**
	 * Backing data for the list: each map has a "Name" shown in the row and a "Link" used as the
	 * file name to download; index 0 is the instruction row.
	 */
	private final ArrayList<HashMap<String, String>> rows= 
			new ArrayList<HashMap<String, String>>();
	String URL;
	/**
	 * Static preferences instance; play stores "song" (full path) and "songName" here, and the
	 * download task reads them back from it.
	 */
	private static SharedPreferences preferences;
	private ProgressDialog mProgressDialog;
	
	private File songFile;
	private AsyncTask<String, String, String> downloadTask;
	private JSONParse loading;
	String Storage;
	Dialog dialog;
	HashMap<String, String> map;
	JSONArray jsonArray = null;
	private static Dialog addDialog;
	private static BootstrapEditText email,body;
	/**
	 * Set in onCreate so the static add method and SubmitAddForm have an activity context for
	 * their dialogs.
	 */
	private static Activity mAct;
	static EditText sub;
	static String line;
	/**
	 * Static so the static setAppBar listener can stop playback; it is created in onCreate before
	 * the app bar is set up.
	 */
	private static MediaPlayer mediaPlayer;
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
	    setContentView(R.layout.plain_list);
       	mediaPlayer = new MediaPlayer();
		Ball.setAppBar(this, "Ceremonial Music");
		// Placeholder dialog that add replaces with the form dialog.
		addDialog = new ProgressDialog(this);
		mAct = this;
		TextView top = (TextView) findViewById(R.id.text1);
		TextView bottom = (TextView) findViewById(R.id.text2);
		top.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
	    (loading = new JSONParse()).execute();
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		@SuppressWarnings("unchecked")
		 HashMap<String, String> obj = (HashMap<String, String>) l.getItemAtPosition(position);
		 // Position 0 is the instruction row, whose Link is empty, so tapping it plays nothing.
		 if(position != 0)
		 {
			 play(obj.get("Link"));
		 }
	}
	

	@Override
	protected Dialog onCreateDialog(int id) {
	  Dialog dialog;
	  switch (id) {
	  case DIALOG_DOWNLOAD_PROGRESS:
	    mProgressDialog = new ProgressDialog(this);
	    mProgressDialog.setMessage("Downloading file..");
	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    mProgressDialog.setCancelable(false);
	    mProgressDialog.show();
	    dialog = mProgressDialog;
	    break;
	  default:
	    dialog = null;
	  }
	  return dialog;
	}
	
	/**
	 * Resolves the tapped name to a file in the download folder, records the path and name in
	 * preferences, and then either plays the local copy or downloads it first.
	 */
	private void play(String name)
    {
    	String file = Constants.DLpath() + name;
    	// Names come from the server, so one such as "../x.mp3" resolves outside the download
    	// folder and is ignored.
    	if (!isInDownloadFolder(Constants.DLpath(), file))
    	{
    		return;
    	}
    	// Writes through apply, but the values are visible in memory at once, so the download task
    	// below reads the new path and name.
    	preferences = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putString("song", file);
        prefEditor.putString("songName", name);
        prefEditor.apply();
    	
    	 songFile = new File(file);
 // File existence decides between download and direct playback; a later tap on the same song plays
 // the saved file.
 if (!songFile.exists()) {
  downloadTask = new AsyncTask<String, String, String>() {

   @Override
   protected void onPreExecute() {
    super.onPreExecute();
    showDialog(DIALOG_DOWNLOAD_PROGRESS);
   }

   @Override
   protected String doInBackground(String... aurl) {
    preferences = PreferenceManager.getDefaultSharedPreferences(Ball.this);
		int count;
	    try {

	        // The remote file name comes from the "songName" preference, not from the argument
	        // passed to execute.
	        URL url = new URL("http://music.example/device/MC_Music/" + preferences.getString("songName", "n/a"));
	        URLConnection conexion = url.openConnection();
	        conexion.connect();
	        // this will be useful so that you can show a tipical 0-100%
	        // progress bar
	        int lenghtOfFile = conexion.getContentLength();

	        // download the file
	        InputStream input = new BufferedInputStream(url.openStream());
	        // Writes straight to the final path taken from the "song" preference.
	        OutputStream output = new FileOutputStream(preferences.getString("song", "n/a"));

	        byte data[] = new byte[1024];

	        long total = 0;

	        // Each 1 KB chunk reports a percentage of the content length; for example, 512000 of
	        // 1024000 bytes gives "50".
	        while ((count = input.read(data)) != -1) {
	            total += count;
	            // publishing the progress....
	            publishProgress(""+(int)((total*100)/lenghtOfFile));
	            output.write(data, 0, count);
	        }

	        output.flush();
	        output.close();
	        input.close();
	    } catch (Exception e) {
	        // On any failure the partial file is deleted, so the existence check in play starts a
	        // fresh download next time instead of playing a truncated file.
	        new File(preferences.getString("song", "n/a")).delete();
	        return e.toString();
	    }
    return null;

   }

   protected void onProgressUpdate(String... progress) {
       // Progress comes back as a string and is parsed to an int for the horizontal dialog.
       mProgressDialog.setProgress(Integer.parseInt(progress[0]));
    }

   @Override
   protected void onPostExecute(String failure) {
    // Clears the task and file references before the dialog closes; any non-null failure string
    // shows an error instead of playing.
    downloadTask = null;
    songFile = null;
    dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
    if (failure != null) {
     new SweetAlertDialog(Ball.this).setTitleText("Error").setContentText("The song could not be downloaded.").show();
     return;
    }
    DoPlay(preferences.getString("song", "n/a"));
   }

  };
  // use the field to start the download
  downloadTask.execute(file);
 } else {
  // use the existing file instead and play it
	  DoPlay(preferences.getString("song", "n/a"));
 }
      }
	
	/**
	 * Checks that path, after canonical resolution, lies inside the download folder. The folder is
	 * the parent of base + "x", so for a base ending in a separator, such as "/sd/music/", the
	 * folder is "/sd/music".
	 */
	private static boolean isInDownloadFolder(String base, String path)
	{
		try {
			File folder = new File(base + "x").getAbsoluteFile().getParentFile();
			String folderPath = folder.getCanonicalPath();
			// The trailing separator keeps a sibling such as "/sd/music2/a" from matching the
			// prefix "/sd/music".
			if (!folderPath.endsWith(File.separator)) {
				folderPath += File.separator;
			}
			// The canonical path resolves ".." segments and links before the prefix comparison,
			// and any IOException counts as outside.
			return new File(path).getAbsoluteFile().getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the list-loading dialog in case the task is still running.
		loading.Dialog.dismiss();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mProgressDialog = null;
	}
 
	
/**
 * Stops any current playback, then resets, sets the source and prepares synchronously before
 * starting; errors are printed and playback is skipped.
 */
private void DoPlay(String path) 
    {
    	 try {
    			     // Stop any song that is already playing before loading the new one
    			     if (mediaPlayer.isPlaying()) 
    			     {
    			 	mediaPlayer.stop();
    			     }
    			     // reset returns the player to its idle state, which setDataSource requires
    			     // whether or not a song was loaded before.
    			     mediaPlayer.reset();
    			     mediaPlayer.setDataSource(path);
    			     mediaPlayer.prepare();
    			     mediaPlayer.start();
    			 	 
    			 } 
    			     catch (IllegalArgumentException e) 
    			     {
    			 	e.printStackTrace();
    			     }
    			     catch (IllegalStateException e) 
    			     {
    			 	e.printStackTrace();
    			     }
    			     catch (IOException e) 
    			     {
    			 	   e.printStackTrace();
    			     } 
	}
	
	
	/**
	 * Binds each row's "Name" value to textView1 of list_text2; it is called once all rows are
	 * added.
	 */
	private void getData() 
	{
		final ListAdapter adapter = new SimpleAdapter(Ball.this, rows, R.layout.list_text2,
				new String[] { "Name" },new int[] { R.id.textView1 });
		setListAdapter(adapter);
	}
	
	  
	  
	  /**
	   * Builds a full-screen, untitled form dialog from the static mAct and stores its two fields
	   * in the static body and email. button2 closes the form, and button1 submits it.
	   */
	  private static void add()
	    {
		   addDialog = new Dialog(mAct, android.R.style.Theme_Light);
		   addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		   addDialog.setContentView( R.layout.reply_popup3);
		   addDialog.setCancelable(true);
		   body = (BootstrapEditText) addDialog.findViewById(R.id.editText1);
		   email = (BootstrapEditText) addDialog.findViewById(R.id.editText2);
		   email.setHint("From: youremail@address.com");
		   TextView txt = (TextView) addDialog.findViewById(R.id.textView1);
		   txt.setText("Add Form");

		   BootstrapButton button2 = (BootstrapButton) addDialog.findViewById(R.id.button2);
		   button2.setOnClickListener(new View.OnClickListener() {
			   @Override
			public void onClick(View v) 
			   {
				   addDialog.dismiss();
			   }});
		   
		    BootstrapButton button1 = (BootstrapButton) addDialog.findViewById(R.id.button1);
			button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A new task is created on every click, so its field initialisers capture the
					// text as typed at that moment.
					new SubmitAddForm().execute();
				}
			});
		   
		  
		   addDialog.show();
	    }
	  
	  /**
	   * Posts the form text in the background and then reports the outcome. The message, email and
	   * lengths are read once when the task is constructed, so add must have set body and email
	   * before then.
	   */
	  static class SubmitAddForm extends AsyncTask<String, String, String> 
	  {
			final ProgressDialog Dialog = new ProgressDialog(mAct);
			final String message = body.getText().toString().trim();
			final String emailText = email.getText().toString().trim();
			final int elength = emailText.length();
			final int mlength = message.length();
			@Override
			protected void onPreExecute() 
			{
			   super.onPreExecute();
			   Dialog.show();
			   Dialog.setMessage("Submitting...");
			   Dialog.setCancelable(false);
			   Dialog.setContentView(R.layout.custom_progressdialog);
			}
		
			@Override
			protected String doInBackground(String... aurl) {
				// The request is sent only when the email matches the pattern and both texts are
				// longer than two characters; otherwise null is returned with no network call, and
				// onPostExecute picks the validation message.
				if (checkEmail(emailText) && mlength > 2 && elength > 2) {
					try {
						// URL-encoding keeps characters such as "&" and "=" in the text from
						// breaking the query string.
						String encodedEmail = URLEncoder.encode(emailText, "UTF-8"); 
						String encodedBody = URLEncoder.encode(message, "UTF-8"); 
						URL oURL = new URL(
								"https://music.example/device/postCadence.php?sub="
										+ encodedEmail + "&body=" + encodedBody);

						URLConnection con = oURL.openConnection();
						BufferedReader in = new BufferedReader(
								new InputStreamReader(con.getInputStream(),
										"UTF-8"));
						// The response is only logged line by line, through the static line field.
						while ((line = in.readLine()) != null) {
							Log.e("Line", line);
						}

					} catch (Exception e) {
						e.printStackTrace();
						// Returning the exception text tells onPostExecute the send failed.
						return e.toString();
					}
				}
				return null;
			}
		 
					      @Override
					      protected void onProgressUpdate(String... progress) 
		                   {
						    	
						   }
			 
					      @Override
					      protected void onPostExecute(String failure) 
		                   {
					    	 Dialog.dismiss();
					    	 String text = "", title = "";
					    	    // Checks run in order: email format, body length, email length,
					    	    // network failure. For example, the body "ok" has 2 characters and
					    	    // gives "Body cannot be left blank." Only success closes the form,
					    	    // so the user can correct the fields after an error.
					    	    if (!checkEmail(emailText))
							    {
									text = "Wrong E-Mail";
									title = "Error";
								} else if (mlength <= 2) 
								{
									title = "Error";
									text = "Body cannot be left blank.";
								} else if (elength <= 2)
								{
									text = "E-Mail cannot be left blank.";
									title = "Error";
								} else if (failure != null)
								{
									text = "Your request could not be sent.";
									title = "Error";
								} else 
								{
									addDialog.dismiss();
									text = "Your request has been successfully sent.";
									title = "Success";
	
							    }
				                new SweetAlertDialog(mAct)
								.setTitleText(title)
								.setContentText(text)
								.show();
					     }}
			
				      /**
				       * Full-string match against the shared email pattern in Constants.
				       */
				      private static boolean checkEmail(String email) 
				      {
							return Constants.EMAIL_ADDRESS_PATTERN.matcher(email).matches();
				      }
	  
	
	  public static StandardAppBar setAppBar( final Activity context )
	    {
	        StandardAppBar result = null;
	        if ( null != context )
	        {
	            final String label = Ball.getActivityLabel( context );
	            result = setAppBar( context, label );
	        }

	        return result;
	    }

	/**
	 * Adds a stop action to the app bar after the title, and adds the form action only when
	 * Constants.haveInternet reports a connection while the bar is being set up.
	 */
	private static StandardAppBar setAppBar( final Activity context, final String label )
	    {
	        StandardAppBar result = null;
	        if ( null != context )
	        {
	            result = ( (StandardAppBar) context.findViewById( R.id.appbar ) );

	            if ( null != result )
	            {
	                final ActionInterfaces.Layout.AppBarLayoutInterface layout = result.beginLayout_2();
	                final ActionInterfaces.Item.ActionItem titleItem = new ActionInterfaces.Item.ActionItem()//
	                        .setIcon( null )//
	                        .setTitle( label );
	                layout.setTitleAction( titleItem );
	                layout.setProgressAction( null );
	                
	                
	                ActionInterfaces.Item.ActionItem action = 
		                    new ActionInterfaces.Item.ActionItem()//
		    	                     .setIcon(R.drawable.ic_action_stop)//
		              		         .setOnActionListener( new ActionInterfaces.Item.ActionItem.OnActionListener()
		              		    {
							          @Override
							          public void onAction( final View view, final ActionInterfaces.Item.ActionItem item )
							          {
							        	  // Stops only an active song, so tapping while idle does
							        	  // nothing.
							        	  if(mediaPlayer.isPlaying())
								      	  {
								      		mediaPlayer.stop();
								      	  }

							          }
		              		      	});
		                layout.addAction( action );
	                
		                if(Constants.haveInternet(context))
		                {	
		                action = 
			                    new ActionInterfaces.Item.ActionItem()//
			    	                     .setIcon(R.drawable.ic_action_new)//
			              		         .setOnActionListener( new ActionInterfaces.Item.ActionItem.OnActionListener()
			              		    {
								          @Override
								          public void onAction( final View view, final ActionInterfaces.Item.ActionItem item )
								          {
								        	// Opens the submission form through the static add,
								        	// which relies on mAct set in onCreate.
								        	Ball.add();			            				        	  
								          }
			              		      	});
			                layout.addAction( action );
		               }
	                
		                layout.endLayout();
		            }
	        }
	        return result;
	    }
	  
	  
	    /**
	     * Reads the manifest label, falling back to the activity class name when loadLabel yields
	     * null, and returns null if the component is not found.
	     */
	    private static String getActivityLabel( final Activity context )
	    {
	        String result = null;
	        if ( null != context )
	        {
	            try
	            {
	                final PackageManager packageManager = context.getPackageManager();
	                final ActivityInfo activityInfo =
	                        context.getPackageManager().getActivityInfo( context.getComponentName(), 0 );
	                final CharSequence resultSequence = activityInfo.loadLabel( packageManager );
	                result = null == resultSequence ? activityInfo.name : resultSequence.toString();
	            }
	            catch ( PackageManager.NameNotFoundException e )
	            {
	            }
	        }
	        return result;
	    }
	    
	   
		 @Override
		  	public void onBackPressed()
		 	{
		    	// Releases the player before finishing, so playback ends when leaving with back.
		    	mediaPlayer.release();
		       	finish();
		    }

		 
		 /**
		  * Fetches the song list and fills rows. Its progress dialog can be cancelled by the user
		  * and is dismissed in onPostExecute and onDestroy.
		  */
		 private class JSONParse extends AsyncTask<String, String, JSONObject> 
		 {
		   final ProgressDialog Dialog = new ProgressDialog(Ball.this);
		    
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
		             String url = "http://music.example/device/knowledge.php?id=Music&os=android"; 
		             // The parser's result goes straight to onPostExecute; a null result leaves
		             // the list empty.
		             return jParser.getJSONFromUrl(url);
		        }


		        @Override
		        protected void onPostExecute(JSONObject json) 
		        {
		           Dialog.dismiss();
		           if (json == null)
		           {
		               return;
		           }
		           
		           try 
		           {

		                // Expects an "android" array whose objects each have "name" and "link"
		                // strings.
		                jsonArray = json.getJSONArray("android");
		          
		                
		        		// The instruction row is added first so it sits at position 0, which
		        		// onListItemClick skips.
		        		map = new HashMap<String, String>();
		        		map.put("Name", "Click on the song you want, after " +
		                		"it finishes downloading it will auto play. " +
		                		"If you wish to play again, it will be saved " +
		                		"to your phone for later use and will play " +
		                		"once you click the name again.\n");
		        		map.put("Link", "");
		        		rows.add(map);
		        		
		                for (int i = 0; i < jsonArray.length(); i++) 
		                {
		                    JSONObject song = jsonArray.getJSONObject(i);
		                    map = new HashMap<String, String>();
				       		// The newlines pad the song name vertically in its row.
				       		map.put("Name", "\n" + song.getString("name") + "\n");
				       		map.put("Link", song.getString("link"));
				       		rows.add(map);
		                }
		                // The adapter is set once, after every song row is added.
		                getData();
		                    
		            } 
		            catch (JSONException e) 
		            {
		                // A malformed entry stops the loop before getData, so no adapter is set
		                // and the list stays empty.
		                e.printStackTrace();
		            }
			  } 
		    } 
}
