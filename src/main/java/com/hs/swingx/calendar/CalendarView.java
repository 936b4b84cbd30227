package com.hs.swingx.calendar;

import com.hs.swingx.event.DateSelectionEvent;
import com.hs.swingx.event.DateSelectionListener;
import com.hs.swingx.event.LocaleChangeEvent;
import com.hs.swingx.event.MonthChangeEvent;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Month grid with a weekday header row, six week rows and a footer showing today's date. Cells of
 * the previous and next month are stored encoded with magicMonth (see resetCalendar), so one int
 * per cell tells which month it belongs to.
 */
public class CalendarView extends JComponent implements ChangeListener {
    /** number of days in the month */
    private static final int[] DAYS_IN_MONTH = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    /**
     * Indexed 0 = Sunday, i.e. Calendar.SUNDAY - 1, which is how paintComponent looks names up.
     */
    private final String[] localeWeekdays = new String[7];

    /**
     * Months are zero-based as in Calendar. Today is read once in the constructor and never
     * updated. overDay holds the raw, possibly encoded, value of the hovered cell, or -1 for none.
     */
    int todayDay, todayMonth, todayYear, displayMonth, displayYear, selectedDay, selectedMonth, selectedYear, overDay;

    /**
     * Offset for adjacent-month cells: previous-month day d is stored as -(d + 32), next-month day
     * d as d + 32. Current-month days 1..31 stay below it, so the three ranges never overlap.
     */
    int magicMonth = 32;
    public static final SelectionMode ONE_DAY = new SelectionMode(1);
    public static final SelectionMode WEEK_5 = new SelectionMode(5);
    public static final SelectionMode WEEK_7 = new SelectionMode(7);

    SelectionMode selectionMode;

    /**
     * 6 rows x 7 columns = 42 cells, enough for a 31-day month starting on the last column (6 + 31
     * = 37).
     */
    int[][] days = { new int[7], new int[7], new int[7], new int[7], new int[7], new int[7]};
    protected EventListenerList listenerList = new EventListenerList();
    private static final Font defaultHeaderFont = new Font("Arial", Font.BOLD, 12);
    private static final Font defaultDatesFont = new Font("Arial", Font.BOLD, 12);
    private static final Font defaultTodayFont = new Font("Arial", Font.BOLD, 12);
    private static final Color defaultTodayColor = Color.RED;

    private static final Color defaultOverDayBackgroundColor = new Color(204, 204, 204, 102); // smoke background color
    private static final Color defaultSelectedWeekBackgroundColor = new Color(174, 202, 255, 102);
    private static final Color defaultSelectedDayBackgroundColor = new Color(144, 172, 248); //blue background color
    private static final Color defaultSelectedDayBorderColor = new Color(120, 150, 220); //blue border color
    
    private Font headerFont;
    private Font datesFont;
    private Font todayFont;
    private FontMetrics headerFM;
    private FontMetrics datesFM;
    private FontMetrics todayFM;
    private GregorianCalendar calendar;
    private int minHeight, minWidth;
    private Dimension minDimension;
    private Dimension prefDimension;
    MonthPicker picker;

    private Insets insets = new Insets(3, 3, 3, 3);

    /**
     * Cell width, cell height and header height, set by paintComponent. Hit testing uses the
     * values from the last paint.
     */
    int cwidth, cheight, hheight;

