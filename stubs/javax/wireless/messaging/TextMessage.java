// Stand-in for JSR 120 (Wireless Messaging API): the text message that
// SaveManager.sendSms fills; only the members it calls.
package javax.wireless.messaging;

public interface TextMessage {
	void setAddress(String address);

	void setPayloadText(String text);
}
