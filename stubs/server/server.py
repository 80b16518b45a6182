"""Stub backend: the small working replacement for the app's backend, which can't be had.
Serves the paths of census/endpoints.md from seed.json and the requests (http :80, https :443 on 127.0.0.1;
ports from argv or STUB_HTTP_PORT/STUB_HTTPS_PORT). State lives in memory; uploads go to tls/upload/.
Test-only hooks (the app calls none): GET /__test/code?phone=|email=|captcha=1, POST /__test/markPaid?outTradeNo=,
POST /__test/reset (back to the seed data)."""
import json, os, sys, ssl, zlib, struct, random, hashlib, threading, time, re, html, mimetypes
from datetime import datetime
from email.parser import BytesParser
from email.policy import HTTP
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlsplit, parse_qsl

HERE = os.path.dirname(os.path.abspath(__file__))
RUN = os.path.join(HERE, 'tls')
D = {}
def load():
    D.clear()
    D.update(json.load(open(os.path.join(HERE, 'seed.json'), encoding='utf-8')))
    for k in ('goods', 'orders', 'vipOrders', 'invoices', 'redeemed', 'follows'):
        D.setdefault(k, [])
load()
CODES, CAPS, LOCK, R = {}, {}, threading.RLock(), {}
DET = {d['id']: (d['name'], o['id']) for o in D['offices'] for d in o['officeDetails']}

def route(*names):
    def f(fn):
        for n in names: R[n] = fn
        return fn
    return f

def now(): return datetime.now().strftime('%Y-%m-%d %H:%M:%S')
def A(obj='', msg='', ok=True): return {'result': ok, 'msg': msg, 'obj': obj}
def no(msg): return A('', msg, False)
def B(data, msg='success', code=200): return {'code': code, 'msg': msg, 'data': data}
def md5(s): return hashlib.md5(s.encode()).hexdigest()
def nid(t): return str(max([int(x['id']) for x in D[t]] + [0]) + 1)
def one(t, i, k='id'): return next((x for x in D[t] if x.get(k) == str(i)), None) if i else None
def fl(b): return '0' if b else '1'
def kw(s, k): return not k or k in s
def newest(L, k='createTime'): return sorted(L, key=lambda x: (x[k], num(x.get('id'))), reverse=True)
def num(s, d=0.0):
    try: return float(s)
    except (TypeError, ValueError): return d
def fmt(x): return f'{x:g}'

def pg(L, p):
    n = max(int(num(p.get('pageNum'), 1)), 1)
    return L[(n - 1) * 10:n * 10]

def user(p, *ks):
    for k in ks:
        if p.get(k): return one('users', p[k])

def has(u, t, ty, f): return any(g['userId'] == u and g['targetId'] == t and g['type'] == ty and g['flag'] == f for g in D['goods']) if u else False
def follows(u, h): return any(f['userId'] == u and f['hitUserId'] == h for f in D['follows']) if u else False
def code_ok(key, code): return bool(key and code and CODES.get(key) == code)
def region(i): return next((r['name'] for r in D['regions'] if r['id'] == i), '')
def fins(i): return str(sum(f['hitUserId'] == i for f in D['follows']))
def recs_of(i): return [r for r in D['records'] if r['doctorId'] == i and r['isPass'] == '1']
def paid(u, flag, t): return any(o['userId'] == u and o['flag'] == flag and o['targetId'] == t and o['state'] == '1' for o in D['orders'])

def save(kind, f):
    name, data = f
    ext = re.sub(r'[^a-z0-9.]', '', os.path.splitext(name)[1].lower()) or '.png'
    rel = 'upload/%s/%d%03d%s' % (kind, time.time() * 1000, random.randint(0, 999), ext)
    os.makedirs(os.path.dirname(os.path.join(RUN, rel)), exist_ok=True)
    open(os.path.join(RUN, rel), 'wb').write(data)
    return rel

def png(w, h, px):
    raw = b''.join(b'\0' + bytes(c for x in range(w) for c in px(x, y)) for y in range(h))
    ch = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return b'\x89PNG\r\n\x1a\n' + ch(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + ch(b'IDAT', zlib.compress(raw)) + ch(b'IEND', b'')

FONT = [31599, 11415, 29671, 29647, 23497, 31183, 31215, 29257, 31727, 31695]  # 3x5 digits, rows top-down

def captcha(code):
    def px(x, y):
        i, cx, cy = (x - 8) // 22, (x - 8) % 22 // 5, (y - 8) // 5
        on = 0 <= i < 4 and cx < 3 and 0 <= cy < 5 and FONT[int(code[i])] >> (14 - cy * 3 - cx) & 1
        return (30, 60, 140) if on else (235, 240, 245) if (x * 7 + y * 13) % 17 else (180, 190, 200)
    return png(96, 40, px)

IMG = {}
def placeholder(path):
    kind = path.split('/')[1] if path.count('/') > 1 else path
    if kind not in IMG:
        c = zlib.crc32(kind.encode())
        rgb = (c & 127 | 96, c >> 8 & 127 | 96, c >> 16 & 127 | 96)
        IMG[kind] = png(160, 120, lambda x, y: rgb)
    return IMG[kind]

def page(title, body):
    return ('text/html; charset=utf-8', ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" '
            'content="width=device-width,initial-scale=1"><title>%s</title></head><body><h3>%s</h3>%s</body></html>'
            % (html.escape(title), html.escape(title), body)).encode())

# ---- 1. account & profile
@route('__test/code')
def t_code(p):
    if p.get('captcha'): return A(max(CAPS, key=CAPS.get) if CAPS else '')
    c = CODES.get(p.get('phone') or p.get('email') or '')
    return A(c) if c else no('没有验证码')

