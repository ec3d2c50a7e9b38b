package app.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class AlbumLoadTask
  implements Runnable
{
	final JhAlbumActivity activity;

    AlbumLoadTask(JhAlbumActivity paramJhAlbumActivity)
    {
    	activity = paramJhAlbumActivity;
    }

    public final void run()
    {
      Cursor localCursor = null;
      try
      {
    	Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver localContentResolver = activity.getContentResolver();
        if (localContentResolver != null)
        {
          String[] arrayOfString1 = { "image/jpeg", "image/png", "image/gif" };
          // Sorting by bucket_id keeps each folder's rows together. The loop depends on that,
          // because it closes a folder's list whenever bucket_id changes.
          localCursor = localContentResolver.query(localUri, null, "mime_type=? or mime_type=? or mime_type=?", arrayOfString1, "bucket_id DESC,date_modified DESC");
          if (localCursor != null)
          {
            String str1 = "";
            String str2 = "";
            List<String> localvector = new ArrayList<String>();
            while(localCursor.moveToNext()) {
            	try {
            	String str5 = localCursor.getString(localCursor.getColumnIndex("_data"));
                String str6 = localCursor.getString(localCursor.getColumnIndex("bucket_id"));
                String str7 = localCursor.getString(localCursor.getColumnIndex("_display_name"));
                // Rows without a path or bucket_id are skipped.
                if ((str6 != null) && (str5 != null))
                {
                  if (!str6.equals(str1))
                  {
                	  File localFile = new File(str5);// 跳过已不存在的文件
                	  // Only a folder's first row is checked for existence. A missing file leaves
                	  // str1 unchanged, so the next row of the same bucket is tried.
                	  if(!localFile.exists())
                		  continue;
                	  File localFile2 = localFile.getParentFile();
                      String str8 = localFile2.getAbsolutePath();
                      String str9 = localFile2.getName();
                      activity.pathNames.put(str8, str9);
                      // The previous folder's list is stored under its directory path only if it
                      // is non-empty. A bucket seen again later replaces its earlier list.
                      if (localvector.size() > 0)
                    	  activity.albumMap.put(str2, localvector);
                      localvector = new ArrayList<String>();
                      str2 = str8;
                      str1 = str6;
                  }
                  // A null display name throws here and skips only this row.
                  String str10 = str7.toLowerCase();
                  if ((str10.endsWith(".jpg")) || (str10.endsWith(".png")) || (str10.endsWith(".gif")))
                	  localvector.add(str5);
                }
            	} catch (Exception e) {
            		e.printStackTrace();
				}
            }
            
            // The last folder's list is stored here because no bucket change follows it.
            if (localvector.size() > 0)
            	activity.albumMap.put(str2, localvector);
          }
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
      finally
      {
        if (localCursor != null)
          localCursor.close();
      }
      // Always sent, even after a failure, so the album screen closes its progress bar.
      activity.handler.sendEmptyMessage(1);
    }
}
