package com.rensaro

import android.app.Application

/**
 * Loads the app's state when the app starts and hands the controller the application context.
 */
class NoteApp : Application() {

	override fun onCreate() {
		super.onCreate()
		rensaro = AppState(getSharedPreferences("rensaro", MODE_PRIVATE))
		OnLock_Service.controller.setAppContext(this)
	}
}
