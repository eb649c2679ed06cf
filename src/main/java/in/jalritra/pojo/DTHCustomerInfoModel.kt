/*
 * Wraps a message and a string status around one DTHCustomerInfoData payload.
 */
package `in`.jalritra.pojo

data class DTHCustomerInfoModel(
    val message: String,
    val status: String,
    val data: DTHCustomerInfoData
)
