#!/usr/bin/env python3
"""Stand-in for the device communication service: the separate server that talks to the
access-control panels for the web application. It plays that service and the simulated panels of
stubs/panels.json. Standard library only; start with `python3 stubs/device_service.py`.

Served (JSON bodies; default address: the setting device.service.url):
  POST cmd/add {"sn","module","cmds":[..],"immediately",..} -> {"id": n} (-1: no such panel)
  POST cmd/delDevInfo {"sns":[..]} -> {"deleted": n}      POST cmd/delCommon {"sn"} -> {"deleted": n}
  GET  pull/?type=searchDev | searchDevEx&paramItems=a,b | search485Dev&serialPortNo&addrRange=a-b&baudRate
       | setDoor4ToDoor2&<conn>&Door4ToDoor2=v | getDevInfo&<conn> | addDevToPull&SN&<conn>
       | modifyIPAddress&options=MAC=..,ComPwd=..,k=v | getCmdResult&cmdId=1,2[&timeout=<s>]
       (<conn>: CommType&CommPwd&IPAddress&IpPort, or CommType&CommPwd&ComAddress&ComPort&Baudrate)
  POST adms/enableOrDisableDev {"<sn>": true|false} -> {"retValue": all known}
  POST sim/event {"sn","doorNo","pin"|"cardNo","eventNo","verifyType","inOutState"}
  POST sim/enroll {"sn","pin","template"}   POST sim/connect {"sn"}   GET sim/state[?sn=..]
  POST sim/app {"app": "<base url>"} -> {"app": old}: where the posts to the web application go
Each panel runs its command queue in order; a batch's result is its first negative command result,
else its last one: 0 done, rows for DATA QUERY / DATA COUNT / ACCOUNT, -1 refused, -2 not
understood, -3 bad parameter. NETWORK TEST answers 0 when the panel has the target connection mode
(panels.json "netModes"; for Wi-Fi, the network and key set before it by SET OPTIONS
TempWirelessSSID/TempWirelessKey must be among its "wifi" networks), else -1. Posts to <app>api/acc/
setDevInfo, setDevOpt, setTableData, setVerify, setWgTestData, setBioData and setRTLog
({"<sn>": "<rtlog lines>"}); writes DEV_RTMONITOR_STATE_<sn>
and ACCOUNT_DATA_<MODULE>_<sn>_<id> to the shared Redis.
"""
import argparse
import base64
import gzip
import hashlib
import json
import os
import socket
import sys
import threading
import time
import urllib.parse
import urllib.request
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
SETTINGS = os.path.join(HERE, '..', 'src', 'main', 'resources', 'system.properties')
LOCK = threading.RLock()
RESULT_COND = threading.Condition(LOCK)
PANELS, RESULTS, FAILING, CFG = {}, {}, set(), {'next_id': 0}

# Key fields per table (lower-case name): DATA UPDATE merges a row into the row with the same values
# in the key fields the row carries; tables not listed (or rows without key fields) match whole rows.
KEYS = {'user': ['Pin'], 'extuser': ['Pin'], 'superauthorize': ['Pin'], 'userpic': ['Pin'],
        'userauthorize': ['Pin', 'AuthorizeTimezoneId', 'DevID'], 'usercard': ['Pin', 'CardNo'],
        'mulcarduser': ['Pin', 'CardNo'], 'losscard': ['CardNo'], 'templatev10': ['Pin', 'FingerID'],
        'fvtemplate': ['Pin', 'FingerID'], 'biophoto': ['Pin', 'Type'], 'biodata': ['Pin', 'Type', 'No', 'Index'],
        'firstcard': ['DoorID', 'TimezoneID', 'Pin'], 'multimcard': ['Index', 'DoorID'], 'inoutfun': ['Index'],
        'timezone': ['TimezoneId'], 'holiday': ['Holiday'], 'doorparameters': ['ID', 'Name', 'DevID'],
        'devparameters': ['ID', 'Name'], 'readerparameters': ['ID', 'Name', 'DevID'], 'devproperty': ['ID'],
        'doorproperty': ['ID', 'DevID'], 'readerproperty': ['ID', 'DevID'], 'auxin': ['ID', 'DevID'],
        'auxout': ['ID', 'DevID'], 'readerwgformat': ['ReaderID', 'DoorID', 'InOut', 'DevID'],
        'outrelaysetting': ['Num', 'DevID'], 'inputiosetting': ['Number', 'DevID'], 'wgformat': ['ID'],
        'defaultwgformat': ['ID', 'CardBit'], 'deviceauthorize': ['SN'], 'transaction': ['Index']}
