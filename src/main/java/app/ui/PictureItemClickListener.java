/*
 * Handles taps in the picture grid. When imgNum is above one, a tap toggles that position in the
 * activity's selected list and swaps the cell's tick image to match. Once imgNum positions are
 * chosen, a new selection is refused with a warning. With imgNum of one or less, the tapped path
 * is uploaded at once.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.Iterator;

import cbc.ali.img.PhotoHolder;
import paipaile.sokuba.zj.R;

final class PictureItemClickListener
  implements AdapterView.OnItemClickListener
{
	final JhPictureActivity activity;

    PictureItemClickListener(JhPictureActivity paramJhPictureActivity)
    {
    	activity = paramJhPictureActivity;
    }

    public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
      if (activity.imgNum > 1)
      {
    	PhotoHolder holder = (PhotoHolder)paramView.getTag();
        if (holder != null) {
        	boolean selected = false;
            // selected holds grid positions, not paths, and is searched linearly.
            Iterator<Integer> localIterator = activity.selected.iterator();
            while(localIterator.hasNext()) {
            	Integer index = localIterator.next();
            	if(index.intValue() == paramInt){
            		selected = true;
            		break;
            	}
            }
        	boolean selecting = !selected;
            if(selecting)
              {
            	  // Example: imgNum 3 with three chosen; a fourth tap warns and leaves both the
            	  // list and the cell unchanged.
            	  if(activity.selected.size() >= activity.imgNum){
            		  activity.showWarningInfo("你最多只能选择"+activity.imgNum+"张图片", 0);
            		  return;
            	  } else
            		  activity.selected.add(Integer.valueOf(paramInt));
            	}
            else {
            	// remove(i) removes by index i, not by the Integer value.
            	for(int i=0;i<activity.selected.size();i++)
					if (activity.selected.get(i).intValue() == paramInt)
						activity.selected.remove(i);
            }
            if(selecting)
            	holder.image.setImageResource(R.drawable.photo_sel);
            else
            	holder.image.setImageResource(R.drawable.photo_unsel);
        }
      } else
          activity.upload(activity.data.get(paramInt));
    }
}
