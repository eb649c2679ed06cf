/*
 * Maps a login JSON reply onto nullable string properties through Gson, each bound to the key
 * named in its @SerializedName.
 */
package `in`.jalritra.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoginResponse (
    @SerializedName("status")
    @Expose
    var Status: String? = null,

    @SerializedName("MemberID")
    @Expose
    var MemberID: String? = null,

    @SerializedName("Name")
    @Expose
    var Name: String? = null,

    @SerializedName("FirstName")
    @Expose
    var FirstName: String? = null,

    @SerializedName("LastName")
    @Expose
    var LastName: String? = null,

    @SerializedName("Email")
    @Expose
    var Email: String? = null,

    @SerializedName("Mobile")
    @Expose
    var Mobile: String? = null,

    @SerializedName("Balance")
    @Expose
    var Balance: String? = null,

    @SerializedName("Address")
    @Expose
    var Address: String? = null,

    @SerializedName("Picture")
    @Expose
    var Picture: String? = null,

    @SerializedName("DateOfBirth")
    @Expose
    var DateOfBirth: String? = null,

    @SerializedName("PackageID")
    @Expose
    var PackageID: String? = null,

    @SerializedName("MemberTypeID")
    @Expose
    var MemberTypeID: String? = null,

    @SerializedName("Error Description")
    @Expose
    var errorDescription: String? = null
)
