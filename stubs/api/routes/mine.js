// Mine tab and information collection: the logged-in member's profile, the
// function entries (titles in the request's language where a translation exists, sign-in only for
// a member) and the list of the information the app holds about this member and device.
module.exports = (api) => {
  const mine = () => api.data('mine');
  const abs = (v) => (typeof v === 'string' && /^static\//.test(v) ? api.url(v) : v);
  const mask = (mobile) => String(mobile).replace(/^(\d{3})\d{4}(\d+)$/, '$1****$2');
  const page = (name, m) => api.url(`static/mine_page.html?page=${name}&uid=${m.uid}`);

  api.route('client/member/info', (req) => {
    const m = api.needLogin(req);
    return {
      face: abs(m.face),
      nickname: m.nickname,
      mobile: mask(m.mobile),
      money: Number(m.money || 0).toFixed(2),
      hongbao_count: String(m.hongbao_count || 0),
      coupon_count: String(m.coupon_count || 0),
      gold: String(m.gold || 0),
      jifen: String(m.jifen || 0),
      jifen_url: page('jifen', m),
      allow_tixian: ['1', 1, true].includes(m.allow_tixian) ? '1' : '0',
      hongbao_url: page('hongbao', m),
      coupon_url: page('coupon', m),
      gold_link: page('gold', m),
      msg_new_count: String(m.msg_new_count || 0),
    };
  });

  api.route('client/app/info', (req) => {
    const m = api.member(req);
    const bo = req.body.language === 'bo';
    return {
      customModule: mine().customModule.map((row) => row.map((it) =>
        ({ photo: abs(it.photo), title: (bo && it.title_bo) || it.title, link: abs(it.link) }))),
      have_signin: m ? '1' : '0',
      signin_link: m ? `${abs(mine().signin_link)}&uid=${m.uid}` : '',
      have_gold: mine().have_gold,
    };
  });

  // Entries with a "field" show what is held for it now: the member's data (when logged in) or
  // the location the request carries; the others are fixed texts and links.
  api.route('client/member/collect', (req) => {
    const m = api.member(req);
    const lng = parseFloat(req.body.lng); const lat = parseFloat(req.body.lat);
    const held = {
      mobile: m && mask(m.mobile),
      nickname: m && m.nickname,
      face: m && abs(m.face),
      location: (lng || lat) ? `${lat},${lng}` : '',
    };
    return {
      items: mine().collect.map((g) => ({
        title: g.title,
        items: g.items.map(({ field, ...d }) => {
          if (!field) return { ...d, content: abs(d.content) };
          const v = held[field];
          return v ? { ...d, status: '已收集', content: v }
            : { ...d, status: '未收集', content: field === 'location' ? '未获取定位' : '未登录，未收集', contentType: undefined };
        }),
      })),
    };
  });
};
