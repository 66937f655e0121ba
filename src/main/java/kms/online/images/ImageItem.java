/*
 * A parcelable node of the image or category tree, holding an id, image, name, code, type and
 * child count plus a list of child ImageItems. writeToParcel and readFromParcel must keep the same
 * field order. Children are written and read recursively as a typed list through CREATOR.
 */
package kms.online.images;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ImageItem implements Parcelable {

	public int id;
	public String code;
	private String image;
	private String name;
	public ArrayList children;
	/**
	 * The short constructor leaves id and childCount at 0.
	 */
	public int type=0;
	public int childCount=0;
	public static final Creator CREATOR = new ImageItemCreator();

	public ImageItem(String image, String name, int type, String code) {
		super();
		this.image = image;
		this.name = name;
		this.code = code;
		this.type = type;
		children = new ArrayList();
	}

	public ImageItem(int id, String image, String name, int type,
			int childCount, String code) {
		super();
		this.id = id;
		this.image = image;
		this.name = name;
		this.code = code;
		this.childCount = childCount;
		this.type = type;
		children = new ArrayList();
	}

	public ImageItem(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		id = in.readInt();
		image = in.readString();
		name = in.readString();
		code = in.readString();
		type = in.readInt();
		childCount = in.readInt();
		children = new ArrayList();
		// Each child is rebuilt through CREATOR, so each nested level recurses into this
		// constructor.
		in.readTypedList(children, CREATOR);
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(id);
		dest.writeString(image);
		dest.writeString(name);
		dest.writeString(code);
		dest.writeInt(type);
		dest.writeInt(childCount);
		dest.writeTypedList(children);
	}

}
