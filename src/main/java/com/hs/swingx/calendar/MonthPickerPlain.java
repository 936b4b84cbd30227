/*
 * Draws a one-line header with the month name and year of a Calendar between previous/next arrows,
 * and turns mouse presses on it into month moves or a locale request. Each click is mapped to one
 * of five horizontal zones, whose widths paintComponent computes from the header font, so hit
 * testing relies on the last paint. A month move changes the calendar in place and then notifies
 * every registered ChangeListener with a MonthChangeEvent; the middle zone sends a
 * LocaleChangeEvent instead. Month names come from the locale's DateFormatSymbols and are refilled
 * on every setLocale call.
 */
package com.hs.swingx.calendar;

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
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MonthPickerPlain extends JPanel implements MonthPicker {

	private static final Font defaultHeaderFont = new Font("Arial", Font.BOLD, 12);
	
	private static final Color defaultBackgroundColor = new Color(0x90acf8);
	
	private static final Color defaultForegroundColor = new Color(0x000000);
	
	private Color backgroundColor;
	
	private Color foregroundColor;
	
	private Font headerFont;
	
	private FontMetrics headerFM;
	
	/**
	 * Month names indexed like Calendar.MONTH, starting at 0, so painting can look them up
	 * directly.
	 */
	private final String[] monthes = new String[12];
	
	private Calendar calendar; 

	/**
	 * This is the preferred Dimension, which is calculated upon the 
	 * width of the Font and the border
	 */
	private Dimension prefDimension;
	
	private int minHeight;
	
	private int minWidth;
	
	/**
	 * Zone under the pointer from getOverButton, 1 to 5, or -1 after the pointer leaves the panel.
	 */
	int overButton;
	
	/**
	 * Space on each side of every zone, so a zone occupies its own width plus two paddings.
	 */
	private int padding;

	/**
	 * Both widths start at -1 and get real values only in paintComponent.
	 */
	private int buttonWidth; 

	private int labelButtonWidth;	

	/**
	 * When false, the outer << and >> zones are drawn blank and ignore presses.
	 */
	private boolean yearSensitive;
	
	boolean isYearSensitive() {
		return yearSensitive;
	}
	
	public MonthPickerPlain(Calendar calendar, Locale locale) {
		this(calendar, locale, false);
	}	

	public MonthPickerPlain(Calendar calendar, Locale locale, boolean yearSensitive) {
		this.calendar = calendar;
		this.yearSensitive = yearSensitive;
		this.setBorder(BorderFactory.createLineBorder(Color.black));
		this.setLocale(locale);
		padding = 2;
		buttonWidth = -1;
		labelButtonWidth = -1;
		this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				int x = e.getPoint().x;
				overButton = getOverButton(x);
				switch(overButton){
					case 1:
						if(isYearSensitive()){
							// A twelve-month step moves a whole year; Calendar.add carries the
							// change into the year field.
							roll(-12);
						}
						break;
					case 2:
						roll(-1); break;
					case 3:
						raiseLocaleDialog(); break;
					case 4:
						roll(1); break;
					case 5:
						if(isYearSensitive()){
							roll(12);
						}
						break;
				}
			}
			public void mouseExited(MouseEvent e){
				overButton = -1;
				repaint();
			}
		});
		addMouseMotionListener(new MouseMotionAdapter(){
			public void mouseMoved(MouseEvent e){
				int x = e.getPoint().x;
				overButton = getOverButton(x);				
				repaint();
			}
		});
	}
	
	public String getMonthName(int month){
		// Wraps months just out of range, so -1 gives 11 and 12 gives 0; a value below -12 still
		// yields a negative index and throws.
		int m = (month + 12) % 12;
		return monthes[m];
	}
	
	/**
	 * Opens nothing itself: it only fires a LocaleChangeEvent carrying the current locale, for
	 * listeners to act on.
	 */
	final void raiseLocaleDialog(){
		this.firePickerStateChanged(new LocaleChangeEvent(this, getLocale()));
		repaint();
	}
	
	/**
	 * Calendar.add carries over into the year, so rolling +1 from the last month gives month 0 of
	 * the next year. Listeners receive the already updated year and month.
	 */
	public void roll(int monthes){
		calendar.add(GregorianCalendar.MONTH, monthes);		
		firePickerStateChanged(new MonthChangeEvent(this, getYear(), getMonth()));
		repaint();
	}
	
	final int getOverButton(int x){
		// The bounds are cumulative right edges, each zone adding its width plus two paddings.
		// With buttonWidth 20, labelButtonWidth 100 and padding 2, presses at x up to 24, 48, 152
		// and 176 give zones 1 to 4, and anything further right gives zone 5.
		if(x <= buttonWidth + padding * 2) {
			return 1;
		}
		else if(x <= 2 * buttonWidth + padding * 4) {
			return 2;
		}
		else if(x <= 2 * buttonWidth + labelButtonWidth + padding * 6) {
			return 3;
		}
		else if(x <= 3 * buttonWidth + labelButtonWidth + padding * 8) {
			return 4;
		}
		else{
			return 5;
		}
	}
	
	/**
	 * Replaces the calendar and the locale, which refills the month names, but fires no event.
	 */
	void changeCalendar(GregorianCalendar c, Locale l) {
		this.calendar = c;
		this.setLocale(l);
		repaint();		
	}

	private void fillMonthes(Locale locale){
		// The locale's own month names; the list has a thirteenth, empty entry, left out here.
		String[] names = new DateFormatSymbols(locale).getMonths();
		for (int i = 0; i < monthes.length; i++) {
			monthes[i] = names[i];
		}
	}
	
	/**
	 * Adds an MonthPickerState listener. Firing MonthPickerState change events is implemented
	 * using the ChangeListener and ChangeEvent.
	 */
	public void addMonthPickerStateListener(ChangeListener l){
		listenerList.add(ChangeListener.class, l);
	}

	/**
	 * Removes an MonthPickerState listener.
	 */
	public void removeMonthStateListener(ChangeListener l){
		this.listenerList.remove(ChangeListener.class, l);
	}

	/** Event notification. */
	public void firePickerStateChanged(ChangeEvent e){
		Object[] listeners = this.listenerList.getListenerList();
		// Steps through class/listener pairs from the end, so the listener added last is told
		// first.
		for (int i = listeners.length - 2; i >= 0; i -= 2){
		        if (listeners[i] == ChangeListener.class)
                   ((ChangeListener)listeners[(i + 1)]).stateChanged(e); 
		}
	}
	
	public int getMonth() {
		return calendar.get(GregorianCalendar.MONTH);
	}

	public int getYear() {
		return calendar.get(GregorianCalendar.YEAR);
	}

	public void setDisplayMonth(int year, int month) {
		// Sets the fields without firing an event, so listeners are not told;
		// JCalendar.setSelectedDate updates its view separately.
		calendar.set(GregorianCalendar.MONTH, month);
		calendar.set(GregorianCalendar.YEAR, year);
		repaint();
	}
	
	/**
	 * A null font or colour field falls back to the static default.
	 */
	protected Font getHeaderFont() {
		return headerFont == null ? defaultHeaderFont : headerFont;
	}

	protected Color getBackgroundColor() {
		return backgroundColor == null ? defaultBackgroundColor : backgroundColor;
	}

	protected Color getForegroundColor() {
		return foregroundColor == null ? defaultForegroundColor : foregroundColor;
	}

	protected void paintComponent(Graphics g) {
		if(!isOpaque()) {
			// Made opaque because the whole area is filled below, so nothing beneath needs
			// painting.
			setOpaque(true);
		}
	
		Graphics2D g2d = (Graphics2D)g;
		Font hf = getHeaderFont();
		headerFM = g2d.getFontMetrics(hf);
		
		int width = getWidth();
		int height = getHeight();
		Insets insets = getInsets();
		
		// A button zone is as wide as "ww" in the header font. The label zone takes what remains
		// after the insets, four buttons and ten paddings: a width of 200 with 1-pixel insets,
		// 20-pixel buttons and padding 2 leaves 200 - 2 - 80 - 20 = 98.
		buttonWidth = headerFM.stringWidth("ww");
		labelButtonWidth = width - insets.left - insets.right - 4 * buttonWidth - 10 * padding;
		
		// Paint background
		g2d.setColor(this.getBackgroundColor());
		g2d.fillRect(0, 0, width, height);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		// Paint text
		g2d.setColor(this.getForegroundColor());
		g2d.setFont(hf);

		int month = calendar.get(GregorianCalendar.MONTH);
		int year = calendar.get(GregorianCalendar.YEAR);
		
		int currXPosition = insets.left + padding;	
		// Common baseline for every label: the font ascent below the top inset, plus padding.
		int currYPosition = insets.top + headerFM.getAscent() + padding;
		// Each label is centred in its zone as start + (zone width - text width) / 2; the blank
		// shown when the picker is not year sensitive is centred as if it were "<<".
		g2d.drawString(isYearSensitive() ? "<<" : "  ", currXPosition + (buttonWidth - headerFM.stringWidth("<<")) / 2, currYPosition);
		currXPosition += buttonWidth + 2 * padding;
		g2d.drawString(" <", currXPosition + (buttonWidth - headerFM.stringWidth(" <")) / 2, currYPosition);
		currXPosition += buttonWidth + 2 * padding;
		String str = new StringBuffer().append(monthes[month]).append(", ").append(year).toString();
		g2d.drawString(str, currXPosition + (labelButtonWidth - headerFM.stringWidth(str)) / 2 , currYPosition);
		currXPosition += labelButtonWidth + 2 * padding;
		g2d.drawString("> ", currXPosition + (buttonWidth - headerFM.stringWidth("> ")) / 2, currYPosition);
		currXPosition += buttonWidth + + 2 * padding;
		g2d.drawString(isYearSensitive() ? ">>" : "  ", currXPosition + (buttonWidth - headerFM.stringWidth(">>")) / 2, currYPosition);
	}
	
	private int maxMonthWidth(){
		int max = 0;
		for(int i = 0; i < monthes.length; i++){
			max = Math.max(max, monthes[i].length());
		}
		// Counts characters, not pixels; getPreferredSize multiplies the result by the width of
		// "w".
		return max + 6;
	}
	
	public void setLocale(Locale locale){
		super.setLocale(locale);
		fillMonthes(locale);
	}

	public Dimension getMinimumSize(){
		// Same as the preferred size, so layouts never shrink the header below the room its labels
		// need.
		return this.getPreferredSize(); 
	}
			
	public Dimension getPreferredSize(){
		// Computed on the first call, while prefDimension is null, and then reused. A "w" 9 pixels
		// wide, a longest month of 9 letters, "ww" 18 wide and 1-pixel insets give minWidth 9*15 +
		// 72 + 2 = 209 and a preferred width of 229.
		if(minWidth == -1 || minHeight == -1 || prefDimension == null){
			Insets insets = this.getInsets();
			// the component's own metrics, as no graphics exists before it is displayable
			FontMetrics fm = getFontMetrics(getFont());
			minWidth = fm.stringWidth("w") * maxMonthWidth() + fm.stringWidth("ww") * 4 + insets.left + insets.right; 
			minHeight = fm.getAscent() + 2 + insets.top + insets.bottom;
			// Ten paddings across for the five zones, and two down.
			prefDimension = new Dimension(minWidth + 5 * 2 * padding, minHeight + 2 * padding);
		}
		return prefDimension;
		
	}
}
