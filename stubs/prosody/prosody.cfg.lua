-- Prosody for the stubs: the XMPP server of com.db, domain im.example, MUC at muc.im.example.
-- stubs/run.sh writes target/stubs/prosody.cfg.lua from this file, replacing @DATA@ (data dir), @CERT@ / @KEY@ (PEM),
-- @PORT@ (c2s port), @PLUGINS@ (this folder, for mod_db_im.lua) and @PID@, and runs `prosody -F --config` on it.
-- Accounts are files <data>/im%2eexample/accounts/<user>.dat written by the back end (password = login token).

run_as_root = true
pidfile = "@PID@"
data_path = "@DATA@"
plugin_paths = { "@PLUGINS@" }
log = { info = "@DATA@/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { @PORT@ }
modules_enabled = { "roster", "saslauth", "tls", "disco", "carbons", "smacks", "ping", "mam", "db_im" }
modules_disabled = { "s2s" }

authentication = "internal_plain"
storage = "internal"
c2s_require_encryption = true
ssl = { certificate = "@CERT@", key = "@KEY@" }
certificates = "@DATA@" -- instead of a certs/ folder beside the config, which does not exist
-- A second login with the same resource closes the old stream with <conflict/>.
conflict_resolve = "kick_old"

archive_expires_after = "never"
default_archive_policy = true

VirtualHost "im.example"

Component "muc.im.example" "muc"
	modules_enabled = { "muc_mam", "db_im" }
	muc_room_default_persistent = true
	muc_room_default_members_only = false
	-- History "since" must reach 30 days back.
	muc_room_default_history_length = 1000
	muc_log_all_rooms = true
	muc_log_expires_after = "never"
