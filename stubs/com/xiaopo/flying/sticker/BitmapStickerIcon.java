// Stand-in for the com.xiaopo.flying.sticker library, which no registry serves; written from its callers.
package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

/** An icon at a corner of the current sticker: gravity 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. */
public class BitmapStickerIcon extends DrawableSticker {

    public static final int LEFT_TOP = 0;

    final int gravity;
    StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        super(drawable);
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }
}
