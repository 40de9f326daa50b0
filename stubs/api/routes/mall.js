// Mall activity lists: the categories and products of data/mall.json, filtered by cate_id, type and
// need_yuyue ("" filters nothing), ordered by `order` and paged by `page`.
module.exports = (api) => {
  api.route('mall/cate/items', () => ({ items: api.data('mall').cates }));

  const list = (priceField) => (req) => {
    const b = req.body || {};
    const has = (field, p) => !b[field] || p[field] === String(b[field]);
    let items = api.data('mall').products.filter((p) => has('cate_id', p) && has('type', p) && has('need_yuyue', p));
    const orders = {
      score: (x, y) => y.score - x.score,
      material: (x, y) => (x.type === '1' ? 0 : 1) - (y.type === '1' ? 0 : 1),
      price: (x, y) => parseFloat(x[priceField]) - parseFloat(y[priceField]),
      sales: (x, y) => y.sales - x.sales,
    };
    if (orders[b.order]) items = [...items].sort(orders[b.order]);
    const photo = api.url('static/mall_product.png');
    return { items: api.page(items, parseInt(b.page, 10) || 1).map((p) => ({ ...p, photo })) };
  };
  api.route('mall/huodong/pintuan/index', list('pintuan_price'));
  api.route('mall/huodong/qiang/index', list('qiang_price'));
  api.route('mall/huodong/cut/items', list('cut_price'));
};
