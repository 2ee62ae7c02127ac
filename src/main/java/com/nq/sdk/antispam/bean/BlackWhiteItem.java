/*
 * Carries a list entry's id, type, name, address and operation type across Android process
 * boundaries as a Parcelable. writeToParcel and the nested creator must agree on field order,
 * because a Parcel is read back by position.
 */
package com.nq.sdk.antispam.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BlackWhiteItem extends BaseModel implements Parcelable {
	private static final long serialVersionUID = 1L;

	int operateType;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @return the operateType
	 */
	public int getOperateType() {
		return operateType;
	}

	/**
	 * @param operateType
	 *            the operateType to set
	 */
	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_id);
		dest.writeInt(type);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeInt(operateType);
	}

	/**
	 * Android finds this static field by the name CREATOR to rebuild instances.
	 */
	public final static Parcelable.Creator CREATOR = new ParcelCreator();

	static class ParcelCreator implements Parcelable.Creator{

		 /**
		  * Reads fields in exactly the order writeToParcel wrote them; any mismatch shifts every
		  * later value.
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

		@Override
		public Object createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return newBlackWhiteItemArray(size);
		}
	}
}
