/*
 * Buckets contacts by their head pinyin, orders the persons inside each bucket, orders the buckets
 * themselves, and can flatten the groups back into one list in that order. groupByPinyin calls
 * findGroupByPinyin to reuse an existing bucket, so each distinct head pinyin ends up with exactly
 * one group.
 */
package app.contacts.sync;

import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactPersonGroupUtil {

	/**
	 * Groups are created in first-seen order and only sorted at the end. The order of members
	 * comes from sortPersonInfo, and the order of groups from ContactPersonGroup's natural
	 * ordering. For example, heads A, B, A give two groups, with A holding two persons.
	 */
	public static ArrayList<ContactPersonGroup> groupByPinyin(
			List<ContactPersonInfo> personInfoArray) {
		ArrayList<ContactPersonGroup> contactGroups = new ArrayList<ContactPersonGroup>();

		for (ContactPersonInfo personInfo : personInfoArray) {
			String headPinyin = personInfo.getHeadPinyin();
			ContactPersonGroup contactPersonGroup = findGroupByPinyin(
					contactGroups, headPinyin);
			if (contactPersonGroup == null) {
				contactPersonGroup = new ContactPersonGroup(headPinyin);
				contactGroups.add(contactPersonGroup);
			}
			contactPersonGroup.addPersonInfo(personInfo);
		}

		for (ContactPersonGroup group : contactGroups) {
			group.sortPersonInfo();
		}

		Collections.sort(contactGroups);

		return contactGroups;
	}

	/**
	 * Scans the list with equals and returns the first group whose head pinyin matches, or null
	 * when none does. A null headPinyin throws NullPointerException.
	 */
	public static ContactPersonGroup findGroupByPinyin(
			ArrayList<ContactPersonGroup> contactPersonGroups, String headPinyin) {
		for (ContactPersonGroup contactPersonGroup : contactPersonGroups) {
			if (headPinyin.equals(contactPersonGroup.getHeadPinyin())) {
				return contactPersonGroup;
			}
		}

		return null;
	}

	public static List<ContactPersonInfo> flattenGroups(ArrayList<ContactPersonGroup> contactGroups) {
		List<ContactPersonInfo> contactPersonInfos = new ArrayList<ContactPersonInfo>();
		// A null group list gives back an empty list rather than null.
		if (contactGroups == null) {
			return contactPersonInfos;
		}
		for (ContactPersonGroup contactPersonGroup : contactGroups) {
			for (ContactPersonInfo contactPersonInfo : contactPersonGroup.getPersonList()) {
				contactPersonInfos.add(contactPersonInfo);
			}
		}

		return contactPersonInfos;
	}

}
