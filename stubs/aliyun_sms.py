#!/usr/bin/env python3
"""Stand-in for the Aliyun SMS API (SendSms) that 001_message calls; it sends no SMS.

A small HTTP server that answers SendSms the way aliyun-java-sdk-core's CommonRequest
sends it: POST to the domain with Action, PhoneNumbers, SignName, TemplateCode and
TemplateParam as query parameters. It checks those fields, prints the message
(phone, sign, template, content) and answers {Code, Message, BizId, RequestId} with
ids it makes. A missing field, another action or a phone number that is not
11 digits gets HTTP 400 with Code and Message, which the SDK raises as a ClientException.

    python3 stubs/aliyun_sms.py [port]      # port 8089 unless given
"""
import itertools
import json
import re
import sys
import time
import uuid
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

FIELDS = ("Action", "PhoneNumbers", "SignName", "TemplateCode", "TemplateParam")
SEQUENCE = itertools.count(1)


class SendSms(BaseHTTPRequestHandler):
    def do_POST(self):
        self.rfile.read(int(self.headers.get("Content-Length") or 0))
        query = {k: v[0] for k, v in parse_qs(urlsplit(self.path).query).items()}
        request_id = str(uuid.uuid4()).upper()
        missing = [f for f in FIELDS if not query.get(f)]
        if missing:
            return self.answer(400, "MissingParameter", "missing " + ", ".join(missing), request_id)
        if query["Action"] != "SendSms":
            return self.answer(400, "InvalidAction.NotFound", "unknown action " + query["Action"], request_id)
        phone = query["PhoneNumbers"]
        if not re.fullmatch(r"\d{11}", phone):
            return self.answer(400, "isv.MOBILE_NUMBER_ILLEGAL", "invalid phone number " + phone, request_id)
        print("SMS to %s sign=%s template=%s content=%s"
              % (phone, query["SignName"], query["TemplateCode"], query["TemplateParam"]), flush=True)
        biz_id = "%d^%d" % (time.time() * 1000, next(SEQUENCE))
        self.answer(200, "OK", "OK", request_id, BizId=biz_id)

    def answer(self, status, code, message, request_id, **more):
        body = json.dumps(dict(Code=code, Message=message, RequestId=request_id, **more)).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json;charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    print("Aliyun SMS stand-in on port %d" % port, flush=True)
    HTTPServer(("localhost", port), SendSms).serve_forever()
