package com.hs.erad.client;

import com.hs.erad.model.Order;
import com.hs.swingx.calendar.CalendarView;
import com.hs.swingx.calendar.JCalendarTest;
import com.hs.util.DateTimeUtilities;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the real ClientGUIApplet against a TestServer that serves the real properties.config
 * and the reply texts of the test resources, as the browser does.
 */
public class AppletHarness implements AppletStub {
	public final TestServer server;
	public final ClientGUIApplet applet = new ClientGUIApplet();
	public final List<String> shown = new ArrayList<>();
	public JFrame frame;

	public AppletHarness(String frequency) throws Exception {
		server = new TestServer();
		server.page("properties.config", Files.readString(Paths.get("src/main/webapp/properties.config"))
				.replace("UPDATE.FREQUENCY=30000", "UPDATE.FREQUENCY=" + frequency));
		for (String name : new String[] { "facilities", "modalities", "procedures", "exams", "orders" })
			server.reply(name, name + ".txt");
		server.reply("reasons", "reference.txt");
		server.reply("formats", "reference.txt");
		DBModel.setInitialized(false);
		Locale.setDefault(Locale.US);
	}

	/** Calls init() in a window and waits for the scheduler panel. */
	public ClientGUIPanel start() throws Exception {
		applet.setStub(this);
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			frame.getContentPane().add(applet);
			frame.setSize(1200, 800);
			applet.init();
			frame.setVisible(true);
		});
		for (int i = 0; i < 200; i++) {
			for (Component c : applet.getContentPane().getComponents())
				if (c instanceof ClientGUIPanel)
					return (ClientGUIPanel) c;
			Thread.sleep(50);
		}
		throw new AssertionError("the scheduler panel did not open");
	}

	/** The ids of the grid's orders. */
	public static List<String> gridIds(ClientGUIPanel panel) {
		return ids(panel.gridModel.getOrders());
	}

	/** The ids of the pending list's orders. */
	public static List<String> listIds(ClientGUIPanel panel) {
		return ids(Arrays.asList(panel.listModel.toArray()));
	}

	private static List<String> ids(Iterable orders) {
		List<String> ids = new ArrayList<>();
		for (Object o : orders)
			ids.add(((Order) o).getID());
		return ids;
	}

	/** Presses the calendar's cell of a day in or beside the shown month, as a user picks it. */
	public static void pick(ClientGUIPanel panel, long day) throws Exception {
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(panel.calendarPanel.getYear(), panel.calendarPanel.getMonth(), 1);
		int index = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7
				+ DateTimeUtilities.differenceInDay(day, first.getTimeInMillis());
		JCalendarTest.press((CalendarView) panel.calendarPanel.getComponent(0), index / 7, index % 7);
	}

	/** The point of the grid in a column at a minute of the day. */
	public static Point cell(ClientGUIPanel panel, int column, int minutes) {
		int width = panel.grid.getColumnWidth();
		return new Point(column * width + width / 2, panel.controller.logicY2real(minutes) + 1);
	}

	public void stop() {
		frame.dispose();
		server.stop();
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		try {
			return new URL(server.base() + "scheduler.html");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public URL getCodeBase() {
		return getDocumentBase();
	}

	public String getParameter(String name) {
		return "context".equals(name) ? "c1" : "serverbase".equals(name) ? server.base() : null;
	}

	/** A context whose showDocument records the URL. */
	public AppletContext getAppletContext() {
		return (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AppletContext.class },
				(proxy, method, args) -> {
					if (method.getName().equals("showDocument"))
						shown.add(args[0].toString());
					return null;
				});
	}

	public void appletResize(int width, int height) {
	}

	/** Dispatches a mouse event to the component on the event thread, as the system does. */
	public static void mouse(Component c, int id, Point p, int button, int clicks) throws Exception {
		int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		boolean popup = button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_PRESSED;
		SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
				id == MouseEvent.MOUSE_RELEASED ? 0 : mask, p.x, p.y, clicks, popup, button)));
		sync();
	}

	public static void click(Component c, Point p, int button, int clicks) throws Exception {
		mouse(c, MouseEvent.MOUSE_PRESSED, p, button, clicks);
		mouse(c, MouseEvent.MOUSE_RELEASED, p, button, clicks);
		mouse(c, MouseEvent.MOUSE_CLICKED, p, button, clicks);
	}

	/** The panel's button of that action command, clicked on the event thread. */
	public static void press(ClientGUIPanel panel, String command) throws Exception {
		List<Component> all = new ArrayList<>();
		collect(panel, all);
		for (Component c : all)
			if (c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand())) {
				later(((AbstractButton) c)::doClick);
				return;
			}
		throw new AssertionError("no button " + command);
	}

	/** Presses at from, drags a pixel, then to to, and releases there; to is in the source's coordinates. */
	public static void drag(Component source, Point from, Point to) throws Exception {
		mouse(source, MouseEvent.MOUSE_PRESSED, from, MouseEvent.BUTTON1, 1);
		mouse(source, MouseEvent.MOUSE_DRAGGED, new Point(from.x + 1, from.y), MouseEvent.BUTTON1, 0);
		mouse(source, MouseEvent.MOUSE_DRAGGED, to, MouseEvent.BUTTON1, 0);
		mouse(source, MouseEvent.MOUSE_RELEASED, to, MouseEvent.BUTTON1, 1);
	}

	/** Lets the event thread run what is queued, modal dialogs included. */
	public static void sync() throws Exception {
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Runs an action on the event thread without waiting, for actions that open a modal dialog. */
	public static void later(Runnable action) throws Exception {
		SwingUtilities.invokeLater(action);
		sync();
	}

	/** Waits for a dialog, presses its button of that text and returns the message it showed. */
	public static String answer(String button) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (!(w instanceof Dialog) || !w.isShowing())
					continue;
				List<Component> all = new ArrayList<>();
				collect(w, all);
				String message = "";
				for (Component c : all)
					if (c instanceof JOptionPane)
						message = String.valueOf(((JOptionPane) c).getMessage());
				for (Component c : all)
					if (c instanceof JButton && button.equals(((JButton) c).getText())) {
						// as a user, not before the dialog has finished opening
						sync();
						Thread.sleep(100);
						later(((JButton) c)::doClick);
						return message;
					}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with " + button);
	}

	public static void collect(Component c, List<Component> all) {
		all.add(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, all);
	}

	/** Waits until the condition holds, then runs it once more on the event thread. */
	public static void waitFor(String what, java.util.function.BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			boolean[] ok = new boolean[1];
			SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
			if (ok[0])
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
