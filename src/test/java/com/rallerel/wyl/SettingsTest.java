/*
 * Drives the signed-in app through its settings and personal-info screens, and checks both what
 * the screens show and what the server holds afterwards. Each test reaches a screen through signIn
 * or settings() and acts on views with click, type and popup. The inherited host then settles the
 * looper before the test checks texts, toasts, drawables or the server's copy of the user.
 * Failures are set up with Backend.reset() or Backend.failing(...) just before the action they
 * should hit.
 */
package com.rallerel.wyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.common.util.UserUtils;
import com.rallerel.wyl.activity.AreaSignSettingActivity;
import com.rallerel.wyl.activity.FeedbackActivity;
import com.rallerel.wyl.activity.MainFragmentActivity;
import com.rallerel.wyl.activity.MentionSettingActivity;
import com.rallerel.wyl.activity.NicknameSettingActivity;
import com.rallerel.wyl.activity.PersonalInfoActivity;
import com.rallerel.wyl.activity.WelcomeActivity;
import com.rallerel.wyl.vo.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import backend.Backend;

public class SettingsTest extends JobTest {

	/** Signed in, the left menu's "设置" row. */
	private MainFragmentActivity settings() {
		MainFragmentActivity main = signIn();
		((ListView) main.findViewById(R.id.lvMenu)).getChildAt(2).findViewById(R.id.rlContainer).performClick();
		// settle runs the main looper until nothing has changed for 400 ms, so the settings
		// content is in place before callers look up its rows.
		host.settle();
		return main;
	}

	/** The user as the server now holds it: what the next start logs in with. */
	private UserInfo serverUser() {
		// Starting the welcome screen logs in again, as StartTest shows, so UserUtils then holds
		// the user from the server's answer.
		return UserUtils.getUser(start(WelcomeActivity.class));
	}

	private static View popup(int id) {
		// Only the latest popup window is searched, so once a second popup has opened, the first
		// one's views are out of reach here.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static int image(Activity screen, int id) {
		// The drawable's shadow reports the R.drawable id it was loaded from, which the switch
		// tests match against checkbox_on and checkbox_off.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void personalInfoShowsTheStoredUser() {
		Activity info = click(settings(), R.id.llPersonalinfoSetting);
		assertTrue(info instanceof PersonalInfoActivity);
		// These are the values the backend holds for the signed-in account; the area row joins
		// province and city with a slash.
		assertEquals("小鱼", text(info, R.id.tvNicknameContentPersonalinfo));
		assertEquals("湖南/长沙市", text(info, R.id.tvAreaContentPersonalinfo));
		assertEquals("射手座", text(info, R.id.tvConstellationContentPersonalinfo));
	}

	@Test
	public void aPickedHeadIconIsCroppedUploadedAndSet() {
		Activity info = click(settings(), R.id.llPersonalinfoSetting);
		click(info, R.id.ivTopPersonalinfo);
		popup(R.id.llPickOneHeadIconChange).performClick();
		host.settle();
		// Host.external keeps other apps' intents in order, and the crop request comes only after
		// the host has answered the pick with the media store's first photo.
		assertEquals(Intent.ACTION_PICK, host.external.get(0).getAction());
		assertEquals("com.android.camera.action.CROP", host.external.get(1).getAction());
		assertEquals("上传成功", toast());
		String avatar = UserUtils.getUser(info).getAvatar_h();
		// The avatar must be the URL the upload gave back, and a fresh log-in must return the same
		// value.
		assertTrue(avatar.contains("/upload/"));
		assertEquals(avatar, serverUser().getAvatar_h());
	}

	@Test
	public void aTakenHeadIconIsCroppedAndUploaded() {
		Activity info = click(settings(), R.id.llPersonalinfoSetting);
		click(info, R.id.ivTopPersonalinfo);
		popup(R.id.llTakeOneHeadIconChange).performClick();
		host.settle();
		// The host writes a photo into the intent's EXTRA_OUTPUT file and answers with an empty
		// intent, so the app must read the photo from the file it named.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.external.get(0).getAction());
		assertEquals("上传成功", toast());
		assertTrue(serverUser().getAvatar_h().contains("/upload/"));
	}

