/*
 * Describes a place with category data and coordinates, exposed through IVillage and passed
 * between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel handle
 * the same eight fields in the same order, so adding, removing or reordering a field means
 * changing both together. Coordinates are stored as doubles and returned as strings by the
 * interface getters.
 */
package com.l99.dovebox.common.data.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.l99.dovebox.base.interfaces.IVillage;

public class Village implements IVillage, Parcelable {

	public long local_id;
	public String name;
	public int cat_id;
	public String cat_name;
	public String cat_image;
	public double lng;
	public double lat;
	public String create_time;

	public Village(long id, String name, int cat_id, String cat_name, String cat_image, double lng,
			double lat, String createTime) {
		this.local_id = id;
		this.name = name;
		this.cat_id = cat_id;
		this.cat_name = cat_name;
		this.cat_image = cat_image;
		this.lng = lng;
		this.lat = lat;
		this.create_time = createTime;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public String getLat() {
		// String.valueOf on a double gives Java's decimal form: 22.5 becomes "22.5" and 0 becomes
		// "0.0".
		return String.valueOf(lat);
	}

	@Override
	public String getLng() {
		return String.valueOf(lng);
	}

	@Override
	public long getId() {
		return local_id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAddress() {
		return name;
	}

	@Override
	public String getCatImage() {
		return cat_image;
	}

	public static Parcelable.Creator<Village> CREATOR = new Parcelable.Creator<Village>() {

		@Override
		public Village[] newArray(int size) {
			return new Village[size];
		}

		@Override
		public Village createFromParcel(Parcel source) {
			// These placeholder values are overwritten just below, reading fields in the order
			// writeToParcel wrote them.
			Village temp = new Village(0, "", 0, "", "", 0, 0, "");
			temp.local_id = source.readLong();
			temp.name = source.readString();
			temp.cat_id = source.readInt();
			temp.cat_name = source.readString();
			temp.cat_image = source.readString();
			temp.lng = source.readDouble();
			temp.lat = source.readDouble();
			temp.create_time = source.readString();
			return temp;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(local_id);
		dest.writeString(name);
		dest.writeInt(cat_id);
		dest.writeString(cat_name);
		dest.writeString(cat_image);
		dest.writeDouble(lng);
		dest.writeDouble(lat);
		dest.writeString(create_time);
	}
}
