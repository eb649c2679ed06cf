// Replaces the app's server: the stand-in's account, report, complaint, support, profile and
// discount methods, each answering in the shape the app's handler parses.
package stubs.server

import com.google.gson.JsonObject
import java.math.BigDecimal

object ReportMethods : Area {

    private const val BAD_LOGIN = "Invalid user id or password"

    private fun section(key: String) = State.seed.getAsJsonArray(key).map { it.asJsonObject }

    private fun operatorName(id: String) =
        section("operators").find { it.str("OperatorID") == id }?.str("OperatorName") ?: id

    override fun install(server: StubServer) {
        // ChangePasswordActivity: an object; UserID is the mobile, only the old password proves the member.
        server.on("ChangeMyPassword") { req ->
            val m = State.memberOf(req)?.takeIf { it.password == req.str("OldPassword") }
                ?: return@on fail("Old password is incorrect")
            m.password = req.str("NewPassword")
            ok("message" to "Password changed successfully, please log in again")
        }
        // CreateRetailerActivity: member types and packages under "data", states and cities under "Data".
        server.on("getmembertype") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            ok("data" to section("memberTypes").filter { it.str("membertypeid").toInt() > m.memberTypeId.toInt() })
        }
        server.on("getmemberpackage") { req ->
            if (State.authed(req) == null) fail(BAD_LOGIN)
            else ok("data" to section("packages").map { mapOf("PackageID" to it.str("PackageID"), "PackageName" to it.str("PackageName")) })
        }
        server.on("getmemberstate") { req ->
            if (State.authed(req) == null) fail(BAD_LOGIN)
            else ok("Data" to section("states").map { mapOf("StateID" to it.str("StateID"), "StateName" to it.str("StateName")) })
        }
        server.on("getmembercity") { req ->
            if (State.authed(req) == null) return@on fail(BAD_LOGIN)
            val st = section("states").find { it.str("StateID") == req.str("StateID") } ?: return@on fail("No such state")
            ok("Data" to st.getAsJsonArray("cities"))
        }
        // The new member logs in with its id or mobile and the password the message tells.
        server.on("createretailer") { req ->
            val parent = State.authed(req) ?: return@on fail(BAD_LOGIN)
            val type = section("memberTypes").find { it.str("membertypeid") == req.str("MemberTypeID") }
                ?: return@on fail("Invalid member type")
            if (State.member(req.str("Mobile")) != null) return@on fail("Mobile number already registered")
            val password = "pw" + req.str("Mobile").takeLast(4)
            val m = Member(State.nextId(type.str("prefix")), req.str("Mobile"), password, req.str("Tpass"),
                req.str("FirstName"), req.str("LastName"), req.str("companyName"), req.str("EmailID"),
                req.str("Address"), packageId = req.str("PackageID"), parentId = parent.id,
                memberTypeId = type.str("membertypeid"))
            State.members.add(m)
            ok("message" to "${type.str("membertype")} created: login id ${m.id}, password $password")
        }
        // TransactionHistoryFragment: the member's recharges of one service type on one day (MM/dd/yyyy).
        server.on("gettransactionhistory") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            val day = parseDate(req.str("Date"), "MM/dd/yyyy")?.let { fmt(it, "yyyyMMdd") }
            val rows = State.transactions.filter {
                it.memberId == m.id && it.serviceTypeId == req.str("ServiceTypeId") && fmt(it.time, "yyyyMMdd") == day
            }
            if (rows.isEmpty()) return@on fail("No transactions found").plus("Date" to req.str("Date"))
            ok("Date" to req.str("Date"), "data" to rows.map {
                mapOf("Date" to fmt(it.time, "dd-MM-yyyy"), "Time" to fmt(it.time, "hh:mm a"),
                    "DisputeRemark" to it.disputeRemark, "DisputeStatus" to it.disputeStatus.ifEmpty { "NoComplaints" },
                    "MobileNo" to it.number, "Operator" to operatorName(it.operatorId), "RechargeAmount" to it.amount,
                    "ServiceType" to it.serviceTypeId, "Status" to it.status, "TransID" to it.transId)
            })
        }
        // ComplaintDialog: an array whose first object has status and message; UserID is the member id.
        server.on("RaiseDispute") { req ->
            val m = State.authed(req) ?: return@on listOf(fail(BAD_LOGIN))
            val t = State.transactions.find { it.transId == req.str("TransactionID") && it.memberId == m.id }
            listOf(when {
                t == null -> fail("No such transaction")
                t.disputeStatus.isNotEmpty() -> fail("A complaint is already registered for this transaction")
                else -> {
                    t.disputeStatus = "Requested"
                    t.disputeRemark = req.str("Comment")
                    ok("message" to "Complaint registered for transaction ${t.transId}")
                }
            })
        }
        // SupportFragment: an array of company contact objects.
        server.on("GetCompanyDetails") { req ->
            val c = State.seed.getAsJsonObject("company")
            listOf(if (State.authed(req) == null) fail(BAD_LOGIN) else ok("Email" to c.str("Email"),
                "SupportNo" to c.str("SupportNo"), "CustomerCareNo" to c.str("CustomerCareNo")))
        }
        // QRActivity: an object.
        server.on("updateprofiledetail") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            m.firstName = req.str("FirstName")
            m.lastName = req.str("LastName")
            m.email = req.str("Email")
            m.address = req.str("Address")
            ok("message" to "Profile updated successfully")
        }
        // DiscountStructureFragment: the operators of the service type with the member's package discount.
        server.on("GetDiscountStructure") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            val rates = section("discounts").filter { it.str("PackageID") == m.packageId }
            val data = section("operators").filter { it.str("SeviceTypeID") == req.str("ServiceTypeID") }.mapNotNull { op ->
                rates.find { it.str("OperatorID") == op.str("OperatorID") }?.let {
                    mapOf("id" to op.str("OperatorID"), "operator" to op.str("OperatorName"),
                        "discount" to money(BigDecimal(it.str("Discount"))) + " %")
                }
            }
            if (data.isEmpty()) fail("No discount structure for this service") else ok("data" to data)
        }
    }
}
