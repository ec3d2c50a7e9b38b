/*
 * Scans the MediaStore's external images and groups image paths by folder into the activity's
 * albumMap, keyed by each folder's absolute path, while pathNames maps that path to the folder's
 * name. Rows come sorted by bucket_id, so a change of bucket_id ends one folder's list and starts
 * the next. Once the scan ends, message 1 goes to the activity's handler.
 */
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

    AlbumLoadTask(JhAlbumActivity activity)
    {
    	this.activity = activity;
    }

    public final void run()
    {
      Cursor cursor = null;
      try
      {
    	Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = activity.getContentResolver();
        if (resolver != null)
        {
          String[] mimeTypes = { "image/jpeg", "image/png", "image/gif" };
          // Sorting by bucket_id first keeps each folder's rows adjacent, which the grouping below
          // depends on; within a folder, the most recently modified come first.
          cursor = resolver.query(uri, null, "mime_type=? or mime_type=? or mime_type=?", mimeTypes, "bucket_id DESC,date_modified DESC");
          if (cursor != null)
          {
            // Starting empty means the first row with a non-empty bucket id opens a new folder.
            String lastBucketId = "";
            String dirPath = "";
            List<String> paths = new ArrayList<String>();
            while(cursor.moveToNext()) {
            	// A row that throws is logged and skipped, so one bad row does not end the scan.
            	try {
            	String path = cursor.getString(cursor.getColumnIndex("_data"));
                String bucketId = cursor.getString(cursor.getColumnIndex("bucket_id"));
                String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                if ((bucketId != null) && (path != null))
                {
                  if (!bucketId.equals(lastBucketId))
                  {
                	  File file = new File(path);// 跳过已不存在的文件
                	  // Only a folder's first row is checked for existence. A missing file leaves
                	  // lastBucketId unchanged, so the next row of the same bucket is tried.
                	  if(!file.exists())
                		  continue;
                	  File dir = file.getParentFile();
                      String parentPath = dir.getAbsolutePath();
                      String parentName = dir.getName();
                      activity.pathNames.put(parentPath, parentName);
                      // The previous folder's list is stored only if it has entries; on the first
                      // folder there is none yet.
                      if (paths.size() > 0)
                    	  activity.albumMap.put(dirPath, paths);
                      paths = new ArrayList<String>();
                      dirPath = parentPath;
                      lastBucketId = bucketId;
                  }
                  // The extension test uses the display name, not the path. A folder whose rows
                  // all fail it is opened but never stored.
                  String lowerName = displayName.toLowerCase();
                  if ((lowerName.endsWith(".jpg")) || (lowerName.endsWith(".png")) || (lowerName.endsWith(".gif")))
                	  paths.add(path);
                }
            	} catch (Exception e) {
            		e.printStackTrace();
				}
            }
            
            // The last folder has no following bucket change, so it is stored here.
            if (paths.size() > 0)
            	activity.albumMap.put(dirPath, paths);
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        if (cursor != null)
          cursor.close();
      }
      // This is sent after the finally block, so the message is sent even when the query failed or
      // returned no rows.
      activity.handler.sendEmptyMessage(1);
    }
}
