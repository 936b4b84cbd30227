/*
 * Paints the row header strip, the transpose of the column header painter. Levels run left to
 * right in bands of the configured cell width, and rows run downward at the grid's row height.
 * Each header draws one box and one centered label over its anchor cell, with levelSpan widening
 * it and positionSpan lengthening it.
 */
package com.hs.swingx.grid;

import com.hs.swingx.UIProperties;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class DefaultGridRowsHeaderRenderer implements GridHeaderRenderer {
	private JGridHeader gridHeader;
	
	public void paintGridHeader(Graphics g, boolean isSelected, boolean hasFocus) {
		if (!gridHeader.isOpaque()) gridHeader.setOpaque(true);
		
		Color bgColor = UIProperties.getColor("topruler.background.color");
		Color fgColor = UIProperties.getColor("topruler.foreground.color");
		g.setColor(bgColor);
		g.fillRect(0,0,gridHeader.getWidth(), gridHeader.getHeight());
		Rectangle bounds = gridHeader.getBounds(); 
		bounds.y = 0;
		bounds.x = 0;
		// Draw secondary grid
		g.setColor(fgColor);
		int w = UIProperties.getInt("topruler.cell.width.int");
		int h = gridHeader.getGrid().getRowHeight();
		g.setFont(UIProperties.getFont("leftruler.minutes.font"));
		
		GridModel model = gridHeader.getModel();
		
		int lvls = model.getRowHeaderLevelCount();
		// Iterates over the model's row count, which is major times sub rows and can be shorter
		// than the header table.
		int rs = model.getRowCount();
		
		for (int i=0; i<lvls; i++) {
			for (int j=0; j<rs; j++) {
				Header header = model.getRowHeader(i, j);
				// Only the anchor cell of a spanned header draws; covered cells hold copies with
				// the anchor's level and position. A cell no header covers is null.
				if (header != null && header.getLevel() == i && header.getPosition() == j) {
					// The box starts one pixel below the row edge; at h=20, a header with
					// levelSpan 1 and positionSpan 3 is w wide and 60 tall.
					g.drawRect(i*w, j*h+1, w * header.getLevelSpan(), h * header.getPositionSpan());
					
					Rectangle rec = getTextRectangle(header.getValue(), g);
					
					int x = (w * header.getLevelSpan() - rec.width) / 2;
					int y = (h * header.getPositionSpan() - rec.height) / 2;
					
					// Uses the same baseline rule as the column painter: the label ends a fifth of
					// the font height above the bottom of the centered text box.
					g.drawString(header.getValue().toString(), x + 1 + i*w + rec.x, j * h + rec.y + y + rec.height - rec.height/5);
				}
			}
		}
	}
	
	private Rectangle getTextRectangle(Object text, Graphics g) {
		FontMetrics metrics = g.getFontMetrics(g.getFont());
		int hgt = metrics.getHeight();
		int adv = metrics.stringWidth(text.toString());
		return new Rectangle(adv, hgt);
	}
	
	public int getPreferredHeight() {
		return -1;
	}
	
	public int getPreferredWidth() {
		return -1;
	}
	
	public JGridHeader getGridHeader() {
		return gridHeader;
	}

	public void setGridHeader(JGridHeader gridHeader) {
		this.gridHeader = gridHeader;
	}
}
