package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

	private static UserAccount account(int type, String name) {
		UserAccount account = new UserAccount();
		account.accountType = type;
		account.userName = name;
		return account;
	}

	@Test
	public void guestByTypeByEmptyNameOrByTheGuestPrefix() {
		assertTrue(account(0, "reader@mail.example").isGuest());
		assertTrue(account(1, "").isGuest());
		assertTrue(account(1, "HG_1a2b").isGuest());
		assertTrue(account(2, "hg_1a2b").isGuest());
		assertFalse(account(1, "reader@mail.example").isGuest());
		assertFalse(account(2, "Hg_reader").isGuest());
	}
}
