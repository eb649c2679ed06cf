/*
 * Holds a circle's ID, name and code; toString yields only CircleName.
 */
package `in`.jalritra.pojo

data class CirclePojo(var CircleID: String,
                      var CircleName: String,
                      var CircleCode: String) {

    override fun toString(): String {
        return CircleName
    }
}
