/*
 * Talks to a Bluetooth blood-glucose meter through a BluetoothReader and a Bg5Protocol command
 * channel. Identification runs a challenge-response exchange, and connect starts a repeating timer
 * task and a background login. The request methods (set time and debug mode, read or delete bottle
 * id and offline records, read or send strip code data) mostly transmit one frame and then inspect
 * the channel's read buffer. Meter-initiated frames arrive through the msg callbacks, which are
 * attached to the reader's initiative subject; each is acknowledged, and shared static stage flags
 * decide which observer notification fires. Each result frame that gets past those flags is stored
 * as a BgRecord, and a heartbeat is started after the insert.
 */
package brivaza.obdeTor.Bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import brivaza.obdeTor.Comm.Checksum;
import brivaza.obdeTor.Comm.QrDecoder;
import brivaza.obdeTor.Observer.Subject_BG;
import brivaza.obdeTor.Observer_BG5.Interface_Observer_Initiative;
import brivaza.obdeTor.account.AccountManager;
import brivaza.obdeTor.database.BgDatabaseHelper;
import brivaza.obdeTor.model.BgRecord;
import brivaza.obdeTor.network.AuthClient;

//用来获取血糖仪数据的类
public class BG5Control implements Interface_Observer_Initiative {

	public boolean timerIsStart;
	private BluetoothReader connectedThread;
	private Bg5Protocol commandChannel = null;
	/**
	 * Gates setParams, readBottleId, readOfflineData, deleteOfflineData, getCode and sendCode,
	 * which return false, 0, an empty string or nothing while it is false.
	 */
	boolean ready = false;// false:未连接，true:已经连接
	/**
	 * These stage flags are static, so all instances share them; each msg callback sets its own
	 * flag and clears the other four, so a repeated frame of the same stage is only acknowledged,
	 * not notified again.
	 */
	private static boolean stripInState = false;
	private static boolean bloodState = false;
	private static boolean resultState = false;
	private static boolean stripOutState = false;
	private static boolean errorState = false;
	Context context;
	private Timer timer = new Timer();
	private TimerTask timeoutTask;
	public Subject_BG bg5subject;
	private boolean identified = false;
	String userId;

	boolean verifying = false;	// 验证中
	
	Handler handler = new MessageHandler(this);

	/**
	 * Set by setParams; msg3A answers a 0x02 status byte only when this is 1 or 2, and copies it
	 * into the reply.
	 */
	private int mode = 0;

	private static String logTag = "BGBluetoothControl";

	private int bottleNumber;

	
	private byte[] qrCode;
	public String BGID;
	/**
	 * Holds the payload of the last non-empty getCode reply.
	 */
	private byte[] codeData = null;

	/**
	 * Set from the last 30-byte decoded QR code; sendCode transmits it and createRecord stores it
	 * in each record.
	 */
	private int bottleId = 0;

	
	
	/**
	 * Attaches itself to the reader's initiative subject so the msg callbacks receive
	 * meter-initiated frames, and resets the shared static stage flags so a new control starts
	 * with no stage seen.
	 */
	public BG5Control(BluetoothReader mConnectedThread){
		this.connectedThread = mConnectedThread;
		this.connectedThread.initiativeSubject.attach(this);
		this.commandChannel = new Bg5Protocol(this);
		
		this.timerIsStart = false;
		bg5subject= new Subject_BG();
		
		errorState = false;
		stripInState = false;
		bloodState = false;
		resultState = false;
		stripOutState = false;
	}
	
