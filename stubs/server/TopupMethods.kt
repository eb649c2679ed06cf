// Replaces the app's server: the stand-in's earnings, top-up request, bank detail, top-up transfer
// and wallet statement methods, each answering in the shape the app's handler parses.
package stubs.server

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date

/** A top-up (fund) request as the member filed it. */
class FundRequest(
    val id: String, val memberId: String, val time: Date, val amount: BigDecimal, val paymentMode: String,
    val fromBank: String, val toBank: String, val reference: String, val chequeDate: String, val remark: String,
    var status: String = "Pending"
)

/** One transfer from a member to a member of its downline; balances are those after it. */
class Transfer(
    val transId: String, val from: Member, val to: Member, val time: Date, val amount: BigDecimal,
    val narration: String, val fromBalance: BigDecimal, val toBalance: BigDecimal
)

object TopupMethods : Area {

    private const val BAD_LOGIN = "Invalid user id or password"
    private const val NO_RECORD = "No record found"
    /** Rows per page of the paged histories (topuprequesthistory, GetRechargeHistory). */
    const val PAGE_SIZE = 10

    /** Bank accounts of members (seed "bankAccounts"); MemberID "" is the company's, for members without a parent. */
    val bankAccounts = ArrayList<JsonObject>()
    val fundRequests = ArrayList<FundRequest>()
    val transfers = ArrayList<Transfer>()

