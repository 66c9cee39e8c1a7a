// Stand-in for the com.xiaopo.flying.sticker library, which no registry serves; written from its callers.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** A drawable that StickerView places with its own matrix. */
public abstract class Sticker {

    final Matrix matrix = new Matrix();

    public abstract Drawable getDrawable();

    /** 0 (clear) to 255 (opaque). */
    public void setAlpha(int alpha) {
        getDrawable().setAlpha(alpha);
    }

    int getWidth() {
        return getDrawable().getIntrinsicWidth();
    }

    int getHeight() {
        return getDrawable().getIntrinsicHeight();
    }

    /** The sticker's bounds in the view; the matrix only moves, scales and mirrors. */
    RectF bounds() {
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        getDrawable().setBounds(0, 0, getWidth(), getHeight());
        getDrawable().draw(canvas);
        canvas.restore();
    }
}
