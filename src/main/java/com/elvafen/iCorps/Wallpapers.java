package com.elvafen.iCorps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of the wallpapers the content server lists. A tap opens the pager on that picture with
 * saving on; the pager saves the full image from bg/a/.
 */
public class Wallpapers extends BaseActivity {

	private String[] imageUrls = new String[0];

	private DisplayImageOptions options;

	private final ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_grid);

		setAppBar(this, "Wallpapers");

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_grid)
				.showImageForEmptyUri(R.drawable.image_grid)
				.showImageOnFail(R.drawable.image_grid)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		new JSONParse().execute();
	}

	@Override
	protected void onPause() {
		imageLoader.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.stop();
		imageLoader.clearMemoryCache();
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
			} else {
				imageView = (ImageView) convertView;
			}

			imageLoader.displayImage(imageUrls[position], imageView, options);
			return imageView;
		}
	}

	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		final ProgressDialog Dialog = new ProgressDialog(Wallpapers.this);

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
			return new JSONParser().getJSONFromUrl("http://content-server.example/device/knowledge.php?id=Wallpapers&os=android");
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			Dialog.dismiss();
			if (json == null) {
				new SweetAlertDialog(Wallpapers.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText("Oops...").setContentText("Something went wrong!")
						.setConfirmText("Retry")
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								new JSONParse().execute();
							}
						}).show();
				return;
			}
			List<String> urls = new ArrayList<>();
			try {
				JSONArray jsonArray = json.getJSONArray("android");
				for (int i = 0; i < jsonArray.length(); i++) {
					// The thumbnail; the pager shows it at scale 1.0 and saves it from bg/a/<filename>.
					urls.add("http://content-server.example/device/image.php?filename="
							+ jsonArray.getJSONObject(i).getString("filename") + "&scale=0.1");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			imageUrls = urls.toArray(new String[urls.size()]);

			GridView gridView = (GridView) findViewById(R.id.gridview);
			gridView.setAdapter(new ImageAdapter());
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(Wallpapers.this, ImagePagerActivity.class);
					intent.putExtra(Extra.IMAGES, imageUrls);
					intent.putExtra(Extra.IMAGE_POSITION, position);
					intent.putExtra("title", "Wallpapers");
					intent.putExtra("type", "yes");
					startActivity(intent);
				}
			});
		}
	}

	public static StandardAppBar setAppBar(Activity context) {
		return setAppBar(context, getActivityLabel(context));
	}

	private static StandardAppBar setAppBar(Activity context, String title) {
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
	}

	private static String getActivityLabel(Activity context) {
		if (context == null)
			return null;
		try {
			PackageManager manager = context.getPackageManager();
			ActivityInfo info = context.getPackageManager().getActivityInfo(context.getComponentName(), 0);
			CharSequence label = info.loadLabel(manager);
			return (label != null) ? label.toString() : info.name;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
