/*
 * One customer record of plan, balance and recharge fields; only lastrechargeamount is an Int.
 */
package `in`.jalritra.pojo

data class DTHCustomerInfoRecord(
    val Balance: String,
    val MonthlyRecharge: String,
    val NextRechargeDate: String,
    val customerName: String,
    val lastrechargeamount: Int,
    val lastrechargedate: String,
    val planname: String,
    val status: String
)
