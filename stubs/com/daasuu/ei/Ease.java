// Stand-in for the EasingInterpolator library's easing curves: the one shinebutton 0.1.7 uses.
package com.daasuu.ei;

public enum Ease {
    QUART_OUT
}
