"""Stand-in for the school's PHP server (admin/api-home/...). It is NOT the real server.

It serves every path of the app's ApiService from the seed data in data.json, with the JSON keys
the app's models read. Users and PDF access windows live in memory only. Covers (solid-colour PNG)
and PDFs (a few pages with their title) are made on request and served at absolute addresses on
this server's own host and port. Dates of exams, model tests and notifications are day offsets
from the server's start, so the seed stays current.

    python3 stubs/server.py [--port 8080]
"""
import argparse
import json
import re
import struct
import threading
import zlib
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

DATA = json.loads(Path(__file__).with_name("data.json").read_text(encoding="utf-8"))
START = datetime.now().replace(hour=0, minute=0, second=0, microsecond=0)
CHAPTERS = {c["id"]: c for b in DATA["pdf_books"] for c in b["chapters"]}
USERS = []    # {"id", "name", "phone", "password"}
ACCESS = {}   # (user_id, book_id) -> end of the access window
LOCK = threading.Lock()
PORT = 8080

BN_DIGITS = str.maketrans("0123456789", "০১২৩৪৫৬৭৮৯")
BN_MONTHS = ["জানুয়ারি", "ফেব্রুয়ারি", "মার্চ", "এপ্রিল", "মে", "জুন", "জুলাই", "আগস্ট",
             "সেপ্টেম্বর", "অক্টোবর", "নভেম্বর", "ডিসেম্বর"]
BN_DAYS = ["সোমবার", "মঙ্গলবার", "বুধবার", "বৃহস্পতিবার", "শুক্রবার", "শনিবার", "রবিবার"]
NO_ACCESS = "আপনি এই বইটি কেনেননি অথবা আপনার অ্যাক্সেসের মেয়াদ শেষ হয়ে গেছে।"


# ---- files -------------------------------------------------------------------------------------

