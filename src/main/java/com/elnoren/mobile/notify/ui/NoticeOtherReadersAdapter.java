/*
 * Adapter for the list of other readers of a notice. Rows whose type is 11 are drawn as a
 * ContentExternalView, filled from a fresh ExternalReadListInfo copied out of the
 * ContactPersonInfo. All other rows take ContactPersonAdapter's own view, which is then made
 * non-checkable and given a read time. getItemViewType and getViewTypeCount both use the
 * ReaderType ordinals, so the list recycles each row only into a view of its own kind.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.elnoren.mobile.notify.widget.ContentExternalView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.widget.FriendItemView;

import app.main.contacts.core.adapter.ContactPersonAdapter;
import app.note.upload.DateFormatUtils;

import java.util.List;

public class NoticeOtherReadersAdapter extends ContactPersonAdapter {

	/**
	 * The ordinals 0 and 1 serve as view type ids, and the list needs them to stay below
	 * getViewTypeCount, which returns the number of constants.
	 */
	public static enum ReaderType {
		TYPE_PERSON, TYPE_OTRHER
	}

	public NoticeOtherReadersAdapter(Context mContext, List<ContactPersonInfo> mList) {
		super(mContext, mList);
	}

	@Override
	public int getItemViewType(int position) {
		ContactPersonInfo person = getItem(position);
		// type 11 marks an external reader entry
		if (person.getType() == 11) {
			return ReaderType.TYPE_OTRHER.ordinal();
		}

		return ReaderType.TYPE_PERSON.ordinal();
	}

	@Override
	public int getViewTypeCount() {
		return ReaderType.values().length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemType = getItemViewType(position);

		View rootView = null;
		if (itemType == ReaderType.TYPE_OTRHER.ordinal()) {
			// The cast holds because the list hands back only a recycled view of the same view
			// type, and this type is only ever given ContentExternalView instances.
			ContentExternalView v = (ContentExternalView) convertView;
			if (convertView == null) {
				v = new ContentExternalView(context);
			}
			rootView = v;

			ContactPersonInfo person = getItem(position);
			if (person != null) {
				ExternalReadListInfo info = new ExternalReadListInfo();
				info.setId(person.getId());
				info.setIcon(person.getPic());
				info.setName(person.getName());
				info.setCount(person.getResCount());
				info.setConfigSort("");
				v.setExternalText(info);
			}

		} else {
			rootView = super.getView(position, convertView, parent);
			
			if (rootView instanceof FriendItemView) {
				FriendItemView itemView = (FriendItemView) rootView;
				itemView.setCheckable(false);

				ContactPersonInfo person = getItem(position);
				// A read time of 0 means none is recorded, so the time view is hidden. Visibility
				// is set in both branches because a recycled row may still carry the previous
				// row's state.
				if (person.getReaderTime() == 0l) {
					itemView.readTimeView.setVisibility(View.GONE);
				} else {
					itemView.readTimeView.setVisibility(View.VISIBLE);
					itemView.readTimeView.setText(DateFormatUtils.format(person.getReaderTime()));
				}

			}
		}

		return rootView;
	}

}
