/*
 * Response carrying full app info that can cross an Android Parcel. The Parcel constructor and
 * writeToParcel move the error code, the error description and the app entity in the same order.
 */
package com.belvaren.candyapps.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GetFullAppInfoEntity extends BaseResponseEntity implements Parcelable {
    @SerializedName("app")
    private AppFullInfoEntity appInfo;

    public static final Creator<GetFullAppInfoEntity> CREATOR = new Creator<GetFullAppInfoEntity>() {
        public GetFullAppInfoEntity createFromParcel(Parcel in) {
            return new GetFullAppInfoEntity(in);
        }

        public GetFullAppInfoEntity[] newArray(int size) {
            return new GetFullAppInfoEntity[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them: int, then string, then
     * parcelable. Changing one side without the other misreads every later field.
     */
    public GetFullAppInfoEntity(Parcel in) {
        errorCode = in.readInt();
        errorDescription = in.readString();
        // Passes AppFullInfoEntity's class loader so the nested parcelable class can be resolved
        // while unparceling.
        appInfo = in.readParcelable(AppFullInfoEntity.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorDescription);
        dest.writeParcelable(appInfo, flags);
    }


    public AppFullInfoEntity getAppInfo() {
        return appInfo;
    }

}
