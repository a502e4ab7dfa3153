/*
 * Helpers shared by the Robolectric tests. SampleServerListener runs once per run and publishes
 * two system properties: the path of a scratch copy of the sample data and the ContentServer base
 * URL. withData rewrites that copy in place, so fetches see the new content until it is restored.
 * The looper and layout helpers let tests wait for background fetches and read list rows.
 */
package com.example.dhahaba

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.runner.Description
import org.junit.runner.notification.RunListener
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ContentServer
import stubs.connectInternet
import java.io.File

/** Before any test (surefire runs it as a listener): the content stand-in on a copy of the sample data, and the app pointed at it. */
class SampleServerListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        // Copies so that withData never touches the checked-in file; overwrite is needed because
        // createTempFile has already created the target.
        val data = File("stubs/content/sample.json").copyTo(File.createTempFile("sample", ".json"), true)
        System.setProperty("sample.data", data.path)
        System.setProperty("api.base.url", ContentServer(data).baseUrl)
    }
}

/** Runs [block] while the stand-in serves [json] in place of the sample data. */
fun withData(json: String, block: () -> Unit) {
    // Needs the property set by SampleServerListener; without it File gets null and throws.
    val data = File(System.getProperty("sample.data"))
    val sample = data.readText()
    data.writeText(json)
    // finally restores the sample even when the block fails an assertion.
    try { block() } finally { data.writeText(sample) }
}

/** Puts the device on line with internet access, as Robolectric's default network lacks it. */
fun goOnline() = connectInternet(RuntimeEnvironment.getApplication())

/** Runs what the main looper has queued. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds, while background fetches finish (about 10 s at most; this package's clock is the looper's, so tries are counted). */
fun waitFor(done: () -> Boolean) {
    // 1000 tries with 10 ms sleeps give about 10 s plus the time spent idling.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not met in 10 s")
}

/** Lays a list out on a phone-sized screen so its rows exist as views. */
fun layOut(list: RecyclerView): RecyclerView = list.apply {
    // EXACTLY specs force the size regardless of the list's own layout params.
    measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
    layout(0, 0, 480, 1600)
}
