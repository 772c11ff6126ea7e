/*
 * Settings screen: it shows the saved nickname and sends each tappable row to its own screen.
 * Logging out clears the stored user data through UserUtils.clean, opens LoginActivity and closes
 * this screen. Every clickable view shares one listener, which picks an action by view id.
 */
package com.rallerel.wyl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.util.UserUtils;
import com.rallerel.wyl.R;

/**
 * 
 * @description 设置
 */
public class SettingActivity extends BaseActivity
{

    private TextView mTxtNickname;
    
    private ImageView ivQuitSetting;

    private ImageView ivBackToptitle;   
    private TextView tvTitle;    
    private Button btLeftToptitle, btRightToptitle;
    
    private LinearLayout llPersonalinfoSetting;
    private LinearLayout llMentionSetting;
    private LinearLayout llFeedbackSetting;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
        getData();
    }

    public void init()
    {
        
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btLeftToptitle = (Button) findViewById(R.id.btLeftToptitle);
        btRightToptitle = (Button) findViewById(R.id.btRightToptitle);
        ivBackToptitle = (ImageView) findViewById(R.id.ivBackToptitle);
        ivBackToptitle.setVisibility(View.VISIBLE);
        btLeftToptitle.setVisibility(View.GONE);
        btRightToptitle.setVisibility(View.GONE);
        tvTitle.setText(getResources().getString(R.string.title_setting));
        
        mTxtNickname = (TextView)findViewById(R.id.txt_nickname_setting);
        ivQuitSetting = (ImageView)findViewById(R.id.ivQuitSetting);
        llPersonalinfoSetting = (LinearLayout)findViewById(R.id.llPersonalinfoSetting);
        llMentionSetting  = (LinearLayout)findViewById(R.id.llMentionSetting);
        llFeedbackSetting = (LinearLayout)findViewById(R.id.llFeedbackSetting);
        
        MyClickListener l = new MyClickListener();
        
        ivBackToptitle.setOnClickListener(l);
        ivQuitSetting.setOnClickListener(l);
        llPersonalinfoSetting.setOnClickListener(l);
        llMentionSetting.setOnClickListener(l);
        llFeedbackSetting.setOnClickListener(l);
    }

    public void getData()
    {
        // The nickname is read once, when the activity is created, so a change made in
        // PersonalInfoActivity shows only after the screen is created again.
        mTxtNickname.setText(UserUtils.getNickname(SettingActivity.this));
    }

    class MyClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View target)
        {
            switch (target.getId())
            {
                case R.id.ivBackToptitle:
                    
                    SettingActivity.this.finish();
                    
                    break;
                    
                case R.id.ivQuitSetting:
                    
                    // User data is cleared before LoginActivity starts, so the login screen sees a
                    // signed-out state.
                    UserUtils.clean(SettingActivity.this);
                    
                    // 需要跳转到登录页
                    showToast(R.string.quit_tips_setting);
                    Intent intent = new Intent();
                    intent.setClass(SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // finish removes settings from the back stack, so pressing back on the login
                    // screen does not return here.
                    finish();
                    
                    break;
                    
                case R.id.llPersonalinfoSetting:
                    
                    Intent intent_info = new Intent();
                    intent_info.setClass(SettingActivity.this, PersonalInfoActivity.class);        
                    startActivity(intent_info);   
                    
                    break;
                    
                case  R.id.llMentionSetting:
                    
                    Intent intent_mention = new Intent();
                    intent_mention.setClass(SettingActivity.this, MentionSettingActivity.class);        
                    startActivity(intent_mention);
                    
                    break;
                    
                case R.id.llFeedbackSetting:
                    // This row only shows a toast and opens no screen.
                    showToast("开发ing");
                    break;
                default:
                    break;
            }
        }
    }
}