def make_png(color, w=120, h=160):
    """A solid-colour RGB PNG; color is "#rrggbb"."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = (b"\x00" + bytes.fromhex(color[1:]) * w) * h
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def make_pdf(title, pages=3):
    """A small PDF whose pages show the (ASCII) title and the page number, in Helvetica."""
    text = title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    kids = " ".join(f"{4 + 2 * i} 0 R" for i in range(pages))
    objs = ["<< /Type /Catalog /Pages 2 0 R >>",
            f"<< /Type /Pages /Kids [{kids}] /Count {pages} >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    for i in range(pages):
        stream = (f"BT /F1 24 Tf 72 760 Td ({text}) Tj ET\n"
                  f"BT /F1 14 Tf 72 720 Td (Page {i + 1} of {pages}) Tj ET")
        objs.append("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] "
                    f"/Resources << /Font << /F1 3 0 R >> >> /Contents {5 + 2 * i} 0 R >>")
        objs.append(f"<< /Length {len(stream)} >>\nstream\n{stream}\nendstream")
    out, offsets = b"%PDF-1.4\n", []
    for n, obj in enumerate(objs, 1):
        offsets.append(len(out))
        out += f"{n} 0 obj\n{obj}\nendobj\n".encode("latin-1")
    xref = len(out)
    out += f"xref\n0 {len(objs) + 1}\n0000000000 65535 f \n".encode()
    out += "".join(f"{o:010d} 00000 n \n" for o in offsets).encode()
    return out + f"trailer\n<< /Size {len(objs) + 1} /Root 1 0 R >>\nstartxref\n{xref}\n%%EOF\n".encode()


def serve_file(path):
    """The bytes and type of an /uploads/ path, or None."""
    m = re.fullmatch(r"/uploads/(covers/pdf-|covers/book-|short/|chapters/|modeltests/)(\d+)\.(png|pdf)", path)
    if not m:
        return None
    kind, n, ext = m.group(1), int(m.group(2)), m.group(3)
    item = {"covers/pdf-": by_id(DATA["pdf_books"], n), "covers/book-": by_id(DATA["books"], n),
            "short/": by_id(DATA["pdf_books"], n) or by_id(DATA["books"], n), "chapters/": CHAPTERS.get(n),
            "modeltests/": by_id(DATA["model_tests"], n)}[kind]
    if not item or (ext == "png") != kind.startswith("covers") or not item.get("file", True):
        return None
    if ext == "png":
        return make_png(item["color"]), "image/png"
    return make_pdf(item.get("label", f"Book {n}") + (" - Preview" if kind == "short/" else "")), "application/pdf"


# ---- data --------------------------------------------------------------------------------------

def by_id(items, n):
    return next((x for x in items if x["id"] == n), None)


def name_id(table, n):
    return {"id": n, "name": by_id(DATA[table], n)["name"]}


def day(offset):
    return START + timedelta(days=offset)


def bn_date(d):
    return f"{d.day} {BN_MONTHS[d.month - 1]} {d.year}".translate(BN_DIGITS)


def bn_time(hhmm):
    return datetime.strptime(hhmm, "%H:%M").strftime("%I:%M %p").translate(BN_DIGITS)


def common(b):
    """The keys printed and PDF books share."""
    keys = ("title", "language", "total_pages", "regular_price", "sale_price", "description")
    return {"book_id": b["id"], **{k: b[k] for k in keys}, "category": name_id("categories", b["category_id"]),
            "department": name_id("departments", b["dept_id"]), "academic_year": name_id("years", b["year_id"])}


def book_product(b, base):
    return {**common(b), "hardcopy_id": b["hardcopy_id"], "price": b["sale_price"],
            "cover_image": f"{base}/uploads/covers/book-{b['id']}.png", "stock_quantity": b["stock_quantity"],
            "stock_status": "in_stock" if b["stock_quantity"] > 0 else "out_of_stock",
            "short_pdf": f"{base}/uploads/short/{b['id']}.pdf"}


def pdf_product(b, base):
    p = common(b)
    return {**p, "category_name": p["category"]["name"], "dept_name": p["department"]["name"],
            "year_name": p["academic_year"]["name"],
            "discount_percent": round((b["regular_price"] - b["sale_price"]) * 100 / b["regular_price"]),
            "cover_image": f"{base}/uploads/covers/pdf-{b['id']}.png",
            "short_pdf": f"{base}/uploads/short/{b['id']}.pdf"}


KINDS = {"book": ("books", book_product), "pdf": ("pdf_books", pdf_product)}


def listing(kind, base, keep, total_key):
    table, build = KINDS[kind]
    data = [build(b, base) for b in DATA[table] if keep(b)]
    return {"status": True, "message": f"{len(data)}টি বই পাওয়া গেছে".translate(BN_DIGITS),
            "data": data, total_key: len(data)}


def products(kind, q, base):
    return listing(kind, base, lambda b: True, "total_products")


def search(kind, q, base):
    return listing(kind, base, lambda b: q.get("q", "").strip().lower() in b["title"].lower(), "total_found")


def categories(kind, q, base):
    """The filter lists without parameters; else the books matching every id given."""
    given = {k: int(q[k]) for k in ("category_id", "dept_id", "year_id") if k in q}
    if given:
        return listing(kind, base, lambda b: all(b[k] == v for k, v in given.items()), "total_found")
    return {"status": True, "message": "ফিল্টারের তালিকা", "data": {
        "categories": [{"id": c["id"], "category_name": c["name"]} for c in DATA["categories"]],
        "departments": [{"id": d["id"], "dept_name": d["name"]} for d in DATA["departments"]],
        "academic_years": [{"id": y["id"], "year_name": y["name"]} for y in DATA["years"]]}}


def pdf_book(q):
    return by_id(DATA["pdf_books"], int(q.get("book_id", 0)))


def any_book(q):
    """A PDF or printed book: both shops share book_id."""
    return pdf_book(q) or by_id(DATA["books"], int(q.get("book_id", 0)))


def pdf_details(q, base):
    """A PDF book's details; a printed book gives its own, without chapters."""
    if not (b := any_book(q)):
        return {"status": False, "message": "বইটি পাওয়া যায়নি"}
    p = pdf_product(b, base) | (book_product(b, base) if b in DATA["books"] else {})
    chapters = [{"id": c["id"], "parent_id": c["parent_id"], "chapter_name": c["chapter_name"],
                 "pdf_file": f"{base}/uploads/chapters/{c['id']}.pdf" if c["file"] else None} for c in b.get("chapters", [])]
    return {"status": True, "message": "বইয়ের বিস্তারিত", "data": {
        **common(b), "price": b["sale_price"], "discount_percent": p["discount_percent"],
        "cover_image": p["cover_image"], "chapters": chapters, "created_at": b.get("created_at")}}


