/*
 * Holds one earnings row: id, date, sales and charges, all as strings.
 */
package `in`.jalritra.pojo

data class EarningPojo(var id:String, var Date:String, var Sales:String, var Charges:String)
