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

  private final ArrayList<HashMap<String, String>> mylist = new ArrayList<>();
  JSONArray jsonArray = null;
  HashMap<String, String> map;
  private JSONParse loading;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.plain_list);

    TextView tv1 = (TextView) this.findViewById(R.id.text1);
    TextView tv2 = (TextView) this.findViewById(R.id.text2);

    tv1.setVisibility(View.GONE);
    tv2.setVisibility(View.GONE);

    this.setAppBar(this, "Cadence");

    (loading = new JSONParse()).execute();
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
    loading.Dialog.dismiss();
  }

  private class JSONParse extends AsyncTask<String, String, JSONObject> {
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
      Dialog.dismiss();
      if (json == null) {
        return;
      }
      try {
        jsonArray = json.getJSONArray("android");
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject c = jsonArray.getJSONObject(i);
          String mid = c.getString("mid");
          String info = c.getString("info");
          String name = "\n" + c.getString("name") + "\n";
          map = new HashMap<>();
          map.put("mid", mid);
          map.put("info", info);
          map.put("name", name);
          mylist.add(map);
        }
        getData();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  private void getData() {
    ListAdapter adapter =
        new SimpleAdapter(this, mylist, R.layout.list_text2, new String[]{"name"},
            new int[]{R.id.textView1});
    setListAdapter(adapter);
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    map = (HashMap<String, String>) getListAdapter().getItem(position);
    @SuppressWarnings("unused") Long newid = getListAdapter().getItemId(position) + 1;
    showItems(map.get("name"), map.get("info"));
  }

  private void showItems(String name, String info) {
    final Dialog dialog1 = new Dialog(this, R.style.CustomDialogTheme);
    dialog1.setContentView(R.layout.popup_text);
    dialog1.setCancelable(true);
    TextView ln = (TextView) dialog1.findViewById(R.id.textView1);
    dialog1.getWindow().setLayout(-1, -1);
    dialog1.setTitle(name);
    ln.setText(info);
    dialog1.show();
  }

  private static boolean checkEmail(String email1) {
    return Constants.EMAIL_ADDRESS_PATTERN.matcher(email1).matches();
  }

  static class AddDownloadFileAsync extends AsyncTask<String, String, String> {
    final ProgressDialog Dialog = new ProgressDialog(mAct);
    final String message = body.getText().toString().trim();
    final String email1 = email.getText().toString().trim();
    final int elength = email1.length();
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
      if (checkEmail(email1) && mlength >= 2 && elength >= 2) {
        try {
          String emailname = URLEncoder.encode(email1, "UTF-8");
          String messagetext = URLEncoder.encode(message, "UTF-8");
          URL oURL = new URL(
              "https://service.example/device/postCadence.php?sub="
                  + emailname + "&body=" + messagetext);
          URLConnection con = oURL.openConnection();
          BufferedReader in =
              new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
          while ((line = in.readLine()) != null) {
            Log.e("line", line);
          }
        } catch (Exception e) {
          e.printStackTrace();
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
      String Title;
      String Mess;
      if (!checkEmail(email1)) {
        Title = "Error";
        Mess = "Wrong E-Mail";
      } else if (mlength < 2) {
        Title = "Error";
        Mess = "Body cannot be left blank.";
      } else if (elength < 2) {
        Title = "Error";
        Mess = "E-Mail cannot be left blank.";
      } else if (failure != null) {
        Title = "Error";
        Mess = "Your request could not be sent.";
      } else {
        ddialog.dismiss();
        Title = "Success";
        Mess = "Your request has been successfully sent.";
      }
      new SweetAlertDialog(mAct).setTitleText(Title).setContentText(Mess).show();
    }
  }

  private static Dialog ddialog;
  private static Activity mAct;
  static String line;

  private static void add() {
    ddialog = new Dialog(mAct, android.R.style.Theme_Light);
    ddialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    ddialog.setContentView(R.layout.reply_popup3);
    ddialog.setCancelable(true);

    body = (BootstrapEditText) ddialog.findViewById(R.id.editText1);
    email = (BootstrapEditText) ddialog.findViewById(R.id.editText2);
    email.setHint("From: youremail@address.com");
    TextView ln = (TextView) ddialog.findViewById(R.id.textView1);
    ln.setText("Add Form");

    BootstrapButton Cancel = (BootstrapButton) ddialog.findViewById(R.id.button2);
    Cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ddialog.dismiss();
      }
    });

    BootstrapButton submit = (BootstrapButton) ddialog.findViewById(R.id.button1);
    submit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new AddDownloadFileAsync().execute();
      }
    });
    ddialog.show();
  }

  private static BootstrapEditText body;
  private static BootstrapEditText email;
  static EditText sub;

  public static StandardAppBar setAppBar(Activity context) {
    return setAppBar(context, getActivityLabel(context));
  }

  private static StandardAppBar setAppBar(Activity context, String path) {
    if (context == null) {
      return null;
    }
    StandardAppBar bar = (StandardAppBar) context.findViewById(R.id.appbar);
    if (bar == null) {
      return null;
    }
    ActionInterfaces.Layout.AppBarLayoutInterface layout = bar.beginLayout_2();
    layout.setTitleAction(
        new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(path));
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
