/*
 * Builds the full request URLs for a remote service's ".do" endpoints: each public method appends
 * one fixed path to the shared prefix in head and returns the resulting string. The prefix is
 * assembled once per instance from ip and runnii, so every URL from one object shares the same
 * scheme, host and context segment. The methods take no arguments, touch no state besides head,
 * and can be called in any order or repeatedly. Query parameters and request bodies are left to
 * the caller.
 */
package com.raldatix.lookuptable;

public class URL_Table {
	private String ip = "www.fitpair.example";
	/**
	 * Context segment placed between the host and every endpoint path; like ip, it is read only
	 * once, when head is built.
	 */
	private String runnii = "RUNNII";
	private String head = "https://"+ip+"/"+runnii+"";
	
	
	
	//couple
	public String getCoupleList_Id(){
		// Same path as getCoupleActiveStatus; the two literals are separate, so editing one leaves
		// the other pointing at the old endpoint.
		String couplelist_idurl = head+"/coupleNew/getCoupleNewListByAccountSerialNoAndActive.do";
		
		return couplelist_idurl;
	}
	public String getAllCouple(){
		String allCoupleUrl = head+"/coupleNew/getActiveCoupleNewCount.do";
		return allCoupleUrl;
		
	}
	public String getCoupleTotalDistance(){
		// The URL names no identification value; the request built from it must carry the one the
		// list is filtered by.
		String coupledistanceUrl = head+"/coupleNew/getTotalDistanceListByIdentification.do";
		return coupledistanceUrl;
		
	}
	
	public String getCoupleActiveStatus(){
		String CoupleActiveStatus = head+"/coupleNew/getCoupleNewListByAccountSerialNoAndActive.do";
		return CoupleActiveStatus;
		
	}
	
	public String getCodeMappingListbyCategoryList(){
		// Filters by a list of categories, unlike getCodeMapping, which addresses the
		// single-category endpoint, and InitalParameter, which addresses the endpoint for all
		// mappings.
		String CodeMappingListbyCategoryList = head+"/codeMapping/getCodeMappingListByCategoryList.do";
		return CodeMappingListbyCategoryList;
		
	}	
	
	public String insertCouple(){
		// insertCouple, upDateCoupleInfo and deletCouple write through the same coupleNew
		// controller that the read methods above query.
		String insertCoupleurl = head+"/coupleNew/insertCoupleNew.do";
		return insertCoupleurl;
		
	}	

	
	public String getNewCoupleInfo(){
		String getNewCoupleInfoUrl = head+"/coupleNew/getRunningCoupleNewBySerialNo.do";
		return getNewCoupleInfoUrl;
		
	}
	
	public String getInvitedList(){
		String InvitedListUrl = head+"/coupleNew/getInviteCoupleNewListByAccountSerialNo.do";
		return InvitedListUrl;
		
	}	
	
	public String upDateCoupleInfo(){
		String upDateCoupleInfoUrl = head+"/coupleNew/updateCoupleNew.do";
		return upDateCoupleInfoUrl;
		
	}
	
	public String deletCouple(){
		String deletCoupleUrl = head+"/coupleNew/deleteCoupleNew.do";
		return deletCoupleUrl;
		
	}
	
	public String getCouplebySerialNo(){
		String getCoupleBySerialNoUrl = head+"/coupleNew/getCoupleNewBySerialNo.do";
		return getCoupleBySerialNoUrl;
		
	}
	
	public String insertAccount(){
		String insertAccountUrl = head + "/account/insertAccount.do";
		return insertAccountUrl;
		
	}
	public String getAllMission() {
		String getAllMissionUrl = head + "/mission/getAllMission.do";
		return getAllMissionUrl;
	}
	public String getMissionByNo(){
		// Returns the same string as getMissionByMissionNo; either name can be used, but both
		// literals need editing if the path moves.
		String getMissionByNoUrl = head + "/mission/getMissionByMissionNo.do";
		return getMissionByNoUrl;
	}
	public String updateMission(){
		String updateMissionUrl = head + "/mission/updateMission.do";
		return updateMissionUrl;
	}
	

