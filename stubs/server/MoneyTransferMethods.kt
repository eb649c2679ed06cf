// Replaces the app's server: the stand-in's money transfer, outlet registration and cashout summary
// methods, each answering in the shape the app's handler of that reply parses.
// OTPs are 'sent' by printing them, a stand-in for the SMS gateway; tests read them from `otps`.
package stubs.server

import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import java.util.Random

class Bank(val id: String = "", val bank_name: String = "", val ifsc: String = "")

/** An account the banks know, by which verifyaccountbyifsc finds the holder's name. */
class BankAccount(val account: String = "", val ifsc: String = "", val name: String = "")

class Beneficiary(
    val id: String = "", val name: String = "", val mobile: String = "", val account: String = "",
    val bankId: String = "", val ifsc: String = "", var lastSuccess: String = ""
)

/** A sender; transfers consume its monthly limit. */
class Remitter(
    val id: String = "", val mobile: String = "", val firstName: String = "", val lastName: String = "",
    var verified: Boolean = false, val limit: BigDecimal = BigDecimal.ZERO, var consumed: BigDecimal = BigDecimal.ZERO,
    val beneficiaries: MutableList<Beneficiary> = ArrayList()
) {
    val name get() = "$firstName $lastName"
    val remaining: BigDecimal get() = limit - consumed
}

object MoneyTransferMethods : Area {

    private const val BAD_LOGIN = "Invalid user id or password"
    const val DMR = "DMR"

    val banks = ArrayList<Bank>()
    val accounts = ArrayList<BankAccount>()
    val remitters = ArrayList<Remitter>()
    /** Ids of members whose outlet is registered. */
    val outlets = HashSet<String>()
    /** Pending OTPs by purpose: "remitter:<mobile>", "delete:<mobile>:<account>", "outlet:<member id>". */
    val otps = HashMap<String, String>()
    private var verifyCharge = BigDecimal.ZERO
    private var feePercent = BigDecimal.ZERO
    private var minFee = BigDecimal.ZERO
    private val random = Random()

    private fun load() {
        val s = State.seed.getAsJsonObject("moneyTransfer")
        val g = StubServer.gson
        banks.clear(); s.getAsJsonArray("banks").mapTo(banks) { g.fromJson(it, Bank::class.java) }
        accounts.clear(); s.getAsJsonArray("accounts").mapTo(accounts) { g.fromJson(it, BankAccount::class.java) }
        remitters.clear(); s.getAsJsonArray("remitters").mapTo(remitters) { g.fromJson(it, Remitter::class.java) }
        outlets.clear(); s.getAsJsonArray("outlets").mapTo(outlets) { it.asString }
        otps.clear()
        verifyCharge = s.get("verifyCharge").asBigDecimal
        feePercent = s.get("feePercent").asBigDecimal
        minFee = s.get("minFee").asBigDecimal
    }

    /** Makes an OTP for key and 'sends' it to mobile by printing it. */
    private fun sendOtp(key: String, mobile: String): String {
        val otp = (100000 + random.nextInt(900000)).toString()
        otps[key] = otp
        println("[SMS to $mobile] Your OTP is $otp")
        return otp
    }

    /** True when the OTP given matches the pending one for key, which is then used up. */
    private fun takeOtp(key: String, otp: String) = otp.isNotEmpty() && otps[key] == otp && otps.remove(key) != null

    fun fee(amount: BigDecimal): BigDecimal = (amount * feePercent / BigDecimal(100)).max(minFee)

    private fun amountOf(text: String) = text.toBigDecimalOrNull()?.takeIf { it.signum() > 0 }

    private fun remitter(mobile: String) = remitters.find { it.mobile == mobile }

