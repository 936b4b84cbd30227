/*
 * Grid model for a schedule calendar in which each column is one date paired with one modality and
 * each row is a time step between startHour and endHour. It builds two levels of top headers
 * (dates and modalities) and two levels of left headers (hours and minutes). It keeps scheduled
 * orders sorted, and an inner lane table spreads overlapping orders of the same modality and day
 * side by side. Conversion methods map grid cells to times, dates and modalities for hit tests,
 * drops and drawing bounds. Setters rebuild the affected headers and fire grid events.
 * makeTopHeader resets the shared calendar before walking it, and the firstDate it records is the
 * base for every later column-to-date conversion.
 */
package com.hs.erad.client;

import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.Order;
import com.hs.erad.model.OrderStartTimeComparator;
import com.hs.swingx.event.GridModelEvent;
import com.hs.swingx.grid.AbstractGridModel;
import com.hs.swingx.grid.GridHeader;
import com.hs.swingx.grid.Header;
import com.hs.util.CalendarFactory;
import com.hs.util.DateTimeUtilities;
import com.hs.util.StringUtilities;

import java.awt.Point;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * A column index combines a date index d and a modality index m. With calendarOrder 1 it is d *
 * modalitiesCount + m; otherwise it is m * datesCount + d. For example, with 3 modalities and 5
 * dates, m 2 on d 1 gives column 5 under order 1 and column 11 under order 2. The header builders,
 * getColumnFor, getOrdersAt, getModalityAt and getDateAt all use this layout.
 */
public class ScheduleGridModel extends AbstractGridModel {

  private SimpleDateFormat formatDayOfWeek;
  private SimpleDateFormat formatDayOfMonth;
  private SimpleDateFormat formatMonth;

  /**
   * The position in this list is the modality index used in column numbers. The constructor keeps
   * the given collection's order, while setModalitiesList sorts it.
   */
  private ArrayList modalities;
  private int startHour;
  private int endHour;
  private int minutesScale;
  /**
   * Cached size of modalities that column counts and header spans read, so it is reassigned
   * whenever the list is replaced.
   */
  private int modalitiesCount;
  /**
   * Indexed [level][column] with a slot for every column; a header spanning several columns is the
   * same instance stored in each slot it covers.
   */
  private Header[][] topHeaders;
  private Header[][] leftHeaders;
  private Calendar calendar;
  /**
   * Re-sorted with comparator after every insertion; getOrders hands out this list itself.
   */
  ArrayList orders;
  /**
   * setOrders and addOrders put orders whose isUnscheduled is true here instead of in orders.
   */
  private ArrayList unscheduledOrders;
  OrderStartTimeComparator comparator = new OrderStartTimeComparator();
  private ModalityInterface preferableModality;
  private ModalityInterface[] suitableModalities;
  private long serverTime;
  /**
   * This and datesLevelIndex are set by setRowIndexes to 0 and 1 in some order, depending on
   * calendarOrder.
   */
  private int modalityLevelIndex;
  private int datesLevelIndex;
  /**
   * A value of 1 puts dates in the outer column group with modalities inside each day; any other
   * value nests dates inside each modality.
   */
  private int calendarOrder;
  private int calendarMode;
  /**
   * The millisecond time that resetCalendar returns the calendar to before each top-header
   * rebuild.
   */
  private long currentDate;
  /**
   * Date-only millis of the first date column, written by makeDateHeaders; column-to-date
   * conversions count days from it.
   */
  private long firstDate;
  private OrdersTable positionTable;
  private OrderFilter filter;

  /**
   * The level indexes, modalities, calendar mode and hour range are all set before the headers are
   * built, because header array slots and the column and row counts come from them.
   */
  public ScheduleGridModel(Locale locale, Collection headerList,
      int calendarMode, int calendarOrder, int startHour, int endHour,
      int minutesScale) {
    super();
    orders = new ArrayList();
    unscheduledOrders = new ArrayList();

    this.modalities = new ArrayList();
    this.modalities.addAll(headerList);
    this.modalitiesCount = modalities.size();
    this.calendarMode = calendarMode;
    this.calendarOrder = calendarOrder;
    this.setRowIndexes();
    this.startHour = startHour;
    this.endHour = endHour;
    this.minutesScale = minutesScale;
    this.initCalendar(locale);
    long currDate = new Date().getTime();
    calendar.setTimeInMillis(currDate);
    currentDate = currDate;
    this.makeTopHeader();
    this.makeLeftHeader();
    positionTable = new OrdersTable();
    filter = OrderFilter.getInstance();
  }

