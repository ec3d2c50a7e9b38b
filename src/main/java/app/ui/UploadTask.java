package app.ui;

import java.io.File;
import java.util.List;
import java.util.Vector;

import app.common.BitmapEncoder;
import app.common.HttpClient;
import app.common.UploadFile;

final class UploadTask implements Runnable
{
  final MyH5Activity activity;
  final String[] files;
  final boolean scale;
  
  UploadTask(MyH5Activity paramMyH5Activity, String[] paramArrayOfString, boolean paramBoolean)
  {
	  activity = paramMyH5Activity;
	  files = paramArrayOfString;
	  scale = paramBoolean;
  }
  
  /**
   * Adds one multipart part per file under "img[]". When scale is set, each path is first replaced
   * by BitmapEncoder.encode output. The result is always posted back through the handler.
   */
  public final void run()
  {
    List<UploadFile> uploads = new Vector<UploadFile>();
    String result = "";
    for (String file : files) {
    	if(scale)
			result = BitmapEncoder.encode(file);
		else
			result = file;
    	uploads.add(new UploadFile(new File(result), "img[]", "image/jpeg"));
    }
    // Reset so a failed upload reports "" rather than the last file path.
    result = "";
    try
    {
      result = HttpClient.upload(activity.pendingPath, uploads);
    }
    catch (Exception e)
    {
    	e.printStackTrace();
    }
    activity.handler.post(new UploadResultTask(this, result));
  }
}