    /** CashoutRequestActivity's CHECK_REMITTER reply: "Status" leads in, "status" and "message" are always read. */
    private fun remitterReply(r: Remitter?, message: String): Map<String, Any?> {
        if (r == null) return linkedMapOf("Status" to "0", "status" to "0", "message" to message, "statuscode" to "RNF")
        val remitter = linkedMapOf("id" to r.id, "name" to r.name, "mobile" to r.mobile, "address" to "", "pincode" to "",
            "city" to "", "state" to "", "kycstatus" to "0", "consumedlimit" to money(r.consumed),
            "remaininglimit" to money(r.remaining), "kycdocs" to "", "is_verified" to if (r.verified) 1 else 0,
            "perm_txn_limit" to money(r.limit))
        val beneficiary = r.beneficiaries.map { b ->
            linkedMapOf("id" to b.id, "name" to b.name, "mobile" to b.mobile, "account" to b.account,
                "bank" to (banks.find { it.id == b.bankId }?.bank_name ?: ""), "status" to "1",
                "last_success_date" to b.lastSuccess, "last_success_name" to b.name, "last_success_imps" to "1",
                "ifsc" to b.ifsc, "imps" to "1")
        }
        val limit = linkedMapOf("total" to money(r.limit), "consumed" to money(r.consumed), "remaining" to money(r.remaining))
        return linkedMapOf("Status" to "0", "status" to "0", "message" to message, "statuscode" to "TXN",
            "data" to linkedMapOf("remitter" to remitter, "remitter_limit" to listOf(mapOf("limit" to limit)),
                "beneficiary" to beneficiary))
    }

    private fun remitterFail(message: String, status: String = "1") =
        linkedMapOf("Status" to "1", "status" to status, "message" to message)

    /** Sends amount from m's wallet to b through r; the reply's message, or the failure. */
    fun transfer(m: Member, r: Remitter, b: Beneficiary, amount: BigDecimal, mode: String): Map<String, Any?> {
        if (amount > r.remaining) return fail("Amount exceeds the remitter's remaining monthly limit of ${money(r.remaining)}")
        val charge = fee(amount)
        val before = m.balance
        val id = State.nextId()
        State.debit(m, amount + charge, "Money transfer to ${b.name} A/c ${b.account}", id)
            ?: return fail("Insufficient balance")
        r.consumed += amount
        b.lastSuccess = fmt(Date())
        val bank = banks.find { it.id == b.bankId }?.bank_name ?: ""
        State.transactions.add(Txn(id, m.id, Date(), DMR, b.bankId, b.account, amount, "Success",
            extra = mutableMapOf("remitterMobile" to r.mobile, "remitterName" to r.name, "beneficiary" to b.name,
                "ifsc" to b.ifsc, "bank" to bank, "mode" to mode, "charge" to money(charge),
                "previousBalance" to money(before), "balance" to money(m.balance), "utr" to "UTR$id")))
        return ok("message" to "Rs ${money(amount)} sent to ${b.name} (A/c ${b.account}), charge ${money(charge)}. Transaction ID $id")
    }

