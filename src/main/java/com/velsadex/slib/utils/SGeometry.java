/*
 * Plane-geometry helpers on PointF: the direction angle from one point to another, in radians
 * within [0, 2π), and the Euclidean distance between two points.
 */
package com.velsadex.slib.utils;

import android.graphics.PointF;

public class SGeometry {
    private static final String TAG = "SGeometry";
    private static final boolean DEBUG = false;

    public static double radian(PointF to) {
        return radian(new PointF(0.0f, 0.0f), to);
    }

    /**
     * Equal x values are handled before the division. atan returns values in (-π/2, π/2), so π is
     * added when the target lies to the left and negative angles are wrapped by 2π. For example,
     * (0,0) to (-1,-1) gives atan(1) = π/4, plus π, which is 5π/4.
     */
    public static double radian(PointF from, PointF to) {
        double slope, angle;
        if (to.x == from.x) {
            if (from.y > to.y)
                return Math.PI * 1.5;
            else
                return Math.PI * 0.5;
        }
        slope = (to.y - from.y) / (to.x - from.x);
        angle = Math.atan(slope);
        if (from.x > to.x)
            angle += Math.PI;
        if (angle < 0)
            angle += Math.PI * 2.0;
        return angle;
    }

    public static double distance(PointF p1, PointF p2) {
        if (p1 == null || p2 == null)
            return 0.0;
        return Math.hypot(p2.x - p1.x, p2.y - p1.y);
    }

    private static void log(String msg) {
        if (DEBUG)
            SDebug.w(TAG + ": " + msg);
    }
}
