/*
 * Runs the real applet through AppletHarness against the test server. Each test builds its own
 * harness with an update frequency, which replaces the one in properties.config, and calls start,
 * which returns once the scheduler panel is open. The AfterEach method disposes the window and
 * stops the server, so each test must assign harness before anything can fail. The tests cover the
 * order of the startup requests, where orders land, polling, timers stopping and a failed
 * reference request.
 */
package com.hs.erad.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hs.erad.model.Exam;
import com.hs.erad.model.Order;
import com.hs.erad.model.OrderStatus;
import com.hs.swingx.ResizablePanel;
import com.hs.swingx.table.CheckNode;
import com.hs.util.DateTimeUtilities;

import java.awt.Point;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClientGUIAppletTest {
	AppletHarness harness;

	@AfterEach
	void stop() {
		harness.stop();
	}

	@Test
	void startLoadsTheReferenceDataThenShowsTheSchedule() throws Exception {
		// A short update frequency, so the second poll arrives before waitFor gives up after 200
		// tries of 50 ms.
		harness = new AppletHarness("300");
		ClientGUIPanel panel = harness.start();
		assertFalse(harness.applet.statusLabel.isVisible());
		List<String> asked = new ArrayList<>(harness.server.requests);
		// Order polls also carry timeFrom and timeTo, so keeping only queries that are just
		// context=c1 leaves the reference requests, whose first six must come in this order.
		asked.removeIf(r -> !r.endsWith("?context=c1"));
		assertEquals(List.of("facilities", "modalities", "procedures", "exams", "reasons", "formats"),
				asked.subList(0, 6).stream().map(r -> r.substring(0, r.indexOf('?'))).toList());

		CheckNode root = (CheckNode) panel.tree.getModel().getRoot();
		assertEquals("[North Clinic, South Clinic]", List.of(root.getChildAt(0).toString(), root.getChildAt(1).toString()).toString());
		assertEquals("CT Scanner", root.getChildAt(0).getChildAt(0).toString());
		assertEquals(2, root.getChildAt(0).getChildCount());

		// today's scheduled order in the grid, the pending one in the list
		AppletHarness.waitFor("orders", () -> panel.gridModel.getOrders().size() == 1 && panel.listModel.getSize() == 1);
		assertEquals(List.of("O1"), AppletHarness.gridIds(panel));
		// a shape's hash follows its order, as equals does, not its bounds
		OrderShape shape = (OrderShape) panel.grid.getShapes().get(0);
		OrderShape moved = new OrderShape(shape.getOrder(), panel.controller);
		// Moved 40 pixels down but for the same order, so the hash must not change.
		moved.setBounds(shape.x, shape.y + 40, shape.width, shape.height);
		assertEquals(shape.hashCode(), moved.hashCode());
		// an order not in the lanes of its day, which O1 has, keeps the point it is given
		Order o1 = shape.getOrder();
		// O9 starts at O1's scheduled end and lasts 1800000 ms, that is 30 minutes.
		Order later = new Order("O9", OrderStatus.SCHEDULED,
				(Exam) Registry.getInstance().get(Exam.class, o1.getExamID()), null, o1.getScheduledEndTime(),
				o1.getScheduledEndTime() + 1800000, 0);
		// The point given is returned unchanged.
		assertEquals(new Point(7, 7), panel.gridModel.getPosition(later, new Point(7, 7)));
		assertEquals("O3", ((Order) panel.listModel.get(0)).getID());
		// The count label shows the one pending order.
		assertEquals("1", panel.labelAmount.getText());
		// the server's list names and formats are taken
		assertEquals("All pending", panel.selectedListLabel.getText());
		assertEquals("$1 $0", DBModel.getNameCommonFormat());
		// polled again
		AppletHarness.waitFor("a second poll", () -> harness.server.queries("orders").size() >= 3);
		long now = System.currentTimeMillis();
		List<String> polls = harness.server.queries("orders");
		// The latest poll covers today to tomorrow, both in yyyyMMdd, with the context after them.
		assertEquals("?timeFrom=" + DateTimeUtilities.formatDate(now) + "&timeTo="
				+ DateTimeUtilities.formatDate(DateTimeUtilities.addDays(now, 1)) + "&context=c1",
				polls.get(polls.size() - 1));
	}

	@Test
	void noPollTakesTheReferenceRequestsPlace() throws Exception {
		// a poll due at once waits until the reference data is in; this updater's polls are the
		// ones with no period set yet, as those of the other tests' applets have one
		harness = new AppletHarness("0");
		ClientGUIPanel panel = harness.start();
		List<String> asked = new ArrayList<>(harness.server.requests);
		int formats = asked.indexOf("formats?context=c1");
		assertTrue(formats >= 0);
		// A poll before any period is set asks from the epoch day, formatted in local time.
		String noPeriod = "orders?timeFrom=" + DateTimeUtilities.formatDate(0);
		// No such poll may come before the formats request; the message lists every request on
		// failure.
		assertTrue(asked.subList(0, formats).stream().noneMatch(r -> r.startsWith(noPeriod)), asked.toString());
		assertEquals(2, panel.tree.getModel().getChildCount(panel.tree.getModel().getRoot()));
	}

	@Test
	void theGridAndThePreviewStopTheirTimersOutOfTheirWindow() throws Exception {
		harness = new AppletHarness("30000");
		ClientGUIPanel panel = harness.start();
		assertTrue(panel.grid.timer.isRunning());
		// Closing the window must stop the grid's timer.
		harness.frame.dispose();
		assertFalse(panel.grid.timer.isRunning());
		// The preview's timer is a private field of ResizablePanel, so it is read by reflection.
		Field previewTimer = ResizablePanel.class.getDeclaredField("timer");
		previewTimer.setAccessible(true);
		assertFalse(((Timer) previewTimer.get(panel.orderComponent)).isRunning());
	}

	@Test
	void aFailedReferenceRequestStillOpensThePanel() throws Exception {
		harness = new AppletHarness("30000");
		// A null page for reasons makes that reference request fail.
		harness.server.page("reasons", null);
		ClientGUIPanel panel = harness.start();
		// Asked once and not retried, yet the tree below still gets both facilities.
		assertEquals(1, harness.server.queries("reasons").size());
		assertEquals(2, panel.tree.getModel().getChildCount(panel.tree.getModel().getRoot()));
	}
}
