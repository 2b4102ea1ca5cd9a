/*
 * Shows a set of image URLs as swipeable pages and can save the shown image to external storage.
 * onCreate reads the title, URL array, start position and a type flag from the intent extras,
 * builds the display options, and gives the pager an ImagePagerAdapter that loads each page
 * through the shared ImageLoader singleton. When the type is not "no", the refresh button starts a
 * DownloadImageTask for the current page's full-size URL, which writes the image under Pictures
 * and reports progress in a dialog. Lifecycle callbacks stop the loader and run a Garbage task,
 * and onDestroy also clears the loader's memory cache.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.widget.appbar.StandardAppBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ImagePagerActivity extends BaseActivity {

	/**
	 * Page shown first; read from the intent in onCreate, 0 when that extra is absent.
	 */
	private int pagerPosition = 0;
	private DisplayImageOptions options;
	/**
	 * The loader stop calls below run only while this is false; the shown code never assigns it,
	 * so it keeps its default of false.
	 */
	boolean instanceStateSaved;
	private final ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Stops the loader's running display tasks while the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		if (!instanceStateSaved) {
			imageLoader.stop();
		}
		super.onPause();
	}

	/**
	 * Holds the most recent download task; each refresh press replaces it with a new one.
	 */
	private DownloadImageTask diTask;

	@Override
	protected void onResume() {
		if (!instanceStateSaved) {
			imageLoader.stop();
		}
		new Garbage().execute();
		super.onResume();
	}

	/**
	 * The memory cache is cleared after stopping the loader; the disk cache enabled in the options
	 * is left in place.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!instanceStateSaved) {
			imageLoader.stop();

		}
		new Garbage().execute();
		imageLoader.clearMemoryCache();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);

		// Pages are cached on disk, scaled to the exact view size, decoded as RGB_565 and faded in
		// over 300 ms; a missing or failed URL shows photodefault.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.photodefault)
				.showImageOnFail(R.drawable.photodefault)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// The extras bundle must be present, since it is read directly for the title, the image
		// array and the type.
		final Bundle bundle = getIntent().getExtras();
		final String title = bundle.getString("title");
		setAppBar(this, title);
		final String[] imageUrls = bundle
				.getStringArray(Extra.IMAGES);
		pagerPosition = bundle.getInt(Extra.IMAGE_POSITION,
				0);
		final String type = getIntent().getExtras().getString("type");
		final ImageButton refreshButton = findViewById(R.id.refresh_button);
		assert type != null;
		// "type" must be present. "no" hides the refresh button; any other value enables a
		// full-size download of the image shown.
		if (type.equals("no")) {
			refreshButton.setVisibility(View.GONE);
		} else {
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

					// For example, a URL ending in image.php?filename=a.jpg&scale=0.1 becomes one
					// ending in bg/a/a.jpg, taken from the page the pager shows at the time of the
					// press.
					diTask = new DownloadImageTask(ImagePagerActivity.this);
					assert imageUrls != null;
					// turn the scaled thumbnail URL into the full-size image URL
					diTask.execute(imageUrls[((ViewPager) findViewById(R.id.pager)).getCurrentItem()].replace(
							"image.php?filename=", "bg/a/").replace(
									"&scale=0.1", ""));
				}
			});
		}
		// The adapter is set before the position, so setCurrentItem has pages to move to.
		final ViewPager pager = findViewById(R.id.pager);pager.setAdapter(
				new ImagePagerAdapter((imageUrls)));pager.setCurrentItem(pagerPosition);}

	String Storage;

	@SuppressWarnings("NullableProblems")
	private class ImagePagerAdapter extends PagerAdapter {

		private final String[] images;
		private final LayoutInflater inflater;

		ImagePagerAdapter(final String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		/**
		 * Removes the layout that instantiateItem added and returned as the page key.
		 */
		@Override
		public void destroyItem(final View container, final int position, final Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(final View container) {}

		@Override
		public int getCount() {
			return images.length;
		}

		/**
		 * Inflates a page without attaching it, starts its load, then adds it to the pager at
		 * index 0 and returns the layout itself as the key, which isViewFromObject matches with
		 * equals.
		 */
		@Override
		public Object instantiateItem(final View view, final int position) {
			final View imageLayout = inflater.inflate(R.layout.item_pager_image,
					(ViewGroup) view, false);
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = imageLayout.findViewById(R.id.loading);

			// Every "0.1" in the URL becomes "1.0", so ...&scale=0.1 turns into ...&scale=1.0; the
			// spinner shows while loading and hides on success or failure.
			imageLoader.displayImage(images[position].replace("0.1", "1.0"),
					imageView, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(final String imageUri, final View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
					// Maps the loader's failure type to a short toast message; a type not listed
					// leaves message null.
					String message = null;
					switch (failReason.getType()) {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
						default:
							break;
					}
					Toast.makeText(ImagePagerActivity.this, message,Toast.LENGTH_SHORT).show();

					spinner.setVisibility(View.GONE);
					// A failed page shows the platform delete icon instead of the image.
					imageView.setImageResource(android.R.drawable.ic_delete);
				}

				@Override
				public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            }, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(final String imageUri, final View view, final int current, final int total) {

				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(final Parcelable state, final ClassLoader loader) {
		}

		/**
		 * No pager state is kept across recreation; the start position comes from the intent again
		 * in onCreate.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(final View container) {
		}

	}

	/**
	 * Downloads one image URL in the background, saves it as a JPEG under Pictures, and steps a
	 * horizontal dialog through 25, 50, 75 and 100; the dialog cannot be cancelled and closes in
	 * onPostExecute whatever the result.
	 */
	class DownloadImageTask extends AsyncTask<String, Integer, Bitmap> {
		final ProgressDialog Dialog = new ProgressDialog(ImagePagerActivity.this);
		final Context mContext;

		DownloadImageTask(final Context ctx) {
			mContext = ctx;
		}

		String filename;

		@Override
		protected void onPreExecute() {

			Dialog.setMessage("Downloading...");
			Dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			Dialog.setCancelable(false);
			Dialog.show();

		}

		@Override
		protected Bitmap doInBackground(final String... urls) {

			return downloadImage(urls);
		}

		@Override
		protected void onProgressUpdate(final Integer... progress) {
			// Only the first value is read; downloadImage publishes one value per call.
			Dialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			// The returned bitmap is not used; only the dialog is closed.
			Dialog.dismiss();

		}

		/**
		 * Fetches the URL twice: first through URL.openConnection, decoded and written to the
		 * file, then through the shared HttpClient with a 60-second socket timeout, decoded and
		 * returned. Any exception is printed and ends the work, so the result stays null unless
		 * the second decode finished.
		 */
		private Bitmap downloadImage(final String... urls) {
			Bitmap bitmap = null;

			final HttpClient httpClient = CustomHttpClient.getHttpClient();
			final File storageRoot = Environment.getExternalStorageDirectory();
			File file = null;
			final File mediaStorageDir = new File(storageRoot.getAbsolutePath() + "/Pictures/");
			// mkdirs returns true only when it created the folder, so the log fires on first
			// creation alone; false for an existing folder is not treated as an error.
			if (mediaStorageDir.mkdirs()) {
				Log.e("Make","Make Compelte");
			}

			// The file name is the text after the last '/', so .../bg/a/x.jpg saves as
			// Pictures/x.jpg, overwriting any file of that name.
			filename =  urls[0].substring(urls[0].lastIndexOf('/') + 1, urls[0].length());
			file = new File(storageRoot.getAbsolutePath() + "/Pictures/",
					filename);
			try {

				Bitmap savedBitmap = BitmapFactory.decodeStream(new URL(
						urls[0]).openConnection().getInputStream());
				writeFile(savedBitmap, file);

				final HttpGet request = new HttpGet(urls[0]);
				final HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(params, 60000);
				request.setParams(params);

				publishProgress(25);
				final HttpResponse response = httpClient.execute(request);
				publishProgress(50);

				final byte[] imageBytes = EntityUtils.toByteArray(response.getEntity());
				publishProgress(75);

				bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
				publishProgress(100);

			} catch (final Exception e) {
				e.printStackTrace();
			}


			return bitmap;
		}

		/**
		 * Compresses bmp as JPEG at quality 80 into f and closes the stream in finally; errors,
		 * including a null bitmap from a failed decode, are printed and swallowed.
		 */
		private void writeFile(final Bitmap bmp, final File f) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(f);
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (final Exception ignored) {

				}
			}
		}
	}

	/**
	 * Uses the activity's manifest label as the title; returns null if the activity or its app bar
	 * view is absent.
	 */
	public static StandardAppBar setAppBar(final Activity activity) {
		return setAppBar(activity, getActivityLabel(activity));
	}

	private static StandardAppBar setAppBar(final Activity activity, final String actionTitle) {
		if (activity == null) {
			return null;
		}
		final StandardAppBar actionbar = activity.findViewById(R.id.appbar);
		if (actionbar == null) {
			return null;
		}
		
		final ActionInterfaces.Layout.AppBarLayoutInterface layout = actionbar.beginLayout_2();
		
		layout.setTitleAction(new ActionInterfaces.Item.ActionItem().setIcon(null).setTitle(
				actionTitle));
		layout.setProgressAction(null);
		
		layout.endLayout();
		
		return actionbar;
	}

	/**
	 * Returns the label the package manager resolves, ActivityInfo.name when that is null, or null
	 * if the component is not found.
	 */
	private static String getActivityLabel(final Activity activity) {
		if (activity == null) {
			return null;
		}
		final String ret;
		try {
			final PackageManager pm = activity.getPackageManager();
			final ActivityInfo ai = activity.getPackageManager().getActivityInfo(
					activity.getComponentName(), 0);
			final CharSequence retV = ai.loadLabel(pm);
			ret = (retV != null) ? retV.toString() : ai.name;
		} catch (final PackageManager.NameNotFoundException e) {
			return null;
		}
		return ret;
	}

	/**
	 * Ends the activity directly rather than through the default back handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	// Requests a garbage collection off the UI thread
	private class Garbage extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String[] doInBackground(final Void... params) {
			// System.gc is only a request to the VM; the task returns null and onPostExecute does
			// nothing further.
			System.gc();
			return null;
		}

		@Override
		protected void onPostExecute(final String[] result) {
			super.onPostExecute(result);

		}

	}


}
