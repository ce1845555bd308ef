/*
 * Describes one star record and moves it through a Parcel: numeric ids, text fields, a PicObject
 * cover, two TemplateObject references and a list of templates. writeToParcel writes primitives
 * and strings directly, writes objects through writeValue with a type tag, and writes the template
 * list behind a presence byte. The Parcel constructor reads everything in the identical order. The
 * list sits between topic and headId in the stream, not where its field is declared, so any edit
 * to either method must be mirrored in the other.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StarObject implements Parcelable {
    private long id;
    private String title;
    private String summary;
    private PicObject cover;
    private String character;
    private String topic;
    private TemplateObject familyTemp;
    private TemplateObject parentTemp;
    /**
     * Both null and empty are valid, and the flag byte keeps them apart in the parcel.
     */
    private ArrayList<TemplateObject> tempVos;
    private long headId;
    private long recommendId;

    public StarObject() {
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public PicObject getCover() {
        return cover;
    }

    public void setCover(PicObject cover) {
        this.cover = cover;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ArrayList<TemplateObject> getTempVos() {
        return tempVos;
    }

    public void setTempVos(ArrayList<TemplateObject> tempVos) {
        this.tempVos = tempVos;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getHeadId() {
        return headId;
    }

    public void setHeadId(long headId) {
        this.headId = headId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public TemplateObject getFamilyTemp() {
        return familyTemp;
    }

    public void setFamilyTemp(TemplateObject familyTemp) {
        this.familyTemp = familyTemp;
    }

    public TemplateObject getParentTemp() {
        return parentTemp;
    }

    public void setParentTemp(TemplateObject parentTemp) {
        this.parentTemp = parentTemp;
    }

    public long getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(long recommendId) {
        this.recommendId = recommendId;
    }

    protected StarObject(Parcel in) {
        // Longs, strings and tagged values take different amounts of space, so a single misaligned
        // read corrupts every field that follows it.
        id = in.readLong();
        title = in.readString();
        summary = in.readString();
        cover = (PicObject) in.readValue(PicObject.class.getClassLoader());
        character = in.readString();
        topic = in.readString();
        // Flag 0x01 means a list follows. Any other value leaves tempVos null, reads nothing more
        // for it, and moves straight on to headId.
        if (in.readByte() == 0x01) {
            tempVos = new ArrayList<TemplateObject>();
            in.readList(tempVos, TemplateObject.class.getClassLoader());
        } else {
            tempVos = null;
        }
        headId = in.readLong();
        // familyTemp and parentTemp are rebuilt through TemplateObject's own CREATOR, which is
        // found using the class loader passed here.
        familyTemp = (TemplateObject) in.readValue(TemplateObject.class.getClassLoader());

        parentTemp = (TemplateObject) in.readValue(TemplateObject.class.getClassLoader());
        recommendId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeValue(cover);
        dest.writeString(character);
        dest.writeString(topic);
        // For example, a list of two templates writes 0x01, then the count 2, then each template
        // with its tag; a null list writes only 0x00.
        if (tempVos == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(tempVos);
        }
        dest.writeLong(headId);
        dest.writeValue(familyTemp);
        dest.writeValue(parentTemp);
        // recommendId is the last value in the stream, and the constructor also reads it last.
        dest.writeLong(recommendId);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StarObject> CREATOR = new Parcelable.Creator<StarObject>() {
        @Override
        public StarObject createFromParcel(Parcel in) {
            return new StarObject(in);
        }

        @Override
        public StarObject[] newArray(int size) {
            return new StarObject[size];
        }
    };
}
