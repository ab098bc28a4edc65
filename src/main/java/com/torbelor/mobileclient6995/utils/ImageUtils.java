/*
 * Wraps the Universal Image Loader singleton to load a URL into an ImageView. The context argument
 * is unused, and the loader must be initialised before the first call.
 */
package com.torbelor.mobileclient6995.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载，使用GlobalApp初始化的ImageLoader
 */
public class ImageUtils {

	public static void loadImage(Context context, String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}
}
