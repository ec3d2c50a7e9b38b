package app.ui;

import app.dialog.FeedbackCallback;
import app.model.FeedbackRequest;

final class ReportCallback implements FeedbackCallback {
    final MainActivity activity;

    ReportCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFeedback(Object obj) {
        if (obj != null && obj instanceof FeedbackRequest) {
            FeedbackRequest result = (FeedbackRequest) obj;
            if (activity.h5View != null) {
                activity.h5View.loadPage("javascript:syncPageContent('onReportRtn','" + result + "')");
            }
        }
    }
}
