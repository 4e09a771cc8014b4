/*
 * Splits its bounds into tiles and draws each of the first four drawables into its own tile,
 * clipped so that none spills into another; any drawables past the fourth are not drawn.
 */
package com.ralsanor.photos.utility;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Draws up to four drawables in tiles of its bounds: one fills it, two stand side by side, three
 * or four take the quarters.
 */
public class MultiDrawable extends Drawable {
    private final List<Drawable> drawables;

    public MultiDrawable(List<Drawable> drawables) {
        this.drawables = drawables;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Odd sizes round down: bounds 101 wide give halfWidth 50, so the tiles cover x 0 to 50
        // and 50 to 100, and the last column stays blank.
        int count = Math.min(4, drawables.size());
        int halfWidth = bounds.width() / 2;
        int halfHeight = bounds.height() / 2;
        for (int i = 0; i < count; i++) {
            Rect tile;
            if (count == 1) {
                tile = new Rect(bounds);
            } else if (count == 2) {
                tile = new Rect(bounds.left + i * halfWidth, bounds.top, bounds.left + (i + 1) * halfWidth, bounds.bottom);
            } else {
                // i % 2 picks the column and i / 2 the row, so i = 2 lands left in the second row;
                // with three drawables the bottom-right quarter stays empty.
                int left = bounds.left + (i % 2) * halfWidth;
                int top = bounds.top + (i / 2) * halfHeight;
                tile = new Rect(left, top, left + halfWidth, top + halfHeight);
            }
            // save and restore keep one tile's clip from limiting the next tile.
            canvas.save();
            canvas.clipRect(tile);
            drawables.get(i).setBounds(tile);
            drawables.get(i).draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
