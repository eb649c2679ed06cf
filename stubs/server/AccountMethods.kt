// Replaces the app's server: the stand-in's start, login and dashboard methods,
// each answering in the shape the app's handler of that reply parses.
package stubs.server

import com.google.gson.JsonObject

object AccountMethods : Area {

    private const val BAD_LOGIN = "Invalid user id or password"

    override fun install(server: StubServer) {
        // SplashActivity via AppApiHelper: a list of CompanyDetailPojo, error in "message".
        server.on("GetCompanyLogo") {
            val c = State.seed.getAsJsonObject("company")
            listOf(ok("CompanyName" to c.str("CompanyName"), "CompanyLogo" to c.str("CompanyLogo"),
                "CopyRight" to c.str("CopyRight")))
        }
        // LoginActivity: an array whose first object is a LoginResponse, error in "Error Description".
        server.on("GetLoginDetails") { req ->
            val m = State.authed(req)
            listOf(if (m == null) fail(BAD_LOGIN, key = "Error Description") else ok(
                "MemberID" to m.id, "Name" to m.name, "FirstName" to m.firstName, "LastName" to m.lastName,
                "Email" to m.email, "Mobile" to m.mobile, "Balance" to money(m.balance), "Address" to m.address,
                "Picture" to m.picture, "DateOfBirth" to m.dateOfBirth, "PackageID" to m.packageId,
                "MemberTypeID" to m.memberTypeId))
        }
        // ForgetPasswordDialog: an array, message in "message" either way.
        server.on("GetForgotPassword") { req ->
            val m = State.memberOf(req)
            listOf(if (m == null) fail("No member with this mobile number or id")
                else ok("message" to "Your password has been sent to your registered mobile number ******${m.mobile.takeLast(4)}"))
        }
        // BaseActivity.refreshBalance, read by every screen's GET_BALANCE_REQUEST_CODE branch: an array.
        server.on("GetBalance") { req ->
            val m = State.authed(req)
            listOf(if (m == null) fail(BAD_LOGIN) else ok("Balance" to money(m.balance)))
        }
        // MainActivity: an object with "data", the services of the member's package.
        server.on("GetActiveServices") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            val pkg = State.seed.getAsJsonArray("packages").map { it.asJsonObject }
                .find { it.str("PackageID") == m.packageId } ?: return@on fail("No package assigned")
            val ids = pkg.getAsJsonArray("services").map { it.asString }
            ok("data" to State.seed.getAsJsonArray("services").filter { (it as JsonObject).str("ServiceTypeID") in ids })
        }
        // MainActivity: an array of circles, each with its own status.
        server.on("GetCircles") { req ->
            if (State.authed(req) == null) listOf(fail(BAD_LOGIN))
            else State.seed.getAsJsonArray("circles").map { ok(it.asJsonObject) }
        }
        // MainActivity: an object with "data" of {"newsdesc"}.
        server.on("Getnews") { req ->
            if (State.authed(req) == null) fail(BAD_LOGIN)
            else ok("message" to "News", "data" to State.seed.getAsJsonArray("news"))
        }
    }
}
