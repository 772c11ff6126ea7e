/*
 * Registration screen: it checks the phone number, password and SMS code typed by the user,
 * requests a verification code, and submits the account with the password RSA-encrypted. Tapping
 * the code label starts a countdown that runs on a Handler: each START_TIMER message lowers mTime
 * and re-posts itself one second later, until a STOP_TIMER message makes the label clickable
 * again. The check methods store the trimmed input in the m*Str fields, and getPhoneCode and
 * commitRegist read those fields afterwards, so a check must run before each request. When
 * registration succeeds, the returned user and ticket are saved and the flow moves on to
 * FillInfoActivity.
 */
package com.rallerel.wyl.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.util.Base64;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.common.util.UserUtils;
import com.rallerel.common.util.Utils;
import com.rallerel.wyl.R;
import com.rallerel.wyl.vo.RRegister;
import com.rallerel.wyl.vo.UserInfo;
import com.loopj.android.http.RequestParams;

/**
 * 
 * @description 注册
 */
public class RegisterActivity extends BaseActivity
{
    private static final String TAG = "RegisterActivity";

    private TextView tvTitle;
    private Button btLeftToptitle, btRightToptitle;
    private ImageView ivBackToptitle;
    
    private EditText etPhoneRegister;
    
    private EditText etPwdRegister;
    private EditText etCodeRegister;
    
    private TextView tvCodeSendRegister;
    
    private TextView tvNextStepRegister;
    
    private String mPhoneNumberStr;
    private String mPasswordStr;
    private String mCodeStr;
    
    /**
     * Seconds left on the code countdown; the label shows this number while it is above zero.
     */
    private int mTime;
    private Handler mHandler;
    /**
     * Set by STOP_TIMER so that a START_TIMER message still queued does nothing; the send-code
     * click sets it back to false.
     */
    private boolean isStop = false;
    /**
     * Message codes for mHandler; they only need to differ from each other.
     */
    private final static int STOP_TIMER = 96;
    private final static int START_TIMER = 97;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        
        init();
        
