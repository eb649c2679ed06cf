/*
 * Wraps a list of cashout records with a message and status string.
 */
package `in`.jalritra.pojo

data class CashoutSummaryPojo(
    val Data: List<CashoutSummaryData>,
    val message: String,
    val status: String
)
