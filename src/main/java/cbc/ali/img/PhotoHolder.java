package cbc.ali.img;

import android.widget.ImageView;

/**
 * 图片格子的 tag：图片与选中标记
 */
public class PhotoHolder {

    /** 选中标记 */
    public ImageView image;

    /** 图片 */
    public ImageView photo;
}