	public String sendNotification(){
		// Ends in "?", so whatever the caller appends is read as the query string;
		// InitalParameter, getAccountList and getMissionInfowithRank end the same way, while the
		// other URLs here carry no "?".
		String output = head + "/notification/sendNotification.do?";
		return output;
	}
	
	public String insertAccountImage(){
		String insertAccountImageUrl = head + "/accountImage/insertAccountImage.do";
		return insertAccountImageUrl;
		
	}
	public String confirmByFBId(){
		// Looks up an account by the FB identification; the identifier itself is not part of the
		// URL.
		String confirmByFBIdUrl = head + "/account/getAccountByFBidentification.do";
		return confirmByFBIdUrl;
	}
	public String getFriendList(){
		// Although it shares the friendList controller with getFriendListid, this calls
		// getAccountListBySerialNo, so the two return different endpoints.
		String FriendListUrl = head + "/friendList/getAccountListBySerialNo.do";
		return FriendListUrl;
		
	}
	public String getFriendListid(){
		String FriendListUrl = head + "/friendList/getFriendListBySerialNo.do";
		return FriendListUrl;
		
	}	
	
	public String insertFreindList(){
		String insertFreindListUrl = head + "/friendList/insertFriendList.do";
		return insertFreindListUrl;
		
	}	

	public String getInvitedListBySerialNo(){
		String getInvitedListBySerialNoUrl = head + "/friendList/getInvitedAccountListBySerialNo.do";
		return getInvitedListBySerialNoUrl;
		
	}

	public String upDateFriendList(){
		String upDateFriendListUrl = head + "/friendList/updateFriendList.do";
		return upDateFriendListUrl;
		
	}
	public String confirmFriendList(){
		String confirmFriendListUrl = head + "/friendList/getFriendListBySerialNoAndFriendSerialNo.do";
		return confirmFriendListUrl;
		
	}
	public String insertFriendByFBId(){
		// Uses the ByFbIdentification insert path rather than the plain insertFriendList path that
		// insertFreindList returns.
		String insertFriendByFBIdUrl = head + "/friendList/insertFriendListByFbIdentification.do";
		return insertFriendByFBIdUrl;
		
	}
	public String getNiceRunner(){
		String getNiceRunnerUrl = head + "/account/getNiceRunniiAccount.do";
		return getNiceRunnerUrl;
	}
	
	public String updateImage(){
		String updateImageUrl = head + "/accountImage/updateAccountImage.do";
		return updateImageUrl;
	}
	public String InitalParameter(){
		// Addresses getAllCodeMapping, the only code-mapping path here with no category filter in
		// its name.
		String InitalParameterUrl = head + "/codeMapping/getAllCodeMapping.do?";
		return InitalParameterUrl;
	}	
	public String deleteFriend(){
		String deleteFriendUrl = head + "/friendList/deleteFriendList.do";
		return deleteFriendUrl;
	}	
	
	public String getAchieveBySerialNo(){
		String url = head + "/achievements/getAchievementsByAccountSerialNo.do";
		return url;
	}	
	public String getActiveCouple(){
		String getActiveCoupleUrl = head + "/coupleNew/getActiveCoupleNewCount.do";
		
		return getActiveCoupleUrl;
		
	}
	
	public String getCoupleInfoList(){
		String getCoupleInfoListUrl = head + "/coupleInfo/getCoupleInfoListByCoupleSerialNo.do";
		
		return getCoupleInfoListUrl;
		
	}
	
	public String insertCoupleInfo(){
		String insertCoupleInfoUrl = head + "/coupleInfo/insertCoupleInfo.do";
		return insertCoupleInfoUrl;
		
	}
	public String getSysGMT(){
		// Points at the server's GMT date endpoint; the date reaches the caller only through that
		// request's response, so this method itself reads no clock.
		String getSysGMTUrl = head + "/account/getNowDateInGMT.do";
		return getSysGMTUrl;
		
	}	
	
