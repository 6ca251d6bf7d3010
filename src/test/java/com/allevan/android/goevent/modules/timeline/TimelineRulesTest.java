/*
 * Tests TimelineAdapter's layout and CalendarInterval without any database. Shows are built as
 * GODatabaseHashMap rows holding a venue, a ref date and start/end strings, then passed to the
 * adapter through setData. The tests read back the sequence of view types, the rectangles of the
 * cells and the scroll offsets for dates. types writes one digit per position, so a single string
 * captures the whole layout.
 */
package com.allevan.android.goevent.modules.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.modules.timeline.model.CalendarInterval;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The rules of the timeline: intervals and breaks, stacking, offsets for dates.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineRulesTest {

	private static Date date(String datetime) {
		return GCSQLiteUtils.datetimeFromSQLiteDate(datetime);
	}

	private static GODatabaseHashMap show(int venue, String start, String end) {
		GODatabaseHashMap show = new GODatabaseHashMap(1);
		show.put("VenueId", String.valueOf(venue));
		// The ref date is the first ten characters of the start, "yyyy-MM-dd".
		show.put("RefDate", start.substring(0, 10));
		show.put("ShowDateTimeStart", start);
		show.put("ShowDateTimeEnd", end);
		return show;
	}

	private static TimelineAdapter<GODatabaseHashMap> timeline(GODatabaseHashMap... shows) {
		// A null second argument is enough here, since the tests only read the adapter's computed
		// layout.
		TimelineAdapter<GODatabaseHashMap> adapter = new TimelineAdapter<>(RuntimeEnvironment.getApplication(), null);
		adapter.setData(new ArrayList<>(Arrays.asList(shows)));
		return adapter;
	}

	/** The view types of the positions: 0 hour or truncation, 1 venue, 2 show, 3 hour separator, 4 break, 5 what's on. */
	private static String types(TimelineAdapter<?> adapter) {
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			types.append(adapter.getItemViewType(i));
		}
		return types.toString();
	}

	@Test
	public void anIntervalHoldsBothEndsAndWholeHours() {
		// The interval crosses midnight. It contains both of its ends but nothing one second past
		// the end. Its whole hours are counted as 3, and adding 3 hours to 22:00 gives 01:00 the
		// next day.
		CalendarInterval interval = new CalendarInterval(date("2030-06-01 22:00:00"), date("2030-06-02 01:30:00"));
		assertTrue(interval.containsDate(date("2030-06-01 22:00:00")));
		assertTrue(interval.containsDate(date("2030-06-02 01:30:00")));
		assertFalse(interval.containsDate(date("2030-06-02 01:30:01")));
		assertEquals(3, interval.numberOfHours());
		assertEquals(date("2030-06-02 01:00:00"), interval.dateByAddingHours(3));
	}

	@Test
	public void aGapOfFiveHoursAfterTheLatestEndBreaksTheTimeline() {
		// 10:00-12:00 holds 10:15-10:45; 16:59 is 4:59 after 12:00; 22:00 is 5:00 after 17:00
		TimelineAdapter<?> adapter = timeline(show(1, "2030-06-01 10:00:00", "2030-06-01 12:00:00"),
				show(1, "2030-06-01 10:15:00", "2030-06-01 10:45:00"),
				show(1, "2030-06-01 16:59:00", "2030-06-01 17:00:00"),
				show(1, "2030-06-01 22:00:00", "2030-06-01 22:30:00"));
		// One venue header (1) is followed by four shows (2). The hours from 10:00 on are joined
		// by separators (3) up to the latest end, then a break (4) comes before the 22:00 show's
		// hour, and what's on (5) closes the sequence.
		assertEquals("12222" + "0303030303030" + "04" + "0" + "5", types(adapter));
	}

	@Test
	public void aShowWithoutAnEndEndsAtItsStart() {
		TimelineAdapter<?> adapter = timeline(show(1, "2030-06-01 10:30:00", null), show(1, "2030-06-01 11:15:00", null));
		// Each show ends where it starts, so 10:30 and 11:15 need only the hours 10 and 11, joined
		// by one separator.
		assertEquals("122" + "030" + "5", types(adapter));
	}

	@Test
	public void overlappingShowsStackIntoRowsOfTheirVenue() {
		TimelineAdapter<?> adapter = timeline(show(1, "2030-06-01 10:00:00", "2030-06-01 12:00:00"),
				show(1, "2030-06-01 11:00:00", "2030-06-01 13:00:00"),
				show(1, "2030-06-01 12:00:00", "2030-06-01 13:00:00"),
				show(2, "2030-06-01 10:00:00", "2030-06-01 11:00:00"));
		// Rect 0 is venue 1's header, and rect 1 is the first show, in the venue's first row.
		int header = adapter.getRect(0).top, row = adapter.getRect(1).top, cell = adapter.getRect(1).height();
		// Show 2 overlaps show 1, so it stacks one cell lower.
		assertEquals(row + cell, adapter.getRect(2).top);
		assertEquals("a show that starts when another ends stays in its row", row, adapter.getRect(3).top);
		// Venue 1 needs two rows, so venue 2's header comes after both of them.
		assertEquals("the next venue comes after two rows", header + (row - header) + 2 * cell, adapter.getRect(4).top);
	}

	@Test
	public void eachDateScrollsToItsFirstShowAndADayWithoutShowsKeepsThePreviousOne() {
		TimelineAdapter<?> adapter = timeline(show(1, "2030-06-01 10:30:00", "2030-06-01 12:00:00"),
				show(1, "2030-06-03 20:00:00", "2030-06-03 21:00:00"));
		DateInfo[] days = new DateInfo[3];
		for (int i = 0; i < 3; i++) {
			days[i] = new DateInfo();
			days[i].date = GCSQLiteUtils.dateFromSQLiteDate("2030-06-0" + (i + 1));
		}
		// With 100 passed, a day's offset lands 50 before the left edge of its first show.
		adapter.refreshOffSetsForDates(Arrays.asList(days), 100);
		// 10:00-12:00, a break, 20:00-21:00: the third day's 20:00 stands after two hours and a break
		int second = adapter.getRect(8).left;
		assertEquals(0, adapter.getOffsetForDateIndex(0));
		// The second day has no shows, so it keeps the first day's offset.
		assertEquals(0, adapter.getOffsetForDateIndex(1));
		assertEquals(second - 50, adapter.getOffsetForDateIndex(2));
		// Offsets below the third day's offset map to the first day, since the empty second day
		// has no range of its own.
		assertEquals(0, adapter.getDateIndexForOffset(second - 51));
		assertEquals(2, adapter.getDateIndexForOffset(second - 50));
	}
}
