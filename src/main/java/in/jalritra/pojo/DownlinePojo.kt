/*
 * Holds a downline member's mobile, name and balance as strings; toString returns just Name.
 */
package `in`.jalritra.pojo

data class DownlinePojo(var Mobile: String, var Name: String, var Balance: String) {
    override fun toString(): String {
        return Name
    }
}
