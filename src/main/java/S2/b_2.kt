package S2

import C2.D_2
import C2.MediaType
import J1.k_2
import P2.g_2
import P2.h_2
import R1.JsonWriter
import R2.m_2
import com.bumptech.glide.d_2
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets

/**
 * Converts objects to JSON request bodies.
 */
class b_2(
    @JvmField val a: J1.d_2,
    @JvmField val b: k_2
) : m_2 {
    /**
     * Serializes o as JSON into an in-memory buffer and returns it as a request body tagged with
     * the UTF-8 JSON media type.
     */
    override fun i(o: Any?): Any? {
        val buffer = h_2()
        val sink = g_2(buffer)
        val writer = OutputStreamWriter(sink, StandardCharsets.UTF_8)
        val jsonWriter = JsonWriter(writer).apply {
            f = this@b_2.a.f
            e = false
            h = false
        }
        b.b(jsonWriter, o)
        // Must run before the buffer is read, so text still held by the writer reaches it.
        jsonWriter.close()
        
        return D_2(c, buffer.y(buffer.b))
    }
    
    companion object {
        @JvmField
        val c: MediaType = d_2.k("application/json; charset=UTF-8")
    }
}
