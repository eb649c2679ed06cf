/*
 * Mutable ID-and-name pair whose toString returns only BankerMasterName, instead of the data-class
 * default that lists both fields.
 */
package `in`.jalritra.pojo

data class BankDetailPojo(
    var BankerMasterID: String,
    var BankerMasterName: String
) {
    override fun toString(): String {
        return BankerMasterName
    }
}
