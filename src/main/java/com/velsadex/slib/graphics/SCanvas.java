/*
 * Draws hexagon tilings, square grids and smoothed freehand paths onto an Android Canvas, plus
 * small canvas and bitmap helpers. There are two DrawHexagonUnit strategies: one for pointy-top
 * (vertical) hexagons and one for flat-top (horizontal) hexagons. Each supplies the outline, the
 * neighbour offsets and the line-by-line scan order that both drawHoneycomb overloads drive.
 * Colors come from caller callbacks, keyed either by a ring-order id or by the rounded world
 * coordinates of each cell center. Points, paths and rectangles used along the way are shared
 * static scratch objects that later calls overwrite, so callers must copy anything they keep and
 * must not run these methods from several threads at once.
 */
package com.velsadex.slib.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import java.util.List;

@SuppressWarnings({"unused", "UnusedReturnValue", "SameParameterValue"})
public class SCanvas {
    private static final String TAG = "SCanvas";
    private static final boolean DEBUG = false;

    // Neighbouring hexagon centers are SQRT3*size apart in both orientations, and a pointy-top
    // cell is SQRT3*size wide.
    private static final float SQRT3 = (float) Math.sqrt(3);
    // The count-based drawHoneycomb starts ring l by stepping l times in this direction, which is
    // right for the vertical unit and up for the horizontal one.
    private static final int DIR_LEVEL_INIT = 4;
    // Scratch point returned by getRelatedCenter; every call overwrites it.
    private static final PointF sPointF = new PointF();
    // Scratch point returned by getLineStart; drawHoneycomb treats it as the current line's start
    // until the next getLineStart call.
    private static final PointF sLineStartCenter = new PointF();
    private static final PointF sCenter = new PointF();
    // Shared by the hexagon scan range and getSquareMatrixBoundsCenter.
    private static final RectF sCenterBounds = new RectF();
    private static final Path sDoodlePath = new Path();
    private static final Path sHexagonUnitPath = new Path();

    // Receives ring-order ids: 0 for the center cell, 1..6 for ring 1, 7..18 for ring 2, and so
    // on.
    public interface ColorByIdCallback {
        int getColor(int id);
    }

    // Receives world coordinates of a cell center rounded to int, so a color stays tied to a world
    // position while the offset scrolls.
    public interface ColorByCenterCallback {
        int getColor(int centerX, int centerY);
    }

    public interface DrawHexagonUnit {
        /**
         * Draws one hexagon whose corners lie size away from the center, using the paint's current
         * style and color.
         */
        void draw(Canvas canvas, float size, float centerX, float centerY, Paint paint);
        /**
         * Writes into res a canvas-space range of candidate centers, snapped to the world lattice
         * pitch and covering bounds, and returns the zigzag direction each line starts with.
         */
        int getCenterBounds(RectF res, RectF bounds, float cx, float cy, float size);
        PointF getLineStart(RectF bound, PointF lastCenter, int lastDir, float size); //if return null, reach out of bound
        /**
         * Alternates between directions 0 and 5, so successive centers in one line zigzag between
         * two offset columns or rows.
         */
        int getNextDirInLine(int lastDir);
        // returns the center "level" steps away in direction "dir" (0..5), or null for an unknown direction
        PointF getRelatedCenter(float centerX, float centerY, float size, int dir, int level);
    }

