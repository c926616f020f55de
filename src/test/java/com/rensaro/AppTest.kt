/*
 * Robolectric tests of two whole-app paths: the lock-screen service posting the note, and the tab,
 * note and page count lasting through a restart of the application state.
 */
package com.rensaro

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {

	@Test
	fun startedServiceShowsTheNoteOnTheLockScreen() {
		val app = RuntimeEnvironment.getApplication()
		OnLock_Service.controller.setLockScreenNote("on the lock screen")
		OnLock_Service.controller.startService(app, -2)
		val intent: Intent = shadowOf(app).nextStartedService
		// Under Robolectric, startService only records the intent, so the service is built from
		// that recorded intent and its start command is run by hand, carrying the priority extra
		// through.
		Robolectric.buildService(OnLock_Service::class.java, intent).create().startCommand(0, 1)
		val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		val notification = shadowOf(manager).allNotifications.single()
		assertEquals("on the lock screen", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
		assertEquals(Notification.VISIBILITY_PUBLIC, notification.visibility)
		assertEquals(-2, notification.priority)
		assertEquals(Notification.VISIBILITY_PUBLIC, manager.getNotificationChannel(notification.channelId).lockscreenVisibility)
	}

	@Test
	fun notesTabAndPageCountSurviveARestart() {
		storeNote("main")
		launchEditor().get().apply {
			click("3")
			getEditor().getEditText().setText("third")
			click("OK")
		}
		(RuntimeEnvironment.getApplication() as NoteApp).onCreate()
		assertEquals(3, rensaro.getState().getSelectedIndex())
		assertEquals(1, rensaro.getPageCount())
		val activity = launchEditor().get()
		// The reopened editor loads the note of tab 3, which was kept as the selected tab.
		assertEquals("third", activity.getEditor().getEditText().text.toString())
		activity.click("Main note")
		assertEquals("main", activity.getEditor().getEditText().text.toString())
	}
}
