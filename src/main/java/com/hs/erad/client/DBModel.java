/*
 * Holds the client's in-memory copy of facilities, modalities, procedures, exams and orders behind
 * a lazily created singleton, together with view settings, reason and list names, and display
 * format strings kept in static fields. Reference data comes in through merge methods that add
 * only entries whose key is not yet present. mergeOrders instead discards every order and rebuilds
 * the indexes: scheduled orders go into a day → modality → sorted list structure and the rest into
 * a plain list. Changes are announced to registered DBModelListener objects, and query methods
 * scan the maps or, in getOrdersFor, walk the day index one day at a time. The private constructor
 * creates several of the static collections, so getInstance must run before the static helpers
 * that use them.
 */
package com.hs.erad.client;

import com.hs.erad.model.Exam;
import com.hs.erad.model.Facility;
import com.hs.erad.model.FacilityComparator;
import com.hs.erad.model.ModalityComparator;
import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.Order;
import com.hs.erad.model.OrderStartTimeComparator;
import com.hs.erad.model.OrderStatus;
import com.hs.erad.model.Procedure;
import com.hs.util.CalendarFactory;
import com.hs.util.DateTimeUtilities;
import com.hs.util.PatientNameFormatter;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DBModel {
	
	//=======================================
	// Singleton
	//=======================================

	private static DBModel instance;

	
	/**
	 * The first call builds the instance, and that construction also resets the static view
	 * settings and the selected-modality list to their defaults.
	 */
	public static DBModel getInstance() {
		if (instance==null) instance = new DBModel();
		return instance;
	}
	
	
	
	//=======================================
	// Данные
	//=======================================

	private static GregorianCalendar calendar = 
		CalendarFactory.getGregorianCalendarInstance();
	/**
	 * Working calendar that getOrdersFor moves forward one day per step; setLocale replaces it
	 * together with calendar.
	 */
	private static GregorianCalendar calendar2 = 
		CalendarFactory.getGregorianCalendarInstance();
	private static boolean initialized = false;

	/**
	 * View settings with package-level getters and setters; the constructor assigns their
	 * defaults, except calendarMonth and calendarYear, which keep 0 until set.
	 */
	private static int calendarMode;
	private static int calendarScale;
	private static int calendarOrder;
	private static int calendarDay;
	private static int calendarMonth;
	private static int calendarYear;
	private static boolean calendarInfo;
	private static Point calendarPoint;
	private static int calendarInfoTabIndex;
	private static int calendarListTabIndex;
	private static String context;
	private static String serverBase;
	private static long serverTime;
	private static List selectedModalities;
	/**
	 * One warning per order ID; registering again for the same ID replaces the earlier text.
	 */
	private static Map ordersWarnings = new HashMap();
	private static boolean followOrder = false;
	private static Order selectedOrder;
	private static String timeFormat = "";
	private static String dateFormat = "mmm dd, yyyy";
	/**
	 * These defaults reach PatientNameFormatter only when the matching setter is called; assigning
	 * the field alone changes nothing there.
	 */
	private static String nameListFormat = "$0,$1$2$4.";
	private static String nameCommonFormat = "$3.$1$2.$0$4.";
	
	
	
	/**
	 * Reasons only accumulate through addReason, while lists is emptied and refilled by each
	 * setLists call.
	 */
	private static List reasons = Collections.synchronizedList(new ArrayList());
	private static List lists = Collections.synchronizedList(new ArrayList());
	private static String selectedList;
	
	public static FacilityComparator FacilityComparator = new FacilityComparator();
	public static ModalityComparator ModalityComparator = new ModalityComparator();
	
	/**
	 * Keys are modalityMap by getModalityID, facilityMap by getFacilityCode, procedureMap by
	 * getProcedureID, examMap by getID and ordersMap by order ID.
	 */
	private Map modalityMap;
	private Map facilityMap;
	private Map procedureMap;
	private Map examMap;
	private Map ordersMap;	
	private List unscheduledOrders;
	/**
	 * Maps the Date built from a scheduled start time to a map from modality to that modality's
	 * orders for the day, kept sorted by comparator.
	 */
	private Map ordersMapByDate;
	private Date started;
	
	private OrderStartTimeComparator comparator;
	 
	//=======================================
	// Конструктор
	//=======================================

	private DBModel() {

		// calendar starts at the moment the model was created.
		started = new Date();
		calendar.setTime(started);
		modalityMap = Collections.synchronizedMap(new HashMap());
		facilityMap = Collections.synchronizedMap(new HashMap());
		procedureMap = Collections.synchronizedMap(new HashMap());
		examMap = Collections.synchronizedMap(new HashMap());
		unscheduledOrders = Collections.synchronizedList(new ArrayList());
		ordersMap = Collections.synchronizedMap(new HashMap());
		ordersMapByDate =
			Collections.synchronizedMap(new HashMap());
		comparator = new OrderStartTimeComparator();

		// These are static fields, so every construction overwrites whatever values callers set
		// before.
		calendarMode = 1;
		calendarScale = 2;
		calendarOrder = 1;
		calendarDay = -1;
		calendarInfo = true;
		calendarPoint = new Point(0, 0);
		calendarInfoTabIndex = 0;
		calendarListTabIndex = 1;
		context = "";
		selectedModalities = new ArrayList();
		followOrder = false;
	
	}

	/**
	 * Duplicates by equals are ignored, so adding the same modality twice leaves one entry;
	 * selectedModalities is null until getInstance has run.
	 */
	public static  void addSelectedModality(
		Object selModality) {
			
		if (!selectedModalities.contains(selModality))
			selectedModalities.add(selModality);

	} 		

	public static void setFollowOrder(boolean follow) {
		followOrder = follow;
	}

	public static boolean getFollowOrder() {
		return followOrder;
	}
	
	public static void cleanSelectedModalities() {
		selectedModalities.clear();
	} 
	  
	/**
	 * Returns a copy, so callers can change the result without touching the selection.
	 */
	public static List getSelectedModalities() {
		return new ArrayList(selectedModalities);
	}
	
	/**
	 * The factory locale must change first so that the two new calendars are created with it.
	 */
	void setLocale(Locale locale) {
		CalendarFactory.changeLocale(locale);
		calendar =
			CalendarFactory.getGregorianCalendarInstance();
		calendar2 =
			CalendarFactory.getGregorianCalendarInstance();
	}

	/**
	 * Null, blank and already present reasons are skipped; for example, "  " and a second "Late"
	 * add nothing.
	 */
	private static void addReason(String reason) {

		if (reason != null
			&& reason.trim().length() > 0
			&& !reasons.contains(reason)) {
			reasons.add(reason);
		}

	}

	/**
	 * A later call for the same order ID overwrites the earlier warning.
	 */
	public static void registerWarning(String orderID, String warning) { 
		ordersWarnings.put(orderID, warning);
	}

	public static String getRegisteredWarning(String orderID) {
		return (String) ordersWarnings.get(orderID);
	}
	
	public static void addReasons(String[] _reasons) {
		for (int i = 0; i < _reasons.length; i++) {
			addReason(_reasons[i]);
		}
	}
	
	/**
	 * Replaces the whole list set, drops duplicate names, stores the selection without checking it
	 * is among them, then notifies listeners through the singleton.
	 */
	public static void setLists(String[] _lists, String list) {
		lists.clear();

		for (int i = 0; i < _lists.length; i++) {
			if (!lists.contains(_lists[i]))
				lists.add(_lists[i]);
		}

		selectedList = list;
		getInstance().fireSelectedListChanged();
	}

	public static String getSelectedList() {  
		return selectedList;
	}

	/**
	 * Returns the shared synchronized list itself, not a copy.
	 */
	public static List getLists() {
		return lists;
	}

	/**
	 * Snapshot array; changes made to it do not reach the stored reasons.
	 */
	public static String[] getReasons() {
		return (String[]) reasons.toArray(new String[0]);
	}

	/**
	 * An entry whose facility code is already present is kept and the incoming one is dropped. For
	 * example, with A stored and input A, B, only B is added, the method returns true and
	 * listeners are notified once.
	 */
	public boolean mergeFacilities(Collection facilities) {
		boolean isAnyNew = false;

		for (Iterator iter = facilities.iterator(); iter.hasNext();) {

			Facility facility = (Facility) iter.next();

			if (!facilityMap.containsKey(facility.getFacilityCode())) {
				facilityMap.put(facility.getFacilityCode(), facility);
				isAnyNew = true;
			}
		}
		if (isAnyNew)
			modelChanged();

		return isAnyNew;
	}

	/**
	 * Same add-only rule as mergeFacilities, keyed by modality ID.
	 */
	public boolean mergeModalities(Collection modalities) {
		boolean isAnyNew = false;

		for (Iterator iter = modalities.iterator(); iter.hasNext();) {

			ModalityInterface modality = (ModalityInterface) iter.next();

			if (!modalityMap.containsKey(modality.getModalityID())) {
				modalityMap.put(modality.getModalityID(), modality);
				isAnyNew = true;
			}
		}
		if (isAnyNew)
			modelChanged();

		return isAnyNew;
	}

	/**
	 * Same add-only rule, keyed by procedure ID.
	 */
	public boolean mergeProcedures(Collection values) {
		boolean isAnyNew = false;

		for (Iterator iter = values.iterator(); iter.hasNext();) {

			Procedure value = (Procedure) iter.next();

			if (!procedureMap.containsKey(value.getProcedureID())) {
				procedureMap.put(value.getProcedureID(), value);
				isAnyNew = true;
			}
		}
		if (isAnyNew)
			modelChanged();

		return isAnyNew;
	}

	/**
	 * Same add-only rule, keyed by exam ID.
	 */
	public boolean mergeExams(Collection values) {
		boolean isAnyNew = false;

		for (Iterator iter = values.iterator(); iter.hasNext();) {

			Exam value = (Exam) iter.next();

			if (!examMap.containsKey(value.getID())) {
				examMap.put(value.getID(), value);
				isAnyNew = true;
			}
		}
		if (isAnyNew)
			modelChanged();

		return isAnyNew;
	}

	static boolean isInitialized() {
		return initialized;
	}

	static void setInitialized(boolean initialized) {
		DBModel.initialized = initialized;
	}

	/**
	 * An order whose ID is already in ordersMap is ignored entirely, so the first copy of a
	 * duplicate ID wins both here and in the day index.
	 */
	private void addScheduled(Order order) {
		if (!ordersMap.containsKey(order.getID())) {

			ordersMap.put(order.getID(), order);

			// The day key must equal, through Date.equals, the dates that getOrdersFor produces
			// with calendar2, or the orders for that day are not found.
			Date key = new Date(DateTimeUtilities.extractDate(order.getScheduledStartTime()));

			ModalityInterface modality = order.getModality();

			Object dayMap = ordersMapByDate.get(key);
			Map modalities = null;
			if (dayMap == null) {
				modalities =
					Collections.synchronizedMap(new HashMap());
				ordersMapByDate.put(key, modalities);
			} else {
				modalities = (Map) dayMap;
			}
			List list = (List) modalities.get(modality);
			if (list == null) {
				list = Collections.synchronizedList(new ArrayList());
				modalities.put(modality, list);
			}

			list.add(order);
			// Re-sorting after every insert keeps each modality's list ordered by start time for
			// readers.
			Collections.sort(list, comparator);

		}
	}

	private void addUnscheduled(Order order) {

		unscheduledOrders.add(order);
	}

	/**
	 * The indexes are cleared before the loop, so the input becomes the complete set of orders,
	 * and listeners are notified even when the collection is empty.
	 */
	public boolean mergeOrders(Collection values) {

		boolean isAnyNew = false;

		this.ordersMapByDate.clear();
		this.ordersMap.clear();
		this.unscheduledOrders.clear();

		for (Iterator iter = values.iterator(); iter.hasNext();) {
			Order order = (Order) iter.next();

			if (isScheduled(order)) {
				addScheduled(order);
			} else {
				addUnscheduled(order);
			}
		}
		modelChanged();
		return isAnyNew;

	}

	/**
	 * Matches by equals on the modality's facility; the result is a new list in map iteration
	 * order.
	 */
	public Collection getModalitiesForFacility(Facility facility) {

		Collection list = new ArrayList();
		Collection values = modalityMap.values();
		synchronized (values) {

			for (Iterator iter = values.iterator(); iter.hasNext();) {

				ModalityInterface modality =
					(ModalityInterface) iter.next();
					
					if (modality.getFacility().equals(facility))
						list.add(modality);
					
				}

		}

		return list;
	}

	/**
	 * Sorted copy, so reordering the returned array does not affect the map.
	 */
	public Object[] getFacilities() {
		Object[] f = facilityMap.values().toArray();
		Arrays.sort(f, FacilityComparator);
		return f;
	}

	public Object[] getModalities() {
		Object[] m = modalityMap.values().toArray();
		Arrays.sort(m, ModalityComparator);
		return m;
	}
	
	/**
	 * Groups exams by their modality, keeping only exams whose procedure reports mayBeBlocked, and
	 * skips exams that have no modality. Modalities with no blockable exam are absent from the
	 * result.
	 */
	public Map getBlockableDevices() {
		HashMap devices = new HashMap();
		Exam[] allexams = (Exam[])examMap.values().toArray(new Exam[0]); 
		for (int i=0; i<allexams.length; i++) {
			if (allexams[i].getProcedure().mayBeBlocked()) {
				ModalityInterface device = allexams[i].getModality();
				if (device !=null) {
					if (!devices.containsKey(device)) {
						devices.put(device, new ArrayList());
					}
					ArrayList procList = (ArrayList)devices.get(device);
					procList.add(allexams[i]);
				}
			}
		}
		return devices;
	}

	/**
	 * Same grouping as getBlockableDevices without the mayBeBlocked filter, so every exam with a
	 * modality is included.
	 */
	public Map getBlockableDevicesTest() {
		HashMap devices = new HashMap();
		Exam[] allexams = (Exam[])examMap.values().toArray(new Exam[0]); 
		for (int i=0; i<allexams.length; i++) {
			ModalityInterface device = allexams[i].getModality();
			if (device !=null) {
				if (!devices.containsKey(device)) {
					devices.put(device, new ArrayList());
				}
				ArrayList procList = (ArrayList)devices.get(device);
				procList.add(allexams[i]);
			}
		}
		return devices;
	}

	public Object[] getExams() {
		return examMap.values().toArray();
	}

	public Object[] getProcedures() {
	return procedureMap.values().toArray();
	}

	/**
	 * The status object alone decides which index mergeOrders puts the order in.
	 */
	private boolean isScheduled(Order order) {

		OrderStatus status = order.getStatus();

		return status.isScheduled();

	}

	/**
	 * Read-only view of the live list, so it reflects later calls to mergeOrders.
	 */
	public Collection getUnscheduledOrders() {

		return Collections.unmodifiableCollection(unscheduledOrders);

	}

	/**
	 * Slot 0 holds the caller's label and the procedures follow in map order. For example, a label
	 * and three procedures give an array of four; with no procedures the array holds only the
	 * label.
	 */
	public Object[] getProcedureNames(String allProceduresName) {

		Collection proc = procedureMap.values();
		synchronized (proc) {
			Object[] names = new Object[proc.size() + 1];
			names[0] = new String(allProceduresName);
			int counter = 1;

			for (Iterator iter = proc.iterator(); iter.hasNext();) {

				names[counter++] = new String(iter.next().toString());
			}
			return names;
		}
	}

	/**
	 * Collects orders for `days` consecutive days starting at the day derived from firstDate,
	 * keeping only those whose modality is in `modalities`. For example, with days = 3 the keys
	 * are that day and the two following ones. The result is grouped by day, then by modality in
	 * key-set order, and each modality's orders stay sorted; days ≤ 0 give an empty collection.
	 */
	public Collection getOrdersFor(long firstDate,
		int days,
		Collection modalities) {

		Date key = new Date(DateTimeUtilities.extractDate(firstDate));

		Collection ordersCollection = new ArrayList();

		calendar2.setTime(key);

		for (int i = 0; i < days; i++) {

			// The first pass reads back the key set just above; later passes read the dates
			// advanced at the end of the loop.
			key = calendar2.getTime();

			Map modalitiesMap = (Map) ordersMapByDate.get(key);
			if (modalitiesMap != null) {
				Set keySet = modalitiesMap.keySet();
				synchronized (keySet) {
					for (Iterator iter = keySet.iterator();
						iter.hasNext();
						) {
						ModalityInterface element =
							(ModalityInterface) iter.next();

						if (modalities.contains(element)) {

							List list = (List) modalitiesMap.get(element);

							if (list != null) {
								for (Iterator iterator = list.iterator();
									iterator.hasNext();
									) {
									Order order = (Order) iterator.next();

									// The index built by mergeOrders holds only orders whose
									// status counts as scheduled, and this check also drops any
									// order that reports itself as unscheduled.
									if (!order.isUnscheduled()) {
										ordersCollection.add(order);
									}
								}
							}

						}

					}

				}
			}
			calendar2.add(Calendar.DAY_OF_YEAR, +1);
		}

		return ordersCollection;
	}

	/**
	 * Compares procedures by identity rather than equals, and a modality appears once for each
	 * matching exam, so duplicates are possible.
	 */
	public ModalityInterface[] getModalitiesByProcedure(Procedure procedure) {
		ArrayList modalities = new ArrayList();
		Collection c = examMap.values();
		synchronized (c) {

			for (Iterator iter = c.iterator(); iter.hasNext();) {
				Exam exam = (Exam)iter.next();
				if (exam.getProcedure() == procedure) {
					ModalityInterface modality = exam.getModality(); 
					if (modality != null)
						modalities.add(modality);
				}
			}
		}
		return (ModalityInterface[])modalities.toArray(new ModalityInterface[0]);
	}

	/**
	 * Returns the modalities whose facility equals the given one, exactly as
	 * getModalitiesForFacility does.
	 */
	public Collection getPhysicianForFacility(Facility facility) {
		Collection list = new ArrayList();
		Collection c = modalityMap.values();
		synchronized (c) {

			for (Iterator iter = c.iterator(); iter.hasNext();) {
				ModalityInterface modality =
					(ModalityInterface) iter.next();
				if (modality.getFacility().equals(facility)) {
					list.add(modality);
				}
			}
		}
		return list;
	}

	/**
	 * Returns the first exam in map iteration order for which equalsFor holds, or null when none
	 * does.
	 */
	public Exam findExam(ModalityInterface modality, Procedure procedure) { 

		Collection c = examMap.values();
		synchronized (c) {

			for (Iterator iter = c.iterator(); iter.hasNext();) {
				Exam exam = (Exam) iter.next();
				if (exam.equalsFor(modality, procedure)) {
					return exam;
				}
			}
		return null;
		}
	}
	
	/**
	 * Unlike getModalitiesByProcedure, this compares procedures with equals; a null procedure
	 * returns null without scanning.
	 */
	public Exam findExamForProcedure(Procedure procedure) {
		
		if (procedure == null) 
			return null;
		
		Collection c = examMap.values();
		synchronized (c) {

			for (Iterator iter = c.iterator(); iter.hasNext();) {
				Exam exam = (Exam) iter.next();
				if (procedure.equals(exam.getProcedure())) {
					return exam;
				}
			}
		return null;
		}
		
	}

	//------------------------------

	ArrayList listeners = new ArrayList();

	/**
	 * Listeners are kept in registration order, notified in that order, and never removed here.
	 */
	public void addModelListener(DBModelListener listener) {
		listeners.add(listener);
	}

	/**
	 * Called from the merge methods and mergeOrders, and only when they change data.
	 */
	private void modelChanged() {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			DBModelListener element = (DBModelListener) iter.next();
			element.modelChanged();
		}
	}

	private void fireSelectedListChanged() {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			DBModelListener element = (DBModelListener) iter.next();
			element.selectedListChanged();
		}
	}

	/**
	 * Stores the three parts as given, without validation or normalization.
	 */
	static void setCalendarDate(int year, int month, int day) {
		calendarDay = day;
		calendarMonth = month;
		calendarYear = year;

	}

	static int getCalendarMode() {
		return calendarMode;
	}

	static void setCalendarMode(int calendarMode) {
		DBModel.calendarMode = calendarMode;
	}

	static int getCalendarOrder() {
		return calendarOrder;
	}

	static void setCalendarOrder(int calendarOrder) {
		DBModel.calendarOrder = calendarOrder;
	}

	static int getCalendarScale() {
		return calendarScale;
	}

	static void setCalendarScale(int calendarScale) {
		DBModel.calendarScale = calendarScale;
	}

	static int getCalendarDay() {
		return calendarDay;
	}

	static void setCalendarDay(int calendarDay) {
		DBModel.calendarDay = calendarDay;
	}

	static int getCalendarMonth() {
		return calendarMonth;
	}

	static void setCalendarMonth(int calendarMonth) {
		DBModel.calendarMonth = calendarMonth;
	}

	static int getCalendarYear() {
		return calendarYear;
	}

	static void setCalendarYear(int calendarYear) {
		DBModel.calendarYear = calendarYear;
	}

	static boolean isCalendarInfo() {
		return calendarInfo;
	}

	static void setCalendarInfo(boolean calendarInfo) {
		DBModel.calendarInfo = calendarInfo;
	}

	static int getCalendarInfoTabIndex() {
		return calendarInfoTabIndex;
	}

	static void setCalendarInfoTabIndex(int calendarInfoTabIndex) {
		DBModel.calendarInfoTabIndex = calendarInfoTabIndex;
	}

	static int getCalendarListTabIndex() {
		return calendarListTabIndex;
	}

	static void setCalendarListTabIndex(int calendarListTabIndex) {
		DBModel.calendarListTabIndex = calendarListTabIndex;
	}

	static Point getCalendarPoint() {
		return calendarPoint;
	}

	/**
	 * Returns the smallest operating-from value across all modalities, starting from 24 * 60 =
	 * 1440. For example, values 480 and 420 give 420, and an empty map gives 1440.
	 */
	int getOperatingFrom() {

		Collection c = modalityMap.values();
		int operatingFrom = 24 * 60;
		synchronized (c) {

			for (Iterator iter = c.iterator(); iter.hasNext();) {
				ModalityInterface modality =
					(ModalityInterface) iter.next();
				if (modality.getOperatingFrom() < operatingFrom)
					operatingFrom = modality.getOperatingFrom();
			}
		}

		return operatingFrom;
	}

	static void setCalendarPoint(Point calendarPoint) {
		DBModel.calendarPoint = calendarPoint;
	}

	static String getContext() {
		return context;
	}

	static void setContext(String context) {
		DBModel.context = context;
	}

	static void setServerBase(String serverBase) {
		DBModel.serverBase = serverBase;
	}

	static String getServerBase() {
		return serverBase;
	}

    public static long
    getServerTime()
    {
        return serverTime;
    }


    public static void
    setServerTime(long serverTime)
    {
        DBModel.serverTime = serverTime;
    }


    public static Order
    getSelectedOrder()
    {
        return selectedOrder;
    }


    public static void
    setSelectedOrder(Order selectedOrder)
    {
        DBModel.selectedOrder = selectedOrder;
    }
    
    
	public static String getDateFormat() {
		return dateFormat;
	}


	/**
	 * The utility receives the new format before the field changes, so both hold the same value
	 * afterwards.
	 */
	public static void setDateFormat(String _dateFormat) {
		com.hs.util.DateTimeUtilities.setERadHumanDateFormat(_dateFormat);
		dateFormat = _dateFormat;
	}


	public static String getNameCommonFormat() {
		return nameCommonFormat;
	}


	/**
	 * Stores the format and passes it to PatientNameFormatter as its long format.
	 */
	public static void setNameCommonFormat(String _nameCommonFormat) {
		nameCommonFormat = _nameCommonFormat;
		PatientNameFormatter.setLongFormat(_nameCommonFormat);
	}
	
	public static String getNameListFormat() {
		return nameListFormat;
	}


	/**
	 * Stores the format and passes it to PatientNameFormatter as its short format.
	 */
	public static void setNameListFormat(String _nameListFormat) {
		nameListFormat = _nameListFormat;
		PatientNameFormatter.setShortFormat(_nameListFormat);
	}


	public static String getTimeFormat() {
		return timeFormat;
	}


	/**
	 * Pushes the format to DateTimeUtilities, then stores it for getTimeFormat.
	 */
	public static void setTimeFormat(String _timeFormat) {
		com.hs.util.DateTimeUtilities.setERadHumanTimeFormat(_timeFormat);
		timeFormat = _timeFormat;
	}

}