	@Test
	public void aNewNicknameShowsOnReturnAndOnTheHomePage() throws Exception {
		// Personal info is opened from the home page here, so the back press at the end returns to
		// the page whose nickname is checked.
		Activity info = click(signIn(), R.id.llInfoPersonalMain);
		Activity edit = click(info, R.id.llNicknamePersonalinfo);
		assertTrue(edit instanceof NicknameSettingActivity);
		type(edit, R.id.etNicknameSetting, "大鱼");
		// Getting info back shows that a successful save finishes the edit screen.
		assertEquals(info, click(edit, R.id.btRightToptitle));
		assertEquals("修改成功", toast());
		assertEquals("大鱼", text(info, R.id.tvNicknameContentPersonalinfo));
		Activity main = click(info, R.id.ivBackToptitle);
		Thread.sleep(1000); // the home page redraws 800 ms after its refresh
		host.settle();
		assertEquals("大鱼", text(main, R.id.tvNicknameChangeBgPersonalMain));
	}

	@Test
	public void anEmptyNicknameIsNotSent() {
		Activity edit = click(click(settings(), R.id.llPersonalinfoSetting), R.id.llNicknamePersonalinfo);
		type(edit, R.id.etNicknameSetting, "  ");
		// A nickname of spaces alone counts as empty, so the edit screen stays on top.
		assertEquals(edit, click(edit, R.id.btRightToptitle));
		assertEquals("小鱼", serverUser().getNickname());
	}

	@Test
	public void anAreaAndConstellationAreSavedAndShownOnReturn() {
		Activity info = click(settings(), R.id.llPersonalinfoSetting);
		Activity edit = click(info, R.id.llAreaPersonalinfo);
		assertTrue(edit instanceof AreaSignSettingActivity);
		// Positions are 0-based and also serve as item ids; the saved area below shows that
		// province 7 is 广东.
		click(edit, R.id.llAreaSetting);
		((ListView) popup(R.id.lvProvinceAreaPopup)).performItemClick(null, 7, 7);
		((ListView) popup(R.id.lvCityAreaPopup)).performItemClick(null, 15, 15);
		// Closed on back and opened again, the picker is back at the first province and the row shows it.
		View window = popup(R.id.lvProvinceAreaPopup).getRootView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		click(edit, R.id.llAreaSetting);
		assertEquals("北京/北京", text(edit, R.id.tvAreaSetting));
		((ListView) popup(R.id.lvCityAreaPopup)).performItemClick(null, 0, 0); // its only city, after city 15 of 广东
		// Picking city 0 leaves the row unchanged, which shows the city list was refilled for the
		// reopened province.
		assertEquals("北京/北京", text(edit, R.id.tvAreaSetting));
		((ListView) popup(R.id.lvProvinceAreaPopup)).performItemClick(null, 7, 7);
		((ListView) popup(R.id.lvCityAreaPopup)).performItemClick(null, 2, 2);
		click(edit, R.id.llConstellationSetting);
		View cancer = ((GridView) popup(R.id.gvConstellationPopup)).getChildAt(6);
		assertEquals("巨蟹座", ((TextView) cancer.findViewById(R.id.tvConstellation)).getText().toString());
		assertEquals(R.drawable.constellation_cancer_bg, shadowOf(cancer.findViewById(R.id.ivConstellation).getBackground()).getCreatedFromResId());
		((GridView) popup(R.id.gvConstellationPopup)).getChildAt(3).findViewById(R.id.ivConstellation).performClick();
		// Cell 3 was tapped before saving; the screen then shows 白羊座 while the server stores 4, so
		// the saved number is not the grid index.
		assertEquals(info, click(edit, R.id.btRightToptitle));
		assertEquals("修改成功", toast());
		// Province 7 with city 2 shows as 广东/深圳市, so the earlier city 15 pick was replaced.
		assertEquals("广东/深圳市", text(info, R.id.tvAreaContentPersonalinfo));
		assertEquals("白羊座", text(info, R.id.tvConstellationContentPersonalinfo));
		UserInfo user = serverUser();
		// Arrays.<Object>asList lets two strings and the boxed int 4 be compared in one list.
		assertEquals(Arrays.asList("广东", "深圳市", 4), Arrays.<Object>asList(user.getProvince(), user.getCity(), user.getConstellation()));
		// No edit-profile request may go over plain http.
		assertEquals(0, requests("http://", "/account/editprofile"));
	}

