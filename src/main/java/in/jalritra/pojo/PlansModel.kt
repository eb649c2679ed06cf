/*
 * Plans response carrying message, Status text and nested PlansData.
 */
package `in`.jalritra.pojo

data class PlansModel(val message: String,
	val Status: String,
	val data: PlansData
)
