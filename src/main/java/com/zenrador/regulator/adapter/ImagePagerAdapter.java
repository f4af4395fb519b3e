/*
 * Feeds a ViewPager one ImageView per entry of the image list and loads each picture through the
 * shared ImageLoader singleton. The page view itself serves as the page key: instantiateItem
 * returns it, isViewFromObject compares by identity, and destroyItem removes it.
 */
package com.zenrador.regulator.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrador.regulator.model.ImageModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 查看大图: 每页一张图片。flag 为 true 时是本地保存的记录, 显示本地文件, 否则显示服务器图片
 */
public class ImagePagerAdapter extends PagerAdapter {

	private ArrayList<ImageModel> resource;
	private Context context;
	private boolean flag;

	public ImagePagerAdapter(ArrayList<ImageModel> resource, Context context, boolean flag) {
		this.resource = resource;
		this.context = context;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return resource.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		String url = resource.get(position).getUrl();
		if (flag) {
			ImageLoader.getInstance().displayImage("file://" + url, image);
		} else {
			ImageLoader.getInstance().displayImage("http://images.example/?m=Api&c=Index&a=displaythumb&src=" + url, image);
		}
		// The view is added before it is returned, because the pager expects the key it gets back
		// to already be attached to the container.
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
