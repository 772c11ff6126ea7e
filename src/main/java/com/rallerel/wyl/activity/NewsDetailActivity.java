/*
 * Shows one article and its comments, with sharing and a comment box. onCreate binds views and
 * reads the intent extras, then processLogic wires the controls and requests the article JSON. The
 * success callback in getDataByUrl stores newsDetailData, fills the header and builds the body as
 * image rows (showImage) and text rows (showText) in server order, then adds hot comments through
 * addCommentsView. Each image row has a share overlay: a long press shows it, and a MyHandler
 * message hides it after five seconds. The touch, layout-change and send handlers share
 * isInputMethodOpened, which decides whether the font controls or the send button are on screen.
 */
package com.rallerel.wyl.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.util.AnimationUtil;
import com.rallerel.common.util.ImageLoaderHelper;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.common.util.Utils;
import com.rallerel.wyl.R;
import com.rallerel.wyl.vo.CommentsData;
import com.rallerel.wyl.vo.CommentsData.CommentInfo;
import com.rallerel.wyl.vo.NewsDetailData;
import com.rallerel.wyl.vo.NewsDetailData.NewsContent;
import com.rallerel.wyl.vo.NewsDetailData.PhotoInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.social_analytic_lite.UMPlatformData;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMRichMedia;
import com.umeng.socialize.media.UMediaObject.MediaType;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 文章详情
 * 
 */
public class NewsDetailActivity extends BaseActivity {
	/**
	 * Also used as the key for the Umeng social service created in initUmengShare.
	 */
	private static final String TAG = "NewsDetailActivity";
	private TextView tvNewsDetailPubSource;
	private TextView tvNewsDetailPubTime;
	private TextView tvNewsTitle;
	private LinearLayout llNewsContent;
	private LinearLayout tvOriginalResource;
	private LinearLayout llGoodCommentsContainer;
	private TextView tvNewsComments;
	private LinearLayout llNoComments;

	private ScrollView slNewsDetailContentContainer;
	private LinearLayout llBottomLayout;
	/**
	 * True from the first touch on the comment box until changeInputMethodState runs; that method
	 * does nothing while this is false.
	 */
	protected boolean isInputMethodOpened;

	private TextView tvOriginalResourceText;
	private EditText etCommentContent;
	private TextView tvMoreComments;
	private LinearLayout llNewsComments;
	private Button btnNewsDetailBack;
	private ImageView ivNewsDetailToTop;
	private ImageView ivLargerFontSize;
	private ImageView ivSmallerFontSize;
	private ImageView ivWriteCommentsGreen;
	private ImageView ivSendComments;
	private RelativeLayout rlContentController;
	private ImageView ivTipsNewsDetail;

	/**
	 * Base message code; each image row's dismiss timer uses this plus the image position.
	 */
	private static final int DISMISS_SHARE_CONTENT = 1;
	private String newsCmtType;
	private String newsType;
	/**
	 * Delayed dismiss messages are queued here, so it must exist before any image row is built.
	 */
	private Handler handler = new MyHandler(this);
	/**
	 * Static class with a weak reference, so delayed messages waiting in the queue do not keep the
	 * activity reachable.
	 */
	private static class MyHandler extends Handler {
		WeakReference<NewsDetailActivity> wrObj;
		public MyHandler(NewsDetailActivity activity){
			wrObj = new WeakReference<NewsDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Accepts codes 1 to 20, that is image positions 0 to 19; a message for any other code
			// is ignored.
			if(msg.what >= DISMISS_SHARE_CONTENT && msg.what < DISMISS_SHARE_CONTENT + 20){
				wrObj.get().dismissShareContent((RelativeLayout)msg.obj);
			}
		}
	};

	// 新闻ID和类型的KEY
	public static final String NEWS_ID = "news_id";
	public static final String NEWS_TYPE = "type";
	public static final String IS_FEED = "isfeed";
	/**
	 * Comment type used when the article is not "mobile"; it is also sent with comments whenever
	 * the activity came from a feed.
	 */
	public static final String NEWS_CMT_TYPE = "cmttype";
	private UMSocialService controller;
	// 微信
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001; //判断当前版本微信是否支持分享到朋友圈
	private IWXAPI api;
	/**
	 * Set once in initUmengShare and passed to every WeChat share as the scene choice.
	 */
	private boolean isShareFriend = false;

