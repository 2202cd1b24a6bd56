package app.parcel;

import parcelio.ParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

public final class SettingsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        // The returned value is the end position of this object. The loop below reads fields until
        // it reaches it.
        int size = ParcelReader.readObjectHeader(p);
        SourceInfo rd = null;
        int[] values1 = null;
        int[] values2 = null;
        boolean ascendingStops = false;
        boolean normalLandscape = false;
        int start = 0;
        // Fields may arrive in any order and unknown ids are skipped. Absent fields keep their
        // defaults: null arrays, false flags and a start of 0.
        while (p.dataPosition() < size) {
            int h = ParcelReader.readFieldHeader(p);
            switch (ParcelReader.getFieldId(h)) {
                case 1:
                    rd = (SourceInfo) ParcelReader.readParcelable(p, h, SourceInfo.CREATOR);
                    break;
                case 2:
                    ascendingStops = ParcelReader.readBoolean(p, h);
                    break;
                case 3:
                    normalLandscape = ParcelReader.readBoolean(p, h);
                    break;
                case 4:
                    values1 = ParcelReader.readIntArray(p, h);
                    break;
                case 5:
                    start = ParcelReader.readInt(p, h);
                    break;
                case 6:
                    values2 = ParcelReader.readIntArray(p, h);
                    break;
                default:
                    ParcelReader.skipField(p, h);
            }
        }
        // Checks that reading stopped exactly at the object's end position.
        ParcelReader.ensureAtEnd(p, size);
        return new SettingsData(rd, ascendingStops, normalLandscape, values1, start, values2);
    }

    @Override
    public final Object[] newArray(int n) {
        return new SettingsData[n];
    }
}