# Events the panel raises for CONTROL DEVICE: (door|aux, opened) -> event number; cancelled alarm.
CONTROL_EVENTS = {('door', True): 8, ('door', False): 9, ('aux', True): 12, ('aux', False): 13}
CANCEL_ALARM_EVENT, VERIFY_OTHERS, NO_READER = 7, 200, 2


def log(msg):
    print(time.strftime('%H:%M:%S'), msg, file=sys.stderr, flush=True)


def read_settings(path):
    props = {}
    if os.path.exists(path):
        with open(path, encoding='utf-8') as f:
            for line in f:
                if '=' in line and not line.lstrip().startswith('#'):
                    k, v = line.split('=', 1)
                    props[k.strip()] = v.strip()
    return props


def dev_time(t):
    """Panel clock value: seconds in a calendar of 31-day months from 2000-01-01."""
    lt = time.localtime(t)
    return ((((lt.tm_year - 2000) * 12 + lt.tm_mon - 1) * 31 + lt.tm_mday - 1) * 24 + lt.tm_hour) * 3600 \
        + lt.tm_min * 60 + lt.tm_sec


def fields(row):
    return {k: v for k, v in row.items() if not k.startswith('_')}


def matches(row, cond):
    return all(row.get(k) == v for k, v in cond.items())


def parse_pairs(text, sep):
    """'k=v<sep>k=v' -> dict; a part without '=' raises ValueError."""
    out = {}
    for part in text.split(sep):
        if part.strip():
            if '=' not in part:
                raise ValueError('no "=" in %r' % part)
            k, v = part.split('=', 1)
            out[k.strip()] = v.rstrip('\r\n')
    return out


class Redis:
    """Just enough of the Redis protocol for the one-line replies of SET, RPUSH, AUTH and SELECT."""

    def __init__(self, host, port, password, db):
        self.addr, self.login = (host, int(port)), [('AUTH', password)] if password else []
        self.login += [('SELECT', db)] if db not in (None, '', '0') else []
        self.sock, self.lock, self.down = None, threading.Lock(), False

    def call(self, *args):
        with self.lock:
            try:
                if self.sock is None:
                    self.sock = socket.create_connection(self.addr, timeout=5)
                    self.rf = self.sock.makefile('rb')
                    for cmd in self.login:
                        self._send(*cmd)
                reply, self.down = self._send(*args), False
                return reply
            except OSError as e:
                if not self.down:
                    log('redis %s:%s unusable: %s' % (self.addr + (e,)))
                self.down, self.sock = True, None

    def _send(self, *args):
        parts = [str(a).encode() for a in args]
        self.sock.sendall(b'*%d\r\n' % len(parts) + b''.join(b'$%d\r\n%s\r\n' % (len(a), a) for a in parts))
        line = self.rf.readline().rstrip(b'\r\n').decode()
        if not line or line[0] == '-':
            raise OSError(line or 'connection closed')
        return line[1:]


def post(path, body):
    """POSTs JSON to <app>api/acc/<path>; the JSON reply, or None when it failed."""
    url = CFG['app'] + 'api/acc/' + path
    req = urllib.request.Request(url, json.dumps(body).encode(), {'Content-Type': 'application/json'})
    try:
        with urllib.request.urlopen(req, timeout=60) as r:
            text = r.read().decode('utf-8', 'replace')
    except Exception as e:
        if url not in FAILING:   # logged once until the path answers again
            log('post %s failed: %s' % (url, e))
        FAILING.add(url)
        return None
    FAILING.discard(url)
    try:
        return json.loads(text)
    except ValueError:
        return {'reply': text}


