/*
 * Checks SaveCommodityUtils' cart counts, which are stored in Hawk and keyed by shop, product and
 * person. goods() builds products of shop "7", and add() stores one piece for the person "-1" by
 * default. Hawk is wiped before each test so every count starts at zero.
 */
package com.dorronor.common.utils

import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.Type
import com.orhanobut.hawk.Hawk
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SaveCommodityUtilsTest {
    private fun goods(id: String, stock: Int = 9) = Goods().apply { shop_id = "7"; product_id = id; name = "g$id"; sale_sku = stock }
    /**
     * A category built from the given products. Its count only includes pieces of those products.
     */
    private fun type(vararg goods: Goods) = Type(0, Type.ItemsEntity().apply { products = goods.toList() })
    private fun add(g: Goods, person: String = "-1") = SaveCommodityUtils.addCommodity(g, "", g.name, person)

    @Before
    fun setUp() {
        Hawk.deleteAll()
    }

    @Test
    fun aCategoryCountsThePiecesOfItsOwnGoods() {
        val a = goods("1"); val b = goods("2"); val other = goods("3")
        listOf(a, a, b, other).forEach { add(it) }
        // a twice plus b once gives 3. The piece of "other" is not in the category and is not
        // counted.
        assertEquals(3, SaveCommodityUtils.getTypeCommodityCount(type(a, b)))
    }

    @Test
    fun aPersonsCountHoldsOnlyTheirGoodsWhileTheOtherCountsAll() {
        val a = goods("1")
        add(a, "p1"); add(a, "p2"); add(a, "p2")
        // p1 added one piece and p2 added two. Asking for p1 gives 1, while the count without a
        // person gives all 3.
        assertEquals(1, SaveCommodityUtils.getTypeCommodityCount(type(a), "p1"))
        assertEquals(3, SaveCommodityUtils.getTypeCommodityCount(type(a)))
    }

    @Test
    fun minusAtZeroChangesNothing() {
        val a = goods("1")
        // At zero, minusCommodity returns false and leaves the count unchanged. After one add, the
        // first minus returns true.
        assertFalse(SaveCommodityUtils.minusCommodity(a, a.name, "-1"))
        add(a)
        assertTrue(SaveCommodityUtils.minusCommodity(a, a.name, "-1"))
        assertFalse(SaveCommodityUtils.minusCommodity(a, a.name, "-1"))
        assertEquals(0, SaveCommodityUtils.getGoodsNum("7", "1"))
    }
}
