package dialog

import java.util.regex.Pattern

/**
 * Input checks and a collection helper for the screens before the interview.
 */
object Validators {
    /**
     * An e-mail address. Anchored at both ends, so `matcher(input).find()` accepts only input that
     * is one whole address.
     */
    val emailPattern: Pattern = Pattern.compile(
        "^[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+$"
    )

    /**
     * A mutable java.util.ArrayList holding the array's elements; callers remove from it.
     */
    fun <T> toArrayList(array: Array<T>): ArrayList<T> = arrayListOf(*array)
}
