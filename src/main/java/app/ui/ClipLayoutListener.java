/*
 * On global layout this listener records the root view's height, fetches the ClipView and
 * refreshes the window offsets. It then pads the source image vertically so that the bitmap is
 * centred on the clip area.
 */
package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import cn.elveza.view.ClipView;
import paipaile.sokuba.zj.R;

final class ClipLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
	final TyeClipPicActivity activity;
	final View view;

    ClipLayoutListener(TyeClipPicActivity paramTyeClipPicActivity,View paramView)
    {
    	activity = paramTyeClipPicActivity;
    	view = paramView;
    }

    public final void onGlobalLayout()
    {
    	activity.viewHeight = view.getHeight();
      activity.clipView = (ClipView)activity.findViewById(R.id.clipview);
      int clipWidth = activity.clipView.getWidth();
      int clipHeight = activity.clipView.getHeight();
      int imageWidth = activity.bitmap.getWidth();
      int imageHeight = activity.bitmap.getHeight();
      activity.updateWindowOffsets();
      // Image 1000 tall, clip 600: top (600-1000)/2 = -200, bottom 200. Image 400, clip 600: top
      // 100, bottom 0.
      if (imageHeight > clipHeight)
    	  activity.srcImage.setPadding(0, (clipHeight - imageHeight) / 2, 0, (imageHeight - clipHeight) / 2);
      else
    	  activity.srcImage.setPadding(0, (clipHeight - imageHeight) / 2, 0, 0);
    }
}
