package com.rensaro.rensaro

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A panel, or a cell with a centred label, built on a LinearLayout.
 */
class OverlayView(context: Context) {

	val view = LinearLayout(context)

	val label = TextView(context)

	init {
		label.gravity = Gravity.CENTER
	}

	/**
	 * Gives the panel an opaque background, so that it hides what scrolls under it.
	 */
	fun create() {
		view.setBackgroundColor(Color.WHITE)
	}

	/**
	 * Places the label in the view: 1 fills that side, -1 wraps the text.
	 */
	fun setSize(width: Int, height: Int) {
		view.addView(label, LinearLayout.LayoutParams(sizeFor(width), sizeFor(height), 1f))
	}

	fun setOrientation(orientation: Int) {
		view.orientation = orientation
	}

	fun setTextSize(textSize: Int) {
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
	}

	fun addChild(child: OverlayView, params: ViewGroup.LayoutParams) {
		view.addView(child.view, params)
	}

	fun insertChild(child: OverlayView, params: ViewGroup.LayoutParams, first: Boolean) {
		view.addView(child.view, if (first) 0 else -1, params)
	}

	fun getContent(): ViewGroup {
		return view
	}

	private fun sizeFor(side: Int): Int {
		return if (side == 1) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
	}
}
