/*
 * An MDI container whose background layer is a JPanel with an AnchorLayout, installed by the
 * constructor through setBackgroundComponent. Children that are not menus are placed on that
 * panel, while PMenu children go to an IFieldLevelWidgetDelegate. Background color and bounds set
 * on the container are copied to the panel so the two stay aligned. The widget, label,
 * drag-and-drop, anchor and popup accessors forward unchanged to the delegate.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.mdi.MDIContainer;
import de.evmevel.skin.components.fieldlevel.IFieldLevelWidget;
import de.evmevel.skin.components.helper.Helper;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class PMdiContainer extends MDIContainer implements IFieldLevelWidget {

  /**
   * Built from this container and the listenerList inherited from JComponent; it is initialized
   * after the MDIContainer constructor has run.
   */
  private IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this, listenerList);

  /**
   * Background layer that holds all non-menu children.
   */
  private JPanel basePanel = new JPanel(new AnchorLayout());

  // WD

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
    wd.setWidthPixels(widthPixels);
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

  public void setLabelFont(Font font) {
    wd.setLabelFont(font);
  }

  public Color getLabelForeground() {
    return wd.getLabelForeground();
  }

  public void setLabelForeground(Color color) {
    wd.setLabelForeground(color);
  }

  public Color getLabelBackground() {
    return wd.getLabelBackground();
  }

  public void setLabelBackground(Color color) {
    wd.setLabelBackground(color);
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

  public int getDragActions() {
    return wd.getDragActions();
  }

  public void setDragActions(int actions) {
    wd.setDragActions(actions);
  }

  public int getDropActions() {
    return wd.getDropActions();
  }

  public void setDropActions(int actions) {
    wd.setDropActions(actions);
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

  public void putDragData(int flavor, String data) {
    wd.putDragData(flavor, data);
  }

  public void addDnDListener(IDnDListener listener) {
    wd.addDnDListener(listener);
  }

  public void removeDnDListener(IDnDListener listener) {
    wd.removeDnDListener(listener);
  }

  public void startDrag() {
    wd.startDrag();
  }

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

  /**
   * basePanel is initialized before this body runs, so a non-null panel is installed as the
   * background component.
   */
  public PMdiContainer() {
    super();
    setBackgroundComponent(basePanel);
  }

  /**
   * The null check covers calls made from the MDIContainer constructor, before basePanel's
   * initializer has run.
   */
  public void setBackground(Color color) {
    super.setBackground(color);
    if (basePanel != null) {
      basePanel.setBackground(color);
    }
  }

  /**
   * The panel receives the same rectangle as the container. Both are then invalidated and the
   * container is validated, so the anchored children are laid out again for the new size.
   */
  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);
    basePanel.setBounds(x, y, width, height);
    basePanel.invalidate();
    invalidate();
    validate();
  }

  /**
   * Non-menu children are added to basePanel rather than to the container itself, so they lie on
   * the background layer under the MDI windows.
   */
  public void addChild(Object child) {
    if (child instanceof PMenu) {
      wd.addChild(child);
    } else {
      Helper.addChildTo(child, basePanel);
    }
  }

  /**
   * Non-menu children are removed through Helper.removeChild, which is given only the child and
   * not basePanel.
   */
  public void removeChild(Object child) {
    if (child instanceof PMenu) {
      wd.removeChild(child);
    } else {
      Helper.removeChild(child);
    }
  }

} // public class PMdiContainer