@route('__test/reset')
def t_reset(p):
    load()
    CODES.clear()
    return A('', '已重置')

@route('app/doctor/getCodenew.htm')
def get_code(p):
    ph, ic = p.get('phone', ''), p.get('imageCode')
    if not re.fullmatch(r'1\d{10}', ph): return no('请输入正确的手机号')
    if ic is not None and time.time() - CAPS.get(ic, 0) > 600: return no('图形验证码错误')
    CODES[ph] = '%06d' % random.randint(0, 999999)
    print('SMS code for', ph, '=', CODES[ph], flush=True)
    return A('', '验证码已发送')

@route('app/doctor/getMailCode.htm')
def mail_code(p):
    if '@' not in p.get('email', ''): return no('请输入正确的邮箱')
    CODES[p['email']] = '%06d' % random.randint(0, 999999)
    print('Mail code for', p['email'], '=', CODES[p['email']], flush=True)
    return A('', '验证码已发送')

@route('app/doctor/login.htm')
def login(p):
    u = one('users', p.get('phone'), 'phone')
    if not u: return no('该手机号未注册')
    ok = code_ok(u['phone'], p.get('sign')) if p.get('type') == '1' else p.get('password', '').lower() == u['password']
    if not ok: return no('验证码错误' if p.get('type') == '1' else '手机号或密码错误')
    return A({k: u[k] for k in ('id', 'name', 'phone', 'type', 'icon')}, '登录成功')

def new_user(p, ty):
    u = dict(id=nid('users'), phone=p['phone'], password=md5(md5(p['password'])), name=p.get('name', ''), sex=p.get('sex') or '0',
             type=ty, officeId=p.get('officeId', ''), office=p.get('office') or DET.get(p.get('officeId'), ('',))[0],
             professional=p.get('professional', ''), gongage=p.get('gongage', ''), hospitalName=p.get('hospitalName', ''),
             province=p.get('province', ''), city=p.get('city', ''), county=p.get('county', ''), illness=p.get('illness', ''),
             referral=p.get('referral', ''), email='', icon='upload/avatar/default.png', integral=0, isPass='1', createTime=now())
    D['users'].append(u)
    return u

@route('app/doctor/signIn.htm')
def sign_in(p, files):
    if not p.get('phone') or not p.get('password'): return no('请填写手机号和密码')
    if one('users', p['phone'], 'phone'): return no('该手机号已注册')
    if not code_ok(p['phone'], p.get('code')): return no('短信验证码错误')
    if not (files.get('zhengjianImg') or files.get('aptitude')): return no('请上传证件照片')
    u = new_user(p, '0')
    u['files'] = [save('aptitude', f) for k in ('zhengjianImg', 'gongpaiImg', 'aptitude') for f in files.get(k, [])]
    return A('', '注册成功')

@route('app/doctor/rePassword.htm')
def re_password(p):
    u = one('users', p.get('phone'), 'phone')
    if not u: return no('该手机号未注册')
    if not code_ok(u['phone'], p.get('code')): return no('短信验证码错误')
    if len(p.get('password', '')) < 6: return no('密码至少6位')
    u['password'] = md5(md5(p['password']))
    return A('', '密码修改成功，请重新登录')

@route('app/doctor/updatePhone.htm')
def update_phone(p):
    u, ph = user(p, 'userId'), p.get('phone', '')
    if not u: return no('用户不存在')
    if one('users', ph, 'phone'): return no('该手机号已被使用')
    if not (code_ok(u['phone'], p.get('oldcode')) and code_ok(ph, p.get('newcode'))): return no('验证码错误')
    u['phone'] = ph
    return A('', '手机号修改成功')

@route('app/doctor/xiaochu.htm')
def xiaochu(p):
    u = user(p, 'userId')
    if not u or not code_ok(u['phone'], p.get('code')): return no('验证码错误')
    D['users'].remove(u)
    return A('', '已取消入驻')

@route('app/doctor/updateMail.htm')
def update_mail(p):
    u = user(p, 'doctorId', 'userId')
    if not u or not code_ok(p.get('email'), p.get('code')): return no('验证码错误')
    u['email'] = p['email']
    return A('', '邮箱修改成功')

@route('app/doctor/getDoctor.htm')
def get_doctor(p):
    u = user(p, 'doctorId')
    if not u: return no('用户不存在')
    o = {k: u[k] for k in ('id', 'icon', 'name', 'sex', 'officeId', 'office', 'professional', 'gongage', 'hospitalName', 'province',
                           'city', 'county', 'referral', 'illness', 'type', 'integral', 'phone', 'email')}
    o.update(provinceName=region(u['province']), cityName=region(u['city']), countyName=region(u['county']), fins=fins(u['id']),
             recordNum=str(len(recs_of(u['id']))), ishit=fl(follows(p.get('userId'), u['id'])))
    return A(o)

@route('app/doctor/updateDoctor.htm')
def update_doctor(p):
    u = user(p, 'id', 'doctorId', 'userId')
    if not u: return no('用户不存在')
    for k in ('name', 'hospitalName', 'sex', 'office', 'officeId', 'illness', 'province', 'city', 'county', 'gongage'):
        if p.get(k): u[k] = p[k]
    return A('', '保存成功')

@route('app/doctor/updateOrgRef.htm')
def update_ref(p):
    u = user(p, 'doctorId')
    if not u: return no('用户不存在')
    u['referral'] = p.get('ref', '')
    return A('', '保存成功')

