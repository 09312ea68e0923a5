/*
 * Holds the description of one social group (naming, membership and admin flags, photos, linked
 * places, counters and the platform it came from) and moves it between Android components as a
 * Parcelable. The private Parcel constructor and writeToParcel must handle the 23 fields in
 * exactly the same order and with the same types, because a Parcel carries no field names; CREATOR
 * routes Android's unmarshalling to that constructor. The remaining methods are plain getters and
 * setters plus toString, which prints every field.
 */
package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WAGroup implements Parcelable {


    /**
     * Unique group ID
     */
    private String gid;

    /**
     * Group name
     */
    private String name;

    /**
     * Screen name of the group
     */
    private String screen_name;

    /**
     * Information whether the group is closed
     */
    private int is_closed;

    /**
     * Information whether current user is a group administrator
     */
    private int is_admin;

    /**
     * The level of current user as an administrator.
     */
    private int admin_level;

    /**
     * Information that shows whether the current user is a member of group.
     */
    private int is_member;

    /**
     * group type.
     */
    private String type;

    /**
     * URL of photo of the group.
     */
    private String photo;

    /**
     * URL of medium photo of the group.
     */
    private String photo_medium;

    /**
     * URL of big photo of the group.
     */
    private String photo_big;

    /**
     * City, to which the group is linked.
     */
    private WAPlace city;

    /**
     * Country, to which the group is linked.
     */
    private WAPlace country;

    /**
     *  address, to which the group is linked.
     */
    private WAPlace place;

    /**
     * Group description
     */
    private String description;

    /**
     * Name of group wiki-page with detailed information
     */
    private String wiki_page;

    /**
     * Participants number
     */
    private int members_count;

    /**
     * Information whether current user can post on the group's wall
     */
    private int can_post;
    /**
     * Information whether current user can see all posts on the group's wall
     */
    private int can_see_all_posts;

    /**
     * Activity text for the group, kept as an unparsed string.
     */
    private String activity;

    /**
     * Group current status
     */
    private String status;

    /**
     * Contacts of the group, kept as a single unparsed string rather than a structured list.
     */
    private String contacts;

    /**
     * The platform the group belongs to
     */
    private String platform;

    /**
     * Leaves every field at its default (null strings and places, zero flags and counts); callers
     * fill it through the setters.
     */
    public WAGroup() {
    }


    /**
     * Rebuilds a group from a Parcel, reading fields in the order writeToParcel wrote them; it is
     * reached only through CREATOR.
     */
    private WAGroup(Parcel parcel) {
        gid = parcel.readString();
        name = parcel.readString();
        screen_name = parcel.readString();
        // The admin and membership flags are plain ints and come back with the same values
        // written, with no conversion to booleans.
        is_closed = parcel.readInt();
        is_admin = parcel.readInt();
        admin_level = parcel.readInt();
        is_member = parcel.readInt();
        type = parcel.readString();
        photo = parcel.readString();
        photo_medium = parcel.readString();
        photo_big = parcel.readString();
        // The three linked places are nested Parcelables; WAPlace's class loader lets the Parcel
        // find their CREATOR, and a place written as null comes back as null.
        city = parcel.readParcelable(WAPlace.class.getClassLoader());
        country = parcel.readParcelable(WAPlace.class.getClassLoader());
        place = parcel.readParcelable(WAPlace.class.getClassLoader());
        description = parcel.readString();
        wiki_page = parcel.readString();
        members_count = parcel.readInt();
        can_post = parcel.readInt();
        can_see_all_posts = parcel.readInt();
        activity = parcel.readString();
        status = parcel.readString();
        contacts = parcel.readString();
        // For example, is_closed is the fourth value written and the fourth read; adding a field
        // before it in writeToParcel alone would make is_closed receive that field's bytes and
        // shift every later read by one.
        platform = parcel.readString();
    }

    /**
     * Creates an otherwise empty group tagged with its platform, so the origin is set before any
     * other field is filled.
     */
    public WAGroup(String platform) {
        this.platform = platform;
    }

    /**
     * Returns 0 because the group holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getActivity() {
        return activity;
    }

    /**
     * admin_level comes back exactly as set or parcelled; no range is enforced.
     */
    public int getAdmin_level() {
        return admin_level;
    }

    public int getCan_post() {
        return can_post;
    }

    public int getCan_see_all_posts() {
        return can_see_all_posts;
    }

    public WAPlace getCity() {
        return city;
    }

    public String getContacts() {
        return contacts;
    }

    public WAPlace getCountry() {
        return country;
    }

    public String getDescription() {
        return description;
    }

    public String getGid() {
        return gid;
    }

    public int getIs_admin() {
        return is_admin;
    }

    public int getIs_closed() {
        return is_closed;
    }

    public int getIs_member() {
        return is_member;
    }

    public int getMembers_count() {
        return members_count;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhoto_big() {
        return photo_big;
    }

    public String getPhoto_medium() {
        return photo_medium;
    }

    public WAPlace getPlace() {
        return place;
    }

    /**
     * Set by the one-argument constructor or setPlatform; null after the no-argument constructor
     * until set.
     */
    public String getPlatform() {
        return platform;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getWiki_page() {
        return wiki_page;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setAdmin_level(int admin_level) {
        this.admin_level = admin_level;
    }

    public void setCan_post(int can_post) {
        this.can_post = can_post;
    }

    public void setCan_see_all_posts(int can_see_all_posts) {
        this.can_see_all_posts = can_see_all_posts;
    }

    /**
     * Stores the reference as given, so later changes to that place object show through this
     * group.
     */
    public void setCity(WAPlace city) {
        this.city = city;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public void setCountry(WAPlace country) {
        this.country = country;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    public void setIs_closed(int is_closed) {
        this.is_closed = is_closed;
    }

    public void setIs_member(int is_member) {
        this.is_member = is_member;
    }

    public void setMembers_count(int members_count) {
        this.members_count = members_count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPhoto_big(String photo_big) {
        this.photo_big = photo_big;
    }

    public void setPhoto_medium(String photo_medium) {
        this.photo_medium = photo_medium;
    }

    public void setPlace(WAPlace place) {
        this.place = place;
    }

    /**
     * Overwrites any platform chosen at construction.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWiki_page(String wiki_page) {
        this.wiki_page = wiki_page;
    }

    /**
     * Prints every field, with nested places shown through their own toString.
     */
    @Override
    public String toString() {
        return "WAGroup{" +
                "gid='" + gid + '\'' +
                ", name='" + name + '\'' +
                ", screen_name='" + screen_name + '\'' +
                ", is_closed=" + is_closed +
                ", is_admin=" + is_admin +
                ", admin_level=" + admin_level +
                ", is_member=" + is_member +
                ", type='" + type + '\'' +
                ", photo='" + photo + '\'' +
                ", photo_medium='" + photo_medium + '\'' +
                ", photo_big='" + photo_big + '\'' +
                ", city=" + city +
                ", country=" + country +
                ", place=" + place +
                ", description='" + description + '\'' +
                ", wiki_page='" + wiki_page + '\'' +
                ", members_count=" + members_count +
                ", can_post=" + can_post +
                ", can_see_all_posts=" + can_see_all_posts +
                ", activity='" + activity + '\'' +
                ", status='" + status + '\'' +
                ", contacts='" + contacts + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }

    /**
     * Writes the 23 fields in the same order the Parcel constructor reads them; flags are passed
     * on to the nested places so they follow the same write rules.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gid);
        dest.writeString(name);
        dest.writeString(screen_name);
        dest.writeInt(is_closed);
        dest.writeInt(is_admin);
        dest.writeInt(admin_level);
        dest.writeInt(is_member);
        dest.writeString(type);
        dest.writeString(photo);
        dest.writeString(photo_medium);
        dest.writeString(photo_big);
        // writeParcelable also records the place's class name so it can be rebuilt on the reading
        // side; null places are written as null.
        dest.writeParcelable(city,flags);
        dest.writeParcelable(country,flags);
        dest.writeParcelable(place,flags);
        dest.writeString(description);
        dest.writeString(wiki_page);
        dest.writeInt(members_count);
        dest.writeInt(can_post);
        dest.writeInt(can_see_all_posts);
        dest.writeString(activity);
        dest.writeString(status);
        dest.writeString(contacts);
        // platform is written last; any new field must be added at the same position here and in
        // the Parcel constructor.
        dest.writeString(platform);
    }
    /**
     * Android looks up this static CREATOR by name to unmarshal groups; createFromParcel hands the
     * Parcel to the private constructor.
     */
    public static Parcelable.Creator<WAGroup> CREATOR = new Parcelable.Creator<WAGroup>() {
        @Override
        public WAGroup createFromParcel(Parcel source) {
            return new WAGroup(source);
        }

        @Override
        public WAGroup[] newArray(int size) {
            // Gives an array of nulls of the requested size for Parcel's array reading.
            return new WAGroup[size];
        }
    };
}
