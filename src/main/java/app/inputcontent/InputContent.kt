/*
 * Pairs an untyped platform object with a BasicContentBuilder and delegates setLinkUri, setExtras
 * and build to it. The impl-only constructor sets no clip, so build throws there.
 */
package app.inputcontent

import android.content.ClipData
import app.content.BasicContentBuilder
import app.content.ContentBuilder

/**
 * Content committed by an IME, read through [impl]; made from a clip and a source it builds the
 * payload a view receives (the API 31+ path).
 */
class InputContent private constructor(val impl: Any?, builder: BasicContentBuilder) : ContentBuilder by builder {
    constructor(impl: Any?) : this(impl, BasicContentBuilder())

    constructor(clip: ClipData, source: Int) : this(null, BasicContentBuilder().apply { this.clip = clip; this.source = source })
}
