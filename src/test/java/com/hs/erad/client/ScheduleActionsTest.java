/*
 * Drives the scheduling panel through AppletHarness against a test server whose pages answer with
 * the orders.txt reply or edited copies of it. Each test checks the query strings a gesture sends
 * and how the replies change the grid and the pending list. All tests share one harness and panel
 * (one instance per class). Before each test every page is reset to the plain reply, the calendar
 * goes back to today, the test waits for O1 in the grid and O3 in the list, and the request log is
 * cleared. Replies are faked by string replacement on the reply's rows, for example to show an
 * order as scheduled or unscheduled.
 */
package com.hs.erad.client;

import static com.hs.erad.client.AppletHarness.answer;
import static com.hs.erad.client.AppletHarness.cell;
import static com.hs.erad.client.AppletHarness.later;
import static com.hs.erad.client.AppletHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hs.erad.model.Modality;
import com.hs.swingx.ResizablePanel;
import com.hs.swingx.event.GridModelEvent;
import com.hs.swingx.event.GridModelListener;
import com.hs.util.DateTimeUtilities;
import com.hs.util.UEncoder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * Jobs 10 to 16: the user's gestures send the server's pages, and the replies reach the grid and
 * the pending list.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ScheduleActionsTest {
	AppletHarness harness;
	ClientGUIPanel panel;
	String base;
	String today;
	// the period of the shown day, as every order page sends it
	String period;

	@BeforeAll
	void start() throws Exception {
		harness = new AppletHarness("30000");
		// The reply's text. It is served as is and also edited with replace to make other replies.
		base = TestServer.resource("orders.txt");
		long now = System.currentTimeMillis();
		today = DateTimeUtilities.formatDate(now);
		// Runs from today to the next day, both in the internal date format, and comes with a
		// leading "&" so it can be spliced into expected queries.
		period = "&timeFrom=" + today + "&timeTo=" + DateTimeUtilities.formatDate(DateTimeUtilities.addDays(now, 1));
		panel = harness.start();
	}

	@BeforeEach
	void reset() throws Exception {
		for (String page : new String[] { "orders", "schedule", "unschedule", "createblock", "lists" })
			harness.server.page(page, base);
		AppletHarness.pick(panel, System.currentTimeMillis());
		// Waits for today's rows from the reply, so each test starts with O1 on the grid and O3
		// pending.
		waitFor("today's orders", () -> gridIds().equals(List.of("O1")) && listIds().equals(List.of("O3")));
		// Cleared so that queries() returns only the requests made by the test itself.
		harness.server.requests.clear();
	}

	@AfterAll
	void stop() {
		harness.stop();
	}

	List<String> gridIds() {
		return AppletHarness.gridIds(panel);
	}

	List<String> listIds() {
		return AppletHarness.listIds(panel);
	}

	/** The order's reply rows with O3 scheduled today at 14:00 on the MRI. */
	String scheduledO3() {
		// Rewrites O3's row from the unscheduled form to a 14:00 to 14:45 slot today, using the
		// code that O1's scheduled row carries.
		return base.replace("O3\t___NULL___\t___NULL___\t-80", "O3\t" + today + "_140000\t" + today + "_144500\t-40");
	}

	Rectangle shapeO1() {
		// Copies the rectangle so that later moves of the shape do not change the saved value.
		return new Rectangle((Rectangle) panel.grid.getShapes().get(0));
	}

	/** Drags the first pending order onto the MRI column at 14:00. */
	void dragPendingToMri() throws Exception {
		// read on the event thread, where a late reply refills the list
		Rectangle[] rows = new Rectangle[1];
		// The one-element array carries the bounds out of the lambda. getCellBounds gives null
		// while the list is empty, so the wait lasts until a row is there.
		waitFor("a pending order's row", () -> (rows[0] = panel.ordersList.getCellBounds(0, 0)) != null);
		Rectangle row = rows[0];
		// The point is column 1 at 14:00 in grid coordinates, converted to list coordinates
		// because the drag starts on the list.
		Point target = SwingUtilities.convertPoint(panel.grid, cell(panel, 1, 14 * 60), panel.ordersList);
		AppletHarness.drag(panel.ordersList, new Point(row.x + 10, row.y + 5), target);
	}

	/**
	 * Builds the expected query for the schedule page. The assertions compare whole strings, so
	 * the parameter order here must match what the client sends.
	 */
	String scheduleQuery(String order, String version, String exam, String start, String end, String reason) {
		return "?orderID=" + order + "&version=" + version + "&devprocID=" + exam + "&scheduleStart=" + today + "_"
				+ start + "&scheduleEnd=" + today + "_" + end + "&isDoubleEnabled=true&isOverwrite=false" + period
				+ "&context=c1&reason=" + reason;
	}

	@Test
	void droppingAPendingOrderOnTheGridSchedulesIt() throws Exception {
		harness.server.page("schedule", scheduledO3());
		dragPendingToMri();
		// the count follows the reply, not the local move
		waitFor("the reply", () -> panel.labelAmount.getText().equals("0"));
		assertEquals(List.of("O1", "O3"), gridIds());
		// A never-scheduled order is sent with version formatDateTime(0), and O3 dropped on the
		// MRI column goes with exam E2.
		assertEquals(List.of(scheduleQuery("O3", DateTimeUtilities.formatDateTime(0), "E2", "140000", "144500", "")),
				harness.server.queries("schedule"));
	}

	@Test
	void resizingAndMovingAShapeReschedulesIt() throws Exception {
		String version = today + "_070000";
		// the bottom edge a quarter of an hour lower: within the threshold, no reason asked
		Rectangle shape = shapeO1();
		Point bottom = new Point(shape.x + shape.width / 2, shape.y + shape.height);
		// logicY2real converts minutes to pixels, so this drags the bottom edge 15 minutes lower.
		AppletHarness.drag(panel.grid, bottom, new Point(bottom.x, bottom.y + panel.controller.logicY2real(15)));
		waitFor("the resize", () -> harness.server.queries("schedule").size() == 1);
		// O1 keeps its 09:00 start and its end moves from 09:30 to 09:45. The version is the
		// reply's today_070000.
		assertEquals(scheduleQuery("O1", version, "E1", "090000", "094500", ""), harness.server.queries("schedule").get(0));

		// three hours later: past the threshold, a reason is asked from the server's reasons;
		// Cancel leaves the shape where it was and sends nothing
		waitFor("the reply", () -> !panel.grid.getShapes().isEmpty() && shapeO1().height == shape.height);
		Point inside = new Point(shape.x + 10, shape.y + 10);
		Point threeHoursLater = new Point(inside.x, inside.y + panel.controller.logicY2real(180));
		AppletHarness.drag(panel.grid, inside, threeHoursLater);
		answer("Cancel");
		// After Cancel the test waits for both the original bounds and the shape no longer being
		// marked unavailable.
		waitFor("the shape back", () -> shapeO1().equals(shape) && !((OrderShape) panel.grid.getShapes().get(0)).isUnavaiable());
		AppletHarness.drag(panel.grid, inside, threeHoursLater);
		answer("OK");
		waitFor("the move", () -> harness.server.queries("schedule").size() == 2);
		// Three hours later, the slot moves from 09:00 to 09:30 to 12:00 to 12:30. The chosen
		// reason arrives URL-encoded.
		assertEquals(scheduleQuery("O1", version, "E1", "120000", "123000", "Patient+request"),
				harness.server.queries("schedule").get(1));
	}

	@Test
	void unscheduleFromThePopupMenuOrByDraggingToTheList() throws Exception {
		// The unschedule reply turns O1's row back into the unscheduled form.
		harness.server.page("unschedule", base.replace("O1\t" + today + "_090000\t" + today + "_093000\t-40",
				"O1\t___NULL___\t___NULL___\t-80"));
		Rectangle shape = shapeO1();
		Point inside = new Point(shape.x + 10, shape.y + 10);
		List<String> actions = new ArrayList<>();
		GridModelListener listener = e -> actions.add(e.getAction());
		panel.gridModel.addGridModelListener(listener);
		// Cancel in the reason dialog sends nothing
		for (String button : new String[] { "Cancel", "OK" }) {
			// A right-button press and release open the popup menu. The menu item is then clicked
			// on the event thread, and the reason dialog is answered.
			AppletHarness.mouse(panel.grid, MouseEvent.MOUSE_PRESSED, inside, MouseEvent.BUTTON3, 1);
			AppletHarness.mouse(panel.grid, MouseEvent.MOUSE_RELEASED, inside, MouseEvent.BUTTON3, 1);
			later(menuItem("Unschedule")::doClick);
			answer(button);
		}
		// Only the OK round reaches the server, after which both orders sit in the pending list.
		waitFor("the reply", () -> gridIds().isEmpty() && listIds().equals(List.of("O1", "O3")));
		panel.gridModel.removeGridModelListener(listener);
		// the model tells its listeners of a removal, not of an addition
		assertTrue(actions.contains(GridModelEvent.ACTION_REMOVED_ORDER));
		assertFalse(actions.contains(GridModelEvent.ACTION_ADDED_ORDER));
		String query = "?orderID=O1&version=" + today + "_070000" + period + "&context=c1&reason=Patient+request";
		assertEquals(List.of(query), harness.server.queries("unschedule"));

		reset();
		harness.server.requests.clear();
		Rectangle list = panel.ordersList.getBounds();
		// A point 20 px above the list's bottom, converted to grid coordinates because the drag
		// starts on the grid.
		Point onList = SwingUtilities.convertPoint(panel.ordersList, new Point(20, list.height - 20), panel.grid);
		AppletHarness.drag(panel.grid, new Point(shape.x + 10, shape.y + 10), onList);
		answer("OK");
		waitFor("the reply", () -> harness.server.queries("unschedule").size() == 1);
		assertEquals(query, harness.server.queries("unschedule").get(0));
	}

	@Test
	void aDelegatedDragReachesTheShapesPanelOnce() throws Exception {
		// a panel for O1's shape, as the controller makes one to drag
		OrderShape shape = (OrderShape) panel.grid.getShapes().get(0);
		ResizablePanel dragged = new ResizablePanel("O1", 3, shape.getOrder(), panel.controller.snapProvider, 30);
		dragged.setBounds(shape.getBounds());
		dragged.setGradientStartColor(Color.LIGHT_GRAY);
		SwingUtilities.invokeAndWait(() -> panel.grid.add(dragged));
		// The one-element array lets the listener count the drags it receives.
		int[] drags = new int[1];
		dragged.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				drags[0]++;
			}
		});
		// Passes a MOUSE_DRAGGED event from the grid to the panel. The panel must report exactly
		// one drag to its own motion listeners.
		SwingUtilities.invokeAndWait(() -> dragged.delegateMouseDrag(new Point(10, shape.height / 2), new MouseEvent(
				panel.grid, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 0, false)));
		assertEquals(1, drags[0]);
		SwingUtilities.invokeAndWait(() -> panel.grid.remove(dragged));
	}

	/** The item of the open popup menu. */
	JMenuItem menuItem(String text) throws Exception {
		// The selected path is non-empty only while a menu is open, and its first element's
		// component holds the items.
		waitFor("a popup menu", () -> MenuSelectionManager.defaultManager().getSelectedPath().length > 0);
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		for (Component c : ((Container) path[0].getComponent()).getComponents())
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
		// Reached when no item's text matches.
		throw new AssertionError("no menu item " + text);
	}

	@Test
	void warningsAreConfirmedAndErrorsShown() throws Exception {
		// The first schedule reply asks for confirmation of one warning.
		harness.server.page("schedule", base.replace("#Result=OK", "#Result=VALIDATEWARNINGS\n"
				+ "#ValidateWarnings=Overlaps with O1\n#ValidateWarningsEnd"));
		dragPendingToMri();
		waitFor("the schedule page", () -> harness.server.queries("schedule").size() == 1);
		// Swapped only after the first request arrives, so the confirmed request gets the
		// scheduled reply instead.
		harness.server.page("schedule", scheduledO3());
		// answer returns the dialog's text, which must name the warning.
		assertTrue(answer("OK").contains("Overlaps with O1"));
		waitFor("the confirmed reply", () -> harness.server.queries("schedule").size() == 2
				&& panel.labelAmount.getText().equals("0"));
		List<String> sent = harness.server.queries("schedule");
		// The confirmed request repeats the first query with "&ignoreWarnings=true" appended.
		assertEquals(sent.get(0) + "&ignoreWarnings=true", sent.get(1));

		reset();
		// An ERROR reply shows its error text, and the dropped order returns to the pending list.
		harness.server.page("schedule", base.replace("#Result=OK", "#Result=ERROR\n#Error=Order O3 has changed"));
		dragPendingToMri();
		assertEquals("Order O3 has changed", answer("OK"));
		waitFor("the order back in the list", () -> listIds().equals(List.of("O3")));
	}

	@Test
	void createBlockSendsTheDialogsDataAndShowsTheBlock() throws Exception {
		// Adds a row for block B1, 15:00 to 16:00 on CT1, just before the table's end marker.
		harness.server.page("createblock", base.replace("#Tableend", "B1\t" + today + "_150000\t" + today
				+ "_160000\t-40\tService check\t" + today + "_070000\tCT1\tP1\ty\tE1\t___NULL___\t___NULL___\t"
				+ "___NULL___\t___NULL___\t___NULL___\t___NULL___\t___NULL___\n#Tableend"));
		AppletHarness.press(panel, "CALENDAR_NEW");
		BlockPanel dialog = null;
		// Polls up to 100 × 50 ms = 5 s for the block dialog to appear.
		for (int i = 0; i < 100 && dialog == null; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof BlockPanel && w.isShowing())
					dialog = (BlockPanel) w;
			Thread.sleep(50);
		}
		BlockPanel block = dialog;
		later(() -> {
			block.devices.setSelectedItem(Registry.getInstance().get(Modality.class, "CT1"));
			block.blockStartTime.setText("1500");
			block.notes.setText("Service check");
		});
		// the end time left empty keeps the dialog open
		later(block.createButton::doClick);
		assertTrue(block.isShowing());
		later(() -> block.blockEndTime.setText("1600"));
		later(block.createButton::doClick);
		waitFor("the block", () -> gridIds().contains("B1"));
		// The create-block query starts with the period minus its leading "&", then sends the
		// dialog's times, exam E1 and the URL-encoded note.
		assertEquals(List.of("?" + period.substring(1) + "&context=c1&mode=once&blockStart=" + today + "_150000&blockEnd="
				+ today + "_160000&devprocID=E1&isOverwrite=false&isUnschedule=false&note=Service+check"),
				harness.server.queries("createblock"));
	}

	@Test
	void choosingAWorklistShowsItsPendingOrders() throws Exception {
		harness.server.page("lists", base.replace("#ListSelected=All pending", "#ListSelected=Urgent")
				.replace("\nO3\t", "\nX3\t").replaceAll("\nX3\t[^\n]*", ""));
		later(panel.listsButton::doClick);
		later(menuItem("Urgent")::doClick);
		// The label shows the chosen list as soon as the menu item is clicked, before any reply.
		assertEquals("Urgent", panel.selectedListLabel.getText());
		waitFor("the list's orders", () -> listIds().isEmpty());
		assertEquals(List.of("?context=c1&list=Urgent"), harness.server.queries("lists"));
	}

	@Test
	void serverPagesOpenInTheBrowser() throws Exception {
		// Every browser page carries the URL-encoded scheduler page with its context as its "back"
		// parameter.
		String back = "&back=" + new UEncoder().encodeURL(harness.server.base() + "scheduler.html?context=c1");
		later(panel.filterButton::doClick);
		later(panel.sortButton::doClick);
		later(panel.listButton::doClick);
		Rectangle shape = shapeO1();
		Point inside = new Point(shape.x + 10, shape.y + 10);
		AppletHarness.mouse(panel.grid, MouseEvent.MOUSE_PRESSED, inside, MouseEvent.BUTTON3, 1);
		AppletHarness.mouse(panel.grid, MouseEvent.MOUSE_RELEASED, inside, MouseEvent.BUTTON3, 1);
		later(menuItem("Order details")::doClick);
		// A double click on O1 opens its order page.
		AppletHarness.mouse(panel.grid, MouseEvent.MOUSE_PRESSED, inside, MouseEvent.BUTTON1, 2);
		AppletHarness.mouse(panel.grid, MouseEvent.MOUSE_RELEASED, inside, MouseEvent.BUTTON1, 2);
		// a double click on empty grid space opens nothing
		Point empty = cell(panel, 2, 15 * 60);
		// Dispatched straight to the grid with a click count of 2, so it acts as a double click.
		SwingUtilities.invokeAndWait(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
				panel.grid.dispatchEvent(new MouseEvent(panel.grid, id, System.currentTimeMillis(),
						id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, empty.x, empty.y, 2, false,
						MouseEvent.BUTTON1));
		});
		String server = harness.server.base();
		// a menu item is found by its name's text
		assertEquals(server + "details.html?context=c1&orderID=O1" + back,
				panel.updater.communicator.getMenuPage(server, new String("Order details"), "c1", "O1"));
		// harness.shown lists the pages opened, in order. There are five: filter, sort, list,
		// details and order. The empty-space double click added none.
		assertEquals(List.of(server + "filter.html?context=c1" + back, server + "sort.html?context=c1" + back,
				server + "list.html?context=c1" + back, server + "details.html?context=c1&orderID=O1" + back,
				server + "order.html?context=c1&orderID=O1" + back), harness.shown);
	}
}
