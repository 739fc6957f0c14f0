/*
 * A vertical view that shows a label above a value, each optionally set from the XML attributes
 * labelString and textString. Both can be changed later through properties, which keep backing
 * strings and pass each new value to the child TextViews that init takes from the inflated layout.
 */
package com.elvivik.visioboxplayer.components.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.elvivik.visioboxplayer.R

class LabelTextView : LinearLayout {

    private lateinit var label : TextView
    private lateinit var text : TextView

    private var _labelString: String = ""
    private var _textString: String = ""

    var labelString: String
        get() = _labelString
        set(value) {
            _labelString = value

            label.text = _labelString
        }

    var textString: String
        get() = _textString
        set(value) {
            _textString = value

            text.text = _textString
        }

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        val mContext = getContext()

        // A missing attribute reads as null and becomes an empty string; the TypedArray is
        // recycled right after reading.
        val a = mContext.obtainStyledAttributes(attrs, R.styleable.LabelTextView, defStyle, 0)
        _labelString = a.getString(R.styleable.LabelTextView_labelString) ?: ""
        _textString = a.getString(R.styleable.LabelTextView_textString) ?: ""
        a.recycle()

        LinearLayout.inflate(mContext, R.layout.view_label_text, this)
        
        orientation = LinearLayout.VERTICAL

        // Children are found by position, so the layout must have the label TextView first and the
        // value second, or the cast fails.
        label = getChildAt(0) as TextView
        label.text = _labelString

        text = getChildAt(1) as TextView
        text.text = _textString
    }
}
