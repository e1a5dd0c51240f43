// Stand-in for the ad service's banner view: ads are not rebuilt here. It is a plain, empty View
// of no size that the puzzle screen adds to its banner slot, and loadAd loads nothing.
package com.google.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AdSize size, String unitid) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void loadAd(AdRequest request) {
	}
}
