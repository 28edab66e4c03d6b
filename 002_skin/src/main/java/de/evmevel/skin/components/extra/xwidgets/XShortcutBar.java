package de.evmevel.skin.components.extra.xwidgets;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class XShortcutBar extends JPanel {

	public final static String SELECTED_TAB_INDEX = "selectedTabIndex";

	private static long tabCounter = 0;

	// styling props within render context
	private Color mouseOverColorOverlay, selectionColorOverlay, headerBgColor1, headerBgColor2, headerFgColor,
			buttonBgColor1, buttonBgColor2, buttonFgColor;
	private Cursor buttonCursor;

	private int headerHeight, buttonHeight;
	private int iconSizeBig, iconSizeSmall;
	private Font headerFont, buttonFont;
	private Dimension headerSize, buttonSize, buttonSizeSmall, zeroSize;

	// basic components
	private CardLayout tabsLayout;
	private JPanel tabsPanel, buttonsPanel;
	private ButtonList buttonsList;
	private BottomPanel bottomPanel;
	private JSplitPane splitter;

	// actual content ref list
	private Vector<TabEntry> tabs = new Vector<TabEntry>();
	private HashMap<Component, TabEntry> bodyToTab = new HashMap<Component, TabEntry>();

	// internal state
	private int visibleTabs = 0;
	private int selectedTab = -1;
	private TabButton selectedButton = null;
	private TabButtonSmall selectedButtonSmall = null;

	/**
	 * Creates a shortcutbar with styling based on the active LookAndFeel. Tabs can
	 * be added like in a JTabbedPane.
	 */
	public XShortcutBar() {
		super(new BorderLayout());
		initDefaultStyles();

		zeroSize = new Dimension(0,0);
		tabsLayout = new CardLayout();
		tabsPanel = new JPanel(tabsLayout);
		tabsPanel.setMinimumSize(headerSize);
		tabsPanel.setPreferredSize(headerSize);

		buttonsPanel = new JPanel(new BorderLayout());
		buttonsList = new ButtonList();

		bottomPanel = new BottomPanel();
		bottomPanel.setMinimumSize(buttonSize);
		bottomPanel.setPreferredSize(buttonSize);
		bottomPanel.setMaximumSize(buttonSize);

		buttonsPanel.add(buttonsList, BorderLayout.CENTER);
		buttonsPanel.add(bottomPanel, BorderLayout.SOUTH);

		splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, tabsPanel, buttonsPanel);
		splitter.setResizeWeight(1);

		((BasicSplitPaneUI) splitter.getUI()).getDivider().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// snap the divider to the row of visible tab buttons
				fixDividerLocation();
			}
		});

		super.add(splitter, BorderLayout.CENTER);
		validate();
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		setTopBottomSizes(h);
	}

	private void setTopBottomSizes(int h) {
		// compute size of top category panel in container depending on height of all
		// tab buttons
		h -= (tabs.size() + 1) * buttonHeight + splitter.getDividerSize();
		try {
			// subtract the split pane's border insets; the border may be missing
			{
				// A split pane without a border makes this call throw, so the catch below leaves h
				// without the inset subtraction.
				Insets in = splitter.getBorder().getBorderInsets(splitter);
				h -= (in.top + in.bottom);
			}
		} catch (Exception e) {
		}

		Dimension d = new Dimension(0, h);
		tabsPanel.setMinimumSize(d);
		tabsPanel.setPreferredSize(d);
	}

	private void initDefaultStyles() {
		// read default styles from the active LookAndFeel for some components
		headerBgColor2 = UIManager.getColor("InternalFrame.activeTitleBackground");
		if (headerBgColor2 == null) {
			headerBgColor2 = UIManager.getColor("Table.selectionBackground");
			if (headerBgColor2 == null) {
				headerBgColor2 = UIManager.getColor("Table[Enabled+Selected].textBackground");
				if (headerBgColor2 == null) {
					headerBgColor2 = Color.GRAY;
				}
			}
		}

		// derive the lighter top color from headerBgColor2
		headerBgColor1 = headerBgColor2;
		// Two brighter() steps give the top of the gradient from the bottom color.
		for (int i = 0; i < 2; i++)
			headerBgColor1 = headerBgColor1.brighter();

		headerFgColor = UIManager.getColor("InternalFrame.activeTitleForeground");
		if (headerFgColor == null) {
			headerFgColor = UIManager.getColor("Table.selectionForeground");
			if (headerFgColor == null) {
				headerFgColor = UIManager.getColor("Table[Enabled+Selected].textForeground");
				if (headerFgColor == null) {
					headerFgColor = getForeground();
				}
			}
		}

		buttonBgColor1 = headerBgColor1;
		buttonBgColor2 = headerBgColor2;
		buttonFgColor = headerFgColor;

		mouseOverColorOverlay = new Color(255, 255, 255, 120);

		Color c = UIManager.getColor("Table.selectionBackground");
		if (c == null) {
			c = UIManager.getColor("Table[Enabled+Selected].textBackground");
		}
		if (c == null) {
			c = Color.GRAY;
		}
		// Alpha 255 makes the default selection overlay fully cover the button gradient.
		selectionColorOverlay = new Color(c.getRed(), c.getGreen(), c.getBlue(), 255);

		// use default font from a JLabel
		headerFont = new JLabel().getFont().deriveFont(Font.BOLD);
		buttonFont = headerFont;

		headerHeight = 32;
		buttonHeight = 32;

		iconSizeBig = 24; // icons of other sizes are scaled
		iconSizeSmall = 16;

		headerSize = new Dimension(0, headerHeight);
		buttonSize = new Dimension(0, buttonHeight);
		buttonSizeSmall = new Dimension(20, buttonHeight);

		buttonCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	}

	private ImageIcon getResizedIcon(ImageIcon source, int subIconWidth, int subIconHeight) {
		// A null source stays null, and a failed scale also returns null, so callers must allow
		// tabs without icons.
		if (source == null) {
			return null;
		}
		// Icons already at the target size are returned unchanged, without copying.
		if (source.getIconWidth() == subIconWidth && source.getIconHeight() == subIconHeight) {
			return source;
		} else {
			try {
				BufferedImage sub = new BufferedImage(subIconWidth, subIconHeight, BufferedImage.TYPE_4BYTE_ABGR);
				Graphics2D g2d = (Graphics2D) sub.getGraphics();
				g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

				g2d.drawImage(source.getImage(), 0, 0, subIconWidth, subIconHeight, source.getImageObserver());
				return new ImageIcon(sub);
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Adds a new tab.
	 * 
	 * @param label       the label of the tab
	 * @param icon        the icon of the tab
	 * @param tooltip     the tooltip text to be shown when the mouse is over the
	 *                    tab
	 * @param content     the component to show, when the tabs activated
	 */
	public void addTab(String label, Icon icon, String tooltip, Component content) {
		// Only ImageIcon sources can be scaled; any other Icon type gives the tab no icon at all.
		ImageIcon bigIcon = (icon != null && icon instanceof ImageIcon) ? (ImageIcon) icon : null;
		// The small icon is derived before bigIcon is replaced, so both are scaled from the
		// original image.
		ImageIcon smallIcon = getResizedIcon(bigIcon, iconSizeSmall, iconSizeSmall);
		bigIcon = getResizedIcon(bigIcon, iconSizeBig, iconSizeBig);

		TabPanel tabC = new TabPanel(label, bigIcon, content);
		TabButton tabB = new TabButton(label, bigIcon, tooltip);
		TabButtonSmall tabBs = new TabButtonSmall(label, smallIcon, tooltip);
		TabMenuItem tabMi = new TabMenuItem(label, smallIcon);
		TabEntry entry = new TabEntry(tabC, tabB, tabBs, tabMi);

		// some pointers to the tab ...
		tabs.add(entry);
		// Content lookup is by the component itself; adding the same component twice points it at
		// the later tab.
		bodyToTab.put(content, entry);

		tabsPanel.add(tabC, tabC.getKey());
		buttonsList.relayout();
		bottomPanel.relayout();

		// Only the first tab added gets selected; later additions keep the current selection.
		if (selectedTab == -1) {
			// auto-select first available tab
			selectedTab = 0;
			selectedButton = tabB;
			selectedButtonSmall = tabBs;
		}

		// Recomputed from the current height because each new tab takes another row out of the
		// content area.
		setTopBottomSizes(getHeight());
		validate();
	}

	/**
	 * Not implemented yet; does nothing.
	 * 
	 * @param index the tab index
	 * @param flag  whether or not this tab should be enabled
	 */
	public void setEnabledAt(int index, boolean flag) {
		// TODO: Implement
	}

	/**
	 * Not implemented yet; does nothing.
	 * 
	 * @param index the index of the tab to be removed
	 */
	public void removeTabAt(int index) {
		// TODO: Implement
	}

	/**
	 * Not implemented yet; does nothing.
	 * 
	 * @param title     the title to be displayed in this tab
	 * @param icon      the icon to be displayed in this tab
	 * @param component the component to be displayed when this tab is clicked
	 * @param tip       the tooltip to be displayed for this tab
	 * @param index     the position to insert this new tab
	 */
	public void insertTab(String title, Icon icon, JComponent component, String tip, int index) {
		// TODO: Implement
	}

	/**
	 * Sets the title at <code>index</code> to <code>title</code>. Indices out of
	 * range are ignored.
	 * 
	 * @param index the tab index where the title should be set
	 * @param title the title to be displayed in the tab
	 */
	public void setTitleAt(int index, String title) {
		if (index >= 0 && index < tabs.size()) {
			TabEntry entry = tabs.elementAt(index);
			entry.tab.setLabel(title);
			entry.button.setLabel(title);
			entry.buttonSmall.setLabel(title);
			entry.menuItem.setText(title);
		}
	}

	/**
	 * Sets the icon at <code>index</code> to <code>icon</code> which can be
	 * <code>null</code>. Indices out of range are ignored.
	 * 
	 * @param index the tab index where the icon should be set
	 * @param icon  the icon to be displayed in the tab
	 */
	public void setIconAt(int index, Icon icon) {
		if (index >= 0 && index < tabs.size()) {
			TabEntry entry = tabs.elementAt(index);
			entry.tab.setIcon(icon);
			entry.button.setIcon(icon);
			entry.buttonSmall.setIcon(icon);
			entry.menuItem.setIcon(icon);
		}
	}

	/**
	 * Sets the tooltip text at <code>index</code> to <code>toolTipText</code> which
	 * can be <code>null</code>. Indices out of range are ignored.
	 * 
	 * @param index       the tab index where the tooltip text should be set
	 * @param toolTipText the tooltip text to be displayed for the tab
	 */
	public void setToolTipTextAt(int index, String toolTipText) {
		if (index >= 0 && index < tabs.size()) {
			TabEntry entry = tabs.elementAt(index);
			entry.button.setToolTip(toolTipText);
			entry.buttonSmall.setToolTip(toolTipText);
		}
	}

	/**
	 * Returns the index of the tab with the specified <code>component</code>.
	 * Returns -1 if there is no tab for this <code>component</code>.
	 * 
	 * @param component the component for the tab
	 * @return the first tab which matches this component, or -1 if there is no tab
	 *         for this component
	 */
	public int indexOfTab(JComponent component) {
		if (bodyToTab.containsKey(component)) {
			TabEntry entry = bodyToTab.get(component);
			return tabs.indexOf(entry);
		} else {
			return -1;
		}
	}

	private void showTab(int index) {
		if (index < 0 || index >= tabs.size()) {
			return;
		}

		// Listeners receive the old index, which is -1 if nothing was selected before.
		int oldIndex = selectedTab;

		TabEntry entry = tabs.get(index);
		tabsLayout.show(tabsPanel, entry.tab.getKey());

		selectedTab = index;
		selectedButton = entry.button;
		selectedButtonSmall = entry.buttonSmall;

		buttonsPanel.repaint();

		// notify observers
		fireSelectedIndexChanged(oldIndex);
	}

	/**
	 * Sets the currently selected tab.
	 * 
	 * @param index
	 */
	public void setSelectedIndex(int index) {
		showTab(index);
	}

	/**
	 * Returns the currently selected tab.
	 * 
	 * @return the currently selected tab.
	 */
	public int getSelectedIndex() {
		return selectedTab;
	}

	/**
	 * Notifies observers, that the active tab has changed.
	 * @param oldIndex
	 */
	public void fireSelectedIndexChanged(int oldIndex) {
		// No event fires when the old and new index are equal, since the property change is only
		// sent on a real change.
		firePropertyChange(SELECTED_TAB_INDEX, oldIndex, selectedTab);
	}

	/**
	 * Sets the number of visible tabs buttons (top category panel).
	 * @param newVisibleCount
	 */
	public void setVisibleCount(final int newVisibleCount) {
		// The count is applied on the event thread after pending layout work, so the divider is
		// fixed against the current height.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				applyNewVisibleCount(newVisibleCount);
				fixDividerLocation();
			}
		});
	}

	private void applyNewVisibleCount(int newVisibleCount) {
		// Counts above the number of tabs, negative counts and the unchanged count are ignored, so
		// an out-of-range resize leaves the buttons as they are.
		if (newVisibleCount < 0 || newVisibleCount > tabs.size() || visibleTabs == newVisibleCount) {
			return;
		}

		visibleTabs = newVisibleCount;

		// change visibility of all tab buttons
		for (int i = 0; i < tabs.size(); i++)
			tabs.elementAt(i).button.setVisible(i < visibleTabs);

		bottomPanel.relayout();
		buttonsPanel.repaint();
	}

	private void fixDividerLocation() {
		// One row per visible big button plus one for the bottom panel. Example: 2 visible tabs at
		// 32px give 96px below the divider.
		int ncnt = (visibleTabs + 1) * buttonHeight;

		// visibleTabs + 1: one extra row for the bottom panel with the small buttons
		int wanted = (getHeight() - ncnt - splitter.getDividerSize());
		try {
			// subtract the split pane's top border inset; the border may be missing
			{
				Insets in = splitter.getBorder().getBorderInsets(splitter);
				// Only the top inset is taken here, while setTopBottomSizes takes both top and
				// bottom.
				wanted -= in.top;
			}
		} catch (Exception e) {
		}

		// Only set the location when it differs, so a divider already in place is not moved again.
		if (splitter.getDividerLocation() != wanted) {
			splitter.setDividerLocation(wanted);
		}
	}

	/**
	 * Sets the color of the button overlay when the mouse enters the button.
	 * 
	 * @param newColor
	 * @param alpha    May be between 0 (== same as disabling the color) and 255 (==
	 *                 solid color).
	 */
	public void setMouseOverColor(Color newColor, int alpha) {
		// Alpha above 255 is clamped; zero or less turns into a fully transparent overlay.
		if (alpha > 255)
			alpha = 255;
		if (alpha <= 0)
			newColor = null;

		if (newColor == null) {
			mouseOverColorOverlay = new Color(0, 0, 0, 0);
		} else {
			mouseOverColorOverlay = new Color(newColor.getRed(), newColor.getGreen(), newColor.getBlue(), alpha);
		}

		repaint();
	}

	/**
	 * Sets the color of the selected button overlay.
	 * 
	 * @param newColor
	 * @param alpha    May be between 0 (== same as disabling the color) and 255 (==
	 *                 solid color).
	 */
	public void setSelectionColor(Color newColor, int alpha) {
		if (alpha > 255)
			alpha = 255;
		if (alpha <= 0)
			newColor = null;

		if (newColor == null) {
			selectionColorOverlay = new Color(0, 0, 0, 0);
		} else {
			selectionColorOverlay = new Color(newColor.getRed(), newColor.getGreen(), newColor.getBlue(), alpha);
		}

		repaint();
	}

	/**
	 * Sets the background and foreground colors of the top category headers.
	 * 
	 * @param bgColor1 Color at the top of the header.
	 * @param bgColor2 Color at the bottom of the header.
	 * @param fgColor  The text color.
	 */
	public void setHeaderColors(Color bgColor1, Color bgColor2, Color fgColor) {
		// A single color given is expanded into a gradient: a missing top is two steps brighter, a
		// missing bottom two steps darker. With both null, the current colors stay.
		if (bgColor1 == null && bgColor2 != null) {
			bgColor1 = bgColor2;
			for (int i = 0; i < 2; i++)
				bgColor1 = bgColor1.brighter();
		} else if (bgColor2 == null && bgColor1 != null) {
			bgColor2 = bgColor1;
			for (int i = 0; i < 2; i++)
				bgColor2 = bgColor2.darker();
		}

		if (bgColor1 != null && bgColor2 != null) {
			headerBgColor1 = bgColor1;
			headerBgColor2 = bgColor2;
		}

		if (fgColor != null) {
			headerFgColor = fgColor;
		}

		for (int i = 0; i < tabs.size(); i++)
			tabs.elementAt(i).tab.setColors(headerBgColor1, headerBgColor2, headerFgColor);

		repaint();
	}

	/**
	 * Sets the background and foreground colors of the top category buttons.
	 * 
	 * @param bgColor1 Color at the top of the headers.
	 * @param bgColor2 Color at the bottom of the headers.
	 * @param fgColor  The text color.
	 */
	public void setButtonColors(Color bgColor1, Color bgColor2, Color fgColor) {
		if (bgColor1 == null && bgColor2 != null) {
			bgColor1 = bgColor2;
			for (int i = 0; i < 2; i++)
				bgColor1 = bgColor1.brighter();
		} else if (bgColor2 == null && bgColor1 != null) {
			bgColor2 = bgColor1;
			for (int i = 0; i < 2; i++)
				bgColor2 = bgColor2.darker();
		}

		if (bgColor1 != null && bgColor2 != null) {
			buttonBgColor1 = bgColor1;
			buttonBgColor2 = bgColor2;

			// also set the list color (the area of the buttons list not covered by the
			// buttons itself)
			buttonsList.setBackground(buttonBgColor1);
		}

		if (fgColor != null) {
			buttonFgColor = fgColor;
		}

		for (int i = 0; i < tabs.size(); i++)
			tabs.elementAt(i).button.setColors(buttonBgColor1, buttonBgColor2, buttonFgColor);

		bottomPanel.setColors(buttonBgColor1, buttonBgColor2);
		repaint();
	}

	/**
	 * Sets the header font.
	 * @param newFont
	 */
	public void setHeaderFont(Font newFont) {
		if (newFont != null) {
			headerFont = newFont;
			for (int i = 0; i < tabs.size(); i++)
				tabs.elementAt(i).tab.setLabelFont(headerFont);

			repaint();
		}
	}

	/**
	 * Sets the font of the top category buttons.
	 * @param newFont
	 */
	public void setButtonFont(Font newFont) {
		if (newFont != null) {
			buttonFont = newFont;
			for (int i = 0; i < tabs.size(); i++)
				tabs.elementAt(i).button.setButtonFont(buttonFont);

			repaint();
		}
	}

	private class TabEntry {
		private TabPanel tab;
		private TabButton button;
		private TabButtonSmall buttonSmall;
		private TabMenuItem menuItem;

		public TabEntry(TabPanel tab, TabButton button, TabButtonSmall buttonSmall, TabMenuItem menuItem) {
			this.tab = tab;
			this.button = button;
			this.buttonSmall = buttonSmall;
			this.menuItem = menuItem;
		}
	}

	private class ButtonList extends JPanel {
		private JPanel internalPanel;
		private JPanel fillPanel;
		private boolean firstCall = true;

		public ButtonList() {
			super(null);
			setBackground(buttonBgColor1);

			internalPanel = new JPanel(new GridBagLayout());
			internalPanel.setOpaque(false);

			fillPanel = new JPanel(null);
			fillPanel.setMinimumSize(zeroSize);
			fillPanel.setMaximumSize(zeroSize);
			fillPanel.setPreferredSize(zeroSize);
			fillPanel.setOpaque(false);
			GridBagConstraints gbcA = new GridBagConstraints();
			gbcA.gridx = 0;
			gbcA.gridy = 0;
			gbcA.weightx = 1;
			gbcA.weighty = 1;
			gbcA.fill = GridBagConstraints.BOTH;
			internalPanel.add(fillPanel, gbcA);

			internalPanel.setLocation(0,0);
			add(internalPanel);
			recalculateSize(getWidth());

			addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					// recalculate number of visible tabs
					int cnt = Math.round((float) getHeight() / buttonHeight);
					applyNewVisibleCount(cnt);
				}
			});
		}

		@Override
		public void setBounds(int x, int y, int w, int h) {
			// Sizes are recomputed before the bounds change so the internal panel already has the
			// new width when laid out.
			recalculateSize(w);
			super.setBounds(x, y, w, h);
		}

		private void recalculateSize(int width) {
			int visibleCnt = visibleTabs;

			setMinimumSize(zeroSize);
			// The preferred height covers only the visible buttons; the internal panel below is
			// sized for all of them and is clipped by this panel.
			setPreferredSize(new Dimension(0, visibleCnt * buttonHeight));

			// internal panel must be big enough to hold all tab buttons
			Dimension dim = new Dimension(width, tabs.size() * buttonHeight);
			internalPanel.setSize(dim);
		}

		public void relayout() {
			// Every tab button is re-added in tab order, so grid rows always match tab indices.
			internalPanel.removeAll();

			for (int i = 0; i < tabs.size(); i++) {
				TabEntry entry = tabs.elementAt(i);

				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = i;
				gbc.fill = GridBagConstraints.BOTH;
				internalPanel.add(entry.button, gbc);
			}

			// The filler row takes all spare height (weighty 1), keeping the buttons packed at the
			// top.
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = tabs.size();
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.fill = GridBagConstraints.BOTH;
			internalPanel.add(fillPanel, gbc);

			recalculateSize(getWidth());
			internalPanel.validate();
		}
	}

	private class TabPanel extends JPanel {
		private VerticalGradientPanel headerPanel;
		private JLabel headerLabel;
		private JPanel bodyPanel;
		private String tabKey;

		public TabPanel(String label, Icon icon, Component content) {
			super(new BorderLayout());

			// The counter is static and only grows, so card keys stay distinct across all bars in
			// the program.
			tabKey = "TAB_" + (++tabCounter);

			headerPanel = new VerticalGradientPanel();
			headerPanel.setGradientColors(headerBgColor1, headerBgColor2);
			headerPanel.setMinimumSize(headerSize);
			headerPanel.setPreferredSize(headerSize);

			headerLabel = new JLabel(label);
			headerLabel.setFont(headerFont);
			headerLabel.setForeground(headerFgColor);
			headerLabel.setIcon(icon);
			headerLabel.setBorder(new EmptyBorder(2, 2, 2, 2));

			headerPanel.add(headerLabel, BorderLayout.CENTER);

			bodyPanel = new JPanel(new BorderLayout());
			bodyPanel.add(content, BorderLayout.CENTER);

			add(headerPanel, BorderLayout.NORTH);
			add(bodyPanel, BorderLayout.CENTER);
		}

		public void setLabelFont(Font font) {
			headerLabel.setFont(font);
		}

		public void setColors(Color bgColor1, Color bgColor2, Color fgColor) {
			headerPanel.setGradientColors(bgColor1, bgColor2);
			headerLabel.setForeground(fgColor);
		}

		public void setIcon(Icon icon) {
			headerLabel.setIcon(icon);
		}

		public void setLabel(String newTitle) {
			headerLabel.setText(newTitle);
		}

		public String getKey() {
			return tabKey;
		}
	}

	private class TabButton extends JPanel {
		private VerticalGradientPanel buttonPanel;
		private JLabel buttonLabel;
		private boolean mouseOver = false;

		public TabButton(String label, Icon icon, String toolTip) {
			super(new BorderLayout());
			setCursor(buttonCursor);
			setOpaque(false);

			buttonPanel = new VerticalGradientPanel();
			buttonPanel.setGradientColors(buttonBgColor1, buttonBgColor2);
			buttonPanel.setMinimumSize(buttonSize);
			buttonPanel.setPreferredSize(buttonSize);

			buttonLabel = new JLabel(label);
			buttonLabel.setFont(buttonFont);
			buttonLabel.setForeground(buttonFgColor);
			buttonLabel.setIcon(icon);
			setToolTip(toolTip);
			buttonLabel.setBorder(new EmptyBorder(2, 2, 2, 2));

			buttonPanel.add(buttonLabel, BorderLayout.CENTER);
			add(buttonPanel, BorderLayout.CENTER);
			validate();

			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent arg0) {
					mouseOver = true;
					repaint();
				}

				@Override
				public void mouseExited(MouseEvent arg0) {
					mouseOver = false;
					repaint();
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e)) {
						// determine index of the selected tab + fire event
						for (int i = 0; i < tabs.size(); i++) {
							TabEntry entry = tabs.elementAt(i);
							if (entry.button == TabButton.this) {
								showTab(i);
								return;
							}
						}
					}
				}
			});
		}

		public void setButtonFont(Font font) {
			buttonLabel.setFont(font);
		}

		public void setColors(Color bgColor1, Color bgColor2, Color fgColor) {
			buttonPanel.setGradientColors(bgColor1, bgColor2);
			buttonLabel.setForeground(fgColor);
		}

		public void setIcon(Icon icon) {
			buttonLabel.setIcon(icon);
		}

		public void setLabel(String newTitle) {
			buttonLabel.setText(newTitle);
		}

		public void setToolTip(String newTitle) {
			if (newTitle != null && newTitle.length() > 0) {
				buttonLabel.setToolTipText(newTitle);
			} else {
				buttonLabel.setToolTipText(null);
			}
		}

		@Override
		public void paint(Graphics g) {
			// The blend is cleared each paint so an old selection or hover tint does not stay on
			// the button.
			buttonPanel.setBlendColor(null);

			// Selection wins over hover, so a selected button never shows the hover tint.
			if (selectedButton == this) {
				buttonPanel.setBlendColor(selectionColorOverlay);
			} else if (mouseOver) {
				buttonPanel.setBlendColor(mouseOverColorOverlay);
			}
			super.paint(g);
		}
	}

	private class TabButtonSmall extends JPanel {
		private JLabel buttonLabel;
		private String title;
		private String toolTip;
		private boolean mouseOver = false;

		public TabButtonSmall(String label, Icon icon, String toolTip) {
			super(new BorderLayout());
			setCursor(buttonCursor);
			setOpaque(false);

			setMinimumSize(buttonSizeSmall);
			setPreferredSize(buttonSizeSmall);
			setMaximumSize(buttonSizeSmall);

			buttonLabel = new JLabel("");
			setLabel(label);
			setToolTip(toolTip);
			applyToolTip();
			buttonLabel.setOpaque(false);
			buttonLabel.setBorder(new EmptyBorder(2, 2, 2, 2));
			buttonLabel.setIcon(icon);

			add(buttonLabel, BorderLayout.CENTER);
			validate();

			buttonLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent arg0) {
					mouseOver = true;
					bottomPanel.repaint();
				}

				@Override
				public void mouseExited(MouseEvent arg0) {
					mouseOver = false;
					bottomPanel.repaint();
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e)) {
						// determine index of the selected tab + fire event
						for (int i = 0; i < tabs.size(); i++) {
							TabEntry entry = tabs.elementAt(i);
							if (entry.buttonSmall == TabButtonSmall.this) {
								showTab(i);
								return;
							}
						}
					}
				}
			});
		}

		public void setIcon(Icon icon) {
			buttonLabel.setIcon(icon);
		}

		public void setLabel(String newTitle) {
			title = newTitle;
			applyToolTip();
		}
		
		public void setToolTip(String newTitle) {
			if (newTitle != null && newTitle.length() > 0) {
				toolTip = newTitle;
			} else {
				toolTip = "";
			}
			applyToolTip();
		}

		private void applyToolTip() {
			// The small buttons show no text, so the title goes in the tooltip, followed by the
			// description if there is one.
			String tip = title;
			if (toolTip != null && toolTip.length() > 0) {
				tip += " - " + toolTip;
			}
			buttonLabel.setToolTipText(tip);
		}

		@Override
		public void paint(Graphics g) {
			if (selectedButtonSmall == this) {
				g.setColor(selectionColorOverlay);
				g.fillRect(0, 0, getWidth(), getHeight());
			} else if (mouseOver) {
				g.setColor(mouseOverColorOverlay);
				g.fillRect(0, 0, getWidth(), getHeight());
			}
			super.paint(g);

			// if no icon is available, render a placeholder
			if (buttonLabel.getIcon() == null) {
				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(5, 5, buttonSizeSmall.width - 10, buttonSizeSmall.height - 10 - 2);
			}
		}
	}

	/**
	 * The check mark is set again before each popup opens, marking only the selected tab.
	 */
	private class TabMenuItem extends JCheckBoxMenuItem implements ActionListener {
		public TabMenuItem(String label, Icon icon) {
			super(label, icon);
			addActionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// determine index of the selected tab + fire event
			for (int i = 0; i < tabs.size(); i++) {
				TabEntry entry = tabs.elementAt(i);
				if (entry.menuItem == this) {
					showTab(i);
					return;
				}
			}
		}
	}

	private class BottomPanel extends JPanel implements PopupMenuListener {
		private VerticalGradientPanel bgPanel;
		private JPanel smallButtonsPanel;
		private JComponent extMenuButton;
		private JPopupMenu extMenuPopup;

		public BottomPanel() {
			super(new BorderLayout());

			bgPanel = new VerticalGradientPanel();
			bgPanel.setGradientColors(buttonBgColor1, buttonBgColor2);
			bgPanel.setMinimumSize(buttonSize);
			bgPanel.setPreferredSize(buttonSize);
			add(bgPanel, BorderLayout.CENTER);

			smallButtonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			smallButtonsPanel.setOpaque(false);
			bgPanel.add(smallButtonsPanel, BorderLayout.CENTER);

			extMenuButton = new ExtMenuButton();
			extMenuButton.setVisible(false);
			bgPanel.add(extMenuButton, BorderLayout.EAST);

			addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					relayout();
				}
			});
		}

		public void setColors(Color bgColor1, Color bgColor2) {
			// The arguments are not used; the panel takes the bar's current button colors, which
			// setButtonColors sets before calling this.
			bgPanel.setGradientColors(buttonBgColor1, buttonBgColor2);
		}

		public void relayout() {
			// One small-button width is kept free for the overflow menu button.
			int availW = getWidth() - buttonSizeSmall.width;
			int totalW = 0;

			smallButtonsPanel.removeAll();

			// The popup is rebuilt on every relayout and the menu button shown only if something
			// overflows.
			extMenuPopup = null;
			extMenuButton.setVisible(false);

			// Only tabs hidden from the big button list get a small button or a menu entry.
			for (int i = visibleTabs; i < tabs.size(); i++) {
				TabEntry entry = tabs.elementAt(i);
				totalW += buttonSizeSmall.width;

				// Small buttons are added while they fit; example: 200px width leaves 180px, so 9
				// buttons of 20px fit and a tenth goes to the popup.
				if (totalW <= availW) {
					smallButtonsPanel.add(entry.buttonSmall);
				}
				// all other entries go into the menu
				else {
					if (extMenuPopup == null) {
						extMenuPopup = new JPopupMenu();
						extMenuPopup.addPopupMenuListener(this);
						extMenuButton.setVisible(true);
					}
					extMenuPopup.add(entry.menuItem);
				}
			}

			validate();
			repaint();
		}

		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			// update checkboxes
			for (int i = 0; i < tabs.size(); i++)
				tabs.elementAt(i).menuItem.setSelected(selectedTab == i);
		}

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent e) {
		}

		private class ExtMenuButton extends JPanel {
			private boolean mouseOver = false;

			public ExtMenuButton() {
				super(null);

				setMinimumSize(buttonSizeSmall);
				setPreferredSize(buttonSizeSmall);
				setSize(buttonSizeSmall);

				setCursor(buttonCursor);

				addMouseListener(new MouseAdapter() {
					@Override
					public void mouseEntered(MouseEvent arg0) {
						mouseOver = true;
						bottomPanel.repaint();
					}

					@Override
					public void mouseExited(MouseEvent arg0) {
						mouseOver = false;
						bottomPanel.repaint();
					}

					@Override
					public void mouseReleased(MouseEvent e) {
						if (SwingUtilities.isLeftMouseButton(e) && extMenuPopup != null) {
							// Opens to the right of the button, shifted up so the popup's bottom
							// sits near the button's vertical middle.
							extMenuPopup.show(ExtMenuButton.this, getWidth(),
									getHeight() / 2 - extMenuPopup.getPreferredSize().height + 1);
						}
					}
				});
			}

			private void paintArrow(Graphics2D g2d, int x, int y, int shift) {
				g2d.drawLine(x + shift, y, x + shift + 3, y + 3);
				g2d.drawLine(x + shift, y + 6, x + shift + 3, y + 3);
			}

			@Override
			public void paint(Graphics g) {
				Graphics2D g2d = (Graphics2D) g;

				// 7 is the drawn arrow size: each arrow spans 4px horizontally and 6px vertically,
				// the second starts 4px later.
				int ax = (getWidth() - 7) / 2;
				int ay = (getHeight() - 7) / 2;

				g2d.setColor(buttonFgColor);
				// each arrow is 2px thick
				paintArrow(g2d, ax, ay, 0);
				paintArrow(g2d, ax, ay, 1);
				paintArrow(g2d, ax, ay, 4);
				paintArrow(g2d, ax, ay, 5);

				// The overlay is painted after the arrows, so hover tints them as well.
				if (mouseOver) {
					g2d.setColor(mouseOverColorOverlay);
					g2d.fillRect(0, 0, getWidth(), getHeight());
				}
			}
		}
	}

	private class VerticalGradientPanel extends JPanel {
		private Color color1, color2;
		private Color blendColor = null;

		public VerticalGradientPanel() {
			this(new BorderLayout());
			// The 1px bottom inset makes room for the gray separator line drawn in paint.
			setBorder(new EmptyBorder(0, 0, 1, 0));
		}

		public VerticalGradientPanel(LayoutManager layout) {
			super(layout);
			// Calls super directly because the override below ignores all opacity changes.
			super.setOpaque(false);
		}

		public void setBlendColor(Color c) {
			blendColor = c;
		}

		@Override
		public void setOpaque(boolean bool) {
			// opacity stays fixed to non-opaque
		}

		public void setGradientColors(Color color1, Color color2) {
			this.color1 = color1;
			this.color2 = color2;
			repaint();
		}

		@Override
		public void paint(Graphics g) {
			Graphics2D g2d = (Graphics2D) g;
			// The gradient runs from color1 at the top to color2 at the bottom of the current
			// height.
			g2d.setPaint(new GradientPaint(0, 0, color1, 0, getHeight(), color2));
			g2d.fillRect(0, 0, getWidth(), getHeight());

			if (blendColor != null) {
				g2d.setColor(blendColor);
				g2d.fillRect(0, 0, getWidth(), getHeight());
			}

			// Children are painted over the gradient and overlay, and the separator line goes on
			// last.
			super.paint(g);
			g2d.setColor(Color.GRAY);
			g2d.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1);
		}
	}
}