@route('app/doctor/updateHead.htm')
def update_head(p, files):
    u = user(p, 'doctorId', 'userId')
    if not u or not files.get('icon'): return no('上传失败')
    u['icon'] = save('avatar', files['icon'][0])
    return A('', '头像修改成功')

@route('app/doctor/createOrg.htm')
def create_org(p, files):
    u = user(p, 'doctorId')
    ph = u['phone'] if u else p.get('phone', '')
    if not u and (not ph or not p.get('password')): return no('请填写手机号和密码')
    if not u and one('users', ph, 'phone'): return no('该手机号已注册')
    if not code_ok(ph, p.get('code')): return no('短信验证码错误')
    if not p.get('hospitalName') or not p.get('name'): return no('请填写机构名称和法人')
    u = u or new_user(dict(p, phone=ph), '1')
    u.update(type='1', isPass='0', name=p['name'], hospitalName=p['hospitalName'], regNo=p.get('professional', ''),
             idcode=p.get('idcode', ''), referral=p.get('referral', ''))
    u['files'] = [save('org', f) for k in ('orgimg', 'zhengimg', 'fanimg') for f in files.get(k, [])]
    return A('', '提交成功，请等待审核')

def person(u, viewer):
    return dict(id=u['id'], name=u['name'], hospitalName=u['hospitalName'], icon=u['icon'], fins=fins(u['id']),
                resCount=str(len(recs_of(u['id']))), ishit=fl(follows(viewer, u['id'])), office=u['office'])

@route('app/doctor/orgList.htm')
def org_list(p):
    L = [u for u in D['users'] if u['type'] == '1' and u['isPass'] == '1']
    return A([person(u, p.get('doctorId')) for u in pg(L, p)])

@route('app/doctor/doctorList.htm')
def doctor_list(p):
    L = [u for u in D['users'] if u['type'] == '0' and (not p.get('officeId') or u['officeId'] == p['officeId'])]
    return A([person(u, p.get('doctorId')) for u in pg(L, p)])

@route('app/office/allOffice.htm')
def all_office(p): return A(D['offices'])

@route('app/china/getList.htm')
def china(p):
    pid = p.get('city') or p.get('province') or '0'
    return A([r for r in D['regions'] if r['pid'] == pid])

@route('app/common/helloDoctor2.htm')
def hello(p): return A(D['hello'])

# ---- 2. home, articles, coursewares
@route('app/common/runplay.htm')
def runplay(p): return A([{k: b[k] for k in ('id', 'icon', 'parallelismId', 'huodongCode')} for b in D['banners'] if b['type'] == p.get('type', '')])

def art(a, u=None):
    o = {k: a[k] for k in ('id', 'type', 'title', 'brief', 'text', 'icon', 'shareIcon', 'look', 'praise', 'meetTime', 'createTime')}
    o.update(texturl='page/article/%s.htm' % a['id'], isPraise=fl(has(u, a['id'], '0', '0')), isCollect=fl(has(u, a['id'], '1', '0')))
    return o

@route('app/common/indexRecommend.htm')
def recommend(p): return A([art(a) for a in pg(newest([a for a in D['articles'] if a.get('recommend')]), p)])

@route('app/article/meetList.htm', 'app/article/zhongyizhongyao.htm')
def meet_list(p):
    L = [a for a in D['articles'] if (not p.get('type') or a['type'] == p['type']) and kw(a['title'], p.get('title'))]
    if p.get('officeId'): L = [a for a in L if a['officeDetailId' if p.get('flag') == '1' else 'officeId'] == p['officeId']]
    t, n = p.get('time'), now()
    if p.get('type') == '0' and t in ('0', '1'): L = sorted([a for a in L if (a['meetTime'] >= n) == (t == '0')], key=lambda a: a['meetTime'], reverse=t == '1')
    else: L = newest(L)
    return A([art(a) for a in pg(L, p)])

@route('app/article/detail.htm')
def art_detail(p):
    a = one('articles', p.get('articleId'))
    if not a: return no('文章不存在')
    a['look'] = str(int(a['look']) + 1)
    o = art(a, p.get('userId'))
    o['praise'] = int(a['praise'])
    return A(o)

def cw(c, u=None):
    o = {k: c[k] for k in ('id', 'title', 'adjunctName', 'referral', 'brief', 'text', 'icon', 'shareIcon', 'url', 'point', 'look', 'praise', 'createTime')}
    o.update(texturl='page/courseware/%s.htm' % c['id'], isPraise=fl(has(u, c['id'], '0', '1')), isCollect=fl(has(u, c['id'], '1', '1')),
             ispay=fl(num(c['point']) <= 0 or {'userId': u, 'id': c['id']} in D['redeemed']), type='3')
    return o

@route('app/courseware/list.htm')
def cw_list(p):
    L = [c for c in D['coursewares'] if kw(c['title'], p.get('title'))]
    if p.get('officeId'): L = [c for c in L if c['officeDetailId' if p.get('flag') == '1' else 'officeId'] == p['officeId']]
    return A([cw(c, p.get('userId')) for c in pg(newest(L), p)])

@route('app/courseware/detail.htm')
def cw_detail(p):
    c = one('coursewares', p.get('coursewareId'))
    if not c: return no('课件不存在')
    c['look'] = str(int(c['look']) + 1)
    o = cw(c, p.get('userId'))
    o['praise'] = int(c['praise'])
    return A(o)

@route('app/courseware/payCours.htm')
def pay_cours(p):
    u, c = user(p, 'doctorId', 'userId'), one('coursewares', p.get('coursewareId'))
    if not u or not c: return no('请先登录' if not u else '课件不存在')
    if cw(c, u['id'])['ispay'] == '0': return A('', '兑换成功')
    if u['integral'] < num(c['point']): return no('积分不足')
    u['integral'] -= int(num(c['point']))
    D['redeemed'].append({'userId': u['id'], 'id': c['id']})
    return A('', '兑换成功')

