/*
 * Sizes an image view to the full measured width and to a height that keeps the drawable's
 * proportions, ignoring the height spec; without a drawable it measures normally.
 */
package helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class ProportionalImageView extends AppCompatImageView {

    public ProportionalImageView(Context context) {
        super(context);
    }
    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ProportionalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if(d!=null){
            // keep the drawable's aspect ratio at the measured width
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Example: a width of 1080 with a 400 by 300 drawable gives 1080*300/400 = 810.
            // Multiplying before dividing keeps integer division from losing precision.
            int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        }
        else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
