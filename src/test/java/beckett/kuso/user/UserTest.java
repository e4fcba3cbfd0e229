package beckett.kuso.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import beckett.kuso.R;
import beckett.kuso.TestSupport;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.mine.MineActivity;
import beckett.kuso.mine.MineTest;

import kusoserver.KusoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

	private final KusoServer server = TestSupport.server();
	private final PreferencesManager prefs = new PreferencesManager(RuntimeEnvironment.getApplication());

	private static UserLoginActivity login() {
		MineActivity mine = MineTest.mineTab();
		mine.findViewById(R.id.mine_user).performClick();
		return TestSupport.follow(mine, UserLoginActivity.class);
	}

	/** A user on the server, logged in on the phone; the user detail screen opened from the mine tab. */
	private UserDetailActivity detail(KusoServer.User user) {
		prefs.saveUserId(user.id);
		prefs.saveUserNickName(user.nickName);
		MineActivity mine = MineTest.mineTab();
		assertEquals(user.nickName, ((TextView) mine.findViewById(R.id.mine_user)).getText().toString());
		mine.findViewById(R.id.mine_user).performClick();
		return TestSupport.follow(mine, UserDetailActivity.class);
	}

	private KusoServer.User newUser(String password, String nickName) {
		return server.addUser(newEmail(), password, nickName);
	}

	private static String newEmail() {
		return "u" + System.nanoTime() + "@example.com";
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void waitForToast(final String text) {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerFromLoginSavesNewUserAndCloses() {
		UserLoginActivity login = login();
		click(login, R.id.common_top_right_button);
		assertTrue(login.isFinishing());
		UserRegisterActivity register = TestSupport.follow(login, UserRegisterActivity.class);
		String email = newEmail();
		type(register, R.id.register_email, email);
		type(register, R.id.register_password, "secret");
		click(register, R.id.register_submit);
		TestSupport.waitFor(register::isFinishing);
		KusoServer.User user = server.user(prefs.getUserId());
		assertEquals(email, user.email);
		assertEquals(user.nickName, prefs.getUserNickName());
		assertEquals(register.getString(R.string.registration_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerSendsNothingEmptyAndRejectsBadEmailShortPasswordAndTakenEmail() {
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		click(register, R.id.register_submit);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getTextOfLatestToast());

		type(register, R.id.register_email, "not-an-email");
		type(register, R.id.register_password, "secret");
		click(register, R.id.register_submit);
		assertEquals(register.getString(R.string.is_not_email), ShadowToast.getTextOfLatestToast());

		type(register, R.id.register_email, newEmail());
		type(register, R.id.register_password, "abc");
		click(register, R.id.register_submit);
		assertEquals(register.getString(R.string.password_short), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		type(register, R.id.register_email, newUser("pass", "taken").email);
		type(register, R.id.register_password, "abcd");
		click(register, R.id.register_submit);
		waitForToast(register.getString(R.string.mailbox_exists));
		assertFalse(register.isFinishing());
		assertEquals(-1, prefs.getUserId());
	}

	@Test
	public void loginRejectsWrongPasswordSavesRightOne() {
		KusoServer.User user = newUser("right", "Nick");
		UserLoginActivity login = login();
		type(login, R.id.login_email, user.email);
		type(login, R.id.login_password, "wrong");
		click(login, R.id.login_submit);
		waitForToast(login.getString(R.string.login_failed));
		assertFalse(login.isFinishing());
		assertEquals(-1, prefs.getUserId());

		type(login, R.id.login_password, "right");
		click(login, R.id.login_submit);
		TestSupport.waitFor(login::isFinishing);
		assertEquals(user.id, prefs.getUserId());
		assertEquals("Nick", prefs.getUserNickName());
	}

	@Test
	public void loginSendsNothingWithoutPasswordAndReportsServerDown() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.login_email, "a@example.com");
		click(login, R.id.login_submit);
		assertNull(ShadowDialog.getLatestDialog());

		type(login, R.id.login_password, "pass");
		server.stop();
		try {
			click(login, R.id.login_submit);
			waitForToast(login.getString(R.string.login_error));
		} finally {
			server.restart();
		}
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgetPasswordShowsResultAndCountsResendDown() {
		KusoServer.User user = newUser("pass", "forgot");
		UserLoginActivity login = login();
		click(login, R.id.login_forgetpwd);
		ActivityController<UserForgetPswActivity> controller = TestSupport.open(login, UserForgetPswActivity.class);
		try {
			UserForgetPswActivity forget = controller.get();
			final Button button = (Button) forget.findViewById(R.id.password_find_submit);
			type(forget, R.id.password_find_email, user.email);
			button.performClick();
			TestSupport.waitFor(() -> "重新发送 59".equals(button.getText().toString()));
			assertEquals(View.VISIBLE, forget.findViewById(R.id.password_find_result).getVisibility());
			assertFalse(button.isClickable());
			controller.pause().stop().restart().resume();
			TestSupport.waitFor(() -> "重新发送 57".equals(button.getText().toString()));
		} finally {
			controller.pause().stop(); // ends the countdown
		}
	}

	@Test
	public void forgetPasswordChecksEmptyFormatUnknownEmailAndServerDown() {
		UserForgetPswActivity forget = Robolectric.buildActivity(UserForgetPswActivity.class).setup().get();
		click(forget, R.id.password_find_submit);
		assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.password_find_email, "nobody");
		click(forget, R.id.password_find_submit);
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.password_find_email, newEmail());
		click(forget, R.id.password_find_submit);
		waitForToast("邮箱未注册");
		server.stop();
		try {
			click(forget, R.id.password_find_submit);
			waitForToast("发送错误");
		} finally {
			server.restart();
		}
		assertEquals(View.GONE, forget.findViewById(R.id.password_find_result).getVisibility());
	}

	@Test
	public void userDetailShowsNicknameAndQuitLogsOut() {
		UserDetailActivity detail = detail(newUser("pass", "Detail"));
		assertEquals("Detail", ((TextView) detail.findViewById(R.id.user_detail_nickname)).getText().toString());
		click(detail, R.id.user_detail_quit);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗？", ((TextView) ask.findViewById(R.id.dialog_text1)).getText().toString());
		ask.findViewById(R.id.dialog_text2).performClick();
		assertFalse(ask.isShowing());
		assertFalse(detail.isFinishing());

		click(detail, R.id.user_detail_quit);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text3).performClick();
		assertEquals(-1, prefs.getUserId());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void editNicknameIgnoresEmptyClearsAndSavesNewName() {
		KusoServer.User user = newUser("pass", "Old");
		UserDetailActivity detail = detail(user);
		click(detail, R.id.user_detail_nickName_layout);
		UserNickNameEditActivity edit = TestSupport.follow(detail, UserNickNameEditActivity.class);
		EditText field = (EditText) edit.findViewById(R.id.user_nickname_edit);
		assertEquals("Old", field.getText().toString());
		click(edit, R.id.user_nickname_edit_delete_layout);
		assertEquals("", field.getText().toString());
		click(edit, R.id.common_top_right_button);
		assertNull(ShadowDialog.getLatestDialog());

		field.setText("新名字");
		click(edit, R.id.common_top_right_button);
		TestSupport.waitFor(edit::isFinishing);
		assertEquals("新名字", prefs.getUserNickName());
		assertEquals("新名字", server.user(user.id).nickName);
	}

	@Test
	public void changePasswordChecksLengthAndSameThenSends() {
		KusoServer.User user = newUser("pass", "Pw");
		UserDetailActivity detail = detail(user);
		click(detail, R.id.user_detail_change_password);
		UserPasswordEditActivity edit = TestSupport.follow(detail, UserPasswordEditActivity.class);
		type(edit, R.id.password_edit_p1, "abc");
		type(edit, R.id.password_edit_p2, "abc");
		click(edit, R.id.common_top_right_button);
		assertEquals(edit.getString(R.string.password_too_short), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.password_edit_p1, "abcd");
		type(edit, R.id.password_edit_p2, "abce");
		click(edit, R.id.common_top_right_button);
		assertEquals(edit.getString(R.string.password_not_same), ShadowToast.getTextOfLatestToast());
		assertEquals("pass", server.user(user.id).password);

		type(edit, R.id.password_edit_p2, "abcd");
		click(edit, R.id.common_top_right_button);
		TestSupport.waitFor(edit::isFinishing);
		assertEquals("abcd", server.user(user.id).password);
		assertEquals(edit.getString(R.string.edit_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editsForUserUnknownToServerFailAndStay() {
		prefs.saveUserId(987654);
		prefs.saveUserNickName("Ghost");
		UserNickNameEditActivity nick = Robolectric.buildActivity(UserNickNameEditActivity.class).setup().get();
		type(nick, R.id.user_nickname_edit, "Other");
		click(nick, R.id.common_top_right_button);
		waitForToast(nick.getString(R.string.edit_failed));
		assertFalse(nick.isFinishing());
		assertEquals("Ghost", prefs.getUserNickName());

		ShadowToast.reset();
		UserPasswordEditActivity pw = Robolectric.buildActivity(UserPasswordEditActivity.class).setup().get();
		type(pw, R.id.password_edit_p1, "abcd");
		type(pw, R.id.password_edit_p2, "abcd");
		click(pw, R.id.common_top_right_button);
		waitForToast(pw.getString(R.string.edit_failed));
		assertFalse(pw.isFinishing());
	}
}
