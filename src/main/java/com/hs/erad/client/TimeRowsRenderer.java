/*
 * Paints a two-column time ruler beside a grid: hour labels in a narrow left column and, on an
 * alternative background to their right, minute labels. paintGridHeader walks the header model row
 * by row. It places each row's top at the row index times the grid's row height, and writes a
 * label only in the first row of a header span. Colours, fonts and insets fall back to class-wide
 * defaults read from UIProperties while no instance value is set. The grid header must be set
 * before painting or asking for sizes, because those methods read it.
 */
package com.hs.erad.client;

import com.hs.swingx.UIProperties;
import com.hs.swingx.grid.GridHeaderRenderer;
import com.hs.swingx.grid.GridModel;
import com.hs.swingx.grid.Header;
import com.hs.swingx.grid.JGridHeader;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

public class TimeRowsRenderer implements GridHeaderRenderer {

	/**
	 * Defaults are read once, when the class loads; each getter returns them while its own field
	 * is null.
	 */
	private static final Color defaultBackgroundColor = UIProperties
			.getColor("leftruler.background.color");
	private static final Color defaultAltBackgroundColor = UIProperties
			.getColor("leftruler.background.alternative.color");
	private static final Color defaultForegroundColor = UIProperties
			.getColor("leftruler.foreground.color");
	private static final Color defaultGridColor = UIProperties
			.getColor("leftruler.grid.color");
	private static final Font defaultMinutesFont = UIProperties
			.getFont("leftruler.minutes.font");
	private static final Font defaultHourFont = UIProperties
			.getFont("leftruler.hours.font");
	/**
	 * The top inset of -6 lifts minute text 6 px above where it would sit with no inset.
	 */
	private static final Insets defaultMinutesInsets = new Insets(-6, 2, 2, 2);
	private static final Insets defaultHourInsets = new Insets(0, 5, 0, 2);
	/**
	 * These three are recomputed from the current Graphics on every paint and are only used within
	 * that paint.
	 */
	private FontMetrics minutesFontMetrics;
	private FontMetrics hourFontMetrics;
	private Rectangle hourTextRect;
	private Insets minutesInsets;
	private Insets hourInsets;
	private Color backgroundColor;
	private Color foregroundColor;
	private Color alternativeBackgroundColor;
	private Color gridColor;
	private Font minutesFont, hoursFont;
	private boolean minutesScaleVisible = true;
	/**
	 * A value of -1 marks a size to be recomputed on the next request; a cached size is reset only
	 * by invalidateSizes, setGridHeader or, for the width, setMinutesScale.
	 */
	private int preferredWidth, preferredHeight;
	private JGridHeader gridHeader;

	public TimeRowsRenderer() {
		invalidateSizes();
	}