GOOD = {'0': 'articles', '1': 'coursewares', '4': 'records', '3': 'comments'}

@route('app/good/good.htm')
def good(p):
    u, t, ty, f = p.get('userId'), p.get('articleId', ''), p.get('type', ''), p.get('flag', '')
    x = one(GOOD[f], t) if f in GOOD else None
    if not user(p, 'userId'): return no('请先登录')
    if not x or ty not in ('0', '1'): return no('参数错误')
    on, g = p.get('isGood') == '0', {'userId': u, 'targetId': t, 'type': ty, 'flag': f}
    if on != has(u, t, ty, f):
        D['goods'].append(dict(g, createTime=now())) if on else D['goods'].remove(next(y for y in D['goods'] if {k: y[k] for k in g} == g))
        if ty == '0': x['praise'] = str(max(int(x['praise']) + (1 if on else -1), 0))
    return A('', '操作成功')

# ---- 3. courses / video
def vid(v):
    o = {k: v[k] for k in ('id', 'name', 'doctorName', 'doctorReferral', 'vedioReferral', 'icon', 'shareIcon', 'money', 'look', 'createTime')}
    o['officeDetailName'] = DET.get(v['officeDetailId'], ('',))[0]
    return o

@route('app/vedio/list.htm')
def vid_list(p):
    L = [v for v in D['videos'] if kw(v['name'], p.get('title')) and (not p.get('officeId') or v['officeDetailId'] == p['officeId'])]
    return A([vid(v) for v in pg(newest(L), p)])

@route('app/vedio/detail.htm')
def vid_detail(p):
    v = one('videos', p.get('vedioId'))
    if not v: return no('课程不存在')
    v['look'] = str(int(v['look']) + 1)
    o = dict(vid(v), files=v['files'])
    return A(o, '1' if num(v['money']) > 0 and not paid(p.get('userId'), '0', v['id']) else '')

@route('app/vedio/relatedList.htm')
def related(p):
    return A([dict(vid(v), look=int(v['look']), money=num(v['money']), url=v['files'][0]['url']) for v in D['videos'] if v['doctorName'] == p.get('doctorName')])

def buy(p, flag):
    u = user(p, 'userId')
    x = one('videos' if flag == '0' else 'lives', p.get('vedioId'))
    if not u or not x: return no('请先登录' if not u else '课程不存在')
    if num(x['money']) <= 0 or paid(u['id'], flag, x['id']): return no('无需购买')
    if num(p.get('point')) > u['integral']: return no('积分不足')
    if p.get('type') not in ('0', '1'): return no('金币不足' if p.get('type') == '3' else '不支持的支付方式')
    o = dict(id=nid('orders'), userId=u['id'], flag=flag, targetId=x['id'], money=x['money'], point=p.get('point') or '0',
             payType=p['type'], state='0', isopen='0', createTime=now(), outTradeNo='T%d%03d' % (time.time() * 1000, random.randint(0, 999)))
    D['orders'].append(o)
    if p['type'] == '1': return A('alipay_stub_order&out_trade_no=' + o['outTradeNo'], '待支付')
    return A(dict(appid='wx_stub', partnerid='stub', prepayid=o['outTradeNo'], package='Sign=WXPay', noncestr=md5(o['outTradeNo'])[:16],
                  timestamp=str(int(time.time())), sign=md5(o['outTradeNo'] + 'stub')), '待支付')

@route('app/order/byVedio.htm')
def by_vedio(p): return buy(p, '0')

@route('app/live/livePay.htm')
def live_pay(p): return buy(p, '1')

@route('app/vedio/myPay.htm')
def my_pay(p):
    L = [(o, one('videos', o['targetId'])) for o in newest(D['orders']) if o['userId'] == p.get('userId') and o['flag'] == '0' and o['state'] == '1']
    return A([dict(vid(v), createTime=o['createTime']) for o, v in pg([x for x in L if x[1] and kw(x[1]['name'], p.get('name'))], p)])

# ---- 4. live
def live(l): return {k: l[k] for k in ('id', 'title', 'icon', 'shareIcon', 'startTime', 'type', 'money', 'referral')}

@route('app/live/LiveList.htm')
def live_list(p):
    L = [l for l in D['lives'] if not p.get('appName') or l['officeDetailId'] == p['appName']]
    return A([live(l) for l in pg(sorted(L, key=lambda l: l['startTime'], reverse=True), p)])

@route('app/live/getTuijianLive.htm')
def tuijian(p):
    l = next((l for l in D['lives'] if l.get('recommend')), None)
    return A(live(l)) if l else no('暂无推荐直播')

@route('app/live/liveDetailApp.htm')
def live_detail(p):
    l = one('lives', p.get('liveId'))
    if not l: return no('直播不存在')
    return A(dict(live(l), url='page/live/%s.htm?userId=%s' % (l['id'], p.get('userId', ''))))

# ---- 5. discussion
def rec(r, u=None):
    a = one('users', r['doctorId']) or {}
    o = {k: r[k] for k in ('id', 'title', 'text', 'doctorId', 'createTime', 'files', 'look', 'praise', 'type', 'isPass', 'shareIcon', 'officeId', 'officeDetailId')}
    o.update(doctorName=a.get('name', ''), icon=a.get('icon', ''), officeDetailName=DET.get(r['officeDetailId'], ('',))[0],
             isCollect=fl(has(u, r['id'], '1', '4')), isPraise=fl(has(u, r['id'], '0', '4')), isAnn=fl(follows(u, r['doctorId'])),
             oneCount=str(sum(c['recordId'] == r['id'] and not c['parentId'] for c in D['comments'])), brief=r['text'])
    o['isHit'] = o['isAnn']
    return o

