/*
 * On each draw, a single circle path is rebuilt from the current size and the canvas is clipped to
 * it around the normal ImageView drawing. The background is drawn before onDraw, so it is not
 * clipped.
 */
package com.quameria.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that draws its image cropped to the largest circle that fits the view.
 */
public class RoundImageView extends AppCompatImageView {

    /**
     * Kept as a field and reused on every frame, so onDraw allocates nothing.
     */
    private final Path path = new Path();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // clipPath needs a software layer before API 18
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without reset, each frame would add another circle to the same path.
        path.reset();
        // Centre and radius follow the current size; a 200x120 view gives centre (100, 60) and
        // radius 60.
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip from affecting whatever is drawn after onDraw, such as
        // scrollbars.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
