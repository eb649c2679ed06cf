package `in`.jalritra.pojo

/**
 * The "3G/4G" plans; same four text fields as the other plan lists.
 */
data class threeglist(
    val desc: String,
    val last_update: String,
    val rs: String,
    val validity: String
)
