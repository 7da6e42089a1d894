/*
 * Finds the earliest position, at or after a start index, where any string from a fixed list
 * occurs in a CharSequence. It returns that position paired with the matched string's length, or
 * null when nothing matches. A one-string list goes straight to indexOf, while any other list is
 * scanned position by position, testing every candidate at each one.
 */
package app.search

class FindAnyOfLambda(val strings: List<String>) : Function2<CharSequence, Int, Pair<Int, Int>?> {
    override fun invoke(
        charSequence: CharSequence,
        index: Int
    ): Pair<Int, Int>? {
        var currentIndex = index
        val result: Pair<Int, String>?
        if (strings.size == 1) {
            val string = strings[0]
            result = when (val indexOfString = charSequence.indexOf(string, currentIndex)) {
                -1 -> return null
                else -> Pair(indexOfString, string)
            }
        } else {
            // A negative start is clamped to 0. The scan runs up to length inclusive, so an empty
            // candidate can still match at the very end, and an empty list yields null only after
            // the full scan.
            if (currentIndex < 0) currentIndex = 0
            val rangeEnd = charSequence.length
            var found: Pair<Int, String>? = null
            // A String input uses String.regionMatches, any other CharSequence the CharSequence overload
            if (charSequence is String) {
                while (currentIndex <= rangeEnd) {
                    // At each position the first candidate in list order wins, not the longest,
                    // and matching is case-sensitive: with ["a","ab"] on "xab" from 0, position 1
                    // yields (1, 1).
                    val firstOrNull = strings.find { candidate ->
                        candidate.regionMatches(0, charSequence, currentIndex, candidate.length, false)
                    }
                    if (firstOrNull != null) {
                        found = Pair(currentIndex, firstOrNull)
                        break
                    }
                    currentIndex++
                }
            } else {
                while (currentIndex <= rangeEnd) {
                    val firstOrNull = strings.find { candidate ->
                        candidate.regionMatches(0, charSequence, currentIndex, candidate.length, false)
                    }
                    if (firstOrNull != null) {
                        found = Pair(currentIndex, firstOrNull)
                        break
                    }
                    currentIndex++
                }
            }
            result = found
        }
        // Map the match to its start index and the matched string's length
        return result?.let { Pair(it.first, it.second.length) }
    }
}
