/*
 * Paints the two-row column header of a schedule grid: one row of date labels (a weekday above a
 * day number) and one row of modality labels (a modality name above its facility). Calendar order
 * 1 puts the dates on top, and any other value puts the modalities on top. Each colour, font and
 * insets value has an instance override, and when that override is null a static default read from
 * UIProperties is used. Row heights are stored by calculatePreferredHeight, which
 * getPreferredHeight and the font and insets setters run, and painting reads those stored heights,
 * so they must be computed before the first paint. Setters repaint or resize through the attached
 * JGridHeader, so setGridHeader has to be called before any of them.
 */
package com.hs.erad.client;

import com.hs.erad.model.Facility;
import com.hs.erad.model.ModalityInterface;
import com.hs.swingx.UIProperties;
import com.hs.swingx.grid.GridHeaderRenderer;
import com.hs.swingx.grid.Header;
import com.hs.swingx.grid.JGridHeader;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

public class DateColumnsRenderer implements GridHeaderRenderer {
    /**
     * Static defaults are read from UIProperties once, when the class loads, and the getters
     * return them whenever the matching instance field is null.
     */
    private static final Color defaultBackgroundColor = UIProperties.getColor("topruler.background.color");
    private static final Color defaultAltBackgroundColor = UIProperties.getColor("topruler.background.gradient.start.color");
    private static final Color defaultAltBackgroundColor2 = UIProperties.getColor("topruler.background.gradient.end.color");
    private static final Color defaultForegroundColor = UIProperties.getColor("topruler.foreground.color");
    private static final Color defaultAltForegroundColor = UIProperties.getColor("topruler.foreground.alternative.color");
    private static final Color defaultGridColor = UIProperties.getColor("topruler.grid.color");

    private static final Font defaultNumericalDateFont = UIProperties.getFont("topruler.numericaldate.font");
    private static final Font defaultLiteralDateFont = UIProperties.getFont("topruler.literaldate.font");
    private static final Font defaultItemFont = UIProperties.getFont("topruler.item.font");

    /**
     * Insets give top and bottom padding in the row heights and top and left offsets when drawing.
     * The item insets also give left and right padding in the column width.
     */
    private static final Insets defaultNumericalDateInsets = new Insets(4, 1, 4, 1);
    private static final Insets defaultLiteralDateInsets = new Insets(3, 2, 3, 2);
    private static final Insets defaultItemInsets = new Insets(3, 2, 3, 2);

    /**
     * Component this renderer paints into: its grid supplies the shared column width, and its
     * model supplies the headers and the calendar order.
     */
    private JGridHeader gridHeader;
    
    /**
     * Per-instance overrides, where null means the matching static default is used.
     */
    private Insets literalDateInsets;
    private Insets numericalDateInsets;
    private Insets itemInsets;
    private Color backgroundColor;
    private Color foregroundColor;
    private Color alternativeBackgroundColor;
    private Color alternativeBackgroundColor2;
    private Color alternativeForegroundColor;
    private Color gridColor;
    private Font literalDateFont;
    private Font numericalDateFont;
    private Font itemFont;
    /**
     * Set to -1 by invalidateSizes, while the preferred-size getters recompute and store a fresh
     * value on every call.
     */
    private int preferredWidth = -1;
    private int preferredHeight = -1;
    /**
     * Refreshed from the header component when sizes are calculated and from the Graphics at each
     * paint, so each use measures with the current fonts.
     */
    private FontMetrics literalDateFontMetrics;
    private FontMetrics numericalDateFontMetrics;
    private FontMetrics itemFontMetrics;
    /**
     * Heights of the modality row and the date row, set only by calculatePreferredHeight; they
     * stay 0 until it runs, and painting uses them as row heights and row offsets.
     */
    private int preferredItemsHeight; 
    private int preferredDatesHeight; 

