package com.rensaro

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * The app's state, made and loaded by NoteApp when the app starts.
 */
lateinit var rensaro: AppState

/**
 * How notes are shown in the editor; the seek bars of NoteSettingsActivity set them.
 */
class NoteSettings(var fontSize: Int, var lineSpacing: Int, var marginSize: Int, var padding: Int)

class AppState(val prefs: SharedPreferences) {

	var counterOne: Int = 0
	var counterTwo: Int = 0
	var counterThree: Int = 0
	var counterFour: Int = 0

	private var selectedIndex: Int = prefs.getInt("selectedIndex", 0)
	private var pageCount: Int = prefs.getInt("pageCount", 0)
	private val fontMode: Int = prefs.getInt("fontMode", 0)

	/**
	 * Colour channels, each 0..255; 9, 10 and 11 are the tab background.
	 */
	private val colors = IntArray(12) { 205 }

	/**
	 * The typeface for font mode 4; none is held yet.
	 */
	private val customTypeface: Typeface? = null

	private val settings = NoteSettings(
		prefs.getInt("fontSize", 18),
		prefs.getInt("lineSpacing", 0),
		prefs.getInt("marginSize", 8),
		prefs.getInt("padding", 8)
	)

	fun getState(): AppState {
		return this
	}

	fun getSelectedIndex(): Int {
		return selectedIndex
	}

	fun selectTabIndex(index: Int) {
		selectedIndex = index
		save()
	}

	fun getFontMode(): Int {
		return fontMode
	}

	fun getColors(): IntArray {
		return colors
	}

	fun noteSettings(): NoteSettings {
		return settings
	}

	fun getPageCount(): Int {
		return pageCount
	}

	fun setPageCount(count: Int) {
		pageCount = count
		save()
	}

	fun getCustomTypeface(): Typeface? {
		return customTypeface
	}

	fun save() {
		prefs.edit()
			.putInt("selectedIndex", selectedIndex)
			.putInt("pageCount", pageCount)
			.putInt("fontMode", fontMode)
			.putInt("fontSize", settings.fontSize)
			.putInt("lineSpacing", settings.lineSpacing)
			.putInt("marginSize", settings.marginSize)
			.putInt("padding", settings.padding)
			.apply()
	}

	fun getString(context: Context, name: String): String {
		return context.getString(context.resources.getIdentifier(name, "string", context.packageName))
	}

	fun getResourceId(context: Context, name: String): Int {
		return context.resources.getIdentifier(name, "color", context.packageName)
	}

	/**
	 * A width of 0 spans the parent.
	 */
	fun layoutParams(height: Int, weight: Int, width: Int): LinearLayout.LayoutParams {
		val w = if (width == 0) ViewGroup.LayoutParams.MATCH_PARENT else width
		return LinearLayout.LayoutParams(w, height, weight.toFloat())
	}
}
