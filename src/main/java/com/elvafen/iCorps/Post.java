/*
 * Shows the replies of one forum topic, whose topic id and forum id arrive as intent extras, in a
 * pull-to-refresh list, and lets the user act on them through the server's forum endpoints.
 * LoadDataTask rebuilds the shared replyList from page 1, and loadMoreListView appends the next
 * page; both turn each JSON comment into a string map that a SimpleAdapter with a custom
 * ViewBinder draws. Long-press menus, row taps and app-bar buttons open popups or start small
 * AsyncTasks that reply, edit, delete, ban, send a private message, like or toggle the topic
 * subscription, and several of these end by running LoadDataTask again. Image replies come from
 * the camera or the gallery through onActivityResult, and are then resized, Base64-encoded and
 * posted as a form. The static setAppBar builds the bar and runs itself again after subscription
 * changes, keeping the current star icon in static state.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;
import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem.OnActionListener;
import com.bralavo.widget.adapters.UrlImageAdapter;
import com.bralavo.widget.appbar.StandardAppBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post extends ListActivity implements OnActionListener {

	/**
	 * Shared image options for avatars, attached images and the reply preview: no memory or disk
	 * caching, RGB_565 to use two bytes per pixel, and a grid placeholder when loading fails.
	 */
	private DisplayImageOptions options;
	private PullToRefreshListView pullToRefreshView;
	private AlertDialog.Builder builder;
	/**
	 * Message box of whichever reply, PM, edit or image popup was opened last; the send tasks read
	 * their text from here.
	 */
	private EditText body;
	/**
	 * Popup opened by reply, edit, QuickPm or replyWithImage; the send tasks dismiss it on success
	 * and set it to null.
	 */
	private Dialog dialog;
	private Intent myIntent;
	/**
	 * Static, so one instance is shared by every Post and by the static app-bar code.
	 * PostReplyTask and PostImageReplyTask read it without assigning it, so they rely on an
	 * earlier assignment such as the one in LoadDataTask.
	 */
	private static SharedPreferences preferences;
	/**
	 * Set once state has been saved; from then on onPause and onDestroy leave the image loader
	 * running.
	 */
	private boolean instanceStateSaved;
	/**
	 * Icon id for the subscription star. It is 0 until the first check finishes, and it is static
	 * so a rebuilt bar shows the last known state.
	 */
	private static int actionIconId = 0;
	/**
	 * Last isSubscribed value read from the server. It is static and is overwritten only when a
	 * reply holds entries, so an empty or failed check returns the previous value.
	 */
	private static String subscriptionStatus;
	/**
	 * Rows of the list, one map per reply. LoadDataTask clears it, loadMoreListView appends to it,
	 * and both adapters wrap this same list.
	 */
	private final ArrayList<HashMap<String, String>> replyList = new ArrayList<HashMap<String, String>>();
	AlertDialog alertDialog;
	/**
	 * Last like, delete or ban request; each of these tasks sets the field back to null in
	 * onPostExecute.
	 */
	private static AsyncTask<Void, String, String> actionTask;
	/**
	 * Held statically so the static setAppBar and its listeners can reach them; each task nulls
	 * its own field when it finishes.
	 */
	private static AsyncTask<Void, String, String> subscriptionCheckTask;
	private static AsyncTask<Void, String, String> unsubscribeTask;
	private static AsyncTask<Void, String, String> subscribeTask;
	private static AsyncTask<Void, String, String> editTask;
	String name;
	EditText sub;
	private String avatarUrl = null;
	String myString2 = null;
	/**
	 * 0 after a fetch that returned JSON and 1 when the fetch returned null; the list tasks write
	 * it in doInBackground and read it in onPostExecute.
	 */
	private int errorCode = 0;
	/**
	 * File path of the image being replied with, taken from the gallery query or from the camera
	 * output.
	 */
	private String selectedPath = "";
	UrlImageAdapter.Request request;
	/**
	 * Name of the camera output file in the public Pictures folder. It is set when the camera is
	 * chosen and used again to find, send and delete that file.
	 */
	private static String fileName;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Request codes matched in onActivityResult.
	 */
	private static final int SELECT_IMAGE = 1;
	private static final int CAMERA_PIC_REQUEST = 2;
	/**
	 * Last page loaded; LoadDataTask resets it to 1 and loadMoreListView adds 1 before fetching.
	 */
	private int page = 1;

	/**
	 * Estimates the screen diagonal in inches from pixel counts and physical dpi. For example,
	 * 1080x1920 pixels at 420 dpi gives about 2.57 by 4.57 inches, a 5.24-inch diagonal, so the
	 * result is false.
	 */
	public boolean isTablet() {
		try {
			// Compute screen size
			DisplayMetrics dm = getResources().getDisplayMetrics();
			float screenWidth = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
			// Tablet devices have a screen size of at least 6 inches
			return size >= 6;
		} catch (Throwable t) {
			// Any failure reading the metrics counts as not a tablet.
			return false;
		}
	}

	/**
	 * Turns a Unix time in seconds into text such as "3 minutes ago" by picking the first unit
	 * whose limit exceeds the age and dividing by that unit's size. For an age of 3700 seconds:
	 * 3700 is not below 60 or 3600 but is below 86400, so the result is 3700 / 3600 = 1 followed
	 * by " hours ago".
	 */
	private String timeAgo(int time) {
		// Rows run from smallest to largest. limit is the exclusive upper age for a row and
		// inSeconds its divisor; the last row's limit of 0 makes it the catch-all.
		final Unit[] units = new Unit[] { new Unit(" seconds ago", 60, 1),
				new Unit(" minutes ago", 60 * 60, 60),
				new Unit(" hours ago", 60 * 60 * 24, 60 * 60),
				new Unit(" days ago", 60 * 60 * 24 * 7, 60 * 60 * 24),
				new Unit(" weeks ago", 2629743, 60 * 60 * 24 * 7),
				new Unit(" months ago", 31556926, 2629743),
				new Unit(" years ago", 0, 31556926) };

		// Age in seconds against the device clock; a time in the future gives a negative age.
		final int difference = (int) ((System.currentTimeMillis() / 1000) - time);
		// Ages under 5 seconds, negative ones included, read as "Just now".
		if (difference < 5) {
			return "Just now";
		}
		// The last row's zero limit matches any age, so the loop returns before it can run past
		// the array.
		for (int i = 0; units[i] != null; i++) {
			if (difference < units[i].limit || units[i].limit == 0) {
				// Whole units only: 119 seconds in the minutes row gives 119 / 60 = 1.
				final int newDiff = (int) Math.floor(difference / units[i].inSeconds);
				final String res = newDiff + units[i].name;
				return (res);
			}
		}
		return "";
	}

	/**
	 * Counts lines split on CRLF, CR or LF. split drops trailing empty pieces, so "a\n\n" counts
	 * as 1, and an empty string also counts as 1.
	 */
	private static int countLines(String str) {
		String[] lines = str.split("\r\n|\r|\n");
		return lines.length;
	}

	/**
	 * True when the whole text is some prefix, a percent sign and hex digits, or is exactly two
	 * dots. matches() must cover the full string, so "a%2F" matches but "%2Fz" does not.
	 */
	public boolean isCoded(String text) {
		return text.matches("(.*?)%[0-9a-fA-F]+|\\.\\.");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the screen (list, pull-to-refresh, footer button and row listeners), then starts
		// the first load.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listplaceholder2);

		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.image_grid)
				.cacheInMemory(false)
				.cacheOnDisc(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Empty title; building the bar also starts the subscription check.
		setAppBar(this, "");
		final ListView lv = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());

		lv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				v.showContextMenu();
				return true;
			}
		});
		// Pull To Refresh Code
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// Pulling down reloads from page 1; LoadDataTask's onPostExecute calls onRefreshComplete
		// to hide the indicator.
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						new LoadDataTask().execute();

					}

					public void onBeforeRefresh() {
					}

					public void refreshInBackground() {
					}

					public void onAfterRefresh() {
					}
				});

		// First load; it clears the list and shows a progress dialog that cannot be cancelled.
		new LoadDataTask().execute();

		// Load more items on button click
		View footerView = View.inflate(this, R.layout.footer, null);
		BootstrapButton forward = (BootstrapButton) footerView.findViewById(R.id.Button01);
		// The footer's button fetches the next page into the same list.
		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				new loadMoreListView().execute();
			}
		});

		// Adding Load More button to lisview at bottom
		getListView().addFooterView(footerView);
		
		// A row tap only wires up that row's like counter, username and avatar, so those views
		// respond to their own clicks after the row has been tapped once. Each later tap replaces
		// the listeners.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					final int position, long id) {

				v.requestFocus();

				final TextView likes = (TextView) v.findViewById(R.id.textView4);
				likes.setOnClickListener(new View.OnClickListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View v) {

						Map<String, String> data = (Map<String, String>) lv
								.getItemAtPosition(position);
						String Likes = data.get("likes");
						// Shows the stored count plus one straight away. The map is not changed,
						// so for likes "4" every tap shows "5 ooh-rahs" until the list reloads.
						int likeCount = Integer.parseInt(Likes) + 1;

						likes.setText(Integer.toString(likeCount) + " ooh-rahs");
						
						// Sends the like for this post to the server, reads the response to the
						// end and ignores it, then requests a reload.
						actionTask = new AsyncTask<Void, String, String>() {

							protected void onPreExecute() {

								super.onPreExecute();

							}

							protected String doInBackground(Void... params) {

								String TID = getIntent().getExtras().getString("id");

								try {

									URL oURL = new URL(
											"http://community.example/device/forum.php?id=oorahposts&topic="
													+ TID
													+ "&add=1&posts="
													+ data.get("id"));
									URLConnection con = oURL.openConnection();
									BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
									String response;
									while ((response = in.readLine()) != null) {
									}

									in.close();

									new LoadDataTask()
											.execute();
								} catch (Exception e) {
									e.printStackTrace();
								}

								return null;
							}

							@Override
							protected void onPostExecute(String result) {
								actionTask = null;
							}

						};
						actionTask.execute();

					}
				});
				
				final TextView item = (TextView) v.findViewById(R.id.textView1);
				item.setOnClickListener(new View.OnClickListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View v) {
						
						Map<String, String> data = (Map<String, String>) lv
								.getItemAtPosition(position);

						// The name and the avatar both open the poster's profile, passing the
						// row's user_id as "id".
						Intent previewMessage = new Intent(Post.this,Profile.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", data.get("user_id"));
						
						previewMessage.putExtras(bundle);
						startActivity(previewMessage);

					}
				});
				
				final ImageView image = (ImageView) v.findViewById(R.id.imageView1);
				image.setOnClickListener(new View.OnClickListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View v) {
						
						Map<String, String> data = (Map<String, String>) lv
								.getItemAtPosition(position);

						Intent previewMessage = new Intent(Post.this,Profile.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", data.get("user_id"));
						
						previewMessage.putExtras(bundle);
						startActivity(previewMessage);
						

					}
				});

			}
		});

	}

	/**
	 * Builds the long-press menu from the signed-in user id saved under "userID". Id "6" gets all
	 * five actions, the author of the row gets only EDIT, and anyone else gets Reply @ and Quick
	 * PM.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Map<String, String> itemData = (Map<String, String>) getListView()
				.getItemAtPosition(info.position);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.getString("userID", null);
		String userId = preferences.getString("userID", null);

		// The id is compared as a string. This branch is tested before the author check, so user 6
		// sees every action even on their own post.
		if (userId.equals("6")) {
			menu.add(Menu.NONE, 0, 1, "Reply @");
			menu.add(Menu.NONE, 1, 2, "EDIT");
			menu.add(Menu.NONE, 2, 3, "DELETE");
			menu.add(Menu.NONE, 3, 4, "BAN");
			menu.add(Menu.NONE, 4, 5, "Quick PM");
		} else if (itemData.get("user_id").equals(userId)) {
			menu.add(Menu.NONE, 1, 2, "EDIT");
		} else {
			menu.add(Menu.NONE, 0, 1, "Reply @");
			menu.add(Menu.NONE, 4, 5, "Quick PM");
		}
		menu.setHeaderTitle("ACTIONS");
		
		
	}

	/**
	 * Dispatches on the item title, not on the ids given in onCreateContextMenu, so the titles
	 * here and there must match exactly. An unknown title returns false, which leaves the
	 * selection to normal menu handling.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		Map<String, String> data = (Map<String, String>) getListView()
				.getItemAtPosition(info.position);
		final String postId = data.get("id");
		final String user_id = data.get("user_id");
		// username already carries the @ prefix added when the rows were built, so a reply starts
		// as "@name ".
		final String name = data.get("username");
		final String TID = getIntent().getExtras().getString("id");

		if (item.getTitle().equals("Reply @")) {
			reply(TID, name);
		} else if (item.getTitle().equals("EDIT")) {
			edit(postId);
		} else if (item.getTitle().equals("DELETE")) {

			// Deletes the post on the server, ignores the response, and reloads the list once
			// done.
			actionTask = new AsyncTask<Void, String, String>() {

				protected void onPreExecute() {

					super.onPreExecute();

				}

				protected String doInBackground(Void... params) {

					try {

						URL oURL = new URL(
								"http://community.example/device/forum.php?id=deletePost&pid="
										+ postId);
						URLConnection con = oURL.openConnection();
						BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
						String response;
						while ((response = in.readLine()) != null) {
						}

						in.close();

						
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					actionTask = null;
					
					new LoadDataTask()
					.execute();
					
				}

			};
			actionTask.execute();
		}

		else if (item.getTitle().equals("Quick PM")) {
			QuickPm(user_id);
		}
		
		  else if (item.getTitle().equals("BAN")) {
				
				// Bans the row's author. Errors are only logged, so the success dialog appears
				// after any outcome.
				actionTask = new AsyncTask<Void, String, String>() {
	
					protected void onPreExecute() {
	
						super.onPreExecute();
	
					}
	
					protected String doInBackground(Void... params) {
	
						try {
	
							URL oURL = new URL(
									"http://community.example/device/forum.php?id=banUser&uid="
											+ user_id);
							URLConnection con = oURL.openConnection();
							BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
							String response;
							while ((response = in.readLine()) != null) {
							}
	
							in.close();
	
							
						} catch (Exception e) {
							e.printStackTrace();
						}
	
						return null;
					}
	
					@Override
					protected void onPostExecute(String result) {
						actionTask = null;

						String alertText = "The user has been put on the ban list.";
						String alertTitle = "Success";
						Post.this.builder = new AlertDialog.Builder(
								Post.this);
						Post.this.builder.setMessage(alertText)
								.setTitle(alertTitle).setCancelable(false)
								.setNegativeButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
											}
										});
						Post.this.builder.show();
						
					}
	
				};
				actionTask.execute();
	
			}
		
		
		else {
			return false;
		}
		return true;
	}

	/**
	 * Opens a full-screen popup with a message box and a preview of the chosen file. Send posts
	 * selectedPath, which onActivityResult sets before calling here. The popup is not cancelable,
	 * so back does not close it.
	 */
	private void replyWithImage(final String filePath) {
		dialog = new Dialog(this, android.R.style.Theme_Light);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.reply_popup2);
		dialog.setCancelable(false);
		body = (EditText) dialog.findViewById(R.id.editText1);
		ImageView preview = (ImageView) dialog.findViewById(R.id.imageView1);

		// The loader takes a URI, so the absolute path is given a file scheme.
		imageLoader.displayImage("file:///" + filePath, preview, options);
		TextView headerView = (TextView) dialog.findViewById(R.id.textView1);
		headerView.setText("Post Reply");

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				File file = new File(android.os.Environment.getExternalStoragePublicDirectory(
						android.os.Environment.DIRECTORY_PICTURES) + "/" + Post.fileName);
				file.delete();
			}
		});

		BootstrapButton cancelButton = (BootstrapButton) dialog
				.findViewById(R.id.button2);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Cancel removes the file named by fileName in Pictures, which is the camera
				// output when the image came from the camera.
				File file = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES) + "/" + fileName);
				file.delete();
			}
		});

		BootstrapButton sendButton = (BootstrapButton) dialog
				.findViewById(R.id.button1);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Send uploads selectedPath; on failure the task leaves this popup open so Send
				// can be tried again.
				new PostImageReplyTask().execute(selectedPath);
			}
		});

		// A new dialog is not showing yet, so this shows it.
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled. A gallery pick is turned into a file path through
		// the media store; a camera shot is found at the Pictures path built from fileName, which
		// the camera was told to write to.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case SELECT_IMAGE:
				Uri selectedImageUri = data.getData();
				selectedPath = getPath(selectedImageUri);

				replyWithImage(selectedPath);
				break;

			case CAMERA_PIC_REQUEST:
				selectedPath = android.os.Environment.getExternalStoragePublicDirectory(
						android.os.Environment.DIRECTORY_PICTURES) + "/" + fileName;
				replyWithImage(selectedPath);
				break;
			}

		}
	}

	/**
	 * Reads the file path in the DATA column of the first row for a media URI; managedQuery ties
	 * the cursor to the activity's lifecycle.
	 */
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);

	}

	/**
	 * Popup for a private message to userId. Cancel closes it and clears the field, and Send runs
	 * QuickPmTask, which reads the text from body.
	 */
	private void QuickPm(final String userId) {
		dialog = new Dialog(this, android.R.style.Theme_Light);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.reply_popup);
		dialog.setCancelable(true);
		body = (EditText) dialog.findViewById(R.id.editText1);
		TextView headerView = (TextView) dialog.findViewById(R.id.textView1);
		headerView.setText("Quick PM");

		BootstrapButton cancelButton = (BootstrapButton) dialog.findViewById(R.id.button2);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});

		BootstrapButton sendButton = (BootstrapButton) dialog.findViewById(R.id.button1);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				new QuickPmTask().execute(userId);

			}
		});

		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	/**
	 * Popup for posting into topicId. A non-empty userName is put in the box followed by a space;
	 * the edit icon passes an empty name, so the box starts blank.
	 */
	private void reply(final String topicId, final String userName) {
		dialog = new Dialog(this, android.R.style.Theme_Light);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.reply_popup);
		dialog.setCancelable(true);
		body = (EditText) dialog.findViewById(R.id.editText1);
		TextView headerView = (TextView) dialog.findViewById(R.id.textView1);
		headerView.setText("Post Reply");

		if (userName.length() > 0) {
			body.setText(userName + " ");
		}

		BootstrapButton cancelButton = (BootstrapButton) dialog.findViewById(R.id.button2);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});

		BootstrapButton sendButton = (BootstrapButton) dialog.findViewById(R.id.button1);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				new PostReplyTask().execute(topicId);

			}
		});

		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	/**
	 * Loads the current text of postId and shows it in a non-cancelable popup for editing. The
	 * fetch runs as a task but is waited on with get(), so the UI thread waits until the text
	 * arrives.
	 */
	private void edit(final String postId) {
		dialog = new Dialog(this, android.R.style.Theme_Light);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.reply_popup);
		dialog.setCancelable(false);

		// get message and place in EditText window
		editTask = new AsyncTask<Void, String, String>() {

			// Only the last line of the response is kept, because each line overwrites this.
			String postText = "";

			protected void onPreExecute() {

				super.onPreExecute();

			}

			protected String doInBackground(Void... params) {

				try {

					URL oURL = new URL(
							"http://community.example/device/edit_posts.php?id="
									+ postId);
					URLConnection con = oURL.openConnection();
					BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));

					String response;
					while ((response = in.readLine()) != null) {
						postText = response;
					}

					in.close();

				} catch (Exception e) {
					postText = "";
					e.printStackTrace();
				}

				return postText;
			}

			@Override
			protected void onPostExecute(String result) {
				editTask = null;

			}

		};
		String Messages = null;
		try {
			// Turns each of four br spellings into a newline so the text box shows line breaks.
			Messages = (editTask.execute().get()).replace("<br />", "\n");
			Messages = Messages.replace("<br>", "\n");
			Messages = Messages.replace("<BR>", "\n");
			Messages = Messages.replace("<BR />", "\n");
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		body = (EditText) dialog.findViewById(R.id.editText1);
		// A failed fetch leaves Messages null, which becomes an empty box.
		String string = (Messages != null) ? Messages.trim()
				: "";
		
		// URL-decodes the stored text and writes any remaining % as the word percent; for example,
		// "100%25" becomes "100percent".
		String text = URLDecoder.decode(string)
		.replace("'","'" )
		.replace("%", "percent");
		body.setText(text);
		TextView headerView = (TextView) dialog.findViewById(R.id.textView1);
		headerView.setText("Edit Post");

		BootstrapButton cancelButton = (BootstrapButton) dialog.findViewById(R.id.button2);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});

		BootstrapButton sendButton = (BootstrapButton) dialog.findViewById(R.id.button1);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				new EditPostTask().execute(postId);

			}
		});

		if (!dialog.isShowing()) {
			dialog.show();
		}

	}



	/**
	 * Sends the edited text of body for the post id as a URL-encoded query parameter, then closes
	 * the progress dialog and the edit popup and reloads the list. There is no length check here,
	 * and errors are only logged.
	 */
	class EditPostTask extends AsyncTask<String, String, String> {
		ProgressDialog Dialog = new ProgressDialog(Post.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.show();
			Dialog.setMessage("Posting...");
			Dialog.setCancelable(false);
			// The custom layout is set after show(), because the dialog installs its own layout
			// when first shown and would replace one set earlier.
			Dialog.setContentView(R.layout.custom_progressdialog);
		}

		@Override
		protected String doInBackground(String... postIds) {

			try {
				String encodedMessage = URLEncoder.encode(body.getText().toString().trim(), "UTF-8");
				// The body travels in the query string as UTF-8 form encoding, where spaces become
				// +.
				URL oURL = new URL("http://community.example/device/didedit.php?id=" + postIds[0] + "&body=" + encodedMessage);
				URLConnection con = oURL.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
				String response;
				while ((response = in.readLine()) != null) {
				}
				in.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String unused) {

			if (Dialog.isShowing()) {
				Dialog.dismiss();
				Dialog = null;
			}

			// dialog here is the activity's popup field; this task's progress dialog is the one
			// named Dialog.
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			new LoadDataTask().execute();

		}

	}

	/**
	 * Sends body's text to the user id given to execute, with the sender taken from saved
	 * preferences. It closes both dialogs but does not reload the list.
	 */
	class QuickPmTask extends AsyncTask<String, String, String> {
		ProgressDialog Dialog = new ProgressDialog(Post.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.show();
			Dialog.setMessage("Sending...");
			Dialog.setCancelable(false);
			Dialog.setContentView(R.layout.custom_progressdialog);
		}

		@Override
		protected String doInBackground(String... userIds) {
			// The sender id falls back to "n/a" when no user is saved.
			preferences = PreferenceManager.getDefaultSharedPreferences(Post.this);
			String user_id = preferences.getString("userID", "n/a");

			try {
				String encodedMessage = URLEncoder.encode(body.getText().toString().trim(), "UTF-8");
				URL oURL = new URL("https://community.example/device/forum.php?id=quickPM&to=" + userIds[0] + "&body=" + encodedMessage + "&from=" + user_id);
				URLConnection con = oURL.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
				String response;
				while ((response = in.readLine()) != null) {
				}
				in.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String unused) {

			if (Dialog.isShowing()) {
				Dialog.dismiss();
				Dialog = null;
			}

			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

		}

	}

	/**
	 * Uploads the image at the given path together with the popup's message as one form POST. It
	 * returns null on success or when the message is too short, and an error string otherwise;
	 * onPostExecute reads that value together with mlength.
	 */
	class PostImageReplyTask extends AsyncTask<String, String, String> {
		ProgressDialog Dialog = new ProgressDialog(Post.this);
		/**
		 * Read when the task object is created on the UI thread, so the text is fixed before
		 * doInBackground runs.
		 */
		final String message = body.getText().toString().trim();
		final int mlength = message.length();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.show();
			Dialog.setMessage("Uploading...");
			Dialog.setCancelable(false);
			Dialog.setContentView(R.layout.custom_progressdialog);
		}

		@Override
		protected String doInBackground(String... imagePaths) {

			// Millisecond time sent as the image parameter.
			long times = System.currentTimeMillis();
			String user_id = preferences.getString("userID", "n/a");
			String TID = getIntent().getExtras().getString("id");
			String FID = getIntent().getExtras().getString("fid");

			// Messages shorter than 2 characters after trimming are not sent, such as "a" or a
			// lone space.
			if (mlength >= 2) {
				try {
					Bitmap bitmapOrg = BitmapFactory.decodeFile(imagePaths[0]);
					if (bitmapOrg == null) {
						// A file that BitmapFactory cannot decode returns an error string, which
						// leads to the send-failed alert.
						return "unreadable image " + imagePaths[0];
					}
					ByteArrayOutputStream bao = new ByteArrayOutputStream();

					// Resize the bitmap to newWidth, keeping the aspect ratio
					double width = bitmapOrg.getWidth();
					double height = bitmapOrg.getHeight();
					double newwidth = 400;
					// calculate the scale
					double scaleWidth = newwidth / width;
					int newheight = (int) (scaleWidth * height);
					System.out.println("———-width" + width);
					System.out.println("———-height" + height);
					Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapOrg, (int) newwidth, newheight, true);

					// JPEG at quality 95, then Base64 with default flags, which inserts line
					// breaks. The result is URL-encoded below so that +, / and = survive in the
					// form body.
					resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 95,bao);
					byte[] ba = bao.toByteArray();
					String imageBase64 = Base64.encodeToString(ba, Base64.DEFAULT);

					String encodedMessage = URLEncoder.encode(message, "UTF-8");
					// The parameters form an application/x-www-form-urlencoded body; the image
					// data goes in "event" and the timestamp in "image".
					String urlParameters = "forumid=" + FID + "&topic_id=" + TID
							+ "&message=" + encodedMessage + "&user=" + user_id
							+ "&id=postPost&image=" + times + "&device=droid"
							+ "&event=" + URLEncoder.encode(imageBase64, "UTF-8");
					byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);
					int postDataLength = postData.length;
					String request = "http://community.example/device/forum.php";
					URL url = new URL(request);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoOutput(true);
					// Redirects are not followed, so a redirect reply ends the request as is.
					conn.setInstanceFollowRedirects(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
					conn.setRequestProperty("charset", "utf-8");
					conn.setRequestProperty("Content-Length",Integer.toString(postDataLength));
					conn.setUseCaches(false);
					DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
					wr.write(postData);
					wr.close();
					// Reading the response code sends the request and waits for the server. Its
					// value is not checked, so any HTTP status counts as success.
					conn.getResponseCode();

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					return e.toString();
				} catch (IOException e) {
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

			// Text that is too short, or a returned error, keeps the popup open and shows an error
			// alert; otherwise both dialogs close and the list reloads.
			if (mlength < 2 || failure != null) {
				if (Dialog.isShowing()) {
					Dialog.dismiss();
					Dialog = null;
				}

				String alertText = mlength < 2 ? "Your message cannot be left blank." : "Your reply could not be sent.";
				String alertTitle = "Error";
				Post.this.builder = new AlertDialog.Builder(Post.this);
				Post.this.builder.setMessage(alertText).setTitle(alertTitle).setCancelable(false)
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				Post.this.builder.show();

			} else {
				if (Dialog.isShowing()) {
					Dialog.dismiss();
					Dialog = null;
				}

				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}

				new LoadDataTask().execute();

			}
			File file = new File(android.os.Environment.getExternalStoragePublicDirectory(
					android.os.Environment.DIRECTORY_PICTURES) + "/" + fileName);
			
			// kept while the popup stays open to send it again
			if (mlength >= 2 && failure == null && file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Posts the popup's text as a form POST to the current topic. The topic and forum ids come
	 * from the intent, and the user id comes from preferences.
	 */
	class PostReplyTask extends AsyncTask<String, String, String> {
		ProgressDialog Dialog = new ProgressDialog(Post.this);
		/**
		 * Created with the task on the UI thread, for the error alert.
		 */
		final AlertDialog.Builder builder = new AlertDialog.Builder(Post.this);
		final String message = body.getText().toString().trim();
		final int mlength = message.length();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.show();
			Dialog.setMessage("Posting...");
			Dialog.setCancelable(false);
			Dialog.setContentView(R.layout.custom_progressdialog);
		}

		@Override
		protected String doInBackground(String... topicIds) {

			String TID = getIntent().getExtras().getString("id");
			String FID = getIntent().getExtras().getString("fid");
			String user_id = preferences.getString("userID", "n/a");

			// Same 2-character minimum as the image reply; shorter text skips the request and
			// returns null.
			if (mlength >= 2) {
				try {
					String encodedMessage = URLEncoder.encode(message, "UTF-8");
					String urlParameters = "topic_id=" + TID + "&message=" + encodedMessage + "&user=" + user_id + "&id=postPost&forumid=" + FID;
					byte[] postData = urlParameters.getBytes( StandardCharsets.UTF_8 );
					int postDataLength = postData.length;
					String request = "http://community.example/device/forum.php";
					URL url = new URL( request );
					HttpURLConnection conn= (HttpURLConnection) url.openConnection();           
					conn.setDoOutput( true );
					conn.setInstanceFollowRedirects( false );
					conn.setRequestMethod( "POST" );
					conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
					conn.setRequestProperty( "charset", "utf-8");
					conn.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
					conn.setUseCaches( false );
					DataOutputStream wr = new DataOutputStream( conn.getOutputStream());
					wr.write( postData );
					wr.close();
					conn.getResponseCode();

				} catch (Exception e) {
					// Any exception, a failed connection included, becomes the returned error
					// string.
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

			// On failure the popup stays open with the typed text, so Send can be pressed again.
			if (mlength < 2 || failure != null) {
				if (Dialog.isShowing()) {
					Dialog.dismiss();
					Dialog = null;
				}

				String alertText = mlength < 2 ? "Your message cannot be left blank." : "Your reply could not be sent.";
				String alertTitle = "Error";
				builder.setMessage(alertText).setTitle(alertTitle).setCancelable(false)
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				builder.show();

			} else {
				if (Dialog.isShowing()) {
					Dialog.dismiss();
					Dialog = null;
				}

				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}

				new LoadDataTask().execute();

			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// The flag is never cleared, so after the first save both lifecycle checks below skip
		// stopping the loader for this instance.
		instanceStateSaved = true;
	}

	@Override
	protected void onPause() {
		if (!instanceStateSaved) {
			// Stops pending image loads when leaving without a saved state.
			imageLoader.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!instanceStateSaved) {
			imageLoader.stop();
		}
		// The memory cache is cleared on every destroy, whether or not state was saved.
		imageLoader.clearMemoryCache();
	}

	/**
	 * Reloads page 1 of the topic. onPreExecute empties the shared list and the adapter and resets
	 * page; the background step fetches and converts the comments; onPostExecute shows either an
	 * error with Retry or a new adapter.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, String[]> {

		ProgressDialog progressDialog = new ProgressDialog(Post.this);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list and adapter are emptied on the UI thread before the fetch, so the list view
			// is not reading replyList while it refills.
			replyList.clear();
			setListAdapter(null);
			page = 1;
			progressDialog.show();
			progressDialog.setMessage("Loading...");

			progressDialog.setCancelable(false);
			progressDialog.setContentView(R.layout.custom_progressdialog);
		}

		@Override
		protected String[] doInBackground(Void... params) {

			preferences = PreferenceManager.getDefaultSharedPreferences(Post.this);
			String userID = preferences.getString("userID", "n/a");
			String TID = getIntent().getExtras().getString("id");

			// Getting the posts of the topic

			JSONObject json = JSONfunctions.getJSONfromURL("http://community.example/device/forum.php?user="
					+ userID + "&id=comment&topic=" + TID + "&rpp=10&page=1");
			// Only a null response counts as a failed load.
			if (json != null) {
				try {
					JSONArray comments = json.getJSONArray("comment");
					for (int i = 0; i < comments.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject e = comments.getJSONObject(i);
						
						// A user_profile with the stored-avatar prefix is served from the store
						// folder. Otherwise a rank value starting with a digit picks the rank
						// image, and anything else gets the default image.
						if (e.getString("user_profile").startsWith("icorps-")) {
							avatarUrl = "http://community.example/device/store/"+ e.getString("user_profile");
						} else{
							if( e.getString("rank").matches("\\d.*") ) {
								avatarUrl = "http://community.example/device/Rank/" + e.getString("rank");
							} else {
								avatarUrl = "http://community.example/device/Rank/no_avatar.jpg";
							}
						}
						// Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form. The
						// value is read in the device's time zone and cut to whole seconds for
						// timeAgo.
						Timestamp ts = Timestamp.valueOf(e.getString("time"));
						long parsedDate = ts.getTime() / 1000;
						int ago = (int) parsedDate;
						map.put("time", "Replied " + timeAgo(ago));
						map.put("id", e.getString("id"));
						map.put("username", "@" + e.getString("username"));
						map.put("ip", e.getString("ip"));
						map.put("user_id", e.getString("user_id"));
						map.put("user_image", e.getString("user_image"));
						
						String string = e.getString("user_message").trim();
						
						// Decoding first and then replacing % shows encoded percent signs as
						// words: "50%25" becomes "50 percent". Backslash-escaped quotes become
						// plain quotes.
						String message = URLDecoder.decode(string)
								.replace("\\'", "'")
								.replace("%", " percent");
						
						map.put("user_message", message);
						map.put("likes", e.getString("likes"));
						map.put("is_image", e.getString("is_image"));
						map.put("user_profile", avatarUrl);
						map.put("rank", e.getString("rank"));
						map.put("replies", e.getString("likes") + " ooh-rahs");
						replyList.add(map);
					}

				} catch (JSONException e) {
					// A parse error keeps the rows read so far and still counts as success,
					// because errorCode is set after the try.
					Log.e("log_tag", "Error parsing data " + e.toString());
				}
				errorCode = 0;
			} else
				errorCode = 1;

			return null;
		}

		@Override
		protected void onPostExecute(final String[] result) {

			// Ends the pull-to-refresh indicator however the load went.
			pullToRefreshView.onRefreshComplete();

			if (errorCode == 1) {

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				 new SweetAlertDialog(Post.this, SweetAlertDialog.ERROR_TYPE)
								.setTitleText("Oops...")
								.setContentText("Something went wrong!")
								.setConfirmText("Retry")
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismiss();
										// Retry starts a fresh load from page 1.
										new LoadDataTask().execute();
									}
								}).show();

			} else {

	/////////////////////////////////////////////////Display Message

			SimpleAdapter adapter = new SimpleAdapter(Post.this, replyList, R.layout.main3,
					new String[] { "time", "username", "user_image", "user_message", "replies", "user_profile" },
					new int[] { R.id.textView2, R.id.textView1, R.id.imageView3, R.id.textView3, R.id.textView4, R.id.imageView1 });

			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

				public boolean setViewValue(View view, Object data,
						String textRepresentation) {

					// Returning false lets SimpleAdapter also run its own binding for the view;
					// only the avatar view returns true.
					boolean handled = false;

					if (view.getId() == R.id.imageView3) {

						final String thedata = data.toString().trim();
						
						final ImageView picture = (ImageView) view;
						
						// A value that is not a URL hides the attached-image view. Both branches
						// set visibility because row views are reused.
						if (thedata.startsWith("http")) {
							
							view.setVisibility(View.VISIBLE);
							
							imageLoader.displayImage(data.toString(), picture,options);
							picture.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									
									List<String> urls = new ArrayList<String>();
									// The viewer gets a one-item URL array, opened at index 0.
									urls.add(data.toString());
									String[] imageUrls = urls.toArray(new String[urls.size()]);

									myIntent = new Intent(Post.this, ImagePagerActivity.class);
									myIntent.putExtra(Extra.IMAGES,imageUrls);
									myIntent.putExtra("type", "no");
									myIntent.putExtra("title", "Image Viewer");
									myIntent.putExtra(Extra.IMAGE_POSITION, 0);
									startActivity(myIntent);
									
								}
							});
						}

						else

						{
							view.setVisibility(View.GONE);
						}
					}
					
					if (view.getId()==R.id.textView3) {
						final TextView tx = (TextView) view;
						Paint paint = new Paint();
						paint.setTextSize(15f);
						paint.setColor(Color.BLACK);
						paint.setStyle(Paint.Style.FILL);

						Rect result = new Rect();

						paint.getTextBounds("" + data.toString().trim(), 0, data.toString().trim().length(), result);
						
						Log.d("WIDTH        :", String.valueOf(result.width()));
						Log.d("HEIGHT       :", String.valueOf(result.height()));
					   
						// Line count from the text's size measured at 15px, as width / 15 / height
						// + 2. For text 600px wide and 12px tall: 600 / 15 = 40, 40 / 12 = 3, plus
						// 2 gives 5 lines. max() avoids dividing by zero for empty text.
						tx.setLines((result.width() / 15 / Math.max(result.height(), 1)) + 2);
					 }
					
					if (view.getId() == R.id.imageView1) {

						final ImageView photo = (ImageView) view;
						imageLoader.displayImage(data.toString(), photo, options);
						handled = true;
					}
					return handled;
				}
			});

			adapter.notifyDataSetChanged();
			
			setListAdapter(adapter);			

			if (progressDialog.isShowing()) {
				// Set to null after dismissing; this task object is not run again.
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Appends the next page to replyList, rebuilds the adapter over the whole list, and then
	 * scrolls near the new rows. A failed fetch offers a Retry that reloads from page 1.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, String[]> {
                           
	    ProgressDialog Dialog = new ProgressDialog(Post.this);
		/**
		 * Starts at 10 for each new task object. It is the rows-per-page value sent, and it
		 * becomes 20 only after the rows are shown.
		 */
		int scrollAnchor = 10;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The adapter is detached while the background step appends to the shared list.
			setListAdapter(null);
			Dialog.show();
			Dialog.setMessage("Loading...");
			Dialog.setCancelable(false);
			Dialog.setContentView(R.layout.custom_progressdialog);
		}

		@Override
		protected String[] doInBackground(Void... params) {

			// page goes up before the fetch; a failed fetch leaves it raised until a full reload
			// resets it to 1.
			page = page + 1;

			preferences = PreferenceManager.getDefaultSharedPreferences(Post.this);
			String userID = preferences.getString("userID", "n/a");
			String TID = getIntent().getExtras().getString("id");

			// Getting the next page of posts

			JSONObject json = JSONfunctions.getJSONfromURL("http://community.example/device/forum.php?user="
					+ userID + "&id=comment&topic=" + TID + "&rpp="
					+ scrollAnchor + "&page=" + page);

			if (json != null) {
				try {

					JSONArray comments = json.getJSONArray("comment");
					

					for (int i = 0; i < comments.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject e = comments.getJSONObject(i);
						
						if (e.getString("user_profile").startsWith("icorps-")) {
							avatarUrl = "http://community.example/device/store/"+ e.getString("user_profile");
						} else{
							if( e.getString("rank").matches("\\d.*") ) {
								avatarUrl = "http://community.example/device/Rank/" + e.getString("rank");
							} else {
								avatarUrl = "http://community.example/device/Rank/no_avatar.jpg";
							}
						}
						
						Timestamp ts = Timestamp.valueOf(e.getString("time"));
						long parsedDate = ts.getTime() / 1000;
						int ago = (int) parsedDate;
						map.put("time", "Replied " + timeAgo(ago));
						map.put("id", e.getString("id"));
						map.put("username", "@" + e.getString("username"));
						map.put("ip", e.getString("ip"));
						map.put("user_id", e.getString("user_id"));
						map.put("user_image", e.getString("user_image"));
						
						String string = e.getString("user_message").trim();
						
						String message = URLDecoder.decode(string)
								.replace("\\'", "'")
								.replace("%", " percent");
						
						map.put("user_message", message);
						map.put("likes", e.getString("likes"));
						map.put("is_image", e.getString("is_image"));
						map.put("user_profile", avatarUrl);
						map.put("rank", e.getString("rank"));
						map.put("replies", e.getString("likes") + " ooh-rahs");
						map.put("admin", e.getString("likes"));
						replyList.add(map);

					}

				} catch (JSONException e) {
					Log.e("log_tag", "Error parsing data " + e.toString());
				}

				errorCode = 0;
			} else
				errorCode = 1;

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			if (errorCode == 1) {
				if (Dialog.isShowing()) {
					Dialog.dismiss();
				}
				new SweetAlertDialog(Post.this, SweetAlertDialog.ERROR_TYPE)
								.setTitleText("Oops...")
								.setContentText("Something went wrong!")
								.setConfirmText("Retry")
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismiss();
										new LoadDataTask().execute();
									}
								}).show();
					

			}
			
			else {
			SimpleAdapter adapter = new SimpleAdapter(
					Post.this,
					replyList,
					R.layout.main3,
					new String[] { "time", "username", "user_image",
							"user_message", "replies", "user_profile" },

					new int[] { R.id.textView2, R.id.textView1,
							R.id.imageView3, R.id.textView3, R.id.textView4,
							R.id.imageView1 });

			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

				public boolean setViewValue(View view, Object data,
						String textRepresentation) {

					boolean handled = false;

					if (view.getId() == R.id.imageView3) {

						final String thedata = data.toString().trim();

						final ImageView picture = (ImageView) view;
						
						if (thedata.startsWith("http")) {
							view.setVisibility(View.VISIBLE);
							imageLoader.displayImage(data.toString(), picture,options);
							picture.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									
									List<String> urls = new ArrayList<String>();
									urls.add(data.toString());
									String[] imageUrls = urls.toArray(new String[urls.size()]);

									myIntent = new Intent(Post.this, ImagePagerActivity.class);
									myIntent.putExtra(Extra.IMAGES, imageUrls);
									myIntent.putExtra("type", "no");
									myIntent.putExtra("title", "Image Viewer");
									myIntent.putExtra(Extra.IMAGE_POSITION, 0);
									startActivity(myIntent);
									
								}
							});
						}

						else {
							view.setVisibility(View.GONE);
						}
					}
					if (view.getId() == R.id.textView3) {
						final TextView tx = (TextView) view;
						Paint paint = new Paint();
						paint.setTextSize(15f);
						paint.setColor(Color.BLACK);
						paint.setStyle(Paint.Style.FILL);

						Rect result = new Rect();

						paint.getTextBounds(""
								+ data.toString().trim(), 0, data
								.toString().trim().length(), result);
						Log.d("WIDTH        :",
								String.valueOf(result.width()));
						Log.d("HEIGHT       :",
								String.valueOf(result.height()));

						tx.setLines((result.width() / 15 / Math.max(result
								.height(), 1)) + 2);

					}
					if (view.getId() == R.id.imageView1) {
						final ImageView photo = (ImageView) view;
						imageLoader.displayImage(data.toString(), photo,options);
						handled = true;
					}
					return handled;
				}
			});
			
			setListAdapter(adapter);
			
			// Closing the progress dialog
			if (Dialog.isShowing()) {
				Dialog.dismiss();
				Dialog = null;
			}
			
			// Increasing the number of Loaded item by 10
			scrollAnchor = scrollAnchor + 10;
			
			adapter.notifyDataSetChanged();
			

			// scrollAnchor is now 20, so exactly 20 loaded rows selects row 9, and any other count
			// selects row 29.
			if (adapter.getCount() - scrollAnchor - 1 == -1) {
				getListView().setSelection(9);
			} else {
				getListView().setSelection(scrollAnchor + 9);
			}
			
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Public entry that passes the activity's label as the title.
	 */
	public static StandardAppBar setAppBar(Activity context) 
	{
		return setAppBar(context, getActivityLabel(context));
	}
	
	/**
	 * Fills the app bar of context if it has one. It starts a subscription check, lays out a fixed
	 * "Posts" title with the star, reply, camera and menu actions, and returns the bar or null.
	 * Being static, it reaches the activity only through context and the static fields.
	 */
	private static StandardAppBar setAppBar(final Activity context, String sTitle) 
	{
		StandardAppBar appBar;
		
		if (context == null) 
		{
			appBar = null;
		}
		else
		{
			appBar = (StandardAppBar)context.findViewById(R.id.appbar);
			
			if (appBar == null) 
			{
				appBar = null;
			}
			else
			{
				// Background check that reads the subscription state for this user and topic; its
				// result picks the star icon.
				subscriptionCheckTask = new AsyncTask<Void, String, String>() {

					protected void onPreExecute() {

						super.onPreExecute();

					}

					protected String doInBackground(Void... params) {

				        // Get user and topic IDs for the subscription check
						preferences = PreferenceManager.getDefaultSharedPreferences(context);
						String userID = preferences.getString("userID", "n/a");
						String TID = context.getIntent().getExtras().getString("id");
						
				        // Read content including JSON information
				        JSONObject json = JSONfunctions.getJSONfromURL("http://community.example/device/checkSubscription.php?u=" + userID + "&t=" + TID);
				        try {
					        
				        	// Declare users node for JSON array
					        JSONArray users = json == null ? new JSONArray() : json.getJSONArray("users");
				 
					        // Loop through each entry
					        for(int i = 0; i < users.length(); i++){
				 
					        	// Retrieve subscription information
						        subscriptionStatus = users.getJSONObject(i).getString("isSubscribed");
					        }
				 
					    } 
				        catch (JSONException e) 
				        {
					        Log.e("log_tag", "Error parsing data "+e.toString());
					    }								
						
						return subscriptionStatus;
					}

					@Override
					protected void onPostExecute(String result) {
						subscriptionCheckTask = null;
						// The bar is built without waiting for the check: once it is in, a changed star builds it again
						int shownIconId = actionIconId;
						if ("YES".equals(result)) {
							actionIconId = R.drawable.ic_action_important;
						} else {
							actionIconId = R.drawable.ic_action_not_important;
						}
						if (actionIconId != shownIconId) {
							Post.setAppBar(context, "");
						}
					}

				};				
				
				
				
		        // Everything between beginLayout_2 and endLayout defines the bar's contents.
		        ActionInterfaces.Layout.AppBarLayoutInterface layout = appBar.beginLayout_2();				
				
				// The check runs while the bar is laid out with the icon from the last check,
				// which is 0 before any check has finished.
				subscriptionCheckTask.execute();
				
				layout.setTitleAction(new ActionItem()                 
				                      .setIcon(null)
				              				.setTitle("Posts"));
				
				layout.setProgressAction(null); 

								layout.addAction(new ActionItem()
						                         .setIcon(actionIconId)
						                         .setOnActionListener(new OnActionListener() {
	
		               @Override
		               public void onAction(View view, ActionItem actionItem) {
	
		            	   
		            	   // Tapping the star first checks the state again and waits on it with
		            	   // get() on the UI thread, then runs the opposite request.
		            	   subscriptionCheckTask = new AsyncTask<Void, String, String>() {

								protected void onPreExecute() {

									super.onPreExecute();

								}

								protected String doInBackground(Void... params) {

							        // Get user and topic IDs for the subscription check
									preferences = PreferenceManager.getDefaultSharedPreferences(context);
									String userID = preferences.getString("userID", "n/a");
									String TID = context.getIntent().getExtras().getString("id");
									
							        // Read content including JSON information
							        JSONObject json = JSONfunctions.getJSONfromURL("http://community.example/device/checkSubscription.php?u=" + userID + "&t=" + TID);
							        try {
								        
							        	// Declare users node for JSON array
								        JSONArray users = json == null ? new JSONArray() : json.getJSONArray("users");
							 
								        // Loop through each entry
								        for(int i = 0; i < users.length(); i++){
							 
								        	// Retrieve subscription information
									        subscriptionStatus = users.getJSONObject(i).getString("isSubscribed");
								        }
							 
								    } 
							        catch (JSONException e) 
							        {
								        Log.e("log_tag", "Error parsing data "+e.toString());
								    }								
									
									return subscriptionStatus;
								}

								@Override
								protected void onPostExecute(String result) {
									subscriptionCheckTask = null;
								}

							};				
		            	   
		            	   // User is subscribed to this post, so unsubscribe
		            	   try {
							// Only the exact string "YES" means subscribed; anything else, null
							// included, leads to subscribing.
							if ("YES".equals(subscriptionCheckTask.execute().get())) 
							{
							
								// Shows a progress dialog, sends the change, then rebuilds the
								// bar.
								unsubscribeTask = new AsyncTask<Void, String, String>() {

									 ProgressDialog  Dialog = new ProgressDialog(context);
									 
									 protected void onPreExecute() {

										super.onPreExecute();
			                            Dialog.show();
										Dialog.setMessage("Unsubscribing...");
										Dialog.setCancelable(false);
										Dialog.setContentView(R.layout.custom_progressdialog);
									}

									protected String doInBackground(Void... params) {

								        // Get user and topic IDs
										preferences = PreferenceManager.getDefaultSharedPreferences(context);
										String userID = preferences.getString("userID","n/a");
										String TID = context.getIntent().getExtras().getString("id");
										
								        // Read content including JSON information
								        JSONObject json = JSONfunctions.getJSONfromURL("http://community.example/device/checkSubscription.php?add=NO&u=" + userID + "&t=" + TID);
								        try {
									        
								        	// Declare users node for JSON array
									        JSONArray users = json == null ? new JSONArray() : json.getJSONArray("users");
								 
									        // Loop through each entry
									        for(int i = 0; i < users.length(); i++){
								 
									        	//	Subscription information
									        	JSONObject e = users.getJSONObject(i);
								 
									        	Log.e("log_tag", "Error parsing data " + e.toString());
									        }
								 
									    } 
								        catch (JSONException e) 
								        {
									        Log.e("log_tag", "Error parsing data "+e.toString());
									    }								
										
										return null;
									}

									@Override
									protected void onPostExecute(String result) {
										unsubscribeTask = null;
                                        if (Dialog.isShowing()) {
			            	               Dialog.dismiss();
				            	           Dialog = null;
				                        }
                                        
                                        // Rebuilding the bar runs a new check, which swaps the
                                        // star to match the server.
                                        Post.setAppBar(context, "");
									}

								};
								unsubscribeTask.execute();
			            	   }
							else
							{
								// Mirrors the unsubscribe task with add=YES and a "Subscribing..."
								// message.
								subscribeTask = new AsyncTask<Void, String, String>() {
									
									 ProgressDialog
									 Dialog = new ProgressDialog(context);
									 
									 protected void onPreExecute() {

										super.onPreExecute();
			                            Dialog.show();
										Dialog.setMessage("Subscribing...");
										Dialog.setCancelable(false);
										Dialog.setContentView(R.layout.custom_progressdialog);
									}

									protected String doInBackground(Void... params) {

								        // Get user and topic IDs
										preferences = PreferenceManager.getDefaultSharedPreferences(context);
										String userID = preferences.getString("userID", "n/a");
										String TID = context.getIntent().getExtras().getString("id");
										
								        // Read content including JSON information
								        JSONObject json = JSONfunctions.getJSONfromURL("http://community.example/device/checkSubscription.php?add=YES&u=" + userID + "&t=" + TID);
								        try {
									        
								        	// Declare users node for JSON array
									        JSONArray users = json == null ? new JSONArray() : json.getJSONArray("users");
								 
									        // Loop through each entry
									        for(int i = 0; i < users.length(); i++){
								 
									        	//	Subscription information
									        	JSONObject e = users.getJSONObject(i);
								 
									        	Log.e("log_tag", "Error parsing data " + e.toString());
									        }
								 
									    } 
								        catch (JSONException e) 
								        {
									        Log.e("log_tag", "Error parsing data "+e.toString());
									    }								
										
										return null;
									}

									@Override
									protected void onPostExecute(String result) {
										subscribeTask = null;
                                        if (Dialog.isShowing()) {
			            	               Dialog.dismiss();
				            	           Dialog = null;
				                        }
                                        
                                        Post.setAppBar(context, "");
									}

								};
								subscribeTask.execute();
			            	   }
		            	   } catch (InterruptedException e) {
							e.printStackTrace();
		            	   } catch (ExecutionException e) {
							e.printStackTrace();
		            	   }
		            	   
		               } 
	
		 }));
								
				layout.addAction(new ActionItem()
				                      .setIcon(R.drawable.ic_action_edit)
				                      .setOnActionListener(new OnActionListener() {
					
		               @Override
		               public void onAction(View view, ActionItem actionItem) {
		            	  
		            	// Opens the reply popup for this topic with an empty box; context must be
		            	// a Post for this cast.
		            	String TID = context.getIntent().getExtras().getString("id");
						((Post) context).reply(TID, "");
					
		               } 

		 }));

				layout.addAction(new ActionItem()
                .setIcon(R.drawable.ic_action_camera)
                .setOnActionListener(new OnActionListener() {

			@Override
			public void onAction(View view, ActionItem actionItem) {
				
				AlertDialog d;

				// Index 0 is Camera and 1 is Gallery.
				final CharSequence[] choices={"Camera","Gallery"};
				d=(new android.app.AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT))
				.setTitle("Select Source")
				.setNegativeButton("Cancel",null)
				.setItems(choices, new DialogInterface.OnClickListener() { 		 
		    
					public void onClick(DialogInterface dlg,int position) { 
		    			
					if (position==0) {
					// A fresh time-based name, stored statically so onActivityResult and the reply
					// tasks can find the camera's file.
					fileName = "icorps_"+System.currentTimeMillis()+".jpg";

								
					Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT tells the camera app where to write the full image, so the
					// result intent carries nothing needed here.
					cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), fileName)));
					context.startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
					}

					if (position==1) {  

					// The gallery result's URI is turned into a path in onActivityResult.
					context.startActivityForResult(new Intent(Intent.ACTION_PICK,  MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_IMAGE); 
				
					} 
                       
		  } }).create(); 
		    
			d.show(); 
			
			}

           }					
		 ));						
				
				
				layout.addAction(new ActionItem()
                      .setIcon(R.drawable.ic_action_overflow)
                      .setOnActionListener(new OnActionListener() {
	
			@Override
			public void onAction(View view, ActionItem actionItem) {
	
				AlertDialog d;
					// Choice indices: 0 forum list, 1 messages, 2 search, 3 the signed-in user's
					// profile, 4 the last activity class listed below.
					final CharSequence[] choices = { "News Feed", "Messages", "Search", "Profile", "Exit" };
				d = (new android.app.AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT))
                .setTitle("Community Navigation")
                .setNegativeButton("Cancel",null)
                .setItems(choices, new DialogInterface.OnClickListener() { 		 
                 
                public void onClick(DialogInterface dlg,int position)  
                { 
                	// The user id is read fresh from preferences, and is "n/a" when none is saved.
                	String userid = PreferenceManager.getDefaultSharedPreferences(context).getString("userID", "n/a");
                	  if (position==3) {
           		    	
           			     Intent myIntent = new Intent(context, Profile.class);
        		        myIntent.putExtra("id", userid);
        		                context.startActivity(myIntent);
           			    };

                	  if (position==1) {
           		    	
           			     Intent myIntent = new Intent(context, PMS.class);
        		                context.startActivity(myIntent);
           			    };

                	  if (position==2) {
           			     context.startActivity(new Intent(context, Search.class));
           			    };

                	  if (position==0) {
           		    	
           			     Intent myIntent = new Intent(context, Forum.class);
        		                context.startActivity(myIntent);
           			    };

                	  if (position==4) {
           		    	
           			     Intent myIntent = new Intent(context, ICorpsActivity.class);
        		                context.startActivity(myIntent);
           			    };

                	 
                }
				
             }
			 
           
             ).create();
				d.show();
			}

           }					
		 ));						
				
				// Closes the layout so the bar applies the actions above.
				layout.endLayout();
			}

		}
		
		return appBar;
		
	}	
	
	/**
	 * Returns the activity's label from the package manager, falling back to its class name when
	 * no label loads; null for a null context or an unknown component.
	 */
	private static String getActivityLabel(Activity context) 
	{
		PackageManager PM;
		ActivityInfo activityInfo;
		CharSequence seq;
		String titleStr;
		String sTitle;
		if (context == null) 
		{
			sTitle = null;				
		}
		else
		{
			sTitle = "";		
						
			try
			{					
				PM = context.getPackageManager();
				activityInfo = context.getPackageManager()
							.getActivityInfo(context.getComponentName(), 0);
				
				seq = activityInfo.loadLabel(PM);
				titleStr = (seq != null) ? seq.toString() :  activityInfo.name;			
				
				sTitle = titleStr;			
			}
			catch (PackageManager.NameNotFoundException e)
			{
				sTitle = null;
			}	
		}
		
		return sTitle;
		
	}
	
	/**
	 * Required by OnActionListener; the bar's actions use their own listeners, so this does
	 * nothing.
	 */
	@Override
	public void onAction(View view, ActionItem actionItem) {
		
	}	
	
	@Override
	public void onBackPressed() {
		// Back simply finishes this activity.
		finish();
	}

	/**
	 * One row of timeAgo's table: name is the suffix, limit the exclusive upper age in seconds (0
	 * for none), and inSeconds the divisor.
	 */
	public class Unit {
		public final String name;
		public final int limit;
		public final int inSeconds;

		public Unit(final String name, final int limit, final int inSeconds) {
			this.name = name;
			this.limit = limit;
			this.inSeconds = inSeconds;
		}
	}
}