@route('app/record/list.htm')
def rec_list(p):
    L = [r for r in D['records'] if r['isPass'] == '1' and (kw(r['title'], p.get('name')) or kw(r['text'], p.get('name')))]
    if p.get('officeId'): L = [r for r in L if r['officeDetailId' if p.get('flag') == '1' else 'officeId'] == p['officeId']]
    return A([rec(r, p.get('userId')) for r in pg(newest(L), p)])

@route('app/record/detail.htm')
def rec_detail(p):
    r = one('records', p.get('recordId'))
    if not r: return no('帖子不存在')
    r['look'] = str(int(r['look']) + 1)
    return A(rec(r, p.get('userId')))

@route('app/record/add.htm')
def rec_add(p, files):
    u, d = user(p, 'doctorId', 'userId'), p.get('officeDetailId', '')
    if not u: return no('请先登录')
    if d not in DET or not p.get('title'): return no('请选择科室并填写标题')
    if p.get('type') == '0' and not files.get('icons'): return no('病例请至少上传一张图片')
    fs = [save('record', f) for f in files.get('icons', [])]
    D['records'].append(dict(id=nid('records'), title=p['title'], text=p.get('text', ''), doctorId=u['id'], officeId=DET[d][1], officeDetailId=d,
                             type=p.get('type', '1'), isPass='1', look='0', praise='0', createTime=now(), files=[{'durl': f, 'url': f} for f in fs],
                             shareIcon=fs[0] if fs else u['icon']))
    return A('', '上传成功！等待审核...')

@route('app/record/commonList.htm')
def common_list(p):
    L = [r for r in D['records'] if r['doctorId'] == p.get('userId') and kw(r['title'], p.get('name'))]
    return A([rec(r, p.get('userId')) for r in pg(newest(L), p)])

@route('app/record/delRecord.htm')
def del_record(p):
    r = one('records', p.get('recordId'))
    if not r or r['doctorId'] != p.get('doctorId'): return no('无法删除')
    D['records'].remove(r)
    return A('', '删除成功')

def com(c, u):
    a = one('users', c['userId']) or {}
    h = one('users', c.get('hitUserId')) or {}
    return dict(id=c['id'], text=c['text'], createTime=c['createTime'], praise=c['praise'], userId=c['userId'], name=a.get('name', ''),
                icon=a.get('icon', ''), isPraise=fl(has(u, c['id'], '0', '3')), hitUserId=c.get('hitUserId', ''), hitName=h.get('name', ''),
                twoCount=str(sum(x['parentId'] == c['id'] for x in D['comments'])))

@route('app/discuss/oneLevelList.htm')
def one_level(p):
    L = [c for c in D['comments'] if c['recordId'] == p.get('recordId') and not c['parentId']]
    return A([com(c, p.get('userId')) for c in pg(newest(L), p)])

@route('app/discuss/twoLevelList.htm')
def two_level(p):
    L = [c for c in D['comments'] if c['parentId'] == p.get('discussId') and p.get('discussId')]
    return A([com(c, p.get('userId')) for c in pg(newest(L), p)])

@route('app/discuss/add.htm', 'app/discuss/reply.htm')
def discuss_add(p):
    u, r = user(p, 'userId'), one('records', p.get('recordId'))
    par = p.get('parentId', '')
    if not u or not r or not p.get('text') or (par and not one('comments', par)): return no('请先登录' if not u else '评论失败')
    D['comments'].append(dict(id=nid('comments'), recordId=r['id'], parentId=par, userId=u['id'], hitUserId=p.get('hitUserId', ''),
                              text=p['text'], createTime=now(), praise='0'))
    return A('', '回复成功' if par else '评论成功')

# ---- 6. attention & collection
@route('app/attention/add.htm')
def att_add(p):
    u, h = user(p, 'userId'), user(p, 'hitUserId')
    if not u or not h: return no('请先登录' if not u else '用户不存在')
    if u is h: return no('不能关注自己')
    on, f = p.get('type') == '0', {'userId': u['id'], 'hitUserId': h['id']}
    if on and f not in D['follows']: D['follows'].append(f)
    if not on and f in D['follows']: D['follows'].remove(f)
    return A('', '关注成功' if on else '已取消关注')

@route('app/common/attentionMan.htm')
def att_man(p):
    L = [(i, one('users', f['hitUserId'])) for i, f in enumerate(D['follows'], 1) if f['userId'] == p.get('userId')]
    return A([dict(id=str(i), userId=u['id'], name=u['name'], icon=u['icon']) for i, u in pg([x for x in L if x[1]], p)])

@route('app/common/attention.htm')
def attention(p):
    u, d = p.get('userId'), p.get('doctorId')
    L = [r for r in D['records'] if r['isPass'] == '1' and (r['doctorId'] == d if d else not u or follows(u, r['doctorId']))]
    return A([rec(r, u) for r in pg(newest(L), p)])

@route('app/common/myCollect.htm')
def my_collect(p):
    u, ty = p.get('userId'), p.get('type') or '0'
    f, t = {'0': ('0', 'articles'), '1': ('1', 'coursewares'), '2': ('4', 'records')}.get(ty, ('0', 'articles'))
    out = []
    for g in newest([g for g in D['goods'] if g['userId'] == u and g['type'] == '1' and g['flag'] == f]):
        x = one(t, g['targetId'])
        if x and kw(x['title'], p.get('name')):
            o = (art, cw, rec)[int(ty) if ty in '012' else 0](x, u)
            if ty == '2': o['icon'] = x['files'][0]['durl'] if x['files'] else ''
            out.append(dict(o, createTime=g['createTime']))
    return A(pg(out, p))