def short_pdf(q, base):
    if not (b := any_book(q)):
        return {"status": False, "message": "বইটি পাওয়া যায়নি"}
    return {"status": True, "message": "নমুনা পিডিএফ", "data": {"book_id": b["id"], "short_pdf": pdf_product(b, base)["short_pdf"]}}


def has_access(q):
    """Whether an access window is open for the user_id and book_id in q."""
    with LOCK:
        return ACCESS.get((int(q.get("user_id", 0)), int(q.get("book_id", 0))), datetime.min) > datetime.now()


def grant_access(body, base):
    if not (b := pdf_book(body)):
        return {"status": False, "message": "বইটি পাওয়া যায়নি", "has_access": False}
    with LOCK:
        ACCESS[(int(body.get("user_id", 0)), b["id"])] = datetime.now() + timedelta(days=30)
    return {"status": True, "message": "৩০ দিনের জন্য অ্যাক্সেস দেওয়া হয়েছে", "has_access": True}


def check_access(q, base):
    return {"status": True, "has_access": has_access(q)}


def toc(chapters, parent, base):
    return [{"id": c["id"], "chapter_name": c["chapter_name"], "has_file": c["file"],
             "download_url": f"{base}/uploads/chapters/{c['id']}.pdf" if c["file"] else None,
             "sub_chapters": toc(chapters, c["id"], base)} for c in chapters if c["parent_id"] == parent]


def get_chapters(q, base):
    if not has_access(q):
        return {"status": NO_ACCESS}
    return {"status": "success", "table_of_contents": toc(pdf_book(q)["chapters"], 0, base)}


def schedule(e):
    d = day(e["day_offset"])
    h, m = map(int, e["start_time"].split(":"))
    return {"id": e["id"], "serial_no": e["serial_no"], "subject_name": e["subject_name"],
            "year_name": name_id("years", e["year_id"])["name"], "exam_date": d.strftime("%Y-%m-%d"),
            "formatted_date": bn_date(d), "exam_day": BN_DAYS[d.weekday()], "start_time": e["start_time"],
            "end_time": e["end_time"], "formatted_time": f"{bn_time(e['start_time'])} - {bn_time(e['end_time'])}",
            "target_datetime": d.replace(hour=h, minute=m).strftime("%Y-%m-%d %H:%M:%S"),
            "is_featured": e["is_featured"]}


def all_exams(q, base):
    groups = []
    for y in DATA["years"]:
        s = sorted((schedule(e) for e in DATA["exams"] if e["year_id"] == y["id"]),
                   key=lambda s: (s["target_datetime"], s["serial_no"]))
        if s:
            groups.append({"year_name": y["name"], "total_subjects": len(s), "schedules": s})
    return {"status": True, "message": "পরীক্ষার রুটিন", "data": groups}


def next_exam(q, base):
    now = datetime.now().strftime("%Y-%m-%d %H:%M:%S")
    data = sorted((s for s in map(schedule, DATA["exams"]) if s["is_featured"] and s["target_datetime"] > now),
                  key=lambda s: s["target_datetime"])
    return {"status": True, "message": "আসন্ন পরীক্ষা", "total_featured": len(data), "data": data}


def model_tests(q, base):
    data = [{"id": t["id"], "title": t["title"], "subject": t["subject"],
             "test_date": day(t["day_offset"]).strftime("%Y-%m-%d"),
             "pdf_file": f"{base}/uploads/modeltests/{t['id']}.pdf"} for t in DATA["model_tests"]]
    return {"status": "success", "message": "মডেল টেস্টের তালিকা", "data": data}


