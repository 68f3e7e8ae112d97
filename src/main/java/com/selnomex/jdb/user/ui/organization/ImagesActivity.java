/*
 * Shows a grid of images whose URLs arrive as a serialized list in the intent, with the screen
 * title taken from another extra. Each cell loads its URL into a square, center-cropped ImageView.
 * A tap opens ImageViewerActivity with one string that carries the tapped position and every URL.
 */
package com.selnomex.jdb.user.ui.organization;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.selnomex.jdb.user.App;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseActivity;
import com.selnomex.jdb.user.base.BaseNormalAdapter;
import com.selnomex.jdb.user.ui.ImageViewerActivity;
import com.selnomex.jdb.user.util.DimenUtil;
import com.selnomex.jdb.user.util.ImageLoader;
import com.selnomex.jdb.user.widget.SingleClickListener;

import java.util.List;

public class ImagesActivity extends BaseActivity {

	List<String> data = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.organization_images);

		setTitle(getIntent().getStringExtra("howard_jdb_key_normal1"));

		data = (List<String>) getIntent().getSerializableExtra("howard_jdb_key_normal2");

		// 图片
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(new BaseNormalAdapter<String>(ImagesActivity.this, data) {

			// Side of each square cell: screen width minus 50 dp, split four ways; e.g. a 1080 px
			// screen at density 3 gives (1080 - 150) / 4 = 232 px. Every cell shares this one
			// params object.
			int size = (int) ((App.getInstance().mScreenWidth - DimenUtil.dip2Px(ImagesActivity.this, 50)) / 4f);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(size, size);

			@Override
			protected View ourView(final int position, String data, View convertView, ViewGroup parent) {
				ImageView img = new ImageView(ImagesActivity.this);
				img.setLayoutParams(params);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.display(img, data, R.drawable.default_pic);
				img.setOnClickListener(new SingleClickListener() {

					@Override
					public void onSingleClick(View v) {
						turnToImageViewer(position);
					}
				});
				return img;
			}
		});
	}

	/**
	 * Joins '~!@#' + each URL, splits the result, and puts the position in place of the first
	 * piece, which comes before the leading separator; for position 1 and URLs a, b the argument
	 * is "1~!@#a~!@#b". With no URLs it is just the position.
	 */
	private void turnToImageViewer(int position) {
		StringBuffer buf = new StringBuffer("");
		for (String url : data) {
			buf.append("~!@#" + url);
		}
		String[] parts = buf.toString().split("~!@#");
		StringBuffer viewerArg = new StringBuffer("");
		for (int idx = 0; idx < parts.length; idx++) {
			if (idx == 0) {
				viewerArg.append(position);
			} else {
				viewerArg.append("~!@#" + parts[idx]);
			}
		}
		turnToActivity(ImageViewerActivity.class, viewerArg.toString());
	}
}
