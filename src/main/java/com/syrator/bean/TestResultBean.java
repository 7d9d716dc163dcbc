/*
 * Holds one test item's name, result text and count, and lets Android pass it between components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same
 * order: name, result, count.
 */
package com.syrator.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TestResultBean implements Parcelable {

	private String name;
	private String result;

	private int count;


	public TestResultBean() {

	}

	public int getCount() {
		return count;
	}
	public String getName() {
		return name;
	}
	public String getResult() {
		return result;
	}

	public void setCount(int count) {
		this.count = count;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setResult(String result) {
		this.result = result;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in TestResultBean(Parcel). A mismatch would
        // put the strings into the wrong fields and misread the int.
        dest.writeString(name);
        dest.writeString(result);
        dest.writeInt(count);
    }
    protected TestResultBean(Parcel in) {
        name = in.readString();
        result = in.readString();
        count = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild beans, and arrays of them, from a Parcel. Each bean is built
     * through the protected Parcel constructor.
     */
    public static final Creator<TestResultBean> CREATOR = new Creator<TestResultBean>() {
        @Override
        public TestResultBean createFromParcel(Parcel source) {
            return new TestResultBean(source);
        }

        @Override
        public TestResultBean[] newArray(int size) {
            return new TestResultBean[size];
        }
    };
}
