/*
 * Holds the operator, tel, an integer status and a list of customer records.
 */
package `in`.jalritra.pojo

data class DTHCustomerInfoData(
    val operator: String,
    val records: List<DTHCustomerInfoRecord>,
    val status: Int,
    val tel: String
)
