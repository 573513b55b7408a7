/*
 * Drives the account screens against the shared stub server. Helpers type into views, click and
 * then idle the main looper, read the message of the last alert dialog, and pop the next started
 * activity while checking its class. A move between screens is followed by opening the next
 * activity from the captured intent and feeding its result back with receiveResult. What the app
 * sent is checked by reading the server's users and last SMS.
 */
package com.oblemex.taximailinh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.oblemex.taximailinh.Harness;
import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.extend.RippleBackground;
import com.oblemex.taximailinh.model.User;
import com.oblemex.taximailinh.utils.CommonUtils;
import com.oblemex.taximailinh.utils.Env;
import com.oblemex.taximailinh.utils.WSUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import stub.TaxiStubServer;

/** The account jobs through the login, register/verify, info and password screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
	private TaxiStubServer server;

	@Before
	public void setUp() {
		// The server persists across tests, so every test uses its own phone numbers to keep
		// seeded users from colliding.
		server = Harness.start();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs work that the click posted, such as showing a dialog, before the test
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the CommonAlertDialog shown last. */
	private static String alert(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		// Dialogs are looked up by the "DlgTag" tag. If none is shown, dlg is null and the test
		// fails with an exception.
		DialogFragment dlg = (DialogFragment) a.getFragmentManager().findFragmentByTag("DlgTag");
		return ((TextView) dlg.getDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private static Intent next(Activity a, Class<?> type) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start.
		// If nothing was started, the next line throws.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String toastView() {
		// The toast uses a custom view, so its text is read from tv_toast rather than from the
		// toast's own text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	private static void logIn(Activity login, String phone, String password) {
		type(login, R.id.ett_user_phone, phone);
		type(login, R.id.ett_user_password, password);
		click(login, R.id.btn_login);
	}

	/** The verify screen the login screen opened, code checked against the server's SMS. */
	private Intent verifyIntent(Activity login, String phone) {
		Intent intent = next(login, AccountRegisterActivity.class);
		// Login opens the shared register screen with request code 4 for verification; the tests
		// below use 2 for register and 3 for reset.
		assertEquals(4, intent.getIntExtra("REQUEST_CODE", 0));
		// The SMS the server sent must carry the same code as the VERIFY_CODE extra, which the
		// verify screen accepts.
		assertEquals("Your verify code is " + intent.getStringExtra("VERIFY_CODE"), server.lastSms(phone));
		return intent;
	}

	@Test
	public void firstLoginAsksVerifyCode() {
		server.addUser("0902000001", "pw2", "Ann", "ann@example.com");
		AccountLoginActivity login = open(AccountLoginActivity.class, null);

		logIn(login, "0902000001", "bad");
		// A wrong password shows the server's alert and starts no activity.
		assertEquals("Wrong phone number or password", alert(login));
		assertNull(shadowOf(login).getNextStartedActivity());

		logIn(login, "0902000001", "pw2");
		Intent toVerify = verifyIntent(login, "0902000001");
		AccountRegisterActivity verify = open(AccountRegisterActivity.class, toVerify);
		type(verify, R.id.ett_verify_code, "0000");
		click(verify, R.id.btn_verify);
		assertEquals(verify.getString(R.string.invalid_verify_code), alert(verify));
		assertFalse(verify.isFinishing());

		type(verify, R.id.ett_verify_code, toVerify.getStringExtra("VERIFY_CODE"));
		click(verify, R.id.btn_verify);
		assertTrue(verify.isFinishing());
		// 100 is the success result these screens return; receiveResult passes it back to login,
		// which then stores the user and opens MainActivity.
		assertEquals(100, shadowOf(verify).getResultCode());
		shadowOf(login).receiveResult(toVerify, 100, shadowOf(verify).getResultIntent());

		User stored = Env.readUser(login);
		assertEquals("Ann", stored.getName());
		assertEquals("ann@example.com", stored.getEmail());
		next(login, MainActivity.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void storedUserLogsInBehindRipple() {
		Harness.signIn("0903000001");
		AccountLoginActivity login = open(AccountLoginActivity.class, null);

		// With a stored user, login shows the ripple layout instead of the form and logs in on its
		// own.
		assertTrue(login.findViewById(R.id.content) instanceof RippleBackground);
		assertNull(login.findViewById(R.id.ll_login));
		// The login reply arrives asynchronously, so the test waits until login finishes before
		// checking the next activity.
		Harness.idleUntil(login::isFinishing);
		next(login, MainActivity.class);
		assertEquals("Rider 0903000001", Env.readUser(login).getName());
	}

	@Test
	public void noServerReplyShowsTheLoginFormOnce() throws Exception {
		Harness.signIn("0903000002");
		List<Runnable> tasks = new ArrayList<>();
		// Queues AsyncTasks instead of running them, so the test decides when the automatic login
		// runs.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		Harness.serverDown();
		AccountLoginActivity login = open(AccountLoginActivity.class, null);
		// Runs the queued automatic login after HTTP has been cut.
		tasks.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// A failed login must not queue a second attempt; the form appears with one alert.
		assertTrue("login is not sent again", tasks.isEmpty());
		assertNotNull(login.findViewById(R.id.ll_login));
		assertEquals(login.getString(R.string.network_not_enabled), alert(login));
	}

	@Test
	public void registerThenLoginAndVerify() {
		// Seeded so the duplicate-phone check can be reached.
		server.addUser("0904000001", "x", "Taken", "");
		AccountLoginActivity login = open(AccountLoginActivity.class, null);
		click(login, R.id.btn_register);
		Intent toRegister = next(login, AccountRegisterActivity.class);
		assertEquals(2, toRegister.getIntExtra("REQUEST_CODE", 0));
		AccountRegisterActivity reg = open(AccountRegisterActivity.class, toRegister);

		// With only a password typed, local validation rejects the form before anything reaches
		// the server.
		type(reg, R.id.ett_user_password, "pw4");
		click(reg, R.id.btn_register);
		assertEquals(reg.getString(R.string.invalid_user_info), alert(reg));

		type(reg, R.id.ett_user_phone, "0904000001");
		type(reg, R.id.ett_user_password_confirm, "other");
		click(reg, R.id.btn_register);
		assertEquals(reg.getString(R.string.invalid_password_not_match), alert(reg));

		type(reg, R.id.ett_user_password_confirm, "pw4");
		click(reg, R.id.btn_register);
		// The duplicate comes from the server's reply, and the screen stays open.
		assertEquals("This phone number is already registered", alert(reg));
		assertFalse(reg.isFinishing());

		type(reg, R.id.ett_user_phone, "0904000002");
		type(reg, R.id.ett_user_name, "Bob");
		type(reg, R.id.ett_user_email, "bob@example.com");
		click(reg, R.id.btn_register);
		assertEquals(100, shadowOf(reg).getResultCode());
		Intent data = shadowOf(reg).getResultIntent();
		assertEquals("0904000002", data.getStringExtra("USER_PHONE_NO"));
		assertEquals("pw4", data.getStringExtra("USER_PASSWORD"));
		assertEquals("Bob", server.user("0904000002").get("name").getAsString());

		// Passing the register result back makes login sign in with the new phone and password; as
		// a first login, it asks for verification.
		shadowOf(login).receiveResult(toRegister, 100, data);
		shadowOf(Looper.getMainLooper()).idle();
		verifyIntent(login, "0904000002");
	}

	@Test
	public void resetPasswordThenLoginSkipsVerify() {
		server.addUser("0905000001", "forgotten", "Cy", "");
		AccountLoginActivity login = open(AccountLoginActivity.class, null);
		click(login, R.id.btn_password_forgot);
		Intent toReset = next(login, AccountRegisterActivity.class);
		assertEquals(3, toReset.getIntExtra("REQUEST_CODE", 0));
		AccountRegisterActivity reset = open(AccountRegisterActivity.class, toReset);

		type(reset, R.id.ett_user_phone, "0905999999");
		click(reset, R.id.btn_reset_password);
		// An unknown phone gets the server's message, and the screen stays open.
		assertEquals("This phone number is not registered", alert(reset));
		assertFalse(reset.isFinishing());

		type(reset, R.id.ett_user_phone, "0905000001");
		click(reset, R.id.btn_reset_password);
		assertEquals(100, shadowOf(reset).getResultCode());
		shadowOf(login).receiveResult(toReset, 100, shadowOf(reset).getResultIntent());
		assertEquals(login.getString(R.string.inform_password_reset), toastView());

		String sms = server.lastSms("0905000001");
		// The new password is read from the SMS after its fixed prefix. Logging in with it opens
		// MainActivity directly, without the verify step.
		assertTrue(sms, sms.startsWith("Your new password is "));
		logIn(login, "0905000001", sms.substring("Your new password is ".length()));
		next(login, MainActivity.class);
		assertEquals("Cy", Env.readUser(login).getName());
	}

	@Test
	public void noConnectionThenRetry() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Kept so it can be restored later to let the retry succeed.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the app treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		AccountLoginActivity login = open(AccountLoginActivity.class, null);
		Intent toError = next(login, ErrorConnectionActivity.class);
		assertTrue(login.isFinishing());

		ErrorConnectionActivity error = open(ErrorConnectionActivity.class, toError);
		// While still offline, a retry only shows a toast and starts nothing.
		click(error, R.id.btnRetry);
		assertEquals(error.getString(R.string.notify_network_errors), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(error).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(network);
		click(error, R.id.btnRetry);
		next(error, AccountLoginActivity.class);
		assertTrue(error.isFinishing());
	}

	@Test
	public void accountInfoSavedWithAvatar() {
		Harness.signIn("0908000001");
		AccountInfoActivity info = open(AccountInfoActivity.class, null);
		assertEquals("Rider 0908000001", ((TextView) info.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("0908000001", ((TextView) info.findViewById(R.id.tv_user_phone)).getText().toString());
		assertEquals("0908000001@example.com", ((TextView) info.findViewById(R.id.tv_user_email)).getText().toString());

		// chooseImage starts a chooser for result. The test answers it with a 40x30 PNG registered
		// at a content URI.
		info.chooseImage(info.findViewById(R.id.imv_user));
		Intent chooser = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(info.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(info).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));

		type(info, R.id.tv_user_name, "New Name");
		type(info, R.id.tv_user_email, "new@example.com");
		click(info, R.id.btn_save);
		assertEquals("New Name", Env.readUser(info).getName());
		assertEquals("new@example.com", server.user("0908000001").get("email").getAsString());
		assertEquals("New Name", server.user("0908000001").get("name").getAsString());
		// A non-empty avatar on the server shows the picture was uploaded along with the name and
		// email.
		assertFalse(server.user("0908000001").get("avatar").getAsString().isEmpty());
		next(info, MainActivity.class);
	}

	@Test
	public void logoutOpensLoginInNewTask() {
		Harness.signIn("0909000001");
		AccountInfoActivity info = open(AccountInfoActivity.class, null);
		click(info, R.id.btn_logout);
		assertNull(Env.readUser(info));
		Intent toLogin = next(info, AccountLoginActivity.class);
		// Both flags together start login in a fresh task.
		assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(info.isFinishing());
	}

	@Test
	public void changePassword() {
		Harness.signIn("0910000001");
		AccountChangePasswordActivity change = open(AccountChangePasswordActivity.class, null);
		type(change, R.id.edtOldPassword, "wrong");
		type(change, R.id.edtNewPassword, "new10");
		type(change, R.id.edtConfirmPassword, "new10");
		click(change, R.id.btnChangePassword);
		assertEquals(change.getString(R.string.notify_oldPassword_incorrect), ShadowToast.getTextOfLatestToast());
		// A wrong old password is rejected on the phone, and the server keeps the old value.
		assertEquals("secret", server.user("0910000001").get("password").getAsString());

		type(change, R.id.edtOldPassword, "secret");
		type(change, R.id.edtConfirmPassword, "new11");
		click(change, R.id.btnChangePassword);
		assertEquals(change.getString(R.string.notify_confirmPass_incorrect), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(change).getNextStartedActivity());
		assertFalse(CommonUtils.equals("secret", null));

		// the server refuses: changed elsewhere since this phone stored it
		server.user("0910000001").addProperty("password", "elsewhere");
		type(change, R.id.edtConfirmPassword, "new10");
		click(change, R.id.btnChangePassword);
		assertEquals(change.getString(R.string.notify_oldPassword_incorrect), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(change).getNextStartedActivity());
		assertFalse(change.isFinishing());
		// After a refusal, the screen stays and its progress dialog is dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With the server's password matching again, the change goes through and the screen moves
		// to login.
		server.user("0910000001").addProperty("password", "secret");
		click(change, R.id.btnChangePassword);
		assertEquals("new10", server.user("0910000001").get("password").getAsString());
		next(change, AccountLoginActivity.class);
		assertTrue(change.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pushIdSentAndReturnedAtLogin() {
		Harness.signIn("0911000001");
		AccountChangePasswordActivity change = open(AccountChangePasswordActivity.class, null);
		click(change, R.id.btnGenerateGcm);
		// The generated id is stored in the user and sent to the server; the next line checks its
		// fixed prefix.
		String regId = Env.readUser(change).getRegId();
		assertNotNull(regId);
		assertTrue(regId, regId.startsWith("YOUR_GCM_SENDER_ID:"));
		assertEquals(regId, server.user("0911000001").get("regId").getAsString());
		// A fresh login returns the id the server stored.
		assertEquals(regId, WSUtils.doLogin("0911000001", "secret").getRegId());
	}
}
