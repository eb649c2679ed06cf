/*
 * Immutable record of four strings: desc, last_update, rs and validity.
 */
package `in`.jalritra.pojo

data class COMBO(
    val desc: String,
    val last_update: String,
    val rs: String,
    val validity: String
)
