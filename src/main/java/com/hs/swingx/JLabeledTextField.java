/*
 * Read-only captioned text field: a two-row GridLayout puts a bold label above a non-editable
 * bordered field. initGUI, run once from the constructor, builds both. setValue stores an object
 * and shows its toString scrolled to the start, and the size methods stack the label over the
 * field. setBackground recolours both children along with the panel.
 */
package com.hs.swingx;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A simple component that shows a label and a textfield below the label
 *
 */
public class JLabeledTextField
	extends JPanel
{
	/**
	 * @supplierCardinality 1
	 */
	protected JTextField textField;
	/**
	 * @supplierCardinality 1
	 */
	protected JLabel label;
	/**
	 * Last object passed to setValue, returned unchanged by getValue; the field shows only its
	 * toString.
	 */
	protected Object value;
    public JLabeledTextField(String caption, Icon icon, int captionAlignment, float textAlignment)
    {
    	// GridLayout splits the panel's height equally between the label row and the field row,
    	// with 1-pixel gaps.
    	super(new GridLayout(2,1,1,1));
        initGUI(caption, icon, captionAlignment, textAlignment);

    }

	public JLabeledTextField(String caption)
	{
		this(caption, null, SwingConstants.LEFT, JComponent.LEFT_ALIGNMENT);
	}

    protected void initGUI(String caption, Icon icon, int captionAlignment, float textAlignment)
    {
		label = new JLabel(caption, icon, captionAlignment);
		label.setAlignmentY(JComponent.BOTTOM_ALIGNMENT);
		label.setOpaque(false);
		label.setBackground(new Color(204, 204, 204));
       	add(label);

		textField = new JTextField();

		textField.setAlignmentX(textAlignment);
		textField.setAlignmentY(JComponent.CENTER_ALIGNMENT);


		// no editing!
		textField.setEditable(false);

		Dimension d = textField.getPreferredSize();
		// The field's preferred size is fixed here at 4 pixels above its empty default, so 20
		// becomes 24. The font is set later, so this size stays based on the default font.
		textField.setPreferredSize(new Dimension(d.width, d.height + 4));
		textField.setBorder(BorderFactory.createLineBorder(new Color(153,153,153)));

	       add(textField);
		label.setFont(new Font("Arial", Font.BOLD, 11));
		textField.setFont(new Font("Arial", Font.PLAIN, 12));
    }
    public Dimension getMinimumSize() {
		
		Dimension d = new Dimension(0,0);
		// Width is the wider of label and field and height is their sum.
		d.width  = Math.max(label.getMinimumSize().width, textField.getMinimumSize().width);
		d.height = label.getMinimumSize().height +  textField.getMinimumSize().height;
		return d;
	}
	
	public Dimension getPreferredSize() {
		Dimension d = new Dimension(0,0);
		d.width  = Math.max(label.getPreferredSize().width, textField.getPreferredSize().width); 
		d.height = label.getPreferredSize().height +  textField.getPreferredSize().height; 
		return d;
	}
	
	public Dimension getMaximumSize() {
		Dimension d = new Dimension(0,0);
		d.width  = Math.max(label.getMaximumSize().width, textField.getMaximumSize().width); 
		d.height = label.getMaximumSize().height +  textField.getMaximumSize().height; 
		return d;
	}
    public void setValue(Object val)
    {
        value = val;
        if(value != null)
        {
	       	textField.setText(value.toString());
	       	// setText leaves the caret at the end, so moving it to 0 shows the start of text wider
	       	// than the field.
	       	textField.setCaretPosition(0);
	    }
        else
	       	textField.setText("");

    }

	public Object getValue()
	{
		return value;
	}

	public String getText()
	{
		return textField.getText();
	}
	
    public void setBackground(Color c)
    {
		// apply the background to all child components as well

		int count = getComponentCount();
		// Both direct children, label and field, take the colour.
		for(int i = 0; i < count; i++)
		{
			getComponent(i).setBackground(c);
		}
		super.setBackground(c);
    }

}
