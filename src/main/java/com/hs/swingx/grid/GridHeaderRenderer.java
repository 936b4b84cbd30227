package com.hs.swingx.grid;

import java.awt.Graphics;

/**
 * Paints a JGridHeader. A preferred size of -1 leaves that size to the header.
 */
public interface GridHeaderRenderer {
	public void setGridHeader(JGridHeader header);
	public int getPreferredWidth();
	public int getPreferredHeight();
	public void paintGridHeader(Graphics g, boolean isSelected, boolean hasFocus);
}
