/*
 * Sends one text message on its own thread, started from the constructor, so construction returns
 * before the send is done. number serves as the full connection string for Connector.open and as
 * the message address. Other code reads status and failed afterward to learn the outcome.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// 短信发送线程
public class SmsSender implements Runnable {

    String number;  // 地址
    String message; //信息
    int port; //端口
    String status = null;
    boolean failed;
    Thread sendThr;

    public SmsSender(String phoneNumber, String smsText, int port) {
        this.number = phoneNumber;
        this.message = smsText;
        this.port = port;

        status = null;
        failed = false;

        sendThr = new Thread(this);
        sendThr.start();
    }

    public void run() {
        String phoneNum = this.number;
        MessageConnection messageConnection = null;
        // Status: "000" running, "001" Exception, "002" other Throwable or close failure, "1001"
        // sent and closed normally.
        status = "000";
        try {
            // 建立连接Connection
            messageConnection = (MessageConnection) Connector.open(phoneNum);
            // 创建短信消息实体
            TextMessage mes = (TextMessage) messageConnection.newMessage(MessageConnection.TEXT_MESSAGE);
            mes.setAddress(phoneNum);
            mes.setPayloadText(message);
            messageConnection.send(mes);
        } catch (Exception e) {
            // If open itself failed, messageConnection is null and this close throws. That
            // exception is caught, and the later null check skips the second close, so status
            // stays "001".
            status = "001";
            failed = true;
            try {
                messageConnection.close();
                return;
            } catch (Exception closeEx) {
                status = "001";
                failed = true;
            }
        } catch (Throwable ex1) {
            status = "002";
            failed = true;
            try {
                messageConnection.close();
                return;
            } catch (Exception closeEx1) {
                failed = true;
                status = "002";
            }

        }

        // This block runs after a send, or after a close failed in a catch branch. A close that
        // succeeds sets "1001", and one that throws sets "002".
        if (messageConnection != null) {
            try {
            	// 关闭连接
                messageConnection.close();
                status = "1001";
            } catch (Exception ex) {
                failed = true;
                status = "002";
            }
        }
    }
}
