// Home tab. The modules are those of the city nearest to the request's lng/lat (its header form,
// search target and kefu phone); a member gets the red packets once.
module.exports = (api) => {
  const home = () => api.data('home');
  // An item is its title, or {title, link} where it opens a link of its own (an app link, say).
  const item = (i) => ({ title: i, photo: api.url('static/home_item.png'), link: api.url('static/home_link.html'), ...(typeof i === 'object' && i) });
  const urls = (o) => JSON.parse(JSON.stringify(o), (k, v) => (/^static\//.test(v) ? api.url(v) : v));
  const num = (v) => (Number.isFinite(parseFloat(v)) ? parseFloat(v) : null);

  // (0, 0) gives the first city; cities without coordinates are never the nearest.
  const nearestCity = ({ lng, lat }) => {
    const cities = home().cities.filter((c) => num(c.lng) !== null && num(c.lat) !== null);
    if (!num(lng) && !num(lat)) return cities[0];
    const d = (c) => (num(c.lng) - num(lng)) ** 2 + (num(c.lat) - num(lat)) ** 2;
    return cities.reduce((best, c) => (d(c) < d(best) ? c : best));
  };

  // The stored entries in turn, each call going on where the last one stopped.
  let next = 0;
  const barrage = () => ({
    items: [0, 1, 2].map(() => {
      const b = home().barrage[next++ % home().barrage.length];
      return { title: b.title, photo: api.url('static/home_face.png'), format_time: `${b.minutes_ago}分钟前` };
    }),
  });

  api.route('client/index/index', (req) => {
    const h = home();
    const city = nearestCity(req.body || {});
    const element = (m) => (m.module === 'header' ? { ...h.header, default: city.form, so: city.so }
      : m.element.items ? { ...m.element, items: m.element.items.map(item) } : m.element);
    return urls({
      city_id: city.city_id,
      kefu_phone: city.kefu_phone,
      modules: h.modules.map((m) => ({ module: m.module, element: element(m) })),
      qrcodeCfg: h.qrcodeCfg,
      barrage: barrage(),
      product: { items: h.product.map(item) },
      waimai: { items: h.waimai.map((s) => ({ ...s, logo: api.url('static/home_item.png') })) },
      mall: { items: h.mall.map(item) },
    });
  });

  api.route('client/index/getBarrage', barrage);
  api.route('magic/privacy_policy', () => urls(home().privacy));

  api.route('client/waimai/index/getTjHongbao', (req) => {
    // Once per member and city: a login or a change of city brings the packets of that city.
    const m = api.member(req);
    const city = nearestCity(req.body || {}).city_id;
    if (!m || (m.hongbao_cities ||= []).includes(city)) return { hongbao: { items: [] } };
    m.hongbao_cities.push(city);
    return { hongbao: { items: home().hongbao } };
  });

  api.route('client/waimai/popup/getPopupHuodong', () => ({ huodong: { items: home().huodong.map(item) } }));
  api.route('client/app/version', () => ({ version_code: home().version.version_code, download: api.url(home().version.file) }));
  api.route('client/city/items', () => ({
    items: home().cities.map(({ city_id, city_name, city_code, lng, lat }) => ({ city_id, city_name, city_code, lng, lat })),
  }));
};
