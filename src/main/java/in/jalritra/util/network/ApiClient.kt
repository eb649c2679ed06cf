package `in`.jalritra.util.network

import java.lang.reflect.Type
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /**
     * The client is built on first use. ApiEndPoint's base URL is read at that point and kept for
     * the life of the process.
     */
    private val retrofit: Retrofit by lazy {
        // JsonText is added before Gson on purpose. Retrofit asks converters in order, and Gson
        // would also accept a String body.
        Retrofit.Builder()
                .baseUrl(ApiEndPoint.ENDPOINT_SERVER_BASE_MAIN)
                .addConverterFactory(JsonText)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    fun getClient(): Retrofit = retrofit

    // Callers send JSON text they built as a String; it goes out as written, where Gson would
    // wrap it in quotes as a JSON string.
    private object JsonText : Converter.Factory() {
        /**
         * This converter takes only String bodies. Returning null for any other type passes that
         * type on to Gson.
         */
        override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>,
                                          methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? =
                if (type == String::class.java) Converter<String, RequestBody> { RequestBody.create(MediaType.get("application/json; charset=utf-8"), it) } else null
    }
}
