package de.evmevel.skin.components.container;

import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.event.IMutableListener;
import de.evmevel.skin.components.event.MutableEvent;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.fieldlevel.IFieldLevelWidget;
import de.evmevel.skin.components.helper.Helper;
import de.evmevel.skin.interfaces.ITabbedPane;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * A tabbedpane with support for dynamic insertion and removal of PTabFrame children
 * and optionally closable tabs.<br>
 * <br>
 * @see de.evmevel.skin.components.container.PTabFrame<br>
 */
public class PTabbedPane extends JTabbedPane implements IFieldLevelWidget, ITabbedPane {

	private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this, listenerList);

	///////////////////////////////////////////////////////////////////////////////////////////


	/////////////////////// Component Helper /////////////////////////////////////////////////////

	public int getLeft() {
		return wd.getLeft();
	}
	public void setLeft(int left) {
		wd.setLeft(left);
	}
	public int getTop() {
		return wd.getTop();
	}
	public void setTop(int top) {
		wd.setTop(top);
	}
	public int getWidthPixels() {
		return wd.getWidthPixels();
	}
	public void setWidthPixels(int widthPixels) {
		wd.setWidthPixels (widthPixels);
	}
	public int getHeightPixels() {
		return wd.getHeightPixels();
	}
	public void setHeightPixels(int heightPixels) {
		wd.setHeightPixels(heightPixels);
	}
	public boolean isWidgetVisible() {
		return wd.isWidgetVisible();
	}
	public void setWidgetVisible(boolean widgetVisible) {
		wd.setWidgetVisible(widgetVisible);
	}
	public String getDelimiter() {
		return wd.getDelimiter();
	}
	public void setDelimiter(String delimiter) {
		wd.setDelimiter(delimiter);
	}
	public String getLabelText() {
		return wd.getLabelText();
	}
	public void setLabelText(String labelText) {
		wd.setLabelText(labelText);
	}
	public Font getLabelFont() {
		return wd.getLabelFont();
	}
	public void setLabelFont(Font labelFont) {
		wd.setLabelFont(labelFont);
	}
	public Color getLabelForeground() {
		return wd.getLabelForeground();
	}
	public void setLabelForeground(Color labelForeground) {
		wd.setLabelForeground(labelForeground);
	}
	public Color getLabelBackground() {
		return wd.getLabelBackground();
	}
	public void setLabelBackground(Color labelBackground) {
		wd.setLabelBackground(labelBackground);
	}
	public JComponent getJComponent() {
		return wd.getJComponent();
	}
	public JLabel getJLabel() {
		return wd.getJLabel();
	}
	public void toTop() {
		wd.toTop();
	}
	public void updateWidget () { wd.updateWidget(); }

	//////////////// DnD Helper //////////////////////////////////////////////////////////////////////////

	public int getDragActions() {
		return wd.getDragActions();
	}
	public void setDragActions(int dragActions) {
		wd.setDragActions(dragActions);
	}
	public int getDropActions() {
		return wd.getDropActions();
	}
	public void setDropActions(int dropActions) {
		wd.setDropActions(dropActions);
	}
	public boolean isDragSource() {
		return wd.isDragSource();
	}
	public void setDragSource(boolean dragSource) {
		wd.setDragSource(dragSource);
	}
	public boolean isDropTarget() {
		return wd.isDropTarget();
	}
	public void setDropTarget(boolean dropTarget) {
		wd.setDropTarget(dropTarget);
	}
	public int getDropFlavors() {
		return wd.getDropFlavors();
	}
	public void setDropFlavors(int dropFlavors) {
		wd.setDropFlavors(dropFlavors);
	}
	public void putDragData(int columnId, String value) {
		wd.putDragData(columnId, value);
	}
	public void addDnDListener(IDnDListener l) {
		wd.addDnDListener(l);
	}
	public void removeDnDListener(IDnDListener l) {
		wd.removeDnDListener(l);
	}
	public void startDrag() {
		wd.startDrag();
	}

	//////////////////////// Anchor Helper //////////////////////////////////////////////////////////

	public void setAnchors(int anchors) {
		wd.setAnchors(anchors);
	}
	public int getAnchors() {
		return wd.getAnchors();
	}
	public AnchorLayout.AnchorConstraints getAnchorConstraints() {
		return wd.getAnchorConstraints();
	}
	public JPopupMenu getPopupMenu() {
		return wd.getPopupMenu();
	}
	public PopupListener getPopupListener() {
		return wd.getPopupListener();
	}
	public int getTabPosition() {
		return wd.getTabPosition();
	}
	public void setTabPosition(int tabPosition) {
		wd.setTabPosition(tabPosition);
	}

	private static class CloseButtonMouseListener extends MouseAdapter
	{
		public void mouseEntered(MouseEvent e) {
			Component component = e.getComponent();
			if (component instanceof AbstractButton) {
				((AbstractButton)component).setBorderPainted(true);			
			}
		}

		public void mouseExited(MouseEvent e) {
			Component component = e.getComponent();
			if (component instanceof AbstractButton) {
				((AbstractButton)component).setBorderPainted(false);			
			}
		}
	}


	private static Method setTabComponentAtMethod;
	private static Method getTabComponentAtMethod;
	private static Method indexOfTabComponentMethod;

	static {
		try {
			// Looked up by reflection so the class also loads on runtimes whose JTabbedPane lacks
			// tab components; if lookup fails the fields stay null and the a_java5_compatible_
			// helpers fall back to no-op, null or -1.
			setTabComponentAtMethod = JTabbedPane.class.getDeclaredMethod("setTabComponentAt", int.class, Component.class);
			getTabComponentAtMethod = JTabbedPane.class.getDeclaredMethod("getTabComponentAt", int.class);
			indexOfTabComponentMethod = JTabbedPane.class.getDeclaredMethod("indexOfTabComponent", Component.class);
		} catch (Exception e) {
			// tab component methods are not available
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	///                                 Class Helper
	///////////////////////////////////////////////////////////////////////////////////////////

	protected String[] labels;
	private HashMap enabledStates = new HashMap();
	private boolean  tabsClosable = false;
	private boolean  tabCloseAlwaysVisible = true;
	private static MouseListener closeButtonMouseListener = new CloseButtonMouseListener();
	///////////////////////////////////////////////////////////////////////////////////////////
	///                                 Constructor
	///////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructs a new, empty tabbedpane.
	 */
	public PTabbedPane() {
		enableEvents(MouseEvent.MOUSE_EVENT_MASK);
		addChangeListener (new ChangeListener() {
			public void stateChanged (ChangeEvent event) {
				// Only when close buttons are shown for the selected tab alone: hides every other
				// tab's button, then shows the selected one if its frame is closable. Nothing
				// happens when no tab is selected (index -1).
				if (tabsClosable && !tabCloseAlwaysVisible) {
					int selectedIndex = getSelectedIndex();
					if (selectedIndex > -1) {
						// Set all close buttons invisible...
						for (int i=0; i<getTabCount(); i++) {
							if (i!=selectedIndex) {
								// A tab without a ButtonTabComponent gives null or a wrong type
								// here; the resulting exception is swallowed so the loop goes on
								// with the next tab.
								try {
									ButtonTabComponent tabComponent =
										(ButtonTabComponent) a_java5_compatible_getTabComponentAt(i);
									tabComponent.setButtonVisible (false);
								} catch(Exception e){
									// no component was set, nothing to do
								}
							}
						}

						// ... and if the tab is closable, set the corresponding ones visible
						if (((PTabFrame)((JScrollPane)getComponentAt(selectedIndex)).getViewport().getView()).getClosable()) {
							try {
								ButtonTabComponent tabComponent =
									(ButtonTabComponent) a_java5_compatible_getTabComponentAt(selectedIndex);
								tabComponent.setButtonVisible (true);
							} catch(Exception e){
								// no component was set, nothing to do
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Determines whether or not tabs can be closed by the user.
	 * Affects tabs added afterwards.
	 *
	 * @param tabsClosable if <code>true</code>, the <code>PTabFrame</code>
	 * can be closed by the user; otherwise, it cannot
	 */
	public void setTabsClosable(boolean tabsClosable) {
		this.tabsClosable = tabsClosable;
	}

	/**
	 * Determines whether or not tabs can be closed by the user.
	 * @return <code>true</code> if the tabs can be closed by the user;
	 * <code>false</code> otherwise
	 */
	public boolean getTabsClosable() {
		return tabsClosable;
	}

	public void processMouseEvent (MouseEvent event) {
		super.processMouseEvent(event);
	}


	/**
	 * Returns a string of all labels seperated by the delimiter.
	 * @return String
	 */
	public String getLabels() {
		if (labels == null) return null;
		else {
			return Helper.arrayToString (labels, wd.getDelimiter() );
		}
	}

	/**
	 * Sets tab titles from the given string, spearated by the delimiter.
	 * @param labels String
	 */
	public void setLabels (String labels) {
		// The delimiter is escaped with a backslash so a single regex metacharacter such as '|'
		// splits literally; a null labels argument throws here.
		String[] labelsArray = labels.split("\\"+wd.getDelimiter());

		for (int i=0, n=Math.min(getTabCount(), labelsArray.length); i<n; i++) {
			setTitleAt (i, labelsArray[i]);
		}
		// Clears the titles of remaining tabs that have no corresponding part.
		for (int i=Math.min(getTabCount(), labelsArray.length), n=getTabCount(); i<n; i++) {
				setTitleAt (i, "");
		}
	}

	public void setSelectedComponent(Component component) {
		if(component != null) {
			// A PFrame is shown in the tab through its scroll pane, so selection must target that
			// wrapper. A null component is ignored instead of passed on.
			if (component instanceof PFrame) {
				component = ((PFrame)component).getScrollpane();
			}		
			
			super.setSelectedComponent(component);
		}
	}

	/**
	 * Adds a child; a PTabFrame is added as a new tab.
     *
     * @param objectItem child to be added
     */
    public void addChild (Object objectItem) {
        if (objectItem instanceof PTabFrame) addTab ((PTabFrame) objectItem);
        wd.addChild(objectItem);
    }

    /**
     * Adds a PTabFrame to the PTabbedPane
     *
     * @param tabFrame PTabFrame
     */
    private void addTab (PTabFrame tabFrame) {
    	String label="";
        int pane = getTabCount();
    	int ih = getInnerHeight();

    	if (tabFrame.getTabTitle() != null ) {
    		label = tabFrame.getTabTitle();
    	}
    	else {
    		if (labels != null && labels.length > getTabCount()) {
    			label = labels[getTabCount()];
    		}
    	}

        // The tab is added with the frame's own title, which may be null; the fallback computed in
        // label above is not passed on.
        super.addTab (tabFrame.getTabTitle(), tabFrame.getScrollpane());
    	tabFrame.setTabbedPane(this);

    	// ToolTip
    	if (tabFrame.getTabToolTip() != null) {
            // getTabIndex() is taken as 1-based, so 1 is subtracted; this relies on the new tab
            // being last, at index pane.
            super.setToolTipTextAt (tabFrame.getTabIndex()-1,tabFrame.getTabToolTip());
    	}

    	// Icon
    	if (tabFrame.getTabIcon() != null) {
            super.setIconAt (tabFrame.getTabIndex()-1,tabFrame.getTabIcon());
    	}

        // Closable
        if (tabsClosable){
			// Only tabs added while tabsClosable is true get a close-button component; switching
			// it on later does not retrofit existing tabs.
			a_java5_compatible_setTabComponentAt(tabFrame.getTabIndex()-1, new ButtonTabComponent (tabFrame.getClosable()));
        }

        validate();
        // Fired after validate() so listeners see the laid-out inner height; old and new tab
        // counts differ by exactly one.
        firePropertyChange ("tabNumber", pane, pane+1);
		firePropertyChange ("innerHeight", ih, getInnerHeight());
    }

	/**
	 * Removes a child; a PTabFrame is removed from the tabs.
	 * @param objectItem Child to be removed.
	 */
	public void removeChild(Object objectItem) {
		if (objectItem instanceof PTabFrame) removeTab ((PTabFrame)objectItem);
		wd.removeChild(objectItem);
	}


    /**
     * Removes a PTabFrame from the PTabBedPane
     *
     * @param tabFrame PTabFrame
     */
	private void removeTab(PTabFrame tabFrame) {
        int ih = getInnerHeight();
        int pane = getTabCount();
        int selectedIndex = getSelectedIndex(); //to determine whether the selection was changed because of the removed tab

        // Unlinked before removal, so the frame no longer refers to this pane even when it was not
        // found among the tabs.
        tabFrame.setTabbedPane(null); //unlink tab from tabbedpane
		int index=indexOfComponent (tabFrame.getScrollpane());
        if (index > -1) {
        	removeTabAt (index);
            firePropertyChange ("tabNumber", pane, pane-1);
        }
        firePropertyChange ("innerHeight", ih, getInnerHeight());

        //if selection changed because of the removed tab, fire a state changed
		//if the index>0, because else the change is already fired
        if (index>0 && selectedIndex == getSelectedIndex()){
			fireStateChanged();
        }
	}

	/**
	 * Sets the title at <code>index</code> to <code>title</code> which can be <code>null</code>.
	 *
	 * @see #getTitleAt
	 * @param index   the tab index where the title should be set
	 * @param title   the title to be displayed in the tab
	 * @exception     IndexOutOfBoundsException
	 *                if index is out of range
	 */
	public void setTitleAt(int index, String title) {
		super.setTitleAt(index, title);
		if (tabsClosable){
			// close-button is dependent on the label size -> invalidate
			Component tabComponent =
				a_java5_compatible_getTabComponentAt(index);
			if (tabComponent != null) {
				tabComponent.invalidate();
			}
		}
	}

	/**
	 * getSelectedIndex is 0-based, getSelectedIndex1 is 1-based
	 * @return int
	 */
	public int getSelectedIndex1 () {
		return getSelectedIndex() + 1;
	}

	/**
	 * setSelectedIndex is 0-based, setSelectedIndex1 is 1-based
	 * @param index int
	 */
	public void setSelectedIndex1 (int index) {
		setSelectedIndex (index -1);
	}

	/**
	 * setTitleAt is 0-based, setTitleAt1 is 1-based
     * @param index int
	 * @param title String
	 */
	public void setTitleAt1 (int index, String title) {
		// Index is 1-based: 1 selects tab 0. Writes go to the PTabFrame, which is assumed to
		// update the tab itself.
		JScrollPane jScrollPane = ((JScrollPane)getComponentAt (index -1));
		if (jScrollPane != null)
			((PTabFrame)jScrollPane.getViewport().getView()).setTabTitle (title);
	}

	/**
	 * setTooltipTextAt is 0-based, setTooltipTextAt1 is 1-based
	 * @param index int
	 * @param text String
	 */
	public void setTooltipTextAt1 (int index, String text) {
		JScrollPane jScrollPane = ((JScrollPane)getComponentAt (index -1));
		if (jScrollPane != null)
			((PTabFrame)jScrollPane.getViewport().getView()).setTabToolTip (text);
	}

	/**
	 * setIconAt is 0-based, setIconAt1 is 1-based
	 * @param index int
	 * @param icon Icon
	 */
	public void setIconAt1 (int index, Icon icon) {
		JScrollPane jScrollPane = ((JScrollPane)getComponentAt (index -1));
		if (jScrollPane != null)
			((PTabFrame)jScrollPane.getViewport().getView()).setTabIcon (icon);
	}

    /**
     * Set if a tab can be closed.<br>
     * setClosableAt is 0-based, setClosableAt1 is 1-based
     * @param index index
     * @param closable boolean
     */
    public void setClosableAt (int index, boolean closable) {
        // Converts 0-based to 1-based; e.g. 0 becomes 1, which setClosableAt1 turns back into tab
        // 0.
        setClosableAt1 (index + 1, closable);
    }

    /**
     * Set if a tab can be closed.<br>
     * setClosableAt is 0-based, setClosableAt1 is 1-based
     * @param index index
     * @param closable boolean
     */
    public void setClosableAt1 (int index, boolean closable) {
        JScrollPane jScrollPane = ((JScrollPane)getComponentAt (index -1));
        if (jScrollPane != null)
            ((PTabFrame)jScrollPane.getViewport().getView()).setClosable (closable);
        //also set the visible property of the closebuttons for the corresponding tabs
        Component component = a_java5_compatible_getTabComponentAt(index -1);
        if (component instanceof ButtonTabComponent){
            ((ButtonTabComponent)component).setButtonVisible(closable);
        }
    }


    public void doLayout() {
		// The height is read before layout so a change caused by layout is reported as the
		// innerHeight property.
		int ih = getInnerHeight();

		super.doLayout();

		firePropertyChange ("innerHeight", ih, getInnerHeight());
	}

	/**
	 * Returns the inner height.
	 * @return int
	 */
	public int getInnerHeight() {
		Component component = getSelectedComponent();
		// -1 means no tab is selected.
		if (component == null) return -1;
		return (component.getHeight());
	}

	public void setEnabled(boolean enabled) {
		// Only a real enabled-to-disabled switch records the children's states, so calling this
		// twice with false does not overwrite the saved states with all-false.
		if (isEnabled() && !enabled) {
			// Disable, if currently enabled
			enabledStates.clear();
			for (int i = 0; i < getComponentCount(); i++) {

				Component component = getComponent(i);
					if (component instanceof JScrollPane) component = ((JScrollPane)component).getViewport().getView();

					// JLabel children are skipped; the rest keep their prior state in
					// enabledStates, keyed by the component.
					if (component != null && !(component instanceof JLabel)) {
						enabledStates.put(component, component.isEnabled());
						component.setEnabled(false);
					}
			}
		} else if (!isEnabled() && enabled) {
			// Enable, if currently disabled

			for (int i = 0; i < getComponentCount(); i++) {
				Component component = getComponent(i);
				if (component instanceof JScrollPane) component = ((JScrollPane)component).getViewport().getView();

				// Components added while disabled have no saved state and are left as they are.
				if (component != null && enabledStates.containsKey(component)) {
					component.setEnabled(((Boolean) enabledStates.get(component)).booleanValue());
				}
			}
			enabledStates.clear();
		}
		super.setEnabled(enabled);
	}
	/*
	     * inserts a new tab (pane ) into tab number "index" of this PTabbedPane
	     */
	public void insertTab(String title, Icon icon, javax.swing.JComponent component, String tip, int index){
	    super.insertTab(title,icon,component,tip,index);
	}

	/*
	     * returns the number of the tab in which the JComponent "pane" is in this PTabbedPane
	     */
	public int indexOfTab(javax.swing.JComponent pane){
	    return indexOfComponent(pane);
	}

    public void addMutableListener(IMutableListener l) {
		listenerList.add(IMutableListener.class, l);
	}

	public void removeMutableListener(IMutableListener l) {
		listenerList.remove(IMutableListener.class, l);
	}

	public void fireMutableEvent(MutableEvent mutableEvent) {
		Object[] listeners = listenerList.getListenerList();
		// Swing listener lists alternate class and listener, so the loop steps by two and reads
		// the listener at i+1.
		for (int i = 0; i <= listeners.length - 2; i += 2) {
			if (listeners[i] == IMutableListener.class) {
				((IMutableListener) listeners[i + 1]).mutableEvent
				(mutableEvent);
			}
		}
	}

    /**
     * A tab header component showing the tab title and icon together with a
     * close button. Pressing the button fires a "tabClose" mutable event for
     * the corresponding tab.
     */
    public class ButtonTabComponent extends JPanel {
        private JLabel tabLabel;
        private TabButton tabButton;

        private Border labelBorder;
        public ButtonTabComponent (boolean closable) {
            //unset default FlowLayout' gaps
            super(new FlowLayout(FlowLayout.LEFT, 0, 0));
            setOpaque(false);

            tabLabel = new JLabel() {
                public String getText() {
					// Text and icon are looked up live from the pane by this component's index, so
					// title and icon changes appear without copying; -1 means the component is not
					// attached.
					int i = a_java5_compatible_indexOfTabComponent(ButtonTabComponent.this);
                    if (i != -1) {
                        return PTabbedPane.this.getTitleAt(i);
                    }
                    return null;
                }

                public Icon getIcon() {
					int i = a_java5_compatible_indexOfTabComponent(ButtonTabComponent.this);
                    if (i != -1) {
                        return PTabbedPane.this.getIconAt(i);
                    }
                    return null;
                }
            };
            add(tabLabel);

            // Right gap of 5 pixels between label and close button, applied only while the button
            // is visible.
            labelBorder = BorderFactory.createEmptyBorder(0,0,0,5);

            tabButton = new TabButton();
            setButtonVisible (closable);
            add(tabButton);
            setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        }

        public void setButtonVisible (boolean closable) {
            if (closable)
                tabLabel.setBorder (labelBorder);
            else
                tabLabel.setBorder (null);
            tabButton.setVisible (closable);
        }

        private class TabButton extends JButton implements ActionListener {
            public TabButton() {
                int size = 17;
                setPreferredSize(new Dimension(size, size));
                setUI(new BasicButtonUI());
                setContentAreaFilled(false);
                setFocusable(false);
                setBorder(BorderFactory.createEtchedBorder());
                setBorderPainted(false);
                addMouseListener(closeButtonMouseListener);
                setRolloverEnabled(true);
                addActionListener(this);
            }

            public void actionPerformed(ActionEvent e) {
				int i = a_java5_compatible_indexOfTabComponent(ButtonTabComponent.this);
                if (i != -1) {
                    JScrollPane jScrollPane = ((JScrollPane)PTabbedPane.this.getComponentAt(i));
                    if (jScrollPane != null){
                        PTabFrame tabFrame = ((PTabFrame)jScrollPane.getViewport().getView());
            			PTabbedPane.this.fireMutableEvent(new MutableEvent(PTabbedPane.this, "tabClose",
            		                        tabFrame, new Integer (i + 1)));
                    }
                }
            }

            //we don't want to update UI for this button
            public void updateUI() {
            }

            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D)g.create();
                //shift the image for pressed buttons
                if (getModel().isPressed()) {
                    // Shifts the cross by one pixel while pressed to look pushed in.
                    g2.translate(1, 1);
                }
                g2.setStroke(new BasicStroke(2));
                g2.setColor(Color.GRAY);
                if (getModel().isRollover()) {
                    g2.setColor(Color.BLACK);
                }
                int delta = 5;
                // Draws an X inset by 5 pixels; with the 17-pixel preferred size the lines run
                // from 5 to 11.
                g2.drawLine(delta, delta, getWidth() - delta - 1, getHeight() - delta - 1);
                g2.drawLine(getWidth() - delta - 1, delta, delta, getHeight() - delta - 1);
                g2.dispose();
            }
        }
    }

    public void a_java5_compatible_setTabComponentAt(int tabIndex, Component component) {
    	if (setTabComponentAtMethod != null) {
    		try {
    			setTabComponentAtMethod.invoke(this, tabIndex, component);
    		} catch (Exception e) {
    			// Reflection failures are rethrown unchecked; only a method that could not be
    			// found is skipped quietly.
    			throw new RuntimeException(e);
    		}
    	}
    }

    public Component a_java5_compatible_getTabComponentAt(int tabIndex) {
    	if (getTabComponentAtMethod != null) {
    		try {
    			return (Component) getTabComponentAtMethod.invoke(this, tabIndex);
    		} catch (Exception e) {
    			throw new RuntimeException(e);
    		}
    	} else {
    		return null;
    	}
    }

    public int a_java5_compatible_indexOfTabComponent(Component tabComponent) {
    	if (indexOfTabComponentMethod != null) {
    		try {
    			return ((Integer) indexOfTabComponentMethod.invoke(this, tabComponent)).intValue();
    		} catch (Exception e) {
    			throw new RuntimeException(e);
    		}
    	} else {
    		return -1;
    	}
    }
}
