/*
 * Drives JCalendar through synthetic mouse presses on its day grid, whose cells run row by row,
 * seven to a row. Each press must reach the date selection listener. A day outside the shown month
 * must move the month picker. Month names must follow the locale, and the static selectDate dialog
 * must return the pressed day.
 */
package com.hs.swingx.calendar;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hs.swingx.event.LocaleChangeEvent;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class JCalendarTest {

	/** Presses the cell at a row (0 to 5) and a column of the painted view, as a user does. */
	public static void press(CalendarView view, int row, int column) throws Exception {
		// Polls up to 100 × 50 ms for cwidth to become non-zero; while it is 0, every column would
		// map to the same x.
		for (int i = 0; i < 100 && view.cwidth == 0; i++)
			Thread.sleep(50);
		// invokeAndWait dispatches on the event thread and returns only after the listener has
		// run, so the assertions see its result.
		SwingUtilities.invokeAndWait(() -> {
			// Aims at the cell centre past a 3-pixel inset and, for y, the header height: with
			// cwidth 30, column 4 gives x = 3 + 120 + 15 = 138.
			int x = 3 + column * view.cwidth + view.cwidth / 2;
			int y = 3 + view.hheight + row * view.cheight + view.cheight / 2;
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
		});
	}

	/** The visible modal dialog, once it has opened. */
	public static JDialog openDialog() throws InterruptedException {
		// Polls the open windows for up to 5 s, because the dialog is opened from another thread.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog opened");
	}

	@Test
	void pickingADayReachesTheListenerAndAnAdjacentDayRollsTheMonth() throws Exception {
		JCalendar calendar = new JCalendar(Locale.US);
		// Months are zero-based here, so 2 is March.
		calendar.setSelectedDate(2008, 2, 14);
		List<int[]> picked = new ArrayList<>();
		JFrame frame = new JFrame();
		frame.getContentPane().add(calendar);
		frame.pack();
		frame.setVisible(true);
		calendar.addDateSelectionListener(e -> picked.add(new int[] { e.getYear(), e.getMonth(), e.getDay() }));
		// March 2008 starts on a Saturday: the 20th is in row 3 under Thursday
		press(calendar.calendarView, 3, 4);
		assertArrayEquals(new int[] { 2008, 2, 20 }, picked.get(0));
		// the last row ends with days of April
		press(calendar.calendarView, 5, 6);
		// Row 5, column 6 is cell 41. March 1 is cell 6 and March 31 is cell 36, so cell 41 is
		// April 5, and the picker moves to month 3.
		assertArrayEquals(new int[] { 2008, 3, 5 }, picked.get(1));
		assertEquals(3, calendar.monthPicker.getMonth());
		// March 2008 follows a leap February: the last leading cell is the 29th
		calendar.setSelectedDate(2008, 2, 14);
		// Row 0, column 5 is cell 5, the day before March 1; the last element is read because the
		// earlier presses added theirs.
		press(calendar.calendarView, 0, 5);
		assertArrayEquals(new int[] { 2008, 1, 29 }, picked.get(picked.size() - 1));
		frame.dispose();
	}

	@Test
	void namesFollowTheLocaleAndANewCalendarKeepsTheShownMonth() throws Exception {
		assertEquals("d\u00e9cembre", new JCalendar(Locale.FRANCE).monthPicker.getMonthName(11));
		JCalendar calendar = new JCalendar(Locale.US);
		calendar.setSelectedDate(2008, 2, 14);
		// After moving the view to December 2026 and firing a locale change, the test expects the
		// grid to show March 2008 again, with day 1 under Saturday.
		calendar.calendarView.changeCalendar(new GregorianCalendar(2026, 11, 17), Locale.US);
		calendar.calendarView.stateChanged(new LocaleChangeEvent(calendar, Locale.US));
		// March 1st, 2008 is a Saturday
		assertEquals(1, calendar.calendarView.days[0][6]);
	}

	@Test
	void selectDateDialogGivesThePickedDate() throws Exception {
		// selectDate takes no locale, so the default is set for the grid layout that the press
		// arithmetic assumes.
		Locale.setDefault(Locale.US);
		long[][] result = new long[1][];
		// selectDate returns only once the modal dialog closes, so it runs on the event thread
		// from a separate thread, leaving this one free to find the dialog and press.
		Thread dialogThread = new Thread(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> result[0] = JCalendar.selectDate(null, 2008, 2, 14));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		dialogThread.start();
		JDialog dialog = openDialog();
		JCalendar calendar = (JCalendar) dialog.getContentPane().getComponent(0);
		// Row 2, column 1 is cell 15; with March 1 in cell 6, that is March 10.
		press(calendar.calendarView, 2, 1);
		// If the dialog never closes within 5 s, result[0] stays null and the asserts below fail
		// with a NullPointerException.
		dialogThread.join(5000);
		assertEquals(2008, result[0][0]);
		assertEquals(2, result[0][1]);
		assertEquals(10, result[0][2]);
	}
}
