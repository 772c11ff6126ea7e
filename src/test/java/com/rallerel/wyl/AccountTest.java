/*
 * Robolectric tests that walk the account screens end to end: register, activate, find password,
 * fill in the profile and pick recommendations. Each test reaches a screen through JobTest
 * helpers, types into fields and clicks, then checks the toast, the activity that comes next and
 * what a fresh log-in opens afterwards. Backend supplies the SMS code for a number and can be made
 * to fail, and host drives the activities, with settle returning the one in front.
 */
package com.rallerel.wyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rallerel.common.util.UserUtils;
import com.rallerel.wyl.activity.ActivateActivity;
import com.rallerel.wyl.activity.FillInfoActivity;
import com.rallerel.wyl.activity.LoginActivity;
import com.rallerel.wyl.activity.MainFragmentActivity;
import com.rallerel.wyl.activity.RecommendActivity;
import com.rallerel.wyl.activity.RegisterActivity;
import com.rallerel.wyl.activity.TipsActivity;
import com.rallerel.wyl.fragment.AttentStarsListFragment;
import com.rallerel.wyl.vo.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import host.Host;

public class AccountTest extends JobTest {
	/**
	 * A number these tests treat as unregistered: registering it succeeds, and find password
	 * answers that the user doesn't exist.
	 */
	static final String NEW = "13900000009";

	@Test
	public void registerCreatesTheAccountAndOpensTheProfile() {
		Activity reg = click(toLogin(), R.id.tvRegisterLogin);
		type(reg, R.id.etPhoneRegister, NEW);
		type(reg, R.id.etPwdRegister, "abc123");
		click(reg, R.id.tvCodeSendRegister);
		assertEquals(string(R.string.common_codesend_ok), toast());
		// After the send, the button shows a countdown number below 50, which proves the timer
		// started.
		assertTrue(Integer.parseInt(text(reg, R.id.tvCodeSendRegister)) < 50);
		type(reg, R.id.etCodeRegister, Backend.smsCode(NEW));
		// click returns the activity in front after the click, so the instanceof check shows where
		// the flow went.
		assertTrue(click(reg, R.id.tvNextStepRegister) instanceof FillInfoActivity);
		// A fresh log-in with the new account opens the profile form again, because the profile
		// isn't filled in yet.
		assertTrue(relogin(NEW, "abc123") instanceof FillInfoActivity);
		assertEquals(0, requests("http://", "/account/")); // the number, code and ticket go over https
	}

	@Test
	public void registerChecksNumberPasswordAndCode() {
		// The checks run in order, each blocking the next step with its own toast: the number,
		// which here has ten digits, one short of NEW; then the empty password; then the missing
		// code.
		Activity reg = click(toLogin(), R.id.tvRegisterLogin);
		type(reg, R.id.etPhoneRegister, "1390000000");
		click(reg, R.id.tvNextStepRegister);
		assertEquals(string(R.string.phonenumber_invalid_register), toast());
		type(reg, R.id.etPhoneRegister, NEW);
		click(reg, R.id.tvNextStepRegister);
		assertEquals(string(R.string.pwd_hint_login), toast());
		type(reg, R.id.etPwdRegister, "abc123");
		click(reg, R.id.tvNextStepRegister);
		assertEquals(string(R.string.code_invalid_register), toast());
		click(reg, R.id.tvCodeSendRegister);
		type(reg, R.id.etCodeRegister, wrong(Backend.smsCode(NEW)));
		// The wrong code is refused, so the screen stays on RegisterActivity and the toast carries
		// the error.
		assertTrue(click(reg, R.id.tvNextStepRegister) instanceof RegisterActivity);
		assertEquals("验证码错误", toast());
	}

