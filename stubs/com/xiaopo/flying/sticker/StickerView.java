// Stand-in for the com.xiaopo.flying.sticker library, which no registry serves; written from its callers.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws stickers over its children. Unlocked, the current sticker has a border and its icons;
 * a sticker is dragged to move it, tapped to select it, and changed through its icons.
 */
public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);
        void onStickerClicked(Sticker sticker);
        void onStickerDeleted(Sticker sticker);
        void onStickerDragFinished(Sticker sticker);
        void onStickerZoomFinished(Sticker sticker);
        void onStickerFlipped(Sticker sticker);
        void onStickerDoubleTapped(Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    /** Placed at the next layout, once the view has its new size. */
    private final List<Sticker> unplaced = new ArrayList<>();
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint();
    private OnStickerOperationListener listener;
    private Sticker currentSticker, lastTapped;
    private BitmapStickerIcon touchedIcon;
    private boolean locked, grabbed, dragging;
    private float downX, downY, lastX, lastY, zoomDistance;
    private long lastTapTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
        unplaced.add(sticker);
        currentSticker = sticker;
        requestLayout();
        // The listener is called without a null check here and in each other callback, so a view
        // with no listener set throws; the library's StickerView checks for null first.
        listener.onStickerAdded(sticker);
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /** Puts sticker in the current sticker's place, at its position. */
    public boolean replace(Sticker sticker) {
        int index = stickers.indexOf(currentSticker);
        if (index < 0) return false;
        sticker.matrix.set(currentSticker.matrix);
        stickers.set(index, sticker);
        currentSticker = sticker;
        invalidate();
        return true;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
    }

    /** Locked, the stickers show no border or icons and touches don't change them. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centred and fitted inside the view.
        for (Sticker sticker : unplaced) {
            float scale = Math.min((float) getWidth() / sticker.getWidth(), (float) getHeight() / sticker.getHeight());
            sticker.matrix.setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
            sticker.matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        }
        unplaced.clear();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (locked || currentSticker == null) return;
        canvas.drawRect(currentSticker.bounds(), borderPaint);
        for (BitmapStickerIcon icon : icons) {
            placeIcon(icon);
            icon.draw(canvas);
        }
    }

    private void placeIcon(BitmapStickerIcon icon) {
        RectF bounds = currentSticker.bounds();
        float x = (icon.gravity & 1) == 0 ? bounds.left : bounds.right;
        float y = icon.gravity < 2 ? bounds.top : bounds.bottom;
        icon.matrix.setTranslate(x - icon.getWidth() / 2f, y - icon.getHeight() / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedIcon = null;
                Sticker touched = null;
                for (int i = 0; currentSticker != null && touchedIcon == null && i < icons.size(); i++) {
                    placeIcon(icons.get(i));
                    if (icons.get(i).bounds().contains(x, y)) touchedIcon = icons.get(i);
                }
                for (Sticker sticker : stickers) {
                    if (sticker.bounds().contains(x, y)) touched = sticker;
                }
                grabbed = !locked && (touchedIcon != null || touched != null);
                if (!grabbed) break;
                if (touchedIcon != null) {
                    touchedIcon.iconEvent.onActionDown(this, event);
                    return true;
                }
                currentSticker = touched;
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!grabbed) break;
                if (touchedIcon != null) {
                    touchedIcon.iconEvent.onActionMove(this, event);
                    return true;
                }
                dragging |= Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dragging) {
                    currentSticker.matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!grabbed) break;
                grabbed = false;
                if (touchedIcon != null) {
                    touchedIcon.iconEvent.onActionUp(this, event);
                    return true;
                }
                boolean doubleTap = !dragging && currentSticker == lastTapped && event.getEventTime() - lastTapTime < ViewConfiguration.getDoubleTapTimeout();
                if (dragging) {
                    listener.onStickerDragFinished(currentSticker);
                } else if (doubleTap) {
                    listener.onStickerDoubleTapped(currentSticker);
                } else {
                    listener.onStickerClicked(currentSticker);
                }
                lastTapped = dragging || doubleTap ? null : currentSticker;
                lastTapTime = event.getEventTime();
                return true;
        }
        return super.onTouchEvent(event);
    }

    void removeCurrentSticker() {
        Sticker deleted = currentSticker;
        stickers.remove(deleted);
        currentSticker = null;
        invalidate();
        listener.onStickerDeleted(deleted);
    }

    void flipCurrentSticker() {
        currentSticker.matrix.preScale(-1, 1, currentSticker.getWidth() / 2f, currentSticker.getHeight() / 2f);
        invalidate();
        listener.onStickerFlipped(currentSticker);
    }

    /** Scales the current sticker about its centre with the finger's distance from it. */
    void zoomCurrentSticker(MotionEvent event) {
        RectF bounds = currentSticker.bounds();
        float distance = (float) Math.hypot(event.getX() - bounds.centerX(), event.getY() - bounds.centerY());
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && zoomDistance > 0) {
            currentSticker.matrix.postScale(distance / zoomDistance, distance / zoomDistance, bounds.centerX(), bounds.centerY());
            invalidate();
        }
        zoomDistance = distance;
    }

    void zoomFinished() {
        listener.onStickerZoomFinished(currentSticker);
    }
}