class Panel:
    def __init__(self, d):
        self.sn, self.comm, self.doors = d['sn'], int(d['commType']), int(d['doors'])
        self.ip_port, self.baud = int(d.get('ipPort', 4370)), str(d.get('baudrate', ''))
        self.com_port, self.com_addr = str(d.get('comPort', '')), str(d.get('comAddress', ''))
        self.opts = {'~SerialNumber': self.sn, 'IPAddress': d['ip'], 'MAC': d['mac'], 'NetMask': d['netmask'],
                     'GATEIPAddress': d['gateway'], 'MachineType': str(d['machineType']), 'LockCount': str(self.doors),
                     'ReaderCount': str(d['readers']), 'AuxInCount': str(d['auxIn']), 'AuxOutCount': str(d['auxOut']),
                     '~DeviceName': d['name'], 'FirmVer': d['firmware'], 'ComPwd': d.get('commPwd', '')}
        self.opts.update({k: str(v) for k, v in d.get('options', {}).items()})
        self.tables, self.outputs, self.alarm, self.queue, self.log = {}, {}, set(), [], []
        self.added, self.enabled, self.next_index, self.enroll = False, True, 1, {}
        # connection modes it can switch to (0 wired, 1 4G, 2 Wi-Fi) and the Wi-Fi networks it sees (SSID: key)
        self.net_modes, self.wifi = [str(m) for m in d.get('netModes', [0])], d.get('wifi', {})
        self.cond = threading.Condition(LOCK)

    def count(self, name):
        return int(self.opts.get(name) or 0)

    def table(self, name, create=True):
        same = [t for t in self.tables if t.lower() == name.lower()]
        return self.tables[same[0]] if same else self.tables.setdefault(name, []) if create else []

    def state(self):
        now, n, aux = time.time(), self.count('LockCount'), self.count('AuxOutCount')

        def flags(test, count):
            return ','.join('1' if test(i) else '0' for i in range(1, count + 1))
        return {'sn': self.sn, 'connect': 1 if self.enabled else 2, 'time': time.strftime('%Y-%m-%d %H:%M:%S'),
                'relay': flags(lambda i: self.outputs.get(('door', i), 0) > now, n),
                'normalOpen': flags(lambda i: self.outputs.get(('door', i)) == float('inf'), n),
                'door': flags(lambda i: False, n), 'alarm': flags(lambda i: i in self.alarm, n),
                'auxin': flags(lambda i: False, self.count('AuxInCount')),
                'auxout': flags(lambda i: self.outputs.get(('aux', i), 0) > now, aux)}

    def set_options(self, opts):
        """Stores options; Reboot=1 restarts the panel after that."""
        reboot = opts.pop('Reboot', '0') == '1'
        self.opts.update(opts)
        if reboot:
            self.reboot()

    def reboot(self):
        """Options that act on restart: a 4-door panel with Door4ToDoor2=1 works as 2 doors."""
        if self.doors == 4:
            self.opts['LockCount'] = '2' if self.opts.get('Door4ToDoor2') == '1' else '4'
        self.outputs, self.alarm = {}, set()


def write_state(p):
    with LOCK:
        state = json.dumps(p.state())
    CFG['redis'].call('SET', 'DEV_RTMONITOR_STATE_' + p.sn, state, 'EX', max(60, 4 * CFG['interval']))


def connect(p):
    """A panel (re)connecting: live state to Redis; a push panel reports its info (setDevInfo); the
    options go to setDevOpt, which succeeds only for a device the web application holds."""
    write_state(p)
    if p.comm == 3:
        r = post('setDevInfo', dict(p.opts, SN=p.sn, CommType=p.comm, IpPort=p.ip_port))
        p.added = p.added or bool(r and r.get('retValue') == 'success')
    r = post('setDevOpt', dict(p.opts, SN=p.sn))
    if r and r.get('retValue') == 'success':
        if not p.added:
            log('%s is held by the web application' % p.sn)
        p.added = True
    return bool(r and r.get('retValue') == 'success')


# ---- commands ------------------------------------------------------------------------------

def table_text(p, table, rows, push=False):
    """Rows as the panel uploads them: push panels (and every panel's ACCOUNT package, push=True)
    'table k=v\\tk=v' lines (lower-case keys), pull panels a header line of field names followed by
    comma-separated values."""
    if p.comm == 3 or push:   # a push panel's user rows lead with the panel's record number (uid)
        uid = lambda i: 'uid=%d\t' % (i + 1) if table.lower() == 'user' else ''
        return ''.join('%s %s%s\r\n' % (table, uid(i), '\t'.join('%s=%s' % (k.lower(), v) for k, v in fields(r).items()))
                       for i, r in enumerate(rows))
    heads = []
    for r in rows:
        heads += [k for k in fields(r) if k not in heads]
    body = ''.join(','.join(r.get(h, '') for h in heads) + '\r\n' for r in rows)
    return ','.join(heads) + '\r\n' + body if rows else ''


def data_post(p, batch, table, kind, count, data, idx=1, packs=1):
    body = {'sn': p.sn, 'table': table, 'type': kind, 'cmdId': batch['id'], 'commType': p.comm,
            'count': count, 'packCnt': packs, 'packIdx': idx, 'data': data}
    return lambda: post('setTableData', body)