    // Pointy-top cells are SQRT3*size wide and 2*size tall; each line is a downward zigzag, and
    // the next line starts one full cell width to the right.
    private static final DrawHexagonUnit sDrawHexagonUnitVertical = new DrawHexagonUnit() {
        @Override
        public void draw(Canvas canvas, float size, float centerX, float centerY, Paint paint) {
            sHexagonUnitPath.reset();
            sHexagonUnitPath.moveTo(centerX, centerY - size);
            sHexagonUnitPath.lineTo(centerX + SQRT3 * size / 2, centerY - size / 2);
            sHexagonUnitPath.lineTo(centerX + SQRT3 * size / 2, centerY + size / 2);
            sHexagonUnitPath.lineTo(centerX, centerY + size);
            sHexagonUnitPath.lineTo(centerX - SQRT3 * size / 2, centerY + size / 2);
            sHexagonUnitPath.lineTo(centerX - SQRT3 * size / 2, centerY - size / 2);
            sHexagonUnitPath.lineTo(centerX, centerY - size);
            canvas.drawPath(sHexagonUnitPath, paint);
        }

        @Override
        public int getCenterBounds(RectF res, RectF bounds, float cx, float cy, float size) {
            int cDir = 0;
            // Half-column index (pitch SQRT3*size/2) at or left of bounds.left in world space,
            // converted back to canvas x; with size 10 and no offset, bounds.left 20 gives
            // floor(20/8.66)=2 and left≈17.32.
            int startLIndex = (int) Math.floor((cx + bounds.left) / (SQRT3 * size / 2));
            float left = SQRT3 * size / 2 * startLIndex - cx;
            // Rows have a pitch of 1.5*size, the vertical distance between centers in neighbouring
            // rows.
            float startCIndex = (float) Math.floor((cy + bounds.top) / (3 * size / 2));
            float top = 3 * size / 2 * startCIndex - cy;
            // Right and bottom add one extra pitch after ceil so the scan passes the far edges and
            // partly visible cells still get drawn.
            float right = SQRT3 * size / 2 * (int) Math.ceil((cx + bounds.right) / (SQRT3 * size / 2) + 1) - cx;
            float bottom = 3 * size / 2 * (float) Math.ceil((cy + bounds.bottom) / (3 * size / 2) + 1) - cy;
            res.set(left, top, right, bottom);
            // The parity of the starting half-column plus the starting row picks the zigzag phase.
            // Negative odd indices give -1 here and still count as odd.
            if ((startLIndex + (int) startCIndex) % 2 == 0) cDir = 5;
            return cDir;
        }

        @Override
        public PointF getLineStart(RectF bound, PointF lastCenter, int lastDir, float size) {
            float left, top;
            if (lastCenter == null) {
                left = bound.left;
                top = bound.top;
                // For direction 0 the first center moves half a cell width right, onto the next
                // half-column.
                if (lastDir == 0) left += SQRT3 * size / 2;
            }
            else {
                // The next line starts a full cell width to the right at the same top, which keeps
                // the half-column parity and so the zigzag phase.
                left = lastCenter.x + SQRT3 * size;
                top = lastCenter.y;
            }
            // A null result ends the outer scan in drawHoneycomb.
            if (left > bound.right) return null;
            sLineStartCenter.set(left, top);
            return sLineStartCenter;
        }

        @Override
        public int getNextDirInLine(int lastDir) {
            if (lastDir == 0) return 5; //even columns : next center
            return 0; //odd columns : next center
        }

        @Override
        public PointF getRelatedCenter(float centerX, float centerY, float size, int dir, int level) {
            if (level > 0) {
                // In screen coordinates (y down), direction 0 is down-left, 1 left, 2 up-left, 3
                // up-right, 4 right and 5 down-right, each level moving SQRT3*size; a level of 0
                // or less returns the center unchanged.
                switch (dir) {
                    case 0:
                        centerX += -SQRT3 * size * level / 2;
                        centerY += 3 * size * level / 2;
                        break;
                    case 1:
                        centerX += -SQRT3 * size * level;
                        break;
                    case 2:
                        centerX += -SQRT3 * size * level / 2;
                        centerY += -3 * size * level / 2;
                        break;
                    case 3:
                        centerX += SQRT3 * size * level / 2;
                        centerY += -3 * size * level / 2;
                        break;
                    case 4:
                        centerX += SQRT3 * size * level;
                        break;
                    case 5:
                        centerX += SQRT3 * size * level / 2;
                        centerY += 3 * size * level / 2;
                        break;
                    default:
                        return null;
                }
            }
            sPointF.set(centerX, centerY);
            return sPointF;
        }
    };