	public BluetoothReader getmConnectedThread() {
		return connectedThread;
	}
	
		
    //注册token，返回注册成功返回ture
    public boolean Identification(){
    
    	// Sends 16 random bytes, then expects a 50-byte reply of 2 header bytes and three 16-byte
    	// blocks at offsets 2, 18 and 34. Only if the decrypted second block matches the challenge
    	// does it send back the decrypted third block, and it returns true only when the second
    	// reply's byte 1 is 0xFD. Both steps read the reply from commandChannel.response after
    	// transmit.
    	byte[] ida = new byte[16];
        byte[] Ai = new byte[16];
        byte[] Bi = new byte[16];
        
    	byte[] ID = new byte[16];
        //设备认证密钥
        byte[] userKey = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
    	
        //产生ia
        Random random = new Random(System.currentTimeMillis());
        random.nextBytes(ida);
        for(int i = 0;i < 16;i++)
        {
        	// Negates negative bytes, e.g. -5 becomes 5; -128 stays -128 because 128 narrows back
        	// to -128.
        	if(ida[i]<0)
        	{
        		ida[i] = (byte) (0 - ida[i]);
        	}	
        }
    	// The challenge goes out block-reversed, while the match check below compares the
    	// unreversed ida.
    	byte[] iaReversed = commandChannel.reverseBlock(ida);
    	byte[] token = new byte[18];
    	token[0] = (byte)0xA2;
    	token[1] = (byte)0xFA;
    	for(int i = 0;i < 16;i++)
    		token[i+2]= iaReversed[i];
        commandChannel.transmit(token);
        
        byte[] response = commandChannel.response;
        if (response == null)
        	return false;
        
        if (response.equals("")){
        	return false;
        }else if (response.length != 50){
        	
        	return false;
        }else{
        	
        	for(int i = 0;i < 16;i++){
        		ID[i] = response[i + 2];
        		Ai[i] = response[i + 18];
        		Bi[i] = response[i + 34];
        	}
        	
        	// BGID is the raw first block as 32 uppercase hex characters, taken before decryption.
        	BGID = toHexString(ID);

        	//解密id
    		byte[] id = AccountManager.xxteaProcess(commandChannel.reverseBlock(ID),userKey);
    		
    		//解密ia
    		byte[] iaT = AccountManager.xxteaProcess(commandChannel.reverseBlock(Ai), id);
    		
    		if(!commandChannel.matches16(ida, iaT,16))
    			return false;
    		
			//解密ib
    		Bi = AccountManager.xxteaProcess(commandChannel.reverseBlock(Bi),id);    
    		// Reversed back so the device receives the block in its original byte order.
    		Bi = commandChannel.reverseBlock(Bi);
    		
    		byte[] iden = new byte[18];
        	iden[0] = (byte)0xA2;
        	iden[1] = (byte)0xFc;
        	for(int i = 0;i < 16;i++){
        		iden[i+2] = Bi[i];
        	}

        	commandChannel.transmit(iden);
    		
        	byte[] identResponse = commandChannel.response;
    		if (identResponse == null)
    			return false;
    		
    		if (identResponse.length < 2){
    			return false;
    		}else if (identResponse[1] == (byte)0xFD){
    			return true;
    		}else if(identResponse[1] == (byte)0xFE){
    			return false;
    		}else{
    			return false;
    		}  		
    	}
    }
    
    //软件与电表联接确认,仪器发起，软件回复
    public void linkHold(){

    	// Five-byte frame with command 0x45 and zero padding; this method does not look at any
    	// reply.
    	byte[] data = new byte[5];
    	data[0] = (byte)0xA2;
    	data[1] = 0x45;
    	data[2] = 0x00;
    	data[3] = 0x00;
    	data[4] = 0x00;
    	commandChannel.transmit(data);
    }

    /**
     * Stores the context and user id that login and createRecord rely on, schedules a new HoldTask
     * every 5000 ms after a 5000 ms delay, then starts verification. stop cancels the Timer, and
     * java.util.Timer throws IllegalStateException when scheduling on a cancelled timer, so
     * connect cannot follow stop on the same object.
     */
    public void connect(Context context, String userId, String clientId, String clientSecret)
	{
		this.userId = userId;
		this.context = context;

		//启动定时
		this.timeoutTask = new HoldTask(this);
		
		this.timer.schedule(this.timeoutTask, 5000,5000);


		verify(this.context,clientId,clientSecret);
	}

	/*
	 * 令牌验证
	 */

	public void verify(final Context context, final String extraDataToken, final String code) {
		// Returns at once; LoginRunnable runs on its own new thread.
		new Thread(new LoginRunnable(this, context, extraDataToken, code)).start();
	}

	void startDialog(Context context, String clientId, String clientSecret) {
		new AuthDialogThread(this, clientId, clientSecret, context).start();
	}

