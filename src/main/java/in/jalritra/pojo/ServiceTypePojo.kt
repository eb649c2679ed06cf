/*
 * Holds a service type's ID and name, both mutable.
 */
package `in`.jalritra.pojo

data class ServiceTypePojo(
    var ServiceTypeID: String,
    var ServiceTypeName: String
) {
    /**
     * Returns the name alone, so the ID never appears in text.
     */
    override fun toString(): String {
        return ServiceTypeName
    }
}
