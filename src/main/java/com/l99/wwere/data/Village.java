/*
 * Holds one village record and passes it between components as a Parcelable, exposing location,
 * name, address and category image through IVillage. writeToParcel and CREATOR must write and read
 * the fourteen fields in the same order and with the same types. Coordinates are kept as strings
 * rather than numbers.
 */
package com.l99.wwere.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.l99.dovebox.base.interfaces.IVillage;

public class Village implements Parcelable,IVillage{
	
	public int cat_flag;
	public int cat_id;
	public String cat_image;
	public String cat_name;
	public int check_number;
	public String create_time;
	public int distance;
	public String full_address;
	public String lat;
	public String lng;
	public long local_id;
	public String mayor_time;
	public String name;
	public long pigeon_id;
	
	public Village(int cat_flag,
			int cat_id,
			String cat_image,
			String cat_name,
			int check_number,
			String create_time,
			int distance,
			String full_address,
			String lat,
			String lng,
			long local_id,
			String mayor_time,
			String name,
			long pigeon_id){
		this.cat_flag=cat_flag;
		this.cat_id=cat_id;
		this.cat_image=cat_image;
		this.cat_name=cat_name;
		this.check_number=check_number;
		this.create_time=create_time;
		this.distance=distance;
		this.full_address=full_address;
		this.lat=lat;
		this.lng=lng;
		this.local_id=local_id;
		this.mayor_time=mayor_time;
		this.name=name;
		this.pigeon_id=pigeon_id;
	}

	@Override
	public long getId() {
		return local_id;
	}

	@Override
	public String getLat() {
		return lat;
	}

	@Override
	public String getLng() {
		return lng;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAddress() {
		return full_address;
	}

	@Override
	public String getCatImage() {
		return cat_image;
	}

	/**
	 * Rebuilds a village by starting from a placeholder instance and then overwriting every field
	 * from the parcel.
	 */
	public static Creator<Village> CREATOR = new Creator<Village>() {

		@Override
		public Village[] newArray(int size) {
			return null;
		}

		@Override
		public Village createFromParcel(Parcel source) {
			Village village = new Village(
					0, 0, "", "", 
					0, "", 0, "", 
					"", "", 0, "", "", 0);
			
			// This order mirrors writeToParcel exactly; moving or retyping one field on either
			// side shifts every later read.
			village.cat_flag = source.readInt();
			village.cat_id = source.readInt();
			village.cat_image = source.readString();
			village.cat_name = source.readString();
			village.check_number = source.readInt();
			
			village.create_time = source.readString();
			village.distance = source.readInt();
			village.full_address = source.readString();
			village.lat = source.readString();
			village.lng = source.readString();
			
			village.local_id = source.readLong();
			village.mayor_time = source.readString();
			village.name = source.readString();
			village.pigeon_id = source.readLong();
			
			return village;
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// String fields may be null, because Parcel.writeString accepts null and readString
		// returns it.
		dest.writeInt(this.cat_flag);
		dest.writeInt(this.cat_id);
		dest.writeString(this.cat_image);
		dest.writeString(this.cat_name);
		dest.writeInt(this.check_number);

		dest.writeString(this.create_time);
		dest.writeInt(this.distance);
		dest.writeString(this.full_address);
		dest.writeString(this.lat);
		dest.writeString(this.lng);
		
		dest.writeLong(this.local_id);
		dest.writeString(this.mayor_time);
		dest.writeString(this.name);
		dest.writeLong(this.pigeon_id);
	}
}
