/*
 * Pins the behaviour of several widget helpers on a Robolectric activity: the suggestions
 * adapter's cursor ownership and invalidation, the chip accessibility helper's focus and click
 * actions, how ViewSavedState parcels its empty super state, edge cases of the take, toSet and
 * joinToString helpers, and when committing input content asks for a read grant. Each test builds
 * its own objects and shares only the activity, which is created anew for each test because JUnit
 * makes a new test instance per method.
 */
package widget

import android.app.Activity
import android.content.ClipDescription
import android.database.MatrixCursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputContentInfo
import android.widget.EditText
import android.widget.LinearLayout
import app.chip.ChipAccessibilityHelper
import app.collections.joinToString
import app.collections.take
import app.collections.toSet
import app.ime.InputContentSource
import app.inputcontent.InputContent
import app.state.ViewSavedState
import app.ui.MultiCallback
import app.widget.ContentEditText
import com.example.dhahaba.idle
import com.example.dhahaba.waitFor
import com.google.android.material.chip.Chip
import helper.ChipGroupHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetPartsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Every row's _id is its index, so the second row of foods("Karoti", "Kabichi") has id 1,
     * which getItemId(1) must return.
     */
    private fun foods(vararg names: String) = MatrixCursor(arrayOf("_id", "suggest_text_1")).apply { names.forEachIndexed { i, n -> addRow(arrayOf(i, n)) } }

    @Test fun cursorSwapAndInvalidation() {
        val search = EditText(activity)
        val adapter = SuggestionsAdapter(activity, search, Uri.parse("content://none/suggest"), android.R.layout.simple_list_item_1, true)
        val first = foods("Karoti", "Kabichi")
        adapter.changeCursor(first)
        assertEquals(2, adapter.count)
        assertEquals(1L, adapter.getItemId(1))
        // Handing over the cursor the adapter already holds must leave it open; only a replaced,
        // different cursor is closed, as the next steps check.
        adapter.changeCursor(first)
        assertFalse(first.isClosed)
        val second = foods("Embe")
        adapter.changeCursor(second)
        assertTrue(first.isClosed)
        assertEquals("Embe", adapter.convertToString(adapter.getItem(0) as MatrixCursor))
        // A search view that is not shown queries nothing, and the list keeps its cursor.
        search.visibility = View.GONE
        var found = -1
        // The count arrives through the listener only after filtering finishes, hence waitFor
        // before the cursor is checked.
        adapter.getFilter().filter("ka") { found = it }
        waitFor { found == 0 }
        assertSame(second, adapter.cursor)
        // The cursor's own invalidation empties the list; a content change requeries it.
        second.deactivate()
        assertEquals(0, adapter.count)
        // Invoking changeObserver directly is how the test delivers that content change; Embe, the
        // one row, comes back.
        adapter.changeObserver.onChange(false)
        assertEquals(1, adapter.count)
        // With no cursor the adapter reports no rows and no id column, and building a view for row
        // 0 must fail with IllegalStateException rather than give an empty view.
        adapter.changeCursor(null)
        assertEquals(0, adapter.count)
        assertEquals(-1, adapter.rowIdColumn)
        assertThrows(IllegalStateException::class.java) { adapter.getView(0, null, LinearLayout(activity)) }
    }

    @Test fun chipFocusMovesAndTheirEvents() {
        val chip = Chip(activity).apply { text = "Vitamini"; isCloseIconVisible = true }
        activity.setContentView(chip)
        val manager = activity.getSystemService(AccessibilityManager::class.java)
        shadowOf(manager).setEnabled(true)
        val host = ChipGroupHost(chip)
        val helper = ChipAccessibilityHelper(host)
        // Accessibility focus moves only while touch exploration is on.
        assertFalse(helper.performAccessibilityAction(0, 64, null))
        shadowOf(manager).setTouchExplorationEnabled(true)
        assertTrue(helper.performAccessibilityAction(0, 64, null))
        // Once view 1 holds focus, a repeat request for it returns false, as does action 128 on
        // view 0, and the host still reports id 1.
        assertTrue(helper.performAccessibilityAction(1, 64, null))
        assertFalse(helper.performAccessibilityAction(1, 64, null))
        assertFalse(helper.performAccessibilityAction(0, 128, null))
        assertEquals(1, host.accessibilityFocusedId)
        assertTrue(helper.performAccessibilityAction(1, 128, null))
        assertNull(helper.findFocus(2))
        // Only event types from 32768 upward are compared, so lower-typed events that the helper
        // or chip also sends leave the expected list unchanged.
        val events = shadowOf(manager).sentAccessibilityEvents.map { it.eventType }.filter { it >= 32768 }
        assertEquals(listOf(32768, 65536, 32768, 65536), events)
        assertTrue(helper.performAccessibilityAction(0, 1, null))
        assertEquals("Vitamini", helper.findFocus(1)!!.info.text.toString())
        assertTrue(helper.performAccessibilityAction(0, 2, null))
        var closed = false
        // View 1 answers action 16 only once a close-icon click listener is set, and then it runs
        // that listener.
        assertFalse(helper.performAccessibilityAction(1, 16, null))
        chip.setOnCloseIconClickListener { closed = true }
        assertTrue(helper.performAccessibilityAction(1, 16, null) && closed)
    }

    /** A saved state with nothing of its own. */
    class PlainState : ViewSavedState {
        constructor(superState: Parcelable?) : super(superState)
        constructor(source: Parcel) : super(source, null)
    }

    @Test fun emptyStateStandsForNoSuperState() {
        // A null super state is refused; ViewSavedState.EMPTY_STATE is what a state with no super
        // state must carry instead.
        assertThrows(IllegalArgumentException::class.java) { PlainState(null as Parcelable?) }
        val parcel = Parcel.obtain()
        PlainState(ViewSavedState.EMPTY_STATE).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // Parceling EMPTY_STATE as the super state must read back the very same instance, not an
        // equal copy.
        assertSame(ViewSavedState.EMPTY_STATE, PlainState(parcel).superState)
        parcel.setDataPosition(0)
        // CREATOR restores only the no-super-state case, giving EMPTY_STATE itself; with a real
        // super state, as from Uri.EMPTY below, it throws IllegalStateException, so such parcels
        // need the subclass constructor.
        assertSame(ViewSavedState.EMPTY_STATE, ViewSavedState.CREATOR.createFromParcel(parcel))
        val withSuper = Parcel.obtain()
        PlainState(Uri.EMPTY).writeToParcel(withSuper, 0)
        withSuper.setDataPosition(0)
        assertEquals(Uri.EMPTY, PlainState(withSuper).superState)
        withSuper.setDataPosition(0)
        assertThrows(IllegalStateException::class.java) { ViewSavedState.CREATOR.createFromParcel(withSuper) }
    }

    @Test fun takeToSetAndJoinEdgeCases() {
        val foods = listOf("a", "b", "a")
        assertEquals(emptyList<String>(), foods.take(0))
        assertEquals(listOf("a"), foods.take(1))
        assertEquals(foods, foods.take(5))
        assertThrows(IllegalArgumentException::class.java) { foods.take(-1) }
        // toSet keeps the first occurrence of each element in encounter order, so a, b, a gives a,
        // b.
        assertEquals(listOf("a", "b"), ArrayList(foods).toSet().toList())
        assertEquals(emptySet<String>(), ArrayList<String>().toSet())
        assertEquals("[]", emptyList<String>().joinToString(", ", "[", "]"))
        assertEquals("[a]", listOf("a").joinToString(", ", "[", "]"))
        assertEquals("A-B-A", foods.joinToString("-") { it.uppercase() })
        assertEquals("1, null", listOf(1, null).joinToString(", "))
    }

    /**
     * requestPermission records that it was called and then runs grant, which a test can make
     * throw to act as a refused grant.
     */
    private class Content(private val grant: () -> Unit) : InputContentSource {
        var asked = false
        override fun contentUri(): Uri = Uri.parse("content://foods/picha/1")
        override fun description() = ClipDescription("picha", arrayOf("image/png"))
        override fun linkUri(): Uri? = null
        override fun inputContentInfo() = InputContentInfo(contentUri(), description())
        override fun requestPermission() { asked = true; grant() }
    }

    @Test fun commitContentAsksForTheReadGrantOnlyWhenFlagged() {
        val field = ContentEditText(activity)
        val commit = MultiCallback(0, field)
        val plain = Content {}
        assertTrue(commit.commitContent(InputContent(plain), 0, null))
        assertFalse(plain.asked)
        val granted = Content {}
        assertTrue(commit.commitContent(InputContent(granted), InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null))
        assertTrue(granted.asked)
        // Each accepted commit appends the content URI to the field, so the two commits give the
        // URI twice in a row.
        assertEquals("content://foods/picha/1content://foods/picha/1", field.text.toString())
        val refused = Content { throw SecurityException("no grant") }
        // A SecurityException from requestPermission makes commitContent return false, and even
        // after idle() the field still holds only the two earlier URIs.
        assertFalse(commit.commitContent(InputContent(refused), InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null))
        idle()
        assertEquals(2, Regex("picha").findAll(field.text!!).count())
    }
}
