/*
 * Stacks tabs in one GridBagLayout column, each tab being a header button on one row and a body
 * panel on the next. Only the current body has weighty 1, so it takes all height left over after
 * the headers while the other bodies collapse at weight 0. Clicking a header switches tabs either
 * at once or through a background thread that shifts the two weights step by step on the event
 * thread. Each tab component sits in a null-layout body and is sized on every resize to the bar's
 * width and the height left after all headers.
 */
package de.evmevel.skin.components.extra.xwidgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class XOutlookBar extends JPanel {
	private class TabEntry {
		private JButton headerButton;
		private JPanel bodyPanel;
		private Component tabComponent;
	}

	/**
	 * The tabs list keeps display order for index-based calls, and tabsMap finds an entry by its
	 * component and lets addTab reject duplicates.
	 */
	private Vector<TabEntry> tabs = new Vector<TabEntry>();
	private HashMap<Component, TabEntry> tabsMap = new HashMap<Component, TabEntry>();
	
	private GridBagLayout layout;
	private GridBagConstraints entryConstraints;
	private Dimension initialHeaderSize;
	private int bodySize;
	
	private TabEntry currentEntry = null;
	/**
	 * Set while an animation thread runs, and showTab ignores clicks until the thread clears it.
	 */
	private boolean animating = false;
	private boolean animated = true;
	
	
	public XOutlookBar() {
		super();

		entryConstraints = new GridBagConstraints();
		entryConstraints.gridx = 0;
		// Starts at -1 because addTab increments it before each add, so the first header lands on
		// row 0 and its body on row 1.
		entryConstraints.gridy = -1;
		entryConstraints.weightx = 1.0;
		entryConstraints.fill = GridBagConstraints.BOTH;
		entryConstraints.insets = new Insets(0,0,0,0);
		initialHeaderSize = new Dimension(0,25);
		layout = new GridBagLayout();
		setLayout(layout);

		addComponentListener(new ComponentListener(){
			public void componentResized(ComponentEvent e) {
				resetBodySize();
			}
			public void componentMoved(ComponentEvent e) {}
			public void componentShown(ComponentEvent e) {}
			public void componentHidden(ComponentEvent e) {}
		});
	}
	
	private void showTab(int index) {
		if (animating)
			return;
		
		TabEntry newEntry = tabs.elementAt(index);
		if (newEntry != currentEntry) {
			if (animated) {
				animating = true;
				new TabChangeAnimator(newEntry);
			} else {
				// GridBagLayout.getConstraints returns a copy, so the changed weights take effect
				// only after setConstraints.
				GridBagConstraints old = layout.getConstraints(currentEntry.bodyPanel);
				old.weighty = 0;
				layout.setConstraints(currentEntry.bodyPanel, old);
				
				GridBagConstraints neu = layout.getConstraints(newEntry.bodyPanel);
				neu.weighty = 1;
				layout.setConstraints(newEntry.bodyPanel, neu);
				
				currentEntry = newEntry;
				invalidate();
				validate();
			}
		}
	}
	
	public void addTab(String title, Component comp) {
		if (tabsMap.containsKey(comp))
			return;
		
		JButton button = new JButton();
		button.setText(title);
		button.setPreferredSize(initialHeaderSize);
		button.setSize(initialHeaderSize);
		button.setFocusPainted(false);
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Finds the clicked header's index by scanning every entry for the button that
				// fired the event.
				int n = tabs.size();
				for (int i = 0; i < n; i++)
					if (tabs.elementAt(i).headerButton.equals(e.getSource()))
						showTab(i);					
			}
		});

		JPanel body = new JPanel();
		// The null layout never positions or sizes the child, so applyBodySize sets the tab
		// component's size directly.
		body.setLayout(null);
		Dimension bd = new Dimension(0,0);
		body.setSize(bd);
		body.setPreferredSize(bd);
		
		comp.setLocation(0,0);
		body.add(comp);

		TabEntry newEntry = new TabEntry();
		newEntry.headerButton = button;
		newEntry.bodyPanel = body;
		newEntry.tabComponent = comp;
		tabs.add(newEntry);
		tabsMap.put(comp, newEntry);
		
		entryConstraints.gridy++;
		add(button, entryConstraints);
		entryConstraints.gridy++;
		add(body, entryConstraints);
		
		// The first tab becomes current without animation and gets the full weight.
		if (tabs.size() == 1) {
			currentEntry = newEntry;
			GridBagConstraints c = layout.getConstraints(body);
			c.weighty = 1;
			layout.setConstraints(body, c);
			invalidate();
			validate();
		}
		
		resetBodySize();
		if (comp instanceof Container)
			((Container)comp).validate();
	}
	
	public void add(Component comp, Object constraints) {
		super.add(comp, constraints);
		invalidate();
		validate();
	}
	
	public void removeTabAt(int index) {
	}

	public void insertTab(String title, Icon icon, JComponent component, String tip, int index) {
		
	}

	public int indexOfTab(JComponent component) {
		TabEntry te = tabsMap.get(component);
		if (te != null)
			return tabs.indexOf(te);
		else
			return -1;
	}

	public void setEnabledAt(int n, boolean enabled) {
		// Indices at or past the tab count are ignored.
		if (n < tabs.size()) {
			TabEntry entry = tabs.elementAt(n);
			entry.headerButton.setEnabled(enabled);
		}
	}

	public void setTitleAt(int n, String title) {
		if (n < tabs.size()) {
			TabEntry entry = tabs.elementAt(n);
			entry.headerButton.setText(title);
		}
	}

	public void setIconAt(int n, Icon icon) {
		if (n < tabs.size()) {
			TabEntry entry = tabs.elementAt(n);
			entry.headerButton.setIcon(icon);
		}
	}

	public void setToolTipTextAt(int n, String text) {
		if (n < tabs.size()) {
			TabEntry entry = tabs.elementAt(n);
			entry.headerButton.setToolTipText(text);
		}
	}
	
	
	private void resetBodySize() {
		calculateBodySize();
		applyBodySize();
	}
	
	private void calculateBodySize() {
		int n = tabs.size();
		int h = 0;
		for (int i = 0; i < n; i++) {
			TabEntry entry = tabs.elementAt(i);
			h += entry.headerButton.getPreferredSize().height;
		}
		// For example, a 300-pixel bar with three 25-pixel headers gives a body height of 225.
		bodySize = getHeight() - h;
	}
	
	private void applyBodySize() {
		Dimension d = new Dimension(getWidth(), bodySize);
		int n = tabs.size();
		for (int i = 0; i < n; i++) {
			Component x = tabs.elementAt(i).tabComponent;
			x.setSize(d);
		}
	}
	
	private class TabChangeAnimator extends Thread {
		private TabEntry newEntry;

		public TabChangeAnimator(TabEntry newEntry) {
			this.newEntry = newEntry;
			start();
		}
		
		private void pause() {
			try {
				sleep(10);
			} catch (Exception e) {}
		}
		
		public void run() {
			// Copies of both constraint sets are fetched once, changed at each step and reapplied
			// on the event thread.
			final GridBagConstraints currentEntryConstrints = layout.getConstraints(currentEntry.bodyPanel);
			final GridBagConstraints newEntryConstrints = layout.getConstraints(newEntry.bodyPanel);

			float wy = 0;
			final float step = 0.07f;
			// With a step of 0.07 and a 10 ms pause, the weight reaches 1 after about 15 steps,
			// and the last overshoot is clamped to 1.
			while (wy < 1) {
				pause();
				wy += step;
				if (wy > 1)
					wy = 1;
				
				newEntryConstrints.weighty = wy;
				currentEntryConstrints.weighty = 1 - wy;
				try {
					SwingUtilities.invokeAndWait(new Runnable(){
						public void run() {
							layout.setConstraints(currentEntry.bodyPanel, currentEntryConstrints);
							layout.setConstraints(newEntry.bodyPanel, newEntryConstrints);
							invalidate();
							validate();
						}
					});
				} catch (Exception e) {}
			}
			
			animating = false;
			// currentEntry changes only after the last step, so the runnable above keeps
			// addressing the old body throughout the animation.
			currentEntry = newEntry;
		}
	}
}