  public OrderFilter getFilter() {
    return filter;
  }

  /**
   * Replaces the calendar, which loses its previous time; callers rebuild the top headers
   * afterwards, and that resets the calendar to currentDate.
   */
  private void initCalendar(Locale locale) {
    calendar = CalendarFactory.getGregorianCalendarInstance(locale);
    calendar.set(Calendar.AM_PM, 1);

    formatDayOfWeek = new SimpleDateFormat("EEEE", locale);
    formatDayOfMonth = new SimpleDateFormat("dd", locale);
    formatMonth = new SimpleDateFormat("MMMM yyyy", locale);
  }

  /**
   * Only the top headers carry localized day and month names, so the numeric left headers are not
   * rebuilt.
   */
  public void setLocale(Locale locale) {
    CalendarFactory.changeLocale(locale);
    this.initCalendar(locale);
    this.makeTopHeader();
    this.fireGridChanged(new GridModelEvent(this));
  }

  /**
   * Expects the calendar to be at currentDate. It moves by getFirstColumnOffset and then one more
   * day before each column, so the first column is offset + 1 days from currentDate, and the
   * calendar is left on the last shown date. With calendarOrder 1, each date header spans the
   * modalitiesCount columns of its day; otherwise every modality block gets its own single-column
   * header for that date.
   */
  private void makeDateHeaders(Header[] headers) {

    int i = 0;
    int offset = this.getFirstColumnOffset();
    calendar.add(Calendar.DATE, offset);
    Date date;
    int datesCount = this.getDatesCount();
    while (i < datesCount) {
      calendar.add(Calendar.DATE, 1);
      date = calendar.getTime();
      String[] labels = new String[3];

      labels[0] = formatDayOfWeek.format(date);
      labels[1] = formatDayOfMonth.format(date);
      labels[2] = formatMonth.format(date);
      long clearDate = DateTimeUtilities.extractDate(date.getTime());

      // The first column's day-aligned date becomes the base that the other conversion methods
      // count days from.
      if (i == 0)
        firstDate = clearDate;
      if (calendarOrder == 1) {
        int span = this.getSubColumnsCount();
        DateHeader dh = new DateHeader(labels, clearDate, datesLevelIndex, i
            * span, 1, span);
        for (int p = 0; p < span; p++) {
          headers[p + i * span] = dh;
        }
      } else {
        int span = this.getDatesCount();
        for (int p = 0; p < this.modalitiesCount; p++) {
          headers[i + p * span] = new DateHeader(labels, clearDate,
              datesLevelIndex, i + p * span, 1, 1);
        }
      }
      i++;
    }
  }

  /**
   * Only stores the values and fires a plain event; headers and orders are left unchanged.
   */
  public void setSuitableModalities(ModalityInterface preferable,
      ModalityInterface[] suitables, long serverdate) {
    preferableModality = preferable;
    suitableModalities = suitables;
    serverTime = serverdate;
    fireGridChanged(new GridModelEvent(this));
  }

  public long getServerTime() {
    return serverTime;
  }

  /**
   * With calendarOrder 2, one header per modality spans its datesCount columns. Any other value
   * repeats the modality as a single-column header inside every day block.
   */
  private void makeModalityHeaders(Header[] headers) {
    int i = 0;

    while (i < this.modalitiesCount) {
      if (calendarOrder == 2) {
        int span = this.getSubColumnsCount();
        GridHeader gh = new GridHeader(modalities.get(i), modalityLevelIndex, i
            * span, 1, span);
        for (int p = 0; p < span; p++) {
          headers[p + i * span] = gh;
        }
      } else {
        int span = this.getModalitiesCount();
        for (int p = 0; p < this.getDatesCount(); p++) {
          headers[i + p * span] = new GridHeader(modalities.get(i),
              modalityLevelIndex, i + p * span, 1, 1);
        }
      }
      i++;
    }
  }

  /**
   * Level-0 row headers: one per hour from startHour to endHour - 1, each spanning minutesScale
   * rows. For example, startHour 8, endHour 18 and minutesScale 4 give ten headers for hours 8 to
   * 17 covering 40 rows.
   */
  private void makeHourHeaders(Header[] headers) {
    int i = 0;
    int span = this.getSubRowsCount();
    String title;
    while (i < this.endHour - this.startHour) {
      title = StringUtilities.formatNumber1_4(this.startHour + i, 2);
      GridHeader gh = new GridHeader(title, 0, i * span, 1, span);
      for (int p = 0; p < span; p++) {
        headers[p + i * span] = gh;
      }
      i++;
    }
  }

