-- What the com.db client needs beyond stock Prosody.
-- Loaded on the VirtualHost (echoes with delay, friend gate, XEP-0136 archive answers)
-- and on the MUC component (groupchat gate, room form field).

local st = require "util.stanza";
local jid = require "util.jid";
local datetime = require "util.datetime";
local now = require "util.time".now;

local xmlns_stanzas = "urn:ietf:params:xml:ns:xmpp-stanzas";
local xmlns_archive = "urn:xmpp:archive";
local secretary = module:get_option_string("db_secretary_user", "secretary");

-- The client reads only getDescriptiveText("en"), so the text carries xml:lang='en'.
local function bounce(origin, stanza, text)
	origin.send(st.error_reply(stanza, "cancel", "not-allowed")
		:text_tag("text", text, { xmlns = xmlns_stanzas, ["xml:lang"] = "en" }));
	return true;
end

if module:get_host_type() == "component" then
	-- A groupchat from someone who is not an occupant of the room.
	module:hook("muc-occupant-groupchat", function (event)
		if not event.occupant then
			return bounce(event.origin, event.stanza, "not-in-chatroom");
		end
	end, 51);

	-- Smack's Form.setAnswer throws when the form lacks this field; a password is set by roomsecret.
	module:hook("muc-config-form", function (event)
		table.insert(event.form, {
			name = "muc#roomconfig_passwordprotectedroom";
			type = "boolean";
			label = "Password protected";
			value = event.room:get_password() ~= nil;
		});
	end, 90-3);
	return;
end

local rostermanager = require "core.rostermanager";
local archive = module:open_store(module:get_option_string("archive_store", "archive"), "archive");

-- A copy of the stanza for its sender, stamped now (milliseconds kept).
local function stamped(stanza)
	local t = now();
	local copy = st.clone(stanza);
	copy:add_direct_child(st.stanza("delay", { xmlns = "urn:xmpp:delay", from = module.host,
		stamp = os.date("!%Y-%m-%dT%H:%M:%S", math.floor(t)) .. (".%03dZ"):format(math.floor(t % 1 * 1000)) }));
	return copy;
end

-- Friends are contacts with a mutual subscription, as request + agree leave them.
local function is_friend(username, to_bare)
	local item = rostermanager.load_roster(username, module.host)[to_bare];
	return item and item.subscription == "both";
end

-- 1:1 chat from a local client: friend gate, then the echo to the sending resource.
local function outgoing_message(event)
	local origin, stanza = event.origin, event.stanza;
	local to_bare = jid.bare(stanza.attr.to);
	if event.to_self or to_bare == jid.bare(stanza.attr.from)
	or stanza.attr.type ~= "chat" or not stanza:get_child("body") then return; end
	local to_node, to_host = jid.split(to_bare);
	if origin.username ~= secretary and not (to_node == secretary and to_host == module.host)
	and not is_friend(origin.username, to_bare) then
		return bounce(origin, stanza, "not-friend");
	end
	origin.send(stamped(stanza));
end
module:hook("pre-message/bare", outgoing_message, 10);
module:hook("pre-message/full", outgoing_message, 10);

-- The room's reflection of a user's own groupchat message (occupant nick == username) gets the stamp.
module:hook("message/full", function (event)
	local stanza = event.stanza;
	if stanza.attr.type ~= "groupchat" or not stanza:get_child("body")
	or stanza:get_child("delay", "urn:xmpp:delay") then return; end
	local _, _, nick = jid.split(stanza.attr.from);
	if nick and nick == jid.split(stanza.attr.to) then
		event.stanza = stamped(stanza); -- the room routes one stanza object to every occupant
	end
end, 10);

-- The user's own subscribe / subscribed / unsubscribe come back stamped.
module:hook("pre-presence/bare", function (event)
	local origin, stanza = event.origin, event.stanza;
	local t = stanza.attr.type;
	if event.to_self or not (t == "subscribe" or t == "subscribed" or t == "unsubscribe") then return; end
	local echo = stamped(stanza);
	echo.attr.from, echo.attr.to = jid.bare(stanza.attr.from), jid.bare(stanza.attr.to);
	origin.send(echo);
end, 10);

-- XEP-0136: automatic archiving is always on (mod_mam), so <auto/> is just acknowledged.
module:hook("iq-set/self/"..xmlns_archive..":auto", function (event)
	event.origin.send(st.reply(event.stanza));
	return true;
end);

-- XEP-0136 retrieve, answered from mod_mam's store: one <chat>, each message secs after start.
module:hook("iq-get/self/"..xmlns_archive..":retrieve", function (event)
	local origin, stanza = event.origin, event.stanza;
	local retrieve = stanza.tags[1];
	local with = retrieve.attr.with and jid.prep(jid.bare(retrieve.attr.with));
	local start = retrieve.attr.start and datetime.parse(retrieve.attr.start);
	if not (with and start) then
		origin.send(st.error_reply(stanza, "modify", "bad-request", "with and start are required"));
		return true;
	end
	start = math.floor(start);
	local items, err = archive:find(origin.username, { with = with, start = start });
	if not items then
		origin.send(st.error_reply(stanza, "wait", "internal-server-error", err));
		return true;
	end
	local own = origin.username.."@"..origin.host;
	local reply = st.reply(stanza):tag("chat", { xmlns = xmlns_archive, with = with, start = datetime.datetime(start) });
	for _, item, when in items do
		local body = item:get_child_text("body");
		if body and item.attr.type ~= "error" and item.attr.type ~= "groupchat" then
			reply:tag(jid.bare(item.attr.from) == own and "to" or "from", { secs = ("%d"):format(math.floor(when - start)) })
				:text_tag("body", body):up();
		end
	end
	origin.send(reply);
	return true;
end);
