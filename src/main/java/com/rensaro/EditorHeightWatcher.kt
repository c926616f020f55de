/*
 * Resizes the watched editor box on each text change by measuring a scratch box holding the same
 * text, then keeps the caret in view by scrolling the activity's scroll view. It reads the
 * keyboard height, last scroll position and stored editor height from the activity, and writes the
 * new height back so the next change compares against it.
 */
package com.rensaro

import com.rensaro.rensaro.EditorBox
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View

/**
 * Resizes an editor box to fit its text whenever the text changes.
 */
class EditorHeightWatcher(
	private val editorBox: EditorBox,
	private val activity: CDummyActivity1
) : TextWatcher {

	override fun afterTextChanged(s: Editable) {}

	override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

	override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
		try {
			val currentText = editorBox.getEditText().text.toString()
			val eb = EditorBox(activity)
			eb.getEditText().gravity = Gravity.TOP or Gravity.LEFT
			eb.getEditText().setTextIsSelectable(false)
			eb.getEditText().setText(currentText)
			eb.getEditText().measure(
				View.MeasureSpec.makeMeasureSpec(
					OnLock_Service.controller.getScreenWidth(),
					View.MeasureSpec.AT_MOST
				),
				View.MeasureSpec.makeMeasureSpec(
					0,
					View.MeasureSpec.UNSPECIFIED
				)
			)
			// Adds one screen height of room below the text: measured 400 with screen height 1000
			// gives 1400.
			val immediateEditorHeight = eb.getEditText().measuredHeight + OnLock_Service.controller.getScreenHeight()
			// An unchanged height skips both the scroll and the stored-height update.
			if (immediateEditorHeight == editorBox.getEditText().height) return

			editorBox.getEditText().setHeight(immediateEditorHeight)
			val cursorStart = editorBox.getEditText().selectionStart
			val layout = editorBox.getEditText().layout
			val line = layout.getLineForOffset(cursorStart)
			val baseline = layout.getLineBaseline(line)
			val ascent = layout.getLineAscent(line)
			val caretY = (baseline + ascent).toFloat()
			val editorScroll = activity.getScrollView()
			// Scrolls only when the caret's top lies farther below the scroll top than the
			// keyboard height.
			val endOfEditorView = caretY - editorScroll.scrollY > activity.getKeyboardHeight()
			if (endOfEditorView) {
				// Moves the last scroll position by the height growth: last 200, old height 1400,
				// new height 1460 gives 260.
				editorScroll.scrollTo(
					0,
					activity.getLastScrollY() + immediateEditorHeight - activity.getEditorHeight()
				)
			}
			activity.setEditorHeight(immediateEditorHeight)
		} catch (err: Exception) {
		}
	}
}
