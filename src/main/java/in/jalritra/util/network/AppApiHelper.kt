package `in`.jalritra.util.network

import `in`.jalritra.pojo.CompanyDetailPojo
import io.reactivex.Observable

/**
 * The body must be the complete JSON request text. JsonText sends it exactly as written.
 */
class AppApiHelper {

    // The reply is a JSON array of company details
    fun getCompanyLogo(body: String): Observable<List<CompanyDetailPojo>> =
            ApiClient.getClient().create(RequestInterface::class.java).getCompanyLogo(body)
}