        getData();
    }

    public void init()
    {
        // 标题栏
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btLeftToptitle = (Button) findViewById(R.id.btLeftToptitle);
        btRightToptitle = (Button) findViewById(R.id.btRightToptitle);
        ivBackToptitle = (ImageView) findViewById(R.id.ivBackToptitle);
        tvTitle.setText(getResources().getString(R.string.title_register));
        btLeftToptitle.setVisibility(View.GONE);
        ivBackToptitle.setVisibility(View.VISIBLE);
        btRightToptitle.setVisibility(View.INVISIBLE);
        
        etPhoneRegister = (EditText)findViewById(R.id.etPhoneRegister);
        
        etPwdRegister =  (EditText)findViewById(R.id.etPwdRegister);
        etCodeRegister = (EditText)findViewById(R.id.etCodeRegister);
        
        tvNextStepRegister = (TextView)findViewById(R.id.tvNextStepRegister);
        tvCodeSendRegister = (TextView)findViewById(R.id.tvCodeSendRegister);
        
        tvCodeSendRegister.setText("");
        
        MyClickListener l = new MyClickListener();

        // 标题栏
        ivBackToptitle.setOnClickListener(l);
        tvNextStepRegister.setOnClickListener(l);
        tvCodeSendRegister.setOnClickListener(l);
        
        // The Handler is created on the UI thread here, so its messages run there and can update
        // the label directly.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                TLog.d(TAG, "msg.what=" + msg.what);
                switch (msg.what)
                {
                    case STOP_TIMER:
                        isStop = true;
                        tvCodeSendRegister.setClickable(true);
                        tvCodeSendRegister.setBackgroundResource(R.drawable.btn_getcode);
                        break;
                        
                    case START_TIMER:
                        if (!isStop)
                        {
                            // The decrement comes before the display, so starting from 50 the
                            // label shows 49 at once and reaches zero after 50 ticks.
                            --mTime;
                            if (mTime == 0)
                            {
                                tvCodeSendRegister.setText("");
                                Message message = new Message();
                                message.what = STOP_TIMER;
                                // When the count reaches zero, sending STOP_TIMER is what makes
                                // the label clickable again; without it the button would stay
                                // disabled.
                                sendMessage(message);
                            } else {
                                tvCodeSendRegister.setText(mTime + "");
                                
                                Message message = new Message();
                                message.what = START_TIMER;
                                sendMessageDelayed(message, 1000);
                            }
                        }

                        break;

                    default:
                        break;
                }
            }
        };
    }

    public void getData()
    {
        // Utils.getTime may return a nonzero count; in that case the countdown picks up from that
        // value instead of letting a new code be requested at once.
        mTime = Utils.getTime(this);
        if (mTime != 0)
        {
            tvCodeSendRegister.setBackgroundResource(R.drawable.regetcode_register);
            tvCodeSendRegister.setClickable(false);
            startTimer();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Queued delayed messages are removed so that no tick touches the views after the activity
        // is gone.
        if (mHandler != null)
        {
            mHandler.removeMessages(START_TIMER);
            mHandler.removeMessages(STOP_TIMER);
            mHandler = null;
        }
        super.onDestroy();
    }
    
    public void stopTimer()
    {
        tvCodeSendRegister.setText("");
        Message msg = new Message();
        msg.what = RegisterActivity.STOP_TIMER;
        mHandler.sendMessage(msg);
    }
    
    public void startTimer()
    {
        Message msg = new Message();
        msg.what = RegisterActivity.START_TIMER;
        mHandler.sendMessage(msg);
    }
    
    public void checkRegist()
    {
        
        // The && short-circuits, so only the first failing check shows its toast, and the later
        // fields are not read after a failure.
        if(checkPhoneNumber() && checkPassword() && checkCode())
        {
            commitRegist();
        }
    }
    
    public void doCommitSuccess()
    {                 
        Intent intent = new Intent();
        intent.setClass(RegisterActivity.this, FillInfoActivity.class);
        startActivity(intent);
        finish();
    }
    
    
    /**
     * The number is valid only if it is exactly 11 characters after trimming, for example
     * "13800000000"; the characters themselves are not checked to be digits.
     */
    public boolean checkPhoneNumber()
    {
        boolean valid = false;
        mPhoneNumberStr = etPhoneRegister.getText().toString().trim();
        if(mPhoneNumberStr == null || "".equalsIgnoreCase(mPhoneNumberStr))
        {
            showToast(R.string.phonenumber_invalid_register);
        }else{
            if(mPhoneNumberStr.length() != 11)
            {
                showToast(R.string.phonenumber_invalid_register);
            }else{
                valid = true;
            }
        }
        return valid;
    }

    /**
     * 获取验证码
     */
    private void getPhoneCode()
    {
        RequestParams params = new RequestParams();
        params.put("mobile", mPhoneNumberStr);
        MgqDataHandler getCodeHandler = new MgqDataHandler(this, true, false)
        {
            @Override
            public boolean onSuccess(String response)
            {
                boolean ret = false;
                if (super.onSuccess(response))
                {
                    showToast(getString(R.string.common_codesend_ok));
                    ret = true;
                }
                return ret;
            }
        };

        MgqRestClient.post("https://api.tvapp.example/account/sendmsg", params, getCodeHandler);
    }
    
    
    /**
     * Any non-empty trimmed password passes; there is no length rule.
     */
    public boolean checkPassword()
    {
        boolean valid = false;
        mPasswordStr = etPwdRegister.getText().toString().trim();
        if(mPasswordStr == null || "".equalsIgnoreCase(mPasswordStr))
        {
            showToast(R.string.pwd_hint_login);
        }else{
            valid = true;
        }
        return valid;
    }
    
    /**
     * The code must be exactly 6 characters after trimming, matching what the server sends by SMS.
     */
    public boolean checkCode()
    {
        boolean valid = false;
        mCodeStr = etCodeRegister.getText().toString().trim();
        if(mCodeStr == null || "".equalsIgnoreCase(mCodeStr))
        {
            showToast(R.string.code_invalid_register);
        }else{
            if(mCodeStr.length() != 6)
            {
                showToast(R.string.code_invalid_register);
            }else{
                valid = true;
            }
        }
        return valid;
    }
    
    public void commitRegist()
    {
        
        //1、获取秘钥
        //2、加密密码
        //3、请求
        
        SharedPreferences sp = getSharedPreferences("USERDATA", MODE_PRIVATE);
        String publicKey = sp.getString("RSAPBK", "");
        
        
        // If no key is stored yet, this only starts fetching one and nothing is submitted, so the
        // user has to tap next again once the key is available.
        if(publicKey == null || "".equalsIgnoreCase(publicKey))
        {
            Utils.getRSAKey(RegisterActivity.this);
        }else{
            try
            {
                // The encrypted bytes are Base64-encoded and sent as both password and
                // password_confirm, so the two server fields always match.
                byte [] pwd = Utils.encryptByPublicKey(mPasswordStr.getBytes(), publicKey);
                String pwdencode = Base64.encodeBytes(pwd);
                TLog.d(TAG, "mobilecode length=" + mCodeStr.length());
                RequestParams params = new RequestParams();
                params.put("username", mPhoneNumberStr);
                params.put("password", pwdencode);
                params.put("password_confirm", pwdencode);
                params.put("mobilecode", mCodeStr);
                
                params.put("os", "Android");
                params.put("phone_type", Build.MANUFACTURER);
                
                String pkName = RegisterActivity.this.getPackageName();
                // Used when the package lookup fails.
                String versionName = "2.3.1";
                try {
                    versionName = this.getPackageManager().getPackageInfo(
                            pkName, 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    
                }
                
                params.put("version", versionName);

                MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false)
                {
                    @Override
                    public boolean onSuccess(String response)
                    {
                        boolean ret = false;
                        if (super.onSuccess(response))
                        {
                            try
                            {
                                RRegister res = JSON.parseObject(response, RRegister.class);
                                
                                // The ticket comes from the data object, not the user info, so it
                                // is copied onto the user before the user is saved.
                                UserInfo user = res.getData().getUserinfo();
                                user.setTicket(res.getData().getTicket());
                                UserUtils.saveUser(user, RegisterActivity.this);
                                
                                showToast("注册成功");
                                doCommitSuccess();
                                
                                ret = true;
                            }
                            catch (Exception e)
                            {

                                showToast("注册失败");
                                e.printStackTrace();
                            }
                        }
                        return ret;
                    }
                };
                MgqRestClient.post("https://api.tvapp.example/account/reg", params, ahrHandler);
            } catch (Exception e)
            {
                showToast("注册失败");
            }
        }
        
    }

    class MyClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View target)
        {
            switch (target.getId())
            {
                case R.id.ivBackToptitle:
                    finish();
                    break;
                case R.id.tvNextStepRegister:
                    checkRegist();
                    break;

                case R.id.tvCodeSendRegister:
                    if (checkPhoneNumber())
                    {
                        // The order matters: isStop is cleared and mTime set before startTimer, or
                        // the first tick would be ignored or count down from an old value.
                        isStop = false;
                        tvCodeSendRegister.setBackgroundResource(R.drawable.regetcode_register);
                        tvCodeSendRegister.setClickable(false);
                        Utils.saveTime(RegisterActivity.this);
                        mTime = 50;
                        startTimer();
                        getPhoneCode();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
