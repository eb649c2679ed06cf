/*
 * Wraps plan records with a numeric status and time string.
 */
package `in`.jalritra.pojo

data class PlansData(
	val records: Records,
	val status: Int,
	val time: String
)
