#!/usr/bin/env python3
"""Stand-in for the app's backend web service (the /webservice/*.php endpoints that the app calls
on its several hosts). It keeps users, contacts, feedback, payments and uploads in memory, for as
long as it runs; countries and their emergency numbers come from countries.json beside it.

Usage: python3 stubs/backend/backend.py [PORT]    (listens on 127.0.0.1, port 8089 by default)
Point the app at it with the JVM system property teldefen.backend=http://127.0.0.1:PORT.
"""
import base64
import binascii
import datetime
import itertools
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

COUNTRIES = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "countries.json")))
QUOTA_MB = 1024.0
SUBSCRIPTION_DAYS = 30
USER_FIELDS = ("fullname", "email", "mobile", "uname", "friendsname", "friendsnumber")

users = {}      # mobile -> the registration's fields, with payments and uploads
contacts = {}   # contact id -> {"id", "mobile", "name", "contact"}
feedbacks = []
contact_ids = itertools.count(1)
lock = threading.Lock()


def no(message, key="status"):
    return {key: "NO", "Message": message}


def country(q):
    return {"status": "Yes", "Response": [{"id": c["id"], "country_name": c["country_name"]} for c in COUNTRIES]}


def user_registration(q):
    mobile, uname = q.get("mobile", ""), q.get("uname", "")
    if not mobile or not uname or not q.get("pwd"):
        return {"Response": {"ErrorCode": "1", "Message": "Mobile, username and password are required"}}
    if mobile in users or any(u["uname"] == uname for u in users.values()):
        return {"Response": {"ErrorCode": "1", "Message": "Mobile number or username is already registered"}}
    users[mobile] = dict(q, registered=datetime.date.today(), payments=[], uploads=[])
    return {"Response": {"ErrorCode": "0", "Message": "Registered successfully"}}


def user_login(q):
    for u in users.values():
        if u["uname"] == q.get("uname") and u["pwd"] == q.get("pwd"):
            reply = {k: u.get(k, "") for k in USER_FIELDS}
            reply.update(ErrorCode="0", Message="Login successful")
            return {"Response": reply}
    return {"Response": {"ErrorCode": "1", "Message": "Wrong username or password"}}


def add_contacts(q):
    if q.get("mobile") not in users:
        return no("Unknown user")
    cid = str(next(contact_ids))
    contacts[cid] = {"id": cid, "mobile": q["mobile"], "name": q.get("name", ""), "contact": q.get("contact", "")}
    return {"status": "YES", "Response": "Contact added"}


def update_contact(q):
    contact = contacts.get(q.get("id"))
    if contact is None:
        return no("Unknown contact")
    contact.update(name=q.get("name", ""), contact=q.get("contact", ""))
    return {"status": "YES", "Response": "Contact updated"}


def show_contacts(q):
    if q.get("mobile") not in users:
        return no("Unknown user")
    rows = [{k: c[k] for k in ("id", "name", "contact")} for c in contacts.values() if c["mobile"] == q["mobile"]]
    return {"status": "YES", "Response": rows}


def feedback(q):
    if not q.get("email") or not any(u.get("email") == q["email"] for u in users.values()):
        return no("Unknown user", key="Status")
    feedbacks.append(q)
    return {"Status": "Yes", "Response": "Thank you for your feedback"}


def payment(q):
    user = users.get(q.get("mobile"))
    if user is None or not q.get("paypal_id"):
        return no("Unknown user or payment")
    user["payments"].append(q)
    return {"status": "YES", "Message": "Payment recorded"}


def subscriber_status(q):
    user = users.get(q.get("mobile"))
    if user is None:
        return no("Unknown user")
    used = sum(size for _, size in user["uploads"]) / (1024.0 * 1024.0)
    paid_until = user["registered"] + datetime.timedelta(days=SUBSCRIPTION_DAYS * (1 + len(user["payments"])))
    return {"available_storage": "%.6f" % (QUOTA_MB - used), "next_subscription_date": paid_until.isoformat()}


def emergency_number(q):
    rows = [{"country": c["country_name"], "number": c["number"]}
            for c in COUNTRIES if c["country_name"].lower() == q.get("country", "").lower()]
    return {"status": "YES", "Response": rows} if rows else no("Unknown country")


def upload_file(q):
    user = users.get(q.get("mobile"))
    if user is None:
        return no("Unknown user")
    try:
        data = base64.b64decode(q.get("file", ""), validate=True)
    except binascii.Error:
        return no("File is not Base64")
    user["uploads"].append((q.get("name", ""), len(data)))
    return {"status": "YES", "Response": "File uploaded"}


ROUTES = {f.__name__ + ".php": f for f in (country, user_registration, user_login, add_contacts, update_contact,
                                         show_contacts, feedback, payment, subscriber_status, emergency_number,
                                         upload_file)}


class Handler(BaseHTTPRequestHandler):
    def answer(self, body):
        url = urlsplit(self.path)
        route = ROUTES.get(url.path[len("/webservice/"):]) if url.path.startswith("/webservice/") else None
        if route is None:
            self.reply(404, no("No such service"))
            return
        params = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        params.update({k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()})
        with lock:
            reply = route(params)
        self.reply(200, reply)

    def reply(self, code, obj):
        data = json.dumps(obj).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer("")

    def do_POST(self):
        self.answer(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("backend listening on http://127.0.0.1:%d" % port, flush=True)
    server.serve_forever()
