/*
 * Checks RegexValidator.isMobileNumber and isEmail on accepted and rejected samples: an 11-digit
 * number starting 13 passes while a 12 start, 10 digits or 12 digits fail, and an address with a
 * dotted domain passes while a domain without a dot, a bare number or a space fails.
 */
package net.alnetro.linkus.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The account checks of the login, invite and feedback forms. */
public class RegexValidatorTest {

	@Test
	public void acceptsMobileNumbersAndEmailsOnly() {
		assertTrue(RegexValidator.isMobileNumber("13900000001"));
		assertFalse(RegexValidator.isMobileNumber("12900000001"));
		assertFalse(RegexValidator.isMobileNumber("1390000000"));
		assertFalse(RegexValidator.isMobileNumber("139000000012"));
		assertTrue(RegexValidator.isEmail("a.b-c@mail.example.com"));
		assertFalse(RegexValidator.isEmail("a.b@example"));
		assertFalse(RegexValidator.isEmail("13900000001"));
		assertFalse(RegexValidator.isEmail("a b@example.com"));
	}
}
