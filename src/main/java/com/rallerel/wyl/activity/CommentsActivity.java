/*
 * Shows the comments on one news item, loaded page by page from a comments web service, and lets
 * the user post a new one. onCreate reads the type, news id and title from the intent extras, then
 * processLogic wires every listener and requests page 1. When scrolling stops on the last row, the
 * next page is appended to the shared data list that the adapter shows. Posting through
 * doUpLoadComments reloads page 1 via doGetData, which resets the paging state. pageCount,
 * haveMoreComments and isRequesting are shared by these callbacks and decide whether and which
 * page is requested next. The static upLoadComments posts the same way but reloads nothing.
 */
package com.rallerel.wyl.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.util.AnimationUtil;
import com.rallerel.common.util.AnimationUtil.BaseAnimCallBack;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.wyl.R;
import com.rallerel.wyl.adapter.CommentsAdapter;
import com.rallerel.wyl.vo.CommentsData;
import com.rallerel.wyl.vo.CommentsData.CommentInfo;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻评论
 */
public class CommentsActivity extends BaseActivity {
    /**
     * Shared with the adapter: a page-1 response replaces the list and builds a new adapter, while
     * later pages are appended to it in place.
     */
    private List<CommentInfo> data = new ArrayList<CommentInfo>();
    private CommentsAdapter commentsAdapter;

    /**
     * Set on any touch of the edit box and cleared when back or send hides the keyboard.
     */
    protected boolean isInputMethodOpened;// 输入法是否打开

    /**
     * Turned off in onCreate when the news id is 0 or the type is an empty string; while it is
     * false, no page is ever requested.
     */
    private boolean getDataFromServer = true;
    protected static final int REFRESH_LISTVIEW = 1;
    /**
     * Cleared when page 1 or a later page comes back empty; only doGetData sets it true again.
     */
    private boolean haveMoreComments = true;// 服务器端是否还有更多评论
    /**
     * Blocks a second next-page request while one is still out; it is cleared in onFinish whether
     * or not the request succeeded.
     */
    private boolean isRequesting;// 下一页正在加载
    public static final String COMMENT_TYPE = "type";
    public static final String NEWS_ID = "news_id";
    public static final String TITLE = "title";
    private String type;// 新闻类型
    private int newsId;
    private String newTitle;

    /**
     * Starts at 2 because page 1 comes from processLogic or doGetData; it rises by one on each
     * successful next-page response and is reset to 2 by doGetData.
     */
    private int pageCount = 2;// 正在加载的是第几页内容

