package app.text

import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

/** Builds the StaticLayouts that lay text out on a PDF page. */
object LayoutBuilders {
    /** A builder for the first [length] characters of [text], wrapped at [width]. */
    fun obtain(text: CharSequence, length: Int, paint: TextPaint, width: Int): StaticLayout.Builder =
        StaticLayout.Builder.obtain(text, 0, length, paint, width)

    /** Single line spacing with font padding, as a TextView lays text out. */
    fun applyDefaults(builder: StaticLayout.Builder): StaticLayout.Builder =
        builder.setLineSpacing(0f, 1f).setIncludePad(true)

    /** Lines start at the leading edge. */
    fun applyAlignment(builder: StaticLayout.Builder): StaticLayout.Builder =
        builder.setAlignment(Layout.Alignment.ALIGN_NORMAL)
}
