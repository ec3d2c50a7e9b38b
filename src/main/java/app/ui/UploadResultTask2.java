package app.ui;

final class UploadResultTask2 implements Runnable {
    final UploadImagesTask task;
    final String result;

    UploadResultTask2(UploadImagesTask task, String result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        task.activity.closeProgressBar();
        task.activity.currentH5View.loadUrl("javascript:uploadMyImg(" + UploadResultTask.toScriptValue(this.result) + ")");
    }
}