    // Flat-top cells are 2*size wide and SQRT3*size tall; each line is a zigzag running right, and
    // the next line starts one cell height lower.
    private static final DrawHexagonUnit sDrawHexagonUnitHorizontal = new DrawHexagonUnit() {
        @Override
        public void draw(Canvas canvas, float size, float centerX, float centerY, Paint paint) {
            sHexagonUnitPath.reset();
            sHexagonUnitPath.moveTo(centerX - size, centerY);
            sHexagonUnitPath.lineTo(centerX - size / 2, centerY + SQRT3 * size / 2);
            sHexagonUnitPath.lineTo(centerX + size / 2, centerY + SQRT3 * size / 2);
            sHexagonUnitPath.lineTo(centerX + size, centerY);
            sHexagonUnitPath.lineTo(centerX + size / 2, centerY - SQRT3 * size / 2);
            sHexagonUnitPath.lineTo(centerX - size / 2, centerY - SQRT3 * size / 2);
            sHexagonUnitPath.lineTo(centerX - size, centerY);
            canvas.drawPath(sHexagonUnitPath, paint);
        }

        @Override
        public int getCenterBounds(RectF res, RectF bounds, float cx, float cy, float size) {
            int cDir = 0;
            // Columns have a pitch of 1.5*size and half-rows SQRT3*size/2, mirroring the vertical
            // unit with the axes swapped.
            float startCIndex = (float) Math.floor((cx + bounds.left) / (3 * size / 2));
            int startLIndex = (int) Math.floor((cy + bounds.top) / (SQRT3 * size / 2));
            float left = 3 * size / 2 * startCIndex - cx;
            float top = SQRT3 * size / 2 * startLIndex - cy;
            float right = 3 * size / 2 * (float) Math.ceil((cx + bounds.right) / (3 * size / 2) + 1) - cx;
            float bottom = SQRT3 * size / 2 * (int) Math.ceil((cy + bounds.bottom) / (SQRT3 * size / 2) + 1) - cy;
            res.set(left, top, right, bottom);
            if ((startLIndex + (int) startCIndex) % 2 == 0) cDir = 0; //even row + column center
            else cDir = 5; //odd row + column center
            return cDir;
        }

        @Override
        public PointF getLineStart(RectF bound, PointF lastCenter, int lastDir, float size) {
            float left, top;
            if (lastCenter == null) {
                left = bound.left;
                top = bound.top;
                // For direction 0 the first center moves down half a cell height.
                if (lastDir == 0) top += SQRT3 * size / 2;
            }
            else {
                left = lastCenter.x;
                top = lastCenter.y + SQRT3 * size;
            }
            if (top > bound.bottom) return null;
            sLineStartCenter.set(left, top);
            return sLineStartCenter;
        }

        @Override
        public int getNextDirInLine(int lastDir) {
            if (lastDir == 0) return 5; //even rows : next center
            return 0; //odd rows : next center
        }

        @Override
        public PointF getRelatedCenter(float centerX, float centerY, float size, int dir, int level) {
            if (level > 0) {
                // In screen coordinates, direction 0 is down-right, 1 down, 2 down-left, 3
                // up-left, 4 up and 5 up-right; a full level moves SQRT3*size.
                switch (dir) {
                    case 0:
                        centerX += 3 * size * level / 2;
                        centerY += SQRT3 * size * level / 2;
                        break;
                    case 1:
                        centerY += SQRT3 * size * level;
                        break;
                    case 2:
                        centerX += -3 * size * level / 2;
                        centerY += SQRT3 * size * level / 2;
                        break;
                    case 3:
                        centerX += -3 * size * level / 2;
                        centerY += -SQRT3 * size * level / 2;
                        break;
                    case 4:
                        centerY += -SQRT3 * size * level;
                        break;
                    case 5:
                        centerX += 3 * size * level / 2;
                        centerY += -SQRT3 * size * level / 2;
                        break;
                    default:
                        return null;
                }
            }
            sPointF.set(centerX, centerY);
            return sPointF;
        }
    };

    // draw a hexagon to canvas: cx/cy is hexagon center, size is the distance of hexagon center to corner
    public static void drawHexagon(Canvas canvas, float size, float cx, float cy, boolean vertical, Paint paint) {
        // A null canvas or paint draws nothing.
        if (canvas == null || paint == null) return;
        DrawHexagonUnit unit = vertical ? sDrawHexagonUnitVertical : sDrawHexagonUnitHorizontal;
        unit.draw(canvas, size, cx, cy, paint);
    }

