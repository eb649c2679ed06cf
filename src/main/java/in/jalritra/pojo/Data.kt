/*
 * Pairs a bank name with its string id.
 */
package `in`.jalritra.pojo

data class Data(
    val bank_name: String,
    val id: String
)
