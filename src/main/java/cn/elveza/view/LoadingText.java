/*
 * Draws a bitmap with a slanted band sweeping across it, using an offscreen layer and SRC_IN so
 * the band colours only the bitmap's opaque pixels. setBitmap must be called before the view is
 * measured or drawn, because onMeasure and onDraw read the bitmap. bounds comes from
 * onSizeChanged, so drawing also depends on the view having been sized. progress sets the band's
 * position, from 0 at the start to 1 at the end.
 */
package cn.elveza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class LoadingText extends View {

    private Paint paint = new Paint();
    private RectF shimmerRect = new RectF();
    /**
     * Width of the band in pixels before the skew is applied.
     */
    private float shimmerWidth = 50F;
    private float progress;
    private PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
    /**
     * SRC_IN keeps the source only where the destination already has alpha, which limits the band
     * to the bitmap's shape.
     */
    private Xfermode xfermode = new PorterDuffXfermode(mode);
    private Bitmap bitmap;
    private RectF bounds;

    public LoadingText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layer isolates compositing, so SRC_IN sees only the bitmap and not whatever lies
        // behind the view.
        int save = canvas.saveLayer(bounds, paint, Canvas.ALL_SAVE_FLAG);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, null, bounds, paint);
        // The xfermode is set after the bitmap is drawn, so the bitmap itself draws normally.
        paint.setXfermode(xfermode);
        paint.setStyle(Paint.Style.FILL);
        // The band travels w+h so it fully crosses the view: with w=200 and h=40, progress 0 gives
        // x from -40 to 10, and progress 1 gives x from 200 to 250. The band is filled with the
        // paint's colour, which is left at its default.
        shimmerRect.set(progress * (getWidth() + getHeight()) - getHeight(), 0,
                progress * (getWidth() + getHeight()) - getHeight() + shimmerWidth, getHeight());
        // Skew shifts each row right by half its y, so the bottom edge of a 40 px view moves 20 px
        // and the band slants.
        canvas.skew(0.5f, 0);
        canvas.drawRect(shimmerRect, paint);
        // Reset because the paint is reused: a leftover SRC_IN would make the next frame's bitmap
        // draw into the empty layer leave nothing.
        paint.setXfermode(null);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthResult = widthSize, heightResult = heightSize;
        // With wrap_content (AT_MOST), the bitmap's size is used even if it exceeds the limit;
        // EXACTLY and UNSPECIFIED keep the size from the spec.
        if (widthMode == MeasureSpec.AT_MOST) {
            widthResult = bitmap.getWidth();
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            heightResult = bitmap.getHeight();
        }
        setMeasuredDimension(widthResult, heightResult);
    }

    @Override
    protected void onSizeChanged(int w, int h, int olw, int olh) {
        super.onSizeChanged(w, h, olw, olh);
        // Rebuilt on every size change, so onDraw always covers the whole view.
        bounds = new RectF(0, 0,
                getWidth(), getHeight());
    }

    public void setBitmap(int resId) {
        this.bitmap = BitmapFactory.decodeResource(getResources(),
                resId);
    }
}
