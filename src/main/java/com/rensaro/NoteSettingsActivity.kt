package com.rensaro

import android.app.Activity
import android.os.Bundle
import android.widget.SeekBar

/**
 * Four seek bars for the note settings: font size, line spacing, margin size and padding.
 */
class NoteSettingsActivity : Activity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.note_settings)
		val settings = rensaro.noteSettings()
		setUp(R.id.fontSize, settings.fontSize, SeekBarListenerOne())
		setUp(R.id.lineSpacing, settings.lineSpacing, SeekBarListenerTwo())
		setUp(R.id.marginSize, settings.marginSize, SeekBarListenerThree())
		setUp(R.id.padding, settings.padding, SeekBarListenerFour())
	}

	/**
	 * Keeps the settings, and has the editor rebuilt with them when it shows again.
	 */
	override fun onPause() {
		super.onPause()
		rensaro.save()
		CDummyActivity1.settingsVersion++
	}

	private fun setUp(id: Int, progress: Int, listener: SeekBar.OnSeekBarChangeListener) {
		val bar = findViewById<SeekBar>(id)!!
		bar.setOnSeekBarChangeListener(listener)
		bar.progress = progress
	}
}
