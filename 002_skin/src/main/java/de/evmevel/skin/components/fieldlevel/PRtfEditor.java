package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.Binary;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.XFile;
import de.evmevel.skin.components.extra.editor.RTFEditor;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * Rich text editor used as a field level widget: layout, label and drag and drop are forwarded to
 * a delegate, while loading and saving go to the editor.
 */
public class PRtfEditor extends RTFEditor implements IFieldLevelWidget {

    // Delegate for Fieldlevel
    private IFieldLevelWidgetDelegate wd;

    /**
     * Get left
     * 
     * @return left
     */
    public int getLeft() {
	return wd.getLeft();
    }

    /**
     * Set left
     * 
     * @param left
     */
    public void setLeft(int left) {
	wd.setLeft(left);
    }

    /**
     * Get top
     * 
     * @return top
     */
    public int getTop() {
	return wd.getTop();
    }

    /**
     * Set top
     * 
     * @param top
     */
    public void setTop(int top) {
	wd.setTop(top);
    }

    /**
     * Get Width in pixels
     * 
     * @return widthPixels
     */
    public int getWidthPixels() {
	return wd.getWidthPixels();
    }

    /**
     * Set Width in pixels
     * 
     * @param widthPixels
     */
    public void setWidthPixels(int widthPixels) {
	wd.setWidthPixels(widthPixels);
    }

    /**
     * Get Height in pixels
     * 
     * @return heightPixels
     */
    public int getHeightPixels() {
	return wd.getHeightPixels();
    }

    /**
     * Set Height in pixels
     * 
     * @param heightPixels
     */
    public void setHeightPixels(int heightPixels) {
	wd.setHeightPixels(heightPixels);
    }

    /**
     * Get widget visiblity
     * 
     * @return visible
     */
    public boolean isWidgetVisible() {
	return wd.isWidgetVisible();
    }

    /**
     * Set widget visiblity
     * 
     * @param visible
     *            state
     */
    public void setWidgetVisible(boolean visible) {
	wd.setWidgetVisible(visible);
    }

    /**
     * Gets the delimiter to split the dragData in parts to get the different flavors
     * 
     * @return delimiter regex
     */
    public String getDelimiter() {
	return wd.getDelimiter();
    }

    /**
     * Sets the delimiter to split the dragData in parts to get the different flavors
     * 
     * @param src
     *            delimiter regex
     */
    public void setDelimiter(String src) {
	wd.setDelimiter(src);
    }
    
    /**
     * Gets the text of this label
     * 
     * @return The text of this label
     */
    public String getLabelText() {
        // The label text is held by the delegate, not by the editor.
        return wd.getLabelText();
    }

    /**
     * Sets the text of this label
     * 
     * @param src
     *            The text of this label
     */
    public void setLabelText(String src) {
        wd.setLabelText(src);
    }    

    /**
     * Get label font
     * 
     * @return font
     */
    public Font getLabelFont() {
	return wd.getLabelFont();
    }

    /**
     * Set label font
     * 
     * @param labelFont
     */
    public void setLabelFont(Font labelFont) {
	wd.setLabelFont(labelFont);
    }

    /**
     * Get label color
     * 
     * @return color
     */
    public Color getLabelForeground() {
	return wd.getLabelForeground();
    }

    /**
     * Set label color
     * 
     * @param labelColor
     */
    public void setLabelForeground(Color labelColor) {
	wd.setLabelForeground(labelColor);
    }

    /**
     * Get label background
     * 
     * @return background
     */
    public Color getLabelBackground() {
	return wd.getLabelBackground();
    }

    /**
     * Set label background
     * 
     * @param background
     */
    public void setLabelBackground(Color background) {
	wd.setLabelBackground(background);
    }

    /**
     * Add Childwidget - Buttons for example
     */
    public void addChild(Object child) {
	wd.addChild(child);
    }

    /**
     * Remove ChildWidget - Buttons for example
     */
    public void removeChild(Object child) {
	wd.removeChild(child);
    }

    /**
     * Gets the JComponent belonging to this widget
     * 
     * @return The JComponent belonging to this widget
     */
    public JComponent getJComponent() {
	return wd.getJComponent();
    }

    /**
     * Gets the JLabel belonging to this widget
     * 
     * @return The JLabel belonging to this widget
     */
    public JLabel getJLabel() {
	return wd.getJLabel();
    }

    /**
     * Bring widget to top of its parents Z layer
     */
    public void toTop() {
	wd.toTop();
    }

    /**
     * Updates the widget - call it after changing values
     */
    public void updateWidget() {
	wd.updateWidget();
    }

    // ============================ Drag & Drop ========================================

    /**
     * Gets the delegates Drag actions
     */
    public int getDragActions() {
	return wd.getDragActions();
    }

    /**
     * Set the delegates drag Actions
     */
    public void setDragActions(int dragActions) {
	wd.setDragActions(dragActions);
    }

