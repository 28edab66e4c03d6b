/*
 * A date field that can be filled from a pop-up month calendar. Widget tasks such as geometry,
 * label, drag and drop, anchors, popup and tab position go to the delegate wd. The date itself,
 * with its input value and format, lives only in the PFillIn field. The button opens a JWindow
 * holding the one MonthCalendar, creating the window on the first open. The calendar reports a
 * chosen day through monthCalendarClicked, which puts the date into the field and closes the
 * window.
 */
package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.ArrowIcon;
import de.evmevel.skin.components.extra.MonthCalendar;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.helper.Helper;
import de.evmevel.skin.interfaces.IDestructor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * A date field with a button that opens a month calendar below it; the day chosen there (click or
 * Enter) goes into the field, Escape or a click elsewhere closes the calendar. Component 0 is the
 * field, which the focus traversal policy uses in place of the picker.
 */
public class PDatePicker extends JPanel implements IFieldLevelWidget, IDestructor {

	// delegate for all widget tasks
	private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this, this.listenerList);

	/**
	 * The only holder of the date. Input value and format are forwarded to it, so the picker keeps
	 * no copy.
	 */
	private PFillIn field = new PFillIn();
	private JButton button = new JButton(new ArrowIcon(5, 9));
	/**
	 * A single calendar, reused on every open. It is linked back to this picker in the
	 * constructor.
	 */
	private MonthCalendar calendar = new MonthCalendar();
	/**
	 * Null until the button is first pressed. From then on the same window is shown and hidden.
	 */
	private JWindow calendarWindow;

	// *******************************************************************************************
	public int getLeft() { return wd.getLeft(); }
	/**
	 * Like the rest of this block, this only forwards to wd. The panel itself stores none of these
	 * properties.
	 */
	public void setLeft(int left) { wd.setLeft(left); }
	public int getTop() { return wd.getTop(); }
	public void setTop(int top) { wd.setTop(top); }
	public int getWidthPixels() { return wd.getWidthPixels(); }
	public void setWidthPixels(int widthPixels) { wd.setWidthPixels(widthPixels); }
	public int getHeightPixels() { return wd.getHeightPixels(); }
	public void setHeightPixels(int heightPixels) { wd.setHeightPixels(heightPixels); }
	public boolean isWidgetVisible() { return wd.isWidgetVisible(); }
	public void setWidgetVisible(boolean widgetVisible) { wd.setWidgetVisible(widgetVisible); }
	public String getDelimiter() { return wd.getDelimiter(); }
	public void setDelimiter(String delimiter) { wd.setDelimiter(delimiter); }
	public String getLabelText() { return wd.getLabelText(); }
	public void setLabelText(String labelText) { wd.setLabelText(labelText); }
	public Font getLabelFont() { return wd.getLabelFont(); }
	public void setLabelFont(Font font) { wd.setLabelFont(font); }
	public Color getLabelForeground() { return wd.getLabelForeground(); }
	public void setLabelForeground(Color fg) { wd.setLabelForeground(fg); }
	public Color getLabelBackground() { return wd.getLabelBackground(); }
	public void setLabelBackground(Color bg) { wd.setLabelBackground(bg); }
	public void addChild(Object child) { wd.addChild(child); }
	public void removeChild(Object child) { wd.removeChild(child); }
	public JComponent getJComponent() { return wd.getJComponent(); }
	public JLabel getJLabel() { return wd.getJLabel(); }
	public void toTop() { wd.toTop(); }
	public void updateWidget() { wd.updateWidget(); }
	public int getDragActions() { return wd.getDragActions(); }
	public void setDragActions(int dragActions) { wd.setDragActions(dragActions); }
	public int getDropActions() { return wd.getDropActions(); }
	public void setDropActions(int dropActions) { wd.setDropActions(dropActions); }
	public boolean isDragSource() { return wd.isDragSource(); }
	public void setDragSource(boolean dragSource) { wd.setDragSource(dragSource); }
	public boolean isDropTarget() { return wd.isDropTarget(); }
	public void setDropTarget(boolean dropTarget) { wd.setDropTarget(dropTarget); }
	public int getDropFlavors() { return wd.getDropFlavors(); }
	public void setDropFlavors(int dropFlavors) { wd.setDropFlavors(dropFlavors); }
	public void putDragData(int dataType, String data) { wd.putDragData(dataType, data); }
	public void addDnDListener(IDnDListener l) { wd.addDnDListener(l); }
	public void removeDnDListener(IDnDListener l) { wd.removeDnDListener(l); }
	public void startDrag() { wd.startDrag(); }
	public void setAnchors(int anchors) { wd.setAnchors(anchors); }
	public int getAnchors() { return wd.getAnchors(); }
	public AnchorLayout.AnchorConstraints getAnchorConstraints() { return wd.getAnchorConstraints(); }
	public JPopupMenu getPopupMenu() { return wd.getPopupMenu(); }
	public PopupListener getPopupListener() { return wd.getPopupListener(); }
	public int getTabPosition() { return wd.getTabPosition(); }
	public void setTabPosition(int tabPosition) { wd.setTabPosition(tabPosition); }

	// *******************************************************************************************
	public PDatePicker() {
		// The field in CENTER takes whatever width is left over. The button in EAST keeps its
		// preferred width.
		super(new BorderLayout());
		field.setDataType(DataType.DATE);
		add(field, BorderLayout.CENTER);
		// Keyboard focus never lands on the button, so Tab goes from the field straight past it.
		button.setFocusable(false);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showCalendarWindow();
			}
		});
		add(button, BorderLayout.EAST);
		calendar.setDatePicker(this);
	}

	/** Deletes reference to itself within the widget hierarchy */
	public void destructor() {
		// Removes this picker from the widget hierarchy.
		Helper.removeChild(this);
	}

	/** The date as the engine exchanges it, through the field. */
	public String getInputValue() {
		return field.getInputValue();
	}

	public void setInputValue(String inputValue) {
		field.setInputValue(inputValue);
	}

	public String getFormat() {
		return field.getFormat();
	}

	public void setFormat(String format) {
		field.setFormat(format);
	}

	/** Opens the calendar below the picker at the field's date, or today when it has none. */
	private void showCalendarWindow() {
		if (calendarWindow == null) {
			// Created only on the first open, when the picker is already showing, so a window
			// ancestor can be found. The owner stays the window found at that moment.
			calendarWindow = new JWindow(SwingUtilities.getWindowAncestor(this));
			calendarWindow.getContentPane().add(calendar);
			// Hides the calendar when its window loses focus, for example after a click elsewhere.
			calendarWindow.addWindowFocusListener(new WindowAdapter() {
				public void windowLostFocus(WindowEvent e) {
					hideCalendarWindow();
				}
			});
		}
		try {
			// Turns the text typed so far into the field's value, so getValue below sees it. A
			// failed parse is swallowed and the calendar opens anyway.
			field.commitEdit();
		} catch (ParseException e) {
			// the calendar opens at today's date
		}
		Object value = field.getValue();
		// A value that is not a Date, including null, is passed on as null.
		calendar.setDate(value instanceof Date ? (Date) value : null);
		// Sizes the window to the calendar before it is placed.
		calendarWindow.pack();
		Point p = getLocationOnScreen();
		// Puts the window directly under the picker's bottom-left corner in screen coordinates.
		// For example, a picker at (200,300) that is 22 high gives (200,322).
		calendarWindow.setLocation(p.x, p.y + getHeight());
		calendarWindow.setVisible(true);
		// Focus goes into the calendar window. Losing it later triggers the listener above.
		calendar.requestFocus();
	}

	/** The calendar's date changed while moving through it; the field keeps its date until one is chosen. */
	public void monthCalendarChanged() {
	}

	/** A day was chosen in the calendar: it goes into the field, and the calendar closes. */
	public void monthCalendarClicked() {
		// The value is set first, so inputValueChanged sees the new date.
		field.setValue(calendar.getDate());
		field.inputValueChanged();
		// Focus returns to the field only after the window is hidden. The windowLostFocus listener
		// may then call hideCalendarWindow a second time, which does nothing more.
		hideCalendarWindow();
		field.requestFocus();
	}

	public void hideCalendarWindow() {
		// The window is null if the calendar has never been opened.
		if (calendarWindow != null) {
			calendarWindow.setVisible(false);
		}
	}
}
