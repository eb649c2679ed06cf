/*
 * Recharge history response: message and Status text with a list of rows.
 */
package `in`.jalritra.pojo

data class RechargeHistoryModel(
	val message: String,
	val Status: String,
	val data: List<RechargeHistoryData>
)