# ---- 7. patient orders, chat, evaluations
def patient(i): return one('patients', i) or {'name': '', 'icon': ''}

@route('app/doctor/myPatientOrderList.htm')
def po_list(p):
    st = {'0': '12', '1': '3', '2': '45'}.get(p.get('state'), '12345')
    y, m = p.get('year', ''), p.get('month', '')
    L = [o for o in D['patientOrders'] if o['doctorId'] == p.get('doctorId') and o['state'] in st and (not y or o['payTime'][:4] == y)
         and (not m or int(num(m)) == int(o['payTime'][5:7]))]
    return A(pg(newest(L, 'payTime'), p), fmt(sum(num(o['realityMoney']) for o in L)))

@route('app/doctor/myPatientOrderDetail.htm')
def po_detail(p):
    o = one('patientOrders', p.get('patientOrderId'))
    return A(o) if o else no('订单不存在')

@route('app/patientOrder/accomplishPatientOrder.htm')
def po_done(p):
    o = one('patientOrders', p.get('patientOrderId'))
    if not o or o['doctorId'] != p.get('doctorId') or o['state'] != '2': return no('订单状态不允许此操作')
    o.update(state='3', accomplishTime=now())
    return A('', '订单已完成')

def chat_row(c, d):
    pt, doc = patient(c['patientId']), one('users', d) or {}
    return dict(c, patientName=pt['name'], patientIcon=pt['icon'], doctorName=doc.get('name', ''), doctorIcon=doc.get('icon', ''))

@route('app/chat/patientOrderChatList.htm')
def po_chat_list(p):
    L = [c for c in D['orderChats'] if c['patientOrderId'] == p.get('patientOrderId')]
    return A([chat_row(c, p.get('doctorId')) for c in pg(sorted(L, key=lambda c: c['createTime']), p)])

@route('app/chat/patientOrderChat.htm')
def po_chat(p):
    o = one('patientOrders', p.get('patientOrderId'))
    if not o or o['doctorId'] != p.get('doctorId') or not p.get('text'): return no('回复失败')
    if o['state'] != '2': return no('订单当前不可回复')
    D['orderChats'].append(dict(id=nid('orderChats'), patientOrderId=o['id'], patientId=o['patientId'], doctorId=o['doctorId'], type='1',
                                text=p['text'], createTime=now()))
    return A('', '回复成功')

@route('app/chat/chatdoc.htm')
def chat_doc(p):
    d, out = p.get('doctorId'), {}
    for c in sorted([c for c in D['chats'] if c['doctorId'] == d], key=lambda c: c['createTime']): out[c['patientId']] = c
    rows = [dict(chat_row(c, d), nolook=str(sum(x['doctorId'] == d and x['patientId'] == i and x['type'] == '0' and x['isLook'] == '1' for x in D['chats'])))
            for i, c in out.items()]
    return A(pg(newest(rows), p))

@route('app/chat/docPatChat.htm')
def doc_pat(p):
    d, i = p.get('doctorId'), p.get('patientId')
    L = [c for c in D['chats'] if c['doctorId'] == d and c['patientId'] == i]
    for c in L:
        if c['type'] == '0': c['isLook'] = '0'
    return A([chat_row(c, d) for c in pg(newest(L), p)])

@route('app/chat/sendchat.htm')
def send_chat(p, files={}):
    d, i = user(p, 'doctorId'), p.get('patientId', '')
    img = save('chat', files['picture'][0]) if files.get('picture') else ''
    if not d or not one('patients', i) or not (img or p.get('text')): return no('发送失败')
    D['chats'].append(dict(id=nid('chats'), doctorId=d['id'], patientId=i, type='1', text=p.get('text', ''), img=img, imgSuo=img, isLook='0', createTime=now()))
    return A('', '发送成功')

@route('app/evaluate/doceva.htm')
def doceva(p): return A(pg(newest([e for e in D['evaluations'] if e['doctorId'] == p.get('userId')]), p))

# ---- 8. messages
@route('app/message/myMessage.htm')
def my_msg(p): return A(pg(newest([m for m in D['messages'] if m['userId'] == p.get('userId')]), p))

@route('app/message/updateMessage.htm')
def upd_msg(p, rm=False):
    m = one('messages', p.get('messageId'))
    if not m: return no('消息不存在')
    D['messages'].remove(m) if rm else m.update(isLook='0')
    return A('', '删除成功' if rm else '已读')

R['app/message/rmMessage.htm'] = lambda p: upd_msg(p, True)

# ---- 9. orders, invoice, VIP
@route('app/order/myOrderList.htm')
def my_orders(p):
    out = []
    for o in newest([o for o in D['orders'] if o['userId'] == p.get('doctorId') and o['state'] == '1']):
        x = one('videos' if o['flag'] == '0' else 'lives', o['targetId']) or {}
        out.append(dict(id=o['id'], realityMoney=o['money'], vedioName=x.get('name') or x.get('title', ''), vedioMoney=x.get('money', ''),
                        vedioId=o['targetId'], isopen=o['isopen'], vedioIcon=x.get('icon', ''), liveIcon=x.get('icon', ''), point=o['point'],
                        flag=o['flag'], createTime=o['createTime']))
    return A(pg(out, p))