    // Ring 0 is the single center cell and ring l holds 6*l cells, so count 3 draws 1+6+12=19
    // hexagons.
    public static void drawHoneycomb(Canvas canvas, float size, float cx, float cy,
                                     boolean vertical, float gap, int count,
                                     Paint paint, ColorByIdCallback colorByIdCallback) {
        if (canvas == null || size <= 0 || count < 1 || paint == null) return;
        if (gap < 0) gap = 0;
        // Centers are laid out with a circumradius widened by half the gap, while cells are drawn
        // at size, so neighbouring edges end up SQRT3*gap/2 apart.
        float step = size + gap/2;
        float latticeCenterX = 0, latticeCenterY = 0;
        DrawHexagonUnit unit = vertical ? sDrawHexagonUnitVertical : sDrawHexagonUnitHorizontal;
        // Without a callback every cell is painted black.
        paint.setColor(colorByIdCallback != null ? colorByIdCallback.getColor(0) : Color.BLACK);
        unit.draw(canvas, size, cx, cy, paint);
        for (int l = 1; l < count; l++) {
            PointF centerPoint = unit.getRelatedCenter(cx, cy, step, DIR_LEVEL_INIT, l);
            if (centerPoint == null) {
                Log.d(TAG, "drawHoneycomb found wrong parameters!");
                return;
            }
            latticeCenterX = centerPoint.x; latticeCenterY = centerPoint.y;
            for (int i = 0; i < 6 * l; i++) {
                // Inner rings hold 1+3*l*(l-1) cells, so this numbering gives ring 2 the ids
                // 7..18.
                int latticeId = 1 + 6 * ((l-1)*l/2) + i;
                paint.setColor(colorByIdCallback != null ? colorByIdCallback.getColor(latticeId) : Color.BLACK);
                unit.draw(canvas, size, centerPoint.x, centerPoint.y, paint);
                // Skips the final step, which would only lead back to the ring's first cell.
                if (i == (6*l - 1)) break; //the last lattice
                // Cell i lies on side i/l, i%l+1 steps from that side's corner; for l=2, cells
                // i=0..1 step in direction 0 by 1 and 2 levels, and cells i=2..3 in direction 1.
                int jDir = i / l;
                int jLevel = i % l + 1;
                centerPoint = unit.getRelatedCenter(latticeCenterX, latticeCenterY, step, jDir, jLevel);
                if (centerPoint == null) {
                    Log.d(TAG, "drawHoneycomb found wrong parameters!");
                    return;
                }
                else if (jLevel >= l) {
                    latticeCenterX = centerPoint.x; latticeCenterY = centerPoint.y;
                }
            }
        }
    }

    // Fills bounds with a tiling fixed in world space: canvas point p shows world point p plus the
    // offset, so changing the offset scrolls the pattern.
    public static void drawHoneycomb(Canvas canvas,
                                     RectF bounds, boolean vertical,
                                     float worldOffsetX, float worldOffsetY,
                                     float size, float gap,
                                     Paint paint, ColorByCenterCallback callback) {
        if (canvas == null || bounds == null || size <= 0 || paint == null) return;
        if (gap < 0) gap = 0;
        float step = size + gap / 2;
        DrawHexagonUnit unit = vertical ? sDrawHexagonUnitVertical : sDrawHexagonUnitHorizontal;
        // The clip is not restored here and stays in effect on the canvas after the call.
        canvas.clipRect(bounds);
        int cDir = unit.getCenterBounds(sCenterBounds, bounds, worldOffsetX, worldOffsetY, step);
        // A null start asks getLineStart for the first line.
        PointF lastCenter = null;
        while (true) {
            int dir = cDir;
            // cDir is passed rather than dir so that every line starts in the same zigzag phase.
            lastCenter = unit.getLineStart(sCenterBounds, lastCenter, cDir, step);
            if (lastCenter == null) return;
            // Copies the start because the inner loop overwrites sPointF, while the next
            // getLineStart reads this line's start from sLineStartCenter.
            sCenter.set(lastCenter);
            while (true) {
                int color = Color.BLUE;
                // Adding 0.5 before the int cast rounds non-negative world coordinates to the
                // nearest integer.
                if (callback != null) color = callback.getColor((int) (worldOffsetX + sCenter.x + 0.5f), (int) (worldOffsetY + sCenter.y + 0.5f));
                paint.setColor(color);
                unit.draw(canvas, size, sCenter.x, sCenter.y, paint);
                dir = unit.getNextDirInLine(dir);
                PointF centerPoint = unit.getRelatedCenter(sCenter.x, sCenter.y, step, dir, 1);
                // A line ends once the next center passes the extended right or bottom edge.
                if (centerPoint == null || centerPoint.x > sCenterBounds.right || centerPoint.y > sCenterBounds.bottom) break;
                sCenter.set(centerPoint);
            }
        }
    }

