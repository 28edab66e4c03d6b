/*
 * Stacks XTaskPanelGroup children down a GridBagLayout column, each filling the width with
 * 10-pixel insets above and at the sides. A zero-size filler panel with weighty 1 stays as the
 * last row, so spare height collects below the groups and they stay packed at the top. Other
 * components are added without constraints.
 */
package de.evmevel.skin.components.extra.xwidgets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;

public class XTaskPanel extends JPanel {
	private GridBagConstraints groupConstraints;
	private GridBagConstraints fillConstraints;
	private JPanel fillPanel;
	
	public XTaskPanel() {
		super();
		
		groupConstraints = new GridBagConstraints();
		groupConstraints.gridx = 0;
		groupConstraints.weightx = 1.0;
		groupConstraints.fill = GridBagConstraints.HORIZONTAL;
		groupConstraints.insets = new Insets(10,10,0,10);
		
		fillConstraints = new GridBagConstraints();
		fillConstraints.gridx = 0;
		fillConstraints.weightx = 1.0;
		fillConstraints.weighty = 1.0;

		fillPanel = new JPanel();
		fillPanel.setMinimumSize(new Dimension(0,0));
		fillPanel.setPreferredSize(new Dimension(0,0));
		fillPanel.setOpaque(false);
		setLayout(new GridBagLayout());

		addComponentListener(new ComponentListener(){
			public void componentResized(ComponentEvent e) {
				invalidate();
				validate();
				repaint();
			}
			public void componentMoved(ComponentEvent e) {}
			public void componentShown(ComponentEvent e) {}
			public void componentHidden(ComponentEvent e) {}
		});
	}
	
	public Component add(Component c) {
		if (c instanceof XTaskPanelGroup) {
			XTaskPanelGroup group = (XTaskPanelGroup)c;

			// The filler is removed first so the new group takes the next row and the filler can
			// be re-added below it.
			super.remove(fillPanel);
			
			super.add(c, groupConstraints);
			// The count leaves out the filler here, so with two groups the filler goes to row 2,
			// just below them.
			fillConstraints.gridy = getComponentCount();
			super.add(fillPanel, fillConstraints);

			invalidate();
			validate();
			group.setParentTaskPanel(this);
			return c;
		} else {
			return super.add(c);
		}
	}
	
	public void remove(Component c) {
		if (c instanceof XTaskPanelGroup) {
			super.remove(fillPanel);
			super.remove(c);
			// Same re-placement as in add, so the filler moves up to close the gap left by the
			// removed group.
			fillConstraints.gridy = getComponentCount();
			super.add(fillPanel, fillConstraints);

			invalidate();
			validate();
			repaint();
		} else
			super.remove(c);
	}
	
	public boolean isFirst(XTaskPanelGroup group) {
		return getComponent(0).equals(group);
	}
}
