/*
 * Checks JCalendarField. When built, the field shows today in the human-readable format and holds
 * today in the internal date format. Clicking its button opens a calendar dialog, and pressing a
 * day there closes the dialog and writes the picked date to both forms.
 */
package com.hs.erad.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hs.swingx.calendar.JCalendar;
import com.hs.swingx.calendar.JCalendarTest;
import com.hs.util.DateTimeUtilities;

import java.util.Calendar;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class JCalendarFieldTest {

	@Test
	void showsTodayThenThePickedDateInTheHumanFormat() throws Exception {
		// Set before the field is built, so the human-readable format and the weekday columns
		// follow US conventions.
		Locale.setDefault(Locale.US);
		JCalendarField field = new JCalendarField();
		long now = System.currentTimeMillis();
		assertEquals(DateTimeUtilities.formatHumanReadableDate(now), field.getText());
		assertEquals(DateTimeUtilities.formatDate(now), field.getInternalDate());

		// The click is queued on the event thread so that openDialog can wait for the dialog the
		// click opens.
		SwingUtilities.invokeLater(() -> field.button.doClick());
		JDialog dialog = JCalendarTest.openDialog();
		JCalendar calendar = (JCalendar) dialog.getContentPane().getComponent(0);
		assertEquals(DateTimeUtilities.getYear(now), calendar.getYear());
		// the third row holds only days of the shown month
		JCalendarTest.press(calendarView(calendar), 2, 3);
		// Waits up to 100 × 50 ms = 5 s for the dialog to close. The empty invokeAndWait then lets
		// pending events finish before the field is read.
		for (int i = 0; i < 100 && dialog.isShowing(); i++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> { });
		Calendar picked = Calendar.getInstance();
		picked.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
		// The pressed cell in column 3 must fall on a Wednesday.
		assertEquals(Calendar.WEDNESDAY, picked.get(Calendar.DAY_OF_WEEK));
		assertEquals(DateTimeUtilities.formatHumanReadableDate(calendar.getYear(), calendar.getMonth(), calendar.getDay()), field.getText());
		assertEquals(DateTimeUtilities.formatDate(picked.getTimeInMillis()), field.getInternalDate());
	}

	private static com.hs.swingx.calendar.CalendarView calendarView(JCalendar calendar) {
		return (com.hs.swingx.calendar.CalendarView) calendar.getComponent(0);
	}
}
