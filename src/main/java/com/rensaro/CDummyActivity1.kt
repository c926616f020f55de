package com.rensaro

import com.rensaro.rensaro.EditorBox
import com.rensaro.rensaro.OverlayView
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import java.io.File
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * Activity showing the note editor together with a sliding panel
 * that holds the note tabs and the cancel, clear and ok buttons.
 */
class CDummyActivity1() : Activity() {

	/**
	 * Compared with settingsVersion in onResume; the editor is rebuilt only while the two differ,
	 * and the copy is updated first so the rebuild runs once per change. It starts below any
	 * version, so the first resume rebuilds the editor too.
	 */
	private var appliedSettingsVersion: Int = -1

	private var scrollingDown: Boolean = false
	private var caretCheckDue: Boolean = false
	private var ignoreScroll: Boolean = false
	private var animating: Boolean = false

	private lateinit var rootLayout: FrameLayout
	private lateinit var slidingPanel: OverlayView
	private lateinit var editorPanel: OverlayView
	private lateinit var buttonBar: OverlayView

	private var keyboardHeight: Int = 0
	private var editorHeight: Int = 0
	private var anchorScrollY: Int = 0
	private var lastScrollY: Int = 0

	private lateinit var tabMain: OverlayView
	private lateinit var tab1: OverlayView
	private lateinit var tab2: OverlayView
	private lateinit var tab3: OverlayView
	private lateinit var tab4: OverlayView

	private lateinit var tabRow: OverlayView
	private lateinit var okButton: OverlayView
	private lateinit var clearButton: OverlayView
	private lateinit var cancelButton: OverlayView


	/**
	 * Tab background colour channels, each 0..255. setupViews overwrites them from the state
	 * colours.
	 */
	private var bgRed: Int = 205

	private var bgGreen: Int = 205

	private var bgBlue: Int = 205

	/**
	 * Colour of the selected tab, derived from the background in setupViews and clamped to 0..255.
	 */
	private var selRed: Int = 255

	private var selGreen: Int = 255

	private var selBlue: Int = 255

	private lateinit var editorScroll: ScrollView

	private lateinit var editor: EditorBox

	private var handler: Handler? = null

	/** The resize watcher and layout listener onResume adds; the next resume takes them off first. */
	private var resizeWatcher: TextWatcher? = null
	private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

	/**
	 * Saves the note and moves the task to the back.
	 */
	override fun onBackPressed() {
		saveEditorText()
		moveTaskToBack(true)
	}