	public void paintGridHeader(Graphics g, boolean isSelected,
			boolean hasFocus) {

		// The header is marked opaque because the next fill covers its whole area.
		if (!gridHeader.isOpaque())
			gridHeader.setOpaque(true);
		g.setColor(getBackgroundColor());
		g.fillRect(0, 0, gridHeader.getWidth(), gridHeader.getHeight());

		Rectangle bounds = gridHeader.getBounds();
		bounds.y = 0;
		bounds.x = 0;
		// Every row is taken to have the grid's row height, so row r spans r * defh to (r + 1) *
		// defh.
		int defh = gridHeader.getGrid().getRowHeight();
		Graphics2D g2d = (Graphics2D) g;
		Color grColor = getGridColor();
		Color fgColor = getForegroundColor();

		Font hf = getHoursFont();
		Font mf = getMinutesFont();
		Insets hi = getHourInsets();
		Insets mi = getMinutesInsets();

		minutesFontMetrics = g2d.getFontMetrics(mf);
		hourFontMetrics = g2d.getFontMetrics(hf);
		// The hour column width is the width of "00" in the hour font plus the left and right hour
		// insets; for example, 14 px and insets of 5 and 2 give 21.
		hourTextRect = getTextRectangle("00", hourFontMetrics);

		// Everything right of the hour column gets the alternative colour, which sets the minutes
		// column apart.
		g.setColor(getAlternativeBackgroundColor());
		g.fillRect(hourTextRect.width + hi.left + hi.right, 0, gridHeader
				.getWidth()
				- (hourTextRect.width + hi.left + hi.right), gridHeader
				.getHeight());

		GridModel hmodel = gridHeader.getModel();
		int hoursColumn = 0;
		int minutesColumn = 1;

		// lines
		g2d.setColor(grColor);
		// A separator is drawn only where a header span starts, inset 3 px from each side of the
		// hour column; an hour header covering rows 4 to 7 has position 4, so rows 5 to 7 get no
		// line.
		for (int r = 0; r < hmodel.getRowCount(); r++) {
			Header header = hmodel.getRowHeader(hoursColumn, r);
			if (header.getPosition() == r)
				g2d.drawLine(3, r * defh, hourTextRect.width + hi.left
						+ hi.right - 3, r * defh);
		}
		// The closing line sits at the bottom edge of the last row.
		g2d.drawLine(3, hmodel.getRowCount() * defh, hourTextRect.width
				+ hi.left + hi.right - 3, hmodel.getRowCount() * defh);

		// hour column
		g2d.setFont(hf);
		g2d.setColor(fgColor);

		// This hint stays set on the Graphics passed in, so it also affects the minute text drawn
		// after it.
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// The baseline is the row top plus the top inset plus the font ascent, which puts the
		// text's top at the inset.
		for (int r = 0; r < hmodel.getRowCount(); r++) {
			Header header = hmodel.getRowHeader(hoursColumn, r);
			// paint text only in first row of a header span
			if (header.getPosition() == r)
				g2d.drawString(header.getValue().toString(), hi.left, r * defh
						+ hi.top + hourFontMetrics.getAscent());
		}

		// smaller column, unless the minutes scale is off
		g2d.setFont(mf);
		// The visibility flag is part of the loop condition, so nothing is drawn while the minutes
		// scale is off. A row with no header or one inside a span shows "00": a span starting at
		// row 8 shows its value in row 8 and "00" in row 9.
		for (int r = 0; minutesScaleVisible && r < hmodel.getRowCount(); r++) {
			Header header = hmodel.getRowHeader(minutesColumn, r);
			if (header != null && header.getPosition() == r)
				g2d.drawString(header.getValue().toString(), hourTextRect.width
						+ hi.left + hi.right + mi.left, r * defh + mi.top
						+ minutesFontMetrics.getAscent());
			else
				g2d.drawString("00", hourTextRect.width + hi.left + hi.right
						+ mi.left, r * defh + mi.top
						+ minutesFontMetrics.getAscent());
		}
	}

	/**
	 * The width is the advance of the text and the height is the font height plus 2.
	 */
	private Rectangle getTextRectangle(String text, FontMetrics metrics) {
		int hgt = metrics.getHeight();
		int adv = metrics.stringWidth(text);
		return new Rectangle(adv, hgt + 2);
	}

