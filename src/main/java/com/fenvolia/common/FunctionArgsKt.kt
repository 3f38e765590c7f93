/*
 * Parses text such as `comp.name(a,"b,c"),other` into FunctionArgs objects. getFunctionArgs has
 * getSplitIntoFunctionCalls hide backslash-escaped backslashes, commas and parentheses behind
 * marker tokens (replaceSpecialStuff in Normal mode), then cut the text at top-level commas. It
 * then splits each call into component, name and arguments, restores the escaped characters in
 * Reverse mode and rejoins quoted arguments that commas split apart. ToString mode is the opposite
 * escape that FunctionArgs uses when rendering.
 */
@file:JvmName("FunctionArgsKt")

package com.fenvolia.common

import kotlin.collections.joinToString
import kotlin.collections.map

/**
 * Marker tokens hold escaped characters between splitting and restoring, so any input that already
 * contains one comes back as the matching plain character.
 */
private const val PARENTHESIS_REPLACER_OPEN = "SUPERDUPERPARENTHESISOPEN####44###\$\$\$"
private const val PARENTHESIS_REPLACER_CLOSE = "SUPERDUPERPARENTHESISCLOSE####44###\$\$\$"
private const val COMMA_REPLACER = "SUPERDUPERCOMMA####44###\$\$\$"
private const val SLASH_REPLACER = "SUPERDUPERSLASH####44###\$\$\$"
private const val QUOTE_START = "\""
private const val QUOTE_START_ESCAPED = "\\\""
private const val QUOTE_END_ESCAPED = "\\\""
private const val QUOTE_END = "\""
private const val QUOTE_ESCAPE = "\\"
private const val FUNCTION_COMPONENT_SEPARATOR = "."
private const val FUNCTION_OPEN = '('
private const val FUNCTION_CLOSE = ')'
private const val FUNCTION_SEPARATOR = ','

private fun getContainsParenthesis(containsParenthesis: String?) =
    containsParenthesis?.contains(FUNCTION_OPEN) == true && containsParenthesis.contains(
        FUNCTION_CLOSE
    )

/**
 * Applies one mode to each (char, marker) pair in order. Normal turns a backslash followed by the
 * char into the marker, Reverse turns the marker into the bare char, and ToString puts a backslash
 * before each char. For example, Normal turns `a\,b` into `a`, the comma marker and `b`, which no
 * longer splits there.
 */
internal fun replaceSpecialStuff(
    functionText: String,
    mode: ReplaceSpecialMode,
    vararg specials: Pair<Char, String>
): String {
    var functionReplacedSpecial = functionText
    for (special in specials) {
        val char = special.first
        val needsReplacing = "$QUOTE_ESCAPE$char"
        val replacer = special.second
        val replaceThis = "$char"

        when (mode) {
            ReplaceSpecialMode.Reverse -> {
                functionReplacedSpecial =
                    functionReplacedSpecial.replace(replacer, replaceThis)
            }
            ReplaceSpecialMode.Normal -> {
                functionReplacedSpecial =
                    functionReplacedSpecial.replace(needsReplacing, replacer)
            }
            ReplaceSpecialMode.ToString -> {
                functionReplacedSpecial =
                    functionReplacedSpecial.replace(replaceThis, needsReplacing)
            }
        }
    }
    return functionReplacedSpecial
}

/**
 * The backslash pair comes first. In Normal mode this consumes an escaped backslash before the
 * others, so `a\\,b` keeps its comma as a real separator. In ToString mode it keeps the
 * backslashes added for commas and parentheses from being doubled.
 */
internal fun getSpecials(): Array<Pair<Char, String>> {
    return arrayOf(
        QUOTE_ESCAPE[0] to SLASH_REPLACER,
        FUNCTION_SEPARATOR to COMMA_REPLACER,
        FUNCTION_OPEN to PARENTHESIS_REPLACER_OPEN,
        FUNCTION_CLOSE to PARENTHESIS_REPLACER_CLOSE
    )
}

/**
 * Cuts the escaped text at commas outside parentheses, tracking nesting depth. A closing
 * parenthesis that brings the depth back to zero ends the call, and everything up to the next
 * comma is skipped. So `a(1,2),b` gives `a(1,2)` and `b`, and `a(1)x,b` loses `x`. The results
 * still hold marker tokens.
 */
