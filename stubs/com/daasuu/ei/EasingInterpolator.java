// Stand-in for the EasingInterpolator library's Interpolator: the easing curve of an Ease.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {
    public EasingInterpolator(Ease ease) {
    }

    // QUART_OUT, the only Ease there is: 1 - (1 - t)^4.
    @Override
    public float getInterpolation(float t) {
        return 1f - (float) Math.pow(1f - t, 4);
    }
}
