/*
 * Builds and runs a Swing scheduling screen. A time grid with date and time headers sits in a
 * scroll pane, beside a tabbed pane showing the selected order and its patient. Above it is a
 * toolbar for view mode, ordering, time interval, info pane and block creation, and to the east
 * are a date calendar and tabs holding a facility/modality check tree and a list of unscheduled
 * orders. Checking tree nodes sets the grid model's modality list and reloads orders for the shown
 * date range. Picking a pending order can "follow" it, narrowing the tree to modalities that suit
 * its procedure. View settings are read from and written back to static DBModel state, so a
 * rebuilt panel reopens as it was left.
 */
package com.hs.erad.client;

import com.hs.erad.model.Facility;
import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.Order;
import com.hs.erad.model.Patient;
import com.hs.erad.model.Procedure;
import com.hs.swingx.JGrid;
import com.hs.swingx.ResizablePanel;
import com.hs.swingx.calendar.JCalendar;
import com.hs.swingx.grid.JGridHeader;
import com.hs.swingx.table.CheckNode;
import com.hs.swingx.table.CheckRenderer;
import com.hs.util.DateTimeUtilities;
import com.hs.util.PatientNameFormatter;
import com.hs.util.ThreeStateBoolean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ClientGUIPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 6563070353277957362L;

	/**
	 * Action commands shared by the toolbar buttons and actionPerformed; Day, Work Week and Week
	 * become calendar modes 1, 2 and 3, which addButtons also compares with DBModel's persisted
	 * mode.
	 */
	private static final String CALENDAR_DAY = "CALENDAR_DAY";
	private static final String CALENDAR_WEEK5 = "CALENDAR_WEEK5";
	private static final String CALENDAR_WEEK7 = "CALENDAR_WEEK7";
	private static final String CALENDAR_MONTH = "CALENDAR_MONTH";

	/**
	 * Ordering commands map to calendar order 1 (by date) and 2 (by modality); undo, redo and new
	 * map to the private methods of the same names.
	 */
	private static final String CALENDAR_BY_TYPE = "CALENDAR_BY_TYPE";
	private static final String CALENDAR_BY_DATE = "CALENDAR_BY_DATE";
	private static final String CALENDAR_UNDO = "CALENDAR_UNDO";
	private static final String CALENDAR_REDO = "CALENDAR_REDO";
	private static final String CALENDAR_NEW = "CALENDAR_NEW";

	private static final String INFO_SHOW = "INFO_SHOW";

	/**
	 * Interval commands map to scale codes in reverse: 15 minutes is 4, 20 is 3, 30 is 2 and 60 is
	 * 1, both in actionPerformed and when addButtons restores the selected button.
	 */
	private static final String SHOW_INTERVAL_15 = "SHOW_INTERVAL_15";
	private static final String SHOW_INTERVAL_20 = "SHOW_INTERVAL_20";
	private static final String SHOW_INTERVAL_30 = "SHOW_INTERVAL_30";
	private static final String SHOW_INTERVAL_60 = "SHOW_INTERVAL_60";

	/**
	 * Gives access to DBModel, receives the controller as result and warning listener, and handles
	 * moves to the filter, sort and list pages.
	 */
	ScheduleModelUpdater updater;

	JGridHeader leftHeader;

	JGridHeader topHeader;

	/**
	 * One model shared by both headers, the grid and the controller; its modality list and date
	 * range (first date plus date count) decide which orders getOrdersFor loads.
	 */
	ScheduleGridModel gridModel;

	ScheduleController controller;

	JCalendar calendarPanel;

	OrderTransferHandler transferHandler;

	MouseListener listener;

	JComboBox combo;

	JList modalitiesList;

	JTabbedPane infoPanel;

	JTabbedPane ordersPanel;

	ScheduleGrid grid;

	JScrollPane scroll;

	JSplitPane splitPane;

	/**
	 * Created hidden in the constructor and added to the grid in createGrid; the drop target shows
	 * it under the pointer while an order is dragged over the grid.
	 */
	ResizablePanel orderComponent;

	/**
	 * Static, so it outlives any single panel; the constructor creates it only once and later
	 * panels share it.
	 */
	static ArrayList savedTree;

	/**
	 * Reset to "ALL STATUSES" whenever the pending orders panel is built.
	 */
	String currentStatusFilter = "ALL STATUSES";

	String currentProcedureFilter = "ALL PROCEDURES";

	OrderInformationPanel orderInformationPanel;

	PatientInformationPanel patientInformationPanel;

	/**
	 * Created with the tree in makeFacilityTreePanel; createAndShowGUI and the follow checkbox ask
	 * it for the checked modalities.
	 */
	NodeSelectionListener nodeListener;

	JSpinner gridSpinner;

	JCheckBox gridcb;

	JTree tree;

	int gridSize;

	/**
	 * The controller is attached to the updater before the GUI exists, and orderComponent must
	 * exist before createAndShowGUI, because createGrid adds it to the grid.
	 */
	public ClientGUIPanel(ScheduleModelUpdater updater) {

		this.updater = updater;

		controller = new ScheduleController();
		updater.setResultListener(controller);
		updater.setWarningListener(controller);

		// The grid reopens with the calendar mode, order and scale persisted in DBModel; its order
		// list starts empty and is filled once the tree's checked modalities are applied.
		gridModel = new ScheduleGridModel(Locale.getDefault(), new ArrayList(),
				DBModel.getCalendarMode(), DBModel.getCalendarOrder(), 0, 24,
				DBModel.getCalendarScale());

		orderComponent = new ResizablePanel("", 0,
				(Order) null, controller.snapProvider, 0);

		if (savedTree == null)
			savedTree = new ArrayList();
		// Sets grid and scroll, which the scroll thread started next reads.
		createAndShowGUI();

		// Started after the GUI is built. It waits about 100 ms, then scrolls the grid to the
		// saved view or to the opening time on the event thread.
		new Thread(new ScrollToSavedView()).start();

	}

	public OrderDragController getDragController() {
		return controller.getDragController();

	}

	/**
	 * Runs twice: first on the starter thread, where it sleeps and posts itself to the event
	 * thread, then on the event thread, where it moves the view. With a saved point of (120, 480)
	 * the visible rectangle's origin becomes (120, 480); with none, y is the operating start time
	 * converted to pixels by logicY2real, and x stays as it is.
	 */
	private class ScrollToSavedView implements Runnable {
		public void run() {
			if (!SwingUtilities.isEventDispatchThread()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					System.out.println(e);
				}
				SwingUtilities.invokeLater(this);
				return;
			}
			DBModel dbmodel = DBModel.getInstance();
			Point p = DBModel.getCalendarPoint();
			int startY = 0;
			// A saved point of (0, 0) counts as no saved point, so that view opens at the
			// operating start time rather than at the top.
			if (p == null || new Point(0, 0).equals(p)) {
				int startMinutes = dbmodel.getOperatingFrom();
				startY = controller.logicY2real(startMinutes);
			} else {
				startY = p.y;
			}

			// Only the origin of the current visible rectangle changes; its width and height stay,
			// so the scroll shows a view of the same size.
			Rectangle r = grid.getVisibleRect();
			if (p != null) {
				r.x = p.x;
			}
			r.y = startY;

			grid.scrollRectToVisible(r);
			grid.revalidate();

			scroll.repaint();

		}
	}

	/**
	 * Combo box item whose toString gives the shown label and whose value actionPerformed passes
	 * to changeCalendarMinutesScale.
	 */
	private class TimePeriodContainer {
		int value;

		String name;

		TimePeriodContainer(String name, int value) {
			this.name = name;
			this.value = value;
		}

		public String toString() {
			return name;
		}

		public int getValue() {
			return value;
		}

	}

	/**
	 * Five rows in one column with a 3 pixel vertical gap between them.
	 */
	protected JPanel createLabelsGrid() {
		return new JPanel(new GridLayout(5, 1, 0, 3));
	}

	/**
	 * Wires headers, grid and controller to the one gridModel and registers the controller with
	 * DBModel, so model changes reach the grid. The grid's preferred size is set from the headers'
	 * preferred width and height, so the scroll pane scrolls over the whole schedule.
	 * transferHandler must already exist, as createAndShowGUI ensures.
	 */
	private JComponent createGrid() {
		DBModel db = updater.getDbModel();
		topHeader = new JGridHeader(gridModel, JGridHeader.ORIENTATION_HORIZONTAL);
		topHeader.setRenderer(new DateColumnsRenderer());

		leftHeader = new JGridHeader(gridModel, JGridHeader.ORIENTATION_VERTICAL);
		leftHeader.setRenderer(new TimeRowsRenderer());

		grid = new ScheduleGrid(gridModel);
		grid.setGridRenderer(new ScheduleGridRenderer());
		grid.setColumnsHeader(topHeader);
		grid.setRowsHeader(leftHeader);

		grid.setTransferHandler(transferHandler);

		grid.add(orderComponent);
		orderComponent.setVisible(false);

		controller.setUpdater(updater);
		controller.setModel(gridModel);
		controller.setGrid(grid);
		controller.setSnapToGrid(true);

		db.addModelListener(controller);

		// Example: a top header 1400 pixels wide and a left header 1440 pixels tall give a 1400 by
		// 1440 grid, and the scroll bars range over that.
		int hw = topHeader.getPreferredSize().width;
		int hh = leftHeader.getPreferredSize().height;
		grid.setPreferredSize(new Dimension(hw, hh));

		JPanel leftTopCorner = new JPanel();
		leftTopCorner.setBackground(new Color(144, 172, 248));

		JPanel rightTopCorner = new JPanel();
		rightTopCorner.setBackground(new Color(144, 172, 248));

		JPanel leftBottomCorner = new JPanel();
		leftBottomCorner.setBackground(new Color(144, 172, 248));

		JPanel rightBottomCorner = new JPanel();
		rightBottomCorner.setBackground(new Color(144, 172, 248));

		scroll = new JScrollPane(grid);
		scroll.setColumnHeaderView(topHeader);
		scroll.setRowHeaderView(leftHeader);
		// Only the two upper corners are installed, filling the gaps beside the column header.
		scroll.setCorner(JScrollPane.UPPER_LEFT_CORNER, leftTopCorner);
		scroll.setCorner(JScrollPane.UPPER_RIGHT_CORNER, rightTopCorner);
		scroll.setViewportBorder(BorderFactory.createLineBorder(Color.black));
		scroll.setAutoscrolls(true);

		// A vertical page moves 60 pixels and a unit 5; horizontally a unit is one minimum column
		// width and a page three, so a 100 pixel minimum scrolls 100 or 300 pixels.
		scroll.getVerticalScrollBar().setBlockIncrement(60);
		scroll.getVerticalScrollBar().setUnitIncrement(5);
		scroll.getHorizontalScrollBar().setBlockIncrement(
				grid.getMinColumnWidth() * 3);
		scroll.getHorizontalScrollBar().setUnitIncrement(
				grid.getMinColumnWidth());

		return scroll;
	}

	private void setOrders(Collection orders) {
		controller.setOrders(orders);
	}

	/**
	 * Keeps one selection across the two views: a click from the grid clears the list selection,
	 * any other source clears the grid's selected shape. A null order clears both the order panel
	 * and the patient panel.
	 */
	protected void showOrderInformation(Object source, Order order) {
		if (source instanceof JGrid)
			this.ordersList.clearSelection();
		else {
			this.grid.setSelectedShape(null);
		}
		orderInformationPanel.setOrder(order);
		if (order != null) {
			showPatientInformation(order.getPatient());

		} else {
			showPatientInformation(null);
		}

	}

	protected void showPatientInformation(Patient patient) {
		patientInformationPanel.setPatient(patient);
	}

	/**
	 * Assigns orderInformationPanel, which showOrderInformation needs; the same holds for the
	 * patient pane below.
	 */
	protected Component createOrderInformationPane() {
		orderInformationPanel = new OrderInformationPanel();
		orderInformationPanel.setBorder(BorderFactory.createEmptyBorder(10, 10,
				10, 10));
		orderInformationPanel.setBackground(new Color(204, 204, 204));
		orderInformationPanel.setFont(new Font("Tahoma", Font.BOLD, 11));
		return orderInformationPanel;
	}

	protected Component createPatientInformationPane() {
		patientInformationPanel = new PatientInformationPanel();
		patientInformationPanel.setBorder(BorderFactory.createEmptyBorder(10,
				10, 10, 10));
		patientInformationPanel.setBackground(new Color(204, 204, 204));
		return patientInformationPanel;
	}

	/**
	 * Opens on the tab index persisted in DBModel and writes the index back on every tab change.
	 */
	protected JTabbedPane createInformationPane() {
		final JTabbedPane tabbedPane = new JTabbedPane();
		Component orderPanel = createOrderInformationPane();
		Component patientPanel = createPatientInformationPane();
		tabbedPane.addTab("Order", orderPanel);
		tabbedPane.addTab("Patient", patientPanel);
		tabbedPane.setSelectedIndex(DBModel.getCalendarInfoTabIndex());
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				DBModel.setCalendarInfoTabIndex(tabbedPane.getSelectedIndex());
			}
		});

		tabbedPane.setBackground(new Color(204, 204, 204));

		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.setFont(new Font("Arial", Font.BOLD, 11));
		return tabbedPane;
	}

	protected JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		addButtons(toolBar);
		toolBar.setFloatable(false);
		toolBar.setOpaque(true);
		toolBar.setBackground(new Color(204, 204, 204));
		toolBar.setMargin(new Insets(3, 3, 3, 3));
		return toolBar;
	}

	/**
	 * Each ButtonGroup makes its buttons exclusive: view mode, ordering and interval. Toggle
	 * buttons are created selected, but ButtonGroup.add clears each one after the first, and
	 * setSelected(true) then moves the group's choice to the persisted value. A persisted mode
	 * outside 1 to 3 leaves Day selected, because setSelected(false) does not unselect a group's
	 * chosen button.
	 */
	protected void addButtons(JToolBar toolBar) {
		/* Day button */
		AbstractButton button = null;
		ButtonGroup group = new ButtonGroup();
		button = makeNavigationButton("co-1", CALENDAR_DAY, "Day", "Day", true);
		toolBar.add(button);
		group.add(button);
		button.setSelected(DBModel.getCalendarMode() == 1);

		/* Week buttons */
		button = makeNavigationButton("co-5", CALENDAR_WEEK5, "Work Week",
				"Work Week", true);
		toolBar.add(button);
		group.add(button);
		button.setSelected(DBModel.getCalendarMode() == 2);

		button = makeNavigationButton("co-7", CALENDAR_WEEK7, "Week", "Week",
				true);
		toolBar.add(button);
		group.add(button);
		button.setSelected(DBModel.getCalendarMode() == 3);
		toolBar.addSeparator();

		group = new ButtonGroup();
		button = makeNavigationButton("cm-1", CALENDAR_BY_DATE,
				"Order by date", "By date", true);
		group.add(button);
		button.setSelected(DBModel.getCalendarOrder() == 1);
		toolBar.add(button);
		button = makeNavigationButton("cm-2", CALENDAR_BY_TYPE,
				"Order by modality", "By modality", true);
		group.add(button);
		button.setSelected(DBModel.getCalendarOrder() == 2);
		toolBar.add(button);
		toolBar.addSeparator();

		group = new ButtonGroup();
		button = makeNavigationButton("cm-15", SHOW_INTERVAL_15,
				"Set interval to 15 minutes", "15 minutes", true);
		group.add(button);
		// Scale codes run opposite to minutes: a persisted scale of 2 selects the 30 minute
		// button.
		button.setSelected(DBModel.getCalendarScale() == 4);
		toolBar.add(button);
		button = makeNavigationButton("cm-20", SHOW_INTERVAL_20,
				"Set interval to 20 minutes", "20 minutes", true);
		group.add(button);
		button.setSelected(DBModel.getCalendarScale() == 3);
		toolBar.add(button);
		button = makeNavigationButton("cm-30", SHOW_INTERVAL_30,
				"Set interval to 30 minutes", "30 minutes", true);
		group.add(button);
		button.setSelected(DBModel.getCalendarScale() == 2);
		toolBar.add(button);
		button = makeNavigationButton("cm-60", SHOW_INTERVAL_60,
				"Set interval to 60 minutes", "60 minutes", true);
		group.add(button);
		button.setSelected(DBModel.getCalendarScale() == 1);
		toolBar.add(button);
		toolBar.addSeparator();

		// Not in any group, so it toggles freely; it starts selected when DBModel says the info
		// pane is shown.
		button = makeNavigationButton("info", INFO_SHOW,
				"Show/hide information pane", "Info show/hide", true);
		button.setSelected(DBModel.isCalendarInfo());
		toolBar.add(button);
		toolBar.addSeparator();

		// A plain button, not a toggle, so it fires createBlock on each click and keeps no
		// selected state.
		button = makeNavigationButton("new", CALENDAR_NEW, "Create block",
				"Create block", false);
		toolBar.add(button);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(true);
		panel.setBackground(new Color(204, 204, 204));
		JLabel versionLabel = new JLabel("v 1.20080310.0505");
		panel.add(versionLabel, BorderLayout.EAST);
		toolBar.add(panel);
	}

	/**
	 * The path has a leading slash, so it resolves from the classpath root; a missing image is
	 * logged and null is returned, which callers must allow for.
	 */
	protected ImageIcon getIcon(String filename) {
		String imgLocation = new StringBuffer(
				"/com/hs/erad/client/images/").append(
				filename).toString();
		URL imageURL = getClass().getResource(imgLocation);
		if (imageURL != null) {
			return new ImageIcon(imageURL);
		}

		System.err.println(new StringBuffer("Resource not found: ").append(
				imgLocation).toString());
		return null;
	}

	public static final ButtonCreator BUTTONMAKER = new ButtonCreator();

	/**
	 * makeUsualButton builds a flat hand-cursor button from name.gif, name-pressed.gif and
	 * name-roll.gif. The pressed image also serves as the selected image. Each missing image is
	 * logged and the button is still returned, possibly with no icon. No action listener is added;
	 * callers attach their own.
	 */
	public static class ButtonCreator {

		protected JButton makeUsualButton(String imageName, String toolTipText) {
			String imgLocation = new StringBuffer(
					"/com/hs/erad/client/images/").append(
					imageName).append(".gif").toString();
			String imgPressedLocation = new StringBuffer(
					"/com/hs/erad/client/images/").append(
					imageName).append("-pressed.gif").toString();
			String imgRolloverLocation = new StringBuffer(
					"/com/hs/erad/client/images/").append(
					imageName).append("-roll.gif").toString();
			URL imageURL = ClientGUIPanel.class.getResource(imgLocation);

			URL imagePressedURL = ClientGUIPanel.class
					.getResource(imgPressedLocation);

			URL imageRollOverURL = ClientGUIPanel.class
					.getResource(imgRolloverLocation);

			JButton button = new JButton();
			button.setMargin(new Insets(0, 0, 0, 0));
			button.setIconTextGap(0);
			button.setCursor(Cursor
					.getPredefinedCursor(Cursor.HAND_CURSOR));
			button.setBorder(BorderFactory.createEmptyBorder());
			button.setOpaque(true);
			button.setBackground(new Color(204, 204, 204));
			button.setToolTipText(toolTipText);

			if (imageURL != null) {
				button.setIcon(new ImageIcon(imageURL));
			} else {
				System.err.println(new StringBuffer("Resource not found: ")
						.append(imgLocation).toString());
			}

			if (imagePressedURL != null) {
				ImageIcon ii = new ImageIcon(imagePressedURL);
				button.setPressedIcon(ii);
				button.setSelectedIcon(ii);
			} else {
				System.err.println(new StringBuffer("Resource not found: ")
						.append(imgPressedLocation).toString());
			}
			if (imageRollOverURL != null) {
				button.setRolloverIcon(new ImageIcon(imageRollOverURL));
			} else {
				System.err.println(new StringBuffer("Resource not found: ")
						.append(imgRolloverLocation).toString());
			}
			return button;
		}
	}

	/**
	 * Uses the same three-image naming as ButtonCreator, but registers this panel as action
	 * listener, so clicks reach actionPerformed through the action command. When the main image is
	 * missing, altText becomes the button's text so the button stays usable.
	 */
	protected AbstractButton makeNavigationButton(String imageName,
			String actionCommand, String toolTipText, String altText,
			boolean isToggle) {
		String imgLocation = new StringBuffer(
				"/com/hs/erad/client/images/").append(
				imageName).append(".gif").toString();
		String imgPressedLocation = new StringBuffer(
				"/com/hs/erad/client/images/").append(
				imageName).append("-pressed.gif").toString();
		String imgRolloverLocation = new StringBuffer(
				"/com/hs/erad/client/images/").append(
				imageName).append("-roll.gif").toString();

		URL imageURL = getClass().getResource(imgLocation);
		URL imagePressedURL = getClass().getResource(imgPressedLocation);
		URL imageRollOverURL = getClass().getResource(imgRolloverLocation);

		AbstractButton button = null;
		if (isToggle) {
			button = new JToggleButton("", true);
		} else {
			button = new JButton();
		}
		button.setActionCommand(actionCommand);
		button.setToolTipText(toolTipText);
		button.addActionListener(this);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setIconTextGap(0);
		button.setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
		button.setBorder(BorderFactory.createEmptyBorder());

		if (imageURL != null) {
			button.setIcon(new ImageIcon(imageURL, altText));
		} else {
			button.setText(altText);
			System.err.println(new StringBuffer("Resource not found: ")
					.append(imgLocation).toString());
		}

		if (imagePressedURL != null) {
			ImageIcon ii = new ImageIcon(imagePressedURL, altText);
			button.setPressedIcon(ii);
			button.setSelectedIcon(ii);
		} else {
			System.err.println(new StringBuffer("Resource not found: ").append(
					imgPressedLocation).toString());
		}

		if (imageRollOverURL != null) {
			button.setRolloverIcon(new ImageIcon(imageRollOverURL, altText));
		} else {
			System.err.println(new StringBuffer("Resource not found: ").append(
					imgRolloverLocation).toString());
		}

		return button;
	}

	OrdersListModel listModel;

	JButton filterButton;

	JButton listButton;

	JButton listsButton;

	JButton sortButton;

	JLabel labelAmount;

	JOrderList ordersList;

	JCheckBox filterCheckBox;

	/**
	 * Order matters here. transferHandler must exist before createGrid, and createGrid must run
	 * before createTabbedPane, whose pending orders panel uses grid. The tree built there must
	 * exist before checkModalities and nodeListener are used. The controller is added as date
	 * listener only after the saved date is restored, and select() is called last.
	 */
	void createAndShowGUI() {

		transferHandler = new OrderTransferHandler();

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder());

		JPanel mainPanel = new JPanel(new BorderLayout());

		JComponent contents = createGrid();

		infoPanel = createInformationPane();
		infoPanel.setVisible(DBModel.isCalendarInfo());
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		splitPane.setLeftComponent(infoPanel);
		splitPane.setRightComponent(contents);
		splitPane.setOneTouchExpandable(false);

		splitPane.setDividerSize(4);
		// These minimum sizes bound the divider: the grid is kept at least 400 pixels wide and the
		// info pane at least 200.
		contents.setMinimumSize(new Dimension(400, 100));
		infoPanel.setMinimumSize(new Dimension(200, 150));

		mainPanel.add(splitPane, BorderLayout.CENTER);

		controller.setParentPanel(this);

		add(mainPanel, BorderLayout.CENTER);

		JToolBar toolBar = createToolBar();
		toolBar.setFloatable(false);

		toolBar.setRollover(true);
		add(toolBar, BorderLayout.PAGE_START);

		JPanel panel = new JPanel(new BorderLayout());

		calendarPanel = new JCalendar();

		calendarPanel.addLocaleStateListener(controller);

		ordersPanel = createTabbedPane();

		panel.add(calendarPanel, BorderLayout.NORTH);
		panel.add(ordersPanel, BorderLayout.CENTER);

		add(panel, BorderLayout.EAST);

		setBackground(new Color(204, 204, 204));
		contents.setBackground(new Color(204, 204, 204));
		panel.setBackground(new Color(204, 204, 204));
		mainPanel.setBackground(new Color(204, 204, 204));

		// Restores the checked nodes first, then loads the grid with the modalities checked as a
		// result.
		checkModalities();

		Collection list = nodeListener.getSelectedModalities();
		changeModalitiesList(list);

		// A persisted day of -1 means no saved date, and the calendar keeps its own starting date.
		if (DBModel.getCalendarDay() != -1) {
			calendarPanel.setSelectedDate(DBModel.getCalendarYear(), DBModel
					.getCalendarMonth(), DBModel.getCalendarDay());
		}

		calendarPanel.addDateSelectionListener(controller);
		calendarPanel.select();
	}

	/**
	 * Rebuilds DBModel's selected list from the tree: clears it, then adds each fully checked
	 * modality and each fully checked facility that has no modalities under it. Partly checked
	 * nodes add nothing. selectNode calls this after each change, so DBModel follows the tree.
	 */
	void syncSelectedNodes() {
		DBModel.cleanSelectedModalities();
		CheckNode root = (CheckNode) tree.getModel().getRoot();
		Enumeration en = root.breadthFirstEnumeration();
		while (en.hasMoreElements()) {
			CheckNode node = (CheckNode) en.nextElement();
			TreeNode[] nodes = node.getPath();
			// The last element of a node's path is the node itself, so currNode is the same node
			// as node.
			CheckNode currNode = (CheckNode) nodes[nodes.length - 1];

			if (currNode.getState() == ThreeStateBoolean.TRUE) {

				if (currNode.getUserObject() instanceof ModalityInterface)
					DBModel.addSelectedModality((ModalityInterface) currNode
							.getUserObject());
				else if (currNode.getUserObject() instanceof Facility
						&& !currNode.children().hasMoreElements()) {// no
																	// modalities
					DBModel.addSelectedModality((Facility) currNode
							.getUserObject());
				}
			}
		}
	}

	/**
	 * With a saved selection, it checks the matching modality nodes and childless facility nodes,
	 * and selectNode brings their parents up to date. With none saved, it checks the whole tree
	 * from the root and stores that as the selection, so a first run shows every facility.
	 */
	void checkModalities() {

		List selectedModalities = DBModel.getSelectedModalities();

		if (selectedModalities.size() > 0) {
			CheckNode root = (CheckNode) tree.getModel().getRoot();
			Enumeration en = root.breadthFirstEnumeration();
			while (en.hasMoreElements()) {
				CheckNode node = (CheckNode) en.nextElement();
				TreeNode[] nodes = node.getPath();
				CheckNode currNode = (CheckNode) nodes[nodes.length - 1];

				if (currNode.getUserObject() instanceof ModalityInterface) {
					if (selectedModalities.contains(currNode.getUserObject()))
						selectNode(currNode, ThreeStateBoolean.TRUE);
				} else if (currNode.getUserObject() instanceof Facility
						&& !currNode.children().hasMoreElements()) { // no
																		// modalities
					if (selectedModalities.contains(currNode.getUserObject()))
						selectNode(currNode, ThreeStateBoolean.TRUE);
				}
			}
		} else {
			CheckNode node = (CheckNode) tree.getModel().getRoot();
			selectNode(node, ThreeStateBoolean.TRUE);
			syncSelectedNodes();
		}

		tree.revalidate();
		tree.repaint();

	}

	JLabel selectedListLabel = new JLabel();

	/**
	 * Rebuilds the pending list from DBModel's unscheduled orders, keeping those the grid model's
	 * filter matches, and updates the count label.
	 */
	void filterOrders() {

		listModel.clear();
		Collection ordersCollection = updater.getDbModel()
				.getUnscheduledOrders();

		Iterator iter = ordersCollection.iterator();
		while (iter.hasNext()) {
			Order element = (Order) iter.next();
			if (controller.getModel().getFilter().isMatch(element))
				listModel.addElement(element);

		}
		labelAmount.setText(String.valueOf(listModel.getSize()));
	}

	/**
	 * The tree and grid must already exist, because restoring a saved order at the end calls
	 * performFollowOrder and clears the grid selection. A DBModel listener refilters the list on
	 * every model change and reselects the saved order while it stays unscheduled.
	 */
	protected Component makePendingOrdersPanel() {

		JPanel pane = new JPanel(new BorderLayout());
		DBModel db = updater.getDbModel();
		listModel = new OrdersListModel();

		// The first fill takes every unscheduled order without the filter; filterOrders applies
		// the filter from the first model change on.
		listModel.addOrders(db.getUnscheduledOrders());

		ordersList = new JOrderList(listModel, controller);

		ordersList.setTransferHandler(transferHandler);

		currentStatusFilter = "ALL STATUSES";

		ordersList.setFont(new Font("Arial", Font.PLAIN, 11));

		OrderListCellRenderer renderer = new OrderListCellRenderer();
		ordersList.setCellRenderer(renderer);

		JScrollPane scroll = new JScrollPane(ordersList);

		JPanel controls = new JPanel(new BorderLayout());
		JPanel listsPanel = new JPanel(new BorderLayout());
		JPanel buttonPanel = new JPanel(new GridLayout(1, 3, 1, 0));
		JPanel labelPanel = new JPanel(new BorderLayout(2, 0));

		controls.setBackground(new Color(204, 204, 204));
		listsPanel.setBackground(new Color(204, 204, 204));

		controls.add(buttonPanel, BorderLayout.EAST);
		controls.add(listsPanel, BorderLayout.CENTER);

		buttonPanel.setBackground(new Color(204, 204, 204));
		labelPanel.setBackground(new Color(204, 204, 204));
		scroll.setBackground(new Color(204, 204, 204));

		filterButton = ClientGUIPanel.BUTTONMAKER.makeUsualButton("btn-filter",
				"Edit filter");
		filterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				// The visible grid position is stored before leaving the page so that the delayed
				// scroll in ScrollToSavedView can return to it.
				Point p = grid.getVisibleRect().getLocation();
				DBModel.setCalendarPoint(p);
				updater.goToFiltersPage();
			}
		});
		sortButton = ClientGUIPanel.BUTTONMAKER.makeUsualButton("btn-sort",
				"Change sort order");
		sortButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Point p = grid.getVisibleRect().getLocation();
				DBModel.setCalendarPoint(p);
				updater.goToSortPage();
			}
		});

		// Like the filter and sort buttons, it stores the visible grid position before leaving the
		// page.
		listButton = ClientGUIPanel.BUTTONMAKER.makeUsualButton("btn-list",
				"List");
		listButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Point p = grid.getVisibleRect().getLocation();
				DBModel.setCalendarPoint(p);
				updater.goToListPage();
			}
		});

		selectedListLabel.setFont(new Font("Arial", Font.PLAIN, 11));
		selectedListLabel.setText(DBModel.getSelectedList());
		// A JMenuItem's action command defaults to its text, so the chosen list name is both shown
		// in the label and sent to the updater.
		final ActionListener popupListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				selectedListLabel.setText(ae.getActionCommand());
				updater.submitChangeList(ae.getActionCommand());

			}

		};
		listsButton = ClientGUIPanel.BUTTONMAKER.makeUsualButton("btn-list",
				"List");
		// The popup is created once per listener but emptied and refilled from DBModel.getLists on
		// each click, so lists added since the last click appear. It opens just below the button.
		listsButton.addActionListener(new ActionListener() {
			JPopupMenu pmenu = new JPopupMenu();

			public void actionPerformed(ActionEvent ae) {

				if (ae.getSource() instanceof JButton) {

					pmenu.removeAll();
					List lists = DBModel.getLists();
					Iterator iter = lists.iterator();
					while (iter.hasNext()) {
						String element = (String) iter.next();
						JMenuItem item = new JMenuItem(element);
						item.addActionListener(popupListener);
						pmenu.add(item);
					}

					listButton.add(pmenu);
					pmenu.show(listsButton, 0, listButton.getHeight());

				}
			}
		});

		listsPanel.add(listsButton, BorderLayout.WEST);
		listsPanel.add(selectedListLabel, BorderLayout.CENTER);

		// Acts only when exactly one order is selected and on single clicks, and it follows the
		// order before showing it. The choice is saved in DBModel so a rebuilt panel and the model
		// listener can reselect it.
		ordersList.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				Object[] ob = ordersList.getSelectedValues();

				if (ob.length != 1)
					return;
				if (me.getClickCount() == 1) {

					performFollowOrder(ob[0], true);

					me.consume();
					showOrderInformation(me.getSource(), (Order) ob[0]);

					DBModel.setSelectedOrder((Order) ob[0]);
				}
			}
		});

		db.addModelListener(new DBModelListener() {
			public void modelChanged() {
				filterOrders();
				labelAmount.setText(String.valueOf(listModel.getSize()));
				Order savedOrder = DBModel.getSelectedOrder();
				// Scheduled orders leave the pending list, so only an order that is still
				// unscheduled can be reselected.
				if (savedOrder != null && !savedOrder.getStatus().isScheduled()) {
					ordersList.setSelectedValue(savedOrder, true);
				}
			}

			public void selectedListChanged() {
				selectedListLabel.setText(DBModel.getSelectedList());
			}

		});

		ordersList.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent me) {
			}
		});
		// The controller's drag handler receives both press and motion events from the list, so it
		// can start drags from it.
		ordersList.addMouseMotionListener(controller.orderDragController);
		ordersList.addMouseListener(controller.orderDragController);

		// Checking takes a snapshot of the tree into savedTree, then follows the single selected
		// order. Unchecking restores the snapshot, reloads the grid for the restored modalities,
		// and calls performFollowOrder with needFollow false so only the suitable-modality marking
		// is updated. Example: M1 and M2 checked, then follow an order needing M3; on uncheck M3
		// is cleared and M1 and M2 are checked again.
		filterCheckBox = new JCheckBox("Follow order");
		filterCheckBox.setSelected(DBModel.getFollowOrder());
		filterCheckBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {

				Object source = e.getItemSelectable();
				if (filterCheckBox.equals(source)) {
					if (filterCheckBox.isSelected()) {
						saveSelectedFacilities();
						Object[] ob = ordersList.getSelectedValues();
						if (ob.length == 1) {
							performFollowOrder(ob[0], true);
							showOrderInformation(ordersList, (Order) ob[0]);
						}
					} else {
						restoreSelectedFacilities();
						changeModalitiesList(nodeListener
								.getSelectedModalities());
						Object[] ob = ordersList.getSelectedValues();
						if (ob.length == 1) {
							performFollowOrder(ob[0], false);
						}
					}
					DBModel.setFollowOrder(filterCheckBox.isSelected());
				}
				// Runs for any item event, so DBModel matches the tree after both the follow and
				// the restore paths.
				syncSelectedNodes();
			}
		});

		JLabel ordersLabel = new JLabel("Orders:", JLabel.TRAILING);
		labelAmount = new JLabel();

		ordersLabel.setFont(new Font("Arial", Font.PLAIN, 11));

		labelAmount.setFont(new Font("Arial", Font.PLAIN, 11));

		filterCheckBox.setFont(new Font("Arial", Font.PLAIN, 11));
		filterCheckBox.setBackground(new Color(204, 204, 204));
		filterCheckBox.setOpaque(true);

		labelAmount.setText(String.valueOf(listModel.getSize()));

		buttonPanel.add(listButton);
		buttonPanel.add(filterButton);
		buttonPanel.add(sortButton);

		labelPanel.add(ordersLabel, BorderLayout.WEST);
		labelPanel.add(labelAmount, BorderLayout.CENTER);
		labelPanel.add(filterCheckBox, BorderLayout.EAST);

		// Two rows: the list controls on top and the order count with the follow checkbox below.
		JPanel headerPanel = new JPanel(new GridLayout(2, 1, 0, 0));
		headerPanel.add(controls);
		headerPanel.add(labelPanel);

		pane.add(scroll, BorderLayout.CENTER);
		pane.add(headerPanel, BorderLayout.NORTH);

		// Restores the last selected pending order: the grid selection is cleared so only the list
		// shows it, and the order is followed if the checkbox is on.
		Order savedOrder = DBModel.getSelectedOrder();
		if (savedOrder != null && !savedOrder.getStatus().isScheduled()) {
			grid.setSelectedShape(null);
			ordersList.setSelectedValue(savedOrder, true);
			performFollowOrder(savedOrder);

			showOrderInformation(ordersList, savedOrder);
		}

		return pane;

	}

	/**
	 * Default form used when a saved or newly selected order should also drive the tree and
	 * calendar.
	 */
	void performFollowOrder(Object obj) {
		performFollowOrder(obj, true);
	}

	/**
	 * Appends the user object of every fully checked node to savedTree without clearing it first;
	 * restoreSelectedFacilities is what empties it. The objects, unlike the nodes, still match
	 * after the tree is rebuilt.
	 */
	void saveSelectedFacilities() {
		CheckNode root = (CheckNode) tree.getModel().getRoot();
		Enumeration en = root.breadthFirstEnumeration();
		while (en.hasMoreElements()) {
			CheckNode node = (CheckNode) en.nextElement();
			TreeNode[] nodes = node.getPath();
			CheckNode currNode = (CheckNode) nodes[nodes.length - 1];
			if (currNode.getState() == ThreeStateBoolean.TRUE) {
				savedTree.add(currNode.getUserObject());
			}
		}
	}

	/**
	 * Checks each node saved on entering follow mode and unchecks the others, including those that
	 * following checked, then empties savedTree so the next save starts fresh. The breadth-first
	 * order sets parents before their children.
	 */
	void restoreSelectedFacilities() {

		CheckNode root = (CheckNode) tree.getModel().getRoot();
		Enumeration en = root.breadthFirstEnumeration();
		while (en.hasMoreElements()) {
			CheckNode node = (CheckNode) en.nextElement();
			TreeNode[] nodes = node.getPath();
			CheckNode currNode = (CheckNode) nodes[nodes.length - 1];
			selectNode(currNode, savedTree.contains(currNode.getUserObject())
					? ThreeStateBoolean.TRUE : ThreeStateBoolean.FALSE);
		}
		savedTree.clear();
	}

	/**
	 * Input that is not an Order clears the marking against the server date and returns. For an
	 * Order, it looks up the modalities able to do its procedure. With follow on and needFollow
	 * true, it moves the calendar to a later start date and sets the grid to those modalities plus
	 * the order's own. It then reloads orders for the shown range and checks exactly those
	 * modalities in the tree. Each path calls setSuitableModalities once.
	 */
	void performFollowOrder(Object obj, boolean needFollow) {

		if (!(obj instanceof Order)) {
			gridModel.setSuitableModalities(null, null, DateTimeUtilities
					.extractDate(DBModel.getServerTime()));
			return;
		}

		Order order = (Order) obj;
		int day = 0;
		int month = 0;
		int year = 0;
		ModalityInterface modality = order.getModality();
		long serverDate = DateTimeUtilities.extractDate(DBModel.getServerTime());
		Procedure procedure = order.getProcedure();

		DBModel db = updater.getDbModel();

		ModalityInterface preferableModality = modality;
		ModalityInterface[] suitableModalities = db
				.getModalitiesByProcedure(procedure);
		ArrayList mods = new ArrayList();

		if (this.filterCheckBox.isSelected() && needFollow) {

			// Only a start time after serverDate moves the calendar; an order due earlier leaves
			// the shown date as it is.
			if (order.getScheduledStartTime() > serverDate) {
				day = DateTimeUtilities.getDay(order.getScheduledStartTime());
				month = DateTimeUtilities
						.getMonth(order.getScheduledStartTime());
				year = DateTimeUtilities.getYear(order.getScheduledStartTime());
				calendarPanel.setSelectedDate(year, month, day);
			}

			mods.addAll(Arrays.asList(suitableModalities));
			// Example: suitable {CT1, CT2} and an order modality of MR1 give [CT1, CT2, MR1]; an
			// order modality of CT2 is not added twice.
			if (preferableModality != null && !mods.contains(preferableModality)) {
				mods.add(preferableModality);
			}
			gridModel.setModalitiesList(mods);

			// Read after setModalitiesList and the calendar change, so the loaded orders cover the
			// range now on screen.
			long fd = gridModel.getFirstDate();
			int days = gridModel.getDatesCount();
			ArrayList ordersCollection = (ArrayList) db.getOrdersFor(fd, days, mods);

			setOrders(ordersCollection);

			CheckNode root = (CheckNode) tree.getModel().getRoot();
			Enumeration en = root.breadthFirstEnumeration();
			while (en.hasMoreElements()) {
				CheckNode node = (CheckNode) en.nextElement();
				TreeNode[] nodes = node.getPath();
				CheckNode currNode = (CheckNode) nodes[nodes.length - 1];

				// Only modality nodes are set; selectNode carries each change up, so each facility
				// ends up fully, partly or not checked according to its modalities. Facilities
				// without modalities keep their state.
				if (currNode.getUserObject() instanceof ModalityInterface) {	
					selectNode(currNode, (mods
							.contains(currNode.getUserObject())) ? ThreeStateBoolean.TRUE
							: ThreeStateBoolean.FALSE);
				}
			}

		}
		
		// Marks the suitable modalities for the selected order
		gridModel.setSuitableModalities(preferableModality, suitableModalities,
				serverDate);
		
	}

	/**
	 * Builds a three-level tree: an "All facilities" root, one node per facility from DBModel, and
	 * under each a node per modality it has, all created unchecked. The same nodeListener receives
	 * mouse clicks, to cycle check states, and selection changes.
	 */
	protected Component makeFacilityTreePanel() {
		JPanel pane = new JPanel(new BorderLayout());

		DBModel db = updater.getDbModel();
		Object[] facilities = db.getFacilities();

		ArrayList checkNodes = new ArrayList();

		CheckNode root = new CheckNode("All facilities");
		checkNodes.add(root);
		for (int i = 0; i < facilities.length; i++) {
			CheckNode currentParent = new CheckNode(facilities[i], true,
					ThreeStateBoolean.FALSE);
			root.add(currentParent);
			checkNodes.add(currentParent);
			Collection modC = db
					.getModalitiesForFacility((Facility) facilities[i]);
			Iterator iter = modC.iterator();
			while (iter.hasNext()) {
				ModalityInterface modality = (ModalityInterface) iter.next();
				CheckNode child = new CheckNode(modality, false,
						ThreeStateBoolean.FALSE);
				checkNodes.add(child);
				currentParent.add(child);
			}
		}

		CheckNode[] nodes = (CheckNode[]) checkNodes.toArray(new CheckNode[0]);

		// checkNodes holds the root first, so nodes[0] is the root.
		tree = new JTree(nodes[0]);
		tree.setCellRenderer(new CheckRenderer());
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.putClientProperty("JTree.lineStyle", "Angled");
		nodeListener = new NodeSelectionListener(this, tree, root);
		tree.addMouseListener(nodeListener);
		tree.addTreeSelectionListener(nodeListener);

		tree.setFont(new Font("Arial", Font.BOLD, 11));
		JScrollPane sp = new JScrollPane(tree);

		pane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		pane.add(sp, BorderLayout.CENTER);
		return pane;

	}

	/**
	 * breadthFirstEnumeration includes rootNode itself, so the node and every descendant get the
	 * state.
	 */
	private static void selectNodeDown(CheckNode rootNode,
			ThreeStateBoolean state) {
		Enumeration en = rootNode.breadthFirstEnumeration();
		while (en.hasMoreElements()) {
			CheckNode node = (CheckNode) en.nextElement();
			node.setState(state);
		}
	}

	/**
	 * Folds the given state with each child's state through ThreeStateBoolean.and; with no
	 * children the given state comes back unchanged.
	 */
	private static ThreeStateBoolean evaluateNodeSelection(CheckNode groupNode,
			ThreeStateBoolean state) {
		Enumeration children = groupNode.children();
		ThreeStateBoolean result = state;
		while (children.hasMoreElements()) {
			CheckNode cn = (CheckNode) children.nextElement();
			result = result.and(cn.getState());
		}
		return result;
	}

	/**
	 * Walks the ancestors from parent to root. Each ancestor gets the fold of the running state
	 * with its children's states, and that result feeds the next ancestor up. For root → A → M1
	 * set on M1, i is 1 (A), then 0 (root). A path of length 1, the root, has no ancestors and
	 * returns at once.
	 */
	private static void selectNodeUp(CheckNode rootNode, ThreeStateBoolean state) {
		TreeNode[] path = rootNode.getPath();
		ThreeStateBoolean newState = state;
		if (path.length < 2) {
			return;
		}
		for (int i = (path.length - 2); i >= 0; i--) {
			CheckNode node = (CheckNode) path[i];

			newState = evaluateNodeSelection(node, newState);

			node.setState(newState);
		}
	}

	/**
	 * A modality propagates only upward, a facility both down to its modalities and up to the
	 * root, and anything else (the root) only down. The tree is not repainted here, so callers
	 * revalidate and repaint it; DBModel is synced at the end.
	 */
	public void selectNode(CheckNode node, ThreeStateBoolean state) {
		node.setState(state);
		Object uobject = node.getUserObject();

		if (uobject instanceof ModalityInterface) {
			selectNodeUp(node, state);
		} else if (uobject instanceof Facility) {
			selectNodeDown(node, state);
			selectNodeUp(node, state);
		} else {
			selectNodeDown(node, state);
		}
		syncSelectedNodes();
	}

	/**
	 * Clicking a row cycles that node's check state and reloads the grid for the checked
	 * modalities; a tree selection change also reloads it. A click that hits no row still reloads
	 * with the current checks.
	 */
	static class NodeSelectionListener extends MouseAdapter implements
			TreeSelectionListener {

		JTree _tree;

		CheckNode root;

		final ClientGUIPanel panel;

		public void valueChanged(TreeSelectionEvent tse) {

			Collection list = getSelectedModalities();

			panel.changeModalitiesList(list);

		}

		NodeSelectionListener(ClientGUIPanel panel, JTree tree, CheckNode root) {
			this.panel = panel;
			_tree = tree;
			this.root = root;
		}

		public void mouseClicked(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();
			int row = _tree.getRowForLocation(x, y);
			TreePath path = _tree.getPathForRow(row);
			if (path != null) {

				CheckNode node = (CheckNode) path.getLastPathComponent();

				// Moves to the next state in ThreeStateBoolean's own cycle, and selectNode applies
				// it to the whole branch.
				ThreeStateBoolean newState = node.getState().nextBooleanState();
				panel.selectNode(node, newState);
				((DefaultTreeModel) _tree.getModel()).nodeChanged(node);
				_tree.revalidate();
				_tree.repaint();
			}
			Collection list = getSelectedModalities();
			panel.changeModalitiesList(list);

		}

		/**
		 * Collects only fully checked modality nodes; a checked facility with no modalities adds
		 * nothing here, unlike in syncSelectedNodes.
		 */
		Collection getSelectedModalities() {
			Collection modalities = new ArrayList();
			Enumeration en = root.breadthFirstEnumeration();
			while (en.hasMoreElements()) {
				CheckNode node = (CheckNode) en.nextElement();
				TreeNode[] nodes = node.getPath();
				CheckNode currNode = (CheckNode) nodes[nodes.length - 1];

				if (currNode.getUserObject() instanceof ModalityInterface)
					if (currNode.getState() == ThreeStateBoolean.TRUE)
						modalities.add(currNode.getUserObject());
			}
			return modalities;
		}
	}

	/**
	 * The facilities tab is built before the orders tab because the pending orders panel needs the
	 * tree and nodeListener. The chosen tab index is persisted in DBModel on each change.
	 */
	protected JTabbedPane createTabbedPane() {
		final JTabbedPane tabbedPane = new JTabbedPane();
		Component facilityPanel = makeFacilityTreePanel();
		Component ordersPane = makePendingOrdersPanel();
		ordersPane.setBackground(new Color(204, 204, 204));
		tabbedPane.setPreferredSize(new Dimension(200, 200));
		tabbedPane.addTab("Facilities", facilityPanel);
		tabbedPane.addTab("Orders", ordersPane);
		tabbedPane.setSelectedIndex(DBModel.getCalendarListTabIndex());
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				DBModel.setCalendarListTabIndex(tabbedPane
						.getSelectedIndex());
			}
		});

		tabbedPane.setBackground(new Color(204, 204, 204));
		tabbedPane.setFont(new Font("Arial", Font.BOLD, 11));
		return tabbedPane;
	}

	/**
	 * The button commands are matched first; CALENDAR_MONTH maps to mode 1, as Day does. A
	 * JComboBox source with no matching command passes the value of its selected
	 * TimePeriodContainer as the scale.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		Object source = e.getSource();

		if (CALENDAR_DAY.equals(cmd)) {
			changeCalendarMode(1);
		} else if (CALENDAR_WEEK5.equals(cmd)) {
			changeCalendarMode(2);
		} else if (CALENDAR_WEEK7.equals(cmd)) {
			changeCalendarMode(3);
		} else if (CALENDAR_MONTH.equals(cmd)) {
			changeCalendarMode(1);
		} else if (CALENDAR_BY_DATE.equals(cmd)) {
			changeCalendarOrder(1);
		} else if (CALENDAR_BY_TYPE.equals(cmd)) {
			changeCalendarOrder(2);
		} else if (CALENDAR_UNDO.equals(cmd)) {
			undo();
		} else if (CALENDAR_REDO.equals(cmd)) {
			redo();
		} else if (CALENDAR_NEW.equals(cmd)) {
			createBlock();
		} else if (INFO_SHOW.equals(cmd)) {
			changeInfoPanelVisibility();
		} else if (SHOW_INTERVAL_15.equals(cmd)) {
			changeCalendarMinutesScale(4);
		} else if (SHOW_INTERVAL_20.equals(cmd)) {
			changeCalendarMinutesScale(3);
		} else if (SHOW_INTERVAL_30.equals(cmd)) {
			changeCalendarMinutesScale(2);
		} else if (SHOW_INTERVAL_60.equals(cmd)) {
			changeCalendarMinutesScale(1);
		} else if (source instanceof JComboBox) {
			JComboBox combobox = (JComboBox) source;
			int value = ((TimePeriodContainer) combobox.getSelectedItem())
					.getValue();
			changeCalendarMinutesScale(value);
		}

	}

	private void undo() {
	}

	private void redo() {
	}

	/**
	 * APPLICATION_MODAL makes setVisible block until the dialog closes, so success and getData are
	 * read after the user has finished. On success every entry is printed and the data is passed
	 * to the updater; otherwise nothing happens.
	 */
	private void createBlock() {
		BlockPanel panel = new BlockPanel(DBModel.getInstance()
				.getBlockableDevicesTest());
		panel.setTitle("Create block");
		panel.setBackground(new Color(204, 204, 204));
		panel.setFont(new Font("Tahoma", Font.BOLD, 11));
		panel.pack();
		panel
				.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		panel.setLocationRelativeTo(this);
		panel.setVisible(true);

		if (panel.success) {
			Properties data = panel.getData();
			Iterator iter = data.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				System.out.println(key + ": " + data.get(key));
			}
			updater.createBlock(data);
		}

	}

	/**
	 * Persists the new visibility; showing returns the divider to its last location, and hiding
	 * moves it to 0 so the grid takes the width.
	 */
	private void changeInfoPanelVisibility() {
		infoPanel.setVisible(!(infoPanel.isVisible()));
		DBModel.setCalendarInfo(infoPanel.isVisible());
		if (infoPanel.isVisible()) {
			splitPane.setDividerLocation(splitPane.getLastDividerLocation());
		} else {
			splitPane.setDividerLocation(0);

		}
	}

	/**
	 * The controller changes mode first, so the grid model's first date and date count reflect the
	 * new mode before orders are reloaded for its current modalities. The calendar's selection
	 * mode follows the same code.
	 */
	private void changeCalendarMode(int mode) {
		controller.changeCalendarMode(mode);
		calendarPanel.setSelectionMode(mode);

		DBModel db = updater.getDbModel();

		long from = gridModel.getFirstDate();
		int days = gridModel.getDatesCount();
		Collection ordersCollection = db.getOrdersFor(from, days,
				gridModel.getModalities());
		setOrders(ordersCollection);
	}

	/**
	 * Reordering and rescaling go only to the controller; unlike a mode change they load no
	 * orders.
	 */
	private void changeCalendarOrder(int order) {
		controller.changeCalendarOrder(order);
	}

	private void changeCalendarMinutesScale(int minutesScale) {
		controller.changeCalendarMinutesScale(minutesScale);

	}

	/**
	 * The list is set on the model before the date range is read, then orders for that range and
	 * these modalities replace those on the grid.
	 */
	void changeModalitiesList(Collection list) {

		DBModel db = updater.getDbModel();

		gridModel.setModalitiesList(list);

		long from = gridModel.getFirstDate();
		int days = gridModel.getDatesCount();
		Collection ordersCollection = db.getOrdersFor(from, days, list);
		setOrders(ordersCollection);

	}

	/**
	 * Registers itself on the orders list for move gestures. A drag starts only when exactly one
	 * unscheduled Order is selected. It then builds a new hidden ResizablePanel labelled with the
	 * patient's formatted name, whose size comes from the procedure duration through logicY2real,
	 * or 50 without a procedure. The other source callbacks do nothing.
	 */
	class OrderDragSource implements DragGestureListener, DragSourceListener {

		OrderDragSource() {
			DragSource dragSource = DragSource.getDefaultDragSource();

			dragSource.createDefaultDragGestureRecognizer(ordersList,
					DnDConstants.ACTION_MOVE, this);

		}

		public void dragGestureRecognized(DragGestureEvent dge) {

			Object[] ob = ordersList.getSelectedValues();
			if (ob.length != 1)
				return;
			if (ob[0] == null || !(ob[0] instanceof Order)) {
				return;
			}
			Order order = (Order) ob[0];
			if (order.isUnscheduled()) {

				Transferable transferable = new OrderTransferable(
						order);

				Procedure p = order.getProcedure();

				int duration = p == null ? 50 : controller
						.logicY2real(p.getProcedureDuration());
				orderComponent = new ResizablePanel(PatientNameFormatter
						.formatLong(order.getPatient().getPatientName()),
						0, order,
						controller.snapProvider, duration);

				orderComponent.setVisible(false);
				// A null cursor lets the drag source pick the default cursor for the move action.
				dge.startDrag(null, transferable, this);
			}
		}

		public void dropActionChanged(DragSourceDragEvent dsde) {
		}

		public void dragEnter(DragSourceDragEvent dsde) {
		}

		public void dragOver(DragSourceDragEvent dsde) {
		}

		public void dragExit(DragSourceEvent dse) {
		}

		public void dragDropEnd(DragSourceDropEvent dsde) {
		}
	}

	/**
	 * Accepts move drops on the grid. While the drag is over it, orderComponent follows the
	 * pointer offset by one pixel. A drop with the move bit hides it and passes its order and the
	 * drop point to controller.doDrop; any other drop is rejected.
	 */
	class OrderDropTarget implements DropTargetListener {
		DropTarget dropTarget;

		boolean acceptableType;

		OrderDropTarget() {

			dropTarget = new DropTarget(grid, DnDConstants.ACTION_MOVE, this,
					true, null);
		}

		public void dragOver(DropTargetDragEvent dtde) {
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);

			orderComponent.setVisible(true);
			orderComponent.setBounds((int) dtde.getLocation().getX() + 1,
					(int) dtde.getLocation().getY() + 1, orderComponent.getWidth(),
					orderComponent.getHeight());
			orderComponent.repaint();
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
		}

		public void dragExit(DropTargetEvent dte) {
		}

		// Called when the user completes the drop operation
		public void drop(DropTargetDropEvent dtde) {

			if ((dtde.getDropAction() & DnDConstants.ACTION_MOVE) != 0) {
				orderComponent.setVisible(false);

				controller.doDrop((Order) orderComponent
						.getObject(), dtde.getLocation());
			} else
				dtde.rejectDrop();
		}

		public void dragEnter(DropTargetDragEvent dtde) {
			checkTransferType(dtde);
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
		}

		/**
		 * Records whether the dragged data offers OrderDataFlavor when the drag enters the grid.
		 */
		void checkTransferType(DropTargetDragEvent dtde) {
			this.acceptableType = dtde
					.isDataFlavorSupported(OrderDataFlavor.getDataFlavor());
		}
	}

	public static void main(String[] args) {

	}
}
