/*
 * Holds user feedback text and contact details and submits them through ApiClient to the feedback
 * URL. post sends the notes, the contact, the version code and an MD5 digest of the version code
 * joined with AppUrls.md5key. It returns the server's Success flag.
 */
package com.vellatix.xsreader.bean;

import com.vellatix.xsreader.app.AppException;
import com.vellatix.xsreader.app.AppUrls;
import com.vellatix.xsreader.common.ApiClient;
import com.vellatix.xsreader.common.EncryptUtils;
import com.vellatix.xsreader.common.Result;

import java.util.HashMap;
import java.util.Map;

public class FeedBack {
	private String notes;
	private String contact;
	 
	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}
	
	/**
	 * Reads its values from the feedback argument, not from this instance. Any AppException during
	 * the request yields false.
	 */
	public boolean post(FeedBack feedback,int versionCode) {
		boolean bflag = false;
		EncryptUtils encry = new EncryptUtils();
		String md5pass = encry.getMD5Str(versionCode+AppUrls.md5key);
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("notes", feedback.getNotes());
		params.put("contact", feedback.getContact());
		params.put(AppUrls.version_code, versionCode);
		params.put(AppUrls.pass, md5pass);
		try {
			Result resultItem=ApiClient._post(AppUrls.url_feedback,params,null,true);
			bflag = resultItem.Success;
		} catch (AppException e) {
			return bflag;
		}
		
		return bflag;
	}
}
