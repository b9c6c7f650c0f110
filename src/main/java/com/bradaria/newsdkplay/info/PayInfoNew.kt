/*
 * Mutable purchase request carrying quantity, CP order number, product id and attach text; the
 * count starts at 0 and the strings start empty.
 */
package com.bradaria.newsdkplay.info

class PayInfoNew {
    /**
     * 购买的数量
     */
    var productCount = 0

    /**
     * CP的订单号
     */
    var cpOrderNo = ""

    /**
     * 产品Id
     */
    var productId = ""

    /**
     * 商品的名称
     */
    private var productName = ""

    /**
     * 商品价格
     */
    private var productPrice = ""

    /**
     * 附加信息
     */
    var attach = ""

}
