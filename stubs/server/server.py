#!/usr/bin/env python3
"""Stand-in for the app's own servers, which can't be had here: the JSON API (every path under
/Website/ on the API hosts), the image and static hosts, the log host, and the hosts that the
article page's JS bridge forwards to (answered with an echo of the request).

It runs on this machine; the JVM reaches it through the hosts file beside this script
(-Djdk.net.hosts.file) and trusts its certificate through out/truststore.p12. What the app sends
(accounts, sessions, channels, comments, likes, feedback, pushes seen) is kept in memory, so a
later request sees what an earlier one changed; news comes from data.json. Images are small
generated PNGs. Python 3.11 standard library only.

Environment: STANDIN_HTTP_PORT (80), STANDIN_HTTPS_PORT (443), STANDIN_BIND (127.0.0.1).
"""
import gzip
import hashlib
import itertools
import json
import os
import re
import secrets
import ssl
import struct
import subprocess
import sys
import threading
import time
import traceback
import zlib
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

HERE = Path(__file__).resolve().parent
OUT = HERE / 'out'
UPLOADS = OUT / 'uploads'
LOGS = OUT / 'logs'
HOSTS = [line.split()[1] for line in (HERE / 'hosts').read_text().splitlines()
         if line.strip() and not line.startswith('#')]
API_HOSTS = {'api.newsfeed.example', 'api.feedhost.example', 'pullapi.example',
             'api.sample-host.example', 'api.newsapp.example', 'localhost', '127.0.0.1'}
LOG_HOST = 'log.feedapp.example'
PROXIED_HOSTS = {'newsportal.example', 'newsmirror.example'}   # LoginConfig.urlPatterns: the article page's bridge
UPLOAD_URL = 'http://static.media.example/upload/'
FMT = '%Y-%m-%d %H:%M:%S'

# ---------------------------------------------------------------- data file
STARTED = datetime.now()
DATA = json.loads((HERE / 'data.json').read_text(encoding='utf-8'))
CHANNELS = {}   # channel id -> channel of data.json
DOCS = {}       # docid -> article, with channel_id/channel_name/date filled in
for _ch in DATA['channels'] + DATA['local_channels']:
    CHANNELS[_ch['id']] = _ch
    for _a in _ch.get('articles', []):
        _a.setdefault('ctype', 'news')
        _a.setdefault('url', 'http://www.app.example/n/%s/' % _a['docid'])
        _a.update(channel_id=_ch['id'], channel_name=_ch['name'],
                  date=(STARTED - timedelta(minutes=_a.pop('age'))).strftime(FMT))
        DOCS[_a['docid']] = _a
LOCAL_IDS = [c['id'] for c in DATA['local_channels']]

# ---------------------------------------------------------------- state (in memory)
LOCK = threading.RLock()
USERS = {}       # userid -> user
BY_NAME = {}     # lower-case username -> userid
SESSIONS = {}    # session token -> userid
COMMENTS = {}    # comment id -> comment (insertion order = time order)
TOKENS = {}      # push token -> {userid, enable, sound, time_zone}
DELIVERED = {}   # userid or push token -> push ids handed out, newest first
SEQ = itertools.count(1001)
_last_ts = [0]


class Fail(Exception):
    def __init__(self, code, reason):
        super().__init__(reason)
        self.code, self.reason = code, reason


def ok(**fields):
    return dict(code=0, status='success', **fields)


def now():
    return datetime.now().strftime(FMT)


def next_ts():
    _last_ts[0] = max(int(time.time() * 1000), _last_ts[0] + 1)
    return _last_ts[0]


def new_user(name, password, usertype):
    uid = next(SEQ)
    user = dict(userid=uid, username=name, password=password, usertype=usertype,
                nickname=name.split('@')[0] if usertype == 'login' else name,
                profile_url='http://static.media.example/web/user_default.png',
                channels=list(DATA['default_channels']), own={}, hidden={}, likes={},
                feedback=[], messages=[], seen={}, unread=0)
    USERS[uid] = user
    BY_NAME[name.lower()] = uid
    return user


def account_reply(user, fresh):
    token = secrets.token_hex(16)
    SESSIONS[token] = user['userid']
    reply = ok(userid=user['userid'], username=user['username'], nickname=user['nickname'],
               profile_url=user['profile_url'], freshuser=fresh, cookie='JSESSIONID=' + token,
               user_channels=user_channels(user))
    if user['usertype'] == 'other':
        reply.update({'accountType': 2, '3rdUid': user['sid'], '3rdPartyType': user['token_from'],
                      '3rdExpire': user['expires_in'], 'token': user['token']})
    else:
        reply['usertype'] = user['usertype']
    return reply


# ---------------------------------------------------------------- channels and documents
def find_channel(cid, user=None):
    return CHANNELS.get(cid) or (user['own'].get(cid) if user else None) or source_channel(cid)


def source_channel(cid):
    """A site that channel/search offers among top_sources: its id, the source's name, opens as a channel."""
    if any(d['source'] == cid for d in DOCS.values()):
        return dict(id=cid, name=cid, type='source')


