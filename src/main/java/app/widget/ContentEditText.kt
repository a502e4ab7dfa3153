package app.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** An edit field that receives content an IME commits. */
class ContentEditText(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs)
