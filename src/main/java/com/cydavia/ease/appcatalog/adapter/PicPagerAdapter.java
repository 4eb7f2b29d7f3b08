/*
 * Pages through a fixed list of ImageViews, one per page. Each page loads the preview picture with
 * the same index into its view, rotated by 90 degrees through RotateTransformation. The page adds
 * that view to the container and returns the view itself as the page key. previewModels must be at
 * least as long as imageViews, because both are indexed by the same position.
 */
package com.cydavia.ease.appcatalog.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydavia.sdk.appcatalog.model.PreviewPicModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.List;

public class PicPagerAdapter extends PagerAdapter {
	private List<ImageView> imageViews;
	private Activity activity;
	private List<PreviewPicModel> previewModels;
	

	public PicPagerAdapter(
			List<ImageView> imageViews,
			Activity activity,
			List<PreviewPicModel> previewModels) {
		super();
		this.imageViews = imageViews;
		this.activity = activity;
		this.previewModels = previewModels;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Because instantiateItem returns the ImageView itself as the key, an identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		// load the preview picture rotated by 90 degrees
		Glide.with(activity)
				.load(previewModels.get(position).getPath())
				.transform(new BitmapTransformation[]{new RotateTransformation(activity, 90f)})
				.into(imageViews.get(position));
		
		
		container.addView(imageViews.get(position));

		return imageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view found by position, which is the same object instantiateItem added for
		// that position.
		container.removeView(imageViews.get(position));
	}

}
