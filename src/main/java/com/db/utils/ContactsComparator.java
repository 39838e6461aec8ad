/*
 * Orders DBContacts by their sort letters: equal letters compare as 0, "@" goes first, "#" goes
 * last, and all other letters follow String.compareTo.
 */
package com.db.utils;

import com.db.bean.DBContacts;

import java.util.Comparator;

/**
 * 排序
 * 
 *
 */
public class ContactsComparator implements Comparator<Object> {

	private int compareContacts(DBContacts o1,
								DBContacts o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		}
		/*
		 * 所有以“#”开头的放在结尾
		 */
		if (o1.getSortLetters().equals("@")
				|| o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")
				|| o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

	@Override
	public int compare(Object o1, Object o2) {
		// Arguments that are not DBContacts fail this cast with ClassCastException.
		return compareContacts((DBContacts) o1, (DBContacts) o2);
	}

}
