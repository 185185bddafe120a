/*
 * Rebuilds an AttachmentList from a Parcel by reading a typed list of Attachment entries, each
 * unpacked through Attachment.CREATOR, then wrapping that list.
 */
package com.dorrezo.hermes.viewer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorrezo.hermes.viewer.model.AttachmentList.Attachment;

import java.util.ArrayList;

final class AttachmentListCreator implements Parcelable.Creator<AttachmentList> {

	@Override
	public AttachmentList createFromParcel(Parcel src) {
		ArrayList<Attachment> attList = new ArrayList<Attachment>();
		// Expects the layout that Parcel.writeTypedList produces.
		src.readTypedList(attList, Attachment.CREATOR);
		return new AttachmentList(attList);
	}

	@Override
	public AttachmentList[] newArray(int size) {
		return new AttachmentList[size];
	}
}