	/**
	 * Blocks on AuthClient.authorize, then posts the integer result to handler as message.what,
	 * with the context argument as obj and the client id and secret in the bundle. authorize
	 * itself receives the stored this.context, not the argument. verifying stays true only when
	 * the result is 33.
	 */
	void login(Context context, String clientId, String clientSecret) {
		this.verifying = true;
		String appName = "OpenApiBG";
		AuthClient client = new AuthClient();
		int result = client.authorize(this.context, appName, clientId, clientSecret, this.userId);
		Message message = new Message();
		message.what = result;
		message.obj = context;
		Bundle bundle = new Bundle();
		bundle.putString("clientID", clientId);
		bundle.putString("clientSecret", clientSecret);
		message.setData(bundle);
		this.handler.sendMessage(message);
		if (result != 33) {
			this.verifying = false;
		}
	}

	void closeDialog(boolean success) {
		this.verifying = false;
	}

	/**
	 * 通讯上预置收发与模式
	 */
	public boolean setParams(int debug,int bgMode){
		// Sends command 0x21 with the local time, then command 0x23 with the debug value; after
		// each it sleeps 200 ms and treats any non-empty read buffer as success. It returns false
		// when not ready, when the first reply is empty, or when debug is not 1 or 2. The debug
		// check comes only after the time has already been sent.
		if(!ready){
			return false;
		}

		if(this.timeoutTask != null)
			this.timeoutTask.cancel();

		// only the hold task ends here; the timer stays for a later connect, and stop cancels it
		this.timer.purge();
		// mode is stored before any reply is checked, so it holds even when this method later
		// returns false.
		this.mode = bgMode;
		byte[] send = new byte[8];
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getDefault());
		Date curDate =new Date(System.currentTimeMillis());//获取当前时间  
		String str = formatter.format(curDate);
		// The year goes out as its offset from 2000, and the other fields as their plain values,
		// each narrowed by byteValue.
		Integer year = Integer.parseInt(str.split(" ")[0].split("-")[0]) - 2000;
		Integer month = Integer.parseInt(str.split(" ")[0].split("-")[1]);
		Integer day = Integer.parseInt(str.split(" ")[0].split("-")[2]);
		Integer hour = Integer.parseInt(str.split(" ")[1].split(":")[0]);
		Integer minute = Integer.parseInt(str.split(" ")[1].split(":")[1]);
		Integer second = Integer.parseInt(str.split(" ")[1].split(":")[2]);
		
		send[0] = (byte)0xA2;
		send[1] = 0x21;
		send[2] = year.byteValue();
		send[3] = month.byteValue();
		send[4] = day.byteValue();
		send[5] = hour.byteValue();
		send[6] = minute.byteValue();
		send[7] = second.byteValue();
		commandChannel.transmit(send);
		// The pause lets the reply reach readBuffer before it is inspected.
		SystemClock.sleep(200);
		byte[] temp_response = commandChannel.connection.readBuffer;
		boolean temp = (temp_response.length != 0 && temp_response != null) ? true : false;
		if(temp){
			
		}else{
			return false;
		}	
		
		temp = (debug == 1) | (debug == 2) ? true : false;
		if (!temp) {
			return false;
		}
		send = new byte[5];
		send[0] = (byte)0xA2;
		send[1] = 0x23;
		send[2] = Integer.valueOf(debug).byteValue();
		send[3] = 0x00;
		send[4] = 0x00;
		commandChannel.transmit(send);
		SystemClock.sleep(200);
		temp_response = commandChannel.connection.readBuffer;
		temp = (temp_response.length != 0 && temp_response != null) ? true : false;
		
