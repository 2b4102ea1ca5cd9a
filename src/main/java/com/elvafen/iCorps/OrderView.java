/*
 * Shows one document picked by the intent extras "title", "type" and "keyLink", and lets the user
 * bookmark it or have it e-mailed. onCreate copies a bundled "favorites" database on first run and
 * checks it to set the bookmark button. It then builds a local file path under Constants.DLpath()
 * and stores it in shared preferences under "Storage". An existing file is opened in an external
 * PDF viewer. With no network a bundled page is shown instead; otherwise AddDownloadFileAsync
 * reads "Storage" back, downloads to that path and then opens the viewer. Pressing back clears
 * "Storage".
 */
package com.elvafen.iCorps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;

public class OrderView extends Activity {

   /**
    * Dialog ids for showDialog; onCreateDialog switches on them, and DIALOG_TEXT_ENTRY below is
    * the second id.
    */
   private static final int DIALOG_DOWNLOAD_PROGRESS = 0;
   /**
    * Bundled asset pages are loaded into the WebView from this prefix, using the three page names
    * below.
    */
   private static final String BASE_URL = "file:///android_asset/html/";
   private static final String NO_CONNECTION_PAGE = "noconnection.html";
   private static final String OPEN_IN_APPLICATION = "application.html";
   private static final String ERROR_PAGE = "error.html";
   private WebView mWebView;
   private ProgressDialog mProgressDialog;
   /**
    * Local copy of the document: Constants.DLpath() plus the link's file name, with spaces written
    * as %20.
    */
   private File place = null;
   private String documentTitle;
   private String type;
   private String link;
   private String state;
   private SQLiteDatabase sampleDB = null;
   private ImageButton bookmarkButton;
   private SharedPreferences preferences;
   String Storage;
   private static final int DIALOG_TEXT_ENTRY = 7;
   private EditText emailInput;
   private String fileName;
   /**
    * Body of the server's reply to the e-mail request, or "0" if the request threw; written on a
    * background thread.
    */
   String sendReply;

