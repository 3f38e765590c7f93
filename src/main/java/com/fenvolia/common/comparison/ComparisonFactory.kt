/*
 * Picks a comparison from the pattern's first character: ">", "<", "=" and "%" select the numeric
 * or exact kinds. Anything else gets the default, which is permissive unless one is given.
 */
package com.fenvolia.common.comparison

object ComparisonFactory {
    fun get(toCompare: String, defaultComparison: Comparison = ComparisonPermissive(toCompare)): Comparison {
        return when {
            toCompare.startsWith(">") -> ComparisonGreaterThan(toCompare)
            toCompare.startsWith("<") -> ComparisonLessThan(toCompare)
            toCompare.startsWith("=") -> ComparisonEquals(toCompare)
            toCompare.startsWith("%") -> ComparisonVariable(toCompare)
            else -> defaultComparison
        }
    }
}
