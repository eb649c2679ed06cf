/*
 * Groups plan lists by category, one JSON key per list.
 */
package `in`.jalritra.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps keys that aren't valid identifiers; other keys must match property names
 * exactly.
 */
data class Records(
	@Expose
	@SerializedName("2G")
	val twog: List<G>,
	@Expose
	@SerializedName("3G/4G")
	val threeg: List<threeglist>,
	val COMBO: List<COMBO>,
	@Expose
	@SerializedName("RATE CUTTER")
	val RATE_CUTTER: List<RATECUTTER>,
	val Romaing: List<Romaing>,
	val SMS: List<SMS>,
	val TOPUP: List<TOPUP>
)
