/*
 * Handles responses for the async HTTP client. It shows an optional progress dialog and checks
 * connectivity when the request starts. A response is parsed into an Rresult and counts as success
 * only when its code is 200. On each outcome it may show a toast, then switches the host screen to
 * content or to a failed load. To find that screen, showContent and showLoadFailed test the
 * context's runtime class against three activity types; for two of them they act on the
 * ProgressFragment held in content_frame.
 */
package com.rallerel.common.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.activity.SMBaseActivity;
import com.rallerel.common.fragment.ProgressFragment;
import com.rallerel.common.vo.Rresult;
import com.rallerel.wyl.R;
import com.rallerel.wyl.activity.BottomSlidingActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class MgqDataHandler extends AsyncHttpResponseHandler {
    public static final String TAG = "MgqDataHandler";
    private Context context;
    private ProgressDialog progressDialog = null;
    /**
     * The constructor overrides this default.
     */
    private boolean showDialog = true;
    private boolean clearCookie;
    /**
     * Only controls the toast in onFailure.
     */
    private boolean showError = true;

    public boolean isShowDialog() {
		return showDialog;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public boolean isShowError() {
        return showError;
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }

    /**
     * A null context is rejected here because every UI path dereferences it.
     */
    public MgqDataHandler(Context context, boolean showDialog, boolean clearCookie) {
        if (context == null) {
            throw new RuntimeException("ctx should not be null");
        }
        this.context = context;
        this.showDialog = showDialog;
    }
    
    public void onFailed(Throwable error) {
    	TLog.i(TAG, "===in  onFailed==");
	}

    @Override
    public void onStart() {
        TLog.i(TAG, "===in  onStart==");
        // With no network, no dialog is shown and the screen is marked failed at once;
        // super.onStart is still called.
        if (checkNetwork()) {
            if (showDialog) {
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.common_loading_wait),
                        true, false);
                progressDialog.setCancelable(true);
            }
        } else {
            TLog.i(TAG, "===in  onStart== net work  is  error====");
            showLoadFailed();
        }
        super.onStart();
    }

    @Override
    public void onFinish() {
        TLog.i(TAG, "===in  onFinish==");
        if (showDialog && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onFailure(Throwable error) {
        TLog.i(TAG, "===in  onFailure==" + error.getMessage());
        if (showError) {
            // The failed state is applied whether or not the toast is shown.
            Toast.makeText(context, "网络不给力", Toast.LENGTH_LONG).show();
        }
        showLoadFailed();
    }

    @Override
    public boolean onSuccess(final String resposne) {
        boolean success = true;
        TLog.d(TAG, "response = " + resposne);
        // Dismisses before any toast or view change.
        if (showDialog && progressDialog != null) {
            progressDialog.dismiss();
        }
        try {
            if (resposne != null) {
                if (resposne.startsWith("{")) {
                    
                    Rresult result = JSON.parseObject(resposne, Rresult.class);
                    
                    if (result.getCode() != 200) {
                        Toast.makeText(context, result.getError_msg(), Toast.LENGTH_LONG).show();
                        showLoadFailed();
                        success = false;
                    } else {
                        showContent();
                    }
                } else {
                    success = false;
                    Toast.makeText(context, "未获取到数据请重试", Toast.LENGTH_SHORT).show();
                    showLoadFailed();
                }
            } else {
                success = false;
                Toast.makeText(context, "未获取到数据请重试", Toast.LENGTH_LONG).show();
                showLoadFailed();
            }
        } catch (Exception e) {
            success = false;
            Toast.makeText(context, "未获取到数据请重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            showLoadFailed();
        }
        return success;
    }

    private boolean checkNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info == null ? false : info.isConnected();
    }

    @SuppressWarnings("rawtypes")
    private boolean isSubClassOf(final Class superClass, final Class subClass) {
        boolean isSub = false;
        try {
            subClass.asSubclass(superClass);
            isSub = true;
        } catch (ClassCastException e) {
            isSub = false;
        }
        return isSub;
    }

    private void showContent() {
        // Only the first matching branch runs. A BaseActivity whose content is already shown fails
        // the first test and falls through to the later class checks.
        if (isSubClassOf(BaseActivity.class, context.getClass()) && !((BaseActivity) context).isContentShow()) {
            ((BaseActivity) context).setContentShow(true);
        } else if (isSubClassOf(SMBaseActivity.class, context.getClass())) {
            Fragment fragment = ((SMBaseActivity) context).getSupportFragmentManager().findFragmentById(
                    R.id.content_frame);
            if (fragment != null) {
                // Acts only when content_frame holds a ProgressFragment that is not yet showing
                // content.
                if (isSubClassOf(ProgressFragment.class, fragment.getClass())) {
                    if (!((ProgressFragment) fragment).isContentShow()) {
                        ((ProgressFragment) fragment).setContentShown(true);
                    }
                }
            }
        } else if (isSubClassOf(BottomSlidingActivity.class, context.getClass())) {
        	// Same logic as the SMBaseActivity branch, for BottomSlidingActivity.
        	Fragment fragment = ((BottomSlidingActivity) context).getSupportFragmentManager().findFragmentById(
        			R.id.content_frame);
        	if (fragment != null) {
        		if (isSubClassOf(ProgressFragment.class, fragment.getClass())) {
        			if (!((ProgressFragment) fragment).isContentShow()) {
        				((ProgressFragment) fragment).setContentShown(true);
        			}
        		}
        	}
        }
    }

    private void showLoadFailed() {
        // Uses the same dispatch as showContent, but calls showLoading(false), and only where
        // content is not yet shown. A failed refresh over visible content leaves that content in
        // place.
        if (isSubClassOf(BaseActivity.class, context.getClass()) && !((BaseActivity) context).isContentShow()) {
            ((BaseActivity) context).showLoading(false);
        } else if (isSubClassOf(SMBaseActivity.class, context.getClass())) {
            Fragment fragment = ((SMBaseActivity) context).getSupportFragmentManager().findFragmentById(
                    R.id.content_frame);
            if (fragment != null) {
                if (isSubClassOf(ProgressFragment.class, fragment.getClass())) {
                    if (!((ProgressFragment) fragment).isContentShow()) {
                        ((ProgressFragment) fragment).showLoading(false);
                    }
                }
            }
        } else if (isSubClassOf(BottomSlidingActivity.class, context.getClass())) {
        	Fragment fragment = ((BottomSlidingActivity) context).getSupportFragmentManager().findFragmentById(
        			R.id.content_frame);
        	if (fragment != null) {
        		if (isSubClassOf(ProgressFragment.class, fragment.getClass())) {
        			if (!((ProgressFragment) fragment).isContentShow()) {
        				((ProgressFragment) fragment).showLoading(false);
        			}
        		}
        	}
        }
    }
}
