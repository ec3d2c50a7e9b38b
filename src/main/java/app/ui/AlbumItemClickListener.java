/*
 * Opens the picture grid for a tapped album. The row's directory path keys albumMap for that
 * folder's image paths. Both are passed to JhPictureActivity, together with the activity's imgNum
 * and requestCode, and the activity is started for a result under that same requestCode.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

final class AlbumItemClickListener
  implements AdapterView.OnItemClickListener
{
	final JhAlbumActivity activity;

    AlbumItemClickListener(JhAlbumActivity paramJhAlbumActivity)
    {
    	activity = paramJhAlbumActivity;
    }

    public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
      String str = activity.albumList.get(paramInt).getDirPath();
      List<String> data = activity.albumMap.get(str);
      Intent localIntent = new Intent(activity, JhPictureActivity.class);
      localIntent.putExtra("dir", str);
      // The cast needs the map's list to be an ArrayList, which holds for the lists AlbumLoadTask
      // stores.
      localIntent.putStringArrayListExtra("data", (ArrayList<String>)data);
      localIntent.putExtra("imgNum", activity.imgNum);
      localIntent.putExtra("requestCode", activity.requestCode);
      activity.startActivityForResult(localIntent, activity.requestCode);
    }
}
