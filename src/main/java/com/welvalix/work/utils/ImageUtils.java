/*
 * Holds shared image-display settings for two image libraries. Static xUtils ImageOptions cover
 * rounded-corner, plain, circular and GIF-capable display. Two factory methods build Universal
 * Image Loader DisplayImageOptions for round and rounded-corner bitmaps, all using the same
 * placeholder image while loading. A helper puts a drawable resource on the right of a TextView.
 */
package com.welvalix.work.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalix.work.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.xutils.image.ImageOptions;

public class ImageUtils {
	//圆角
	public static ImageOptions recOptions=new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.icon_loading)
			.setFailureDrawableId(R.mipmap.icon_loading).setRadius(ScreenUtils.dipToPixel(1.5))
			.setUseMemCache(true).setCircular(false).setImageScaleType(ImageView.ScaleType.FIT_XY).setIgnoreGif(false).build();


	/**
	 * Identical to recOptions except that no corner radius is set.
	 */
	public static ImageOptions customOption = new ImageOptions.Builder()
			.setLoadingDrawableId(R.mipmap.icon_loading)
			.setFailureDrawableId(R.mipmap.icon_loading)
			.setUseMemCache(true).setCircular(false)
			.setImageScaleType(ImageView.ScaleType.FIT_XY)
			.setIgnoreGif(false).build();


	//圆形
	public static ImageOptions circleOptions=new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.icon_loading)
			.setFailureDrawableId(R.mipmap.icon_loading).setUseMemCache(true).setCircular(true)
			.setImageScaleType(ImageView.ScaleType.FIT_XY).setIgnoreGif(false).build();


	/**
	 * Unlike the other three options, no scale type is set, so the library's default scaling
	 * applies.
	 */
	public static ImageOptions gifOptions=new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.icon_loading)
			.setFailureDrawableId(R.mipmap.icon_loading).setUseMemCache(true).setIgnoreGif(false).setCircular(false).build();

	/**
	 * 圆形
	 */
	public static DisplayImageOptions getRoundOptions(){
		// RGB_565 stores each pixel in 2 bytes instead of ARGB_8888's 4, but it has no alpha. With
		// disk caching off, an image evicted from memory is fetched again. Rounding uses a 70dp
		// corner radius converted to pixels, not a true circle, and each call builds a new options
		// object.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.icon_loading)
				.showImageOnLoading(R.mipmap.icon_loading)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(0)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(ScreenUtils.dipToPixel(70)))
				.build();
		return options;
	}
	
	/**
	 * 圆角
	 */
public static DisplayImageOptions getRecOptions(){
	// Unlike getRoundOptions, this also caches on disk and rounds corners by only 2.5dp.
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.icon_loading)
			.showImageOnLoading(R.mipmap.icon_loading)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(ScreenUtils.dipToPixel(2.5)))
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.delayBeforeLoading(0)
			.resetViewBeforeLoading(true)
			.build();
	return options;
}




/**
 * Replaces all four compound drawables of the TextView, leaving only the given resource on the
 * right. Its intrinsic size is set as bounds first, because without bounds nothing is drawn.
 */
public static final void setImageDrawable(Context context,TextView tv ,int src){

	Drawable drawable = context.getResources().getDrawable(src);
	drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	tv.setCompoundDrawables(null, null, drawable, null);
}

}
