/*
 * Parcelable record of one successful network request: URL, start time, time cost, net flow,
 * result type, response code, retry count and transferred data size. It reaches
 * NetStatCallback.onNetSuccess through StatManager.reportNetSuccess. Through CREATOR it can also
 * be written to a Parcel and rebuilt from one.
 */
package app.stat;

import android.os.Parcel;
import android.os.Parcelable;

public class NetSuccessStatParam implements Parcelable {
    public final String url;
    public final long requestStartTime;
    public final long timeCost;
    public final long netFlow;
    public final int resultType;
    public final int responseCode;
    public final int retryCount;
    public final long transferDataSize;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: one string, three longs,
     * three ints and one long; changing either order breaks the round trip.
     */
    protected NetSuccessStatParam(Parcel in) {
        url = in.readString();
        requestStartTime = in.readLong();
        timeCost = in.readLong();
        netFlow = in.readLong();
        resultType = in.readInt();
        responseCode = in.readInt();
        retryCount = in.readInt();
        transferDataSize = in.readLong();
    }

    public NetSuccessStatParam(String url, long requestStartTime, long timeCost, long netFlow, int responseCode, int retryCount, long transferDataSize) {
        this.url = url;
        this.requestStartTime = requestStartTime;
        this.timeCost = timeCost;
        this.netFlow = netFlow;
        this.responseCode = responseCode;
        // The public constructor always sets resultType to 0, so only a parcel can carry another
        // value.
        this.resultType = 0;
        this.retryCount = retryCount;
        this.transferDataSize = transferDataSize;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public String toString() {
        return "NetSuccessStatParam{" +
                "url='" + url + '\'' +
                ", requestStartTime=" + requestStartTime +
                ", timeCost=" + timeCost +
                ", netFlow=" + netFlow +
                ", resultType=" + resultType +
                ", responseCode=" + responseCode +
                ", retryCount=" + retryCount +
                ", transferDataSize=" + transferDataSize +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with the Parcel constructor, field for field.
        dest.writeString(url);
        dest.writeLong(requestStartTime);
        dest.writeLong(timeCost);
        dest.writeLong(netFlow);
        dest.writeInt(resultType);
        dest.writeInt(responseCode);
        dest.writeInt(retryCount);
        dest.writeLong(transferDataSize);
    }

    /**
     * Used by Parcel to rebuild single instances and arrays of them.
     */
    public static final Creator<NetSuccessStatParam> CREATOR = new Creator<NetSuccessStatParam>() {
        @Override
        public NetSuccessStatParam createFromParcel(Parcel in) {
            return new NetSuccessStatParam(in);
        }

        @Override
        public NetSuccessStatParam[] newArray(int size) {
            return new NetSuccessStatParam[size];
        }
    };
}
