/*
 * Serializes a value to JSON for a Retrofit request body. The TypeAdapter writes through a
 * JsonWriter into an OutputStreamWriter over an in-memory okio Buffer, and the buffer's bytes
 * become the body. Whether nulls are written follows the Gson instance, but the output is always
 * strict, with no HTML escaping.
 */
package S2

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonWriter
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import retrofit2.Converter
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets

/**
 * Converts objects to JSON request bodies.
 */
class GsonRequestBodyConverter(
    @JvmField val gson: Gson,
    @JvmField val adapter: TypeAdapter<Any?>
) : Converter<Any?, RequestBody> {
    /**
     * Serializes o as JSON into an in-memory buffer and returns it as a request body tagged with
     * the UTF-8 JSON media type.
     */
    override fun convert(o: Any?): RequestBody {
        val buffer = Buffer()
        val sink = buffer.outputStream()
        val writer = OutputStreamWriter(sink, StandardCharsets.UTF_8)
        val jsonWriter = JsonWriter(writer).apply {
            // Null object fields are written or dropped as the Gson instance is configured, so
            // request bodies match its other output.
            serializeNulls = gson.serializeNulls()
            // With HTML safety off, characters such as < and & are written as they are rather than
            // as escape sequences.
            isHtmlSafe = false
            isLenient = false
        }
        adapter.write(jsonWriter, o)
        // Must run before the buffer is read, so text still held by the writer reaches it.
        jsonWriter.close()
        
        // Reads every byte written and empties the buffer, so the body holds exactly the
        // serialized JSON.
        return buffer.readByteString(buffer.size).toRequestBody(MEDIA_TYPE)
    }
    
    companion object {
        @JvmField
        val MEDIA_TYPE: MediaType = "application/json; charset=UTF-8".toMediaType()
    }
}