    /**
     * Constructor with calendar displayed, today's date taken from the calendar
     * 
     * @param calendar
     * @param locale
     */
    public CalendarView(GregorianCalendar calendar, Locale locale) {
        super();
        setBorder(BorderFactory.createLineBorder(Color.black));
        this.calendar = calendar;

        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        todayMonth = calendar.get(Calendar.MONTH);
        todayYear = calendar.get(Calendar.YEAR);

        selectedDay = todayDay;
        selectedMonth = todayMonth;
        selectedYear = todayYear;

        selectionMode = ONE_DAY;

        // -1 marks the cached sizes as not computed yet.
        minHeight = minWidth = -1;

        fillWeekdays(locale);
        resetCalendar(todayYear, todayMonth);

        addMouseListener(new MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent e) {
                int c = getCell(e.getX());
                int r = getRow(e.getY());

                // Any cell of the grid, including encoded adjacent-month days, which
                // setSelectedDate decodes and turns into a month roll.
                if (r >= 0 && r < days.length && c >= 0 && c < days[0].length) {
                    if (days[r][c] != 0) {
                        setSelectedDate(displayYear, displayMonth, days[r][c]);
                    }
                }

                // Row 6 is the footer below the six week rows. Clicking it jumps the picker back
                // to today's month and selects today.
                if (r == 6) {
                    picker.setDisplayMonth(todayYear, todayMonth);
                    setSelectedDate(todayYear, todayMonth, todayDay);
                }
            }

            // clear the hover highlight when the mouse leaves
            public void mouseExited(java.awt.event.MouseEvent e) {
                overDay = -1;
                repaint();
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent e) {
                int c = getCell(e.getX());
                int r = getRow(e.getY());

                // Reset first so a move onto the header, footer or outside the grid clears the
                // hover.
                overDay = -1;
                Cursor cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

                if (r >= 0 && r < days.length && c >= 0 && c < days[0].length) {
                    if (days[r][c] != 0) {
                        overDay = days[r][c];
                        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                    }
                }

                // The footer is clickable too, so it gets the hand cursor.
                if (r == 6) {
                    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                }

                // apply the cursor chosen for the cell under the mouse
                setCursor(cursor);
                repaint();
            }

        });
    }

    /**
     * changes the selection mode
     * 
     * @param sm
     */
    void setSelectionMode(SelectionMode sm) {
        selectionMode = sm;
        repaint();
    }

    /**
     * sets picker to be used for changing days from previous or next month
     * 
     * @param picker
     */
    void setPicker(MonthPicker picker) {
        this.picker = picker;
    }

    /**
     * changes the calendar and refreshes the calendar view
     * 
     * @param c
     * @param l
     */
    void changeCalendar(GregorianCalendar c, Locale l) {
        this.calendar = c;
        // the grid is built from the first of the shown month
        calendar.set(displayYear, displayMonth, 1);
        setLocale(l);
        repaint();
    }
    
    /**
     * Rebuilds the weekday names whenever the component locale changes.
     */
    public void setLocale(Locale locale) {
    	super.setLocale(locale);
    	fillWeekdays(locale);
    }

    /**
     * fills in weekday headers for calendar
     * @param locale
     */
    private void fillWeekdays(Locale locale) {

    	// the locale's short weekday names, Sunday first; the symbols start at index 1
    	String[] names = new DateFormatSymbols(locale).getShortWeekdays();
    	for (int i = 0; i < localeWeekdays.length; i++) {
    		localeWeekdays[i] = names[i + 1];
    	}

    }

    /**
     * Constructor with date
     * 
     * @param calendar
     */
    public CalendarView(GregorianCalendar calendar) {
        this(calendar, Locale.getDefault());
    }

    /**
     * get the column by provided horizontal location [x]
     * 
     * @param x
     * @return column on the grid (index)
     */
    int getCell(int x) {
        // exclude left insets from the equation
        x = x - insets.left;

        if (x >= 0) {
            int c = x / cwidth;

            if (c >= 0 && c < days[0].length) {
                return c;
            }
        }

        return -1;
    }

    /**
     * get row by vertical location [y]
     * 
     * @param y
     * @return row on the grid (index)
     */
    int getRow(int y) {
        // exclude top insets from the equation
        y = y - insets.top - hheight;
        if (y >= 0) {
            int r = y / cheight;
            if (r >= 0 && r < days.length + 1) {
                return r;
            }
        }

        return -1;
    }

    public Dimension getMinimumSize() {
        if (minWidth == -1 || minHeight == -1 || minDimension == null) {
            Insets insets = getInsets();

            Graphics g = getGraphics();
            FontMetrics fm = g.getFontMetrics();
            minWidth = (fm.stringWidth("www.") + 2) * 7 + insets.left + insets.right;
            minHeight = (fm.getAscent() + 2) * 8 + insets.top + insets.bottom;
            minDimension = new Dimension(minWidth, minHeight);
        }

        return minDimension;
    }

    public Dimension getPreferredSize() {
        if (minWidth == -1 || minHeight == -1 || prefDimension == null) {
            Insets insets = getInsets();

            Graphics g = getGraphics();
            FontMetrics fm = g.getFontMetrics();
            minWidth = (fm.stringWidth("www.") + 2) * 7 + insets.left + insets.right;
            // Shares minWidth/minHeight with getMinimumSize but uses 4 px of row padding instead
            // of 2, plus 12 px of extra room in each direction.
            minHeight = (fm.getAscent() + 4) * 8 + insets.top + insets.bottom;
            prefDimension = new Dimension(minWidth + 12, minHeight + 12);
        }

        return prefDimension;
    }

    /**
     * draws on the canvas
     */
    protected void paintComponent(Graphics g) {
        // The whole area is filled white below, so the component can declare itself opaque.
        if (!isOpaque()) {
            // opaque -> not transparent!
            setOpaque(true);
        }

        Graphics2D g2d = (Graphics2D) g;
        final Font hf = getHeaderFont();
        final Font df = getDatesFont();
        final Font tf = getTodayFont();

        headerFM = g2d.getFontMetrics(hf);
        datesFM = g2d.getFontMetrics(df);
        todayFM = g2d.getFontMetrics(tf);

        int width = getWidth();
        int height = getHeight();

        RenderingHints rh = new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		rh.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHints(rh);

        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);

        // calculate cell width / height
        cwidth = (width - insets.left - insets.right) / 7;
        // Eight equal rows: header, six weeks, footer. For example 200 px high with 3 px insets
        // gives (200 - 6) / 8 = 24 px per row.
        cheight = (height - insets.top - insets.bottom) / 8;

        hheight = cheight;

        // fill in the top of the calendar
        g.setColor(defaultSelectedDayBackgroundColor);
        g.fillRect(0, 0, width - 1, insets.top + cheight - 1);

        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        
        // draw day names for calendar header
        g.setColor(Color.BLACK);
        g.setFont(hf);
        int firstDayOfWeek = calendar.getFirstDayOfWeek();

        for (int i = 0; i < localeWeekdays.length; i++) {
        	// Calendar.SUNDAY is 1, so this rotates the names to start at the locale's first day.
        	// With MONDAY (2), i = 0 gives "Mon" and i = 6 wraps to "Sun".
        	int index = (i + firstDayOfWeek - 1) % 7;
        	g.drawString(localeWeekdays[index], insets.left + cwidth * i + (cwidth - headerFM.stringWidth(localeWeekdays[index])) / 2, insets.top + headerFM.getAscent());
        }

        // draw days
        g.setColor(Color.BLACK);
        g.setFont(df);

        boolean selectedWeek = false;

        for (int i = 0, l = days.length; i < l; i++) {
            selectedWeek = false;
            for (int j = 0, l2 = days[i].length; j < l2; j++) {

                // Current-month cell. Encoded adjacent days are at or above magicMonth, or
                // negative.
                if (days[i][j] > 0 && days[i][j] < magicMonth) {
                    String ds = String.valueOf(days[i][j]);
                    int stringWidth = todayFM.stringWidth(ds);

                    //just wanna know if this is a week to be selected
                    if (isSelected(days[i][j])) {
                        selectedWeek = true;
                        g.setColor(defaultSelectedDayBackgroundColor);
                        g.fillRect(insets.left + cwidth * j, insets.top + cheight * (i + 1), cwidth, cheight);
                        g.setColor(defaultSelectedDayBorderColor);
                        g.drawRect(insets.left + cwidth * j, insets.top + cheight * (i + 1), cwidth - 1, cheight - 1);
                        g.setColor(Color.BLACK);
                    }

                    // paint today highlighted red
                    if (isToday(days[i][j])) {
                        g.setColor(defaultTodayColor);
                        g.setFont(tf);
                        g.drawString(ds, insets.left + cwidth * j + (cwidth - stringWidth) / 2, insets.top
                                + cheight * (i + 1) + todayFM.getAscent() + (cheight - todayFM.getHeight()) / 2);
                        g.setColor(Color.BLACK);
                        g.setFont(df);
                    } else {
                        // paint with black
                        g.setColor(Color.BLACK);
                        g.drawString(ds, insets.left + cwidth * j + (cwidth - stringWidth) / 2, insets.top
                                + cheight * (i + 1) + datesFM.getAscent() + (cheight - datesFM.getHeight()) / 2);
                    }
                } else {
                    // day of the previous or following month
                    int dayValue = days[i][j] < 0 ? -1 * days[i][j] - magicMonth : days[i][j] - magicMonth;
                    String ds = String.valueOf(dayValue);
                    g.setColor(Color.LIGHT_GRAY);
                    g.drawString(ds, insets.left + cwidth * j + (cwidth - todayFM.stringWidth(ds)) / 2, insets.top
                            + cheight * (i + 1) + datesFM.getAscent() + (cheight - datesFM.getHeight()) / 2);
                }

                // paint the square around the day under the mouse
                if (isMouseOverDay(days[i][j])) {
                    g.setColor(defaultOverDayBackgroundColor);
                    g.fillRect(insets.left + cwidth * j, insets.top + cheight * (i + 1), cwidth, cheight);
                    g.setColor(Color.BLACK);
                    g.drawRect(insets.left + cwidth * j, insets.top + cheight * (i + 1), cwidth - 1, cheight - 1);

                }
            }

            // draw a box for the week
            if (selectedWeek) {
                g.setColor(defaultSelectedWeekBackgroundColor);
                // The translucent week band is painted after the row's cells. WEEK_7 spans the
                // full width. WEEK_5 covers five columns, starting at column 0 when weeks start on
                // Monday and at column 1 otherwise.
                if (selectionMode.equals(WEEK_7)) {
                    g.fillRect(0, insets.top + cheight * (i + 1), width, cheight);
                } else if (selectionMode.equals(WEEK_5)) {
                	int start = firstDayOfWeek == Calendar.MONDAY ? 0 : 1;
                    g.fillRect(start * cwidth, insets.top + cheight * (i + 1), 5 * cwidth, cheight);
                }
                g.setColor(Color.BLACK);
            }
        }

        // draw today's date at the bottom of the calendar
        String ds = picker.getMonthName(todayMonth) + " " + todayDay + ", " + todayYear;
        g.setColor(defaultTodayColor);
        g.setFont(tf);
        g.drawString(ds, insets.left + (width - todayFM.stringWidth(ds)) / 2, insets.top + cheight * 7
                + todayFM.getAscent() + (cheight - todayFM.getHeight()) / 2);
    }

    /**
     * returns true, if this is 'today'
     * 
     * @param day
     * @return true if this is 'today'
     */
    private boolean isToday(int day) {
        if (todayDay != day) {
            return false;
        }

        // A matching day number only counts while today's month and year are on display.
        if (todayMonth != displayMonth) {
            return false;
        }

        if (todayYear != displayYear) {
            return false;
        }

        return true;
    }

    /**
     * returns true, if this day should show up as selected
     * 
     * @param day
     * @return
     */
    private boolean isSelected(int day) {
        if (selectedDay != day) {
            return false;
        }

        // Same rule as isToday: the selection is only shown in its own month and year.
        if (selectedMonth != displayMonth) {
            return false;
        }

        if (selectedYear != displayYear) {
            return false;
        }

        return true;
    }

    /**
     * tells which one to paint with SMOKE background
     * 
     * @param day
     * @return
     */
    private boolean isMouseOverDay(int day) {
        if (overDay != day) {
            return false;
        }

        return true;
    }

    /**
     * sets the currently selected day, month and year; days outside the displayed month
     * (encoded with magicMonth) roll the picker to the previous or next month
     * 
     * @param year
     * @param month
     * @param day
     */
    public void setSelectedDate(int year, int month, int day) {
        // check if 'day' belongs to the displayed month

        if (day > 0 && day < magicMonth) {
            selectedDay = day;
            selectedMonth = month;
            selectedYear = year;
        } else // move back/forth, if necessary
        {
            // decode the day of the adjacent month
            selectedDay = day < 0 ? -1 * day - magicMonth : day - magicMonth;
            // Keeps the hover on the newly selected day in the month just rolled to.
            overDay = selectedDay;

            if (day < 0) {
                picker.roll(-1);
            } else {
                picker.roll(1);
            }

            // fetch current month & year
            selectedMonth = picker.getMonth();
            selectedYear = picker.getYear();
        }

        // repaint calendar
        resetCalendar(selectedYear, selectedMonth);

        fireDateChanged(new DateSelectionEvent(this, selectedYear, selectedMonth, selectedDay));
        repaint();
    }

    /**
     * reset component used for calendar display
     * 
     * @param year
     * @param month
     */
    private void resetCalendar(int year, int month) {
        // see if already on this month / year
        if (displayMonth != month || displayYear != year) {
            calendar.set(year, month, 1);
            displayMonth = month;
            displayYear = year;
        }

        resetCalendar();
    }

    /**
     * reset component used for calendar display ,, use this if just new locale is set
     */
    private void resetCalendar() {
        // clean the calendar field
        for (int i = 0, l = days.length; i < l; i++) {
            Arrays.fill(days[i], 0);
        }

        // number of leading cells taken by the preceding month
        int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek();

        //correct it
        firstDayOfWeek = (firstDayOfWeek + 7) % 7;

        // num of days in chosen month
        int monthDays = DAYS_IN_MONTH[displayMonth];

        // num of days in the preceeding month
        int prevMonthDays = DAYS_IN_MONTH[(displayMonth - 1 + 12) % 12];

        // account for leap year
        if (calendar.isLeapYear(calendar.get(Calendar.YEAR)) && displayMonth == 1) {
            monthDays++;
        }
        if (calendar.isLeapYear(calendar.get(Calendar.YEAR)) && displayMonth == 2) {
            prevMonthDays++;
        }

        // fill in the days array
        int row = 0;
        int col = 0;
        for (int i = 0; i < firstDayOfWeek; i++) {
            // add magicMonth to days in the preceeding month and negate
            days[row][i] = -1 * (prevMonthDays - firstDayOfWeek + 1 + i) + -1 * magicMonth;
            col++;
        }

        for (int i = 1; i <= monthDays; i++) {
            days[row][col] = i;

            // This cell was the seventh column, so the next day starts a new row.
            if ((firstDayOfWeek + i) % 7 == 0) {
                row++;
                col = 0;
            } else {
                col++;
            }
        }

        // Fills the rest of the 42 cells. Example: 31 days and 5 leading cells leave 6 days of the
        // next month, stored as 33..38.
        for (int i = 1; i <= 42 - monthDays - firstDayOfWeek; i++) {
            days[row][col] = i + magicMonth; // add magicMonth to days in the following month

            if ((firstDayOfWeek + monthDays + i) % 7 == 0) {
                row++;
                col = 0;
            } else {
                col++;
            }
        }
    }

    /**
     * Updates the view when the month or the locale changes
     */
    public void stateChanged(ChangeEvent e) {
        if (e instanceof MonthChangeEvent) {
            MonthChangeEvent mce = (MonthChangeEvent) e;
            resetCalendar(mce.getYear(), mce.getMonth());
            repaint();
        }else
        if (e instanceof LocaleChangeEvent) {
            resetCalendar();
            repaint();
        }
    }

    /**
     * returns default weekdays
     */
    protected static String[] getWeekdays() {
        return new DateFormatSymbols(Locale.US).getShortWeekdays();
    }

    /**
     * returns datesFont associated with this instance
     * 
     * @return datesFont
     */
    public Font getDatesFont() {
        return datesFont == null ? defaultDatesFont : datesFont;
    }

    /**
     * sets datesFont
     * 
     * @param datesFont
     */
    public void setDatesFont(Font datesFont) {
        this.datesFont = datesFont;
        repaint();
    }

    /**
     * returns todayFont
     * 
     * @return todayFont
     */
    public Font getTodayFont() {
        return todayFont == null ? defaultTodayFont : todayFont;
    }

    /**
     * sets todayFont
     * 
     * @param todayFont
     */
    public void setTodayFont(Font todayFont) {
        this.todayFont = todayFont;
        repaint();
    }

    /**
     * Returns headerFont
     * 
     * @return headerFont
     */
    public Font getHeaderFont() {
        return headerFont == null ? defaultHeaderFont : headerFont;
    }

    /**
     * Sets headerFont
     * 
     * @param headerFont
     */
    public void setHeaderFont(Font headerFont) {
        this.headerFont = headerFont;
        repaint();
    }

    /**
     * for static use
     * 
     * @return
     */
    public static Font getDefaultDatesFont() {
        return defaultDatesFont;
    }

    /**
     * for static use
     * 
     * @return
     */
    public static Font getDefaultHeaderFont() {
        return defaultHeaderFont;
    }

    /**
     * for static use
     * 
     * @return
     */
    public static Font getDefaultTodayFont() {
        return defaultTodayFont;
    }

    /**
     * add date selection listener *
     */
    public void addDateSelectionListener(DateSelectionListener listener) {
        listenerList.add(DateSelectionListener.class, listener);
    }

    /**
     * remove date selection listener
     */
    public void removeDateSelectionListener(DateSelectionListener listener) {
        listenerList.remove(DateSelectionListener.class, listener);
    }

    /**
     * fire date changed *
     */
    public void fireDateChanged(DateSelectionEvent e) {
        Object[] listeners = listenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DateSelectionListener.class) {
                ((DateSelectionListener) listeners[i + 1]).dateSelected(e);
            }
        }
    }

    public String toString() {
        // The month is zero-based.
        return "[" + getClass() + " ] " + selectedYear + "/" + selectedMonth + "/" + selectedDay;
    }

    public int getSelectedDay() {
        return this.selectedDay;
    }

    public int getSelectedMonth() {
        // Zero-based, as in Calendar.MONTH.
        return this.selectedMonth;
    }

    public int getSelectedYear() {
        return this.selectedYear;
    }
}
