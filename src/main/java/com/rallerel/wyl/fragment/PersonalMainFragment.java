/*
 * Shows the user's home feed in a pull-to-refresh list whose circle image follows the finger on a
 * pull-down and spins while a refresh runs. getData loads the first page and builds the adapter,
 * doRefresh reloads page one into that same data object, and the last-item listener appends later
 * pages while pageCounter advances. A Handler held in a static field carries two messages: one
 * starts the upload after setNewBg, and one clears the adapter's new background and slides the
 * circle back once a refresh ends. Changing the background takes two posts: the file upload, then
 * the returned domain and key. Other screens can call needRefresh to request one reload on the
 * next resume.
 */
package com.rallerel.wyl.fragment;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallerel.common.fragment.ProgressFragment;
import com.rallerel.common.util.AnimationUtil;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.common.util.UserUtils;
import com.rallerel.common.util.Utils;
import com.rallerel.wyl.R;
import com.rallerel.wyl.activity.MainFragmentActivity;
import com.rallerel.wyl.activity.TipsActivity;
import com.rallerel.wyl.adapter.PersonalMainAdatapter;
import com.rallerel.wyl.vo.Background;
import com.rallerel.wyl.vo.NewInfo;
import com.rallerel.wyl.vo.PersonalMainData;
import com.rallerel.wyl.vo.PersonalMainTop;
import com.rallerel.wyl.vo.UserInfo;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;

/**
 * 主页面fragment
 */
public class PersonalMainFragment extends ProgressFragment {
    private final static String TAG = "PersonalMainFragment";
    //上传图片大小最大为5M
    public final static int FILE_LIMIT_SIZE = 1024 * 1024 * 5;
    /**
     * Set by setNewBg and read by the MSG_UPLOAD branch and doUploadFile; the upload only starts
     * when the path is longer than one character.
     */
    private static String mFilePath = "";
    private static final int MSG_UPLOAD = 98;
    private static final int REFRESH_LISTVIEW = 99;
    /**
     * Set only by needRefresh and consumed once in onResume.
     */
    private static boolean isNeedFresh = false; //返回页面时是否需要刷新数据

    private PullToRefreshListView ptrlvPersonalMain;
    private ListView dataListView;
    /**
     * Static so the static setNewBg can reach them; they hold whatever the most recent init and
     * getData created.
     */
    private static PersonalMainAdatapter mAdapter;
    private static Handler mHandler;
    /**
     * mData holds the whole parsed response; mFeedDataList and mUserInfoTop point into its data.
     */
    private PersonalMainData mData;
    private ArrayList<NewInfo> mFeedDataList;
    private PersonalMainTop mUserInfoTop;

    private View mView;
    private ImageView ivCircle;
    /**
     * Rotation applied to the circle image while pulling; reset by setRotate on every move, not
     * accumulated.
     */
    private Matrix circleMatrix;
    /**
     * Captured on the first move of each gesture; startCircleMoveAnimation puts the circle back to
     * these bounds.
     */
    private int circleInitTop;
    private int circleInitBottom;

    /**
     * True from a release that triggers a refresh until REFRESH_LISTVIEW is handled; while true,
     * moves do not drag the circle.
     */
    protected boolean isFreshing;
    //下一次加载的页码
    private int pageCounter = 2;
    //是否有更多的信息
    private boolean haveMoreNews = true;
    //下一页正在加载
    private boolean isRequesting;
    /**
     * Three circle heights, recomputed in pullEvent; it is both the release threshold for
     * refreshing and the farthest the circle drops.
     */
    private int moveHeight;

