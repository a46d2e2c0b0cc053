// Stand-in for JSR 120 (Wireless Messaging API), which no registry serves:
// only the members SaveManager.sendSms calls. The host has no sms: connection,
// so Connector.open("sms://...") fails there before this type is ever used.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	TextMessage newMessage(String type);

	void send(TextMessage msg) throws IOException;
}
