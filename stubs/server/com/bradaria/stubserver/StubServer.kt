// Stand-in for the game's login, pay and anti-addiction servers: one JDK HTTP server on 127.0.0.1,
// its state in memory and computed from the requests. "forced" is what the real-name status answers.
package com.bradaria.stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.Period
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID

class StubServer(port: Int, private val forced: Boolean) {
    private class User(val id: String, var account: String?, var password: String?)
    private class Order(val userId: String, var paid: Boolean = false)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, User>() // access and pay tokens
    private val refreshTokens = mutableMapOf<String, User>()
    private val ages = mutableMapOf<String, Int>()
    private val orders = mutableMapOf<String, Order>()
    private val products = mapOf("gem60" to ("60钻石" to 6), "gem300" to ("300钻石" to 30))
    private val holidays = setOf("01-01", "05-01", "05-02", "05-03", "10-01", "10-02", "10-03", "10-04", "10-05", "10-06", "10-07")

    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val (status, body) = synchronized(this) { route(exchange) }
            val bytes = body.toString().toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun ok(body: Any) = 200 to JSONObject().put("code", "0").put("message", "").put("body", body)

    private fun refuse(code: String, msg: String) = 200 to JSONObject().put("code", code).put("message", msg)

    private fun anti(obj: JSONObject) = 200 to JSONObject().put("obj", obj.toString())

    private fun route(exchange: HttpExchange): Pair<Int, Any> {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        val text = exchange.requestBody.readBytes().decodeToString()
        val req = if (text.isBlank()) JSONObject() else JSONObject(text)
        val bearer = tokens[exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
        return when {
            path == "/login/account" -> {
                val user = users.find { it.account == req.getString("account") }
                    ?: User(UUID.randomUUID().toString(), req.getString("account"), req.getString("password")).also { users.add(it) }
                if (user.password == req.getString("password")) issue(user) else refuse("1", "密码错误")
            }
            path == "/login/guest" -> issue(User(UUID.randomUUID().toString(), null, null).also { users.add(it) })
            path == "/login/bind" -> {
                val user = tokens[req.getString("access_token")] ?: return refuse("2", "登录已失效")
                if (users.any { it.account == req.getString("account") }) return refuse("3", "账号已存在")
                user.account = req.getString("account")
                user.password = req.getString("password")
                issue(user)
            }
            path == "/login/token" -> issue(refreshTokens.remove(req.getString("refresh_token")) ?: return refuse("2", "刷新令牌无效"))
            path.startsWith("/pay/page/") -> {
                orders[path.removePrefix("/pay/page/")]?.paid = true
                200 to "支付成功"
            }
            path.startsWith("/pay/") && bearer == null -> 401 to "支付令牌无效"
            path == "/pay/payable" -> {
                val product = products[query["propCode"]]
                if (product == null || (query["count"]?.toIntOrNull() ?: 0) < 1) return refuse("10001", "商品不存在或数量错误")
                ok(JSONObject().put("propName", product.first).put("price", "%.2f".format(product.second * query.getValue("count").toDouble())))
            }
            path == "/pay/order" && exchange.requestMethod == "POST" -> {
                if (products[req.getString("propCode")] == null || req.getInt("count") < 1) return refuse("10001", "商品不存在或数量错误")
                val no = UUID.randomUUID().toString().replace("-", "")
                orders[no] = Order(bearer!!.id)
                val order = JSONObject().put("outTradeNo", no)
                ok(if (req.getString("payType") == "AliPay") order.put("orderString", "out_trade_no=$no") else order.put("payUrl", "$url/pay/page/$no"))
            }
            path.startsWith("/pay/order/") -> {
                val order = orders[path.removePrefix("/pay/order/")]
                if (order == null || order.userId != bearer!!.id) refuse("10002", "订单不存在") else ok(if (order.paid) 1 else 0)
            }
            path == "/anti/status" -> {
                if (users.none { it.id == req.getString("user_id") }) return 400 to JSONObject().put("obj", "{}").put("message", "用户不存在")
                val age = ages[req.getString("user_id")]
                anti(JSONObject().put("authed", age != null).put("forced", forced).put("age", age ?: 0))
            }
            path == "/anti/auth" -> {
                val birth = birthDate(req.getString("id_number")) ?: return 400 to JSONObject().put("obj", "{}").put("message", "身份证号码无效")
                val age = Period.between(birth, LocalDate.now()).years
                ages[req.getString("user_id")] = age
                anti(JSONObject().put("authed", true).put("forced", forced).put("age", age))
            }
            path == "/anti/holiday" -> {
                val today = LocalDate.now(ZoneId.of("Asia/Shanghai")).format(DateTimeFormatter.ofPattern("MM-dd"))
                anti(JSONObject().put("is_legal", today in holidays))
            }
            else -> 404 to "Not Found"
        }
    }

    private fun issue(user: User): Pair<Int, Any> {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        val pay = UUID.randomUUID().toString()
        tokens[access] = user
        tokens[pay] = user
        refreshTokens[refresh] = user
        return ok(JSONObject().put("user_id", user.id).put("access_token", access).put("refresh_token", refresh)
            .put("tourist", user.account == null).put("service_tokens", JSONObject().put("pay", pay)))
    }

    // 18 characters: 17 digits with the birth date at 7 to 14, then a digit or X.
    private fun birthDate(id: String): LocalDate? {
        if (!id.matches(Regex("\\d{17}[\\dX]"))) return null
        return runCatching { LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE) }.getOrNull()?.takeIf { it <= LocalDate.now() }
    }
}
