/*
 * Supplies shared behaviour for field-level widget delegates: it wraps one Swing component,
 * handles TAB, ENTER and PAGE UP/DOWN keys for it, and serves as that component's drag gesture
 * listener and drop target listener. putDragData stores payloads per flavor, and an internal
 * Transferable hands them out when a recognized gesture starts a drag. Incoming drops are checked
 * against acceptsDrop, dropActions and dropFlavors, then reported to the IDnDListeners in the
 * shared EventListenerList, with Security notified first. It also keeps anchors, tab position and
 * a popup menu, and places the label next to the field.
 */
package de.evmevel.skin.components.delegate;

import de.evmevel.skin.client.admin.SCDefaultFocusTraversalPolicy;
import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.container.PMenu;
import de.evmevel.skin.components.event.DnDEvent;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.Security;
import de.evmevel.skin.components.fieldlevel.PBrowse;
import de.evmevel.skin.components.fieldlevel.PComboBox;
import de.evmevel.skin.components.fieldlevel.PEditor;
import de.evmevel.skin.components.fieldlevel.PTree;
import de.evmevel.skin.components.fieldlevel.child.PTreeNode;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.event.EventListenerList;

public abstract class AbstractDelegate implements DragGestureListener,
		DropTargetListener, IFieldLevelWidgetDelegate {
	protected Container pParent;
	protected JComponent pWidget;
	protected EventListenerList listenerList;
	protected JLabel label;
	/**
	 * Compared against LABEL_POS_WEST, LABEL_POS_NORTH and LABEL_POS_NORTH_WEST in
	 * updateLabelPosition; any other value leaves the label unmoved.
	 */
	protected int labelPosition;
	protected int tabPosition;
	protected String delimiter = ",";
	protected PopupListener popupListener;
	protected PMenu popupMenu;

	/**
	 * Both default to copy or move; dragActions is also passed to the gesture recognizer, and
	 * dropActions is checked in drop.
	 */
	private int dragActions = DnDConstants.ACTION_COPY_OR_MOVE;
	private int dropActions = DnDConstants.ACTION_COPY_OR_MOVE;
	private DragGestureRecognizer dragGestureRecognizer;
	private DropTarget dropTarget;
	private boolean acceptsDrop = false;
	// flavor flags: 1 = file list, 2 = string
	private int dropFlavors = 3;
	/**
	 * Together with lastTime, records the tree node under the drag cursor and when the cursor
	 * reached it, so that dragOver can expand a node once the cursor rests on it.
	 */
	private PTreeNode lastNode = null;
	private long lastTime = -1L;

	/**
	 * Drag payloads keyed by flavor flag: 2 maps to a String, and 1 to the List of File built by
	 * putDragData.
	 */
	private Map dragData = new HashMap(2);

	/**
	 * Flavor of the most recent putDragData call, which the Transferable consults to choose the
	 * dragData entry it returns.
	 */
	private int dragFlavor = 2;

	/**
	 * Passed to DragGestureEvent.startDrag; it advertises the string and file-list flavors and
	 * returns the matching dragData entry, or null.
	 */
	private Transferable dndData = new Transferable() {
		@Override
		public Object getTransferData(DataFlavor df)
				throws UnsupportedFlavorException, IOException {
			if (DataFlavor.stringFlavor == df
					&& isFlagSet(2, dragFlavor)) {
				return dragData.get(2);
			} else if (DataFlavor.javaFileListFlavor == df
					&& isFlagSet(1, dragFlavor)) {
				return dragData.get(1);
			}
			return null;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.stringFlavor,
					DataFlavor.javaFileListFlavor };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor df) {
			return (df == DataFlavor.stringFlavor && isFlagSet(2,
					dragFlavor))
					|| (df == DataFlavor.javaFileListFlavor && isFlagSet(
							1, dragFlavor));
		}
	};
	private DragGestureEvent dragGestureEvent;

	// The anchors of this widget to its parent and their distance from the sides.
	private AnchorLayout.AnchorConstraints anchorConstraints = AnchorLayout
			.getNewConstraints();

	/**
	 * Only components implementing IWidgetDelegate get a PopupListener for mouse and key events;
	 * the key handling below is installed on every component.
	 */
	public AbstractDelegate(final JComponent component,
			EventListenerList listenerList) {
		this.pWidget = component;
		this.listenerList = listenerList;
		if (component instanceof IWidgetDelegate) {
			popupListener = new PopupListener((IWidgetDelegate) component);
			component.addMouseListener(popupListener);
			component.addKeyListener(popupListener);
		}

		/* key listener for tab & return keys */
		component.setFocusTraversalKeysEnabled(false);
		// Focus traversal keys are disabled just above, so TAB arrives here as a key event instead
		// of being taken by the focus manager; this listener then moves focus itself, with SHIFT
		// selecting backward.
		component.addKeyListener(new KeyListener() {

			public void keyTyped(java.awt.event.KeyEvent e) {
			}

			public void keyReleased(java.awt.event.KeyEvent e) {
			}

			public void keyPressed(java.awt.event.KeyEvent e) {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_TAB: {
					boolean transferFocus = true;
					boolean consume = true;

					/*
					 * Don't consume the TAB key when we are in a PEditor
					 * that accepts TAB stops.
					 */
					if ((component instanceof PEditor)
							&& ((PEditor) component).acceptsTab())
						transferFocus = consume = false;

					/*
					 * Don't consume the TAB key when we are in a table of a
					 * PBrowse unless that table is read-only or PBrowse column
					 * tabbing is disabled.
					 */
					if ((component instanceof PBrowse)
							&& !((PBrowse) component).isReadOnly()
							&& ((PBrowse) component).isColumnTabbingEnabled())
						transferFocus = consume = false;

					// When neither exception applies, TAB is consumed and focus moves on; an
					// editor that accepts tabs, or an editable PBrowse with column tabbing, keeps
					// the key.
					if (consume)
						e.consume();
					if (transferFocus) {
						if (e.isShiftDown()) {
							component.transferFocusBackward();
						} else {
							component.transferFocus();
						}
					}
				}
					break;
				// ENTER is consumed only in a PEditor that does not accept returns; all other
				// components receive it unchanged.
				case KeyEvent.VK_ENTER: {
					if ((component instanceof PEditor)
							&& !((PEditor) component).acceptsReturn())
						e.consume();
				}
					break;
				case KeyEvent.VK_PAGE_UP:
				case KeyEvent.VK_PAGE_DOWN: {
					if ((component instanceof PComboBox)
							&& ((PComboBox) component).getIgnorePageUpDown())
						e.consume();
				}
					break;
				}
			}
		});
	}

	public int getTabPosition() {
		return tabPosition;
	}

	/**
	 * Besides storing the value, a widget that is itself an IFieldLevelWidgetDelegate is reported
	 * to SCDefaultFocusTraversalPolicy.
	 */
	public void setTabPosition(int datapoint) {
		tabPosition = datapoint;
		if (pWidget instanceof IFieldLevelWidgetDelegate) {
			SCDefaultFocusTraversalPolicy
					.widgetTabPositionChanged((IFieldLevelWidgetDelegate) pWidget);
		}
	}

	public int getDragActions() {
		return dragActions;
	}

	/**
	 * A recognizer that already exists is updated as well, so the change applies to the gestures
	 * it is watching.
	 */
	public void setDragActions(int actions) {
		dragActions = actions;
		if (dragGestureRecognizer != null) {
			dragGestureRecognizer.setSourceActions(actions);
		}
	}

	public int getDropActions() {
		return dropActions;
	}

	public void setDropActions(int actions) {
		dropActions = actions;
	}

	public boolean isDragSource() {
		return dragGestureRecognizer != null;
	}

	/**
	 * Whether a recognizer exists is the drag-source state. Enabling creates one with the current
	 * dragActions and this as listener, and disabling detaches this listener and drops the
	 * reference. Repeating the current setting does nothing.
	 */
	public void setDragSource(boolean ds) {
		if (ds && dragGestureRecognizer == null) {
			dragGestureRecognizer = DragSource.getDefaultDragSource()
					.createDefaultDragGestureRecognizer(pWidget,
							getDragActions(), this);
		} else if (!ds && dragGestureRecognizer != null) {
			dragGestureRecognizer.removeDragGestureListener(this);
			dragGestureRecognizer = null;
		}
	}

	public boolean isDropTarget() {
		return acceptsDrop;
	}

	public void setDropTarget(boolean dt) {
		if (dt != acceptsDrop) {
			if (dt) {
				acceptsDrop = true;
				if (dropTarget == null) {
					// The DropTarget is never removed; turning drops off only clears acceptsDrop,
					// which dragEnter, dragOver and drop check.
					dropTarget = new DropTarget(pWidget, this);
				}
			} else {
				acceptsDrop = false;
			}
		}
	}

	public int getDropFlavors() {
		return dropFlavors;
	}

	public void setDropFlavors(int flavor) {
		dropFlavors = flavor;
	}

	public void addDnDListener(IDnDListener l) {
		if (listenerList != null)
			listenerList.add(IDnDListener.class, l);
	}

	public void removeDnDListener(IDnDListener l) {
		if (listenerList != null)
			listenerList.remove(IDnDListener.class, l);
	}

	/**
	 * An early return leaves the drag unrejected. The drag is rejected when the widget is not a
	 * drop target, when no enabled flavor is offered, or when the check throws. For example,
	 * dropFlavors 2 with a file-list-only drag reaches rejectDrag.
	 */
	public void dragEnter(DropTargetDragEvent e) {
		/* check acceptance */
		try {
			if (isDropTarget()) {
				// File
				if (isFlagSet(dropFlavors, 1)) {
					if (e.getTransferable().isDataFlavorSupported(
							DataFlavor.javaFileListFlavor)) {
						return;
					}
				}
				// String
				if (isFlagSet(dropFlavors, 2)) {
					if (e.getTransferable().isDataFlavorSupported(
							DataFlavor.stringFlavor)) {
						return;
					}
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		/* not accepted */
		e.rejectDrag();
	}

	public void dragExit(DropTargetEvent e) {

	}

	/**
	 * Only PTree widgets get handling per cursor move; nothing is done here for other widgets.
	 */
	public void dragOver(DropTargetDragEvent e) {
		// if drag cursor moves over a tree we need to expand collapsed
		// nodes and select the leaf that we are currently over
		if (pWidget instanceof PTree) {
			PTree tree = (PTree) pWidget;
			Point p = e.getLocation();
			PTreeNode node = tree.getNodeAt(p.x, p.y);
			// Scrolls a 30 by 30 square centred on the cursor into view, so dragging near the
			// tree's visible edge scrolls it; exceptions from scrolling are ignored.
			Rectangle r = new Rectangle(p.x - 15, p.y - 15, 30, 30);
			try {
				tree.scrollRectToVisible(r);
			} catch (Exception e2) {
			}
			if (node != null) {
				// A newly entered node is highlighted, timed and reported through fireDragOver.
				// Staying on the same collapsed branch for more than 1000 ms expands it, and
				// lastTime then becomes Long.MAX_VALUE, so the elapsed time is negative and no
				// further expansion happens until the cursor reaches another node.
				if (lastNode != node) {
					tree.setDragOverNode(node);
					lastNode = node;
					lastTime = System.currentTimeMillis();
					fireDragOver(e.getDropAction(), p);
				} else if (!node.isLeaf() && !node.isExpanded()) {
					if (System.currentTimeMillis() - lastTime > 1000L) {
						node.setExpanded(true);
						lastTime = Long.MAX_VALUE;
					}
				}

				if (!isDropTarget()) {
					e.rejectDrag();
					return;
				}
				// With a drop white list, only listed nodes accept the drag, and space between
				// nodes is rejected in the else branch below.
				if (tree.isUsingDropWhiteList()) {
					if (!tree.isNodeOnDropWhiteList(node)) {
						e.rejectDrag();
						return;
					}
				}
				/* accept */
				e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);

			} else {
				tree.setDragOverNode(null);
				lastNode = null;
				if (tree.isUsingDropWhiteList()) {
					e.rejectDrag();
				}
			}
		}
	}

	public void dropActionChanged(DropTargetDragEvent e) {

	}

	public void drop(DropTargetDropEvent e) {
		try {
			// The requested action must lie wholly within dropActions. For example, dropActions
			// ACTION_COPY (1) with a move drop (2) gives 1 & 2 = 0, which is not 2, so the drop is
			// rejected.
			Transferable tr = e.getTransferable();

			/* check accepted action */
			if (!isDropTarget() || !isFlagSet(dropActions, e.getDropAction())) {
				e.rejectDrop();
				return;
			}

			// A file list wins over a string when the transfer offers both and both flags are set.
			// Each branch accepts the drop, reads the data and completes the drop before notifying
			// listeners.
			if (isFlagSet(dropFlavors, 1)
					&& tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				/* accept */
				e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				/* get data = filelist */
				List files = (List) tr
						.getTransferData(DataFlavor.javaFileListFlavor);
				e.getDropTargetContext().dropComplete(true);

				fireDropNotify(e.getDropAction(), e.getLocation(), files);

			} else if (isFlagSet(dropFlavors, 2)
					&& tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				/* accept */
				e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				/* get data = plain text */
				String string = (String) tr
						.getTransferData(DataFlavor.stringFlavor);
				e.getDropTargetContext().dropComplete(true);

				fireDropNotify(e.getDropAction(), e.getLocation(), string);

			} else {
				e.rejectDrop();
			}
		} catch (IOException io) {
			e.rejectDrop();
		} catch (UnsupportedFlavorException ufe) {
			e.rejectDrop();
		}
	}

	private void fireDragOver(int action, Point md) {
		// The listener array holds type and listener in pairs, hence the step of 2; the event is
		// built lazily, so none is created when no IDnDListener is registered.
		Object listeners[] = listenerList.getListenerList();
		DnDEvent e = null;
		for (int i = 0; i <= listeners.length - 2; i = i + 2) {
			if (listeners[i] == IDnDListener.class) {
				if (e == null)
					e = new DnDEvent(pWidget, action, md);
				((IDnDListener) listeners[i + 1]).dragOver(e);
			}
		}
	}

	private void fireDragNotify(int action, Point md) {
		Object listeners[] = listenerList.getListenerList();
		DnDEvent e = null;
		for (int i = 0; i <= listeners.length - 2; i = i + 2) {
			if (listeners[i] == IDnDListener.class) {
				if (e == null)
					e = new DnDEvent(pWidget, action, md);
				((IDnDListener) listeners[i + 1]).dragNotify(e);
			}
		}
	}

	private void fireDropNotify(int action, Point p, String string) {
		Object listeners[] = listenerList.getListenerList();
		DnDEvent e = null;
		for (int i = 0; i <= listeners.length - 2; i = i + 2) {
			if (listeners[i] == IDnDListener.class) {
				// Security is notified once per drop, before the first listener; with no
				// IDnDListener registered, it is not notified at all.
				if (e == null) {
					e = new DnDEvent(pWidget, action, p, string);
					/* notify Security */
					Security.getInstance().notifyDropFileEvent(e);
				}

				((IDnDListener) listeners[i + 1]).dropNotify(e);

			}
		}
	}

	private void fireDropNotify(int action, Point p, List files) {
		Object listeners[] = listenerList.getListenerList();
		DnDEvent e = null;
		for (int i = 0; i <= listeners.length - 2; i = i + 2) {
			if (listeners[i] == IDnDListener.class) {
				if (e == null) {
					e = new DnDEvent(pWidget, action, p, files);
					/* notify Security */
					Security.getInstance().notifyDropFileEvent(e);
				}

				((IDnDListener) listeners[i + 1]).dropNotify(e);
			}
		}

	}

	/**
	 * For flavor 1 the string is split on commas into File objects, so "a.txt,b.txt" becomes a
	 * list of two files; any other flavor stores the string as given. The flavor becomes the
	 * current one and replaces any earlier entry for it.
	 */
	public void putDragData(int flavor, String data) {
		Object dragData = data;
		if (flavor == 1) {
			String[] filePaths = data.split("\\,");
			File[] files = new File[filePaths.length];
			for (int i = 0; i < filePaths.length; i++) {
				File file = new File(filePaths[i]);
				files[i] = file;
			}
			dragData = Arrays.asList(files);
		}

		this.dragFlavor = flavor;
		this.dragData.put(flavor, dragData);
	}

	/**
	 * A gesture whose action is not within dragActions is ignored. Otherwise the gesture is stored
	 * and the drag started, and listeners hear of it through fireDragNotify after startDrag
	 * returns.
	 */
	public void dragGestureRecognized(DragGestureEvent dge) {
		int action = dge.getDragAction();
		if (isFlagSet(dragActions, action)) {
			dragGestureEvent = dge;
			startDrag();
			fireDragNotify(action, dge.getDragOrigin());
		}
	}

	/**
	 * Does nothing until a gesture has been recognized; it reuses the last stored gesture and
	 * passes no cursor, image or drag source listener.
	 */
	public void startDrag() {
		if (dragGestureEvent != null) {
			dragGestureEvent.startDrag(null, null, null, dndData, null);
		}
	}

	/**
	 * updates the position of the label when the location has changed.
	 * 
	 * @param liveField
	 *            the component the label belongs to
	 */
	public void updateLabelPosition(JComponent liveField) {
		if ((label != null) && (label.getText().length() > 0)) {
			// West: the label takes its preferred size, ends one space width left of the field,
			// and is centred vertically when shorter. Example: a field at x 100 and 24 high, with
			// a label 40 wide and 16 high and a space 4 wide, gives x 56 and y offset (24 - 16) /
			// 2 = 4; a taller label gets offset 0.
			if (labelPosition == LABEL_POS_WEST) {
				label.setSize(label.getPreferredSize());
				FontMetrics fm = label.getFontMetrics(label.getFont());
				int dx = liveField.getX() - label.getWidth()
						- fm.charWidth(' ');
				int dy = liveField.getHeight() - label.getHeight();
				int y = liveField.getY();
				if (dy <= 0)
					dy = 0;
				else
					dy = dy / 2;
				label.setLocation((dx), y + dy);
			} else if (labelPosition == LABEL_POS_NORTH) {
				int h = label.getPreferredSize().height;
				label.setLocation(liveField.getX(), liveField.getY() - h);
				label.setSize(liveField.getWidth(), h);
			} else if (labelPosition == LABEL_POS_NORTH_WEST) {
				// North-west: placed to the left as for west, but aligned with the field's top
				// inset instead of centred.
				label.setSize(label.getPreferredSize());
				FontMetrics fm = label.getFontMetrics(label.getFont());
				int dx = liveField.getX() - label.getWidth()
						- fm.charWidth(' ');
				label.setLocation(dx, liveField.getY()
						+ liveField.getInsets().top);
			}
		}
	}

	/**
	 * True when every bit of flag is present in flags; for example, flags 3 and flag 2 give 3 & 2
	 * = 2.
	 */
	static private boolean isFlagSet(int flags, int flag) {
		return (flags & flag) == flag;
	}

	public void setAnchors(int datapoint) {
		anchorConstraints.setAnchors(datapoint);

	}

	public int getAnchors() {
		return anchorConstraints.getAnchors();
	}

	public AnchorLayout.AnchorConstraints getAnchorConstraints() {
		return anchorConstraints;
	}

	/**
	 * Only a PMenu is remembered, and a later PMenu replaces the earlier one.
	 */
	public void addChild(Object child) {
		if (child instanceof PMenu) {
			popupMenu = (PMenu) child;
		}
	}

	public void removeChild(Object child) {
		if (child == popupMenu) {
			popupMenu = null;
		}
	}

	public PopupListener getPopupListener() {
		return popupListener;
	}

	/**
	 * The widget's own menu comes first; otherwise the nearest ancestor that is an IWidgetDelegate
	 * supplies its popup menu, and the result is null when there is none.
	 */
	public JPopupMenu getPopupMenu() {
		JPopupMenu popup = null;
		PMenu menu = popupMenu;
		if (menu != null) {
			popup = menu.getJPopupMenu();
		}
		if (popup == null) {
			// let's find a parent, maybe it knows
			Container parent = pWidget.getParent();
			while (true) {
				if (parent == null) {
					break;
				}
				if (parent instanceof IWidgetDelegate) {
					break;
				}
				parent = parent.getParent();
			}
			if (parent != null && parent instanceof IWidgetDelegate) {
				popup = ((IWidgetDelegate) parent).getPopupMenu();
			}
		}
		return popup;
	}

}
