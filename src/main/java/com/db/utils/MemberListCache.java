/*
 * Static cache of one member list and title per jid. putCache stores the given list reference and
 * replaces any earlier entry, getCache returns null for an unknown jid, and removeCache drops one.
 */
package com.db.utils;

import com.db.bean.DBMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberListCache {

	public static MemberListCache getCache(String jid) {
		return instances.get(jid);
	}

	public static Map<String, MemberListCache> instances = new HashMap<String, MemberListCache>();

	public List<DBMember> members;
	public String title;

	public static void putCache(String jid, String title, List<DBMember> members) {
		MemberListCache cache = new MemberListCache();
		cache.members = members;
		cache.title = title;
		instances.put(jid, cache);
	}

	public static void removeCache(String jid) {
		instances.remove(jid);
	}
}
