/*
 * Tests the library screens that open from the right menu: star, show, film and TV libraries,
 * their paging and pull-to-refresh, the filter menu, the details screen with its follow and remind
 * dialogs, and the video lists. Each test signs in as the seeded user through JobTest and reaches
 * controls by the text they show, using its own tap(), which looks for a click listener around the
 * matched TextView. Screen contents are checked through Host.texts, whose output the asserts
 * compare as texts joined by " | ". The paging tests swap in a larger seed through the JVM-wide
 * stub.seed property, so they clear it and delete the file in finally.
 */
package com.rallerel.wyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.rallerel.wyl.activity.BottomSlidingActivity;
import com.rallerel.wyl.activity.MainFragmentActivity;
import com.rallerel.wyl.activity.NewsWebPageActivity;
import com.rallerel.wyl.activity.ResourceDetailsActivity;
import com.rallerel.wyl.activity.TVVideoListActivity;
import com.rallerel.wyl.activity.VideoListAcitivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import backend.Backend;
import host.Host;

/**
 * Tests share JobTest's per-test backend reset, so the follow and remind changes one test makes
 * are gone in the next.
 */
public class LibraryTest extends JobTest {

	/** The library of this right-menu entry, opened from the main screen. */
	private Activity library(int entry) {
		// showSecondaryMenu() opens the right menu in code rather than with a swipe, so the
		// entry's view is laid out and clickable.
		MainFragmentActivity main = signIn();
		main.getSlidingMenu().showSecondaryMenu();
		return click(main, entry);
	}

	/** The details of this library item. */
	private Activity details(int entry, String name) {
		return tap(library(entry), name);
	}

	/** Taps the control that shows this text, or the one beside it (a picture above its name). */
	private Activity tap(Activity screen, String text) {
		// find() returns null for text that is not shown, and the loop below then throws
		// NullPointerException, so a missing label fails the test here.
		View v = find(screen.getWindow().getDecorView(), text);
		View target = null;
		// Climbs from the text view one ancestor at a time and searches each ancestor's whole
		// subtree for a listener. A name under a picture that carries the click is reached through
		// their shared parent: the TextView has no listener, but its parent's subtree holds the
		// picture.
		for (; target == null; v = (View) v.getParent()) target = clickable(v);
		target.performClick();
		return host.settle();
	}

	private static View clickable(View v) {
		// hasOnClickListeners() only sees setOnClickListener listeners, so list item clicks are
		// not found this way.
		if (v.hasOnClickListeners()) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View found = clickable(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** Confirms the dialog the screen shows, after checking its question. */
	private Activity confirm(String question) {
		// Asserting the dialog's question first makes sure the latest dialog is the one this step
		// opened before btnSettingOk is pressed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, Host.texts(dialog.findViewById(R.id.tvmsg)));
		dialog.findViewById(R.id.btnSettingOk).performClick();
		return host.settle();
	}

	private static String shown(Activity screen) {
		return Host.texts(screen.getWindow().getDecorView());
	}

	private static boolean visible(Activity screen, int id) {
		return screen.findViewById(id).isShown();
	}

	private Activity back(Activity screen) {
		// onKeyDown is called on the activity itself rather than through the window, so only the
		// activity's own back handling runs.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return host.settle();
	}

	@Test
	public void theRightMenuOpensTheStarLibraryOnOnePage() {
		// The seed holds fewer stars than a page, so the one page loaded already shows no_more,
		// and rlScreenResultView, which only shows once a filter is applied, stays hidden.
		Activity lib = library(R.id.rlStarStorage);
		assertTrue(lib instanceof BottomSlidingActivity);
		assertEquals("明星库", text(lib, R.id.tvTitle));
		assertTrue(shown(lib).startsWith("林雨辰 | 苏晴 | 陈嘉豪 | 周晓彤 | 金敏浩 | 朴智恩 | 艾伦·卡特 | 艾米莉·罗斯 | 何子墨"));
		assertFalse(visible(lib, R.id.rlScreenResultView));
		assertEquals(string(R.string.no_more), text(lib, R.id.tvloadMsg));
	}

	/** Scrolls the list to its end and lets it come to rest, as a user's fling does. */
	private ListView scrollToEnd(Activity screen) {
		// Overloads JobTest.scrollToEnd for the pull-to-refresh list and calls that list's own
		// scroll handler instead of the private AbsListView field.
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.lvPullToRefresh);
		ListView list = ptr.getRefreshableView();
		// Scrolls in 2000-pixel steps, settling after each so new rows are laid out, and stops at
		// the last row. The cap of 20 steps ends the loop at 40000 pixels even if the end is never
		// reached.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(2000);
			host.settle();
		}
		// IDLE is sent to the PullToRefreshListView's handler, which is where it watches for the
		// end of the list.
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A second stop before the page arrives asks for nothing more.
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		host.settle();
		return list;
	}

