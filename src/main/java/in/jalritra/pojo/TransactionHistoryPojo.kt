package `in`.jalritra.pojo

/**
 * The gettransactionhistory reply; data holds the day's transactions.
 */
data class TransactionHistoryPojo(
    val data: List<TransactionHistoryList>
)
