/*
 * Holds a topic reply: base fields plus one TopicContentObject, with no parcel code of its own
 * beyond what it inherits.
 */
package com.velderex.facewin.datas.responses;

import com.velderex.facewin.datas.models.TopicContentObject;

public class TopicResponse extends BaseResponse {

    private TopicContentObject obj;


    public TopicContentObject getObj() {
        return obj;
    }

    public void setObj(TopicContentObject obj) {
        this.obj = obj;
    }
}
