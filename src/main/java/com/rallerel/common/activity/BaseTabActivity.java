/*
 * Abstract TabActivity base whose onCreate only calls through; it declares a protected tabHost but
 * never assigns it.
 */
package com.rallerel.common.activity;

import android.app.TabActivity;
import android.os.Bundle;
import android.widget.TabHost;

public abstract class BaseTabActivity extends TabActivity {

    private String TAG = BaseTabActivity.class.getSimpleName();
    protected TabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
