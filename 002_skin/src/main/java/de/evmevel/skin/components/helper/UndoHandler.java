package de.evmevel.skin.components.helper;

import de.evmevel.skin.components.fieldlevel.PFillIn;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

//+--------------------------------------------------------------------------------------------------------------------|
//| UndoHandler
//|--------------------------------------------------------------------------------------------------------------------|
/**
 * Die Klasse UndoHandler erlaubt Undo/Redo in verschiedenen Swing Komponenten,
 * z.B. in PFillIn.
 * 
 */
public class UndoHandler {
	// Undo Manager
	private UndoManager undoManager = new UndoManager();
	/**
	 * Must be attached to a document with setDocument before any edits are recorded.
	 */
	private UndoableEditListener undoableEditListener = new UndoEditListener();
	private Action undoAction = new UndoAction();
	private Action redoAction = new RedoAction();

	// widget that uses this undo handler
	private IUndoWidget undoWidget;

	public UndoHandler(IUndoWidget undoWidget) {
		this.undoWidget = undoWidget;

		// Key Listener for Undo/Redo on the widget
		undoWidget.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {

				if (e.isControlDown()) {
					// Key code 90 is Z and 89 is Y: Ctrl+Y redoes, and Ctrl+Shift+Z also redoes.
					if (e.getKeyCode() == 65483 || e.getKeyCode() == 90) {
						// Ctrl+Z or Ctrl+Undo key: undo, with Shift redo
						if (e.isShiftDown()) {
							redo();
						} else {
							undo();
						}
					} else if (e.getKeyCode() == 89) {
						redo();
					}
				}
			}
		});
	}

	// undo manager stuff
	// ==================
	// helper to notify the widget about the new undo and redo stack
	public void updateUndoRedo() {
		undoAction.setEnabled(undoManager.canUndo());
		undoAction.putValue(Action.SHORT_DESCRIPTION, undoManager.getUndoPresentationName());
		redoAction.setEnabled(undoManager.canRedo());
		redoAction.putValue(Action.SHORT_DESCRIPTION, undoManager.getRedoPresentationName());
		// inform the widget about the changed undo/redo state
		undoWidget.undoRedoChanged();
	}

	/**
	 * Each call adds another listener, so calling it twice on one document records each edit
	 * twice.
	 */
	public void setDocument(Document document) {
		document.addUndoableEditListener(undoableEditListener);
	}

	// Undo/Redo stuff
	// ===============
	public boolean canUndo() {
		return undoManager.canUndo();
	}

	public String getUndoDescription() {
		return undoManager.getUndoPresentationName();
	}

	public boolean canRedo() {
		return undoManager.canRedo();
	}

	public String getRedoDescription() {
		return undoManager.getRedoPresentationName();
	}

	// control
	// =======
	public void undo() {
		undoAction.actionPerformed(null);
		// bei PFillIn zweimal ausfuehren
		if (undoWidget instanceof PFillIn) {
			// Undo and redo both run twice for PFillIn; each step still does nothing when no edit
			// is left.
			undoAction.actionPerformed(null);
		}
	}

	public void redo() {
		redoAction.actionPerformed(null);
		// bei PFillIn zweimal ausfuehren
		if (undoWidget instanceof PFillIn) {
			redoAction.actionPerformed(null);
		}
	}

	public void clearUndoRedoList() {
		undoManager.discardAllEdits();
		updateUndoRedo();
	}

	// Undo EditListener
	// =================
	private class UndoEditListener implements UndoableEditListener {
		public void undoableEditHappened(UndoableEditEvent e) {
			// Only significant edits are recorded.
			if (e.getEdit().isSignificant()) {
				undoManager.addEdit(e.getEdit());
				updateUndoRedo();
			}
		}
	}

	// Actions for Undo/Redo
	// =====================
	private class UndoAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			if (undoManager.canUndo()) {
				undoManager.undo();
				updateUndoRedo();
			}
		}
	}

	private class RedoAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			if (undoManager.canRedo()) {
				undoManager.redo();
				updateUndoRedo();
			}
		}
	}

}