	public Color getBackgroundColor() {
		return backgroundColor == null ? defaultBackgroundColor
				: backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public Color getForegroundColor() {
		return foregroundColor == null ? defaultForegroundColor
				: foregroundColor;
	}

	public void setForegroundColor(Color foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public Color getGridColor() {
		return gridColor == null ? defaultGridColor : gridColor;
	}

	public void setGridColor(Color gridColor) {
		this.gridColor = gridColor;
	}

	public Font getHoursFont() {
		return hoursFont == null ? defaultHourFont : hoursFont;
	}

	public void setHoursFont(Font hoursFont) {
		this.hoursFont = hoursFont;
	}

	public Font getMinutesFont() {
		return minutesFont == null ? defaultMinutesFont : minutesFont;
	}

	public void setMinutesFont(Font minutesFont) {
		this.minutesFont = minutesFont;
	}

	public static Font getDefaultHourFont() {
		return defaultHourFont;
	}

	public static Font getDefaultMinutesFont() {
		return defaultMinutesFont;
	}

	public static Color getDefaultGridColor() {
		return defaultGridColor;
	}

	public static Color getDefaultBackgroundColor() {
		return defaultBackgroundColor;
	}

	public static Color getDefaultForegroundColor() {
		return defaultForegroundColor;
	}

	public Insets getHourInsets() {
		return hourInsets == null ? defaultHourInsets : hourInsets;
	}

	public void setHourInsets(Insets hourInsets) {
		this.hourInsets = hourInsets;
	}

	public Insets getMinutesInsets() {
		return minutesInsets == null ? defaultMinutesInsets : minutesInsets;
	}

	public void setMinutesInsets(Insets minutesInsets) {
		this.minutesInsets = minutesInsets;
	}

	public static Insets getDefaultHourInsets() {
		return defaultHourInsets;
	}

	public static Insets getDefaultMinutesInsets() {
		return defaultMinutesInsets;
	}

	public boolean isMinutesScaleVisible() {
		return minutesScaleVisible;
	}

	public void setMinutesScale(boolean minutesScale) {
		this.minutesScaleVisible = minutesScale;
		// the width counts the minutes part only while it is shown
		preferredWidth = -1;
	}

	/**
	 * The row height is the minutes font ascent plus twice the bottom minutes inset, e.g. 11 + 2 *
	 * 2 = 15; the hour font plays no part.
	 */
	public int calculatePreferredRowHeight() {
		Insets minutesMargins = getMinutesInsets();
		FontMetrics fmMinutes = gridHeader.getFontMetrics(getMinutesFont());

		int height = 0;
		height += 2 * minutesMargins.bottom + fmMinutes.getAscent();
		return height;
	}

	/**
	 * For example, 48 model rows at 15 px each give a cached height of 720.
	 */
	public int getPreferredHeight() {
		if (preferredHeight == -1)
			preferredHeight = gridHeader.getModel().getRowCount()
					* calculatePreferredRowHeight();
		return preferredHeight;
	}

	/**
	 * Hour part plus, only when the model has two row header levels and the minutes scale is
	 * shown, the minutes part. For example, 7 + 14 (hours) plus 4 + 10 (minutes) gives 35.
	 */
	public int getPreferredWidth() {
		if (preferredWidth == -1) {
			Insets hourMargins = getHourInsets();
			// Metrics come from the component rather than from a Graphics, so the width can be
			// computed before any paint.
			FontMetrics fmHour = gridHeader.getFontMetrics(getHoursFont());

			int width = 0;
			width += hourMargins.left + hourMargins.right;
			width += fmHour.stringWidth("00");

			if (minutesScaleVisible && gridHeader.getModel().getRowHeaderLevelCount() == 2) {
				Insets minutesMargins = getMinutesInsets();

				FontMetrics fmMinutes = gridHeader
						.getFontMetrics(getMinutesFont());

				width += minutesMargins.left + minutesMargins.right;
				width += fmMinutes.stringWidth("00");
			}

			preferredWidth = width;
		}
		return preferredWidth;
	}

	public JGridHeader getGridHeader() {
		return gridHeader;
	}

	/**
	 * Both cached sizes depend on this header's model and font metrics, so they are reset.
	 */
	public void setGridHeader(JGridHeader header) {
		this.gridHeader = header;
		invalidateSizes();
	}

	protected void invalidateSizes() {
		preferredWidth = -1;
		preferredHeight = -1;
	}
	public Color getAlternativeBackgroundColor() {
		return alternativeBackgroundColor == null ? defaultAltBackgroundColor : alternativeBackgroundColor;
	}

	public void setAlternativeBackgroundColor(Color alternativeBackgroundColor) {
		this.alternativeBackgroundColor = alternativeBackgroundColor;
	}

	public static Color getDefaultAltBackgroundColor() {
		return defaultAltBackgroundColor;
	}
}