def add_event(p, addr, event, verified=VERIFY_OTHERS, pin='0', card='0', inout=NO_READER):
    """Stores an event in the panel's transaction table; returns it and the action posting it as rtlog."""
    t = time.time()
    row = {'Cardno': card or '0', 'Pin': pin or '0', 'Verified': str(verified), 'DoorID': str(addr),
           'EventType': str(event), 'InOutState': str(inout), 'Time_second': str(dev_time(t)),
           'Index': str(p.next_index), '_new': True}
    p.next_index += 1
    p.table('transaction').append(row)
    line = 'time=%s\tpin=%s\tcardno=%s\teventaddr=%s\tevent=%s\tinoutstatus=%s\tverifytype=%s\tindex=%s\r\n' % (
        time.strftime('%Y-%m-%d %H:%M:%S', time.localtime(t)), row['Pin'], row['Cardno'], addr, event, inout,
        verified, row['Index'])
    return row, lambda: post(CFG['rtlog'], {p.sn: line})


def update_rows(p, table, text, delete):
    tab = p.table(table)
    rows = [{} if line.strip() == '*' else parse_pairs(line, '\t')
            for line in text.replace('\r\n', '\n').split('\n') if line.strip()]
    if delete:
        tab[:] = [] if not rows or {} in rows else [r for r in tab if not any(matches(r, c) for c in rows)]
    for row in [] if delete else rows:
        keys = [k for k in KEYS.get(table.lower(), []) if k in row]
        old = next((r for r in tab if (matches(r, {k: row[k] for k in keys}) if keys else fields(r) == row)), None)
        tab.append(dict(row, _new=True)) if old is None else old.update(row, _new=True)
    return 0, []


def query(p, text, batch):
    """DATA QUERY tablename=t,fielddesc=*,filter=*|NewRecord|k=v[,sn=child]: uploads the rows."""
    q = parse_pairs(text, ',')
    name = q.get('tablename', '').strip('[]')
    kind = 'vmtable' if q.get('tablename', '').startswith('[') else 'tabledata'
    if name == 'rtstate':
        st = p.state()
        rows = [dict({k: st[k] for k in ('time', 'relay', 'alarm', 'auxin', 'auxout')}, sensor=st['door'])]
    else:
        flt = q.get('filter', '*')
        rows = [r for r in p.table(name, False) if q.get('sn', p.sn) == p.sn and (
            flt in ('*', '') or (r.get('_new') if flt == 'NewRecord' else matches(r, parse_pairs(flt, '\t'))))]
    for r in rows:
        r['_new'] = False
    packs = [rows[i:i + 1000] for i in range(0, len(rows), 1000)] or [[]]
    return len(rows), [data_post(p, batch, name, kind, len(pk), table_text(p, name, pk), i + 1, len(packs))
                       for i, pk in enumerate(packs)] + [lambda: write_state(p)]


def account(p, table, text, batch):
    """ACCOUNT <table> ContentType=tgz\\tMaxIndex=n[\\tsn=child]: rows past the index, as one gzip
    package of push-format lines in the Redis list the web application reads after the command's result."""
    q = parse_pairs(text, '\t')
    rows = [r for r in p.table(table, False) if int(r.get('Index', 0)) > int(q.get('MaxIndex', 0))
            and q.get('sn', p.sn) == p.sn]
    data = base64.b64encode(gzip.compress(table_text(p, table, rows, True).encode())).decode() if rows else ''
    pack = {'accountCmdType': 1, 'table': table, 'sn': p.sn, 'filecount': 1, 'rowcount': len(rows),
            'fileseq': 1, 'count': len(rows), 'cmdId': batch['id'], 'data': data}
    key = 'ACCOUNT_DATA_%s_%s_%s' % (batch['module'].upper(), p.sn, batch['id'])
    if CFG['redis'].call('RPUSH', key, json.dumps(pack)) is None:
        return -1, []
    for r in rows:
        r['_new'] = False
    return len(rows), []


