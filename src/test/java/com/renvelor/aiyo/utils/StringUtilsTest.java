/*
 * Checks the StringUtils helpers behind password hashing, the home refresh countdown, server time
 * display and the phone and age checks of registration.
 */
package com.renvelor.aiyo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void passwordIsSentAsLowercaseMd5Hex() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", StringUtils.stringMD5("123456"));
	}

	@Test
	public void homeRefreshCountdownIsTheSecondsToTheNextTime() {
		String now = StringUtils.DateToStr(new Date());
		assertTrue(StringUtils.isToday(now));
		// Adding 90 seconds with getNextTime and measuring the interval back must give exactly 90.
		assertEquals(90, StringUtils.getIntervalTime(now, StringUtils.getNextTime(now, 90)));
		assertFalse(StringUtils.isToday("2015-11-25 10:00:00"));
	}

	@Test
	public void serverSecondsFormatWithMonthAndDayAtFiveToTen() {
		// The old Date constructor takes years after 1900 and months from 0, so 115, 10, 25 is 25
		// November 2015, local time; dividing by 1000 gives seconds.
		String time = StringUtils.getStringTime(String.valueOf(new Date(115, 10, 25, 9, 30).getTime() / 1000));
		assertEquals("2015-11-25 09:30:00", time);
		assertEquals("11-25", time.substring(5, 10));
	}

	@Test
	public void registrationChecksPhoneAndAge() {
		assertTrue(StringUtils.isPhoneNum("13812345678"));
		// Ten digits starting with 2 are rejected.
		assertFalse(StringUtils.isPhoneNum("2381234567"));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -18);
		assertEquals("18", StringUtils.birthdayToAge(StringUtils.dateFormater2.format(c.getTime())));
		// A birthday one day after exactly 18 years ago has not reached 18, so the age is 17.
		c.add(Calendar.DAY_OF_YEAR, 1);
		assertEquals("17", StringUtils.birthdayToAge(StringUtils.dateFormater2.format(c.getTime())));
	}
}
