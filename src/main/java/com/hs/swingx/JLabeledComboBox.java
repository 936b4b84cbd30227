/*
 * An empty panel subclass that adds no components or behaviour.
 */
package com.hs.swingx;

import javax.swing.JPanel;

public class JLabeledComboBox
	extends JPanel
{
}
