/*
 * Static helpers for 2D PointF arithmetic: the Euclidean distance between two points, the vector
 * from a start point to an end point, and scaling a vector to unit length.
 */
package com.brasano.agpressurecalculator.utils;

import android.graphics.PointF;

/**
 * Util for 2D points, like distance, vector...
 */
public final class PointMath {

    public static float distance(final PointF pt1, final PointF pt2){
        final float dx = pt1.x - pt2.x;
        final float dy = pt1.y - pt2.y;
        return Double.valueOf(Math.sqrt(dx * dx + dy * dy)).floatValue();
    }

    public static PointF vectorBetween(final PointF startPt, final PointF endPt) {
        return new PointF(endPt.x - startPt.x, endPt.y - startPt.y);
    }

    public static PointF normalize(PointF vector) {
        final double length;
        // A zero-length vector gives (0,0) instead of dividing by zero. For example, (3,4) has
        // length 5 and normalizes to (0.6,0.8).
        if((length = length(vector)) == 0.0D) {
            return new PointF(0.0f, 0.0f);
        } else {
            final float x = Double.valueOf(vector.x / length(vector)).floatValue();
            final float y = Double.valueOf(vector.y / length(vector)).floatValue();
            return new PointF(x, y);
        }
    }

    private static double length(PointF pointf) {
        return Math.sqrt(pointf.x * pointf.x + pointf.y * pointf.y);
    }

}
