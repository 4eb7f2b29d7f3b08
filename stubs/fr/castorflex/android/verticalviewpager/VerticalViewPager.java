// Stands in for castorflex's VerticalViewPager (its published build needs a newer support-v4 than
// the r7 here): a support-v4 ViewPager showing the adapter's pages, swiped sideways.
package fr.castorflex.android.verticalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		super(context);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
