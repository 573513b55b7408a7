/*
 * Robolectric tests of the payment screens against the stub server that Harness.start brings up
 * before every test. Each test signs in a phone number and sometimes stores a card by posting
 * straight to the gateway. It then builds PaymentListActivity and drives it with list taps and
 * deletePayment calls. The checks cover toasts, dialogs, Env state and the intents that were
 * started. openList must run before tap or assertStarted, since it sets the screen and list fields
 * they read.
 */
package com.oblemex.taximailinh.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.oblemex.taximailinh.Harness;
import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.utils.Env;
import com.oblemex.taximailinh.utils.WSUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The payment list and deleting a card, adding a card, card or cash for the ride. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private static final String GATEWAY = "http://api.example:8080/TaxiOperation/rest/MobileWS/integrate/napas/";
	/**
	 * Set by openList; tap and the select-mode checks read them.
	 */
	private PaymentListActivity screen;
	private ListView list;

	@Before
	public void setUp() {
		Harness.start();
	}

	/** The card form's submit, as the gateway page posts it; returns the stored token. */
	private static String addCard(String phone) throws Exception {
		// Posts the form body to gen/token/user/<phone>/card_scheme/CreditCard on the gateway,
		// then reads the stored token back through WSUtils.getInfoVisaCard.
		HttpURLConnection c = (HttpURLConnection) new URL(GATEWAY + "gen/token/user/" + phone + "/card_scheme/CreditCard").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("cardNumber=4111222233334444".getBytes("UTF-8"));
		}
		// Failing here stops the test before it reads back a token that was never stored.
		assertEquals(200, c.getResponseCode());
		return WSUtils.getValueFromJson(WSUtils.getInfoVisaCard(phone));
	}

	private ListAdapter openList() {
		screen = Robolectric.buildActivity(PaymentListActivity.class).setup().get();
		list = screen.findViewById(R.id.list_view_payment_avaiable);
		// The adapter is filled by a background request, so the list has none right after setup.
		Harness.idleUntil(() -> list.getAdapter() != null);
		return list.getAdapter();
	}

	private void tap(int pos) {
		// Builds a fresh row view for the click, with pos as both position and id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	private static Intent assertStarted(Activity a, Class<?> cls) {
		// Robolectric removes the intent from its queue here, so each call returns the next
		// started activity.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void cardIsListedMaskedAndDeleted() throws Exception {
		Harness.signIn("0912000016");
		addCard("0912000016");
		ListAdapter rows = openList();
		// Two rows, the card first and cash last. The card number 4111222233334444 keeps its first
		// and last four digits and hides the middle eight.
		assertEquals(2, rows.getCount());
		assertEquals("4111********4444", rows.getItem(0));
		String cash = screen.getString(R.string.cash_payment);
		assertEquals(cash, rows.getItem(1));

		// With no row selected, deletePayment only shows a toast.
		screen.deletePayment(null);
		assertEquals(screen.getString(R.string.selected_payment_empty), ShadowToast.getTextOfLatestToast());
		// The cash row can be selected but not deleted.
		tap(1);
		screen.deletePayment(null);
		assertEquals(screen.getString(R.string.alert_cannot_delete), ShadowToast.getTextOfLatestToast());

		// Deleting the card row asks for confirmation first, and nothing is removed until the
		// positive button is pressed.
		tap(0);
		screen.deletePayment(null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.inform_confirm_delete), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete runs in the background, so the test waits for the list to shrink to the cash
		// row alone.
		Harness.idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(cash, list.getAdapter().getItem(0));
		// The server no longer holds a card for this phone, and the token read back is empty.
		assertEquals("", WSUtils.getValueFromJson(WSUtils.getInfoVisaCard("0912000016")));
	}

	@Test
	public void addListOpensTheFormWithTheAppsAction() {
		Harness.signIn("0912000017");
		PaymentListAddActivity add = Robolectric.buildActivity(PaymentListAddActivity.class).setup().get();
		ListView types = add.findViewById(R.id.listView_add_payment_method);
		// The payment types in list order. The loop leaves open holding the intent for the last
		// one, OtherCard, which then opens the form.
		String[] expected = {"CreditCard", "AtmCard", "OtherCard"};
		Intent open = null;
		for (int i = 0; i < 3; i++) {
			types.performItemClick(types.getAdapter().getView(i, null, types), i, i);
			open = shadowOf(add).getNextStartedActivity();
			assertEquals(PaymentFormActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(expected[i], open.getStringExtra("type_card"));
		}

		PaymentFormActivity form = Robolectric.buildActivity(PaymentFormActivity.class, open).setup().get();
		WebView web = form.findViewById(R.id.webview);
		// The form builds its page asynchronously before loading it into the WebView.
		Harness.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The page's form action must be the URL that WSUtils.getActionFormPayment gives for this
		// phone and card type.
		assertTrue(html, html.contains("action=\"" + WSUtils.getActionFormPayment("0912000017", "OtherCard") + "\""));
		assertFalse(html.contains("<merchant-defined>"));
	}

	@Test
	public void selectModeWritesTheCardOrCashForTheRide() throws Exception {
		Harness.signIn("0912000018");
		String token = addCard("0912000018");
		assertTrue(token.startsWith("4111") && token.endsWith("4444"));
		// In select mode, a tap stores the chosen payment for the ride and returns to
		// MainActivity, where the delete mode would only select the row.
		Env.actionSelectPayment = "true";
		openList();
		tap(0);
		assertEquals(token, Env.readToken());
		assertEquals(token, assertStarted(screen, MainActivity.class).getStringExtra("token"));
		tap(1);
		// Choosing cash stores an empty token and passes an empty token extra.
		assertEquals("", Env.readToken());
		assertEquals("", assertStarted(screen, MainActivity.class).getStringExtra("token"));
	}

	@Test
	public void noServerReplyListsCashAndLeavesNoWaitingDialog() throws Exception {
		Harness.signIn("0912000019");
		List<Runnable> tasks = new ArrayList<>();
		// AsyncTasks are queued instead of run, so the test decides when the requests execute.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		Harness.serverDown();
		ActivityController<PaymentListActivity> controller = Robolectric.buildActivity(PaymentListActivity.class).setup();
		controller.pause().resume(); // screen off and on while the first request waits
		// One request from setup and one from the resume, both still waiting.
		assertEquals(2, tasks.size());
		tasks.forEach(Runnable::run);
		// Runs the main-thread steps of both tasks after their background work has failed.
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = controller.get().findViewById(R.id.list_view_payment_avaiable);
		// With no reply, only the cash row is listed.
		assertEquals(1, rows.getAdapter().getCount());
		// Every waiting dialog that was shown, one per request, must be dismissed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}
}
