/*
 * Single plan entry with rs, desc, validity and last_update, all kept as Strings.
 */
package `in`.jalritra.pojo

data class PlanDataPojo(val rs: String, val desc: String, val validity: String, val last_update: String) {
}
