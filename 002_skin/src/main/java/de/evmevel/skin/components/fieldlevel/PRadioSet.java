package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.helper.Helper;
import de.evmevel.skin.interfaces.IDestructor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.EventListener;

import javax.swing.ButtonModel;
import javax.swing.JPopupMenu;
import javax.swing.event.EventListenerList;

public class PRadioSet extends javax.swing.JPanel implements IFieldLevelWidget,
        ActionListener, MouseListener, FocusListener, IDestructor
{

    private EventListenerList evtListenerList = new EventListenerList();
    /**
     * The delegate shares this listener list, so listeners registered here and through the
     * delegate are fired from the same list.
     */
    private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this, evtListenerList, 1);
    private static final String EMPTY_STRING = "";
    private boolean horizontal = true;
    private String[] radioButtonLabels;
    /**
     * Store the enable/disable state of all buttons
     */
    private boolean[] radioButtonsEnabled;
    /**
     * Group the buttons
     */
    private javax.swing.ButtonGroup group = new javax.swing.ButtonGroup();
    /**
     * Array of all buttons in the same order as in the group
     */
    private javax.swing.JRadioButton[] radioButtons;
    /**
     * Key listener that redirects all key events to this parent button set. In
     * addition it will handle cursor keys to allow a simple navigation through
     * the different RadioButtons.
     */
    private RadioButtonKeyListener buttonKeyListener = new RadioButtonKeyListener();
    /**
     * This flag is necessary as swing passes enter and exit events for each
     * child element of the panel (put ours would just allow a listener to
     * receive a mouse exit event when the mouse enters one of the children.
     * Therefore he will also receive enter events and we don't know when the
     * mouse really has left the object.
     */
    private boolean alreadyEntered = false;

    /* ---------------------------------------------------------------- */
    /*                 IFieldLevelWidget Delegate Methods                     */
    /* ---------------------------------------------------------------- */

    public int getLeft()
    {
        return wd.getLeft();
    }

    public void setLeft(int left)
    {
        wd.setLeft(left);
    }

    public int getTop()
    {
        return wd.getTop();
    }

    public void setTop(int top)
    {
        wd.setTop(top);
    }

    public int getWidthPixels()
    {
        return wd.getWidthPixels();
    }

    public void setWidthPixels(int widthPixels)
    {
        wd.setWidthPixels(widthPixels);
    }

    public int getHeightPixels()
    {
        return wd.getHeightPixels();
    }

    public void setHeightPixels(int heightPixels)
    {
        wd.setHeightPixels(heightPixels);
    }

    public boolean isWidgetVisible()
    {
        return wd.isWidgetVisible();
    }

    public void setWidgetVisible(boolean visible)
    {
        wd.setWidgetVisible(visible);
    }

    public String getDelimiter()
    {
        return wd.getDelimiter();
    }

    public void setDelimiter(String delimiter)
    {
        wd.setDelimiter(delimiter);
    }

    public String getLabelText()
    {
        return wd.getLabelText();
    }

    public void setLabelText(String text)
    {
        wd.setLabelText(text);
    }

    public java.awt.Font getLabelFont()
    {
        return wd.getLabelFont();
    }

    public void setLabelFont(java.awt.Font font)
    {
        wd.setLabelFont(font);
    }

    public java.awt.Color getLabelForeground()
    {
        return wd.getLabelForeground();
    }

    public void setLabelForeground(java.awt.Color color)
    {
        wd.setLabelForeground(color);
    }

    public java.awt.Color getLabelBackground()
    {
        return wd.getLabelBackground();
    }

    public void setLabelBackground(java.awt.Color color)
    {
        wd.setLabelBackground(color);
    }

    public void addChild(Object child)
    {
        wd.addChild(child);
    }

    public void removeChild(Object child)
    {
        wd.removeChild(child);
    }

    public javax.swing.JComponent getJComponent()
    {
        return wd.getJComponent();
    }

    public javax.swing.JLabel getJLabel()
    {
        return wd.getJLabel();
    }

    public void toTop()
    {
        wd.toTop();
    }

    public void updateWidget()
    {
        wd.updateWidget();
    }

    public int getDragActions()
    {
        return wd.getDragActions();
    }

    public void setDragActions(int actions)
    {
        wd.setDragActions(actions);
    }

    public int getDropActions()
    {
        return wd.getDropActions();
    }

    public void setDropActions(int actions)
    {
        wd.setDropActions(actions);
    }

    public boolean isDragSource()
    {
        return wd.isDragSource();
    }

    public void setDragSource(boolean dragSource)
    {
        wd.setDragSource(dragSource);
    }

    public boolean isDropTarget()
    {
        return wd.isDropTarget();
    }

    public void setDropTarget(boolean dropTarget)
    {
        wd.setDropTarget(dropTarget);
    }

    public int getDropFlavors()
    {
        return wd.getDropFlavors();
    }

    public void setDropFlavors(int flavors)
    {
        wd.setDropFlavors(flavors);
    }

    public void putDragData(int flavor, String data)
    {
        wd.putDragData(flavor, data);
    }

    public void addDnDListener(IDnDListener listener)
    {
        wd.addDnDListener(listener);
    }

    public void removeDnDListener(IDnDListener listener)
    {
        wd.removeDnDListener(listener);
    }

    public void startDrag()
    {
        wd.startDrag();
    }

    public void setAnchors(int anchors)
    {
        wd.setAnchors(anchors);
    }

    public int getAnchors()
    {
        return wd.getAnchors();
    }

    public AnchorLayout.AnchorConstraints getAnchorConstraints()
    {
        return wd.getAnchorConstraints();
    }

    public JPopupMenu getPopupMenu()
    {
        return wd.getPopupMenu();
    }

    public PopupListener getPopupListener()
    {
        return wd.getPopupListener();
    }

    public int getTabPosition()
    {
        return wd.getTabPosition();
    }

    public void setTabPosition(int position)
    {
        wd.setTabPosition(position);
    }

	/* ---------------------------------------------------------------- */
	/*                     Constructor and destructor                   */
	/* ---------------------------------------------------------------- */

    /**
     * Create a new RadioSet (default = horizontal)
     */
    public PRadioSet()
    {
        setLayout(new BorderLayout());
        setFocusable(true);
        super.setEnabled(true);
    }

    protected void fireGenericAction()
    {
        // An empty action command marks a generic change rather than a particular button's value.
        fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, EMPTY_STRING));
    }

    public void destructor()
    {
        Helper.removeChild(this);
    }

    /**
     * Return true, if this RadioSet is orientated horizontal else vertical
     *
     * @return horizontal orientated (or not)
     */
    public boolean isHorizontal()
    {
        return horizontal;
    }

    /**
     * Set the orientation of this RadioSet. After this modification the new
     * layout is directly updated and visiable.
     *
     * @param horizontal orientation horizontal (or not)
     */
    public void setHorizontal(boolean horizontal)
    {
        // The layout is rebuilt only when the orientation actually changes, which recreates all
        // buttons.
        if (horizontal != this.horizontal)
        {
            this.horizontal = horizontal;
            updateLayout();
        }
    }

    /**
     * Set a new layout for this panel. The next parameters are used:
     * <bl> <li>horizontal, listings of radio buttons <li>radioButtonLabels
     * </bl>
     * Important: Set all necessary parameters before calling this method, else
     * you need to call this method again.
     */
    private void updateLayout()
    {
        if (radioButtonLabels == null)
        {
            return;
        }
        String selectedValue = getInputValue();
        if (radioButtons != null)
        {
            for (int i = 0; i < radioButtons.length; i++)
            {
                group.remove(radioButtons[i]);
            }
        }
        removeAll();
        // Entries come in label/value pairs, so four entries give two buttons; a trailing unpaired
        // label is dropped by the integer division.
        int size = radioButtonLabels.length / 2;
        GridLayout layout = (horizontal) ? new GridLayout(1, size) : new GridLayout(size, 1);
        // The current size is pinned as the preferred size so the grid of new buttons does not
        // resize the panel.
        setPreferredSize(getSize());
        setLayout(layout);
        radioButtons = new javax.swing.JRadioButton[size];
        int targetIndex = 0;
        String name = getName();
        // The loop steps over pairs; with an odd entry count the trailing unpaired label is
        // skipped.
        for (int i = 0; i + 1 < radioButtonLabels.length; i += 2)
        {
            radioButtons[targetIndex] = new javax.swing.JRadioButton(radioButtonLabels[i]);
            radioButtons[targetIndex].setActionCommand(radioButtonLabels[i + 1]);
            radioButtons[targetIndex].setName(name);
            radioButtons[targetIndex].addActionListener(this);
            radioButtons[targetIndex].addMouseListener(this);
            radioButtons[targetIndex].addFocusListener(this);
            radioButtons[targetIndex].setForeground(getForeground());
            radioButtons[targetIndex].setOpaque(false);
            // A button is enabled only when both the whole set and its own flag allow it;
            // radioButtonsEnabled must already be sized for this label list, which setRadioButtons
            // guarantees by filling it before calling here.
            radioButtons[targetIndex].setEnabled(isEnabled() && radioButtonsEnabled[targetIndex]);
            radioButtons[targetIndex].setFocusable(true);
            radioButtons[targetIndex].addKeyListener(buttonKeyListener);
            // Old buttons were removed from both the panel and the group before this loop, so the
            // group holds only the displayed buttons.
            group.add(radioButtons[targetIndex]);
            add(radioButtons[targetIndex]);
            targetIndex++;
        }
        setInputValue(selectedValue);
    }

    /**
     * Return the displayed radio button labels. See {@link #setRadioButtons}.
     */
    public String getRadioButtons()
    {
        return Helper.arrayToString(radioButtonLabels, wd.getDelimiter());
    }

    /**
     * Set all Buttons for this RadioSet. Every button has a label and a value.
     * Both can be the same. Labels and values follow each other as pairs and
     * all entries are separated by the delimiter (will be escaped).
     * Example with delimiter "|": <br><pre>
     *	- str  = "yes|1|no|0"
     *
     *	- result
     *       yes  (displayed)
     *       no
     * </pre>
     *
     * @param str radiobutton in the previous described format.
     */
    public void setRadioButtons(String str)
    {
        // The delimiter is escaped with a single backslash, so only a one-character delimiter
        // splits as intended; "yes|1|no|0" with "|" gives four entries and two buttons. An odd
        // count leaves the last label without a value and it gets no button. A null str throws
        // here.
        radioButtonLabels = str.split("\\" + wd.getDelimiter());
        radioButtonsEnabled = new boolean[radioButtonLabels.length / 2];
        for (int i = 0; i < radioButtonsEnabled.length; i++)
        {
            radioButtonsEnabled[i] = true;
        }
        updateLayout();
    }

    /**
     * Return the button that should get the input focus. This is either the
     * selected button or the first enabled button.
     *
     * @return Event focus for this button
     */
    public javax.swing.JRadioButton getPreferredFocusButton()
    {
        // A selected but disabled button is ignored, falling back to the first enabled button;
        // radioButtons must exist, so calling before setRadioButtons throws.
        ButtonModel model = group.getSelection();
        if (model != null && !model.isEnabled())
        {
            model = null;
        }
        for (int i = 0; i < radioButtons.length; i++)
        {
            if (model != null)
            {
                if (radioButtons[i].getModel() == model)
                {
                    return radioButtons[i];
                }
            } else
            {
                if (radioButtons[i].isEnabled())
                {
                    return radioButtons[i];
                }
            }
        }
        return null;
    }

    /**
     * Request the input focus for this radio button set. Consequently it will
     * be clever and select the correct button.
     */
    @Override	
    public void requestFocus()
    {
        javax.swing.JRadioButton rb = getPreferredFocusButton();
        // When no button qualifies, focus goes to the panel itself, which is focusable from the
        // constructor.
        if (rb != null)
        {
            rb.requestFocus();
        } else
        {
            super.requestFocus();
        }
    }

    /**
     * Set the enable/disable state for the child
     *
     * @param key label of the related button
     * @param value new enable/diable state
     */
    public void setButtonEnabled(String key, boolean value)
    {
        for (int i = 0; i + 1 < radioButtonLabels.length; i += 2)
        {
            // Buttons are matched by their label, not their value; every button with that label is
            // changed, and an unknown label changes nothing.
            if (radioButtonLabels[i].equals(key))
            {
                radioButtonsEnabled[i / 2] = value;
                radioButtons[i / 2].setEnabled(isEnabled() && value);
            }
        }
    }

    /**
     * Return the current displayed value/option of this radio set
     *
     * @return current value
     */
    public String getInputValue()
    {
        ButtonModel model = group.getSelection();
        return model == null ? EMPTY_STRING : model.getActionCommand();
    }

    /**
     * Set the value/option for this radio set
     *
     * @param val new value
     */
    public void setInputValue(String val)
    {
        group.clearSelection();
        Enumeration elems = group.getElements();
        while (elems.hasMoreElements())
        {
            ButtonModel model = ((javax.swing.JRadioButton) elems.nextElement()).getModel();
            // Each model is set selected only on an exact value match; the selection is cleared
            // first, because ButtonGroup does not allow deselecting by setSelected(false), so a
            // value that matches none leaves no button selected.
            model.setSelected(model.getActionCommand().equals(val));
        }
    }

    /**
     * Set the enable/disable state for the RadioSet. Either all are disabled or
     * enabled (in comparison setButtonEnabled(action, boolean) )
     *
     * @param enabled new enable/disable state
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Before setRadioButtons there are no buttons yet; setRadioButtons takes the state from
        // isEnabled().
        for (int i = 0; radioButtons != null && i < radioButtons.length; i++)
        {
            radioButtons[i].setEnabled(enabled && radioButtonsEnabled[i]);
        }
        // Re-enabling notifies action listeners with an empty command so they can refresh from the
        // current value.
        if (enabled)
        {
            fireGenericAction();
        }
    }

    /* ---------------------------------------------------------------- */
    /*                          Event Receiver  			*/
    /* ---------------------------------------------------------------- */
    /**
     * Called if one of the children is pressed
     * Relays the event to the parents
     *
     * @param event action event of the child
     */
    public void actionPerformed(ActionEvent event)
    {

        // The child's event is reused with this set as source, so listeners see the set rather
        // than the button that was pressed.
        event.setSource(this);
        fireActionPerformed(event);
    }

    /**
     * Called if the mouse is clicked (pressed and released at the sale object)
     * Relays the event to the parents
     *
     * @param event new mouse event
     */
    public void mouseClicked(MouseEvent event)
    {
        // Build the new mouse event by rewriting the event to use this as source
        MouseEvent mouseEvent = new MouseEvent(
                this,
                event.getID(),
                System.currentTimeMillis(),
                event.getModifiers(),
                event.getX(),
                event.getY(),
                event.getClickCount(), // Number of clicks
                event.isPopupTrigger(),
                event.getButton());
        // Get listeners
        Object[] listeners = evtListenerList.getListenerList();
        // The listener list alternates class and listener, so the loop steps by two and picks only
        // MouseListener entries.
        for (int i = 0; i <= listeners.length - 2; i = i + 2)
        {
            if (listeners[i] == MouseListener.class)
            {
                ((MouseListener) listeners[i + 1]).mouseClicked(mouseEvent);
            }
        }
    }

    /**
     * Called if the mouse enters the component. Only the first enter event is
     * relayed, all others are not relayed.
     *
     * @param event new mouse event
     */
    public void mouseEntered(MouseEvent event)
    {
        // Each child button forwards its own enter event; the flag relays only the first until a
        // real exit clears it.
        if (!alreadyEntered)
        {
            MouseEvent mouseEvent = new MouseEvent(
                    this,
                    event.getID(),
                    System.currentTimeMillis(),
                    event.getModifiers(),
                    event.getX(),
                    event.getY(),
                    event.getClickCount(), // Number of clicks
                    event.isPopupTrigger(),
                    event.getButton());
            // Get listeners
            Object[] listeners = evtListenerList.getListenerList();
            for (int i = 0; i <= listeners.length - 2; i = i + 2)
            {
                if (listeners[i] == MouseListener.class)
                {
                    ((MouseListener) listeners[i + 1]).mouseEntered(mouseEvent);
                }
            }
            alreadyEntered = true;
        }
    }

    /**
     * Called if the mouse has left the component. Only the event is relayed if
     * the point (normalized by the source) is really outside of this component.
     *
     * @param event new mouse event
     */
    public void mouseExited(MouseEvent event)
    {
        int x = event.getX();
        int y = event.getY();
        // Now try to figure out if we really left the component. This is because
        // the event is also passed if the mouse enters a pane of a button.
        // Normalize the coordinate
        Object source = event.getSource();
        // Child events carry button-local coordinates; adding the child's y moves them toward this
        // panel's coordinate space so contains can decide whether the pointer really left.
        if (source != null && source instanceof Component)
        {
            Component comp = (Component) source;
            // local coordinates, normalize again with RadioSet coordinates
            y = y + comp.getY();
        }
        // One button covers the height / number of buttons
        y = (y > (getHeight() / radioButtonLabels.length)) ? //
                y + (radioButtonLabels.length - 1)//
                : y;
        // Check if we are inside
        if (!contains(x, y))
        {
            MouseEvent mouseEvent = new MouseEvent(
                    this,
                    event.getID(),
                    System.currentTimeMillis(),
                    event.getModifiers(),
                    event.getX(),
                    event.getY(),
                    event.getClickCount(), // Number of clicks
                    event.isPopupTrigger(),
                    event.getButton());
            // Get listeners
            Object[] listeners = evtListenerList.getListenerList();
            for (int i = 0; i <= listeners.length - 2; i = i + 2)
            {
                if (listeners[i] == MouseListener.class)
                {
                    ((MouseListener) listeners[i + 1]).mouseExited(mouseEvent);
                }
            }
            alreadyEntered = false;
        }
    }

    /**
     * Called if the mouse is pressed (maybe released at another object). For
     * this reason it is relayed.
     *
     * @param event new mouse event
     */
    public void mousePressed(MouseEvent event)
    {
        MouseEvent mouseEvent = new MouseEvent(
                this,
                event.getID(),
                System.currentTimeMillis(),
                event.getModifiers(),
                event.getX(),
                event.getY(),
                event.getClickCount(), // Number of clicks
                event.isPopupTrigger(),
                event.getButton());
        // Get listeners
        Object[] listeners = evtListenerList.getListenerList();
        for (int i = 0; i <= listeners.length - 2; i = i + 2)
        {
            if (listeners[i] == MouseListener.class)
            {
                ((MouseListener) listeners[i + 1]).mousePressed(mouseEvent);
            }
        }
    }

    /**
     * Called if the mouse has released after pressing the mouse (maybe entering
     * from another object). For this reason it is relayed.
     *
     * @param event new mouse event
     */
    public void mouseReleased(MouseEvent event)
    {
        MouseEvent mouseEvent = new MouseEvent(
                this,
                event.getID(),
                System.currentTimeMillis(),
                event.getModifiers(),
                event.getX(),
                event.getY(),
                event.getClickCount(), // Number of clicks
                event.isPopupTrigger(),
                event.getButton());
        // Get listeners
        Object[] listeners = evtListenerList.getListenerList();
        for (int i = 0; i <= listeners.length - 2; i = i + 2)
        {
            if (listeners[i] == MouseListener.class)
            {
                ((MouseListener) listeners[i + 1]).mouseReleased(mouseEvent);
            }
        }
    }

    /**
     * Called if the focus is gained by this panel. The focus event is relayed
     * and the RadioSet as source. But only do this if focus is gained from
     * within another Parent. If a child is rightly pressed the first focus is
     * lost by the buttun and then focus is gained by the pane again. This
     * should be suppressed.
     *
     * @param event focus event
     */
    public void focusGained(FocusEvent event)
    {
        Component comp = event.getOppositeComponent();
        if (comp != null)
        {
            comp = comp.getParent();
        }
        // Focus moving between buttons of this set has this panel as the opposite component's
        // parent and is swallowed; only focus crossing the set's boundary is relayed.
        if (comp == null || comp != this)
        {
            event.setSource(this);
            processEvent(event);
        }
    }

    /**
     * Called if focus is lost by this panel. The focus event is relayed and the
     * RadioSet as source.
     *
     * @param event focus event
     */
    public void focusLost(FocusEvent event)
    {
        Component comp = event.getOppositeComponent();
        if (comp != null)
        {
            comp = comp.getParent();
        }
        if (comp == null || comp != this)
        {
            event.setSource(this);
            processEvent(event);
        }
    }

    /* ---------------------------------------------------------------- */
    /*                       Event Listener and sender     		*/
    /* ---------------------------------------------------------------- */
    /**
     * Add a new mouse listener to this component
     *
     * @param listener mouse listener
     */
    @Override
    public void addMouseListener(MouseListener listener)
    {
        // Mouse listeners are kept in the shared list instead of the component's own, so they only
        // receive the relayed events built from the buttons' events.
        evtListenerList.add(MouseListener.class, listener);
    }

    /**
     * Remove a mouse listener from this component
     *
     * @param listener mouse listener
     */
    @Override
    public void removeMouseListener(MouseListener listener)
    {
        evtListenerList.remove(MouseListener.class, listener);
    }

    /**
     * Add action listener
     *
     * @param listener new ActionListener
     */
    public void addActionListener(ActionListener listener)
    {
        evtListenerList.add(ActionListener.class, listener);
    }

    /**
     * Remove action listener
     *
     * @param listener action listener
     */
    public void removeActionListener(ActionListener listener)
    {
        evtListenerList.remove(ActionListener.class, listener);
    }

    /**
     * Return all registered action listeners
     *
     * @return all registered action listeners
     */
    public EventListener[] getActionListeners()
    {
        return evtListenerList.getListeners(ActionListener.class);
    }

    /**
     * Allow inherited classes to get informed about an action event
     * (ActionListener)
     *
     * @param event action event
     */
    protected void fireActionPerformed(ActionEvent event)
    {
        // Get listeners
        Object[] listeners = evtListenerList.getListenerList();
        for (int i = 0; i <= listeners.length - 2; i = i + 2)
        {
            if (listeners[i] == ActionListener.class)
            {
                ((ActionListener) listeners[i + 1]).actionPerformed(event);
            }
        }
    }

    /**
     * Pass all KeyEvents to this component with this as source. Only if the
     * event is not null.
     *
     * @param event new key event
     */
    protected void redirectKeyEvent(KeyEvent event)
    {
        if (event != null)
        {
            event.setSource(this);
            // The superclass processing is called directly so the redirected event reaches this
            // panel's key listeners without passing through the buttons again.
            super.processKeyEvent(event);
        }
    }

    /**
     * Return the index of the currently selected radio button. This index maps
     * to radioButtons[]
     *
     * @return index of the currently selected radionbutton
     */
    private int getSelectedIndex()
    {
        ButtonModel model = group.getSelection();
        if (model != null)
        {
            for (int i = 0; i < radioButtons.length; i++)
            {
                if (radioButtons[i].getModel() == model)
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Select the next enabled button after the the currently selected button.
     */
    private void selectNext()
    {
        int currentIndex = getSelectedIndex();
        // Starting one past the current index and wrapping with modulo visits every button once,
        // ending on the current one; with no selection (-1) the scan starts at index 0. If no
        // button is enabled nothing changes.
        for (int i = (currentIndex + 1); i <= ((radioButtons.length) + currentIndex); i++)
        {
            final int index = i % (radioButtons.length);
            final javax.swing.JRadioButton rbutton = radioButtons[index];
            if (rbutton.isEnabled())
            {
                rbutton.setSelected(true);
                rbutton.requestFocus();
                fireGenericAction();
                return;
            }
        }
    }

    /**
     * Select the next enabled button before the currently selected button.
     */
    private void selectPrev()
    {
        int currentIndex = getSelectedIndex();
        if (currentIndex < 0)
        {
            currentIndex = radioButtons.length;
        }
        for (int i = currentIndex - 1; i >= (currentIndex - radioButtons.length); i--)
        {
            // Adding the length keeps the modulo operand non-negative; with no selection and three
            // buttons the scan runs index 2, 1, 0, so the last button is tried first.
            final int index = (radioButtons.length + i) % (radioButtons.length);
            final javax.swing.JRadioButton rbutton = radioButtons[index];
            if (rbutton.isEnabled())
            {
                rbutton.setSelected(true);
                rbutton.requestFocus();
                fireGenericAction();
                return;
            }
        }
    }

    /**
     * KeyListener for the buttons. Listener redirects the event to this
     * component. In addition it handles the cursor keys to allow a proper
     * navigation through the buttons
     */
    private class RadioButtonKeyListener implements KeyListener
    {

        public void keyTyped(KeyEvent event)
        {
            redirectKeyEvent(event);
        }

        public void keyPressed(KeyEvent event)
        {
            // Arrow keys move the selection before the event is redirected, so listeners of the
            // set see the key after the new button is selected.
            switch (event.getKeyCode())
            {
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_UP:
                    selectPrev();
                    break;
                case KeyEvent.VK_RIGHT:
                case KeyEvent.VK_DOWN:
                    selectNext();
                    break;
                default:
                    break;
            }
            redirectKeyEvent(event);
        }

        public void keyReleased(KeyEvent event)
        {
            redirectKeyEvent(event);
        }
    }
}