@route('app/invoice/add.htm')
def invoice(p):
    ids = [i for i in p.get('orderIds', '').split(',') if i]
    os_ = [o for o in D['orders'] if o['id'] in ids and o['userId'] == p.get('userId') and o['state'] == '1' and o['isopen'] == '0']
    if not os_ or len(os_) != len(ids): return no('请选择可开票的订单')
    if '@' not in p.get('mail', '') or not p.get('title') or (p.get('type') == '1' and not p.get('duty')): return no('请完整填写发票信息')
    for o in os_: o['isopen'] = '1'
    D['invoices'].append(dict({k: p.get(k, '') for k in ('userId', 'userType', 'orderIds', 'mail', 'type', 'title', 'duty', 'flag')}, createTime=now()))
    return A('', '申请成功')

def vip_exp(u): return u.get('vipExpire', 0) if u else 0

@route('app/dtVip/toMyVipList.do')
def vip_list(p):
    u, v = user(p, 'userId'), D['vip']
    return B(dict(expireTime=vip_exp(u), logo=v['logo'], officeName=v['officeName'], userId=p.get('userId', ''),
                  userName=u['name'] if u else '', ruleList=v['rules']))

@route('app/dtVip/selectVipCount.do')
def vip_count(p): return B(1 if vip_exp(user(p, 'userId')) > time.time() * 1000 else 0)

def vip_order(p):
    u, r = user(p, 'userId'), next((r for r in D['vip']['rules'] if r['ruleId'] == p.get('rechargeNormId')), None)
    if not u or not r: return None
    o = dict(out_trade_no='V%d%03d' % (time.time() * 1000, random.randint(0, 999)), userId=u['id'], ruleId=r['ruleId'], state='0', createTime=now())
    D['vipOrders'].append(o)
    return o['out_trade_no']

@route('app/alipay/signprams.do')
def ali_sign(p):
    n = vip_order(p)
    return B({'result': 'alipay_stub_order&out_trade_no=' + n, 'out_trade_no': n}) if n else B(None, '参数错误', 500)

@route('app/wxPay/getWXPay.do')
def wx_pay(p):
    n = vip_order(p)
    return B({'result': dict(appid='wx_stub', partnerid='stub', prepayid=n, noncestr=md5(n)[:16], timestamp=str(int(time.time())),
                             sign=md5(n + 'stub')), 'out_trade_no': n}) if n else B(None, '参数错误', 500)

@route('app/wxPay/orderQuery.do')
def order_query(p, ali=False):
    o = one('vipOrders', p.get('outTradeNo'), 'out_trade_no') or one('orders', p.get('outTradeNo'), 'outTradeNo')
    ok = bool(o) and o['state'] == '1'
    return B(('2' if ok else '1') if ali else ('SUCCESS' if ok else 'NOTPAY'))

R['app/alipay/orderQuery.do'] = lambda p: order_query(p, True)

@route('__test/markPaid')
def mark_paid(p):
    o = one('vipOrders', p.get('outTradeNo'), 'out_trade_no') or one('orders', p.get('outTradeNo'), 'outTradeNo') or one('orders', p.get('orderId'))
    if not o: return no('订单不存在')
    if o['state'] != '1' and 'ruleId' in o:
        u, r = one('users', o['userId']), next(r for r in D['vip']['rules'] if r['ruleId'] == o['ruleId'])
        if u: u['vipExpire'] = int(max(vip_exp(u), time.time() * 1000) + r['duration'] * 30 * 86400000)
    o['state'] = '1'
    return A('', '已标记为已支付')

# ---- 10. activities, pages, share links
@route('app/huodong/list.htm')
def hd_list(p): return A([{k: h[k] for k in ('id', 'icon', 'code', 'name')} for h in pg(D['huodong'], p)])

@route('app/huodong/toDetail.htm')
def hd_detail(p):
    h = one('huodong', p.get('code'), 'code')
    return A({k: h[k] for k in ('id', 'code', 'name', 'icon', 'shareIcon', 'detail')}) if h else no('活动不存在')

E = html.escape

@route('app/huodong/detail.htm')
def hd_page(p):
    h, u = one('huodong', p.get('code'), 'code'), user(p, 'userId')
    if not h: return page('活动不存在', '')
    who = '<p>%s，欢迎参与本次活动。</p>' % E(u['name']) if u else '<button onclick="test.hello()">登录后参与</button>'
    return page(h['name'], '<img src="/%s" width="100%%"><p>%s</p>%s' % (E(h['icon']), E(h['detail']), who))

@route('app/huodong/download.htm')
def hd_download(p): return page('下载医生端', '<p>请在应用市场搜索下载医生端，参与平台活动。</p>')

@route('app/common/guanyu.htm')
def static_page(p, k='guanyu'): return page('关于我们' if k == 'guanyu' else '积分规则', D['pages'][k])

R['app/common/jifen.htm'] = lambda p: static_page(p, 'jifen')

def share(t, title, body):
    def f(p):
        x = one(t, p.get('id'))
        img = '<img src="/%s" width="100%%">' % E(x['icon']) if x and x.get('icon') else ''
        return page(x[title], img + body(x)) if x else page('内容不存在', '')
    return f

R['app/common/ardet.do'] = R['page/article'] = share('articles', 'title', lambda a: a['text'])
R['app/courseware/fenxiang.do'] = R['page/courseware'] = share('coursewares', 'title', lambda c: c['text'] + '<p>%s</p>' % E(c['referral']))
R['app/common/resdet.do'] = share('records', 'title', lambda r: '<p>%s</p>' % E(r['text']) + ''.join('<img src="/%s" width="100%%">' % E(f['url']) for f in r['files']))
R['app/vedio/fenxiang.do'] = share('videos', 'name', lambda v: '<p>%s</p><p>%s</p>' % (E(v['doctorName']), E(v['vedioReferral'])))
R['app/live/liveDetailFenxiang.do'] = share('lives', 'title', lambda l: '<p>开播时间：%s</p><p>%s</p>' % (E(l['startTime']), E(l['referral'])))

