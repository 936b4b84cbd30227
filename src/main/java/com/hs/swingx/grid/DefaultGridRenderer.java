package com.hs.swingx.grid;

import com.hs.swingx.JGrid;
import com.hs.swingx.UIProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class DefaultGridRenderer implements GridRenderer {
	
	/**
	 * Marks the grid opaque because the whole clip is filled, so Swing need not paint what lies
	 * behind it.
	 */
	public void paintBackground(JGrid grid, Graphics g, Rectangle clip) {
		if (!grid.isOpaque()) 
			grid.setOpaque(true);
		
		Color bgColor = UIProperties.getColor("grid.background.color");
		g.setColor(bgColor);
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
	}
	
	public void paintGrid(JGrid grid, Graphics g) {
		Color minorLineColor = UIProperties.getColor("grid.minorline.color");
		g.setColor(minorLineColor);
		
		// Lines span the full component bounds, not the clip. Row height and column width must be
		// positive, or these loops never end.
		Rectangle damagedArea = grid.getBounds();
		for (int row = 0; row <= damagedArea.height; row += grid.getRowHeight()) {
			g.drawLine(0, row, damagedArea.width - 1, row);
		}
		
		for (int col = 0; col <= damagedArea.width; col += grid.getColumnWidth()) {
			g.drawLine(col, 0, col, damagedArea.height - 1);
		}
	}
	
    /**
     * An out-of-range row or column yields a zero-size rectangle at the matching edge. For
     * columns, orientation decides which edge counts as far.
     */
    protected Rectangle getCellRect(JGrid grid, int row, int column, boolean includeSpacing) {
        Rectangle r = new Rectangle();
        GridModel gridModel = grid.getGridModel();

        boolean valid = true;
        if (row < 0) {
            // y = height = 0;
            valid = false;
        } else if (row >= gridModel.getRowCount()) {
            r.y = grid.getHeight();
            valid = false;
        } else {
            r.height = grid.getRowHeight();
            r.y = row * r.height;
        }

        if (column < 0) {
            if (!grid.getComponentOrientation().isLeftToRight()) {
                r.x = grid.getWidth();
            }
            // otherwise, x = width = 0;
            valid = false;
        } else if (column >= gridModel.getColumnCount()) {
            if (grid.getComponentOrientation().isLeftToRight()) {
                r.x = grid.getWidth();
            }
            // otherwise, x = width = 0;
            valid = false;
        } else {
            r.width = grid.getColumnWidth();
            // Valid columns run left to right from x=0 whatever the orientation.
            r.x = column * r.width;
        }

        if (valid && !includeSpacing) {
            // Bound the margins by their associated dimensions to prevent reversing the 
            // sign of the corresponding dimension in r.width and r.height in the final
            // call to setBounds().  Note that r.width and r.height here are either the
            // the width and height of the table or the cell dimensions.  This means that
            // this code treats negative widths and heights as zero.
            int rm = Math.min(grid.getRowMargin(), r.height);
            int cm = Math.min(grid.getColumnMargin(), r.width);
            // Half the margin goes on each side. For example, width 40 and margin 3 give x+1 and
            // width 37.
            r.setBounds(r.x + cm/2, r.y + rm/2, r.width - cm, r.height - rm);
        }
        return r;
    }
}
