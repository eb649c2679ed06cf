package `in`.jalritra.util.network

/**
 * Retrofit requires the base URL to end in '/', so any server.url value must end in '/' too.
 */
object ApiEndPoint {

    // The server's base URL is a setting: System property server.url
    val ENDPOINT_SERVER_BASE_MAIN: String = System.getProperty("server.url", "http://localhost:8089/")
}