    /**
     * Method paintGridHeader.
     * @param g
     * @param isSelected
     * @param hasFocus
     * @see com.hs.swingx.grid.GridHeaderRenderer#paintGridHeader(Graphics, boolean, boolean)
     */
    public void paintGridHeader(Graphics g, boolean isSelected, boolean hasFocus) {
        // The whole header area is filled with the background just below, so the component is
        // marked opaque for Swing.
        if (!gridHeader.isOpaque()) {
            gridHeader.setOpaque(true);
        }
        g.setColor(getBackgroundColor());
        g.fillRect(0, 0, gridHeader.getWidth(), gridHeader.getHeight());

        Rectangle bounds = gridHeader.getBounds();
        bounds.x = 0;
        bounds.y = 0;
        // Every column has this width, so x positions are col * defw and a header spanning n
        // columns is n * defw wide.
        int defw = gridHeader.getGrid().getColumnWidth();
        Graphics2D g2d = (Graphics2D) g;
        
        Color grColor = getGridColor();
        Color fgColor =	getForegroundColor();
        Font itemsFn = getItemFont();
        Font ldateFn = getLiteralDateFont();
        Font ndateFn = getNumericalDateFont();
        
        Insets itemsIns = getItemInsets();
        Insets ldateIns = getLiteralDateInsets();
        Insets ndateIns = getNumericalDateInsets();
        
        // Metrics are taken from the painting Graphics so that text is measured the way it is
        // drawn.
        itemFontMetrics = g2d.getFontMetrics(itemsFn);
        literalDateFontMetrics = g2d.getFontMetrics(ldateFn);
        numericalDateFontMetrics = g2d.getFontMetrics(ndateFn);
        // Day numbers are centred using the width of "00" rather than their own text, so one-digit
        // and two-digit days share the same left edge within a column.
        Rectangle dateRect = getTextRectangle("00", numericalDateFontMetrics);
        ScheduleGridModel hmodel = (ScheduleGridModel) gridHeader.getModel();
        g2d.setColor(grColor);
        int[] rowHeights =new int[2];
        int[] rowPositions =new int[2];
        
        // calendar order 1: dates on the top row, modalities below
        if (hmodel.getCalendarOrder() == 1) {
            rowHeights[0] = preferredDatesHeight;
            rowHeights[1] = preferredItemsHeight;
            rowPositions[0] = 0;
            // Row 1 starts right below row 0, so a 40-pixel date row puts the modality row at y =
            // 40.
            rowPositions[1] = preferredDatesHeight;
        } else {
            rowHeights[0] = preferredItemsHeight;
            rowHeights[1] = preferredDatesHeight;
            rowPositions[0] = 0;
            rowPositions[1] = preferredItemsHeight;
        }
        /// Draws grid
        for (int level = 0; level < hmodel.getRowHeaderLevelCount(); level++) {
            int defh = rowHeights[level];
            int posy = rowPositions[level];

            for (int col = 0; col < hmodel.getColumnCount(); col++) {
                Header header = hmodel.getColumnHeader(level, col);
                // getColumnHeader can return a header that starts at another column, and outlining
                // it only at its own start cell draws each spanning header once; for example, span
                // 3 with defw 100 gives a 300-pixel box at x = col * 100.
                if ((header.getLevel() == level) && (header.getPosition() == col)) {
                    g.drawRect(col * defw, posy, defw * header.getPositionSpan(), defh);
                }
            }
        }

        /// Draws top row
        g2d.setColor(fgColor);
        // Text antialiasing is turned on only after the grid lines are drawn, so it applies to the
        // labels.
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        String dow, dom;
        int defh = rowHeights[0];
        int posy = rowPositions[0];
        for (int col = 0; col < hmodel.getColumnCount(); col++) {
            Header header = hmodel.getColumnHeader(0, col);
            // Columns covered by a header that starts earlier are skipped, so each spanning header
            // is labelled once.
            if ((header.getLevel() != 0) || (header.getPosition() != col)) {
                continue;
            }
            if (hmodel.getCalendarOrder() == 1) {
                DateHeader dheader = (DateHeader) header ;
                dow = dheader.getTitleAt(0);
                dom = dheader.getTitleAt(1);
                Rectangle wdateRect = getTextRectangle(dow, literalDateFontMetrics);
                // Centres text in the header's span. With defw 100, span 1 and a 40-pixel weekday,
                // the offset is (100 - 40) / 2 = 30, so the text starts at col * 100 + 2 + 30 with
                // the default literal insets. Text wider than the span gets offset 0 and starts at
                // the left inset.
                int posxdow = ((defw * dheader.getPositionSpan() - wdateRect.width) >= 0) 
                    ? (defw * dheader.getPositionSpan() - wdateRect.width) / 2
                    : 0;
                // Baseline is the top inset plus the ascent, measured from the top of row 0.
                int posydow = ldateIns.top + literalDateFontMetrics.getAscent();
                g2d.setFont(ldateFn);
                g2d.drawString(dow, col * defw + ldateIns.left + posxdow, posydow);
                int posxdom = ((defw * dheader.getPositionSpan() - dateRect.width) >= 0) 
                    ? (defw * dheader.getPositionSpan() - dateRect.width) / 2
                    : 0;
                // The day-number baseline sits below the weekday baseline by the numeric top inset
                // plus its ascent; with ascents 12 and 14 and the default insets it lands at 3 +
                // 12 + 4 + 14 = 33.
                int posydom = posydow + ndateIns.top + numericalDateFontMetrics.getAscent(); 
                g2d.setFont(ndateFn);
                g2d.drawString(dom, col * defw + ndateIns.left + posxdom, posydom);
            }else{
                // In this branch the top row holds modality headers, whose value is cast to
                // ModalityInterface, and its facility supplies the second text line.
                ModalityInterface modality = (ModalityInterface) header.getValue(); 
                Facility facility = modality.getFacility();
    
                // The gradient runs from the row's vertical middle down to its bottom; because the
                // GradientPaint is acyclic, the upper half is filled with the start colour.
                GradientPaint gp = new GradientPaint(1 + col * defw, defh / 2, getAlternativeBackgroundColor2(), 1 + col * defw, defh, getAlternativeBackgroundColor()); 
                g2d.setPaint(gp);
                // The fill starts one pixel right of and below the outline and is one pixel
                // narrower and shorter, so the grid lines drawn earlier stay visible on all four
                // sides.
                g2d.fillRect(1 + col * defw, 1, defw * header.getPositionSpan()-1, defh-1);

    				// Switches from the gradient paint back to the text colour before drawing
    				// labels.
    				g2d.setColor(fgColor);
                Rectangle itemRect = getTextRectangle(modality.toString(), itemFontMetrics);
                Rectangle facRect = getTextRectangle(facility.toString(), itemFontMetrics);

                int posmx = ((defw * header.getPositionSpan() - itemRect.width) >= 0) 
                    ? (defw * header.getPositionSpan() - itemRect.width) / 2
                    : 0;
                int posmy = itemsIns.top + itemFontMetrics.getAscent();

                g2d.setFont(itemsFn);
                g2d.drawString(modality.toString(), col * defw + itemsIns.left + posmx, posmy);
                int posfx = ((defw * header.getPositionSpan() - facRect.width) >= 0) 
                    ? (defw * header.getPositionSpan() - facRect.width) / 2
                    : 0;
                // The facility baseline follows the modality baseline by the item top inset plus
                // the ascent again, matching the two item lines counted in
                // calculatePreferredHeight.
                int posfy = posmy + itemsIns.top + itemFontMetrics.getAscent();
                g2d.drawString(facility.toString(), col * defw + itemsIns.left + posfx, posfy);
            }
        }

        // Second row, where every y value is shifted down by posy, the height of the first row.
        defh = rowHeights[1];
        posy = rowPositions[1];
        for (int col = 0; col < hmodel.getColumnCount(); col++) {
            Header header = hmodel.getColumnHeader(1, col);
            if ((header.getLevel() != 1) || (header.getPosition() != col)) {
                continue;
            }
            if (hmodel.getCalendarOrder() == 1) {
                ModalityInterface modality = (ModalityInterface) header.getValue(); 
                Facility facility = modality.getFacility();
    
                // Same gradient and inset fill as the top-row modalities, shifted down by posy.
                GradientPaint gp = new GradientPaint(1 + col * defw, posy + defh / 2, getAlternativeBackgroundColor2(), 1 + col * defw, posy + defh, getAlternativeBackgroundColor()); 
                g2d.setPaint(gp);
                g2d.fillRect(1 + col * defw, posy + 1, defw * header.getPositionSpan() -1, defh -1);

    				g2d.setColor(fgColor);
                Rectangle itemRect = getTextRectangle(modality.toString(), itemFontMetrics);
                Rectangle facRect = getTextRectangle(facility.toString(), itemFontMetrics);

                int posmx = ((defw * header.getPositionSpan() - itemRect.width) >= 0) 
                    ? (defw * header.getPositionSpan() - itemRect.width) / 2
                    : 0;
                int posmy = posy + itemsIns.top + itemFontMetrics.getAscent();

                g2d.setFont(itemsFn);
                g2d.drawString(modality.toString(), col * defw + itemsIns.left + posmx, posmy);
                int posfx = ((defw * header.getPositionSpan() - facRect.width) >= 0) 
                    ? (defw * header.getPositionSpan() - facRect.width) / 2
                    : 0;
                int posfy = posmy + itemsIns.top + itemFontMetrics.getAscent();
                g2d.drawString(facility.toString(), col * defw + itemsIns.left + posfx, posfy);
            }else{
                // Dates on the bottom row use the same layout as top-row dates, with baselines
                // shifted down by posy.
                DateHeader dheader = (DateHeader) header ;
                dow = dheader.getTitleAt(0);
                dom = dheader.getTitleAt(1);
                Rectangle wdateRect = getTextRectangle(dow, literalDateFontMetrics);
                int posxdow = ((defw * dheader.getPositionSpan() - wdateRect.width) >= 0) 
                    ? (defw * dheader.getPositionSpan() - wdateRect.width) / 2
                    : 0;
                int posydow = posy + ldateIns.top + literalDateFontMetrics.getAscent();
                g2d.setFont(ldateFn);
                g2d.drawString(dow, col * defw + ldateIns.left + posxdow, posydow);
                int posxdom = ((defw * dheader.getPositionSpan() - dateRect.width) >= 0) 
                    ? (defw * dheader.getPositionSpan() - dateRect.width) / 2
                    : 0;
                int posydom = posydow + ndateIns.top + numericalDateFontMetrics.getAscent(); 
                g2d.setFont(ndateFn);
                g2d.drawString(dom, col * defw + ndateIns.left + posxdom, posydom);
    
            }
        }
    }

