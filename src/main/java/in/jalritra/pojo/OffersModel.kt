/*
 * Wraps OffersData with a message and a status, here typed String rather than Int.
 */
package `in`.jalritra.pojo

data class OffersModel(val message: String, val status: String, val data: OffersData)
