/*
 * Posts the note held by the shared controller as an ongoing, low-importance notification that
 * shows on the lock screen. Controller sits in the companion object, so every caller shares one
 * instance. NoteApp gives it the context, the editor stores tab notes through it, and the editor
 * sets the lock-screen text and starts the service. onStartCommand reads noteText when it runs, so
 * setLockScreenNote must come before startService for the new text to appear.
 */
package com.rensaro

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/**
 * Shows the note in a notification on the lock screen.
 */
class OnLock_Service : Service() {

	override fun onBind(intent: Intent?): IBinder? {
		return null
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		val channel = NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
		channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
		val manager = getSystemService(NotificationManager::class.java)!!
		manager.createNotificationChannel(channel)
		// The priority comes from the extra that startService adds; with no intent, or no extra,
		// it falls back to PRIORITY_MIN.
		val notification = Notification.Builder(this, CHANNEL)
			.setSmallIcon(android.R.drawable.ic_lock_lock)
			.setContentText(controller.noteText)
			.setPriority(intent?.getIntExtra(PRIORITY, Notification.PRIORITY_MIN) ?: Notification.PRIORITY_MIN)
			.setVisibility(Notification.VISIBILITY_PUBLIC)
			.setOngoing(true)
			.build()
		// The fixed id of 1 makes each start replace the previous notification rather than add
		// another.
		manager.notify(1, notification)
		return START_STICKY
	}

	/**
	 * Holds the screen size and the note to show; the notes are stored per tab in the app's
	 * preferences, URL-encoded.
	 */
	class Controller {

		private var appContext: Context? = null
		private var screenWidth: Int = 0
		private var screenHeight: Int = 0

		var noteText: String = ""
			private set

		fun setAppContext(context: Context) {
			appContext = context
		}

		fun getAppContext(): Context? {
			return appContext
		}

		fun setScreenWidth(width: Int) {
			screenWidth = width
		}

		fun getScreenWidth(): Int {
			return screenWidth
		}

		fun setScreenHeight(height: Int) {
			screenHeight = height
		}

		fun getScreenHeight(): Int {
			return screenHeight
		}

		fun getDisplayText(): String {
			return rensaro.prefs.getString(noteKey(), "")!!
		}

		fun saveInput(text: String) {
			// commit writes synchronously, so the note is in the preferences as soon as this
			// returns.
			rensaro.prefs.edit().putString(noteKey(), text).commit()
		}

		fun setLockScreenNote(text: String) {
			noteText = text
		}

		fun startService(context: Context, priority: Int) {
			context.startService(Intent(context, OnLock_Service::class.java).putExtra(PRIORITY, priority))
		}

		/**
		 * The key follows the tab selected at call time, e.g. tab 2 gives note2, so selecting a
		 * tab first changes which note is read or written.
		 */
		private fun noteKey(): String {
			return "note" + rensaro.getState().getSelectedIndex()
		}
	}

	companion object {
		private const val CHANNEL = "note"
		private const val PRIORITY = "priority"
		val controller = Controller()
	}
}