    @SuppressWarnings("static-access")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView is not returned here; onActivityCreated hands it to setContentView, so the view
        // returned below is the one the superclass builds.
        mView = inflater.inflate(R.layout.fragment_personal_main, null);
        init();
        return super.onCreateView(inflater, null, savedInstanceState);
    }

    public void init() {
        // Created on the thread that runs init, so handleMessage runs there and may touch views
        // even when the message comes from doRefresh's worker thread.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPLOAD:
                        if (mFilePath != null && mFilePath.length() > 1) {
                            doUploadFile();
                        }
                        break;
                    case REFRESH_LISTVIEW:
                        if (mAdapter != null) {
                            mAdapter.clearNewBg();
                            mAdapter.notifyDataSetChanged();
                            isFreshing = false;
                            // Slides the circle back from 2.5 heights below its start, for example
                            // 100 px for a 40 px circle, after clearNewBg and the redraw.
                            startCircleMoveAnimation((int) (ivCircle.getHeight() * 2.5));
                        }
                        break;
                }
            }
        };

        ivCircle = (ImageView) mView.findViewById(R.id.ivCircle);
        circleMatrix = new Matrix();
        ivCircle.setImageMatrix(circleMatrix);
        ptrlvPersonalMain = (PullToRefreshListView) mView.findViewById(R.id.ptrlvPersonalMain);
        // The listener returns false, so the list still receives every event and scrolls and pulls
        // as usual; this code only watches the gesture.
        ptrlvPersonalMain.setOnTouchListener(new View.OnTouchListener() {

            private float mInitialMotionY;
            private float mLastMotionY;
            // Reset on up or cancel so the next gesture captures a new starting Y and fresh circle
            // bounds.
            private boolean firstIn = true;
            // Zero or negative: the scaled pull-down distance from the last pullEvent, reset to 0
            // on release.
            private int newScrollValue;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        TLog.e("~~~~~~~~~~", "action up");
                        firstIn = true;
                        // Only a pull down far enough refreshes; a tap has not moved the list.
                        if (newScrollValue < 0 && -newScrollValue >= moveHeight) {
                            // Set before the request so moves during the refresh leave the circle
                            // alone until REFRESH_LISTVIEW clears the flag.
                            isFreshing = true;
                            doRefresh();
                            // Drops any slide animation, then spins the circle endlessly about its
                            // centre, one turn per 400 ms; the next startCircleMoveAnimation
                            // clears the spin.
                            ivCircle.clearAnimation();
                            RotateAnimation rotateAnimation =
                                    new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF,
                                            0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                            rotateAnimation.setInterpolator(new LinearInterpolator());
                            rotateAnimation.setDuration(400);
                            rotateAnimation.setRepeatCount(Animation.INFINITE);
                            rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
                            ivCircle.startAnimation(rotateAnimation);
                        } else {
                            // A short pull slides the circle back from its current offset; a tap
                            // with no move gives fromDy 0.
                            startCircleMoveAnimation(-newScrollValue);
                        }
                        // Cleared so a later tap without movement cannot reuse this gesture's pull
                        // distance.
                        newScrollValue = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The first move, not the down event, marks the gesture start, so the
                        // circle's position at that moment becomes its rest position.
                        if (firstIn) {
                            mInitialMotionY = event.getY();
                            circleInitTop = ivCircle.getTop();
                            circleInitBottom = ivCircle.getBottom();
                            TLog.e("~~~~~~~~~~", "firstIn");
                            firstIn = false;
                        }
                        mLastMotionY = event.getY();
                        if (!isFreshing) {//刷新过程中先不做移动控制
                            pullEvent();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }

            private void pullEvent() {

                final float initialMotionValue = mInitialMotionY, lastMotionValue = mLastMotionY;

                moveHeight = ivCircle.getHeight() * 3;

                // Only downward motion counts, because min(initial - last, 0) is 0 for an upward
                // drag; the circle moves three quarters of the finger distance, so a 200 px pull
                // gives -150.
                newScrollValue = Math
                        .round(Math.min(initialMotionValue - lastMotionValue, 0) / 4 * 3);


                // 90 degrees per 10 px of offset: -150 gives scale 15 and 1350 degrees about the
                // image centre.
                float scale = Math.abs(newScrollValue) / 10f;
                int dw = Math.round(ivCircle.getWidth() / 2f);
                int dh = Math.round(ivCircle.getHeight() / 2f);
                circleMatrix.setRotate(90 * scale, dw, dh);
                ivCircle.setImageMatrix(circleMatrix);

                // The circle follows the pull until moveHeight and is then pinned; with a 40 px
                // circle moveHeight is 120, so a -150 offset lays it out 120 px below its start.
                if (-newScrollValue <= moveHeight) {
                    TLog.e("-----------", -newScrollValue + "");
                    ivCircle.layout(ivCircle.getLeft(), circleInitTop - newScrollValue,
                            ivCircle.getRight(), circleInitBottom - newScrollValue);
                } else {
                    ivCircle.layout(ivCircle.getLeft(), circleInitTop + moveHeight,
                            ivCircle.getRight(), circleInitBottom + moveHeight);
                }
            }
        });
        //按屏幕宽度调整列表的topMargin
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ptrlvPersonalMain.getLayoutParams();
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Lifts the list by 60/420 of the screen width; a 1080 px wide screen gives 1080 * 60 /
        // 420 = 154 after integer division, so topMargin is -154.
        params.topMargin = -metric.widthPixels * 60 / 420;
        ptrlvPersonalMain.setLayoutParams(params);
        dataListView = ptrlvPersonalMain.getRefreshableView();
        // Pulling is allowed only from the top of the list.
        ptrlvPersonalMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ptrlvPersonalMain.setShowViewWhileRefreshing(false);
        ptrlvPersonalMain.setRefreshing();
        // The adapter exists only after this first load succeeds.
        getData();
        ptrlvPersonalMain.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Prevents a second page request while one is in flight; onFinish clears the flag.
                if (isRequesting) {
                    return;
                }
                if (haveMoreNews) {
                    isRequesting = true;
                    // Paging starts at 2 because getData and doRefresh load the first page.
                    String url = "http://api.app.example/u/home?pageCount=" + pageCounter;
                    MgqRestClient.get(url, null, new MgqDataHandler(getActivity(), false, false) {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            isRequesting = false;
                        }

                        @Override
                        public boolean onSuccess(String response) {
                            // A response the base handler rejects ends paging and shows the
                            // no-more text.
                            if (!super.onSuccess(response)) {
                                haveMoreNews = false;
                                mAdapter.setLoadMoreNoMoreText();
                                return false;
                            }
                            try {
                                // Advanced before parsing, so a response that then fails to parse
                                // still moves the counter on.
                                pageCounter++;
                                PersonalMainData newData = JSON.parseObject(response, PersonalMainData.class);
                                ArrayList<NewInfo> data = newData.getData().getFeed_list();
                                // New items go into mData's list, the one the adapter was given; a
                                // null or empty page ends paging without a message.
                                if (data != null && data.size() != 0) {
                                    for (NewInfo dataNew : data) {
                                        mData.getData().getFeed_list().add(dataNew);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    haveMoreNews = false;
                                }
                            } catch (Exception e) {
                                PersonalMainFragment.this.showToast("获取数据出错");
                                e.printStackTrace();
                                return false;
                            }
                            return true;
                        }
                    }, getActivity());
                } else {
                    mAdapter.setLoadMoreNoMoreText();
                }
            }
        });
        // Opens the tips screen whenever Utils reports its flag as set.
        if (Utils.getMainTipsFlag(getActivity())) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), TipsActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Reloads page one into the existing mData rather than replacing it, so the adapter keeps
     * working on the data object it was built with.
     */
    private void doRefresh() {
        String url = "http://api.app.example/u/home";
        MgqRestClient.get(url, null, new MgqDataHandler(getActivity(), false, false) {
            @Override
            public boolean onSuccess(String response) {
                // Even a rejected response sends REFRESH_LISTVIEW, which stops the spin and clears
                // isFreshing.
                if (!super.onSuccess(response)) {
                    Message msg = Message.obtain();
                    msg.what = REFRESH_LISTVIEW;
                    mHandler.sendMessage(msg);
                    return false;
                }
                try {
                    PersonalMainData newData = JSON.parseObject(response, PersonalMainData.class);
                    mData.getData().setUserinfo(newData.getData().getUserinfo());
                    mData.getData().setFeed_list(newData.getData().getFeed_list());
                    mFeedDataList.clear();
                    mFeedDataList = null;
                    mFeedDataList = mData.getData().getFeed_list();
                    mUserInfoTop = mData.getData().getUserinfo();
                    // Writes the refreshed profile into the stored user.
                    doUpdateUserInfo();

                    //重置loadMore
                    haveMoreNews = true;
                    // Page one has just been reloaded, so paging restarts at 2 with more assumed.
                    pageCounter = 2;
                    //延时，让动画完成
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(800);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Message msg = Message.obtain();
                            msg.what = REFRESH_LISTVIEW;
                            mHandler.sendMessage(msg);
                        }

                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
        }, getActivity());
    }

    /**
     * First load, also rerun by the reload listener; success builds the data fields and a new
     * adapter, then reveals the content.
     */
    private void getData() {
        String url = "http://api.app.example/u/home";
        MgqRestClient.get(url, null, new MgqDataHandler(getActivity(), false, false) {
            @Override
            public boolean onSuccess(String response) {
                if (!super.onSuccess(response)) {
                    return false;
                }
                try {
                    mData = JSON.parseObject(response, PersonalMainData.class);
                    mFeedDataList = mData.getData().getFeed_list();
                    mUserInfoTop = mData.getData().getUserinfo();
                    mAdapter = new PersonalMainAdatapter(mData.getData(), PersonalMainFragment.this,
                            PersonalMainFragment.this.getActivity());
                    dataListView.setAdapter(mAdapter);
                    doUpdateUserInfo();
                    // Until this line runs the progress state stays up; on failure it stays up and
                    // a touch retries through onTouchReload.
                    PersonalMainFragment.this.setContentShown(true);
                } catch (Exception e) {
                    PersonalMainFragment.this.showToast("获取数据出错");
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

        }, getActivity());
    }

    /**
     * circle layout move down or top
     *
     * @param fromDy
     */
    private void startCircleMoveAnimation(int fromDy) {
        // Returns the circle to the bounds captured at the gesture start, then animates from
        // fromDy below down to 0, so it appears to slide up into place.
        ivCircle.clearAnimation();
        ivCircle.layout(ivCircle.getLeft(), circleInitTop,
                ivCircle.getRight(), circleInitBottom);
        Animation circleMoveAnimation = AnimationUtil.getTranslateAnimation(0, 0,
                fromDy, 0, null);
        ivCircle.startAnimation(circleMoveAnimation);
    }

    @Override
    public void onResume() {
        // A refresh requested through needRefresh runs once and the flag is cleared.
        if (isNeedFresh) {
            doRefresh();
            isNeedFresh = false;
        }
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows mView behind the progress state until getData succeeds.
        setContentView(mView);
        setContentShown(false);
        setOnTouchReloadListener(new ProgressFragment.OnTouchReloadListener() {

            @Override
            public void onTouchReload() {
                getData();
            }
        });
        ((MainFragmentActivity) getActivity()).setRightBtnVisibility(true);
        ((MainFragmentActivity) getActivity()).setRightBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right title button toggles the sliding menu's secondary menu.
                if (((MainFragmentActivity) getActivity()).getSlidingMenu().isSecondaryMenuShowing()) {
                    ((MainFragmentActivity) getActivity()).getSlidingMenu().showContent();
                } else {
                    ((MainFragmentActivity) getActivity()).getSlidingMenu().showSecondaryMenu();
                }
            }
        });
    }

    /**
     * Needs mUserInfoTop to be set by a load or refresh; copies the avatar, nickname, location and
     * constellation fields into the stored user, then saves it.
     */
    private void doUpdateUserInfo() {
        UserInfo user = UserUtils.getUser(getActivity());
        user.setAvatar_h(mUserInfoTop.getAvatar_h());
        user.setAvatar_m(mUserInfoTop.getAvatar_m());
        user.setAvatar_s(mUserInfoTop.getAvatar_s());
        user.setNickname(mUserInfoTop.getNickname());
        user.setCity_id(mUserInfoTop.getCity_id());
        user.setCity(mUserInfoTop.getCity());
        user.setProvince_id(mUserInfoTop.getProvince_id());
        user.setProvince(mUserInfoTop.getProvince());
        user.setConstellation(mUserInfoTop.getConstellation());
        UserUtils.saveUser(user, getActivity());
    }

    /**
     * Called from outside with a chosen image path; it needs init and a successful getData first,
     * since it uses mAdapter and mHandler. The local image is shown at once and the upload runs
     * from the handler.
     */
    public static void setNewBg(String filePath) {
        TLog.d(TAG, "into setNewBg filePath=" + filePath);
        mFilePath = filePath;
        mAdapter.setNewBg(mFilePath);
        mAdapter.notifyDataSetChanged();
        Message msg = new Message();
        msg.what = MSG_UPLOAD;
        mHandler.sendMessage(msg);
    }

    /**
     * 上传文件
     */
    private void doUploadFile() {
        TLog.d(TAG, "doUploadFile");
        File file = new File(mFilePath);
        // Files over 5 * 1024 * 1024 = 5,242,880 bytes are skipped with no request; File.length
        // gives 0 for a missing file, which passes this check.
        if (file.length() <= FILE_LIMIT_SIZE) {
            try {
                RequestParams params = new RequestParams();
                // The image goes in a multipart field named Filedata.
                params.put("Filedata", file);
                MgqDataHandler ahrHandler = new MgqDataHandler(getActivity(), false, false) {
                    @Override
                    public boolean onSuccess(String response) {
                        if (!super.onSuccess(response)) {
                            return false;
                        }
                        try {
                            Background pic = JSON.parseObject(response, Background.class);
                            // Second step: tells the account service to use the uploaded image's
                            // domain and key.
                            doChangeBg(pic);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                        return true;

                    }
                };
                MgqRestClient.post("http://upload.app.example/mobile/bgimage", params, ahrHandler, getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 修改背景图片
     *
     * @param pic
     */
    private void doChangeBg(Background pic) {
        // Posts the domain and key from the upload response; the reply is checked only by the base
        // handler.
        TLog.d(TAG, "doChangeBg");
        RequestParams params = new RequestParams();
        params.put("domain", pic.getData().getDomain());
        params.put("key", pic.getData().getKey());
        MgqDataHandler ahrHandler = new MgqDataHandler(getActivity(), false, false) {

            @Override
            public boolean onSuccess(String response) {
                if (!super.onSuccess(response)) {
                    return false;
                }
                return true;
            }

        };
        MgqRestClient.post("http://api.app.example/account/editbgimage", params, ahrHandler, getActivity());
    }

    /**
     * Lets other screens ask for a reload on this fragment's next onResume.
     */
    public static void needRefresh() {
        isNeedFresh = true;
    }
}
