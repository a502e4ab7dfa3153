/*
 * Runs one of nine behaviours chosen by kind, casting target and argument to the types that branch
 * expects, so a mismatched pair throws ClassCastException when run. Most branches pass the pair
 * straight on to another callback or static helper. Branch 2 lays out a Post as a paginated PDF
 * and hands it to the fragment for saving. Branch 7 runs a Runnable and then releases a semaphore
 * permit, and any kind above 7 schedules a delayed ContextRunnable on the main thread. Nothing is
 * shared between instances; each does its one job each time run() is called.
 */
package app.runner

import app.category.PostDetailFragment
import app.category.QuizFragment
import app.concurrent.ContextRunnable
import java.util.concurrent.Semaphore
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.pdf.PdfDocument
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.HandlerCompat
import androidx.core.text.HtmlCompat
import com.example.dhahaba.data.model.Post
import com.ironsource.environment.thread.IronSourceThreadManager
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.sdk.controller.v_2
import java.util.Random
import java.util.concurrent.CountDownLatch

// Runs one of several unrelated tasks, chosen by [kind].
class TaskRunnable(
    private val target: Any,
    private val argument: Any,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            // Hands the loaded typeface to the waiting callback.
            0 -> {
                (target as TypefaceCallback).onTypefaceLoaded(argument as Typeface)
            }

            1 -> {
                val mediationAd = target as LevelPlayNativeAd
                val ironSourceError = argument as IronSourceError

                LevelPlayNativeAd.e(mediationAd, ironSourceError)
            }

            2 -> {
                /**
                 * Generates and saves a PDF document from the content of the Post object,
                 * starting a new page whenever the next element does not fit.
                 */
                val post = target as Post
                val fragment = argument as PostDetailFragment

                try {
                    val document = PdfDocument()
                    // Page size is in PostScript points, the unit PdfDocument uses, and 595 by 842
                    // is A4.
                    val pageWidth = 595f
                    val pageHeight = 842f
                    val margin = 40f
                    val verticalMargin = 50f
                    // Usable width is 595 - 2*40 = 515 points. The fit checks below compare an
                    // element's bottom edge with 842 - 2*50 = 742, so content stops 100 points
                    // above the page bottom.
                    val textWidth = (pageWidth - (2 * margin)).toInt()
                    val textHeight = (pageHeight - (2 * verticalMargin)).toInt()

                    // Paints define the style of the text
                    val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                        textSize = 20f
                        // requireContext throws if the fragment is detached; the catch below turns
                        // that into a failed-PDF report.
                        color = ContextCompat.getColor(fragment.requireContext(), android.R.color.black)
                    }
                    val introPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                        textSize = 14f
                        typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)
                        color = ContextCompat.getColor(fragment.requireContext(), android.R.color.darker_gray)
                    }
                    val contentPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                        textSize = 12f
                        color = ContextCompat.getColor(fragment.requireContext(), android.R.color.black)
                    }

                    // A missing title falls back to a placeholder, while a missing introduction or
                    // body becomes empty and is laid out with no visible text.
                    val titleText = post.jina ?: "No Title"
                    val introText = post.utangulizi ?: ""

                    // Parse the HTML content; it is drawn as plain text below.
                    val contentHtml = post.maudhui ?: ""
                    // FROM_HTML_MODE_LEGACY separates block elements with blank lines, which the
                    // paragraph split further down relies on.
                    val contentSpannable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        HtmlCompat.fromHtml(contentHtml, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    } else {
                        @Suppress("DEPRECATION")
                        Html.fromHtml(contentHtml)
                    }

                    val detailImageView = fragment.detailImage
                    // Only a BitmapDrawable yields a bitmap; any other drawable, or none, leaves
                    // this null and the image step is skipped.
                    val imageBitmap = (detailImageView.drawable as? BitmapDrawable)?.bitmap

                    var currentPage: PdfDocument.Page? = null
                    var canvas: Canvas? = null
                    var yPosition = verticalMargin
                    // Page numbers start at 1 and are taken post-increment each time a page
                    // starts.
                    var pageCount = 1

                    // Finishes the current page, if any, and starts the next one.
                    val startNewPage = {
                        currentPage?.let { document.finishPage(it) }
                        val pageInfo = PdfDocument.PageInfo.Builder(pageWidth.toInt(), pageHeight.toInt(), pageCount++).create()
                        currentPage = document.startPage(pageInfo)
                        canvas = currentPage?.canvas
                        yPosition = verticalMargin
                    }
                    // Called once up front so the canvas exists before the first draw; the later
                    // canvas!! calls depend on it.
                    startNewPage()

                    // 1. Draw the title
                    val textLayout = StaticLayout.Builder.obtain(titleText, 0, titleText.length, titlePaint, textWidth)
                        .build()
                    // Fit check: if yPosition plus the layout height passes 742, the element moves
                    // to a fresh page starting again at y 50.
                    if (yPosition + textLayout.height > textHeight) startNewPage()
                    canvas?.save()
                    // StaticLayout draws from the origin, so the canvas is shifted to the left
                    // margin and current y. It is then restored so later absolute drawing is not
                    // offset.
                    canvas?.translate(margin, yPosition)
                    textLayout.draw(canvas!!)
                    canvas?.restore()
                    // Advances past the title plus a 20-point gap.
                    yPosition += textLayout.height + 20

                    // 2. Draw the image
                    imageBitmap?.let {
                        // Keeps the aspect ratio at full text width: a 1000x500 bitmap gives 515 /
                        // 2 = 257.5 points, scaled to 515x257 pixels.
                        val imageHeight = textWidth.toFloat() / (it.width.toFloat() / it.height.toFloat())
                        if (yPosition + imageHeight > textHeight) startNewPage()
                        val scaledBitmap = Bitmap.createScaledBitmap(it, textWidth, imageHeight.toInt(), false)
                        // The bitmap is drawn with absolute coordinates, so no translate is needed
                        // here.
                        canvas?.drawBitmap(scaledBitmap, margin, yPosition, null)
                        yPosition += imageHeight + 20
                    }

                    // 3. Draw the introduction
                    val introLayout = StaticLayout.Builder.obtain(introText, 0, introText.length, introPaint, textWidth)
                        .build()
                    if (yPosition + introLayout.height > textHeight) startNewPage()
                    canvas?.save()
                    canvas?.translate(margin, yPosition)
                    introLayout.draw(canvas!!)
                    canvas?.restore()
                    yPosition += introLayout.height + 20

                    // 4. Draw the main content, one layout per paragraph
                    val fullText = contentSpannable.toString()
                    // Two or more newlines, with any whitespace between them, mark a paragraph
                    // break: a\n\n b splits into a and b. A single newline stays inside its
                    // paragraph and breaks the line there.
                    val paragraphBreakRegex = "(\n\\s*){2,}".toRegex()
                    val paragraphs = fullText.split(paragraphBreakRegex)

                    for (paragraphText in paragraphs) {
                        // Skip paragraphs that are not to be drawn
                        if (paragraphText.isBlank()) {
                            continue
                        }

                        val contentLayout =
                            StaticLayout.Builder.obtain(
                                paragraphText,
                                0,
                                paragraphText.length,
                                contentPaint,
                                textWidth
                            )
                                .setLineSpacing(0f, 1f).setIncludePad(true)
                                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                                .build()
                        if (yPosition + contentLayout.height > textHeight) startNewPage()
                        canvas?.save()
                        canvas?.translate(margin, yPosition)
                        contentLayout.draw(canvas!!)
                        canvas?.restore()
                        // Paragraphs are separated by 12 points, tighter than the 20-point gaps
                        // after the title, image and introduction.
                        yPosition += contentLayout.height + 12
                    }

                    // The last page is still open and must be finished before the document is
                    // handed off.
                    currentPage?.let { document.finishPage(it) }

                    fragment.savePdf(document)

                } catch (e: Exception) {
                    Log.e(fragment.logTag, "PDF generation failed with exception.", e)
                    // The error is shown on the UI thread; if the fragment has no activity, the
                    // failure is only logged.
                    fragment.activity?.runOnUiThread {
                        fragment.showError("Sorry, we couldn't create a PDF for this post.")
                    }
                }
            }

            3 -> {
                /**
                 * Shows the message as a long Toast.
                 */
                val fragment = target as QuizFragment
                val message = argument as String
                // requireContext throws IllegalStateException if the fragment is detached, and
                // nothing in this branch catches it.
                Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show()
            }

            4 -> {
                val latch = argument as CountDownLatch
                // Passes the target runnable and the latch on to the static helper b.
                IronSourceThreadManager.b(target as Runnable, latch)
            }

            5 -> {
                val controller = target as v_2
                val key = argument as String
                v_2.i(controller, key)
            }

            6 -> {
                val callback = target as v_2.r_2
                val json = argument as String
                v_2.r_2.a(callback, json)
            }

            7 -> {
                val resource = target as Semaphore
                val onNextFrame = argument as Runnable
                // The permit is released in finally, so it is returned even when the runnable
                // throws; the exception still propagates out of run().
                try {
                    onNextFrame.run()
                } finally {
                    resource.release()
                }
            }

            else -> {
                val context = argument as Context
                // From API 28 the handler is asynchronous, so its messages are not held back by
                // synchronization barriers on the main looper.
                val handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    HandlerCompat.createAsync(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                // nextInt(1000) returns 0 to 999, so the delay falls between 5000 and 5999 ms.
                val delay = Random().nextInt(1000.coerceAtLeast(1)) + 5000L
                handler.postDelayed(ContextRunnable(context, 1), delay)
            }
        }
    }
}
