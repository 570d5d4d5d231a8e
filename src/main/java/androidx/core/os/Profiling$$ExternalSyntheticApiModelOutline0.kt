/*
 * Static helpers that each pass their arguments unchanged to one platform builder constructor and
 * return the new PrecomputedText.Params.Builder or ContentInfo.Builder.
 */
package androidx.core.os

import android.content.ClipData
import android.text.PrecomputedText
import android.text.TextPaint
import android.view.ContentInfo

object `Profiling$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(paint: TextPaint?): PrecomputedText.Params.Builder {
        return PrecomputedText.Params.Builder(paint)
    }

    @JvmStatic
    fun m(data: ClipData?, source: Int): ContentInfo.Builder {
        return ContentInfo.Builder(data, source)
    }

    @JvmStatic
    fun m(info: ContentInfo?): ContentInfo.Builder {
        return ContentInfo.Builder(info)
    }

    @JvmStatic
    fun m() {}
}
