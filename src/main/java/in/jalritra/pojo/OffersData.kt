/*
 * Immutable value holding an operator, its OffersRecordList entries, status, tel and time.
 */
package `in`.jalritra.pojo

data class OffersData(val operator:String, val records:List<OffersRecordList>, val status:Int, val tel:String, val time:Double)
