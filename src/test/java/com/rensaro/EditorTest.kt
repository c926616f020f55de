/*
 * Robolectric tests of the launcher activity's note editor: loading and storing URL-encoded tab
 * notes, tab colours, the OK, Cancel, Clear and back paths, growth and scrolling while typing, the
 * panel that slides with the scroll, the bundled font and rebuilding on rotation. Each test
 * launches the editor through launchEditor and drives it by the words on its labels. It then
 * checks the views, the stored preferences and the lock-screen controller.
 */
package com.rensaro

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ScrollView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditorTest {

	private fun keyboardShown(activity: CDummyActivity1): Boolean {
		val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		return shadowOf(imm).isSoftInputVisible
	}

	private fun tabColor(activity: CDummyActivity1, word: String): Int {
		return (activity.label(word).background as ColorDrawable).color
	}

	/**
	 * Reads the raw stored value for a tab, so assertions see the URL-encoded form, e.g. a space
	 * stored as +.
	 */
	private fun stored(tab: Int): String? {
		return rensaro.prefs.getString("note$tab", null)
	}

	@Test
	fun opensWithTheStoredNoteUnderTheTabsAndButtons() {
		storeNote("Buy milk\nand eggs")
		val activity = launchEditor().get()
		val text = activity.getEditor().getEditText()
		assertEquals("Buy milk\nand eggs", text.text.toString())
		assertEquals(text.length(), text.selectionStart)
		for (word in listOf("Main note", "1", "2", "3", "4", "Cancel", "Clear", "OK")) activity.label(word)
		assertTrue(keyboardShown(activity))
		// The selected tab shows the default channel value 205 darkened by 50, giving 155.
		assertEquals(Color.rgb(155, 155, 155), tabColor(activity, "Main note"))
	}

	@Test
	fun switchingTabSavesTheNoteAndLoadsTheOther() {
		rensaro.getState().selectTabIndex(2)
		storeNote("second")
		rensaro.getState().selectTabIndex(0)
		val activity = launchEditor().get()
		activity.getEditor().getEditText().setText("main changed")
		activity.click("2")
		// Switching tabs stores the edited text form-encoded, so its space becomes +, before
		// loading tab 2.
		assertEquals("main+changed", stored(0))
		assertEquals(2, rensaro.getState().getSelectedIndex())
		assertEquals("second", activity.getEditor().getEditText().text.toString())
		assertEquals(Color.rgb(155, 155, 155), tabColor(activity, "2"))
		assertEquals(Color.rgb(205, 205, 205), tabColor(activity, "Main note"))
	}

	@Test
	fun darkTabBackgroundIsLightenedAndClamped() {
		val colors = rensaro.getState().getColors()
		colors[9] = 255
		colors[10] = 30
		colors[11] = 30
		val activity = launchEditor().get()
		// With channels 255, 30, 30 the selected tab is lightened instead: 30 + 50 = 80, while 255
		// + 50 is held at 255.
		assertEquals(Color.rgb(255, 80, 80), tabColor(activity, "Main note"))
	}

	@Test
	fun okStoresTheNoteAndShowsItOnTheLockScreen() {
		storeNote("old")
		val activity = launchEditor().get()
		activity.getEditor().getEditText().setText("new note\nline")
		activity.click("OK")
		// Form encoding turns the space into + and the newline into %0A.
		assertEquals("new+note%0Aline", stored(0))
		assertEquals(1, rensaro.getPageCount())
		assertEquals("new note\nline", OnLock_Service.controller.noteText)
		val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
		assertEquals(OnLock_Service::class.java.name, started.component!!.className)
		assertFalse(keyboardShown(activity))
		assertTrue(shadowOf(activity).isTaskMovedToBack)
	}

	@Test
	fun backSavesAndMovesTheTaskBack() {
		val activity = launchEditor().get()
		activity.getEditor().getEditText().setText("typed")
		activity.onBackPressed()
		assertEquals("typed", stored(0))
		assertEquals(1, rensaro.getPageCount())
		assertTrue(shadowOf(activity).isTaskMovedToBack)
	}

	@Test
	fun cancelDropsTypedChanges() {
		storeNote("kept")
		val activity = launchEditor().get()
		activity.getEditor().getEditText().setText("typed")
		activity.click("Cancel")
		// Cancel restores the stored note into the editor and leaves the preferences untouched.
		assertEquals("kept", activity.getEditor().getEditText().text.toString())
		assertEquals("kept", stored(0))
		assertFalse(keyboardShown(activity))
		assertTrue(shadowOf(activity).isTaskMovedToBack)
	}

	@Test
	fun clearEmptiesTheEditorWithoutStoring() {
		storeNote("kept")
		val activity = launchEditor().get()
		activity.click("Clear")
		assertEquals("", activity.getEditor().getEditText().text.toString())
		assertEquals("kept", stored(0))
	}

	/**
	 * Counts the TextView's registered text watchers by reading its private listener list through
	 * reflection.
	 */
	private fun watcherCount(text: TextView): Int {
		val listeners = TextView::class.java.getDeclaredField("mListeners")
		listeners.isAccessible = true
		return (listeners.get(text) as List<*>).size
	}

	@Test
	fun typingGrowsTheEditorAndScrollsToTheCaret() {
		storeNote("one line")
		val controller = launchEditor()
		val activity = controller.get()
		val text = activity.getEditor().getEditText()
		val watchers = watcherCount(text)
		controller.pause().resume()
		idle()
		// The count must stay the same across pause and resume, so resuming adds no further
		// watcher.
		assertEquals(watchers, watcherCount(text))
		val before = text.height
		text.append("\n".repeat(30) + "end")
		idle()
		assertTrue(text.height > before)
		// After 30 more lines the editor is taller, the activity's recorded editor height matches
		// it, and the scroll view has moved down toward the caret.
		assertEquals(text.height, activity.getEditorHeight())
		assertTrue(activity.getScrollView().scrollY > 0)
	}

	/** Robolectric draws no frames, so the scroll listeners are called as a drawn frame calls them. */
	private fun scrollTo(scroll: ScrollView, y: Int) {
		scroll.scrollTo(0, y)
		val dispatch = ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged")
		dispatch.isAccessible = true
		dispatch.invoke(scroll.viewTreeObserver)
		idle()
	}

	@Test
	fun panelFollowsTheScrollAndSnapsWhenTheFingerLifts() {
		storeNote("line\n".repeat(60))
		val activity = launchEditor().get()
		val scroll = activity.getScrollView()
		val panel = (scroll.parent as ViewGroup).getChildAt(1)
		// The panel's full travel is 15% of the screen height the controller holds, e.g. 300 for a
		// height of 2000.
		val offset = (OnLock_Service.controller.getScreenHeight() * 0.15).toInt()
		scrollTo(scroll, 0)
		scrollTo(scroll, offset / 3)
		// Scrolling down by a third of the travel moves the panel up by the same third.
		assertEquals(-(offset / 3).toFloat(), panel.translationY)
		scrollTo(scroll, offset * 5)
		// Scrolling far past the travel holds the panel at its full offset.
		assertEquals(-offset.toFloat(), panel.translationY)
		scrollTo(scroll, offset * 5 - offset / 3)
		// Scrolling back up by a third brings the panel a third of the way back, leaving it
		// two-thirds out.
		assertEquals(-(offset - offset / 3).toFloat(), panel.translationY)
		val now = SystemClock.uptimeMillis()
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, 10f, 0))
		idle()
		// Lifting the finger snaps the partly moved panel to the full offset.
		assertEquals(-offset.toFloat(), panel.translationY)
		// A layout pass with no keyboard in the visible frame, as after the keyboard hides.
		scroll.requestLayout()
		idle()
		// The panel returns to its resting place once the layout pass runs.
		assertEquals(0f, panel.translationY)
	}

	@Test
	fun fontModeThreeLoadsTheBundledFont() {
		// fontMode is read only when AppState is built, so the preference is written and the app's
		// onCreate is run again before launching.
		rensaro.prefs.edit().putInt("fontMode", 3).commit()
		(RuntimeEnvironment.getApplication() as NoteApp).onCreate()
		val activity = launchEditor().get()
		val typeface = activity.getEditor().getEditText().typeface
		assertNotEquals(Typeface.DEFAULT, typeface)
		assertNotEquals(Typeface.DEFAULT_BOLD, typeface)
	}

	@Test
	fun rotationRebuildsTheViewsAndKeepsTheTypedText() {
		val controller = launchEditor()
		val old = controller.get().getEditor()
		old.getEditText().setText("typed so far")
		val landscape = Configuration(controller.get().resources.configuration)
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE
		controller.configurationChange(landscape)
		// A configuration change gives the activity a new editor object, yet the typed text
		// carries over, and the rebuilt editor still grows when lines are added.
		assertNotSame(old, controller.get().getEditor())
		val text = controller.get().getEditor().getEditText()
		assertEquals("typed so far", text.text.toString())
		idle()
		val before = text.height
		text.append("\n".repeat(30) + "end")
		idle()
		assertTrue(text.height > before)
	}
}
