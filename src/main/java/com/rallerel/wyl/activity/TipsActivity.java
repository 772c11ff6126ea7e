/*
 * A personal-centre tip overlay: the window is made 75% opaque and keeps the screen on, and
 * tapping the tip image closes it.
 */
package com.rallerel.wyl.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rallerel.common.activity.BaseActivity;
import com.rallerel.wyl.R;

/**
 * 
 * @description 个人中心-操作提示页面
 */
public class TipsActivity extends BaseActivity
{

    private ImageView ivTipsPersonalMain;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Assigning, rather than OR-ing, replaces any flags the window already had with
        // FLAG_KEEP_SCREEN_ON alone.
        wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        wl.alpha = 0.75f;//設置透明度
        window.setAttributes(wl);
        init();
    }

    public void init()
    {
        ivTipsPersonalMain = (ImageView)findViewById(R.id.ivTipsPersonalMain);
        ivTipsPersonalMain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                TipsActivity.this.finish();
            }
        });
    }


}
