/*
 * Combines a month header (MonthPickerPlain) above a day grid (CalendarView) into one date-picking
 * panel, and both are built over the same GregorianCalendar. The header's listener list carries
 * its events to both the view and this panel. A locale event from the header is passed on to this
 * panel's own ChangeListeners, with the panel as the source. Date-selection listeners are kept in
 * the view's list, so selections are reported by the view. selectDate wraps a panel in a modal
 * dialog and returns the first date chosen.
 */
package com.hs.swingx.calendar;

import com.hs.swingx.event.DateSelectionEvent;
import com.hs.swingx.event.DateSelectionListener;
import com.hs.swingx.event.LocaleChangeEvent;
import com.hs.util.CalendarFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JCalendar extends JPanel implements ChangeListener{
	
	CalendarView calendarView; 
						
	MonthPickerPlain monthPicker;
	GregorianCalendar calendar;
	public JCalendar(GregorianCalendar calendar, Locale locale) {

		super(new BorderLayout(0, 5));
		this.calendar = calendar;
		this.setLocale(locale);
		// Read before the picker and view are built, so the constructor ends by selecting this day
		// of the month within the month the picker shows.
		int today = calendar.get(GregorianCalendar.DAY_OF_MONTH);
				
		monthPicker = new MonthPickerPlain(calendar, locale);

		calendarView = new CalendarView(calendar, locale); 
						
		calendarView.setPicker(monthPicker);
		
		add(calendarView, BorderLayout.CENTER);
		add(monthPicker, BorderLayout.NORTH);
		monthPicker.addMonthPickerStateListener(calendarView);
		// Added after the view, and the fire loops walk the list from its end, so this panel hears
		// each header event before the view does.
		monthPicker.addMonthPickerStateListener(this);
		this.setBackground(new Color(0xcc, 0xcc, 0xcc));
		this.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		
		setSelectedDay(today);
	}

	public JCalendar(Locale locale) {
		this(CalendarFactory.getGregorianCalendarInstance(locale), locale); 
	}

	public JCalendar() {
		this(CalendarFactory.getGregorianCalendarInstance(), Locale.getDefault()); 
	}

	/**
	 * Only locale events are handled here; month changes from the header reach the view through
	 * its own registration.
	 */
	public void stateChanged(ChangeEvent e) {
		if(e instanceof LocaleChangeEvent){
			changeLocale();
			this.fireLocaleStateChanged(new LocaleChangeEvent(this,this.getLocale()));
		}
	}

	void changeLocale() {
	}

	public void setSelectedDate(int year, int month, int day) {
		// Nothing happens when the view already holds exactly this date. Otherwise the header is
		// moved first, so that it shows the month of the new selection.
		if((calendarView.getSelectedDay() != day) || (calendarView.getSelectedMonth() != month) || (calendarView.getSelectedYear() != year)){ 
			monthPicker.setDisplayMonth(year, month);
			calendarView.setSelectedDate(year, month, day);			
		}
	}

	/**
	 * Reapplies the view's selected day number to whatever month and year the header shows now, so
	 * day 14 stays day 14 after rolling to the next month.
	 */
	public void select() {
		int today = calendarView.getSelectedDay();
		setSelectedDay(today);
	}

	void setSelectedDay(int today) {
		calendarView.setSelectedDate(monthPicker.getYear(), monthPicker.getMonth(), today);
	}

	public void addDateSelectionListener(DateSelectionListener listener){
		calendarView.listenerList.add(DateSelectionListener.class, listener);
	}

	public void removeDateSelectionListener(DateSelectionListener listener){
		calendarView.listenerList.remove(DateSelectionListener.class, listener);
	}

	public int getYear(){
		return calendarView.getSelectedYear();
	}

	public int getMonth(){
		return calendarView.getSelectedMonth();
	}

	public int getDay(){
		return calendarView.getSelectedDay();
	}

	public void addLocaleStateListener(ChangeListener l){
		listenerList.add(ChangeListener.class, l);
	}
	
	public void removeLocaleListener(ChangeListener l){
		listenerList.remove(ChangeListener.class, l);
	}
	
	public void fireLocaleStateChanged(ChangeEvent e){
		Object[] listeners = this.listenerList.getListenerList();
		// The listener array holds class/listener pairs, so stepping by two from the last pair
		// notifies the most recently added listener first; entries of other classes are skipped.
		for (int i = listeners.length - 2; i >= 0; i -= 2){
		        if (listeners[i] == ChangeListener.class)
                   ((ChangeListener)listeners[(i + 1)]).stateChanged(e); 
		}
	}

	public void setSelectionMode(int selectionMode) {
		// Mode 2 gives WEEK_5 and mode 3 gives WEEK_7; every other value, including 0, 1 or a
		// negative, falls back to ONE_DAY.
		switch (selectionMode) {
			case 2:
				calendarView.setSelectionMode(CalendarView.WEEK_5);
				break;
			case 3:
				calendarView.setSelectionMode(CalendarView.WEEK_7);
				break;
			default:
				calendarView.setSelectionMode(CalendarView.ONE_DAY);
		}
	}

	public static long[] selectDate(Component c, final int y, final int m, final int d) {
		// Holds the year, month, day and the shared calendar's time in milliseconds; if the dialog
		// is closed without a selection, all four stay 0.
		final long[] result = new long[4];
		final JDialog dialog = new JDialog();
		final JCalendar calendar = new JCalendar(Locale.getDefault());
		calendar.setSelectedDate(y, m, d);
		calendar.addDateSelectionListener(new DateSelectionListener(){
			public void dateSelected(DateSelectionEvent evt) {
				result[0] = evt.getYear();
				result[1] = evt.getMonth();
				result[2] = evt.getDay();
				result[3] = calendar.calendar.getTimeInMillis();
				dialog.setVisible(false);
				// Removes itself, so one dialog reports at most one selection.
				calendar.removeDateSelectionListener(this);
			}
		});
		dialog.setLocationRelativeTo(c);
		dialog.getContentPane().add(calendar);
		dialog.pack();
		dialog.setModal(true);
		// Blocks here because the dialog is modal, until the listener hides it or the user closes
		// it.
		dialog.setVisible(true);
		// hidden by the listener or closed: its window resources are released
		dialog.dispose();
		return result;
	}

	
	public static void main(String[] args) {
		final JFrame frame = new JFrame();
		JFrame.setDefaultLookAndFeelDecorated(true);
			JCalendar panel1 = new JCalendar(Locale.getDefault());
			JCalendar panel2 = new JCalendar(Locale.US);
			JCalendar panel3 = new JCalendar(Locale.FRANCE);
			// Three rows of three cells hold the three calendars, three labels, a text area and a
			// button; the button opens selectDate and writes year:month:day into the text area.
			frame.getContentPane().setLayout(new GridLayout(3,3));
			frame.getContentPane().add(panel1);
			frame.getContentPane().add(panel2);
			frame.getContentPane().add(panel3);
			final JLabel l1 = new JLabel("Some Text");
			final JLabel l2 = new JLabel("Some Text");
			final JLabel l3 = new JLabel("Some Text");
			final JTextArea ta = new JTextArea();
			final JButton b = new JButton();
			l1.setFont(new Font("Arial", Font.PLAIN, 12));
			frame.getContentPane().add(l1);
			frame.getContentPane().add(l2);
			frame.getContentPane().add(l3);
			frame.getContentPane().add(ta);
			frame.getContentPane().add(b);
			b.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt) {
					long[] r = selectDate(frame, 2008, 2, 14);
					ta.setText(new StringBuffer().append(r[0]).append(":").append(r[1]).append(":").append(r[2]).toString());
				}
			});
			frame.addWindowListener(new WindowAdapter(){
				public void windowClosing(WindowEvent e) {
					System.exit(0);
				}
			});
			frame.pack();
			frame.setVisible(true);
	}
}
