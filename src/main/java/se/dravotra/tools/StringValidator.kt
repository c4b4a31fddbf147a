/*
 * isValid is false for null, "" and whitespace-only text such as "  ".
 */
package se.dravotra.tools

object StringValidator {
    /** Not null and not blank. */
    fun isValid(s: String?): Boolean = !s.isNullOrBlank()
}
