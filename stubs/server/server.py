#!/usr/bin/env python3
"""Stand-in replacement server for local runs and tests of the workshop Android app.

This is NOT the maker's backend. It was written only from the app's own callers: the Retrofit
interface data/api/ApiService.kt, the DTO classes next to it (their @SerializedName names are the
JSON field names answered here) and RefreshAuthenticator.kt for `POST auth/refresh`.

What it does:
  * keeps one store per workspace (a dict under one lock), persisted as JSON in the data dir;
  * stores what the app sends and answers with what it stored and computed (numbering, merges,
    optimistic locks, workload, analytics, finance numbering, notifications, backups);
  * stores uploaded photos / support screenshots (base64 data URLs, or multipart for photos) under
    <data>/uploads and serves them back at /uploads/... (Bearer header or ?token=);
  * sign-in is a plain stand-in: passwords are salted PBKDF2 hashes, access tokens expire after
    --access-ttl seconds, refresh tokens rotate on every POST auth/refresh.

BILLING IS A STAND-IN THAT ALWAYS ANSWERS "UNPAID": every user has plan "free" and every
access/pro/team/trial flag false, nothing ever turns paid, promo codes are refused, orders are
refused and the web payment link is answered as not available ({"ok": false, "url": ""}).

Mail does not exist here: recovery and e-mail verification codes are printed to stdout and can be
read at GET /debug/last-code?phone=...  (all debug routes live under /debug/).

Run:  python3 stubs/server/server.py --port 8787 [--data DIR] [--access-ttl SECONDS]
The app's base URL is then http://127.0.0.1:8787/api/ (paths without the /api prefix work too).
Python 3 standard library only.
"""

import argparse
import base64
import binascii
import hashlib
import hmac
import json
import mimetypes
import os
import re
import secrets
import sys
import tempfile
import threading
import time
import uuid
from datetime import date, datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

try:
    from zoneinfo import ZoneInfo
    ZoneInfo("Europe/Moscow")
except Exception:  # no zoneinfo module or no tz database: fixed UTC+3 is used
    ZoneInfo = None

HERE = os.path.dirname(os.path.abspath(__file__))
CONFIG = {}                 # filled by main()
LOCK = threading.RLock()    # one lock for the whole store: simple and safe
STATE = {}                  # the whole store, see new_state()

# ─────────────────────────────────────────────────────────────────────────────────────────────
# Small helpers
# ─────────────────────────────────────────────────────────────────────────────────────────────


class ApiError(Exception):
    """Raised by handlers; answered as {"error", "code", "userExists"} with the given status."""

    def __init__(self, status, error, code="ERROR", user_exists=False, **extra):
        super().__init__(error)
        self.status, self.error, self.code, self.user_exists, self.extra = status, error, code, user_exists, extra


class Raw:
    """A non-JSON answer (catalog bytes, backup files, uploads)."""

    def __init__(self, data, content_type="application/octet-stream", headers=None):
        self.data, self.content_type, self.headers = data, content_type, headers or {}