   /**
    * Seeds the app database path with the prebuilt "favorites" asset, so that later
    * openOrCreateDatabase calls find the favorites table rather than an empty file.
    */
   private void copyDatabase() {
      InputStream mInput;
      try {
         mInput = this.getApplicationContext().getAssets().open("favorites");

         // Open the empty db as the output stream
         File db = getDatabasePath("favorites");
         // On a first run the databases directory may not exist yet, and FileOutputStream would
         // fail without it.
         db.getParentFile().mkdirs();
         OutputStream mOutput = new FileOutputStream(db);

         // transfer bytes from the inputfile to the outputfile
         byte[] buffer = new byte[1024];
         int length;
         // read returns -1 at end of stream, so the copy stops once the whole asset is written.
         while ((length = mInput.read(buffer)) > 0) {
            mOutput.write(buffer, 0, length);
         }

         // Close the streams
         mInput.close();
         mOutput.close();
      } catch (IOException e) {
         // Any IOException while opening or copying ends the copy and only shows this dialog.
         final AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setMessage("There was a problem connecting to the server.")
                 .setCancelable(false)
                 .setTitle("Oops1")
                 .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                    }
                 });
         builder.show();
      }
   }

   /**
    * The Activity calls this the first time showDialog is used with an id and reuses the returned
    * dialog afterwards, so emailInput is bound once and kept. Any other id yields null.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      // The send request below needs the type with its spaces removed, so it is read from the
      // extras again here.
      type = getIntent().getExtras().getString("type");
      switch (id) {
         //Download file dialog
         case DIALOG_DOWNLOAD_PROGRESS:
            mProgressDialog = new ProgressDialog(this);

            mProgressDialog.setMessage("Downloading file..");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);

            // The progress dialog is shown as soon as it is built, and the Activity shows it again
            // when showDialog returns it.
            mProgressDialog.show();
            return mProgressDialog;

         case DIALOG_TEXT_ENTRY: {
            LayoutInflater factory = LayoutInflater.from(OrderView.this);
            final View textEntryView = factory.inflate(
                    R.layout.alert_dialog_text_entry, null);
            emailInput = (EditText) textEntryView.findViewById(
                    R.id.number_edit);
            return new AlertDialog.Builder(OrderView.this)
                    .setTitle("Send to E-Mail")
                    .setView(textEntryView)
                    .setPositiveButton(
                            "Send",
                            new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog,
                                                   int whichButton) {
                                  // The address is read on the main thread, before the background
                                  // task starts, because views may only be touched from that
                                  // thread.
                                  final String email = emailInput.getText().toString();
                                  // The request runs off the main thread, where network I/O is refused
                                  AsyncTask.execute(new Runnable() {
                                     public void run() {
                                        try {
                                           // Ask the server to e-mail the file to the entered address
                                           URL myURL = new URL("http://files.example/device/sendFile.php?" +
                                                   "name=" + fileName +
                                                   "&type=" + type.replace(" ", "") +
                                                   "&email=" + URLEncoder.encode(email, "UTF-8"));

                                           URLConnection ucon = myURL.openConnection();

                                           InputStream is = ucon.getInputStream();
                                           // The reply is read one byte at a time into a growable
                                           // buffer that starts at 50 bytes.
                                           BufferedInputStream bis = new BufferedInputStream(is);
                                           ByteArrayBuffer baf = new ByteArrayBuffer(50);

                                           int current;
                                           while ((current = bis.read()) != -1) {
                                              baf.append((byte) current);
                                           }
                                           // The bytes are decoded with the platform default
                                           // charset.
                                           sendReply = new String(baf.toByteArray());
                                        } catch (Exception e) {
                                           // Any failure, including a bad URL or a refused
                                           // connection, is recorded as the reply "0".
                                           sendReply = "0";
                                        }
                                     }
                                  });
                               }
                            })
                    .setNegativeButton(
                            "Cancel",
                            new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog,
                                                   int whichButton) {
                               }
                            }).create();
         }
      }
      return null;
   }

   @Override
   @SuppressLint("SetJavaScriptEnabled")
   public void onCreate(Bundle savedInstanceState) {
      // Window features must be requested before setContentView, so these calls come first in
      // onCreate.
      this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
      this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
              Window.PROGRESS_VISIBILITY_ON);
      requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
      setProgressBarIndeterminateVisibility(true);
      super.onCreate(savedInstanceState);

      setContentView(R.layout.orderview);
      File file = getDatabasePath("favorites");
      // The asset is copied only when no database file exists, so favorites already saved are
      // kept.
      if (!file.exists()) this.copyDatabase();

      String title = getIntent().getExtras().getString("title");

      setAppBar(this, title);
      // The button with id back_button acts as the send button and opens the e-mail dialog.
      ImageButton sendButton = (ImageButton) findViewById(R.id.back_button);
      bookmarkButton = (ImageButton) findViewById(R.id.refresh_button);
      mWebView = (WebView) findViewById(R.id.WebView01);


      sendButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {

            // The file name is the last path segment of the link with spaces written as %20. For
            // example ".../My File.pdf" gives "My%20File.pdf", which is the name sent to the
            // server.
            link = getIntent().getExtras().getString("keyLink");
            Uri u = Uri.parse(link);
            File f = new File(u + "");
            fileName = f.getName().replace(" ", "%20");

            showDialog(DIALOG_TEXT_ENTRY);
         }
      });
      documentTitle = getIntent().getExtras().getString("title");
      type = getIntent().getExtras().getString("type");
      link = getIntent().getExtras().getString("keyLink");
      Uri u = Uri.parse(link);
      File f = new File(u + "");
      // place is set here for the bookmark row, then set again further down from the encoded link.
      place = new File(Constants.DLpath() + f.getName().replace(" ", "%20"));

      try {
         {
            SQLiteDatabase sampleDBs = openOrCreateDatabase("favorites", MODE_PRIVATE, null);
            // The title is the key: one matching row means the document is already bookmarked.
            Cursor cs = sampleDBs.rawQuery("SELECT * FROM favorites WHERE name = ? LIMIT 1",
                    new String[]{String.valueOf(documentTitle)});

            // The Activity manages this cursor, so its lifecycle follows the Activity's.
            startManagingCursor(cs);
            // No row: the button shows the not-bookmarked icon, and a click inserts the row and
            // switches the listener to the remove action.
            if (!cs.moveToFirst()) {
               bookmarkButton.setImageResource(R.drawable.ic_action_not_important);
               bookmarkButton.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                     sampleDB = openOrCreateDatabase("favorites", MODE_PRIVATE,
                             null);

                     // link2 holds the local file path, next to the remote link.
                     sampleDB.execSQL("INSERT INTO favorites (name, link, link2, type) VALUES(?, ?, ?, ?)",
                             new Object[]{String.valueOf(documentTitle), String.valueOf(link), String.valueOf(place),
                                     String.valueOf(type)});

                     sampleDB.close();

                     bookmarkButton.setImageResource(R.drawable.ic_action_important);
                     state = "GOOD";
                     // setBookmarkState replaces this listener, so every later click flips between
                     // insert and delete.
                     setBookmarkState(state);

                  }
               });
            } else {
               bookmarkButton.setImageResource(R.drawable.ic_action_important);
               bookmarkButton.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                     sampleDB = openOrCreateDatabase("favorites", MODE_PRIVATE,
                             null);
                     // All rows with this title are removed, not only one.
                     sampleDB.execSQL("DELETE FROM favorites WHERE name = ?",
                             new Object[]{String.valueOf(documentTitle)});

                     sampleDB.close();

                     bookmarkButton.setImageResource(R.drawable.ic_action_important);
                     state = "BAD";
                     setBookmarkState(state);

                  }
               });
            }
         }
      } catch (SQLiteException se) {
         Log.e(getClass().getSimpleName(), "Could not create or Open the database");
      } finally {
         // sampleDB is non-null here only if a click handler has already opened it. The query
         // above used a separate local handle.
         if (sampleDB != null)
            sampleDB.close();
      }


      String encodedLink = getIntent().getExtras().getString("keyLink").replace(" ", "%20");
      File encodedFile = new File(encodedLink);
      place = new File(Constants.DLpath() + encodedFile.getName().replace(" ", "%20"));


      // setup shared preferences
      preferences = PreferenceManager.getDefaultSharedPreferences(this);

      SharedPreferences.Editor prefEditor = preferences.edit();

      // The download task and its post-execute step read the target path from this key rather than
      // from a field. onBackPressed sets it to null again.
      prefEditor.putString("Storage", Constants.DLpath() + encodedFile.getName().replace(" ", "%20"));
      prefEditor.apply();
      // A copy already on disk is opened at once, with no download and no network check.
      if (place.exists() == true) {
         // FileProvider gives the viewer a content URI for the private file. The authority string
         // has to match a provider declared for the app, or getUriForFile throws.
         Uri path = FileProvider.getUriForFile(this, "com.elvafen.iCorps.provider", place);
         Intent intent = new Intent(Intent.ACTION_VIEW);
         intent.setDataAndType(path, "application/pdf");
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         // The read grant lets the receiving viewer open the content URI.
         intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


         try {
            startActivity(intent);
         } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No Application Available to view this file.", Toast.LENGTH_SHORT).show();

         }

         // The WebView shows the "open in application" page whether or not a viewer started.
         mWebView.loadUrl(BASE_URL + OPEN_IN_APPLICATION);
      } else if (!Constants.haveInternet(getBaseContext())) {
         // With no copy on disk and no connection, the main layout is hidden and only the
         // no-connection page is shown.
         LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
         mainLayout.setVisibility(View.GONE);
         mWebView.loadUrl(BASE_URL + NO_CONNECTION_PAGE);
      } else {


         // The encoded link is both the download URL and the source of the name already stored
         // under "Storage".
         new AddDownloadFileAsync().execute(encodedLink);
      }


   }

   /**
    * Downloads the URL passed to execute into the path stored under "Storage". doInBackground
    * returns null on success or the exception text on failure, and onPostExecute branches on that.
    */
   private class AddDownloadFileAsync extends AsyncTask<String, Integer, String> {
      /**
       * Passed as the default to getString, so a missing "Storage" key gives a null path.
       */
      String Storage = null;

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         // Runs on the UI thread before the download starts; this creates and shows the progress
         // dialog through onCreateDialog.
         showDialog(DIALOG_DOWNLOAD_PROGRESS);
      }

      @Override
      protected String doInBackground(String... sUrl) {
         try {
            URL url = new URL(sUrl[0]);
            // This connection is used only to read the content length; url.openStream below opens
            // a second connection for the body.
            URLConnection connection = url.openConnection();
            connection.connect();

            int fileLength = connection.getContentLength();

            InputStream input = new BufferedInputStream(url.openStream());
            preferences = PreferenceManager.getDefaultSharedPreferences(OrderView.this);
            // The output file's name comes from shared preferences, written by onCreate before
            // execute.
            OutputStream output = new FileOutputStream(preferences.getString("Storage", Storage));

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
               total += count;

               // The percentage is bytes so far times 100 over the reported length. For example
               // 512000 of 1024000 gives 50. total is a long so that total*100 cannot overflow an
               // int.
               publishProgress((int) (total * 100 / fileLength));

               output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

         } catch (Exception e) {
            // A failed download leaves no partial file to be opened now or found on the next visit
            new File(preferences.getString("Storage", Storage)).delete();
            // A non-null result is the failure signal for onPostExecute.
            return e.toString();
         }
         return null;

      }

      @Override
      protected void onProgressUpdate(Integer... progress) {
         super.onProgressUpdate(progress);
         // Runs on the UI thread, so the dialog can be updated here.
         mProgressDialog.setProgress(progress[0]);
      }

      @Override
      protected void onPostExecute(String failure) {
         // The dialog is dismissed first so that it closes on both success and failure.
         dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
         if (failure != null) {
            mWebView.loadUrl(BASE_URL + ERROR_PAGE);
            return;
         }
         preferences = PreferenceManager.getDefaultSharedPreferences(OrderView.this);
         // The same "Storage" path that doInBackground wrote to.
         File f = new File(preferences.getString("Storage", Storage));
         Uri path = FileProvider.getUriForFile(OrderView.this, "com.elvafen.iCorps.provider", f);
         Intent intent = new Intent(Intent.ACTION_VIEW);
         intent.setDataAndType(path, "application/pdf");
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

         try {
            startActivity(intent);

         } catch (ActivityNotFoundException e) {
            Toast.makeText(OrderView.this, "No Application Available to view this file.", Toast.LENGTH_SHORT).show();

         }
         // As in onCreate, the WebView shows the application page after handing the file to a
         // viewer.
         mWebView.loadUrl(BASE_URL + OPEN_IN_APPLICATION);

      }
   }

   /**
    * This method sets the app bar for this activity.
    *
    * @param context This is the context for the current activity.
    * @return The function will return the standard app bar.
    */
   public static StandardAppBar setAppBar(Activity context) {
      // Uses the label the package manager reports for this activity as the title.
      return setAppBar(context, getActivityLabel(context));
   }

   /**
    * This method sets the app bar for this activity.
    *
    * @param context This is the context for the current activity.
    * @param title   This is the Title that will be set for the action bar.
    * @return The function will return the standard app bar.
    */
   private static StandardAppBar setAppBar(Activity context, String title) {
      // Returns null when the context is null or the layout has no view with id appbar. Otherwise
      // it lays out the bar with a title item and no progress action.
      StandardAppBar appbar = null;
      if (context == null) {
         appbar = null;
      } else {
         appbar = (StandardAppBar) context.findViewById(R.id.appbar);
         if (appbar == null) {
            appbar = null;
         } else {
            // Action Bar Layout Interface
            ActionInterfaces.Layout.AppBarLayoutInterface ablayout = appbar.beginLayout_2();
            // Set the title and progress action items
            ablayout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null)
                    .setTitle(title));
            ablayout.setProgressAction(null);

            // Compile the layout
            ablayout.endLayout();
         }
      }
      return appbar;
   }

   /**
    * This function returns the title of an activity.
    *
    * @param context This is the context for the current activity.
    * @return This function will return the title/label of the Activity parameter sent.
    */
   private static String getActivityLabel(Activity context) {

      // Gives the activity's loaded label, falls back to its class name, and returns null if the
      // package manager cannot find the component.
      String label = null;
      if (context == null) {
         label = null;
      } else {
         // Get Label
         label = null;
         try {
            PackageManager pm = context.getPackageManager();
            ActivityInfo info = context.getPackageManager().getActivityInfo(context.getComponentName(),
                    0);
            CharSequence temp = info.loadLabel(pm);
            label = (temp != null) ? temp.toString() : info.name;
         } catch (PackageManager.NameNotFoundException ex) {
            label = null;
         }
      }
      return label;
   }

   /**
    * Re-reads the extras and rebuilds place from the link's file name as given, with no %20
    * replacement, then rebinds the bookmark button to match newState. Strings other than "BAD" and
    * "GOOD" change nothing.
    */
   private void setBookmarkState(String newState) {
      documentTitle = getIntent().getExtras().getString("title");
      type = getIntent().getExtras().getString("type");
      link = getIntent().getExtras().getString("keyLink");
      Uri u = Uri.parse(link);
      File f = new File(u + "");
      place = new File(Constants.DLpath() + f.getName());

      // "BAD" means not bookmarked: a click inserts the row and calls back in with "GOOD". Each
      // call only installs a new listener, so nothing recurses until the next click.
      if (newState.equals("BAD")) {
         bookmarkButton.setImageResource(R.drawable.ic_action_not_important);
         bookmarkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               sampleDB = openOrCreateDatabase("favorites", MODE_PRIVATE,
                       null);
               sampleDB.execSQL("INSERT INTO favorites (name, link, link2, type) VALUES(?, ?, ?, ?)",
                       new Object[]{String.valueOf(documentTitle), String.valueOf(link), String.valueOf(place),
                               String.valueOf(type)});

               sampleDB.close();

               bookmarkButton.setImageResource(R.drawable.ic_action_important);
               state = "GOOD";
               setBookmarkState(state);

            }
         });
      } else if (newState.equals("GOOD")) {
         // "GOOD" means bookmarked: a click deletes every row with this title and calls back in
         // with "BAD".
         bookmarkButton.setImageResource(R.drawable.ic_action_important);
         bookmarkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               sampleDB = openOrCreateDatabase("favorites", MODE_PRIVATE,
                       null);
               sampleDB.execSQL("DELETE FROM favorites WHERE name = ?",
                       new Object[]{String.valueOf(documentTitle)});

               sampleDB.close();

               bookmarkButton.setImageResource(R.drawable.ic_action_not_important);
               state = "BAD";
               setBookmarkState(state);


            }
         });
      }

   }

   @Override
   public void onBackPressed() {
      // Clearing "Storage" ensures a later download cannot pick up this document's path before
      // onCreate writes a new one.
      preferences = PreferenceManager.getDefaultSharedPreferences(this);

      SharedPreferences.Editor prefEditor = preferences.edit();


      prefEditor.putString("Storage", null);
      prefEditor.apply();
      finish();
   }

}
