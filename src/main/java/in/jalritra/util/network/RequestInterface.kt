package `in`.jalritra.util.network

import `in`.jalritra.pojo.CompanyDetailPojo
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

// Every request is a POST of JSON text, told apart by its MethodName, to the one endpoint
interface RequestInterface {

    @POST("service")
    fun performServerRequest(@Body body: String): Observable<ResponseBody>

    /**
     * This uses the same endpoint as performServerRequest. Only the reply type differs: Gson reads
     * the JSON array into the list.
     */
    @POST("service")
    fun getCompanyLogo(@Body body: String): Observable<List<CompanyDetailPojo>>
}