    override fun install(server: StubServer) {
        bankAccounts.clear()
        State.seed.getAsJsonArray("bankAccounts").mapTo(bankAccounts) { it.asJsonObject }
        fundRequests.clear()
        transfers.clear()

        // EarningActivity: an object with the month in "Date", totals, and "data" of {Date yyyy-MM-dd, Sales, Charges}.
        server.on("gettotalearning") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            val month = Calendar.getInstance().apply { add(Calendar.MONTH, -req.str("Count").toInt()) }
            val label = fmt(month.time, "MMMM yyyy")
            val days = recharges(m).filter { fmt(it.time, "yyyy-MM") == fmt(month.time, "yyyy-MM") }
                .groupBy { fmt(it.time, "yyyy-MM-dd") }.toSortedMap()
            if (days.isEmpty()) return@on fail(NO_RECORD) + ("Date" to label)
            ok("Date" to label, "Total_Sales" to money(days.values.flatten().sumOf { it.amount }),
                "Total_Charges" to money(days.values.flatten().sumOf { charge(it) }),
                "data" to days.map { (day, txns) ->
                    mapOf("Date" to day, "Sales" to money(txns.sumOf { it.amount }), "Charges" to money(txns.sumOf { charge(it) }))
                })
        }
        // DailyEarningActivity: Date as dd/MM/yyyy; "data" of {MobileNo, RechargeAmount, totalcom}, error in "message".
        server.on("earningofday") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            val day = parseDate(req.str("Date"), "dd/MM/yyyy") ?: return@on fail("Invalid date")
            val txns = recharges(m).filter { fmt(it.time, "yyyy-MM-dd") == fmt(day, "yyyy-MM-dd") }
            if (txns.isEmpty()) fail(NO_RECORD)
            else ok("data" to txns.map { mapOf("MobileNo" to it.number, "RechargeAmount" to money(it.amount), "totalcom" to money(charge(it))) })
        }
        // TopUpRequestActivity: arrays of {status, BankerMasterID, BankerMasterName}; the sender's banks
        // are the seed's bank list, the receiver's are the parent's accounts. A non-"0" entry forces cash.
        server.on("getbanknames") { req ->
            if (State.authed(req) == null) listOf(fail(BAD_LOGIN))
            else State.seed.getAsJsonArray("banks").map { ok(it.asJsonObject) }
        }
        server.on("gettobanknames") { req ->
            val m = State.authed(req) ?: return@on listOf(fail(BAD_LOGIN))
            parentAccounts(m).map { ok("BankerMasterID" to it.str("AccountNumber"), "BankerMasterName" to it.str("BankName")) }
                .ifEmpty { listOf(fail("No bank account of your parent: pay in cash")) }
        }
        // TopUpRequestActivity: an object, message in "message" either way.
        server.on("addfundrequest") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            val amount = req.str("Amount").toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return@on fail("Enter a valid amount")
            val mode = req.str("PaymentMode")
            if (mode != "Cash") {
                if (parentAccounts(m).none { it.str("BankName") == req.str("ToBankName") }) return@on fail("Choose a bank of your parent")
                if (req.str("FromBankName").isEmpty() || req.str("ChequeOrDDNumber").isEmpty()) return@on fail("Bank and reference number are needed for $mode")
            }
            val r = FundRequest(State.nextId("FR"), m.id, Date(), amount, mode, req.str("FromBankName"), req.str("ToBankName"),
                req.str("ChequeOrDDNumber"), req.str("ChequeDate"), req.str("Remark"))
            fundRequests.add(r)
            ok("message" to "Top-up request ${r.id} of Rs. ${money(amount)} submitted")
        }
        // TopupHistoryActivity: an object with the month in "Date" and "data" of {Date, Topup}.
        server.on("fundrequesthistory") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            val month = Calendar.getInstance().apply { add(Calendar.MONTH, -req.str("Count").toInt()) }
            val label = fmt(month.time, "MMMM yyyy")
            val rows = fundRequests.filter { it.memberId == m.id && fmt(it.time, "yyyy-MM") == fmt(month.time, "yyyy-MM") }
            if (rows.isEmpty()) fail(NO_RECORD) + ("Date" to label)
            else ok("Date" to label, "data" to rows.map { mapOf("Date" to fmt(it.time, "yyyy-MM-dd"), "Topup" to money(it.amount)) })
        }
        // BankDetailActivity: an object with "Data" of the parent's accounts, error in "message".
        server.on("getparentbankdetails") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            val accounts = parentAccounts(m)
            if (accounts.isEmpty()) fail("No bank details found") else ok("Data" to accounts)
        }
        // TopupTransferActivity: an object with "data" of {EwalletTBalance (number), MemberID, Mobile, Name, ShopName}.
        server.on("memberdownline") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            val downline = State.members.filter { it.parentId == m.id }
            if (downline.isEmpty()) fail("No downline member found")
            else ok("data" to downline.map {
                mapOf("EwalletTBalance" to it.balance, "MemberID" to it.id, "Mobile" to it.mobile, "Name" to it.name, "ShopName" to it.firm)
            })
        }
        // FundTransferDialog: an array of one {status, message}.
        server.on("transferfunddownline") { req -> listOf(transfer(req)) }
        // TopupTransferHistoryActivity: dates MM-dd-yyyy, page index in NoOfRecords; "data" of TopupTransferHistoryDetail.
        server.on("topuprequesthistory") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            val rows = transfers.filter { (it.from == m || it.to == m) && inRange(it.time, req.str("FromDate"), req.str("ToDate")) }
                .asReversed().sortedByDescending { it.time }.page(req.str("NoOfRecords"))
            if (rows.isEmpty()) fail(NO_RECORD)
            else ok("message" to "Success", "data" to rows.map {
                val out = it.from == m
                val other = if (out) it.to else it.from
                mapOf("Balance" to (if (out) it.fromBalance else it.toBalance), "Date" to fmt(it.time),
                    "Factor" to (if (out) "Dr" else "Cr"), "Memberid" to other.id, "Name" to other.name,
                    "Narration" to it.narration, "TopUpAmount" to it.amount, "TransactionID" to it.transId)
            })
        }
        // RechargeHistoryAct: the wallet ledger, dates MM-dd-yyyy, page index in NoOfRecord; "data" of
        // {Amount, Balance (numbers), Date, Narration, TransID, TransactionStatus Cr/Dr, Userid, Status}.
        server.on("GetRechargeHistory") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            val rows = State.ledger.filter { it.memberId == m.id && inRange(it.time, req.str("DateFrom"), req.str("DateTo")) }
                .asReversed().sortedByDescending { it.time }.page(req.str("NoOfRecord"))
            if (rows.isEmpty()) fail(NO_RECORD)
            else ok("message" to "Success", "data" to rows.map {
                val cr = it.credit.signum() > 0
                mapOf("Amount" to (if (cr) it.credit else it.debit), "Balance" to it.balance, "Date" to fmt(it.time),
                    "Narration" to it.narration, "TransID" to it.transId, "TransactionStatus" to (if (cr) "Cr" else "Dr"),
                    "Userid" to it.memberId, "Status" to "Success")
            })
        }
    }

    private fun transfer(req: JsonObject): Map<String, Any?> {
        val m = State.authed(req) ?: return fail(BAD_LOGIN)
        if (m.txnPassword != req.str("TransactionPassword")) return fail("Invalid transaction password")
        val to = State.members.find { it.parentId == m.id && (it.id == req.str("MemberId") || it.mobile == req.str("ToMobileNumber")) }
            ?: return fail("The member is not in your downline")
        val amount = req.str("Amount").toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return fail("Enter a valid amount")
        val transId = State.nextId()
        val out = State.debit(m, amount, "Top-up transfer to ${to.id}: ${req.str("Narration")}", transId)
            ?: return fail("Insufficient balance")
        val into = State.credit(to, amount, "Top-up transfer from ${m.id}: ${req.str("Narration")}", transId)
        transfers.add(Transfer(transId, m, to, out.time, amount, req.str("Narration"), out.balance, into.balance))
        return ok("message" to "Rs. ${money(amount)} transferred to ${to.name} (${to.id}), transaction $transId")
    }

    /** The member's recorded recharges and bill payments (services of the seed) that did not fail. */
    private fun recharges(m: Member): List<Txn> {
        val services = State.seed.getAsJsonArray("services").map { (it as JsonObject).str("ServiceTypeID") }
        return State.transactions.filter { it.memberId == m.id && it.serviceTypeId in services && !it.status.startsWith("fail", true) }
    }

    /** The member's charge on a recharge: the seed's "earningCharges" percent of its service. */
    private fun charge(t: Txn): BigDecimal =
        (t.amount * (State.seed.getAsJsonObject("earningCharges").get(t.serviceTypeId)?.asBigDecimal ?: BigDecimal.ZERO)).movePointLeft(2)

    /** The accounts of the member's parent; the company's (MemberID "") for a member without one. */
    private fun parentAccounts(m: Member) = bankAccounts.filter { it.str("MemberID") == m.parentId }

    /** Whether time falls on or between the two days given as MM-dd-yyyy. */
    private fun inRange(time: Date, from: String, to: String): Boolean {
        val day = fmt(time, "yyyyMMdd")
        val f = parseDate(from, "MM-dd-yyyy") ?: return false
        val t = parseDate(to, "MM-dd-yyyy") ?: return false
        return day >= fmt(f, "yyyyMMdd") && day <= fmt(t, "yyyyMMdd")
    }

    /** Page number index (0 first) of PAGE_SIZE rows; callers sort newest first, the later recorded first on equal times. */
    private fun <T> List<T>.page(index: String) = drop((index.toIntOrNull() ?: 0) * PAGE_SIZE).take(PAGE_SIZE)
}