  /**
   * Labels each row with p * (60 / minutesScale) using integer division. A minutesScale of 4 gives
   * 0, 15, 30 and 45 in every hour; 7 gives steps of 8 ending at 48.
   */
  private void makeMinutesHeaders(Header[] headers) {
    int i = 0;
    int span = this.getSubRowsCount();
    String title;
    while (i < this.endHour - this.startHour) {
      for (int p = 0; p < span; p++) {
        title = StringUtilities.formatNumber1_4((p) * (60 / span), 2);
        headers[p + i * span] = new GridHeader(title, 1, i * span + p, 1, 1);
      }
      i++;
    }
  }

  /**
   * resetCalendar must come first because makeDateHeaders walks the calendar from wherever it
   * stands, so without it each rebuild would shift the dates. With no columns the arrays stay
   * empty, no date headers are made and firstDate keeps its old value.
   */
  private void makeTopHeader() {
    this.resetCalendar();
    int size = this.getColumnCount();
    topHeaders = new Header[2][];
    topHeaders[datesLevelIndex] = new Header[size];
    topHeaders[modalityLevelIndex] = new Header[size];
    if (size > 0) {
      this.makeDateHeaders(topHeaders[datesLevelIndex]);
      this.makeModalityHeaders(topHeaders[modalityLevelIndex]);
      fireGridChanged(new GridModelEvent(this));
    }
  }

  /**
   * When the row count is 0 (for example minutesScale 0), the arrays stay empty and
   * makeMinutesHeaders, which divides 60 by minutesScale, is not reached.
   */
  private void makeLeftHeader() {
    int size = this.getRowCount();

    leftHeaders = new Header[2][];
    leftHeaders[0] = new Header[size];
    leftHeaders[1] = new Header[size];

    if (size > 0) {
      this.makeHourHeaders(leftHeaders[0]);
      this.makeMinutesHeaders(leftHeaders[1]);
      fireGridChanged(new GridModelEvent(this));
    }
  }

  /**
   * Setting AM_PM to 0 keeps the date and the 12-hour clock field, so a PM time moves 12 hours
   * back within the same day. getFirstColumnOffset then reads DAY_OF_WEEK from this calendar.
   */
  private void resetCalendar() {
    calendar.setTimeInMillis(currentDate);
    calendar.set(Calendar.AM_PM, 0);
  }

  protected void setCurrentDate(long currentDate) {
    calendar.setTimeInMillis(currentDate);
    this.currentDate = currentDate;
  }

  /**
   * calendar.set changes only year, month and day, so currentDate keeps the calendar's existing
   * time of day.
   */
  protected void setCurrentDate(int year, int month, int day) {
    calendar.set(year, month, day);
    this.currentDate = calendar.getTimeInMillis();
  }

  public int getDatesCount() {
    int days = 1;
    switch (calendarMode) {
      case 2:
        days = 5;
        break;
      case 3:
        days = 7;
        break;
      default:
        days = 1;
        break;
    }
    return days;
  }

  /**
   * This shift is applied before the first +1 step in makeDateHeaders. In mode 2 the first column
   * is Monday: a Wednesday (DAY_OF_WEEK 4) gives -3, and a Sunday gives -7, which is the Monday
   * six days back. Mode 3 starts on Sunday when the locale's week starts on Sunday (a Wednesday
   * gives -4); otherwise it starts on Monday as in mode 2. Other modes give -1, so the single
   * column is currentDate itself.
   */
  private int getFirstColumnOffset() {
    int offset = -1;
    switch (calendarMode) {
      case 2:
        if (this.getDayOfWeek() == Calendar.SUNDAY) {
          offset = -7;
        } else {
          offset = this.getDayOfWeek() * -1 + 1;
        }
        break;
      case 3:
        if (this.calendar.getFirstDayOfWeek() == Calendar.SUNDAY) {
          offset = this.getDayOfWeek() * -1;
        } else {
          if (this.getDayOfWeek() == Calendar.SUNDAY) {
            offset = -7;
          } else {
            offset = this.getDayOfWeek() * -1 + 1;
          }
        }
        break;
      default:
        offset = -1;
        break;
    }
    return offset;
  }

  private void setRowIndexes() {
    switch (calendarOrder) {
      case 1:
        datesLevelIndex = 0;
        modalityLevelIndex = 1;
        break;
      default:
        datesLevelIndex = 1;
        modalityLevelIndex = 0;
    }
  }

