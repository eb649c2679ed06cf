/*
 * Same four immutable string fields as SMS, kept as a separate type.
 */
package `in`.jalritra.pojo

data class TOPUP(
    val desc: String,
    val last_update: String,
    val rs: String,
    val validity: String
)