def control(p, hexstr):
    """CONTROL DEVICE <op><p1><p2><p3> (hex bytes): op 1 drives output p1 of kind p2 (1 door lock,
    2 aux output) for p3 seconds (0 close, 255 stay open); 2 cancels the alarms; 3 restarts;
    4 sets door p1's normal-open state (p2 1 on, 0 off); 5 locks (p2 1) or unlocks (0) door p1."""
    op, p1, p2, p3 = (int(hexstr[i:i + 2], 16) for i in range(0, 8, 2))
    acts = [lambda: write_state(p)]
    kind = {1: 'door', 2: 'aux'}.get(p2)
    if op == 1 and kind and 1 <= p1 <= p.count('LockCount' if kind == 'door' else 'AuxOutCount'):
        p.outputs[(kind, p1)] = float('inf') if p3 == 255 else time.time() + p3
        acts.append(add_event(p, p1, CONTROL_EVENTS[(kind, p3 > 0)])[1])
    elif op == 2:
        p.alarm = set()
        acts.append(add_event(p, p1 or 1, CANCEL_ALARM_EVENT)[1])
    elif op == 3:
        p.reboot()
    elif op == 4 and 1 <= p1 <= p.count('LockCount'):
        p.outputs[('door', p1)] = float('inf') if p2 == 1 else 0
    elif op == 5 and 1 <= p1 <= p.count('LockCount'):
        p.outputs[('lock', p1)] = p2
    else:
        return -3 if op in (1, 4, 5) else -2, []
    return 0, acts


def run_cmd(p, text, batch):
    """Applies one command text to the panel (LOCK held); returns (result, actions to run after)."""
    text = text.strip()
    words = text.split(None, 3)
    verb, rest = ' '.join(words[:2]).upper(), text.split(' ', 2)[2] if len(text.split(' ', 2)) > 2 else ''
    if verb in ('DATA UPDATE', 'DATA DELETE') and len(words) > 2:
        return update_rows(p, words[2], words[3] if len(words) > 3 else '', verb == 'DATA DELETE')
    if verb == 'DATA QUERY':
        return query(p, rest, batch)
    if verb == 'DATA COUNT' and len(words) > 2:
        cond = parse_pairs(words[3] if len(words) > 3 else '', '\t')
        n = len([r for r in p.table(words[2], False) if matches(r, cond)])
        return n, [data_post(p, batch, words[2], 'count', n, '%s=%d' % (words[2], n))]
    if verb == 'SET OPTIONS':
        p.set_options(parse_pairs(rest, ','))
        return 0, [lambda: write_state(p)]
    if verb == 'GET OPTIONS':
        got = {n: p.opts[n] for n in rest.split(',') if n in p.opts}
        return 0, [data_post(p, batch, 'options', 'options', len(got), json.dumps(got))]
    if verb == 'CONTROL DEVICE':
        return control(p, rest)
    if words[0] == 'ACCOUNT' and len(words) > 1:
        return account(p, words[1], text.split(' ', 2)[2] if len(text.split(' ', 2)) > 2 else '', batch)
    if verb == 'NETWORK TEST':   # [CurNetConnectMode=c,]NetConnectMode=t: for Wi-Fi the network set by setTempWIFI
        mode = parse_pairs(rest, ',').get('NetConnectMode', '')
        ssid, key = p.opts.get('TempWirelessSSID'), p.opts.get('TempWirelessKey')
        reach = mode in p.net_modes and (mode != '2' or (ssid in p.wifi and p.wifi[ssid] == key))
        return (0 if reach else -1) if mode.isdigit() else -3, []
    if words[0] == 'ENROLL_BIO':   # enrolment of a user's template; /sim/enroll plays the finger
        q = parse_pairs(text.split(None, 1)[1], '\t')
        if not any(r.get('Pin') == q.get('PIN') for r in p.table('user', False)):
            return -1, []
        p.enroll[q['PIN']] = q
        return 0, []
    if words[0] == 'UPGRADE':   # the file is read from the path in the url, as the service serves it
        q = parse_pairs(text.split(None, 1)[1], ',')
        path = urllib.parse.parse_qs(urllib.parse.urlparse(q.get('url', '')).query).get('file', [''])[0]
        try:
            with open(path, 'rb') as f:
                content = f.read()
        except OSError:
            return -1, []
        same = hashlib.md5(content).hexdigest() == q.get('checksum', '').lower() and str(len(content)) == q.get('size')
        return 0 if same else -1, []
    return -2, []


