-- Prosody (Debian's XMPP server) for the app on this machine: loopback only, the domain that
-- XmppConnectionManager names (xmpp.example, port 5622), TLS required, the MUC service that
-- AppConstants.conferenceHost names. servers/start.sh copies this file to target/servers/ with
-- @RUN@ replaced by that folder, where it also makes the TLS certificate.

admins = { }
plugin_paths = { "/usr/lib/prosody/modules" }

modules_enabled = {
    "disco";
    "roster";       -- rosters and presence subscriptions
    "saslauth";
    "tls";
    "ping";         -- XEP-0199
    "csi_simple";   -- XEP-0352 client state indication
    "blocklist";    -- XEP-0191 blocking
    "vcard";        -- XEP-0054 vcard-temp
    "mam";          -- XEP-0313 message archive
    "smacks";       -- XEP-0198 stream management (prosody-modules)
    "register";     -- XEP-0077 in-band registration: how the app's sign-up creates its account
    "time";
    "version";
    "posix";
}
modules_disabled = { "s2s" }

run_as_root = true
prosody_user = "root"
prosody_group = "root"
certificates = "@RUN@"
pidfile = "@RUN@/prosody.pid"
data_path = "@RUN@/prosody-data"
log = { info = "@RUN@/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5622 }
c2s_direct_tls_ports = { }
http_ports = { }
https_ports = { }

c2s_require_encryption = true
allow_unencrypted_plain_auth = false
authentication = "internal_hashed"
allow_registration = true
min_seconds_between_registrations = 0
storage = "internal"
archive_expires_after = "1w"
smacks_hibernation_time = 600

ssl = {
    certificate = "@RUN@/server.crt";
    key = "@RUN@/server.key";
}

VirtualHost "xmpp.example"

Component "conference.xmpp.example" "muc"
    modules_enabled = { "muc_mam" }
    -- members may read the member list (MucInvitationListener) only in members-only rooms with public JIDs
    muc_room_default_members_only = true
    muc_room_default_public_jids = true
