package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.user.model.WAUser;

/**
 * This class represents game request data.
 */
public class WAFBGameRequestData implements Parcelable {

    /**
     *
     * The request id.
     */
    private String id;

    /**
     *
     * The message.
     */
    private String message;

     /**
     *
     * The created time.
     */
    private String createdTime;

    /**
      *
     * The action type.
      */
    private String actionType;

    /**
     * The from user.
     */
    private WAUser from;

    /**
     * the to user.
     */
    private WAUser to;

    /**
     * The object.
     */
    private WAFBGraphObject object;

    /**
     * The app data.
     */
    private WAFBApplication application;

    /**
     * the data.
     */
    private String data;

    /**
     * No-argument constructor for callers that fill the fields through the setters.
     */
    public WAFBGameRequestData() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Both methods must change together
     * whenever a field is added, removed or reordered.
     */
    private WAFBGameRequestData(Parcel parcel) {
        id = parcel.readString();
        message = parcel.readString();
        createdTime = parcel.readString();
        actionType = parcel.readString();
        // from and to are both read with the WAUser class loader, in that order. Swapping the two
        // lines would swap the two users.
        from = parcel.readParcelable(WAUser.class.getClassLoader());
        to = parcel.readParcelable(WAUser.class.getClassLoader());
        // Each nested Parcelable is rebuilt with its own class's loader, and a null written on the
        // other side comes back as null.
        object = parcel.readParcelable(WAFBGraphObject.class.getClassLoader());
        application = parcel.readParcelable(WAFBApplication.class.getClassLoader());
        data = parcel.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Get the action type.
     * @return action type
     */
    public String getActionType() {
        return actionType;
    }

    /**
     * Get the app data.
     * @return app data
     */
    public WAFBApplication getApplication() {
        return application;
    }

    /**
     * Get the created time.
     * @return created time
     */
    public String getCreatedTime() {
        return createdTime;
    }

    /**
     * Get the data.
     * @return data
     */
    public String getData() {
        return data;
    }

    /**
     * Get the from user.
     * @return from user
     */
    public WAUser getFrom() {
        return from;
    }

    /**
     * Get the request id.
     * @return request id
     */
    public String getId() {
        return id;
    }

    /**
     * Get the message.
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Get the object.
     * @return object
     */
    public WAFBGraphObject getObject() {
        return object;
    }

    /**
     * Get the to user.
     * @return to user
     */
    public WAUser getTo() {
        return to;
    }

    /**
     * Set the action type.
     * @param actionType action type
     */
    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    /**
     * Set the app data.
     * @param application app data
     */
    public void setApplication(WAFBApplication application) {
        this.application = application;
    }

    /**
     * Set the created time.
     * @param createdTime created time
     */
    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Set the data.
     * @param data data
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * Set the from user.
     * @param from from user
     */
    public void setFrom(WAUser from) {
        this.from = from;
    }

    /**
     * Set the request id.
     * @param id request id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Set the message.
     * @param message message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Set the object.
     * @param object object
     */
    public void setObject(WAFBGraphObject object) {
        this.object = object;
    }

    /**
     * Set the to user.
     * @param to to user
     */
    public void setTo(WAUser to) {
        this.to = to;
    }
    @Override
    public String toString() {
        return "WAFBGameRequestData{" +
                "id='" + id + '\'' +
                ", message='" + message + '\'' +
                ", createdTime='" + createdTime + '\'' +
                ", actionType='" + actionType + '\'' +
                ", from=" + from +
                ", to=" + to +
                ", object=" + object +
                ", application=" + application +
                ", data='" + data + '\'' +
                '}';
    }
    /**
     * The parcel layout is the four strings, then the four nested objects, then data. The private
     * Parcel constructor depends on this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(message);
        dest.writeString(createdTime);
        dest.writeString(actionType);
        dest.writeParcelable(from, flags);
        dest.writeParcelable(to, flags);
        dest.writeParcelable(object, flags);
        dest.writeParcelable(application, flags);
        dest.writeString(data);
    }

    /**
     * Android needs this public static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<WAFBGameRequestData> CREATOR = new Creator<WAFBGameRequestData>() {

        @Override
        public WAFBGameRequestData createFromParcel(Parcel source) {
            return new WAFBGameRequestData(source);
        }

        @Override
        public WAFBGameRequestData[] newArray(int size) {
            return new WAFBGameRequestData[size];
        }
    };
}