def worker(p):
    while True:
        with LOCK:
            while not (p.queue and p.enabled):
                p.cond.wait()
            batch = p.queue.pop(0)
        results = []
        for text in batch['cmds']:
            with LOCK:
                try:
                    res, acts = run_cmd(p, text, batch)
                except (ValueError, IndexError, KeyError, OSError) as e:
                    res, acts = -2, []
                    log('%s cannot run %r: %s' % (p.sn, text[:80], e))
                p.log = (p.log + [{'id': batch['id'], 'cmd': text, 'result': res}])[-200:]
            log('%s #%s %s -> %s' % (p.sn, batch['id'], text.strip().split('\r\n')[0][:100], res))
            for act in acts:
                act()
            results.append(res)
        neg = [r for r in results if r < 0]
        with LOCK:
            RESULTS[batch['id']] = {'sn': p.sn, 'result': neg[0] if neg else (results[-1] if results else 0)}
            RESULT_COND.notify_all()


# ---- HTTP interface ------------------------------------------------------------------------

def by_conn(q):
    """The panel that a pull request's connection parameters reach, or None and the error code."""
    if q.get('CommType') == '2':
        port = ''.join(c for c in q.get('ComPort', '') if c.isdigit())
        found = [p for p in PANELS.values() if p.comm == 2 and p.com_port == port and
                 p.com_addr == q.get('ComAddress') and q.get('Baudrate', p.baud) == p.baud]
    else:
        found = [p for p in PANELS.values() if p.comm == 1 and p.opts['IPAddress'] == q.get('IPAddress')]
    if not found or not found[0].enabled:
        return None, -1
    if q.get('CommPwd', '') != found[0].opts.get('ComPwd', ''):
        return None, -14
    return found[0], 0


def later_connect(p, tries=10):
    """A pull panel just added connects once the web application has stored the device."""
    for _ in range(tries):
        time.sleep(3)
        if connect(p):
            return


def pull(q):
    kind = q.get('type')
    with LOCK:
        new = [p for p in PANELS.values() if p.comm in (1, 3) and not p.added and p.enabled]
        if kind == 'searchDev':
            lines = [','.join('%s=%s' % kv for kv in [
                ('MAC', p.opts['MAC']), ('IP', p.opts['IPAddress']), ('NetMask', p.opts['NetMask']),
                ('GATEIPAddress', p.opts['GATEIPAddress']), ('SN', p.sn), ('Device', p.opts['~DeviceName']),
                ('Ver', p.opts['FirmVer']), ('Protype', 'push' if p.comm == 3 else 'pull')] + (
                [('WebServerIP', p.opts.get('WebServerIP', '')), ('WebServerPort', p.opts.get('WebServerPort', ''))]
                if p.comm == 3 else [])) for p in new]
            return 200, {'result': len(lines), 'data': '\r\n'.join(lines)}
        if kind == 'searchDevEx':
            names = [n for n in q.get('paramItems', '').split(',') if n]
            lines = [','.join('%s=%s' % (n, p.opts.get(n, '')) for n in names) for p in new]
            return 200, {'result': len(lines), 'data': '\r\n'.join(lines)}
        if kind == 'search485Dev':
            lo, hi = (int(x) for x in q.get('addrRange', '0-0').split('-'))
            port = ''.join(c for c in q.get('serialPortNo', '') if c.isdigit())
            here = {p.com_addr for p in PANELS.values()
                    if p.comm == 2 and p.com_port == port and p.baud == q.get('baudRate') and p.enabled}
            return 200, {str(a): str(a) in here for a in range(lo, hi + 1)}
        if kind in ('getDevInfo', 'setDoor4ToDoor2', 'addDevToPull'):
            p, err = by_conn(q)
            if kind == 'addDevToPull':
                if p is None or p.sn != q.get('SN'):
                    return 200, 'false'
                p.added = True
                threading.Thread(target=later_connect, args=(p,), daemon=True).start()
                return 200, 'true'
            if p is None:
                return 200, {'result': err}
            if kind == 'getDevInfo':
                return 200, {'result': 0, 'data': ','.join('%s=%s' % kv for kv in p.opts.items() if ',' not in kv[1])}
            if p.doors != 4:
                return 200, {'result': -3}
            p.opts['Door4ToDoor2'] = q.get('Door4ToDoor2', '0')
            p.reboot()
            return 200, {'result': 0}
        if kind == 'modifyIPAddress':
            opts = parse_pairs(q.get('options', ''), ',')
            mac = opts.pop('MAC', '').lower()
            p = next((p for p in PANELS.values() if p.opts['MAC'].lower() == mac), None)
            if p is None or opts.pop('ComPwd', '') != p.opts.get('ComPwd', ''):
                return 200, {'result': -1 if p is None else -14}
            p.set_options(opts)
            return 200, {'result': 0}
        if kind == 'getCmdResult':
            ids = [int(i) for i in q.get('cmdId', '').split(',') if i.strip().lstrip('-').isdigit()]
            RESULT_COND.wait_for(lambda: all(i in RESULTS for i in ids), min(float(q.get('timeout', 0)), 1800))
            return 200, {str(i): RESULTS[i] for i in ids if i in RESULTS}
    return 404, {'error': 'unknown type %s' % kind}


