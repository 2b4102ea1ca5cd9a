/*
 * Downloads a JSON list on a background task and turns each entry into a map of mid, info and
 * name. The names are shown as list rows, and tapping one opens a full-window dialog with its name
 * and info. When Constants.haveInternet holds, the app bar also offers an add action. That action
 * opens a static form dialog, and SubmitAddForm sends the form's email and text as query
 * parameters to a fixed endpoint, then reports the result in an alert. Static fields mAct,
 * addDialog, body and email link the static form code to the latest activity instance, which
 * onCreate records.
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

public class Cadence extends ListActivity {

  /**
   * Backs the list adapter. onPostExecute appends one map per JSON entry, keyed mid, info and
   * name.
   */
  private final ArrayList<HashMap<String, String>> rows = new ArrayList<>();
  JSONArray jsonArray = null;
  HashMap<String, String> map;
  /**
   * Kept so onDestroy can reach the task's progress dialog.
   */
  private JSONParse loading;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.plain_list);

    TextView tv1 = (TextView) this.findViewById(R.id.text1);
    TextView tv2 = (TextView) this.findViewById(R.id.text2);

    // The plain_list layout's two header text views are hidden on this screen.
    tv1.setVisibility(View.GONE);
    tv2.setVisibility(View.GONE);

    // Whether the add action appears is decided once here, from the connectivity state at creation
    // time.
    this.setAppBar(this, "Cadence");

    (loading = new JSONParse()).execute();
    // add and SubmitAddForm read this static field, so it points at the most recently created
    // Cadence.
    mAct = this;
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
    // Closes the download spinner if the activity is destroyed while the task is still running;
    // loading is always set in onCreate.
    loading.Dialog.dismiss();
  }

  private class JSONParse extends AsyncTask<String, String, JSONObject> {
    /**
     * Created together with the task, using the outer activity as the dialog's context.
     */
    final ProgressDialog Dialog = new ProgressDialog(Cadence.this);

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
      String url = "http://service.example/device/knowledge.php?id=Cadence&os=android";
      return jParser.getJSONFromUrl(url);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
      // Dismissed first so the spinner closes even when the result is null or malformed.
      Dialog.dismiss();
      if (json == null) {
        return;
      }
      try {
        // Expects a top-level "android" array whose entries have mid, info and name. A missing key
        // throws JSONException, which ends the loop: rows already added remain in the list, but
        // getData is skipped, so nothing is shown.
        jsonArray = json.getJSONArray("android");
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject c = jsonArray.getJSONObject(i);
          String mid = c.getString("mid");
          String info = c.getString("info");
          // The name is padded with a newline on each side, and that padded text is both the list
          // row and the detail dialog's title.
          String name = "\n" + c.getString("name") + "\n";
          map = new HashMap<>();
          map.put("mid", mid);
          map.put("info", info);
          map.put("name", name);
          rows.add(map);
        }
        getData();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Only the "name" key is mapped to textView1, but the adapter holds the full maps, so a click
   * can still read info.
   */
  private void getData() {
    ListAdapter adapter =
        new SimpleAdapter(this, rows, R.layout.list_text2, new String[]{"name"},
            new int[]{R.id.textView1});
    setListAdapter(adapter);
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    // The adapter returns the same HashMap that was added to rows at this position.
    map = (HashMap<String, String>) getListAdapter().getItem(position);
    @SuppressWarnings("unused") Long newid = getListAdapter().getItemId(position) + 1;
    showItems(map.get("name"), map.get("info"));
  }

  /**
   * The dialog is stretched to fill the window and can be closed with back.
   */
  private void showItems(String name, String info) {
    final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
    dialog.setContentView(R.layout.popup_text);
    dialog.setCancelable(true);
    TextView infoView = (TextView) dialog.findViewById(R.id.textView1);
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    dialog.setTitle(name);
    infoView.setText(info);
    dialog.show();
  }

  private static boolean checkEmail(String email) {
    return Constants.EMAIL_ADDRESS_PATTERN.matcher(email).matches();
  }

  /**
   * The field initializers read the static body and email when the task is constructed, so an
   * instance may only be created after add has assigned them. The text is captured at click time.
   */
  static class SubmitAddForm extends AsyncTask<String, String, String> {
    final ProgressDialog Dialog = new ProgressDialog(mAct);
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
    protected String doInBackground(String... file_url) {
      // The request is sent only when the email matches and both lengths are at least 2. Otherwise
      // no network call is made and null is returned, and onPostExecute re-runs the same checks to
      // explain why.
      if (checkEmail(emailText) && mlength >= 2 && elength >= 2) {
        try {
          // Encoding keeps spaces and characters such as & in the user's text from breaking the
          // query string.
          String emailname = URLEncoder.encode(emailText, "UTF-8");
          String messagetext = URLEncoder.encode(message, "UTF-8");
          URL oURL = new URL(
              "https://service.example/device/postCadence.php?sub="
                  + emailname + "&body=" + messagetext);
          URLConnection con = oURL.openConnection();
          BufferedReader in =
              new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
          // Each response line is logged through the shared static field line.
          while ((line = in.readLine()) != null) {
            Log.e("line", line);
          }
        } catch (Exception e) {
          e.printStackTrace();
          // A non-null return marks a failed send; null means either success or that validation
          // skipped the request.
          return e.toString();
        }
      }
      return null;
    }


    @Override
    protected void onProgressUpdate(String... progresscount) {
    }

    @Override
    protected void onPostExecute(String failure) {
      Dialog.dismiss();
      String title;
      String text;
      // The checks run in the same order as in doInBackground, so failure is only considered once
      // the input passed. For example, a valid email with body "a" reports that the body cannot be
      // blank.
      if (!checkEmail(emailText)) {
        title = "Error";
        text = "Wrong E-Mail";
      } else if (mlength < 2) {
        title = "Error";
        text = "Body cannot be left blank.";
      } else if (elength < 2) {
        title = "Error";
        text = "E-Mail cannot be left blank.";
      } else if (failure != null) {
        title = "Error";
        text = "Your request could not be sent.";
      } else {
        // The form closes only on success, so after an error the user can correct the input and
        // submit again.
        addDialog.dismiss();
        title = "Success";
        text = "Your request has been successfully sent.";
      }
      new SweetAlertDialog(mAct).setTitleText(title).setContentText(text).show();
    }
  }

  private static Dialog addDialog;
  private static Activity mAct;
  static String line;

  /**
   * Builds the form on the static mAct and assigns body and email, which SubmitAddForm reads when
   * it is constructed.
   */
  private static void add() {
    addDialog = new Dialog(mAct, android.R.style.Theme_Light);
    addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    addDialog.setContentView(R.layout.reply_popup3);
    addDialog.setCancelable(true);

    body = (BootstrapEditText) addDialog.findViewById(R.id.editText1);
    email = (BootstrapEditText) addDialog.findViewById(R.id.editText2);
    email.setHint("From: youremail@address.com");
    TextView title = (TextView) addDialog.findViewById(R.id.textView1);
    title.setText("Add Form");

    BootstrapButton cancel = (BootstrapButton) addDialog.findViewById(R.id.button2);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        addDialog.dismiss();
      }
    });

    BootstrapButton submit = (BootstrapButton) addDialog.findViewById(R.id.button1);
    submit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A new task is made per click, because an AsyncTask instance can execute only once; this
        // also captures the current text.
        new SubmitAddForm().execute();
      }
    });
    addDialog.show();
  }

  private static BootstrapEditText body;
  private static BootstrapEditText email;
  static EditText sub;

  public static StandardAppBar setAppBar(Activity context) {
    return setAppBar(context, getActivityLabel(context));
  }

  /**
   * Same as CFT's helper, except that an add action opening the form is included only when
   * Constants.haveInternet returns true.
   */
  private static StandardAppBar setAppBar(Activity context, String title) {
    if (context == null) {
      return null;
    }
    StandardAppBar bar = (StandardAppBar) context.findViewById(R.id.appbar);
    if (bar == null) {
      return null;
    }
    ActionInterfaces.Layout.AppBarLayoutInterface layout = bar.beginLayout_2();
    layout.setTitleAction(
        new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(title));
    layout.setProgressAction(null);
    // The "add" action is only offered when a connection is available
    if (Constants.haveInternet(context)) {
      layout.addAction(new ActionInterfaces.Item.ActionItem().setIcon(R.drawable.ic_action_new).setOnActionListener(
          new ActionInterfaces.Item.ActionItem.OnActionListener() {
            @Override
            public void onAction(View view, ActionInterfaces.Item.ActionItem action) {
              add();
            }
          }));
    }
    layout.endLayout();

    return bar;
  }

  /**
   * Returns the manifest label, falling back to the class name, or null if the component is not
   * found.
   */
  private static String getActivityLabel(Activity context) {
    if (context == null) {
      return null;
    }
    String label = null;
    try {
      PackageManager pm = context.getPackageManager();
      ActivityInfo ai = context.getPackageManager()
          .getActivityInfo(context.getComponentName(), 0);
      CharSequence title = ai.loadLabel(pm);
      if (title != null) {
        label = title.toString();
      } else {
        label = ai.name;
      }
    } catch (PackageManager.NameNotFoundException e) {
    }
    return label;
  }

  @Override
  public void onBackPressed() {
    finish();
  }

}
