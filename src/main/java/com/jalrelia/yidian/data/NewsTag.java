/*
 * Holds a tag's name, id and type strings. It is built from JSON or from a Parcel and written back
 * to a Parcel.
 */
package com.jalrelia.yidian.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtil;

public class NewsTag implements Parcelable, Serializable {
	public String name;
	public String id;
	public String type;
	protected NewsTag(){
	}

	public static NewsTag fromJson(JSONObject jo) {
		// A null object gives a null tag rather than an empty one.
		if(jo==null) return null;
		NewsTag nt = new NewsTag();
		nt.name = JsonUtil.optString(jo, "name");
		nt.id = JsonUtil.optString(jo, "id");
		nt.type = JsonUtil.optString(jo, "type");
		return nt;
	}

	public static final Creator<NewsTag> CREATOR = new Creator() {
		public final NewsTag createFromParcel(Parcel in) {
			return new NewsTag(in);
		}

		public final NewsTag[] newArray(int size) {
			return new NewsTag[size];
		}
	};

	/**
	 * The read order must match writeToParcel: name, id, type. Changing one side alone corrupts
	 * the fields.
	 */
	protected NewsTag(Parcel src) {
		name = src.readString();
		id = src.readString();
		type = src.readString();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written to the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dst, int flags) {
		dst.writeString(name);
		dst.writeString(id);
		dst.writeString(type);
	}
}
