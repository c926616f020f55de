/*
 * Stores user-dragged SeekBar progress as the padding setting and counts every progress change.
 */
package com.rensaro

import android.widget.SeekBar

class SeekBarListenerFour : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            rensaro.noteSettings().padding = progress
        }
        // This sits outside the fromUser check, so progress set from code also raises the count.
        rensaro.counterFour++
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

}
