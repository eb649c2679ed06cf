package `in`.jalritra.activity

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import stubs.server.State
import stubs.server.Txn
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.Date

/** Records a successful recharge of the member as the recharge method would: wallet debit plus transaction. */
fun recharge(memberId: String, amount: String, service: String, number: String, time: Date = Date()) {
    // Throws if the member is unknown or the debit returns null, so a failed setup stops the test.
    val m = State.member(memberId)!!
    val e = State.debit(m, BigDecimal(amount), "Recharge of $number")!!
    // The transaction reuses the debit entry's transId, so the ledger and the transaction list
    // pair up.
    State.transactions.add(Txn(e.transId, m.id, time, service, "1", number, BigDecimal(amount), "Success"))
}

/** A request sent to the server replacement the way the app sends it. */
fun post(json: String): String {
    // The server.url property overrides the default base; every method posts to the same path,
    // chosen by MethodName in the body.
    val c = URL(System.getProperty("server.url", "http://localhost:8089/") + "service").openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
    // The body is written before the input stream is read; reading the input stream is what
    // completes the exchange.
    c.outputStream.use { it.write(json.toByteArray()) }
    // HttpURLConnection throws an IOException here on an error status instead of returning the
    // body.
    return c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
}

/**
 * Calendar clamps the day: one month before 31 March is the last day of February.
 */
fun monthsAgo(n: Int): Date = Calendar.getInstance().apply { add(Calendar.MONTH, -n) }.time

/** The text of a view of the row at pos; "" while that row is not laid out. */
fun RecyclerView.text(pos: Int, id: Int): String =
    findViewHolderForAdapterPosition(pos)?.itemView?.findViewById<TextView>(id)?.text?.toString() ?: ""

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
