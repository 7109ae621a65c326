package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.guide.NormalLoginActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Phone sign-in: number screen, PIN screen, and the result handed back to NormalLoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class PinCodeControllerTest {

	@Test
	public void numberAndPinSignInReachesNormalLogin() {
		NormalLoginActivity login = Robolectric.buildActivity(NormalLoginActivity.class).setup().get();
		login.startActivityForResult(new Intent(login, PhoneNumberActivity.class), 103);
		ShadowActivity.IntentForResult phoneRequest = shadowOf(login).getNextStartedActivityForResult();

		Activity phone = Robolectric.buildActivity(PhoneNumberActivity.class, phoneRequest.intent).setup().get();
		((EditText) phone.findViewById(R.id.dgts__phoneNumberEditText)).setText("5551234567");
		phone.findViewById(R.id.dgts__sendCodeButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Intent pinIntent = shadowOf(phone).getNextStartedActivity();
		assertEquals(PinCodeActivity.class.getName(), pinIntent.getComponent().getClassName());
		assertEquals("+15551234567", pinIntent.getStringExtra("phone_number"));
		assertTrue((pinIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

		Activity pin = Robolectric.buildActivity(PinCodeActivity.class, pinIntent).setup().get();
		// an empty PIN is not sent
		pin.findViewById(R.id.dgts__createAccount).performClick();
		assertFalse(pin.isFinishing());
		assertTrue(pin.findViewById(R.id.dgts__createAccount).isEnabled());

		// the code as the text message would carry it
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("VerificationApi");
		String message = sent.get(sent.size() - 1).msg;
		((EditText) pin.findViewById(R.id.dgts__confirmationEditText)).setText(message.substring(message.lastIndexOf(' ') + 1));
		pin.findViewById(R.id.dgts__createAccount).performClick();
		assertTrue(pin.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());

		// the PIN screen answers NormalLoginActivity's request 103 (the number screen forwarded it)
		shadowOf(login).receiveResult(phoneRequest.intent, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void wrongPinIsShownOnTheField() {
		Activity phone = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
		((EditText) phone.findViewById(R.id.dgts__phoneNumberEditText)).setText("5557654321");
		phone.findViewById(R.id.dgts__sendCodeButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Activity pin = Robolectric.buildActivity(PinCodeActivity.class, shadowOf(phone).getNextStartedActivity()).setup().get();

		EditText code = (EditText) pin.findViewById(R.id.dgts__confirmationEditText);
		code.setText("000000x");
		pin.findViewById(R.id.dgts__createAccount).performClick();
		assertFalse(pin.isFinishing());
		assertEquals(pin.getString(R.string.dgts__try_again), String.valueOf(code.getError()));
	}
}
