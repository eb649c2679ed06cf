/*
 * Wraps a status, a message and the list of top-up transfer rows.
 */
package `in`.jalritra.pojo

data class TopupTransferHistoryModel(
    val data: List<TopupTransferHistoryDetail>,
    val message: String,
    val status: String
)
