import android.content.Context
import android.util.TypedValue

/**
 * Converts density-independent pixels to whole screen pixels for this context's display,
 * e.g. 5dp is 10px at density 2.0 (the fraction is dropped).
 */
fun dpToPx(dp: Float, context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
