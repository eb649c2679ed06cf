package `in`.jalritra.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a key missing from the JSON stays null; errorDescription is
 * read from the "message" key.
 */
data class CompanyDetailPojo(@Expose
                    @SerializedName("status")
                    var status: String? = null,
                    @Expose
                    @SerializedName("CompanyName")
                    var companyName: String? = null,
                    @Expose
                    @SerializedName("CompanyLogo")
                    var companyLogo: String? = null,
                    @Expose
                    @SerializedName("CopyRight")
                    var copyRight: String? = null,
                    @Expose
                    @SerializedName("message")
                    var errorDescription: String? = null)