def channel_json(ch):
    followers = sum(ch['id'] in u['channels'] for u in USERS.values())
    return dict(channel_id=ch['id'], id=ch['id'], name=ch['name'], type=ch.get('type', 'category'),
                image=ch.get('image', ''), summary=ch.get('summary', ''), bookcount=str(followers))


def user_channels(user):
    return [channel_json(ch) for ch in (find_channel(c, user) for c in user['channels']) if ch]


def followable():
    return [c for c in DATA['channels'] if 'kind' not in c]


def likes_of(docid):
    return sum(1 for u in USERS.values() if docid in u['likes'] and not u['likes'][docid]['deleted'])


def comments_of(docid):
    return sum(1 for c in COMMENTS.values() if c['docid'] == docid)


def doc_json(doc, user, full=False):
    d = {k: v for k, v in doc.items() if full or k != 'content'}
    rec = user['likes'].get(doc['docid']) if user else None
    d.update(like=likes_of(doc['docid']), comment_count=comments_of(doc['docid']),
             is_like=bool(rec and not rec['deleted']))
    ch = CHANNELS.get(doc.get('channel_id'))
    d['dislike_reasons'] = [dict(id=doc['source'], type='source', name='Less from ' + doc['source'])] + \
        ([dict(id=ch['id'], type='channel', name='Less about ' + ch['name'])] if ch else [])
    if full and ch:   # the article page offers to follow the doc's channel
        d['contextMeta'] = dict(tags=[dict(id=ch['id'], name=ch['name'], type='channel')])
    if doc.get('image') and 'image_urls' not in d:   # the offline download asks for image_list=true
        d['image_urls'] = [doc['image']]
    return d


def newest(docs):
    return sorted(docs, key=lambda d: d['date'], reverse=True)


def search_docs(word):
    w = word.lower()
    return newest(d for d in DOCS.values()
                  if w in d['title'].lower() or w in d['summary'].lower() or w in d['source'].lower())


def channel_docs(ch, user):
    kind = ch.get('kind')
    if kind == 'best':
        docs = newest(d for d in DOCS.values() if d['channel_id'] not in LOCAL_IDS)
    elif kind == 'hot':
        docs = sorted(newest(DOCS.values()),
                      key=lambda d: 2 * likes_of(d['docid']) + comments_of(d['docid']), reverse=True)
    elif ch.get('type') == 'keyword':
        docs = search_docs(ch['name'])
    elif ch.get('type') == 'source':
        docs = newest(d for d in DOCS.values() if d['source'] == ch['id'])
    else:
        docs = newest(ch.get('articles', []))
    return visible(docs, user)


def visible(docs, user):
    return [d for d in docs if not user or d['docid'] not in user['hidden']]


def page(items, q):
    start = max(to_int(q.get('cstart'), 0), 0)
    end = to_int(q.get('cend'), start + 10)
    if end <= start:   # news-list-for-source sends the page size as cend
        end = start + (end or 10)
    return items[start:end]


def to_int(value, default):
    try:
        return int(value)
    except (TypeError, ValueError):
        return default


def news_list(r, docs, key, **extra):
    items = page(docs, r.q)
    fresh = 0
    if r.user:
        seen = r.user['seen'].setdefault(key, set())
        fresh = sum(d['docid'] not in seen for d in items)
        seen.update(d['docid'] for d in items)
    return ok(total_count=len(docs), fresh_count=fresh,
              result=[doc_json(d, r.user) for d in items], **extra)


# ---------------------------------------------------------------- routes
ROUTES = {}


def api(*paths):
    def register(fn):
        for p in paths:
            ROUTES[p] = fn
        return fn
    return register


class Req:
    def __init__(self, q, body, parts, cookie):
        self.q, self.json, self.parts = q, body, parts
        m = re.search(r'JSESSIONID=([0-9a-f]+)', cookie or '')
        self.user = USERS.get(SESSIONS.get(m.group(1))) if m else None

    def need_user(self):
        if not self.user:
            raise Fail(33, 'not logged in or session expired')
        return self.user

    def need(self, key):
        value = (self.q.get(key) or '').strip()
        if not value:
            raise Fail(1, 'missing parameter ' + key)
        return value


def save_upload(r, prefix):
    data = r.parts.get('pic', (None, b''))[1]
    if not data:
        raise Fail(1, 'missing part pic')
    ext = '.png' if data[:4] == b'\x89PNG' else '.jpg' if data[:2] == b'\xff\xd8' else '.bin'
    name = '%s_%d%s' % (prefix, next(SEQ), ext)
    UPLOADS.mkdir(parents=True, exist_ok=True)
    (UPLOADS / name).write_bytes(data)
    return UPLOAD_URL + name


def record(r, kind, **fields):
    write_log('records.log', json.dumps(dict(kind=kind, at=now(), by=r.user and r.user['userid'], **fields),
                                        ensure_ascii=False))
    return ok()


# --- accounts
@api('user/login')
def user_login(r):
    user = USERS.get(BY_NAME.get(r.need('username').lower()))
    if not user:
        raise Fail(30, 'no such account')
    if user['password'] is None or user['password'] != r.q.get('password'):
        raise Fail(31, 'wrong password')
    return account_reply(user, False)


