/*
 * Receives the feedback dialog's result and passes it to the page as an onReportRtn event.
 */
package app.ui;

import app.dialog.FeedbackCallback;
import app.model.FeedbackRequest;

final class ReportCallback implements FeedbackCallback {
    final MainActivity activity;

    ReportCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object obj) {
        // Results that are null or not a FeedbackRequest are dropped without telling the page.
        if (obj != null && obj instanceof FeedbackRequest) {
            FeedbackRequest result = (FeedbackRequest) obj;
            if (activity.currentH5View != null) {
                // The request goes into the JavaScript string through its toString(), inside
                // single quotes.
                activity.currentH5View.loadUrl("javascript:syncPageContent('onReportRtn','" + result + "')");
            }
        }
    }
}
