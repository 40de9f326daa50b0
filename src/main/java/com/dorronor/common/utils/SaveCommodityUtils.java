package com.dorronor.common.utils;

import android.text.TextUtils;

import com.dorronor.waimai.fragment.WaiMai_HomeFragment;
import com.dorronor.waimai.model.Goods;
import com.dorronor.waimai.model.MessageEvent;
import com.dorronor.waimai.model.Type;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.hawk.Hawk;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop cart, kept in Hawk so it survives a restart: one line per goods, spec, name and person.
 * Every change posts REFRESH_SHOPITEM, so the home cart badge and the cart screen follow.
 */
public class SaveCommodityUtils {
    public static class Entry {
        public Goods goods;
        public String spec;
        public String name;
        public String personId;
        public int num;
    }

    private static List<Entry> load() {
        return new Gson().fromJson(Hawk.get("shopCart", "[]"), new TypeToken<List<Entry>>() {}.getType());
    }

    private static void save(List<Entry> cart) {
        Hawk.put("shopCart", new Gson().toJson(cart));
        EventBus.getDefault().post(new MessageEvent(WaiMai_HomeFragment.REFRESH_SHOPITEM));
    }

    private static boolean is(Entry e, String shopId, String productId) {
        return TextUtils.equals(e.goods.shop_id, shopId) && TextUtils.equals(e.goods.getProduct_id(), productId);
    }

    /** Adds one piece. */
    public static boolean addCommodity(Goods goods, String spec, String name, String personId) {
        List<Entry> cart = load();
        for (Entry e : cart) {
            if (is(e, goods.shop_id, goods.getProduct_id()) && TextUtils.equals(e.spec, spec)
                    && TextUtils.equals(e.name, name) && TextUtils.equals(e.personId, personId)) {
                e.num++;
                save(cart);
                return true;
            }
        }
        Entry e = new Entry();
        e.goods = goods;
        e.spec = spec;
        e.name = name;
        e.personId = personId;
        e.num = 1;
        cart.add(e);
        save(cart);
        return true;
    }

    /** Takes one piece off the person's line of that goods and name; false when there is none. */
    public static boolean minusCommodity(Goods goods, String name, String personId) {
        List<Entry> cart = load();
        for (Entry e : cart) {
            if (is(e, goods.shop_id, goods.getProduct_id()) && TextUtils.equals(e.name, name)
                    && TextUtils.equals(e.personId, personId)) {
                if (--e.num < 1) {
                    cart.remove(e);
                }
                save(cart);
                return true;
            }
        }
        return false;
    }

    /** Pieces of one product, over every person and spec. */
    public static int getGoodsNum(String shopId, String productId) {
        int num = 0;
        for (Entry e : load()) {
            if (is(e, shopId, productId)) num += e.num;
        }
        return num;
    }

    public static int getTypeCommodityCount(Type type) {
        return getTypeCommodityCount(type, null);
    }

    /** Pieces of the category's goods chosen by the person (null: by everyone). */
    public static int getTypeCommodityCount(Type type, String personId) {
        int num = 0;
        for (Entry e : load()) {
            for (Goods g : type.goods) {
                if (is(e, g.shop_id, g.getProduct_id()) && (personId == null || personId.equals(e.personId))) num += e.num;
            }
        }
        return num;
    }

    public static int getCommodityCount() {
        int num = 0;
        for (Entry e : load()) num += e.num;
        return num;
    }

    /** The goods in the cart, each once. */
    public static List<Goods> getCartGoods() {
        List<Goods> goods = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (Entry e : load()) {
            if (!keys.contains(e.goods.shop_id + "/" + e.goods.getProduct_id())) {
                keys.add(e.goods.shop_id + "/" + e.goods.getProduct_id());
                goods.add(e.goods);
            }
        }
        return goods;
    }
}
