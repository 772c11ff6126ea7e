/*
 * Robolectric tests of the news screens: opening an article from a headline, a feed row or by id,
 * its body and hot comments, posting and paging comments, the photo and image viewers, the
 * original web page, and sharing to WeChat and Weibo. Private helpers find views by text or id,
 * including views under hidden parents, and read shown text through Host.texts, which the expected
 * strings show as texts joined by ' | '. host.settle runs pending work and returns the activity in
 * front, so each step is checked against the screen it leads to. The share tests first clear
 * static last-value fields on the SDK classes, because those fields outlive a single test.
 */
package com.rallerel.wyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.common.widget.ViewPager;
import com.rallerel.wyl.activity.CommentsActivity;
import com.rallerel.wyl.activity.ImageListActivity;
import com.rallerel.wyl.activity.NewsDetailActivity;
import com.rallerel.wyl.activity.NewsWebPageActivity;
import com.rallerel.wyl.activity.PhotoListActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.social_analytic_lite.UMPlatformData;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMRichMedia;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

public class ArticleTest extends JobTest {

	/** Opens an article as a headline does (8: two comments and an inline image; 9: an album; 3: no comments). */
	private Activity article(int id) {
		// Sends the same extras a headline sends, news_id and type mobile; the id chooses which
		// sample article the backend returns.
		host.start(new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
				.putExtra("news_id", id).putExtra("type", "mobile"));
		return host.settle();
	}

	/** Taps the row (or control) that shows this text. */
	private Activity clickText(Activity screen, String text) {
		// Finds the view by its exact trimmed text, then climbs the parents until one has a click
		// listener, so tapping a label taps its row.
		View v = findEvenHidden(screen.getWindow().getDecorView(), text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		return host.settle();
	}

	/** Like find, but also under hidden views, such as the closed side menu. */
	private static View findEvenHidden(View v, String text) {
		// Ignores visibility so that items in a closed side menu can still be found; returns the
		// first match in depth-first order.
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findEvenHidden(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static View shownWithId(View v, int id) {
		// Skips every subtree that isn't visible, so only a view the user could see is returned,
		// for example the feed grid that is actually on screen.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v.getId() == id) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shownWithId(((ViewGroup) v).getChildAt(i), id);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static String shown(Activity screen, int id) {
		// Gathers all the texts under the view in a single string.
		return Host.texts(screen.findViewById(id));
	}

	@Test
	public void aHeadlineOpensTheArticleWithItsHotComments() {
		Activity main = signIn();
		// Opens the 今日推荐 entry in the side menu, which is hidden until then; the headline's photo
		// frame then opens the article.
		clickText(main, "今日推荐");
		Activity a = click(main, R.id.flNewsPhotoClick);
		assertTrue(a instanceof NewsDetailActivity);
		assertEquals("暑期档影视综艺盘点", text(a, R.id.tvNewsTitle));
		assertEquals("示例新闻", text(a, R.id.tvNewsDetailPubSource));
		assertEquals("2014-05-10 07:45", text(a, R.id.tvNewsDetailPubTime));
		assertEquals("今年暑期档作品众多，电视剧、电影、综艺齐发力。 | 其中《星际归途》与《声动未来》最受期待。", shown(a, R.id.llNewsContent));
		// Three children: the two text paragraphs plus the inline image, which adds no text to the
		// joined string.
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.llNewsContent)).getChildCount());
		// Each hot comment shows nickname, place, time and text, with the later time first.
		assertEquals("夏天的风 | 上海 | 2014-05-10 09:02 | 综艺也很多，周末有得看了。 | 追剧小能手 | 北京 | 2014-05-10 08:10 | 最期待《星际归途》！",
				shown(a, R.id.llGoodCommentsContainer));
		// The comment count is shown in brackets.
		assertEquals("(2)", text(a, R.id.tvNewsComments));
	}