    /**
     * @return Returns the gridHeader.
     */
    public JGridHeader getGridHeader() {
        return gridHeader;
    }

    /**
     * @param header The gridHeader to set.
     */
    public void setGridHeader(JGridHeader header) {
        // Attaching a header clears the cached sizes, and the setters below repaint through this
        // header, so it must be set before any of them.
        gridHeader = header;
        invalidateSizes();
    }

    /**
     * Method getPreferredHeight.
     * @return int
     * @see com.hs.swingx.grid.GridHeaderRenderer#getPreferredHeight()
     */
    public int getPreferredHeight() {
        // Recomputing here also refreshes the stored row heights and font metrics that
        // paintGridHeader reads.
        preferredHeight = calculatePreferredHeight();
        return preferredHeight;
    }

    /**
     * Method getPreferredWidth.
     * @return int
     * @see com.hs.swingx.grid.GridHeaderRenderer#getPreferredWidth()
     */
    public int getPreferredWidth() {
        // Width is the column count times one fixed column width; for example, 10 columns of 144
        // pixels give 1440.
        preferredWidth = gridHeader.getModel().getColumnCount() * calculatePreferredColumnWidth();
        return preferredWidth;
    }

    /**
     * @return Returns the alternativeBackgroundColor.
     */
    public Color getAlternativeBackgroundColor() {
        // Each getter of this kind returns the instance value when it is set and the static
        // default otherwise.
        return (alternativeBackgroundColor == null) ? defaultAltBackgroundColor : alternativeBackgroundColor;
    }

