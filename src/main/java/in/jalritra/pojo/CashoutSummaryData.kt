/*
 * Holds one cashout transaction as immutable values: requested, charged and total amounts,
 * per-level profit figures, previous and current balance, beneficiary bank and remitter details,
 * and status given both as three booleans and as text codes.
 */
package `in`.jalritra.pojo

/**
 * FailedDate is typed Any, so any value fits there; all other fields are non-null.
 */
data class CashoutSummaryData(
    val APICharged_amt: Double,
    val AccountNo: String,
    val AddDate: String,
    val AdminProfit: Double,
    val Amount: Double,
    val Balance: Double,
    val BankName: String,
    val BeneficiaryName: String,
    val DTProfit: Double,
    val FailedDate: Any,
    val ID: Int,
    val IFSCCode: String,
    val IPAYID: String,
    val IsFailed: Boolean,
    val IsPending: Boolean,
    val IsSuccess: Boolean,
    val MDProfit: Double,
    val MemberCharge_amt: Double,
    val ModeofPayment: String,
    val MsrNo: Int,
    val PendingDate: String,
    val PreviousBalance: Double,
    val RTProfit: Double,
    val ReceiptLink: String,
    val RemitterMobile: String,
    val RemitterName: String,
    val RequestAmount: Double,
    val Status: String,
    val StatusCode: String,
    val SuccessDate: String,
    val Total_amt: Double,
    val TransactionId: String,
    val txnStatus: String
)
