package lanvivan.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked app, handed from the picker to the launcher as a result.
 */
public class AppInfoLite implements Parcelable {
    public String packageName;
    public String label;

    public AppInfoLite(AppEntry entry) {
        this.packageName = entry.packageName;
        this.label = entry.summary == null ? "" : entry.summary.toString();
    }

    protected AppInfoLite(Parcel in) {
        packageName = in.readString();
        label = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppInfoLite> CREATOR = new Creator<AppInfoLite>() {
        @Override
        public AppInfoLite createFromParcel(Parcel in) {
            return new AppInfoLite(in);
        }

        @Override
        public AppInfoLite[] newArray(int size) {
            return new AppInfoLite[size];
        }
    };
}