    /**
     * Colour at the vertical middle of each modality cell's gradient, while
     * getAlternativeBackgroundColor supplies the colour at its bottom edge.
     */
    public Color getAlternativeBackgroundColor2() {
        return (alternativeBackgroundColor2 == null) ? defaultAltBackgroundColor2 : alternativeBackgroundColor2;
    }
    
    /**
     * @param alternativeBackgroundColor The alternativeBackgroundColor to set.
     */
    public void setAlternativeBackgroundColor(Color alternativeBackgroundColor) {
        // Colour setters only repaint, since a colour changes no size.
        this.alternativeBackgroundColor = alternativeBackgroundColor;
        repaintHeader();
    }

    /**
     * @return Returns the alternativeForegroundColor.
     */
    public Color getAlternativeForegroundColor() {
        return (alternativeForegroundColor == null) ? defaultAltForegroundColor : alternativeForegroundColor;
    }

    /**
     * @param alternativeForegroundColor The alternativeForegroundColor to set.
     */
    public void setAlternativeForegroundColor(Color alternativeForegroundColor) {
        this.alternativeForegroundColor = alternativeForegroundColor;
        repaintHeader();
    }

    /**
     * @return Returns the backgroundColor.
     */
    public Color getBackgroundColor() {
        return (backgroundColor == null) ? defaultBackgroundColor : backgroundColor;
    }

