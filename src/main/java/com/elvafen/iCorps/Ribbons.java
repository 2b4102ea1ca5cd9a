/*
 * Shows a grid of ribbons read from a cached plist under Constants.DLpath(), and lets the user add
 * or remove each one in a local SQLite table. On create, it parses the cached file when offline;
 * when online, DateCheck reads the server's Last-Modified time into the static serverDate. It then
 * either parses the cache or runs DownloadFileAsync, which stamps the new file with that time
 * before parsing. getPlist fills three parallel lists by position, and ShowGrid binds MyAdapter to
 * them. A grid tap opens showRibbon, which keys its database row on that same position.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import xmlwise.Plist;
import xmlwise.XmlParseException;

public class Ribbons extends Activity {

	/**
	 * Handle used by the add and delete click handlers; showRibbon's finally block closes it
	 * whenever it is non-null.
	 */
	private SQLiteDatabase sampleDB = null;
	/**
	 * Server Last-Modified time in milliseconds, written only by DateCheck and only when nonzero.
	 * Being static, it keeps its value across instances of this activity within the process.
	 */
	private static long serverDate;

	/**
	 * Parallel lists: index i in names, images and infos describes the same plist entry, and i is
	 * also the grid position and the database id.
	 */
	private final ArrayList<String> ribbonNames = new ArrayList<String>();
	private final ArrayList<String> ribbonImages = new ArrayList<String>();
	private final ArrayList<String> ribbonInfos = new ArrayList<String>();


	private final ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private Dialog dialog;

	/**
	 * Copies the bundled asset "myribbons" into the app's database path, creating the parent
	 * directory first because it may not exist on a first run. IOExceptions from opening, reading
	 * or writing are caught here and reported in an alert.
	 */
	private void copyDatabase() throws IOException {

		try{
			InputStream in = getApplicationContext().getAssets().open("myribbons");
			File db = getDatabasePath("myribbons");
			db.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(db);
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// Moves at most 1024 bytes per pass until read reports no more data.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			// Close the streams
			in.close();
			out.close();

		}
		catch (IOException e1)
		{
			// An AlertDialog needs an activity context, hence Ribbons.this rather than the
			// application context.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Ribbons.this);
			alertDialogBuilder
			.setMessage("There was a problem connecting to the server.").setCancelable(false).setTitle("Oops1")
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			alertDialogBuilder.show();
		}



	}

	private void checkDate() {

		// The network check runs on a background thread; its onPostExecute chooses between parsing
		// the cache and downloading.
		new DateCheck().execute();

	}

	/**
	 * Expects a root dictionary whose "Ribbons" key holds an array of dictionaries with "Name",
	 * "Image" and "Info" strings. IO or parse errors are only printed, and the grid is then not
	 * built.
	 */
	private void getPlist() {

		try {
				
				final HashMap<?, ?> plistMap = (HashMap<?, ?>) Plist.load(Constants
					.DLpath()
					+ "ribbons" + ".plist");
				
				@SuppressWarnings("unchecked")
				final ArrayList<?> category = (ArrayList<Object>) plistMap.get(
						"Ribbons");
				final Object[] categoryObj = category.toArray();
				
				// Adding each entry to all three lists in the same pass keeps their indices
				// aligned; a missing key adds null in that slot.
				for (final Object ribbon : categoryObj) {
					
					
					@SuppressWarnings("unchecked")
					final HashMap<Object, ?> subHashMap = (HashMap<Object, ?>) ribbon;
					final String name = (String) subHashMap.get("Name");
					final String image = (String) subHashMap.get("Image");
					final String info = (String) subHashMap.get("Info");
					this.ribbonInfos.add(info);
					this.ribbonImages.add(image);
					this.ribbonNames.add(name);

					}
				
				// The grid is bound only after the lists are filled, because the adapter reads
				// them by position.
				ShowGrid();
				
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (XmlParseException ex) {
			ex.printStackTrace();
		}

	}

	private void ShowGrid(){
		 final GridView gridview = (GridView) findViewById(R.id.gridview);
		 gridview.setBackgroundResource(R.drawable.greybg);
		 gridview.setAdapter(new MyAdapter());
		 gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			    	
			    	    
			    	// The position is used directly as the ribbon index and as the database id.
			    	showRibbon(position);
			    	
			    	
			    }
			});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		
		setContentView(R.layout.gridmain3);

		
		
		setAppBar(this, "Ribbons");
		
		

		// One placeholder covers loading, an empty URI and failure. RGB_565 stores 2 bytes per
		// pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_grid)
		.showImageForEmptyUri(R.drawable.image_grid)
		.showImageOnFail(R.drawable.image_grid)
		
		.cacheInMemory(false)
		.cacheOnDisk(false)
		.bitmapConfig(Bitmap.Config.RGB_565)
		
		.build();
		
		
		final File file = new File( Constants.DLpath() + "ribbons" + ".plist");
		

		// Three outcomes: cached file and offline parses the cache; online always checks the date
		// first; offline with no cache loads nothing, so the grid stays empty.
		if( file.exists() && !Constants.haveInternet(getBaseContext()))
    		{

    			getPlist();
    		}

    		else
    		if (Constants.haveInternet(getBaseContext()))
    		{

    			checkDate();

    		}
		
		
		
		// Copied only when absent, so rows the user saved persist between launches. This runs
		// synchronously on the UI thread, so it finishes before any grid tap can query the table.
		final File database = getDatabasePath("myribbons");

		if( !database.exists() ) {

			try {
				copyDatabase();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Builds a full-screen popup for the entry at position. The button becomes delete or add
	 * depending on whether the table already holds a row with that id.
	 */
	private void showRibbon(final int position)
	{		
		
		dialog = new Dialog(Ribbons.this, R.style.CustomDialogTheme2);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ribbons_popup);
		dialog.setCancelable(true);
		
		
		
		final TextView ribbonInfo = (TextView) dialog.findViewById(R.id.textView2);
		final TextView ribbonName = (TextView) dialog.findViewById(R.id.textView1);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		final ImageView ribbonImage = (ImageView) dialog.findViewById(R.id.imageView1);
		ImageButton add = (ImageButton) dialog.findViewById(R.id.imageButton1);
		
				String imageName = Constants.removeExtension("" + ribbonImages.get(position));
					
					int drawableId = getResources().getIdentifier(imageName, "drawable", "com.elvafen.iCorps");

					imageLoader.displayImage("drawable://" + drawableId, ribbonImage, options);
					ribbonInfo.setText(""+ribbonInfos.get(position));
					ribbonName.setText(""+ribbonNames.get(position));
					
					try {
						final SQLiteDatabase sampleDBs = openOrCreateDatabase("myribbons", SQLiteDatabase.OPEN_READWRITE , null);
						
						// Only the presence of a row matters, so one row is enough.
						final Cursor cs = sampleDBs.rawQuery("SELECT id, name FROM myribbons WHERE id = '" + position + "' LIMIT 1" , null);
						
						startManagingCursor(cs);
						
						// an existing row means the ribbon is already in the user's rack
						if( cs.moveToFirst() ) {
							// Delete removes the row and closes the popup; reopening this ribbon
							// then shows add.
							add.setBackgroundResource(R.drawable.delete);
							add.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {

									sampleDB = openOrCreateDatabase("myribbons", SQLiteDatabase.OPEN_READWRITE , null);
									sampleDB.execSQL("DELETE FROM myribbons WHERE id = '" + position +"'");
									sampleDB.close();
									if( dialog.isShowing() ) {
										dialog.dismiss();
									}
								}
								
						});
						
							
							
						} else {
							// Add stores the position as id and the image string as name, passed
							// as bound arguments.
							add.setBackgroundResource(R.drawable.add);
							add.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									sampleDB = openOrCreateDatabase("myribbons", SQLiteDatabase.OPEN_READWRITE , null);
									sampleDB.execSQL("INSERT INTO myribbons (id, name) VALUES(?, ?)",
											new Object[] { String.valueOf(position), String.valueOf(ribbonImages.get(position)) });
									sampleDB.close();
									if( dialog.isShowing() ) {
										dialog.dismiss();
									}
								}
						});
						}
						
					} catch( SQLiteException e1 ) {
						// On failure the bundled database is copied over the file again; the popup
						// still opens, but its button has no listener.
						Log.e(getClass().getSimpleName(), "Could not create or Open the database");
						runOnUiThread(new Runnable() {
							public void run() {

							}
						});
						try {
							copyDatabase();
						} catch (IOException e3) {
							e3.printStackTrace();
						}
					} finally {
					// Closes the field handle if a click handler set it.
					if( sampleDB != null ) {
						sampleDB.close();
					}
					}
					
					
					
					
					
					
					// Avoids calling show() on a dialog that is already visible.
					if (!dialog.isShowing())
						dialog.show();
			
		
		
		
		

	}

	/**
	 * Uses the activity's manifest label as the title.
	 */
	public static StandardAppBar setAppBar(final Activity context)
	{
		return setAppBar(context, getActivityLabel(context));
	}

	
	/**
	 * Sets the title, clears the progress action and adds a rack icon that opens MyRibbons.
	 * Returns null if the context or the R.id.appbar view is missing, so it must run after
	 * setContentView.
	 */
	private static StandardAppBar setAppBar(final Activity context, final String title)
	{
		if (null == context)
			return null;
		
		StandardAppBar appBar = (StandardAppBar) context.findViewById(R.id.appbar);
		if (null == appBar)
			return null;
		
		ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();
		layout.setProgressAction(null);
		layout.setTitleAction(
		new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title)
		);
		layout.addAction(
		new ActionInterfaces.Item.ActionItem()
		.setIcon(R.drawable.rack)
		.setOnActionListener(new ActionInterfaces.Item.ActionItem.OnActionListener() { 
			@Override
			public void onAction(View view, ActionInterfaces.Item.ActionItem item) {
				Intent myIntent = new Intent(context, MyRibbons.class);
				context.startActivity(myIntent);
				
			}
		})
		);
		layout.endLayout();
		return appBar;
	}

	/**
	 * Falls back to info.name when loadLabel gives null, and returns null when the component is
	 * not found.
	 */
	private static String getActivityLabel(final Activity context)
	{
		if (null == context)
			return null;

		try {
			PackageManager pm = context.getPackageManager();
			ActivityInfo info = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
			CharSequence label = info.loadLabel(pm);
			return (null != label) ? label.toString() : info.name;
		}catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	
	public class MyAdapter extends BaseAdapter {


        /**
         * Re-parses the plist on every call and returns 0 if the file is missing or unparseable.
         * After one getPlist, the count equals the size of the lists.
         */
        public int getCount() {
            int length = 0;
        	try {
        			final HashMap<?, ?> plistMap = (HashMap<?, ?>) Plist.load(Constants
                					.DLpath()
                					+ "ribbons" + ".plist");
                				
                				@SuppressWarnings("unchecked")
                				final ArrayList<?> category = (ArrayList<Object>) plistMap.get(
                						"Ribbons");
                				final Object[] categoryObj = category.toArray();
                				length = categoryObj.length;
                				
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlParseException e) {
						e.printStackTrace();
					}
            return length;
        }

        public Object getItem(int position) {
        	Integer length = 0;
        	try {
    			final HashMap<?, ?> plistMap = (HashMap<?, ?>) Plist.load(Constants
                					.DLpath()
                					+ "ribbons" + ".plist");
                				
                				@SuppressWarnings("unchecked")
                				final ArrayList<?> category = (ArrayList<Object>) plistMap.get(
                						"Ribbons");
                				final Object[] categoryObj = category.toArray();
                				length = categoryObj.length;
                				
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlParseException e) {
						e.printStackTrace();
					}
            return length;
        	

        }

        /**
         * Each item's id is simply its position.
         */
        public long getItemId(int position) {
            return position;
        }

        // inflate or reuse a grid cell for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
        	View grid;
    		// Reuses a recycled cell while scrolling instead of inflating a new one.
    		if( convertView == null ) {
				LayoutInflater inflater = getLayoutInflater();
				grid = inflater.inflate(R.layout.ribbons_grid, parent, false);
				
    		} else {
    			grid = convertView;
    		}
    		
    		ImageView imageView = (ImageView)grid.findViewById(R.id.imagepart);
			TextView textView = (TextView)grid.findViewById(R.id.textpart);
			textView.setTextColor(getResources().getColor(R.color.black));
				String imageName = Constants.removeExtension("" + ribbonImages.get(position));
    		
				// getIdentifier gives 0 for an unknown name; the exception from getDrawable is
				// caught, so the cell still gets its text.
				int drawableId = getResources().getIdentifier(imageName, "drawable", "com.elvafen.iCorps");
				
				try {
					imageView.setImageDrawable(getResources().getDrawable(drawableId));											
				} catch (Exception e) {
					e.printStackTrace();
				
				}
			textView.setText(""+ribbonNames.get(position));
    	return grid;

        }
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
     * Back finishes the activity directly.
     */
    public void onBackPressed() {
    	finish();

    }
	
	/**
	 * Downloads aurl[0] over the cached plist with a percentage progress bar, then parses it. A
	 * failed download deletes the partial file and says so.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		
		/**
		 * One dialog per task instance; an AsyncTask can execute only once.
		 */
		final ProgressDialog progressDialog = new ProgressDialog(Ribbons.this);
		
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Loading File..");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			if( !progressDialog.isShowing() ) {
				progressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;
			OutputStream output = null;

			try {

				final URL url = new URL(aurl[0]);

				final URLConnection conexion = url.openConnection();
				
				// connect() is used only to read Content-Length for the percentage; the bytes are
				// read through url.openStream(), a separate connection.
				conexion.connect();
				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				final int lenghtOfFile = conexion.getContentLength();

				// download the file
				final InputStream input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(Constants.DLpath()
						+ "ribbons" + ".plist");

				final byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					
					
					// publishing the progress....
					publishProgress(""+(int)((total*100)/lenghtOfFile));
					output.write(data, 0, count);
				}

				

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				// A download that fails once writing began leaves no partial file to be parsed or
				// stamped as current; one that fails before keeps the cached file.
				if (output != null) {
					new File(Constants.DLpath() + "ribbons" + ".plist").delete();
				}
				return e.toString();
			}
			return null;

		}

		/**
		 * Progress is passed as a string and parsed back to an int.
		 */
		protected void onProgressUpdate(String... progress) {
			 progressDialog.setProgress(Integer.parseInt(progress[0]));
						
		}

		@Override
		protected void onPostExecute(String failure) {
			if( progressDialog.isShowing() ) {
				progressDialog.dismiss();
			}
			if (failure != null) {
				new AlertDialog.Builder(Ribbons.this).setTitle("Oops").setMessage("The ribbons could not be downloaded.")
						.setNegativeButton("OK", null).show();
				return;
			}
			final File plistFile = new File( Constants.DLpath() + "ribbons" + ".plist");
			// This task runs only when lastModified() < serverDate, so serverDate is above 0 here.
			// Stamping the file with it makes the next check compare equal and skip the download.
			plistFile.setLastModified(serverDate);
			getPlist();
			
		}
	}
	
	/**
	 * Reads only the Last-Modified header of the remote plist, then decides whether to download
	 * it.
	 */
	class DateCheck extends AsyncTask<String, String, String> {
		
		  
	     final ProgressDialog pd = new ProgressDialog(Ribbons.this);

	     @Override
	        protected void onPreExecute()
	        {
	     	
	    	 pd.show();
	    	 pd.setMessage("Loading...");
	         pd.setCancelable(false);
	     	 pd.setContentView(R.layout.custom_progressdialog);
	        }
	 

		@Override
		protected String doInBackground(String... params) {
			long date = 0;
			
			
		try {
			// This static setting applies to every HttpURLConnection in the process, so the header
			// comes from this URL's own response rather than from a redirect target.
			HttpURLConnection.setFollowRedirects(false);
	 		
	 		HttpURLConnection urlConn = null;
			try {
				urlConn = (HttpURLConnection) new URL(
				        "http://ribbon-data.example/device/db/ribbons.plist")
				        .openConnection();
				
				urlConn.setReadTimeout(5000);
			} catch (IOException e) {
				e.printStackTrace();
			}
	 		

	 		if (urlConn != null )
	 		{
	 			// getLastModified sends the request and yields 0 when the header is absent; any
	 			// exception is swallowed here.
	 			date = urlConn.getLastModified();
	 		}
	 		 		
	 		// Skipping 0 keeps the earlier serverDate after a failed check.
	 		if( date != 0 )
	 		{
	 			serverDate = date;
	 		}
		} catch (Exception e) {

			}
		return null;
		}

	 
	     @Override
	     protected void onPostExecute(String unused) {
	     	if( pd.isShowing() ) {
	 			pd.dismiss();
	 		}
	         
	    	 // A missing file reports lastModified() as 0. For example, a local time of 1000
	    	 // against a server time of 2000 downloads; if serverDate is 0, the cache is parsed
	    	 // instead.
	    	 final File file = new File( Constants.DLpath() + "ribbons" + ".plist");
	         
	         
	         	// download again only when the server copy is newer than the local one
	         	if( file.lastModified() >= serverDate){
	         		getPlist();

	         	} else {
	         		new DownloadFileAsync().execute("http://ribbon-data.example/device/db/" +"ribbons"+ ".plist");
	         	}
	         

	     	
	     	
	     }
	}


	
	
	
}
