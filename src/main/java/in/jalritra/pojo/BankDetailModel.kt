/*
 * Immutable record holding a ParentBankDetailPojo list plus message and Status strings.
 */
package `in`.jalritra.pojo

data class BankDetailModel(
    val Data: List<ParentBankDetailPojo>,
    val message: String,
    val Status: String
)
