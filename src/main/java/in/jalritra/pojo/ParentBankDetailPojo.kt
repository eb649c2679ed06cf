/*
 * Bank account fields, all Strings; data class equality compares every one of them.
 */
package `in`.jalritra.pojo

data class ParentBankDetailPojo (val AccountHolderName: String,val AccountNumber:String,val AccountType:String
,val BanKName:String,val BankBranch:String,val BankDescription:String,val Email:String,val IFSCCode:String)
