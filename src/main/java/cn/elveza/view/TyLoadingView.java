/*
 * RelativeLayout with only the AttributeSet constructors, so it is built from layout XML and adds
 * no behaviour of its own.
 */
package cn.elveza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TyLoadingView extends RelativeLayout {


    public TyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TyLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