	public String getFiveRunnerforMatch(){
		String getFiveRunnnerUrl = head + "/account/getMatchNiceRunniiAccountList.do";
		return getFiveRunnnerUrl;
		
	}
	public String getActiveMission(){
		String getActiveMissionUrl = head + "/mission/getAllActiveMission.do";
		return getActiveMissionUrl;
		
	}
	
	public String getMissionInfo(){
		String getMissionInfoUrl = head + "/missionInfo/getMissionInfoById.do";
		return getMissionInfoUrl;
		
	}
	
	public String getCoupon(){
		String getCouponUrl = head + "/coupon/getCouponListByMissionNo.do";
		return getCouponUrl;
		
	}	
	public String getMissionByMissionNo(){
		String getMissionByMissionUrl = head + "/mission/getMissionByMissionNo.do";
		return getMissionByMissionUrl;
		
	}	
	
	public String getMissionInfoListByMissionNo(){
		String getMissionInfoByMissionUrl = head + "/missionInfo/getMissionInfoListByMissionNo.do";
		return getMissionInfoByMissionUrl;
		
	}	
	public String getCouponListbyAccount(){
		String getCouponUrl = head + "/coupon/getCouponListByAccountSerialNo.do";
		return getCouponUrl;
		
	}	
	
	public String getProducbyProductNo(){
		String getProducbyProductNoUrl = head + "/product/getProductByProductNo.do";
		return getProducbyProductNoUrl;
		
	}
	
	public String updateCoupon(){
		String updateCouponUrl = head + "/coupon/updateCoupon.do";
		return updateCouponUrl;
		
	}	
	public String confirmMission(){
		// Resolves to the missionInfo list by account serial number, not to a mission path,
		// whatever the method name suggests.
		String confirmMissionUrl = head + "/missionInfo/getAllMissionInfoListByAccountSerialNo.do";
		return confirmMissionUrl;
		
	}
	public String getPublicImg(){
		String getPublicImgUrl = head + "/achievements/getAllPublicAchievements.do";
		return getPublicImgUrl;
		
	}
	public String getAchievementsById(){
		String getAchievementsByIdUrl = head + "/achievements/getAchievementsByAchievementsId.do";
		return getAchievementsByIdUrl;
		
	}
	public String getTeamFinish(){
		String getTeamFinishUrl = head + "/missionInfo/getFinishedMissionInfoByMissionNoAndGroupNo.do";
		return getTeamFinishUrl;
		
	}
	
	public String getForumList(){
		String getForumListUrl = head + "/missionForum/getMissionForumListByMissionNo.do";
		return getForumListUrl;
		
	}
	
	public String insertForum(){
		String insertForum = head + "/missionForum/insertMissionForum.do";
		return insertForum;
		
	}	

	public String getAccountList(){
		String url = head + "/account/getAccountListInSerialNo.do?";
		return url;
		
	}		
	public String getMissionInfowithRank(){
		String url = head + "/missionInfo/getRankedMissionInfoByMissionNoAndNumber.do?";
		return url;
		
	}	
	public String getFriendAchievements(){
		String url = head + "/achievements/getFriendsAchievementsByAccountSerialNo.do";
		return url;
		
	}	
	
