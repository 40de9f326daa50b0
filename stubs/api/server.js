// Stand-in for the app's backend. Node 20, no npm packages.
// Start: node stubs/api/server.js [port]   (default 8080, where Api.BASE_URL points)
// Every call is POST /<path> with a JSON body (or multipart/form-data for uploads) and is answered
// {"error":"0","message":"","data":...}. Each routes/<area>.js registers its paths on `api`;
// GET /static/* serves the placeholder pictures, pages and the apk, GET /uploads/* the uploads.
const http = require('http');
const fs = require('fs');
const path = require('path');

const PORT = parseInt(process.argv[2], 10) || 8080;
const DIR = __dirname;
const UPLOADS = path.join(DIR, 'uploads');
const routes = new Map();
const cache = {};
let host = `127.0.0.1:${PORT}`; // the Host of the request being answered (handlers are synchronous)
let uploadCount = 0;

const api = {
  route(p, handler) { routes.set(p, handler); },
  // An error answer: throw api.fail("1", "msg").
  fail(error, message) { return Object.assign(new Error(message), { answer: { error, message } }); },
  // The member whose token the request carries, or throws error "101".
  needLogin(req) {
    const token = req.body.token;
    const member = token && api.data('members').find((m) => m.token === token);
    if (!member) throw api.fail('101', '请先登录');
    return member;
  },
  // The member of the request's token, or null for a guest.
  member(req) { try { return api.needLogin(req); } catch (e) { return null; } },
  // data/<area>.json, read once and kept in memory (changes stay until the server stops).
  data(area) {
    if (!cache[area]) cache[area] = JSON.parse(fs.readFileSync(path.join(DIR, 'data', `${area}.json`), 'utf8'));
    return cache[area];
  },
  // The 1-based page of a list.
  page(list, page, size = 10) {
    const p = Math.max(1, parseInt(page, 10) || 1);
    return list.slice((p - 1) * size, p * size);
  },
  // 'static/a.png' -> 'http://<host>/static/a.png'
  url(p) { return `http://${host}/${String(p).replace(/^\//, '')}`; },
  // Stores an uploaded file ({filename, data}) under uploads/ and gives its URL.
  saveUpload(file) {
    fs.mkdirSync(UPLOADS, { recursive: true });
    const ext = path.extname(file.filename || '').replace(/[^.\w]/g, '');
    const name = `${Date.now()}-${++uploadCount}${ext}`;
    fs.writeFileSync(path.join(UPLOADS, name), file.data);
    return api.url(`uploads/${name}`);
  },
};

// Core path: the members of data/members.json log in with mobile and password.
api.route('client/passport/login', (req) => {
  const { mobile, passwd } = req.body;
  const member = api.data('members').find((m) => mobile && m.mobile === String(mobile) && m.passwd === String(passwd));
  if (!member) throw api.fail('1', '账号或密码错误');
  return { token: member.token };
});

for (const f of fs.readdirSync(path.join(DIR, 'routes')).filter((f) => f.endsWith('.js')).sort()) {
  require(path.join(DIR, 'routes', f))(api);
}

// multipart/form-data: text parts go to body, file parts to files[name] = {filename, data}.
function parseMultipart(buf, boundary) {
  const body = {};
  const files = {};
  const sep = Buffer.from(`--${boundary}`);
  let pos = buf.indexOf(sep);
  while (pos !== -1) {
    const start = pos + sep.length + 2; // past the boundary's CRLF
    const next = buf.indexOf(sep, start);
    if (next === -1) break; // the closing "--boundary--"
    const part = buf.subarray(start, next - 2); // without the CRLF before the next boundary
    const headEnd = part.indexOf('\r\n\r\n');
    const head = part.subarray(0, headEnd).toString();
    const data = part.subarray(headEnd + 4);
    const name = (/\bname="([^"]*)"/.exec(head) || [])[1];
    const filename = /filename="([^"]*)"/.exec(head);
    if (filename) files[name] = { filename: filename[1], data };
    else if (name !== undefined) body[name] = data.toString();
    pos = next;
  }
  return { body, files };
}

function parseRequest(req, buf) {
  const type = req.headers['content-type'] || '';
  const boundary = /boundary=(?:"([^"]+)"|([^;]+))/.exec(type);
  if (type.startsWith('multipart/form-data') && boundary) return parseMultipart(buf, boundary[1] || boundary[2]);
  const text = buf.toString().trim();
  return { body: text ? JSON.parse(text) : {}, files: {} };
}

const TYPES = { '.png': 'image/png', '.jpg': 'image/jpeg', '.html': 'text/html; charset=utf-8',
  '.apk': 'application/vnd.android.package-archive', '.wav': 'audio/wav', '.json': 'application/json' };

function serveFile(res, dir, name) {
  const file = path.join(dir, path.basename(name));
  if (!fs.existsSync(file) || !fs.statSync(file).isFile()) {
    res.writeHead(404, { 'Content-Type': 'text/plain' }).end('not found');
    return;
  }
  res.writeHead(200, { 'Content-Type': TYPES[path.extname(file)] || 'application/octet-stream' });
  fs.createReadStream(file).pipe(res);
}

function answer(req, buf) {
  const p = decodeURIComponent(req.url.split('?')[0]).replace(/^\/+/, '');
  const handler = routes.get(p);
  if (!handler) return { error: '404', message: `没有这个接口: ${p}` };
  try {
    const { body, files } = parseRequest(req, buf);
    return { error: '0', message: '', data: handler({ path: p, body, files, headers: req.headers }) ?? {} };
  } catch (e) {
    if (e.answer) return e.answer;
    console.error(p, e);
    return { error: '500', message: e.message };
  }
}

http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    host = req.headers.host || `127.0.0.1:${PORT}`;
    const [, top, rest] = /^\/([^/]*)\/?(.*)$/.exec(req.url.split('?')[0]);
    if (req.method === 'GET' && (top === 'static' || top === 'uploads')) {
      serveFile(res, top === 'static' ? path.join(DIR, 'static') : UPLOADS, decodeURIComponent(rest));
      return;
    }
    const out = req.method === 'POST' ? answer(req, Buffer.concat(chunks)) : { error: '404', message: 'POST only' };
    console.log(req.method, req.url, out.error);
    res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' }).end(JSON.stringify(out));
  });
}).listen(PORT, '127.0.0.1', () => console.log(`api stand-in on http://127.0.0.1:${PORT}/ (${routes.size} paths)`));