    override fun install(server: StubServer) {
        load()
        // BaseActivity.refreshDMRBalance, read by CashoutRequestActivity with "Status"/"Message".
        server.on("getdmrbalance") { req ->
            val m = State.authed(req) ?: return@on linkedMapOf("Status" to "1", "Message" to BAD_LOGIN)
            linkedMapOf("Status" to "0", "dmrBalance" to money(m.balance), "Message" to "")
        }
        // A member without outlet registration gets status "2", which opens CashoutRegistrationActivity.
        server.on("dmrremmitermobileverify") { req ->
            val m = State.authed(req) ?: return@on remitterFail(BAD_LOGIN)
            if (m.id !in outlets) return@on remitterFail("Please register your outlet first", "2")
            val r = remitter(req.str("RemitterMobile")) ?: return@on remitterReply(null, "Remitter not found, please register")
            if (r.verified) remitterReply(r, "Welcome ${r.name}")
            else { sendOtp("remitter:${r.mobile}", r.mobile); remitterReply(r, "OTP sent to ${r.mobile}") }
        }
        server.on("remittersave") { req ->
            State.authed(req) ?: return@on remitterFail(BAD_LOGIN)
            val mobile = req.str("RemitterMobile")
            if (mobile.length != 10 || req.str("FirstName").isBlank() || req.str("LastName").isBlank())
                return@on remitterFail("Mobile, first name and last name are required")
            if (remitter(mobile) != null) return@on remitterFail("Remitter already registered")
            val r = Remitter(State.nextId("RM"), mobile, req.str("FirstName"), req.str("LastName"),
                limit = State.seed.getAsJsonObject("moneyTransfer").get("monthlyLimit").asBigDecimal)
            remitters.add(r)
            sendOtp("remitter:$mobile", mobile)
            remitterReply(r, "Remitter saved, OTP sent to $mobile")
        }
        server.on("remittervalidate") { req ->
            State.authed(req) ?: return@on remitterFail(BAD_LOGIN)
            val r = remitter(req.str("RemitterMobile"))?.takeIf { it.id == req.str("RemitterID") }
                ?: return@on remitterFail("Remitter not found")
            if (!takeOtp("remitter:${r.mobile}", req.str("Otp"))) return@on remitterFail("Invalid OTP")
            r.verified = true
            remitterReply(r, "Remitter verified")
        }
        // Read by Gson as BanksModel ("Status", "message") and as JSON for "data".
        server.on("gettbankdetails") {
            linkedMapOf("Status" to "0", "message" to "", "data" to banks.map { mapOf("id" to it.id, "bank_name" to it.bank_name) })
        }
        server.on("getifsccode") { req ->
            val b = banks.find { it.id == req.str("BankID") } ?: return@on fail("Unknown bank")
            ok("IfscCode" to b.ifsc)
        }
        server.on("addbenificisary") { req ->
            State.authed(req) ?: return@on fail(BAD_LOGIN)
            val r = remitter(req.str("RMoboile"))?.takeIf { it.verified } ?: return@on fail("Remitter not found or not verified")
            val bank = banks.find { it.id == req.str("BBank") } ?: return@on fail("Please select a bank")
            val account = req.str("BAccountNO")
            if (listOf(account, req.str("BIFSC"), req.str("BName"), req.str("BMobile")).any { it.isBlank() })
                return@on fail("All beneficiary fields are required")
            if (r.beneficiaries.any { it.account == account }) return@on fail("Beneficiary already added")
            r.beneficiaries.add(Beneficiary(State.nextId("BN"), req.str("BName"), req.str("BMobile"), account, bank.id, req.str("BIFSC")))
            ok("message" to "Beneficiary added")
        }
        server.on("verifyaccountcharge") { req ->
            State.authed(req) ?: return@on fail(BAD_LOGIN)
            ok("ChargedAmount" to money(verifyCharge))
        }
        // The charge is taken from the wallet when the account is found.
        server.on("verifyaccountbyifsc") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            val a = accounts.find { it.account == req.str("AccountNo") && it.ifsc.equals(req.str("IFSCCode"), true) }
                ?: return@on fail("No account ${req.str("AccountNo")} at IFSC ${req.str("IFSCCode")}")
            State.debit(m, verifyCharge, "Account verification ${a.account}") ?: return@on fail("Insufficient balance")
            ok("Name" to a.name, "message" to "Account verified")
        }
        // On success "message" holds the total to pay: the amount plus the fee. The screen asks
        // with both amount fields empty too (each reset): no amount, an empty total.
        server.on("totalpayamount") { req ->
            State.authed(req) ?: return@on fail(BAD_LOGIN)
            if (req.str("Amount").isEmpty()) return@on ok("message" to "")
            val amount = amountOf(req.str("Amount")) ?: return@on fail("Please enter a valid amount")
            ok("message" to money(amount + fee(amount)))
        }
        // MoneyTransferDilaog: "status" and "message".
        server.on("fundtransfer") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            val r = remitter(req.str("RMoboile"))?.takeIf { it.verified } ?: return@on fail("Remitter not found or not verified")
            val b = r.beneficiaries.find { it.id == req.str("BID") } ?: return@on fail("Beneficiary not found")
            val amount = amountOf(req.str("Amount")) ?: return@on fail("Please enter a valid amount")
            if (amount.compareTo(amountOf(req.str("ConfirmAmount")) ?: BigDecimal.ZERO) != 0)
                return@on fail("Amount and confirm amount differ")
            if (req.str("Totalpayamount") != money(amount + fee(amount))) return@on fail("Total pay amount does not match")
            transfer(m, r, b, amount, req.str("Mode"))
        }
        server.on("deletedmrotp") { req ->
            State.authed(req) ?: return@on fail(BAD_LOGIN)
            val r = remitter(req.str("RMobile")) ?: return@on fail("Remitter not found")
            val b = r.beneficiaries.find { it.account == req.str("BAccountNo") } ?: return@on fail("Beneficiary not found")
            sendOtp("delete:${r.mobile}:${b.account}", r.mobile)
            ok("message" to "OTP sent to ${r.mobile}", "BAccount" to b.account)
        }
        server.on("verifyotpfordeletebeneficiary") { req ->
            State.authed(req) ?: return@on fail(BAD_LOGIN)
            val r = remitter(req.str("RMobile")) ?: return@on fail("Remitter not found")
            val b = r.beneficiaries.find { it.account == req.str("BAccountNo") } ?: return@on fail("Beneficiary not found")
            if (!takeOtp("delete:${r.mobile}:${b.account}", req.str("OTP"))) return@on fail("Invalid OTP")
            r.beneficiaries.remove(b)
            ok("message" to "Beneficiary ${b.name} deleted")
        }
        // CashoutRegistrationActivity: "status" and "message" for both steps.
        server.on("outletregistrationotp") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            val mobile = req.str("Mobile")
            if (mobile.length != 10) return@on fail("Please enter a valid mobile number")
            sendOtp("outlet:${m.id}", mobile)
            ok("message" to "OTP sent to $mobile")
        }
        server.on("outletregistration") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            if (!takeOtp("outlet:${m.id}", req.str("Otp"))) return@on fail("Invalid OTP")
            outlets.add(m.id)
            ok("message" to "Outlet ${req.str("Company")} registered")
        }
        // CashoutSummaryActivity: "Data" read by Gson as CashoutSummaryData; dates as d/M/yyyy.
        server.on("cashoutsummary") { req ->
            val m = State.authed(req) ?: return@on fail(BAD_LOGIN)
            val from = parseDate(req.str("Fromdate"), "d/M/yyyy") ?: return@on fail("Invalid from date")
            val to = parseDate(req.str("ToDate"), "d/M/yyyy")?.let { Calendar.getInstance().apply { time = it; add(Calendar.DATE, 1) }.time }
                ?: return@on fail("Invalid to date")
            val rows = State.transactions.filter {
                it.memberId == m.id && it.serviceTypeId == DMR && !it.time.before(from) && it.time.before(to) &&
                    (req.str("AccountNo").isEmpty() || it.number == req.str("AccountNo"))
            }.mapIndexed { i, t -> summaryRow(i + 1, t) }
            if (rows.isEmpty()) fail("No transfers found") else ok("message" to "", "Data" to rows)
        }
    }

    private fun summaryRow(index: Int, t: Txn): Map<String, Any?> {
        val x = t.extra
        val charge = x["charge"]!!.toBigDecimal()
        return linkedMapOf("APICharged_amt" to charge, "AccountNo" to t.number, "AddDate" to fmt(t.time),
            "AdminProfit" to 0, "Amount" to t.amount, "Balance" to x["balance"]!!.toBigDecimal(), "BankName" to x["bank"],
            "BeneficiaryName" to x["beneficiary"], "DTProfit" to 0, "FailedDate" to "", "ID" to index,
            "IFSCCode" to x["ifsc"], "IPAYID" to x["utr"], "IsFailed" to false, "IsPending" to false, "IsSuccess" to true,
            "MDProfit" to 0, "MemberCharge_amt" to charge, "ModeofPayment" to x["mode"], "MsrNo" to index,
            "PendingDate" to "", "PreviousBalance" to x["previousBalance"]!!.toBigDecimal(), "RTProfit" to 0,
            "ReceiptLink" to "", "RemitterMobile" to x["remitterMobile"], "RemitterName" to x["remitterName"],
            "RequestAmount" to t.amount, "Status" to t.status, "StatusCode" to "TXN", "SuccessDate" to fmt(t.time),
            "Total_amt" to t.amount + charge, "TransactionId" to t.transId, "txnStatus" to t.status)
    }
}
