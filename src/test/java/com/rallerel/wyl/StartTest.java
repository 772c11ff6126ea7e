/*
 * Checks the app's start and log-in paths: the guide on a first start, the log-in form's field
 * checks and the server's answers, and which screen each kind of account reaches. It also covers
 * automatic log-in on the next start, the main screen's two side menus and the quit dialog on
 * back. USER, PWD, INACTIVE and UNFILLED come from JobTest, and the signed-in user is read through
 * UserUtils.
 */
package com.rallerel.wyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.rallerel.common.util.UserUtils;
import com.rallerel.wyl.activity.ActivateActivity;
import com.rallerel.wyl.activity.FillInfoActivity;
import com.rallerel.wyl.activity.GuideActivity;
import com.rallerel.wyl.activity.LoginActivity;
import com.rallerel.wyl.activity.MainFragmentActivity;
import com.rallerel.wyl.activity.TipsActivity;
import com.rallerel.wyl.activity.WelcomeActivity;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

public class StartTest extends JobTest {

	@Test
	public void firstStartShowsTheGuideThenLogin() {
		Activity guide = start(WelcomeActivity.class);
		assertTrue(guide instanceof GuideActivity);
		// The register button stays hidden until the pager reaches index 3, its fourth page.
		assertEquals(View.INVISIBLE, guide.findViewById(R.id.rlRegisterGuide).getVisibility());
		((ViewPager) guide.findViewById(R.id.vpGuidePager)).setCurrentItem(3);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.rlRegisterGuide).getVisibility());
		assertTrue(click(guide, R.id.rlRegisterGuide) instanceof LoginActivity);
	}

	@Test
	public void loginChecksItsFields() {
		Activity login = toLogin();
		click(login, R.id.tvLoginLogin);
		// With both fields empty the account is checked first; the password hint appears only once
		// an account has been typed.
		assertEquals(string(R.string.account_hint_login), toast());
		type(login, R.id.etAccountLogin, USER);
		click(login, R.id.tvLoginLogin);
		assertEquals(string(R.string.pwd_hint_login), toast());
	}

	@Test
	public void wrongPasswordGivesTheServersMessage() {
		Activity screen = login(USER, "wrong");
		assertTrue(screen instanceof LoginActivity);
		assertEquals("密码错误", toast());
	}

	@Test
	public void rightPasswordStoresTheUserAndOpensTheMainScreen() {
		Activity main = login(USER, PWD);
		// A good log-in lands on TipsActivity first, and tapping its tip leads on to the main
		// screen.
		assertTrue(main instanceof TipsActivity);
		assertTrue(click(main, R.id.ivTipsPersonalMain) instanceof MainFragmentActivity);
		assertEquals(USER, UserUtils.getUser(main).getAccount());
		assertEquals("小鱼", UserUtils.getUser(main).getNickname());
		assertEquals(0, requests("http://", "/account/")); // the key and the log-in go over https
	}

	@Test
	public void anAccountNotActivatedOpensActivation() {
		assertTrue(login(INACTIVE, PWD) instanceof ActivateActivity);
	}

	@Test
	public void anAccountWithoutAProfileOpensTheProfile() {
		assertTrue(login(UNFILLED, PWD) instanceof FillInfoActivity);
	}

	@Test
	public void nextStartLogsInWithTheStoredAccount() {
		signIn();
		assertTrue(start(WelcomeActivity.class) instanceof MainFragmentActivity);
		// There are two https log-ins: one from signIn and one when the restart logs in with the
		// stored account.
		assertEquals(2, requests("https://", "/account/login"));
		assertEquals(0, requests("http://", "/account/"));
	}

	@Test
	public void failedAutoLoginOpensLogin() {
		Activity main = signIn();
		// Changing the password stored under EXTRAPASSWORD in the USERDATA preferences makes the
		// automatic log-in fail.
		main.getSharedPreferences("USERDATA", Context.MODE_PRIVATE).edit().putString("EXTRAPASSWORD", "changed").commit();
		assertTrue(start(WelcomeActivity.class) instanceof LoginActivity);
	}

	@Test
	public void mainScreenMenusOpenAndClose() {
		MainFragmentActivity main = signIn();
		SlidingMenu menu = main.getSlidingMenu();
		assertTrue(Host.texts(main.getWindow().getDecorView()).contains("小鱼"));
		main.toggle();
		// toggle opens only the left menu; the secondary menu is opened on its own, and
		// showContent closes either one.
		assertTrue(menu.isMenuShowing() && !menu.isSecondaryMenuShowing());
		main.showContent();
		menu.showSecondaryMenu();
		assertTrue(menu.isSecondaryMenuShowing());
		menu.showContent();
		assertTrue(!menu.isMenuShowing());
	}

	@Test
	public void backAsksToQuitAndConfirmingClosesTheApp() {
		Activity login = toLogin();
		// onKeyDown is called directly rather than dispatched, so only the activity's own back
		// handling runs.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains(string(R.string.dialog_sure_quit)));
		dialog.findViewById(R.id.btnConfirm).performClick();
		// Nothing settles afterwards, so the quit is judged by the log-in screen finishing right
		// after Confirm.
		assertTrue(login.isFinishing());
	}
}
