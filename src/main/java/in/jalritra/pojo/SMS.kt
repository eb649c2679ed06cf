/*
 * Immutable SMS record with four string fields, compared field by field.
 */
package `in`.jalritra.pojo

data class SMS(
    val desc: String,
    val last_update: String,
    val rs: String,
    val validity: String
)