	/**
	 * Link for the "view original" row; filled from the article response.
	 */
	private String originalUrl;
	private String newsTitle;
	private int newsId;
	private NewsDetailData newsDetailData;
	/**
	 * Net font-size steps applied, kept between -3 and 2 by the two size buttons.
	 */
	private int count;
	/**
	 * Image sources in body order, handed to the photo viewer when the article is not a photo
	 * list.
	 */
	private ArrayList<PhotoInfo> photoInfos;
	private boolean isFromFeed = false;
	/**
	 * Whether the first content item is an image; it decides whether the tips overlay is shown.
	 */
	private boolean isFirstPic = false;

	/**
	 * Order matters: getData must fill the views and newsId/newsType before processLogic uses
	 * them, and the reload listener simply runs processLogic again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = View.inflate(this, R.layout.activity_news_detail, null);
		setContentView(rootView);
		// 初始化控件
		getData(rootView);
		// 处理业务逻辑
		processLogic();
		// 初始化友盟内容
		initUmengShare();
		setOnTouchReloadListener(new BaseActivity.OnTouchReloadListener() {

			@Override
			public void onTouchReload() {
				// 处理业务逻辑
				processLogic();
			}
		});
	}

	/**
	 * Besides binding views, reads the extras; newsId falls back to 0 when absent, and
	 * upLoadComments refuses to post for id 0.
	 */
	private void getData(View rootView) {
		tvNewsDetailPubSource = (TextView) rootView.findViewById(R.id.tvNewsDetailPubSource);
		tvNewsDetailPubTime = (TextView) rootView.findViewById(R.id.tvNewsDetailPubTime);
		tvNewsTitle = (TextView) rootView.findViewById(R.id.tvNewsTitle);
		llNewsContent = (LinearLayout) rootView.findViewById(R.id.llNewsContent);
		tvOriginalResource = (LinearLayout) rootView.findViewById(R.id.tvOriginalResource);
		llGoodCommentsContainer = (LinearLayout) rootView.findViewById(R.id.llGoodCommentsContainer);
		tvNewsComments = (TextView) rootView.findViewById(R.id.tvNewsComments);
		tvOriginalResourceText = (TextView) rootView.findViewById(R.id.tvOriginalResourceText);
		llNewsComments = (LinearLayout) rootView.findViewById(R.id.llNewsComments);
		btnNewsDetailBack = (Button) rootView.findViewById(R.id.btnNewsDetailBack);
		tvMoreComments = (TextView) rootView.findViewById(R.id.tvMoreComments);
		slNewsDetailContentContainer = (ScrollView) rootView.findViewById(R.id.slNewsDetailContentContainer);
		ivNewsDetailToTop = (ImageView) rootView.findViewById(R.id.ivNewsDetailToTop);
		ivLargerFontSize = (ImageView) rootView.findViewById(R.id.ivLargerFontSize);
		ivSmallerFontSize = (ImageView) rootView.findViewById(R.id.ivSmallerFontSize);
		ivWriteCommentsGreen = (ImageView) rootView.findViewById(R.id.ivWriteCommentsGreen);
		etCommentContent = (EditText) rootView.findViewById(R.id.etCommentContent);
		llNoComments = (LinearLayout) rootView.findViewById(R.id.llNoComments);
		ivSendComments = (ImageView) rootView.findViewById(R.id.ivSendComments);
		rlContentController = (RelativeLayout) rootView.findViewById(R.id.rlContentController);
		llBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottom_layout);
		ivTipsNewsDetail = (ImageView) rootView.findViewById(R.id.ivTipsNewsDetail);
		newsId = getIntent().getIntExtra(NEWS_ID, 0);
		newsType = getIntent().getStringExtra(NEWS_TYPE);
		isFromFeed = getIntent().getBooleanExtra(IS_FEED, false);
	}

	/**
	 * 取消分享的内容
	 * 
	 * @param rlShareContent
	 */
	private void dismissShareContent(final RelativeLayout rlShareContent) {
		// Clears pending dismiss messages coded with the base value, then fades the overlay from
		// opaque to transparent and hides it only when the fade ends.
		handler.removeMessages(DISMISS_SHARE_CONTENT);
		rlShareContent.startAnimation(AnimationUtil.getAlphaAnimation(1, 0, new AnimationUtil.BaseAnimCallBack(){
			@Override
			public void animationEnd() {
				super.animationEnd();
				rlShareContent.setVisibility(View.INVISIBLE);
			}
		}));
	}
	/**
	 * 显示分享内容
	 * @param rlShareContent
	 */
	private void showShareContent(final RelativeLayout rlShareContent) {
		// Grows the overlay from zero to full size around its center over 500 ms with an
		// overshoot, and marks it visible when the animation ends.
		rlShareContent.startAnimation(AnimationUtil.getScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, 500, AnimationUtil.OVERSHOOT_INTERPOLATOR, true, new AnimationUtil.BaseAnimCallBack() {
			@Override
			public void animationEnd() {
				super.animationEnd();
				rlShareContent.setVisibility(View.VISIBLE);
			}
		}));
	}
	/**
	 * 处理业务逻辑
	 */
	private void processLogic() {
		// Tapping the tips image only hides it; nothing here stores that it was dismissed.
		ivTipsNewsDetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivTipsNewsDetail.setVisibility(View.GONE);
			}
		});
		// A "mobile" article uses the "top" request with its own type and also comments as
		// "mobile"; any other type uses the "art" request with the cmttype extra. Each call sends
		// a new request, whose views are appended to llNewsContent.
		if (newsType.equals("mobile")) {
			TLog.e("newsType=", newsType);
			newsCmtType = "mobile";
			getDataByUrl("http://api.news-app.example/m_v1/top/?news_id=" + newsId
					+ "&type=" + newsType);
		} else {
			newsCmtType = getIntent().getStringExtra(NEWS_CMT_TYPE);
			getDataByUrl("http://api.news-app.example/m_v1/art/?news_id="
					+ newsId + "&type=" + newsCmtType);
		}
		tvOriginalResource.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewsDetailActivity.this, NewsWebPageActivity.class);
				intent.putExtra("url", originalUrl);
				startActivity(intent);
				overridePendingTransition(R.anim.i_slide_in_left, R.anim.i_no_slide);
			}
		});
		llNewsComments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startCommentsActivity();
			}
		});
		btnNewsDetailBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.i_no_slide, R.anim.i_slide_out_right);
			}
		});
		tvMoreComments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startCommentsActivity();
			}
		});
		ivNewsDetailToTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slNewsDetailContentContainer.scrollTo(0, 0);
			}
		});

		ivLargerFontSize.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap adds 2 to the font size while count is below 2; from 0, two taps reach
				// 2 and a third is ignored.
				if(count < 2){
					setFontSize(slNewsDetailContentContainer,2);
					count++;
				}
			}
		});

		ivSmallerFontSize.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap subtracts 2 while count is above -3; from 0, taps move count to -1, -2
				// and -3, and a fourth is ignored.
				if(count > -3){
					setFontSize(slNewsDetailContentContainer,-2);
					count--;
				}
			}
		});

		etCommentContent.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On the first touch only, fades out the font controls, then fades in the send
				// button; the second fade starts in the first one's end callback, so the two never
				// overlap.
				if(!isInputMethodOpened){
					isInputMethodOpened = true;
					rlContentController.startAnimation(AnimationUtil.getAlphaAnimation(1, 0, new AnimationUtil.BaseAnimCallBack(){
						@Override
						public void animationEnd() {
							super.animationEnd();
							rlContentController.setVisibility(View.INVISIBLE);
							ivSendComments.startAnimation(AnimationUtil.getAlphaAnimation(0, 1, new AnimationUtil.BaseAnimCallBack(){
								@Override
								public void animationEnd() {
									super.animationEnd();
									ivSendComments.setVisibility(View.VISIBLE);
								}
							}));
						}
					}));
				}
				// Returning false lets the EditText still handle the touch, so it takes focus and
				// the keyboard can open.
				return false;
			}
		});

		llBottomLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Fires only when the bottom bar's top moves down (new top greater than old, e.g.
				// 900 to 1500), and then restores the font controls and closes the keyboard.
				if(top - oldTop > 0){
					changeInputMethodState();
				}
			}
		});

		ivSendComments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = etCommentContent.getText().toString();
				// Text made only of spaces counts as empty, so a toast is shown and nothing is
				// sent.
				if(content.trim().equals("")){
					Toast.makeText(NewsDetailActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
				}else{
					// The comment type follows the same rule as startCommentsActivity and the
					// photo viewer: cmttype for feed entries, otherwise the article type.
					if(isFromFeed){
						upLoadComments(NewsDetailActivity.this,content,newsCmtType,newsId, etCommentContent);
					}else{
						upLoadComments(NewsDetailActivity.this,content,newsType,newsId, etCommentContent);
					}
					changeInputMethodState();
				}
			}
		});
	}

	/**
	 * Posts a comment and, on success, replaces the shown comment list with the list in the
	 * response. It returns at once, with no request, when the text is blank, the type is null or
	 * blank, or the id is 0.
	 */
	public void upLoadComments(final Context context,String commentsContent,String newsType,int newsId, final EditText commentsEditText){
		if(commentsContent == null || commentsContent.trim().equals("") || newsType == null || newsType.trim().equals("")|| newsId == 0){
			return;
		}
		RequestParams params = new RequestParams();
		params.put("type", newsType);
		params.put("subject_id", newsId+"");
		params.put("content", commentsContent);
		MgqRestClient.post("http://api.news-app.example/m_v1/comment/post", params, new MgqDataHandler(context,true,false) {

			@Override
			public boolean onSuccess(String content) {
				TLog.d("MgqDataHandler", "response="+content);
				// A response the base handler rejects ends here, with no toast and the text left
				// in the box.
				if(!super.onSuccess(content)){
					return false;
				}else{

					try {
						CommentsData result = JSON.parseObject(content, CommentsData.class);
						List<CommentInfo> commentsInfo = result.getData();
						// The total comes from the first returned comment; an empty or null list
						// shows the no-comments view and leaves existing rows in place.
						if(commentsInfo != null && commentsInfo.size() > 0){
							TLog.d("MgqDataHandler", "has comments "+commentsInfo.get(0).toString());
							llGoodCommentsContainer.removeAllViews();
							llNoComments.setVisibility(View.GONE);
							tvNewsComments.setText("("+commentsInfo.get(0).getTotal()+")");
							addCommentsView(commentsInfo);
						}else{
							llNoComments.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						TLog.d("MgqDataHandler", "error");
						e.printStackTrace();
					}
					// Runs even if parsing failed above, because the catch is inside this branch,
					// so the toast and the cleared box depend only on the base handler accepting
					// the response.
					Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
					commentsEditText.setText("");
				}
				return true;
			}


		}, context);
	}

	/**
	 * 改变输入法状态
	 */
	private void changeInputMethodState(){
		// Reverses the touch handler's animation chain: closes the keyboard, fades out the send
		// button, then fades the font controls back in.
		if(isInputMethodOpened){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			isInputMethodOpened = false;
			ivSendComments.startAnimation(AnimationUtil.getAlphaAnimation(1, 0, new AnimationUtil.BaseAnimCallBack(){
				@Override
				public void animationEnd() {
					super.animationEnd();
					ivSendComments.setVisibility(View.INVISIBLE);
					rlContentController.startAnimation(AnimationUtil.getAlphaAnimation(0, 1, new AnimationUtil.BaseAnimCallBack(){
						@Override
						public void animationEnd() {
							super.animationEnd();
							rlContentController.setVisibility(View.VISIBLE);
						}
					}));
				}
			}));
		}
	}

	/**
	 * 请求并显示文章详情
	 * 
	 * @param url
	 */
	private void getDataByUrl(String url){
		// Fetches the article JSON; every result update happens inside onSuccess, on the handler's
		// callback.
		MgqRestClient.get(url, null, new MgqDataHandler(NewsDetailActivity.this,false,false) {
			@Override
			public boolean onSuccess(String content) {
				if(!super.onSuccess(content)){
					return false;
				}else{
					try {
						// Assigned first because showImage reads getIsphotolist from it while rows
						// are being built.
						newsDetailData = JSON.parseObject(content, NewsDetailData.class);
						newsTitle = newsDetailData.getData().getNews_title();
						tvNewsTitle.setText(newsTitle);
						tvNewsComments.setText("("+newsDetailData.getData().getComments_count()+")");
						tvNewsDetailPubTime.setText(newsDetailData.getData().getCreate_time());
						String pubSource = newsDetailData.getData().getFrom();
						originalUrl=newsDetailData.getData().getOriginal_resource();
						// A null or blank source is shown as "未知" in both the header and the
						// original-link row.
						if(pubSource == null || pubSource.trim().equals("")){
							pubSource = "未知";
						}
						tvOriginalResourceText.setText("来源:"+pubSource+",点击查看原文");
						tvNewsDetailPubSource.setText(pubSource);

						// Walks content_array in order, so the body keeps server order; items
						// whose type is neither 0 nor 1 add no view.
						if(newsDetailData.getData().getContent_array() != null){
							photoInfos = new ArrayList<PhotoInfo>();
							for (int i = 0; i < newsDetailData.getData().getContent_array().size(); i++) {
								NewsContent newsContent = newsDetailData.getData().getContent_array().get(i);
								int type = newsContent.getType();
								// 0 为图片，1 为文字
								if(type == 0){
									// isFirstPic is decided only by the item at index 0, e.g.
									// image then text gives true and text then image gives false.
									if(i == 0){
										isFirstPic = true;
									}
									PhotoInfo info = new PhotoInfo();
									info.setSource(newsContent.getSource());
									photoInfos.add(info);
									// The position passed is this image's index in photoInfos,
									// found with indexOf; it becomes the image's index in the
									// photo viewer and its dismiss message code.
									showImage(photoInfos.indexOf(info),newsContent.getSource());
								}else if(type == 1){
									if(i == 0){
										isFirstPic = false;
									}
									showText(newsContent.getText());
								}

							}
						}

						// The tips overlay needs both the stored tips flag and an image as the
						// first item.
						if(Utils.getNewsTipsFlag(NewsDetailActivity.this) && isFirstPic){
							ivTipsNewsDetail.setVisibility(View.VISIBLE);
						}else{
							ivTipsNewsDetail.setVisibility(View.GONE);
						}

						//如果是图片列表，显示封面
						if(newsDetailData.getData().getPhotolist() != null && newsDetailData.getData().getPhotolist().size() != 0){
							if(Utils.getNewsTipsFlag(NewsDetailActivity.this)){
								ivTipsNewsDetail.setVisibility(View.VISIBLE);
							}else{
								ivTipsNewsDetail.setVisibility(View.GONE);
							}
							showImage(0,newsDetailData.getData().getCover());
						}
						// Uses the comment count, not the list size, to choose between hot comment
						// rows and the no-comments view.
						if(newsDetailData.getData().getComments_count() > 0){
							addCommentsView(newsDetailData.getData().getHot_comments());
						}else{
							llNoComments.setVisibility(View.VISIBLE);
						}
					} catch(Exception e) {
						e.printStackTrace();
						return false;
					}
					return true;
				}
			}
		}, this);
	}

	/**
	 * 显示图片
	 * 
	 * @param position
	 * @param picUrl
	 */
	private void showImage(final int position, final String picUrl) {
		// Inflates one image row, loads the picture at the screen width minus 50, wires its share
		// overlay and viewer launch, and appends it to the body.
		View view = View.inflate(this, R.layout.item_news_detail_photo,
				null);
		ImageView ivNewsDetailImage = (ImageView) view
				.findViewById(R.id.ivNewsDetailImage);
		FrameLayout flNewsDetailImageContainer = (FrameLayout) view
				.findViewById(R.id.flNewsDetailImageContainer);
		FrameLayout flNewsDetailPhoteClick = (FrameLayout) view
				.findViewById(R.id.flNewsDetailPhoteClick);
		final RelativeLayout rlShareContent = (RelativeLayout) view
				.findViewById(R.id.rlShareContent);
		ImageView ivShareWeixin = (ImageView) view
				.findViewById(R.id.ivShareWeixin);
		ImageView ivShareTencent = (ImageView) view
				.findViewById(R.id.ivShareTencent);
		ImageView ivShareSina = (ImageView) view
				.findViewById(R.id.ivShareSina);
		ImageView ivShareCenter = (ImageView) view
				.findViewById(R.id.ivShareCenter);
		RelativeLayout rlPhotoListIcon = (RelativeLayout) view
				.findViewById(R.id.rlPhotoListIcon);


		// The stack icon shows for anything but 0, so photo-list articles mark every image row.
		if(newsDetailData.getData().getIsphotolist() == 0){
			rlPhotoListIcon.setVisibility(View.GONE);
		}else{
			rlPhotoListIcon.setVisibility(View.VISIBLE);
		}

		ImageLoaderHelper.displayImage(0, ivNewsDetailImage,
				picUrl, swidth-50);
		flNewsDetailPhoteClick.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Shows the overlay only if hidden, then swaps in a new 5000 ms dismiss message
				// for this position, so one position has one pending timer.
				if(rlShareContent.getVisibility() != View.VISIBLE){
					showShareContent(rlShareContent);
					Message msg = handler.obtainMessage(DISMISS_SHARE_CONTENT + position);
					msg.obj = rlShareContent;
					handler.removeMessages(DISMISS_SHARE_CONTENT + position);
					handler.sendMessageDelayed(msg, 5000);
				}				
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});
		flNewsDetailPhoteClick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the overlay is showing, a tap only hides it; otherwise it opens the photo
				// viewer.
				if(rlShareContent.getVisibility() == View.VISIBLE){
					dismissShareContent(rlShareContent);
				}else{
					if(newsDetailData == null || newsDetailData.getData() == null){
						return;
					}
					Intent intent = new Intent(NewsDetailActivity.this, PhotoListActivity.class);
					intent.putExtra("commentCount", newsDetailData.getData().getComments_count());
					intent.putExtra("commentType", isFromFeed ? newsCmtType : newsType);
					intent.putExtra("newsId", newsId);
					// Photo 0 sends the inline image list and this position; photo list 1 sends
					// the server photolist with no position; any other value sends neither.
					if(newsDetailData.getData().getIsphotolist() == 0){
						intent.putExtra("position", position);
						intent.putExtra("photoType", "photo");
						intent.putParcelableArrayListExtra("picList", photoInfos);
					}else if(newsDetailData.getData().getIsphotolist() == 1){
						intent.putExtra("photoType", "photoList");
						intent.putParcelableArrayListExtra("picList", newsDetailData.getData().getPhotolist());
					}
					startActivity(intent);
					overridePendingTransition(R.anim.i_slide_in_left, R.anim.i_no_slide);
				}
			}
		});
		//设置取消授权
		ivShareCenter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A confirm dialog; confirming removes Sina and Tencent authorization, and either
				// button closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(NewsDetailActivity.this);
				final AlertDialog dialog = builder.create();
				View view = View.inflate(NewsDetailActivity.this, R.layout.dialog_confirm, null);
				Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
				Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
				btnConfirm.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							UMInfoAgent.removeOauth(NewsDetailActivity.this, SHARE_MEDIA.SINA);
							UMInfoAgent.removeOauth(NewsDetailActivity.this, SHARE_MEDIA.TENCENT);
							Toast.makeText(NewsDetailActivity.this, "解除授权成功", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(NewsDetailActivity.this, "解除授权失败", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});
				btnCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				builder.setInverseBackgroundForced(true);
				dialog.setView(view, 0, 0, 0, 0);
				dialog.show();
				// The overlay starts hiding at once, while the dialog is still open.
				dismissShareContent(rlShareContent);
			}
		});

		ivShareWeixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//微信的分享(朋友圈和分享给朋友)
				new Thread(){
					public void run() {
						// 分享是异步进行的，需要该段内容，主要是Toast不能单独使用，必须要放在这段代码中才能弹出。
						Looper.prepare();
						shareWeChat(NewsDetailActivity.this, picUrl, newsTitle, "", isShareFriend);
						Looper.loop();
					};
				}.start();
				dismissShareContent(rlShareContent);
			}
		});
		ivShareTencent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tencent and Sina posts use the same text: the article title followed by a fixed
				// credit and link.
				umengShare(newsTitle+"(来自 @示例新闻) http://www.news-app.example/app/reader/", picUrl, SHARE_MEDIA.TENCENT);
				dismissShareContent(rlShareContent);
			}
		});
		ivShareSina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				umengShare(newsTitle+"(来自 @示例新闻) http://www.news-app.example/app/reader/", picUrl, SHARE_MEDIA.SINA);
				dismissShareContent(rlShareContent);
			}
		});
		llNewsContent.addView(view);
	}

	/**
	 * 显示文字内容
	 * 
	 * @param text
	 */
	private void showText(String text) {
		View view = View.inflate(this,
				R.layout.item_news_detail_text, null);
		TextView tvNewsDetailText = (TextView) view
				.findViewById(R.id.tvNewsDetailText);
		// A null text still adds an empty row; otherwise leading spaces give the paragraph a
		// first-line indent.
		if(text != null){
			tvNewsDetailText.setText("      "+text);
		}
		llNewsContent.addView(view);
	}

	/**
	 * 加入评论内容
	 * 
	 * @param commentsInfo
	 */
	private void addCommentsView(List<CommentInfo> commentsInfo) {
		// Appends one row per comment without clearing earlier rows; a null list adds nothing.
		if(commentsInfo != null){
			for (int i = 0; i < commentsInfo.size(); i++) {
				CommentInfo commentInfo = commentsInfo.get(i);
				View view = View.inflate(this, R.layout.item_good_comments, null);
				TextView tvCommentContent = (TextView) view.findViewById(R.id.tvCommentContent);
				TextView tvCommentLocation = (TextView) view.findViewById(R.id.tvCommentLocation);
				TextView tvCommentName = (TextView) view.findViewById(R.id.tvCommentName);
				TextView tvCommentPubTime = (TextView) view.findViewById(R.id.tvCommentPubTime);
				ImageView ivLineUp = (ImageView) view.findViewById(R.id.ivLineUp);
				ImageView ivLineDown = (ImageView) view.findViewById(R.id.ivLineDown);
				ImageView ivUserPhoto = (ImageView) view.findViewById(R.id.ivUserPhoto);
				tvCommentContent.setText(commentInfo.getComment_text());
				tvCommentLocation.setText(commentInfo.getRegion());
				tvCommentName.setText(commentInfo.getNickname());
				tvCommentPubTime.setText(commentInfo.getCreate_time());
				// Corner radius is half the avatar view height, so a square avatar is drawn as a
				// circle.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(0)
				.showImageForEmptyUri(0)
				.showImageOnFail(0)
				.cacheInMemory()
				.displayer(
						new RoundedBitmapDisplayer(
								ivUserPhoto.getLayoutParams().height / 2))
								.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

				ImageLoaderHelper.imageLoader.displayImage(
						commentInfo.getPic(), ivUserPhoto,
						options, ImageLoaderHelper.animateFirstListener);
				// Connector lines link neighbouring rows: with 3 comments, row 0 shows only the
				// down line, row 1 both and row 2 only the up line; a single comment shows
				// neither.
				if(i == 0){
					if(commentsInfo.size() == 1){
						ivLineUp.setVisibility(View.INVISIBLE);
						ivLineDown.setVisibility(View.INVISIBLE);
					}else{
						ivLineUp.setVisibility(View.INVISIBLE);
						ivLineDown.setVisibility(View.VISIBLE);
					}
				}else if(i == commentsInfo.size()-1){
					ivLineUp.setVisibility(View.VISIBLE);
					ivLineDown.setVisibility(View.INVISIBLE);
				}else{
					ivLineUp.setVisibility(View.VISIBLE);
					ivLineDown.setVisibility(View.VISIBLE);
				}
				llGoodCommentsContainer.addView(view);
			}
		}
	}

	/**
	 * 进入评论页面
	 */
	private void startCommentsActivity() {
		// Passes the same comment type and id as the send button, so the list shows the thread the
		// user posts into.
		Intent intent = new Intent(getApplicationContext(), CommentsActivity.class);
		if(isFromFeed){
			intent.putExtra("type", newsCmtType);
		}else{
			intent.putExtra("type", newsType);
		}
		intent.putExtra("news_id", newsId);
		startActivity(intent);
		overridePendingTransition(R.anim.i_slide_in_left, R.anim.i_no_slide);
	}

	/**
	 * Must run in onCreate before any share: it creates controller and api, which umengShare and
	 * shareWeChat use.
	 */
	private void initUmengShare(){
		controller = UMServiceFactory.getUMSocialService(TAG, RequestType.SOCIAL);
		//添加微信分享内容
		api = WXAPIFactory.createWXAPI(NewsDetailActivity.this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");

		TLog.i(TAG, "=============regToWx======");
		//判断微信是否支持分享到朋友圈，支持的话，分享的时候就可以操作微信朋友圈
		// Checked once at startup, so a WeChat update takes effect only in a new instance of this
		// activity.
		if(api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION){
			isShareFriend = true;
		}


	}
	/**
	 * 微信图片的分享
	 * @param picUrl
	 * @param shareFriend 是否分享到朋友圈
	 */

	private void shareWeChat(Context context,String picUrl,String newsTitle,String type,boolean shareFriend){

		// Builds a webpage message whose thumbnail is the shared picture downloaded and scaled to
		// 70 by 70, then sends it to the timeline or to a chat depending on shareFriend.
		try {
			TLog.i(TAG, "pic:url:" + picUrl);
			WXWebpageObject localWXWebpageObject = new WXWebpageObject();
			localWXWebpageObject.webpageUrl = "http://www.news-app.example/app/reader/";
			WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
			localWXMediaMessage.title = newsTitle;
			localWXMediaMessage.description = type;
			Bitmap localBitmap = BitmapFactory.decodeStream(new URL(picUrl).openStream());
			// The full-size bitmap is recycled once the scaled copy exists; only the copy is
			// encoded into thumbData.
			Bitmap compressBitmap = Bitmap.createScaledBitmap(localBitmap, 70, 70, true);
			localBitmap.recycle();
			localWXMediaMessage.thumbData = Utils.bmpToByteArray(compressBitmap, true);
			SendMessageToWX.Req localReq = new SendMessageToWX.Req();
			// The current time in the transaction makes each request's id distinct.
			localReq.transaction = "webpage" + System.currentTimeMillis();
			localReq.message = localWXMediaMessage;
			localReq.scene = shareFriend ? SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
			api.sendReq(localReq);
			// Recorded right after sendReq, so it counts sends, not confirmed shares.
			com.umeng.social_analytic_lite.UMSocialService.share(NewsDetailActivity.this,new UMPlatformData(UMPlatformData.UMeida.WEIXIN,"wechat"));

		} catch (Exception e) {
			// Any failure, including a network error or a picture that cannot be decoded, ends in
			// this toast, which the worker's Looper makes possible.
			Toast.makeText(context, "分享未成功", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}
	/**
	 * 友盟的分享
	 * @param content
	 * @param picUrl
	 */

	private void umengShare(String content,String picUrl,SHARE_MEDIA type){

		//先检查是否授权,授权后后在进行下一步分享
		if(!UMInfoAgent.isOauthed(this,type)){
			// When not authorized, starts OAuth; on completion it calls umengShare again for the
			// same platform, which is now authorized and takes the posting branch.
			controller.doOauthVerify(NewsDetailActivity.this, type, new UMAuthListener() {
				@Override
				public void onStart(SHARE_MEDIA platform) {
				}

				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {
					Toast.makeText(NewsDetailActivity.this, "授权出错", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete(Bundle values, SHARE_MEDIA platform) {
					Toast.makeText(NewsDetailActivity.this, "授权完成", Toast.LENGTH_SHORT).show();
					umengShare(content, picUrl, platform);
				}

				@Override
				public void onCancel(SHARE_MEDIA platform) {
				}
			});

		}else {
			UMShareMsg umShareMsg = new UMShareMsg();
			umShareMsg.text = content;
			// A null or blank picture URL posts text only.
			if(picUrl != null && !picUrl.trim().equals("")){

				UMRichMedia umImage = new UMRichMedia(picUrl, MediaType.IMAGE);

				umShareMsg.setMediaData(umImage);
			}

			controller.postShare(NewsDetailActivity.this,type, umShareMsg, new SnsPostListener() {
				@Override
				public void onComplete(SHARE_MEDIA type, int eCode,SocializeEntity entity) {
					// 200 means success and -101 means not authorized; any other failure code
					// shows no reason text.
					if (eCode == 200) {
						Toast.makeText(NewsDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					} else {
						String eMsg = "";
						if (eCode == -101){
							eMsg = "没有授权";
						}
						Toast.makeText(NewsDetailActivity.this, "分享失败["+eCode+"] " +
								"" + eMsg,Toast.LENGTH_SHORT).show();
						//清除授权
						UMInfoAgent.removeOauth(NewsDetailActivity.this, type);
					}
				}

				@Override
				public void onStart() {
					Toast.makeText(NewsDetailActivity.this, "开始分享", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	/**
	 * Hides the keyboard on each return to the activity so it does not reopen over the article.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		HideKeyboard();
	}

	/**
	 * Schedules the hide on a Timer 10 ms later; the task does nothing unless the input method is
	 * active, and any exception, such as no focused view, is ignored.
	 */
	private void HideKeyboard() {
		new java.util.Timer().schedule(new java.util.TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) NewsDetailActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && imm.isActive()) {
					try {
						((InputMethodManager) NewsDetailActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
					}
				}
			}
		}, 10);
	}


}