  private int getDayOfWeek() {
    return calendar.get(Calendar.DAY_OF_WEEK);
  }

  public Header getColumnHeader(int level, int position) {
    return topHeaders[level][position];
  }

  public int getColumnHeaderLevelCount() {
    return 2;
  }

  /**
   * The outer column group counts dates when calendarOrder is 1 and modalities otherwise;
   * getSubColumnsCount is the matching inner count.
   */
  public int getMajorColumnsCount() {
    if (calendarOrder == 1)
      return this.getDatesCount();
    else
      return modalitiesCount;
  }

  public int getMajorRowsCount() {
    return this.endHour - this.startHour;
  }

  public int getMinorColumnsCount() {
    return this.getDatesCount() * modalitiesCount;
  }

  /**
   * Counts header rows, one per minutesScale step per hour. getRowFor and getLogicalBounds count
   * whole minutes instead, matching getMinutesDivisionsCount.
   */
  public int getMinorRowsCount() {
    return (this.endHour - this.startHour) * this.minutesScale;
  }

  public int getMinutesDivisionsCount() {
    return (this.endHour - this.startHour) * 60;
  }

  public Header getRowHeader(int level, int position) {
    return leftHeaders[level][position];
  }

  public int getRowHeaderLevelCount() {
    return 2;
  }

  public int getSubColumnsCount() {
    if (calendarOrder == 1)
      return modalitiesCount;
    else
      return this.getDatesCount();
  }

  public int getSubRowsCount() {
    return minutesScale;
  }

  public int getColumnCount() {
    return this.getMinorColumnsCount();
  }

  public int getRowCount() {
    return this.getMinorRowsCount();
  }

  public void setMinutesScale(int minutesScale) {
    this.minutesScale = minutesScale;
    this.makeLeftHeader();
    fireGridChanged(new GridModelEvent(this));
  }

  /**
   * The mode sets the number of dates and the first-column offset, so the top headers and
   * firstDate are rebuilt. The lane table is keyed by modality and day, not by column, so it is
   * left alone.
   */
  public void setCalendarMode(int mode) {
    this.calendarMode = mode;
    this.setRowIndexes();
    this.makeTopHeader();
    this.fireGridChanged(new GridModelEvent(this));
  }

  /**
   * Appends without checking isUnscheduled and re-sorts the whole list. The lane table places the
   * order but normalize is not run, so the entry's parts count stays 1 until the next addAll.
   */
  public void addOrder(Order order) {
    if (order != null) {
      orders.add(order);
      Collections.sort(orders, comparator);
      positionTable.add(order);
      fireGridChanged(new GridModelEvent(this, GridModelEvent.ACTION_ADDED_ORDER,
          order));
    }
  }

  public Order addChangedOrder(Order order, long date) {
    if (order != null) {
      // Removed, with its lane, before the start time changes, then re-added and re-sorted. The
      // list stays ordered by start time, and no grid event is fired.
      orders.remove(order);
      positionTable.remove(order);
      order.setScheduledStartTime(date);
      orders.add(order);
      Collections.sort(orders, comparator);
      positionTable.add(order);
    }
    return order;
  }

  /**
   * A null collection is ignored and the current orders stay. Otherwise both lists are replaced,
   * split by isUnscheduled, and the lane table is rebuilt from the new scheduled list.
   */
  public void setOrders(Collection ordersCollection) {
    if (ordersCollection != null) {
      orders.clear();
      unscheduledOrders.clear();
      Iterator iter = ordersCollection.iterator();
      Order order;
      while (iter.hasNext()) {
        order = (Order) iter.next();
        if (order.isUnscheduled()) {
          unscheduledOrders.add(order);
        } else {
          orders.add(order);
        }
      }
      Collections.sort(orders, comparator);
      Collections.sort(unscheduledOrders, comparator);
      positionTable.clear();
      positionTable.addAll();
      fireGridChanged(new GridModelEvent(this, GridModelEvent.ACTION_ADDED_ORDERS,
          ordersCollection));
    }

  }

  /**
   * Appends without checking for orders already present, so the same order added twice is listed
   * twice. positionTable.addAll then rebuilds every lane from the full scheduled list, not just
   * the new orders.
   */
  public void addOrders(Collection ordersCollection) {
    if (ordersCollection != null) {
      Iterator iter = ordersCollection.iterator();
      Order order;
      while (iter.hasNext()) {
        order = (Order) iter.next();
        if (order.isUnscheduled()) {
          unscheduledOrders.add(order);
        } else {
          orders.add(order);
        }
      }
      Collections.sort(orders, comparator);
      Collections.sort(unscheduledOrders, comparator);
      positionTable.addAll();
      fireGridChanged(new GridModelEvent(this, GridModelEvent.ACTION_ADDED_ORDERS,
          ordersCollection));
    }
  }

