/*
 * One record pairing a desc text with an rs string value.
 */
package `in`.jalritra.pojo

data class OffersRecordList(val desc: String, val rs :String)
