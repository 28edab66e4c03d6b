package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.client.event.DefaultEventListener;
import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.FormatSupport;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.textfield.AbstractProgressFormatter;
import de.evmevel.skin.components.extra.textfield.DateFieldVerifier;
import de.evmevel.skin.components.extra.textfield.ProgressFormatterFactory;
import de.evmevel.skin.components.extra.textfield.ProgressNumberFormatter;
import de.evmevel.skin.components.extra.textfield.ProgressTimeFormatter;
import de.evmevel.skin.components.extra.xtable.ITableCellWidget;
import de.evmevel.skin.components.helper.Helper;
import de.evmevel.skin.components.helper.IUndoWidget;
import de.evmevel.skin.components.helper.UndoHandler;
import de.evmevel.skin.interfaces.IDestructor;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * 
 * Field level widget for editing dates, integers, decimals and strings.
 *
 */
public class PFillIn extends JFormattedTextField implements IFormattedWidget,
		ITableCellWidget, IDestructor, IUndoWidget {
	/**
	 * Delegate, which implements common functionality
	 */
	private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this,
			listenerList, 3);
	/**
	 * Flag to differentiate between a state where we set a background color
	 * manually, or the background is not known at all
	 */
	private boolean unknownBackground = true;
	/**
	 * Flag, which decides if an error message will be triggered, if a parsing
	 * error occurs
	 */
	private boolean showFormatError = true;
	/**
	 * Flag, whether to display the border if the component is disabled.
	 */
	private boolean showDisabledBorder = System.getProperty(
			"PFillIn.disabledBorder", "false").equalsIgnoreCase("true");
	/**
	 * Flag, whether Enter moves the focus like Tab
	 */
	private boolean enterLikeTab = false;
	private boolean enterTabHandlerSet = false;
	private boolean userPriority = false;
	private boolean lockedFlag = false;
	private boolean keyPressedFlag = false;
	private boolean valueChangedFlag = false;

	private UndoHandler undoHandler;
	private static final Logger logger = Logger
			.getLogger("de.evmevel.skin.components");
	public static final String INPUT_VALUE_PROPERTY = "inputValue";
	private boolean lastKeyDecimal = false;
	private String lastValue = null;
	private boolean isNull;
	private boolean mouseEntered;
	private boolean mousePressed;
	private FormatSupport formatSupport;
	private AbstractProgressFormatter progressFormatter;

	/**
	 * @return left
	 */
	public int getLeft() {
		return wd.getLeft();
	}

	/**
	 * @param left
	 *            left
	 */
	public void setLeft(final int left) {
		wd.setLeft(left);
	}

	/**
	 * @return top
	 */
	public int getTop() {
		return wd.getTop();
	}

	/**
	 * @param top
	 *            top
	 */
	public void setTop(final int top) {
		wd.setTop(top);
	}

	/**
	 * @return widthPixels
	 */
	public int getWidthPixels() {
		return wd.getWidthPixels();
	}

	/**
	 * @param widthPixels
	 *            widthPixels
	 */
	public void setWidthPixels(final int widthPixels) {
		wd.setWidthPixels(widthPixels);
	}

	/**
	 * @return heightPixels
	 */
	public int getHeightPixels() {
		return wd.getHeightPixels();
	}

	/**
	 * @param heightPixels
	 *            heightPixels
	 */
	public void setHeightPixels(final int heightPixels) {
		wd.setHeightPixels(heightPixels);
	}

	/**
	 * @return visible
	 */
	public boolean isWidgetVisible() {
		return wd.isWidgetVisible();
	}

	/**
	 * @param visible
	 *            visible
	 */
	@Override
	public void setWidgetVisible(final boolean visible) {
		wd.setWidgetVisible(visible);
	}

	/**
	 * @return the delimiter
	 */
	public String getDelimiter() {
		return wd.getDelimiter();
	}

	/**
	 * @param delimiter
	 *            delimiter
	 */
	public void setDelimiter(final String delimiter) {
		wd.setDelimiter(delimiter);
	}

	/**
	 * @return label
	 */
	public String getLabelText() {
		return wd.getLabelText();
	}

	/**
	 * @param text
	 *            label
	 */
	public void setLabelText(final String text) {
		wd.setLabelText(text);
	}

	/**
	 * @return font
	 */
	public Font getLabelFont() {
		return wd.getLabelFont();
	}

	/**
	 * @param f
	 *            font
	 */
	public void setLabelFont(final Font f) {
		wd.setLabelFont(f);
	}

	/**
	 * @return color
	 */
	public Color getLabelForeground() {
		return wd.getLabelForeground();
	}

	/**
	 * @param c
	 *            color
	 */
	public void setLabelForeground(final Color c) {
		wd.setLabelForeground(c);
	}

	/**
	 * @return color
	 */
	public Color getLabelBackground() {
		return wd.getLabelBackground();
	}

	/**
	 * @param c
	 *            color
	 */
	public void setLabelBackground(final Color c) {
		wd.setLabelBackground(c);
	}

	/**
	 * @param child
	 *            child
	 */
	public void addChild(final Object child) {
		wd.addChild(child);
	}

	/**
	 * @param child
	 *            child
	 */
	public void removeChild(final Object child) {
		wd.removeChild(child);
	}

	/**
	 * @return JComponent
	 */
	public JComponent getJComponent() {
		return wd.getJComponent();
	}

	/**
	 * @return JLabel
	 */
	public JLabel getJLabel() {
		return wd.getJLabel();
	}

	/**
	 * Method brings widget and its inner components to front
	 */
	public void toTop() {
		wd.toTop();
	}

	/**
	 * Update widget
	 */
	public void updateWidget() {
		wd.updateWidget();
	}

	/**
	 * @return drag actions
	 */
	public int getDragActions() {
		return wd.getDragActions();
	}

	/**
	 * @param dragActions
	 *            drag actions
	 */
	public void setDragActions(final int dragActions) {
		wd.setDragActions(dragActions);
	}

	/**
	 * @return dropActions
	 */
	public int getDropActions() {
		return wd.getDropActions();
	}

	/**
	 * @param dropActions
	 *            dropActions
	 */
	public void setDropActions(final int dropActions) {
		wd.setDropActions(dropActions);
	}

	/**
	 * @return isDragSource
	 */
	public boolean isDragSource() {
		return wd.isDragSource();
	}

	/**
	 * @param isDragSource
	 *            isDragSource
	 */
	public void setDragSource(final boolean isDragSource) {
		wd.setDragSource(isDragSource);
	}

	/**
	 * @return isDropTarget
	 */
	public boolean isDropTarget() {
		return wd.isDropTarget();
	}

	/**
	 * @param isDropTarget
	 *            isDropTarget
	 */
	public void setDropTarget(final boolean isDropTarget) {
		wd.setDropTarget(isDropTarget);
	}

	/**
	 * @return dropFlavors
	 */
	public int getDropFlavors() {
		return wd.getDropFlavors();
	}

	/**
	 * @param dropFlavors
	 *            dropFlavors
	 */
	public void setDropFlavors(final int dropFlavors) {
		wd.setDropFlavors(dropFlavors);
	}

	/**
	 * @param flavor
	 *            flavor
	 * @param data
	 *            data
	 */
	public void putDragData(final int flavor, final String data) {
		wd.putDragData(flavor, data);
	}

	/**
	 * @param l
	 *            l
	 */
	public void addDnDListener(final IDnDListener l) {
		wd.addDnDListener(l);
	}

	/**
	 * @param l
	 *            l
	 */
	public void removeDnDListener(final IDnDListener l) {
		wd.removeDnDListener(l);
	}

	/**
	 * Method starts drag operation
	 */
	public void startDrag() {
		wd.startDrag();
	}

	/**
	 * @param mask
	 *            mask
	 */
	public void setAnchors(final int mask) {
		wd.setAnchors(mask);
	}

	/**
	 * @return mask
	 */
	public int getAnchors() {
		return wd.getAnchors();
	}

	/**
	 * @return Anchor constraints
	 */
	public AnchorLayout.AnchorConstraints getAnchorConstraints() {
		return wd.getAnchorConstraints();
	}

	/**
	 * @return JPopupMenu
	 */
	public JPopupMenu getPopupMenu() {
		return wd.getPopupMenu();
	}

	/**
	 * @return PopupListener
	 */
	public PopupListener getPopupListener() {
		return wd.getPopupListener();
	}

	/**
	 * @return tabPosition
	 */
	public int getTabPosition() {
		return wd.getTabPosition();
	}

	/**
	 * @param pos
	 *            pos
	 */
	public void setTabPosition(final int pos) {
		wd.setTabPosition(pos);
	}

	/**
	 * Standard constructor
	 */
	public PFillIn() {
		super(new ProgressFormatterFactory());
		// Mouse events are enabled so processMouseEvent sees enter and press even without mouse
		// listeners.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		undoHandler = new UndoHandler(this);
		// The undo handler is bound to the document existing at construction time.
		undoHandler.setDocument(getDocument());
	}

	/**
	 * @param f
	 *            f
	 */
	public void setEnterLikeTab(final boolean f) {
		enterLikeTab = f;
	}

	/**
	 * @return enterlikeTab
	 */
	public boolean getEnterLikeTab() {
		return enterLikeTab;
	}

	/**
	 * @param userPriority
	 *            userPriority
	 */
	public void setUserPriority(final boolean userPriority) {
		this.userPriority = userPriority;
	}

	/**
	 * @return userPriority
	 */
	public boolean getUserPriority() {
		return userPriority;
	}

	/**
	 * Method used for setInputValue mode "userPriority" 
	 */
	public void unlockField() {
		keyPressedFlag = false;
		valueChangedFlag = false;
		lockedFlag = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JTextField#processKeyEvent(java.awt.event.KeyEvent)
	 */
	@Override
	protected void processKeyEvent(KeyEvent e) {
		// Numpad handling applies only while a number formatter is installed.
		if (progressFormatter instanceof ProgressNumberFormatter) {
			ProgressNumberFormatter pnf = (ProgressNumberFormatter) progressFormatter;
			// The numpad decimal key types the formatter's decimal separator
			if (e.getKeyCode() == KeyEvent.VK_DECIMAL) {
				// The separator is swapped on press and release, and the flag carries it over to
				// the KEY_TYPED event that follows the press. That typed event has no key code of
				// its own.
				switch (e.getID()) {
				case KeyEvent.KEY_PRESSED:
					e.setKeyChar(pnf.getDecimalSeparator());
					lastKeyDecimal = true;
					break;
				case KeyEvent.KEY_RELEASED:
					lastKeyDecimal = false;
					e.setKeyChar(pnf.getDecimalSeparator());
					break;
				default:
					break;
				}
			} else if (lastKeyDecimal && e.getID() == KeyEvent.KEY_TYPED) {
				e.setKeyChar(pnf.getDecimalSeparator());
			}
		}

		super.processKeyEvent(e);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.Component#addKeyListener(java.awt.event.KeyListener)
	 */
	@Override
	public synchronized void addKeyListener(KeyListener l) {
		super.addKeyListener(l);
		// The Enter/Tab handler is added once, and only when the first DefaultEventListener is
		// registered. Later listeners do not add a second handler.
		if (l instanceof DefaultEventListener && !enterTabHandlerSet) {
			enterTabHandlerSet = true;
			super.addKeyListener(new KeyListener() {
				@Override
				public void keyTyped(KeyEvent e) {
					;
				}

				@Override
				public void keyReleased(KeyEvent e) {
					;
				}

				@Override
				public void keyPressed(KeyEvent k) {
					// Any key press marks the field as typed into, which setInputValue checks in
					// user-priority mode.
					keyPressedFlag = true;
					// Key code 10 is the Enter key, matching KeyEvent.VK_ENTER.
					if (enterLikeTab && k.getKeyCode() == 10) {
						transferFocus();
					}
				}
			});
		}
	}

	/**
	 * Fires the input value property change if the value differs from the
	 * last one.
	 */
	public void inputValueChanged() {
		String inputValue = getInputValue();
		// Fires only on a real change, with null counted as its own value. Null to null and equal
		// strings fire nothing, while "a" to null fires.
		if (inputValue != null && !inputValue.equals(lastValue) || inputValue == null && lastValue != null) {
			valueChangedFlag = true;
			// The old and new arguments are fixed booleans, so listeners learn only that a change
			// happened and must read getInputValue themselves.
			firePropertyChange(INPUT_VALUE_PROPERTY, false, true);
		}
		// Updated even when nothing fired, so the next call compares against the latest value.
		lastValue = inputValue;
	}

	/**
	 * @return isNull
	 */
	public boolean isNull() {
		return isNull;
	}

	/**
	 * @param isNull
	 *            isNull
	 */
	public void setNull(boolean isNull) {
		this.isNull = isNull;
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#requestFocus()
	 */
	@Override
	public void requestFocus() {
		// The pending edit is committed before focus is requested. A parse error is ignored so
		// that focus still moves.
		try {
			commitEdit();
		} catch (ParseException e) {
			// Do nothing
		}
		super.requestFocus();
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#requestFocus(boolean)
	 */
	@Override
	public boolean requestFocus(boolean temporary) {
		try {
			commitEdit();
		} catch (ParseException e) {
			// Do nothing
		}
		return super.requestFocus(temporary);
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#requestFocusInWindow()
	 */
	@Override
	public boolean requestFocusInWindow() {
		try {
			commitEdit();
		} catch (ParseException e) {
			// Do nothing
		}
		return super.requestFocusInWindow();
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#requestFocusInWindow(boolean)
	 */
	@Override
	public boolean requestFocusInWindow(boolean temporary) {
		try {
			commitEdit();
		} catch (ParseException e) {
			// Do nothing
		}
		return super.requestFocusInWindow(temporary);
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#processFocusEvent(java.awt.event.FocusEvent)
	 */
	@Override
	public void processFocusEvent(FocusEvent e) {
		// Caret and length are captured before super runs, because the focus handling in super may
		// reformat the text.
		int oldCaretPosition = getCaretPosition();
		int oldLength = getText().length();
		super.processFocusEvent(e);
		if (e.getID() == FocusEvent.FOCUS_GAINED) {
			// The flags reset only on the first focus gain after unlockField. Once locked, a later
			// focus gain keeps them.
			if (!lockedFlag) {
				keyPressedFlag = false;
				valueChangedFlag = false;
				lockedFlag = true;
			}
			// A click that brought focus keeps the caret where the user clicked. Focus from the
			// keyboard selects all text instead.
			if (mousePressed) {
				mousePressed = false;
				if (getText().length() == oldLength) {
					// Keep the caret where the user clicked if the text did
					// not change on focus
					setCaretPosition(oldCaretPosition);
				}
			} else {
				selectAll();
			}
		} else if (e.getID() == FocusEvent.FOCUS_LOST) {
			mousePressed = false;
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#processMouseEvent(java.awt.event.MouseEvent)
	 */
	@Override
	public void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_ENTERED) {
			mouseEntered = true;
			mousePressed = false;
		}
		// A press counts as a focus click only after the mouse has entered this field. This keeps
		// a stale press from skipping selectAll.
		if (mouseEntered && e.getID() == MouseEvent.MOUSE_PRESSED) {
			mouseEntered = false;
			mousePressed = true;
		}
		super.processMouseEvent(e);
	}

	/**
	 * Call this if you do not intend to use the object anymore.
	 */
	public void destructor() {
		Helper.removeChild(this);
	}

	/**
	 * Fixed insets
	 */
	@Override
	public Insets getInsets() {
		return new Insets(2, 3, 2, 2);
	}

	/**
	 * Value of field as string.
	 * 
	 * This always calls commitEdit to ensure, the current value in the editor
	 * is this value returned by this method.
	 * 
	 * @return value
	 */
	public String getInputValue() {
		// The value stays null when commitEdit fails, so an unparsable edit is reported as a null
		// input, not as the text shown.
		Object value = null;
		try {
			commitEdit();
			value = getValue();
		} catch (ParseException e) {
			System.err.println("ParseException: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Helper.valueToInput(value, getDataType());
	}

	/**
	 * Method sets the input value
	 * 
	 * @param value
	 *            Value to set
	 */
	public void setInputValue(final String value) {
		// In the user-priority mode, once the field has focus and the user has pressed a key and
		// changed the value, a value set from code is ignored. Only the change notification is
		// re-checked. unlockField clears these flags again.
		if (userPriority && lockedFlag && keyPressedFlag && valueChangedFlag) {
			inputValueChanged();
			return;
		}
		// Recorded before parsing so that a later inputValueChanged compares against the value set
		// here, not against what the formatter shows.
		lastValue = value;

		Object obj = null;
		
		AbstractFormatter formatter = getFormatterFactory().getFormatter(this);
		try {
			// Time values are parsed by the formatter itself. Every other data type goes through
			// Helper with the current data type.
			if (formatter instanceof ProgressTimeFormatter) {
				if (value != null) setNull(false);
				obj = formatter.stringToValue(value);
			} else {
				obj = Helper.inputToValue(value, getDataType());
			}
			// A negative number is dropped, leaving the field empty, when the number formatter
			// does not allow negatives. For example, -5 set on such a field is logged and cleared.
			if (obj != null && formatter instanceof ProgressNumberFormatter) {
				if (((Number) obj).doubleValue() < 0
						&& !((ProgressNumberFormatter) formatter)
								.isNegativeAllowed()) {
					logger.log(Level.WARNING,
							"** Value {0} cannot be displayed using {1}",
							new Object[] { value, getFormat() });
					obj = null;
				}
			}
		} catch (ParseException e) {
			// When parsing fails, the raw string is set as the value and the field keeps going.
			obj = value;
			logger.warning(e.getMessage());
		}
		setValue(obj);

		if (isFocusOwner()) {
			selectAll();
		}
		// Clearing the undo list here means undo can never step back past a value set from code.
		undoHandler.clearUndoRedoList();
	}

	@Override
	public void setValue(Object value) {
		try {
			super.setValue(value);
		} catch (NullPointerException e) {
			;
		}
	}

	/**
	 * Set UI
	 *
	 */
	public void updateUI() {
		super.updateUI();
		// updateUI can run from the superclass constructor before wd is assigned, so the null
		// check is required.
		if (wd != null) {
			wd.updateWidget();
		}
		setDisabledTextColor(getForeground());
	}

	/**
	 * @return format
	 */
	public String getFormat() {
		return formatSupport.getFormat();
	}

	/**
	 * @param format format
	 */
	public void setFormat(String format) {
		formatSupport.setFormat(format);
	}

	/**
	 * @return dataType
	 */
	public String getDataType() {
		// formatSupport is created lazily here. getFormat, setFormat and setDataType assume
		// getDataType has already run, because they use the field without a check.
		if (formatSupport == null) {
			formatSupport = new FormatSupport(this);
		}
		return formatSupport.getDataType();
	}

	/**
	 * @param dataType data type
	 */
	public void setDataType(final String dataType) {
		this.formatSupport.setDataType(dataType);
	}

	/**
	 * @return progressFormatter
	 */
	public AbstractProgressFormatter getProgressFormatter() {
		return progressFormatter;
	}

	/**
	 * @param progressFormatter progressFormatter
	 */
	public void setProgressFormatter(AbstractProgressFormatter progressFormatter) {
		this.progressFormatter = progressFormatter;
		// The formatter installs itself on this field, so progressFormatter must not be null.
		progressFormatter.install(this);
		// Only the "date" data type gets a verifier. Any other type removes an existing one.
		if ("date".equals(getDataType())) {
			setInputVerifier(new DateFieldVerifier());
		} else {
			setInputVerifier(null);
		}
	}

	@Override
	public void invalidEdit() {
	}

	/**
	 * Sets the background color
	 */
	public void setBackground(Color c) {
		if (c == null) {
			c = UIManager.getColor("FormattedTextField.background");
			if (c == null) {
				c = UIManager.getColor("TextField.background");
			}
			// A null color resets to the look-and-feel default and marks the background as
			// unknown.
			unknownBackground = true;
		} else {
			unknownBackground = false;
		}
		super.setBackground(c);
	}

	/**
	 * Gets the background color
	 */
	@Override
	public Color getBackground() {
		// An unknown background on a disabled or read-only field shows the parent's color, or the
		// panel default when there is no parent.
		if ((isEnabled() && isEditable()) || !unknownBackground) {
			return super.getBackground();
		} else {
			if (getParent() != null) {
				return getParent().getBackground();
			} else {
				return (Color) UIManager.get("Panel.background");
			}
		}
	}

	/*
	 * Also uses the foreground as the disabled text color
	 */
	@Override
	public void setForeground(Color fg) {
		if (fg == null) {
			fg = UIManager.getColor("FormattedTextField.foreground");
			if (fg == null) {
				fg = UIManager.getColor("TextField.foreground");
			}
		}
		super.setForeground(fg);
		// Disabled text uses the same color as normal text.
		setDisabledTextColor(fg);
	}

	@Override
	public Border getBorder() {
		// By default a disabled field has no border. The system property
		// PFillIn.disabledBorder=true keeps it.
		if (showDisabledBorder || isEnabled()) {
			return super.getBorder();
		} else {
			return null;
		}
	}

	/**
	 * @return readOnly
	 */
	public boolean isReadOnly() {
		return !isEditable();
	}

	/**
	 * @param readOnly readOnly
	 */
	public void setReadOnly(final boolean readOnly) {
		setEditable(!readOnly);
	}

	/**
	 * @param showErrorMessageOnInvalidInput showErrorMessageOnInvalidInput
	 */
	public void setShowFormatError(final boolean showErrorMessageOnInvalidInput) {
		showFormatError = showErrorMessageOnInvalidInput;
	}

	/**
	 * @return showFormatError
	 */
	public boolean getShowFormatError() {
		return showFormatError;
	}
	
	/**
	 * @param showDisabledBorder showDisabledBorder
	 */
	public void setShowDisabledBorder(final boolean showDisabledBorder) {
		this.showDisabledBorder = showDisabledBorder;
		this.repaint();
	}

	@Override
	public void undoRedoChanged() {
		// Not needed
	}

	public void clearSelection() {
		// Moving the caret is deferred to the event thread's queue, so it runs after the current
		// event finishes processing.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					setCaretPosition(getText().length());
				} catch (Exception e) {
					;
				}
			}
		});

	} 

}
