/*
 * Rebuilds Attachment objects from a Parcel by handing the parcel to the Attachment constructor,
 * and allocates typed arrays for unmarshalling.
 */
package com.dorrezo.hermes.viewer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorrezo.hermes.viewer.model.AttachmentList.Attachment;

final class AttachmentCreator implements Parcelable.Creator<Attachment> {

	@Override
	public Attachment createFromParcel(Parcel src) {
		return new Attachment(src);
	}

	@Override
	public Attachment[] newArray(int size) {
		return new Attachment[size];
	}
}