	public String getMyMissionList(){
		String url = head + "/mission/getAllInvolveMissionByAccountSerialNo.do";
		return url;
		
	}	
	public String getAchievementsForumList(){
		String url = head + "/achievementForum/getAchievementForumListByAchievementNo.do";
		return url;
		
	}	
	public String insertAchievementsForum(){
		String url = head + "/achievementForum/insertAchievementForum.do";
		return url;
		
	}	
	public String getAchievementsForumCount(){
		String url = head + "/achievementForum/getAchievementForumCountByAchievementNo.do";
		return url;
		
	}	
	public String getNotificationList(){
		String url = head + "/notificationCenter/getNotificationCenterListByAccountSerialNo.do";
		return url;
		
	}		
	public String getAchievementsByAchievementNo(){
		String url = head + "/achievements/getAchievementsByAchievementNo.do";
		return url;
		
	}
	public String NotificationBroadcasttoFriend(){
		String url = head + "/notification/broadcastToFriends.do";
		return url;
		
	}
	public String getTeamName(){
		// getTeamName resolves to a code-mapping lookup by category and code; no path in this
		// table has "team" in it.
		String url = head + "/codeMapping/getCodeMappingByCategroyAndCode.do";
		return url;
		
	}	
	public String getMedalList(){
		String url = head + "/medal/getMedalsByAccountSerialNo.do";
		return url;
		
	}	
	public String getMissionInfoWith500limeted(){
		// The URL holds no limit or type value; any type that getMissionInfoListByMissionNoAndType
		// filters by has to be sent by the caller.
		String url = head + "/missionInfo/getMissionInfoListByMissionNoAndType.do";
		return url;
		
	}
	public String connectGarminConnect(){
		// Returns the address of the endpoint that supplies the GC authorization URL, not that
		// authorization URL itself; the caller must request it first.
		String url = head + "/garminConnect/getGCAuthUrl.do";
		return url;
		
	}
	public String getGarminConnect(){
		String url = head + "/garminConnect/getGarminConnectByAccountSerialNo.do";
		return url;
		
	}
	public String upDateGarminConnect(){
		String url = head + "/garminConnect/updateGarminConnect.do";
		return url;
		
	}	
	public String getCodeMapping(){
		String url = head + "/codeMapping/getCodeMappingListByCategory.do";
		return url;
		
	}	
	public String getTotalInfo(){
		String url = head + "/missionInfo/getMissionInfoCountByMissionNo.do";
		return url;
		
	}		
	public String getMyMissionListMix(){
		String url = head + "/mission/getAllInvolveMissionWithInfoByAccountSerialNo.do";
		return url;
		
	}
	
	public String getMyRank(){
		String url = head + "/missionInfo/getSelfRankByMissionNoAndAccountSerialNo.do";
		return url;
		
	}
	
	public String getAllRelationWithHost(){
		String url = head + "/friendList/getFriendListBySerialNo.do";
		return url;
		
	}	
	public String getMyGroup(){
		// The "group" methods, this one and getAllGroupList, address vendor endpoints; membership
		// rows are under the separate vendorship controller.
		String url = head + "/vendor/getAllInvolveVendorByAccountSerialNo.do";
		return url;
		
	}
	public String getVendorForum(){
		String url = head + "/vendorForum/getVendorForumListByVendorNo.do";
		return url;
		
	}	
	public String insertVendorForum(){
		String url = head + "/vendorForum/insertVendorForum.do";
		return url;
		
	}
	public String insertVendorShip(){
		String url = head + "/vendorship/insertVendorship.do";
		return url;
		
	}
	public String updateVendorShip(){
		String url = head + "/vendorship/updateVendorship.do";
		return url;
		
	}
	
	public String updateVendor(){
		String url = head + "/vendor/updateVendor.do";
		return url;
		
	}
	public String getVendor(){
		String url = head + "/vendor/getVendorByVendorNo.do";
		return url;
		
	}
	public String getRelationwithVendor(){
		String url = head + "/vendorship/getVendorshipByVendorNoAndAccountSerialNo.do";
		return url;
		
	}	
	public String getMissionListByHolerAccount(){
		String url = head + "/mission/getMissionListByHolderSerialNo.do";
		return url;
		
	}
	public String getAllGroupList(){
		String url = head + "/vendor/getAllVendor.do";
		return url;
		
	}
	public String getVendorMemberList(){
		String url = head + "/vendorship/getVendorshipListByVendorNo.do";
		return url;
		
	}

	public String searchVendorByVendorName(){
		String url = head + "/vendor/getVendorListByVendorName.do";
		return url;
		
	}
	public String getMissionByMissionName(){
		String url = head + "/mission/getMissionListByMissionName.do";
		return url;
		
	}
	public String getGarmindataList(){
		String url = head + "/garminConnect/getGarminConnectListByAccountSerialNo.do";
		return url;
		
	}
	
