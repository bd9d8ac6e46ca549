#!/usr/bin/env python3
"""Stand-in for the DDMP platform that 003_sdk's DDMPClient talks to; it runs no workflow and sends nothing.

A small HTTP server for the routes DDMPClient calls, answering {"code":"ok","msg":…,"data":…}
({"table":[…]} for data/query) or {"code":"error","msg":…}:
  POST process/action/start   keeps the process in memory, answers its new id
  POST task/action/start      keeps the task (its processId, if given, must be a started process), answers its id
  POST email/sendMail         prints the mail, answers an id
  POST note/sendSms           prints the note, answers an id
  POST data/query             {document, fields, params}: rows of the document matching params (name, value, …)
  GET  user/query/{uid}       a user of ddmp-data.json
  GET  process/query/{id}     a started process (by id, or the latest of that process code) with the values it started with
  GET  document/query/{code}  a document of ddmp-data.json (code, name, fields)

    python3 stubs/ddmp.py [port]      # port 8070 unless given; users and documents from stubs/ddmp-data.json
"""
import itertools
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "ddmp-data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
USERS = {u["uid"]: u for u in DATA["users"]}
DOCUMENTS = {d["code"]: d for d in DATA["documents"]}
PROCESSES, TASKS = {}, {}
IDS = itertools.count(1)


def start_process(body):
    pid = "P%d" % next(IDS)
    PROCESSES[pid] = body
    return ok(pid)


def start_task(body):
    if body.get("processId") and body["processId"] not in PROCESSES:
        return error("unknown process " + body["processId"])
    tid = "T%d" % next(IDS)
    TASKS[tid] = body
    return ok(tid)


def send(kind, fields):
    def handle(body):
        print(kind + " " + " ".join("%s=%s" % (f, body.get(f)) for f in fields), flush=True)
        return ok("%s%d" % (kind[0], next(IDS)))
    return handle


def query_data(body):
    document = DOCUMENTS.get(body.get("document"))
    if document is None:
        return error("unknown document %s" % body.get("document"))
    params = body.get("params") or []
    wanted = dict(zip(params[0::2], params[1::2]))
    fields = [f.strip() for f in (body.get("fields") or "*").split(",")]
    rows = [r for r in document["rows"] if all(str(r.get(k)) == v for k, v in wanted.items())]
    table = [r if fields == ["*"] else {f: r.get(f) for f in fields} for r in rows]
    return {"code": "ok", "msg": "", "table": table}


def query_user(uid):
    return ok(USERS[uid]) if uid in USERS else error("unknown user " + uid)


def query_process(key):
    process = PROCESSES.get(key) or next((p for p in reversed(PROCESSES.values()) if p.get("processCode") == key), None)
    if process is None:
        return error("unknown process " + key)
    data = process.get("data", {})
    return ok({"processCode": process.get("processCode"), "processType": process.get("processType"),
               "uid": data.get("SYSTEM_USER_CODE"), "userName": data.get("SYSTEM_RECEIPT_INFO"),
               "value": {k: v for k, v in data.items() if "." in k}})


def query_document(code):
    if code not in DOCUMENTS:
        return error("unknown document " + code)
    return ok({k: v for k, v in DOCUMENTS[code].items() if k != "rows"})


POSTS = {"process/action/start": start_process, "task/action/start": start_task,
         "email/sendMail": send("mail", ("to", "cc", "subject", "content")),
         "note/sendSms": send("note", ("phone", "content")), "data/query": query_data}
GETS = {"user/query": query_user, "process/query": query_process, "document/query": query_document}


def ok(data):
    return {"code": "ok", "msg": "", "data": data}


def error(msg):
    return {"code": "error", "msg": msg}


class DDMP(BaseHTTPRequestHandler):
    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or "{}")
        handler = POSTS.get(self.path.split("?")[0].strip("/"))
        self.answer(handler(body) if handler else None)

    def do_GET(self):
        route, _, key = self.path.split("?")[0].strip("/").rpartition("/")
        handler = GETS.get(route)
        self.answer(handler(key) if handler else None)

    def answer(self, result):
        body = json.dumps(result or error("no route " + self.path), ensure_ascii=False).encode("utf-8")
        self.send_response(200 if result else 404)
        self.send_header("Content-Type", "application/json;charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8070
    print("DDMP stand-in on port %d" % port, flush=True)
    HTTPServer(("localhost", port), DDMP).serve_forever()
