package de.evmevel.skin.components.fieldlevel.child;

import de.evmevel.skin.components.container.PMenu;
import de.evmevel.skin.components.fieldlevel.PTree;

import javax.swing.Icon;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

//+--------------------------------------------------------------------------------------------------------------------|
//| PTreeNode
//|--------------------------------------------------------------------------------------------------------------------|
/**
 * Die Klasse PTreeNode erbt von der Swing-Klasse DefaultMutableTreeNode. Sie
 * besitzt u.a. folgende Eigenschaften: leaf, readOnly, expanded, openIcon,
 * closeIcon, leafIcon und editingIcon.
 * 
 */
public class PTreeNode extends DefaultMutableTreeNode {
	/**
	 * Set explicitly via setPTree, or taken lazily from the nearest PTreeNode ancestor by
	 * getPTree().
	 */
	private PTree tree;
	/**
	 * The node's popup menu, set by addChild when handed a PMenu rather than a PTreeNode.
	 */
	private PMenu menu;

	// indicates if the tree node is read only
	protected boolean readOnly;

	// indicates if the tree node shall be expanded automatically if it is made an
	// inner node
	// note: value is only useful if the associated tree is already defined!
	private boolean shallExpand;

	// icons for expanding inner node, closing inner node and leaf node
	protected Icon openIcon;
	protected Icon closeIcon;
	protected Icon leafIcon;
	protected Icon editingIcon;

	// interface methods of TreeExpansion
	// ==================================
	public void addTreeExpansionListener(TreeExpansionListener l) {
		// nicht unterstützt
	}

	public void removeTreeExpansionListener(TreeExpansionListener l) {
		// nicht unterstützt
	}

	// branch accessor methods
	// =======================
	public void setPTree(PTree tree) {
		this.tree = tree;
	}

	/**
	 * Caches the inherited tree in the field, so a node moved under a different tree keeps the
	 * first tree it resolved.
	 */
	public PTree getPTree() {
		// falls kein Baum gesetzt ist, wird er vom PTreeNode-Elternknoten uebernommen
		if (tree == null) {
			TreeNode p = getParent();
			if (p != null && p instanceof PTreeNode) {
				tree = ((PTreeNode) p).getPTree();
			}
		}
		return tree;
	}

	public PMenu getMenu() {
		return menu;
	}

	/**
	 * Only PTreeNode and PMenu children are handled; any other object is ignored.
	 */
	public void addChild(Object child) {
		if (child instanceof PTreeNode) {
			PTreeNode cn = (PTreeNode) child;
			PTree tree = getPTree();
			// bei vorhandenem Baum wird insertNodeInto statt add verwendet, damit der
			// Baum ueber den neuen Knoten benachrichtigt wird
			if (tree != null) {
				tree.insertNodeInto(cn, this);
			} else {
				super.add(cn);
			}
		} else if (child instanceof PMenu) {
			menu = (PMenu) child;
		}
	}

	/**
	 * A menu is cleared only when the same instance is passed; other objects are ignored.
	 */
	public void removeChild(Object child) {
		if (child instanceof PTreeNode) {
			PTreeNode cn = (PTreeNode) child;
			PTree tree = getPTree();
			if (tree != null) {
				tree.removeNodeFromParent(cn);
			} else {
				super.remove(cn);
			}
		} else if (child == menu) {
			menu = null;
		}
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public boolean isLeaf() {
		return !getAllowsChildren();
	}

	public void setLeaf(boolean leaf) {
		// Acts only when the state really changes: allowsChildren equal to leaf means the
		// requested state differs from the current one.
		if (getAllowsChildren() == leaf) {
			allowsChildren = !leaf;

			// Baum aktualisieren
			if (getPTree() != null) {
				TreePath tp = new TreePath(getPath());
				if (leaf) {
					// kollabiere Node, falls er expanded war
					boolean expanded = tree.isExpanded(tp);
					if (expanded) {
						tree.collapsePath(tp);
					} else {
						// Nodeupdate erzwingen
						tree.nodeChanged(this);
					}
					// wir merken uns, ob der Node expanded war, damit wir ihn spaeter, falls
					// erneut kein Blattknoten, wieder aufklappen koennen
					shallExpand = expanded;
				} else {
					// falls der Node vorher expandiert war, muss er jetzt wieder expandiert
					// werden; ansonsten wird ein Nodeupdate erzwungen
					if (shallExpand) {
						tree.expandPath(tp);
					} else {
						tree.nodeChanged(this);
					}
				}
			}
		}
	}

	public String getInputValue() {
		// Throws ClassCastException if the user object was set to something other than a String.
		return (String) getUserObject();
	}

	public void setInputValue(String userObject) {
		setUserObject(userObject);

		// Baum aktualisieren
		if (getPTree() != null) {
			tree.nodeChanged(this);
		}
	}

	public Icon getOpenIcon() {
		return openIcon;
	}

	public void setOpenIcon(Icon openIcon) {
		this.openIcon = openIcon;

		// Baum aktualisieren
		if (getPTree() != null) {
			tree.nodeChanged(this);
		}
	}

	public Icon getCloseIcon() {
		return closeIcon;
	}

	public void setCloseIcon(Icon closeIcon) {
		this.closeIcon = closeIcon;

		// Baum aktualisieren
		if (getPTree() != null) {
			tree.nodeChanged(this);
		}
	}

	public Icon getLeafIcon() {
		return leafIcon;
	}

	public void setLeafIcon(Icon leafIcon) {
		this.leafIcon = leafIcon;

		// Baum aktualisieren
		if (getPTree() != null) {
			tree.nodeChanged(this);
		}
	}

	public Icon getEditingIcon() {
		return editingIcon;
	}

	public void setEditingIcon(Icon editingIcon) {
		this.editingIcon = editingIcon;

		// Baum aktualisieren
		if (getPTree() != null) {
			tree.nodeChanged(this);
		}
	}

	// branch accessor methods
	// =======================
	public void setExpanded(boolean expand) {
		if (getPTree() != null) {
			TreePath path = new TreePath(getPath());
			boolean expanded = tree.isExpanded(path);

			if (expanded && !expand) {
				tree.collapsePath(path);
			} else if (!expanded && expand) {
				tree.expandPath(path);
			}
		}
	}

	/**
	 * Returns false when no tree is known; the tree is resolved from a parent if not set.
	 */
	public boolean isExpanded() {
		if (getPTree() != null) {
			return tree.isExpanded(new TreePath(getPath()));
		}
		return false;
	}

}
