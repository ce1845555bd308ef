/*
 * Describes one template and parcels it: ids, title and summary text, a PicObject cover, a
 * MaterialObject, an expand string and an int proportion. Fields go out as long, string, string,
 * tagged cover, long, tagged material, string, int, and the Parcel constructor reads that exact
 * sequence. StarObject and StylePageDataObject nest these objects inside their own parcels, so any
 * layout change must be made in both methods here together.
 */
package com.velderex.facewin.datas.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplateObject implements Parcelable {
    private long id;
    private String title;
    private String summary;
    private PicObject cover;
    private long headId;
    private MaterialObject material;
    private String expand;
    private int proportion;

    public TemplateObject() {
    }

    public PicObject getCover() {
        return cover;
    }

    public void setCover(PicObject cover) {
        this.cover = cover;
    }

    public long getHeadId() {
        return headId;
    }

    public void setHeadId(long headId) {
        this.headId = headId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MaterialObject getMaterial() {
        return material;
    }

    public void setMaterial(MaterialObject material) {
        this.material = material;
    }

    public String getExpand() {
        return expand;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }

    public int getProportion() {
        return proportion;
    }

    public void setProportion(int proportion) {
        this.proportion = proportion;
    }

    protected TemplateObject(Parcel in) {
        id = in.readLong();
        title = in.readString();
        summary = in.readString();
        // readValue returns null when a null cover was written, because writeValue tags a null
        // separately from an object.
        cover = (PicObject) in.readValue(PicObject.class.getClassLoader());
        headId = in.readLong();
        material = (MaterialObject) in.readValue(MaterialObject.class.getClassLoader());
        expand = in.readString();
        // proportion is read with readInt and stored as is, with no range check.
        proportion = in.readInt();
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
        dest.writeLong(headId);
        dest.writeValue(material);
        dest.writeString(expand);
        dest.writeInt(proportion);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<TemplateObject> CREATOR = new Parcelable.Creator<TemplateObject>() {
        // readValue in the nesting classes reaches this whenever it meets a tagged TemplateObject.
        @Override
        public TemplateObject createFromParcel(Parcel in) {
            return new TemplateObject(in);
        }

        @Override
        public TemplateObject[] newArray(int size) {
            return new TemplateObject[size];
        }
    };
}