  /**
   * Only the scheduled list is searched, so an order held in unscheduledOrders stays there.
   */
  public void removeOrder(Order order) {
    if (order != null) {
      orders.remove(order);
      positionTable.remove(order);
      fireGridChanged(new GridModelEvent(this, GridModelEvent.ACTION_REMOVED_ORDER,
          order));
    }
  }

  /**
   * Returns logical units: x is the column from getColumnFor (-1 when the modality is null or not
   * shown), y is minutes past startHour, width is 1 and height is the duration in minutes. For
   * example, a duration of 2,700,000 ms gives height 45. It fills and returns the caller's
   * rectangle.
   */
  public Rectangle getLogicalBounds(Order order, Rectangle rect) {
    ModalityInterface modality = order.getModality();
    long date = order.getScheduledStartTime();
    long duration = order.getDuration() / 60000;

    int col = this.getColumnFor(date, modality);
    int row = this.getRowFor(date);
    int w = (int) duration;
    rect.setBounds(col, row, 1, w);
    return rect;
  }

  /**
   * Compares each entry with the modality in the column's modality-level header; a null array
   * gives false.
   */
  public boolean isHeaderContain(int column, ModalityInterface[] smodalities) {
    Object headerModality = topHeaders[modalityLevelIndex][column].getValue();
    if (smodalities != null) {
      for (int i = 0; i < smodalities.length; i++) {
        if (headerModality.equals(smodalities[i]))
          return true;
      }
      return false;
    }
    return false;
  }

  public boolean isHeaderContain(int column, ModalityInterface modality) {
    Object headerModality = topHeaders[modalityLevelIndex][column].getValue();
    if (modality != null && modality.equals(headerModality))
      return true;
    return false;
  }

  /**
   * The day index is the whole-day difference from firstDate, so the column matches the headers
   * only for dates inside the range they were last built for.
   */
  private int getColumnFor(long date, ModalityInterface item) {
    int indexd = -1;
    int indexi = -1;
    if (item == null)
      return -1;
    indexd = DateTimeUtilities.differenceInDay(date, firstDate);
    indexi = modalities.indexOf(item);
    if (indexi == -1)
      return -1;
    if (calendarOrder == 1)
      return indexd * modalitiesCount + indexi;
    else
      return indexi * this.getDatesCount() + indexd;
  }

  /**
   * The result counts minutes from startHour * 60, the same unit that doDrop and getOrdersAt take
   * as minDivisions.
   */
  private int getRowFor(long date) {
    return (int) (DateTimeUtilities.minutes(date) - startHour * 60);
  }

  public ArrayList getOrders() {
    return orders;
  }

  /**
   * Turns the column back into a modality and a day and the cell into absolute minutes, then
   * compares it with each order's start and end converted from ms to minutes. Both ends are
   * inclusive, so when one order ends exactly as the next starts, the one earlier in the list is
   * returned. The empty check avoids dividing by zero.
   */
  public Order getOrdersAt(int minDivisions, int column) {
    int modalitiesIndex = 0;
    int datesIndex = 0;
    if (modalities.size() == 0)
      return null;
    if (calendarOrder == 1) {
      modalitiesIndex = column % modalities.size();
      datesIndex = column / modalities.size();
    } else {
      modalitiesIndex = column / this.getDatesCount();
      datesIndex = column % this.getDatesCount();
    }
    long dateMinutes = DateTimeUtilities.minutesTotal(DateTimeUtilities
        .addDays(firstDate, datesIndex));
    long timeMinutes = minDivisions + startHour * 60;
    long minutes = dateMinutes + timeMinutes;
    Order order;
    long plstart;
    long plend;
    ModalityInterface modality = (ModalityInterface) modalities
        .get(modalitiesIndex);

    Iterator iter = orders.iterator();
    while (iter.hasNext()) {
      order = (Order) iter.next();
      if (modality.equals(order.getModality())) {
        plstart = order.getScheduledStartTime() / 60000;
        plend = order.getScheduledEndTime() / 60000;
        if (minutes >= plstart && minutes <= plend)
          return order;
      }
    }
    return null;
  }

