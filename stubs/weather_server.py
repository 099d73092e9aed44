#!/usr/bin/env python3
"""Stand-in for Open-Meteo's forecast API (https://api.open-meteo.com), for WeatherRepository.

Answers GET /v1/forecast?latitude=..&longitude=..&current=temperature_2m,relative_humidity_2m,weather_code
in Open-Meteo's JSON shape. The values are made up but follow the request: temperature from the
latitude and the day of the year (warmer near the equator and in the local summer), humidity and
the weather code from the coordinates and today's date, so one place gets one answer a day.

Start:  python3 stubs/weather_server.py [port]   (default 8081; 0 picks a free port)
It prints "listening on PORT". Point the app at it by saving http://127.0.0.1:PORT as
Endpoints.WEATHER ("weather_base_url" in the "kore_endpoints" preferences).
"""
import datetime
import hashlib
import json
import math
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

CODES = [0, 1, 2, 3, 45, 53, 61, 71, 81, 95]


def current(lat, lon, day):
    season = math.cos(2 * math.pi * (day.timetuple().tm_yday - 196) / 365.25)
    if lat < 0:
        season = -season
    temp = 28 - 0.45 * abs(lat) + 9 * season * abs(lat) / 90
    seed = hashlib.sha256(f"{lat:.2f},{lon:.2f},{day.isoformat()}".encode()).digest()
    return {
        "time": day.isoformat() + "T12:00",
        "interval": 900,
        "temperature_2m": round(temp, 1),
        "relative_humidity_2m": 35 + seed[0] % 60,
        "weather_code": CODES[seed[1] % len(CODES)],
    }


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        q = parse_qs(url.query)
        try:
            if url.path != "/v1/forecast":
                raise KeyError(url.path)
            lat, lon = float(q["latitude"][0]), float(q["longitude"][0])
        except (KeyError, ValueError):
            self.send_response(400)
            self.send_header("Content-Type", "application/json")
            self.end_headers()
            self.wfile.write(b'{"error":true,"reason":"latitude and longitude are required"}')
            return
        body = json.dumps({
            "latitude": lat,
            "longitude": lon,
            "current": current(lat, lon, datetime.date.today()),
        }).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8081), Handler)
    print(f"listening on {server.server_port}", flush=True)
    server.serve_forever()
