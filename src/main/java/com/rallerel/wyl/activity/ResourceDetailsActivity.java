/*
 * Shows a detail screen for one library item (a star, show, movie or other type) picked by the
 * "type" and "object_id" extras, plus a paged news list and a comment count. onCreate binds the
 * views, then starts two independent GET requests: one for the item details and one for the first
 * comment page. Only when the details arrive does updateUI fill the header and start the first
 * news page. getDevData then runs for pull-to-refresh (page 1) and for scroll-to-end paging. The
 * remind and follow buttons open a confirm dialog whose POST result updates both starInfo and the
 * header, and onBackPressed reports follow changes to the caller.
 */
package com.rallerel.wyl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.sys.Constants;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.common.util.UserUtils;
import com.rallerel.wyl.R;
import com.rallerel.wyl.adapter.DynamicStateAdapter;
import com.rallerel.wyl.vo.CommentsData;
import com.rallerel.wyl.vo.DevResult;
import com.rallerel.wyl.vo.NewInfo;
import com.rallerel.wyl.vo.StarInfo;
import com.rallerel.wyl.vo.StarResult;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源详情页面
 */
@SuppressLint("HandlerLeak")
public class ResourceDetailsActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "StarsDetailsActivity--dev";
    private View view;
    private LinearLayout llDevMsg;
    private LinearLayout llDevMsgFirst;
    private ImageView imgDevMsgFirst;
    private RelativeLayout rlContentView;
    private TextView tvLine;
    private TextView btnPhotoBack ;
    private TextView tvTitle ;
    private LinearLayout llNewsComments;
    private TextView tvNewsComments;
    private ImageView imgStarPic ;
    private ImageView imgPlayVideoIcon;
    private ImageView imgSelectorPicBig;
    private TextView tvStarName;
    private TextView tvMajor;
    private TextView tvNotice;
    private TextView tvAttention;
    private TextView tvAttentionNum;
    private TextView tvConstellation;
    private PullToRefreshListView lvPullToRefresh ;
    private ListView contentListView ;
    private LinearLayout llLoadMoreNoMore;
    private LinearLayout llLoadMore;
    private TextView tvloadMsg;
    private ImageView ivLoadMoreImage;
    private DynamicStateAdapter developmentAdapter;
    /**
     * Holds only the items of the most recent news page; its size decides whether another page may
     * exist.
     */
    private List<NewInfo> reqResultDevInfos  = new ArrayList<NewInfo>();
    /**
     * Every news item loaded so far. The adapter is built on this exact list object, so it must be
     * changed in place (clear/addAll) and never reassigned.
     */
    private List<NewInfo> allPagesDevInfos = new ArrayList<NewInfo>();
    private View listViewFooterView;
    private SharedPreferences devSp ;
    private static final int PULL_REFRESH = -1;
    private static final int REFRESH_DEV_LISTVIEW = 1;
    public static final String FIRST_DEV_DATA = "devData";
    /**
     * True while a next-page request is in flight, so repeated last-item events do not start
     * duplicate requests.
     */
    private boolean isRefreshing =false;
    /**
     * Next news page to request, starting at 1; a pull refresh sets it back to 1.
     */
    private int pageCount = 1;
    /**
     * Marks the in-flight request as a next-page load so a failed response can undo the pageCount
     * increment.
     */
    private boolean isLoadNextPage = false;
    /**
     * When true, the next successful page replaces the accumulated list instead of being appended.
     */
    private boolean isPullRefresh =false;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private String type = "";
    private LayoutInflater inflater;
    private int object_id;// ID
    private int position;
    private StarInfo starInfo;
    private boolean isStarHomePage = false;
    private boolean isCancelAttention = false;//是否执行过取消操作
    private boolean isOpperation = false;//是否操作过
    /**
     * Endpoint chosen in showConfigDialog and read later when the confirm button is tapped.
     */
    private String url = "";

    /**
     * Avatar options: memory and disc caching, the default avatar for empty or failed URIs, and a
     * corner radius of 0.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
	                                    .cacheInMemory()
									    .cacheOnDisc()
									    .showImageForEmptyUri(R.drawable.detail_avator)
									    .showImageOnFail(R.drawable.detail_avator)
									    .displayer(new RoundedBitmapDisplayer(0))
									    .build();
	
    /**
     * Runs on the thread that created the activity, so list and refresh-indicator updates posted
     * here touch the views from the UI thread.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case PULL_REFRESH:
				lvPullToRefresh.onRefreshComplete();
				break;
			case REFRESH_DEV_LISTVIEW:
				developmentAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
    
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	inflater = getLayoutInflater();
    	view = View.inflate(this, R.layout.activity_resourcedetail_main, null);
    	setContentView(view);
    	
    	TLog.d(TAG, "object_id：" +getIntent().getIntExtra("object_id", 0));
    	// May be null if the caller did not pass it; the "star".equals(type) checks tolerate that,
    	// but the type.equals calls further on do not.
    	type = getIntent().getStringExtra("type");
    	TLog.d(TAG, "-------type：" + getIntent().getStringExtra("type"));
    	object_id = getIntent().getIntExtra("object_id", 0);
    	position= getIntent().getIntExtra("position", 0);
    	// When this flag is set, onDestroy opens the main screen as this one closes.
    	isStarHomePage = getIntent().getBooleanExtra("EXTRANEEDREDIRECT", false);
    	
    	findViews();
    	// Starts the details request; the news list is loaded only from its success path.
    	getStarInfoData();
    	
    	//首次进入引导
        devSp = this.getSharedPreferences(FIRST_DEV_DATA, Context.MODE_PRIVATE);
		// A missing key reads as true, so the guide overlay appears until the user taps it once
		// and false is committed.
		boolean isFirstIn = devSp.getBoolean("isFirstIn", true);
		if (isFirstIn) {
			llDevMsgFirst.setVisibility(View.VISIBLE);
			llDevMsgFirst.setBackgroundResource(R.drawable.dev_msg_bg);
			llDevMsgFirst.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					llDevMsgFirst.setVisibility(View.GONE);
					SharedPreferences.Editor editor = devSp.edit();
					editor.putBoolean("isFirstIn", false);
					editor.commit();
				}
			});
		}
		// Repeats the details request when the base activity asks for a reload; the comment count
		// is not fetched again here.
		setOnTouchReloadListener(new BaseActivity.OnTouchReloadListener() {
			
			@Override
			public void onTouchReload() {
				getStarInfoData();
			}
		});
    	getCommentInfos();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Opens the main screen as this one is destroyed, so a user who came in through a redirect
    	// lands there.
    	if(isStarHomePage) {
    	startActivity(new Intent(this, MainFragmentActivity.class));
    	}
    }
    
    @Override
    public void onBackPressed() {
    	TLog.d(TAG, "--------------isCancelAttention=--------------"+isCancelAttention);
    	// After an unfollow, the caller gets RESULT_OK with this item's "position". A later follow
    	// resets isCancelAttention, so follow followed by unfollow still reports the position,
    	// while unfollow followed by follow reports RESULT_OK without data.
    	if(isCancelAttention) {
	         Intent intent = new Intent();
	         intent.putExtra("position", position);
	         setResult(Activity.RESULT_OK, intent);	
    	} else if(isOpperation) {
    		 setResult(Activity.RESULT_OK);	
    	}
    	finish();
		super.onBackPressed();
	}
    
	/**
	 * Builds the details URL: stars use the stardetail path and every other type uses detail. Both
	 * add type, object_id and the common parameters from UserUtils.
	 */
	private void getStarInfoData() {
		StringBuffer sb= new StringBuffer();
		if("star".equals(type)) {
		sb.append("http://api.app.example/lib/stardetail")
				.append("?type=" + type).append("&object_id=" + object_id)
				.append(UserUtils.getParamsAppended(this, true));
		} else {
			sb.append("http://api.app.example/lib/detail")
			.append("?type=" + type).append("&object_id=" + object_id)
			.append(UserUtils.getParamsAppended(this, true));
		}
		
		// Parses StarResult only if the base handler accepts the response. It then stores starInfo
		// and calls updateUI. A parse error is logged and reported as false.
		MgqDataHandler mgqDataHandler = new MgqDataHandler(this, false, false) {
			@Override
			public boolean onSuccess(String response) {
				if (super.onSuccess(response)) {
					try {
						StarResult starResult = JSON.parseObject(response, StarResult.class);
						starInfo= starResult.data;
						updateUI();
						
						return true;
					} catch (Exception e) {
						TLog.d("MgqDataHandler", "获取数据出错");
						e.printStackTrace();
					}
				}
				return false;
			}
		};
		
		// Spaces that the appended values might contain are encoded as %20 before the request.
		String path = sb.toString().replaceAll(" ", "%20");
		TLog.d(TAG, "详情信息请求url:" + path);
		MgqRestClient.get(path, null, mgqDataHandler, this);
	}
	
	/**
	 * Requests only comment page 1 for this item; the response is used just to show the total
	 * count.
	 */
	private void getCommentInfos() {
		StringBuilder sb = new StringBuilder();
		sb.append("http://api.mobile.example/m_v1/comment/")
				.append("?type=" + type)
				.append("&pagecount=" + 1)
				.append("&news_id=" + object_id)
				.append("&pagesize=" + Constants.PASE_SIZE)
				.append(UserUtils.getParamsAppended(this, true));
		MgqDataHandler mgqDataHandler = new MgqDataHandler(this, false, false) {
			@Override
			public boolean onSuccess(String response) {
				try {
					lvPullToRefresh.onRefreshComplete();
					CommentsData result = JSON.parseObject(response, CommentsData.class);
					// The total comes from the first comment. With an empty list the label keeps
					// its layout text, for example "(12)" is shown only when at least one comment
					// is returned.
					if(!result.getData().isEmpty()) {
					  tvNewsComments.setText("(" + result.getData().get(0).getTotal() + ")");
					}
					return true;
				} catch (Exception e) {
					TLog.d("MgqDataHandler", "获取数据出错");
					e.printStackTrace();
				}
				return false;
			}
		};
		TLog.d(TAG, "获取评论请求的url:" + sb.toString());
		MgqRestClient.get(sb.toString().replaceAll(" ", "%20"), null,
				mgqDataHandler, this);
	}
	
	/**
	 * Fills the header from starInfo, so it must run only after a successful details response. At
	 * its end it starts loading news page pageCount.
	 */
	protected void updateUI() {
		
		if(!type.equals("star")) {//如果是星，为false，隐藏播放视频图标，直接显示图片，如果不是星，即节目或电影，is_video:true，显示播放视频图标，false，直接显示图片。
			// The play icon and the big-image click handler are set only here, so the video screen
			// can only be reached when have_video is true for a non-star type.
			if (starInfo.have_video) {
				imgPlayVideoIcon.setVisibility(View.VISIBLE);
				imgSelectorPicBig.setOnClickListener(this);
			}
		}
		// The content area becomes visible only once data exists, so the empty layout is never
		// shown half-filled.
		rlContentView.setVisibility(View.VISIBLE);
		tvTitle.setText(starInfo.name);
		imageLoader.displayImage(starInfo.avatar, imgStarPic, options);
		tvStarName.setText(starInfo.name);
		// The same TextView holds the constellation for stars and the starring list for other
		// types.
		if(type.equals("star")) {
			tvConstellation.setText(starInfo.constellation);
		} else {
			tvConstellation.setText(starInfo.starring);
		}
		
		
	// Only "show" displays tvname; every other type, stars included, displays typestr.
	if(type.equals("show")) {
		tvMajor.setText(starInfo.tvname);
	} else {
		tvMajor.setText(starInfo.typestr);
	}
	
		// Appending "" turns the count into a String, so setText shows the number instead of
		// treating an int as a resource id.
		tvAttentionNum.setText(starInfo.fans_count + "");
		TLog.d(TAG, "------------------------------------ starInfo.is_remind=-------------------" + starInfo.is_remind);
		// Only the value 1 counts as on; any other value shows the "remind me" state. The same
		// rule applies to is_attention below.
		if (1 == starInfo.is_remind) {
			setDrawable(tvNotice, R.drawable.icon_reminded);
			tvNotice.setText(getResources().getString(R.string.reminded_str));
		} else {
			setDrawable(tvNotice, R.drawable.icon_notification);
			tvNotice.setText(getResources().getString(R.string.remindme_str));
		}
		
		if (1 == starInfo.is_attention) {
			setDrawable(tvAttention, R.drawable.icon_attentioned);
			tvAttention.setText(getResources().getString(R.string.attentioned_str));
		} else {
			setDrawable(tvAttention, R.drawable.icon_attention);
			tvAttention.setText(getResources().getString(R.string.attention_str));
		}
		
		getDevData();
		tvLine.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Puts the given drawable on the left of the text with 6 px padding.
	 */
	private void setDrawable(TextView tvTextView,int drawableId) {
		Drawable leftDrawable = getResources().getDrawable(drawableId);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its intrinsic size.
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
		tvTextView.setCompoundDrawables(leftDrawable, null, null, null);
		tvTextView.setCompoundDrawablePadding(6);
	}
	
	/**
	 * Requests news page pageCount with the configured page size. The handler below decides
	 * whether the page is appended or replaces the list, based on isPullRefresh.
	 */
	private void getDevData() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.app.example/lib/news")
		  .append("?type=" +type)
		  .append("&pagesize=" + Constants.PASE_SIZE)
		  .append("&pagecount=" + pageCount)
		  .append("&object_id=" + object_id)
		  .append(UserUtils.getParamsAppended(this, true));
		// onFinish clears both paging flags after success and failure alike, which lets the next
		// last-item event request again.
		MgqDataHandler mgqDataHandler = new MgqDataHandler(this, false, false) {
			@Override
			public void onFinish() {
				super.onFinish();
				// The request has ended: the next scroll to the end may ask for the next page.
				isRefreshing = false;
				isLoadNextPage = false;
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				// Stops the pull indicator on network failure so it does not spin forever.
				lvPullToRefresh.onRefreshComplete();
			}

			@Override
			public boolean onSuccess(String response) {
				// When the base handler rejects a next-page response, the footer returns to "load
				// more" and pageCount is undone. For example, 2 goes back to 1, so the next scroll
				// retries page 2.
				if (!(super.onSuccess(response))) {
					if (isLoadNextPage) {
						llLoadMoreNoMore.setVisibility(View.VISIBLE);
						tvloadMsg.setText(R.string.load_more);
						llLoadMore.setVisibility(View.GONE);
						pageCount--;
					}
					lvPullToRefresh.onRefreshComplete();
					return false;
				}
				// For a pull refresh, the indicator is closed about one second after the response,
				// through a background sleep and a PULL_REFRESH message to mHandler.
				if(isPullRefresh) {

					new Thread() {
						public void run() {
							super.run();
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								TLog.e("MgqDataHandler", e.getMessage(), e);
							}
							Message msg = Message.obtain();
							msg.what = PULL_REFRESH;
							mHandler.sendMessage(msg);
						}
					}.start();

				}
				try {
					DevResult devResult = JSON.parseObject(response, DevResult.class);
					// An empty page means no further pages. If nothing was ever loaded, the list
					// and its footer are removed and the llDevMsg placeholder is shown.
					if (!devResult.data.isEmpty()) {
						updateDevUI(devResult.data);
					}else {
						tvloadMsg.setText(R.string.no_more);
						llLoadMoreNoMore.setVisibility(View.VISIBLE);
						llLoadMore.setVisibility(View.GONE);
						if (allPagesDevInfos.isEmpty()) {
							contentListView.setVisibility(View.GONE);
							llDevMsg.setVisibility(View.VISIBLE);
							contentListView.removeFooterView(listViewFooterView);
						}
					}
					return true;
				} catch (Exception e) {
					TLog.d("MgqDataHandler", "获取数据出错");
					e.printStackTrace();
				}
				return false;
			}
		};
		
		MgqRestClient.get(sb.toString().replaceAll(" ", "%20"), null,mgqDataHandler, this);
	}
	
	/**
	 * Takes one parsed page and merges it into the adapter's list. It sets the footer text, then
	 * posts a refresh to mHandler.
	 */
	protected void updateDevUI(List<NewInfo> data) {
		contentListView.setVisibility(View.VISIBLE);
		llDevMsg.setVisibility(View.GONE);
		// This clears the previous page's list object. allPagesDevInfos holds its own references
		// via addAll, so the accumulated items are not affected.
		if (!reqResultDevInfos.isEmpty()) {
			reqResultDevInfos.clear();
		}
		// A pull refresh replaces everything; for a page-2 load, the new items are appended after
		// page 1.
		if (isPullRefresh) {
			allPagesDevInfos.clear();
		}
		reqResultDevInfos = data;
		allPagesDevInfos.addAll(reqResultDevInfos);
		llLoadMoreNoMore.setVisibility(View.VISIBLE);
		llLoadMore.setVisibility(View.GONE);
		// A short page means the end. For example, with a page size of 10, a page of 7 items shows
		// "no more", and onLastItemVisible will not ask for more because 7 < 10.
		if (reqResultDevInfos.size() < Constants.PASE_SIZE) {
			tvloadMsg.setText(R.string.no_more);
		} else {
			tvloadMsg.setText(R.string.load_more);
		}
		// The adapter is told of the change through the handler instead of directly.
		Message msg = Message.obtain();
		msg.what = REFRESH_DEV_LISTVIEW;
		mHandler.sendMessage(msg);
	}
	/**
	 * Looks up every view in the inflated root and registers this activity as click listener. It
	 * then sets up the footer, pull refresh, adapter and paging listener, in that order.
	 */
	private void findViews() {
		llDevMsg = (LinearLayout)view.findViewById(R.id.llDevMsg);
		llDevMsgFirst = (LinearLayout)view.findViewById(R.id.llDevMsgFirst);
		imgDevMsgFirst = (ImageView)view.findViewById(R.id.imgDevMsgFirst);
		rlContentView = (RelativeLayout)view.findViewById(R.id.rlContentView);
		tvLine = (TextView)view.findViewById(R.id.tvLine);
		btnPhotoBack = (TextView)view.findViewById(R.id.btnPhotoBack);
		btnPhotoBack.setOnClickListener(this);
		tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		llNewsComments = (LinearLayout)view.findViewById(R.id.llNewsComments);
		tvNewsComments = (TextView)view.findViewById(R.id.tvNewsComments);
		llNewsComments.setBackgroundResource(R.drawable.selector_btn_bg);
		llNewsComments.setOnClickListener(this);
		imgStarPic = (ImageView)view.findViewById(R.id.imgStarPic);
		imgStarPic.setOnClickListener(this);
		imgPlayVideoIcon= (ImageView)view.findViewById(R.id.imgPlayVideoIcon);
		imgSelectorPicBig = (ImageView)view.findViewById(R.id.imgSelectorPicBig);
		tvStarName = (TextView)view.findViewById(R.id.tvStarName);
		tvMajor = (TextView)view.findViewById(R.id.tvMajor);
		tvNotice = (TextView)view.findViewById(R.id.tvNotice);
		tvNotice.setOnClickListener(this);
		tvAttention = (TextView)view.findViewById(R.id.tvAttention);
		tvAttention.setOnClickListener(this);
		tvAttentionNum = (TextView)view.findViewById(R.id.tvAttentionNum);
		tvConstellation = (TextView)view.findViewById(R.id.tvConstellation);
		lvPullToRefresh = (PullToRefreshListView)view.findViewById(R.id.lvPullToRefresh);
		// The inner ListView starts hidden and is shown by updateDevUI once a non-empty page
		// arrives.
		contentListView = lvPullToRefresh.getRefreshableView();
		contentListView.setVisibility(View.GONE);
		contentListView.setDividerHeight(0);
		
		//加载下一页
		initFooterView();
	    //刷新
		lvPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = getResources().getString(R.string.ptr_refresh_date_head)+
						           DateUtils.formatDateTime(ResourceDetailsActivity.this,
							       System.currentTimeMillis(),
							       DateUtils.FORMAT_SHOW_TIME
							       | DateUtils.FORMAT_SHOW_DATE
							       | DateUtils.FORMAT_ABBREV_ALL);
        
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resets paging so the refreshed first page replaces the accumulated list in
				// updateDevUI.
				isPullRefresh = true;
				pageCount = 1;
				getDevData();
			}
		});
		
		// The adapter keeps a reference to allPagesDevInfos, so later addAll/clear calls on that
		// list reach the screen after notifyDataSetChanged.
		developmentAdapter = new DynamicStateAdapter(allPagesDevInfos, this,type);
		contentListView.setAdapter(developmentAdapter);
			
		// Pull gestures work only from the top; more pages load through the last-item listener
		// instead.
		lvPullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lvPullToRefresh.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@SuppressLint("ShowToast")
			@Override
			public void onLastItemVisible() {
				// More is requested only if the last page was full and no page request is pending.
				// isRefreshing is set before the call so repeated scroll events are ignored.
				if(reqResultDevInfos.size() >= Constants.PASE_SIZE && !isRefreshing) {
					llLoadMoreNoMore.setVisibility(View.GONE);
					llLoadMore.setVisibility(View.VISIBLE);
				   isRefreshing =true;
				   isLoadNextPage = true;
				   pageCount++;
				   getDevData();
				   // Cleared after the call returns; the response handler reads the flag later,
				   // when the page arrives.
				   isPullRefresh=false;
				}
				
			}
		});
	}
	
	/**
	 * 初始化加载下一页
	 */
	private void initFooterView() {
		// The footer shows either a spinner ("llLoadMore") or a message ("llLoadMoreNoMore" with
		// tvloadMsg); the code always shows exactly one of them.
		listViewFooterView = getLayoutInflater().inflate(R.layout.item_load_more, null);
		ivLoadMoreImage = (ImageView) listViewFooterView.findViewById(R.id.ivLoadMoreImage);
		// Spins the loading icon around its own center, one turn every 500 ms, repeating without
		// end.
		RotateAnimation anim = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		anim.setRepeatCount(RotateAnimation.INFINITE);
		ivLoadMoreImage.startAnimation(anim);
		
		llLoadMoreNoMore = (LinearLayout) listViewFooterView.findViewById(R.id.llLoadMoreNoMore);
		llLoadMore =(LinearLayout) listViewFooterView.findViewById(R.id.llLoadMore);
		tvloadMsg = (TextView)listViewFooterView.findViewById(R.id.tvloadMsg);
		// Added before findViews sets the adapter, which older ListView versions require for
		// footers.
		contentListView.addFooterView(listViewFooterView);
	}
    
	/**
	 * Routes clicks from the views registered in findViews and updateUI.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPhotoBack:
			onBackPressed();
			overridePendingTransition(R.anim.i_no_slide, R.anim.i_slide_out_right);
			break;
        case R.id.tvNotice:
        	// Passes the current state so the dialog offers the opposite action.
        	showConfigDialog(true, starInfo.is_remind);
        	break;
        case R.id.tvAttention:
        	showConfigDialog(false, starInfo.is_attention);
        	break;
        case R.id.llNewsComments:
			Intent intent = new Intent(this, CommentsActivity.class);
			intent.putExtra("type", type);
			if(type.equals("star")) {
				intent.putExtra("title", "粉丝互动");
			}
			intent.putExtra("news_id", object_id);
			startActivity(intent);
			overridePendingTransition(R.anim.i_slide_in_left, R.anim.i_no_slide);
			break;
		case R.id.imgSelectorPicBig:
			Intent videoIntent = new Intent();
			
			// Show and movie items open VideoListAcitivity with the type. Every other non-star
			// type opens TVVideoListActivity without it.
			if(type.equals("show")||type.equals("movie")){	
				videoIntent.setClass(this,VideoListAcitivity.class);
				videoIntent.putExtra("object_id", object_id);
				videoIntent.putExtra("title", starInfo.name);
				videoIntent.putExtra("type", type);
			}else{
				videoIntent.putExtra("object_id", object_id);
				videoIntent.putExtra("title", starInfo.name);
				videoIntent.setClass(this,TVVideoListActivity.class);
			}
			
			startActivity(videoIntent);
			overridePendingTransition(R.anim.i_slide_in_left, R.anim.i_no_slide);
			break;
		default:
			break;
		}
	}
	/**
	 * 取消关注或者提醒时
	 * @param isNotify 是否是提醒
	 * @param open 0：未关注，1，已关注
	 */
	private void showConfigDialog(boolean isNotify,int open) {
		// Builds and shows a yes/no dialog for the remind or follow toggle. It picks the endpoint
		// for the change and highlights the item name inside the message.
		TLog.d(TAG, "----------------open=----------------"+open);
		  final Dialog customDialog = new Dialog(this, R.style.Theme_dialog);
		  View dialogView = inflater.inflate(R.layout.custom_setting_dialog, null);
		  TextView tvmsg = (TextView)dialogView.findViewById(R.id.tvmsg);
		  String msg ="";
		  if(isNotify) {
			// Reminders use one endpoint for both directions; the wanted state travels as the
			// "status" parameter in getSettingData.
			url = "https://api.app.example/remind/lib";
			if (open == 0) {
				msg = "开启来自" + starInfo.name + "的最新消息提醒？";
			} else {
				msg = "取消来自" + starInfo.name + "的最新消息提醒？";
			}
			tvmsg.setText(msg);
			highlight(tvmsg, 4);
		} else {
			// Follow and unfollow have separate endpoints and send no status.
			if(open == 0) {
				url = "https://api.app.example/lib/follow";
				 msg = "关注"+starInfo.name + "?";
				 tvmsg.setText(msg);
				 highlight(tvmsg, 2);
			} else {
				url = "https://api.app.example/lib/unfollow";
				msg = "取消关注"+starInfo.name + "?";
				tvmsg.setText(msg);
				highlight(tvmsg, 4);
			} 
		}
			
		  Button btnSettingOk = (Button)dialogView.findViewById(R.id.btnSettingOk);
		  btnSettingOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    // Sends the inverse of the current state: 0 becomes 1 (turn on) and anything
				    // else becomes 0 (turn off).
				    if(open == 0) {
				    	getSettingData(isNotify,url, 1);
				    } else {
				    	getSettingData(isNotify,url, 0);
				    }
					customDialog.dismiss();
				}
			});
			Button btnSettingCancle = (Button)dialogView.findViewById(R.id.btnSettingCancle);
			btnSettingCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});
			customDialog.setContentView(dialogView);
			customDialog.show();
	}
     /**
	   * 部分内容加亮
	   */
	  public void highlight(TextView textView,int starPosition) {
	      // Colors the span from starPosition up to starPosition plus the length of starInfo.name.
	      // Callers pass the length of the fixed prefix, so for "关注"+name+"?" the value 2 makes
	      // the span start right at the name.
	      SpannableStringBuilder style=new SpannableStringBuilder(textView.getText().toString());
	      // If starInfo.name is null, String.valueOf gives "null", so the span is 4 characters
	      // long.
	      style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comments_num_color)),
	    		           starPosition,String.valueOf(starInfo.name).length()+starPosition,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	      textView.setText(style);
	 }
	/**
	 * Posts the toggle to the given url with form parameters. On success it updates both the
	 * header and starInfo, so the next dialog reads the new state without refetching the details.
	 */
	private void getSettingData(final Boolean isNotify,String url,final int open) {
		TLog.d(TAG, "传给服务器的open值：" + open);
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("object_id", object_id+ "");
		// Only reminder requests carry status and lib_name; follow requests are told apart only by
		// the URL.
		if (isNotify) {
			params.put("status", open + "");
			params.put("lib_name", starInfo.name);
		}
		params.put("os", "Android");
		params.put("phone_type", Build.MANUFACTURER);
		params.put("version", Constants.VERSION);
		params.put("ticket", UserUtils.getTicket(this));
		// This handler is built with true as its second constructor argument, unlike the false
		// used by the three GET requests.
		MgqDataHandler mgqDataHandler = new MgqDataHandler(this, true, false) {
			@Override
			public boolean onSuccess(String response) {
				if (super.onSuccess(response)) {
					// open is the state that was requested, so 0 means the remind or follow
					// setting was just turned off.
					if (open == 0) {
						if (isNotify) {
							setDrawable(tvNotice, R.drawable.icon_notification);
							tvNotice.setText(getResources().getString(R.string.remindme_str));
							starInfo.is_remind = 0;
						} else {
							// Records the unfollow so onBackPressed can return this item's
							// position.
							isCancelAttention = true;
							setDrawable(tvAttention, R.drawable.icon_attention);
							tvAttention.setText(getResources().getString(R.string.attention_str));
							// The fan count is adjusted locally rather than refetched. For
							// example, 120 becomes 119 after an unfollow and goes back to 120
							// after a follow.
							starInfo.fans_count--;
							tvAttentionNum.setText(starInfo.fans_count+ "");
							starInfo.is_attention = 0;
						}
					} else {
						if (isNotify) {
							setDrawable(tvNotice, R.drawable.icon_reminded);
							tvNotice.setText(getResources().getString(R.string.reminded_str));
							starInfo.is_remind = 1;
						} else {
							// A follow clears any earlier unfollow flag, so onBackPressed returns
							// RESULT_OK without a position.
							isOpperation = true;
							isCancelAttention = false;
							TLog.d("MgqDataHandler", " ------starInfo.fans_count++----------"+starInfo.fans_count);
							setDrawable(tvAttention, R.drawable.icon_attentioned);
							tvAttention.setText(getResources().getString(R.string.attentioned_str));
							starInfo.fans_count++;
							tvAttentionNum.setText(starInfo.fans_count+ "");
							starInfo.is_attention = 1;
						}
					}
			       return true;
			}
           return false;
		  }
		 };
		 MgqRestClient.post(url, params, mgqDataHandler, this);
	  }
}