	@Test
	@Config(qualifiers = "h1200dp") // a phone tall enough to show the article's row on the home page
	public void aFeedRowOpensTheArticleWhosePhotosLeadToItsComments() {
		// Taps the feed row by its summary text.
		Activity a = clickText(signIn(), "历时五个月拍摄，《长安月》昨日正式杀青。");
		assertEquals("林雨辰新剧《长安月》杀青", text(a, R.id.tvNewsTitle));
		assertEquals("(1)", text(a, R.id.tvNewsComments));
		assertTrue(shown(a, R.id.llGoodCommentsContainer).contains("辛苦了，等播出！"));
		// The photo viewer shows the same comment count, and its comment row opens
		// CommentsActivity.
		Activity p = click(a, R.id.flNewsDetailPhoteClick);
		assertEquals("(1)", text(p, R.id.tvNewsComments));
		Activity c = click(p, R.id.llNewsComments);
		assertTrue(c instanceof CommentsActivity);
		assertEquals("(1)", text(c, R.id.tvNewsCommentsNumber));
		// In the full list the place is in square brackets and the date leaves out the year.
		assertTrue(shown(c, R.id.lvNewsCommentsContainer).startsWith("长安迷 | [湖南长沙市] | 05-06 13:00 | 辛苦了，等播出！"));
	}

	@Test
	public void anArticleWithoutCommentsSaysSo() {
		Activity a = article(3);
		assertEquals("苏晴出席夏日音乐节", text(a, R.id.tvNewsTitle));
		// With no comments the placeholder is shown, and the more button still opens the list,
		// which shows the same placeholder.
		assertEquals(View.VISIBLE, a.findViewById(R.id.llNoComments).getVisibility());
		assertEquals("(0)", text(a, R.id.tvNewsComments));
		Activity c = click(a, R.id.tvMoreComments);
		assertTrue(c instanceof CommentsActivity);
		assertEquals(View.VISIBLE, c.findViewById(R.id.llNoComments).getVisibility());
	}