@api('user/register')
def user_register(r):
    name, password = r.need('username'), r.need('password')
    if name.lower() in BY_NAME:
        raise Fail(32, 'username already used')
    return account_reply(new_user(name, password, 'login'), True)


@api('user/update-info')
def user_update_info(r):
    """Turns the guest of this session into an account with the given name and password."""
    user = r.user
    if not user or user['usertype'] != 'guest':
        raise Fail(30, 'no guest account in this session')
    name, password = r.need('username'), r.need('password')
    if BY_NAME.get(name.lower(), user['userid']) != user['userid']:
        raise Fail(32, 'username already used')
    del BY_NAME[user['username'].lower()]
    BY_NAME[name.lower()] = user['userid']
    user.update(username=name, password=password, usertype='login', nickname=name.split('@')[0])
    return account_reply(user, False)


@api('user/login-as-guest')
def user_login_as_guest(r):
    name, password = r.need('username'), r.need('password')
    if not name.upper().startswith('HG_'):
        raise Fail(1, 'guest names start with HG_')
    user = USERS.get(BY_NAME.get(name.lower()))
    if user:
        if user['password'] != password:
            raise Fail(31, 'wrong password')
        return account_reply(user, False)
    user = new_user(name, password, 'guest')
    user['device_token'] = r.q.get('token')
    return account_reply(user, True)


@api('user/login-other-account')
def user_login_other_account(r):
    sid, token, origin = r.need('sid'), r.need('access_token'), to_int(r.q.get('token_from'), -1)
    name = '3RD_%d_%s' % (origin, sid)
    user = USERS.get(BY_NAME.get(name.lower()))
    fresh = user is None
    if fresh:
        user = new_user(name, None, 'other')
        user['nickname'] = 'Reader %s' % sid[-4:]
    user.update(sid=sid, token=token, token_from=origin, expires_in=r.q.get('expires_in', ''))
    return account_reply(user, fresh)


@api('user/reset-password')
def user_reset_password(r):
    user = USERS.get(BY_NAME.get(r.need('username').lower()))
    if not user or user['usertype'] != 'login':
        raise Fail(30, 'no such account')
    user['reset_requested'] = now()
    return ok()


@api('user/set-nickname')
def user_set_nickname(r):
    user, nickname = r.need_user(), r.need('nickname')
    if any(u is not user and (u['nickname'] or '').lower() == nickname.lower() for u in USERS.values()):
        raise Fail(36, 'nickname already used')
    user['nickname'] = nickname
    return ok()


@api('user/get-info')
def user_get_info(r):
    user = r.need_user()
    # the local Facebook page: of the zip the app sends (from an install link), else of the user's local channel
    local = [i for i in LOCAL_IDS if CHANNELS[i]['zip'] == r.q['zip']] if r.q.get('zip') else \
        [i for i in user['channels'] if i in LOCAL_IDS]
    page = local and dict(CHANNELS[local[0]]['facebook_page'], zipcode=CHANNELS[local[0]]['zip'],
                          city=CHANNELS[local[0]]['name'])
    # the ad placements of the channels' feeds, once each
    ads = {a['placement_id']: dict(ctype=a['ctype'], placement_id=a['placement_id'])
           for c in CHANNELS.values() for a in c.get('feed_ads', [])}
    return ok(userid=user['userid'], username=user['username'], nickname=user['nickname'],
              profile_url=user['profile_url'], user_channels=user_channels(user), buckets=[],
              curloc=True, client_update=DATA['client_update'], facebook_page=page or None,
              ads=list(ads.values()))


@api('user/onboarding-channel')
def user_onboarding_channel(r):
    mine = r.user['channels'] if r.user else DATA['default_channels']
    pages = []
    for cat in DATA['categories']:
        chans = [dict(fromid=c['id'], title=c['name'], image=c['image'], description=c['summary'],
                      followers=int(channel_json(c)['bookcount']), preSelected=c['id'] in mine,
                      type=c['type'])
                 for c in followable() if c['category'] == cat['id']]
        pages.append(dict(title=cat['name'], description='Pick what you like to read',
                          cType='onboarding_topics_list', channels=chans))
    return ok(pages=pages)


@api('user/upload-profile')
def user_upload_profile(r):
    user = r.need_user()
    user['profile_url'] = save_upload(r, 'profile_%d' % user['userid'])
    return ok(profile_url=user['profile_url'])


@api('user/set-referrer')
def user_set_referrer(r):
    return record(r, 'referrer', referrer=r.q.get('referrer'), device=r.q.get('deviceID'))


@api('user/set-media-source')
def user_set_media_source(r):
    return record(r, 'media-source', msource=r.q.get('msource'))


@api('user/set-conversion')
def user_set_conversion(r):
    return record(r, 'conversion', conversion=(r.json or {}).get('conversion'))


@api('user/binding-location')
def user_binding_location(r):
    r.need_user()['location'] = r.json if r.json is not None else r.raw
    return ok()


