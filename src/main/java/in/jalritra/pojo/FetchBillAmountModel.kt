/*
 * Read-only holder for a bill's amount, message and status, all strings.
 */
package `in`.jalritra.pojo

data class FetchBillAmountModel(
    val amount: String,
    val message: String,
    val status: String
)
