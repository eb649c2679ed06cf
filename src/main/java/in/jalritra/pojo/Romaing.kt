/*
 * Holds four read-only String fields; rs stays text, so parse it before arithmetic.
 */
package `in`.jalritra.pojo

data class Romaing(val desc: String, val last_update: String, val rs: String, val validity: String)
