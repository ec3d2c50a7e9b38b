/*
 * Sends a feedback result to the web page. When the result is a FeedbackRequest and the web view
 * exists, its toString() text becomes the 'onReportRtn' content of syncPageContent.
 */
package app.ui;

import app.dialog.FeedbackCallback;
import app.model.FeedbackRequest;

final class ReportResultCallback
  implements FeedbackCallback
{
  final MyH5Activity activity;

  ReportResultCallback(MyH5Activity paramMyH5Activity)
  {
    activity = paramMyH5Activity;
  }

  public final void onResult(Object paramObject)
  {
    if ((paramObject != null) && ((paramObject instanceof FeedbackRequest)))
    {
      FeedbackRequest localFeedbackRequest = (FeedbackRequest)paramObject;
      if (activity.h5View != null)
        activity.h5View.loadUrl("javascript:syncPageContent('onReportRtn','" + localFeedbackRequest + "')");
    }
  }
}
