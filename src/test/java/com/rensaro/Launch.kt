package com.rensaro

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.URLEncoder
import java.time.Duration

/** Stores a note for the selected tab as the editor stores it. */
fun storeNote(text: String) {
	OnLock_Service.controller.saveInput(URLEncoder.encode(text, "UTF-8"))
}

/** Opens the manifest's launcher activity as Android does, and lets its posted work run. */
fun launchEditor(): ActivityController<CDummyActivity1> {
	val app = RuntimeEnvironment.getApplication()
	val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
	@Suppress("UNCHECKED_CAST")
	val activity = Class.forName(intent.component!!.className) as Class<CDummyActivity1>
	val controller = Robolectric.buildActivity(activity, intent).setup()
	idle()
	return controller
}

fun idle() {
	shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
}

/** The label showing the given word. */
fun CDummyActivity1.label(text: String): TextView {
	return find(window.decorView) { it is TextView && it !is android.widget.EditText && it.text.toString() == text } as TextView
}

/** Clicks the cell (tab or button) whose label shows the given word. */
fun CDummyActivity1.click(text: String) {
	(label(text).parent as View).performClick()
	idle()
}

private fun find(view: View, test: (View) -> Boolean): View? {
	if (test(view)) return view
	if (view is ViewGroup) {
		for (i in 0 until view.childCount) {
			find(view.getChildAt(i), test)?.let { return it }
		}
	}
	return null
}
