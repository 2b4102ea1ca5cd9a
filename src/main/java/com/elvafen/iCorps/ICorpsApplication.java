package com.elvafen.iCorps;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import timber.log.Timber;

/**
 * Sets up the Universal Image Loader that the screens get with ImageLoader.getInstance(), and
 * Timber's debug tree that the screens log through.
 */
public class ICorpsApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton: one set up for an earlier Application instance
		// in the same process is replaced, so it does not keep that instance's context.
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// Timber's forest is process-wide too: a tree planted by an earlier Application instance
		// stays, so a second one would log each line twice.
		if (Timber.treeCount() == 0) {
			Timber.plant(new Timber.DebugTree());
		}
	}
}
