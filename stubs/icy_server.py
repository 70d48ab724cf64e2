#!/usr/bin/env python3
"""Stands in for an internet radio station: serves silence with ICY metadata over HTTP on localhost.

Usage: icy_server.py [--port 8000] [--bitrate 128] [--metaint 16000] [--seconds 10] TITLE [TITLE ...]

A GET gets HTTP/1.0 200 OK with content-type audio/mpeg and icy-br. When the request has
Icy-MetaData: 1, the answer also has icy-metaint N and then, until the client closes, N bytes of
silence and one metadata block: a length byte (block length / 16) and StreamTitle='<title>';
padded with zero bytes. The titles play in turn, each for --seconds. Each request is printed."""
import argparse
import http.server
import time

parser = argparse.ArgumentParser(description="A local stand-in for an internet radio station.")
parser.add_argument("--port", type=int, default=8000)
parser.add_argument("--bitrate", type=int, default=128, help="kbit/s, sent as icy-br")
parser.add_argument("--metaint", type=int, default=16000, help="bytes of audio between metadata blocks")
parser.add_argument("--seconds", type=float, default=10, help="how long each title plays")
parser.add_argument("titles", nargs="+")
args = parser.parse_args()
started = time.time()


class Station(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        metadata = self.headers.get("Icy-MetaData") == "1"
        self.send_response(200)
        self.send_header("content-type", "audio/mpeg")
        self.send_header("icy-br", str(args.bitrate))
        if metadata:
            self.send_header("icy-metaint", str(args.metaint))
        self.end_headers()
        try:
            while True:
                self.wfile.write(bytes(args.metaint))
                if metadata:
                    title = args.titles[int((time.time() - started) // args.seconds) % len(args.titles)]
                    text = f"StreamTitle='{title}';".encode("latin-1", "replace")
                    units = (len(text) + 15) // 16
                    self.wfile.write(bytes([units]) + text.ljust(units * 16, b"\0"))
                time.sleep(args.metaint / (args.bitrate * 125))  # as fast as the bitrate plays
        except (BrokenPipeError, ConnectionResetError):
            pass


http.server.ThreadingHTTPServer(("localhost", args.port), Station).serve_forever()
