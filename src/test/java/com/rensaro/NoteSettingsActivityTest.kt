/*
 * Robolectric test that drags each note-settings seek bar and follows the values into AppState,
 * into a restarted editor and into the preferences.
 */
package com.rensaro

import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NoteSettingsActivityTest {

	/**
	 * Presses at the bar's left edge, moves to x and lifts, so the change arrives as a user drag.
	 */
	private fun drag(bar: SeekBar, x: Float) {
		val now = SystemClock.uptimeMillis()
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 10f, 0))
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 10f, 0))
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10f, 0))
	}

	@Test
	fun dragsSetTheSettingsThatTheEditorShows() {
		val editor = launchEditor()
		// The editor is stopped first, so that restart can resume it later, after the settings
		// screen has paused.
		editor.pause().stop()
		val controller = Robolectric.buildActivity(NoteSettingsActivity::class.java).setup()
		val activity = controller.get()
		val bars = listOf(R.id.fontSize, R.id.lineSpacing, R.id.marginSize, R.id.padding).map { activity.findViewById<SeekBar>(it)!! }
		assertEquals(listOf(18, 0, 8, 8), bars.map { it.progress })
		for (bar in bars) drag(bar, bar.width / 2f)
		val settings = rensaro.noteSettings()
		assertEquals(bars.map { it.progress }, listOf(settings.fontSize, settings.lineSpacing, settings.marginSize, settings.padding))
		assertEquals(listOf(36, 20, 50, 50), bars.map { it.progress })
		val counted = rensaro.counterOne
		bars[0].progress = 60
		// A progress set in code raises counterOne by one yet leaves fontSize at 36, so only user
		// drags change the settings.
		assertEquals(counted + 1, rensaro.counterOne)
		assertEquals(36, settings.fontSize)
		// Pausing saves the settings and raises CDummyActivity1.settingsVersion, so the resumed
		// editor is expected to use 36sp.
		controller.pause().stop()

		editor.restart().resume()
		val text = editor.get().getEditor().getEditText()
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 36f, text.resources.displayMetrics), text.textSize, 0.01f)
		(RuntimeEnvironment.getApplication() as NoteApp).onCreate()
		// Rebuilding AppState from the preferences shows that the font size was saved.
		assertEquals(36, rensaro.noteSettings().fontSize)
	}
}
