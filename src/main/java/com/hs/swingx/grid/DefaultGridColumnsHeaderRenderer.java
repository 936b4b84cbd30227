/*
 * Paints the column header strip. It fills the background, then walks every header level and every
 * column, drawing one box and one centered label for each header, sized from its spans. Column
 * width comes from the attached header's grid and level height comes from UIProperties, so
 * setGridHeader must be called before painting.
 */
package com.hs.swingx.grid;

import com.hs.swingx.UIProperties;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class DefaultGridColumnsHeaderRenderer implements GridHeaderRenderer {
	private JGridHeader gridHeader;
	
	public void paintGridHeader(Graphics g, boolean isSelected, boolean hasFocus) {
		if (!gridHeader.isOpaque()) gridHeader.setOpaque(true);
		
		Color bgColor = UIProperties.getColor("leftruler.background.color");
		Color fgColor = UIProperties.getColor("leftruler.foreground.color");
		g.setColor(bgColor);
		g.fillRect(0,0,gridHeader.getWidth(), gridHeader.getHeight());
		Rectangle bounds = gridHeader.getBounds(); 
		bounds.y = 0;
		bounds.x = 0;
		// Draw secondary grid
		g.setColor(fgColor);
		int w = gridHeader.getGrid().getColumnWidth();
		int h = UIProperties.getInt("leftruler.cell.height.int");
		g.setFont(UIProperties.getFont("leftruler.minutes.font"));
		
		GridModel model = gridHeader.getModel();
		
		for (int i=0; i<model.getColumnHeaderLevelCount(); i++) {
			for (int j=0; j<model.getColumnCount(); j++) {
				Header header = model.getColumnHeader(i, j);
				// Spanned cells hold copies that keep the anchor's level and position, so only the
				// anchor cell draws the box and label. A cell no header covers is null.
				if (header != null && header.getLevel() == i && header.getPosition() == j) {
					// The box starts one pixel right of the column edge and covers positionSpan
					// columns by levelSpan levels.
					g.drawRect(j*w+1, i*h, w * header.getPositionSpan(), h * header.getLevelSpan());
					
					Rectangle rec = getTextRectangle(header.getValue(), g);
					// Centers the label in the spanned box: with w=40, span 2 and text 30 wide,
					// x=(80-30)/2=25.
					int x = (w * header.getPositionSpan() - rec.width) / 2;
					int y = (h * header.getLevelSpan() - rec.height) / 2;
					
					// rec.x and rec.y are always 0. The baseline sits a fifth of the font height
					// above the bottom of the centered text box, e.g. h=20 and font height 15 give
					// y=2 and a baseline at i*20+14.
					g.drawString(header.getValue().toString(), x + 1 + j*w + rec.x, i * h + rec.y + y + rec.height - rec.height/5);
				}
			}
		}			
	}	
	
	private Rectangle getTextRectangle(Object object, Graphics g) {
		FontMetrics metrics = g.getFontMetrics(g.getFont());
		int hgt = metrics.getHeight();
		int adv = metrics.stringWidth(object.toString());
		return new Rectangle(adv, hgt);
	}
	
	/**
	 * A value of -1 tells JGridHeader to use its default cell size times the model count.
	 */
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
