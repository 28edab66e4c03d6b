package de.evmevel.skin.components.helper;

import de.evmevel.skin.components.container.PFrame;
import de.evmevel.skin.components.window.PDialog;
import de.evmevel.skin.components.window.PWindow;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

//+--------------------------------------------------------------------------------------------------------------------|
//| XRepaintManager
//|--------------------------------------------------------------------------------------------------------------------|
/**
 * In clients, we need to prevent repaints when the update state is currently
 * locked. This class implements a RepaintManager, that ignores any repaint
 * request, when UpdateLock is set on a parent frame, window or dialog.
 * Additionally it provides a global lock.
 * 
 * The method useAsDefaultManager must be called, where a custom repaint manager
 * is needed. The manager does not need to be deactivated after the calculation,
 * because the marker (locked or not) is stored inside the frames.
 * 
 */
public class XRepaintManager extends RepaintManager {
	/**
	 * Ensures that repeated calls install only one manager.
	 */
	private static boolean initialized = false;

	private static boolean globalLock = false;

	//--------------------------------------------------------------------------
	public static void useAsDefaultManager() {
		if (initialized == false) {
			RepaintManager.setCurrentManager(new XRepaintManager());
			initialized = true;
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * Given a value of true, repaints are suppressed globally.
	 * 
	 * @param globalLock
	 *            the globalLock to set.
	 */
	public static void setGlobalLock(boolean globalLock) {
		XRepaintManager.globalLock = globalLock;
	}

	//--------------------------------------------------------------------------
	public static boolean isLockedGlobally() {
		return globalLock;
	}

	//--------------------------------------------------------------------------
	private boolean isPaintigAllowed(Component component) {
		Container elementToCheck;
		if (component instanceof Container) {
			elementToCheck = (Container) component;
		} else {
			elementToCheck = component.getParent();
		}
		// check if the parent frame is currently locked or not
		boolean isLocked = false;
		while (elementToCheck != null && isLocked == false) {
			isLocked = (elementToCheck instanceof PFrame && ((PFrame) elementToCheck).isUpdateLocked())
					|| (elementToCheck instanceof PWindow && ((PWindow) elementToCheck).isUpdateLocked())
					|| (elementToCheck instanceof PDialog && ((PDialog) elementToCheck).isUpdateLocked());
			elementToCheck = elementToCheck.getParent();
		}
		return (isLocked == false);
	}

	//--------------------------------------------------------------------------
	@Override
	public synchronized void addDirtyRegion(JComponent comp, int x, int y, int w, int h) {
		if (globalLock == false && isPaintigAllowed(comp)) {
			super.addDirtyRegion(comp, x, y, w, h);
		} else {
			// Suppressed regions are marked clean rather than queued, so they are not painted
			// later when the lock is released; a fresh repaint is needed then.
			super.markCompletelyClean(comp);
		}
	}

}
