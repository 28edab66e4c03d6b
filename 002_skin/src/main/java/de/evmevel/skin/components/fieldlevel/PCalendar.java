/*
 * Makes a month calendar usable as a field-level widget. Layout, label, child, drag-and-drop,
 * anchor, popup and tab-order calls all go to a delegate that DelegateFactory builds from this
 * calendar and its listener list. It also exposes the selected date in two string forms:
 * milliseconds since the epoch, and date text converted by Helper for the date data type. Both
 * getters return null when no date is selected.
 */
package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.MonthCalendar;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.helper.Helper;
import de.evmevel.skin.interfaces.IDestructor;

import java.text.ParseException;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class PCalendar extends MonthCalendar implements IFieldLevelWidget, IDestructor {

    /**
     * None of the geometry or label accessors hold state here; each one forwards to the delegate.
     */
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

    public void setWidthPixels(int left) {
        wd.setWidthPixels(left);
    }

    public int getHeightPixels() {
        return wd.getHeightPixels();
    }

    public void setHeightPixels(int top) {
        wd.setHeightPixels(top);
    }

    public boolean isWidgetVisible() {
        return wd.isWidgetVisible();
    }

    public void setWidgetVisible(boolean isVisible) {
        wd.setWidgetVisible(isVisible);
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

    public void setLabelText(String text) {
        wd.setLabelText(text);
    }

    public java.awt.Font getLabelFont() {
        return wd.getLabelFont();
    }

    public void setLabelFont(java.awt.Font font) {
        wd.setLabelFont(font);
    }

    public java.awt.Color getLabelForeground() {
        return wd.getLabelForeground();
    }

    public void setLabelForeground(java.awt.Color color) {
        wd.setLabelForeground(color);
    }

    public java.awt.Color getLabelBackground() {
        return wd.getLabelBackground();
    }

    public void setLabelBackground(java.awt.Color color) {
        wd.setLabelBackground(color);
    }

    /**
     * Unlike the button, this keeps no drop-down slot, so every child, menus included, goes
     * straight to the delegate.
     */
    public void addChild(Object child) {
       wd.addChild(child);
    }

    public void removeChild(Object child) {
        wd.removeChild(child);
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

    public void updateWidget() {
        wd.updateWidget();
    }

    public int getDragActions() { return wd.getDragActions(); }
    public void setDragActions(int dragActions) { wd.setDragActions(dragActions); }
    public int getDropActions() { return wd.getDropActions(); }
    public void setDropActions(int dropActions) { wd.setDropActions(dropActions); }
    public boolean isDragSource() { return wd.isDragSource(); }
    public void setDragSource(boolean isDragSource) { wd.setDragSource(isDragSource); }
    public boolean isDropTarget() { return wd.isDropTarget(); }
    public void setDropTarget(boolean isDropTarget) { wd.setDropTarget(isDropTarget); }
    public int getDropFlavors() { return wd.getDropFlavors(); }
    public void setDropFlavors(int dropFlavors) { wd.setDropFlavors(dropFlavors); }
    public void putDragData(int flavorIndex, String data) { wd.putDragData(flavorIndex, data); }
    public void addDnDListener(IDnDListener l) { wd.addDnDListener(l); }
    public void removeDnDListener(IDnDListener l) { wd.removeDnDListener(l); }
    public void startDrag() { wd.startDrag(); }
    public void setAnchors (int anchors) { wd.setAnchors(anchors); }
    public int getAnchors() { return wd.getAnchors(); }
    public AnchorLayout.AnchorConstraints getAnchorConstraints() { return wd.getAnchorConstraints(); }
    public JPopupMenu getPopupMenu() { return wd.getPopupMenu(); }
    public PopupListener getPopupListener() { return wd.getPopupListener(); }

    public int getTabPosition() {
        return wd.getTabPosition();
    }

    public void setTabPosition(int tabPosition) {
        wd.setTabPosition(tabPosition);
    }

    /**
     * Removal is handed to Helper.removeChild with this calendar as its argument.
     */
    public void destructor() {
        Helper.removeChild(this);
    }

    /**
     * Example: a selected instant 1500 ms after the epoch yields "1500".
     */
    public String getTimeInMillis() {
        Date d = super.getDate();
        return d == null ? null : String.valueOf(d.getTime());
    }

    /**
     * Parses the text as a decimal long, so "1500" selects the instant 1500 ms after the epoch;
     * null or non-numeric text makes Long.parseLong throw NumberFormatException, because there is
     * no null branch here as there is in setDateString.
     */
    public void setTimeInMillis(String timeInMillis) {
        setDate(new Date(Long.parseLong(timeInMillis)));
    }

    /**
     * Converts with Helper.valueToInput for the DATE type, so the text takes whatever date form
     * Helper produces, and setDateString reads it back with the same type.
     */
    public String getDateString() {
        Date d = super.getDate();
        return d == null ? null : Helper.valueToInput(d, DataType.DATE);
    }

    /**
     * Null clears the selected date; any other text is converted by Helper.inputToValue for the
     * DATE type and cast to Date, and the method declares ParseException, which callers must
     * handle.
     */
    public void setDateString(String dateString) throws ParseException {
        setDate(dateString == null ? null : (Date)Helper.inputToValue(dateString, DataType.DATE));
    }

    /**
     * As a field initializer this is set only after the MonthCalendar constructor returns; the
     * listener list comes from JComponent.
     */
    private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this, listenerList);

}
