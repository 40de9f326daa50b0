// Chat with customer service. Conversations live in memory per member and cate_id,
// seeded from data/chat.json.
module.exports = (api) => {
  const data = api.data('chat');
  const conversations = new Map();
  let nextId = 1;
  const two = (n) => String(n).padStart(2, '0');
  const time = (ms) => {
    const d = new Date(ms);
    return `${d.getFullYear()}-${two(d.getMonth() + 1)}-${two(d.getDate())} ${two(d.getHours())}:${two(d.getMinutes())}`;
  };
  const orders = (m) => (data.orders[m.uid] || []).map(({ days_ago, ...o }) =>
    ({ ...o, photo: api.url('static/chat_order.png'), dateline: time(Date.now() - days_ago * 86400000) }));

  const add = (list, from, type, content, order, ms = Date.now()) => {
    const msg = { msg_id: String(nextId++), from, type, content, dateline: time(ms) };
    if (order) msg.order = order;
    list.push(msg);
    return msg;
  };

  const conversation = (req) => {
    const m = api.needLogin(req);
    const cateId = String(req.body.cate_id || '');
    if (!cateId) throw api.fail('1', '缺少cate_id');
    const key = `${m.uid}:${cateId}`;
    if (!conversations.has(key)) {
      const list = [];
      const start = Date.now() - data.opening.length * 60000;
      data.opening.forEach(([from, text], i) => add(list, from, 'text', text, null, start + i * 60000));
      conversations.set(key, list);
    }
    return { m, list: conversations.get(key) };
  };

  const store = (list, type, content, order) => add(list, 'member', type, content, order);

  // Up to 10 messages older than last_id ("" = the newest), oldest first.
  api.route('client/chat/history', (req) => {
    const { list } = conversation(req);
    const lastId = Number(req.body.last_id) || Infinity;
    return { items: list.filter((msg) => Number(msg.msg_id) < lastId).slice(-10) };
  });

  api.route('client/chat/send', (req) => {
    const { m, list } = conversation(req);
    if (req.body.type === 'order') {
      const order = orders(m).find((o) => o.order_id === String(req.body.order_id));
      if (!order) throw api.fail('1', '订单不存在');
      return store(list, 'order', order.title, order);
    }
    const content = String(req.body.content || '').trim();
    if (req.body.type !== 'text' || !content) throw api.fail('1', '消息不能为空');
    return store(list, 'text', content);
  });

  api.route('client/chat/upload', (req) => {
    const { list } = conversation(req);
    const file = req.files.file;
    if (!['photo', 'voice'].includes(req.body.type) || !file) throw api.fail('1', '缺少文件');
    return store(list, req.body.type, api.saveUpload(file));
  });

  api.route('client/order/items', (req) => ({ items: orders(api.needLogin(req)) }));
};
