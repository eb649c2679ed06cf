// Replaces the app's server: the stand-in's operator, recharge, bill, plan, offer and DTH subscriber
// methods, each answering in the shape the app's handler of that reply parses.
package stubs.server

import com.google.gson.JsonObject
import java.util.Calendar

object RechargeMethods : Area {

    private const val BAD_LOGIN = "Invalid user id or password"

    private fun section(name: String) = State.seed.getAsJsonArray(name).map { it.asJsonObject }

    private fun operator(id: String) = section("operators").find { it.str("OperatorID") == id }

    /** Records grouped by category, in seed order: the data.records object PlansActivity walks. */
    private fun byCategory(rows: List<JsonObject>) = linkedMapOf<String, MutableList<JsonObject>>().also { map ->
        rows.forEach { r -> map.getOrPut(r.str("category")) { mutableListOf() }.add(
            JsonObject().apply { r.entrySet().filter { it.key != "category" }.forEach { add(it.key, it.value) } }) }
    }

    /** OffersActivity reads an OffersModel: status, message and data {operator, records [{desc, rs}], status, tel, time}. */
    private fun offers(req: JsonObject, tel: String): Any {
        if (State.authed(req) == null) return fail(BAD_LOGIN)
        val op = operator(req.str("operator")) ?: return fail("Unknown operator")
        val records = section("offers").filter { it.str("operator") == req.str("operator") }
            .map { mapOf("desc" to it.str("desc"), "rs" to it.str("rs")) }
        if (records.isEmpty()) return fail("No offers for this operator")
        return ok("message" to "Offers", "data" to mapOf("operator" to op.str("OperatorName"), "records" to records,
            "status" to 1, "tel" to tel, "time" to 0.0))
    }

    override fun install(server: StubServer) {
        // OperatorFragment: an array of operators of the ServiceTypeID, each with its own status.
        server.on("GetOperators") { req ->
            if (State.authed(req) == null) return@on listOf(fail(BAD_LOGIN))
            val ops = section("operators").filter { it.str("SeviceTypeID") == req.str("ServiceTypeID") }
            if (ops.isEmpty()) listOf(fail("No operators for this service")) else ops.map { ok(it) }
        }
        // MobileRechargeDilaog: an object with Number, Amount, RechargeStatus, TransactionID; error in "message".
        server.on("RechargeRequest") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            val op = operator(req.str("Operator")) ?: return@on fail("Unknown operator")
            val number = req.str("Number")
            val amount = req.str("Amount").toBigDecimalOrNull()?.takeIf { it.signum() > 0 }
                ?: return@on fail("Invalid amount")
            val entry = State.debit(m, amount, "Recharge ${op.str("OperatorName")} $number")
                ?: return@on fail("Insufficient balance")
            State.transactions.add(Txn(entry.transId, m.id, entry.time, op.str("SeviceTypeID"), op.str("OperatorID"),
                number, amount, "Success"))
            ok("message" to "Recharge successful", "Number" to number, "Amount" to money(amount),
                "RechargeStatus" to "Success", "TransactionID" to entry.transId)
        }
        // ElectricityActivity: a FetchBillAmountModel object {amount, message, status}.
        server.on("fetchbillamount") { req ->
            State.member(req.str("userId"))?.takeIf { it.password == req.str("password") } ?: return@on fail(BAD_LOGIN)
            val bill = section("bills").find { it.str("operatorId") == req.str("operatorId") && it.str("caNumber") == req.str("caNumber") }
                ?: return@on fail("No bill due for this account number")
            ok("message" to "Bill fetched", "amount" to bill.str("amount"))
        }
        // PlansActivity: {status, message, data: {records: {category: [{rs, desc, validity, last_update}]}}}.
        server.on("simpleplan") { req ->
            if (State.authed(req) == null) return@on fail(BAD_LOGIN)
            val rows = section("plans").filter { it.str("operator") == req.str("operator") &&
                (req.str("cricle").isEmpty() || it.str("circle") == req.str("cricle")) }
            if (rows.isEmpty()) fail("No plans found") else ok("message" to "Plans", "data" to mapOf("records" to byCategory(rows)))
        }
        // Same shape; a DTH plan's rs is an object of price by duration.
        server.on("dthplans") { req ->
            if (State.authed(req) == null) return@on fail(BAD_LOGIN)
            val rows = section("plans").filter { it.str("operator") == req.str("operator") }
            if (rows.isEmpty()) fail("No plans found") else ok("message" to "Plans", "data" to mapOf("records" to byCategory(rows)))
        }
        server.on("ROFFER") { req -> offers(req, req.str("mobile")) }
        server.on("dthroffer") { req -> offers(req, req.str("VCnumber")) }
        // BrowsePlanActivity: a DTHCustomerInfoModel; the last recharge comes from recorded transactions.
        server.on("dthcustomerinfo") { req ->
            if (State.authed(req) == null) return@on fail(BAD_LOGIN)
            val op = operator(req.str("operator")) ?: return@on fail("Unknown operator")
            val sub = section("dthsubscribers").find { it.str("operator") == req.str("operator") && it.str("VCnumber") == req.str("VCnumber") }
                ?: return@on fail("No subscriber with this id")
            val paid = State.transactions.filter { it.operatorId == req.str("operator") && it.number == req.str("VCnumber") }
            val last = paid.lastOrNull()
            val lastDate = last?.time ?: parseDate(sub.str("lastrechargedate"))!!
            val next = Calendar.getInstance().apply { time = lastDate; add(Calendar.DAY_OF_MONTH, 30) }.time
            val balance = paid.fold(sub.str("Balance").toBigDecimal()) { sum, t -> sum + t.amount }
            ok("message" to "Customer info", "data" to mapOf("operator" to op.str("OperatorName"), "status" to 1,
                "tel" to sub.str("tel"), "records" to listOf(mapOf(
                    "customerName" to sub.str("customerName"), "status" to sub.str("status"),
                    "planname" to sub.str("planname"), "MonthlyRecharge" to sub.str("MonthlyRecharge"),
                    "Balance" to money(balance), "lastrechargeamount" to (last?.amount?.toInt() ?: sub.get("lastrechargeamount").asInt),
                    "lastrechargedate" to fmt(lastDate, "yyyy-MM-dd"), "NextRechargeDate" to fmt(next, "yyyy-MM-dd")))))
        }
    }
}
