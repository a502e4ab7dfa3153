/*
 * Stand-in for PdfDocument's native code, which Robolectric (the host) lacks: each page draws on a
 * bitmap, and writeTo writes a PDF holding one page, that bitmap as an image, per finished page.
 * Registered for every Robolectric run in robolectric.properties.
 */
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.IdentityHashMap
import java.util.zip.DeflaterOutputStream

@Implements(PdfDocument::class)
class PdfDocumentShadow {
    private val open = IdentityHashMap<PdfDocument.Page, Bitmap>()
    private val finished = mutableListOf<Bitmap>()

    @Implementation
    protected fun __constructor__() {
    }

    @Implementation
    protected fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        check(open.isEmpty()) { "current page not finished!" }
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth, pageInfo.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        val page = ReflectionHelpers.callConstructor(PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, Canvas(bitmap)), ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo))
        open[page] = bitmap
        return page
    }

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        finished += open.remove(page) ?: throw IllegalStateException("invalid page")
    }

    /**
     * Does nothing in this stub, so pages can still be started and written after close;
     * PdfDocument's own close frees the document, and later calls throw IllegalStateException.
     */
    @Implementation
    protected fun close() {
    }

    @Implementation
    protected fun writeTo(out: OutputStream) {
        val pdf = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun obj(body: String, stream: ByteArray? = null) {
            offsets += pdf.size()
            pdf.write("${offsets.size} 0 obj\n$body\n".toByteArray())
            stream?.let { pdf.write("stream\n".toByteArray()); pdf.write(it); pdf.write("\nendstream\n".toByteArray()) }
            pdf.write("endobj\n".toByteArray())
        }
        pdf.write("%PDF-1.4\n".toByteArray())
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Count ${finished.size} /Kids [${finished.indices.joinToString(" ") { "${3 + 3 * it} 0 R" }}] >>")
        finished.forEachIndexed { i, bitmap ->
            val (w, h) = bitmap.width to bitmap.height
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /XObject << /Im << ${5 + 3 * i} 0 R >> >> >> /Contents ${4 + 3 * i} 0 R >>")
            val draw = "q $w 0 0 $h 0 0 cm /Im Do Q".toByteArray()
            obj("<< /Length ${draw.size} >>", draw)
            val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
            val rgb = ByteArrayOutputStream().also { buffer ->
                DeflaterOutputStream(buffer).use { z -> pixels.forEach { p -> z.write(p shr 16); z.write(p shr 8); z.write(p) } }
            }.toByteArray()
            obj("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length ${rgb.size} >>", rgb)
        }
        val xref = pdf.size()
        pdf.write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n".toByteArray())
        offsets.forEach { pdf.write("%010d 00000 n \n".format(it).toByteArray()) }
        pdf.write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        pdf.writeTo(out)
    }
}