	@Test
	public void aCommentIsPostedAndShown() {
		signIn();
		Activity a = article(8);
		View box = a.findViewById(R.id.etCommentContent);
		// The send icon appears only once the box has been touched and has the focus; a down and
		// up pair stands for the tap.
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(a).setCurrentFocus(box); // the tap gives the box the focus
		host.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ivSendComments).getVisibility());
		click(a, R.id.ivSendComments);
		// An empty box is refused before any request is sent.
		assertEquals("请输入评论内容", toast());
		type(a, R.id.etCommentContent, "好期待");
		click(a, R.id.ivSendComments);
		assertEquals("评论成功", toast());
		// The new comment goes to the top of the hot list with the signed-in user's name and
		// place, ahead of the earlier first comment.
		assertTrue(shown(a, R.id.llGoodCommentsContainer).startsWith("小鱼 | 湖南长沙市 | "));
		assertTrue(shown(a, R.id.llGoodCommentsContainer).contains("好期待 | 夏天的风"));
		assertEquals("(3)", text(a, R.id.tvNewsComments));
		// The box is cleared after a successful post.
		assertEquals("", text(a, R.id.etCommentContent));
	}

	@Test
	public void aPostWithoutLogInIsRefused() {
		// Without signIn the server refuses the post; the count stays at 2 and the typed text is
		// kept.
		Activity a = article(8);
		type(a, R.id.etCommentContent, "好期待");
		click(a, R.id.ivSendComments);
		assertEquals("用户未登录", toast());
		assertEquals("(2)", text(a, R.id.tvNewsComments));
		assertEquals("好期待", text(a, R.id.etCommentContent));
	}

	@Test
	public void theCommentListPagesToTheLastAndStartsOverAfterAPost() throws Exception {
		signIn();
		Activity c = click(article(9), R.id.tvMoreComments);
		assertTrue(c instanceof CommentsActivity);
		ListView list = (ListView) c.findViewById(R.id.lvNewsCommentsContainer);
		assertEquals("(11)", text(c, R.id.tvNewsCommentsNumber));
		// Ten comments per page plus one footer row.
		assertEquals(10 + 1, list.getCount());
		scrollToEnd(c, R.id.lvNewsCommentsContainer);
		// The second page adds the eleventh comment.
		assertEquals(11 + 1, list.getCount());
		assertTrue(shown(c, R.id.lvNewsCommentsContainer).contains("苏晴这身好美！"));
		// A further scroll past the last page shows the 没有更多了 footer instead of adding rows.
		scrollToEnd(c, R.id.lvNewsCommentsContainer);
		assertTrue(shown(c, R.id.lvNewsCommentsContainer).endsWith("没有更多了"));
		type(c, R.id.etCommentsContent, "红毯真好看");
		click(c, R.id.ivSendComments);
		assertEquals("评论成功", toast());
		assertEquals("(12)", text(c, R.id.tvNewsCommentsNumber));
		assertTrue(shown(c, R.id.lvNewsCommentsContainer).startsWith("小鱼 | [湖南长沙市] | "));
		assertTrue(shown(c, R.id.lvNewsCommentsContainer).contains("红毯真好看"));
		// After a post the list reloads from page one, so it is back to ten rows plus the footer,
		// and the next scroll now reaches twelve.
		assertEquals(10 + 1, list.getCount());
		scrollToEnd(c, R.id.lvNewsCommentsContainer);
		assertEquals(12 + 1, list.getCount());
	}

	@Test
	public void inlinePhotosOpenAndATapCloses() {
		Activity a = article(8);
		Activity p = click(a, R.id.flNewsDetailPhoteClick);
		assertTrue(p instanceof PhotoListActivity);
		// For an inline image the bottom bar is gone, and a tap on the photo finishes the viewer,
		// so the article is in front again.
		assertEquals(View.GONE, p.findViewById(R.id.llBottomLayout).getVisibility());
		((ViewGroup) p.findViewById(R.id.vpPhotoList)).getChildAt(0).performClick();
		assertEquals(a, host.settle());
	}

	@Test
	public void anAlbumSwipesWithItsCounterAndATapTogglesTheBars() {
		Activity p = click(article(9), R.id.flNewsDetailPhoteClick);
		// The counter starts at 1: it shows 1 for page index 0, and the total carries a leading
		// slash.
		assertEquals("1", text(p, R.id.tvPhotoCurrent));
		assertEquals("/2", text(p, R.id.tvPhotoTotal));
		assertEquals("苏晴的白色长裙", text(p, R.id.tvPhotoDesc));
		((ViewPager) p.findViewById(R.id.vpPhotoList)).setCurrentItem(1);
		host.settle();
		assertEquals("2", text(p, R.id.tvPhotoCurrent));
		assertEquals("周晓彤的红色礼服", text(p, R.id.tvPhotoDesc));
		// getChildAt(0) is the first attached page view; each tap on it switches the title and
		// bottom bars between VISIBLE and INVISIBLE.
		View photo = ((ViewGroup) p.findViewById(R.id.vpPhotoList)).getChildAt(0);
		photo.performClick();
		host.settle();
		assertEquals(View.INVISIBLE, p.findViewById(R.id.rlTitle).getVisibility());
		assertEquals(View.INVISIBLE, p.findViewById(R.id.llBottomLayout).getVisibility());
		photo.performClick();
		host.settle();
		assertEquals(View.VISIBLE, p.findViewById(R.id.rlTitle).getVisibility());
	}

	@Test
	@Config(qualifiers = "h1200dp") // a phone tall enough to show the album's row on the home page
	public void aFeedsImagesOpenInTheImageList() {
		Activity main = signIn();
		// Takes the visible feed grid, since other feed rows may carry a grid with the same id.
		GridView grid = (GridView) shownWithId(main.getWindow().getDecorView(), R.id.gvThumbnailFeed);
		// Tapping the thumbnail at position 1 opens the viewer at that image, counter 2 of 3.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity i = host.settle();
		assertTrue(i instanceof ImageListActivity);
		assertEquals("2", text(i, R.id.tvPhotoCurrent));
		assertEquals("/3", text(i, R.id.tvPhotoTotal));
		((ViewPager) i.findViewById(R.id.vpImageList)).setCurrentItem(2);
		host.settle();
		assertEquals("3", text(i, R.id.tvPhotoCurrent));
		View photo = ((ViewGroup) i.findViewById(R.id.vpImageList)).getChildAt(0);
		photo.performClick();
		host.settle();
		assertEquals(View.INVISIBLE, i.findViewById(R.id.rlTitle).getVisibility());
		assertEquals(View.INVISIBLE, i.findViewById(R.id.llBottomLayout).getVisibility());
		photo.performClick();
		host.settle();
		assertEquals(View.VISIBLE, i.findViewById(R.id.llBottomLayout).getVisibility());
		// The back button returns to the same main activity.
		assertEquals(main, click(i, R.id.btnPhotoBack));
	}

	@Test
	public void theOriginalPageOpensInAWebViewAndBackCloses() {
		Activity a = article(8);
		Activity web = click(a, R.id.tvOriginalResource);
		assertTrue(web instanceof NewsWebPageActivity);
		// The web view loads the reader page with the news id as its query.
		assertEquals("http://www.news-app.example/app/reader/?news_id=8",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		// Back finishes the web page activity, so the article is in front again.
		web.onBackPressed();
		assertEquals(a, host.settle());
	}

	@Test
	public void anImageSharesToWeChat() throws Exception {
		// The static last-request fields are cleared first so that values left by another test
		// can't pass the checks.
		WXAPIFactory.lastReq = null;
		com.umeng.social_analytic_lite.UMSocialService.lastShared = null;
		Activity a = article(8);
		// A long press on the photo opens the share panel.
		a.findViewById(R.id.flNewsDetailPhoteClick).performLongClick();
		host.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlShareContent).getVisibility());
		click(a, R.id.ivShareWeixin);
		// Polls up to 100 times at 50 ms each, about five seconds in all, for the request to
		// arrive.
		for (int i = 0; i < 100 && WXAPIFactory.lastReq == null; i++) Thread.sleep(50); // the app shares on a thread of its own
		assertEquals("暑期档影视综艺盘点", WXAPIFactory.lastReq.message.title);
		// The shared link is the reader page without the news id.
		assertEquals("http://www.news-app.example/app/reader/", ((WXWebpageObject) WXAPIFactory.lastReq.message.mediaObject).webpageUrl);
		byte[] thumb = WXAPIFactory.lastReq.message.thumbData;
		// The thumbnail that was sent is decoded and must be 70 pixels wide.
		assertEquals(70, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
		// The share is also recorded in lastShared with the WeChat medium.
		assertEquals(UMPlatformData.UMeida.WEIXIN, com.umeng.social_analytic_lite.UMSocialService.lastShared.meida);
	}

	@Test
	public void anImageSharesToWeiboAfterAuthorisingWhichCanBeRevoked() {
		UMSocialService.lastShareMsg = null;
		Activity a = article(8);
		a.findViewById(R.id.flNewsDetailPhoteClick).performLongClick();
		click(a, R.id.ivShareSina);
		// The first tap on Sina goes through authorisation and still shares.
		assertEquals("分享成功", toast()); // authorised, the share goes on
		assertEquals(SHARE_MEDIA.SINA, UMSocialService.lastSharePlatform);
		// Cleared so that the second share's message is checked afresh; already authorised, it
		// shares straight away.
		UMSocialService.lastShareMsg = null;
		a.findViewById(R.id.flNewsDetailPhoteClick).performLongClick();
		click(a, R.id.ivShareSina);
		assertEquals("分享成功", toast());
		assertEquals(SHARE_MEDIA.SINA, UMSocialService.lastSharePlatform);
		// The message joins the title, the source after 来自 @ in brackets, and the reader link;
		// mediaData carries the image URL.
		assertEquals("暑期档影视综艺盘点(来自 @示例新闻) http://www.news-app.example/app/reader/", UMSocialService.lastShareMsg.text);
		assertEquals("http://img.app.example/img/news-8-a.png", ((UMRichMedia) UMSocialService.lastShareMsg.mediaData).url);
		a.findViewById(R.id.flNewsDetailPhoteClick).performLongClick();
		// The center button asks for confirmation; confirming revokes the Sina authorisation,
		// which UMInfoAgent then reports as gone.
		click(a, R.id.ivShareCenter);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		assertEquals("解除授权成功", toast());
		assertFalse(UMInfoAgent.isOauthed(a, SHARE_MEDIA.SINA));
	}
}