def iso(ts=None):
    return datetime.fromtimestamp(time.time() if ts is None else ts, timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


def today():
    return date.today()


def next_id():
    STATE["seq"] += 1
    return STATE["seq"]


def norm_phone(p):
    digits = "".join(ch for ch in str(p or "") if ch.isdigit())
    if len(digits) == 11 and digits.startswith("8"):
        digits = "7" + digits[1:]
    return digits


def same_phone(a, b):
    na, nb = norm_phone(a), norm_phone(b)
    if not na or not nb:
        return False
    if na == nb:
        return True
    return len(na) >= 10 and len(nb) >= 10 and na[-10:] == nb[-10:]


def fnum(v, default=0.0):
    try:
        return float(v) if v is not None and v != "" else default
    except (TypeError, ValueError):
        return default


def fint(v, default=0):
    try:
        return int(float(v)) if v is not None and v != "" else default
    except (TypeError, ValueError):
        return default


def sget(body, *keys, default=None):
    """First key present in the body (the app mixes snake_case and camelCase)."""
    for k in keys:
        if isinstance(body, dict) and k in body:
            return body[k]
    return default


def has_any(body, *keys):
    return isinstance(body, dict) and any(k in body for k in keys)


def parse_day(s):
    try:
        return date.fromisoformat(str(s)[:10])
    except (TypeError, ValueError):
        return None


def tmin(s):
    """'09:30' or '09:30:00' → 570; anything else → None (same rule as the app)."""
    parts = str(s or "").strip()[:5].split(":")
    try:
        h, m = int(parts[0]), int(parts[1])
    except (ValueError, IndexError):
        return None
    return h * 60 + m if 0 <= h <= 23 and 0 <= m <= 59 else None


def hhmm(m):
    m %= 24 * 60
    return "%02d:%02d" % (m // 60, m % 60)


def hash_password(password, salt=None):
    salt = salt or secrets.token_hex(8)
    digest = hashlib.pbkdf2_hmac("sha256", str(password).encode(), salt.encode(), 20000).hex()
    return salt, digest


def check_password(user, password):
    return hmac.compare_digest(hash_password(password, user["pw_salt"])[1], user["pw_hash"])


def mask_email(email):
    name, _, domain = (email or "").partition("@")
    if not domain:
        return email or ""
    return (name[:1] + "***" + name[-1:] if len(name) > 2 else name[:1] + "***") + "@" + domain


def percent(booked, available):
    if available > 0:
        return round(booked / available * 100.0, 2)
    return 100.0 if booked > 0 else 0.0


def change_pct(cur, prev):
    if prev:
        return round((cur - prev) / abs(prev) * 100.0, 2)
    return 100.0 if cur else 0.0


def log(*parts):
    print(*parts, flush=True)


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Store: new, load, save
# ─────────────────────────────────────────────────────────────────────────────────────────────


def new_state():
    return {"seq": 1000, "users": {}, "workspaces": {}, "sessions": {}, "access": {}, "used_refresh": {},
            "codes": [], "outbox": []}


def new_workspace(owner_id):
    return {
        "id": uuid.uuid4().hex, "owner_id": owner_id, "invite_code": new_invite_code(), "created_at": iso(),
        "counters": {"request_number": 0, "draft_number": 0, "ticket_number": 0},
        "clients": {}, "vehicles": {}, "requests": {}, "work_items": {}, "matrix": {}, "completions": {},
        "photos": {}, "notifications": {}, "expenses": {}, "payments": {}, "documents": {},
        "catalog_custom": {}, "hail_matrix": None, "damage_settings": {"settings": {}, "version": 0, "updatedAt": None},
        "workload_settings": None, "schedules": {}, "template": None, "profile": None,
        "tickets": {}, "fcm_tokens": {}, "diagnostics": {}, "backup_logs": [],
    }


def new_invite_code():
    alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    while True:
        code = "".join(secrets.choice(alphabet) for _ in range(8))
        if not any(w.get("invite_code") == code for w in STATE.get("workspaces", {}).values()):
            return code


def state_path():
    return os.path.join(CONFIG["data"], "state.json")


def load_state():
    global STATE
    STATE = new_state()
    try:
        with open(state_path(), encoding="utf-8") as fh:
            STATE.update(json.load(fh))
    except FileNotFoundError:
        pass


def save_state():
    tmp = state_path() + ".tmp"
    with open(tmp, "w", encoding="utf-8") as fh:
        json.dump(STATE, fh, ensure_ascii=False)
    os.replace(tmp, state_path())


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Routing
# ─────────────────────────────────────────────────────────────────────────────────────────────

ROUTES = []


def route(method, pattern, auth=True, admin=False):
    def deco(fn):
        ROUTES.append((method, re.compile("^" + pattern + "$"), fn, auth, admin))
        return fn
    return deco


class Req:
    """What a handler gets: method, path params, query, JSON body, raw body, the caller."""

    def __init__(self, handler, method, path, query, raw):
        self.handler, self.method, self.path, self.query, self.raw = handler, method, path, query, raw
        self.headers = handler.headers
        self.params = ()
        self.user = self.ws = self.session = None
        self.token = None
        self.body = {}
        ctype = (self.headers.get("Content-Type") or "").lower()
        if raw and "multipart/form-data" not in ctype:
            try:
                self.body = json.loads(raw.decode("utf-8"))
            except (ValueError, UnicodeDecodeError):
                raise ApiError(400, "Неверный JSON в теле запроса", "BAD_JSON")
        if self.body is None:
            self.body = {}

    def q(self, name, default=None):
        v = self.query.get(name)
        return v if v not in (None, "") else default

    @property
    def base_url(self):
        host = self.headers.get("Host") or "127.0.0.1:%d" % CONFIG["port"]
        return "http://" + host


def auth_from_token(token):
    """→ (user, session, None) or (None, None, code) with the code RefreshAuthenticator reads."""
    if not token:
        return None, None, "AUTH_REQUIRED"
    rec = STATE["access"].get(token)
    if not rec:
        return None, None, "ACCESS_TOKEN_INVALID"
    if rec["expires"] < time.time():
        return None, None, "ACCESS_TOKEN_EXPIRED"
    sess = STATE["sessions"].get(rec["session_id"])
    if not sess or sess.get("revoked"):
        return None, None, "ACCESS_TOKEN_INVALID"
    user = STATE["users"].get(rec["user_id"])
    if not user:
        return None, None, "ACCESS_TOKEN_INVALID"
    if not user.get("active", True):
        return None, None, "USER_INACTIVE"
    return user, sess, None


AUTH_MESSAGES = {
    "AUTH_REQUIRED": "Необходима авторизация",
    "ACCESS_TOKEN_INVALID": "Недействительный токен доступа",
    "ACCESS_TOKEN_EXPIRED": "Срок действия токена истёк",
    "USER_INACTIVE": "Доступ пользователя отозван",
}


def bearer(headers):
    h = headers.get("Authorization") or ""
    return h[7:].strip() if h.startswith("Bearer ") else None


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Users, sessions, tokens
# ─────────────────────────────────────────────────────────────────────────────────────────────


def find_user_by_phone(phone):
    for u in STATE["users"].values():
        if same_phone(u["phone"], phone):
            return u
    return None


def ws_users(ws, active_only=False):
    return [u for u in STATE["users"].values()
            if u["workspace_id"] == ws["id"] and (u.get("active", True) or not active_only)]


def user_by_ref(ws, ref):
    """assigned_to may be a user id or a phone; the app mostly uses phones."""
    if not ref:
        return None
    u = STATE["users"].get(str(ref))
    if u and u["workspace_id"] == ws["id"]:
        return u
    for u in ws_users(ws):
        if same_phone(u["phone"], ref):
            return u
    return None


def user_out(u):
    ws = STATE["workspaces"][u["workspace_id"]]
    return {
        "user_id": u["id"], "workspace_id": u["workspace_id"], "phone": u["phone"],
        "email": u.get("email"), "email_verified_at": u.get("email_verified_at"),
        "full_name": u["full_name"], "role": u["role"],
        "invite_code": ws["invite_code"] if u["role"] == "ADMIN" else None,
        # billing stand-in: always unpaid
        "plan": "free", "plan_active": False, "access_active": False, "team_active": False,
        "trial_active": False, "access_plan": "free", "raw_plan": "free", "max_employees": 0,
        "plan_expires_at": None, "expires_at": None,
        "revenue_percent": u.get("revenue_percent", 30.0),
        "pricing_mode": u.get("pricing_mode", "fixed"), "hourly_rate_rub": u.get("hourly_rate_rub", 0.0),
    }


def new_user(ws_id, phone, password, full_name, role, email=None):
    salt, digest = hash_password(password)
    u = {"id": uuid.uuid4().hex, "workspace_id": ws_id, "phone": str(phone).strip(), "full_name": full_name,
         "role": role, "pw_salt": salt, "pw_hash": digest, "email": (email or "").strip().lower() or None,
         "email_verified_at": None, "active": True, "created_at": iso(), "revenue_percent": 30.0,
         "pricing_mode": "fixed", "hourly_rate_rub": 0.0}
    STATE["users"][u["id"]] = u
    return u


def issue_access(user_id, session_id):
    token = "at_" + secrets.token_urlsafe(24)
    now = time.time()
    STATE["access"][token] = {"user_id": user_id, "session_id": session_id, "expires": now + CONFIG["access_ttl"]}
    # forget tokens expired for more than a day (until then they answer ACCESS_TOKEN_EXPIRED)
    for t in [t for t, rec in STATE["access"].items() if rec["expires"] < now - 86400]:
        del STATE["access"][t]
    return token


def new_session(user, device_id=""):
    sid = uuid.uuid4().hex
    STATE["sessions"][sid] = {"id": sid, "user_id": user["id"], "device_id": device_id or "", "revoked": False,
                              "created_at": iso(), "refresh_token": None, "refresh_expires": 0}
    return STATE["sessions"][sid]


def rotate_refresh(sess):
    if sess.get("refresh_token"):
        STATE["used_refresh"][sess["refresh_token"]] = sess["id"]
    sess["refresh_token"] = "rt_" + secrets.token_urlsafe(32)
    sess["refresh_expires"] = time.time() + CONFIG["refresh_ttl"]
    return sess["refresh_token"]


def session_tokens(user, sess):
    refresh = rotate_refresh(sess)
    return {"token": issue_access(user["id"], sess["id"]), "refresh_token": refresh,
            "refresh_expires_at": iso(sess["refresh_expires"]), "session_id": sess["id"], "session_mode": "refresh_v1"}


def auth_response(user, body):
    sess = new_session(user, sget(body, "device_id", default=""))
    out = session_tokens(user, sess)
    out["user"] = user_out(user)
    return out


def revoke_user_sessions(user_id):
    for s in STATE["sessions"].values():
        if s["user_id"] == user_id:
            s["revoked"] = True


def validate_credentials(phone, password):
    if len(norm_phone(phone)) < 10:
        raise ApiError(400, "Укажите корректный номер телефона", "INVALID_PHONE")
    if len(str(password or "")) < 4:
        raise ApiError(400, "Пароль должен быть не короче 4 символов", "WEAK_PASSWORD")


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Codes (recovery, e-mail verification) and the debug outbox
# ─────────────────────────────────────────────────────────────────────────────────────────────


def issue_code(purpose, user, email):
    code = "%06d" % secrets.randbelow(1000000)
    for c in STATE["codes"]:
        if c["user_id"] == user["id"] and c["purpose"] == purpose:
            c["used"] = True
    STATE["codes"].append({"purpose": purpose, "user_id": user["id"], "phone": user["phone"], "email": email,
                           "code": code, "expires": time.time() + CONFIG["code_ttl"], "attempts": 0,
                           "used": False, "created_at": iso()})
    STATE["codes"] = STATE["codes"][-200:]
    outbox("code", purpose=purpose, phone=user["phone"], email=email, code=code)
    log("[code] purpose=%s phone=%s email=%s code=%s" % (purpose, user["phone"], email, code))
    return code


def consume_code(purpose, user, code):
    for c in reversed(STATE["codes"]):
        if c["user_id"] == user["id"] and c["purpose"] == purpose and not c["used"]:
            if c["expires"] < time.time():
                raise ApiError(400, "Срок действия кода истёк. Запросите новый код", "CODE_EXPIRED")
            c["attempts"] += 1
            save_state()  # attempts count even when the answer is an error
            if c["attempts"] > 5:
                c["used"] = True
                save_state()
                raise ApiError(429, "Слишком много попыток. Запросите новый код", "TOO_MANY_ATTEMPTS")
            if not hmac.compare_digest(str(code or "").strip(), c["code"]):
                raise ApiError(400, "Неверный код", "CODE_INVALID")
            c["used"] = True
            return
    raise ApiError(400, "Код не запрошен или уже использован", "CODE_INVALID")


def outbox(kind, **data):
    STATE["outbox"].append(dict(data, kind=kind, created_at=iso()))
    STATE["outbox"] = STATE["outbox"][-200:]


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Notifications
# ─────────────────────────────────────────────────────────────────────────────────────────────

STATUS_NAMES = {"DRAFT": "Черновик", "PLANNED": "План", "IN_PROGRESS": "В работе", "PAUSED": "Пауза",
                "DONE": "Готово", "CANCELLED": "Отмена", "CLOSED": "Закрыта"}
PLANNING_STATUSES = {"PLANNED", "IN_PROGRESS", "PAUSED"}
CLOSED_STATUSES = {"DONE", "CLOSED"}


def notify(ws, user_id, event_type, title, body, object_type="", object_id="", object_label=""):
    nid = next_id()
    ws["notifications"][str(nid)] = {
        "notification_id": nid, "user_id": user_id, "event_type": event_type, "title": title, "body": body,
        "object_type": object_type, "object_id": str(object_id), "object_label": object_label,
        "is_read": False, "created_at": iso()}


def request_label(r):
    if r.get("requestNumber"):
        return "Заявка №%d" % r["requestNumber"]
    return "Черновик №%d" % r.get("draftNumber", 0)


def notify_request(ws, actor, r, event_type, title, body, to_admins=True, to_assignee=True):
    targets = set()
    if to_admins:
        targets |= {u["id"] for u in ws_users(ws, True) if u["role"] == "ADMIN"}
    assignee = user_by_ref(ws, r.get("assignedTo"))
    if to_assignee and assignee and assignee.get("active", True):
        targets.add(assignee["id"])
    targets.discard(actor["id"] if actor else None)
    for uid in sorted(targets):
        notify(ws, uid, event_type, title, body, "REQUEST", r["id"], request_label(r))


def vehicle_text(r):
    return r.get("vehicleDisplayName") or r.get("carMake") or " ".join(
        x for x in (r.get("vehicleMake"), r.get("vehicleModel")) if x) or "автомобиль"


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Auth routes
# ─────────────────────────────────────────────────────────────────────────────────────────────


@route("POST", "auth/register", auth=False)
def h_register(r):
    b = r.body
    phone, password = str(sget(b, "phone", default="")).strip(), sget(b, "password", default="")
    validate_credentials(phone, password)
    if find_user_by_phone(phone):
        raise ApiError(409, "Пользователь с таким номером уже зарегистрирован", "USER_EXISTS", user_exists=True)
    ws = new_workspace(None)
    STATE["workspaces"][ws["id"]] = ws
    name = str(sget(b, "full_name", "fullName", default="") or "").strip() or "Администратор"
    user = new_user(ws["id"], phone, password, name, "ADMIN", sget(b, "email"))
    ws["owner_id"] = user["id"]
    return auth_response(user, b)


@route("POST", "auth/login", auth=False)
def h_login(r):
    b = r.body
    user = find_user_by_phone(sget(b, "phone", default=""))
    if not user:
        raise ApiError(401, "Пользователь не найден", "USER_NOT_FOUND", user_exists=False)
    if not check_password(user, sget(b, "password", default="")):
        raise ApiError(401, "Неверный телефон или пароль", "INVALID_CREDENTIALS", user_exists=True)
    if not user.get("active", True):
        raise ApiError(403, "Доступ к мастерской отозван администратором", "USER_INACTIVE", user_exists=True)
    return auth_response(user, b)


@route("POST", "auth/invite/join", auth=False)
def h_invite_join(r):
    b = r.body
    code = str(sget(b, "invite_code", "inviteCode", default="") or "").strip().upper()
    ws = next((w for w in STATE["workspaces"].values() if w["invite_code"] == code), None) if code else None
    if not ws:
        raise ApiError(404, "Неверный invite-код", "INVITE_INVALID")
    phone, password = str(sget(b, "phone", default="")).strip(), sget(b, "password", default="")
    validate_credentials(phone, password)
    name = str(sget(b, "full_name", "fullName", "name", default="") or "").strip() or "Сотрудник"
    existing = find_user_by_phone(phone)
    if existing and not (existing["workspace_id"] == ws["id"] and not existing.get("active", True)):
        raise ApiError(409, "Пользователь с таким номером уже зарегистрирован", "USER_EXISTS", user_exists=True)
    active_employees = [u for u in ws_users(ws, True) if u["role"] == "EMPLOYEE"]
    if len(active_employees) >= CONFIG["max_employees"]:
        raise ApiError(403, "Достигнут лимит сотрудников мастерской", "SEATS_EXHAUSTED")
    if existing:  # a revoked employee of the same workspace joins again
        existing["pw_salt"], existing["pw_hash"] = hash_password(password)
        existing.update(active=True, full_name=name)
        user = existing
    else:
        user = new_user(ws["id"], phone, password, name, "EMPLOYEE")
    for admin in ws_users(ws, True):
        if admin["role"] == "ADMIN":
            notify(ws, admin["id"], "team_joined", "Новый сотрудник", "%s (%s) присоединился к мастерской" % (name, phone),
                   "USER", user["id"], name)
    return auth_response(user, b)


@route("POST", "auth/refresh", auth=False)
def h_refresh(r):
    token = str(sget(r.body, "refresh_token", default="") or "")
    sess = next((s for s in STATE["sessions"].values() if token and s.get("refresh_token") == token), None)
    if not sess:
        reused = STATE["used_refresh"].get(token)
        if reused and reused in STATE["sessions"]:
            STATE["sessions"][reused]["revoked"] = True  # a rotated token came back: end that session
            save_state()  # keep the revocation although the answer is an error
            raise ApiError(401, "Сессия отозвана", "REFRESH_TOKEN_REVOKED")
        raise ApiError(401, "Недействительный refresh-токен", "REFRESH_TOKEN_INVALID")
    if sess.get("revoked"):
        raise ApiError(401, "Сессия отозвана", "REFRESH_TOKEN_REVOKED")
    if sess["refresh_expires"] < time.time():
        raise ApiError(401, "Срок действия сессии истёк", "REFRESH_TOKEN_EXPIRED")
    user = STATE["users"].get(sess["user_id"])
    if not user or not user.get("active", True):
        raise ApiError(401, "Доступ пользователя отозван", "USER_INACTIVE")
    return session_tokens(user, sess)


@route("POST", "auth/session/upgrade")
def h_session_upgrade(r):
    r.session["revoked"] = True
    sess = new_session(r.user, sget(r.body, "device_id", default=""))
    return session_tokens(r.user, sess)


@route("POST", "auth/logout", auth=False)
def h_logout(r):
    token = sget(r.body, "refresh_token")
    for s in STATE["sessions"].values():
        if token and s.get("refresh_token") == token:
            s["revoked"] = True
    user, sess, _ = auth_from_token(bearer(r.headers))
    if sess and (not token or sess.get("refresh_token") == token):
        sess["revoked"] = True
    return {"success": True}


@route("GET", "auth/me")
def h_me(r):
    return {"user": user_out(r.user)}


@route("PUT", "auth/profile")
def h_profile(r):
    b, u = r.body, r.user
    if has_any(b, "full_name", "fullName"):
        name = str(sget(b, "full_name", "fullName") or "").strip()
        if not name:
            raise ApiError(400, "Имя не может быть пустым", "INVALID_NAME")
        u["full_name"] = name
    if has_any(b, "pricing_mode", "pricingMode"):
        mode = str(sget(b, "pricing_mode", "pricingMode") or "fixed")
        if mode not in ("fixed", "hourly"):
            raise ApiError(400, "Неизвестный режим оплаты", "INVALID_PRICING_MODE")
        u["pricing_mode"] = mode
    if has_any(b, "hourly_rate_rub", "hourlyRateRub"):
        u["hourly_rate_rub"] = max(0.0, fnum(sget(b, "hourly_rate_rub", "hourlyRateRub")))
    return {"success": True, "user": user_out(u)}


@route("POST", "auth/reset-request", auth=False)
def h_reset_request(r):
    b = r.body
    phone, name, email = sget(b, "phone", default=""), sget(b, "full_name", default=""), sget(b, "email", default="")
    outbox("reset_request", phone=phone, full_name=name, email=email)
    log("[reset-request] phone=%s name=%s email=%s" % (phone, name, email))
    user = find_user_by_phone(phone)
    if user and user["role"] == "EMPLOYEE":  # the workspace admin can reset it from the team screen
        ws = STATE["workspaces"][user["workspace_id"]]
        for admin in ws_users(ws, True):
            if admin["role"] == "ADMIN":
                notify(ws, admin["id"], "password_reset_request", "Запрос на сброс пароля",
                       "%s (%s) просит сбросить пароль" % (user["full_name"], user["phone"]), "USER", user["id"],
                       user["full_name"])
    return {"success": True}


@route("POST", "auth/mobile-web-login-link")
def h_web_link(r):
    return {"ok": False, "url": "", "expires_in_seconds": 0}  # billing stand-in: no payment page


@route("GET", "auth/email/status")
def h_email_status(r):
    u = r.user
    return {"ok": True, "email": u.get("email"), "email_verified": bool(u.get("email_verified_at")),
            "email_verified_at": u.get("email_verified_at")}


def body_text(b, *keys):
    v = sget(b, *keys)
    if v is None and isinstance(b, dict):  # request class unknown to us: take its single string value
        strings = [x for x in b.values() if isinstance(x, str)]
        v = strings[0] if len(strings) == 1 else None
    return str(v or "").strip()


EMAIL_RE = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")


@route("POST", "auth/email/save")
def h_email_save(r):
    email = body_text(r.body, "email").lower()
    if not EMAIL_RE.match(email):
        raise ApiError(400, "Укажите корректный email", "INVALID_EMAIL")
    other = next((u for u in STATE["users"].values() if u.get("email") == email and u["id"] != r.user["id"]), None)
    if other:
        raise ApiError(409, "Этот email уже привязан к другому аккаунту", "EMAIL_TAKEN")
    if r.user.get("email") != email:
        r.user["email"], r.user["email_verified_at"] = email, None
    return {"ok": True, "success": True, "email": email, "message": "Email сохранён"}


@route("POST", "auth/email/request-verification")
def h_email_request(r):
    email = body_text(r.body, "email").lower() or (r.user.get("email") or "")
    if not EMAIL_RE.match(email):
        raise ApiError(400, "Сначала укажите email", "INVALID_EMAIL")
    if r.user.get("email") != email:
        r.user["email"], r.user["email_verified_at"] = email, None
    issue_code("email_verify", r.user, email)
    return {"ok": True, "success": True, "masked_email": mask_email(email), "email": email,
            "message": "Код отправлен на %s" % mask_email(email)}


@route("POST", "auth/email/verify")
def h_email_verify(r):
    if not r.user.get("email"):
        raise ApiError(400, "Email не указан", "INVALID_EMAIL")
    consume_code("email_verify", r.user, body_text(r.body, "code"))
    r.user["email_verified_at"] = iso()
    return {"ok": True, "success": True, "email": r.user["email"], "message": "Email подтверждён"}


def recovery_user(b):
    user = find_user_by_phone(sget(b, "phone", default=""))
    email = str(sget(b, "email", default="") or "").strip().lower()
    if not user or not email or (user.get("email") or "") != email:
        raise ApiError(404, "Аккаунт с таким телефоном и email не найден", "ACCOUNT_NOT_FOUND")
    return user, email


@route("POST", "auth/recovery/check-account", auth=False)
def h_recovery_check(r):
    user, email = recovery_user(r.body)
    return {"ok": True, "success": True, "masked_email": mask_email(email), "message": "Аккаунт найден"}


@route("POST", "auth/recovery/request-code", auth=False)
def h_recovery_code(r):
    user, email = recovery_user(r.body)
    issue_code("recovery", user, email)
    return {"ok": True, "success": True, "masked_email": mask_email(email),
            "message": "Код отправлен на %s" % mask_email(email)}


@route("POST", "auth/recovery/reset-password", auth=False)
def h_recovery_reset(r):
    user, _ = recovery_user(r.body)
    password = sget(r.body, "password", default="")
    validate_credentials(user["phone"], password)
    consume_code("recovery", user, sget(r.body, "code"))
    user["pw_salt"], user["pw_hash"] = hash_password(password)
    revoke_user_sessions(user["id"])
    return {"ok": True, "success": True, "message": "Пароль изменён. Войдите с новым паролем"}


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Static-ish: app version, social links, vehicle catalog, tokens, diagnostics
# ─────────────────────────────────────────────────────────────────────────────────────────────


@route("GET", "app/version", auth=False)
def h_app_version(r):
    code, name = CONFIG["app_version_code"], CONFIG["app_version_name"]
    url = r.base_url + "/downloads/app.apk" if CONFIG.get("apk") else None
    size = os.path.getsize(CONFIG["apk"]) if CONFIG.get("apk") else 0
    changelog = CONFIG.get("changelog") or ""
    return {"ok": True, "version": name, "version_name": name, "version_code": code, "latest_version_code": code,
            "current_version_code": code, "min_supported_version_code": 0, "is_required": False, "required": False,
            "force_update": False, "changelog": changelog, "changelog_text": changelog,
            "changelog_items": [x for x in changelog.split("\n") if x.strip()], "changelog_list": None,
            "apk_url": url, "download_url": url, "apk_path": "/downloads/app.apk" if url else None, "apk_size": size,
            "uploaded_at": None, "published_at": None, "notes": None}


@route("GET", "social-links", auth=False)
def h_social(r):
    tg, vk = CONFIG.get("telegram_url") or None, CONFIG.get("vk_url") or None
    return {"telegram_url": tg, "vk_url": vk, "has_telegram": bool(tg), "has_vk": bool(vk), "updated_at": None}


def catalog_bytes():
    with open(CONFIG["catalog"], "rb") as fh:
        return fh.read()


@route("GET", "vehicle-catalog/version", auth=False)
def h_catalog_version(r):
    data = catalog_bytes()
    doc = json.loads(data.decode("utf-8"))
    digest = hashlib.sha256(data).hexdigest()
    return {"version": doc["version"], "publishedAt": doc.get("publishedAt", ""), "entryCount": len(doc["entries"]),
            "checksumSha256": digest, "etag": '"%s"' % digest[:32], "sizeBytes": len(data)}


@route("GET", "vehicle-catalog/catalog", auth=False)
def h_catalog(r):
    data = catalog_bytes()
    return Raw(data, "application/json; charset=utf-8", {"ETag": '"%s"' % hashlib.sha256(data).hexdigest()[:32]})


@route("POST", "tokens")
def h_fcm_add(r):
    token = str(sget(r.body, "fcm_token", default="") or "").strip()
    if not token:
        raise ApiError(400, "fcm_token обязателен", "INVALID_TOKEN")
    r.ws["fcm_tokens"][token] = {"user_id": r.user["id"], "platform": sget(r.body, "platform", default="android"),
                                 "updated_at": iso()}
    return {"success": True}


@route("DELETE", "tokens")
def h_fcm_delete(r):
    r.ws["fcm_tokens"].pop(str(sget(r.body, "fcm_token", default="")), None)
    return {"success": True}


@route("POST", "device-diagnostics/heartbeat")
def h_heartbeat(r):
    device = str(sget(r.body, "device_id", default="") or "unknown")
    r.ws["diagnostics"][device] = dict(r.body if isinstance(r.body, dict) else {}, user_id=r.user["id"], received_at=iso())
    return {"ok": True, "received_at": iso()}


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Clients and vehicles
# ─────────────────────────────────────────────────────────────────────────────────────────────

CLIENT_FIELDS = [("full_name", "fullName", ""), ("phone", "phone", ""), ("car_make", "carMake", ""),
                 ("notes", "notes", ""), ("client_type", "clientType", "INDIVIDUAL"),
                 ("contact_person", "contactPerson", ""), ("email", "email", ""), ("inn", "inn", ""),
                 ("kpp", "kpp", ""), ("ogrn", "ogrn", ""), ("legal_address", "legalAddress", ""),
                 ("actual_address", "actualAddress", ""), ("bank_details", "bankDetails", "")]

VEHICLE_FIELDS = [("catalogEntryId", "catalog_entry_id", None), ("makeName", "make_name", ""),
                  ("modelName", "model_name", ""), ("year", "vehicle_year", None), ("bodyType", "body_type", ""),
                  ("displayName", "display_name", ""), ("registrationPlate", "registration_plate", ""),
                  ("vin", "vin", ""), ("color", "color", ""), ("isPrimary", "is_primary", False),
                  ("isManual", "is_manual", False)]


def get_client(ws, cid):
    c = ws["clients"].get(str(cid))
    if not c:
        raise ApiError(404, "Клиент не найден", "NOT_FOUND")
    return c


def client_vehicles(ws, cid):
    return sorted((v for v in ws["vehicles"].values() if v["clientId"] == int(cid)), key=lambda v: v["vehicleId"])


def vehicle_out(v):
    return dict(v)


def client_out(ws, c):
    vehicles = [vehicle_out(v) for v in client_vehicles(ws, c["client_id"])]
    out = {k: c.get(k, d) for k, _, d in CLIENT_FIELDS}
    out.update(client_id=c["client_id"], created_at=c["created_at"], vehicles=vehicles,
               primary_vehicle=next((v for v in vehicles if v["isPrimary"]), None),
               request_count=sum(1 for x in ws["requests"].values() if x.get("clientId") == c["client_id"]))
    return out


def set_vehicle_fields(v, b, full):
    for camel, snake, default in VEHICLE_FIELDS:
        if has_any(b, snake, camel):
            val = sget(b, snake, camel)
        elif full:
            val = default
        else:
            continue
        if camel in ("catalogEntryId", "year"):
            val = fint(val, None) if val is not None else None
        elif camel in ("isPrimary", "isManual"):
            val = bool(val)
        else:
            val = str(val if val is not None else "").strip()
        v[camel] = val
    if not v.get("displayName"):
        v["displayName"] = " ".join(str(x) for x in (v.get("makeName"), v.get("modelName"), v.get("year")) if x)
    v["updatedAt"] = iso()


def make_primary(ws, cid, vid):
    for v in client_vehicles(ws, cid):
        v["isPrimary"] = v["vehicleId"] == vid


def fix_primary(ws, cid):
    vs = client_vehicles(ws, cid)
    if vs and not any(v["isPrimary"] for v in vs):
        vs[0]["isPrimary"] = True


def add_vehicle(ws, cid, b):
    vid = next_id()
    v = {"vehicleId": vid, "clientId": int(cid), "createdAt": iso()}
    set_vehicle_fields(v, b, True)
    ws["vehicles"][str(vid)] = v
    if v["isPrimary"]:
        make_primary(ws, cid, vid)
    fix_primary(ws, cid)
    return v


def vehicles_answer(ws, cid, vehicle=None):
    return {"vehicles": [vehicle_out(v) for v in client_vehicles(ws, cid)],
            "vehicle": vehicle_out(vehicle) if vehicle else None, "success": True}


@route("GET", "clients")
def h_clients(r):
    clients = sorted(r.ws["clients"].values(), key=lambda c: c["client_id"])
    return {"clients": [client_out(r.ws, c) for c in clients]}


@route("GET", r"clients/(\d+)")
def h_client(r):
    return {"client": client_out(r.ws, get_client(r.ws, r.params[0]))}


@route("POST", "clients")
def h_client_create(r):
    b, ws = r.body, r.ws
    name = str(sget(b, "full_name", "fullName", default="") or "").strip()
    if not name:
        raise ApiError(400, "Укажите имя клиента", "INVALID_NAME")
    phone = str(sget(b, "phone", default="") or "").strip()
    # a repeated POST of the same client (lost answer, retry) returns the stored one
    for c in ws["clients"].values():
        if phone and c["full_name"] == name and same_phone(c["phone"], phone):
            return {"client": client_out(ws, c)}
    cid = next_id()
    c = {"client_id": cid, "created_at": iso()}
    for snake, camel, default in CLIENT_FIELDS:
        c[snake] = str(sget(b, snake, camel, default=default) or default)
    c["full_name"] = name
    ws["clients"][str(cid)] = c
    for vb in sget(b, "vehicles", default=[]) or []:
        add_vehicle(ws, cid, vb)
    return {"client": client_out(ws, c)}


@route("PUT", r"clients/(\d+)")
def h_client_update(r):
    c = get_client(r.ws, r.params[0])
    for snake, camel, default in CLIENT_FIELDS:
        if has_any(r.body, snake, camel):
            c[snake] = str(sget(r.body, snake, camel) or default)
    if not c["full_name"].strip():
        raise ApiError(400, "Укажите имя клиента", "INVALID_NAME")
    return {"client": client_out(r.ws, c)}


@route("DELETE", r"clients/(\d+)")
def h_client_delete(r):
    cid = int(r.params[0])
    # the client's requests go with it, as the app's delete dialog says
    for rid in [k for k, x in r.ws["requests"].items() if x.get("clientId") == cid]:
        r.params = (rid,)
        h_request_delete(r)
    r.ws["clients"].pop(str(cid), None)
    for v in client_vehicles(r.ws, cid):
        r.ws["vehicles"].pop(str(v["vehicleId"]), None)
    return {"success": True}


@route("GET", r"clients/(\d+)/vehicles")
def h_vehicles(r):
    get_client(r.ws, r.params[0])
    return vehicles_answer(r.ws, r.params[0])


@route("POST", r"clients/(\d+)/vehicles")
def h_vehicle_create(r):
    get_client(r.ws, r.params[0])
    v = add_vehicle(r.ws, r.params[0], r.body)
    return vehicles_answer(r.ws, r.params[0], v)


def get_vehicle(ws, cid, vid):
    v = ws["vehicles"].get(str(vid))
    if not v or v["clientId"] != int(cid):
        raise ApiError(404, "Автомобиль не найден", "NOT_FOUND")
    return v


@route("PUT", r"clients/(\d+)/vehicles/(\d+)")
def h_vehicle_update(r):
    get_client(r.ws, r.params[0])
    v = get_vehicle(r.ws, *r.params)
    set_vehicle_fields(v, r.body, True)  # the body is the full vehicle snapshot
    if v["isPrimary"]:
        make_primary(r.ws, r.params[0], v["vehicleId"])
    fix_primary(r.ws, r.params[0])
    return vehicles_answer(r.ws, r.params[0], v)


@route("DELETE", r"clients/(\d+)/vehicles/(\d+)")
def h_vehicle_delete(r):
    r.ws["vehicles"].pop(str(r.params[1]), None)  # idempotent: a repeated delete still succeeds
    fix_primary(r.ws, r.params[0])
    return vehicles_answer(r.ws, r.params[0])


@route("PUT", r"clients/(\d+)/vehicles/(\d+)/primary")
def h_vehicle_primary(r):
    v = get_vehicle(r.ws, *r.params)
    make_primary(r.ws, r.params[0], v["vehicleId"])
    return vehicles_answer(r.ws, r.params[0], v)


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Repair requests
# ─────────────────────────────────────────────────────────────────────────────────────────────

# (camelCase stored/answered, snake_case sent by the app, default)
REQ_FIELDS = [
    ("clientId", "client_id", 0), ("carMake", "car_make", ""), ("clientVehicleId", "client_vehicle_id", None),
    ("vehicleCatalogEntryId", "vehicle_catalog_entry_id", None), ("vehicleMake", "vehicle_make", ""),
    ("vehicleModel", "vehicle_model", ""), ("vehicleYear", "vehicle_year", None),
    ("vehicleBodyType", "vehicle_body_type", ""), ("vehicleDisplayName", "vehicle_display_name", ""),
    ("damageDescription", "damage_description", ""), ("scheduledDate", "scheduled_date", ""),
    ("scheduledTimeSlot", "scheduled_time_slot", ""), ("scheduledStartAt", "scheduled_start_at", None),
    ("scheduledEndAt", "scheduled_end_at", None), ("plannedDurationMinutes", "planned_duration_minutes", 0),
    ("status", "status", "PLANNED"), ("estimatedCost", "estimated_cost", 0.0),
    ("hailMatrixAppliedTotal", "hail_matrix_applied_total", 0.0), ("hailMatrixState", "hail_matrix_state", None),
    ("damageConstructorState", "damage_constructor_state", None),
    ("damageConstructorVersion", "damage_constructor_version", 0), ("actualCost", "actual_cost", None),
    ("prepaymentAmount", "prepayment_amount", 0.0), ("prepaymentDate", "prepayment_date", None),
    ("prepaymentMethod", "prepayment_method", ""), ("prepaymentNote", "prepayment_note", ""),
    ("pricingMode", "pricing_mode", "fixed"), ("hourlyRateRub", "hourly_rate_rub", 0.0),
    ("workDurationMinutes", "work_duration_minutes", 0), ("hourlyAmount", "hourly_amount", 0.0),
    ("source", "source", ""), ("serviceTypeCode", "service_type_code", ""),
    ("serviceTypeName", "service_type_name", ""), ("estimateMethod", "estimate_method", "manual"),
    ("selectedZoneIds", "selected_zone_ids", ""), ("bodyType", "body_type", "SEDAN"),
    ("assignedTo", "assigned_to", None), ("completedAt", "completed_at", None),
]
NULLABLE_VEHICLE_KEYS = ("clientVehicleId", "vehicleCatalogEntryId", "vehicleYear")


def coerce(default, val, camel):
    if val is None:
        return None if default is None else default
    if camel in ("clientVehicleId", "vehicleCatalogEntryId", "vehicleYear"):
        return fint(val, None)
    if camel in ("actualCost",):
        return fnum(val, None)
    if isinstance(default, bool):
        return bool(val)
    if isinstance(default, float):
        return fnum(val, default)
    if isinstance(default, int):
        return fint(val, default)
    if isinstance(default, str):
        return str(val)
    return val  # objects (matrix state, constructor state) and nullable strings


def get_request(ws, rid):
    x = ws["requests"].get(str(rid))
    if not x:
        raise ApiError(404, "Заявка не найдена", "NOT_FOUND")
    return x


def request_out(ws, x):
    out = {"requestId": x["id"], "requestNumber": x.get("requestNumber", 0), "draftNumber": x.get("draftNumber", 0)}
    for camel, _, default in REQ_FIELDS:
        out[camel] = x.get(camel, default)
    client = ws["clients"].get(str(x.get("clientId") or 0))
    out["clientName"] = client["full_name"] if client else ""
    out["clientPhone"] = client["phone"] if client else ""
    out["clientIsDraftPlaceholder"] = client is None
    assignee = user_by_ref(ws, x.get("assignedTo"))
    out["assignedToPhone"] = assignee["phone"] if assignee else (x.get("assignedTo") or None)
    out["assignedToName"] = assignee["full_name"] if assignee else None
    for k in ("workStartedAt", "workCompletedAt", "draftConvertedAt"):
        out[k] = x.get(k)
    out["workItemsVersion"] = x.get("workItemsVersion", 0)
    out["createdAt"], out["updatedAt"] = x["createdAt"], x["updatedAt"]
    return out


def apply_request_body(x, b, create):
    for camel, snake, default in REQ_FIELDS:
        if has_any(b, snake, camel):
            x[camel] = coerce(default, sget(b, snake, camel), camel)
        elif create:
            x[camel] = default
    # UpdateRequestBody carries the vehicle as a snapshot: a null id/year there is left out by Gson,
    # so when the snapshot is present (flag + its always-sent strings) absent nullable keys mean "none".
    if not create and sget(b, "vehicle_snapshot_present") is True and has_any(b, "vehicle_make", "vehicleMake"):
        for camel, snake, _ in REQ_FIELDS:
            if camel in NULLABLE_VEHICLE_KEYS and not has_any(b, snake, camel):
                x[camel] = None
    x["status"] = str(x.get("status") or "PLANNED").upper()
    if x["status"] not in STATUS_NAMES:
        raise ApiError(400, "Неизвестный статус заявки: %s" % x["status"], "INVALID_STATUS")


def on_status_change(ws, x, old_status):
    new = x["status"]
    if old_status == "DRAFT" and new != "DRAFT":
        if not x.get("requestNumber"):
            ws["counters"]["request_number"] += 1
            x["requestNumber"] = ws["counters"]["request_number"]
        x["draftConvertedAt"] = x.get("draftConvertedAt") or iso()
    if new == "IN_PROGRESS" and not x.get("workStartedAt"):
        x["workStartedAt"] = iso()
    if new in CLOSED_STATUSES:
        x["completedAt"] = x.get("completedAt") or iso()
        x["workCompletedAt"] = x.get("workCompletedAt") or x["completedAt"]


def check_client(ws, x):
    cid = x.get("clientId") or 0
    if cid and str(cid) in ws["clients"]:
        return
    if x["status"] == "DRAFT":  # drafts may wait for their client
        x["clientId"] = 0
        return
    raise ApiError(400, "Клиент не найден", "CLIENT_NOT_FOUND")


@route("GET", "requests")
def h_requests(r):
    ws = r.ws
    items = list(ws["requests"].values())
    kind = (r.q("kind") or "").lower()
    if kind in ("draft", "drafts"):
        items = [x for x in items if x["status"] == "DRAFT"]
    elif kind in ("request", "requests", "active"):
        items = [x for x in items if x["status"] != "DRAFT"]
    if r.q("status"):
        wanted = {s.strip().upper() for s in r.q("status").split(",")}
        items = [x for x in items if x["status"] in wanted]
    if r.q("date_from"):
        items = [x for x in items if x.get("scheduledDate") and x["scheduledDate"] >= r.q("date_from")]
    if r.q("date_to"):
        items = [x for x in items if x.get("scheduledDate") and x["scheduledDate"] <= r.q("date_to")]
    sort = r.q("sort", "created_desc")
    keys = {"created": lambda x: (x["createdAt"], x["id"]), "updated": lambda x: (x["updatedAt"], x["id"]),
            "scheduled": lambda x: (x.get("scheduledDate") or "", x.get("scheduledTimeSlot") or "", x["id"]),
            "number": lambda x: (x.get("requestNumber", 0), x.get("draftNumber", 0), x["id"])}
    field, _, direction = sort.partition("_")
    items.sort(key=keys.get(field, keys["created"]), reverse=direction != "asc")
    total = len(items)
    limit = max(1, min(fint(r.q("limit"), 100), 1000))
    offset = max(0, fint(r.q("offset"), 0))
    return {"requests": [request_out(ws, x) for x in items[offset:offset + limit]], "total": total}


@route("GET", r"requests/(\d+)")
def h_request(r):
    return {"request": request_out(r.ws, get_request(r.ws, r.params[0]))}


@route("POST", "requests")
def h_request_create(r):
    ws, b = r.ws, r.body
    rid = next_id()
    x = {"id": rid, "createdAt": iso(), "updatedAt": iso(), "createdBy": r.user["id"], "workItemsVersion": 0,
         "requestNumber": 0, "draftNumber": 0}
    apply_request_body(x, b, create=True)
    check_client(ws, x)
    if x["status"] == "DRAFT":
        ws["counters"]["draft_number"] += 1
        x["draftNumber"] = ws["counters"]["draft_number"]
    else:
        ws["counters"]["request_number"] += 1
        x["requestNumber"] = ws["counters"]["request_number"]
    on_status_change(ws, x, None)
    ws["requests"][str(rid)] = x
    if x["status"] != "DRAFT":
        notify_request(ws, r.user, x, "new_request", "Новая заявка", "%s: %s, %s %s" % (
            request_label(x), vehicle_text(x), x.get("scheduledDate") or "без даты", x.get("scheduledTimeSlot") or ""))
    return {"request": request_out(ws, x)}


@route("PUT", r"requests/(\d+)")
def h_request_update(r):
    ws = r.ws
    x = get_request(ws, r.params[0])
    before = dict(x)
    apply_request_body(x, r.body, create=False)
    check_client(ws, x)
    if x["status"] != before["status"]:
        on_status_change(ws, x, before["status"])
    x["updatedAt"] = iso()
    label = request_label(x)
    if x.get("assignedTo") and not same_phone(x.get("assignedTo"), before.get("assignedTo")) \
            and x.get("assignedTo") != before.get("assignedTo"):
        notify_request(ws, r.user, x, "request_assigned", "Вам назначена заявка",
                       "%s: %s, %s %s" % (label, vehicle_text(x), x.get("scheduledDate") or "", x.get("scheduledTimeSlot") or ""),
                       to_admins=False)
    if x["status"] != before["status"]:
        notify_request(ws, r.user, x, "request_status", "Статус заявки изменён", "%s: %s → %s" % (
            label, STATUS_NAMES.get(before["status"], before["status"]), STATUS_NAMES.get(x["status"], x["status"])))
    elif (x.get("scheduledDate"), x.get("scheduledTimeSlot")) != (before.get("scheduledDate"), before.get("scheduledTimeSlot")):
        notify_request(ws, r.user, x, "request_change", "Заявка перенесена", "%s: %s %s" % (
            label, x.get("scheduledDate") or "", x.get("scheduledTimeSlot") or ""))
    return {"request": request_out(ws, x)}


@route("DELETE", r"requests/(\d+)")
def h_request_delete(r):
    ws, rid = r.ws, r.params[0]
    x = ws["requests"].pop(str(rid), None)
    if x:  # idempotent: deleting twice still answers success
        for pid, p in list(ws["photos"].items()):
            if p["request_id"] == int(rid):
                remove_upload(p.get("path"))
                del ws["photos"][pid]
        for coll in ("work_items", "matrix", "completions"):
            ws[coll].pop(str(rid), None)
        notify_request(ws, r.user, x, "request_deleted", "Заявка удалена", "%s: %s" % (request_label(x), vehicle_text(x)))
    return {"success": True}


# ── completion ──


def completion_out(x, c):
    return dict(c, requestId=x["id"], persisted=True)


def compute_completion(x, body, actor):
    minutes = max(0, fint(sget(body, "work_duration_minutes", "workDurationMinutes"), x.get("workDurationMinutes", 0)))
    services = []
    for i, s in enumerate(sget(body, "additional_services", "additionalServices", default=[]) or []):
        name = str(sget(s, "name", "serviceName", "service_name", default="") or "").strip()
        if name:
            services.append({"serviceId": next_id(), "name": name, "price": max(0.0, fnum(s.get("price"))), "position": i})
    mode = x.get("pricingMode") or "fixed"
    rate = fnum(x.get("hourlyRateRub"))
    matrix = fnum(x.get("hailMatrixAppliedTotal"))
    labor = round(rate * minutes / 60.0, 2) if mode == "hourly" else max(0.0, fnum(x.get("estimatedCost")) - matrix)
    extra = round(sum(s["price"] for s in services), 2)
    calculated = round(labor + matrix + extra, 2)
    final = fnum(sget(body, "final_amount", "finalAmount"), calculated)
    completed_at = sget(body, "work_completed_at", "workCompletedAt") or iso()
    started = x.get("workStartedAt")
    tracked = 0
    if started:
        try:
            a = datetime.fromisoformat(str(started).replace("Z", "+00:00"))
            z = datetime.fromisoformat(str(completed_at).replace("Z", "+00:00"))
            if (a.tzinfo is None) == (z.tzinfo is None):
                tracked = max(0, int((z - a).total_seconds() // 60))
        except ValueError:
            tracked = 0
    return {"pricingMode": mode, "workStartedAt": started, "workCompletedAt": completed_at,
            "trackedWorkDurationMinutes": tracked, "confirmedWorkDurationMinutes": minutes,
            "workDurationOverridden": bool(tracked) and tracked != minutes, "hourlyRateRub": rate,
            "laborAmount": labor, "matrixAmount": matrix, "additionalServicesAmount": extra,
            "calculatedTotalAmount": calculated, "finalAmount": final,
            "finalAmountOverridden": abs(final - calculated) >= 0.01, "completedByName": actor["full_name"],
            "updatedByName": actor["full_name"], "source": str(sget(body, "source", default="android")),
            "clientVersion": str(sget(body, "client_version", "clientVersion", default="") or ""),
            "additionalServices": services}


@route("GET", r"requests/(\d+)/completion")
def h_completion(r):
    x = get_request(r.ws, r.params[0])
    c = r.ws["completions"].get(str(x["id"]))
    return {"completion": completion_out(x, c) if c else None}


@route("PUT", r"requests/(\d+)/completion")
def h_completion_save(r):
    ws = r.ws
    x = get_request(ws, r.params[0])
    old = ws["completions"].get(str(x["id"]))
    c = compute_completion(x, r.body, r.user)
    c["createdAt"] = old["createdAt"] if old else iso()
    if old:
        c["completedByName"] = old["completedByName"]
    c["updatedAt"] = iso()
    ws["completions"][str(x["id"])] = c
    old_status = x["status"]
    x.update(status="DONE", actualCost=c["finalAmount"], workDurationMinutes=c["confirmedWorkDurationMinutes"],
             workCompletedAt=c["workCompletedAt"], completedAt=c["workCompletedAt"], updatedAt=iso(),
             hourlyAmount=c["laborAmount"] if c["pricingMode"] == "hourly" else x.get("hourlyAmount", 0.0))
    if old_status != "DONE":
        on_status_change(ws, x, old_status)
        notify_request(ws, r.user, x, "request_completed", "Заявка выполнена", "%s: %s, итог %.2f ₽" % (
            request_label(x), vehicle_text(x), c["finalAmount"]), to_assignee=False)
    summary = {k: x.get(k) for k in ("requestNumber", "status", "actualCost", "workStartedAt", "workCompletedAt",
                                     "workDurationMinutes", "hourlyAmount")}
    summary["requestId"] = x["id"]
    return {"success": True, "request": summary, "completion": completion_out(x, c)}


# ── work items (optimistic lock) and the service catalog ──


@route("GET", r"requests/(\d+)/work-items")
def h_work_items(r):
    x = get_request(r.ws, r.params[0])
    return work_items_out(r.ws, x)


def work_items_out(ws, x):
    return {"version": x.get("workItemsVersion", 0), "serviceTypeCode": x.get("serviceTypeCode", ""),
            "serviceTypeName": x.get("serviceTypeName", ""), "estimateMethod": x.get("estimateMethod", "manual"),
            "items": ws["work_items"].get(str(x["id"]), [])}


WORK_ITEM_FIELDS = [("clientUid", "client_uid", ""), ("serviceCode", "service_code", ""),
                    ("serviceName", "service_name", ""), ("directionCode", "direction_code", ""),
                    ("directionName", "direction_name", ""), ("scope", "scope", "single"),
                    ("elementIds", "element_ids", []), ("elementNames", "element_names", []),
                    ("description", "description", ""), ("quantity", "quantity", 1.0), ("unit", "unit", "шт."),
                    ("unitPrice", "unit_price", 0.0), ("totalPrice", "total_price", 0.0),
                    ("source", "source", "manual")]


@route("PUT", r"requests/(\d+)/work-items")
def h_work_items_put(r):
    ws, b = r.ws, r.body
    x = get_request(ws, r.params[0])
    current = x.get("workItemsVersion", 0)
    base = fint(sget(b, "base_version", "baseVersion", "version"), -1)
    if base != current:
        raise ApiError(409, "Список работ изменён на другом устройстве", "VERSION_CONFLICT", version=current)
    old_ids = {str(i["workItemId"]) for i in ws["work_items"].get(str(x["id"]), [])}
    items = []
    for pos, src in enumerate(sget(b, "items", default=[]) or []):
        item = {}
        for camel, snake, default in WORK_ITEM_FIELDS:
            val = sget(src, camel, snake, default=default)
            item[camel] = fnum(val, default) if isinstance(default, float) else (
                list(val or []) if isinstance(default, list) else str(val if val is not None else default))
        if not item["clientUid"]:
            item["clientUid"] = uuid.uuid4().hex
        if not item["totalPrice"]:
            item["totalPrice"] = round(item["quantity"] * item["unitPrice"], 2)
        wid = fint(sget(src, "workItemId", "work_item_id"), 0)
        item["workItemId"] = wid if str(wid) in old_ids else next_id()
        item["position"] = pos
        items.append(item)
    ws["work_items"][str(x["id"])] = items
    for camel, snake in (("serviceTypeCode", "service_type_code"), ("serviceTypeName", "service_type_name"),
                         ("estimateMethod", "estimate_method")):
        if has_any(b, snake, camel):
            x[camel] = str(sget(b, snake, camel) or "")
    x["workItemsVersion"] = current + 1
    x["updatedAt"] = iso()
    return work_items_out(ws, x)


DIRECTIONS = [("pdr", "Удаление вмятин без покраски"), ("pdr_paint", "Удаление вмятин под покрас"),
              ("paint", "Малярные работы"), ("straightening", "Рихтовка"), ("polish", "Полировка"),
              ("chip_restoration", "Реставрация сколов и царапин"), ("glass", "Ремонт автостёкл"),
              ("tint", "Тонировка"), ("film", "Оклейка в пленку")]
DIRECTION_NAMES = dict(DIRECTIONS)

SYSTEM_SERVICES = [  # (group, code, name, scopes, element groups) — a small system catalog
    ("pdr", "pdr_parking", "Парковочная вмятина", "single,complex", "body"),
    ("pdr", "pdr_hail", "Повреждения от града", "single,complex", "body"),
    ("pdr", "pdr_crease", "Залом", "single,complex", "body"),
    ("pdr_paint", "pdr_paint_dent", "Удаление вмятины под покраску", "single,complex", "body"),
    ("straightening", "body_straightening", "Рихтовка элемента", "single,complex", "body"),
    ("straightening", "body_bumper", "Ремонт бампера", "single", "body"),
    ("paint", "paint_local", "Локальная покраска", "single", "body,exterior"),
    ("paint", "paint_panel", "Покраска элемента целиком", "single", "body,exterior"),
    ("polish", "finish_panel_polish", "Полировка элемента", "single", "body,glass,optics,exterior"),
    ("chip_restoration", "finish_chip", "Реставрация сколов", "single,complex", "body"),
    ("glass", "glass_chip", "Ремонт скола", "single", "glass"),
    ("tint", "tint_full", "Полный комплекс тонировки", "complex", "glass"),
    ("film", "film_ppf", "Защитная полиуретановая плёнка PPF", "single,complex,whole_vehicle", "body,glass,optics,exterior"),
]


def system_catalog():
    return [{"catalogItemId": i + 1, "code": code, "name": name, "groupCode": group,
             "groupName": DIRECTION_NAMES[group], "allowedScopes": scopes.split(","),
             "elementGroups": elements.split(","), "system": True, "active": True}
            for i, (group, code, name, scopes, elements) in enumerate(SYSTEM_SERVICES)]


@route("GET", "requests/work-items/catalog")
def h_catalog_services(r):
    custom = sorted((s for s in r.ws["catalog_custom"].values() if s["active"]), key=lambda s: s["catalogItemId"])
    return {"services": system_catalog() + custom}


@route("POST", "requests/work-items/catalog/custom")
def h_catalog_custom(r):
    b = r.body
    name = str(sget(b, "name", default="") or "").strip()
    if not name:
        raise ApiError(400, "Укажите название услуги", "INVALID_NAME")
    code = str(sget(b, "code", default="") or "").strip()
    for s in r.ws["catalog_custom"].values():
        if s["active"] and ((code and s["code"] == code) or (not code and s["name"].lower() == name.lower())):
            return {"service": s}
    sid = next_id()
    s = {"catalogItemId": sid, "code": code or "custom_%d" % sid, "name": name,
         "groupCode": str(sget(b, "group_code", "groupCode", default="custom") or "custom"),
         "groupName": str(sget(b, "group_name", "groupName", default="Собственные услуги") or ""),
         "allowedScopes": list(sget(b, "allowed_scopes", "allowedScopes", default=["single", "complex"]) or []),
         "elementGroups": list(sget(b, "element_groups", "elementGroups", default=[]) or []),
         "system": False, "active": True}
    r.ws["catalog_custom"][str(sid)] = s
    return {"service": s}


@route("DELETE", r"requests/work-items/catalog/custom/(\d+)")
def h_catalog_archive(r):
    s = r.ws["catalog_custom"].get(r.params[0])
    if not s:
        raise ApiError(404, "Услуга не найдена", "NOT_FOUND")
    s["active"] = False
    return {"success": True}


# ── hail matrix rows per request ──

MATRIX_FIELDS = [("panelId", "panel_id", ""), ("panelName", "panel_name", ""), ("sizeId", "size_id", ""),
                 ("sizeLabel", "size_label", ""), ("quantity", "quantity", 0), ("priceEach", "price_each", 0),
                 ("totalPrice", "total_price", 0), ("coeffNote", "coeff_note", "")]


@route("GET", r"matrix/(\d+)")
def h_matrix(r):
    get_request(r.ws, r.params[0])
    return {"items": r.ws["matrix"].get(r.params[0], [])}


@route("PUT", r"matrix/(\d+)")
def h_matrix_put(r):
    b = r.body
    x = get_request(r.ws, r.params[0])
    items = []
    for src in sget(b, "items", default=[]) or []:
        item = {camel: (fint(sget(src, camel, snake), d) if isinstance(d, int) else str(sget(src, camel, snake, default=d) or ""))
                for camel, snake, d in MATRIX_FIELDS}
        if not item["totalPrice"]:
            item["totalPrice"] = item["quantity"] * item["priceEach"]
        items.append(item)
    if not items and not (sget(b, "allow_empty", "allowEmpty") or sget(b, "clear")):
        raise ApiError(400, "Пустой список позиций матрицы (нужен allow_empty)", "EMPTY_MATRIX")
    r.ws["matrix"][str(x["id"])] = items
    x["hailMatrixAppliedTotal"] = float(sum(i["totalPrice"] for i in items))
    x["updatedAt"] = iso()
    return {"success": True, "count": len(items)}


# ── damage constructor: workspace settings and per-request state (versioned) ──


def base_version(b):
    return fint(sget(b, "baseVersion", "base_version", "expectedVersion", "expected_version"), 0)


@route("GET", "damage-constructor/settings")
def h_dc_settings(r):
    return r.ws["damage_settings"]


@route("PUT", "damage-constructor/settings")
def h_dc_settings_put(r):
    d = r.ws["damage_settings"]
    settings = sget(r.body, "settings")
    if not isinstance(settings, dict):
        raise ApiError(400, "settings должен быть объектом", "INVALID_SETTINGS")
    base = base_version(r.body)
    if base and base != d["version"]:
        raise ApiError(409, "Настройки изменены на другом устройстве", "VERSION_CONFLICT", version=d["version"])
    d.update(settings=settings, version=d["version"] + 1, updatedAt=iso())
    return d


@route("GET", r"damage-constructor/requests/(\d+)")
def h_dc_state(r):
    x = get_request(r.ws, r.params[0])
    return {"state": x.get("damageConstructorState"), "version": x.get("damageConstructorVersion", 0),
            "updatedAt": x.get("damageConstructorUpdatedAt")}


@route("PUT", r"damage-constructor/requests/(\d+)")
def h_dc_state_put(r):
    x = get_request(r.ws, r.params[0])
    state = sget(r.body, "state")
    if not isinstance(state, dict):
        raise ApiError(400, "state должен быть объектом", "INVALID_STATE")
    current = x.get("damageConstructorVersion", 0) or 0
    if base_version(r.body) != current:
        raise ApiError(409, "Схема повреждений изменена на другом устройстве", "VERSION_CONFLICT", version=current)
    x.update(damageConstructorState=state, damageConstructorVersion=current + 1,
             damageConstructorUpdatedAt=iso(), updatedAt=iso())
    return h_dc_state(r)


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Uploads: photos and support screenshots
# ─────────────────────────────────────────────────────────────────────────────────────────────

DATA_URL_RE = re.compile(r"^data:([\w.+/-]+)?(;[^,]*)?,(.*)$", re.S)
EXT = {"image/jpeg": ".jpg", "image/jpg": ".jpg", "image/png": ".png", "image/webp": ".webp", "application/pdf": ".pdf"}


def decode_data_url(value):
    value = str(value or "")
    m = DATA_URL_RE.match(value)
    mime, payload = (m.group(1) or "application/octet-stream", m.group(3)) if m else ("image/jpeg", value)
    try:
        data = base64.b64decode(payload.strip(), validate=False)
    except (binascii.Error, ValueError):
        raise ApiError(400, "Файл не в формате base64", "BAD_FILE")
    if not data:
        raise ApiError(400, "Пустой файл", "BAD_FILE")
    return mime.lower(), data


def safe_name(name, fallback="file"):
    name = re.sub(r"[^A-Za-z0-9._-]+", "_", os.path.basename(str(name or "")))[:80].strip("._")
    return name or fallback


def store_upload(ws, folder, file_name, data, mime):
    stem = safe_name(file_name)
    if not os.path.splitext(stem)[1]:
        stem += EXT.get(mime, "")
    rel = "%s/%s/%s_%s" % (ws["id"], folder, uuid.uuid4().hex[:10], stem)
    path = os.path.join(CONFIG["data"], "uploads", *rel.split("/"))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as fh:
        fh.write(data)
    return rel


def remove_upload(rel):
    if rel:
        try:
            os.remove(os.path.join(CONFIG["data"], "uploads", *rel.split("/")))
        except OSError:
            pass


def parse_multipart(raw, content_type):
    m = re.search(r'boundary="?([^";]+)"?', content_type or "")
    if not m:
        raise ApiError(400, "Нет boundary в multipart", "BAD_MULTIPART")
    fields, files = {}, {}
    for part in raw.split(b"--" + m.group(1).encode())[1:]:
        if part.startswith(b"--"):
            break
        head, _, data = part.lstrip(b"\r\n").partition(b"\r\n\r\n")
        if data.endswith(b"\r\n"):
            data = data[:-2]
        head = head.decode("utf-8", "replace")
        name = re.search(r'name="([^"]*)"', head)
        filename = re.search(r'filename="([^"]*)"', head)
        ctype = re.search(r"Content-Type:\s*([^\r\n;]+)", head, re.I)
        if not name:
            continue
        if filename:
            files[name.group(1)] = (filename.group(1), data, (ctype.group(1) if ctype else "application/octet-stream").lower())
        else:
            fields[name.group(1)] = data.decode("utf-8", "replace")
    return fields, files


def photo_out(r, p):
    return {"photo_id": p["photo_id"], "file_url": r.base_url + "/uploads/" + p["path"], "file_name": p["file_name"],
            "created_at": p["created_at"], "work_item_client_uid": p.get("work_item_client_uid"),
            "photo_stage": p.get("photo_stage") or "general"}


@route("GET", r"photos/(\d+)")
def h_photos(r):
    get_request(r.ws, r.params[0])
    photos = sorted((p for p in r.ws["photos"].values() if p["request_id"] == int(r.params[0])),
                    key=lambda p: p["photo_id"])
    return {"photos": [photo_out(r, p) for p in photos]}


@route("POST", "photos")
def h_photo_upload(r):
    ctype = r.headers.get("Content-Type") or ""
    if "multipart/form-data" in ctype.lower():
        fields, files = parse_multipart(r.raw, ctype)
        part = files.get("photo") or files.get("file") or (next(iter(files.values())) if files else None)
        if not part:
            raise ApiError(400, "Нет файла в запросе", "BAD_FILE")
        b = dict(fields)
        b.setdefault("file_name", part[0])
        mime, data = part[2], part[1]
    else:
        b = r.body
        mime, data = decode_data_url(sget(b, "photo_data", "photoData", "photo_base64"))
    x = get_request(r.ws, sget(b, "request_id", "requestId", default=0))
    file_name = str(sget(b, "file_name", "fileName", default="") or "photo.jpg")
    stage = str(sget(b, "photo_stage", "photoStage", default="general") or "general")
    pid = next_id()
    p = {"photo_id": pid, "request_id": x["id"], "file_name": file_name,
         "path": store_upload(r.ws, "photos", file_name, data, mime), "mime": mime, "size": len(data),
         "work_item_client_uid": sget(b, "work_item_client_uid", "workItemClientUid") or None,
         "photo_stage": stage if stage in ("general", "before", "after") else "general", "created_at": iso()}
    r.ws["photos"][str(pid)] = p
    return {"photo": photo_out(r, p)}


@route("DELETE", r"photos/(\d+)")
def h_photo_delete(r):
    p = r.ws["photos"].pop(r.params[0], None)  # idempotent
    if p:
        remove_upload(p.get("path"))
    return {"success": True}


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Notifications
# ─────────────────────────────────────────────────────────────────────────────────────────────


def notification_out(n):
    return {k: n[k] for k in ("notification_id", "event_type", "title", "body", "object_type", "object_id",
                              "object_label", "is_read", "created_at")}


def own_notification(r):
    n = r.ws["notifications"].get(r.params[0])
    return n if n and n["user_id"] == r.user["id"] else None


@route("GET", "notifications")
def h_notifications(r):
    mine = [n for n in r.ws["notifications"].values() if n["user_id"] == r.user["id"]]
    mine.sort(key=lambda n: (n["created_at"], n["notification_id"]), reverse=True)
    return {"notifications": [notification_out(n) for n in mine]}


@route("DELETE", "notifications")
def h_notifications_clear(r):
    for nid in [k for k, n in r.ws["notifications"].items() if n["user_id"] == r.user["id"]]:
        del r.ws["notifications"][nid]
    return {"success": True}


@route("PATCH", r"notifications/(\d+)/read")
def h_notification_read(r):
    n = own_notification(r)
    if not n:
        raise ApiError(404, "Уведомление не найдено", "NOT_FOUND")
    n["is_read"] = True
    return {"success": True}


@route("DELETE", r"notifications/(\d+)")
def h_notification_delete(r):
    if own_notification(r):  # idempotent
        del r.ws["notifications"][r.params[0]]
    return {"success": True}


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Settings stores: hail matrix, message template, workshop profile, workload settings, schedule
# ─────────────────────────────────────────────────────────────────────────────────────────────


@route("GET", "hail-matrix")
def h_hail(r):
    hm = r.ws["hail_matrix"]
    return {"settings": hm["settings"] if hm else None, "updated_at": hm["updated_at"] if hm else None}


@route("PUT", "hail-matrix")
def h_hail_put(r):
    s = sget(r.body, "settings")
    if not isinstance(s, dict):
        raise ApiError(400, "settings должен быть объектом", "INVALID_SETTINGS")
    prev = r.ws["hail_matrix"]["settings"]["version"] if r.ws["hail_matrix"] else 0
    settings = {
        "version": prev + 1,  # the server counts revisions
        "sizes": [{"id": str(x.get("id", "")), "label": str(x.get("label", ""))} for x in s.get("sizes") or []],
        "coeffs": [{"id": str(x.get("id", "")), "label": str(x.get("label", "")), "value": fnum(x.get("value"), 1.0)}
                   for x in s.get("coeffs") or []],
        "panels": [{"id": str(x.get("id", "")), "name": str(x.get("name", "")), "group": str(x.get("group", "")),
                    "prices": [fint(p) for p in x.get("prices") or []], "enabled": bool(x.get("enabled", True))}
                   for x in s.get("panels") or []],
    }
    r.ws["hail_matrix"] = {"settings": settings, "updated_at": iso()}
    return h_hail(r)


@route("GET", "workshop/message-template")
def h_template(r):
    t = r.ws["template"]
    return {"template": t["template"], "configured": True, "updatedAt": t["updatedAt"]} if t else \
        {"template": None, "configured": False, "updatedAt": None}


@route("PUT", "workshop/message-template", admin=True)
def h_template_put(r):
    text = sget(r.body, "template")
    if not isinstance(text, str):
        raise ApiError(400, "template обязателен", "INVALID_TEMPLATE")
    r.ws["template"] = {"template": text, "updatedAt": iso()}
    return h_template(r)


PROFILE_TEXT = ["legalName", "brandName", "inn", "ogrn", "address", "phone", "email", "bankDetails", "stampText",
                "vatText", "logoDataUrl", "logoFileName"]
PROFILE_ALT = {"vatText": ("vat_text", "vat"), "logoDataUrl": ("logo_data_url",), "logoFileName": ("logo_file_name",),
               "serviceDirections": ("service_directions",),
               "directionElementSettings": ("direction_element_settings",),
               "directionComplexes": ("direction_complexes",)}


def profile_answer(ws):
    p = ws["profile"] or {}
    profile = {k: p.get(k, "") for k in PROFILE_TEXT}
    # never saved → null collections, so the app keeps (and later pushes) what it has locally
    for k in ("serviceDirections", "directionElementSettings", "directionComplexes"):
        profile[k] = p.get(k) if ws["profile"] else None
    known = [{"code": c, "name": n, "isCustom": False} for c, n in DIRECTIONS]
    custom = [d for d in (p.get("serviceDirections") or []) if d.get("code") not in DIRECTION_NAMES]
    return {"profile": profile, "availableDirections": known + [dict(d, isCustom=True) for d in custom]}


@route("GET", "workshop/profile")
def h_profile_get(r):
    return profile_answer(r.ws)


@route("PUT", "workshop/profile")
def h_profile_put(r):
    b = r.body
    p = dict(r.ws["profile"] or {"serviceDirections": [], "directionElementSettings": {}, "directionComplexes": []})
    for k in PROFILE_TEXT:
        if has_any(b, k, *PROFILE_ALT.get(k, ())):
            p[k] = str(sget(b, k, *PROFILE_ALT.get(k, ())) or "")
    if has_any(b, "serviceDirections", "service_directions"):
        seen, dirs = set(), []
        for d in sget(b, "serviceDirections", "service_directions") or []:
            code = str(d.get("code", "")).strip()
            if code and code not in seen:
                seen.add(code)
                dirs.append({"code": code, "name": DIRECTION_NAMES.get(code, str(d.get("name", "")).strip() or code),
                             "isCustom": code not in DIRECTION_NAMES})
        p["serviceDirections"] = dirs
    if has_any(b, "directionElementSettings", "direction_element_settings"):
        raw = sget(b, "directionElementSettings", "direction_element_settings") or {}
        p["directionElementSettings"] = {str(k): [str(e) for e in (v or [])] for k, v in raw.items()}
    if has_any(b, "directionComplexes", "direction_complexes"):
        p["directionComplexes"] = [{"clientUid": str(c.get("clientUid") or uuid.uuid4().hex),
                                    "directionCode": str(c.get("directionCode", "")),
                                    "directionName": str(c.get("directionName", "")), "name": str(c.get("name", "")),
                                    "elementIds": list(c.get("elementIds") or []),
                                    "elementNames": list(c.get("elementNames") or [])}
                                   for c in sget(b, "directionComplexes", "direction_complexes") or []]
    p["updatedAt"] = iso()
    r.ws["profile"] = p
    return profile_answer(r.ws)


DEFAULT_DAYS = [(1, True, "09:00", "19:00"), (2, True, "09:00", "19:00"), (3, True, "09:00", "19:00"),
                (4, True, "09:00", "19:00"), (5, True, "09:00", "19:00"), (6, True, "10:00", "16:00"),
                (7, False, None, None)]


def workload_settings(ws):
    s = ws["workload_settings"]
    if s:
        return s
    return {"timezone": "Europe/Moscow", "defaultRequestDurationMinutes": 60, "ownerCountsAsWorker": True,
            "configured": False,
            "days": [{"weekday": d, "isWorking": w, "startTime": a, "endTime": z, "breakStartTime": None,
                      "breakEndTime": None} for d, w, a, z in DEFAULT_DAYS]}


@route("GET", "workload/settings")
def h_workload_settings(r):
    return {"settings": workload_settings(r.ws)}


@route("PUT", "workload/settings", admin=True)
def h_workload_settings_put(r):
    b = r.body
    tz = str(sget(b, "timezone", default="Europe/Moscow") or "Europe/Moscow")
    if ZoneInfo:
        try:
            ZoneInfo(tz)
        except Exception:
            raise ApiError(400, "Неизвестный часовой пояс", "INVALID_TIMEZONE")
    given = {fint(d.get("weekday")): d for d in sget(b, "days", default=[]) or [] if isinstance(d, dict)}
    days = []
    for weekday, w, a, z in DEFAULT_DAYS:
        d = given.get(weekday)
        if d is None:
            days.append({"weekday": weekday, "isWorking": w, "startTime": a, "endTime": z,
                         "breakStartTime": None, "breakEndTime": None})
            continue
        working = bool(d.get("isWorking"))
        start, end = tmin(d.get("startTime")), tmin(d.get("endTime"))
        if working and (start is None or end is None or end <= start):
            raise ApiError(400, "Неверное рабочее время для дня %d" % weekday, "INVALID_DAY")
        bs, be = tmin(d.get("breakStartTime")), tmin(d.get("breakEndTime"))
        has_break = working and bs is not None and be is not None and start <= bs < be <= end
        days.append({"weekday": weekday, "isWorking": working,
                     "startTime": hhmm(start) if working else None, "endTime": hhmm(end) if working else None,
                     "breakStartTime": hhmm(bs) if has_break else None, "breakEndTime": hhmm(be) if has_break else None})
    r.ws["workload_settings"] = {
        "timezone": tz, "configured": True, "days": days,
        "defaultRequestDurationMinutes": max(5, min(fint(sget(b, "defaultRequestDurationMinutes"), 60), 7 * 24 * 60)),
        "ownerCountsAsWorker": bool(sget(b, "ownerCountsAsWorker", default=True))}
    return {"settings": r.ws["workload_settings"]}


DATE_RE = re.compile(r"^\d{4}-\d{2}-\d{2}$")
WORKING_DAY_TYPES = {"work_default", "work", "night", "custom"}


def my_schedule(r):
    return r.ws["schedules"].setdefault(r.user["id"], {})


@route("GET", "work-schedule")
def h_schedule(r):
    days = my_schedule(r)
    return {"days": [days[k] for k in sorted(days)]}


@route("PUT", "work-schedule/bulk")
def h_schedule_bulk(r):
    days = my_schedule(r)
    rows = sget(r.body, "days", default=[]) or []
    for d in rows:
        if not DATE_RE.match(str(d.get("date", ""))) or not parse_day(d["date"]):
            raise ApiError(400, "Неверная дата: %s" % d.get("date"), "INVALID_DATE")
    for d in rows:
        days[d["date"]] = {"date": d["date"], "day_type": str(sget(d, "day_type", "dayType", default="") or ""),
                           "note": str(d.get("note") or ""), "updated_at": iso()}
    return {"success": True, "count": len(rows)}


@route("DELETE", r"work-schedule/([^/]+)")
def h_schedule_delete_day(r):
    if my_schedule(r).pop(unquote(r.params[0]), None) is None:
        raise ApiError(404, "День не найден", "NOT_FOUND")
    return {"success": True}


@route("DELETE", "work-schedule")
def h_schedule_clear(r):
    my_schedule(r).clear()
    return {"success": True}


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Workload: computed from stored requests + workload settings + the workers' own schedules
# ─────────────────────────────────────────────────────────────────────────────────────────────


def tz_of(settings):
    if ZoneInfo:
        try:
            return ZoneInfo(settings.get("timezone") or "Europe/Moscow")
        except Exception:
            pass
    return timezone(timedelta(hours=3))


def instant(d, minute, tz):
    local = datetime(d.year, d.month, d.day, tzinfo=tz) + timedelta(minutes=minute)
    return local.astimezone(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


def day_settings(settings, d):
    return next((x for x in settings["days"] if x["weekday"] == d.isoweekday()), None)


def day_capacity(day):
    if not day or not day.get("isWorking"):
        return 0
    a, z = tmin(day.get("startTime")), tmin(day.get("endTime"))
    return max(0, z - a) if a is not None and z is not None else 0


def allocate(settings, start_date, slot, duration):
    """Slices of (date, start_minute, end_minute, booked): from the slot on the first working day,
    then from opening time on the next working days, until the duration is used up."""
    if not start_date or duration <= 0:
        return []
    first = day_settings(settings, start_date)
    if not first or not first.get("isWorking"):  # booked on a day off: one slice, not spread
        a = tmin(slot) or 0
        return [(start_date, a, min(a + duration, 23 * 60 + 59), duration)]
    out, remaining, d = [], duration, start_date
    for i in range(370):
        day = day_settings(settings, d)
        if day and day.get("isWorking"):
            ws_, we = tmin(day.get("startTime")), tmin(day.get("endTime"))
            if ws_ is not None and we is not None and we > ws_:
                a = max(ws_, tmin(slot) if (i == 0 and tmin(slot) is not None) else ws_)
                amount = min(remaining, max(0, we - a))
                if amount > 0:
                    out.append((d, a, a + amount, amount))
                    remaining -= amount
        if remaining <= 0:
            break
        d += timedelta(days=1)
    return out


def conflict_ids(rows):
    busy = sorted(((x["_start"], x["_end"], x["requestId"]) for x in rows))
    ids = set()
    for i, (a, z, rid) in enumerate(busy):
        for b, y, other in busy[i + 1:]:
            if b >= z:
                break
            ids |= {rid, other}
    return ids


def workload_item(ws, x, alloc, settings, tz):
    d, a, z, booked = alloc
    default = settings["defaultRequestDurationMinutes"]
    client = ws["clients"].get(str(x.get("clientId") or 0))
    return {"requestId": x["id"], "requestNumber": x.get("requestNumber", 0), "status": x["status"],
            "clientName": client["full_name"] if client else "", "carMake": vehicle_text(x),
            "scheduledStartAt": instant(d, a, tz), "scheduledEndAt": instant(d, z, tz),
            "plannedDurationMinutes": x.get("plannedDurationMinutes") or default, "bookedMinutes": booked,
            "usedDefaultDuration": not x.get("plannedDurationMinutes"), "_start": a, "_end": z}


def request_allocs(x, settings):
    duration = x.get("plannedDurationMinutes") or settings["defaultRequestDurationMinutes"]
    return allocate(settings, parse_day(x.get("scheduledDate")), x.get("scheduledTimeSlot"), duration)


def strip_private(rows):
    return [{k: v for k, v in x.items() if not k.startswith("_")} for x in rows]


@route("GET", "workload/day")
def h_workload_day(r):
    ws = r.ws
    d = parse_day(r.q("date"))
    if not d:
        raise ApiError(400, "Параметр date обязателен (YYYY-MM-DD)", "INVALID_DATE")
    settings, tz = workload_settings(ws), tz_of(workload_settings(ws))
    day = day_settings(settings, d)
    rows = []
    for x in ws["requests"].values():
        if x["status"] in PLANNING_STATUSES:
            alloc = next((a for a in request_allocs(x, settings) if a[0] == d), None)
            if alloc:
                rows.append((x, workload_item(ws, x, alloc, settings, tz)))
    people = [u for u in ws_users(ws, True) if u["role"] == "EMPLOYEE" or settings["ownerCountsAsWorker"]]
    people.sort(key=lambda u: (u["role"] != "ADMIN", u["created_at"]))
    workers, taken = [], set()
    for u in people:
        own = ws["schedules"].get(u["id"], {}).get(d.isoformat())
        day_off = not (day and day.get("isWorking")) or (own is not None and own["day_type"] not in WORKING_DAY_TYPES)
        available = 0 if day_off else day_capacity(day)
        mine = [item for x, item in rows if user_by_ref(ws, x.get("assignedTo")) is u]
        taken |= {item["requestId"] for item in mine}
        booked = sum(i["bookedMinutes"] for i in mine)
        workers.append({"userId": u["id"], "name": u["full_name"], "phone": u["phone"], "role": u["role"],
                        "inheritWorkspaceSchedule": own is None, "countsInCapacity": True,
                        "schedule": day or {"weekday": d.isoweekday(), "isWorking": False},
                        "availableMinutes": available, "bookedMinutes": booked, "requestCount": len(mine),
                        "conflictCount": len(conflict_ids(mine)), "percent": percent(booked, available),
                        "isDayOff": day_off, "isOverloaded": booked > available, "requests": strip_private(mine)})
    loose = [item for _, item in rows if item["requestId"] not in taken]
    unassigned = {"requestCount": len(loose), "bookedMinutes": sum(i["bookedMinutes"] for i in loose),
                  "conflictCount": len(conflict_ids(loose)), "requests": strip_private(loose)}
    available = sum(w["availableMinutes"] for w in workers) if workers else day_capacity(day)
    booked = sum(w["bookedMinutes"] for w in workers) + unassigned["bookedMinutes"]
    return {"date": d.isoformat(), "timezone": settings["timezone"],
            "defaultRequestDurationMinutes": settings["defaultRequestDurationMinutes"],
            "scheduleConfigured": settings["configured"],
            "workspace": {"availableMinutes": available, "bookedMinutes": booked,
                          "freeMinutes": max(0, available - booked), "percent": percent(booked, available),
                          "requestCount": len(rows),
                          "conflictCount": sum(w["conflictCount"] for w in workers) + unassigned["conflictCount"],
                          "isOverloaded": booked > available},
            "workers": workers, "unassigned": unassigned}


@route("POST", "workload/conflicts")
def h_workload_conflicts(r):
    ws, b = r.ws, r.body
    settings, tz = workload_settings(ws), tz_of(workload_settings(ws))
    who = str(sget(b, "assigned_to", "assignedTo", default="") or "")
    start = parse_day(sget(b, "scheduled_date", "scheduledDate", "date"))
    slot = sget(b, "scheduled_time_slot", "scheduledTimeSlot", "startTime", "start_time")
    duration = fint(sget(b, "planned_duration_minutes", "plannedDurationMinutes", "durationMinutes"), 0) \
        or settings["defaultRequestDurationMinutes"]
    exclude = fint(sget(b, "exclude_request_id", "excludeRequestId"), 0)
    if not who or not start or tmin(slot) is None:
        raise ApiError(400, "Нужны assigned_to, scheduled_date и scheduled_time_slot", "INVALID_REQUEST")
    mine = allocate(settings, start, slot, max(5, duration))
    person = user_by_ref(ws, who)
    conflicts = []
    for x in sorted(ws["requests"].values(), key=lambda x: x["id"]):
        if x["id"] == exclude or x["status"] not in PLANNING_STATUSES or not x.get("assignedTo"):
            continue
        if not (person and user_by_ref(ws, x["assignedTo"]) is person) and not same_phone(x["assignedTo"], who):
            continue
        for alloc in request_allocs(x, settings):
            if any(m[0] == alloc[0] and m[1] < alloc[2] and alloc[1] < m[2] for m in mine):
                conflicts.append(workload_item(ws, x, alloc, settings, tz))
                break
    assignee = {"userId": person["id"], "name": person["full_name"], "phone": person["phone"]} if person \
        else {"userId": "", "name": "", "phone": who}
    return {"hasConflicts": bool(conflicts), "assignee": assignee, "conflicts": strip_private(conflicts)}


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Expenses and analytics
# ─────────────────────────────────────────────────────────────────────────────────────────────


def expense_out(e):
    return {k: e[k] for k in ("expense_id", "date", "amount", "category", "note", "created_at", "created_by_name",
                              "created_by_phone")}


def filter_expenses(ws, user, date_from=None, date_to=None, assigned_to=None):
    out = []
    for e in ws["expenses"].values():
        if date_from and e["date"] < date_from or date_to and e["date"] > date_to:
            continue
        if user["role"] != "ADMIN" and not same_phone(e["created_by_phone"], user["phone"]):
            continue  # an employee sees only their own expenses
        if assigned_to and not same_phone(e["created_by_phone"], assigned_to):
            person = user_by_ref(ws, assigned_to)
            if not person or not same_phone(e["created_by_phone"], person["phone"]):
                continue
        out.append(e)
    return sorted(out, key=lambda e: (e["date"], e["expense_id"]))


@route("GET", "analytics/expenses")
def h_expenses(r):
    rows = filter_expenses(r.ws, r.user, r.q("from"), r.q("to"), r.q("assigned_to"))
    return {"expenses": [expense_out(e) for e in rows], "error": None}


@route("POST", "analytics/expenses")
def h_expense_create(r):
    b = r.body
    day = parse_day(sget(b, "date"))
    amount = fnum(sget(b, "amount"), -1)
    if not day:
        raise ApiError(400, "Неверная дата расхода", "INVALID_DATE")
    if amount < 0:
        raise ApiError(400, "Неверная сумма расхода", "INVALID_AMOUNT")
    owner = r.user
    target = sget(b, "assigned_to", "assignedTo")
    if target and r.user["role"] == "ADMIN":
        owner = user_by_ref(r.ws, target) or {"phone": str(target), "full_name": ""}
    eid = next_id()
    e = {"expense_id": eid, "date": day.isoformat(), "amount": amount, "category": str(sget(b, "category", default="") or ""),
         "note": str(sget(b, "note", default="") or ""), "created_at": iso(),
         "created_by_name": owner.get("full_name", ""), "created_by_phone": owner["phone"]}
    r.ws["expenses"][str(eid)] = e
    return {"expense": expense_out(e), "error": None}


@route("DELETE", r"analytics/expenses/(\d+)")
def h_expense_delete(r):
    e = r.ws["expenses"].get(r.params[0])
    if not e:
        raise ApiError(404, "Расход не найден", "NOT_FOUND")  # the app counts 404 as already deleted
    if r.user["role"] != "ADMIN" and not same_phone(e["created_by_phone"], r.user["phone"]):
        raise ApiError(403, "Можно удалять только свои расходы", "FORBIDDEN")
    del r.ws["expenses"][r.params[0]]
    return {"success": True, "deleted": True, "expense_id": e["expense_id"]}


def money(x):
    return fnum(x.get("actualCost")) if x.get("actualCost") is not None else fnum(x.get("estimatedCost"))


def close_day(x):
    return str(x.get("workCompletedAt") or x.get("completedAt") or x.get("scheduledDate") or x["createdAt"])[:10]


def plan_day(x):
    return str(x.get("scheduledDate") or x["createdAt"])[:10]


def received_for(ws, rid):
    allocated = sum(fnum(a.get("amount")) for p in ws["payments"].values() if not p["deleted"]
                    for a in p["allocations"] if a.get("requestId") == rid)
    return max(allocated, fnum(ws["requests"][str(rid)].get("prepaymentAmount")))


def period_numbers(ws, user, reqs, d0, d1, assigned_to):
    counted = [x for x in reqs if x["status"] not in ("DRAFT", "CANCELLED") and d0 <= plan_day(x) <= d1]
    closed = [x for x in reqs if x["status"] in CLOSED_STATUSES and d0 <= close_day(x) <= d1]
    revenue = round(sum(money(x) for x in closed), 2)
    expenses = round(sum(e["amount"] for e in filter_expenses(ws, user, d0, d1, assigned_to)), 2)
    return {"requests_count": len(counted), "closed_count": len(closed), "revenue": revenue, "expenses": expenses,
            "profit": round(revenue - expenses, 2), "avg_check": round(revenue / len(closed), 2) if closed else 0.0,
            "_counted": counted, "_closed": closed}


def period_args(r, from_key, to_key):
    d0 = parse_day(r.q(from_key)) or today().replace(day=1)
    d1 = parse_day(r.q(to_key)) or today()
    if d1 < d0:
        raise ApiError(400, "Дата начала позже даты окончания", "INVALID_PERIOD")
    return d0, d1


def scoped_requests(r, assigned_to):
    reqs = list(r.ws["requests"].values())
    if r.user["role"] != "ADMIN":
        assigned_to = r.user["phone"]
    if assigned_to:
        person = user_by_ref(r.ws, assigned_to)
        reqs = [x for x in reqs if (person and user_by_ref(r.ws, x.get("assignedTo")) is person)
                or same_phone(x.get("assignedTo"), assigned_to)]
    return reqs, assigned_to


@route("GET", "analytics/pro/summary")
def h_pro_summary(r):
    ws = r.ws
    d0, d1 = period_args(r, "date_from", "date_to")
    reqs, who = scoped_requests(r, r.q("assigned_to"))
    p1 = d0 - timedelta(days=1)
    p0 = p1 - (d1 - d0)
    cur = period_numbers(ws, r.user, reqs, d0.isoformat(), d1.isoformat(), who)
    prev = period_numbers(ws, r.user, reqs, p0.isoformat(), p1.isoformat(), who)
    status_counts = {}
    for x in cur["_counted"]:
        status_counts[x["status"]] = status_counts.get(x["status"], 0) + 1
    directions, sources, clients = {}, {}, {}
    for x in cur["_counted"]:
        code = x.get("serviceTypeCode") or "pdr"
        row = directions.setdefault(code, {"direction_code": code, "direction_name": x.get("serviceTypeName") or
                                           DIRECTION_NAMES.get(code, code), "work_amount": 0.0,
                                           "received_payments": 0.0, "debt": 0.0, "requests_count": 0})
        row["work_amount"] += money(x)
        row["received_payments"] += received_for(ws, x["id"])
        row["requests_count"] += 1
        src = x.get("source") or "Не указан"
        s = sources.setdefault(src, {"source": src, "requests_count": 0, "revenue": 0.0})
        s["requests_count"] += 1
        s["revenue"] += money(x) if x["status"] in CLOSED_STATUSES else 0.0
        if x.get("clientId"):
            clients.setdefault(x["clientId"], []).append(x)
    for row in directions.values():
        row["debt"] = round(max(0.0, row["work_amount"] - row["received_payments"]), 2)
        row["avg_check"] = round(row["work_amount"] / row["requests_count"], 2) if row["requests_count"] else 0.0
    repeat = []
    for cid in clients:
        history = [x for x in reqs if x.get("clientId") == cid and x["status"] not in ("DRAFT", "CANCELLED")]
        c = ws["clients"].get(str(cid))
        if len(history) >= 2 and c:
            repeat.append({"client_id": cid, "full_name": c["full_name"], "phone": c["phone"],
                           "requests_count": len(history),
                           "revenue": round(sum(money(x) for x in history if x["status"] in CLOSED_STATUSES), 2)})
    forecast = {}
    t0, t1 = today().isoformat(), (today() + timedelta(days=29)).isoformat()
    for x in reqs:
        if x["status"] in PLANNING_STATUSES and x.get("scheduledDate") and t0 <= x["scheduledDate"] <= t1:
            row = forecast.setdefault(x["scheduledDate"], {"scheduled_date": x["scheduledDate"], "requests_count": 0,
                                                           "planned_revenue": 0.0})
            row["requests_count"] += 1
            row["planned_revenue"] += fnum(x.get("estimatedCost"))
    summary = {k: v for k, v in cur.items() if not k.startswith("_")}
    summary.update(requests_change_pct=change_pct(cur["requests_count"], prev["requests_count"]),
                   revenue_change_pct=change_pct(cur["revenue"], prev["revenue"]),
                   profit_change_pct=change_pct(cur["profit"], prev["profit"]))
    return {"ok": True,
            "period": {"date_from": d0.isoformat(), "date_to": d1.isoformat(), "previous_date_from": p0.isoformat(),
                       "previous_date_to": p1.isoformat()},
            "summary": summary, "previous": {k: v for k, v in prev.items() if not k.startswith("_")},
            "by_status": [{"status": k, "count": v} for k, v in sorted(status_counts.items())],
            "by_direction": sorted(directions.values(), key=lambda d: -d["work_amount"]),
            "top_sources": sorted(sources.values(), key=lambda s: (-s["requests_count"], s["source"]))[:10],
            "repeat_clients": sorted(repeat, key=lambda c: (-c["requests_count"], -c["revenue"]))[:10],
            "load_forecast_30d": [forecast[k] for k in sorted(forecast)], "error": None}


def employee_stats(ws, reqs, d0, d1):
    rows = {}
    for u in ws_users(ws):
        rows[u["id"]] = {"name": u["full_name"], "phone": u["phone"], "request_count": 0, "total_revenue": 0.0,
                         "_days": set(), "revenue_percent": u.get("revenue_percent", 30.0)}
    for x in reqs:
        u = user_by_ref(ws, x.get("assignedTo"))
        if u and x["status"] in CLOSED_STATUSES and d0 <= close_day(x) <= d1:
            row = rows[u["id"]]
            row["request_count"] += 1
            row["total_revenue"] += money(x)
            row["_days"].add(close_day(x))
    out = []
    for row in rows.values():
        days = len(row.pop("_days"))
        payout = round(row["total_revenue"] * row["revenue_percent"] / 100.0, 2)
        row.update(work_days=days, avg_revenue=round(row["total_revenue"] / row["request_count"], 2) if row["request_count"] else 0.0,
                   employee_payout=payout, workshop_remainder=round(row["total_revenue"] - payout, 2),
                   avg_employee_payout=round(payout / row["request_count"], 2) if row["request_count"] else 0.0)
        out.append(row)
    return out


@route("GET", "analytics/employees")
def h_employee_stats(r):
    d0, d1 = period_args(r, "from", "to")
    return {"employees": employee_stats(r.ws, list(r.ws["requests"].values()), d0.isoformat(), d1.isoformat())}


@route("GET", "analytics/stats")
def h_stats(r):
    ws = r.ws
    d0, d1 = period_args(r, "from", "to")
    reqs, who = scoped_requests(r, None)
    a, z = d0.isoformat(), d1.isoformat()
    cur = period_numbers(ws, r.user, reqs, a, z, who)
    created_drafts = [x for x in reqs if x.get("draftNumber") and a <= x["createdAt"][:10] <= z]
    converted = [x for x in created_drafts if x.get("draftConvertedAt")]
    received = sum(received_for(ws, x["id"]) for x in cur["_closed"])
    paid_state = [(money(x), received_for(ws, x["id"])) for x in cur["_closed"]]
    sources = {}
    for x in cur["_counted"]:
        s = sources.setdefault(x.get("source") or "Не указан", {"source": x.get("source") or "Не указан", "count": 0, "revenue": 0.0})
        s["count"] += 1
        s["revenue"] += money(x) if x["status"] in CLOSED_STATUSES else 0.0
    stats = employee_stats(ws, reqs, a, z)
    payout = sum(s["employee_payout"] for s in stats)
    return {"period": {"from": a, "to": z}, "revenue": cur["revenue"], "expenses": cur["expenses"],
            "profit": cur["profit"], "done_count": cur["closed_count"], "total_count": cur["requests_count"],
            "work_days": len({close_day(x) for x in cur["_closed"]}), "avg_revenue": cur["avg_check"],
            "revenue_percent": r.user.get("revenue_percent", 30.0), "employee_payout": round(payout, 2),
            "workshop_remainder": round(cur["revenue"] - payout, 2), "profit_after_payout": round(cur["profit"] - payout, 2),
            "avg_employee_payout": round(payout / cur["closed_count"], 2) if cur["closed_count"] else 0.0,
            "draftsCreatedCount": len(created_drafts), "draftsConvertedCount": len(converted),
            "activeDraftsCount": sum(1 for x in reqs if x["status"] == "DRAFT"),
            "draftConversionRate": round(len(converted) / len(created_drafts) * 100.0, 2) if created_drafts else 0.0,
            "receivedPayments": round(received, 2),
            "outstandingAmount": round(sum(max(0.0, m - p) for m, p in paid_state), 2),
            "fullyPaidCount": sum(1 for m, p in paid_state if m > 0 and p >= m - 0.01),
            "partiallyPaidCount": sum(1 for m, p in paid_state if 0 < p < m - 0.01),
            "unpaidCount": sum(1 for m, p in paid_state if p <= 0 and m > 0),
            "sources": list(sources.values()), "direction_stats": []}


@route("GET", "analytics/calendar")
def h_calendar(r):
    d0, d1 = period_args(r, "from", "to")
    days = {}
    for x in r.ws["requests"].values():
        day = x.get("scheduledDate")
        if day and d0.isoformat() <= day <= d1.isoformat() and x["status"] != "DRAFT":
            row = days.setdefault(day, {"count": 0, "revenue": 0.0, "statuses": {}})
            row["count"] += 1
            row["revenue"] += money(x)
            row["statuses"][x["status"]] = row["statuses"].get(x["status"], 0) + 1
    return {"from": d0.isoformat(), "to": d1.isoformat(), "days": days}


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Finance: payments and documents
# ─────────────────────────────────────────────────────────────────────────────────────────────

DOC_PREFIX = {"WORK_ORDER": "ЗН", "ACT": "АКТ", "INVOICE": "СЧ"}


@route("GET", "finance/state")
def h_finance_state(r):
    return {"payments": sorted(r.ws["payments"].values(), key=lambda p: p["paymentId"]),
            "documents": sorted(r.ws["documents"].values(), key=lambda d: d["documentId"]),
            "serverTime": iso()}


@route("POST", "finance/payments/upsert", admin=True)
def h_payment_upsert(r):
    b, ws = r.body, r.ws
    key = str(sget(b, "client_sync_key", "clientSyncKey", default="") or "").strip()
    if not key:
        raise ApiError(400, "client_sync_key обязателен", "INVALID_SYNC_KEY")
    amount = fnum(sget(b, "amount"), -1)
    if amount < 0:
        raise ApiError(400, "Неверная сумма платежа", "INVALID_AMOUNT")
    # one payment per source_key (e.g. a request's prepayment), else per client_sync_key
    skey = sget(b, "source_key", "sourceKey")
    p = next((x for x in ws["payments"].values() if skey and x.get("sourceKey") == skey and not x["deleted"]), None) \
        or next((x for x in ws["payments"].values() if x["clientSyncKey"] == key), None)
    if not p:
        pid = next_id()
        p = ws["payments"][str(pid)] = {"paymentId": pid, "clientSyncKey": key, "createdAt": iso(), "deleted": False}
    allocations = []
    for a in sget(b, "allocations", default=[]) or []:
        allocations.append({"requestId": fint(sget(a, "requestId", "request_id")), "amount": fnum(a.get("amount"))})
    p.update(clientId=fint(sget(b, "client_id", "clientId")), amount=amount,
             paidAt=str(sget(b, "paid_at", "paidAt", default="") or iso()), method=str(sget(b, "method", default="other") or "other"),
             note=str(sget(b, "note", default="") or ""), source=str(sget(b, "source", default="manual") or "manual"),
             sourceKey=sget(b, "source_key", "sourceKey"), createdBy=str(sget(b, "created_by_name", "createdBy", default="") or r.user["full_name"]),
             allocations=allocations, updatedAt=iso())
    return {"payment": p}


@route("DELETE", r"finance/payments/(\d+)", admin=True)
def h_payment_delete(r):
    p = r.ws["payments"].get(r.params[0])
    if p:  # soft delete, so other devices learn it from finance/state; idempotent
        p.update(deleted=True, updatedAt=iso())
    return {"success": True}


def doc_number(doc_type, seq):
    return "%s-%s" % (DOC_PREFIX.get(doc_type, "ДОК"), str(seq).zfill(5))


@route("POST", "finance/documents/upsert")
def h_document_upsert(r):
    b, ws = r.body, r.ws
    key = str(sget(b, "client_sync_key", "clientSyncKey", default="") or "").strip()
    doc_id = fint(sget(b, "document_id", "documentId"), 0)
    doc = ws["documents"].get(str(doc_id)) if doc_id else None
    if not doc and key:
        doc = next((d for d in ws["documents"].values() if d["clientSyncKey"] == key), None)
    doc_type = str(sget(b, "document_type", "documentType", default="") or "").upper()
    if doc_type not in DOC_PREFIX:
        raise ApiError(400, "Неизвестный тип документа", "INVALID_DOCUMENT_TYPE")
    snapshot = sget(b, "snapshot_json", "snapshotJson", default={})
    if isinstance(snapshot, str):
        try:
            snapshot = json.loads(snapshot)
        except ValueError:
            snapshot = None
    if not isinstance(snapshot, dict):
        raise ApiError(400, "snapshot_json должен быть объектом", "INVALID_SNAPSHOT")
    if not doc:
        if not key:
            raise ApiError(400, "client_sync_key обязателен", "INVALID_SYNC_KEY")
        did = next_id()
        doc = ws["documents"][str(did)] = {"documentId": did, "clientSyncKey": key, "createdAt": iso(), "deleted": False}
    # numbering: sequence numbers are unique per type in the workspace; a taken one is renumbered
    seq = fint(sget(b, "sequence_number", "sequenceNumber"), 0)
    same_type = [d for d in ws["documents"].values() if d is not doc and d.get("documentType") == doc_type]
    if doc.get("documentType") == doc_type and doc.get("sequenceNumber"):
        seq = doc["sequenceNumber"]  # a stored document keeps its number
    elif seq <= 0 or any(d.get("sequenceNumber") == seq for d in same_type):
        seq = max([d.get("sequenceNumber", 0) for d in same_type] + [0]) + 1
    number = doc_number(doc_type, seq)
    given_number = str(sget(b, "document_number", "documentNumber", default="") or "")
    if number != given_number:
        snapshot = dict(snapshot, documentNumber=number)
    status = str(sget(b, "status", default="GENERATED") or "GENERATED").upper()
    doc.update(clientId=fint(sget(b, "client_id", "clientId")), documentType=doc_type, sequenceNumber=seq,
               documentNumber=number, issueDate=str(sget(b, "issue_date", "issueDate", default="") or today().isoformat()),
               status=status, totalAmount=fnum(sget(b, "total_amount", "totalAmount")), snapshotJson=snapshot,
               fileName=str(sget(b, "file_name", "fileName", default="") or "") if number == given_number else "",
               createdBy=str(sget(b, "created_by_name", "createdBy", default="") or r.user["full_name"]),
               requestIds=[fint(x) for x in sget(b, "request_ids", "requestIds", default=[]) or []], updatedAt=iso())
    return {"document": doc}


def get_document(r):
    d = r.ws["documents"].get(r.params[0])
    if not d:
        raise ApiError(404, "Документ не найден", "NOT_FOUND")
    return d


@route("PATCH", r"finance/documents/(\d+)/cancel")
def h_document_cancel(r):
    d = get_document(r)
    d.update(status="CANCELLED", updatedAt=iso())
    return {"document": d}


@route("DELETE", r"finance/documents/(\d+)")
def h_document_delete(r):
    d = r.ws["documents"].get(r.params[0])
    if d:  # soft delete; idempotent
        d.update(deleted=True, updatedAt=iso())
    return {"success": True}


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Team
# ─────────────────────────────────────────────────────────────────────────────────────────────


def member_out(ws, u):
    return {"user_id": u["id"], "phone": u["phone"], "full_name": u["full_name"], "role": u["role"],
            "is_active": u.get("active", True), "created_at": u["created_at"],
            "revenue_percent": u.get("revenue_percent", 30.0),
            "request_count": sum(1 for x in ws["requests"].values() if user_by_ref(ws, x.get("assignedTo")) is u)}


def get_member(r):
    u = STATE["users"].get(r.params[0])
    if not u or u["workspace_id"] != r.ws["id"] or u["role"] != "EMPLOYEE":
        raise ApiError(404, "Сотрудник не найден", "NOT_FOUND")
    return u


@route("GET", "team")
def h_team(r):
    members = sorted((u for u in ws_users(r.ws) if u["role"] == "EMPLOYEE"), key=lambda u: u["created_at"])
    return {"members": [member_out(r.ws, u) for u in members],
            "seats": {"max_employees": CONFIG["max_employees"],
                      "used": sum(1 for u in members if u.get("active", True))}}


@route("PUT", r"team/([0-9a-f]+)/revenue-percent", admin=True)
def h_team_percent(r):
    u = get_member(r)
    value = fnum(sget(r.body, "revenue_percent", "revenuePercent"), -1)
    if not 0 <= value <= 100:
        raise ApiError(400, "Процент должен быть от 0 до 100", "INVALID_PERCENT")
    u["revenue_percent"] = value
    return {"success": True, "member": member_out(r.ws, u), "error": None}


@route("POST", r"team/([0-9a-f]+)/reset-password", admin=True)
def h_team_reset(r):
    u = get_member(r)
    password = sget(r.body, "new_password", "newPassword", default="")
    validate_credentials(u["phone"], password)
    u["pw_salt"], u["pw_hash"] = hash_password(password)
    revoke_user_sessions(u["id"])
    notify(r.ws, u["id"], "password_reset", "Пароль изменён", "Администратор установил вам новый пароль")
    return {"success": True}


@route("DELETE", r"team/([0-9a-f]+)", admin=True)
def h_team_remove(r):
    u = get_member(r)
    u["active"] = False
    revoke_user_sessions(u["id"])
    return {"success": True}


@route("GET", "team/invite", admin=True)
def h_invite(r):
    return {"invite_code": r.ws["invite_code"]}


@route("POST", "team/invite/regenerate", admin=True)
def h_invite_regen(r):
    r.ws["invite_code"] = new_invite_code()
    return {"invite_code": r.ws["invite_code"]}


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Support tickets (string ids)
# ─────────────────────────────────────────────────────────────────────────────────────────────


def ticket_out(t):
    first = t["messages"][0]["body"] if t["messages"] else ""
    return {"ticket_id": t["ticket_id"], "ticket_number": t["ticket_number"], "status": t["status"],
            "contact_method": t["contact_method"], "contact_value": t["contact_value"], "first_message": first,
            "message_count": len(t["messages"]), "created_at": t["created_at"], "updated_at": t["updated_at"]}


def add_message(r, t, sender, body, attachments):
    files = []
    for i, a in enumerate((attachments or [])[:5]):
        mime, data = decode_data_url(a)
        name = "screenshot_%d%s" % (i + 1, EXT.get(mime, ".bin"))
        files.append({"attachment_id": uuid.uuid4().hex, "path": store_upload(r.ws, "support", name, data, mime),
                      "file_name": name})
    msg = {"message_id": uuid.uuid4().hex, "sender_type": sender, "body": body, "created_at": iso(),
           "attachments": files}
    t["messages"].append(msg)
    t["updated_at"] = iso()
    return msg


def message_out(r, m):
    return {"message_id": m["message_id"], "sender_type": m["sender_type"], "body": m["body"],
            "created_at": m["created_at"],
            "attachments": [{"attachment_id": a["attachment_id"], "file_url": r.base_url + "/uploads/" + a["path"],
                             "file_name": a["file_name"]} for a in m["attachments"]]}


def get_ticket(r):
    t = r.ws["tickets"].get(r.params[0])
    if not t or t["user_id"] != r.user["id"]:
        raise ApiError(404, "Обращение не найдено", "NOT_FOUND")
    return t


@route("POST", "support/tickets")
def h_ticket_create(r):
    b = r.body
    body = str(sget(b, "body", default="") or "").strip()
    if not body:
        raise ApiError(400, "Опишите проблему", "EMPTY_MESSAGE")
    r.ws["counters"]["ticket_number"] += 1
    t = {"ticket_id": uuid.uuid4().hex, "ticket_number": r.ws["counters"]["ticket_number"], "status": "OPEN",
         "user_id": r.user["id"], "contact_method": str(sget(b, "contact_method", default="phone") or "phone"),
         "contact_value": str(sget(b, "contact_value", default="") or r.user["phone"]), "messages": [],
         "created_at": iso(), "updated_at": iso(), "closed_at": None}
    msg = add_message(r, t, "user", body, sget(b, "attachments", default=[]))
    r.ws["tickets"][t["ticket_id"]] = t
    return {"ticket": ticket_out(t), "message_id": msg["message_id"]}


@route("GET", "support/tickets")
def h_tickets(r):
    mine = sorted((t for t in r.ws["tickets"].values() if t["user_id"] == r.user["id"]),
                  key=lambda t: t["ticket_number"], reverse=True)
    return {"tickets": [ticket_out(t) for t in mine]}


@route("GET", r"support/tickets/([0-9a-f]+)")
def h_ticket(r):
    t = get_ticket(r)
    return {"ticket": ticket_out(t), "messages": [message_out(r, m) for m in t["messages"]]}


@route("DELETE", r"support/tickets/([0-9a-f]+)")
def h_ticket_delete(r):
    t = get_ticket(r)
    for m in t["messages"]:
        for a in m["attachments"]:
            remove_upload(a["path"])
    del r.ws["tickets"][t["ticket_id"]]
    return {"success": True}


@route("POST", r"support/tickets/([0-9a-f]+)/messages")
def h_ticket_message(r):
    t = get_ticket(r)
    if t["status"] == "CLOSED":
        raise ApiError(409, "Обращение закрыто", "TICKET_CLOSED")
    body = str(sget(r.body, "body", default="") or "").strip()
    if not body:
        raise ApiError(400, "Введите текст", "EMPTY_MESSAGE")
    add_message(r, t, "user", body, sget(r.body, "attachments", default=[]))
    t["status"] = "OPEN"
    return {"success": True}


@route("POST", r"support/tickets/([0-9a-f]+)/close")
def h_ticket_close(r):
    t = get_ticket(r)
    comment = str(sget(r.body, "body", default="") or "").strip()
    if comment:
        add_message(r, t, "user", comment, [])
    t.update(status="CLOSED", closed_at=t.get("closed_at") or iso(), updated_at=iso())
    return {"success": True, "closed_at": t["closed_at"]}


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Billing stand-in: always unpaid
# ─────────────────────────────────────────────────────────────────────────────────────────────


@route("GET", "billing/plans")
def h_plans(r):
    with open(CONFIG["plans"], encoding="utf-8") as fh:  # the plan list only; nothing can be bought
        plans = json.load(fh)
    return {"currency": "RUB", "model": None, "trial_days": 0, "extra_employee_limit": 0, "plans": plans}


@route("GET", "billing/addon-quote")
def h_addon(r):
    return {"pro_active": False, "team_active": False, "access_active": False, "days_left": 0,
            "extra": fint(r.q("extra")), "total": 0, "addon_per_month": 0, "current_max": 0}


@route("POST", "billing/orders")
def h_orders(r):
    raise ApiError(400, "Оплата на этом сервере недоступна", "BILLING_UNAVAILABLE")


@route("POST", "billing/promocode/redeem")
def h_promo(r):
    raise ApiError(400, "Промокоды на этом сервере не принимаются", "PROMO_UNAVAILABLE", success=False)


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Backups
# ─────────────────────────────────────────────────────────────────────────────────────────────

BACKUP_NAME_RE = re.compile(r"^backup_[0-9a-f]{8}_\d{8}_\d{6}(_\d+)?\.json$")
BACKUP_TABLES = ["clients", "vehicles", "requests", "work_items", "matrix", "completions", "photos", "expenses",
                 "payments", "documents", "catalog_custom", "notifications", "tickets"]


def backup_dir(ws):
    path = os.path.join(CONFIG["data"], "backups", ws["id"])
    os.makedirs(path, exist_ok=True)
    return path


def backup_log(r, action, status, summary=None, errors=None):
    r.ws["backup_logs"].append({
        "backup_log_id": uuid.uuid4().hex, "action": action, "mode": "manual", "status": status,
        "actor_type": "user", "actor_id": r.user["id"], "workspace_id": r.ws["id"], "inserted": summary or {},
        "skipped": {}, "errors": errors or [], "ip": r.handler.client_address[0],
        "user_agent": r.headers.get("User-Agent"), "created_at": iso()})
    r.ws["backup_logs"] = r.ws["backup_logs"][-200:]


@route("POST", "backup/auto/run", admin=True)
def h_backup_run(r):
    ws = r.ws
    data = {t: ws[t] for t in BACKUP_TABLES}
    data.update(workload_settings=ws["workload_settings"], hail_matrix=ws["hail_matrix"], profile=ws["profile"],
                template=ws["template"], damage_settings=ws["damage_settings"], schedules=ws["schedules"],
                users=[{k: u[k] for k in ("id", "phone", "full_name", "role", "active", "created_at")} for u in ws_users(ws)])
    summary = {t: (sum(len(v) for v in ws[t].values()) if t in ("work_items", "matrix") else len(ws[t]))
               for t in BACKUP_TABLES}
    stamp = datetime.now().strftime("%Y%m%d_%H%M%S")
    name, n = "backup_%s_%s.json" % (ws["id"][:8], stamp), 1
    while os.path.exists(os.path.join(backup_dir(ws), name)):
        n += 1
        name = "backup_%s_%s_%d.json" % (ws["id"][:8], stamp, n)
    payload = {"schema": "workspace-backup-v1", "workspace_id": ws["id"], "created_at": iso(), "summary": summary,
               "data": data}
    path = os.path.join(backup_dir(ws), name)
    with open(path, "w", encoding="utf-8") as fh:
        json.dump(payload, fh, ensure_ascii=False, indent=1)
    backup_log(r, "backup", "success", summary)
    return {"ok": True, "backup": {"filename": name, "size_bytes": os.path.getsize(path), "created_at": payload["created_at"],
                                   "workspace_id": ws["id"], "summary": summary}, "error": None}


@route("GET", "backup/auto/list", admin=True)
def h_backup_list(r):
    folder = backup_dir(r.ws)
    files = []
    for name in sorted(os.listdir(folder), reverse=True):
        if BACKUP_NAME_RE.match(name):
            st = os.stat(os.path.join(folder, name))
            files.append({"filename": name, "size_bytes": st.st_size, "created_at": iso(st.st_mtime)})
    return {"ok": True, "files": files, "error": None}


@route("GET", r"backup/auto/download/([^/]+)", admin=True)
def h_backup_download(r):
    name = unquote(r.params[0])
    path = os.path.join(backup_dir(r.ws), name)
    if not BACKUP_NAME_RE.match(name) or not os.path.isfile(path):
        raise ApiError(404, "Файл не найден", "NOT_FOUND")
    with open(path, "rb") as fh:
        data = fh.read()
    backup_log(r, "download", "success")
    return Raw(data, "application/json", {"Content-Disposition": 'attachment; filename="%s"' % name})


@route("GET", "backup/logs", admin=True)
def h_backup_logs(r):
    return {"ok": True, "logs": list(reversed(r.ws["backup_logs"])), "error": None}


# ─────────────────────────────────────────────────────────────────────────────────────────────
# Debug routes (no auth; the server only listens on 127.0.0.1)
# ─────────────────────────────────────────────────────────────────────────────────────────────


@route("GET", "debug/last-code", auth=False)
def h_debug_code(r):
    phone, email, purpose = r.q("phone"), (r.q("email") or "").lower(), r.q("purpose")
    for c in reversed(STATE["codes"]):
        if (not phone or same_phone(c["phone"], phone)) and (not email or c["email"] == email) \
                and (not purpose or c["purpose"] == purpose):
            return {"phone": c["phone"], "email": c["email"], "purpose": c["purpose"], "code": c["code"],
                    "used": c["used"], "expires_at": iso(c["expires"]), "created_at": c["created_at"]}
    raise ApiError(404, "Код не найден", "NOT_FOUND")


@route("GET", "debug/outbox", auth=False)
def h_debug_outbox(r):
    return {"outbox": STATE["outbox"]}


@route("POST", "debug/support-reply", auth=False)
def h_debug_support_reply(r):
    tid = str(sget(r.body, "ticket_id", default=""))
    for ws in STATE["workspaces"].values():
        t = ws["tickets"].get(tid)
        if t:
            r.ws = ws
            add_message(r, t, "developer", str(sget(r.body, "body", default="") or "Ответ поддержки"), [])
            t["status"] = "ANSWERED"
            notify(ws, t["user_id"], "support_reply", "Ответ поддержки",
                   "Получен ответ по обращению №%d" % t["ticket_number"], "SUPPORT_TICKET", tid,
                   "Обращение №%d" % t["ticket_number"])
            return {"success": True, "ticket": ticket_out(t)}
    raise ApiError(404, "Обращение не найдено", "NOT_FOUND")


@route("GET", "debug/state", auth=False)
def h_debug_state(r):
    return {"users": len(STATE["users"]), "workspaces": len(STATE["workspaces"]), "sessions": len(STATE["sessions"]),
            "data_dir": CONFIG["data"], "access_ttl": CONFIG["access_ttl"]}


@route("GET", "health", auth=False)
def h_health(r):
    return {"ok": True, "time": iso()}


# ─────────────────────────────────────────────────────────────────────────────────────────────
# HTTP plumbing
# ─────────────────────────────────────────────────────────────────────────────────────────────


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "StandInServer/1.0"

    def log_message(self, fmt, *args):
        if CONFIG.get("verbose"):
            sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))

    def do_GET(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def do_PUT(self):
        self.dispatch("PUT")

    def do_PATCH(self):
        self.dispatch("PATCH")

    def do_DELETE(self):
        self.dispatch("DELETE")

    def read_body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            chunks = []
            while True:
                size = int(self.rfile.readline().strip().split(b";")[0] or b"0", 16)
                if size == 0:
                    self.rfile.readline()
                    break
                chunks.append(self.rfile.read(size))
                self.rfile.readline()
            return b"".join(chunks)
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length > 0 else b""

    def send(self, status, payload, content_type="application/json; charset=utf-8", headers=None):
        data = payload if isinstance(payload, bytes) else json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(data)

    def send_error_body(self, e):
        body = {"error": e.error, "code": e.code, "userExists": e.user_exists}
        body.update(e.extra)
        self.send(e.status, body)

    def dispatch(self, method):
        try:
            url = urlparse(self.path)
            path = unquote(url.path)
            query = {k: v[0] for k, v in parse_qs(url.query).items()}
            raw = self.read_body()
            if path.startswith("/uploads/"):
                return self.serve_upload(path[len("/uploads/"):], query)
            if path == "/downloads/app.apk" and CONFIG.get("apk"):
                with open(CONFIG["apk"], "rb") as fh:
                    return self.send(200, fh.read(), "application/vnd.android.package-archive")
            rel = path.strip("/")
            if rel == "api" or rel.startswith("api/"):
                rel = rel[4:]
            self.handle_api(method, rel, query, raw)
        except ApiError as e:
            self.send_error_body(e)
        except Exception as e:  # keep serving; report as a JSON 500
            import traceback
            traceback.print_exc()
            self.send_error_body(ApiError(500, "Ошибка сервера: %s" % e, "INTERNAL"))

    def handle_api(self, method, rel, query, raw):
        matched_path = False
        for m, rx, fn, need_auth, admin in ROUTES:
            mt = rx.match(rel)
            if not mt:
                continue
            matched_path = True
            if m != method:
                continue
            with LOCK:
                r = Req(self, method, rel, query, raw)
                r.params = mt.groups()
                if need_auth:
                    r.token = bearer(self.headers)
                    r.user, r.session, code = auth_from_token(r.token)
                    if code:
                        raise ApiError(401, AUTH_MESSAGES[code], code)
                    r.ws = STATE["workspaces"][r.user["workspace_id"]]
                    if admin and r.user["role"] != "ADMIN":
                        raise ApiError(403, "Доступно только администратору мастерской", "FORBIDDEN")
                try:
                    result = fn(r)
                except BaseException:
                    if method != "GET":
                        load_state()  # roll back: the file holds the last committed state
                    raise
                if method != "GET" or rel.startswith("backup/"):
                    save_state()
            if isinstance(result, Raw):
                return self.send(200, result.data, result.content_type, result.headers)
            status, body = result if isinstance(result, tuple) else (200, result)
            return self.send(status, body)
        if matched_path:
            raise ApiError(405, "Метод не поддерживается", "METHOD_NOT_ALLOWED")
        raise ApiError(404, "Не найдено: /%s" % rel, "NOT_FOUND")

    def serve_upload(self, rel, query):
        with LOCK:
            user, _, code = auth_from_token(query.get("token") or bearer(self.headers))
            if code:
                raise ApiError(401, AUTH_MESSAGES[code], code)
            parts = rel.split("/")
            if len(parts) < 2 or parts[0] != user["workspace_id"] or any(p in ("", ".", "..") for p in parts):
                raise ApiError(404, "Файл не найден", "NOT_FOUND")
        root = os.path.realpath(os.path.join(CONFIG["data"], "uploads"))
        path = os.path.realpath(os.path.join(root, *parts))
        if not path.startswith(root + os.sep) or not os.path.isfile(path):
            raise ApiError(404, "Файл не найден", "NOT_FOUND")
        with open(path, "rb") as fh:
            data = fh.read()
        self.send(200, data, mimetypes.guess_type(path)[0] or "application/octet-stream")


def main(argv=None):
    env = os.environ.get
    ap = argparse.ArgumentParser(description="Stand-in replacement server for local runs and tests (127.0.0.1 only).")
    ap.add_argument("--port", type=int, default=int(env("STUB_PORT", "8787")))
    ap.add_argument("--data", default=env("STUB_DATA"), help="dir for state.json, uploads and backups (default: a temp dir)")
    ap.add_argument("--access-ttl", type=int, default=int(env("STUB_ACCESS_TTL", "900")), help="access token lifetime, s")
    ap.add_argument("--refresh-ttl", type=int, default=int(env("STUB_REFRESH_TTL", str(30 * 86400))), help="refresh token lifetime, s")
    ap.add_argument("--code-ttl", type=int, default=int(env("STUB_CODE_TTL", "900")), help="recovery/e-mail code lifetime, s")
    ap.add_argument("--max-employees", type=int, default=int(env("STUB_MAX_EMPLOYEES", "10")), help="team seats per workspace")
    ap.add_argument("--app-version-code", type=int, default=int(env("STUB_APP_VERSION_CODE", "24")),
                    help="answered by app/version (24 = the app's own code, i.e. no update)")
    ap.add_argument("--app-version-name", default=env("STUB_APP_VERSION_NAME", "1.2"))
    ap.add_argument("--apk", default=env("STUB_APK"), help="APK file served at /downloads/app.apk")
    ap.add_argument("--changelog", default=env("STUB_CHANGELOG", ""))
    ap.add_argument("--telegram-url", default=env("STUB_TELEGRAM_URL", ""))
    ap.add_argument("--vk-url", default=env("STUB_VK_URL", ""))
    ap.add_argument("--catalog", default=os.path.join(HERE, "vehicle_catalog.json"))
    ap.add_argument("--plans", default=os.path.join(HERE, "billing_plans.json"), help="plans listed by billing/plans")
    ap.add_argument("--verbose", action="store_true")
    args = ap.parse_args(argv)
    CONFIG.update({k: v for k, v in vars(args).items()})
    CONFIG["data"] = os.path.abspath(args.data or tempfile.mkdtemp(prefix="standin-server-"))
    os.makedirs(os.path.join(CONFIG["data"], "uploads"), exist_ok=True)
    load_state()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    log("stand-in server on http://127.0.0.1:%d/api/  data=%s  access-ttl=%ss"
        % (server.server_address[1], CONFIG["data"], CONFIG["access_ttl"]))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
