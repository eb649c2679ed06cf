/*
 * Holds a remitter's record in sixteen mutable String properties, compared, hashed and copied by
 * all of them.
 */
package `in`.jalritra.pojo

/**
 * Limits and totals are text too, so any arithmetic needs parsing first.
 */
data class RemitterPojo(var id: String, var name: String,
                        var mobile: String, var address: String,
                        var pincode: String, var city: String,
                        var state: String, var kycstatus: String,
                        var consumedlimit: String,
                        var remaininglimit: String,
                        var kycdocs: String, var is_verified: String,
                        var perm_txn_limit: String, var total: String,
                        var consumed: String, var remaining: String)
