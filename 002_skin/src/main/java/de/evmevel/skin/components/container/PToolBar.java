/*
 * Provides a non-floating toolbar that tracks the nearest enclosing IWindowDelegate and asks that
 * window to re-apply its size whenever the toolbar is resized or removed. An ancestor listener
 * finds the window when the toolbar is placed in a hierarchy and forgets it on removal, and a
 * component listener triggers the update on each size change. It also adds children with special
 * handling for DropDownButton and exposes its bounds through pixel accessors.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.components.delegate.IWindowDelegate;
import de.evmevel.skin.components.extra.DropDownButton;
import de.evmevel.skin.components.helper.Helper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JToolBar;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * ScInterface toolBar
 * 
 * 
 */
@SuppressWarnings("serial")
public class PToolBar extends JToolBar {

	/**
	 * Null until an ancestor is added under an IWindowDelegate, and reset on removal;
	 * updateWindowSize does nothing while it is null.
	 */
	private IWindowDelegate parentWindow;

	/**
	 * Creates a horizontal toolBar that is not
	 * {@link JToolBar#setFloatable(boolean) floatable}.
	 */
	public PToolBar() {
		setFloatable(false);

		addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent event) {
				Container parent = event.getAncestor();
				// The walk starts at the reported ancestor's parent; if the chain ends without an
				// IWindowDelegate, parentWindow keeps its previous value.
				do {
					parent = parent.getParent();
					if (parent == null) {
						return;
					}
				} while (!(parent instanceof IWindowDelegate));
				parentWindow = (IWindowDelegate) parent;
			}

			@Override
			public void ancestorMoved(AncestorEvent event) {
			}

			@Override
			public void ancestorRemoved(AncestorEvent event) {
				// Recalculate the parent window's size before forgetting it.
				updateWindowSize();
				parentWindow = null;
			}
		});

		addComponentListener(new ComponentListener() {

			@Override
			public void componentHidden(ComponentEvent event) {
			}

			@Override
			public void componentMoved(ComponentEvent event) {
			}

			@Override
			public void componentShown(ComponentEvent event) {
			}

			@Override
			public void componentResized(ComponentEvent event) {
				updateWindowSize();
			}
		});
	}

	/**
	 * <p>
	 * Updates the parent window's size by calling {@link IWindowDelegate#setWidthPixels(int)} and {@link IWindowDelegate#setHeightPixels(int)} for
	 * the parent window.
	 * </p>
	 */
	private void updateWindowSize() {
		if (parentWindow != null) {
			// Writing back the window's own current width and height changes no value but makes
			// the window's setters run again.
			parentWindow.setWidthPixels(parentWindow.getWidthPixels());
			parentWindow.setHeightPixels(parentWindow.getHeightPixels());
		}
	}

	public void addChild(Component child) {
		if (child instanceof DropDownButton) {
			// A DropDownButton is added directly and revalidated at once; every other component
			// goes through Helper.
			add((DropDownButton) child);
			revalidate();
		} else {
			Helper.addChildTo(child, this);
		}
	}

	public void removeChild(Component child) {
		if (child instanceof DropDownButton) {
			remove((DropDownButton) child);
			revalidate();
		} else {
			Helper.removeChild(child);
		}
	}

	/**
	 * Adds a separator of the given size.
	 */
	public void addSeparator(int width, int height) {
		super.addSeparator(new Dimension(width, height));
	}

	public int getLeft() {
		return getX();
	}

	public void setLeft(int value) {
		setLocation(value, getY());
	}

	public int getTop() {
		return getY();
	}

	public void setTop(int value) {
		setLocation(getX(), value);

	}

	public int getWidthPixels() {
		return getWidth();
	}

	public void setWidthPixels(int value) {
		setSize(value, getHeight());
	}

	public int getHeightPixels() {
		return getHeight();
	}

	public void setHeightPixels(int value) {
		setSize(getWidth(), value);
	}

}