def live_page(p):
    l, u = one('lives', p.get('id')), p.get('userId', '')
    if not l: return page('直播不存在', '')
    if not user(p, 'userId') and l['type'] != '0': act = '<button onclick="test.login()">登录后观看</button>'
    elif num(l['money']) > 0 and not paid(u, '1', l['id']): act = '<button onclick="test.pay(%s,%s,%s)">购买观看 ¥%s</button>' % (E(json.dumps(l['title'], ensure_ascii=False)), E(json.dumps(l['money'])), E(json.dumps(l['id'])), E(l['money']))
    else: act = ('<p id="s">直播将于 %s 开始</p><button onclick="test.hello();s.innerText=\'全屏观看中\'">全屏</button>'
               '<button onclick="test.hello2()">竖屏</button><script>function exit(){s.innerText=\'已退出全屏\'}</script>' % E(l['startTime']))
    return page(l['title'], '<img src="/%s" width="100%%"><p>%s</p>%s' % (E(l['icon']), E(l['referral']), act))

# ---- HTTP
def dispatch(path, p, files):
    m = re.fullmatch(r'app/doctor/authImage/\d+\.htm', path)
    if m:
        code = '%04d' % random.randint(0, 9999)
        CAPS[code] = time.time()
        return 'image/png', captcha(code)
    m = re.fullmatch(r'page/(article|courseware|live)/(\d+)\.htm', path)
    if m:
        p['id'] = m.group(2)
        return live_page(p) if m.group(1) == 'live' else R['page/' + m.group(1)](p)
    fn = R.get(path)
    if fn: return fn(p, files) if fn.__code__.co_argcount == 2 and fn.__code__.co_varnames[1] == 'files' else fn(p)
    fp = os.path.normpath(os.path.join(RUN, path))
    if path.startswith('upload/') and fp.startswith(RUN + os.sep) and os.path.isfile(fp): return mimetypes.guess_type(fp)[0] or 'application/octet-stream', open(fp, 'rb').read()
    if re.search(r'\.(png|jpe?g|gif|webp)$', path, re.I): return 'image/png', placeholder(path)

class H(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def do_GET(self):
        u = urlsplit(self.path)
        p, files = dict(parse_qsl(u.query, keep_blank_values=True)), {}
        if self.headers.get('Transfer-Encoding', '').lower() == 'chunked':
            body = b''
            while (n := int(self.rfile.readline().split(b';')[0], 16)):
                body += self.rfile.read(n)
                self.rfile.readline()
            self.rfile.readline()
        else: body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        ct = self.headers.get('Content-Type', '')
        if 'multipart/form-data' in ct:
            for part in BytesParser(policy=HTTP).parsebytes(b'Content-Type: ' + ct.encode() + b'\r\n\r\n' + body).iter_parts():
                name, data = part.get_param('name', header='content-disposition'), part.get_payload(decode=True) or b''
                if part.get_filename():
                    files.setdefault(name, []).append((part.get_filename(), data))
                else: p[name] = data.decode('utf-8', 'replace')
        elif body and 'json' not in ct:
            p.update(parse_qsl(body.decode('utf-8', 'replace'), keep_blank_values=True))
        try:
            with LOCK:
                r = dispatch(u.path.lstrip('/'), p, files)
        except Exception as e:
            print('ERROR', self.path, repr(e), flush=True)
            r = no('服务器错误')
        if r is None:
            self.send_response(404)
            ctype, data = 'application/json;charset=UTF-8', json.dumps(no('接口不存在'), ensure_ascii=False).encode()
        else:
            self.send_response(200)
            ctype, data = r if isinstance(r, tuple) else ('application/json;charset=UTF-8', json.dumps(r, ensure_ascii=False).encode())
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_POST = do_GET

    def parse_request(self):
        self.raw_requestline = re.sub(rb'[\x80-\xff]', lambda m: b'%%%02X' % m.group()[0], self.raw_requestline)
        return super().parse_request()

    def log_message(self, f, *a): print('%s %s' % (self.headers.get('Host', '-') if hasattr(self, 'headers') else '-', f % a), flush=True)

class TLS(ThreadingHTTPServer):
    daemon_threads = True

    def finish_request(self, request, addr):
        s = self.ctx.wrap_socket(request, server_side=True)
        try:
            super().finish_request(s, addr)
        finally:
            s.close()

    def handle_error(self, request, addr): print('TLS error from', addr, repr(sys.exc_info()[1]), flush=True)

def main():
    a = sys.argv[1:]
    hp, sp = int(a[0] if a else os.environ.get('STUB_HTTP_PORT', 80)), int(a[1] if len(a) > 1 else os.environ.get('STUB_HTTPS_PORT', 443))
    host = os.environ.get('STUB_HOST', '127.0.0.1')
    http = ThreadingHTTPServer((host, hp), H)
    http.daemon_threads = True
    cert, key = os.path.join(RUN, 'cert.pem'), os.path.join(RUN, 'key.pem')
    if os.path.exists(cert):
        s = TLS((host, sp), H)
        s.ctx = ssl.create_default_context(ssl.Purpose.CLIENT_AUTH)
        s.ctx.load_cert_chain(cert, key)
        threading.Thread(target=s.serve_forever, daemon=True).start()
        print('https on', host, sp, flush=True)
    print('http on', host, hp, flush=True)
    http.serve_forever()

if __name__ == '__main__':
    main()