		if(temp){
			
			return true;
			
		}
		return false;
			
	}

	/*
	 * 获取瓶子的id
	 */
	public int readBottleId(){
		// Sends command 0x2E, waits 200 ms, and reads a 6-byte payload whose bytes 2..5 form a
		// big-endian int. It returns 0 when not ready, when nothing was read, or when the payload
		// has any other length.
		if(!ready){
			return 0;
		}
		bottleNumber = 0;
		byte[] sendData = null;
		byte[] send = new byte[6];
		send[0] = (byte)0xA2;
		send[1] = 0x2E;
		send[2] = 0x00;
		send[3] = 0x00;
		send[4] = 0x00;
		send[5] = 0x00;
		commandChannel.transmit(send);
		
		SystemClock.sleep(200);
		byte[] temp_response = commandChannel.connection.readBuffer;
		boolean temp = (temp_response.length != 0 && temp_response != null) ? true : false;
		if(temp){
    		sendData = commandChannel.extractPayload(temp_response);
    	}
		else{
			return 0;
		}
		
		if(sendData != null && sendData.length == 6){
			// Each chain of << 8 adds up to one larger shift, e.g. payload bytes 00 00 01 02 give
			// 258.
			bottleNumber = ((sendData[2] & 0xff) << 8<< 8<< 8) + ((sendData[3] & 0xff) <<8<<8) + ((sendData[4] & 0xff)<<8) + (sendData[5] & 0xff);
		}
		return bottleNumber;
	}
	
	/*
	 * 获取离线血糖数据
	 */
	public String readOfflineData(){
		// Sends command 0x40, waits 300 ms, and turns the payload into a JSON series of
		// alternating time and value strings. It returns an empty string when not ready, or when
		// the payload is missing or shorter than 3 bytes.
		if(!ready){
			return "";
		}
		String offlineData_jsonArray = "";
		byte[] sendData = null;
		byte[] responseData = null;
		byte[] temp_response = null;
		byte[] offline_data = null;
		byte[] send = new byte[5];
		send[0] = (byte)0xA2;
		send[1] = 0x40;
		send[2] = 0x00;
		send[3] = 0x00;
		send[4] = 0x00;
		commandChannel.transmit(send);
		SystemClock.sleep(300);		
		temp_response = commandChannel.connection.readBuffer;
		boolean temp = (temp_response.length != 0 && temp_response != null) ? true: false;
		if (temp) {
			sendData = commandChannel.extractPayload(temp_response);
			responseData = commandChannel.extractPayload(temp_response);
		}
		sendData = responseData;
		if (sendData == null || sendData.length < 3) {
			return offlineData_jsonArray;
		}
		// Byte 2 is the record count; records start at byte 3 and take 8 bytes each.
		int dataLength = sendData[2] & 0xff;
		offline_data = new byte[sendData.length-3];
		for (int i = 3; i < sendData.length; i++) {
			offline_data[i - 3] = sendData[i];
		}
		// Caps the count at what the data holds. The + 1 lets a last record that lacks its eighth
		// byte still count: 23 bytes give 3 records, and the last one reads bytes 16..22.
		int availableRecords = (offline_data.length + 1) / 8;
		if (dataLength > availableRecords) {
			dataLength = availableRecords;
		}
		int k = 0;
		String time;
		// Twice the count, because each record yields a time string followed by a value string.
		String[] data_array = new String[dataLength << 1];

		for (int i = 0; i < dataLength; i++) {
			String year = String.valueOf((offline_data[k + 0] & 0xff) + 2000);
			String month;
			String day;
			String hour;
			String minute;
			String second;

			if( (offline_data[k + 1] & 0xff)< 10)
				month = "0" + String.valueOf(offline_data[k + 1] & 0xff);
			else
				month=String.valueOf(offline_data[k + 1] & 0xff);
			
			if( (offline_data[k + 2] & 0xff)< 10)
				day = "0" + String.valueOf(offline_data[k + 2] & 0xff);
			else
				day=String.valueOf(offline_data[k + 2] & 0xff);
			
			if( (offline_data[k + 3] & 0xff)< 10)
				hour = "0" + String.valueOf(offline_data[k + 3] & 0xff);
			else
				hour=String.valueOf(offline_data[k + 3] & 0xff);
			
			if( (offline_data[k + 4] & 0xff)< 10)
				minute = "0" + String.valueOf(offline_data[k + 4] & 0xff);
			else
				minute=String.valueOf(offline_data[k + 4] & 0xff);

			// The seconds field is the record's index rather than a stored value, so records from
			// the same minute still get distinct times 00, 01 and so on.
			if( (i)< 10)
				second = "0" + String.valueOf(i);
			else
				second=String.valueOf(i);
			
			time = year + "-" + month + "-" + day + " " + hour + ":"
					+ minute + ":" + second;
			// The value is big-endian from record bytes 5 and 6; byte 7 of each record is not
			// read.
			int bg_data = ((offline_data[k + 5] & 0xff) << 8)
					+ (offline_data[k + 6] & 0xff);
			
			data_array[2*i] = time;
			data_array[2*i+1] = String.valueOf(bg_data);
			
			k = k + 8;
			
		}
		offlineData_jsonArray = AccountManager.buildJsonSeries("bgdata",data_array);
		return offlineData_jsonArray;
	}
	
	/*
	 * 删除离线血糖数据
	 */
	public boolean deleteOfflineData(){
		// Sends command 0x43 and returns true for any non-empty read buffer; unlike setParams, it
		// reads the buffer right after transmit with no wait.
		if(!ready){
			return false;
		}
		
		byte[] temp_response = null;
		byte[] send = new byte[5];
		
		send[0] = (byte)0xA2;
		send[1] = 0x43;
		send[2] = 0x00;
		send[3] = 0x00;
		send[4] = 0x00;
		commandChannel.transmit(send);
		temp_response = commandChannel.connection.readBuffer;
		boolean temp = (temp_response.length != 0 && temp_response != null) ? true
				: false;
		if(temp){	
			return true;
		}
		else{
		    return false;
		}
	}
	
	/*
	 * 删除瓶子ID
	 */
	public boolean deleteBottleId(){
		
		// Sends command 0x2F without checking ready; any non-empty read buffer counts as success.
		byte[] temp_response = null;
		byte[] send = new byte[6];

		send[0] = (byte)0xA2;
		send[1] = 0x2F;
		send[2] = 0x00;
		send[3] = 0x00;
		send[4] = 0x00;
		send[4] = 0x00;
		commandChannel.transmit(send);
		temp_response = commandChannel.connection.readBuffer;
		boolean temp = (temp_response.length != 0 && temp_response != null) ? true : false;
		
		if(temp){
			return true;
		}else{
			return false;
		}
	}
	
	/*
	 * 获取二维码信息
	 */
	public String getCode(){
		// Sends command 0x46. For a 126-byte payload it builds a JSON series of the expiry (bytes
		// 121..123 as year offset from 2000, zero-padded month and day, time fixed at 00:00:00)
		// and the strip amount from byte 119. Otherwise it returns an empty string.
		if(!ready){
			return "";
		}
		String rt = "";
		byte[] sendData = null;	
		byte[] temp_response = null;
		byte[] send = new byte[5];
		
		send[0] = (byte)0xA2;
		send[1] = 0x46;
		send[2] = 0x00;
		send[3] = 0x00;
		send[4] = 0x00;
		commandChannel.transmit(send);
		temp_response = commandChannel.connection.readBuffer;
		boolean temp = (temp_response.length != 0 && temp_response != null) ? true : false;
		if (temp) {
			sendData = commandChannel.extractPayload(temp_response);
			codeData = commandChannel.extractPayload(temp_response);
		}
		
		//取有效的二维码数据
		if(codeData != null && codeData.length == 126){
			
			int over_year = codeData[121]&0xff;
			int over_month = codeData[122]&0xff;
			int over_day = codeData[123]&0xff;
			String month = null;
			if(over_month < 10)
			{	
				month = "0"+String.valueOf(over_month);
			}else{
				month=String.valueOf(over_month);
			}
			String fin_overtime = String.valueOf(over_year + 2000)+"-"+month+"-"
								+(over_day < 10 ? "0"+over_day : String.valueOf(over_day)) + " 00:00:00";
			// Byte 119 is read signed here, unlike the date bytes above it.
			String striAmount = String.valueOf(codeData[119]); 
			//获取二维码信息，放入集合中
			String[] value = new String[2];
			value[0] = fin_overtime;
			value[1] = striAmount;

			rt = AccountManager.buildJsonSeries("codeInfo", value);
		}

        return rt;
	}
	
	/*
	 * 二维码解析
	 */
	public String getBottleInfoByErWeiMa(String code){
		// Returns JSON only for a 30-byte decode result, and also stores the id in this.bottleId,
		// which sendCode relies on.
		String rt = "";
		byte[] qrData = null;

		qrData = QrDecoder.decode(code);
		
		if(qrData != null && qrData.length == 30)
		{
			// The id takes its high bytes from 26 and 27 and its low bytes from 24 and 25, so the
			// packed expiry bits below are also part of the id.
			int bottleId =((qrData[26] & 0xff) << 8<< 8<< 8) + ((qrData[27] & 0xff) <<8<<8)
					+ ((qrData[24] & 0xff)<<8) + (qrData[25] & 0xff);
			
			// Bytes 24..25 pack year (7 bits), month (4) and day (5). For example, 0x20 0x6A gives
			// year 16, month (0<<3)+3 = 3 and day 10.
			int overYear = (qrData[24] & 0xfe) >>1;
			int overMonth =((qrData[24] & 0x01)<<3) + ((qrData[25] & 0xe0)>>5);
			int overDay = (qrData[25] & 0x1f);
			int stripAmount;
			// That exact field combination forces 10 strips; any other uses byte 22, capped at 25.
			if( 15 == overYear && 1 == overMonth && 15 == overDay){
				stripAmount = 10;
			}else{
				stripAmount = qrData[22] & 0xff;
				if(stripAmount>25) stripAmount = 25;
			}
			
			String over_date =null;
			String overDateStr = "20"+overYear+"-";
			over_date = (overMonth >= 10 ? ""+ overMonth : "0"+overMonth) + "-" + (overDay >= 10 ? ""+ overDay : "0"+overDay);

			this.bottleId = bottleId;
			String valueMsg[] = new String[3];
			valueMsg[0] = String.valueOf(bottleId);
			valueMsg[1] = overDateStr + over_date;
			valueMsg[2] = String.valueOf(stripAmount);
			rt = AccountManager.buildJsonObject("bottleInfo", valueMsg,new String[]{"bottleId","overDate","stripNum"});
		}
		return rt;
	}
	
	public byte[] generateCode(String code){
		
        // Keeps the built frame in qrCode; complieQR does the same.
        qrCode = commandChannel.buildFrame(code);
        return qrCode;
	}
  
	/*
	 * 发送二维码
	 */
	public void sendCode(String code,String overDate,int stripNum){
		// Decodes the code again and sends its bottle id big-endian with command 0x2D. It then
		// edits, in place, the array that buildFrame returned: the strip count goes to byte 117,
		// the expiry from overDate (year-month-day) to bytes 119..121, and a checksum to bytes
		// 122..123, before sendFrame is called. overDate must split on "-" into three integers, or
		// parseInt throws.
		if(!ready){
			return;
		}
		//返回二维码有效数据
		// An invalid code sends nothing, not the id of an earlier valid one.
		String bottleInfo = getBottleInfoByErWeiMa(code);
		if(!bottleInfo.equals("") && this.bottleId != 0){
			//发送二维码中的ID
			int val = this.bottleId;			
			byte[] temp = new byte[4];
			// For example, id 258 gives bytes 00 00 01 02.
			temp[0] = (byte) (val >> 24);
			temp[1] = (byte) ((val >>16) & 0xFF);
			temp[2] = (byte) ((val >> 8) & 0xFF);
			temp[3] = (byte) (val & 0xFF);
			
			byte[] temp_response = null;
			byte[] send = new byte[6];
			
			send[0] = (byte)0xA2;
			send[1] = 0x2D;
			send[2] = temp[0];
			send[3] = temp[1];
			send[4] = temp[2];
			send[5] = temp[3];
			
			commandChannel.transmit(send);
			
			temp_response = commandChannel.connection.readBuffer;
			boolean ture = (temp_response.length != 0 && temp_response != null) ? true : false;
			if (ture) {
			}
			
			//取二维码数据
			byte[] code_data = null;
			if(!code.equals(""))
			{
				code_data = generateCode(code);
				code_data[117] = (byte) stripNum; //有效试纸数量
				Integer year = Integer.parseInt(overDate.split("-")[0]) - 2000;
				Integer month = Integer.parseInt(overDate.split("-")[1]);
				Integer day = Integer.parseInt(overDate.split("-")[2]);

				code_data[119] = year.byteValue();
				code_data[120] = month.byteValue();
				code_data[121] = day.byteValue();
				Checksum crc;

				// The checksum covers the first 122 bytes, each converted to 0..255; its high byte
				// lands at 122 and its low byte at 123.
				crc = new Checksum(hexByteToInt(code_data, 122));  //asssume size of code_data is right,because max stripAmount = 25
				int checkSum = crc.compute();
				code_data[122] = (byte) ((checkSum >> 8) & 0xFF);
				code_data[123] = (byte) (checkSum & 0xFF);
				commandChannel.sendFrame();
			}

		}
		
	}

    /**
     * Copies the first size bytes as unsigned ints, e.g. (byte)0xF0, which is -16, becomes 240;
     * code must hold at least size bytes.
     */
    public static int[] hexByteToInt(byte[] code,int size){
        int[] intCode = new int[size];
        for(int i=0;i<intCode.length;i++){
            intCode[i] = code[i];
            if(intCode[i]<0){
                intCode[i] = 256+intCode[i];
            }
        }
        return intCode;
    }
    
    /**
     * Parses hex two characters per byte and assembles the id from bytes 26, 27, 24 and 25 as
     * getBottleInfoByErWeiMa does, so the string needs at least 56 characters.
     */
    public int generateBottleID(String hexString) {
        byte[] bytes = new byte[hexString.length() / 2];
        int i;
        
        char[] hexChars = hexString.toCharArray();

        for (i = 0; i < bytes.length; i++) {
            int pos = i * 2;
            bytes[i] = (byte)(hexDigitValue(hexChars[pos]) << 4 | hexDigitValue(hexChars[pos + 1]));
        }
        int id = ((bytes[26] & 0xff) << 8<< 8<< 8) + ((bytes[27] & 0xff) <<8<<8)
        + ((bytes[24] & 0xff)<<8) + (bytes[25] & 0xff);
		return id;
    	
    }
    
    private static byte hexDigitValue(char digit) {
        // Only 0-9 and uppercase A-F map to 0..15; any other character gives -1, which sets every
        // bit of the combined byte.
        return (byte)"0123456789ABCDEF".indexOf(digit);
    }

    /**
     * Writes straight to the connection, not through transmit. Byte 3 is the received counter plus
     * one, and byte 5 is the low byte of the sum of bytes 2..4: counter 0x10 gives 0xA0+0x11+0xA2
     * = 0x153, stored as 0x53. sentCount then grows by 2.
     */
    public void sendACK(byte msgCount){
    	byte[] ACK = new byte[6];
    	ACK[0] = (byte)0xB0;
    	ACK[1] = (byte)0x03;
    	ACK[2] = (byte)0xA0;
    	ACK[3] = (byte)(msgCount+1);
    	ACK[4] = (byte)0xA2;
    	ACK[5] = (byte)(ACK[2]+ACK[3]+ACK[4]); 
        commandChannel.connection.write(ACK);
        
        commandChannel.sentCount += 2;
    }
	/**
	 * Two uppercase hex digits per byte, e.g. 0x0A becomes "0A".
	 */
	private static String toHexString(byte[] data) {
		String output = "";
		String tmp;
        for (int i=0; i<data.length; i++) {
            tmp = Integer.toHexString((int)data[i] & 0xFF);
            if (tmp.length() == 1) {
                tmp = '0' + tmp;
            }

            output += tmp.toUpperCase();
        }
        return output;
	}
	public byte[] complieQR(String code){
        qrCode = commandChannel.buildFrame(code);
        return qrCode;
	}

	/**
	 * Closes and drops the reader, then cancels the Timer for good, which also ends any HoldTask
	 * still scheduled.
	 */
	public synchronized void stop() {
		if (connectedThread != null) {
			connectedThread.close();
			connectedThread = null;
		}
		timer.cancel();
	}

	/**
	 * Acknowledges using byte 3 as the counter. When byte 8 is 0x02 and mode is 1 or 2, it sends
	 * command 0x31 with the mode in byte 4.
	 */
	@Override
	public void msg3A(byte[] receifeData) {
		sendACK(receifeData[3]);
		
		//进入数据传输
		if((receifeData[8]& 0xFF) == 0x02 && (mode == 1 || mode == 2))
		{
	        	byte[] send = new byte[5];
	        	send[0] = (byte)0xA2;
	        	send[1] = 0x31;
	        	send[2] = 0x00;
	        	send[3] = 0x00;
	    		if(mode == 1){
		        	send[4] = 0x01;
	    		}else if(mode == 2){
		        	send[4] = 0x02;
	    		}else{
	    			return;
	    		}
	        	
	    		commandChannel.transmit(send);
	        	byte[] temp_response = commandChannel.connection.readBuffer;
	        	boolean temp = (temp_response.length != 0 && temp_response != null) ? true : false;
	        	if (temp) {
	        	}
		}

	}

	@Override
	public void msg39(byte[] receifeData) {
		sendACK(receifeData[3]);
	}

	/**
	 * The stage callbacks follow one pattern: acknowledge, notify only if this stage's flag is
	 * clear, then set it and clear the rest. Two strip-in frames in a row notify once, but
	 * strip-in, strip-out, strip-in notifies three times.
	 */
	@Override
	public void msg33(byte[] receifeData) {

		sendACK(receifeData[3]);

		if(!stripInState){
			bg5subject.notifyObserverStripIn();
			errorState = false;
			stripInState = true;
			bloodState = false;
			resultState = false;
			stripOutState = false;
		}
	}

	@Override
	public void msg34(byte[] receifeData) {

		sendACK(receifeData[3]);

		if(!bloodState){
			bg5subject.notifyObserverGetBlood();
			errorState = false;
			stripInState = false;
			bloodState = true;
			resultState = false;
			stripOutState = false;
		}
		
	}

	@Override
	public void msg36(byte[] receifeData) {

		sendACK(receifeData[3]);
		if(!resultState){
			// The reading is big-endian from bytes 6 and 7; it is stored, with userId as the code,
			// before observers hear of it.
			int bg_data = (((receifeData[6]& 0xFF) << 8) + (receifeData[7]& 0xFF));
			
			// 存入数据库
			createRecord(bg_data,userId);

			bg5subject.notifyObserverResult(bg_data);
			
			errorState = false;
			stripInState = false;
			bloodState = false;
			resultState = true;
			stripOutState = false;
		}
	}

	@Override
	public void msg35(byte[] receifeData) {
		sendACK(receifeData[3]);
		if(!stripOutState){
			bg5subject.notifyObserverStripOut();
			errorState = false;
			stripInState = false;
			bloodState = false;
			resultState = false;
			stripOutState = true;
		}
	}

	@Override
	public void msg2C(byte[] receifeData) {

		sendACK(receifeData[3]);
		
		if(!errorState){
			
			// Passes byte 6 as an unsigned error code.
			bg5subject.notifyObserverErrorMsg(receifeData[6]& 0xFF);
			
			errorState = true;
			stripInState = false;
			bloodState = false;
			resultState = false;
			stripOutState = false;
		}
	}

	/**
	 * Builds a record stamped with the current Unix seconds and a key from the Bluetooth address
	 * without colons, the timestamp and the timezone offset, with zero latitude and longitude and
	 * the last bottleId. It inserts the record into TB_BGResult and then starts a heartbeat
	 * whatever the insert returned.
	 */
	private void createRecord(int bgData,String code) {
		int type = 1;
		int status = 0;

		long timestamp = AccountManager.getUnixTimeSeconds();

		//制定一套时间解析器,解析当前时间 顺序:年月日 时分秒
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date curDate =new Date(System.currentTimeMillis());//获取当前时间
		String str = formatter.format(curDate);
		// The hour, 0..23 in local time, picks the period below.
		int hour = Integer.parseInt(str.split(" ")[1].split(":")[0]);

		BgRecord record = new BgRecord();
		record.setType(type);
		record.setTimestamp(timestamp);

		String deviceAddress = this.connectedThread.socket.getRemoteDevice().getAddress().replace(":","");
		String key = AccountManager.buildKey(deviceAddress, timestamp, AccountManager.getTimezoneOffsetHours());
		record.setKey(key);
		record.setCreateTime(timestamp);
		record.setLatitude(0);
		record.setLongitude(0);
		record.setTimezone(AccountManager.getTimezoneOffsetHours());
		record.setValue(bgData);
		record.setStatus(status);
		//获取当前时间决定数据的时间段
		if (hour >= 4 & hour < 7) {
			record.setPeriod(1);
		} else if (hour >= 7 & hour < 10) {
			record.setPeriod(1);
		} else if (hour >= 10 & hour < 13) {
			record.setPeriod(3);
		} else if (hour >= 13 & hour < 16) {
			record.setPeriod(3);
		} else if (hour >= 16 & hour < 19) {
			record.setPeriod(5);
		} else if (hour >= 19 & hour < 22) {
			record.setPeriod(5);
		} else {
			record.setPeriod(7);
		}
		record.setMode(2);
		record.setFlag(1);
		record.setUnit(1);
		record.setTimestampSeconds(System.currentTimeMillis() / 1000);
		record.setRemark("");
		record.setDeviceName("BG5");
		record.setAddress(deviceAddress);
		record.setCount(1); 
		record.setBottleId(String.valueOf(bottleId));
		record.setCode(code);
		
		BgDatabaseHelper helper = new BgDatabaseHelper(context);
		Boolean isSuccess = helper.insert("TB_BGResult", record);
		
		if(isSuccess)
        {
        }

		AccountManager accountManager = new AccountManager(context,userId);
		accountManager.startHeartbeat();
    }
}
