/*
 * One rate-cutter entry: description, last update, rs and validity, all strings.
 */
package `in`.jalritra.pojo

data class RATECUTTER(
	val desc: String,
	val last_update: String,
	val rs: String,
	val validity: String
)
