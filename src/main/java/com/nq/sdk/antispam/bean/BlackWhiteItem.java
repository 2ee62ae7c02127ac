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

	/**
	 * Field order here must match readFromParcel exactly: id, type, name, address, operateType.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_id);
		dest.writeInt(type);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeInt(operateType);
	}

	/**
	 * Used by Android to rebuild items from a Parcel.
	 */
	public final static Parcelable.Creator CREATOR = new BlackWhiteItem$1();

}