    // Tiles bounds with size-wide squares on a world-aligned grid of pitch size+gap; squares at
    // the edges are cut to bounds, and all edges are rounded to whole pixels.
    public static void drawSquareMatrix(Canvas canvas, RectF bounds,
                                   float worldOffsetX, float worldOffsetY,
                                   float size, float gap,
                                   Paint paint, ColorByCenterCallback callback) {
        if (canvas == null || bounds == null || size <= 0 || paint == null) return;
        if (gap < 0) gap = 0;
        float grid = size + gap;
        RectF rectCenterInside = getSquareMatrixBoundsCenter(bounds, worldOffsetX, worldOffsetY, grid);
        // Centers step by grid from the first world-aligned center until they pass the extended
        // far edges.
        for (float i = rectCenterInside.top; i < rectCenterInside.bottom; i += grid) {
            for (float j = rectCenterInside.left; j < rectCenterInside.right; j += grid) {
                float top = i - size/2;
                // Clamps each edge so squares cut by bounds are drawn only inside it.
                if (top < bounds.top) top = bounds.top;
                float left = j - size/2;
                if (left < bounds.left) left = bounds.left;
                float bottom = i + size/2;
                if (bottom > bounds.bottom) bottom = bounds.bottom;
                float right = j + size/2;
                if (right > bounds.right) right = bounds.right;
                int color = Color.BLACK;
                if (callback != null) color = callback.getColor((int) (worldOffsetX + j + 0.5f), (int) (worldOffsetY + i + 0.5f));
                paint.setColor(color);
                canvas.drawRect((int) (left + 0.5f), (int) (top + 0.5f), (int) (right + 0.5f), (int) (bottom + 0.5f), paint);
            }
        }
    }

    // Returns the shared sCenterBounds holding the first grid center at or past half a pitch
    // before each near edge, with the far edges extended by half a pitch.
    private static RectF getSquareMatrixBoundsCenter(RectF rect,
                                                     float worldOffsetX, float worldOffsetY,
                                                     float grid) {
        // With grid 10, offset 3 and rect.left 0, ceil((3-5)/10)=0 gives left=-3, the canvas
        // position of world x 0.
        float left = (float) Math.ceil((worldOffsetX + rect.left - grid/2) / grid) * grid - worldOffsetX;
        float top = (float) Math.ceil((worldOffsetY + rect.top - grid/2) / grid) * grid - worldOffsetY;
        float right = rect.right + grid/2;
        float bottom = rect.bottom + grid/2;
        sCenterBounds.set(left, top, right, bottom);
        return sCenterBounds;
    }

    private static void log(String msg) {
    }

    // Returns the save count from Canvas.saveLayer, for passing to restoreToCount.
    public static int saveLayer(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        return canvas.saveLayer(left, top, right, bottom, paint);
    }

    // Draws the view into a new ARGB_8888 bitmap of the given size; content outside that size is
    // cut off, and createBitmap throws when width or height is not positive.
    public static Bitmap convertViewToBitmap(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    // Each point after the first becomes the control point of a quadratic curve that ends at the
    // midpoint to the next point, so points A, B, C give move A, quad(A, mid AB), quad(B, mid BC),
    // line C. Fewer than two points give null, and the returned Path is shared and reset by the
    // next call.
    public static Path getDoodlePath(List<PointF> points) {
        if (points == null || points.size() <= 1) return null;
        sDoodlePath.reset();
        PointF prePt = points.get(0);
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            if (i == 0) sDoodlePath.moveTo(point.x, point.y);
            else sDoodlePath.quadTo(prePt.x, prePt.y, (point.x + prePt.x)/2, (point.y + prePt.y)/2);
            prePt = point;
        }
        // The curves stop at midpoints, so a straight segment reaches the final point.
        sDoodlePath.lineTo(prePt.x, prePt.y);
        return sDoodlePath;
    }
}
