/*
 * Mutable record of eleven non-null strings, including account, ifsc and last-success fields; the
 * generated equality compares all eleven.
 */
package `in`.jalritra.pojo

data class BeneficiaryPojo(
    var id:String,
    var name:String,
    var mobile:String,
    var account:String,
    var bank:String,
    var status:String,
    var last_success_date : String,
    var last_success_name:String,
    var last_success_imps:String,
    var ifsc:String,
    var imps:String

)
