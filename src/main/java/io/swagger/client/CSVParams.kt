/*
 * Joins values for one query parameter, so ("a", "b") gives "a,b".
 */
package io.swagger.client

/** A multi-valued query parameter: its strings joined as one value, comma-separated. */
class CSVParams(vararg val values: String) {
    override fun toString(): String = values.joinToString(",")
}
