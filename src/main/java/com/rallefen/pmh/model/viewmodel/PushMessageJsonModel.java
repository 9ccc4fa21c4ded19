package com.rallefen.pmh.model.viewmodel;

/**
 * @describe 推送信息的Model
 */
public class PushMessageJsonModel {

	/***
	 * 推送的内容
	 */
	private String Content;
	
	private int Action;
	
	private String ActionData;
	
	/**
	 * 消息ID
	 */
	private String MessageId;
	
	private String Title;
	
	
	/**
	 * @return the content
	 */
	public String getContent() {
		return Content;
	}
	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		Content = content;
	}
	/**
	 * @return the action
	 */
	public int getAction() {
		return Action;
	}
	/**
	 * @param action the action to set
	 */
	public void setAction(int action) {
		Action = action;
	}
	/**
	 * @return the actionData
	 */
	public String getActionData() {
		return ActionData;
	}
	/**
	 * @param actionData the actionData to set
	 */
	public void setActionData(String actionData) {
		ActionData = actionData;
	}
	/**
	 * @return the messageId
	 */
	public String getMessageId() {
		return MessageId;
	}
	/**
	 * @param messageId the messageId to set
	 */
	public void setMessageId(String messageId) {
		MessageId = messageId;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return Title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		Title = title;
	}
	
	/**
	 * 获取messageviewmodel
	 **/
	public MessageViewModel getMessageViewModel()
	{
		// Builds a new MessageViewModel on each call. CreatedOn is set to an empty string, not
		// null, and the result is marked as a push message.
		MessageViewModel messageViewModel=new MessageViewModel();
		messageViewModel.setAction(Action);
		messageViewModel.setActionData(ActionData);
		messageViewModel.setCreatedOn("");
		messageViewModel.setMessageCotent(Content);
		messageViewModel.setMessageId(MessageId);
		messageViewModel.setMessageTitle(Title);
		messageViewModel.setIsPushMessage(true);
		return messageViewModel;
	}
}
