package unnamed;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

public class AccountTaskTest {

	private static String hex(byte[] digest) {
		return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
	}

	@Test
	public void passwordHashIsNamePlusMd5ThenAThousandSha1Rounds() throws Exception {
		String text = "reader@mail.example" + hex(MessageDigest.getInstance("MD5").digest("secret1".getBytes(StandardCharsets.UTF_8)));
		for (int i = 0; i < 1000; i++) {
			text = hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		}
		assertEquals(text, AccountTask.hashPassword("reader@mail.example", "secret1"));
	}
}
