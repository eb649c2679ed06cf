// Replaces the app's server: the in-memory state of the stand-in server (stubs/server), loaded from
// stubs/server/seed.json at each start, plus the small helpers every area of methods shares.
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A member; the id's prefix is the type the app reads: "DT" distributor, "RT" retailer. */
class Member(
    val id: String = "",
    var mobile: String = "",
    var password: String = "",
    var txnPassword: String = "",
    var firstName: String = "",
    var lastName: String = "",
    var firm: String = "",
    var email: String = "",
    var address: String = "",
    var dateOfBirth: String = "",
    var picture: String = "",
    var balance: BigDecimal = BigDecimal.ZERO,
    var packageId: String = "",
    var parentId: String = "",
    var memberTypeId: String = ""
) {
    val name get() = "$firstName $lastName"
}

/** One wallet movement; exactly one of debit/credit is non-zero; balance is the balance after it. */
class LedgerEntry(
    val transId: String, val memberId: String, val time: Date,
    val debit: BigDecimal, val credit: BigDecimal, val balance: BigDecimal, val narration: String
)

/** One service transaction (recharge, bill, transfer...); areas keep their own fields in extra. */
class Txn(
    val transId: String, val memberId: String, val time: Date, val serviceTypeId: String,
    val operatorId: String, val number: String, val amount: BigDecimal, var status: String,
    var disputeStatus: String = "", var disputeRemark: String = "",
    val extra: MutableMap<String, String> = mutableMapOf()
)

object State {
    /** The parsed seed file: one key per section; each area reads its own section. */
    lateinit var seed: JsonObject
    val members = ArrayList<Member>()
    val ledger = ArrayList<LedgerEntry>()
    val transactions = ArrayList<Txn>()
    private var lastId = 100000L

    fun load(file: File = File("stubs/server/seed.json")) {
        seed = JsonParser.parseString(file.readText()).asJsonObject
        members.clear()
        seed.getAsJsonArray("members").mapTo(members) { StubServer.gson.fromJson(it, Member::class.java) }
        ledger.clear()
        transactions.clear()
        lastId = 100000L
    }

    fun nextId(prefix: String = "TX") = prefix + (++lastId)

    /** The member whose id or mobile is given. */
    fun member(idOrMobile: String) = members.find { it.id == idOrMobile || it.mobile == idOrMobile }

    /** The member named by the request's UserID (id or mobile), without a password check. */
    fun memberOf(req: JsonObject) = member(req.str("UserID"))

    /** The member named by the request's UserID whose Password matches, else null. */
    fun authed(req: JsonObject) = memberOf(req)?.takeIf { it.password == req.str("Password") }

    /** Takes amount from the wallet and records it; null (nothing changed) when the balance is short. */
    fun debit(m: Member, amount: BigDecimal, narration: String, transId: String = nextId()): LedgerEntry? =
        if (m.balance < amount) null else post(m, amount, BigDecimal.ZERO, narration, transId)

    fun credit(m: Member, amount: BigDecimal, narration: String, transId: String = nextId()): LedgerEntry =
        post(m, BigDecimal.ZERO, amount, narration, transId)

    private fun post(m: Member, debit: BigDecimal, credit: BigDecimal, narration: String, transId: String): LedgerEntry {
        m.balance = m.balance - debit + credit
        return LedgerEntry(transId, m.id, Date(), debit, credit, m.balance, narration).also { ledger.add(it) }
    }
}

/** The value of key as text, "" when absent or null. */
fun JsonObject.str(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""

/** A reply object with status "0" and the given fields. */
fun ok(vararg fields: Pair<String, Any?>): Map<String, Any?> = linkedMapOf<String, Any?>("status" to "0", *fields)

/** A reply object with status "0" followed by the fields of a seed record. */
fun ok(record: JsonObject): Map<String, Any?> = ok(*record.entrySet().map { it.key to it.value }.toTypedArray())

/** A failure reply object: a non-"0" status and the message under key (most handlers read "message"). */
fun fail(message: String, status: String = "1", key: String = "message"): Map<String, Any?> =
    linkedMapOf("status" to status, key to message)

/** Money as the app shows it, e.g. "5000.00". */
fun money(amount: BigDecimal): String = amount.setScale(2, RoundingMode.HALF_UP).toPlainString()

fun fmt(date: Date, pattern: String = "yyyy-MM-dd HH:mm:ss"): String = SimpleDateFormat(pattern, Locale.US).format(date)

/** Parses text with pattern; null when it does not parse. */
fun parseDate(text: String, pattern: String = "yyyy-MM-dd"): Date? =
    runCatching { SimpleDateFormat(pattern, Locale.US).parse(text) }.getOrNull()
