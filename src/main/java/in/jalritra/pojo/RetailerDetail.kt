/*
 * Holds one retailer's read-only details; only the wallet balance is numeric, as a Double.
 */
package `in`.jalritra.pojo

data class RetailerDetail(val EwalletTBalance: Double,
                          val Memberid: String,
                          val Mobile: String,
                          val Name: String,
                          val ShopName: String)
