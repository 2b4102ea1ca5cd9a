package com.elvafen.iCorps;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The app's image cache, held by Universal Image Loader.
 */
public class MemoryCache {

	/**
	 * Empties the image loader's memory and disk caches.
	 */
	public void clear() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
	}
}
