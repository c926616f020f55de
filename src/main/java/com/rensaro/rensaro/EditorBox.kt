package com.rensaro.rensaro

import android.content.Context
import android.util.TypedValue
import android.widget.EditText
import com.rensaro.rensaro

/**
 * The note editor: one EditText laid out with the note settings as they are when the box is made.
 */
class EditorBox(context: Context) {

	private val editText = EditText(context)

	init {
		val settings = rensaro.noteSettings()
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.fontSize.toFloat())
		editText.setLineSpacing(settings.lineSpacing.toFloat(), 1f)
		editText.setPadding(settings.marginSize, settings.padding, settings.marginSize, settings.padding)
	}

	fun getEditText(): EditText {
		return editText
	}
}
