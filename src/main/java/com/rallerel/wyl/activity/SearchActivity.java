/*
 * A search screen whose onCreate only runs the base setup, sets no layout, and publishes the
 * string constant SEARCH_KEY.
 */
package com.rallerel.wyl.activity;

import android.os.Bundle;

import com.rallerel.common.activity.BaseActivity;

/**
 * 
 * @description 搜索
 */
public class SearchActivity extends BaseActivity
{
    public static final String SEARCH_KEY = "key";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


}
