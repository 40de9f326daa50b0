// Waimai shop menus: a shop's categories of data/shop.json with their products and stock (sale_sku).
module.exports = (api) => {
  api.route('client/waimai/shop/items', (req) => {
    const shopId = String((req.body || {}).shop_id || '');
    const shop = api.data('shop').shops[shopId];
    if (!shop) throw api.fail('1', '店铺不存在');
    return {
      items: shop.cates.map((c) => ({
        title: c.title,
        cate_id: c.cate_id,
        products: c.product_ids.map((id) => ({ ...shop.products[id], product_id: id, shop_id: shopId })),
      })),
    };
  });
};