def cmd(path, body):
    with LOCK:
        p = PANELS.get(body.get('sn'))
        if path == 'cmd/add':
            if p is None:
                return {'id': -1}
            CFG['next_id'] += 1
            batch = {'id': CFG['next_id'], 'cmds': [str(c) for c in body.get('cmds', [])],
                     'module': body.get('module') or 'acc', 'immediately': bool(body.get('immediately'))}
            # an immediate batch runs before the others, after the immediate ones sent before it
            p.queue.insert(sum(1 for b in p.queue if b.get('immediately')) if batch['immediately'] else len(p.queue), batch)
            p.added = True
            p.cond.notify()
            return {'id': batch['id']}
        if path == 'cmd/delDevInfo':
            known = [PANELS[s] for s in body.get('sns', []) if s in PANELS]
            for p in known:
                p.queue, p.added = [], False
            return {'deleted': len(known)}
        n = sum(len(b['cmds']) for b in p.queue) if p else 0
        if p:
            p.queue = []
        return {'deleted': n}


def sim_event(body):
    """A person at a reader (or any event): resolves pin/card from the user table, asks the web
    application when the panel verifies in the background, reports the Wiegand frame in a Wiegand
    test, stores the event and posts it as rtlog."""
    with LOCK:
        p = PANELS[body['sn']]
        pin, card = str(body.get('pin') or ''), str(body.get('cardNo') or '')
        users = p.table('user', False)
        if pin and not card:
            card = next((r.get('CardNo', '') for r in users if r.get('Pin') == pin), '')
        elif card and not pin:
            pin = next((r.get('Pin', '') for r in users if r.get('CardNo') == card), '')
        door, inout = int(body.get('doorNo', 1)), int(body.get('inOutState', 0))
        verify, opts = int(body.get('verifyType', VERIFY_OTHERS)), dict(p.opts)
    reply = {}
    if opts.get('AutoServerMode') == '1':
        reply['verify'] = post('setVerify', {'sn': p.sn, 'pin': pin, 'cardno': card, 'eventaddr': door,
                                             'inoutstate': inout, 'verifytype': verify,
                                             'time': time.strftime('%Y-%m-%d %H:%M:%S')})
    if opts.get('WGFmtTestOn') == '1' and card.isdigit():   # 26 bits: even parity, site, number, odd parity
        bits = format((int(card) >> 16) & 0xFF, '08b') + format(int(card) & 0xFFFF, '016b')
        frame = str(bits[:12].count('1') % 2) + bits + str(1 - bits[12:].count('1') % 2)
        reply['wgTest'] = post('setWgTestData', {'sn': p.sn, 'bitscount': 26, 'orgCardNo': frame,
                                                 'doorNo': door, 'inOutState': inout})
    with LOCK:
        row, act = add_event(p, door, int(body.get('eventNo', 0)), verify, pin, card, inout)
    reply['rtlog'] = act()
    write_state(p)
    return dict(reply, sn=p.sn, event=fields(row))


def sim_enroll(body):
    """The finger (face, ...) of an enrolment: stores the template and posts it (setBioData), type
    first and template fourth: 'biodata type=..\\tpin=..\\tno=..\\ttmp=..\\tindex=..\\tvalid=..\\tduress=..'."""
    with LOCK:
        p = PANELS[body['sn']]
        req = p.enroll.pop(str(body['pin']), {})
        row = {'Type': str(body.get('type', req.get('TYPE', 1))), 'Pin': str(body['pin']),
               'No': str(body.get('no', req.get('NO', 0))), 'Tmp': body['template'], 'Index': '0', 'Valid': '1',
               'Duress': '0'}
        update_rows(p, 'biodata', '\t'.join('%s=%s' % kv for kv in row.items()), False)
        data = 'biodata ' + '\t'.join('%s=%s' % (k.lower(), v) for k, v in row.items())
    return {'requested': bool(req), 'reply': post('setBioData', {'sn': p.sn, 'PIN': row['Pin'], 'data': data})}


