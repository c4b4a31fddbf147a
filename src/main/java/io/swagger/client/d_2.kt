package io.swagger.client

/** A multi-valued query parameter: its strings joined as one value, comma-separated. */
@Suppress("ClassName")
class d_2(vararg val values: String) {
    override fun toString(): String = values.joinToString(",")
}