	public String getNewsList(){
		String url = head + "/news/getAllNews.do";
		return url;
		
	}	
	public String addNewsView(){
		// Targets the news view-count update by serial number; the serial number itself must
		// travel in the request, since the URL holds none.
		String url = head + "/news/updateNewsViewCountBySerailNo.do";
		return url;
		
	}	
	public String confirmIdentification(){
		String url = head + "/account/getAccountByIdentification.do";
		return url;
		
	}
	public String getVerificationCode(){
		// getVerificationCode resolves to checkAccountByEmail; the e-mail address is not part of
		// the URL.
		String url = head + "/account/checkAccountByEmail.do";
		return url;
		
	}	
	public String getToken(){
		// Endpoint path for an account's access token by serial number; the withToken methods
		// below return plain URLs and attach no token themselves.
		String url = head + "/account/getAccountAccessTokenBySerialNo.do";
		return url;
		
	}	
	public String getAchievementListbyAccountMissionNo(){
		String url = head + "/achievements/getAchievementsByAccountSerialNoAndMissionNo.do";
		return url;
		
	}
	
	public String insertAchievewithToken(){
		// The withToken suffix is only in the method names: insert, delete and update here yield
		// the same kind of bare URL as every other method.
		String url = head + "/achievements/insertAchievements.do";
		return url;
		
	}	
	public String deleteAchievewithToken(){
		String url = head + "/achievements/deleteAchievements.do";
		return url;
		
	}	
	public String updateAchievewithToken(){
		String url = head + "/achievements/updateAchievements.do";
		return url;
		
	}	
	public String deleteRunningInfowithToken(){
		String url = head + "/runningInfo/deleteRunningInfo.do";
		return url;
		
	}	
	
	public String insertRunningInfoWithMissionwithToken(){
		// Uses the insertRunningInfoWithMissionCheck path rather than a plain insert; nothing in
		// this class offers the plain variant.
		String url = head + "/runningInfo/insertRunningInfoWithMissionCheck.do";
		return url;
		
	}	
	public String getRunningInfoByIdwithToken(){
		String url = head + "/runningInfo/getRunningInfoListByIdentification.do";
		return url;
		
	}	
	
	public String insertMissionInfowithToken(){
		String url = head + "/missionInfo/insertMissionInfo.do";
		return url;
		
	}	
	public String updateMissionInfowithToken(){
		String url = head + "/missionInfo/updateMissionInfo.do";
		return url;
		
	}	
	public String upDateAccountwithToken(){
		String url = head + "/account/updateAccount.do";
		return url;
		
	}	
	public String getAccountbyIDwithToken(){
		String url = head + "/account/getAccountBySerialNo.do";
		return url;
		
	}
	
	public String getMissionInfoDetailList(){
		// missionInfoDetail paths: the list is keyed by account serial number and mission number,
		// and the insert and update below go to the same controller.
		String url = head + "/missionInfoDetail/getMissionInfoDetailListByAccountSerialNoAndMissionNo.do";
		return url;
		
	}	
	public String insertMissionInfoDetail(){
		String url = head + "/missionInfoDetail/insertMissionInfoDetail.do";
		return url;
		
	}	

	public String updateMissionInfoDetail(){
		String url = head + "/missionInfoDetail/updateMissionInfoDetail.do";
		return url;
		
	}
	
	public String insertVendorShipWithMappingNo(){
		String url = head + "/vendorship/insertVendorshipWithMappingNo.do";
		return url;
		
	}		
	
	public String getRecommentMission(){
		// The RecommentMission pair reads and updates through the runniiAssistant controller, the
		// only methods here that use it.
		String url = head + "/runniiAssistant/getRunniiAssistantByAccountSerialNo.do";
		return url;
		
	}		
	
	public String updateRecommentMission(){
		String url = head + "/runniiAssistant/updateRunniiAssistant.do";
		return url;
		
	}		

}
