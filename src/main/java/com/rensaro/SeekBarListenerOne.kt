/*
 * Stores user-dragged SeekBar progress as the font size setting and counts every progress change.
 */
package com.rensaro

import android.widget.SeekBar

class SeekBarListenerOne : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            rensaro.noteSettings().fontSize = progress
        }
        // This sits outside the fromUser check, so progress set from code also raises the count.
        rensaro.counterOne++
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

}
