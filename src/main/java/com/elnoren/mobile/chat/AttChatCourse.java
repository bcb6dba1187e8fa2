/*
 * Parcelable data holder with plain getters and setters for a set of card fields. Parceling writes
 * and reads the fields in one fixed order. The exceptions are liveParams and mLiveStatus, which
 * are transient and never written to the parcel. When type is 4, getLiveParams builds liveParams
 * lazily by converting the description map to JSON and parsing that JSON into LiveParams. It then
 * caches the result until setDescription clears it.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;

import app.common.json.JsonParser;

import java.util.HashMap;

public class AttChatCourse implements Parcelable {
	public String id;
	public String title;
	public String subTitle;//副标题
	public String url;
	public String logo;
	public int type;
	public int status;
	public int msgStatus;
	public long msgTime;
	/**
	 * Starts at 1 for objects made with the no-argument constructor; the Parcel constructor
	 * overwrites it with the parceled value.
	 */
	public int toolbarType = 1;
	/**
	 * Raw map that is written with writeSerializable, so its keys and values must be Serializable
	 * for parceling to succeed; for type 4 it is also the source that getLiveParams converts.
	 */
	public HashMap description;
	public String typeTitle;
	public String tjTitle;
	public String startends;
	public int activeType;
	public int ifReview;
	public String extraInfo;
	public int ishtml;
	public String sendurl;
	public String timeLongch;
	public String cardStatusTip;
	public AttCourseInfo courseInfo;
	public GroupDiscussParm group;
	public String aid;
	public String planId;
	public int sort;
	public String curl;
	public String general;
	public String createtime;
	public String sourcename;
	public int atype;
	public String atypeName;
	/**
	 * Transient and not parceled: after unparceling it is null, and getLiveParams rebuilds it from
	 * description when type is 4.
	 */
	public transient LiveParams liveParams; 

	/**
	 * Also transient and not parceled, so it stays null after unparceling until setLiveStatus is
	 * called.
	 */
	public transient LiveStatus mLiveStatus;//当前直播状态

	public LiveStatus getLiveStatus() {
		return mLiveStatus;
	}

	public void setLiveStatus(LiveStatus mLiveStatus) {
		this.mLiveStatus = mLiveStatus;
	}

	public int getActiveType() {
		return activeType;
	}

	public String getAid() {
		return aid;
	}

	public int getAtype() {
		return atype;
	}

	public String getAtypeName() {
		return atypeName;
	}

	public String getCardStatusTip() {
		return cardStatusTip;
	}

	public AttCourseInfo getCourseInfo() {
		return courseInfo;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getCurl() {
		return curl;
	}

	public HashMap getDescription() {
		return description;
	}
	
	public String getExtraInfo() {
		return extraInfo;
	}

	public String getGeneral() {
		return general;
	}

	public GroupDiscussParm getGroup() {
		return group;
	}

	public String getId() {
		return id;
	}

	public int getIfReview() {
		return ifReview;
	}

	public int getIshtml() {
		return ishtml;
	}

	public LiveParams getLiveParams() {		
		// Rebuilds only when description is set, nothing is cached and type is 4; otherwise it
		// returns whatever is cached, possibly null.
		if(description != null && liveParams == null && type == 4) {
			String data = JsonParser.getInstance().toJson(description);
			liveParams = JsonParser.getInstance().fromJson(data,LiveParams.class);
			try {
				// Normalises the id to a whole-number string: "12345.0" becomes 12345 and is
				// stored as "12345", and "12.9" is truncated to "12". A null or non-numeric id, or
				// a null result from fromJson, lands in the catch, which leaves the id as parsed.
				long liveId =(long) Double.parseDouble(liveParams.getLiveId());
				liveParams.setLiveId(liveId+"");
			}catch(Exception e) {
				e.printStackTrace();
			}
		} 
		return liveParams;
	}

	public String getLogo() {
		return logo;
	}

	public int getMsgStatus() {
		return msgStatus;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getPlanId() {
		return planId;
	}

	public String getSendurl() {
		return sendurl;
	}

	public int getSort() {
		return sort;
	}

	public String getSourcename() {
		return sourcename;
	}

	public String getStartends() {
		return startends;
	}

	public int getStatus() {
		return status;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getTimeLongch() {
		return timeLongch;
	}

	public String getTitle() {
		return title;
	}

	public String getTjTitle() {
		return tjTitle;
	}

	public int getToolbarType() {
		return toolbarType;
	}

	public int getType() {
		return type;
	}
	
	public String getTypeTitle() {
		return typeTitle;
	}

	public String getUrl() {
		return url;
	}

	public void setActiveType(int activeType) {
		this.activeType = activeType;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setAtype(int atype) {
		this.atype = atype;
	}

	public void setAtypeName(String atypeName) {
		this.atypeName = atypeName;
	}

	public void setCardStatusTip(String cardStatusTip) {
		this.cardStatusTip = cardStatusTip;
	}

	public void setCourseInfo(AttCourseInfo courseInfo) {
		this.courseInfo = courseInfo;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setCurl(String curl) {
		this.curl = curl;
	}

	public void setDescription(HashMap description) {
		// Clears the cached liveParams so the next getLiveParams call rebuilds it from the new
		// map; setType does not clear it, so a type change after a build keeps the old value.
		liveParams = null;
		this.description = description;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setGeneral(String general) {
		this.general = general;
	}

	public void setGroup(GroupDiscussParm group) {
		this.group = group;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIfReview(int ifReview) {
		this.ifReview = ifReview;
	}

	public void setIshtml(int ishtml) {
		this.ishtml = ishtml;
	}

	/**
	 * Sets the cache directly; getLiveParams returns this value without rebuilding for as long as
	 * it is non-null.
	 */
	public void setLiveParams(LiveParams liveParams) {
		this.liveParams = liveParams;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public void setSendurl(String sendurl) {
		this.sendurl = sendurl;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setSourcename(String sourcename) {
		this.sourcename = sourcename;
	}

	public void setStartends(String startends) {
		this.startends = startends;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setTimeLongch(String timeLongch) {
		this.timeLongch = timeLongch;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTjTitle(String tjTitle) {
		this.tjTitle = tjTitle;
	}

	public void setToolbarType(int toolbarType) {
		this.toolbarType = toolbarType;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTypeTitle(String typeTitle) {
		this.typeTitle = typeTitle;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/****************parcel methods******************************************************************************************************************/
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in the Parcel constructor field for
		// field; adding, removing or moving a field on one side only shifts every later read.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(subTitle);
		dest.writeString(url);
		dest.writeString(logo);
		dest.writeInt(type);
		dest.writeInt(status);
		dest.writeInt(msgStatus);
		dest.writeLong(msgTime);
		dest.writeInt(toolbarType);
		dest.writeSerializable(description);
		dest.writeString(typeTitle);
		dest.writeString(tjTitle);
		dest.writeString(startends);
		dest.writeInt(activeType);
		dest.writeInt(ifReview);
		dest.writeString(extraInfo);
		dest.writeInt(ishtml);
		dest.writeString(sendurl);
		dest.writeString(timeLongch);
		dest.writeString(cardStatusTip);
		// Null nested objects are allowed here, and readParcelable gives null back for them.
		dest.writeParcelable(courseInfo, flags);
		dest.writeParcelable(group, flags);
		dest.writeString(aid);
		dest.writeString(planId);
		dest.writeInt(sort);
		dest.writeString(curl);
		dest.writeString(general);
		dest.writeString(createtime);
		dest.writeString(sourcename);
		dest.writeInt(atype);
		dest.writeString(atypeName);
	}

	public AttChatCourse() {
	}

	/**
	 * Restores the fields in the order writeToParcel wrote them; liveParams and mLiveStatus stay
	 * null.
	 */
	@SuppressWarnings("unchecked")
	public AttChatCourse(Parcel in) {
		id = in.readString();
		title = in.readString();
		subTitle = in.readString();
		url = in.readString();
		logo = in.readString();
		type = in.readInt();
		status = in.readInt();
		msgStatus = in.readInt();
		msgTime = in.readLong();
		toolbarType = in.readInt();
		description = (HashMap) in.readSerializable();
		typeTitle = in.readString();
		tjTitle = in.readString();
		startends = in.readString();
		activeType = in.readInt();
		ifReview = in.readInt();
		extraInfo = in.readString();
		ishtml = in.readInt();
		sendurl = in.readString();
		timeLongch = in.readString();
		cardStatusTip = in.readString();
		// Each nested object is read with its own class's loader so that the parcel can
		// instantiate AttCourseInfo and GroupDiscussParm.
		courseInfo = in.readParcelable(AttCourseInfo.class.getClassLoader());
		group = in.readParcelable(GroupDiscussParm.class.getClassLoader());
		aid = in.readString();
		planId = in.readString();
		sort = in.readInt();
		curl = in.readString();
		general = in.readString();
		createtime = in.readString();
		sourcename = in.readString();
		atype = in.readInt();
		atypeName = in.readString();
	}

	/**
	 * The Parcelable mechanism requires this public static CREATOR to rebuild instances from a
	 * parcel and to allocate typed arrays.
	 */
	public static final Parcelable.Creator<AttChatCourse> CREATOR = new Parcelable.Creator<AttChatCourse>() {
		public AttChatCourse createFromParcel(Parcel in) {
			return new AttChatCourse(in);
		}

		public AttChatCourse[] newArray(int size) {
			return new AttChatCourse[size];
		}
	};
}
