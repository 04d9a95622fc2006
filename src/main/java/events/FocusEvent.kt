package events

import android.view.View

/**
 * Posted on the default event bus by the serial input; the activity hides the keyboard of [view].
 */
class FocusEvent(val view: View?)