private fun getSplitIntoFunctionCalls(text: String?): List<String> {
    if (text == null) return emptyList()
    val formArgs = mutableListOf<String>()
    var currentFunctionCall = StringBuilder()
    var skip = false
    var parenthesisInLevel = 0
    val functionReplacedSpecial =
        replaceSpecialStuff(text, ReplaceSpecialMode.Normal, *getSpecials())
    fun addResult() {
        formArgs.add(currentFunctionCall.toString())
        currentFunctionCall.clear()
    }
    for (i in functionReplacedSpecial.indices) {
        val currentChar = functionReplacedSpecial[i]
        if (skip) {
            if (currentChar == FUNCTION_SEPARATOR) {
                skip = false
            }
        } else {
            if (currentChar == FUNCTION_SEPARATOR && parenthesisInLevel == 0) {
                addResult()
            } else {
                currentFunctionCall.append(currentChar)
                // Read before the depth changes, so only a close that returns from inside to zero
                // ends a call.
                val parenthesisExited = parenthesisInLevel > 0
                when (currentChar) {
                    FUNCTION_OPEN -> parenthesisInLevel++
                    FUNCTION_CLOSE -> parenthesisInLevel--
                }
                if (parenthesisExited && parenthesisInLevel == 0) {
                    addResult()
                    skip = true
                }
            }
        }
    }
    if (currentFunctionCall.isNotEmpty()) {
        addResult()
    }
    return formArgs
}

fun getFunctionArgs(text: String?): List<FunctionArgs> {
    if (text == null) return emptyList()
    val formArgs = mutableListOf<FunctionArgs>()
    val functionCallsSplit = getSplitIntoFunctionCalls(text)
    functionCallsSplit.forEach { currentFunctionCall ->
        val containsParenthesis = getContainsParenthesis(currentFunctionCall)
        if (containsParenthesis) {
            val name = currentFunctionCall.substringBefore("$FUNCTION_OPEN").nullIfEmpty
            if (name != null) {
                // Arguments are the text between the first opening and last closing parenthesis,
                // split at commas. Escaped commas are still markers at this point, so they survive
                // the split and are restored afterwards.
                val arguments = currentFunctionCall.substringAfter("$FUNCTION_OPEN")
                    .substringBeforeLast("$FUNCTION_CLOSE").nullIfEmpty?.split("$FUNCTION_SEPARATOR")
                    ?.map {
                        replaceSpecialStuff(
                            it,
                            ReplaceSpecialMode.Reverse,
                            *getSpecials()
                        )
                    }
                    ?: emptyList()
                val component: String?
                val functionName: String
                // Only the first two dot-separated parts are used: `a.b.c` gives component `a` and
                // name `b`.
                if (name.contains(FUNCTION_COMPONENT_SEPARATOR)) {
                    val extraSplit = name.split(FUNCTION_COMPONENT_SEPARATOR)
                    component = extraSplit[0]
                    functionName = extraSplit[1]
                } else {
                    component = null
                    functionName = name
                }

                val argumentsToUse = mutableListOf<String>()
                val currentTextForArgument = mutableListOf<String>()
                var insideQuotes = false
                // Rejoins quoted arguments that were split at their commas. In `f("x, y",z)` the
                // pieces `"x`, ` y"` and `z` yield `x,y` and `z`, because quoted pieces are
                // trimmed and joined with commas. A piece that opens and closes its own quote is
                // only unwrapped, with `\"` turned into `"`.
                arguments.forEach { argument ->
                    when {
                        argument.isStartOfQuote() -> {
                            if (argument.isEndOfQuote()) {
                                val text = argument.removePrefix(QUOTE_START).removeSuffix(QUOTE_END)
                                    .replace(QUOTE_START_ESCAPED, QUOTE_START)
                                    .replace(QUOTE_END_ESCAPED, QUOTE_END)
                                argumentsToUse.add(text)
                                insideQuotes = false
                            } else {
                                currentTextForArgument.clear()
                                currentTextForArgument.add(argument.remove(QUOTE_START))
                                insideQuotes = true
                            }
                        }
                        argument.isEndOfQuote() && insideQuotes -> {
                            currentTextForArgument.add(argument.remove(QUOTE_END))
                            argumentsToUse.add(currentTextForArgument.joinToString(FUNCTION_SEPARATOR.toString()) { it.trim() })
                            insideQuotes = false
                        }
                        else -> {
                            val argumentReplaced =
                                argument.replace(QUOTE_START_ESCAPED, QUOTE_START)
                                    .replace(QUOTE_END_ESCAPED, QUOTE_END)
                            if (insideQuotes) {
                                currentTextForArgument.add(argumentReplaced)
                            } else {
                                argumentsToUse.add(argumentReplaced)
                            }
                        }
                    }
                }
                FunctionArgs(
                    functionName,
                    component,
                    argumentsToUse.toTypedArray()
                ).apply { formArgs.add(this) }
            }
        } else {
            // Text without a parenthesis pair becomes a bare name with no parameters and
            // hasParenthesis false, so toString renders it without brackets.
            FunctionArgs(
                replaceSpecialStuff(currentFunctionCall, ReplaceSpecialMode.Reverse, *getSpecials()),
                null,
                emptyArray(),
                false
            ).apply { formArgs.add(this) }
        }
    }
    return formArgs
}

/**
 * A backslash-escaped quote at either edge neither opens nor closes a quoted argument, so `\"a`
 * stays plain text.
 */
private fun String.isStartOfQuote() = startsWith(QUOTE_START) && !startsWith(QUOTE_START_ESCAPED)

private fun String.isEndOfQuote() = endsWith(QUOTE_END) && !endsWith(QUOTE_END_ESCAPED)
