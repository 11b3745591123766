/*
 * Plain data holder for one push message: the constructor copies its eleven string arguments into
 * public fields of the same names without checks, and the fields stay writable afterwards. It
 * implements PushMessageListData without adding any method of its own.
 */
package com.priralio.GCAClient;

public class PushMessage implements PushMessageListData {
//      senderId : 송신자ID
//      senderCtn : 송신자전화번호
//      receiverId : 수신자ID
//      receiverCtn : 수신자전화번호

	public String code;
    public String seqNo;
    public String senderId;
    public String senderCtn;
    public String receiverId;
    public String receiverCtn;
    public String message;
    public String pushType;
    public String credit;
    public String sendDate;
    public String country;

	public PushMessage(String code, String seqNo, String senderId, String senderCtn, String receiverId, String receiverCtn,
                       String message, String pushType, String credit, String sendDate, String country) {
		this.code = code;
        this.seqNo = seqNo;
        this.senderId = senderId;
        this.senderCtn = senderCtn;
        this.receiverId = receiverId;
        this.receiverCtn = receiverCtn;
        this.message = message;
        this.pushType = pushType;
        this.credit = credit;
        this.sendDate = sendDate;
        this.country = country;
    }
}
