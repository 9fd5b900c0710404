package com.velsadex.slib.graphics;

/**
 * The palette of the honeycomb colour picker, in the order SCanvas.drawHoneycomb numbers its cells
 * for HONEYCOMB_LEVEL 9: id 0 is the centre, then ring l (1..8) holds 6*l cells, starting l steps
 * straight up from the centre and walking clockwise. The centre is white; the hue follows the
 * cell's angle around the centre (red at the top), inner rings are pale and outer rings grow
 * saturated, then darker.
 */
@SuppressWarnings("WeakerAccess")
public class SColors {
    private static final int LEVEL = 9;
    private static final float SQRT3 = (float) Math.sqrt(3);

    // Step of each walking direction of the flat-top unit (0 down-right, 1 down, 2 down-left,
    // 3 up-left, 4 up, 5 up-right), with a hexagon size of 1.
    private static final float[] DIR_X = {1.5f, 0, -1.5f, -1.5f, 0, 1.5f};
    private static final float[] DIR_Y = {SQRT3 / 2, SQRT3, SQRT3 / 2, -SQRT3 / 2, -SQRT3, -SQRT3 / 2};

    public static final int[] COLOR_LIST = new int[1 + 3 * LEVEL * (LEVEL - 1)];

    static {
        COLOR_LIST[0] = 0xFFFFFFFF;
        for (int l = 1; l < LEVEL; l++) {
            // Ring start: l steps in direction 4 from the centre.
            float x = 0, y = -SQRT3 * l;
            float cornerX = x, cornerY = y;
            // Inner rings are pale, the middle ring fully saturated, outer rings darker.
            float sat = Math.min(1f, l / 5f);
            float val = l <= 5 ? 1f : 1f - 0.18f * (l - 5);
            for (int i = 0; i < 6 * l; i++) {
                int id = 1 + 3 * l * (l - 1) + i;
                // Clockwise angle from the top, as the hue.
                double angle = Math.atan2(x, -y);
                if (angle < 0) angle += 2 * Math.PI;
                COLOR_LIST[id] = hsvToColor((float) (angle * 180 / Math.PI), sat, val);
                int dir = i / l;
                int step = i % l + 1;
                x = cornerX + DIR_X[dir] * step;
                y = cornerY + DIR_Y[dir] * step;
                if (step >= l) {
                    cornerX = x;
                    cornerY = y;
                }
            }
        }
    }

    // Opaque ARGB colour of hue 0..360, saturation and value 0..1.
    private static int hsvToColor(float h, float s, float v) {
        float c = v * s;
        float hp = (h % 360f) / 60f;
        float x = c * (1 - Math.abs(hp % 2 - 1));
        float r, g, b;
        if (hp < 1) {
            r = c; g = x; b = 0;
        } else if (hp < 2) {
            r = x; g = c; b = 0;
        } else if (hp < 3) {
            r = 0; g = c; b = x;
        } else if (hp < 4) {
            r = 0; g = x; b = c;
        } else if (hp < 5) {
            r = x; g = 0; b = c;
        } else {
            r = c; g = 0; b = x;
        }
        float m = v - c;
        int ri = Math.round((r + m) * 255);
        int gi = Math.round((g + m) * 255);
        int bi = Math.round((b + m) * 255);
        return 0xFF000000 | (ri << 16) | (gi << 8) | bi;
    }
}
