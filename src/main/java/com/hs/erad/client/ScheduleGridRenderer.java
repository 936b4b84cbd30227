/*
 * Paints a schedule grid in three layers: a background band per column, grid lines, and one
 * labelled rounded rectangle per order shape. paintBackground first covers the whole area with the
 * unavailable color, then fills each column's operating-hours band in a color chosen from the
 * column's date and modality. paintGrid draws the lines and then calls paintOrders, which hands
 * pixel scales to the controller and caches font metrics in instance fields that drawOrderShape
 * later reads, so paintOrders must have run at least once before drawOrderShape. Fill colors come
 * from static tables keyed by order status code and by whether the order's scheduled end has
 * passed, with undefinedColor as the fallback.
 */
package com.hs.erad.client;

import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.Order;
import com.hs.erad.model.Patient;
import com.hs.swingx.JGrid;
import com.hs.swingx.UIProperties;
import com.hs.swingx.grid.GridRenderer;
import com.hs.util.DateTimeUtilities;
import com.hs.util.PatientNameFormatter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ScheduleGridRenderer implements GridRenderer {

	/**
	 * Normal label font; the smaller font below is used when a shape is too short to fit this one.
	 */
	private static final Font defaultLabelFont = UIProperties.getFont(
			"grid.label.font");
	private static final Font altDefaultLabelFont = UIProperties.getFont(
			"grid.label.smaller.font");
	
	/**
	 * Refreshed on every paintOrders call; drawOrderShape reads labelFontMetrics and would throw
	 * NullPointerException if no paintOrders call had happened yet.
	 */
	private FontMetrics labelFontMetrics;
	private FontMetrics altLabelFontMetrics;
	
	/**
	 * Two-pixel padding on every side between a shape's edge and its label text.
	 */
	private static final Insets insets = new Insets(2,2,2,2);
	
	/**
	 * Raw maps from Integer status code to Color, so values are cast on read; they are static and
	 * shared by every renderer, and are filled once when the class is initialised.
	 */
	private static Map startColors = new HashMap();
	private static Map endColors = new HashMap();
	private static Map passedStartColors = new HashMap();
	private static Map passedEndColors = new HashMap();
	
	// keys are order status codes
	static {
		startColors.put(
				new Integer(-80),
				UIProperties.getColor("order.ordered.graident.start.color"));
		startColors.put(
				new Integer(-40),
				UIProperties.getColor("order.scheduled.graident.start.color"));
		startColors.put(
				new Integer(-35),
				UIProperties.getColor("order.cancelled.graident.start.color"));
		startColors.put(
				new Integer(-30),
				UIProperties.getColor("order.checkedin.graident.start.color"));
		startColors.put(
				new Integer(-20),
				UIProperties.getColor("order.inprogress.graident.start.color"));
		startColors.put(
				new Integer(-5),
				UIProperties.getColor("order.completed.graident.start.color"));
		startColors.put(
				new Integer(0),
				UIProperties.getColor("order.unviewed.graident.start.color"));
		startColors.put(
				new Integer(5),
				UIProperties.getColor("order.checkedout.graident.start.color"));
		startColors.put(
				new Integer(20),
				UIProperties.getColor("order.viewed.graident.start.color"));
		startColors.put(
				new Integer(50),
				UIProperties.getColor("order.read.graident.start.color"));
		startColors.put(
				new Integer(60),
				UIProperties.getColor("order.dictated.graident.start.color"));
		startColors.put(
				new Integer(80),
				UIProperties.getColor("order.preliminary.graident.start.color"));
		startColors.put(
				new Integer(100),
				UIProperties.getColor("order.final.graident.start.color"));
		
		endColors.put(
				new Integer(-80),
				UIProperties.getColor("order.ordered.graident.end.color"));
		endColors.put(
				new Integer(-40),
				UIProperties.getColor("order.scheduled.graident.end.color"));
		endColors.put(
				new Integer(-35),
				UIProperties.getColor("order.cancelled.graident.end.color"));
		endColors.put(
				new Integer(-30),
				UIProperties.getColor("order.checkedin.graident.end.color"));
		endColors.put(
				new Integer(-20),
				UIProperties.getColor("order.inprogress.graident.end.color"));
		endColors.put(
				new Integer(-5),
				UIProperties.getColor("order.completed.graident.end.color"));
		endColors.put(
				new Integer(0),
				UIProperties.getColor("order.unviewed.graident.end.color"));
		endColors.put(
				new Integer(5),
				UIProperties.getColor("order.checkedout.graident.end.color"));
		endColors.put(
				new Integer(20),
				UIProperties.getColor("order.viewed.graident.end.color"));
		endColors.put(
				new Integer(50),
				UIProperties.getColor("order.read.graident.end.color"));
		endColors.put(
				new Integer(60),
				UIProperties.getColor("order.dictated.graident.end.color"));
		endColors.put(
				new Integer(80),
				UIProperties.getColor("order.preliminary.graident.end.color"));
		endColors.put(
				new Integer(100),
				UIProperties.getColor("order.final.graident.end.color"));
		
		
		passedStartColors.put(
				new Integer(-40),
				UIProperties.getColor("order.scheduled.passed.graident.start.color"));
		passedStartColors.put(
				new Integer(-35),
				UIProperties.getColor("order.cancelled.passed.graident.start.color"));
		passedStartColors.put(
				new Integer(-30),
				UIProperties.getColor("order.checkedin.passed.graident.start.color"));
		
		passedEndColors.put(
				new Integer(-40),
				UIProperties.getColor("order.scheduled.passed.graident.end.color"));
		passedEndColors.put(
				new Integer(-35),
				UIProperties.getColor("order.cancelled.passed.graident.end.color"));
		passedEndColors.put(
				new Integer(-30),
				UIProperties.getColor("order.checkedin.passed.graident.end.color"));
		
	}
	
	/**
	 * Returned by the gradient lookups for any status code that is in neither table.
	 */
	private static final Color undefinedColor = UIProperties.getColor(
			"grid.order.undefined.color");
	
	/**
	 * Column background colors: preferable, suitable and not suitable modality, plus the
	 * unavailable color that covers everything outside operating hours.
	 */
	private static final Color preferableBgColor = UIProperties.getColor(
			"grid.background.preferable.color");
	private static final Color suitableBgColor = UIProperties.getColor(
			"grid.background.suitable.color");
	private static final Color notSuitableBgColor = UIProperties.getColor(
			"grid.background.notsuitable.color");
	private static final Color unavailabelBgColor = UIProperties.getColor(
			"grid.background.unavailable.color");
	
	private static final Color borderColor = UIProperties.getColor(
			"grid.order.border.color");
	
	private static final Color labelColor = UIProperties.getColor(
			"grid.order.label.color");
	
	private static final Color mouseOverBorderColor = UIProperties.getColor(
			"grid.order.border.mouseover.color");
	
	
	/**
	 * Gradient pair that replaces the status colors for a modified shape that is also flagged
	 * unavailable.
	 */
	private static final Color unavailableColor1 = UIProperties.getColor(
			"order.unavailable.graident.start.color");
	private static final Color unavailableColor2 = UIProperties.getColor( 
			"order.unavailable.graident.end.color");
	
	
	/**
	 * Holds no state at construction; the font metrics fields are set by paintOrders.
	 */
	public ScheduleGridRenderer() {
		
	}

	/**
	 * Colors each column's operating-hours band; the rest of the grid keeps the unavailable color.
	 * Precedence is past date, then preferable, then suitable, so a column matching both modality
	 * lists shows the preferable color.
	 */
	public void paintBackground(JGrid grid, Graphics g, Rectangle clip) {
		
		// The fill below covers every pixel of the grid, matching what an opaque component
		// promises to Swing.
		if (!grid.isOpaque()) {
			grid.setOpaque(true);

		}
		
		ScheduleGrid sgrid = (ScheduleGrid) grid;
		ScheduleGridModel model = (ScheduleGridModel) sgrid.getGridModel();
		ScheduleController controller = sgrid.getController();
		ModalityInterface[] suitables = model.getSuitableModalities();
		ModalityInterface preferable = model.getPreferableModality();
		int dx = 0;
		
		int gridWidth  = sgrid.getBounds().width;
    	int gridHeight = sgrid.getBounds().height;
    	
    	int columnWidth = sgrid.getColumnWidth();
    	int columnsCount = model.getColumnCount();
    	
		g.setColor(unavailabelBgColor);
		g.fillRect(0, 0, gridWidth, gridHeight);
		
		// Server time is reduced with extractDate so it can be compared with each column's
		// getDateAt value; a column whose value is smaller is painted not suitable whatever its
		// modality.
		long serverDate = DateTimeUtilities.extractDate(DBModel.getServerTime());
		
		for (int i =0; i < columnsCount; i++) {
			
			long currentDate = model.getDateAt(i);
			ModalityInterface mi = model.getModalityAt(i);
			// Operating hours are logic values; logicY2real converts them into pixel rows for the
			// fill.
			int start  = controller.logicY2real(mi.getOperatingFrom());
			int end  = controller.logicY2real(mi.getOperatingTo());
			
			if (currentDate < serverDate) {
				g.setColor(notSuitableBgColor);
			} else if (preferable != null && model.isHeaderContain(i, preferable)) {
				g.setColor(preferableBgColor);
			} else if (suitables != null && model.isHeaderContain(i, suitables)) {
				g.setColor(suitableBgColor);
			} else {
				g.setColor(notSuitableBgColor);
			}
			
			// Height end-start-1 leaves a one-pixel row of the unavailable color under each band.
			g.fillRect(dx,start,columnWidth,end-start-1);
			
			
			// The x step is the grid width split evenly, e.g. 700 pixels over 7 columns advances
			// dx by 100 each time.
			dx += (gridWidth / columnsCount);
			
		}
		
    	
	}

	/**
	 * Lines are drawn every row height and every column width from 0 across the full bounds; the
	 * <= test also draws the last edge when the size is an exact multiple. Orders are painted last
	 * so they sit on top of the lines.
	 */
	public void paintGrid(JGrid grid, Graphics g) {
		// The line color is read from UIProperties on every call rather than kept in a field.
		Color minorLineColor = UIProperties.getColor("grid.minorline.color");
    	g.setColor(minorLineColor);

    	Rectangle damagedArea = grid.getBounds();
    	
    	for (int row = 0; row <= damagedArea.height; row += grid.getRowHeight()) {
    		g.drawLine(0, row, damagedArea.width - 1, row);
    	}
    	
    	for (int col = 0; col <= damagedArea.width; col += grid.getColumnWidth()) {
    		g.drawLine(col, 0, col, damagedArea.height - 1);
    	}
    	
    	paintOrders(grid, g);
		
	}

	/**
	 * Paints each non-dragged shape: gradient fill by status, optional hatch, border, resize
	 * handles on mouse-over, and a "time - patient" label clipped to the shape width.
	 */
	void paintOrders(JGrid grid, Graphics g) {
		ScheduleGrid sgrid = (ScheduleGrid) grid;
		ScheduleGridModel model = (ScheduleGridModel) sgrid.getGridModel();
		ScheduleController controller = sgrid.getController();
		
		// Scales are logic units per pixel, e.g. 7 columns over 700 pixels gives 0.01; they are
		// stored on the controller on every paint, so a resize takes effect on the next repaint.
		controller.setScaleX((double)model.getColumnCount() 
				/ (double)grid.getBounds().width);
		controller.setScaleY((double)model.getMinutesDivisionsCount()
				/ (double)grid.getBounds().height);
		
		Graphics2D g2d = (Graphics2D)g;
		g2d.setFont(defaultLabelFont);
		
		RenderingHints rh =
            new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION,
                               RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		rh.put(RenderingHints.KEY_ANTIALIASING,
	               RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHints(rh);
	
		
		// Both metrics are cached in fields so drawOrderShape can measure text with them.
		labelFontMetrics = g2d.getFontMetrics(defaultLabelFont);
		
		altLabelFontMetrics = g2d.getFontMetrics(altDefaultLabelFont);
		
		Color bgc1 = null;
		Color bgc2 = null;
		g2d.setColor(Color.BLACK);
		
		ArrayList shapes = sgrid.getShapes();
		
		// Holding the list's lock keeps other code that locks the same list from changing it while
		// the iterator walks it; a structural change mid-walk would make the iterator throw
		// ConcurrentModificationException.
		synchronized (shapes) {	
			
			Iterator iter = shapes.iterator();
		
			while(iter.hasNext()) {
			
				OrderShape shape = (OrderShape) iter.next();
				
				// Every shape, dragged or not, is revalidated before its bounds are read; dragged
				// shapes are then skipped.
				shape.invalidate();
				shape.revalidate();
				if (shape.isDragged()) continue;
				
				String patientName = "";
				boolean isBlock = false;
	        	// A shape whose order has no patient is treated as a block and gets blockColor
	        	// instead of status colors.
	        	Patient patient = shape.getOrder().getPatient();
	        	
	        	// an order without a patient is a block
	        	if(patient != null) {
	        		patientName = PatientNameFormatter.formatLong(
	        				patient.getPatientName());
	        	} else {
	        		patientName = "";
	        		isBlock = true;
	        	}
				
				// Label text is the start time, " - ", then the patient name; for a block it ends
				// with " - ".
				String name = new StringBuffer()
					.append(DateTimeUtilities
							.formatHumanReadableTime(shape.getOrder().
									getScheduledStartTime()))
							.append(" - ")
							.append(patientName)
							.toString();
				
				Rectangle paintViewR = new Rectangle();
				Rectangle paintIconR = new Rectangle();
				Rectangle paintTextR = new Rectangle();


				
				// Text area starts inside the insets; width loses 2 more pixels plus both insets,
				// e.g. a 100-pixel shape gives 94.
				paintViewR.x = shape.x+ insets.left;
				paintViewR.y = shape.y + insets.top;
				paintViewR.width = shape.width - 2 - insets.left - insets.right;
				paintViewR.height = shape.height;

				// No icon is laid out, so icon and text rectangles start empty and
				// layoutCompoundLabel fills in the text rectangle.
				paintIconR.height = 0;
				paintIconR.width = 0;
				paintIconR.y = 0;
				paintIconR.x = 0;
				

				paintTextR.height = 0;
				paintTextR.width = 0;
				paintTextR.y = 0;
				paintTextR.x = 0;
				
				// An order counts as passed once server time reaches its scheduled end, which
				// selects the passed colors for codes that have them.
				if (!isBlock) {
					bgc1 = getStartGradientColor(
							shape.getOrder().getStatus().getStatusCode(),
							DBModel.getServerTime() >=
								shape.getOrder().getScheduledEndTime());
					
					bgc2 = getEndGradientColor(
							shape.getOrder().getStatus().getStatusCode(),
							DBModel.getServerTime() >=
								shape.getOrder().getScheduledEndTime());
				} else {
					// Both gradient ends get the same color, so a block is a flat fill.
					bgc1 = bgc2 = blockColor;
				}
				
				// A modified shape is first filled with a repeating 10 by 10 tile: white with one
				// diagonal line in the border color.
				if (shape.isModified()) {
					
					// hatched fill for modified shapes
					int s = 10;
					BufferedImage tile = new BufferedImage(s, s,
					        BufferedImage.TYPE_INT_RGB);
						Graphics2D tg = tile.createGraphics();
					    tg.setColor(Color.WHITE);
					    tg.fillRect(0, 0, s, s);
					    tg.setColor(borderColor);
					    tg.drawLine(0, 0, s, s);
					    TexturePaint tp = new TexturePaint(
					        tile, new Rectangle(0, 0, s, s));
					    g2d.setPaint(tp);
					    g2d.fillRoundRect(
					    		shape.x, shape.y, shape.width, shape.height, 4, 4);
				    
					    if (shape.isUnavaiable()) {
					    	bgc1 = unavailableColor1;
							bgc2 = unavailableColor2;		
					    }
				    
				}
				
				GradientPaint gp = null;
				
				// The gradient runs vertically over the shape's height, with bgc2 at the top and
				// bgc1 at the bottom; both points share one x, so color does not change across the
				// width.
				gp = new GradientPaint(
							shape.x + 1,
							shape.y,
							bgc2, 
							shape.x + 1,
							shape.y + shape.height,
							bgc1);
				
				g2d.setPaint(gp);
				
				g2d.fillRoundRect(shape.x, shape.y, shape.width, shape.height, 4, 4);
		 
				// The grid's offset is passed as the dash phase, so changing it moves the dashes
				// of a selected border.
				drawBorder(g2d, shape, sgrid.offset);
				
				

				// Resize handles are drawn at the top and bottom only while the mouse is over the
				// shape.
				if (shape.isMouseOver()) {
				
					Rectangle topIndicatorBounds = sgrid.getTopIndicatorBounds(shape);
					drawResizeableIndicator(
							g2d, topIndicatorBounds, sgrid.indicatorSize);
					
					Rectangle bottomIndicatorBounds = sgrid.getBottomIndicatorBounds(shape);
					drawResizeableIndicator(
							g2d, bottomIndicatorBounds, sgrid.indicatorSize);
				
				}

				// If the shape is shorter than both fonts' ascent plus 4 pixels of insets, nname
				// stays empty and ascent stays 0, so no label appears; e.g. with ascent 12 the
				// shape needs a height of at least 16.
				String nname = "";
				
				int ascent = 0;
				
				// use the smaller font when the shape is too low for the default one
				if (shape.height >= labelFontMetrics.getAscent()
						+ insets.top + insets.bottom) {
					
					// layoutCompoundLabel returns the text cut down with an ellipsis when it is
					// wider than paintViewR.
					nname = SwingUtilities.layoutCompoundLabel(
							grid, labelFontMetrics,
						name, 
						null, 
						SwingConstants.TOP, 
						SwingConstants.LEFT,  
						SwingConstants.TOP, 
						SwingConstants.LEFT, 
						paintViewR, 
						paintIconR, 
						paintTextR, 
						0);
					
					ascent = labelFontMetrics.getAscent();
					g2d.setFont(defaultLabelFont);
				} else if (shape.height >= altLabelFontMetrics.getAscent()
						+ insets.top + insets.bottom) {
					nname = SwingUtilities.layoutCompoundLabel(
							grid, altLabelFontMetrics,
						name, 
						null, 
						SwingConstants.TOP, 
						SwingConstants.LEFT,  
						SwingConstants.TOP, 
						SwingConstants.LEFT, 
						paintViewR, 
						paintIconR, 
						paintTextR, 
						0);
					
					ascent = altLabelFontMetrics.getAscent();
					g2d.setFont(altDefaultLabelFont);
				}
				
				g2d.setColor(labelColor);
				
				// The baseline sits at the top inset plus the ascent, so the tops of the glyphs
				// line up with the inset.
				g2d.drawString(nname, 
						shape.x + insets.left + 1,
						shape.y + insets.top + ascent);
					
			}
		}
		

		
	}
	
	/**
	 * Draws a 2-pixel border in movedBorderColor, skips rectangles with no width, and restores the
	 * caller's stroke.
	 */
	protected void drawMovedBorder(Graphics2D g, Rectangle rect) {
		if (rect.width > 0) {
			Stroke tmp = g.getStroke();
			g.setColor(movedBorderColor);
			g.setStroke(new BasicStroke(2.0f));
			g.drawRoundRect(rect.x,
    				rect.y,
    				rect.width - 1,
    				rect.height - 1,
    				4,
    				4);
			g.setStroke(tmp);
		}
	}
	
	/**
	 * Draws an order rectangle plus an info box to its left holding the start and end times. start
	 * and end are minutes, multiplied to milliseconds, e.g. 510 becomes 30,600,000. The order must
	 * have a patient, since toString is called on it, and the text is measured with
	 * labelFontMetrics from the last paintOrders.
	 */
	protected void drawOrderShape(Graphics2D g,
			Order order, Rectangle rect, int start, int end) {
		Color bgc1 = null;
		Color bgc2 = null;
		new StringBuffer()
		.append(DateTimeUtilities
				.formatHumanReadableTime(order.getScheduledStartTime()))
				.append(" - ")
				.append(order.getPatient().toString())
				.toString();
		
		Rectangle paintViewR = new Rectangle();
		Rectangle paintIconR = new Rectangle();
		Rectangle paintTextR = new Rectangle();
		Rectangle infoRectangle = new Rectangle();	
		String started = DateTimeUtilities
				.formatHumanReadableTime(start * 60 * 1000);
		String ended = DateTimeUtilities
						.formatHumanReadableTime(end * 60 * 1000);
		
		Rectangle2D startedBounds = labelFontMetrics
									.getStringBounds(started, g);
		
		Rectangle2D endedBounds = labelFontMetrics
									.getStringBounds(ended, g);

		
		// The info box is as wide as the wider time string plus both side insets; its height
		// allows two text lines plus the top inset twice and the bottom inset once.
		int width = insets.left + insets.right
			+ (int) Math.round(Math.max(
					startedBounds.getWidth(), endedBounds.getWidth()));
		int height = insets.top + insets.top + insets.bottom
			+ (int) (startedBounds.getHeight() * 2);
		
		// Places the box 2 pixels to the left of the order rectangle, top-aligned with it.
		infoRectangle.x = rect.x - width - 2;
		infoRectangle.y = rect.y;
		infoRectangle.width = width;
		infoRectangle.height = height;
		paintViewR.x = rect.x + insets.left;
		paintViewR.y = rect.y + insets.top;
		paintViewR.width = rect.width - 2 - insets.left - insets.right;
		paintViewR.height = rect.height;

		paintIconR.height = 0;
		paintIconR.width = 0;
		paintIconR.y = 0;
		paintIconR.x = 0;
		

		paintTextR.height = 0;
		paintTextR.width = 0;
		paintTextR.y = 0;
		paintTextR.x = 0;
		
		bgc1 = getStartGradientColor(
				order.getStatus().getStatusCode(),
				DBModel.getServerTime() >= order.getScheduledEndTime());
		
		bgc2 = getEndGradientColor(
				order.getStatus().getStatusCode(),
				DBModel.getServerTime() >= order.getScheduledEndTime());
		
		
		// The same gradient fills both the order rectangle and the info box.
		GradientPaint gp = new GradientPaint(
				rect.x + 1,
				rect.y,
				bgc2, 
				rect.x + 1,
				rect.y + rect.height,
				bgc1);
		/* fill order shape */
		g.setPaint(gp);
		g.fillRoundRect(rect.x, rect.y, rect.width, rect.height, 4, 4);
		
		/* fill info shape */
		g.fillRoundRect(infoRectangle.x,
				infoRectangle.y,
				infoRectangle.width,
				infoRectangle.height,
				2,
				2);
		
		/* paint border */
		g.setColor(borderColor);
		g.drawRoundRect(rect.x,
				rect.y,
				rect.width - 1,
				rect.height - 1,
				4,
				4);
		g.drawRoundRect(infoRectangle.x,
				infoRectangle.y,
				infoRectangle.width - 1,
				infoRectangle.height - 1,
				2,
				2);
		
		
		int ascent = labelFontMetrics.getAscent();
		g.setFont(defaultLabelFont);
		g.setColor(labelColor);
		
		// Start and end times go on two lines with baselines one and two ascents below the top
		// inset.
		g.drawString(started, 
				infoRectangle.x + insets.left + 1,
				infoRectangle.y + insets.top + ascent);
		g.drawString(ended, 
				infoRectangle.x + insets.left + 1,
				infoRectangle.y + insets.top + ascent * 2);
		
	}

	/**
	 * A selected shape gets a dashed border (5 on, 4 off) and takes precedence over mouse-over;
	 * the saved stroke is restored so later drawing is not dashed.
	 */
	protected void drawBorder(Graphics2D g2d, OrderShape shape, float offset) {
		Stroke tmp = g2d.getStroke();
		if (shape.isSelected()) {
			g2d.setColor(borderColor);
			float[] dash = { 5f, 4f };
	        g2d.setStroke(new BasicStroke(
	            1f,  // Width
	            BasicStroke.CAP_SQUARE,    // End cap
	            BasicStroke.JOIN_MITER,    // Join style
	            10f,                       // Miter limit
	            dash,                      // Dash pattern
	            offset));                // Dash phase
			
		} else if (shape.isMouseOver()) {
			g2d.setColor(mouseOverBorderColor);
		} else {
			g2d.setColor(borderColor);
		}
		
		g2d.drawRoundRect(shape.x, shape.y, shape.width - 1,
				shape.height - 1, 4, 4);
		g2d.setStroke(tmp);
	}

	/**
	 * Fills a size-by-size black square, offset by half the size from the rectangle's corner.
	 */
	protected void drawResizeableIndicator(Graphics2D g, Rectangle rect, int size) {
		g.setColor(Color.BLACK);
		g.fillRect(rect.x + size / 2, rect.y + size / 2, size, size);
		

	}
	
	/**
	 * The passed table is used only when passed is true and it has the code; otherwise the regular
	 * table, then undefinedColor. E.g. -40 passed uses the passed color, while 100 passed uses the
	 * regular one.
	 */
	public static Color getStartGradientColor(Integer state, boolean passed) {
		if (passed && passedStartColors.containsKey(state)) {
			return (Color) passedStartColors.get(state);
		} else if (startColors.containsKey(state)) {
			return (Color) startColors.get(state);
		}
		
		return undefinedColor;
		
	}
	
	public static Color getEndGradientColor(Integer state, boolean passed) {
		if (passed && passedEndColors.containsKey(state)) {
			return (Color) passedEndColors.get(state);
		} else if (endColors.containsKey(state)) {
			return (Color) endColors.get(state);
		}
		
		return undefinedColor;
	}
	
	/**
	 * Both colors are fixed RGB values rather than read from UIProperties; they are assigned
	 * during class initialisation, before any instance method runs.
	 */
	private static final Color movedBorderColor = new Color(180,153,153);
	private static final Color blockColor = new Color(180,153,153);
}
