/*
 * One panel serves every row. getTreeCellRendererComponent loads the node's state into the shared
 * icon and the node's text and colours into the label, then returns itself, so JTree paints it
 * before asking for the next row. Every value is cast to CheckNode, so any other node type throws
 * ClassCastException.
 */
package com.hs.swingx.table;

import com.hs.util.ThreeStateBoolean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws each CheckNode as a check box in its state beside the node's text: a tick for TRUE, a
 * filled square for PARTLY and an empty box for FALSE.
 */
public class CheckRenderer extends JPanel implements TreeCellRenderer {

	private CheckIcon icon = new CheckIcon();
	private JLabel box = new JLabel(icon);
	private JLabel label = new JLabel();

	public CheckRenderer() {
		// A gap of 3 pixels between the box and the text.
		super(new BorderLayout(3, 0));
		// Not opaque, so the tree's own background shows around the box.
		setOpaque(false);
		add(box, BorderLayout.WEST);
		add(label, BorderLayout.CENTER);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		icon.state = ((CheckNode) value).getState();
		label.setFont(tree.getFont());
		label.setText(tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus));
		// Only a selected row's label paints its background, so just the text, not the box, is
		// highlighted.
		label.setOpaque(selected);
		label.setBackground(UIManager.getColor("Tree.selectionBackground"));
		label.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
		return this;
	}

	static class CheckIcon implements Icon {
		ThreeStateBoolean state = ThreeStateBoolean.FALSE;

		public int getIconWidth() {
			return 13;
		}

		public int getIconHeight() {
			return 13;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(Color.WHITE);
			// fillRect covers 12 pixels and drawRect 13, so the outlined box matches the 13-pixel
			// icon size.
			g.fillRect(x, y, 12, 12);
			g.setColor(Color.DARK_GRAY);
			g.drawRect(x, y, 12, 12);
			if (state == ThreeStateBoolean.TRUE) {
				// Two ticks one pixel apart give a line two pixels thick.
				g.drawLine(x + 3, y + 6, x + 5, y + 9);
				g.drawLine(x + 5, y + 9, x + 9, y + 3);
				g.drawLine(x + 3, y + 5, x + 5, y + 8);
				g.drawLine(x + 5, y + 8, x + 9, y + 2);
			} else if (state == ThreeStateBoolean.PARTLY) {
				g.setColor(Color.GRAY);
				// A 7 by 7 square inset 3 pixels, centred in the box.
				g.fillRect(x + 3, y + 3, 7, 7);
			}
		}
	}
}
