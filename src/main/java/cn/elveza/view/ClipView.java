/*
 * Draws a square crop frame over its content: the bands above and below a centred width-by-width
 * square are filled with the crop_img colour, and a white line marks each edge of the square. The
 * layout must be taller than it is wide for the bands to fall inside the view.
 */
package cn.elveza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import paipaile.sokuba.zj.R;

public class ClipView extends View{
    public int cropTop = 0;
    public int cropBottom =0;

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // Height of each band, so the square is centred vertically: with w=1080 and h=1920,
        // mask_row is 420 and the square runs from y=420 to y=1500.
        int mask_row = (h-w)/2;
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.crop_img));
        canvas.drawRect(0,0,w,mask_row,paint);
        canvas.drawRect(0,mask_row+w,w,h,paint);
        paint.setColor(Color.WHITE);
        // A stroke width of 0 draws hairlines, one pixel wide at any canvas scale.
        paint.setStrokeWidth(0);
        canvas.drawLine(0,mask_row,w,mask_row,paint);
        canvas.drawLine(0,mask_row+w,w,mask_row+w,paint);
    }
}