	@Test
	public void aProvinceAloneIsSavedWithItsFirstCity() {
		signIn();
		// The area screen is started straight after sign-in, not through personal info.
		Activity edit = start(AreaSignSettingActivity.class);
		click(edit, R.id.llAreaSetting);
		((ListView) popup(R.id.lvProvinceAreaPopup)).performItemClick(null, 7, 7);
		// Choosing province 7 alone fills in its first city, 广州市, and that pair is what gets
		// saved.
		assertEquals("广东/广州市", text(edit, R.id.tvAreaSetting));
		click(edit, R.id.btRightToptitle);
		assertEquals("广州市", serverUser().getCity());
	}

	@Test
	public void theSystemPushSwitchIsSentAndKept() {
		MainFragmentActivity main = settings();
		Activity mention = click(main, R.id.llMentionSetting);
		assertTrue(mention instanceof MentionSettingActivity);
		assertEquals(R.drawable.checkbox_on, image(mention, R.id.ivCheckBox));
		click(mention, R.id.rlOfficialMentionsetting);
		assertEquals("官方推荐关闭成功", toast());
		assertEquals(R.drawable.checkbox_off, image(mention, R.id.ivCheckBox));
		click(mention, R.id.ivBackToptitle);
		// Reopened from the home page, the switch still shows off, so its state is kept between
		// opens.
		assertEquals(R.drawable.checkbox_off, image(click(main, R.id.llMentionSetting), R.id.ivCheckBox));
		assertEquals(0, serverUser().getSystem_remind());
		assertEquals(0, requests("http://", "/remind/system"));
	}

	@Test
	public void aRefusedSwitchPutsTheCheckboxBack() {
		Activity mention = click(settings(), R.id.llMentionSetting);
		// The reset comes after the screen has opened, so the switch request that follows is
		// refused and the checkbox must go back to on.
		Backend.reset();
		click(mention, R.id.rlOfficialMentionsetting);
		assertEquals("提交操作失败", toast());
		assertEquals(R.drawable.checkbox_on, image(mention, R.id.ivCheckBox));
	}

	@Test
	public void feedbackIsRefusedEmptyAndSentWithText() {
		Activity feedback = click(settings(), R.id.llFeedbackSetting);
		assertTrue(feedback instanceof FeedbackActivity);
		click(feedback, R.id.tvDoneFeedback);
		assertEquals("请输入您的意见或建议再点击提交", toast());
		assertEquals(Collections.emptyList(), Backend.feedback());
		type(feedback, R.id.etContentFeedback, "希望多些综艺");
		// failing(503) makes the backend answer with that status, which the app shows as 网络不给力;
		// failing(0) restores normal answers.
		Backend.failing(503);
		click(feedback, R.id.tvDoneFeedback);
		assertEquals("网络不给力", toast());
		Backend.failing(0);
		click(feedback, R.id.tvDoneFeedback); // a failed submission may be tried again
		assertEquals("提交意见反馈成功", toast());
		// Exactly one text is stored, so the 503 attempt left nothing behind.
		assertEquals(Arrays.asList("希望多些综艺"), Backend.feedback());
		assertEquals(0, requests("http://", "/suggest/put"));
	}

	@Test
	public void aPushedMessageIsNotifiedAndItsTapOpensTheApp() throws Exception {
		signIn();
		Context app = RuntimeEnvironment.getApplication();
		// The broadcast carries the push SDK's message action with a JSON payload in
		// message_string, and its title becomes the notification text.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "{\"title\":\"新剧今晚开播\"}"));
		host.settle();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("新剧今晚开播", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		n.contentIntent.send();
		assertTrue(host.settle() instanceof MainFragmentActivity);
		// The tap goes through the welcome screen: it is the screen reached just before the home
		// page, and it carries EXTRAREDIRECT set to REDIRECTMAIN.
		Activity welcome = host.reached.get(host.reached.size() - 2);
		assertEquals("REDIRECTMAIN", welcome.getIntent().getStringExtra("EXTRAREDIRECT"));
	}
}
