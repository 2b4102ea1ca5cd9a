/*
 * Lists saved bookmarks from a local SQLite database and opens the one tapped. If no database file
 * exists yet, onCreate copies the bundled "favorites" asset into the app's database path;
 * loadBookmarks then reads every name from the Favorites table into an ArrayAdapter. A tap looks
 * up the rows with that name and starts OrderView with their link, name and type. sampleDB and c
 * are shared fields: each query reopens them, and finally blocks and onDestroy close them. When a
 * query throws SQLiteException, the bundled copy is written over the database file and the list is
 * reloaded.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Favorites extends ListActivity {

	/**
	 * Concatenated into both SQL statements as the table to read.
	 */
	private final String SAMPLE_TABLE_NAME = "Favorites";
	private SQLiteDatabase sampleDB;
	private Cursor c;
	private LinearLayout rootLayout;
	/** Whether loadBookmarks has already copied the bundled database again after a failed query. */
	private boolean recopied;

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
		if (sampleDB != null) {
			sampleDB.close();
		}
		if (c != null) {
			c.close();
		}
	}

	// Copies the bundled favorites database from assets into the app's databases folder
	private void copyDatabase() throws IOException {

		try {

			InputStream myInput = this.getApplicationContext().getAssets()
					.open("favorites");
			// getDatabasePath names the same file that openOrCreateDatabase("favorites") opens, so
			// the copy becomes the database queried. mkdirs creates the databases folder, which
			// may not exist yet on first launch.
			File outFile = getDatabasePath("favorites");
			outFile.getParentFile().mkdirs();
			// FileOutputStream truncates an existing file, so a recopy replaces any bookmarks
			// stored in it.
			OutputStream myOutput = new FileOutputStream(outFile);
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read returns -1 at end of stream; a zero-length
			// read also ends the loop.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);

			}

			myInput.close();
			myOutput.close();
		} catch (IOException e1) {

			// The IOException is not rethrown. The user sees this alert and the method returns
			// normally, so callers' IOException handlers never run for failures inside this try.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("There was a problem connecting to the server.")
					.setCancelable(false)
					.setTitle("Oops1")
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});

			builder.show();

		}

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.plain_list);
		setAppBar(this, "Bookmarks");

		rootLayout = (LinearLayout) findViewById(R.id.ll1);
		File file = getDatabasePath("favorites");
		// Copies only when no file exists, so a database already on the device, with any bookmarks
		// added later, is kept across launches.
		if (!file.exists()) {
			try {
				copyDatabase();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		loadBookmarks();

	}

	private void loadBookmarks() {

		ArrayList<String> results = new ArrayList<String>();
		String temp_name;

		try {
			// If the copy failed, this creates an empty database. The query below then throws
			// SQLiteException for the missing table, which leads to the recopy in the catch block.
			sampleDB = openOrCreateDatabase("favorites",
					Context.MODE_PRIVATE, null);
			c = sampleDB.rawQuery("SELECT name FROM " + SAMPLE_TABLE_NAME,
					null);

			if (null != c) {
				if (c.moveToFirst()) {

					do {

						// Placeholders are hidden inside the loop, so only a table with at least
						// one row hides them; an empty table leaves them visible.
						TextView text1 = (TextView) findViewById(R.id.text1);
						TextView text2 = (TextView) findViewById(R.id.text2);

						text1.setVisibility(View.GONE);
						text2.setVisibility(View.GONE);

						int name_column_index = c
								.getColumnIndex("name");
						temp_name = c.getString(name_column_index);
						results.add(temp_name);

					} while (c.moveToNext());
				}
			} else {

				// set white background
				rootLayout
						.setBackgroundColor(getResources().getColor(R.color.white));
			}
			c.close();

			// Names stay in query order, so the position passed to onListItemClick maps back to
			// the name shown there.
			setListAdapter(new ArrayAdapter<String>(this, R.layout.list_text,
					results));

		} catch (SQLiteException se) {

			// set white background
			rootLayout
					.setBackgroundColor(getResources().getColor(R.color.white));

			Log.e(getClass().getSimpleName(),
					"Could not create or Open the database");

			// runOnUiThread runs this at once on the UI thread, so the copy and query are retried
			// once only: a query that failed again would recurse without end.
			if (!recopied) runOnUiThread(new Runnable() {
				public void run() {
					try {
						recopied = true;
						copyDatabase();
						loadBookmarks();
					} catch (IOException e) {

						e.printStackTrace();
					}
				}
			});

		} finally {

			if (sampleDB != null)
				sampleDB.close();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		// The clicked row's text is the bookmark name, used as the lookup key.
		Object o = this.getListAdapter().getItem(position);
		String p_name = o.toString();

		try {

			sampleDB = openOrCreateDatabase("favorites",
					Context.MODE_PRIVATE, null);

			// The name is bound as a ? argument, so quotes in a name cannot break the statement.
			String p_query = "SELECT * FROM " + SAMPLE_TABLE_NAME
					+ " WHERE name = ?";
			c = sampleDB.rawQuery(p_query, new String[] { p_name });

			if (null != c) {
				if (c.moveToFirst()) {

					// Starts one OrderView for every matching row, so several bookmarks with the
					// same name open several screens.
					do {

						Intent myIntent = new Intent(Favorites.this,
								OrderView.class);
						// The extras are passed under the keys keyLink, title and type, taken from
						// the link, name and type columns.
						myIntent.putExtra("keyLink", c.getString(c
								.getColumnIndex("link")));
						myIntent.putExtra("title", c.getString(c
								.getColumnIndex("name")));
						myIntent.putExtra("type", c.getString(c
								.getColumnIndex("type")));
						startActivity(myIntent);
					} while (c.moveToNext());
				}
			}

			assert c != null;
			c.close();

		} catch (SQLiteException se) {

			Log.e(getClass().getSimpleName(),
					"Could not create or Open the database");

			// A failed lookup copies the bundled database over the current file and reloads the
			// list.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						copyDatabase();
						loadBookmarks();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});

		} finally {

			if (sampleDB != null)
				sampleDB.close();
		}
	}

	public static StandardAppBar setAppBar(Activity context) {
		// Takes the title from the activity's manifest label; it can return null.
		return setAppBar(context, getActivityLabel(context));
	}

	/**
	 * Returns null when the context or the appbar view is missing. Otherwise it sets only the
	 * title, with no icon or progress action.
	 */
	private static StandardAppBar setAppBar(final Activity context, String title) {
		if (context == null) {
			return null;
		}
		final StandardAppBar appbar = (StandardAppBar) context.findViewById(R.id.appbar);
		if (appbar == null) {
			return null;
		}

		final ActionInterfaces.Layout.AppBarLayoutInterface layout = appbar.beginLayout_2();
		layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
		layout.setProgressAction(null);
		layout.endLayout();

		return appbar;
	}

	/**
	 * Uses the manifest label, falling back to the class name, or null when the activity entry
	 * isn't found.
	 */
	private static String getActivityLabel(final Activity context) {
		if (context == null) {
			return null;
		}
		try {
			final PackageManager pm = context.getPackageManager();
			final ActivityInfo ai = pm.getActivityInfo(context.getComponentName(), 0);
			final CharSequence label = ai.loadLabel(pm);
			return (label == null ? ai.name : label.toString());
		} catch (final PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
