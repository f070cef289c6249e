package cn.org.bjca.anysign.android.R3.api.canvas;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Window;

/**
 * {@link BackgroundTask} is a wrapper class to simplify the async task and displays
 * the progress dialog before the task is executed.
 * 
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Message of this async task
     */
    private String message;

    /**
     * Progress Dialog
     */
    private ProgressDialog progressDialog;

    /**
     * @param context
     *            {@link Context} The context of this async task.
     * @param message
     *            Message to be displayed in the progress dialog.
     */
    public BackgroundTask(Context context, String message) {
        // A null context is rejected here because the dialog is built from it immediately.
        if (context == null) {
            throw new IllegalArgumentException("parameter context could not be null");
        }

        progressDialog = new ProgressDialog(context);
        // Color 0 gives the dialog window a fully transparent background.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither an outside touch nor back can close the dialog. It is dismissed in
        // onPostExecute or onCancelled.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        this.message = message;
    }

    private void setMessage(String message) {
        progressDialog.setMessage(message);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected void onCancelled() {
        // A cancelled task skips onPostExecute, so the dialog is dismissed here.
        progressDialog.dismiss();
        super.onCancelled();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Result result) {
        // The dialog is dismissed before the superclass handles the result.
        progressDialog.dismiss();
        super.onPostExecute(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        // The constructor's message is applied just before showing.
        progressDialog.setMessage(message);
        progressDialog.show();
        super.onPreExecute();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Progress... values) {
        // The first progress value is cast to String, so publishProgress must pass a String first
        // or a ClassCastException is thrown.
        progressDialog.setMessage((String) values[0]);
        super.onProgressUpdate(values);
    }
}
