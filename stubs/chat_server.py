#!/usr/bin/env python3
"""Stand-in for Groq's OpenAI-compatible chat API (https://api.groq.com), for KorePillEngine.

Answers POST /openai/v1/chat/completions in the chat-completions JSON shape. The reply's content is
the assistant JSON that KorePillEngine's system prompt asks for, made by plain rules from the last
user message: "open/launch X" opens the installed app (from the list in the system prompt) whose
name the message holds; "remind me ... in N minutes/hours" sets a reminder with that text and time;
anything else gets an answer (the sum for a plain arithmetic question, else what it can do).
A request without "Authorization: Bearer <key>" is refused with 401, as the real API does.

Start:  python3 stubs/chat_server.py [port]   (default 8082; 0 picks a free port)
It prints "listening on PORT". Point the app at it by saving http://127.0.0.1:PORT as
Endpoints.ASSISTANT ("assistant_base_url" in the "kore_endpoints" preferences).
"""
import json
import re
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

APPS = re.compile(r"installed list that best matches: (.*?)\. - reminder:", re.S)
DELAY = re.compile(r"\bin (\d+) (minute|min|hour)s?\b", re.I)
SUM = re.compile(r"(-?\d+(?:\.\d+)?)\s*([-+*/])\s*(-?\d+(?:\.\d+)?)")


def reply_for(system, text):
    lower = text.lower()
    match = APPS.search(system)
    apps = [a.strip() for a in match.group(1).split(",") if a.strip()] if match else []
    if re.search(r"\b(open|launch|start)\b", lower):
        named = [a for a in apps if a.lower() in lower]
        if named:
            return {"action": "open_app", "target": max(named, key=len)}
    if "remind" in lower:
        delay = DELAY.search(text)
        if delay:
            minutes = int(delay.group(1)) * (60 if delay.group(2).lower() == "hour" else 1)
            label = re.sub(r"^.*?\bremind me (to )?", "", DELAY.sub("", text), flags=re.I).strip(" .") or text
            return {"action": "reminder", "reminder_text": label, "reminder_minutes_from_now": minutes,
                    "answer": f"I'll remind you in {minutes} min."}
    calc = SUM.search(text)
    if calc:
        a, op, b = float(calc.group(1)), calc.group(2), float(calc.group(3))
        if op != "/" or b != 0:
            value = {"+": a + b, "-": a - b, "*": a * b, "/": a / b if b else 0}[op]
            return {"action": "answer", "answer": f"{calc.group(0)} = {value:g}"}
    return {"action": "answer", "answer": "I can open your apps and set reminders: try \"open "
            + (apps[0] if apps else "an app") + "\" or \"remind me in 10 minutes\"."}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != "/openai/v1/chat/completions":
            return self.send(404, {"error": {"message": "Unknown path"}})
        auth = self.headers.get("Authorization", "")
        if not auth.startswith("Bearer ") or not auth[7:].strip():
            return self.send(401, {"error": {"message": "Invalid API Key", "code": "invalid_api_key"}})
        try:
            messages = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))["messages"]
        except (ValueError, KeyError):
            return self.send(400, {"error": {"message": "messages are required"}})
        system = next((m["content"] for m in messages if m.get("role") == "system"), "")
        user = next((m["content"] for m in reversed(messages) if m.get("role") == "user"), "")
        content = json.dumps(reply_for(system, user), separators=(",", ":"))
        self.send(200, {"object": "chat.completion",
                        "choices": [{"index": 0, "message": {"role": "assistant", "content": content},
                                     "finish_reason": "stop"}]})

    def send(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8082), Handler)
    print(f"listening on {server.server_port}", flush=True)
    server.serve_forever()
