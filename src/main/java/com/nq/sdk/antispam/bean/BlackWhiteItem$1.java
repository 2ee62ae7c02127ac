package com.nq.sdk.antispam.bean;

import android.os.Parcel;
import android.os.Parcelable;

class BlackWhiteItem$1 implements Parcelable.Creator{
  
	 /**
	  * Reads fields in the same order writeToParcel wrote them; any change must be made on both
	  * sides.
	  */
	 public BlackWhiteItem readFromParcel(Parcel in) {

		 BlackWhiteItem item = new BlackWhiteItem();
		  item._id= in.readLong();
		  item.type = in.readInt();
		  item.name = in.readString();
		  item.address = in.readString();
		  item.operateType = in.readInt();
	  return item;
	 }

	 public BlackWhiteItem[] newBlackWhiteItemArray(int size) {
	  return new BlackWhiteItem[size];
	 }

	/**
	 * Both overrides delegate to the typed helpers above.
	 */
	@Override
	public Object createFromParcel(Parcel source) {
		return readFromParcel(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newBlackWhiteItemArray(size);
	}
}
