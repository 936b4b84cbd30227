/*
 * Lays out a container's children as one vertical column. Each child is stretched to the inner
 * width and stacked down from the top inset, with a fixed pixel gap after each one. A child's
 * height is the fixed height given to the constructor or, when that is 0, its own height. The size
 * queries add up heights and gaps the same way. Every method holds the AWT tree lock while it
 * reads the children, and adding or removing a child stores nothing.
 */
package com.hs.swingx;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class PropertiesLayout
	implements LayoutManager
{
    /**
     * Height given to every child; 0 means each child's own height is used instead.
     */
    protected final int defaultComponentHeight;
    protected final boolean useDefaultHeight;
    /**
     * Vertical gap in pixels placed after each visible child.
     */
    protected final int hpad;

    /**
     * Gap used by the no-argument constructor.
     */
    protected static final int HPAD = 5;

    public PropertiesLayout(int componentHeight, int padding)
    {
        defaultComponentHeight = componentHeight;
        // Only exactly zero switches to per-child heights; a negative value still counts as fixed.
        useDefaultHeight = (defaultComponentHeight != 0);
        hpad = padding;
    }
    
    public PropertiesLayout(int padding)
    {
    	this(0, padding);
    }
    
    public PropertiesLayout()
    {
        this(0, HPAD);
    }

    /**
     * Children are read from the container at layout time, so names passed here are ignored.
     */
    public void addLayoutComponent(String name, Component comp) {
        /* Not supported */
    }

    public void layoutContainer(Container parent)
    {
        synchronized (parent.getTreeLock())
        {
            int componentsCount = parent.getComponentCount();
            Dimension parentSize = parent.getSize();
            Insets    parentInsets = parent.getInsets();

            // Inner width; every visible child gets exactly this width, whatever its preferred
            // width.
            int cwidth = (parentSize.width -
                                 parentInsets.left -
                                 parentInsets.right);

            int currentYPos = parentInsets.top;

            for (int i = 0 ; i < componentsCount ; i++) 
            {
                Component c = parent.getComponent(i);
                // Hidden children take no space and add no gap.
                if (c.isVisible())
                {
                    int cheight = useDefaultHeight
                                             ? defaultComponentHeight
                                             : c.getPreferredSize().height;
                    c.setSize(cwidth, cheight);
                    // Each visible child is followed by an hpad gap, so with hpad 5 the third
                    // visible child sits 10 pixels below the heights above it.
                    c.setLocation(parentInsets.left, currentYPos);
                    currentYPos += cheight + hpad;
                }
            }
        }
    }
    
    /**
     * Height sums the insets, every child's height, hidden ones included, and the hpad gaps
     * between them. Width is the parent's current width.
     */
    public Dimension minimumLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            int componentsCount = parent.getComponentCount();
            Dimension parentSize = parent.getSize();
            Insets    parentInsets = parent.getInsets();
            
            // Width is the parent's current size, so a parent not yet sized reports 0.
            int pwidth = parentSize.width;
            int pheight = parentInsets.top + parentInsets.bottom;
            
            for (int i = 0 ; i < componentsCount ; i++) {
                Component c = parent.getComponent(i);
                
                // Uses minimum heights where layoutContainer uses preferred ones: three children
                // of 20 with hpad 5 and zero insets give 60 + 10 = 70.
                pheight += useDefaultHeight ? defaultComponentHeight : c.getMinimumSize().height;
            }
            pheight += hpad * Math.max(0, componentsCount - 1);
            return new Dimension(pwidth, pheight);
            
        }
    }

    public Dimension preferredLayoutSize(Container parent) 
    {
        synchronized (parent.getTreeLock()) 
        {
            int componentsCount = parent.getComponentCount();
            Insets parentInsets = parent.getInsets();

            // Width is again the parent's current width and not taken from the children.
            int pwidth = parent.getWidth();
            int pheight =  parentInsets.top + parentInsets.bottom;

            for (int i = 0 ; i < componentsCount ; i++) 
            {
                Component c = parent.getComponent(i);

                pheight += useDefaultHeight
                                    ? defaultComponentHeight
                                    : c.getPreferredSize().height;
            }
            // Two children of 30 with hpad 5 and top and bottom insets of 2 give 2 + 2 + 60 + 5 =
            // 69.
            pheight += hpad * Math.max(0, componentsCount - 1);
            return new Dimension(pwidth, pheight);
		}
	}
    
    /**
     * Nothing is stored per component, so removal needs no bookkeeping.
     */
    public void removeLayoutComponent(Component comp) 
    {
        /* Not supported */
    }
}
