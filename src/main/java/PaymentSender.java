/*
 * Prepares billing text messages and tracks their progress in a record store. The constructor
 * reads three ints from the resource "/w.w" into payload. sendSms builds each message as command
 * code, payload, "PM" and the item code. pay chooses between the single channel-A send and the
 * channel-B flow by the static mode. readCount and writeCount keep one int in record 1 of
 * "payRecode" as a progress marker (101, 102, 103) that decides how many more sends a flow makes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// 短信计费
public final class PaymentSender {

    private static final String shortCodeA = String.valueOf(10668001);
    private static final String shortCodeB = String.valueOf("10699990000");

    
    public static final byte CODE_10 = 10;
    public static final byte CODE_11 = 11;
    public static final byte CODE_12 = 12;
    public static final byte CODE_13 = 13;
    public static final byte CODE_14 = 14;
    public static final byte CODE_101 = 101;
    public static final byte CODE_102 = 102;
    public static final byte CODE_103 = 103;
    ///////////////////////////////////////
    // 为2时pay()走A通道，payPortA()会把它置为1
    public static byte mode =2;
    public static final byte CODE_15 = 15;
    public static final byte CODE_16 = 16;
    ///////////////////////////////////////
    private static final String commandCodeA = "237451";
    private static final String commandCodeB = "53244";
    private static final String recordStoreName = "payRecode";

    private String stateName = null;
    private String payload = null; //短信内容

    //  发送结果
    public static final byte RESULT_OK = 0,RESULT_PENDING = 1,RESULT_FAILED = 2,RESULT_ERROR = -1  ;

    static final String[] reasonTexts = {
        "原因可能如下:", "并非中国移动用户", "电话卡已经过期", "余额不足", "信号不足", "其它"
    };
    private static String skillName = "魔法波动拳";
    // 帮助信息
    static final String helpText =
            new StringBuffer().append("如果按支付后,直接转到用户取消页面,请按下面步骤设置:^")
            .append("完全退出游戏,然后游戏->")
            .append(skillName)
            .append("->右软键更多->权限->信息功能->选择'每次询问',")
            .append("再重新打开'").append(skillName)
            .append("'就可以付费,并进行游戏.")
            .append("^本游戏收费暂时不支持索爱K700C,K300C,诺基亚的QD和7650")
            .toString();

    public PaymentSender() {
        this.init();
    }

    /**
     * Without the resource, or if its first int cannot be read, both stateName and payload become
     * "NOFILE".
     */
    private void init() {
        String sms = readStateFile(); 
        if (sms != null) {
            payload = sms;
        } else {
            stateName = "NOFILE";
            payload = "NOFILE";
        } 
    }

    // 从资源文件读取短信内容
    private String readStateFile() {
        String fileName = "/w.w";
        String stateContent = null; 
        InputStream is = getClass().getResourceAsStream(fileName);
        DataInputStream dis = new DataInputStream(is);

        if (is != null) {
            try {
                // The payload is "G", int1, "W", int2, "PS", int3, so ints 7, 8 and 9 give
                // "G7W8PS9". A failed read leaves stateContent null.
                stateName = String.valueOf(dis.readInt());
                stateContent = new StringBuffer().append("G")
                        .append(stateName).append("W").append(dis.readInt())
                        .append("PS").append(dis.readInt())
                        .toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    dis.close();
                    is = null;
                    dis = null;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } 
        return stateContent;
    }

    public String getState() {
        return stateName;
    }

    public byte payPortA(byte code) {
    	mode =1;
        return sendSms(shortCodeA, commandCodeA, String.valueOf(code));      	
    }

    public byte payPortB(byte code) {
    	 	
        return sendSms(shortCodeB, commandCodeB, String.valueOf(code));
    	
    }
  
    
    /**
     * Mode 2 takes channel A, and that call switches mode to 1. Any other mode runs the two-step
     * channel-B flow.
     */
    public byte pay(byte code) {
    	if(mode==2) return payPortA(code); 
    	else return payWithRetry(code);
    	
    }
    
    // 缴费流程
    public byte payWithRetry(byte code) {
        // When the stored marker is not 101, the flow records 101 and sends a second time, then
        // records 102. An empty store (-1) therefore means two sends, while a stored 101 means
        // one. Any failure returns at once and leaves mode unchanged.
        byte handle = payPortB(code);
        // 出错
        if (handle != RESULT_OK) {
            return handle;
        }
        if (handle == RESULT_OK
                && readCount() != CODE_101) {
            writeCount(CODE_101);

            handle = payPortB(code);  // 发送第二次
        }
        if (handle != RESULT_OK) {
            return handle;
        }
        if (handle == RESULT_OK) {
            writeCount(CODE_102);
        }
        mode =2;
        return RESULT_OK;
    }

    /**
     * Same two-step shape over channel A. Each payPortA call sets mode to 1.
     */
    public byte payFallback(byte code) {
        byte handle = payPortA(code);

        if (handle != RESULT_OK) {
            return handle;
        }
        if (handle == RESULT_OK
                && readCount() != CODE_101) {
            writeCount(CODE_101);

            handle = payPortA(code);
        }

        if (handle != RESULT_OK) {
            return handle;
        }
        if (handle == RESULT_OK) {
            writeCount(CODE_102);
        }
        return RESULT_OK;
    }
    
    /////////////////////////////
    public byte payAllChannels(byte code) {
        // Up to three channel-A sends driven by the marker. From an empty store the marker goes
        // 101, 102, 103 over three sends, from 101 it takes two, and from 102 it takes one. From
        // 103 the cycle starts over.
        byte handle = payPortA(code);

        if (handle != RESULT_OK) {
            return handle;
        }
        if (handle == RESULT_OK && readCount() != CODE_101 && readCount() != CODE_102) {
            writeCount(CODE_101);

            handle = payPortA(code);
        }

        if (handle != RESULT_OK) {
            return handle;
        }
        if (handle == RESULT_OK && readCount() == CODE_101) {
        	  writeCount(CODE_102);
        	
            handle = payPortA(code);
        }
        
        if (handle != RESULT_OK) {
            return handle;
        }
        if (handle == RESULT_OK) {
            writeCount(CODE_103);
        }
        return RESULT_OK;
    }

    /////////////////////////////
    private byte sendSms(String strPort, String strDictate, String num) {
        byte handle = RESULT_FAILED;

        System.out.println("strDictate=="+strDictate);
        System.out.println("strPort=="+strPort);
        MessageConnection messageConnection = null;
        try {
            String newPort = new StringBuffer()
                    .append("sms://").append(strPort).toString();

            // 建立连接Connection
            messageConnection = (MessageConnection) Connector.open(newPort);

            // 创建短信消息实体
            TextMessage mes = (TextMessage) messageConnection.newMessage(MessageConnection.TEXT_MESSAGE);
            mes.setAddress(newPort);
            
            mes.setPayloadText(new StringBuffer().append(strDictate).append(payload).append("PM")
            		.append(num).toString());
            // OK is set once the text is filled in. The finally block closes the connection
            // whatever the outcome.
            handle = RESULT_OK;
        } catch (SecurityException ex1) {
            //  用户取消发送
            handle = RESULT_PENDING;
            System.out.println("SEND_USERCANCLE");
        } catch (IOException ioException) {
            handle = RESULT_FAILED;
            System.out.println("SEND_FAIL");
        } catch (Exception e) {
            System.out.println("SEND_NOREC");
            handle = RESULT_ERROR;
        } finally {
            try {
                if (messageConnection != null) {
                    messageConnection.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
           

        }
        return handle;
    }

    // 是否已有记录
    public boolean hasRecord() {
        boolean flag = false;
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore(recordStoreName, true);
            // The store is created if absent, and any failure leaves the result false.
            flag = r.getNumRecords() > 0;
            r.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } 
        return flag;
    }

    // 读取保存的支付进度
    public int readCount() {
        RecordStore r = null;
        // -1 means no record yet or a read error. Otherwise the marker is the int at the start of
        // record 1.
        int count = -1;
        try {
            r = RecordStore.openRecordStore(recordStoreName, true);

            if (r.getNumRecords() > 0) {
                byte[] buffer = r.getRecord(1);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                count = dataInputStream.readInt();
                dataInputStream.close();
                inputStream.close();
            }
            if (r != null) {
                r.closeRecordStore();
            }
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return count;
    }

    public void writeCount(int num) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
        try {
            dataOutputStream.writeInt(num);
            dataOutputStream.flush();
            byte[] buffer = outputStream.toByteArray();

            RecordStore r = RecordStore.openRecordStore(recordStoreName, true);
            // Record 1 is overwritten when any record exists. Otherwise the first added record
            // receives id 1, so readCount can find it.
            if (r.getNumRecords() > 0) {
                r.setRecord(1, buffer, 0, buffer.length);
            } else {
                r.addRecord(buffer, 0, buffer.length);
            }
            outputStream.close();
            dataOutputStream.close();

            r.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
