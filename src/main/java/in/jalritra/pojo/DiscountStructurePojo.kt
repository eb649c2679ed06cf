/*
 * Holds an operator's name and discount, both as strings, under an id.
 */
package `in`.jalritra.pojo

data class DiscountStructurePojo(var id: String,
                                 var operatorName: String,
                                 var discount: String)
