/*
 * Stores user-dragged SeekBar progress as the line spacing setting and counts every progress
 * change.
 */
package com.rensaro

import android.widget.SeekBar

class SeekBarListenerTwo : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            rensaro.noteSettings().lineSpacing = progress
        }
        // This sits outside the fromUser check, so progress set from code also raises the count.
        rensaro.counterTwo++
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

}
