/*
 * Read-only captioned text display: a bold label sits on the north edge of a BorderLayout, and a
 * non-editable text area sits in the centre inside a scroll pane. The constructor runs initGUI
 * once to build both. setValue stores an object and shows its toString, and the size methods stack
 * the label over the scroll pane. setBackground passes the colour to the direct children as well
 * as the panel.
 */
package com.hs.swingx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * A simple component that shows a label and a textarea below the label
 *
 */
public class JLabeledTextArea
	extends JPanel
{
	/**
	 * @supplierCardinality 1
	 */
	protected JTextArea textarea;
	/**
	 * @supplierCardinality 1
	 */
	protected JLabel label;
	/**
	 * Last object passed to setValue, returned unchanged by getValue; the area shows only its
	 * toString.
	 */
	protected Object value;
	/**
	 * @supplierCardinality 1
	 */
	protected JScrollPane editorScrollPane;
	
    public JLabeledTextArea(String caption, Icon icon, int captionAlignment, float textAlignment)
    {
    	super(new BorderLayout(1,1));
        initGUI(caption, icon, captionAlignment, textAlignment);

    }

	public JLabeledTextArea(String caption)
	{
		// Short form: no icon, caption left-aligned, text left-aligned.
		this(caption, null, SwingConstants.LEFT, JComponent.LEFT_ALIGNMENT);
	}

    protected void initGUI(String caption, Icon icon, int captionAlignment, float textAlignment)
    {
		label = new JLabel(caption, icon, captionAlignment);
		label.setAlignmentY(JComponent.BOTTOM_ALIGNMENT);
		// A non-opaque label does not paint its background, so the grey set next shows only if
		// opacity is turned on.
		label.setOpaque(false);
		label.setBackground(new Color(204, 204, 204));
       	add(label, BorderLayout.NORTH);

    	textarea = new JTextArea();
    	editorScrollPane = new JScrollPane(textarea);
    	// The vertical scrollbar is always shown, so its width is taken up whether or not the text
    	// overflows.
    	editorScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		textarea.setAlignmentX(textAlignment);
		textarea.setAlignmentY(JComponent.TOP_ALIGNMENT);


		// no editing!
		textarea.setEditable(false);

		// The view's preferred size is fixed once, from the empty area plus 4 pixels, while the
		// area itself grows with the text that setValue sets and scrolls within it.
		Dimension d = textarea.getPreferredSize();
		editorScrollPane.getViewport().setPreferredSize(new Dimension(d.width, d.height + 4));
		textarea.setBorder(BorderFactory.createLineBorder(new Color(153,153,153)));
		// Like the label, the non-opaque area leaves its grey background unpainted and lets the
		// viewport behind it show through.
		textarea.setOpaque(false);
		textarea.setBackground(new Color(204, 204, 204));

	       add(editorScrollPane, BorderLayout.CENTER);
		label.setFont(new Font("Arial", Font.BOLD, 11));
		textarea.setFont(new Font("Arial", Font.PLAIN, 12));
		textarea.setWrapStyleWord(true);
    }
    public Dimension getMinimumSize() {
		
		// Width is the wider of label and scroll pane and height is their sum, matching the
		// label-over-pane stacking.
		Dimension d = new Dimension(0,0);
		d.width  = Math.max(label.getMinimumSize().width, editorScrollPane.getMinimumSize().width);
		d.height = label.getMinimumSize().height +  editorScrollPane.getMinimumSize().height;
		return d;
	}
	
	/**
	 * Same rule with preferred sizes; the scroll pane's preferred height comes from the viewport
	 * size fixed in initGUI.
	 */
	public Dimension getPreferredSize() {
		Dimension d = new Dimension(0,0);
		d.width  = Math.max(label.getPreferredSize().width, editorScrollPane.getPreferredSize().width); 
		d.height = label.getPreferredSize().height +  editorScrollPane.getPreferredSize().height; 
		return d;
	}
	
	public Dimension getMaximumSize() {
		Dimension d = new Dimension(0,0);
		d.width  = Math.max(label.getMaximumSize().width, editorScrollPane.getMaximumSize().width); 
		d.height = label.getMaximumSize().height +  editorScrollPane.getMaximumSize().height; 
		return d;
	}
    public void setValue(Object val)
    {
        value = val;
        // A null value shows as an empty area, not the word "null", while getValue still returns
        // null.
        if(value != null)
        	textarea.setText(value.toString());
        else
	       	textarea.setText("");

    }

	public Object getValue()
	{
		return value;
	}

	public String getText()
	{
		// Returns the shown text, which is the value's toString or an empty string.
		return textarea.getText();
	}
	
    public void setBackground(Color c)
    {
		// apply the background to all child components as well

		int count = getComponentCount();
		// Only direct children are recoloured: the label and the scroll pane, not the text area
		// inside the viewport.
		for(int i = 0; i < count; i++)
		{
			getComponent(i).setBackground(c);
		}
		super.setBackground(c);
    }

}
