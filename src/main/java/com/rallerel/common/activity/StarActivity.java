/*
 * Shows the webview layout by id, which goes to Activity's setContentView(int) and replaces
 * BaseActivity's layout; nothing is loaded.
 */
package com.rallerel.common.activity;

import android.os.Bundle;

import com.rallerel.wyl.R;

public class StarActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
    }
}