    /**
     * @param backgroundColor The backgroundColor to set.
     */
    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
        repaintHeader();
    }

    /**
     * @return Returns the foregroundColor.
     */
    public Color getForegroundColor() {
        return (foregroundColor == null) ? defaultForegroundColor : foregroundColor;
    }

    /**
     * @param foregroundColor The foregroundColor to set.
     */
    public void setForegroundColor(Color foregroundColor) {
        this.foregroundColor = foregroundColor;
        repaintHeader();
    }

    /**
     * @return Returns the gridColor.
     */
    public Color getGridColor() {
        return (gridColor == null) ? defaultGridColor : gridColor;
    }

    /**
     * @param gridColor The gridColor to set.
     */
    public void setGridColor(Color gridColor) {
        this.gridColor = gridColor;
        repaintHeader();
    }

    /**
     * @return Returns the itemInsets.
     */
    public Insets getItemInsets() {
        return (itemInsets == null) ? defaultItemInsets : itemInsets;
    }

    /**
     * @param itemInsets The itemInsets to set.
     */
    public void setItemInsets(Insets itemInsets) {
        // Insets and font setters go through resizeHeader, because they change the row heights
        // used by painting.
        this.itemInsets = itemInsets;
        resizeHeader();
    }

    /**
     * @return Returns the itemFont.
     */
    public Font getItemFont() {
        return (itemFont == null) ? defaultItemFont : itemFont;
    }

    /**
     * @param itemFont The itemFont to set.
     */
    public void setItemFont(Font itemFont) {
        this.itemFont = itemFont;
        resizeHeader();
    }

    /**
     * @return Returns the literalDateFont.
     */
    public Font getLiteralDateFont() {
        return (literalDateFont == null) ? defaultLiteralDateFont : literalDateFont;
    }

    /**
     * @param literalDateFont The literalDateFont to set.
     */
    public void setLiteralDateFont(Font literalDateFont) {
        this.literalDateFont = literalDateFont;
        resizeHeader();
    }

    /**
     * @return Returns the literalDateInsets.
     */
    public Insets getLiteralDateInsets() {
        return (literalDateInsets == null) ? defaultLiteralDateInsets : literalDateInsets;
    }

    /**
     * @param literalDateInsets The literalDateInsets to set.
     */
    public void setLiteralDateInsets(Insets literalDateInsets) {
        this.literalDateInsets = literalDateInsets;
        resizeHeader();
    }

    /**
     * @return Returns the numericalDateFont.
     */
    public Font getNumericalDateFont() {
        return (numericalDateFont == null) ? defaultNumericalDateFont : numericalDateFont;
    }

    /**
     * @param numericalDateFont The numericalDateFont to set.
     */
    public void setNumericalDateFont(Font numericalDateFont) {
        this.numericalDateFont = numericalDateFont;
        resizeHeader();
    }

    /**
     * @return Returns the numericalDateInsets.
     */
    public Insets getNumericalDateInsets() {
        return (numericalDateInsets == null) ? defaultNumericalDateInsets : numericalDateInsets;
    }

    /**
     * @param numericalDateInsets The numericalDateInsets to set.
     */
    public void setNumericalDateInsets(Insets numericalDateInsets) {
        this.numericalDateInsets = numericalDateInsets;
        resizeHeader();
    }

    /**
     * @return Returns the defaultAltBackgroundColor.
     */
    public static Color getDefaultAltBackgroundColor() {
        return defaultAltBackgroundColor;
    }

    /**
     * @return Returns the defaultAltForegroundColor.
     */
    public static Color getDefaultAltForegroundColor() {
        return defaultAltForegroundColor;
    }

    /**
     * @return Returns the defaultBackgroundColor.
     */
    public static Color getDefaultBackgroundColor() {
        return defaultBackgroundColor;
    }

    /**
     * @return Returns the defaultForegroundColor.
     */
    public static Color getDefaultForegroundColor() {
        return defaultForegroundColor;
    }

    /**
     * @return Returns the defaultGridColor.
     */
    public static Color getDefaultGridColor() {
        return defaultGridColor;
    }

    /**
     * @return Returns the defaultItemFont.
     */
    public static Font getDefaultItemFont() {
        return defaultItemFont;
    }

    /**
     * @return Returns the defaultItemInsets.
     */
    public static Insets getDefaultItemInsets() {
        return defaultItemInsets;
    }

    /**
     * @return Returns the defaultLiteralDateFont.
     */
    public static Font getDefaultLiteralDateFont() {
        return defaultLiteralDateFont;
    }

    /**
     * @return Returns the defaultLiteralDateInsets.
     */
    public static Insets getDefaultLiteralDateInsets() {
        return defaultLiteralDateInsets;
    }

    /**
     * @return Returns the defaultNumericalDateFont.
     */
    public static Font getDefaultNumericalDateFont() {
        return defaultNumericalDateFont;
    }

    /**
     * @return Returns the defaultNumericalDateInsets.
     */
    public static Insets getDefaultNumericalDateInsets() {
        return defaultNumericalDateInsets;
    }

    /**
     * Sets preferred sizes as invalid.
     *
     */
    protected void invalidateSizes() {
        // -1 marks both preferred sizes as not yet computed.
        preferredWidth = -1;
        preferredHeight = -1;
    }

    /**
     * Clears the cached sizes and recomputes the row heights, so the next paint uses the new fonts
     * or insets, and then repaints.
     */
    private void resizeHeader() {
        invalidateSizes();
        calculatePreferredHeight();
        repaintHeader();
    }

    private void repaintHeader() {
        gridHeader.repaint();
    }

    private int calculatePreferredHeight() {
        // Metrics come from the header component here, since no Graphics is at hand outside
        // painting.
        itemFontMetrics = gridHeader.getFontMetrics(getItemFont());
        literalDateFontMetrics = gridHeader.getFontMetrics(getLiteralDateFont());
        numericalDateFontMetrics = gridHeader.getFontMetrics(getNumericalDateFont());
        Insets ii = getItemInsets();
        Insets li = getLiteralDateInsets();
        Insets ni = getNumericalDateInsets();
        int height = 0;

        // two item lines (modality and facility), two date lines (weekday and day number)
        preferredItemsHeight = ii.top + ii.bottom + itemFontMetrics.getAscent();
        preferredItemsHeight += ii.top + ii.bottom + itemFontMetrics.getAscent();
        preferredDatesHeight = li.top + li.bottom + literalDateFontMetrics.getAscent();
        preferredDatesHeight += ni.top + ni.bottom + numericalDateFontMetrics.getAscent();
        // With default insets, an item ascent of 12, a weekday ascent of 12 and a day-number
        // ascent of 14, the items row is 2 * (3 + 3 + 12) = 36, the dates row is (3 + 3 + 12) + (4
        // + 4 + 14) = 40, and the total is 76.
        height = preferredDatesHeight + preferredItemsHeight; 

        return height;
    }
    
    private int calculatePreferredColumnWidth() {
        itemFontMetrics = gridHeader.getFontMetrics(getItemFont());
        Insets ii = getItemInsets();
        // Column width fits twenty "0" characters in the item font plus the left and right item
        // insets; with 7-pixel zeros it is 140 + 2 + 2 = 144.
        return itemFontMetrics.stringWidth("00000000000000000000") + ii.left + ii.right;
    }

	/**
	 * Callers read only the width, which is the string's advance, while the height is the font
	 * height plus 2.
	 */
	private Rectangle getTextRectangle(String text,FontMetrics metrics){
		int hgt=metrics.getHeight();
		int adv=metrics.stringWidth(text);
		return new Rectangle(adv,hgt+2);
	}
}
