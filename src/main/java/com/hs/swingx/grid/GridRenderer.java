package com.hs.swingx.grid;

import com.hs.swingx.JGrid;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Paints a JGrid: the background of the clip, then the grid itself.
 */
public interface GridRenderer {
	public void paintBackground(JGrid grid, Graphics g, Rectangle clip);
	public void paintGrid(JGrid grid, Graphics g);
}
