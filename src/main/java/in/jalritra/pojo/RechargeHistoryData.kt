/*
 * One recharge history row: Amount and Balance as Double, other fields as strings.
 */
package `in`.jalritra.pojo

data class RechargeHistoryData(
    val Amount: Double,
    val Balance: Double,
    val Date: String,
    val Narration: String,
    val TransID: String,
    val TransactionStatus: String,
    val Userid: String,
    val Status: String
)
