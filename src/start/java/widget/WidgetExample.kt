/*
 * Exercises the widget classes one after another in a single Robolectric activity and prints what
 * each produces: search suggestions in a drop-down, chip accessibility actions, saved-state
 * parceling, collection helpers, IME content commits, a password toggle and task runnables. Each
 * part sets up only what it needs and idles the main looper where work is posted.
 */
package widget

import android.app.Activity
import android.app.SearchManager
import android.content.ClipDescription
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Typeface
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputContentInfo
import android.widget.EditText
import android.widget.LinearLayout
import app.chip.ChipAccessibilityHelper
import app.collections.joinToString
import app.collections.take
import app.collections.toSet
import app.runner.TaskRunnable
import app.runner.TypefaceCallback
import app.state.ViewSavedState
import app.ui.PasswordField
import app.ui.ViewClickListener
import app.widget.ContentEditText
import com.google.android.material.chip.Chip
import helper.ChipGroupHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Semaphore

/**
 * Not a test: the widget parts as a caller uses them, in Robolectric.
 * mvn -q test-compile exec:exec@run -Dstart=widget.WidgetExample
 */
@RunWith(RobolectricTestRunner::class)
class WidgetExample {
    /** Suggestions whose text starts with the query. */
    class Foods : ContentProvider() {
        override fun query(uri: Uri, p: Array<String>?, s: String?, args: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("_id", SearchManager.SUGGEST_COLUMN_TEXT_1)).apply {
                // Filters by case-insensitive prefix of the first selection argument: "ka" keeps
                // Karoti and Kabichi, and "ma" keeps Machungwa and Maembe. _id is the row's index
                // within this result.
                listOf("Karoti", "Kabichi", "Machungwa", "Maembe").filter { it.startsWith(args!![0], true) }.forEachIndexed { i, food -> addRow(arrayOf(i, food)) }
            }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, args: Array<String>?) = 0
    }

    /** A saved state carrying one number above its super state. */
    class CountState : ViewSavedState {
        val count: Int
        constructor(superState: Parcelable, count: Int) : super(superState) { this.count = count }
        /**
         * Reads in the order writeToParcel used, the super state through this class's loader and
         * then count; swapping the two would misread both.
         */
        constructor(source: Parcel) : super(source, CountState::class.java.classLoader) { count = source.readInt() }
        override fun writeToParcel(dest: Parcel, flags: Int) { super.writeToParcel(dest, flags); dest.writeInt(count) }
    }

    @Test fun run() {
        // The activity is only created here, so the content view is in place before start and
        // resume.
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        val activity = controller.get()
        val search = EditText(activity)
        val chip = Chip(activity).apply { text = "Vitamini"; isCloseIconVisible = true; closeIconContentDescription = "Ondoa" }
        activity.setContentView(LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; addView(search); addView(chip) })
        // Twenty rounds of idling with short sleeps let posted and background work finish.
        fun idle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        controller.start().resume().visible()
        // As the window manager would, so the search view counts as shown (Robolectric leaves windows GONE).
        activity.window.decorView.viewRootImpl.dispatchAppVisibility(true); idle()

        // Registers Foods under the authority example.foods, so the suggest URI below reaches its
        // query.
        Robolectric.setupContentProvider(Foods::class.java, "example.foods")
        val suggestions = SuggestionsAdapter(activity, search, Uri.parse("content://example.foods/suggest"), android.R.layout.simple_list_item_1, true)
        val dropDown = AppDialog(search).apply { setAdapter(suggestions) }
        // Filtering runs off the main thread and publishes its results on it, so idle lets it
        // finish before show.
        suggestions.getFilter().filter("ka"); idle()
        dropDown.show()
        println("suggestions for \"ka\": ${(0 until suggestions.count).map { suggestions.convertToString(suggestions.getItem(it) as Cursor) }}, drop-down showing: ${dropDown.popup.isShowing}")
        suggestions.getFilter().filter("ma"); idle()
        println("suggestions for \"ma\": ${(0 until suggestions.count).map { suggestions.convertToString(suggestions.getItem(it) as Cursor) }}")

        val manager = activity.getSystemService(AccessibilityManager::class.java)
        // The shadow manager records the events sent, which the print below reads back.
        shadowOf(manager).setEnabled(true)
        shadowOf(manager).setTouchExplorationEnabled(true)
        val host = ChipGroupHost(chip)
        val helper = ChipAccessibilityHelper(host)
        chip.setOnCloseIconClickListener { println("close icon clicked") }
        chip.setOnClickListener { println("chip clicked") }
        // Ids follow ChipGroupHost: 0 acts on the chip and 1 on its close icon.
        helper.performAccessibilityAction(0, 16, null)
        helper.performAccessibilityAction(1, 16, null)
        helper.performAccessibilityAction(1, 64, null)
        println("accessibility focus on ${host.accessibilityFocusedId}: \"${helper.findFocus(2)!!.info.text}\"; events ${shadowOf(manager).sentAccessibilityEvents.map { it.eventType }}")

        val parcel = Parcel.obtain()
        CountState(ViewSavedState.EMPTY_STATE, 7).writeToParcel(parcel, 0)
        // Rewinds to the start, because after writing, the position is at the end and a read would
        // find nothing.
        parcel.setDataPosition(0)
        val back = CountState(parcel)
        // === checks identity, so only the shared EMPTY_STATE instance counts as empty.
        println("saved state back: count ${back.count}, super state empty: ${back.superState === ViewSavedState.EMPTY_STATE}")

        // karoti appears twice, so toSet has a duplicate to handle. The explicit app.collections
        // imports take priority over Kotlin's default imports, so these calls use those versions
        // rather than the standard library's.
        val foods = listOf("karoti", "embe", "karoti", "chungwa")
        println("take(2): ${foods.take(2)}, toSet: ${ArrayList(foods).toSet()}, joined: ${foods.joinToString(" | ", "[", "]")}")

        val field = ContentEditText(activity)
        val image = InputContentInfo(Uri.parse("content://example.foods/picha/1"), ClipDescription("picha", arrayOf("image/png")))
        // commitContent goes through the field's wrapped connection, not straight to the
        // platform's.
        val taken = field.onCreateInputConnection(EditorInfo())!!.commitContent(image, 0, null)
        println("content committed: $taken, field shows \"${field.text}\"")

        val password = object : PasswordField {
            override val textView = EditText(activity).apply { setText("siri") }
            // A null transformation method means the text shows plainly, and any other means it is
            // masked.
            override fun refresh() = println("password field shown as ${if (textView.transformationMethod == null) "text" else "dots"}")
        }
        ViewClickListener(2, password).onClick(password.textView)
        TaskRunnable(TypefaceCallback { println("typeface loaded: $it") }, Typeface.DEFAULT_BOLD, 0).run()
        // The semaphore starts with zero permits, so availablePermits() is 1 only if one permit
        // was released.
        val lock = Semaphore(0)
        TaskRunnable(lock, Runnable { println("next frame ran") }, 7).run()
        println("lock released: ${lock.availablePermits() == 1}")
    }
}