# --- channels
@api('channel/create')
def channel_create(r):
    user, made = r.need_user(), []
    for spec in (r.json or {}).get('created_channels', []):
        ch = None
        if spec.get('channel_id'):
            ch = find_channel(spec['channel_id'], user)
        elif spec.get('type') == 'curloc' and spec.get('name'):
            name = spec['name']
            ch = next((CHANNELS[i] for i in LOCAL_IDS if CHANNELS[i]['name'].lower() == name.lower()),
                      None) or dict(id='loc_' + name.lower().replace(' ', '_'), name=name, type='curloc')
            user['channels'] = [c for c in user['channels']
                                if (find_channel(c, user) or {}).get('type') != 'curloc']
        elif spec.get('name'):
            name = spec['name']
            ch = dict(id='kw_' + hashlib.md5(name.lower().encode()).hexdigest()[:10], name=name,
                      type='keyword', summary='Articles about ' + name)
        if ch:
            if ch['id'] not in CHANNELS:
                user['own'][ch['id']] = ch
            if ch['id'] not in user['channels']:
                user['channels'].append(ch['id'])
            made.append(channel_json(ch))
    if not made:
        raise Fail(2, 'no channel to create')
    return ok(created_channels=made)


@api('channel/delete')
def channel_delete(r):
    user, gone = r.need_user(), []
    for cid in (r.json or {}).get('deleted_channels', []):
        if cid in user['channels']:
            user['channels'].remove(cid)
            gone.append(channel_json(find_channel(cid, user) or dict(id=cid, name='')))
    return ok(deleted_channels=gone)


@api('channel/set-order')
def channel_set_order(r):
    user = r.need_user()
    order = [o.get('channel_id') for o in (r.json or {}).get('order', [])]
    first = [c for c in order if c in user['channels']]
    user['channels'] = first + [c for c in user['channels'] if c not in first]
    return ok(user_channels=user_channels(user))


@api('channel/search')
def channel_search(r):
    word = (r.q.get('word') or '').strip().lower()
    found = [c for c in followable() if word and (word in c['name'].lower() or word in c['summary'].lower())]
    sources = sorted({d['source'] for d in search_docs(word)}) if word else []
    return ok(channels=[channel_json(c) for c in found],
              top_channels=[channel_json(c) for c in found if c['name'].lower() == word],
              top_sources=[dict(id=s, name=s, type='source') for s in sources])


@api('channel/recommend-channel')
def channel_recommend(r):
    mine = r.user['channels'] if r.user else []
    near = (CHANNELS.get(r.q.get('channel_id')) or {}).get('category')
    pool = [c for c in followable() if c['id'] not in mine and c['id'] != r.q.get('channel_id')]
    pool.sort(key=lambda c: c['category'] != near)
    return ok(channels=[channel_json(c) for c in pool[:to_int(r.q.get('num'), 15)]])


@api('channel/channel-exploration')
def channel_exploration(r):
    mine = r.user['channels'] if r.user else []
    groups = []
    for cat in DATA['categories']:
        chans = [dict(channel_json(c), docs=[doc_json(d, r.user) for d in channel_docs(c, r.user)[:3]])
                 for c in followable() if c['category'] == cat['id'] and c['id'] not in mine]
        if chans:
            groups.append(dict(description=cat['name'], channels=chans))
    by_followers = sorted(followable(), key=lambda c: -int(channel_json(c)['bookcount']))[:5]
    by_likes = sorted(newest(DOCS.values()), key=lambda d: -likes_of(d['docid']))[:5]
    return ok(recommend_channels=groups,
              channel_categories=[dict(id=c['id'], name=c['name'], image=c['image']) for c in DATA['categories']],
              headers=DATA['explore_headers'],
              ranks=[dict(name='Most followed', list=[dict(title=c['name'], type='channel', action=c['id'])
                                                      for c in by_followers]),
                     dict(name='Most liked', list=[dict(title=d['title'], type='article', action=d['docid'])
                                                   for d in by_likes])])


@api('config/channel-categories')
def config_channel_categories(r):
    selected = r.q.get('selected') or DATA['categories'][0]['id']
    return ok(selected=selected, categories=DATA['categories'],
              channels=[channel_json(c) for c in followable() if c['category'] == selected])


@api('channel/get-local-channel-list')
def channel_local_list(r):
    return ok(channels=[dict(localName=CHANNELS[i]['name'], fromId=i) for i in LOCAL_IDS])


# --- news lists and contents
@api('channel/news-list-for-channel')
def news_for_channel(r):
    ch = find_channel(r.need('channel_id'), r.user)
    if not ch:
        raise Fail(2, 'no such channel')
    extra = dict(channel_name=ch['name'], channel_type=ch.get('type', 'category'),
                 channel_image=ch.get('image', ''))
    if ch.get('type') == 'curloc':
        extra['local_channel'] = dict(localName=ch['name'], fromId=ch['id'])
    reply = news_list(r, channel_docs(ch, r.user), ch['id'], **extra)
    if to_int(r.q.get('cstart'), 0) == 0:   # ad slots of the channel go on its first page
        for ad in ch.get('feed_ads', []):
            slot = {k: v for k, v in ad.items() if k != 'position'}
            reply['result'].insert(min(ad['position'], len(reply['result'])), slot)
    return reply


