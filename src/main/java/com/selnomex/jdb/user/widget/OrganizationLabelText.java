/*
 * Shows a text label whose text color and background drawable come as a matching pair, chosen from
 * four fixed pairs by index.
 */
package com.selnomex.jdb.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selnomex.jdb.user.R;

public class OrganizationLabelText extends TextView {

	/**
	 * colors and bgs are parallel arrays that share colorLen, so they must stay the same length
	 * for one index to pick a matching pair.
	 */
	private int[] colors = { getResources().getColor(R.color.organization_label_color1),
			getResources().getColor(R.color.organization_label_color2),
			getResources().getColor(R.color.organization_label_color3),
			getResources().getColor(R.color.organization_label_color4) };
	private int[] bgs = { R.drawable.organization_label_bg1, R.drawable.organization_label_bg2, 
			R.drawable.organization_label_bg3, R.drawable.organization_label_bg4 };
	
	private int colorLen = colors.length;

	public OrganizationLabelText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public OrganizationLabelText(Context context) {
		this(context, null);
	}

	public OrganizationLabelText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The index cycles through the pairs by modulo, so index 5 uses the second pair; it must be
	 * non-negative.
	 */
	public void setBody(int index, String text) {
		
		setText(text);
		setTextColor(colors[index%colorLen]);
		setBackgroundResource(bgs[index%colorLen]);
		
	}
}
