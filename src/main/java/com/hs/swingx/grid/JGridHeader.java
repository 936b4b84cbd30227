package com.hs.swingx.grid;

import com.hs.swingx.JGrid;
import com.hs.swingx.UIProperties;
import com.hs.swingx.event.GridModelEvent;
import com.hs.swingx.event.GridModelListener;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class JGridHeader extends JComponent implements GridModelListener {

	private static final long serialVersionUID = -8423538365571594616L;
	
	protected GridModel model;
	protected GridHeaderRenderer defaultRenderer;
	protected JGrid grid;
	protected int defaultColumnWidth;
	protected int defaultRowHeight;
	private int orientation;
	
	public static final int ORIENTATION_VERTICAL = 1;
	public static final int ORIENTATION_HORIZONTAL = 2;
	
	/**
	 * setModel runs before the default sizes are read. revalidateAndRepaint skips sizing while no
	 * renderer exists, so the zero sizes are never used.
	 */
	public JGridHeader(GridModel model, int orientation) {
		this.orientation = orientation;
		setModel(model);
		
		if (this.orientation == ORIENTATION_HORIZONTAL) {
			this.defaultRowHeight = UIProperties.getInt("leftruler.cell.height.int");
			this.defaultColumnWidth = UIProperties.getInt("leftruler.cell.width.int");
		} else {
			this.defaultRowHeight = UIProperties.getInt("topruler.cell.height.int");
			this.defaultColumnWidth = UIProperties.getInt("topruler.cell.width.int");
		}
	}

	/**
	 * Sets the data model for this header.
	 *
	 * @param model the new data source for this header
	 * @exception IllegalArgumentException if <code>model</code> is null
	 * @see #getModel
	 * @beaninfo
	 *  bound: true
	 *  description: The header's GridModel.
	 */
	public void setModel(GridModel model) {
		if (model == null) {
			throw new IllegalArgumentException("Cannot set a null GridModel");
		}
		if (this.model != model) {
			GridModel old = this.model;
			if (old != null) {
				old.removeGridModelListener(this);
			}
			this.model = model;
			model.addGridModelListener(this);

			// Refreshes the size and repaints for the new model before listeners hear of the
			// property change.
			this.gridModelChanged(new GridModelEvent(model));
			
			firePropertyChange("model", old, model);
		}
	}
	
	public void gridModelChanged(GridModelEvent e) {
		revalidateAndRepaint();
	}
	
	public JGrid getGrid() {
		return grid;
	}
	/**
	 * Sets the grid this header belongs to.
	 *
	 * @param grid the grid this header belongs to
	 * @beaninfo
	 *  bound: true
	 */
	public void setGrid(JGrid grid) {
		JGrid old = this.grid;
		this.grid = grid;			
		firePropertyChange("grid", old, grid);
	}
	/**
	 * Delegates to the renderer along the header's thin side, where the default renderers return
	 * -1. Until the first paint or a call to setRenderer there is no renderer, which also gives -1.
	 */
	public int getPreferredHeight() {
		if (orientation == ORIENTATION_HORIZONTAL) 
			return (defaultRenderer == null) ? -1 : defaultRenderer.getPreferredHeight();
		else
			return getDefaultRowHeight() * model.getRowCount();
	}
	
	public int getPreferredWidth() {
		if (orientation == ORIENTATION_VERTICAL) 
			return (defaultRenderer == null) ? -1 : defaultRenderer.getPreferredWidth();
		else
			return getDefaultColumnWidth() * model.getColumnCount();
	}

	/**
	 * A side of -1, no preference, takes the default cell size times the count, as in
	 * revalidateAndRepaint.
	 */
	public Dimension getPreferredSize() {
		int w = getPreferredWidth();
		int h = getPreferredHeight();
		return new Dimension((w == -1) ? getDefaultColumnWidth() * model.getColumnCount() : w,
				(h == -1) ? getDefaultRowHeight() * model.getRowCount() : h);
	}

	protected void paintComponent(Graphics g) {
		// Created lazily on the first paint. This fallback is the column renderer for either
		// orientation.
		if (defaultRenderer == null) {
			defaultRenderer = new DefaultGridColumnsHeaderRenderer();
			defaultRenderer.setGridHeader(this);
		}
		defaultRenderer.paintGridHeader(g, false, false);
	}
	
	
	public GridModel getModel() {
		return model;
	}

	public GridHeaderRenderer getRenderer() {
		return defaultRenderer;
	}

	public void setRenderer(GridHeaderRenderer renderer) {
		// A null renderer installs a fresh default without detaching the old one or firing a
		// property change.
		if (renderer == null) {
			// Fall back to the default renderer
			defaultRenderer = new DefaultGridColumnsHeaderRenderer();
			defaultRenderer.setGridHeader(this);
		} else if (defaultRenderer != renderer) {
			GridHeaderRenderer old = defaultRenderer;			
			if (old != null) {
				// Detach the old renderer from this header
				old.setGridHeader(null);
			}
			
			defaultRenderer = renderer;			
			defaultRenderer.setGridHeader(this);

			firePropertyChange("defaultRenderer", old, renderer);
		}
		revalidateAndRepaint();
	}
	
    private void revalidateAndRepaint() {
		if (defaultRenderer != null) {
			int w = defaultRenderer.getPreferredWidth();
			int h = defaultRenderer.getPreferredHeight();
			
			int dw = getDefaultColumnWidth() * model.getColumnCount();
			int dh = getDefaultRowHeight() * model.getRowCount();
			// A renderer value of -1 means no preference, so the default cell size times the count
			// is used instead. For example, 30 px by 24 columns gives 720.
			setPreferredSize(new Dimension((w == -1)?dw:w, (h == -1)?dh:h));
		}
		revalidate();
		repaint();		
	}

	public int getDefaultColumnWidth() {
		return defaultColumnWidth;
	}

	public void setDefaultColumnWidth(int minColumnWidth) {
		this.defaultColumnWidth = minColumnWidth;
	}
	
	public int getDefaultRowHeight() {
		return defaultRowHeight;
	}

	public void setDefaultRowHeight(int minRowHeight) {
		this.defaultRowHeight = minRowHeight;
	}
}