	@Test
	public void activationSendsTheCodeThenActivates() {
		// Logging in with the inactive account opens the activation screen, which is used below as
		// the ActivateActivity.
		Activity act = login(INACTIVE, PWD);
		type(act, R.id.etPhoneActivate, INACTIVE);
		// Sending the code keeps the user on ActivateActivity.
		assertTrue(click(act, R.id.tvCodeSendActivate) instanceof ActivateActivity);
		type(act, R.id.etCodeActivate, wrong(Backend.smsCode(INACTIVE)));
		click(act, R.id.tvNextStepActivate);
		assertEquals("验证码错误", toast());
		type(act, R.id.etCodeActivate, Backend.smsCode(INACTIVE));
		assertTrue(click(act, R.id.tvNextStepActivate) instanceof FillInfoActivity);
		assertTrue(relogin(INACTIVE, PWD) instanceof FillInfoActivity);
	}

	@Test
	public void findPasswordSetsANewPassword() {
		// The mismatch between the new and the repeated password is caught before the reset is
		// sent; after the reset the old password fails and the new one reaches TipsActivity.
		Activity find = click(toLogin(), R.id.tvFindPwdLogin);
		type(find, R.id.etPhoneFindpwd, USER);
		click(find, R.id.tvCodeSendFindpwd);
		type(find, R.id.etCodeFindpwd, Backend.smsCode(USER));
		type(find, R.id.etPwdChangepwd, "654321");
		type(find, R.id.etPwdRepeatChangepwd, "654320");
		click(find, R.id.tvNextStepFindpwd);
		assertEquals(string(R.string.pwd_notequal_register), toast());
		type(find, R.id.etPwdRepeatChangepwd, "654321");
		assertTrue(click(find, R.id.tvNextStepFindpwd) instanceof LoginActivity);
		assertEquals("密码重置成功", toast());
		// The old password no longer works, and the toast carries the server's message.
		relogin(USER, PWD);
		assertEquals("密码错误", toast());
		assertTrue(relogin(USER, "654321") instanceof TipsActivity);
	}

	@Test
	public void findPasswordNeedsAKnownAccountAndTheCode() {
		// NEW has no account, so sending the code is refused; with USER but no code typed, the
		// next step is refused with the code toast.
		Activity find = click(toLogin(), R.id.tvFindPwdLogin);
		type(find, R.id.etPhoneFindpwd, NEW);
		click(find, R.id.tvCodeSendFindpwd);
		assertEquals("用户不存在", toast());
		type(find, R.id.etPhoneFindpwd, USER);
		click(find, R.id.tvNextStepFindpwd);
		assertEquals(string(R.string.code_invalid_register), toast());
	}

	@Test
	public void profileWithGalleryIconAndAreaOpensRecommendations() {
		Activity fill = login(UNFILLED, PWD);
		// Done is refused first for the missing icon and then for the missing nickname, so the
		// icon is uploaded between the two tries.
		click(fill, R.id.tvDoneFillinfo);
		assertEquals("请上传用户头像!", toast());
		headIcon(fill, R.id.llPickOneHeadIconChange);
		assertEquals("上传成功", toast());
		click(fill, R.id.tvDoneFillinfo);
		assertEquals("请输入用户昵称!", toast());
		click(fill, R.id.llAreaFillinfo);
		View area = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Positions in the province and city lists; the row text asserted next shows which entries
		// they are.
		pick(area, R.id.lvProvinceAreaPopup, 11);
		pick(area, R.id.lvCityAreaPopup, 1);
		assertEquals("河北/唐山市", text(fill, R.id.tvAreaContentFillinfo));
		// Closed with back, the picker opens again at the first province and its first city, and the row shows the area saved.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// The second tap must show a new popup, not the first one shown again.
		click(fill, R.id.llAreaFillinfo);
		PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(again.isShowing() && again.getContentView() != area);
		assertEquals("北京/北京", text(fill, R.id.tvAreaContentFillinfo));
		pick(again.getContentView(), R.id.lvCityAreaPopup, 0); // the only city there, after city 1 of 河北
		assertEquals("北京/北京", text(fill, R.id.tvAreaContentFillinfo));
		again.dismiss();
		type(fill, R.id.etNicknameContentFillinfo, "新人");
		assertTrue(click(fill, R.id.tvDoneFillinfo) instanceof RecommendActivity);
		// The saved profile is read back through UserUtils after a new log-in, so it checks what
		// was stored rather than what the form shows.
		UserInfo user = UserUtils.getUser(relogin(UNFILLED, PWD));
		assertEquals("新人 北京 北京", user.getNickname() + " " + user.getProvince() + " " + user.getCity());
		// The large avatar URL must point into the upload path.
		assertTrue(user.getAvatar_h().contains("/upload/"));
	}

