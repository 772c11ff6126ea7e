/*
 * Runs an HTTP GET off the UI thread and passes the response body to an IHttpCallback, optionally
 * showing a progress dialog meanwhile. onPreExecute shows the dialog. doInBackground takes the URL
 * from the first parameter and calls HttpConnectionUtil.syncConnect, which fills a Callback before
 * it returns. onPostExecute, which AsyncTask runs on the UI thread, hands the string on and then
 * dismisses the dialog; onCancelled also dismisses it.
 */
package com.rallerel.common.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.rallerel.wyl.R;

public class HttpAsyncTask extends AsyncTask {

    private static final String TAG = "HttpAsyncTask";
    private Context context;
    private IHttpCallback httpCallback;
    private ProgressDialog progressDialog;
    private boolean showDialog;

    public HttpAsyncTask(Context context, IHttpCallback httpCallback, boolean showDialog) {
        this.context = context;
        this.httpCallback = httpCallback;
        this.showDialog = showDialog;
    }
    

    public interface IHttpCallback {
        void handleResponse(String response);
    }

    /**
     * Only stores the string; this works because syncConnect calls execute before it returns, so
     * getResponse can be read straight after.
     */
    protected static class Callback implements HttpConnectionCallback {
        private String response = null;

        @Override
        public void execute(String response) {
            TLog.i(TAG, "json : " + response);
            this.response = response;
        }

        public String getResponse() {
            return response;
        }
    }


	@Override
	protected void onCancelled() {
		if (showDialog && progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onCancelled();
	}


	@Override
	protected void onPreExecute() {
		if(showDialog){
            progressDialog = ProgressDialog.show(context, context.getString(R.string.common_remind), context.getString(
                    R.string.common_loading_wait), true, false);
            // Back dismisses only the dialog; nothing here cancels the task, so handleResponse
            // still runs.
            progressDialog.setCancelable(true);
		}
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Stays null if any exception occurs, including a missing or non-String params[0].
		String json= null;
		try {
			String url = (String) params[0];
			TLog.i(TAG, "=url : " + url);
			HttpConnectionUtil httpConnectionUtil=new HttpConnectionUtil();
			Callback callback = new Callback();
			httpConnectionUtil.syncConnect(url, HttpConnectionUtil.HttpMethod.GET, callback);
			json = callback.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The response may be null when every attempt failed or the status was not 200.
		httpCallback.handleResponse((String)result);
		if (showDialog && progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
