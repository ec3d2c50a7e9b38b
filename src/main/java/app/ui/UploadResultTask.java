/*
 * Closes the progress bar and passes an upload's server reply to the page's uploadMyImg.
 */
package app.ui;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class UploadResultTask
  implements Runnable
{
  final UploadTask task;
  final String result;

  UploadResultTask(UploadTask paramUploadTask, String paramString)
  {
	  task = paramUploadTask;
	  result = paramString;
  }
  
  public final void run()
  {
	  task.activity.closeProgressBar();
	  task.activity.h5View.loadUrl("javascript:uploadMyImg(" + toScriptValue(result) + ")");
  }

  /**
   * null gives "null", and blank or unparsable text gives an empty argument, so the call becomes
   * uploadMyImg(). A JSON string comes back quoted, and other JSON values keep their JSON text.
   */
  static String toScriptValue(String text)
  {
	  if (text == null)
		  return "null";
	  if (text.trim().length() == 0)
		  return "";
	  try
	  {
		  Object value = new JSONTokener(text).nextValue();
		  if (value == null)
			  return "";
		  if (value instanceof String)
			  return JSONObject.quote((String) value);
		  return value.toString();
	  }
	  catch (JSONException e)
	  {
		  return "";
	  }
  }
}
