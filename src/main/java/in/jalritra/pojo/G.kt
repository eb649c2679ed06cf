/*
 * Read-only holder of four strings: desc, last_update, rs and validity.
 */
package `in`.jalritra.pojo

data class G(
    val desc: String,
    val last_update: String,
    val rs: String,
    val validity: String
)
