/*
 * A JPanel that sits inside its own private JScrollPane subclass, where the panel is the scroll
 * pane's view, and that paints its own background and border. The constructor installs an
 * AnchorLayout, turns scrolling off and takes default colors from the look-and-feel. There are two
 * painting paths: an explicit GradientPaint or background image, or a fill from bgColor1/bgColor2
 * with an optional rounded border. The updateLocked flag suppresses painting in both the panel and
 * the scroll pane. Enabling and disabling are kept in step between panel and scroll pane, and the
 * children's enabled states are saved and restored. Widget, label, drag-and-drop, anchor and popup
 * accessors are passed unchanged to a ShroudedWidgetDelegate.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.ShroudedWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.fieldlevel.IFieldLevelWidget;
import de.evmevel.skin.components.helper.Helper;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class PFrame extends JPanel implements IFieldLevelWidget {

  /**
   * Field initializers run only after the JPanel superclass constructor returns, so an overridden
   * method called from that constructor sees this field as null. That is why setOpaque and
   * addComponentListener check it.
   */
  protected JScrollPane scrollPane = new ScrollPane(this);
  /**
   * Initializers run in textual order, so the factory receives the scroll pane already built
   * above, together with the listenerList inherited from JComponent.
   */
  protected ShroudedWidgetDelegate wd = DelegateFactory.createDelegate(this, listenerList, scrollPane, 1);
  protected Icon backgroundImage;
  /**
   * While true, paint fills only the background and the inner ScrollPane paints nothing;
   * setUpdateLocked(false) triggers the repaint.
   */
  protected boolean updateLocked;

  /**
   * Maps each child component to the enabled flag it had when the frame was disabled. Filled when
   * enabled goes from true to false, read and cleared when it goes back to true; values are
   * autoboxed Booleans.
   */
  private HashMap enabledStates = new HashMap();

  private Color defaultBgColor;
  private Color defaultBorderColor;

  /**
   * First fill color; when null, paintBG falls back to defaultBgColor only if the panel is opaque.
   */
  private Color bgColor1 = null;

  /**
   * When null the background is a solid fill of the first color; otherwise it is a gradient from
   * the first color to this one.
   */
  private Color bgColor2 = null;

  /**
   * True gives a top-to-bottom gradient; false runs it diagonally from the top-left to the
   * bottom-right corner.
   */
  private boolean verticalGradient = true;

  private Color borderColor;

  /**
   * Zero means paintBorderRect draws nothing; values above 1 also set the stroke width.
   */
  private int borderWidth = 0;

  /**
   * Values of 0 or 1 give square corners; larger values are doubled to form the arc diameter for
   * the rounded rectangles.
   */
  private int borderRadius = 0;

  /**
   * Only switches a one-pixel gray line border on the scroll pane; the painted border is separate.
   */
  protected boolean box = false;

  /**
   * If either this or backgroundImage is set, paintComponent takes the alternate path and ignores
   * bgColor1, bgColor2 and the painted border.
   */
  private GradientPaint gradientPaint;
  private Composite composite;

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

  public boolean isWidgetVisible() {
    return wd.isWidgetVisible();
  }

  public void setWidgetVisible(boolean visible) {
    wd.setWidgetVisible(visible);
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

  public PFrame() {
    setLayout(new AnchorLayout());

    setBorder(null);
    scrollPane.setBorder(null);

    // setScrollable is final, so no subclass override can run here before the subclass's own
    // fields are initialized.
    setScrollable(false);

    // One arrow click or wheel notch scrolls 12 pixels vertically.
    scrollPane.getVerticalScrollBar().setUnitIncrement(12);

    // Calls super.getBackground because the override would return defaultBgColor, which is still
    // null here. The fallback chain is the installed background, then Panel.background, then light
    // gray.
    defaultBgColor = super.getBackground();
    if (defaultBgColor == null) {
      defaultBgColor = UIManager.getColor("Panel.background");
      if (defaultBgColor == null) {
        defaultBgColor = Color.LIGHT_GRAY;
      }
    }
    // The border default is a darker shade of Panel.background; only the light gray fallback is
    // used without darkening.
    defaultBorderColor = UIManager.getColor("Panel.background");
    if (defaultBorderColor == null) {
      defaultBorderColor = Color.LIGHT_GRAY;
    } else {
      defaultBorderColor = defaultBorderColor.darker();
    }

    bgColor1 = defaultBgColor;
    borderColor = defaultBorderColor;

    // A left-button press requests focus, so clicking the panel's empty area can move keyboard
    // focus to it; other buttons are ignored.
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
          requestFocus();
        }
      }
    });

  } // public PFrame

  public void destructor() {
    Helper.removeChild(this);
  }

  /**
   * Besides the normal registration, each call adds a separate adapter to the scroll pane. That
   * adapter reports only the scroll pane's moves, with this frame set as the event source, because
   * the scroll pane, not the panel, is what moves within the parent.
   */
  public void addComponentListener(final ComponentListener listener) {
    super.addComponentListener(listener);
    if (scrollPane != null) {
      // forward moves of the scroll pane as moves of this frame
      scrollPane.addComponentListener(new ComponentAdapter() {
        public void componentMoved(ComponentEvent ce) {
          ce.setSource(PFrame.this);
          listener.componentMoved(ce);
        }
      });
    }
  }

  public int getVerticalUnitIncrement() {
    return scrollPane.getVerticalScrollBar().getUnitIncrement();
  }

  public void setVerticalUnitIncrement(int increment) {
    scrollPane.getVerticalScrollBar().setUnitIncrement(increment);
  }

  public int getVerticalBlockIncrement() {
    return scrollPane.getVerticalScrollBar().getBlockIncrement();
  }

  public void setVerticalBlockIncrement(int increment) {
    scrollPane.getVerticalScrollBar().setBlockIncrement(increment);
  }

  public int getHorizontalUnitIncrement() {
    return scrollPane.getHorizontalScrollBar().getUnitIncrement();
  }

  public void setHorizontalUnitIncrement(int increment) {
    scrollPane.getHorizontalScrollBar().setUnitIncrement(increment);
  }

  public int getHorizontalBlockIncrement() {
    return scrollPane.getHorizontalScrollBar().getBlockIncrement();
  }

  public void setHorizontalBlockIncrement(int increment) {
    scrollPane.getHorizontalScrollBar().setBlockIncrement(increment);
  }

  /**
   * Both bars are first pushed to their maximum, which Swing clamps to maximum minus extent. The
   * minimal scroll in scrollToVisible then moves back toward the component, leaving its top-left
   * corner at the viewport's top-left as far as the content allows.
   */
  public void scrollToLeftUpperCorner(JComponent component) {
    JScrollBar hsb = scrollPane.getHorizontalScrollBar();
    hsb.setValue(hsb.getMaximum());
    JScrollBar vsb = scrollPane.getVerticalScrollBar();
    vsb.setValue(vsb.getMaximum());
    scrollToVisible(component);
  }

  /**
   * A field-level widget is unwrapped to its real component. getBounds is relative to the
   * component's parent, so the rectangle matches this panel's coordinates only for direct
   * children.
   */
  public void scrollToVisible(JComponent component) {
    if (component instanceof IFieldLevelWidget) {
      component = ((IFieldLevelWidget)component).getJComponent();
    }
    scrollRectToVisible(component.getBounds());
  }

  public void scrollToCoordinates(int x, int y, int width, int height) {
    scrollRectToVisible(new Rectangle(x, y, width, height));
  }

  public void setPreferredSize(int width, int height) {
    super.setPreferredSize(new Dimension(width, height));
  }

  /**
   * Only the horizontal policy is checked; setScrollable always sets both policies together, so
   * the two agree.
   */
  public boolean isScrollable() {
    return scrollPane.getHorizontalScrollBarPolicy() == JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
  }

  public final void setScrollable(boolean scrollable) {
    if (scrollable) {
      scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    } else {
      scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    }
  }

  /**
   * PMenu children go to the delegate; all other children are handed to Helper.addChildTo with
   * this panel as the target.
   */
  public void addChild(Object child) {
    if (child instanceof PMenu) {
      wd.addChild(child);
    } else {
      Helper.addChildTo(child, this);
    }
  }

  public void removeChild(Object child) {
    if (child instanceof PMenu) {
      wd.removeChild(child);
    } else {
      Helper.removeChild(child);
    }
  }

  public boolean isBox() {
    return box;
  }

  public void setBox(boolean on) {
    box = on;
    if (on) {
      scrollPane.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
    } else {
      scrollPane.setBorder(null);
    }
  }

  /**
   * When scrollable, the virtual size is the preferred size that the viewport scrolls over;
   * otherwise it is the widget's pixel width from the delegate.
   */
  public int getVirtualWidth() {
    if(isScrollable()) return getPreferredSize().width;
    else return wd.getWidthPixels();
  }

  /**
   * After the preferred width changes, the panel is invalidated and the scroll pane revalidated,
   * so the viewport and the scroll bar ranges pick up the new size right away.
   */
  public void setVirtualWidth(int width) {
    Dimension d = getPreferredSize();
    d.width = width;
    setPreferredSize(d);
    invalidate();
    scrollPane.validate();
  }

  public int getVirtualHeight() {
    if(isScrollable()) return getPreferredSize().height;
    else return wd.getHeightPixels();
  }

  /**
   * Same sequence as setVirtualWidth, applied to the height.
   */
  public void setVirtualHeight(int height) {
    Dimension d = getPreferredSize();
    d.height = height;
    setPreferredSize(d);
    invalidate();
    scrollPane.validate();
  }

  /**
   * @return backgroundImage.
   */
  public Icon getBackgroundImage() {
    return backgroundImage;
  }

  /**
   * @param icon setzt backgroundImage
   */
  public void setBackgroundImage(Icon icon) {
    this.backgroundImage = icon;
  }

  /**
   * Coordinates are in panel pixels. A non-null gradient switches paintComponent to the alternate
   * path, which fills the whole panel with it.
   */
  public void setGradientPaint(int x1, int y1, Color color1, int x2, int y2, Color color2, boolean cyclic) {
    this.gradientPaint = new GradientPaint(x1, y1, color1, x2, y2, color2, cyclic);
    repaint();
  }

  /**
   * The alpha is given in percent and clamped: 50 gives 0.5f, 150 gives 1.0f and -10 gives 0.0f.
   * The rule must be an AlphaComposite rule constant, or getInstance throws
   * IllegalArgumentException. The composite affects only the gradientPaint fill.
   */
  public void setAlphaComposite(int rule, int alpha) {
    // alpha is given in percent
    this.composite = AlphaComposite.getInstance(rule, Math.min(1.0f, Math.max(0.0f, alpha/100.0f)));
    repaint();
  }

  public void removeGradientPaint() {
    this.gradientPaint = null;
    repaint();
  }

  public void removeComposite() {
    this.composite = null;
    repaint();
  }

  protected JScrollPane getScrollpane() {
    return scrollPane;
  }

  /**
   * Usually bgColor1 = getBackground (if non-opaque, not set and no backgroundImage is set -> no backgroundColor)
   * @return bgColor1
   * @blind
   */
  public Color getBackground() {
    if (bgColor1 == null) return defaultBgColor;
    return bgColor1;
  }

  /**
   * Usually bgColor1 = getBackground (if non-opaque, not set, and no backgroundImage is set -> no backgroundColor)
   * @param color setzt bgColor1
   * @blind
   */
  public void setBackground(Color color) {
    // A non-null color is kept only in bgColor1, which paintBG reads. Null resets the inherited
    // background to the default and makes getBackground return defaultBgColor.
    bgColor1 = color;
    if (color == null) {
      super.setBackground(defaultBgColor);
    }
    repaint();
  }

  /**
   * @return Returns the bgColor2.
   */
  public Color getBgColor2() {
    return bgColor2;
  }

  /**
   * @param bgColor2 The bgColor2 to set.
   */
  public void setBgColor2(Color bgColor2) {
    this.bgColor2 = bgColor2;
    repaint();
  }

  /**
   * @return Returns the verticalGradient.
   */
  public boolean isVerticalGradient() {
    return verticalGradient;
  }

  /**
   * @param verticalGradient The verticalGradient to set.
   */
  public void setVerticalGradient(boolean verticalGradient) {
    this.verticalGradient = verticalGradient;
    repaint();
  }

  /**
   * @return Returns the borderColor.
   */
  public Color getBorderColor() {
    return borderColor;
  }

  /**
   * @param borderColor The borderColor to set.
   */
  public void setBorderColor(Color borderColor) {
    // Null restores the look-and-feel derived default, so getBorderColor never returns null after
    // construction.
    if (borderColor == null) this.borderColor = defaultBorderColor;
    else this.borderColor = borderColor;
    repaint();
  }

  /**
   * @return Returns the borderWidth.
   */
  public int getBorderWidth() {
    return borderWidth;
  }

  /**
   * @param borderWidth The borderWidth to set.
   */
  public void setBorderWidth(int borderWidth) {
    this.borderWidth = borderWidth;
    repaint();
  }

  /**
   * @return Returns the borderRadius.
   */
  public int getBorderRadius() {
    return borderRadius;
  }

  /**
   * @param borderRadius The borderRadius to set.
   */
  public void setBorderRadius(int borderRadius) {
    this.borderRadius = borderRadius;
    repaint();
  }

  /**
   * @return Returns the borderWidth.
   */
  public int getEdgePixels() {
    // Alias pair that reads and writes borderWidth.
    return getBorderWidth();
  }

  /**
   * @param edgePixels The borderWidth to set.
   */
  public void setEdgePixels(int edgePixels) {
    setBorderWidth(edgePixels);
  }

  /**
   * First draws a one-pixel outline on the outer edge with the current stroke. For widths above 1
   * it then sets a wider stroke and draws again, inset by half the width because a BasicStroke is
   * centered on its path. Example: width 4 on a 100x50 panel draws the rectangle at (2,2) with
   * size 96x46, and the stroke covers pixels 0 to 4 on each side.
   */
  protected void paintBorderRect(Graphics2D g2) {
    if (borderWidth > 0 && borderColor != null) {
      g2.setColor(borderColor);
      if (borderRadius > 1) {
        g2.drawRoundRect(0, 0, getWidth()-1, getHeight()-1, borderRadius*2, borderRadius*2);
      } else {
        g2.drawRect(0, 0, getWidth()-1, getHeight()-1);
      }
      if (borderWidth > 1) {
        g2.setStroke(new BasicStroke(borderWidth));
      }
      if (borderRadius > 1) {
        g2.drawRoundRect(0 + (borderWidth / 2), 0 + (borderWidth / 2), getWidth()-borderWidth, getHeight()-borderWidth, borderRadius*2, borderRadius*2);
      } else {
        g2.drawRect(0+(borderWidth/2), 0+(borderWidth/2), getWidth()-borderWidth, getHeight()-borderWidth);
      }
    }
  }

  /**
   * A non-opaque frame without bgColor1 gets no fill, so its parent shows through. The rounded
   * fill uses the same half-width inset as the border so that it stays inside the arcs; the square
   * fill covers width-1 by height-1 from the origin.
   */
  protected void paintBG(Graphics2D g2) {
    Paint tp = null;

    Color c1 = bgColor1;
    if (c1 == null && isOpaque()) {
      c1 = defaultBgColor;
    }

    if (c1 != null) {
      if (bgColor2 != null) {
        if (verticalGradient) {
          tp = new GradientPaint(0, 0, c1, 0, getHeight(), bgColor2);
        } else {
          tp = new GradientPaint(0, 0, c1, getWidth(), getHeight(), bgColor2);
        }
      } else {
        tp = c1;
      }
    }
    if (tp != null) {
      g2.setPaint(tp);
      if (borderRadius > 1) {
        g2.fillRoundRect(0 + (borderWidth / 2), 0 + (borderWidth / 2), getWidth()-borderWidth, getHeight()-borderWidth, borderRadius*2, borderRadius*2);
      } else {
        g2.fillRect(0, 0, getWidth()-1, getHeight()-1);
      }
    }
  }

  /**
   * In the alternate path the gradient is painted first and the icon is drawn unscaled at (0,0) on
   * top of it. The other path works on a copy of the Graphics, so the rendering hints do not reach
   * later painting. The hints are applied only when a gradient or rounded corners would otherwise
   * show jagged edges.
   */
  public void paintComponent(Graphics g) {
    if(gradientPaint != null || backgroundImage != null) {
      super.paintComponent(g);
      if(gradientPaint != null) {
        Graphics2D g2 = (Graphics2D)g;
        g2.setPaint(gradientPaint);
        if(composite != null) g2.setComposite(composite);
        g2.fillRect(0,0,getWidth(),getHeight());
      }
      if(backgroundImage != null) {
        backgroundImage.paintIcon(this, g, 0, 0);
      }
    } else {
      super.paintComponent(g);
      Graphics2D g2 = (Graphics2D)g.create();
      // Enable anti-aliasing and other rendering hints
      if ((bgColor1 != null && bgColor2 != null) || borderRadius > 1) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
      }
      paintBG(g2);
      paintBorderRect(g2);
    }
  }

  /**
   * While locked, children and borders are skipped, and only a plain rectangle in getBackground's
   * color is painted.
   */
  public void paint(Graphics g) {
    if (!updateLocked) {
      super.paint(g);
    } else {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
  }

  /**
   * @return Returns the updateLocked.
   */
  public boolean isUpdateLocked() {
    return updateLocked;
  }

  /**
   * @param updateLocked The updateLocked to set.
   */
  public void setUpdateLocked(boolean updateLocked) {
    // Only unlocking repaints; locking takes effect at the next paint request.
    this.updateLocked = updateLocked;
    if(!updateLocked) {
      repaint();
    }
  }

  /**
   * Acts only on a real transition. When disabling, a child that is a JScrollPane is replaced by
   * its view and labels are left alone. When enabling, only recorded components are restored, so a
   * child already disabled before stays disabled. Example: child A disabled before records A=false
   * and remains disabled after re-enabling. scrollPane.setEnabled comes last; by then the frame's
   * state already matches, so ScrollPane.setEnabled does not call back into this method.
   */
  public void setEnabled(boolean enabled) {
    if(isEnabled() && !enabled) {
      // backup states of subcomponents & disable them
      enabledStates.clear();
      for (int i = 0; i < getComponentCount(); i++) {
        Component comp = getComponent(i);
        if(comp instanceof JScrollPane) comp = ((JScrollPane)comp).getViewport().getView();
        if (comp != null && !(comp instanceof JLabel)) {
          enabledStates.put(comp, comp.isEnabled());
          comp.setEnabled(false);
        }
      }
    } else if(!isEnabled() && enabled) {
      // restore states of subcomponents
      for (int i = 0; i < getComponentCount(); i++) {
        Component comp = getComponent(i);
        if(comp instanceof JScrollPane) comp = ((JScrollPane)comp).getViewport().getView();
        if (comp != null && enabledStates.containsKey(comp)) {
          comp.setEnabled(((Boolean) enabledStates.get(comp)).booleanValue());
        }
      }
      enabledStates.clear();
    }
    super.setEnabled(enabled);
    scrollPane.setEnabled(enabled);
  }

  /**
   * The scroll pane and its viewport get the same opacity, so a transparent frame is not covered
   * by their backgrounds. The null check covers calls made while the superclass constructor runs.
   */
  public void setOpaque(boolean opaque) {
    if (scrollPane != null) {
      try {
        scrollPane.setOpaque(opaque);
        scrollPane.getViewport().setOpaque(opaque);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    super.setOpaque(opaque);
  }

  /**
   * Scroll pane that keeps the frame's bounds and enabled state in step with its own while
   * scrolling is off.
   */
  private class ScrollPane extends JScrollPane {

    public ScrollPane(Component view) {
      super(view);
      // Enabling the component event mask makes processComponentEvent receive resize events even
      // when no listener is registered.
      enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
    }

    /**
     * With scrolling off, the frame (the view) is pinned to the origin at the scroll pane's full
     * size before the pane itself is resized.
     */
    public void setBounds(int x, int y, int w, int h) {
      if(!PFrame.this.isScrollable()) {
        PFrame.this.setBounds(0, 0, w, h);
      }
      super.setBounds(x, y, w, h);
    }

    /**
     * A resize passes the new size to the delegate's fixing setters. With scrolling off, the frame
     * takes the viewport bounds, which exclude the pane's border: with box on, a 200x100 pane
     * gives a 198x98 viewport at (1,1).
     */
    public void processComponentEvent(ComponentEvent e) {
      switch (e.getID()) {
        case ComponentEvent.COMPONENT_RESIZED :
          Dimension d = e.getComponent().getSize();
          wd.setWidthPixelsForFixing(d.width);
          wd.setHeightPixelsForFixing(d.height);
          if(!isScrollable())
            PFrame.this.setBounds(getViewport().getBounds());
          break;
      }
      super.processComponentEvent(e);
    }

    /**
     * While locked nothing is painted at all, not even a background, unlike PFrame.paint.
     */
    public void paint(Graphics g) {
      if (!updateLocked) {
        super.paint(g);
      }
    }

    /**
     * Acts only when the state changes, and forwards to the frame only if the frame differs. This
     * stops the two setEnabled methods from calling each other endlessly.
     */
    public void setEnabled(boolean enabled) {
      if(enabled != isEnabled()) {
        super.setEnabled(enabled);
        if(enabled != PFrame.this.isEnabled()) PFrame.this.setEnabled(enabled);
      }
    }
  } // private class ScrollPane

} // public class PFrame
