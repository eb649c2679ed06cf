/*
 * Immutable record with a list of Data items plus six strings, including Status and message.
 */
package `in`.jalritra.pojo

data class BanksModel(
    val Status: String,
    val data: List<Data>,
    val environment: String,
    val ipay_uuid: String,
    val message: String,
    val orderid: String,
    val timestamp: String
)
