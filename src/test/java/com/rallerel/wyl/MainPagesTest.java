/*
 * Tests the main screen's pages, reached through its left and right menus as the seeded user: the
 * home feed, today's headlines, the followed lists, search and settings. Gestures are built from
 * MotionEvents in move(), and drag and touch both use it. This file's own tap() climbs from the
 * matched text to the first ancestor with a click listener or to a ListView row, and uses
 * performItemClick for rows. Screen text is checked through Host.texts and row counts through the
 * list's wrapped adapter, which leaves out the pull-to-refresh frames.
 */
package com.rallerel.wyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.rallerel.wyl.activity.BottomSlidingActivity;
import com.rallerel.wyl.activity.ChangeBgActivity;
import com.rallerel.wyl.activity.FeedbackActivity;
import com.rallerel.wyl.activity.ImageListActivity;
import com.rallerel.wyl.activity.LoginActivity;
import com.rallerel.wyl.activity.MainFragmentActivity;
import com.rallerel.wyl.activity.MentionSettingActivity;
import com.rallerel.wyl.activity.NewsDetailActivity;
import com.rallerel.wyl.activity.PersonalInfoActivity;
import com.rallerel.wyl.activity.ResourceDetailsActivity;
import com.rallerel.wyl.activity.TipsActivity;
import com.rallerel.wyl.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;


import host.Host;

/** The main screen's pages, reached through its menus as the seeded user (follows 2 stars, a show and a TV series). */
public class MainPagesTest extends JobTest {

