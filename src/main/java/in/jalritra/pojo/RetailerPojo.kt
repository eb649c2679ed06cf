/*
 * Wraps a message, a status string and a list of RetailerDetail entries.
 */
package `in`.jalritra.pojo

data class RetailerPojo(val message: String, val Status: String, val data: List<RetailerDetail>)
