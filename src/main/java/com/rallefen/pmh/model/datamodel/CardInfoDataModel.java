/*
 * Holds a member card ID with an application status and a failure reason and type, exposed through
 * plain getters and setters that do no checks.
 */
package com.rallefen.pmh.model.datamodel;

import unnamed.BaseDataModel;

public class CardInfoDataModel extends BaseDataModel {
    /**
     * Fixed serial version ID for Java serialization; changing it makes streams written with the
     * old value fail to deserialize.
     */
    private static final long serialVersionUID = -7423613057939144349L;

    private String MemberCardId;

    private int ApplicationStatus;
    
    private String FailureReason;
    
    private int FailureType;

	public int getFailureType() {
		return FailureType;
	}

	public void setFailureType(int failureType) {
		FailureType = failureType;
	}

	public String getFailureReason() {
		return FailureReason;
	}

	public void setFailureReason(String failureReason) {
		FailureReason = failureReason;
	}

	public int getApplicationStatus() {
		return ApplicationStatus;
	}

	public void setApplicationStatus(int applicationStatus) {
		ApplicationStatus = applicationStatus;
	}

	public String getMemberCardId() {
		return MemberCardId;
	}

	public void setMemberCardId(String memberCardId) {
		MemberCardId = memberCardId;
	}
}
