# Stand-in for the lesson service: answers the users below by their d2user header.
# Run: python3 stubs/lesson_server.py PORT
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

USERS = {
    "1;alpha": [
        {"id":1,"is_done":True,"is_test_done":True,"is_achieved":False,"word":{"id":11,"kanji":"見当","spelling":"けんとう","meaning":"짐작","degree":{"name":"N2"},"part":{"name":"명사"}}},
    ],
    "2;beta": [
        {"id":3,"is_done":True,"is_test_done":True,"is_achieved":True,"word":{"id":13,"kanji":"諦める","spelling":"あきらめる","meaning":"포기하다","degree":{"name":"N2"},"part":{"name":"동사"}}},
        {"id":4,"is_done":False,"is_test_done":False,"is_achieved":False,"word":{"id":14,"kanji":"頼もしい","spelling":"たのもしい","meaning":"믿음직하다","degree":{"name":"N2"},"part":{"name":"형용사"}}},
    ],
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        lessons = USERS.get(self.headers.get("d2user"))
        answer = {"result_code": 100, "result_msg": "ok", "lessons": lessons} if lessons is not None else \
            {"result_code": 401, "result_msg": "unknown user"}
        body = json.dumps(answer, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.end_headers()
        self.wfile.write(body)


HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