	/**
	 * Rebuilds the views and keeps the text typed so far.
	 */
	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		// setupViews makes a new editor holding the stored note, so the typed text is kept here
		// first. If encoding fails, typedText stays null, decoding it throws, the catch swallows it,
		// and the editor shows the stored note.
		var typedText: String? = null
		try {
			typedText = URLEncoder.encode(editor.getEditText().getText().toString(), "UTF-8")
		} catch (ex: Exception) {
			ex.printStackTrace()
		}
		setupViews()
		addEditorWatcher(editor)
		try {
			typedText = URLDecoder.decode(typedText, "UTF-8")
			editor.getEditText().setText(typedText)
		} catch (err: Exception) {
		}
	}

	/**
	 * Builds the views and creates the handler for the caret scrolling.
	 */
	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		setupViews()
		handler = Handler()
	}

	/**
	 * Rebuilds the editor when needed, shows the keyboard and applies
	 * the selected font.
	 */
	public override fun onResume() {
		super.onResume()

		// Starts the caret check, which reposts itself every 100 ms until onStop removes it.
		runCaretScroll()

		if (appliedSettingsVersion != settingsVersion) {
			appliedSettingsVersion = settingsVersion
			editorPanel.getContent().removeView(editor.getEditText())
			editor = EditorBox(this@CDummyActivity1)
			addEditorWatcher(editor)
			editor.getEditText().setGravity(Gravity.TOP or Gravity.LEFT)
			editor.getEditText().setTextIsSelectable(false)

			val str = URLDecoder.decode(OnLock_Service.controller.getDisplayText(), "UTF-8")
			editor.getEditText().setText(str)

			editorPanel.getContent().addView(
				editor.getEditText(),
				rensaro.layoutParams(0, 1, 0)
			)

			// Width is capped at getScreenWidth() and height is unconstrained, so the measured
			// height covers the whole text. getScreenHeight() is added as extra room below it:
			// measured 400 with getScreenHeight() 1000 gives 1400.
			editor.getEditText().measure(
				View.MeasureSpec.makeMeasureSpec(
					OnLock_Service.controller.getScreenWidth(),
					View.MeasureSpec.AT_MOST
				),
				View.MeasureSpec.makeMeasureSpec(
					0,
					View.MeasureSpec.UNSPECIFIED
				)
			)
			editor.getEditText().setHeight(
				editor.getEditText().getMeasuredHeight() + OnLock_Service.controller.getScreenHeight()
			)

			// Kept as the height the next text change compares against when working out how far to
			// scroll.
			editorHeight = editor.getEditText().getMeasuredHeight() + OnLock_Service.controller.getScreenHeight()
			// Puts the caret after the last character.
			editor.getEditText().setSelection(editor.getEditText().getText().length)

			// This listener is added only on a rebuild; the one below is added on every resume.
			rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
				override fun onGlobalLayout() {
					onKeyboardLayout(this@CDummyActivity1)
				}
			})
		}

		// Focus the editor and show the soft keyboard after a short delay
		val animationFadeDelay = 100L	// milliseconds
		Handler(Looper.getMainLooper()).postDelayed(object: Runnable {
			override fun run() {
				focusEditor()
			}
		}, animationFadeDelay)

		rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener)
		keyboardListener = object: ViewTreeObserver.OnGlobalLayoutListener {
			override fun onGlobalLayout() {
				onKeyboardLayoutAnimated(this@CDummyActivity1)
			}
		}
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener)


		// Resize the editor to fit its text as the user types
		editor.getEditText().removeTextChangedListener(resizeWatcher)
		resizeWatcher = object : TextWatcher {
			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
				val currentText = editor.getEditText().getText().toString()
				// Measure the text in a scratch editor and update the editor height accordingly;
				// if the caret moves below the visible area, scroll down to keep it in view
				val eb = EditorBox(this@CDummyActivity1)
				eb.getEditText().setGravity(Gravity.TOP or Gravity.LEFT)
				eb.getEditText().setTextIsSelectable(false)
				eb.getEditText().setText(currentText)
				eb.getEditText().measure(
					View.MeasureSpec.makeMeasureSpec(OnLock_Service.controller.getScreenWidth(), View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
				)
				val immediateEditorHeight = eb.getEditText().getMeasuredHeight() + OnLock_Service.controller.getScreenHeight()
				if (immediateEditorHeight != editor.getEditText().getHeight()) {
					editor.getEditText().setHeight(immediateEditorHeight)
					val cursorStart = editor.getEditText().getSelectionStart()
					val layout = editor.getEditText().getLayout()
					val line = layout.getLineForOffset(cursorStart)
					val baseline = layout.getLineBaseline(line)
					val ascent = layout.getLineAscent(line)
					val caretY = (baseline + ascent).toFloat()
					// Scrolls only when the caret line sits lower in the visible area than
					// keyboardHeight.
					val endOfEditorView = caretY - editorScroll.getScrollY() > keyboardHeight
					if (endOfEditorView) {
						// Scrolls by the growth of the editor: lastScrollY 300 with height 1400
						// going to 1450 scrolls to 350.
						val scrollBy = lastScrollY + immediateEditorHeight - editorHeight
						editorScroll.scrollTo(0, scrollBy)
					}
					// Updated after the scroll, because the scroll uses the old height.
					editorHeight = immediateEditorHeight
				}
			}
			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {} 
			override fun afterTextChanged(s: Editable) {} 
		}
		editor.getEditText().addTextChangedListener(resizeWatcher)

		// The following code applies the selected font style to the note editor
		val style = rensaro.getState().getFontMode()
		when (style) {
			0 -> editor.getEditText().setTypeface(Typeface.DEFAULT)
			1 -> editor.getEditText().setTypeface(Typeface.DEFAULT_BOLD)
			2 -> editor.getEditText().setTypeface(Typeface.SERIF)
			3 -> {
				val appContext = OnLock_Service.controller.getAppContext()!!
				editor.getEditText().setTypeface(Typeface.createFromAsset(appContext.getAssets(), "fonts/BebasNeue.otf"))
			}
			4 -> {
				if (rensaro.getCustomTypeface() != null) {
					editor.getEditText().setTypeface(rensaro.getCustomTypeface())
				} else {
					editor.getEditText().setTypeface(Typeface.DEFAULT)
				}
			}
			else -> {
				val appContext = OnLock_Service.controller.getAppContext()!!
				val filesDir = appContext.getFilesDir()
				val fontFile = File(filesDir.toString(), "okfont1.ttf")
				editor.getEditText().setTypeface(Typeface.createFromFile(fontFile))
			}
		}
	}

	/**
	 * Overrides the onStop method to remove the caret scrolling callback.
	 */
	override fun onStop() {
		super.onStop()
		editor.getEditText().clearFocus()
		stopCaretScroll()
	}

	// Scrolls up once the caret gets too close to the top, then checks again every 100 ms
	private val caretScroller: Runnable = object : Runnable {
		override fun run() {
			try {
				if (!caretCheckDue) return
				// Get the cursor position in the editor
				val cursorStart = editor.getEditText().getSelectionStart()
				val layout = editor.getEditText().getLayout()
				val line = layout.getLineForOffset(cursorStart)
				val baseline = layout.getLineBaseline(line)
				val ascent = layout.getLineAscent(line)
				val caretY = (baseline + ascent).toFloat()
				val linePosition = caretY - editorScroll.getScrollY()
				// Scroll up when the caret line is near the top of the visible area
				if (linePosition < (OnLock_Service.controller.getScreenHeight() * 0.15).toInt()) {
					editorScroll.smoothScrollTo(0, editorScroll.getScrollY() - (OnLock_Service.controller.getScreenHeight() * 0.15).toInt())
				}
				caretCheckDue = false
			} finally {
				handler?.postDelayed(this, 100)
			}
		}
	}

	/**
	 * Builds the user interface: the scrolling note editor, the buttons and the note tabs.
	 */
	@SuppressLint("ClickableViewAccessibility")
	fun setupViews() {
		val dm = getResources().getDisplayMetrics()
		OnLock_Service.controller.setScreenWidth(dm.widthPixels)
		OnLock_Service.controller.setScreenHeight(dm.heightPixels)

		rootLayout = FrameLayout(this@CDummyActivity1)

		// Panel holding the buttons and the tabs
		slidingPanel = OverlayView(this@CDummyActivity1)
		slidingPanel.create()
		slidingPanel.setOrientation(LinearLayout.VERTICAL)

		buttonBar = OverlayView(this@CDummyActivity1)
		tabRow = OverlayView(this@CDummyActivity1)

		// Create the cancel, clear and ok buttons
		cancelButton = OverlayView(this@CDummyActivity1)
		clearButton = OverlayView(this@CDummyActivity1)
		okButton = OverlayView(this@CDummyActivity1)

		clearButton.view.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				// Clearing only empties the editor. Nothing is stored until ok, Back or a tab
				// switch saves it.
				editor.getEditText().setText("")
			}
		});
		cancelButton.view.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				inputMethodManager.hideSoftInputFromWindow(editor.getEditText().getWindowToken(), 0)
				// Drop the typed changes and show the stored note again
				val urlDecoded = URLDecoder.decode(OnLock_Service.controller.getDisplayText(), "UTF-8")
				editor.getEditText().setText(urlDecoded)
				moveTaskToBack(true)
			}
		});
		okButton.view.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				saveEditorText()
				val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				inputMethodManager.hideSoftInputFromWindow(editor.getEditText().getWindowToken(), 0)
				moveTaskToBack(true)
			}
		});


		cancelButton.setSize(1, 1)
		clearButton.setSize(1, 1)
		okButton.setSize(1, 1)
		cancelButton.label.text = resources.getString(android.R.string.cancel)
		clearButton.label.text = rensaro.getString(this, "none")
		okButton.label.text = resources.getString(android.R.string.ok)


		// Panel holding a spacer and the note editor
		editorPanel = OverlayView(this@CDummyActivity1)
		editorPanel.create()
		editorPanel.setOrientation(LinearLayout.VERTICAL)
		val borderView = OverlayView(this@CDummyActivity1)
		borderView.create()
		editorPanel.insertChild(
			borderView,
			rensaro.layoutParams(
				(OnLock_Service.controller.getScreenHeight() * 0.15).toInt(),
				0,
				OnLock_Service.controller.getScreenWidth()
			),
			true
		)


		// Scrolling container for the note editor
		editorScroll = ScrollView(this@CDummyActivity1)
		editorScroll.setBackgroundResource(rensaro.getResourceId(this, "transparent"))
		// Auto-expand note editor to show the full contents of the note
		editor = EditorBox(this@CDummyActivity1)
		editorPanel.getContent().addView(
			editor.getEditText(),
			rensaro.layoutParams(0, 1, 0)
		)
		val str = URLDecoder.decode(OnLock_Service.controller.getDisplayText(), "UTF-8")
		editor.getEditText().setText(str)
		editor.getEditText().setGravity(Gravity.TOP or Gravity.LEFT)
		editor.getEditText().setTextIsSelectable(false)
		// Set the note editor height from its measured content
		editor.getEditText().measure(
			View.MeasureSpec.makeMeasureSpec(OnLock_Service.controller.getScreenWidth(), View.MeasureSpec.AT_MOST),
			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		)
		editor.getEditText().setHeight(editor.getEditText().getMeasuredHeight() + OnLock_Service.controller.getScreenHeight())
		editorHeight = editor.getEditText().getMeasuredHeight() + OnLock_Service.controller.getScreenHeight()


		// Add the editor buttons (evenly configured) to the button bar
		buttonBar.addChild(
			cancelButton,
			rensaro.layoutParams(
				(OnLock_Service.controller.getScreenHeight() * 0.1).toInt(),
				0,
				OnLock_Service.controller.getScreenWidth() / 3
			)
		)
		buttonBar.addChild(
			clearButton,
			rensaro.layoutParams(
				(OnLock_Service.controller.getScreenHeight() * 0.1).toInt(),
				0,
				OnLock_Service.controller.getScreenWidth() / 3
			)
		)
		buttonBar.addChild(
			okButton,
			rensaro.layoutParams(
				(OnLock_Service.controller.getScreenHeight() * 0.1).toInt(),
				0,
				OnLock_Service.controller.getScreenWidth() / 3
			)
		)


		rootLayout.addView(
			editorScroll,
			rensaro.layoutParams(
				OnLock_Service.controller.getScreenHeight(),
				1,
				OnLock_Service.controller.getScreenWidth()
			)
		)
		rootLayout.addView(
			slidingPanel.view,
			rensaro.layoutParams(
				(OnLock_Service.controller.getScreenHeight() * 0.15).toInt(),
				0,
				OnLock_Service.controller.getScreenWidth()
			)
		)
		slidingPanel.addChild(
			buttonBar,
			rensaro.layoutParams(
				(OnLock_Service.controller.getScreenHeight() * 0.1).toInt(),
				0,
				OnLock_Service.controller.getScreenWidth()
			)
		)


		// Configure and apply note selection tabs
		tabMain = OverlayView(this@CDummyActivity1)
		tab1 = OverlayView(this@CDummyActivity1)
		tab2 = OverlayView(this@CDummyActivity1)
		tab3 = OverlayView(this@CDummyActivity1)
		tab4 = OverlayView(this@CDummyActivity1)
		tabMain.setSize(1, -1)
		tab1.setSize(1, -1)
		tab2.setSize(1, -1)
		tab3.setSize(1, -1)
		tab4.setSize(1, -1)
		val mainNoteName = rensaro.getString(this, "Mainnote")
		// Name length 16 or more gives 12, 11 to 15 gives 16, and up to 10 gives 18.
		val textSize = textSizeFor(mainNoteName.length)
		tabMain.setTextSize(textSize)
		tabMain.label.text = mainNoteName
		tab1.label.text = "1"
		tab2.label.text = "2"
		tab3.label.text = "3"
		tab4.label.text = "4"


		// Add the tabs to the tab bar
		tabRow.addChild(
			tabMain,
			rensaro.layoutParams(
				(OnLock_Service.controller.getScreenHeight() * 0.05).toInt(),
				0,
				OnLock_Service.controller.getScreenWidth() / 5
			)
		)
		tabRow.addChild(
			tab1,
			rensaro.layoutParams(
				(OnLock_Service.controller.getScreenHeight() * 0.05).toInt(),
				0,
				OnLock_Service.controller.getScreenWidth() / 5
			)
		)
		tabRow.addChild(
			tab2,
			rensaro.layoutParams(
				(OnLock_Service.controller.getScreenHeight() * 0.05).toInt(),
				0,
				OnLock_Service.controller.getScreenWidth() / 5
			)
		)
		tabRow.addChild(
			tab3,
			rensaro.layoutParams(
				(OnLock_Service.controller.getScreenHeight() * 0.05).toInt(),
				0,
				OnLock_Service.controller.getScreenWidth() / 5
			)
		)
		tabRow.addChild(
			tab4,
			rensaro.layoutParams(
				(OnLock_Service.controller.getScreenHeight() * 0.05).toInt(),
				0,
				OnLock_Service.controller.getScreenWidth() / 5
			)
		)


		// Derive the selected tab color by darkening a light background or lightening a dark one
		bgRed = rensaro.getState().getColors()[9]
		bgGreen = rensaro.getState().getColors()[10]
		bgBlue = rensaro.getState().getColors()[11]

		selRed = bgRed
		selGreen = bgGreen
		selBlue = bgBlue
		val max = 255.0f
		// The threshold is (255 / 255) * 64 * 5 = 320. Background 205,205,205 sums to 615, which
		// is above it, so each channel is darkened by 50 to 155. A sum of 320 or less is lightened
		// by 50 instead.
		if (bgRed + bgGreen + bgBlue > (max / 255.0f) * 64.0f * 5.0f) {
			selRed = bgRed - 50
			selGreen = bgGreen - 50
			selBlue = bgBlue - 50
		} else {
			selRed = bgRed + 50
			selGreen = bgGreen + 50
			selBlue = bgBlue + 50
		}
		// Clamps each channel to 0..255: 255,30,30 sums to 315, is lightened, and red 305 becomes
		// 255.
		if (selRed > 255) selRed = 255 else if (selRed < 0) selRed = 0
		if (selGreen > 255) selGreen = 255 else if (selGreen < 0) selGreen = 0
		if (selBlue > 255) selBlue = 255 else if (selBlue < 0) selBlue = 0


		slidingPanel.addChild(
			tabRow,
			rensaro.layoutParams(
				(OnLock_Service.controller.getScreenHeight() * 0.05).toInt(),
				0,
				OnLock_Service.controller.getScreenWidth()
			)
		)


		// Load the active note
		val index = rensaro.getState().getSelectedIndex()
		// isInitialLoad true skips saving, since the editor already holds the stored note.
		selectTab(index, true)


		tabMain.view.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				selectTab(0, false)
			}
		})
		tab1.view.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				selectTab(1, false)
			}
		});
		tab2.view.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				selectTab(2, false)
			}
		});
		tab3.view.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				selectTab(3, false)
			}
		});
		tab4.view.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				selectTab(4, false)
			}
		});


		// When the finger is lifted with the panel partly pushed up,
		// slide it fully back in or fully up, whichever is nearer
		editorScroll.setOnTouchListener(object : View.OnTouchListener {
			override fun onTouch(v: View, event: MotionEvent): Boolean {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// scrollDelta is negative while the content is scrolled past the anchor, and
					// the panel then sits pushed up by that much. This acts only when the panel is
					// partly up, between 0 and minus the panel offset.
					val scrollDelta = anchorScrollY - editorScroll.getScrollY()
					if (scrollDelta < 0 && scrollDelta > -(OnLock_Service.controller.getScreenHeight() * 0.15).toInt()) {
						animating = true
						// With an offset of 150, a delta of -60 is under half (-75), so the panel
						// slides back in. A delta of -100 slides it fully up.
						if (scrollDelta < 0 && scrollDelta > -(OnLock_Service.controller.getScreenHeight() * 0.15).toInt() / 2) {
							anchorScrollY = editorScroll.getScrollY()
							lastScrollY = editorScroll.getScrollY()
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								slidingPanel.view.animate()
									.withEndAction(object : Runnable {
										override fun run() {
											snapScrollState()
										}
									})
									.translationY(0f)
									.setInterpolator(DecelerateInterpolator())
									.start()
							}
							// Returning false lets the ScrollView still handle the touch.
							return false
						}
						anchorScrollY = editorScroll.getScrollY() - (OnLock_Service.controller.getScreenHeight() * 0.15).toInt()
						lastScrollY = editorScroll.getScrollY()
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							slidingPanel.view.animate()
								.withEndAction(object : Runnable {
									override fun run() {
										snapScrollStateWithOffset()
									}
								})
								.translationY((-(OnLock_Service.controller.getScreenHeight() * 0.15).toInt()).toFloat())
								.setInterpolator(DecelerateInterpolator())
								.start()
						}
					}
				}
				// The touch is never consumed.
				return false
			}
		});


		// Move the panel along with the scrolling, at most by its own height
		editorScroll.getViewTreeObserver().addOnScrollChangedListener(object :
			ViewTreeObserver.OnScrollChangedListener {
			override fun onScrollChanged() {
				// Skipped during a panel animation or with ignoreScroll set, so the animation and
				// this listener don't both move the panel. lastScrollY is still updated below.
				if (!animating && !ignoreScroll) {
					if (editor.getEditText().getText().length != 0) {
						var translateBy = 0
						// Limits scrolling above the top to one panel offset.
						if (editorScroll.getScrollY() < -(OnLock_Service.controller.getScreenHeight() * 0.15).toInt()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								editorScroll.setScrollY(-(OnLock_Service.controller.getScreenHeight() * 0.15).toInt())
							} else {
								editorScroll.scrollTo(0, -(OnLock_Service.controller.getScreenHeight() * 0.15).toInt())
							}
						}
						var scrollDelta = anchorScrollY - editorScroll.getScrollY()
						// The content moved back towards the top since the last event.
						if (lastScrollY > editorScroll.getScrollY()) {
							if (scrollDelta >= 0) {
								if (scrollingDown) {
									anchorScrollY = editorScroll.getScrollY()
									lastScrollY = editorScroll.getScrollY()
									scrollDelta = 0
								}
							} else if (scrollDelta <= -(OnLock_Service.controller.getScreenHeight() * 0.15).toInt() && scrollingDown) {
								scrollDelta = -(OnLock_Service.controller.getScreenHeight() * 0.15).toInt()
								anchorScrollY = editorScroll.getScrollY() - (OnLock_Service.controller.getScreenHeight() * 0.15).toInt()
								lastScrollY = editorScroll.getScrollY()
							}
							if (scrollingDown) {
								scrollingDown = false
							}
							if (scrollDelta <= 0) {
								translateBy = scrollDelta
							} else {
								anchorScrollY = editorScroll.getScrollY()
								lastScrollY = editorScroll.getScrollY()
							}
						} else {
							if (scrollDelta >= 0) {
								if (scrollingDown) {
									translateBy = scrollDelta
								} else {
									anchorScrollY = editorScroll.getScrollY()
									lastScrollY = editorScroll.getScrollY()
								}
							} else if (scrollDelta > -(OnLock_Service.controller.getScreenHeight() * 0.15).toInt() || scrollingDown) {
								translateBy = scrollDelta
							} else {
								translateBy = -(OnLock_Service.controller.getScreenHeight() * 0.15).toInt()
								anchorScrollY = editorScroll.getScrollY() - (OnLock_Service.controller.getScreenHeight() * 0.15).toInt()
								lastScrollY = editorScroll.getScrollY()
							}
							if (!scrollingDown) {
								scrollingDown = true
							}
							// translateBy never goes past minus the panel offset. The anchor is
							// moved so later deltas start from the fully pushed-up state.
							if (translateBy < -(OnLock_Service.controller.getScreenHeight() * 0.15).toInt()) {
								translateBy = -(OnLock_Service.controller.getScreenHeight() * 0.15).toInt()
								anchorScrollY = editorScroll.getScrollY() - (OnLock_Service.controller.getScreenHeight() * 0.15).toInt()
								lastScrollY = editorScroll.getScrollY()
							}
						}
						slidingPanel.view.setTranslationY(translateBy.toFloat())
					}
				}
				// Recorded on every change, even when the block above is skipped, so the direction
				// test compares neighbouring events.
				lastScrollY = editorScroll.getScrollY()
			}
		});


		editorScroll.addView(
			editorPanel.view,
			rensaro.layoutParams(
				0,
				1,
				OnLock_Service.controller.getScreenWidth()
			)
		)


		rensaro.save()
		setContentView(rootLayout)  
	}

	/**
	 * Saves only when the encoded text differs from the stored display text, and then also raises
	 * the page count and calls setLockScreenNote and startService. If encoding fails, str is null and
	 * the !! below throws.
	 */
	private fun saveEditorText() {
		var str: String? = null
		try {
			str = URLEncoder.encode(editor.getEditText().getText().toString(), "UTF-8")
		} catch (ex: Exception) {
			ex.printStackTrace()
			str = null
		}
		val displayText = OnLock_Service.controller.getDisplayText()
		if (displayText != str) {
			OnLock_Service.controller.saveInput(str!!)
			rensaro.setPageCount(rensaro.getPageCount() + 1)
			val text = OnLock_Service.controller.getDisplayText()
			OnLock_Service.controller.setLockScreenNote(URLDecoder.decode(text, "UTF-8"))
			val context = OnLock_Service.controller.getAppContext()
			OnLock_Service.controller.startService(context!!, Notification.PRIORITY_MIN)
		}
	}

	/**
	 * saveEditorText runs before selectTabIndex changes the index, and the text is loaded after
	 * it. An index outside 0..4 leaves every tab unhighlighted but is still passed to
	 * selectTabIndex.
	 */
	fun selectTab(index: Int, isInitialLoad: Boolean) {
		if (!isInitialLoad) {
			saveEditorText()
		}
		// Resets all five tabs to the background colour so only the chosen one stays highlighted.
		applyTabColors()
		val chosen: OverlayView? = when (index) {
			0 -> tabMain
			1 -> tab1
			2 -> tab2
			3 -> tab3
			4 -> tab4
			else -> null
		}
		// Choose the appropriate color for the selected tab
		chosen?.label?.setBackgroundColor(Color.argb(255, selRed, selGreen, selBlue))
		rensaro.getState().selectTabIndex(index)
		// Load the active note into editor
		val note = URLDecoder.decode(OnLock_Service.controller.getDisplayText(), "UTF-8")
		editor.getEditText().setText(note)
		OnLock_Service.controller.setLockScreenNote(note)
	}

	private fun applyTabColors() {
		tabMain.label.setBackgroundColor(Color.argb(255, bgRed, bgGreen, bgBlue))
		tab1.label.setBackgroundColor(Color.argb(255, bgRed, bgGreen, bgBlue))
		tab2.label.setBackgroundColor(Color.argb(255, bgRed, bgGreen, bgBlue))
		tab3.label.setBackgroundColor(Color.argb(255, bgRed, bgGreen, bgBlue))
		tab4.label.setBackgroundColor(Color.argb(255, bgRed, bgGreen, bgBlue))
	}

	private fun textSizeFor(nameLength: Int): Int {
		if (nameLength > 15) return 12
		else if (nameLength > 10) return 16
		else return 18
	}

	private fun addEditorWatcher(eb: EditorBox) {
		eb.getEditText().addTextChangedListener(EditorHeightWatcher(eb, this))
	}

	/**
	 * keyboardHeight is root height minus the visible frame bottom. With a root height of 2000 and
	 * a visible bottom of 1200 it is 800, above 300 (15 %), so the branch is skipped.
	 */
	private fun onKeyboardLayout(context: CDummyActivity1) {
		val r = Rect()
		context.rootLayout.getWindowVisibleDisplayFrame(r)
		val screenHeight = context.rootLayout.getRootView().getHeight()
		context.keyboardHeight = screenHeight - r.bottom
		// Only act when the visible frame shows no soft keyboard
		val isKeyboardShown = context.keyboardHeight > screenHeight * 0.15
		if (!isKeyboardShown) {
			val currentTranslateY = context.slidingPanel.view.getTranslationY()
			// Slide the panel back in when it is pushed fully up
			val translateBy = (OnLock_Service.controller.getScreenHeight() * 0.15).toInt()
			if (currentTranslateY <= -translateBy) {
				context.slidingPanel.view.setTranslationY(-(OnLock_Service.controller.getScreenHeight() * 0.15).toInt().toFloat())

				context.anchorScrollY = context.editorScroll.getScrollY() - (OnLock_Service.controller.getScreenHeight() * 0.15).toInt()
				context.lastScrollY = context.editorScroll.getScrollY()
				// Set before the animation so onScrollChanged leaves the panel alone. The end
				// action clears it and re-anchors at the final scroll position.
				context.animating = true
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					context.slidingPanel.view.animate()
						.withEndAction(object : Runnable {
							override fun run() {
								context.animating = false
								context.anchorScrollY = context.editorScroll.getScrollY()
								context.lastScrollY = context.editorScroll.getScrollY()
							}
						})
						.translationY(0f)
						.setInterpolator(DecelerateInterpolator())
						.start()
				}
			}
			// Lets the next caretScroller run perform one check.
			context.caretCheckDue = true
		}
	}

	/**
	 * Added on every onResume; same logic as onKeyboardLayout.
	 */
	private fun onKeyboardLayoutAnimated(context: CDummyActivity1) {
		val r = Rect()
		context.rootLayout.getWindowVisibleDisplayFrame(r)
		val screenHeight = context.rootLayout.getRootView().getHeight()
		context.keyboardHeight = screenHeight - r.bottom
		// Only act when the visible frame shows no soft keyboard
		val isKeyboardShown = context.keyboardHeight > screenHeight * 0.15
		if (!isKeyboardShown) {
			val currentTranslateY = context.slidingPanel.view.getTranslationY()
			// Slide the panel back in when it is pushed fully up
			if (currentTranslateY <= -(OnLock_Service.controller.getScreenHeight() * 0.15).toInt()) {
				context.slidingPanel.view.setTranslationY(-(OnLock_Service.controller.getScreenHeight() * 0.15).toInt().toFloat())
				context.anchorScrollY = context.editorScroll.getScrollY() - (OnLock_Service.controller.getScreenHeight() * 0.15).toInt()
				context.lastScrollY = context.editorScroll.getScrollY()
				context.animating = true
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					context.slidingPanel.view.animate()
						.withEndAction(object : Runnable {
							override fun run() {
								context.animating = false
								context.anchorScrollY = context.editorScroll.getScrollY()
								context.lastScrollY = context.editorScroll.getScrollY()
							}
						})
						.translationY(0f)
						.setInterpolator(DecelerateInterpolator())
						.start()
				}
			}
			context.caretCheckDue = true
		}
	}

	// Focuses the editor, shows the soft keyboard and resets the panel and scroll position
	private fun focusEditor() {
		editor.getEditText().requestFocus()
		val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		inputMethodManager.showSoftInput(editor.getEditText(), InputMethodManager.SHOW_IMPLICIT)
		// Both branches put the panel back at 0 and anchor at the current scroll. A non-empty note
		// is then scrolled to minus the panel offset.
		if (editor.getEditText().getText().length == 0) {
			slidingPanel.view.setTranslationY(0f)
			anchorScrollY = editorScroll.getScrollY()
			lastScrollY = editorScroll.getScrollY()
			editorScroll.scrollTo(0, 0)
		} else {
			slidingPanel.view.setTranslationY(0f)
			anchorScrollY = editorScroll.getScrollY()
			lastScrollY = editorScroll.getScrollY()
			editorScroll.scrollTo(0, -(OnLock_Service.controller.getScreenHeight() * 0.15).toInt())
		}
	}

	fun getKeyboardHeight(): Int {
		return keyboardHeight
	}

	fun getEditorHeight(): Int {
		return editorHeight
	}

	fun setEditorHeight(value: Int) {
		editorHeight = value
	}

	fun getLastScrollY(): Int {
		return lastScrollY
	}

	fun getEditor(): EditorBox {
		return editor
	}

	private fun stopCaretScroll() {
		handler?.removeCallbacks(caretScroller)
	}

	/**
	 * Called directly, so the first check happens at once and the reposting starts from here.
	 */
	private fun runCaretScroll() {
		caretScroller.run()
	}

	// Ends the panel animation and takes the current scroll position as the anchor
	private fun snapScrollState() {
		animating = false
		anchorScrollY = editorScroll.getScrollY()
		lastScrollY = editorScroll.getScrollY()
	}

	// Ends the panel animation with the anchor one panel height above the current scroll position
	private fun snapScrollStateWithOffset() {
		animating = false
		anchorScrollY = editorScroll.getScrollY() - (OnLock_Service.controller.getScreenHeight() * 0.15).toInt()
		lastScrollY = editorScroll.getScrollY()
	}

	fun getScrollView(): ScrollView {
		return editorScroll
	}

	/**
	 * Raised by NoteSettingsActivity when the note settings may have changed; read in onResume.
	 */
	companion object {
		var settingsVersion: Int = 0
	}
}
