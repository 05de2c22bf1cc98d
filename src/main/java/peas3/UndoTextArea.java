package peas3;

import javax.swing.JTextArea;
import javax.swing.undo.UndoManager;

/**
 * Text area with its own undo history. Text set by code with setText (loading, Replace All)
 * becomes the new starting point, so the first undo never blanks a loaded text. Undo and redo do
 * nothing when there is nothing to undo or redo.
 */
public class UndoTextArea extends JTextArea {

	private UndoManager undoManager;

	public UndoTextArea() {
		super();
		undoManager = new UndoManager();
		getDocument().addUndoableEditListener(undoManager);
	}

	public void setText(String t) {
		super.setText(t);
		// The constructor of JTextArea may call setText before the manager exists.
		if(undoManager != null) {
			undoManager.discardAllEdits();
		}
	}

	public void undo() {
		if(undoManager.canUndo()) {
			undoManager.undo();
		}
	}

	public void redo() {
		if(undoManager.canRedo()) {
			undoManager.redo();
		}
	}
}