    /**
     * Gets the delegates Drop actions
     */
    public int getDropActions() {
	return wd.getDropActions();
    }

    /**
     * Set the delegates drop Actions
     */
    public void setDropActions(int dropActions) {
	wd.setDropActions(dropActions);
    }

    /**
     * Gets the flavors allowed by this delegate to drop.
     * 
     * @return the flavors allowed by this delegate to drop
     */
    public int getDropFlavors() {
	return wd.getDropFlavors();
    }

    /**
     * Sets the flavors allowed by this delegate to drop
     * 
     * @param dropFlavors
     *            the drop flavors
     */
    public void setDropFlavors(int dropFlavors) {
	wd.setDropFlavors(dropFlavors);
    }

    /**
     * Gets if widget is a drag source
     * 
     * @return is drag source
     */
    public boolean isDragSource() {
	return wd.isDragSource();
    }

    /**
     * Set drag source state
     * 
     * @param dragSource
     */
    public void setDragSource(boolean dragSource) {
	wd.setDragSource(dragSource);
    }

    /**
     * Gets if widget is a drop target
     * 
     * @return is drop target
     */
    public boolean isDropTarget() {
	return wd.isDropTarget();
    }

    /**
     * Sets if widget is a drop target
     * 
     * @param dropTarget
     */
    public void setDropTarget(boolean dropTarget) {
	wd.setDropTarget(dropTarget);
    }

    /**
     * Puts the data submitted by a certain flavor id into the drag data.
     * 
     * @param flavorId
     *            the flavor id that the submitted data is assigned to
     * @param data
     *            the data to put into the drag data
     */
    public void putDragData(int flavorId, String data) {
	wd.putDragData(flavorId, data);
    }

    /**
     * Adds a DnDListener to the widget
     */
    public void addDnDListener(IDnDListener listener) {
	wd.addDnDListener(listener);
    }

    /**
     * Removes a DnDListener from the widget
     */
    public void removeDnDListener(IDnDListener listener) {
	wd.removeDnDListener(listener);
    }

    /**
     * Starts the drag
     */
    public void startDrag() {
	wd.startDrag();
    }

    /**
     * Sets the widget's anchors
     */
    public void setAnchors(int anchors) {
	wd.setAnchors(anchors);
    }

    /**
     * Gets the widget's anchors
     */
    public int getAnchors() {
	return wd.getAnchors();
    }

    /**
     * Gets the widget's anchor constraints
     */
    public AnchorLayout.AnchorConstraints getAnchorConstraints() {
	return wd.getAnchorConstraints();
    }

    /**
     * Gets the widget's popup menu
     */
    public JPopupMenu getPopupMenu() {
	return wd.getPopupMenu();
    }

    /**
     * Gets the widget's popup listener
     */
    public PopupListener getPopupListener() {
	return wd.getPopupListener();
    }

    /**
     * Get tab position
     * 
     * @return tab position
     */
    public int getTabPosition() {
	return wd.getTabPosition();
    }

    /**
     * Set tabposition
     * 
     * @param tabPosition
     */
    public void setTabPosition(int tabPosition) {
	wd.setTabPosition(tabPosition);
    }

    public PRtfEditor(int fontsize) {
	super(fontsize);
	// The delegate is created only after the editor is built, because it needs the editor's
	// listener list; every forwarding method before that point would fail on a null delegate.
	wd = DelegateFactory.createDelegate(this, this.listenerList);
    }

    // ================================ Load & Save ==========================
    /**
     * Loads the content of the component as binary data
     * 
     * @param bin
     *            The binary containing the data
     * @return True in case of success, otherwise false
     */
    public boolean loadFromBinary(Binary bin) {
	// The whole content of the binary is handed to the editor as one byte array; the result tells
	// whether the editor could read it.
	return this.loadBytes(bin.toByteArray());
    }

    public boolean loadFromFile(XFile file) {
	// Loads the editor content from the file wrapped by the XFile and returns the editor's success
	// flag.
	return this.loadFile(file.GetFile());
    }

    public boolean loadFromString(String str) {
	// Replaces the editor content with the given string and returns whether that worked.
	return this.loadString(str);
    }

    public boolean saveToBinary(Binary bin) {
	// The binary is only changed when the editor yields at least one byte; for null or empty
	// output it keeps its old content and false is returned.
	byte[] bytes = this.saveBytes();
	if (bytes != null && bytes.length > 0) {
	    bin.setByteArray(bytes);
	    return true;
	}
	return false;
    }

    public boolean saveToFile(XFile file) {
	// Writes the editor content to the file wrapped by the XFile and returns the editor's success
	// flag.
	return this.saveFile(file.GetFile());
    }

    public String saveToString() {
	// Returns the editor content in the editor's string form, the counterpart of loadFromString.
	return this.saveString();
    }

}