@api('channel/news-list-for-best-channel')
def news_for_best(r):
    if r.q.get('mode') == 'instantfeedback':
        clicked = DOCS.get(r.q.get('click_docs', ''))
        if not clicked:
            raise Fail(2, 'no such document')
        related = [d for d in channel_docs(CHANNELS[clicked['channel_id']], r.user) if d is not clicked]
        return ok(result=[doc_json(d, r.user) for d in related[:4]])
    return news_list(r, channel_docs(CHANNELS['-999'], r.user), '-999')


@api('channel/news-list-for-hot-channel')
def news_for_hot(r):
    return news_list(r, channel_docs(CHANNELS['-998'], r.user), '-998')


@api('channel/news-list-for-widget')
def news_for_widget(r):
    return ok(result=[doc_json(d, r.user) for d in page(channel_docs(CHANNELS['-999'], None), r.q)])


@api('channel/news-list-for-keyword')
def news_for_keyword(r):
    word = (r.q.get('display') or r.q.get('word_id') or '').strip()
    if not word:
        raise Fail(44, 'illegal search word')
    return news_list(r, visible(search_docs(word), r.user), 'kw:' + word.lower(),
                     channel_name=word, channel_type='keyword', channel_image='')


@api('channel/news-list-for-source')
def news_for_source(r):
    source = r.need('source').lower()
    docs = visible(newest(d for d in DOCS.values() if d['source'].lower() == source), r.user)
    return news_list(r, docs, 'src:' + source, channel_name=r.q['source'], channel_type='source')


@api('channel/news-list-for-topic')
def news_for_topic(r):
    topic = DATA['topics'].get(r.need('topic_id'))
    if not topic:
        raise Fail(2, 'no such topic')
    docs = visible([DOCS[i] for i in topic['docids']], r.user)
    return ok(total=len(docs), result=[doc_json(d, r.user) for d in docs])


@api('contents/content')
def contents_content(r):
    ids = [i for i in r.need('docid').split(',') if i in DOCS]
    docs = []
    for i in ids:
        d = doc_json(DOCS[i], r.user, full=True)
        ch = CHANNELS.get(DOCS[i]['channel_id'])
        others = [doc_json(x, r.user) for x in newest(ch.get('articles', [])) if x['docid'] != i][:3] if ch else []
        if r.q.get('related_docs') == 'true':
            d['related_docs'] = others
        if r.q.get('bottom_channels') == 'true' and ch:
            d['bottom_channels'] = [dict(channel_json(ch), docs=others[:2])]
        docs.append(d)
    return ok(documents=docs)


# --- comments
def comment_json(c, user, with_replies=None):
    author = USERS.get(c['userid'], {})
    d = dict(comment_id=c['root'] or c['id'], comment=c['text'], createAt=c['date'],
             like=len(c['likes']), nickname=author.get('nickname', ''),
             profile=author.get('profile_url', ''), mine=bool(user and user['userid'] == c['userid']),
             verified=False)
    if c['root']:
        d.update(reply_id=c['id'], reply_to=c['reply_to'])
    if with_replies is not None:
        d['replies'] = [comment_json(x, user) for x in with_replies]
    return d


def replies_of(cid):
    return [c for c in COMMENTS.values() if c['root'] == cid]


def after(items, key, last):
    ids = [x[key] for x in items]
    return items[ids.index(last) + 1:] if last in ids else items


@api('contents/comments')
def contents_comments(r):
    docid = r.need('docid')
    tops = [c for c in reversed(COMMENTS.values()) if c['docid'] == docid and not c['root']]
    last = r.q.get('last_comment_id')
    hot = [] if last else sorted((c for c in tops if c['likes']), key=lambda c: -len(c['likes']))[:3]
    shown = after(tops, 'id', last)[:to_int(r.q.get('count'), 30)]
    return ok(total=comments_of(docid),
              hot_comments=[comment_json(c, r.user, replies_of(c['id'])) for c in hot],
              comments=[comment_json(c, r.user, replies_of(c['id'])) for c in shown])


@api('contents/comment-replies')
def contents_comment_replies(r):
    c = COMMENTS.get(r.need('comment_id'))
    if not c:
        raise Fail(2, 'no such comment')
    root = COMMENTS[c['root']] if c['root'] else c
    replies = after(replies_of(root['id']), 'id', r.q.get('last_reply_id'))
    return ok(comment=comment_json(root, r.user, replies[:to_int(r.q.get('count'), 50)]))


@api('interact/add-comment')
def interact_add_comment(r):
    user, docid, text = r.need_user(), r.need('docid'), r.need('comment')
    target = None
    if r.q.get('reply'):
        target = COMMENTS.get(r.q['reply'])
        if not target:
            raise Fail(2, 'no such comment')
    c = dict(id=str(next(SEQ)), docid=docid, userid=user['userid'], text=text, date=now(), likes=set(),
             root=target and (target['root'] or target['id']), reply_to=target and target['id'])
    COMMENTS[c['id']] = c
    if target and target['userid'] != user['userid'] and target['userid'] in USERS:
        USERS[target['userid']]['messages'].append(dict(
            type=1, msgid=str(next(SEQ)), userid=user['userid'], nickname=user['nickname'],
            profile=user['profile_url'], date=c['date'], docid=docid, comment_id=target['id'],
            comment=target['text'], reply_id=c['id'], reply=text))
    return ok(comment=comment_json(c, user))


