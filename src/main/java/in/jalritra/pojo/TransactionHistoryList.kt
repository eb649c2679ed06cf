/*
 * Despite its name, this holds one transaction record, not a list; only RechargeAmount is numeric.
 */
package `in`.jalritra.pojo

data class TransactionHistoryList(
    val Date: String,
    val DisputeRemark: String,
    val DisputeStatus: String,
    val MobileNo: String,
    val Operator: String,
    val RechargeAmount: Double,
    val ServiceType: String,
    val Status: String,
    val Time: String,
    val TransID: String
)
