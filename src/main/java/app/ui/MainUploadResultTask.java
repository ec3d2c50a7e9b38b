/*
 * Closes the upload progress bar and then calls the page's uploadMyImg. The result is first passed
 * through UploadResultTask.toScriptValue before it is put into the script call.
 */
package app.ui;

final class MainUploadResultTask implements Runnable {
    final UploadImagesTask task;
    final String result;

    MainUploadResultTask(UploadImagesTask task, String result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        task.activity.closeProgressBar();
        task.activity.currentH5View.loadUrl("javascript:uploadMyImg(" + UploadResultTask.toScriptValue(this.result) + ")");
    }
}
