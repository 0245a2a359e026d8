package com.brasano.agpressurecalculator;

/**
 * The index is the point's position in the points list, or -1 when the touch hit no point.
 */
public interface PointTouchListener {
    /**
     * This interface requires an implementation of an onPointTouched function. The event
     * handler for the touch will pass the caller the index of the touched point by the user.
     */
    void onPointTouched(int indexOfPointTouched);
}