  /**
   * The range check uses modalities.size() times datesCount, so with no modalities every column is
   * already rejected there.
   */
  public ModalityInterface getModalityAt(int column) {
    int totalColumns = modalities.size() * this.getDatesCount();
    if ((column < 0) || (column >= totalColumns))
      return null;
    int modalitiesIndex = 0;
    if (modalities.size() == 0)
      return null;
    if (calendarOrder == 1) {
      modalitiesIndex = column % modalities.size();
    } else {
      modalitiesIndex = column / this.getDatesCount();
    }
    return (ModalityInterface) modalities.get(modalitiesIndex);
  }

  /**
   * Needs at least one modality when calendarOrder is 1, because the column is divided by
   * modalities.size(). It adds the day start from addDays(firstDate, index) to the snapped time of
   * day from getTimeAt.
   */
  public long getDateTimeAt(int column, int row, int gridSnapSizeMinutes) {
    int datesIndex = 0;
    if (calendarOrder == 1) {
      datesIndex = column / modalities.size();
    } else {
      datesIndex = column % this.getDatesCount();
    }
    long dateMinutes = DateTimeUtilities.addDays(firstDate, datesIndex);
    long timeMinutes = getTimeAt(row, gridSnapSizeMinutes);
    return dateMinutes + timeMinutes;
  }

  public long getDateAt(int column) {
    int datesIndex = 0;
    if (calendarOrder == 1) {
      datesIndex = column / modalities.size();
    } else {
      datesIndex = column % this.getDatesCount();
    }
    return DateTimeUtilities.addDays(firstDate, datesIndex);
  }

  /**
   * Rounds the row to the nearest snap step, adds startHour and converts minutes to ms. For
   * example, row 37 with snap 15 gives 2.47, which rounds to 2, so 30 minutes; with startHour 8
   * that is 510 minutes, or 30,600,000 ms. Row 38 rounds up to 45.
   */
  public long getTimeAt(int row, int gridSnapSizeMinutes) {
    return (snap(row, gridSnapSizeMinutes) + this.startHour * 60) * 60 * 1000;
  }

  /**
   * A snapValue of 0 returns 0: the division gives infinity or NaN, Math.round turns that into a
   * long, and the result is then multiplied by 0.
   */
  protected long snap(long value, int snapValue) {
    return Math.round((double) value / (double) snapValue) * snapValue;
  }

  /**
   * Takes the day and modality straight from the column's headers and sets the start to minutes
   * past startHour in ms, with no snapping. It only changes the order; the order list, its sorting
   * and the lane table are not touched, and no event is fired.
   */
  public Order doDrop(Order order, int minDivisions, int column) {
    if (modalities.size() == 0)
      return null;
    // Both header levels hold one entry per column, in either calendar order.
    long date = ((DateHeader) topHeaders[datesLevelIndex][column])
        .getDateAsLong();
    ModalityInterface mi = (ModalityInterface) topHeaders[modalityLevelIndex][column]
        .getValue();
    long time = (minDivisions + startHour * 60) * 60 * 1000;
    long orderStartDate = date + time;
    order.setScheduledStartTime(orderStartDate);
    order.setModality(mi);
    return order;
  }

  public int getModalitiesCount() {
    return modalitiesCount;
  }

  public long getFirstDate() {
    return firstDate;
  }

  /**
   * Sorting with DBModel.ModalityComparator makes modality indexes follow that order rather than
   * the given collection's. modalitiesCount is updated before makeTopHeader, which sizes the
   * header arrays from it.
   */
  public void setModalitiesList(Collection items) {
    modalities.clear();
    modalities.addAll(items);
    Collections.sort(modalities, DBModel.ModalityComparator);
    modalitiesCount = modalities.size();
    this.makeTopHeader();
    this.fireGridChanged(new GridModelEvent(this));
  }

  /**
   * makeTopHeader must run before getHeadersFor, which counts days from the firstDate set during
   * the rebuild. The time of day is stripped only from currentDate.
   */
  public Collection setDate(Date date) {
    this.setCurrentDate(DateTimeUtilities.extractDate(date.getTime()));
    this.makeTopHeader();
    Collection headers = this.getHeadersFor(date);
    this.fireGridChanged(new GridModelEvent(this));
    return headers;
  }

  public Collection setDate(int year, int month, int day) {
    this.setCurrentDate(year, month, day);
    this.makeTopHeader();
    Collection headers = this.getHeadersFor(year, month, day);
    this.fireGridChanged(new GridModelEvent(this));
    return headers;
  }

