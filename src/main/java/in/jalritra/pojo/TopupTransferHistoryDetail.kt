/*
 * One top-up transfer row; the two amounts are Double and the other fields are strings.
 */
package `in`.jalritra.pojo

data class TopupTransferHistoryDetail(
    val Balance: Double,
    val Date: String,
    val Factor: String,
    val Memberid: String,
    val Name: String,
    val Narration: String,
    val TopUpAmount: Double,
    val TransactionID: String
)