def notifications(q, base):
    data = [{"id": n["id"], "title": n["title"], "message": n["message"],
             "created_at": f"{day(n['day_offset']):%Y-%m-%d} {n['time']}"} for n in DATA["notifications"]]
    return {"status": True, "message": "নোটিফিকেশন", "data": data}


# ---- users -------------------------------------------------------------------------------------

def register(body, base):
    name, phone, password = (str(body.get(k, "")).strip() for k in ("name", "phone", "password"))
    if not (name and phone and password):
        return {"status": False, "message": "নাম, ফোন নম্বর ও পাসওয়ার্ড সবগুলো পূরণ করুন"}
    with LOCK:
        if any(u["phone"] == phone for u in USERS):
            return {"status": False, "message": "এই ফোন নম্বর দিয়ে আগেই রেজিস্ট্রেশন করা হয়েছে"}
        USERS.append({"id": len(USERS) + 1, "name": name, "phone": phone, "password": password})
    return {"status": True, "message": "রেজিস্ট্রেশন সফল হয়েছে"}


def login(body, base):
    phone, password = (str(body.get(k, "")).strip() for k in ("phone", "password"))
    with LOCK:
        user = next((u for u in USERS if u["phone"] == phone and u["password"] == password), None)
    if not user:
        return {"status": False, "message": "ফোন নম্বর বা পাসওয়ার্ড ভুল"}
    return {"status": True, "message": "লগইন সফল হয়েছে", "data": {k: user[k] for k in ("id", "name", "phone")}}


def profile(q, base):
    with LOCK:
        user = by_id(USERS, int(q.get("user_id", 0)))
    if not user:
        return {"status": False, "message": "ব্যবহারকারী পাওয়া যায়নি"}
    return {"status": True, "message": "প্রোফাইল", "data": {k: user[k] for k in ("id", "name", "phone")}}


ROUTES = {("POST", "register.php"): register, ("POST", "login.php"): login,
          ("GET", "get_user_profile.php"): profile,
          ("GET", "pdf-home/pdf-details.php"): pdf_details, ("GET", "pdf-home/short-pdf.php"): short_pdf,
          ("POST", "pdf-home/grant_pdf_access.php"): grant_access,
          ("GET", "pdf-home/grant_pdf_access.php"): check_access,
          ("GET", "pdf-home/get_chapters.php"): get_chapters,
          ("GET", "exam/all-exams.php"): all_exams, ("GET", "exam/next-exam.php"): next_exam,
          ("GET", "modeltest/get_model_tests.php"): model_tests,
          ("GET", "notification/get_notifications.php"): notifications}
for _kind in KINDS:
    for _name, _fn in (("products", products), ("search", search), ("categories", categories)):
        ROUTES[("GET", f"{_kind}-home/{_name}.php")] = lambda q, base, k=_kind, f=_fn: f(k, q, base)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.handle_request("GET")

    def do_POST(self):
        self.handle_request("POST")

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, code, obj):
        self.send(code, json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def handle_request(self, method):
        url = urlsplit(self.path)
        base = f"http://{self.headers.get('Host') or f'127.0.0.1:{PORT}'}"
        route = url.path.removeprefix("/admin/api-home/")
        fn = ROUTES.get((method, route)) if route != url.path else None
        if method == "GET" and not fn and (file := serve_file(url.path)):
            return self.send(200, *file)
        if not fn:
            return self.send_json(404, {"status": False, "message": "পাওয়া যায়নি"})
        if method == "POST":
            try:
                arg = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
            except ValueError:
                arg = {}
        else:
            arg = {k: v[0] for k, v in parse_qs(url.query).items()}
        try:
            self.send_json(200, fn(arg if isinstance(arg, dict) else {}, base))
        except (ValueError, TypeError):
            self.send_json(400, {"status": False, "message": "অনুরোধের তথ্য সঠিক নয়"})


def main():
    global PORT
    parser = argparse.ArgumentParser(description="Stand-in for the school's PHP server (not the real one).")
    parser.add_argument("--port", type=int, default=8080)
    PORT = parser.parse_args().port
    print(f"Stand-in school server on http://127.0.0.1:{PORT}/ (Ctrl+C to stop)", flush=True)
    try:
        ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
