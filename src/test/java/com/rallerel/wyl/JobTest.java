/*
 * Base class for the app's screen tests under Robolectric. Before each test it starts and resets
 * the Backend and empties the cookie store that MgqRestClient keeps in a static field, so no
 * session from an earlier test carries over. Subclasses drive screens through helpers that act on
 * a view, call host.settle() and return the Activity it gives back, so a test can chain a tap into
 * the screen that tap opens. Navigation builds in layers: signIn calls login, login calls toLogin,
 * and toLogin calls start. The text helpers read and write TextViews by id, and requests() counts
 * the URLs the Backend recorded.
 */
package com.rallerel.wyl;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.common.util.MgqRestClient;
import com.rallerel.wyl.activity.MainFragmentActivity;
import com.rallerel.wyl.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.CookieManager;

import backend.Backend;
import host.Host;

/** Runs the app on the device stand-in against a fresh backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	/** Seeded accounts: filled in, not activated, activated without a profile. */
	protected static final String USER = "13800000001", INACTIVE = "13800000002", UNFILLED = "13800000003", PWD = "123456";

	/**
	 * JUnit 4 makes a new test instance for each test method, so every test gets its own Host.
	 */
	protected final Host host = new Host(null);

	@Before
	public void freshBackend() throws Exception {
		// Runs before every test, so a seed swapped in by one test is replaced by a reset backend
		// for the next.
		Backend.start();
		Backend.reset();
		// cookieManager is a private static field, so get(null) reads it with no receiver.
		// Emptying its store drops any cookie a previous test's log-in left in the shared client.
		Field cookies = MgqRestClient.class.getDeclaredField("cookieManager");
		cookies.setAccessible(true);
		((CookieManager) cookies.get(null)).getCookieStore().removeAll();
	}

	/** A first start, through the guide's pages to the log-in screen. */
	protected Activity toLogin() {
		// The guide pager is moved straight to item 3 (its fourth page) before rlRegisterGuide is
		// clicked, and that click is what reaches the log-in screen.
		Activity guide = start(WelcomeActivity.class);
		((ViewPager) guide.findViewById(R.id.vpGuidePager)).setCurrentItem(3);
		return click(guide, R.id.rlRegisterGuide);
	}

	/** Logs in from the log-in screen as the app's user would. */
	protected Activity login(String account, String password) {
		Activity login = toLogin();
		type(login, R.id.etAccountLogin, account);
		type(login, R.id.etPwdLogin, password);
		// Returns whatever host.settle() reports after the log-in click; signIn relies on that
		// screen holding ivTipsPersonalMain.
		return click(login, R.id.tvLoginLogin);
	}

	/** Logged in as the seeded user, past the home page's one-time tips, on the main screen. */
	protected MainFragmentActivity signIn() {
		// The cast throws ClassCastException if the tips button does not lead to the main screen,
		// so a failed log-in shows up here.
		return (MainFragmentActivity) click(login(USER, PWD), R.id.ivTipsPersonalMain);
	}

	protected Activity start(Class<? extends Activity> screen) {
		host.start(screen);
		return host.settle();
	}

	/** Turns the phone: the top screen is made again from its saved state. */
	protected Activity turn() {
		// recreate() runs the destroy and create cycle on the top of host.stack. Callers must use
		// the activity returned by settle(), not the old reference, which is destroyed.
		host.stack.get(host.stack.size() - 1).recreate();
		return host.settle();
	}

	protected Activity click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return host.settle();
	}

	/**
	 * setText only changes the text; no key or editor-action events are sent.
	 */
	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Lets the list report that scrolling stopped at its last row, as a fling to the end would,
	 * and once more before the page it asks for arrives.
	 */
	protected Activity scrollToEnd(Activity screen, int id) throws Exception {
		// setSelection alone brings the last row into view but does not make the list report a
		// scroll stop, so the private listener is called directly below.
		ListView list = (ListView) screen.findViewById(id);
		list.setSelection(list.getCount() - 1);
		host.settle();
		// mOnScrollListener is private to AbsListView, so it is read by reflection. The two IDLE
		// calls happen before any settle, while the first page request is still pending.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		return host.settle();
	}

	/** How many requests the backend stand-in got whose URL holds each of these parts. */
	protected static int requests(String... parts) {
		// Counts URLs holding every part. With no parts, `all` stays true and every recorded
		// request counts. For example, requests("/lib/search", "pagecount=2") counts only page-2
		// searches.
		int n = 0;
		for (String url : Backend.requests()) {
			boolean all = true;
			for (String part : parts) all &= url.contains(part);
			if (all) n++;
		}
		return n;
	}

	/** The first shown text view under v with this text, trimmed. */
	protected static View find(View v, String label) {
		// A hidden view ends the search for its whole subtree, so labels in a closed menu or a
		// GONE panel are never found.
		if (v.getVisibility() != View.VISIBLE) return null;
		// Children are searched depth-first in child order, so the first match in layout order
		// wins. Null means no match.
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(label)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) return found;
			}
		}
		return null;
	}
}
