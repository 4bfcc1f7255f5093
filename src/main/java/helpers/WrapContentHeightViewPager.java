/*
 * A ViewPager whose height follows one chosen child. measureCurrentView stores that child and
 * requests layout, and onMeasure then measures the child with unbounded height and fixes the pager
 * at exactly that height. Until a child is given, the pager measures like a plain ViewPager.
 */
package helpers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WrapContentHeightViewPager extends ViewPager {

    private View mCurrentView;

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(mCurrentView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int height = 0;
        // For example, a child measuring 480 pixels tall makes the pager exactly 480; a height
        // that is not positive becomes 0.
        mCurrentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
        int h = mCurrentView.getMeasuredHeight();

        if (h <= 0 ) h =0;
        if (h > height) height = h;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void measureCurrentView(View currentView) {
        mCurrentView = currentView;
        requestLayout();
    }

}
