/*
 * Checks what the scheduling panel shows as the user acts. All tests share one AppletHarness and
 * panel, started against the test server; start waits until O1 fills the grid and one order fills
 * the pending list. The tests change shared panel state: date, view mode, column order, time scale
 * and tree checks. Several end by restoring today, the day view or the MRI check.
 */
package com.hs.erad.client;

import static com.hs.erad.client.AppletHarness.click;
import static com.hs.erad.client.AppletHarness.press;
import static com.hs.erad.client.AppletHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.Order;
import com.hs.swingx.JLabeledTextArea;
import com.hs.swingx.calendar.CalendarView;
import com.hs.swingx.calendar.JCalendarTest;
import com.hs.swingx.table.CheckNode;
import com.hs.util.DateTimeUtilities;
import com.hs.util.ThreeStateBoolean;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.List;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** Jobs 3 to 9, 17 and 18: what the user sees change, against a test server. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ScheduleViewTest {
	AppletHarness harness;
	ClientGUIPanel panel;
	/**
	 * Set once. Since the class has a single instance, every test uses the same value.
	 */
	final long now = System.currentTimeMillis();

	@BeforeAll
	void start() throws Exception {
		harness = new AppletHarness("30000");
		panel = harness.start();
		waitFor("today's orders", () -> gridIds().equals(List.of("O1")) && panel.listModel.getSize() == 1);
	}

	@AfterAll
	void stop() {
		harness.stop();
	}

	List<String> gridIds() {
		return AppletHarness.gridIds(panel);
	}

	String lastOrdersQuery() {
		// Takes the last request sent to the orders page.
		List<String> queries = harness.server.queries("orders");
		return queries.get(queries.size() - 1);
	}

	/**
	 * Builds the expected orders query for `days` days starting at `from`, in the internal date
	 * format.
	 */
	String period(long from, int days) {
		return "?timeFrom=" + DateTimeUtilities.formatDate(from) + "&timeTo="
				+ DateTimeUtilities.formatDate(DateTimeUtilities.addDays(from, days)) + "&context=c1";
	}

	@Test
	void calendarPickFetchesAndShowsThatDay() throws Exception {
		long tomorrow = DateTimeUtilities.addDays(now, 1);
		AppletHarness.pick(panel, tomorrow);
		// Tomorrow's reply holds only O2.
		waitFor("tomorrow's orders", () -> gridIds().equals(List.of("O2")));
		assertEquals(period(tomorrow, 1), lastOrdersQuery());
		// a day of the next month, shown greyed after this one, rolls the month
		Calendar next = Calendar.getInstance();
		// clear zeroes the time fields, so the value is midnight of day 1. Calendar's leniency
		// rolls month 12 into January of the next year.
		next.clear();
		next.set(panel.calendarPanel.getYear(), panel.calendarPanel.getMonth() + 1, 1);
		AppletHarness.pick(panel, next.getTimeInMillis());
		waitFor("the next month", () -> lastOrdersQuery().equals(period(next.getTimeInMillis(), 1)));
		assertEquals(next.get(Calendar.MONTH), panel.calendarPanel.getMonth());
		// the footer goes back to today
		JCalendarTest.press((CalendarView) panel.calendarPanel.getComponent(0), 6, 3);
		waitFor("today's orders", () -> gridIds().equals(List.of("O1")));
	}

	@Test
	void viewModesShowFiveAndSevenDays() throws Exception {
		press(panel, "CALENDAR_WEEK5");
		// A work week has 5 dates, and 5 days × 3 modalities gives 15 columns.
		waitFor("a work week", () -> panel.gridModel.getDatesCount() == 5);
		long monday = panel.gridModel.getFirstDate();
		assertEquals(Calendar.MONDAY, dayOfWeek(monday));
		assertEquals(15, panel.gridModel.getColumnCount());
		waitFor("the week's orders asked", () -> lastOrdersQuery().equals(period(monday, 5)));
		// a drop on the second day's second column, by date, takes that day
		press(panel, "CALENDAR_BY_DATE");
		// A bare order with null fields and zero times serves only as something to drop.
		Order dropped = new Order("O9", null, null, null, 0, 0, 0);
		// By date each day spans 3 columns, so column 4 is day 4 / 3 = 1, that day's column 4 % 3
		// = 1.
		panel.gridModel.doDrop(dropped, 60, 4);
		assertEquals(DateTimeUtilities.addDays(monday, 1), DateTimeUtilities.extractDate(dropped.getScheduledStartTime()));
		press(panel, "CALENDAR_WEEK7");
		waitFor("a week", () -> panel.gridModel.getDatesCount() == 7);
		assertEquals(Calendar.SUNDAY, dayOfWeek(panel.gridModel.getFirstDate()));
		// scrolled to the last day, the day and modality labels stay over their columns
		JScrollBar bar = panel.scroll.getHorizontalScrollBar();
		// Waits until the scroll range equals the grid's width and exceeds the visible part, so
		// there is something to scroll.
		waitFor("a week wider than the view", () -> bar.getMaximum() == panel.grid.getWidth() && bar.getMaximum() > bar.getVisibleAmount());
		AppletHarness.later(() -> bar.setValue(bar.getMaximum()));
		waitFor("the far right", () -> bar.getValue() > 0);
		// within the viewport's border
		assertEquals(panel.scroll.getViewport().getViewPosition().x, panel.scroll.getColumnHeader().getViewPosition().x, 2);
		press(panel, "CALENDAR_DAY");
		// Back to one day: 3 columns, with O1 again the only order.
		waitFor("one day", () -> panel.gridModel.getColumnCount() == 3 && gridIds().equals(List.of("O1")));
	}

	int dayOfWeek(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	@Test
	void columnsOrderByDateOrByModality() throws Exception {
		press(panel, "CALENDAR_BY_TYPE");
		assertEquals(2, panel.gridModel.getCalendarOrder());
		assertTrue(panel.gridModel.getColumnHeader(0, 0).getValue() instanceof ModalityInterface);
		press(panel, "CALENDAR_BY_DATE");
		// By date, the top header is a DateHeader and column 1's next header is the CT Scanner.
		assertTrue(panel.gridModel.getColumnHeader(0, 0) instanceof DateHeader);
		assertEquals("CT Scanner", panel.gridModel.getColumnHeader(1, 0).getValue().toString());
	}

	@Test
	void timeScaleSetsRowsAnHour() throws Exception {
		press(panel, "SHOW_INTERVAL_15");
		// At 15 minutes a row, a day has 24 × 4 = 96 rows, against 24 at 60 and 48 at 30.
		assertEquals(24 * 4, panel.gridModel.getRowCount());
		assertEquals("45", panel.gridModel.getRowHeader(1, 3).getValue());
		press(panel, "SHOW_INTERVAL_60");
		assertEquals(24, panel.gridModel.getRowCount());
		press(panel, "SHOW_INTERVAL_30");
		assertEquals(48, panel.gridModel.getRowCount());
	}

	/** The check box of the North Clinic's MRI, its facility expanded. */
	Point mriCheckBox() throws Exception {
		// Expanding row 1, the North Clinic, makes its modalities visible, with the MRI at row 3.
		AppletHarness.later(() -> panel.tree.expandRow(1));
		int mriRow = 3;
		assertEquals("MRI", panel.tree.getPathForRow(mriRow).getLastPathComponent().toString());
		Rectangle bounds = panel.tree.getRowBounds(mriRow);
		// A point 5 px into the row from its left, where the check box is drawn.
		return new Point(bounds.x + 5, bounds.y + bounds.height / 2);
	}

	@Test
	void facilityTreeChecksChooseTheColumns() throws Exception {
		CheckNode root = (CheckNode) panel.tree.getModel().getRoot();
		CheckNode north = (CheckNode) root.getChildAt(0);
		Point mri = mriCheckBox();
		click(panel.tree, mri, MouseEvent.BUTTON1, 1);
		// Unchecking the MRI leaves two columns, and both the facility and the root become partly
		// checked.
		assertEquals("[CT Scanner, Ultrasound]", panel.gridModel.getModalities().toString());
		assertEquals(ThreeStateBoolean.PARTLY, north.getState());
		assertEquals(ThreeStateBoolean.PARTLY, root.getState());
		// A second click rechecks the MRI, bringing back all three modalities with the root fully
		// checked.
		click(panel.tree, mri, MouseEvent.BUTTON1, 1);
		assertEquals(3, panel.gridModel.getModalities().size());
		assertEquals(ThreeStateBoolean.TRUE, root.getState());
	}

	Point firstListRow() {
		Rectangle row = panel.ordersList.getCellBounds(0, 0);
		return new Point(row.x + 10, row.y + 5);
	}

	@Test
	void selectingAnOrderFillsTheInformationPane() throws Exception {
		click(panel.ordersList, firstListRow(), MouseEvent.BUTTON1, 1);
		// The first pending row is O3, whose patient is Carl Brown.
		assertEquals("O3", panel.orderInformationPanel.getOrder().getID());
		assertEquals("Carl Brown", panel.patientInformationPanel.name.getValue());
		// an order in the grid
		click(panel.grid, AppletHarness.cell(panel, 0, 9 * 60 + 10), MouseEvent.BUTTON1, 1);
		assertEquals("O1", panel.orderInformationPanel.getOrder().getID());
		// a long note scrolls within the notes area
		JLabeledTextArea notes = panel.orderInformationPanel.info;
		AppletHarness.later(() -> notes.setValue("line\n".repeat(100)));
		// The notes area's second component is its scroll pane, and the test waits until its
		// content is taller than the visible part.
		JViewport view = ((JScrollPane) notes.getComponent(1)).getViewport();
		waitFor("the whole note", () -> view.getViewSize().height > view.getExtentSize().height);
		// the patient fields' preferred height holds their gaps, so the last one is not cut off
		PatientInformationPanel patient = panel.patientInformationPanel;
		SwingUtilities.invokeAndWait(() -> patient.getLayout().layoutContainer(patient));
		Component last = patient.getComponent(patient.getComponentCount() - 1);
		// The preferred height must reach the last field's bottom plus the bottom inset.
		assertTrue(patient.getPreferredSize().height >= last.getY() + last.getHeight() + patient.getInsets().bottom);
		// INFO_SHOW toggles the information panel off, then on again.
		press(panel, "INFO_SHOW");
		assertFalse(panel.infoPanel.isVisible());
		press(panel, "INFO_SHOW");
		assertTrue(panel.infoPanel.isVisible());
	}

	@Test
	void followOrderNarrowsTheGridToSuitableModalities() throws Exception {
		// MRI unchecked before following
		Point mri = mriCheckBox();
		click(panel.tree, mri, MouseEvent.BUTTON1, 1);
		// With the filter on, selecting O3 narrows the grid and the suitable modalities to the
		// MRI.
		AppletHarness.later(panel.filterCheckBox::doClick);
		click(panel.ordersList, firstListRow(), MouseEvent.BUTTON1, 1);
		assertEquals("[MRI]", panel.gridModel.getModalities().toString());
		assertEquals("[MRI]", List.of(panel.gridModel.getSuitableModalities()).toString());
		CheckNode root = (CheckNode) panel.tree.getModel().getRoot();
		// The first modality of the first facility shows as unchecked while the grid follows O3.
		assertEquals(ThreeStateBoolean.FALSE, ((CheckNode) root.getChildAt(0).getChildAt(0)).getState());
		// unchecking restores the tree as it was, MRI unchecked again
		AppletHarness.later(panel.filterCheckBox::doClick);
		assertEquals("[CT Scanner, Ultrasound]", panel.gridModel.getModalities().toString());
		click(panel.tree, mri, MouseEvent.BUTTON1, 1);
		assertEquals(3, panel.gridModel.getModalities().size());
		assertEquals(ThreeStateBoolean.TRUE, root.getState());
	}

	@Test
	void draggingEmptyGridSpacePansTheView() throws Exception {
		// The view is moved to y = 200 first, so that it has room to scroll up.
		AppletHarness.later(() -> panel.scroll.getViewport().setViewPosition(new Point(0, 200)));
		Point empty = AppletHarness.cell(panel, 2, 15 * 60);
		// the view follows the pointer: dragging down shows earlier hours
		AppletHarness.drag(panel.grid, empty, new Point(empty.x, empty.y + 100));
		// A 100 px drag down moves the view from 200 to 100.
		assertEquals(100, panel.scroll.getViewport().getViewPosition().y);
	}

	@Test
	void serverFormatsAreUsedInTheLabels() throws Exception {
		OrderListCellRenderer renderer = (OrderListCellRenderer) panel.ordersList.getCellRenderer();
		// Renders the first pending order on the event thread, and the name label must show "last,
		// first".
		AppletHarness.later(() -> renderer.getListCellRendererComponent(panel.ordersList, panel.listModel.get(0), 0, false, false));
		assertEquals("Brown, Carl", renderer.labels[0].getText());
		// a row of an order with no status has a blank status label
		Order noStatus = new Order("O9", null, null, null, 0, 0, 0);
		SwingUtilities.invokeAndWait(() -> renderer.getListCellRendererComponent(panel.ordersList, noStatus, 0, false, false));
		assertEquals("", renderer.labels[1].getText());
		Order o1 = (Order) panel.gridModel.getOrders().get(0);
		assertEquals("09:00 AM", DateTimeUtilities.formatHumanReadableTime(o1.getScheduledStartTime()));
		click(panel.grid, AppletHarness.cell(panel, 0, 9 * 60 + 10), MouseEvent.BUTTON1, 1);
		Calendar today = Calendar.getInstance();
		// The expected value is the day of month, the abbreviated month name and the year,
		// followed by O1's start time.
		String date = String.format("%1$td %1$tb %1$tY", today);
		assertEquals(date + " 09:00 AM", panel.orderInformationPanel.scheduledStart.getValue());
	}
}