def sim_state(sn):
    with LOCK:
        if not sn:
            return {'panels': [{'sn': p.sn, 'commType': p.comm, 'added': p.added, 'enabled': p.enabled,
                                'queued': len(p.queue)} for p in PANELS.values()]}
        p = PANELS[sn]
        return {'sn': p.sn, 'commType': p.comm, 'added': p.added, 'enabled': p.enabled, 'options': p.opts,
                'tables': {t: [fields(r) for r in rows] for t, rows in p.tables.items()}, 'state': p.state(),
                'queue': [b['cmds'] for b in p.queue], 'log': p.log[-50:]}


def set_app(body):
    """Sends the posts to the web application to another base URL (a test's receiver)."""
    with LOCK:
        old, CFG['app'] = CFG['app'], body['app'] if body['app'].endswith('/') else body['app'] + '/'
        FAILING.clear()
    return {'app': old}


def enable(body):
    with LOCK:
        for sn, on in body.items():
            if sn in PANELS:
                PANELS[sn].enabled = bool(on)
                PANELS[sn].cond.notify()
    for sn in body:
        write_state(PANELS[sn]) if sn in PANELS else None
    return {'retValue': all(sn in PANELS for sn in body)}


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        pass

    def reply(self, code, obj):
        data = (obj if isinstance(obj, str) else json.dumps(obj)).encode()
        self.send_response(code)
        self.send_header('Content-Type', 'text/plain' if isinstance(obj, str) else 'application/json;charset=UTF-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        u = urllib.parse.urlparse(self.path)
        q = {k: v[0] for k, v in urllib.parse.parse_qs(u.query, keep_blank_values=True).items()}
        try:
            if u.path.strip('/') == 'pull':
                return self.reply(*pull(q))
            if u.path.strip('/') == 'sim/state':
                return self.reply(200, sim_state(q.get('sn')))
            self.reply(404, {'error': 'no such path'})
        except (KeyError, ValueError) as e:
            self.reply(400, {'error': repr(e)})

    def do_POST(self):
        path = urllib.parse.urlparse(self.path).path.strip('/')
        routes = {'cmd/add': lambda b: cmd(path, b), 'cmd/delDevInfo': lambda b: cmd(path, b),
                  'cmd/delCommon': lambda b: cmd(path, b), 'adms/enableOrDisableDev': enable,
                  'sim/event': sim_event, 'sim/enroll': sim_enroll, 'sim/app': set_app,
                  'sim/connect': lambda b: {'sn': b['sn'], 'held': connect(PANELS[b['sn']])}}
        try:
            body = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or b'{}')
            if path not in routes:
                return self.reply(404, {'error': 'no such path'})
            self.reply(200, routes[path](body))
        except (KeyError, ValueError, AttributeError) as e:
            self.reply(400, {'error': repr(e)})


def heartbeat():
    """Keeps the live state fresh and lets panels the web application does not hold yet connect."""
    while True:
        for p in list(PANELS.values()):
            write_state(p) if p.added else connect(p)
        time.sleep(CFG['interval'])


def main():
    props = read_settings(SETTINGS)
    svc = urllib.parse.urlparse(props.get('device.service.url', 'http://127.0.0.1:8098/'))
    ap = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    ap.add_argument('--host', default=svc.hostname or '127.0.0.1')
    ap.add_argument('--port', type=int, default=svc.port or 8098)
    ap.add_argument('--app', default='http://127.0.0.1:8080/', help='base URL of the web application')
    ap.add_argument('--panels', default=os.path.join(HERE, 'panels.json'))
    ap.add_argument('--interval', type=int, default=15, help='seconds between state refreshes / connect tries')
    ap.add_argument('--rtlog-path', default='setRTLog', help='path under api/acc/ the real-time events go to')
    a = ap.parse_args()
    CFG.update(app=a.app if a.app.endswith('/') else a.app + '/', interval=a.interval, rtlog=a.rtlog_path,
               redis=Redis(props.get('redis.host') or '127.0.0.1', props.get('redis.port') or 6379,
                           props.get('redis.password'), props.get('redis.database')))
    with open(a.panels, encoding='utf-8') as f:
        for d in json.load(f):
            PANELS[d['sn']] = Panel(d)
    for p in PANELS.values():
        threading.Thread(target=worker, args=(p,), daemon=True).start()
    server = ThreadingHTTPServer((a.host, a.port), Handler)
    server.daemon_threads = True
    log('device service stand-in on %s:%d, %d panels, web application %s' % (a.host, a.port, len(PANELS), CFG['app']))
    threading.Thread(target=heartbeat, daemon=True).start()
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
