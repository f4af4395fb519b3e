/*
 * Full-screen image pager that reads an image list, a flag and a start position from the intent
 * extras. It passes the list and flag to ImagePagerAdapter on a HackyViewPager, moves to the start
 * position, and ties a circle indicator to the pager so it shows the current page.
 */
package com.zenrador.regulator.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.zenrador.regulator.R;
import com.zenrador.regulator.adapter.ImagePagerAdapter;
import com.zenrador.regulator.model.ImageModel;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.HackyViewPager;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

/**
 * 查看图片
 *
 */
public class LookPic extends Activity {

	private PageIndicator mIndicator;
	private HackyViewPager pager;
	private ArrayList<ImageModel> resource;
	private Activity activity;
	private boolean flag;
	private int imgPostion;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_img_dialog);
		init();
	}
	
	private void init(){
		activity = this;
		Bundle b = getIntent().getExtras();
		if(b != null){
			resource=b.getParcelableArrayList("resource");
			// A missing or empty list calls finish; the lines after it still run in this call.
			if(resource == null || resource.size() <=0){
				activity.finish();
			}
			flag = b.getBoolean("flag");
			// If the extra is absent, getInt gives 0, so the pager opens on the first image.
			imgPostion = b.getInt("imgPostion");
		}
		pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(resource,LookPic.this,flag));
		pager.setCurrentItem(imgPostion);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(pager);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
