/*
 * Pairs a member type's label with its id; toString returns only the label.
 */
package `in`.jalritra.pojo

data class MemberTypePojo(var memberType: String, var memberTypeId: String) {
    override fun toString(): String {
        return memberType
    }
}