    // 控件
    private TextView tvNewsCommentsTitle;
    private TextView tvNewsCommentsNumber;
    private Button btnCommentsBack;
    private EditText etCommentsContent;
    private ImageView ivSendComments;
    private ListView lvNewsCommentsContainer;
    private LinearLayout llNoComments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.activity_comments, null);
        setContentView(view);

        // 获取控件
        tvNewsCommentsTitle = (TextView) view.findViewById(R.id.tvNewsCommentsTitle);
        btnCommentsBack = (Button) view.findViewById(R.id.btnCommentsBack);
        etCommentsContent = (EditText) view.findViewById(R.id.etCommentsContent);
        ivSendComments = (ImageView) view.findViewById(R.id.ivSendComments);
        tvNewsCommentsNumber = (TextView) view.findViewById(R.id.tvNewsCommentsNumber);
        lvNewsCommentsContainer = (ListView) view.findViewById(R.id.lvNewsCommentsContainer);
        llNoComments = (LinearLayout) view.findViewById(R.id.llNoComments);

        type = getIntent().getStringExtra(COMMENT_TYPE);
        // A missing extra gives 0, which disables loading below and makes doUpLoadComments refuse
        // to post.
        newsId = getIntent().getIntExtra(NEWS_ID, 0);
        newTitle = getIntent().getStringExtra(TITLE);
        if (newTitle != null && !newTitle.trim().equals("")) {
            tvNewsCommentsTitle.setText(newTitle);
        }
        TLog.e("----------------", type + "" + newsId);
        // Only a news id of 0 or a type equal to the empty string disables loading.
        if (newsId == 0 || "".equals(type)) {
            getDataFromServer = false;
        }
        // The reload callback registered below calls processLogic again, which re-registers the
        // listeners and repeats the page-1 request.
        processLogic();

        setOnTouchReloadListener(new OnTouchReloadListener() {
            @Override
            public void onTouchReload() {
                processLogic();
            }
        });

    }

    /**
     * Registers the back, text, touch, send and scroll listeners, and requests page 1 when
     * getDataFromServer is true.
     */
    private void processLogic() {
        // 直接注册逻辑
        btnCommentsBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden only when the touch flag says it was opened; the focused
                // view's window token identifies the window to hide it from.
                if (isInputMethodOpened) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    isInputMethodOpened = false;
                }
                finish();
                // Must come right after finish so the closing activity slides out to the right.
                overridePendingTransition(R.anim.i_no_slide, R.anim.i_slide_out_right);
            }
        });

        // 编辑框的输入监听
        etCommentsContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button fades out when the text becomes empty and fades in when text
                // appears; visibility changes only when the animation ends, and the visibility
                // checks keep each keystroke from restarting the fade.
                if (("".equals(s) || s.length() == 0) && ivSendComments.getVisibility() == View.VISIBLE) { // 没有内容时隐藏发送按钮
                    ivSendComments.startAnimation(AnimationUtil.getAlphaAnimation(1, 0, new BaseAnimCallBack() {
                        @Override
                        public void animationEnd() {
                            ivSendComments.setVisibility(View.INVISIBLE);
                        }
                    }));
                } else if (s.length() > 0 && ivSendComments.getVisibility() == View.INVISIBLE) {
                    ivSendComments.startAnimation(AnimationUtil.getAlphaAnimation(0, 1, new BaseAnimCallBack() {
                        @Override
                        public void animationEnd() {
                            ivSendComments.setVisibility(View.VISIBLE);
                        }
                    }));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 给留言板加上触摸监听
        etCommentsContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isInputMethodOpened = true;
                // Returning false lets the EditText still handle the touch itself, so it gains
                // focus and places the cursor.
                return false;
            }
        });

        // 发表评论
        ivSendComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etCommentsContent.getText().toString();
                // The upload runs asynchronously, and the keyboard is hidden at once whatever the
                // outcome.
                doUpLoadComments(CommentsActivity.this, content, type, newsId, etCommentsContent);
                if (isInputMethodOpened) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    isInputMethodOpened = false;
                }
            }
        });
        if (getDataFromServer) {
            MgqRestClient.get("http://api.comments.example/m_v1/comment/?news_id=" + newsId + "&type=" + type
                    + "&pagecount=1", null,
                    new MgqDataHandler(this, false, false) {

                        @Override
                        public boolean onSuccess(String response) {
                            // The base handler decides first whether the response counts as a
                            // success; nothing is parsed if it does not.
                            if (!super.onSuccess(response)) {
                                return false;
                            }
                            try {
                                CommentsData commentsData = JSON.parseObject(response, CommentsData.class);
                                data = commentsData.getData();
                                if (data != null && data.size() != 0) {
                                    llNoComments.setVisibility(View.GONE);
                                    // The total count comes from the first comment in the page.
                                    tvNewsCommentsNumber.setText("(" + data.get(0).getTotal() + ")");
                                    commentsAdapter = new CommentsAdapter(CommentsActivity.this, data);
                                    lvNewsCommentsContainer.setAdapter(commentsAdapter);
                                } else {
                                    llNoComments.setVisibility(View.VISIBLE);
                                    // An empty first page shows the empty-state view and stops
                                    // paging.
                                    haveMoreComments = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return false;
                            }
                            return true;
                        }
                    }, this);
        }

        // 给listview添加滑动监听器
        lvNewsCommentsContainer.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int lastVisiblePosition = view.getLastVisiblePosition();
                    // Paging fires only when scrolling stops with the last row visible. Such a
                    // stop sends one request while haveMoreComments is true and none is out.
                    if (lastVisiblePosition == view.getCount() - 1) {
                        if (getDataFromServer && haveMoreComments) {
                            if (isRequesting) {
                                return;
                            }
                            // Set before the request goes out, so scroll stops in the meantime
                            // return early.
                            isRequesting = true;
                            MgqRestClient.get("http://api.comments.example/m_v1/comment/?news_id=" + newsId
                                    + "&type=" + type + "&pagecount=" + pageCount, null,
                                    new MgqDataHandler(CommentsActivity.this, false, false) {

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    isRequesting = false;
                                }

                                @Override
                                public boolean onSuccess(String response) {
                                    if (!super.onSuccess(response)) {
                                        return false;
                                    }
                                    try {
                                        // The counter rises before parsing, so a page whose body
                                        // fails to parse is not asked for again: with pageCount 2
                                        // and a bad body, the next request asks for page 3.
                                        pageCount++;
                                        CommentsData commentsData = JSON.parseObject(response, CommentsData.class);
                                        List<CommentInfo> data2 = commentsData.getData();
                                        if (data2 == null || data2.size() == 0) {
                                            // One empty page stops paging until the list is
                                            // reloaded after a post.
                                            haveMoreComments = false;
                                            commentsAdapter.setLoadMoreNoMoreText();
                                        } else {
                                            for (CommentInfo commentInfo : data2) {
                                                data.add(commentInfo);
                                            }
                                            commentsAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return false;
                                    }
                                    return true;
                                }
                            }, CommentsActivity.this);
                        } else if (commentsAdapter != null) {
                            commentsAdapter.setLoadMoreNoMoreText();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /*
     * 获取数据
     */
    private void doGetData() {
        MgqRestClient.get("http://api.comments.example/m_v1/comment/?news_id=" + newsId + "&type=" + type
                + "&pagecount=1", null,
                new MgqDataHandler(this, false, false) {

                    @Override
                    public boolean onSuccess(String response) {
                        if (!super.onSuccess(response)) {
                            return false;
                        }
                        try {
                            CommentsData commentsData = JSON.parseObject(response, CommentsData.class);
                            data = commentsData.getData();
                            pageCount = 2;
                            haveMoreComments = true;
                            // 成功上传之后，刷新adapter,然后再刷新listview
                            if (data != null && data.size() != 0) {
                                llNoComments.setVisibility(View.GONE);
                                tvNewsCommentsNumber.setText("(" + data.get(0).getTotal() + ")");
                                commentsAdapter = new CommentsAdapter(CommentsActivity.this, data);
                                lvNewsCommentsContainer.setAdapter(commentsAdapter);
                            } else {
                                llNoComments.setVisibility(View.VISIBLE);
                                haveMoreComments = false;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                        return true;
                    }
                }, this);
    }

    /**
     * 上传评论
     * 
     * @param context
     * @param content
     * @param type2
     * @param subjectId
     * @param et
     */
    private void doUpLoadComments(final Context context, final String content, String type2, int subjectId,
            final EditText et) {
        // Blank content, a missing or blank type, or a subject id of 0 returns silently and sends
        // no request.
        if (content == null || content.trim().equals("") || type2 == null || type2.trim().equals("")
                || subjectId == 0) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("type", type2);
        params.put("subject_id", subjectId + "");
        params.put("content", content);
        MgqRestClient.post("http://api.comments.example/m_v1/comment/post", params,
                new MgqDataHandler(context, true, false) {

            @Override
            public boolean onSuccess(String response) {
                TLog.d("MgqDataHandler", "response=" + response);
                if (!super.onSuccess(response)) {
                    return false;
                }
                // 成功上传之后，刷新adapter,然后再刷新listview
                doGetData();
                Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
                et.setText("");
                return true;
            }
        }, context);
    }

    /**
     * Same checks and post as doUpLoadComments, but static so other screens can call it; on
     * success it only shows the toast and clears the given EditText, without reloading any list.
     */
    public static void upLoadComments(final Context context, final String content, String type2, int subjectId,
            final EditText et) {
        if (content == null || content.trim().equals("") || type2 == null || type2.trim().equals("")
                || subjectId == 0) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("type", type2);
        params.put("subject_id", subjectId+"");
        params.put("content", content);
        MgqRestClient.post("http://api.comments.example/m_v1/comment/post", params,
                new MgqDataHandler(context, true, false) {

            @Override
            public boolean onSuccess(String response) {
                TLog.d("MgqDataHandler", "response=" + response);
                if (!super.onSuccess(response)) {
                    return false;
                }
                Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
                et.setText("");
                return true;
            }
        }, context);
    }
}
