/*
 * Models an address-book entry with a name, a pinyin sort key, a list of typed numbers and a
 * source type, and is parcelable along with its nested NumberItem. Identity comes from the first
 * number when one exists, and otherwise from the selected id inherited from SelectableModel, which
 * setId keeps equal to the decimal form of mId. equals compares these serial numbers, and hashCode
 * likewise prefers the first number's hash. Parcelling writes the selected id last, so a restored
 * contact keeps the identity it had even if that differs from mId.
 */
package com.lanvilio.common.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Contact extends SelectableModel implements Parcelable {

	public static final int CDT_UNKNOWN = 0;
	public static final int CDT_GENERAL = 1;
	public static final int CDT_ORG = 2;

	public static final int TYPE_LOCAL = 0x0;
	public static final int TYPE_CLOUD = 0x1;
	public static final int TYPE_YMS = 0x2;
	public static final int TYPE_VMR = 0x3;
    public static final int TYPE_VCS = 0x4;

	private String name;
	private String pinyin;
	private List<NumberItem> numbers;
	private int group;
	private long mId;
	private boolean isChinese;
	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public List<NumberItem> getNumbers() {
		return numbers;
	}

	public void setNumbers(List<NumberItem> numbers) {
		this.numbers = numbers;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public boolean isChinese() {
		return isChinese;
	}

	public void setChinese(boolean chinese) {
		isChinese = chinese;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Contact() {}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
		// Keeps the selection id in step with mId, so id 42 becomes "42". The Parcel constructor
		// instead restores both values independently.
		setSelectedId(String.valueOf(mId));
	}

	public String getSerialNumber() {
        // An empty list or a null first entry falls through to the selected id, so a contact with
        // no numbers is still identified by its id.
        if (numbers != null && !numbers.isEmpty()) {
            if (numbers.get(0) != null) {
                return numbers.get(0).number;
            }
        }
	    return getSelectedId();
	}

	public String getFirstLetter() {
		if (TextUtils.isEmpty(pinyin)) {
			return "#";
		}
		char c = pinyin.charAt(0);
		// Only uppercase A–Z become index letters. Lowercase pinyin such as "zhang", digits and
		// symbols all map to "#".
		return (c >= 'A' && c <= 'Z')? String.valueOf(c) : "#";
	}

	@Override
	public boolean equals(Object o) {
        boolean isMatch = false;
        if (o == this) {
            isMatch = true;
        } else if (o instanceof Contact) {
            // A contact whose serial number is null equals only itself.
            if (getSerialNumber() != null) {
                isMatch = getSerialNumber().equals(((Contact) o).getSerialNumber());
            }
        }
		return isMatch;
	}

	@Override
	public int hashCode() {
        // Without a usable first number, the hash is 527 plus mId, truncated to int.
        int result = (int) (527 + mId);
        if (numbers != null && !numbers.isEmpty()) {
            if (numbers.get(0) != null) {
                result = numbers.get(0).number.hashCode();
            }
        }
        return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" mId:0x"); sb.append(Long.toHexString(mId));
		sb.append(" name:"); sb.append(name);
		sb.append(" pinyin:"); sb.append(pinyin);
		sb.append(" group:"); sb.append(group);
		sb.append(" numbers"); sb.append("[");

		if (numbers == null) {
			sb.append("null");
		} else {
			for (NumberItem item : numbers) {
				sb.append(item);
				sb.append(",");
			}
		}
		sb.append("]");
		return sb.toString();
	}

	public void addNumberItem(NumberItem item) {
		if (this.numbers == null) {
			this.numbers = new ArrayList<>();
		}
		this.numbers.add(item);
	}

	public boolean isCloud() {
		// TYPE_VMR and TYPE_VCS do not count as cloud here.
		return this.type == TYPE_CLOUD || this.type == TYPE_YMS;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.pinyin);
		// writeTypedList accepts a null list and createTypedArrayList returns null for it, so a
		// null number list survives a round trip.
		dest.writeTypedList(this.numbers);
		dest.writeInt(this.group);
		dest.writeLong(this.mId);
		dest.writeByte(this.isChinese ? (byte) 1 : (byte) 0);
		dest.writeInt(this.type);
		dest.writeString(getSelectedId());
	}

	protected Contact(Parcel in) {
		this.name = in.readString();
		this.pinyin = in.readString();
		this.numbers = in.createTypedArrayList(NumberItem.CREATOR);
		this.group = in.readInt();
		this.mId = in.readLong();
		this.isChinese = in.readByte() != 0;
		this.type = in.readInt();
		setSelectedId(in.readString());
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		@Override
		public Contact createFromParcel(Parcel source) {
			return new Contact(source);
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};

	/**
	 * One number of a contact, tagged with an integer type and parcelled as type, then number.
	 */
	public static class NumberItem implements Parcelable {
		public int type;
		public String number;

		public NumberItem(String num, int type) {
			this.number = num;
			this.type = type;
		}

		public NumberItem(Parcel source) {
			this.type = source.readInt();
			this.number = source.readString();
		}

		@Override
		public String toString() {
			return " type:" + type + " number:" + number;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.type);
			dest.writeString(this.number);
		}

		public static final Parcelable.Creator<NumberItem> CREATOR = new Parcelable.Creator<NumberItem>() {
			@Override
			public NumberItem createFromParcel(Parcel source) {
				return new NumberItem(source);
			}

			@Override
			public NumberItem[] newArray(int size) {
				return new NumberItem[size];
			}
		};
	}
}
