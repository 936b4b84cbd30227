/*
 * Renders each Order in a JList as a raised panel holding a 2×2 grid of labels: patient short
 * name, status, procedure and scheduled start time. One instance is reused for every cell.
 * getListCellRendererComponent overwrites every label, colour and font, then returns itself.
 * paintComponent then fills the panel with a vertical gradient built from whatever background that
 * call set. The status colour comes from ScheduleGridRenderer.
 */
package com.hs.erad.client;

import com.hs.erad.model.Order;
import com.hs.swingx.UIProperties;
import com.hs.util.DateTimeUtilities;
import com.hs.util.PatientNameFormatter;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

public class OrderListCellRenderer extends JPanel implements ListCellRenderer {
	/**
	 * GridLayout fills row by row, so labels 0 and 1 (name, status) form the top row and 2 and 3
	 * (procedure, time) the bottom row.
	 */
	JLabel[] labels = new JLabel[4];
	
	public OrderListCellRenderer() {
		setFont(UIProperties.getFont("orderlist.label.font"));
		setLayout(new GridLayout(2,2));
		add(labels[0] = new JLabel());
		add(labels[1] = new JLabel());
		add(labels[2] = new JLabel());
		add(labels[3] = new JLabel());
		
		// The configured font only lasts until the first render, which replaces it with the list's
		// font.
		for (int i=0;i<4;i++) {
			labels[i].setFont(getFont());
			labels[i].setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
		}
	}

	public Component getListCellRendererComponent (
		JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus)
	{
		setComponentOrientation(list.getComponentOrientation());
		Color color = null;
		Color fg = null;
		// Every list element must be an Order; a null element fails at the first getStatus call.
		Order order = (Order) value;
		
		
		// Unselected rows get the status colour as background; selected rows use the configured
		// selection colour instead. An order with no status has no colour.
		if (order.getStatus() != null)
			color = getColor(order.getStatus().getStatusCode());
		
		if (isSelected) {
      	setForeground(fg == null ? list.getSelectionForeground() : fg);
			setBackground(UIProperties.getColor("orderlist.background.selected.color"));
		} else {
			setForeground(list.getForeground());  
			setBackground(color);
		}
		
		if (order.getPatient() != null) {
			labels[0].setText(PatientNameFormatter.formatShort(order.getPatient().getPatientName()));
		} else {
			labels[0].setText("");
		}
		
		if (order.getStatus() != null) {
			labels[1].setText(order.getStatus().toString());
		} else {
			labels[1].setText("");
		}		
		
		if (order.getProcedure() != null) {
			labels[2].setText(order.getProcedure().toString());
		} else {
			labels[2].setText("");
		}
		
		// The time label is forced gray on every call, so it stays gray even on selected rows.
		labels[3].setForeground(Color.GRAY);
		// A start time of 0 leaves the label empty rather than formatting it as a date.
		if (order.getScheduledStartTime() != 0l) {
			labels[3].setText(DateTimeUtilities.formatHumanReadableDateTime(order.getScheduledStartTime()));
		} else {
			labels[3].setText("");
		}
		
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		labels[0].setFont(list.getFont());
		labels[1].setFont(list.getFont());
		labels[2].setFont(list.getFont());
		labels[3].setFont(list.getFont());
		Border border = null;
		
		// Every cell gets the same bevel, whatever its selection or focus state.
		border = BorderFactory.createRaisedBevelBorder();
		
		setBorder(border);
		// Returning the shared panel is why each branch above must set every label, even to "", or
		// the previous cell's text would show.
		return this;
	}

  @Override
  protected void paintComponent(Graphics g) {
	// With the panel opaque, super.paintComponent fills the background first; the gradient fill
	// below then covers the whole area.
	setOpaque(true);     
	super.paintComponent(g);
	Graphics2D g2d = (Graphics2D)g;
	
	RenderingHints rh = new RenderingHints(
         RenderingHints.KEY_ALPHA_INTERPOLATION,        
         RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
	
	rh.put(RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON);
	g2d.setRenderingHints(rh);
	
	
	// Fill in desired bkgnd color...
	Color bgc1 = getBackground();
	// brighter() divides each channel by 0.7 and caps it at 255, so (100,150,200) becomes
	// (142,214,255).
	Color bgc2 = bgc1.brighter();
	// The brighter colour sits at the top edge and the base colour at the bottom, across the
	// panel's current height.
	GradientPaint gp = new GradientPaint(0, 0, bgc2, 0, getHeight(), bgc1);
	g2d.setPaint(gp);
	g2d.fillRect(0, 0, getWidth(), getHeight());
  }

	/**
	 * Passes false as the second argument for both the start and end gradient lookups.
	 */
	public Color getColor(Integer state) {
		return ScheduleGridRenderer.getStartGradientColor(state, false);
	}
	
	public Color getColor2(Integer state) {
		return ScheduleGridRenderer.getEndGradientColor(state, false);
	}
}
