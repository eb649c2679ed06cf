/*
 * Operator fields, compared by value since data classes generate equals and hashCode.
 */
package `in`.jalritra.pojo

data class OperatorPojo(val message: String, val OperatorCode: String, val OperatorID: Int,
                   val OperatorName: String, val Operatorlogo: String, val SeviceTypeID: Int, val status: Int) {
}