@api('interact/del-comment')
def interact_del_comment(r):
    user = r.need_user()
    c = COMMENTS.get(r.q.get('comment_id') or r.q.get('reply_id') or '')
    if not c:
        raise Fail(2, 'no such comment')
    if c['userid'] != user['userid']:
        raise Fail(3, 'not your comment')
    for x in [c] + ([] if c['root'] else replies_of(c['id'])):
        del COMMENTS[x['id']]
    return ok()


@api('interact/like-comment')
def interact_like_comment(r):
    user = r.need_user()
    c = COMMENTS.get(r.need('comment_id'))
    if not c:
        raise Fail(2, 'no such comment')
    c['likes'].add(user['userid'])
    return ok(like=len(c['likes']))


# --- likes (favourites) and dislikes
def toggle_like(user, key, doc):
    rec = user['likes'].get(key)
    if rec and not rec['deleted']:
        rec.update(deleted=now(), ts=next_ts())
        return 0
    user['likes'][key] = dict(ts=next_ts(), created=now(), deleted=None, doc=doc)
    return 1


@api('interact/like-news')
def interact_like_news(r):
    user, docid = r.need_user(), r.need('docid')
    if docid not in DOCS:
        raise Fail(2, 'no such document')
    return ok(like=toggle_like(user, docid, None))


@api('interact/like-url')
def interact_like_url(r):
    user, url = r.need_user(), r.need('url')
    return ok(like=toggle_like(user, url, dict(docid=url, url=url, title=r.q.get('title') or url)))


@api('interact/get-like')
def interact_get_like(r):
    user, last = r.need_user(), to_int(r.q.get('last_ts'), 0)
    recs = sorted((rec['ts'], key, rec) for key, rec in user['likes'].items() if rec['ts'] > last)
    recs = recs[:to_int(r.q.get('count'), 100)]
    result = []
    for ts, key, rec in recs:
        item = doc_json(DOCS[key], user) if key in DOCS else dict(rec['doc'])
        item['createTime'] = rec['created']
        if rec['deleted']:
            item['deleteTime'] = rec['deleted']
        result.append(item)
    total = sum(1 for rec in user['likes'].values() if not rec['deleted'])
    return ok(total=total, ts=recs[-1][0] if recs else last, result=result)


@api('interact/negative-feedback')
def interact_negative_feedback(r):
    user = r.need_user()
    user['hidden'][r.need('docid')] = (r.json or {}).get('reason', [])
    return ok()


# --- feedback and messages
def add_feedback(user, kind, text='', image=''):
    mine = dict(msgid=str(next(SEQ)), type=kind, date=now(), userid=str(user['userid']),
                profile=user['profile_url'], nickname=user['nickname'], image=image, text=text)
    said = 'your picture' if image else '"%s"' % (text if len(text) <= 40 else text[:40] + '...')
    answer = dict(msgid=str(next(SEQ)), type=2, date=now(), userid='0', profile='', nickname='Support',
                  image='', text='Thank you, we got %s and will look into it.' % said)
    user['feedback'] += [mine, answer]
    return mine


@api('feedback/send-feedback')
def feedback_send(r):
    user = r.need_user()
    text = ((r.json or {}).get('text') or r.q.get('text') or '').strip()
    if not text:
        raise Fail(1, 'empty feedback')
    return ok(feedback=add_feedback(user, 0, text=text))


@api('feedback/upload-screenshot')
def feedback_upload_screenshot(r):
    user = r.need_user()
    url = save_upload(r, 'feedback_%d' % user['userid'])
    return ok(profile_url=url, feedback=add_feedback(user, 1, image=url))


@api('feedback/get-feedback')
def feedback_get(r):
    user, gt = r.need_user(), to_int(r.q.get('gt_msgid'), 0)
    msgs = [m for m in user['feedback'] if int(m['msgid']) > gt]
    return ok(feedback=msgs[:to_int(r.q.get('count'), 20)])


@api('message/get-message')
def message_get(r):
    user, last = r.need_user(), to_int(r.q.get('last_msgid'), 0)
    return ok(messages=[m for m in reversed(user['messages']) if int(m['msgid']) > last], notifications=[])


@api('proxy/feedback')
def proxy_feedback(r):
    fields = {k: r.q.get(k) for k in ('feedback', 'username', 'userid', 'docid', 'channel_id', 'source')}
    return record(r, 'proxy-feedback', **fields)


@api('proxy/real-time-log')
def proxy_real_time_log(r):
    write_log('real-time.log', r.q.get('log') or r.raw)
    return ok()


# --- push
def push_key(r):
    return r.user['userid'] if r.user else r.q.get('token') or ''


def push_enabled(r):
    bound = [t for t in TOKENS.values() if r.user and t['userid'] == r.user['userid']]
    bound += [TOKENS[r.q['token']]] if r.q.get('token') in TOKENS else []
    return all(t['enable'] for t in bound)