	/** Pulls the list down far enough and lets go; answers whether its spinner still turns after. */
	@SuppressWarnings("unchecked")
	private boolean refresh(Activity screen) throws Exception {
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.lvPullToRefresh);
		// mOnRefreshListener is private, so it is read by reflection and called directly, as a
		// drag past the threshold would call it.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		ptr.setRefreshing(false); // the spinner turns, as when the finger lets go
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(ptr)).onRefresh(ptr);
		host.settle();
		// Reads false only if the app ended the refresh once its request settled, including when
		// the request failed.
		return ptr.isRefreshing();
	}

	/**
	 * The seed holds less than a page (15) of each, so 21 more stars (two full pages in all) and
	 * 21 more news of star 1.
	 */
	private Path moreStarsAndNews() throws Exception {
		// The seed path is relative to the working directory the tests run in.
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
		JSONArray libs = seed.getJSONArray("libs"), articles = seed.getJSONArray("articles");
		// i runs from 10 to 30, adding 21 stars (ids 10 to 30) and 21 news (ids 110 to 130), all
		// tied to lib_id 1. Nine seeded stars plus 21 makes 30, exactly two pages of 15, so a
		// third request returns nothing.
		for (int i = 10; i <= 30; i++) {
			libs.add(JSON.parseObject("{id:" + i + ",type:'star',name:'星" + i + "',image:'http://img.app.example/img/s.png'}"));
			articles.add(JSON.parseObject("{id:" + (i + 100) + ",lib_id:1,comment_type:'art',title:'t',summary:'消息" + i
					+ "',from:'f',create_time:'2014-01-" + i + " 10:00',content:[]}"));
		}
		Path file = Files.createTempFile("seed", ".json");
		Files.write(file, seed.toJSONString().getBytes(StandardCharsets.UTF_8));
		// Setting the property before Backend.reset() makes the reset load this enlarged file. The
		// caller deletes the returned file.
		System.setProperty("stub.seed", file.toString());
		Backend.reset();
		return file;
	}

	@Test
	public void theNextPagesLoadAtTheEndOfTheLibraryAndTheNews() throws Exception {
		Path file = moreStarsAndNews();
		try {
			Activity lib = library(R.id.rlStarStorage);
			assertEquals(string(R.string.load_more), text(lib, R.id.tvloadMsg));
			// First end loads page 2. Second end asks for page 3, which is empty, so the
			// empty_data_msg toast appears and the footer turns to no_more.
			scrollToEnd(lib);
			scrollToEnd(lib);
			assertEquals(string(R.string.empty_data_msg), toast());
			// Pages 1 to 3, each once; past the empty third page the end asks for no more.
			ListView list = scrollToEnd(lib);
			assertEquals(3, requests("/lib/tagsearch"));
			assertTrue(shown(lib).contains("星28 | 星29 | 星30"));
			assertEquals(string(R.string.no_more), text(lib, R.id.tvloadMsg));
			// Scrolling back to the top lays out the first row again; off-screen rows have no
			// views, so find() could not reach the name.
			list.setSelection(0);
			host.settle();
			Activity star = tap(lib, "林雨辰");
			assertEquals(string(R.string.load_more), text(star, R.id.tvloadMsg));
			scrollToEnd(star);
			scrollToEnd(star);
			assertTrue(shown(star).contains("消息11 | 2014-01-10 10:00 | 消息10 | " + string(R.string.no_more)));
			// Two news requests: the first page, then one more that ends the list.
			assertEquals(2, requests("/lib/news"));
		} finally {
			System.clearProperty("stub.seed");
			Files.delete(file);
		}
	}

	@Test
	public void aFailedRefreshStopsItsSpinnerAndPagingGoesOn() throws Exception {
		Path file = moreStarsAndNews();
		try {
			Activity lib = library(R.id.rlStarStorage);
			ListView list = scrollToEnd(lib);
			// While failing(200) is set, the refresh request fails and its toast is checked.
			// failing(0) turns failures off again before paging resumes.
			Backend.failing(200);
			assertFalse(refresh(lib));
			assertEquals("服务器繁忙", toast());
			Backend.failing(0);
			// The list still ends at page 2, so the end asks for page 2 again, not page 1.
			scrollToEnd(lib);
			// Page 2 was asked for once before the failed refresh and once after it, so the
			// failure left the page counter as it was.
			assertEquals(2, requests("/lib/tagsearch", "pagecount=2"));
			list.setSelection(0);
			host.settle();
			Activity star = tap(lib, "林雨辰");
			// failing(503) leads to a different toast than failing(200), both checked after the
			// refresh spinner stops.
			Backend.failing(503);
			assertFalse(refresh(star));
			assertEquals("网络不给力", toast());
		} finally {
			System.clearProperty("stub.seed");
			Files.delete(file);
		}
	}

	@Test
	public void theFilterReloadsTheLibrary() {
		BottomSlidingActivity lib = (BottomSlidingActivity) library(R.id.rlStarStorage);
		// imgRight opens the filter sliding menu; taps on region and gender mark choices, and
		// imgRightScreenBtn applies them and closes the menu.
		click(lib, R.id.imgRight);
		assertTrue(lib.getSlidingMenu().isMenuShowing());
		tap(lib, "港台");
		tap(lib, "女");
		assertEquals("港台", text(lib, R.id.tvRegion));
		click(lib, R.id.imgRightScreenBtn);
		assertFalse(lib.getSlidingMenu().isMenuShowing());
		// "(1)" is the filtered count and is followed directly by no_more, so one star matched.
		assertTrue(shown(lib).startsWith("(1) | 周晓彤 | " + string(R.string.no_more)));
		// Turned, the screen is made again with the filtered list it showed.
		lib = (BottomSlidingActivity) turn();
		assertTrue(shown(lib).startsWith("(1) | 周晓彤 | " + string(R.string.no_more)));
	}

	@Test
	public void aFilterWithoutMatchesShowsAnEmptyLibrary() {
		BottomSlidingActivity lib = (BottomSlidingActivity) library(R.id.rlEntertainmentStorage);
		assertEquals("综艺库", text(lib, R.id.tvTitle));
		assertTrue(shown(lib).startsWith("快乐星期六 | 声动未来 | 夜话港湾 | 笑声不断"));
		lib = (BottomSlidingActivity) turn();
		assertTrue(shown(lib).startsWith("快乐星期六 | 声动未来 | 夜话港湾 | 笑声不断"));
		// toggle() opens the filter menu in code; settle lets it lay out before its type labels
		// are checked.
		lib.toggle();
		host.settle();
		assertTrue(shown(lib).contains("按类型 | 全部 | 选秀 | 访谈 | 搞笑 | 真人秀"));
		tap(lib, "欧美");
		click(lib, R.id.imgRightScreenBtn);
		// A filter with no matches gives the empty_data_msg toast and clears the earlier rows
		// rather than leaving them.
		assertEquals(string(R.string.empty_data_msg), toast());
		assertFalse(shown(lib).contains("快乐星期六"));
	}

	@Test
	public void starDetailsShowTheCardNewsAndComments() {
		Activity star = details(R.id.rlStarStorage, "林雨辰");
		assertTrue(star instanceof ResourceDetailsActivity);
		assertEquals("天秤座", text(star, R.id.tvConstellation));
		assertEquals("1521", text(star, R.id.tvAttentionNum));
		assertEquals(string(R.string.attentioned_str), text(star, R.id.tvAttention));
		assertEquals(string(R.string.reminded_str), text(star, R.id.tvNotice));
		assertEquals("(2)", text(star, R.id.tvNewsComments));
		assertTrue(shown(star).contains("林雨辰登上时尚杂志五月刊封面。"));
		assertTrue(shown(star).contains("历时五个月拍摄，《长安月》昨日正式杀青。"));
		assertEquals(string(R.string.no_more), text(star, R.id.tvloadMsg));
		// No video icon is shown for a star, so imgPlayVideoIcon stays hidden.
		assertFalse(visible(star, R.id.imgPlayVideoIcon));
		Activity comments = click(star, R.id.llNewsComments);
		assertTrue(shown(comments).contains("粉丝互动"));
		assertTrue(shown(comments).contains("新剧加油。"));
		assertTrue(shown(comments).contains("一直支持你！"));
	}

	@Test
	public void withoutNewsOrVideosTheDetailsSaySo() {
		Activity tv = details(R.id.rlTVShowStorage, "欢喜一家人");
		assertEquals("喜剧", text(tv, R.id.tvMajor));
		assertTrue(visible(tv, R.id.llDevMsg));
		assertFalse(visible(tv, R.id.imgPlayVideoIcon));
		// With no videos, clicking the picture opens nothing and settle returns the same screen.
		assertTrue(click(tv, R.id.imgSelectorPicBig) == tv);
	}

	@Test
	public void aShowsVideosComeInTabsAndOpenTheirPage() {
		Activity show = details(R.id.rlEntertainmentStorage, "快乐星期六");
		assertEquals("星光卫视", text(show, R.id.tvMajor));
		assertEquals("主持：周晓彤", text(show, R.id.tvConstellation));
		Activity videos = click(show, R.id.imgSelectorPicBig);
		assertTrue(videos instanceof VideoListAcitivity);
		assertEquals("快乐星期六", text(videos, R.id.tvCenterTitle));
		// Videos are grouped in tabs of 20 episodes; the last tab is selected at first, which is
		// why the list ends with episodes 21 to 24.
		assertTrue(shown(videos).endsWith("01-20期 | 快乐星期六 第21期 | 20140524 | 快乐星期六 第22期 | 20140531 | 快乐星期六 第23期 | 20140607 | 快乐星期六 第24期 | 20140614"));
		tap(videos, "01-20期");
		assertTrue(shown(videos).contains("01-20期 | 快乐星期六 第1期 | 20140104 | 快乐星期六 第2期"));
		Activity page = tap(videos, "快乐星期六 第2期");
		assertTrue(page instanceof NewsWebPageActivity);
		// The page URL carries the item's object_id and the episode's order, here the show's id
		// and 2.
		assertEquals("http://www.news-app.example/app/video/?object_id=101&order=2",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void aFilmsVideosAreOneList() {
		Activity videos = click(details(R.id.rlMovieStorage, "极速追击"), R.id.imgSelectorPicBig);
		// A film's videos come as one list, so the tab strip's scrollView is not shown.
		assertFalse(visible(videos, R.id.scrollView));
		assertTrue(shown(videos).contains("极速追击 片段1 | 20140418 | 极速追击 片段2 | 20140418 | 极速追击 片段3"));
	}

	@Test
	public void aTvSeriesEpisodesOpenTheirPage() {
		Activity episodes = click(details(R.id.rlTVShowStorage, "长安月"), R.id.imgSelectorPicBig);
		assertTrue(episodes instanceof TVVideoListActivity);
		assertTrue(shown(episodes).contains("第01集 | 第02集 | 第03集 | 第04集"));
		assertTrue(shown(episodes).endsWith("第40集"));
		Activity page = tap(episodes, "第03集");
		assertEquals("http://www.news-app.example/app/video/?object_id=201&order=3",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** The followed stars, from the left menu. */
	private MainFragmentActivity followedStars() {
		MainFragmentActivity main = signIn();
		// toggle() opens the left menu; its "明星" row is the followed-stars page.
		main.toggle();
		host.settle();
		tap(main, "明星");
		return main;
	}

	@Test
	public void followingFromTheLibraryAddsToTheFollowedList() {
		MainFragmentActivity main = followedStars();
		assertFalse(shown(main).contains("陈嘉豪"));
		Activity lib = click(main, R.id.ivRight);
		Activity star = tap(lib, "陈嘉豪");
		assertEquals(string(R.string.attention_str), text(star, R.id.tvAttention));
		click(star, R.id.tvAttention);
		confirm("关注陈嘉豪?");
		assertEquals(string(R.string.attentioned_str), text(star, R.id.tvAttention));
		assertEquals("981", text(star, R.id.tvAttentionNum));
		// The photo screen's back button returns to the library it was opened from, and the
		// library's back key returns to main.
		assertTrue(click(star, R.id.btnPhotoBack) == lib);
		assertTrue(back(lib) == main);
		assertTrue(shown(main).contains("陈嘉豪"));
		// No recorded request URL holds both of these parts.
		assertEquals(0, requests("http://", "/lib/follow"));
	}

	@Test
	public void unfollowingRemovesFromTheFollowedList() {
		MainFragmentActivity main = followedStars();
		Activity star = tap(main, "林雨辰");
		click(star, R.id.tvAttention);
		confirm("取消关注林雨辰?");
		assertEquals(string(R.string.attention_str), text(star, R.id.tvAttention));
		assertEquals("1520", text(star, R.id.tvAttentionNum));
		assertTrue(click(star, R.id.btnPhotoBack) == main);
		assertFalse(shown(main).contains("林雨辰"));
		assertTrue(shown(main).contains("苏晴"));
	}

	@Test
	public void aRefusedFollowLeavesTheButton() {
		Activity star = details(R.id.rlStarStorage, "陈嘉豪");
		// Writing "expired" as EXTRATICKET in USERDATA makes the follow request refused. The
		// button text and the count of 980 stay unchanged.
		star.getSharedPreferences("USERDATA", Context.MODE_PRIVATE).edit().putString("EXTRATICKET", "expired").commit();
		click(star, R.id.tvAttention);
		confirm("关注陈嘉豪?");
		assertEquals("用户未登录", toast());
		assertEquals(string(R.string.attention_str), text(star, R.id.tvAttention));
		assertEquals("980", text(star, R.id.tvAttentionNum));
	}

	@Test
	public void remindMeTurnsOffAndOn() {
		Activity star = details(R.id.rlStarStorage, "林雨辰");
		click(star, R.id.tvNotice);
		confirm("取消来自林雨辰的最新消息提醒？");
		assertEquals(string(R.string.remindme_str), text(star, R.id.tvNotice));
		Activity lib = click(star, R.id.btnPhotoBack);
		star = tap(lib, "林雨辰");
		// Reopened from the library, the star still shows remindme, so the change persisted beyond
		// the screen.
		assertEquals(string(R.string.remindme_str), text(star, R.id.tvNotice));
		click(star, R.id.tvNotice);
		confirm("开启来自林雨辰的最新消息提醒？");
		assertEquals(string(R.string.reminded_str), text(star, R.id.tvNotice));
		assertEquals(0, requests("http://", "/remind/lib"));
	}
}