	@Test
	public void profileIconFromTheCamera() {
		Activity fill = login(UNFILLED, PWD);
		// The same upload as the gallery test, taken through the camera entry.
		headIcon(fill, R.id.llTakeOneHeadIconChange);
		assertEquals("上传成功", toast());
	}

	@Test
	public void recommendationsFollowThePickedOnes() {
		login(UNFILLED, PWD);
		// Backend answers 503 while RecommendActivity loads, so the first screen has no
		// recommendations; failing(0) then turns the failures off again.
		Backend.failing(503);
		Activity rec = start(RecommendActivity.class);
		click(rec, R.id.ivStarPicLeft); // no recommendations came: nothing to pick
		Backend.failing(0);
		click(rec, R.id.llRefreshRecommend);
		// The name of the left item in the refreshed group; it is picked and then dropped by the
		// next refresh.
		String dropped = text(rec, R.id.tvStarNameLeft);
		assertTrue(dropped.length() > 0 && text(rec, R.id.tvOtherNameLeft).length() > 0);
		click(rec, R.id.ivStarPicLeft);
		// Picking an item hides the overlay behind its picture.
		assertEquals(View.INVISIBLE, rec.findViewById(R.id.ivStarPicLeftBg).getVisibility());
		click(rec, R.id.ivStarPicCenter);
		click(rec, R.id.ivStarPicRight);
		// 换一组: a new group, every one of it picked.
		click(rec, R.id.llRefreshRecommend);
		// After the refresh the left overlay shows again, so picks don't carry over into the new
		// group; the center name is kept to look for later.
		String kept = text(rec, R.id.tvStarNameCenter);
		assertEquals(View.VISIBLE, rec.findViewById(R.id.ivStarPicLeftBg).getVisibility());
		// Goes on through the redirect and then the tips screen to the main activity.
		MainFragmentActivity main = (MainFragmentActivity) click(click(rec, R.id.llRedirectRecommend), R.id.ivTipsPersonalMain);
		main.switchContent(new AttentStarsListFragment());
		String seen = Host.texts(host.settle().getWindow().getDecorView());
		// The followed list must contain kept and must not contain dropped; on failure the message
		// shows all the text that was seen.
		assertTrue(seen, seen.contains(kept) && !seen.contains(dropped));
	}

	/** Opens the head icon menu and takes the given way to a new icon; the host answers as gallery, camera and crop. */
	private void headIcon(Activity fill, int way) {
		// Tapping the top image opens the head icon popup; way is the row to take in it.
		click(fill, R.id.ivTopFillinfo);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(way).performClick();
		// settle lets the host answer the gallery, camera and crop requests and lets the upload
		// finish.
		host.settle();
	}

	private void pick(View popup, int list, int position) {
		((ListView) popup.findViewById(list)).performItemClick(null, position, position);
		// performItemClick with a null view still reaches the list's item listener; settle then
		// lets the popup and the row update.
		host.settle();
	}

	/** Logs in again, from the log-in screen the app shows after a log-out. */
	private Activity relogin(String account, String password) {
		// Starts LoginActivity directly rather than logging out first.
		Activity login = start(LoginActivity.class);
		type(login, R.id.etAccountLogin, account);
		type(login, R.id.etPwdLogin, password);
		return click(login, R.id.tvLoginLogin);
	}

	private static String wrong(String code) {
		// Any code other than the real one will do; switching on 000000 makes sure the result
		// always differs.
		return code.equals("000000") ? "000001" : "000000";
	}
}