	/** A finger on the screen puts it in touch mode, as on a phone. */
	@Before
	public void touchScreen() {
		// Runs before every test so the scroll and pull gestures below behave as they do under a
		// finger.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	@Test
	public void homePageShowsTheUserAndTheFollowedItemsNews() {
		MainFragmentActivity main = signIn();
		String home = Host.texts(main.findViewById(R.id.content_frame));
		assertTrue(home, home.startsWith("小鱼 | 湖南长沙市 | 长安月 | 古装 | 更新至长安月 第40集"));
		click(main, R.id.ivRight);
		assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
		click(main, R.id.ivRight);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertEquals(main, menu(main, "我的首页"));
		click(main, R.id.ivLeft);
		main.onBackPressed();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertFalse(main.isFinishing());
		// host.reached holds the activities reached in this test. The tips screen appears exactly
		// once, at the first log-in.
		assertEquals(1, host.reached.stream().filter(a -> a instanceof TipsActivity).count());
	}

	@Test
	public void homePageLoadsMoreNewsAtTheEndOfTheFeed() {
		MainFragmentActivity main = signIn();
		ListView feed = list(main, R.id.ptrlvPersonalMain);
		// Dragging up twice reaches the end and loads one more news row, taking the adapter from 6
		// to 7 rows.
		assertEquals(1 + 5, rows(feed));
		drag(feed, false);
		drag(feed, false);
		assertEquals(1 + 6, rows(feed));
		assertTrue(Host.texts(feed).endsWith("《长安月》确定五月一日首播。 | 2014-04-20 10:00"));
	}

	@Test
	public void aFeedRowOpensItsNewsAndAnImageOpensTheViewerAtThatImage() {
		MainFragmentActivity main = signIn();
		Activity news = tap(main.findViewById(R.id.content_frame), "本周嘉宾为金敏浩与朴智恩。");
		assertTrue(news instanceof NewsDetailActivity);
		// The tapped row's text belongs to news 5, which travels to the detail screen as the
		// news_id extra.
		assertEquals(5, news.getIntent().getIntExtra("news_id", 0));
		news.onBackPressed();
		host.settle();
		ListView feed = list(main, R.id.ptrlvPersonalMain);
		drag(feed, false);
		GridView grid = (GridView) row(feed, "苏晴在音乐节上演唱了三首新歌。").findViewById(R.id.gvThumbnailFeed);
		// Clicks the second thumbnail (position 1), and the viewer opens at "2" of "/2".
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity viewer = host.settle();
		assertTrue(viewer instanceof ImageListActivity);
		assertEquals("2", text(viewer, R.id.tvPhotoCurrent));
		assertEquals("/2", text(viewer, R.id.tvPhotoTotal));
	}

	@Test
	public void aPickedBackgroundIsUploadedKeptAndShown() throws Exception {
		MainFragmentActivity main = signIn();
		assertEquals(160, bitmapWidth(main, R.id.ivBgPersonalMain));
		Activity changeBg = click(main, R.id.rlChangeBgPersonalMain);
		assertTrue(changeBg instanceof ChangeBgActivity);
		// The app's folder on the phone's storage (its paths are static, Robolectric's storage is per test).
		new File(ChangeBgActivity.TEMP_FILE_PATH).getParentFile().mkdirs();
		assertEquals(main, click(changeBg, R.id.llPickOneChangeBg));
		// After picking, the background bitmap is 640 wide instead of the default 160 and stays so
		// when the home page is reopened from the menu.
		assertEquals(640, bitmapWidth(main, R.id.ivBgPersonalMain));
		menu(main, "我的首页");
		assertEquals(640, bitmapWidth(main, R.id.ivBgPersonalMain));
	}

	@Test
	public void headlinesPageToTheEndAndRefreshFromTheTop() {
		MainFragmentActivity main = signIn();
		menu(main, "今日推荐");
		assertEquals("今日推荐", text(main, R.id.tvTitle));
		ListView headlines = list(main, R.id.ptrlvHeadlineNews);
		assertTrue(Host.texts(headlines).startsWith("暑期档影视综艺盘点 | 林雨辰"));
		assertEquals(5 + 1, rows(headlines));
		// Four upward drags page to the end, 8 rows. Four downward drags at the top pull to
		// refresh.
		for (int i = 0; i < 4; i++) drag(headlines, false);
		assertEquals(8 + 1, rows(headlines));
		assertTrue(Host.texts(headlines).endsWith("没有更多了"));
		for (int i = 0; i < 4; i++) drag(headlines, true);
		// Sleeping a second moves the clock on, so work the refresh posted with a delay can run in
		// settle.
		SystemClock.sleep(1000);
		host.settle();
		assertEquals(5 + 1, rows(headlines));
		// The list's own count matches its adapter's, so the list was told about the shrunken data
		// after the refresh.
		assertEquals(headlines.getAdapter().getCount(), headlines.getCount());
		row(headlines, "暑期档影视综艺盘点").findViewById(R.id.flNewsPhotoClick).performClick();
		Activity article = host.settle();
		assertTrue(article instanceof NewsDetailActivity);
		assertEquals(8, article.getIntent().getIntExtra("news_id", 0));
	}

	@Test
	public void followedStarsShowWithTheirCountAndOpenDetailsOrTheLibrary() {
		MainFragmentActivity main = signIn();
		menu(main, "明星");
		assertEquals("我关注的明星", text(main, R.id.tvTitle));
		assertEquals("(2)", text(main, R.id.tvSubTitle));
		assertEquals("苏晴 | 歌手、演员 | 2311 | 林雨辰 | 演员，代表作《长安月》 | 1521 | 没有更多了",
				Host.texts(main.findViewById(R.id.lsvAttentStarlist)));
		// Turned, the screen is made again with the kept list, not doubled.
		main = (MainFragmentActivity) turn();
		assertEquals("苏晴 | 歌手、演员 | 2311 | 林雨辰 | 演员，代表作《长安月》 | 1521 | 没有更多了",
				Host.texts(main.findViewById(R.id.lsvAttentStarlist)));
		Activity details = tap(main.findViewById(R.id.lsvAttentStarlist), "林雨辰");
		assertTrue(details instanceof ResourceDetailsActivity);
		assertEquals(1, details.getIntent().getIntExtra("object_id", 0));
		details.onBackPressed();
		host.settle();
		Activity library = click(main, R.id.ivRight);
		assertTrue(library instanceof BottomSlidingActivity);
		assertEquals("star", library.getIntent().getStringExtra("type"));
	}

	@Test
	public void theLeftMenuMarksOnlyThePageShown() {
		MainFragmentActivity main = signIn();
		menu(main, "明星");
		menu(main, "电影");
		ListView menu = (ListView) main.findViewById(R.id.lvChildMenu);
		// Only the shown page's row has a red tvColor bar; the page shown before is transparent
		// again.
		assertEquals(Color.TRANSPARENT, bar(row(menu, "明星")));
		assertEquals(main.getResources().getColor(R.color.red), bar(row(menu, "电影")));
	}

	@Test
	public void anEmptyFollowedListOffersAGuessThatChangesGroup() {
		MainFragmentActivity main = signIn();
		menu(main, "电影");
		assertEquals("(0)", text(main, R.id.tvSubTitle));
		View guess = main.findViewById(R.id.lsvGuessLikelist);
		assertEquals("极速追击 | 遇见春天 | 星际归途", Host.texts(guess));
		// touch() sends a down and up on the view's centre, not performClick, so the group-change
		// control gets real touch events.
		touch(main.findViewById(R.id.llChangeStarGroup));
		assertEquals("星际归途 | 森林里的小熊 | 极速追击", Host.texts(guess));
		Activity details = click(main, R.id.imgStarPicCenterBg);
		assertEquals(304, details.getIntent().getIntExtra("object_id", 0));
		assertEquals("movie", details.getIntent().getStringExtra("type"));
	}

	@Test
	public void aRefusedListOffersToReload() {
		MainFragmentActivity main = signIn();
		// The valid ticket is kept so it can be restored once the refused load has been checked.
		String ticket = main.getSharedPreferences("USERDATA", Context.MODE_PRIVATE).getString("EXTRATICKET", "");
		main.getSharedPreferences("USERDATA", Context.MODE_PRIVATE).edit().putString("EXTRATICKET", "expired").commit();
		menu(main, "综艺");
		assertEquals("用户未登录", toast());
		assertEquals("点击屏幕重新加载", text(main, R.id.tvTouchToReload));
		main.getSharedPreferences("USERDATA", Context.MODE_PRIVATE).edit().putString("EXTRATICKET", ticket).commit();
		// Tapping progress_container reloads the list with the restored ticket.
		click(main, R.id.progress_container);
		assertEquals("(1)", text(main, R.id.tvSubTitle));
		assertTrue(Host.texts(main.findViewById(R.id.lsvAttentStarlist)).startsWith("快乐星期六"));
		// The phone ends the app in the background; back on it, the page is made again from its state.
		Bundle state = new Bundle();
		// State is saved from the top of host.stack and a new MainFragmentActivity is built from
		// it, outside host, as after the process was ended.
		host.stack.get(host.stack.size() - 1).saveInstanceState(state);
		Activity again = Robolectric.buildActivity(MainFragmentActivity.class).setup(state).get();
		host.settle();
		assertTrue(Host.texts(again.findViewById(R.id.lsvAttentStarlist)).startsWith("快乐星期六"));
	}

	@Test
	public void searchShowsPagedResultsThatOpenTheirDetails() throws Exception {
		MainFragmentActivity main = signIn();
		click(main, R.id.ivRight);
		TextView box = (TextView) main.findViewById(R.id.etSearchKey);
		// Touching the box gives it focus before the keyword is typed.
		touch(box);
		box.setText("演员");
		// IME_ACTION_SEARCH runs the search as the keyboard's search key would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.settle();
		assertEquals("搜索", text(main, R.id.tvTitle));
		assertEquals("\"演员\"", text(main, R.id.tvSubTitle));
		ListView results = (ListView) main.findViewById(R.id.lvSearchResult);
		assertEquals(5 + 1, results.getCount());
		// JobTest.scrollToEnd reaches the end once and asks for page 2 exactly once, even though
		// the scroll stop is reported twice.
		scrollToEnd(main, R.id.lvSearchResult);
		assertEquals(1, requests("/lib/search", "pagecount=2"));
		for (int i = 0; i < 3; i++) drag(results, false);
		assertEquals(8 + 1, results.getCount());
		assertTrue(Host.texts(results), Host.texts(results).endsWith("没有更多了"));
		// Position 8 is the footer row after the 8 results; clicking it opens nothing, so main
		// stays on top.
		results.performItemClick(null, 8, 8);
		assertEquals(main, host.settle());
		Activity details = tap(results, "何子墨");
		assertTrue(details instanceof ResourceDetailsActivity);
		assertEquals(9, details.getIntent().getIntExtra("object_id", 0));
		assertEquals("star", details.getIntent().getStringExtra("type"));
		details.finish();
		host.settle();
		// Turned, the screen is made again with the results of the keyword as typed.
		main = (MainFragmentActivity) turn();
		assertEquals("\"演员\"", text(main, R.id.tvSubTitle));
		assertEquals(5 + 1, ((ListView) main.findViewById(R.id.lvSearchResult)).getCount());
		// Page 1 with the keyword percent-encoded as UTF-8 was asked for twice, once by the search
		// and once when the turned screen was made again.
		assertEquals(2, requests("/lib/search", "pagecount=1", "keyword=%E6%BC%94%E5%91%98"));
	}

	@Test
	public void searchRefusesABlankKeywordAndShowsNoResultOrTheServersRefusal() {
		MainFragmentActivity main = signIn();
		click(main, R.id.ivRight);
		type(main, R.id.etSearchKey, "  ");
		click(main, R.id.ivSearch);
		// A blank keyword is cleared, and the menu and title stay as they were.
		assertEquals("", text(main, R.id.etSearchKey));
		assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
		assertEquals(string(R.string.title_home), text(main, R.id.tvTitle));
		type(main, R.id.etSearchKey, "没有这个");
		click(main, R.id.ivSearch);
		assertEquals(View.VISIBLE, main.findViewById(R.id.llNoSearchResult).getVisibility());
		main.getSlidingMenu().showSecondaryMenu();
		// The keyword here is 31 characters long, enough to be refused with the too-long toast.
		type(main, R.id.etSearchKey, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		click(main, R.id.ivSearch);
		assertEquals("搜索关键字过长", toast());
	}

	@Test
	public void settingsOpenTheirScreensAndLogOutForgetsTheUser() {
		MainFragmentActivity main = signIn();
		menu(main, "设置");
		assertEquals("小鱼", text(main, R.id.txt_nickname_setting));
		Class<?>[] screens = { PersonalInfoActivity.class, MentionSettingActivity.class, FeedbackActivity.class };
		int[] rows = { R.id.llPersonalinfoSetting, R.id.llMentionSetting, R.id.llFeedbackSetting };
		for (int i = 0; i < rows.length; i++) {
			Activity screen = click(main, rows[i]);
			assertEquals(screens[i], screen.getClass());
			screen.finish();
			// Each settings row opens its screen, and finishing that screen returns to main.
			assertEquals(main, host.settle());
		}
		assertTrue(click(main, R.id.ivQuitSetting) instanceof LoginActivity);
		assertEquals(string(R.string.quit_tips_setting), toast());
		assertTrue(main.isFinishing());
		// After logging out, a new start goes straight to the log-in screen, so the user was
		// forgotten.
		assertTrue(start(WelcomeActivity.class) instanceof LoginActivity);
	}

	/** Opens the left menu with the title's left icon and taps one of its rows. */
	private Activity menu(MainFragmentActivity main, String row) {
		// ivLeft opens the left menu. The row is looked up only inside menu_frame, so page content
		// with the same text is not matched.
		click(main, R.id.ivLeft);
		return tap(main.findViewById(R.id.menu_frame), row);
	}

	/** Taps the control that shows this text, as a finger on the text reaches it. */
	private Activity tap(View root, String label) {
		View v = find(root, label);
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof ListView)) v = (View) v.getParent();
		if (!v.hasOnClickListeners()) {
			ListView list = (ListView) v.getParent();
			// A row with no click listener of its own is clicked as an item of its list, with its
			// position and id.
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else {
			v.performClick();
		}
		return host.settle();
	}

	/** The list row that shows this text. */
	private static View row(ListView list, String label) {
		View v = find(list, label);
		while (v.getParent() != list) v = (View) v.getParent();
		return v;
	}

	/** A finger drawn down or up the view, over most of its height. */
	private Activity drag(View v, boolean downwards) {
		// dy is 80% of the height, negative to move the finger up. For a height of 800, dy is
		// -640.
		return move(v, v.getHeight() * (downwards ? 0.8f : -0.8f));
	}

	/** A finger put on the middle of the view and lifted. */
	private Activity touch(View v) {
		return move(v, 0);
	}

	private Activity move(View v, float dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The stroke is centred on the view: it starts dy/2 from the middle and ends dy/2 past it.
		// With dy -640, it starts 320 below the centre and ends 320 above.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f - dy / 2f;
		long t = SystemClock.uptimeMillis();
		View root = v.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 20 ms apart, each a tenth of dy. When dy is 0 there are no moves, so the down
		// and up make a plain tap.
		for (int i = 1; i <= 10 && dy != 0; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		// Lifts 220 ms after the press, at the stroke's end point.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
		return host.settle();
	}

	/** The pull-to-refresh list inside this view. */
	private static ListView list(Activity screen, int ptr) {
		// The refreshable list inside the pull-to-refresh view has the id android.R.id.list.
		return (ListView) screen.findViewById(ptr).findViewById(android.R.id.list);
	}

	/** Rows of the app's own adapter, without the pull-to-refresh list's frames. */
	private static int rows(ListView list) {
		// The list's adapter is a HeaderViewListAdapter because of the pull-to-refresh frames; its
		// wrapped adapter counts only the app's rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static int bar(View childMenuRow) {
		// The row's tvColor background is a ColorDrawable; its color is the bar shown beside the
		// row.
		return ((ColorDrawable) childMenuRow.findViewById(R.id.tvColor).getBackground()).getColor();
	}

	private static int bitmapWidth(Activity screen, int id) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}
}
