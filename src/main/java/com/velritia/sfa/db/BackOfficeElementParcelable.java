/*
 * Carries one byte array through an Android Parcel. writeToParcel writes the length and then the
 * bytes, and readFromParcel reads them back in that order. getParcelList wraps each array of a
 * list in its own instance, keeping the list order.
 */
package com.velritia.sfa.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BackOfficeElementParcelable implements Parcelable{
    private byte[] data;

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public BackOfficeElementParcelable createFromParcel(Parcel in) {
            return new BackOfficeElementParcelable(in);
        }

        public BackOfficeElementParcelable[] newArray(int size) {
            return new BackOfficeElementParcelable[size];
        }
    };

    public BackOfficeElementParcelable() {}

    public  BackOfficeElementParcelable(Parcel src)
    {
        readFromParcel(src);
    }

    public BackOfficeElementParcelable(byte[] data){
         this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel src)
    {
        // The array is sized from the length written first, so readByteArray gets an array of
        // exactly the written size; the read order must stay in step with writeToParcel.
        data = new byte[src.readInt()];
        src.readByteArray(data);
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Writing an instance whose data was never set throws at data.length.
        dest.writeInt(data.length);
        dest.writeByteArray(data);
    }

    public static ArrayList<BackOfficeElementParcelable> getParcelList(List<byte[]> dataList){
        // Capacity is set to the input size up front; the byte arrays are wrapped as given, not
        // copied.
        ArrayList<BackOfficeElementParcelable> resultList = new ArrayList<>(dataList.size());

        for (byte[] data : dataList){
            resultList.add(new BackOfficeElementParcelable(data));
        }

        return resultList;
    }
}
