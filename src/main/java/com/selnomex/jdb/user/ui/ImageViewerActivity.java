/*
 * Shows a swipeable, zoomable full-screen gallery of images. The caller passes a single string
 * extra made of parts joined by SAMP; getUrls turns it into the URL list and, when the first part
 * is an integer, the starting page. SamplePagerAdapter creates a ZoomImageView for each page as
 * the ViewPager asks for it, and the indicator follows the current page.
 */
package com.selnomex.jdb.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseActivity;
import com.selnomex.jdb.user.widget.ZoomImageView;
import com.selnomex.jdb.user.widget.ZoomViewPager;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 *
 *图片放大查看类
 */
public class ImageViewerActivity extends BaseActivity {
	private List<String> urls;
	private final int ROLL_WIDTH_HEIGHT = 20;

	private int curIdx = 0;// 当前的位置
	private List<ImageView> otherRolls = null;
	/**
	 * Separator between the parts of the extra; String.split treats it as a regular expression,
	 * and none of its characters is special there.
	 */
	public static final String SAMP = "~!@#";
	private LinearLayout lLayout;
	private ImageView curRoll;
	private ImageView otherRoll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsTouchToBack(false);//禁止触摸返回
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("howard_jdb_key_normal")) {
			urls = getUrls(intent.getStringExtra("howard_jdb_key_normal"));
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		setContentView(R.layout.imageviewer);

		ZoomViewPager viewPager = (ZoomViewPager)findViewById(R.id.pager);
		viewPager.setAdapter(new SamplePagerAdapter());

		CircleIndicator indicator = (CircleIndicator) findViewById(R.id.marker);
		indicator.setViewPager(viewPager);
		// curIdx was set by getUrls earlier in onCreate, so the pager opens on the requested
		// image.
		viewPager.setCurrentItem(curIdx);
		// The cast applies to density before the multiplication, so a density of 2.75 gives a 20px
		// margin.
		viewPager.setPageMargin((int) getResources().getDisplayMetrics().density * 10);
	}

	private List<String> getUrls(String stringExtra) {
		// For example, "2~!@#a.jpg~!@#b.jpg" sets curIdx to 2 and returns [a.jpg, b.jpg]; a
		// non-numeric first part is kept as a URL.
		String[] parts = stringExtra.split(SAMP);
		List<String> returnList = new ArrayList<String>();
		for (int idx = 0; idx < parts.length; idx++) {
			if (idx == 0 && isNum(parts[0])) {
				curIdx = Integer.parseInt(parts[0]);
			} else {
				returnList.add(parts[idx]);
			}
		}
		return returnList;
	}

	private boolean isNum(String str) {
		return str.matches("^[-+]?[0-9]+$");
	}

	private class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			ZoomImageView zoomImageView = new ZoomImageView(container.getContext());
			String url = urls.get(position);
			zoomImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			zoomImageView.setImageUrl(url);
			container.addView(zoomImageView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
			return zoomImageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			try {
				ImageView iv = (ImageView) object;
				// Clearing the bitmap lets go of the page's image once the pager drops the page; a
				// failed cast is caught and ignored.
				iv.setImageBitmap(null);
			} catch (Exception e) {

			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