def push_json(p):
    doc = DOCS[p['docid']]
    return dict(push_id=p['push_id'], rid=doc['docid'], rtype='news', image=doc['image'],
                channel_name=doc['channel_name'],
                aps=dict(title=p['title'], alert=p['alert'] or doc['title'], sound='default'))


@api('push/binding-token-for-android')
def push_binding_token(r):
    new, old = r.need('new_token'), r.q.get('old_token')
    if old and old != new:
        TOKENS.pop(old, None)
    TOKENS[new] = dict(userid=r.user and r.user['userid'], enable=r.q.get('enable') != '0',
                       sound=r.q.get('sound') != '0', time_zone=r.q.get('time_zone'))
    return ok()


@api('push/push-news-for-android')
def push_news(r):
    delivered = DELIVERED.setdefault(push_key(r), [])
    waiting = [p for p in DATA['pushes'] if p['push_id'] not in delivered] if push_enabled(r) else []
    if not waiting:
        return ok()
    delivered[:0] = [p['push_id'] for p in waiting]
    if r.user:
        r.user['unread'] += len(waiting)
    return ok(history=[push_json(p) for p in waiting[1:]], **push_json(waiting[0]))


@api('push/ping-for-android')
def push_ping(r):
    return record(r, 'push-ping', rid=r.q.get('rid'))


@api('push/clear-unread-for-android')
def push_clear_unread(r):
    r.need_user()['unread'] = 0
    return ok()


@api('push/get-push')
def push_get(r):
    user = r.need_user()
    pushes = {p['push_id']: p for p in DATA['pushes']}
    docs = [DOCS[pushes[i]['docid']] for i in DELIVERED.get(user['userid'], [])]
    shown = docs
    if r.q.get('first_docid') in [d['docid'] for d in docs]:
        shown = shown[:[d['docid'] for d in shown].index(r.q['first_docid'])]
    shown = after(shown, 'docid', r.q.get('last_docid'))[:to_int(r.q.get('count'), 20)]
    return ok(total=len(docs), result=[doc_json(d, user) for d in shown])


@api('push/get-push-time')
def push_get_time(r):
    return ok(enabled=push_enabled(r), retry_count=3, timetable=DATA['push_times'])


@api('push/get-digest')
def push_get_digest(r):
    kind = r.need('type')
    digest = DATA['digests'].get(kind)
    if not digest:
        raise Fail(2, 'no digest of this type')
    groups = []
    for g in digest['groups']:
        ch = CHANNELS[g['from_id']]
        groups.append(dict(ctype=g.get('ctype', 'digest_channel'), name=ch['name'], from_id=ch['id'], category=g['category'],
                           update=int(time.time()),
                           documents=[doc_json(d, r.user) for d in channel_docs(ch, r.user)[:g['count']]]))
    return ok(pushId='%s_%s' % (kind, datetime.now().strftime('%Y%m%d')), pushTitle=digest['pushTitle'],
              digest_title=digest['digest_title'], alert=digest['alert'], rtype='digest', type=kind,
              enabled=push_enabled(r), result=groups, buckets=[])


# ---------------------------------------------------------------- files, images, logs
def write_log(name, text):
    LOGS.mkdir(parents=True, exist_ok=True)
    with open(LOGS / name, 'a', encoding='utf-8') as f:
        f.write('%s %s\n' % (now(), text))


