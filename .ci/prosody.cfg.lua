-- Prosody, the XMPP server of the app's push (conf/plugin-push.xml), for the tests and the start:
-- loopback only, in-band registration, plain auth without TLS.
-- Run: PROSODY_DIR=/tmp/tourist-prosody prosody --config .ci/prosody.cfg.lua -F
local dir = os.getenv("PROSODY_DIR") or "/tmp/tourist-prosody"
data_path = dir
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log" }
certificates = dir
-- .ci/run may run as root on a CI machine
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
s2s_ports = { }
modules_enabled = { "roster", "saslauth", "register", "disco", "ping" }
modules_disabled = { "s2s" }

allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

VirtualHost "localhost"