  // returns one Point(column, modalitiesCount) per modality
  private Collection getHeadersFor(Date date) {
    calendar.setTimeInMillis(date.getTime());
    return this.getDateHeadersForCurrentDate();
  }

  private Collection getHeadersFor(int year, int month, int day) {
    calendar.set(year, month, day);
    return this.getDateHeadersForCurrentDate();
  }

  /**
   * With calendarOrder 1 every point holds the day index, repeated once per modality; otherwise
   * each holds that day's column inside one modality block. For example, with 3 modalities, 5 days
   * and the third day, order 1 gives three points (2, 3), and order 2 gives (2, 3), (7, 3) and
   * (12, 3).
   */
  private Collection getDateHeadersForCurrentDate() {
    Collection c = new ArrayList();
    long date = calendar.getTimeInMillis();
    int indexd = -1;
    indexd = DateTimeUtilities.differenceInDay(date, firstDate);

    for (int i = 0; i < this.modalitiesCount; i++) {

      if (calendarOrder == 1) {
        c.add(new Point(indexd, this.modalitiesCount));
      } else {
        c.add(new Point(i * this.getDatesCount() + indexd, this.modalitiesCount));
      }
    }
    return c;
  }

  public int getCalendarMode() {
    return calendarMode;
  }

  public int getCalendarOrder() {
    return calendarOrder;
  }

  /**
   * The level indexes depend on the order, so they are reset before the top headers are rebuilt.
   */
  public void setCalendarOrder(int calendarOrder) {
    this.calendarOrder = calendarOrder;
    this.setRowIndexes();
    this.makeTopHeader();
    this.fireGridChanged(new GridModelEvent(this));
  }

  public ArrayList getModalities() {
    return modalities;
  }

  /**
   * Lane entry for one order: position is its 0-based lane among overlapping orders of the same
   * modality and day, and parts is the number of lanes in its overlap group as set by normalize.
   */
  class OrderPosition {
    Order order;
    int position;
    int parts;

    public OrderPosition(Order order, int pos) {
      super();
      this.order = order;
      this.position = pos;
      this.parts = 1;
    }

    public int getPosition() {
      return position;
    }

    public void setPosition(int position) {
      this.position = position;
    }

    public Order getOrder() {
      return order;
    }

