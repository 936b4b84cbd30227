/*
 * Drives an order scheduling grid: it converts between grid pixels and the model's minutes and
 * columns, keeps the grid, its ScheduleGridModel, an order list and a server updater in step, and
 * turns mouse gestures into add, reschedule and unschedule requests. Mouse events and popup
 * actions go to the nested OrderDragControllerImpl, which moves through select, drag, resize and
 * scroll-move modes, snaps bounds through the owner's conversions and canImport, and commits on
 * release. Server replies arrive in resultsReady and are merged on the event thread; modelChanged
 * rebuilds the shapes from the DB model. setGrid, setModel and setUpdater must run before gestures
 * or replies reach the controller.
 */
package com.hs.erad.client;

import com.hs.erad.model.Exam;
import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.Order;
import com.hs.erad.model.Procedure;
import com.hs.swingx.JGrid;
import com.hs.swingx.ResizablePanel;
import com.hs.swingx.SnapProvider;
import com.hs.swingx.event.DateSelectionEvent;
import com.hs.swingx.event.DateSelectionListener;
import com.hs.swingx.event.GridModelEvent;
import com.hs.swingx.event.GridModelListener;
import com.hs.swingx.event.LocaleChangeEvent;
import com.hs.swingx.event.RescheduleEvent;
import com.hs.util.DateTimeUtilities;
import com.hs.util.PatientNameFormatter;
import com.hs.util.StringUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ScheduleController implements GridModelListener, ResultListener, DateSelectionListener, BoundsManager,
		DBModelListener, ChangeListener,WarningsListener {
	/**
	 * Holds the DB model, the communicator (snap size, menus, pages, rescheduling threshold) and
	 * the dispatcher; most handlers dereference it, so setUpdater must run before gestures, date
	 * changes or server replies arrive.
	 */
	private ScheduleModelUpdater updater;

	private ClientGUIPanel parentPanel;

	/**
	 * Package-private so the nested drag controller can reach it through owner.grid; the pixel and
	 * minute conversions read its current bounds, so they follow every resize of the grid.
	 */
	ScheduleGrid grid;

	private ScheduleGridModel model;

	private Order currentOrder;

	/**
	 * Step in minutes used for snapping; snap divides by it, so it must stay positive.
	 * setSnapToGrid floors it at MINIMAL_SNAP_SIZE, while changeGridSize writes it unchecked.
	 */
	private int snapSize = 5;

	private static final int MINIMAL_SNAP_SIZE = 5;

	/**
	 * The ResizablePanel that startShapeDragging put in place of a shape, or null once that panel
	 * fires its resize listener or is unscheduled.
	 */
	private ResizablePanel draggingPanel = null;

	public final String PATIENT_SEARCH_CMD = "PATIENT_SEARCH";

	public final String PATIENT_NEW_ORDER_CMD = "PATIENT_NEW_ORDER";

	public final String PATIENT_ALL_ORDERS_CMD = "PATIENT_ALL_ORDERS";

	public final String UPDATE_ORDER_CMD = "UPDATE_ORDER";

	private double scaleX;

	private double scaleY;

	public void setSnapToGrid(boolean val) {
		// The argument is not read; the step comes from the communicator and is raised to the
		// minimum, so 3 becomes 5 while 10 stays 10.
		snapSize = updater.communicator.getSnapSize();
		if (snapSize < MINIMAL_SNAP_SIZE) {
			snapSize = MINIMAL_SNAP_SIZE;
		}
	}

	/**
	 * Serves as the SnapProvider of every ResizablePanel built in startShapeDragging and supplies
	 * the status-independent popup items that setGrid installs.
	 */
	SnappableShapeBoundsProvider snapProvider = new SnappableShapeBoundsProvider();

	public ScheduleGrid getGrid() {
		return grid;
	}

	public void setUpdater(ScheduleModelUpdater updater) {
		this.updater = updater;
	}

	/**
	 * Drags that start here and drops that end here are recognised by comparing event components
	 * with this reference.
	 */
	JOrderList list;

	public void setList(JOrderList list) {
		this.list = list;
	}

	public void warn(List messages) {
		// The warning text is stored against the order of the updater's last action. The value
		// read before storing is what gets printed, so the log shows the earlier warning for that
		// order. Confirming with OK resends that same action; cancelling drops it.
		String lastOrderID=updater.getLastActionOrderID();
		String warnings=DBModel.getRegisteredWarning(lastOrderID);
		DBModel.registerWarning(lastOrderID, StringUtilities.join(messages));
		System.out.println("Warnings registered: "+warnings);
		// findContainer walks up from the grid, so the grid must already sit inside a window or
		// another RootPaneContainer when this runs.
		final RootPaneContainer frame = (RootPaneContainer) findContainer();
		int result = JOptionPane.showConfirmDialog(frame.getGlassPane(), StringUtilities.join(messages), "Please review warnings and confirm", JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
		if (result == JOptionPane.OK_OPTION){
			updater.resubmitLastAction();
		}
	}

    /**
     * Both overloads show a modal error box over the glass pane of the grid's window; this one
     * joins the message list first.
     */
    public void error(List messages) {
        final RootPaneContainer frame = (RootPaneContainer) findContainer();
        JOptionPane.showMessageDialog
            (frame.getGlassPane(),
			 StringUtilities.join(messages),
             "Operation failed",
             JOptionPane.ERROR_MESSAGE);
    }

    public void error(String messages) {
        final RootPaneContainer frame = (RootPaneContainer) findContainer();
        JOptionPane.showMessageDialog
            (frame.getGlassPane(),
             messages,
             "Operation failed",
             JOptionPane.ERROR_MESSAGE);
    }

	/**
	 * Moves the drag controller's mouse listeners from the previous grid to the new one and
	 * registers this controller with it, then builds a fresh popup. Passing the grid that is
	 * already set changes nothing.
	 */
	public void setGrid(ScheduleGrid grid) {
		if (grid == null) {
			throw new IllegalArgumentException("Cannot set a null JGrid");
		}
		if (this.grid != grid) {
			ScheduleGrid old = this.grid;
			if (old != null) {
				old.removeMouseListener(orderDragController);
				old.removeMouseMotionListener(orderDragController);
				old.setController(null);
			}
			this.grid = grid;
			this.grid.addMouseListener(orderDragController);
			this.grid.addMouseMotionListener(orderDragController);
			this.grid.setController(this);
			this.grid.setCursor(Cursor.getDefaultCursor());
			// The first popup uses the item list that ignores order status; maybeShowPopup later
			// replaces menu with status-aware items.
			menu = createPopup(snapProvider.providePopupMenu());
			this.grid.add(menu);
		}
	}

	/**
	 * A null entry becomes a separator. Every real item reports to orderDragController, whose
	 * actionPerformed handles "Unschedule" itself and forwards other labels as page commands.
	 */
	private JPopupMenu createPopup(JMenuItem[] items) {
		JPopupMenu menu = new JPopupMenu();
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null) {
				menu.addSeparator();
			} else {
				menu.add(items[i]).addActionListener(orderDragController);
			}
		}
		return menu;
	}

	public void setParentPanel(ClientGUIPanel parent) {
		if (parent == null) {
			throw new IllegalArgumentException("Cannot set a null JGrid");
		}
		if (parentPanel != parent) {
			parentPanel = parent;
		}
	}

	public ScheduleGridModel getModel() {
		return model;
	}

	/**
	 * Swaps the listener registration so only the current model triggers gridModelChanged; setting
	 * the same model again is a no-op.
	 */
	public void setModel(ScheduleGridModel model) {
		if (model == null) {
			throw new IllegalArgumentException(
					"Cannot set a null ScheduleGridModel");
		}
		if (this.model != model) {
			ScheduleGridModel old = this.model;
			if (old != null) {
				old.removeGridModelListener(this);
			}
			this.model = model;
			model.addGridModelListener(this);
		}
	}

	/**
	 * Any model change lays out and repaints the whole grid, not just a region.
	 */
	public void gridModelChanged(GridModelEvent e) {
		grid.revalidate();
		grid.repaint();
	}

	/**
	 * The loop starts at the grid's parent, never at the grid itself. If no ancestor is a
	 * RootPaneContainer, getParent eventually returns null and the next step throws
	 * NullPointerException.
	 */
	private Container findContainer() {
		Container parent = grid;
		do {
			parent = parent.getParent();
		} while (!(parent instanceof RootPaneContainer));
		return parent;
	}

	/**
	 * Same walk as findContainer, stopping at the first ClientGUIPanel ancestor; the same null
	 * rule applies.
	 */
	private Container findPanel() {
		Container parent = grid;
		do {
			parent = parent.getParent();
		} while (!(parent instanceof ClientGUIPanel));
		return parent;
	}

	/**
	 * Shows the glass pane and sends it a copy of the event with its point converted from the
	 * source component into glass-pane coordinates. Event kind, time, modifiers, click count and
	 * popup flag are copied unchanged.
	 */
	public void dispatch(MouseEvent e) {
		final RootPaneContainer frame = (RootPaneContainer) findContainer();
		Component glassPane = frame.getGlassPane();
		if (glassPane != null) {
			glassPane.setVisible(true);
			final Point localPoint = e.getPoint();
			final Point glassPanePoint = SwingUtilities.convertPoint(e
					.getComponent(), localPoint, glassPane);

			glassPane.dispatchEvent(new MouseEvent(glassPane, e.getID(), e
					.getWhen(), e.getModifiers(), glassPanePoint.x,
					glassPanePoint.y, e.getClickCount(), e.isPopupTrigger()));
		}
	}

	ResizablePanel startShapeDragging(final OrderShape shape) {
		// Duration is the pixel height that getDurationFor computes from the exam or procedure for
		// the shape's column; the panel's bounds start as the shape's own.
		int duration = snapProvider
				.getDurationFor(shape.getBounds(), shape.getOrder());
		final ResizablePanel rpanel = new ResizablePanel(PatientNameFormatter
				.formatLong(shape.getOrder().getPatient().getPatientName()), 3, shape.getOrder(),
				snapProvider, duration);
		rpanel.setBounds(shape.getBounds());
		// Both gradient colours come from the order's status code and from whether server time has
		// reached the scheduled end.
		rpanel.setGradientStartColor(ScheduleGridRenderer.getStartGradientColor(shape.getOrder().getStatus().getStatusCode(), DBModel.getServerTime() >= shape.getOrder().getScheduledEndTime()));
		rpanel.setGradientEndColor(ScheduleGridRenderer.getEndGradientColor(shape.getOrder().getStatus().getStatusCode(), DBModel.getServerTime() >= shape.getOrder().getScheduledEndTime()));
		draggingPanel = rpanel;
		// Runs when the panel's gesture ends: draggingPanel is cleared only if it still points at
		// this panel, then the new position is sent and the panel is taken off the grid.
		rpanel.setResizeListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (rpanel.equals(draggingPanel)) {
					draggingPanel = null;
				}
				processRescheduling(shape, rpanel, ae);
				rpanel.setVisible(false);
				rpanel.setResizeListener(null);
				grid.remove(rpanel);
				grid.revalidate();
				grid.repaint();
			}
		});
		// The shape leaves the grid while the panel stands in for it, so the order is not drawn
		// twice.
		grid.removeOrderShape(shape);
		grid.add(draggingPanel);
		draggingPanel.requestFocus();
		return draggingPanel;
	}

	protected void processRescheduling(OrderShape shape, ResizablePanel rpanel,
			ActionEvent ae) {
		// The panel's horizontal centre picks the column, and its top and bottom edges give the
		// start and end. A panel at x 200, width 100, y 120, height 60 gives the points (250, 120)
		// and (250, 180). Events other than RescheduleEvent send nothing.
		int rx = rpanel.getX() + rpanel.getWidth() / 2;
		int ry = rpanel.getY();
		int ryy = rpanel.getY() + rpanel.getHeight();
		if (ae instanceof RescheduleEvent) {
			RescheduleEvent re = (RescheduleEvent) ae;
			changeOrder(shape.getOrder(), new Point(rx, ry), new Point(rx, ryy),
					re.isChanged(), re.getReason());
		}
	}

	/** return logical minutes */
	protected int realY2logic(int y) {
		// Scales by the ratio of model divisions to grid pixel height and truncates; with 1440
		// divisions and a 720 px grid, y 101 gives 202.
		return (int) ((y * (float) model.getMinutesDivisionsCount()) / grid
				.getBounds().height);
	}

	/** rounds minutes to the nearest multiple of the snap size */
	protected int snap(int minutes) {
		// Integer arithmetic rounds halves up. With a step of 5, 12 gives 2 + 4/5 = 2 steps, so
		// 10, and 3 gives 0 + 6/5 = 1 step, so 5. For negative input both terms truncate towards
		// zero, so -3 gives -5.
		int times = minutes / snapSize + (minutes % snapSize) * 2 / snapSize;
		return times * snapSize;
	}

	public static void main(String[] args) {
		// Prints 5, 10 and 0 for the three inputs.
		ScheduleController c = new ScheduleController();
		c.snapSize = 5;
		System.out.println(c.snap(3));
		System.out.println(c.snap(12));
		System.out.println(c.snap(2));
	}

	/** return real pixels */
	int logicY2real(int minutes) {
		// Truncates: with 1440 divisions on a 1000 px grid, 7 minutes is 4.86 px and gives 4 here,
		// where logicY2realR gives 5.
		return (int) ((minutes * (float) grid.getBounds().height) / model
				.getMinutesDivisionsCount());
	}

	/** return real pixels */
	int logicY2realR(int minutes) {
		// Rounding keeps edges from falling a pixel short; calculateBounds and the minimum heights
		// use this form.
		return Math.round((minutes * (float) grid.getBounds().height)
				/ model.getMinutesDivisionsCount());
	}

	/** return column index, or -1 outside the grid */
	protected int realX2logic(int x) {
		// Column width is the grid width divided by the column count, truncated; a 700 px grid
		// with 7 columns maps x 250 to column 2. Points left of 0 or past the width give -1, which
		// getBoundsOnMove checks for.
		if (x < 0 || x > grid.getBounds().width) {
			return -1;
		}
		return (x / (grid.getBounds().width / model.getColumnCount()));
	}

	/**
	 * Accepts every order and point; the placement tests are in canImport.
	 */
	public boolean isDropAcceptable(Order order, Point point) {
		return true;
	}

	public void doDrop(Order order, Point p) {
		// The drop point becomes a column and a minute. The model produces the placed order, which
		// the dragged shape, if any, takes over before the dragged shape is cleared.
		int col = realX2logic((int) Math.round(p.getX()));
		int raw = realY2logic((int) (Math.round(p.getY())));
		Order newOrder = model.doDrop(order, raw, col);
		OrderShape shape = grid.getDraggedShape();
		if (shape != null) {
			shape.setOrder(newOrder);
		}
		grid.repaint();
		grid.setDraggedShape(null);
	}

	public void dateSelected(DateSelectionEvent e) {
		// The model moves to the picked day and returns its column headers. The day is also stored
		// in DBModel, orders for the model's whole date span are fetched even if cached, and the
		// view scrolls to the first header.
		Collection dateHeaders = model.setDate(e.getYear(), e.getMonth(), e
				.getDay());
		DBModel.setCalendarDate(e.getYear(), e.getMonth(), e.getDay());
		updater.getOrdersForced(model.getFirstDate(), model.getDatesCount());
		scrollGridToDate(dateHeaders);
	}

	private void scrollGridToDate(Collection dateHeaders) {
		// Null or empty headers leave the scroll position alone; otherwise the first element, used
		// as a Point column index, picks the rectangle to reveal.
		if (dateHeaders == null || dateHeaders.size() == 0) {
			return;
		}
		Point index = (Point) dateHeaders.iterator().next();
		scrollGrid(grid.getRectangleForColumn(index));
	}

	private void scrollGrid(Rectangle rec) {
		// Requires the grid's direct parent to be a JViewport, otherwise the cast fails.
		JViewport pane = (JViewport) grid.getParent();
		pane.setScrollMode(JViewport.BLIT_SCROLL_MODE);
		grid.scrollRectToVisible(rec);
	}

	public void stateChanged(ChangeEvent e) {
		// Other change events are ignored. The locale goes to the grid model, to the static
		// DateTimeUtilities settings shared by all their callers, and to the DB model.
		if (e instanceof LocaleChangeEvent) {
			LocaleChangeEvent lce = (LocaleChangeEvent) e;
			model.setLocale(lce.getLocale());
			DateTimeUtilities.setLocale(lce.getLocale());
			updater.getDbModel().setLocale(lce.getLocale());
		}
	}

	/**
	 * Turns a menu or double-click command into a page address from the communicator and redirects
	 * there, after storing the top-left of the visible grid area in DBModel. Menu commands are the
	 * item labels, since a JMenuItem reports its text when no command is set.
	 */
	public void actionPerformed(ActionEvent ae, Order order) {
		// A double click on empty grid space selected no order, so there is no page to open.
		if (updater != null && order != null) {
			String name = ae.getActionCommand();
			// Compared by reference: it matches the "DOUBLECLICK" literal built in mouseReleased
			// because equal string literals share one interned instance.
			if (name == "DOUBLECLICK") {
				Point p=grid.getVisibleRect().getLocation();
				DBModel.setCalendarPoint(p);
				String page = updater.communicator.getDoubleClickPage(DBModel
						.getServerBase(), DBModel.getContext(), order.getID());
				updater.dispatcher.redirectTo(page);
			} else {
				Point p=grid.getVisibleRect().getLocation();
				DBModel.setCalendarPoint(p);
				String page = updater.communicator.getMenuPage(DBModel
						.getServerBase(), name, DBModel.getContext(), order.getID());
				updater.dispatcher.redirectTo(page);
			}
		}
	}

	/**
	 * Rebuilds the model and the shapes from the DB model's orders for the displayed dates and
	 * modalities.
	 */
	public void modelChanged() {
		Collection ordersCollection = updater.getDbModel().getOrdersFor(
				model.getFirstDate(), model.getDatesCount(),
				model.getModalities());
		setOrders(ordersCollection);
	}

	public void selectedListChanged() {
	}

	public Order getCurrentOrder() {
		return currentOrder;
	}

	/**
	 * The model drops the given order, but the shape removed is the grid's selected one, not one
	 * looked up from the order, so the order's shape must be the selected one for both to go
	 * together.
	 */
	public void removeOrder(Order order, boolean inside) {
		if (order != null && order.equals(currentOrder)) {
			currentOrder = null;
		}
		model.removeOrder(order);
		grid.removeOrderShape(grid.getSelectedShape());
		grid.revalidate();
		grid.repaint();
	}

	public void resultsReady(long time, String result, Collection table) {
		// With an updater and a DB model in place, the server time is stored and the orders are
		// queued for merging. Otherwise the reply thread waits 200 ms once, then stores the time
		// and merges only if the DB model exists by then; an interrupt just ends the wait early.
		if (updater != null && updater.getDbModel() != null){
			DBModel.setServerTime(time);
			mergeOrdersLater(table);
			return;
		}
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		DBModel.setServerTime(time);
		if (updater.getDbModel() != null) {
			mergeOrdersLater(table);
		}
	}

	/**
	 * The reply's orders are merged on the event thread, so a reply never rebuilds the shapes in
	 * the middle of the gesture that sent its request.
	 */
	private void mergeOrdersLater(final Collection table) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updater.getDbModel().mergeOrders(table);
			}
		});
	}

	public void calculateBounds(OrderShape shape) {
		// The model supplies logical bounds: x is a column index, y and height are minute values
		// converted to pixels. Width is one pixel less than a column and x is offset by one,
		// leaving a gap at each column edge.
		Rectangle modelRect = model.getLogicalBounds(shape.getOrder(), shape
				.getLogicalBounds());
		shape.setLogicalBounds(modelRect);
		int width = grid.getColumnWidth() - 1;
		int height = logicY2realR(modelRect.height); // real pixels
		int posx = modelRect.x * grid.getColumnWidth() + 1;
		int posy = logicY2realR(modelRect.y); // real pixels
		ScheduleGrid.Intersection inters = grid.getIntersection(shape);
		if (inters.getCount() > 0) {
			// When a shape overlaps others it loses 20 px of width, and odd-indexed ones shift
			// right by 20. With 100 px columns in column 2, index 0 gets x 201, width 79, and
			// index 1 gets x 221, width 79.
			posx = posx + (inters.getIndex() % 2) * 20;
			width = (inters.getCount() > 0) ? width - 20 : width;
		}
		shape.setBounds(posx, posy, width, height);
	}

	public void asyncResultsReady(long time, String result, Collection table) {
	}

	public void changeCalendarOrder(int order) {
		// Stores the calendar order setting in the model and in DBModel and lays out again; unlike
		// changeCalendarMode it fetches no orders.
		model.setCalendarOrder(order);
		DBModel.setCalendarOrder(order);
		grid.revalidate();
	}

	public void changeCalendarMode(int mode) {
		// The mode is set first because the forced fetch reads the first date and date count that
		// the model reports after the change.
		model.setCalendarMode(mode);
		DBModel.setCalendarMode(mode);
		grid.revalidate();
		updater.getOrdersForced(model.getFirstDate(), model.getDatesCount());
	}

	public void changeCalendarMinutesScale(int minutesScale) {
		// Stores the minutes scale in the model and in DBModel and lays out again, without
		// fetching.
		model.setMinutesScale(minutesScale);
		DBModel.setCalendarScale(minutesScale);
		grid.revalidate();
	}

	public void changeGridSize(int size) {
		// Unlike setSnapToGrid, no minimum is applied; since snap divides by snapSize, size must
		// be positive.
		snapSize = size;
		grid.revalidate();
	}

	void setOrders(Collection orders) {
		// Model and shapes are replaced together; transformOrdersToShapes decides what happens to
		// the order under an active drag or resize.
		model.setOrders(orders);
		grid.setOrderShapes(transformOrdersToShapes(orders));
	}

	boolean canImport(Point overPoint, Order order) {
		// The order's duration goes from milliseconds to whole minutes, then to pixels below the
		// pointer; a 30-minute order on a 720 px grid with 1440 divisions ends 15 px lower.
		int duration = (int) order.getDuration() / 60000;
		return canImport(overPoint.x, overPoint.y, overPoint.y
				+ logicY2real(duration), order);
	}

	boolean canImport(int overX, int overYStart, int overYEnd, Order order) {
		// Rejects columns dated before the server's current day and modality and procedure pairs
		// without an exam; otherwise both the start and end minute must fall inside the modality's
		// operating range, ends included.
		int mx = realX2logic(overX);
		ModalityInterface mi = model.getModalityAt(mx);
		long currentDate = model.getDateAt(mx);
		if (currentDate < DateTimeUtilities.extractDate(DBModel
				.getServerTime())) {
			return false;
		}
		Procedure pi = order.getProcedure();
		Exam examFound = updater.getDbModel().findExam(mi, pi);
		if (examFound == null) {
			return false;
		}
		int logicStart = realY2logic(overYStart);
		int logicEnd = realY2logic(overYEnd);
		int miStart = mi.getOperatingFrom();
		int miEnd = mi.getOperatingTo();
		// With an operating range of 480 to 1020, a span of 1000 to 1030 fails because its end is
		// outside, while 1000 to 1020 passes.
		if (miStart <= logicStart && logicStart <= miEnd
				&& miStart <= logicEnd && logicEnd <= miEnd) {
			return true;
		}
		return false;
	}

	void addOrder(Order order, boolean inside) {
		// getMousePosition returns null when the pointer is not over the grid, so this form needs
		// the pointer there.
		addOrder(order, inside, grid.getMousePosition());
	}

	void addOrder(Order order, boolean inside, Point loc) {
		// Shapes under the drop point are invalidated so they lay out again. The order's exam is
		// switched to the one for the target column's modality, the model places it at the snapped
		// date and time, and the new shape is built with its changed flag set.
		ArrayList shapes = grid.findShapesAt(loc.x, loc.y);
		Iterator iter = shapes.iterator();
		while (iter.hasNext()) {
			OrderShape element = (OrderShape) iter.next();
			element.invalidate();
		}
		int mx = realX2logic(loc.x);
		int my = realY2logic(loc.y);
		long date = model.getDateTimeAt(mx, my, snapSize);
		ModalityInterface mi = model.getModalityAt(mx);
		Procedure pi = order.getProcedure();
		Exam newExam = updater.getDbModel().findExam(mi, pi);
		order.changeExam(newExam);
		Order newOrder = model.addChangedOrder(order, date);
		OrderShape orderShape = new OrderShape(newOrder, this, true);
		orderShape.invalidate();
		orderShape.revalidate();
		grid.addOrderShape(orderShape, true);
		parentPanel.showOrderInformation(grid, newOrder);
		grid.revalidate();
		grid.repaint();
		// The request is built from the order as it stands after changeExam and addChangedOrder,
		// with its last-modified stamp and an empty reason.
		updater.rescheduleOrder(order.getID(), order.getLastModified(), order
				.getExamID(), order.getScheduledStartTime(), order
				.getScheduledEndTime(), "");
	}

	/**
	 * True when the column under x is dated before the server's current day; mouseDragged and
	 * mouseMoved use it to ignore shapes in past columns.
	 */
	protected boolean isInPast(int x) {
		int mx = realX2logic(x);
		long currentDate = model.getDateAt(mx);
		if (currentDate < DateTimeUtilities.extractDate(DBModel
				.getServerTime())) {
			return true;
		}
		return false;
	}

	/**
	 * Start and end are converted separately: the modality and exam come from the start column,
	 * and the end column only feeds the end date-time. Shapes at both points are laid out again
	 * first.
	 */
	void changeOrder(Order order, Point startlocation, Point endLocation,
			boolean changed, String reason) {
		ArrayList shapes = grid.findShapesAt(startlocation.x, startlocation.y);
		shapes.addAll(grid.findShapesAt(endLocation.x, endLocation.y));
		Iterator iter = shapes.iterator();
		while (iter.hasNext()) {
			OrderShape element = (OrderShape) iter.next();
			element.invalidate();
			element.revalidate();
		}
		int mx = realX2logic(startlocation.x);
		int my = realY2logic(startlocation.y);
		int ex = realX2logic(endLocation.x);
		int ey = realY2logic(endLocation.y);
		long sdate = model.getDateTimeAt(mx, my, snapSize);
		long edate = model.getDateTimeAt(ex, ey, snapSize);
		ModalityInterface mi = model.getModalityAt(mx);
		Procedure pi = order.getProcedure();
		Exam newExam = updater.getDbModel().findExam(mi, pi);
		order.changeExam(newExam);
		Order newOrder = model.addChangedOrder(order, sdate);
		newOrder.setScheduledEndTime(edate);
		// When the start column has no modality, no shape is added and the order is unscheduled
		// only if changed is true; otherwise the new shape is added and a reschedule carrying the
		// reason is sent.
		if (mi != null) {
			grid.addOrderShape(new OrderShape(newOrder, this, changed), true);
			grid.revalidate();
			grid.repaint();
			updater.rescheduleOrder(order.getID(), order.getLastModified(),
					order.getExamID(), order.getScheduledStartTime(), order
							.getScheduledEndTime(), reason);
		} else {
			grid.revalidate();
			grid.repaint();
			if (changed) {
				updater.unscheduleOrder(order.getID(), order.getLastModified(),
						reason);
			}
		}
	}

	void unscheduleOrder(Order order, String reason) {
		// Sends the unscheduling request with the order's last-modified stamp and the reason;
		// shapes are not touched here.
		updater.unscheduleOrder(order.getID(), order.getLastModified(), reason);
	}

	private OrderShape transformOrderToShape(Order order) {
		// Shapes built here use the two-argument constructor, without the changed flag that
		// addOrder and changeOrder pass.
		return new OrderShape(order, this);
	}

	private Collection transformOrdersToShapes(Collection orders) {
		// The order held by the drag controller is left out while a drag or resize runs, so a
		// reply merged during the gesture adds no second shape for it; when the controller is
		// clear or moving, every order gets a shape. A null held order equals nothing, so nothing
		// is left out.
		Collection shapes = new ArrayList(orders.size());
		Iterator iter = orders.iterator();
		while (iter.hasNext()) {
			Order current  = (Order) iter
					.next();
			if (!current.equals(orderDragController.order)) {
				shapes.add(transformOrderToShape(current));
			}
			if (current.equals(orderDragController.order) && (orderDragController.isClear() || orderDragController.isMoving())) {
				shapes.add(transformOrderToShape(current));
			}
		}
		return shapes;
	}

	public double getScaleX() {
		return scaleX;
	}

	public void setScaleX(double scaleX) {
		this.scaleX = scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public void setScaleY(double scaleY) {
		this.scaleY = scaleY;
	}

	private void moveGrid(int dx, int dy) {
		// Each axis moves only if the new visible origin stays between 0 and the grid's size on
		// that axis; with visible x at 50, dx -80 is dropped because it would reach -30, while dy
		// is judged on its own.
		grid.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		Rectangle visible = grid.getVisibleRect();
		int realdx = 0;
		int realdy = 0;
		if (visible.x + dx >= 0 && visible.x + dx <= grid.getWidth()) {
			realdx = dx;
		}
		if (visible.y + dy >= 0 && visible.y + dy <= grid.getHeight()) {
			realdy = dy;
		}
		visible.x += realdx;
		visible.y += realdy;
		scrollGrid(visible);
	}

	/**
	 * SnapProvider callbacks for the ResizablePanel from startShapeDragging; they convert through
	 * the outer controller's grid, model and snapSize, so they follow those values as they change.
	 */
	class SnappableShapeBoundsProvider implements SnapProvider {

		public int getMinimumHeight() {
			return MINIMAL_SNAP_SIZE;
		}

		public int getDurationFor(Rectangle bounds, Object objOrder) {
			// The column comes from the horizontal centre of the bounds. The exam for that
			// column's modality gives the duration, falling back to the procedure's own duration
			// when there is no modality or exam; the result is in pixels.
			Order order = (Order) objOrder;
			Procedure proc = order.getProcedure();
			int realX = bounds.x + getGrid().getColumnWidth() / 2;
			int logicX = realX2logic(realX);
			ModalityInterface modality = model.getModalityAt(logicX);
			if (modality == null) {
				return logicY2realR(proc.getProcedureDuration());
			}
			Exam exam = DBModel.getInstance().findExam(modality, proc);
			if (exam == null) {
				return logicY2realR(proc.getProcedureDuration());
			} else {
				return logicY2realR(exam.getDuration());
			}
		}

		public String getTimeFor(Rectangle bounds) {
			// The model's time at the top edge's minute, in milliseconds, is divided down to
			// minutes before being set as a time of day and formatted.
			long time = DateTimeUtilities.setTimeInMinutes((int) model
					.getTimeAt(realY2logic(bounds.y), snapSize) / 60000);
			return DateTimeUtilities.formatHumanReadableTime(time);
		}

		public boolean canBeDragged(Object object) {
			// Dragging is allowed exactly when the order is unschedulable.
			Order order = (Order) object;
			return order.isUnschedulable();
		}

		public Rectangle getBoundsOnMove(Object object, Rectangle bounds,
				Point moved, Point diff, int minHeight) {
			Order order = (Order) object;
			int realSnapSizeX = getGrid().getColumnWidth();

			int realX = bounds.x + moved.x;
			int realY = bounds.y + moved.y;
			int snappedX = (realX / realSnapSizeX) * realSnapSizeX + 1;
			int snappedY = logicY2realR((int) model.snap(realY2logic(realY
					- diff.y), snapSize));

			boolean canMove = canImport(snappedX + realSnapSizeX / 2,
					snappedY, snappedY + bounds.height, order);
			if (canMove) {
				if (bounds.height < minHeight) {
					bounds.height = minHeight;
				}
				bounds.setBounds(snappedX, snappedY, bounds.width,
						bounds.height);
			}

			return bounds;
		}

		public void unschedule(Object object, String reason) {
			// Needs draggingPanel as set by startShapeDragging: the panel is hidden and removed
			// before the order leaves the grid and the request is sent.
			Order order = (Order) object;
			draggingPanel.setVisible(false);
			draggingPanel.setResizeListener(null);
			grid.remove(draggingPanel);
			draggingPanel = null;
			removeOrder(order, true);
			unscheduleOrder(order, reason);
		}

		public Rectangle getBoundsOnResize(Object object, Direction direction,
				Rectangle bounds, Point moved, int minHeight) {
			int realSnapSizeX = getGrid().getColumnWidth();
			Order order = (Order) object;
			if (direction == N_DIRECTION) {
				if ((moved.y > 0 && bounds.height <= minHeight)) {
					return bounds;
				}
				int globalY = bounds.y + moved.y;
				int movedY = moved.y;
				int mm;
				boolean maySnap = false;
				if (Math.abs(mm = realY2logic(moved.y)) > snapSize) {
					maySnap = true;
					movedY = logicY2real(snapSize) * mm / Math.abs(mm);
					globalY = bounds.y + movedY;
				}

				if (maySnap) { // resize
					// The height is floored at minHeight, and any excess from the floor comes off
					// the new top so the bottom stays put; then the top is snapped and checked
					// with canImport.
					int height = bounds.height + -1 * movedY;
					int rheight = minHeight < height ? height : minHeight;
					globalY = globalY + height - rheight;
					globalY = logicY2realR((int) model.snap(realY2logic(globalY), snapSize));
					boolean canResize = canImport(bounds.x + realSnapSizeX / 2,
							globalY, globalY + rheight, order);
					if (canResize) {
						bounds.setBounds(bounds.x, globalY, bounds.width,
								rheight);
					}
					return bounds;
				}
			} else if (direction == S_DIRECTION) {
				// At the bottom edge the height comes from movedY: moved.y itself when the new
				// bottom minute already lies on a snap step, otherwise the current height plus or
				// minus one step once the minutes of moved.y minus the height pass a step. The
				// result is floored at minHeight and applied only if canImport accepts it.
				int globalY = bounds.y + moved.y;
				int minutes = realY2logic(globalY);
				int movedY = moved.y;
				int mm;
				boolean maySnap = minutes % snapSize == 0;
				if (!maySnap) {
					if (Math.abs(mm = realY2logic(moved.y - bounds.height)) > snapSize) {
						maySnap = true;
						movedY = bounds.height
								+ logicY2real(snapSize * mm / Math.abs(mm));
					}
				}
				if (maySnap) {
					int height = minHeight < movedY ? movedY : minHeight;
					boolean canResize = canImport(bounds.x + realSnapSizeX / 2,
							bounds.y, bounds.y + height, order);
					if (canResize) {
						bounds.setBounds(bounds.x, bounds.y, bounds.width,
								height);
					}
					return bounds;
				}
			}
			return bounds;
		}

		public void actionPerformed(ActionEvent ae, Object object) {
			// Same page redirect as the controller's own actionPerformed, except that menu
			// commands are honoured only when the object is an Order.
			if (updater != null) {
				String name = ae.getActionCommand();
				if (name == "DOUBLECLICK") {
					Order order = (Order) object;
					Point p=grid.getVisibleRect().getLocation();
					DBModel.setCalendarPoint(p);
					String page = updater.communicator.getDoubleClickPage(DBModel
							.getServerBase(), DBModel.getContext(), order
							.getID());
					updater.dispatcher.redirectTo(page);
				} else if (object instanceof Order) {
					Order order=(Order)object;
					Point p=grid.getVisibleRect().getLocation();
					DBModel.setCalendarPoint(p);
					String page = updater.communicator.getMenuPage(DBModel
							.getServerBase(), name,DBModel.getContext(), order
							.getID());
					updater.dispatcher.redirectTo(page);
				}
			}
		}

		/**
		 * Builds status-aware items: "Unschedule" first, enabled only for an unschedulable order,
		 * then one item per server menu entry, enabled when the entry lists the order's status
		 * code. Null entries stay null and become separators in createPopup; a null order falls
		 * back to the plain list.
		 */
		@SuppressWarnings("unchecked")
		public JMenuItem[] providePopupMenu(Object order) {
			if (order == null) {
				return providePopupMenu();
			}
			Order orderObject = (Order) order;
			Integer intState = orderObject.getStatus().getStatusCode();
			if (updater != null) {
				ArrayList list = updater.communicator.getMenu();
				ArrayList actions = new ArrayList(1 + list.size());
				JMenuItem item = new JMenuItem("Unschedule");
				item.setEnabled(orderObject.isUnschedulable());
				actions.add(item);
				Iterator iter = list.iterator();
				while (iter.hasNext()) {
					Communicator.MenuItem element = (Communicator.MenuItem) iter
							.next();
					if (element == null) {
						actions.add(null);
						continue;
					}
					item = new JMenuItem(element.getName());
					item.setEnabled(element.containsState(intState));
					actions.add(item);
				}
				return (JMenuItem[]) actions.toArray(new JMenuItem[0]);
			} else {
				return new JMenuItem[0];
			}
		}

		/**
		 * Plain item list for setGrid: all items are left enabled, labels come from the
		 * communicator's menu, and a null entry keeps its slot as a separator. Without an updater
		 * the list is empty.
		 */
		@SuppressWarnings("unchecked")
		public JMenuItem[] providePopupMenu() {
			if (updater != null) {
				ArrayList list = updater.communicator.getMenu();
				JMenuItem[] actions = new JMenuItem[1 + list.size()];
				actions[0] = new JMenuItem("Unschedule");
				int i = 1;
				Iterator iter = list.iterator();
				while (iter.hasNext()) {
					Communicator.MenuItem element = (Communicator.MenuItem) iter
							.next();
					actions[i] = element == null ? null : new JMenuItem(element
							.getName());
					i++;
				}
				return actions;
			} else {
				return new JMenuItem[0];
			}
		}
	}

	/**
	 * Receives the grid's mouse events, registered in setGrid, and the action of every popup item
	 * built by createPopup.
	 */
	OrderDragControllerImpl orderDragController = new OrderDragControllerImpl(
			this);

	public OrderDragController getDragController() {
		return orderDragController;
	}

	/**
	 * Current popup; setGrid adds the first one to the grid and maybeShowPopup replaces it each
	 * time it shows a menu.
	 */
	JPopupMenu menu;

	/**
	 * Gesture state machine for shapes: a press selects, the first drag event picks drag, resize
	 * or scroll-move, later drag events update tempBounds, and the release commits through the
	 * owner before cancel resets the mode. Drags that start in the order list go through the same
	 * drag mode.
	 */
	static class OrderDragControllerImpl extends MouseAdapter implements
			OrderDragController, ActionListener {

		private Component glassPane;

		private Component source;

		private Order order;

		private OrderShape shape;

		/**
		 * Holds only the MODE_ constants, assigned through setMode, so the == tests in the
		 * is-methods match by reference.
		 */
		private String mode;

		private Point startPoint;

		/**
		 * Distance from the shape's top-left corner to the grab point, kept so the shape stays
		 * under the pointer at the same spot.
		 */
		private Dimension offset;

		/**
		 * Bounds at gesture start; doReschedule compares them with tempBounds to decide whether
		 * anything changed.
		 */
		private Rectangle startBounds;

		/**
		 * Working bounds, updated by each drag or resize event and read by drawComponents and
		 * doReschedule.
		 */
		private Rectangle tempBounds;

		/**
		 * Outline drawn while a drag leaves the visible grid; zero-sized while the pointer is
		 * inside it.
		 */
		private Rectangle movedBounds;

		private Direction resizeDirection;

		boolean popupTrigger;
		final ScheduleController owner;

		public OrderDragControllerImpl(ScheduleController controller) {
			owner = controller;
			popupTrigger = false;
			setMode(MODE_NONE);
		}

		public void attachGlassPane(Component glassPane) {
			this.glassPane = glassPane;
		}

		/**
		 * Reports DRAG_NOTALLOWED for every point.
		 */
		public DragState retrieveDragState(Point p) {
			return DRAG_NOTALLOWED;
		}

		/**
		 * Mode reads and writes all share this object's lock.
		 */
		private synchronized void setMode(String newmode) {
			mode = newmode;
		}

		public synchronized boolean isDragging() {
			if (mode == MODE_DRAG) {
				return true;
			} else {
				return false;
			}
		}

		public synchronized boolean isResizing() {
			if (mode == MODE_RESIZE) {
				return true;
			} else {
				return false;
			}
		}

		public synchronized boolean isMoving() {
			if (mode == MODE_MOVE) {
				return true;
			} else {
				return false;
			}
		}

		public synchronized boolean isClear() {
			if (mode == MODE_NONE) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * A missing or already modified shape is ignored. Starting while another gesture runs
		 * throws, so each gesture must end in cancel. The bounds are copied so changes to
		 * tempBounds leave the shape's own rectangle alone, and the shape is flagged as dragged.
		 */
		public void startDrag(Component source, Point point, Order order,
				OrderShape sshape) {
			if (sshape==null || sshape.isModified()){
				return;
			}
			if (!isClear()) {
				throw new IllegalStateException(
						"Drag, move or resize operation already started");
			}
			setMode(MODE_DRAG);
			this.source = source;
			this.startPoint = new Point(point);
			this.order = order;
			if (sshape != null) {
				startBounds = new Rectangle(sshape.getBounds());
				movedBounds = new Rectangle(sshape.getBounds());
				tempBounds = new Rectangle(sshape.getBounds());
				offset = new Dimension(point.x - startBounds.x, point.y
						- startBounds.y);
				shape = sshape;
				shape.setDragged(true);
			}
			System.out.println(shape);
		}

		/**
		 * Starts a scroll gesture on empty grid space; only the start point is kept, and
		 * handleMove measures from it.
		 */
		public void startMove(Point point) {
			if (!isClear()) {
				throw new IllegalStateException(
						"Drag, move or resize operation already started");
			}
			setMode(MODE_MOVE);
			this.startPoint = new Point(point);
		}

		/**
		 * Unlike the other starts this one resets the mode without checking it, and a null order
		 * and shape are passed on to selectOrder as they are.
		 */
		public void startSelect(Component source,Point point, Order order, OrderShape sshape) {
			setMode(MODE_NONE);
			this.source = source;
			startPoint = new Point(point);
			this.order = order;
			if (sshape != null) {
				startBounds = new Rectangle(sshape.getBounds());
				tempBounds = new Rectangle(sshape.getBounds());
				offset = new Dimension(point.x - startBounds.x, point.y
						- startBounds.y);
				shape = sshape;
			}
			selectOrder(order,sshape);
		}

		/**
		 * Shows the order in the parent panel, lets the panel follow it, records it in DBModel and
		 * selects the shape on the grid, in that order.
		 */
		private void selectOrder(Order sorder, OrderShape sshape){
			owner.parentPanel.showOrderInformation(source, sorder);
			owner.parentPanel.performFollowOrder(sorder,false);
			DBModel.setSelectedOrder(sorder);
			owner.grid.setSelectedShape(sshape);
		}

		/**
		 * Same guards and copying as startDrag, except that movedBounds is not reset and the edge
		 * to move is fixed from the press point.
		 */
		public void startResize(Component source, Point point, Order order,
				OrderShape sshape) {
			if (sshape==null || sshape.isModified()){
				return;
			}
			if (!isClear()) {
				throw new IllegalStateException(
						"Drag, move or resize operation already started");
			}
			setMode(MODE_RESIZE);
			this.source = source;
			this.startPoint = new Point(point);
			this.order = order;
			if (sshape != null) {
				startBounds = new Rectangle(sshape.getBounds());
				tempBounds = new Rectangle(sshape.getBounds());
				offset = new Dimension(point.x - startBounds.x, point.y
						- startBounds.y);
				shape = sshape;
				shape.setDragged(true);
				resizeDirection = getResizeDirection(shape, point);
			}
		}

		/**
		 * A point in the top sensitive area moves the top edge; any other point moves the bottom.
		 */
		protected Direction getResizeDirection(OrderShape resizedShape, Point p) {
			if (owner.grid.isInTopResizeSensibleArea(resizedShape, p.x, p.y)) {
				return N_DIRECTION;
			} else {
				return S_DIRECTION;
			}
		}

		/**
		 * The pointer's offset from the edge being moved becomes moved.y: with the top at 200 and
		 * the pointer at 188 it is -12. The minimum height is one snap step in pixels.
		 */
		private void handleResize(Point tempPoint) {
			int column = owner.realX2logic(tempPoint.x);
			int posx = column * owner.grid.getColumnWidth()
					+ owner.grid.getColumnWidth() / 2;
			Point resizePoint = new Point(posx, 0);
			if (resizeDirection == N_DIRECTION) {
				resizePoint.y = tempPoint.y - tempBounds.y;
			} else if (resizeDirection == S_DIRECTION) {
				resizePoint.y = tempPoint.y
						- (tempBounds.y + tempBounds.height);
			} else {
				return;
			}
			tempBounds.setBounds(getBoundsOnResize(order, resizeDirection,
					tempBounds, resizePoint, owner
							.logicY2realR(owner.snapSize)));
		}

		/**
		 * The offset is taken from the gesture's start point, so a pointer 30 px right of it asks
		 * for dx -30.
		 */
		private void handleMove(Point p) {
			owner.moveGrid(startPoint.x - p.x, startPoint.y - p.y);
		}

		/**
		 * Inside the visible grid the outline is cleared; outside it, the outline and tempBounds
		 * follow the pointer minus the grab offset without snapping. Off-grid columns keep the
		 * bounds for grid drags and return the free-moving tempBounds for list drags. Otherwise x
		 * snaps to the column and y to the model's step, applied only if canImport accepts it.
		 */
		private Rectangle getBoundsOnMove(Order order, Rectangle bounds,
				Point moved, Dimension diff, int minHeight, boolean changeHeight) {
			int realSnapSizeX = owner.grid.getColumnWidth();
			int column = owner.realX2logic(moved.x);
			if (owner.grid.getVisibleRect().contains(moved)) {
				movedBounds.x = 0;
				movedBounds.y = 0;
				movedBounds.width = 0;
				movedBounds.height = 0;
			} else {
				movedBounds.x = moved.x - diff.width;
				movedBounds.y = moved.y - diff.height;
				movedBounds.width = tempBounds.width;
				movedBounds.height = tempBounds.height;
				tempBounds.x = moved.x - diff.width;
				tempBounds.y = moved.y - diff.height;
			}
			if (column == -1 && source == owner.grid) {
				return bounds;
			} else if (column == -1 && source == owner.list) {
				return tempBounds;
			}
			int posx = column * owner.grid.getColumnWidth()
					+ owner.grid.getColumnWidth() / 2;
			int snappedX = (posx / realSnapSizeX) * realSnapSizeX + 1;
			int snappedYTop = owner.logicY2realR((int) owner.model.snap(owner
					.realY2logic(moved.y - diff.height), owner.snapSize));
			// List drags take the exam's height, passed as minHeight, instead of the temporary
			// shape's.
			int height = changeHeight ? minHeight : bounds.height;

			boolean canMove = owner.canImport(snappedX + realSnapSizeX / 2,
					snappedYTop, snappedYTop + height, order);
			if (canMove) {
				if (changeHeight) {
					bounds.height = minHeight;
				}
				bounds.setBounds(snappedX, snappedYTop, bounds.width,
						bounds.height);
			}

			return bounds;
		}

		/**
		 * Moves are snapped in minutes before being turned back into pixels, so each edge shifts
		 * by whole snap steps from its current position.
		 */
		private Rectangle getBoundsOnResize(Order order, Direction direction,
				Rectangle bounds, Point moved, int minHeight) {
			int realSnapSizeX = owner.getGrid().getColumnWidth();
			if (direction == N_DIRECTION) {
				if ((moved.y > 0 && bounds.height <= minHeight)) {
					return bounds;
				}
				// With a 720 px grid, 1440 divisions and a step of 5, moved.y -12 is -24 minutes,
				// snapped to -25, which is -12 px: the top goes from 200 to 188 and a 60 px height
				// becomes 72, subject to canImport.
				int movedInMinutes = owner.snap(owner.realY2logic(moved.y));
				int newY = bounds.y + owner.logicY2real(movedInMinutes);
				int newHeight = bounds.height - owner.logicY2real(movedInMinutes);
				newHeight = minHeight <= newHeight ? newHeight : minHeight;
				boolean canResize;
				if (newY + newHeight > bounds.y + bounds.height) {
					// keep the bottom edge fixed when the minimum height is enforced
					int newYfixed = bounds.y + bounds.height - newHeight;
					newY = owner
							.logicY2real(owner.snap(owner.realY2logic(newYfixed)));
				}
				canResize = owner.canImport(bounds.x + realSnapSizeX / 2, newY,
						newY + newHeight, order);
				if (canResize) {
					bounds.setBounds(bounds.x, newY, bounds.width, newHeight);
				}
				return bounds;

			} else if (direction == S_DIRECTION) {
				// The bottom edge moves by the snapped pixel distance; the height is floored at
				// minHeight and applied only if canImport accepts the span.
				int movedInMinutes = owner.snap(owner.realY2logic(moved.y));
				int newHeight = bounds.height + owner.logicY2real(movedInMinutes);
				newHeight = minHeight < newHeight ? newHeight : minHeight;
				boolean canResize = owner.canImport(bounds.x + realSnapSizeX
						/ 2, bounds.y, bounds.y + newHeight, order);
				if (canResize) {
					bounds.setBounds(bounds.x, bounds.y, bounds.width,
							newHeight);
				}
				return bounds;
			} else {
				return bounds;
			}
		}

		/**
		 * Both helpers return snapped minute values for one edge of the bounds, which
		 * drawComponents hands to the renderer as start and end.
		 */
		private int getTempStartDate(Rectangle bounds) {
			return owner.snap(owner.realY2logic(bounds.y));
		}

		private int getTempEndDate(Rectangle bounds) {
			return owner.snap(owner.realY2logic(bounds.y + bounds.height));
		}

		private void handleDrag(Point tempPoint) {
			// Only drags from the order list take the exam's height; grid drags keep their size.
			int duration = getMinimumDurationInPixels(tempPoint);
			tempBounds.setBounds(getBoundsOnMove(order, tempBounds, tempPoint,
					offset, duration, source instanceof JOrderList));
		}

		/**
		 * Pixel height from the exam for the pointer's column, else from the procedure's own
		 * duration, else 50 px when the order has no procedure.
		 */
		private int getMinimumDurationInPixels(Point tempPoint) {
			int column = owner.realX2logic(tempPoint.x);
			Procedure procedure = order.getProcedure();
			ModalityInterface modality = owner.model.getModalityAt(column);
			int duration = 0;
			if (procedure == null || modality == null) {
				duration = (procedure == null) ? 50 : owner
						.logicY2realR(procedure.getProcedureDuration());
			} else {
				Exam exam = owner.updater.getDbModel().findExam(modality,
						procedure);
				if (exam == null) {
					duration = owner
							.logicY2realR(procedure.getProcedureDuration());
				} else {
					duration = owner.logicY2realR(exam.getDuration());
				}
			}
			return duration;
		}

		public Rectangle getShapeBounds() {
			return tempBounds;
		}

		public Rectangle getMovedBounds() {
			return movedBounds;
		}

		public Component getSourceComponent() {
			return owner.grid;
		}

		/**
		 * Draws only during a drag or resize; the outline outside the grid is drawn only for
		 * drags.
		 */
		public void drawComponents(Graphics2D g, Rectangle bounds,
				Rectangle moved) {
			if (order != null && (isDragging() || isResizing())) {
				ScheduleGridRenderer renderer = (ScheduleGridRenderer) owner.grid
						.getGridRenderer();
				renderer.drawOrderShape(g, order, bounds, getTempStartDate(tempBounds),
						getTempEndDate(tempBounds));
				if (isDragging()) {
					renderer.drawMovedBorder(g, moved);
				}
			}
		}

		/**
		 * The order, shape and working bounds stay, so popup item actions, which arrive after
		 * mouseReleased has called cancel, still see the order.
		 */
		public void cancel() {
			setMode(MODE_NONE);
			this.source = null;
			startPoint = null;
			startBounds = null;
			offset = null;
			resizeDirection = null;
			if (shape != null) {
				shape.setDragged(false);
			}
		}

		/**
		 * Item labels are the commands; "Unschedule" in any letter case is handled here, and every
		 * other label goes to the owner as a page command for the held order.
		 */
		public void actionPerformed(ActionEvent ae) {
			String command = ae.getActionCommand();
			if ("Unschedule".equalsIgnoreCase(command)) {
				processUnschedule();
			} else {
				owner.actionPerformed(ae, order);
			}
		}

		/**
		 * The order leaves the grid and the request goes out only after a reason is chosen.
		 */
		void processUnschedule() {
			String reason = provideReason("Reason of order unscheduling:");
			if (reason == null) {
				return;
			}
			owner.removeOrder(order, true);
			owner.unscheduleOrder(order, reason);
		}

		/**
		 * Events from a component other than the one a gesture started on throw. Each event goes
		 * on to the glass pane unless the shape under the pointer is modified.
		 */
		public void mouseDragged(MouseEvent me) {
			boolean redispatch = true;
			Component eventSource = me.getComponent();
			if (source != null && source != eventSource) {
				throw new IllegalStateException(
						"Drag or resize operation already started on other component");
			}
			if (eventSource instanceof JGrid) {
				// The first drag event decides the gesture: nothing in a past column, a resize in
				// the shape's sensitive area, a drag elsewhere on a shape, and a scroll-move over
				// empty space.
				if (isClear()) {
					OrderShape shapeFound = owner.grid.findShapeAt(me.getX(),
							me.getY());
					if (shapeFound != null) {
						if (owner.isInPast(me.getPoint().x)) {
							return;
						}
						if (owner.grid.isInResizeSensibleArea(shapeFound, me
								.getPoint())) {
							startResize(eventSource, me.getPoint(), shapeFound
									.getOrder(), shapeFound);
						} else {
							startDrag(eventSource, me.getPoint(), shapeFound
									.getOrder(), shapeFound);
						}
						if (shapeFound.isModified()) {
							redispatch = false;
						}
					} else {
						startMove(me.getPoint());
					}
				}
				Point p = me.getPoint();
				if (isResizing()) {
					OrderShape shapeFound =owner.grid.findShapeAt(me.getX(), me.getY());
					if (shapeFound != null && shapeFound.isModified()) {
						redispatch = false;
					}
					handleResize(p);
				} else if (isDragging()) {
					OrderShape shapeFound = owner.grid.findShapeAt(me.getX(),
							me.getY());
					if (shapeFound != null && shapeFound.isModified()) {
						redispatch = false;
					}
					handleDrag(p);
				} else if (isMoving()) {
					handleMove(p);
				}
				if (redispatch) {
					owner.dispatch(me);
				}
			} else if (eventSource instanceof JOrderList) {
				// A list drag needs exactly one selected Order; it gets a temporary shape one
				// column wide and 30 px high at the pointer converted to grid coordinates, and the
				// drag starts from there.
				if (isClear()) {
					Point p = me.getPoint();
					owner.findPanel();
					Point np = SwingUtilities.convertPoint(eventSource, p,
							owner.grid);
					Order listOrder = null;
					Object[] ob = owner.list.getSelectedValues();
					if (ob.length != 1) {
						return;
					}
					if (ob[0] != null && ob[0] instanceof Order) {
						listOrder = (Order) ob[0];
					}
					if (listOrder == null) {
						return;
					}
					OrderShape shapeFound = new OrderShape(listOrder, owner);
					shapeFound.width = owner.grid.getColumnWidth();
					shapeFound.height = 30;
					shapeFound.x = np.x;
					shapeFound.y = np.y;
					startDrag(eventSource, np, shapeFound.getOrder(),
							shapeFound);
				}
				if (isDragging()) {
					Point p = me.getPoint();
					owner.findPanel();
					Point np = SwingUtilities.convertPoint(eventSource, p,
							owner.grid);
					handleDrag(np);
				}
				if (redispatch) {
					owner.dispatch(me);
				}

			}
		}

		/**
		 * Hover feedback runs only with no gesture and outside past columns: a resize cursor over
		 * a shape's sensitive area, the default cursor elsewhere, and the hovered shape, possibly
		 * null, passed to the grid.
		 */
		public void mouseMoved(MouseEvent me) {
			if (isClear()) {
				Point point = me.getPoint();
				if (owner.isInPast(point.x)) {
					return;
				}
				OrderShape shapeFound = owner.grid.findShapeAt(point);
				if (shapeFound != null
						&& owner.grid.isInResizeSensibleArea(shapeFound, point)) {
					owner.grid.setResizeCursor();
				} else {
					owner.grid.setDefaultCursor();
				}
				owner.grid.setOverShape(shapeFound);
			}
		}

		public JMenuItem[] providePopupMenu() {
			return new JMenuItem[0];
		}

		/**
		 * Same status-aware list as the provider's, built from the owner's updater; the
		 * no-argument form yields no items, so maybeShowPopup shows nothing when no order is held.
		 */
		@SuppressWarnings("unchecked")
		public JMenuItem[] providePopupMenu(Object order) {
			if (order == null) {
				return providePopupMenu();
			}
			Order orderObject = (Order) order;
			Integer intState = orderObject.getStatus().getStatusCode();
			if (owner.updater != null) {
				ArrayList list = owner.updater.communicator.getMenu();
				ArrayList actions = new ArrayList(1 + list.size());
				JMenuItem item = new JMenuItem("Unschedule");
				item.setEnabled(orderObject.isUnschedulable());
				actions.add(item);
				Iterator iter = list.iterator();
				while (iter.hasNext()) {
					Communicator.MenuItem element = (Communicator.MenuItem) iter
							.next();
					if (element == null) {
						actions.add(null);
						continue;
					}
					item = new JMenuItem(element.getName());
					item.setEnabled(element.containsState(intState));
					actions.add(item);
				}
				return (JMenuItem[]) actions.toArray(new JMenuItem[0]);
			} else {
				return new JMenuItem[0];
			}
		}

		/**
		 * Shows a fresh popup for the held order only on the platform's popup trigger and when
		 * there are items, and returns whether it did, which lets mouseReleased skip drop
		 * handling.
		 */
		private boolean maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				System.out.println(order);
				JMenuItem[] items = providePopupMenu(order);
				if (items.length > 0) {
					owner.menu = owner.createPopup(items);
					owner.menu.show(e.getComponent(), e.getX(), e.getY());
					return true;
				}
			}
			return false;
		}

		/**
		 * Grid presses select the shape under the pointer, or pass a null order when there is
		 * none; presses elsewhere only repaint.
		 */
		public void mousePressed(MouseEvent e) {
			if (e.getComponent() != owner.list) {
				if (e.getComponent() == owner.grid) {
					OrderShape shapeFound = owner.grid.findShapeAt(e.getX(), e
							.getY());
					if (shapeFound != null) {
						startSelect(owner.grid, e.getPoint(), shapeFound.getOrder(),
								shapeFound);
						shapeFound.setSelected(true);
					} else {
						startSelect(owner.grid, e.getPoint(), null, null);
					}
					// Some platforms give the popup trigger on press, others on release.
					maybeShowPopup(e);
				}
			}
			owner.grid.revalidate();
			owner.grid.repaint();
		}

		private String provideReason(String message) {
			String[] reasons = DBModel.getReasons();
			// DBModel.getReasons must return at least one entry because the first one is the
			// default. Cancelling the dialog returns null, and the callers then send nothing.
			return (String) JOptionPane.showInputDialog(owner.grid,
					message, message, JOptionPane.QUESTION_MESSAGE, null,
					reasons, reasons[0]);
		}

		/**
		 * Whatever branch runs, the release ends with redispatch, cancel, the default cursor and a
		 * repaint.
		 */
		public void mouseReleased(MouseEvent e) {
			System.out.println(e.getComponent());
			if (e.getComponent() == owner.list) {
				Point p = e.getPoint();
				Container panel = owner.findPanel();
				Point np = SwingUtilities.convertPoint(owner.list, p, panel);
				Point gp = SwingUtilities.convertPoint(owner.list, p,
						owner.grid);
				// A list drag commits only when the deepest component under the release is the
				// schedule grid and canImport accepts the spot; then the order is added there and
				// removed from the list.
				if (isDragging()) {
					Component c = SwingUtilities.getDeepestComponentAt(
							panel, np.x, np.y);
					System.out.println(c);
					if (c instanceof ScheduleGrid) {
						boolean canImport = owner.canImport(gp, order);
						if (canImport) {
							owner.addOrder(order, false, gp);
							owner.list.removeOrder(order, false);
						}
					}
				}
			} else if (e.getComponent() == owner.grid) {
				// A multi-click that is not a popup trigger opens the double-click page for the
				// order picked by the press; otherwise a popup takes precedence over committing a
				// drag or resize.
				if (e.getClickCount() > 1 && !e.isPopupTrigger()) {
					owner.actionPerformed(new ActionEvent(this, 7777,
							"DOUBLECLICK"), order);
				} else {
					if (!maybeShowPopup(e)) {
						if (isDragging()) {
							Point p = e.getPoint();
							Container panel = owner.findPanel();
							Point np = SwingUtilities.convertPoint(source, p,
									panel);
							Component c = SwingUtilities
									.getDeepestComponentAt(panel, np.x, np.y);
							// A grid drag released over the list unschedules, one released over
							// the grid reschedules, and a release anywhere else sends nothing.
							if (c instanceof JOrderList) {
								doUnschedule();
							} else if (c instanceof ScheduleGrid) {
								doReschedule();
							}
						} else if (isResizing()) {
							doReschedule();
						}
					}
				}
			}
			owner.dispatch(e);
			cancel();
			owner.grid.setDefaultCursor();
			owner.grid.revalidate();
			owner.grid.repaint();
		}

		private void doUnschedule() {
			String reason = provideReason("Reason of order unscheduling:");
			if (reason == null) {
				// The gesture ends and the shapes are rebuilt, with the dragged order that a reply
				// merged during the dialog left out.
				cancel();
				owner.modelChanged();
				return;
			}
			// After the request, the order stays selected and is put back into the list.
			owner.removeOrder(order, true);
			owner.unscheduleOrder(order, reason);
			selectOrder(order,shape);
			owner.list.addOrder(order);
		}

		/**
		 * Nothing is sent when the bounds did not change. A reason is asked for only when
		 * shouldProvideReason requires one; otherwise an empty reason goes with the request.
		 */
		private void doReschedule() {
			String reason="";
			shape.setUnavaiable(true);
			int startx = tempBounds.x;
			int starty = tempBounds.y;
			int finishy = tempBounds.y + tempBounds.height;
			if (isChanged(startBounds, tempBounds)){
				if (shouldProvideReason(startBounds, tempBounds,owner.updater.communicator.getReschedulingThreshold())) {
					reason = provideReason("Reason of order rescheduling:");
					if (reason == null) {
						// The gesture ends and the shapes are rebuilt, unflagged, with the dragged
						// order that a reply merged during the dialog left out.
						cancel();
						owner.modelChanged();
						return;
					}
				}
				// The old shape goes before changeOrder adds one at the new position; the left
				// edge with the top and bottom give the start and end points.
				owner.grid.removeOrderShape(shape);
				owner.changeOrder(order, new Point(startx, starty),
						new Point(startx, finishy), true, reason);
			}
		}

		private boolean isChanged(Rectangle beforeBounds, Rectangle afterBounds) {
			return !afterBounds.equals(beforeBounds);
		}

		/**
		 * A threshold of 0 asks for a reason on any change. Otherwise a change of modality asks,
		 * and so does a shift of the start or end time by more than threshold minutes.
		 */
		private boolean shouldProvideReason(Rectangle beforeBounds,
				Rectangle afterBounds, int threshold) {
			if (threshold == 0) {
				return !afterBounds.equals(beforeBounds);
			}
			int beforeModalityX = owner.realX2logic(beforeBounds.x);
			int afterModalityX = owner.realX2logic(afterBounds.x);
			ModalityInterface beforeModality = owner.model
					.getModalityAt(beforeModalityX);
			ModalityInterface afterModality = owner.model
					.getModalityAt(afterModalityX);
			if (!beforeModality.equals(afterModality)) {
				return true;
			}
			int beforeStart = owner.realY2logic(beforeBounds.y);
			int beforeEnd = owner.realY2logic(beforeBounds.y
					+ beforeBounds.height);
			int afterStart = owner.realY2logic(afterBounds.y);
			int aftereEnd = owner.realY2logic(afterBounds.y
					+ afterBounds.height);
			long beforeStartTime = owner.model.getDateTimeAt(
					beforeModalityX, beforeStart, owner.snapSize);
			long beforeEndTime = owner.model.getDateTimeAt(
					beforeModalityX, beforeEnd, owner.snapSize);
			long afterStartTime = owner.model.getDateTimeAt(
					afterModalityX, afterStart, owner.snapSize);
			long afterEndTime = owner.model.getDateTimeAt(
					afterModalityX, aftereEnd, owner.snapSize);
			// With a threshold of 15, a start moved by 20 minutes differs by 1,200,000 ms, more
			// than 15 × 60,000, so a reason is asked for.
			if (Math.abs(beforeStartTime - afterStartTime) > threshold * 1000
					* 60) {
				return true;
			}
			if (Math.abs(beforeEndTime - afterEndTime) > threshold * 1000 * 60) {
				return true;
			}
			return false;
		}

	}

}
