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
    List<UploadFile> local = new Vector<UploadFile>();
    String str1 = "";
    for (String localObject : files) {
    	if(scale)
			str1 = BitmapEncoder.encode((String)localObject);
		else
			str1 = (String)localObject;
    	local.add(new UploadFile(new File(str1), "img[]", "image/jpeg"));
    }
    // Reset so a failed upload reports "" rather than the last file path.
    str1 = "";
    try
    {
      str1 = HttpClient.upload(activity.pendingPath, local);
    }
    catch (Exception localException)
    {
    	localException.printStackTrace();
    }
    activity.handler.post(new UploadResultTask(this, str1));
  }
}