    /**
     * Hash and equality depend only on the order, so a fresh OrderPosition(order, 0) finds the
     * existing entry through indexOf or remove whatever its lane.
     */
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((order == null) ? 0 : order.hashCode());
      return result;
    }

    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      final OrderPosition other = (OrderPosition) obj;
      if (order == null) {
        if (other.order != null)
          return false;
      } else if (!order.equals(other.order))
        return false;
      return true;
    }

    public int getParts() {
      return parts;
    }

    public void setParts(int parts) {
      this.parts = parts;
    }
  }

  /**
   * Writes (lane, parts) into the caller's point; an order not in the table leaves the point as it
   * was.
   */
  public Point getPosition(Order order, Point point) {
    OrderPosition op = positionTable.getOrderPosition(order);
    if (op != null)
      point.setLocation(op.getPosition(), op.getParts());
    return point;
  }

  /**
   * Maps each modality to a map from the day's date-only millis, as a string, to that day's list
   * of lane entries. Lookups recompute the key from the order's current modality and start time,
   * so an entry must be removed before either changes.
   */
  class OrdersTable {
    private HashMap map;

    public OrdersTable() {
      super();
      map = new HashMap();
    }

    /**
     * Looks for entries whose interval contains the new start (they start at or before it and end
     * after it). The last match in list order gives the lane, and the new entry goes right after
     * it, one lane higher. With no match it gets lane 0 at the front of the list. For example, in
     * start order: A 9:00–10:00 gets lane 0; B 9:30 overlaps A and gets lane 1; C 10:15 overlaps
     * only B and gets lane 2; D 11:00 overlaps none and gets lane 0 at index 0.
     */
    public void add(Order order) {
      ModalityInterface mod = order.getModality();
      HashMap treeMap = (HashMap) map.get(mod);
      if (treeMap == null) {
        treeMap = new HashMap();
        map.put(mod, treeMap);
      }
      String timeKey = String.valueOf(DateTimeUtilities.extractDate(order
          .getScheduledStartTime()));
      ArrayList<OrderPosition> list = (ArrayList) treeMap.get(timeKey);
      if (list == null) {
        list = new ArrayList<OrderPosition>();
        treeMap.put(timeKey, list);
      }
      // new order goes right after the last one overlapping its start time
      int pos = -1;
      int index = -1;
      OrderPosition currOD;
      Iterator iter = list.iterator();
      while (iter.hasNext()) {
        currOD = (OrderPosition) iter.next();
        if ((currOD.getOrder().getScheduledStartTime() <= order
            .getScheduledStartTime())
            && (currOD.getOrder().getScheduledEndTime() > order
                .getScheduledStartTime())) {
          pos = currOD.getPosition();
          index = list.indexOf(currOD);
        }
      }
      index++;
      OrderPosition newOD = new OrderPosition(order, pos + 1);
      list.add(index, newOD);
    }

    // walks each day list backwards and gives every overlap group its part count
    public void normalize() {
      Iterator iter = map.values().iterator();
      HashMap daysMap;
      while (iter.hasNext()) {
        daysMap = (HashMap) iter.next();
        Iterator iterator = daysMap.values().iterator();
        while (iterator.hasNext()) {
          ArrayList orderList = (ArrayList) iterator.next();
          int size = orderList.size();
          int previousParts = 1;
          int currentCounter = 0;
          int currentPos = 0;
          OrderPosition curOP;
          for (int i = size - 1; i >= 0; i--) {
            curOP = (OrderPosition) orderList.get(i);

            if (currentCounter == 0) {
              currentPos = curOP.getPosition();
              previousParts = currentPos + 1;
              currentCounter = currentPos;
            } else {
              currentCounter--;
            }
            curOP.setParts(previousParts);
          }

        }
      }
    }

    /**
     * Rebuilds from the enclosing model's orders list, sorting it first so lanes are assigned in
     * start order.
     */
    public void addAll() {
      map.clear();
      Collections.sort(orders, comparator);
      Iterator iter = orders.iterator();
      Order element;
      while (iter.hasNext()) {
        element = (Order) iter.next();
        this.add(element);
      }
      this.normalize();
    }

    public void clear() {
      map.clear();
    }

    /**
     * Returns 0 both for lane 0 and for an order that is not in the table.
     */
    public int getPosition(Order order) {
      ModalityInterface mod = order.getModality();
      HashMap treeMap = (HashMap) map.get(mod);
      if (treeMap == null)
        return 0;
      String timeKey = String.valueOf(DateTimeUtilities.extractDate(order
          .getScheduledStartTime()));
      ArrayList list = (ArrayList) treeMap.get(timeKey);
      if (list == null)
        return 0;
      OrderPosition findOrder = new OrderPosition(order, 0);
      int index = list.indexOf(findOrder);
      // an order moved since the table was built is not in the list of its new day
      if (index < 0)
        return 0;

      return ((OrderPosition) list.get(index)).getPosition();
    }

    public OrderPosition getOrderPosition(Order order) {
      ModalityInterface mod = order.getModality();
      HashMap treeMap = (HashMap) map.get(mod);
      if (treeMap == null)
        return null;
      String timeKey = String.valueOf(DateTimeUtilities.extractDate(order
          .getScheduledStartTime()));
      ArrayList list = (ArrayList) treeMap.get(timeKey);
      if (list == null)
        return null;
      OrderPosition findOrder = new OrderPosition(order, 0);
      int index = list.indexOf(findOrder);
      if (index < 0)
        return null;
      return ((OrderPosition) list.get(index));
    }

    /**
     * Every entry after the removed one moves one lane lower, and an entry already at lane 0 is
     * set to 5; parts are not changed. For example, removing A from A 0, B 1, C 2 leaves B 0 and C
     * 1.
     */
    public void remove(Order order) {
      ModalityInterface mod = order.getModality();
      HashMap treeMap = (HashMap) map.get(mod);
      if (treeMap == null)
        return;
      String timeKey = String.valueOf(DateTimeUtilities.extractDate(order
          .getScheduledStartTime()));
      ArrayList list = (ArrayList) treeMap.get(timeKey);
      if (list == null)
        return;
      OrderPosition removeOrder = new OrderPosition(order, 0);
      int index = list.indexOf(removeOrder);
      if (index < 0)
        return;
      OrderPosition element;
      int size = list.size();
      if (index < (size - 1)) {
        for (int i = index + 1; i < size; i++) {
          element = (OrderPosition) list.get(i);
          int pos = element.getPosition();
          pos = (pos == 0 ? 5 : pos - 1);
          element.setPosition(pos);
        }
      }
      list.remove(removeOrder);
    }

  }

  public ModalityInterface getPreferableModality() {
    return preferableModality;
  }

  public ModalityInterface[] getSuitableModalities() {
    return suitableModalities;
  }
}
