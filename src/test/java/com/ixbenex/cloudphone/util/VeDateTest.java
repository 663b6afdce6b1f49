package com.ixbenex.cloudphone.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VeDateTest {

	/**
	 * A meeting's create date, written by getDateTimeByNumber, is parsed back by strToDateLong
	 * (list order) and by strToDateMeeting (start of an instant meeting), which drops the seconds.
	 */
	@Test
	public void meetingCreateDateParsesBack() {
		long millis = 1434525322000L;
		String createDate = VeDate.getDateTimeByNumber(millis);
		assertEquals(millis, VeDate.strToDateLong(createDate).getTime());
		assertEquals(millis / 60000 * 60000, VeDate.strToDateMeeting(createDate).getTime());
	}
}
