/*
 * A Swing tree widget that shows PTreeNode objects under a hidden root node and reports each
 * selection change to its value-changed listeners. Layout, label, anchor, tab-order, drag-and-drop
 * and popup support are handed to a delegate, which is built from this tree, its inherited
 * listenerList and the scroll pane that wraps it. Mouse and key listeners record whether the last
 * input came from the mouse or the keyboard and which keys were held; both values travel in every
 * ValueChangedEvent. A context popup is chosen per node: the node's own menu first, then a shared
 * menu for leaves, expanded nodes or collapsed nodes. The +/- expand handles can be hidden by a
 * model subclass that reports no children to the painting code. Tree-expansion listeners added
 * after construction receive copies of the events whose source is the node, not the tree.
 */
package de.evmevel.skin.components.fieldlevel;

import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.container.PMenu;
import de.evmevel.skin.components.delegate.DelegateFactory;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.event.IValueChangedListener;
import de.evmevel.skin.components.event.ValueChangedEvent;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.PopupSupport;
import de.evmevel.skin.components.extra.tree.XTreeCellEditor;
import de.evmevel.skin.components.extra.tree.XTreeCellRendererer;
import de.evmevel.skin.components.fieldlevel.child.PTreeNode;
import de.evmevel.skin.components.helper.Helper;
import de.evmevel.skin.interfaces.IDestructor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class PTree extends JTree
  implements IFieldLevelWidget, IDestructor, PopupSupport
{
  /**
   * Field initializers run in textual order once the JTree superclass constructor has finished, so
   * this scroll pane exists before the delegate on the next line receives it.
   */
  JScrollPane scrollPane = new JScrollPane(this);
  /**
   * The delegate keeps the widget's layout, label and drag-and-drop state; the members below
   * mostly forward to it. It shares the inherited listenerList, the same list that holds the
   * value-changed listeners.
   */
  IFieldLevelWidgetDelegate wd = DelegateFactory.createDelegate(this, listenerList, scrollPane);

  /**
   * The second constructor argument makes the model ask each node whether it allows children, so a
   * node's leaf status comes from that flag rather than from how many children it has.
   */
  private DefaultTreeModel scTreeModel = new DefaultTreeModel(null, true)
  {
    
    /**
     * A replacement for the default getChildCount in the DefaultTreeModel implementation. In order to supress painting the expand control.
     * 
     * @param object
     *          - the object whose children are counted
     * @return the number of children for the given object. If <code>showNodeExpandControls == false</code>, this method returns 0 if the method is
     *         called from the TreeUI when trying to paint the expand control.
     */
    @Override
    public int getChildCount(Object object)
    {
      // FIXME - is this really TreeUI or more generally for all kinds of UI?
      if (!showNodeExpandControls) {
        // Only if used in THE ONE AND ONLY INTENDED way.
        try {
          // Index 0 of the trace is normally getStackTrace itself and index 1 this method, so
          // index 2 is the code that asked for the child count.
          StackTraceElement e = Thread.currentThread().getStackTrace()[2];
          // Only the painting of the expand handle sees zero children, so no +/- is drawn. Layout,
          // expansion and every other caller still get the real count from the superclass.
          if (e.getClassName().endsWith("TreeUI") && e.getMethodName().equals("paintExpandControl")) return 0;
        }
        catch (Exception ex) {
          // A failed lookup, such as a trace shorter than three frames, is printed and then falls
          // through to the normal count, so the tree keeps working.
          ex.printStackTrace();
        }
      }
      return super.getChildCount(object);
    }
  };

  /**
   * Hidden root of the model; each PTreeNode passed to addChild is placed under it.
   */
  private PTreeNode rootNode;
  /**
   * Written only by the selection listener; null when nothing is selected or when the lead path
   * does not end in a PTreeNode.
   */
  private PTreeNode selectedNode;
  /**
   * Stays false for the whole constructor, including the superclass part, and becomes true on its
   * last line; addTreeExpansionListener uses it to decide how to register a listener.
   */
  private boolean   initialized = false;

  /**
   * Read by the model's getChildCount override and by hasBeenExpanded; changed through
   * setShowNodeHandles.
   */
  private boolean   showNodeExpandControls = true;

  /**
   * The last tree expansion listener added after construction; it receives the forwarded tree expansion events.
   */
  private TreeExpansionListener defaultEventListener;
  /**
   * Label of the keys held during the last key press. It is cleared on key release and on a mouse
   * press without Ctrl, and is copied into each ValueChangedEvent.
   */
  private String keysDownLabel  = "";
  /**
   * Either "MOUSE" or "KEYBOARD" after user input. setSelectedNode empties it, so a selection made
   * in code reports an empty origin.
   */
  private String valueChangedOrigin = "";
  /**
   * Fallback popup menus, used by maybeShowPopup only when the node under the popup has no menu of
   * its own.
   */
  private PMenu openMenu;
  private PMenu closeMenu;
  private PMenu leafMenu;

  /**
   * These icons are stored and returned here; each setter calls treeChanged so the rows are
   * rebuilt and painted again.
   */
  private Icon openIcon;
  private Icon closeIcon;
  private Icon leafIcon;
  private Icon editingIcon;

  /**
   * Nodes allowed as drop targets, kept free of duplicates by addToDropWhiteList. removeChild also
   * takes a node out of this list.
   */
  private Vector<PTreeNode> dropWhiteList = new Vector<>();
  /**
   * Starts false and becomes true only in clearDropWhiteList; no method in this class sets it back
   * to false.
   */
  private boolean useDropWhiteList = false;
  /**
   * Set and read only through its accessor pair; this class does not use it itself.
   */
  private PTreeNode dragOverNode = null; 
  
  /* Helper Delegates */
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public int getLeft()
  {
    // This member and the rest down to setTabPosition only pass the call to the delegate, which
    // holds the actual values.
    return wd.getLeft();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void setLeft(int left)
  {
    wd.setLeft(left);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public int getTop()
  {
    return wd.getTop();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void setTop(int top)
  {
    wd.setTop(top);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public int getWidthPixels()
  {
    return wd.getWidthPixels();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void setWidthPixels(int xwidthPixels)
  { 
    wd.setWidthPixels(xwidthPixels);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public int getHeightPixels()
  {
    return wd.getHeightPixels();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void setHeightPixels(int yHeightPixels)
  {
    wd.setHeightPixels(yHeightPixels);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public boolean isWidgetVisible()
  {
    return wd.isWidgetVisible();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void setWidgetVisible(boolean visible)
  {
    wd.setWidgetVisible(visible );
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public String getDelimiter()
  {
    return wd.getDelimiter();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void setDelimiter(String delimiter)
  {
    wd.setDelimiter(delimiter);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public String getLabelText()
  {
    return wd.getLabelText();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void setLabelText(String _xlabel)
  {
    wd.setLabelText(_xlabel);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public Font getLabelFont()
  {
    return wd.getLabelFont();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void setLabelFont(Font labelfont)
  {
    wd.setLabelFont(labelfont);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public Color getLabelForeground()
  {
    return wd.getLabelForeground();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void setLabelForeground(Color labelforeground)
  { 
    wd.setLabelForeground(labelforeground);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public Color getLabelBackground()
  {
    return wd.getLabelBackground();
  }

  @Override
  public void setLabelBackground(Color labelbackground)
  {
    wd.setLabelBackground(labelbackground);

  }

  @Override
  public JComponent getJComponent()
  {
    return wd.getJComponent();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public JLabel getJLabel()
  {
    return wd.getJLabel();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void toTop()
  {
    wd.toTop();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void updateWidget()
  {
    wd.updateWidget();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public int getDragActions()
  {
    return wd.getDragActions();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void setDragActions(int dragActions)
  {
    wd.setDragActions(dragActions);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public int getDropActions()
  {
    return wd.getDropActions();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void setDropActions(int dropActions)
  {
    wd.setDropActions(dropActions);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public boolean isDragSource()
  {
    return wd.isDragSource();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void setDragSource(boolean dragSource)
  {
    wd.setDragSource(dragSource);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public boolean isDropTarget()
  {
    return wd.isDropTarget();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void setDropTarget(boolean dropTarget)
  {
    wd.setDropTarget(dropTarget);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public int getDropFlavors()
  {
    return wd.getDropFlavors();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void setDropFlavors(int dropFlavors)
  {
    wd.setDropFlavors(dropFlavors);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void putDragData(int eDataType, String data)
  {
    wd.putDragData(eDataType, data);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void addDnDListener(IDnDListener l)
  {
    wd.addDnDListener(l);

  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void removeDnDListener(IDnDListener l)
  {
    wd.removeDnDListener(l);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void startDrag()
  {
    wd.startDrag();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void setAnchors(int anchors)
  {
    wd.setAnchors(anchors);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public int getAnchors()
  {
    return wd.getAnchors();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public AnchorLayout.AnchorConstraints getAnchorConstraints()
  {
    return wd.getAnchorConstraints();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public JPopupMenu getPopupMenu()
  {
    return wd.getPopupMenu();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public PopupListener getPopupListener()
  {
    return wd.getPopupListener();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public int getTabPosition()
  {
    return wd.getTabPosition();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void setTabPosition(int tabPosition)
  {
    wd.setTabPosition(tabPosition);
    
  }
  
  /**
   * While the expand controls are hidden, every path is reported as already expanded.
   */
  @Override
  public boolean hasBeenExpanded(TreePath path)
  {
    // Works together with the model's getChildCount override: both change behaviour only while
    // showNodeExpandControls is false, and setShowNodeHandles repaints so a change shows at once.
    if (showNodeExpandControls) return super.hasBeenExpanded(path);
    return true;
  }
  
  
  // ----------------------------------------------------------------------------------------------------------------------------------------
  public PTree()
  {
    // The model must be set before the root is created, because the root and every later
    // insertNodeInto go into scTreeModel.
    setModel(scTreeModel);
    // The renderer and editor are installed before editing is enabled on the next line.
    initRenderer();

    // Editing starts enabled; setReadOnly switches it through the same editable flag.
    setEditable(true);

    // The root gets a back reference to this tree, just as insertNodeInto gives one to every node
    // it inserts.
    rootNode = new PTreeNode();
    rootNode.setPTree(this);
    scTreeModel.setRoot(rootNode);

    // With the root hidden, its children are the top-level rows, so getPathForRow(0) in the popup
    // code means the first visible child.
    setRootVisible(false);
    // Single selection keeps the new lead path equal to the only selected path, which is why the
    // listener reads just the lead path.
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    addTreeSelectionListener(new TreeSelectionListener()
      {
        @Override
        public void valueChanged(TreeSelectionEvent e)
        {
          TreePath path = e.getNewLeadSelectionPath();
          // A null lead path means the selection was cleared, for example by clearSelection in
          // setSelectedNode.
          if (path == null) {
            selectedNode = null;
          }
          else {
            Object object = path.getLastPathComponent();
            // The model can hold other TreeNode types; any of them counts as no selection here.
            if (object instanceof PTreeNode) {
              selectedNode = (PTreeNode)object;
            }
            else {
              selectedNode = null;
            }
          }

          // Fired on every selection change, clearing included, so listeners may find
          // getSelectedNode returning null.
          fireValueChanged();
        }
      });
    addMouseListener(new MouseAdapter() {
      /**
       * Bei Klick mit einer anderen als der linken Maustaste wird die Selektion auf den angeklickten Wert umgesetzt.
       */
      @Override
      public void mousePressed(MouseEvent event)
      {
        // Marks value changes that follow this press as coming from the mouse.
        valueChangedOrigin = "MOUSE";
        // With Ctrl held, the label recorded by keyPressed is kept, so the event from a Ctrl+click
        // still carries it.
        if (!event.isControlDown()) {
          keysDownLabel = "";
        }
        // For any button other than the left one, the row under the pointer is selected now by
        // calling the JTree version directly, bypassing this class's deferred override, so the
        // context popup acts on that node.
        if (event.getButton() != MouseEvent.BUTTON1) {
          // The path is null when the click falls outside every row; the selection then stays
          // unchanged.
          TreePath treePath = getPathForLocation(event.getX(), event.getY());
          if (treePath != null) {
            PTree.super.setSelectionPath(treePath); // Kontextsensitives PopUp-Menü wird auf selektiertem Node angewandt
          }
        }
        // Checked on both press and release because platforms differ in which of the two mouse
        // events is the popup trigger.
        maybeShowPopup(event);
      }

      @Override
      public void mouseReleased(MouseEvent event)
      {
        maybeShowPopup(event);
      }
    });
    addKeyListener(new KeyListener() {
      @Override
      public void keyTyped(KeyEvent e)
      {
      }

      @Override
      public void keyPressed(KeyEvent event)
      {
        valueChangedOrigin = "KEYBOARD";
        // The label is built from the AWT event by the client-side KeyEvent wrapper and kept until
        // the key is released.
        keysDownLabel = new de.evmevel.skin.client.event.KeyEvent(event).getProgressKeyLabel();
      }

      @Override
      public void keyReleased(KeyEvent event)
      {
        keysDownLabel = "";
        // Releasing the context-menu key is what opens the keyboard popup in maybeShowPopup.
        maybeShowPopup(event);
      }
    });

    // Eigener EventListener, der die Expansion-Events an den zuletzt registrierten Listener weiterreicht
    addTreeExpansionListener(new TreeExpansionListener()
      {
        @Override
        public void treeCollapsed(TreeExpansionEvent arg0)
        {
          Object[] listeners = listenerList.getListenerList();
          // The copy uses the expanded or collapsed node as its source instead of the tree, so the
          // receiver can take the node straight from getSource.
          TreeExpansionEvent patchedEvent = new TreeExpansionEvent(arg0.getPath().getLastPathComponent(), arg0.getPath());
          // With no listener added since construction, the event goes nowhere.
          if (defaultEventListener != null) defaultEventListener.treeCollapsed(patchedEvent);
        }

        @Override
        public void treeExpanded(TreeExpansionEvent arg0)
        {
          Object[] listeners = listenerList.getListenerList();
          TreeExpansionEvent patchedEvent = new TreeExpansionEvent(arg0.getPath().getLastPathComponent(), arg0.getPath());
          if (defaultEventListener != null) defaultEventListener.treeExpanded(patchedEvent);
        }
      });
    // From here on, addTreeExpansionListener makes new listeners the forwarding target instead of
    // registering them with JTree.
    initialized = true;
  }

  protected void initRenderer()
  {
    // One renderer instance serves both the display and the cell editor, so edited cells look like
    // displayed ones.
    XTreeCellRendererer xRenderer = new XTreeCellRendererer();
    setCellRenderer(xRenderer);
    setCellEditor(new XTreeCellEditor(this, xRenderer));
  }

  @Override
  public void setSelectionPath(final TreePath path)
  {
    // Selection is queued on the event dispatch thread. The selection listener and getSelectedNode
    // therefore show the new node only after the current event has been handled.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run()
      {
        // Die Selektion wird verzögert im Event-Dispatch-Thread gesetzt
        PTree.super.setSelectionPath(path);
      }
    });
  }

  @Override
  public void addComponentListener(final ComponentListener l)
  {
    // The listener is registered on the tree in the usual way; scroll pane moves are relayed to it
    // as well.
    super.addComponentListener(l);

    // scrollPane is still null if this runs during the JTree superclass constructor, because field
    // initializers have not run yet; the relay is skipped then.
    if (scrollPane != null) {
      scrollPane.addComponentListener(new ComponentAdapter() {
        @Override
        public void componentMoved(ComponentEvent e)
        {
          // Only move events are relayed, with their source rewritten to this tree, so the
          // listener sees the tree as the component that moved.
          e.setSource(PTree.this);
          l.componentMoved(e);
        }
      });
    }
  }

  /**
   * Opens a node popup for a mouse popup trigger over a row or for the context-menu key. For the
   * mouse, the popup appears at the pointer. For the key, it appears below the selected row, or
   * below the first row when nothing is selected. Any other event does nothing.
   */
  private void maybeShowPopup(InputEvent event)
  {
    boolean doShowPopup = false;
    Object lastPathComponent = null;
    int popupX = 0;
    int popupY = 0;
    TreePath treePath = null;
    if (event instanceof MouseEvent) {
      MouseEvent mouseEvent = (MouseEvent)event;
      // isPopupTrigger is true only on the press or release that the platform uses for popups, so
      // the two calls from the mouse listener open at most one menu.
      if (mouseEvent.isPopupTrigger()) {
        popupX = ((MouseEvent)event).getX();
        popupY = ((MouseEvent)event).getY();
        // No row under the pointer means no popup.
        treePath = getPathForLocation(popupX, popupY);
        if (treePath != null) {
          lastPathComponent = treePath.getLastPathComponent();
          if (lastPathComponent != null) {
            doShowPopup = true;
          }
        }
      }
    }
    else if (event instanceof KeyEvent && ((KeyEvent)event).getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
      // The keyboard popup falls back to the first row when nothing is selected; with no rows at
      // all, treePath stays null and nothing is shown.
      treePath = getSelectionPath();
      if (treePath == null) {
        treePath = getPathForRow(0);
      }
      if (treePath != null) {
        lastPathComponent = treePath.getLastPathComponent();
      }
      if (lastPathComponent != null) {
        // Uses the same position as PopupSupport callers get: the bottom-left corner of the chosen
        // row.
        Point popupLocation = getPreferredPopupLocation();
        popupX = popupLocation.x;
        popupY = popupLocation.y;
        doShowPopup = true;
      }
    }

    // Rows whose node is not a PTreeNode never get a popup.
    if (doShowPopup && lastPathComponent instanceof PTreeNode) {
      PTreeNode sc = (PTreeNode)lastPathComponent;
      // A menu set on the node itself overrides the three shared menus.
      PMenu menu = sc.getMenu();
      if (menu != null) {
        menu.getPopupMenu().show(this, popupX, popupY);
      }
      else if (sc.isLeaf()) {
        if (leafMenu != null) {
          leafMenu.getJPopupMenu().show(this, popupX, popupY);
        }
      }
      else {
        // Non-leaf nodes choose by expansion state. For example, a collapsed folder with no menu
        // of its own shows closeMenu, or nothing if closeMenu is null.
        if (isExpanded(treePath)) {
          if (openMenu != null) {
            openMenu.getJPopupMenu().show(this, popupX, popupY);
          }
        }
        else {
          if (closeMenu != null) {
            closeMenu.getJPopupMenu().show(this, popupX, popupY);
          }
        }
      }
    }
  }

  @Override
  public Point getPreferredPopupLocation()
  {
    // Uses the selected row, or row 0 when nothing is selected, and returns (0,0) when there is no
    // row at all.
    TreePath treePath = getSelectionPath();
    Point location = new Point();
    if (treePath == null) {
      treePath = getPathForRow(0);
    }
    if (treePath != null) {
      Rectangle rowRect = getRowBounds(getRowForPath(treePath));
      location.x = rowRect.x;
      // Positions the point just under the row. For example, a row at y 36 with height 18 gives y
      // 54 and keeps the row's left edge as x.
      location.y = rowRect.y + rowRect.height;
    }
    return location;
  }

  @Override
  public void destructor()
  {
    // Removing this widget is left to Helper.removeChild, which receives this tree.
    Helper.removeChild(this);
  }

  /**
   * Determines if the expand control, typically a thin line with a +/-, should be beside nodes
   * @param show
   *          true to show the expand node control, false to hide
   */
  public void setShowNodeHandles(boolean show)
  {
    // Only the painting depends on this flag, so a repaint is enough; nodes are neither expanded
    // nor collapsed.
    showNodeExpandControls = show;
    repaint();
  }

  /**
   * Return if expand control, typically a thin line with a +/-, should be shown beside nodes
   * @return true if expand control should be beside the nodes, false if not
   */
  public boolean getShowNodeHandles()
  {
    return showNodeExpandControls;
  }
  
  /**
   * Listeners added after construction become the target of the forwarded tree expansion events.
   */
  @Override
  public final void addTreeExpansionListener(final TreeExpansionListener l)
  {
    // Only the most recent listener added after construction receives the forwarded events. An
    // earlier one is replaced as target and is then registered with the superclass, so it still gets
    // the original events directly.
    if (initialized) {
      // The superclass registration happens before the target is replaced, so the earlier listener
      // keeps receiving the unmodified events.
      if (defaultEventListener != null) super.addTreeExpansionListener(defaultEventListener);
      defaultEventListener= l;
    }
    else {
      // Before construction ends, including any call from the JTree constructor and the forwarding
      // listener added in this class's constructor, listeners are registered with JTree as usual.
      super.addTreeExpansionListener(l);
    }
  }
  
  // ############################################################################################################################################
  // Tree specific operatons
  // ############################################################################################################################################
  // ----------------------------------------------------------------------------------------------------------------------------------------
  // access
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void addChild(Object object)
  {
    // PTreeNode children go under the hidden root; any other object is handed to the delegate.
    if (object instanceof PTreeNode) {
      rootNode.addChild(object);
    }
    else {
      wd.addChild(object);
    }
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  @Override
  public void removeChild(Object object)
  {
    if (object instanceof PTreeNode) {
      // The node leaves the drop whitelist before it is detached from the root.
      removeFromDropWhiteList((PTreeNode)object);
      rootNode.removeChild(object);
    }
    else {
      wd.removeChild(object);
    }
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  /**
   * @param openMenu
   *          menu that is used for opened nodes
   */
  public void setOpenMenu(PMenu openMenu)
  {
    // Shared fallback menus; null means no popup for that kind of node, and nothing here calls the
    // setters automatically.
    this.openMenu= openMenu;
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  /**
   * @param closeMenu
   *          menu that is used for closed nodes
   */
  public void setCloseMenu(PMenu closeMenu)
  {
    this.closeMenu= closeMenu;
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  /**
   * @param leafMenu
   *          menu that is used for leafs
   */
  public void setLeafMenu(PMenu leafMenu)
  {
    this.leafMenu= leafMenu;
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  // description
  // ----------------------------------------------------------------------------------------------------------------------------------------
  public PTreeNode getSelectedNode()
  {
    // Reflects the last selection event, so right after setSelectedNode it may still return the
    // previous node until the queued selection has run.
    return selectedNode;
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  public void setSelectedNode(PTreeNode node)
  {
    if (node != null) {
      // An empty origin tells listeners that this selection was made in code rather than by mouse
      // or keyboard input.
      valueChangedOrigin = "";
      // The path runs from the root to the node, so the node must already be attached under this
      // tree's root to match a row.
      TreePath treePath = new TreePath(node.getPath());
      setSelectionPath(treePath);
      // Scrolling happens at once, while the selection itself is still waiting on the event queue.
      scrollPathToVisible(treePath);
    }
    else {
      // Clearing is not deferred; the selection listener runs now and fires a value change with no
      // selected node.
      clearSelection();
    }
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  /**
   * @return true, if editing is not possible
   */
  public boolean isReadOnly()
  {
    // Read-only is the inverse of JTree's editable flag, which the constructor turns on.
    return !isEditable();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  /**
   * set if editing is disabled
   * 
   * @param readonly
   */
  public void setReadOnly(boolean readonly)
  {
    setEditable(!readonly);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  public void insertNodeInto(PTreeNode newChild, PTreeNode parent)
  {
    // The back reference is set before insertion, so the node already knows its tree when the
    // model notifies listeners.
    newChild.setPTree(this);
    // Appends as the last child: with three existing children, the index is 3.
    scTreeModel.insertNodeInto(newChild, parent, parent.getChildCount());
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  public void removeNodeFromParent(PTreeNode node)
  {
    // The back reference is cleared first. The model rejects a node that has no parent, so only
    // attached nodes can be passed here.
    node.setPTree(null);
    scTreeModel.removeNodeFromParent(node);
  }
  // ---------------------------------------------------------------------------------------------------------------------------------------
  public void nodeChanged(PTreeNode node)
  {
    // Tells the model that one node's display data changed, so only its row is sized and painted
    // again.
    scTreeModel.nodeChanged(node);
  }
  // ---------------------------------------------------------------------------------------------------------------------------------------
  public void treeChanged()
  {
    Object root = scTreeModel.getRoot();
    if ((root != null) && (root instanceof TreeNode)) {
      // Announces a structure change starting at the root, so every row is rebuilt; the icon
      // setters use this to refresh the display.
      scTreeModel.nodeStructureChanged((TreeNode)root);
    }
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  /**
   * @return the icon used for open nodes
   */
  public Icon getOpenIcon()
  {
    return openIcon;
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  /**
   * @param openIcon
   *          The icon to set for open nodes
   */
  public void setOpenIcon(Icon openIcon)
  {
    this.openIcon= openIcon;
    treeChanged();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  /**
   * @return the icon used for closed nodes
   */
  public Icon getCloseIcon()
  {
    return closeIcon;
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  /**
   * @param closeIcon
   *          The icon to set for closed nodes
   */
  public void setCloseIcon(Icon closeIcon)
  {
    this.closeIcon= closeIcon;
    treeChanged();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  /**
   * @return the icon used for leaf nodes
   */
  public Icon getLeafIcon()
  {
    return leafIcon;
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  /**
   * @param leafIcon
   *          The icon to set for leaf nodes
   */
  public void setLeafIcon(Icon leafIcon)
  {
    this.leafIcon= leafIcon;
    treeChanged();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  /**
   * @return the editingicon
   */
  public Icon getEditingIcon()
  {
    return editingIcon;
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  /**
   * @param editingIcon
   *          The editingicon to set.
   */
  public void setEditingIcon(Icon editingIcon)
  {
    this.editingIcon= editingIcon;
    treeChanged();
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  public PTreeNode getNodeAt(int x, int y)
  {
    PTreeNode treeNode = null;
    TreePath treePath = getPathForLocation(x, y);
    if (treePath != null) {
      // Returns null when the point lies outside every row. The cast expects each row to hold a
      // PTreeNode.
      treeNode= (PTreeNode)treePath.getLastPathComponent();
    }
    return treeNode;
  }

  // ----------------------------------------------------------------------------------------------------------------------------------------
  /**
   * 
   * Methods to manage drop white list
   * 
   */
    
  public void addToDropWhiteList(PTreeNode node) {
    // Vector.contains compares with equals, so a node equal to one already listed is not added
    // twice.
    if(!dropWhiteList.contains(node)) dropWhiteList.add(node);
  }
  
  public void removeFromDropWhiteList(PTreeNode node) {
    // Removing a node that is not listed changes nothing.
    dropWhiteList.remove(node);
  }
  
  /**
   * 
   * @param node
   * @return
   *   true:  node is on dropWhiteList
   *   false: node is not on dropWhiteList
   */
  public boolean isNodeOnDropWhiteList(PTreeNode node) {
    return dropWhiteList.contains(node);
  }
  
  public void clearDropWhiteList() {
    dropWhiteList.clear();
    // Clearing is also what switches whitelist use on, leaving an empty list with the flag set.
    useDropWhiteList = true;
  }
    
  public boolean isUsingDropWhiteList() {
    return useDropWhiteList;
  }
  
  public void setDragOverNode(PTreeNode node) {
    // Only stores the node; callers decide what it means and when to clear it.
    dragOverNode = node;
  }
  
  public PTreeNode getDragOverNode() {
    return dragOverNode;
  }
  
  
  
  // ############################################################################################################################################
  // Widget Specific Interfaces
  // ############################################################################################################################################
  // ----------------------------------------------------------------------------------------------------------------------------------------
  public void addValueChangedListener(IValueChangedListener l)
  {
    // Stored in the inherited listenerList under IValueChangedListener.class and read back by
    // fireValueChanged.
    listenerList.add(IValueChangedListener.class, l);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  public void removeValueChangedListener(IValueChangedListener l)
  {
    listenerList.remove(IValueChangedListener.class, l);
  }
  // ----------------------------------------------------------------------------------------------------------------------------------------
  protected void fireValueChanged()
  {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners first to last, notifying
    // those that are interested in this event
    ValueChangedEvent e = null;
    // The list holds pairs of type and listener, hence the step of 2. One event is created lazily
    // and shared by all matching listeners. For example, a list of length 4 checks indices 0 and 2
    // and builds the event only if one of them is IValueChangedListener.class.
    for (int i = 0; i <= listeners.length - 2; i+= 2) {
      if (listeners[i] == IValueChangedListener.class) {
        if (e == null) {
          e= new ValueChangedEvent(this, keysDownLabel, valueChangedOrigin);
        }
        ((IValueChangedListener)listeners[i + 1]).valueChanged(e);
      }
    }
  }

}
