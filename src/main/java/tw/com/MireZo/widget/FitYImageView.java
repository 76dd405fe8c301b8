/*
 * An ImageView that takes the full width it is offered and derives its height from the drawable's
 * aspect ratio.
 */
package tw.com.MireZo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FitYImageView extends ImageView {
	
    public FitYImageView(Context context) {
        super(context);
    }

    public FitYImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitYImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable logo = getDrawable();
        if (logo == null) {
            // No image yet: measured as a plain ImageView.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Only the size part of the width spec is used, whatever its mode.
        final int W = MeasureSpec.getSize(widthMeasureSpec);
        // Multiplying before the integer division keeps precision: a 200x100 drawable offered 400
        // px gives 100*400/200 = 200 px.
        final int H = logo.getIntrinsicHeight()*W/ logo.getIntrinsicWidth() ;                   
        // The height spec is not consulted, so H is not limited by the parent's height.
        setMeasuredDimension(W,  H);
    }
    
}
