package de.evmevel.skin.components.helper;

import java.awt.event.KeyListener;

//+--------------------------------------------------------------------------------------------------------------------|
//| IUndoWidget
//|--------------------------------------------------------------------------------------------------------------------|
/**
 * Das Interface IUndoWidget muss von Widgets implementiert sein, die einen
 * UndoHandler verwenden.
 * 
 */
public interface IUndoWidget {

	/**
	 * Matches the AWT Component signature, so a Swing widget satisfies it without extra code.
	 */
	public void addKeyListener(KeyListener keyListener);

	// hooks
	// =====
	public void undoRedoChanged();

}
