package com.hs.swingx;

import com.hs.swingx.event.GridModelEvent;
import com.hs.swingx.grid.DefaultGridRenderer;
import com.hs.swingx.grid.GridModel;
import com.hs.swingx.grid.GridRenderer;
import com.hs.swingx.grid.JGridHeader;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * A Grid component without any content other than branding the positioning
 * in the grid...
 *
 */
public class JGrid
	extends JComponent
{
    private static final long serialVersionUID = 4519571867074179004L;

    protected GridModel               gridModel;
    protected JGridHeader	          columnsHeader;
    protected JGridHeader	          rowsHeader;
    protected GridRenderer            gridRenderer;
    protected int                     minColumnWidth;
    protected int                     minRowHeight;
    protected boolean                 dragEnabled;
    /**
     * Subtracted from the visible extent on a block scroll, so with a 400-pixel view a block step
     * moves 399.
     */
    private int maxUnitIncrement = 1;

    ///////////////////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs a JGrid to display the values in the specified
     * GridModel.
     *
     *   gridModel  the GridModel for the grid
     *
     */
    public JGrid(GridModel gridModel)
    {
        super();
		// A null model throws IllegalArgumentException, so gridModel is set before the size and
		// paint methods dereference it without a check.
		setGridModel(gridModel);
        minColumnWidth = UIProperties.getInt("topruler.cell.width.int");
        // Rounds down to a multiple of 5, so 23 becomes 20 and 25 stays 25.
        minRowHeight   = (UIProperties.getInt("leftruler.cell.height.int") / 5) * 5; /* this to avoid fractional rounding to gridlines*/
		init();
        updateUI();
    }

    private void init()
    {
		// With no layout manager, children are not placed automatically.
		setLayout(null);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    //
    // Model handling
    //
    ///////////////////////////////////////////////////////////////////////////////////////


    public void setGridModel(GridModel dataModel)
    {
        // Is this a valid operation ?
        if(dataModel == null)
            throw new IllegalArgumentException("Cannot set a null GridModel");

        // Only replace a different GridModel
        if(gridModel != dataModel)
        {
            gridModel = dataModel;
            gridChanged(new GridModelEvent(gridModel));
        }
    }

    public GridModel getGridModel()
    {
        return gridModel;
    }

    private void gridChanged(GridModelEvent gridEvent)
    {
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    //
    // Overridden JComponent methodes
    //
    ///////////////////////////////////////////////////////////////////////////////////////

    protected void paintComponent(Graphics g)
    {
        Rectangle clip = g.getClipBounds();

        // Do clipping, painting etc here
        if(gridRenderer == null)
        	gridRenderer = new DefaultGridRenderer();

        // The background is always painted, but the grid only when there is at least one row and
        // one column.
        gridRenderer.paintBackground(this, g, clip);

        if(gridModel.getRowCount() > 0 && gridModel.getColumnCount() > 0)
            gridRenderer.paintGrid(this, g);
    }

    public int getRowMargin()
    {
        return 0;
    }

    public int getColumnMargin()
    {
        return 0;
    }

    public int getColumnWidth()
    {
        // Return the size of the component devided with the amount of columns
        int w = getBounds().width / (gridModel.getColumnCount() == 0 ? 1 : gridModel.getColumnCount());
        return Math.max(getMinColumnWidth(), w);
    }

    public int getRowHeight()
    {
        // Return the size of the component devided with the amount of rows
        int h = getBounds().height / (gridModel.getRowCount() == 0 ? 1 : gridModel.getRowCount());
        return Math.max(getMinRowHeight(), h);
    }

    public int getMinColumnWidth()
    {
        return minColumnWidth;
    }

    public int getMinRowHeight()
    {
        return minRowHeight;
    }

    /**
     * Maps y by getRowHeight, which can exceed the minimum when the component is taller, so y 47
     * with a height of 20 gives row 2. Returns -1 past the last row. Integer division truncates
     * toward zero, so y from -19 to -1 still gives row 0.
     */
    protected int rowAtPoint(Point point)
    {
		int y = point.y;
		int result = y / getRowHeight();
		if (result < 0) { return -1; }
		if (result >= getGridModel().getRowCount()) { return -1; }
		return result;
	}

    /**
     * Maps x by getColumnWidth, which can exceed the minimum when the component is wider. Returns
     * -1 past the last column.
     */
    protected int columnAtPoint(Point point)
    {
		int x = point.x;
		int result = x / getColumnWidth();
		if (result < 0) { return -1; }
		if (result >= getGridModel().getColumnCount()) { return -1; }
		return result;
	}

	/**
	 * Preferred and minimum size both equal the minimum cell size times the count, so 7 columns of
	 * 60 give a width of 420.
	 */
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	public Dimension getMinimumSize() {
		int w = getMinColumnWidth() * gridModel.getColumnCount();
		int h = getMinRowHeight() * gridModel.getRowCount();
		return new Dimension(w, h);
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

    ///////////////////////////////////////////////////////////////////////////////////////
    //
    // JGrid Getters & Setters
    //
    ///////////////////////////////////////////////////////////////////////////////////////

    public JGridHeader getRowsHeader()
    {
    	return rowsHeader;
    }

    /**
     * Detaches the old header before attaching the new one, so each header points back only to the
     * grid that holds it. The property change fires only on an actual change.
     */
    public void setRowsHeader(JGridHeader header)
    {
		if (rowsHeader!= header)
		{
		    JGridHeader old = rowsHeader;

		    // Release the old rowsHeader, if there was one
		    if (old != null)
		    	old.setGrid(null);

		    // Install the new rowsHeader
		    rowsHeader = header;
		    if (header != null)
		    	header.setGrid(this);

		    firePropertyChange("rowsHeader", old, header);
		}
    }

    public JGridHeader getColumnsHeader()
    {
    	return columnsHeader;
    }

    /**
     * Follows the same detach, attach, then notify order as setRowsHeader.
     */
    public void setColumnsHeader(JGridHeader header)
    {
		if (columnsHeader != header)
		{
		    JGridHeader old = columnsHeader;

		    // Release the old columnHeader, if there was one
		    if (old != null)
		    	old.setGrid(null);

		    // Install the new columnHeader
		    columnsHeader = header;
		    if (columnsHeader != null)
		    	columnsHeader.setGrid(this);

		    firePropertyChange("columnsHeader", old, columnsHeader);
		}
    }

    public void setDragEnabled(boolean b)
    {
        dragEnabled = b;
    }

    public boolean getDragEnabled()
    {
        return dragEnabled;
    }

    public GridRenderer getGridRenderer()
    {
        return gridRenderer;
    }

    /**
     * Passing null installs a DefaultGridRenderer. Before the first paint or set call,
     * getGridRenderer can still return null.
     */
    public void setGridRenderer(GridRenderer newGridRenderer)
    {
		if (newGridRenderer == null) {
		    gridRenderer = new DefaultGridRenderer();
		} else {
		    gridRenderer = newGridRenderer;
		}
		repaint();
    }
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		if (orientation == SwingConstants.HORIZONTAL) 
		{
			return visibleRect.width - maxUnitIncrement;
		}
		else
		{
			return visibleRect.height - maxUnitIncrement;
		}
	}	
	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}
	public boolean getScrollableTracksViewportWidth()
	{
		return false;
	}
	/**
	 * A unit step scrolls exactly one column or one row.
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		if (orientation == SwingConstants.HORIZONTAL)
		{
			return getColumnWidth();
		}
		else
		{
			return getRowHeight();
		}
	}


}