def png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    raw = (b'\x00' + bytes(rgb) * width) * height
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def placeholder(key, size_hint):
    m = re.search(r'(\d+)x(\d+)', size_hint or '')
    w, h = (int(m.group(1)), int(m.group(2))) if m else (320, 200)
    w = min(max(w, 1), 1000)
    h = min(max(h or w * 3 // 5, 1), 1000)
    digest = hashlib.md5(key.encode()).digest()
    return png(w, h, [60 + b % 160 for b in digest[:3]])


def article_page(docid):
    doc = DOCS.get(docid)
    if not doc:
        return None
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head><body><h1>%s</h1>'
            '<p>%s - %s</p>%s</body></html>' % (doc['title'], doc['title'], doc['source'], doc['date'],
                                                 doc['content'])).encode()


# ---------------------------------------------------------------- HTTP
def parse_multipart(body, content_type):
    m = re.search(r'boundary=([^;\s]+)', content_type)
    parts = {}
    for chunk in body.split(b'--' + m.group(1).strip('"').encode()) if m else []:
        head, sep, data = chunk.partition(b'\r\n\r\n')
        name = re.search(rb'name="([^"]*)"', head)
        if sep and name:
            filename = re.search(rb'filename="([^"]*)"', head)
            parts[name.group(1).decode()] = (filename and filename.group(1).decode(),
                                             data[:-2] if data.endswith(b'\r\n') else data)
    return parts


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    timeout = 60

    def handle(self):
        if isinstance(self.connection, ssl.SSLSocket):
            try:
                self.connection.do_handshake()
            except (ssl.SSLError, OSError):
                return   # a probe or a client that does not trust us
        super().handle()

    def do_GET(self):
        try:
            self.route()
        except Exception:
            traceback.print_exc()
            self.send(500, b'{"code":500,"status":"failed","reason":"server error"}')

    do_POST = do_GET

    def read_body(self):
        if self.headers.get('Transfer-Encoding', '').lower() == 'chunked':
            data = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0], 16)
                data += self.rfile.read(size)
                self.rfile.readline()
                if not size:
                    return data
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def send(self, status, body, ctype='application/json; charset=utf-8'):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def route(self):
        host = (self.headers.get('Host') or '').split(':')[0].lower()
        url = urlsplit(self.path)
        raw = self.read_body()
        if host == LOG_HOST and url.path.startswith('/android'):
            LOGS.mkdir(parents=True, exist_ok=True)
            name = 'android-%s-%d.log%s' % (time.strftime('%Y%m%d%H%M%S'), next(SEQ),
                                            '.gz' if raw[:2] == b'\x1f\x8b' else '')
            (LOGS / name).write_bytes(raw)
            return self.send(200, json.dumps(ok()).encode())
        if host in API_HOSTS and url.path.startswith('/Website/'):
            return self.api(url.path[len('/Website/'):].strip('/'), url.query, raw)
        if host in API_HOSTS or host not in HOSTS:
            return self.send(404, b'{"code":404,"status":"failed","reason":"not found"}')
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if host in PROXIED_HOSTS:   # echoes what the article page's "container" get/post forwarded
            body = (gzip.decompress(raw) if raw[:2] == b'\x1f\x8b' else raw).decode('utf-8', 'replace')
            echo = ok(method=self.command, host=host, path=url.path, query=q, body=body)
            return self.send(200, json.dumps(echo, ensure_ascii=False).encode('utf-8'))
        m = re.match(r'/n/([^/]+)', url.path)
        if m and host in ('www.app.example', 'app.example'):
            page_html = article_page(m.group(1))
            return self.send(200 if page_html else 404, page_html or b'not found', 'text/html; charset=utf-8')
        if url.path.startswith('/upload/'):
            f = UPLOADS / Path(url.path).name
            if not f.is_file():
                return self.send(404, b'not found', 'text/plain')
            data = f.read_bytes()
            return self.send(200, data, 'image/png' if data[:4] == b'\x89PNG' else 'image/jpeg')
        if url.path.endswith('.mp4'):
            return self.send(404, b'no video here', 'text/plain')
        return self.send(200, placeholder(q.get('url') or host + url.path, q.get('type')), 'image/png')

    def api(self, path, query, raw):
        q = {k: v[0] for k, v in parse_qs(query, keep_blank_values=True).items()}
        if raw[:2] == b'\x1f\x8b':
            raw = gzip.decompress(raw)
        ctype = self.headers.get('Content-Type', '')
        parts, body = {}, None
        if ctype.startswith('multipart/form-data'):
            parts = parse_multipart(raw, ctype)
            q.update({k: v[1].decode('utf-8', 'replace') for k, v in parts.items() if v[0] is None})
        elif raw.lstrip()[:1] in (b'{', b'['):
            try:
                body = json.loads(raw.decode('utf-8', 'replace'))
            except ValueError:
                pass
        elif raw:
            for k, v in parse_qs(raw.decode('utf-8', 'replace'), keep_blank_values=True).items():
                q.setdefault(k, v[0])
        fn = ROUTES.get(path)
        if not fn:
            return self.send(404, json.dumps(dict(code=404, status='failed', reason='unknown api ' + path)).encode())
        with LOCK:
            r = Req(q, body, parts, self.headers.get('Cookie'))
            r.raw = raw.decode('utf-8', 'replace')
            try:
                reply = fn(r)
            except Fail as e:
                reply = dict(code=e.code, status='failed', reason=e.reason)
            data = json.dumps(reply, ensure_ascii=False).encode('utf-8')
        self.send(200, data)


def ensure_cert():
    """Makes a self-signed certificate for every name of the hosts file, and a truststore."""
    OUT.mkdir(exist_ok=True)
    cert, key, store = OUT / 'cert.pem', OUT / 'key.pem', OUT / 'truststore.p12'
    if not (cert.exists() and key.exists()):
        san = ','.join(['DNS:' + h for h in HOSTS] + ['IP:127.0.0.1'])
        subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650',
                        '-subj', '/CN=API server stand-in', '-addext', 'subjectAltName=' + san,
                        '-keyout', str(key), '-out', str(cert)], check=True, capture_output=True)
        store.unlink(missing_ok=True)
    if not store.exists():
        subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'api-stand-in', '-file', str(cert),
                        '-keystore', str(store), '-storetype', 'PKCS12', '-storepass', 'changeit'],
                       check=True, capture_output=True)
    return cert, key


def main():
    cert, key = ensure_cert()
    bind = os.environ.get('STANDIN_BIND', '127.0.0.1')
    http = ThreadingHTTPServer((bind, int(os.environ.get('STANDIN_HTTP_PORT', 80))), Handler)
    https = ThreadingHTTPServer((bind, int(os.environ.get('STANDIN_HTTPS_PORT', 443))), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    https.socket = context.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=https.serve_forever, daemon=True).start()
    print('API server stand-in: http on %s:%d, https on %s:%d' % (bind, http.server_address[1], bind,
                                                                  https.server_address[1]), flush=True)
    http.serve_forever()


if __name__ == '__main__':
    sys.exit(main())
