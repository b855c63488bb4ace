package com.meltarix.portal.util

class SwipeUndoHandler<T>(private val callback: SwipeUndoHandlerCallback<T>) {
    private val undoables = mutableListOf<T>()

    fun addUndoable(undoable: T) {
        if (!callback.isUndoUiCurrentlyShown()) undoables.clear()
        undoables.add(undoable)
        callback.showUndoUi(undoables.toList())
    }

    fun discardUndos() {
        undoables.clear()
    }

    interface SwipeUndoHandlerCallback<T> {
        fun isUndoUiCurrentlyShown(): Boolean
        fun showUndoUi(undoables: List<T>)
    }
}
