/*
 * Holds one packet header for the MO_O and MO_V connections, plus optional response text fields
 * that are filled only when a reply body is parsed. The no-argument constructor makes empty arrays
 * for FoscamTCPClient.read_resp_inputstream to fill. The other constructor builds an outgoing
 * header, which prepare_data writes in the order header, operation, reserve1, reserve2,
 * text_length, reserve3, 23 bytes in all.
 */
package talbevan.com.Talk.FoscamSD;

import talbevan.com.util.BytesUtils;

public class CommandInfor {

	public static final byte[] MO_O = { 0x4D, 0x4F, 0x5F, 0x4F };
	public static final byte[] MO_V = { 0x4D, 0x4F, 0x5F, 0x56 };
	/**
	 * This is the one opcode outside the 0x00 to 0x19 range used here; Keep_Alive sends it as a
	 * header with no body.
	 */
	public static final short MO_O_Keep_Alive_Operation_Code = (short)0xFF;
	public static final short MO_O_Login_Req_Operation_Code =0x0000;
	public static final short MO_O_Login_Resp_Operation_Code =0x0001;
	public static final short MO_O_Verify_Req_Operation_Code =0x0002;
	public static final short MO_O_Verify_Resp_Operation_Code =0x0003;
	public static final short MO_O_Video_Start_Req_Operation_Code=0x0004;
	public static final short MO_O_Video_Start_Resp_Operation_Code=0x0005;
	public static final short MO_O_Video_End_Operation_Code =0x0006;
	public static final short MO_O_Audio_Start_Req_Operation_Code=0x0008;
	public static final short MO_O_Audio_Start_Resp_Operation_Code=0x0009;
	public static final short MO_O_Audio_End_Operation_Code =0x000A;
	public static final short MO_O_Talk_Start_Req_Operation_Code=0x000B;
	public static final short MO_O_Talk_Start_Resp_Operation_Code=0x000C;
	public static final short MO_O_Talk_End_Operation_Code =0x000D;
	public static final short MO_O_Alarm_Notify_Operation_Code=0x0019;
	/**
	 * MO_V opcodes reuse the numbers of the MO_O ones, so the header array a packet carries, MO_O
	 * or MO_V, decides what its opcode means.
	 */
	public static final short MO_V_Login_Req_Operation_Code =0x0000;
	public static final short MO_V_Video_Data_Operation_Code =0x0001;
	public static final short MO_V_Audio_Data_Operation_Code =0x0002;
	public static final short MO_V_Talk_Data_Operation_Code =0x0003;
	
	public static final byte TALK_AUDIO_FORMAT = 0x00;
	public static final byte BUFFER_TIME = 0x01;
	/**
	 * This is the number of audio bytes per talk packet. Talk_Data sets text_length to this plus
	 * 17 for the timestamp, sequence, capture-time, frame-type and length fields, which gives 177.
	 */
	public static final int TALK_DATA_LENGTH = 160;

	public byte[] header;
	public byte[] operation;
	public byte[] reserve1;
	public byte[] reserve2;
	public byte[] reserve3;
	public byte[] text_length;
	
	// response text fields
	public byte[] result_in_textfield;
	public byte[] idcamera_in_textfield;
	public byte[] reserve1_in_textfield;
	public byte[] reserve2_in_textfield;
	public byte[] system_firmware_in_textfield;
	
	String TAG = "CommandInfor";

	/**
	 * These empty buffers are sized for read_resp_inputstream: 4+2+1+8+4+4 = 23 bytes. The
	 * response text fields stay null until a response parser allocates them.
	 */
	CommandInfor() {
		header =new byte[4];
		operation = new byte[2];
		reserve1 = new byte[1];
		reserve2 = new byte[8];
		reserve3 = new byte[4];
		text_length = new byte[4];
	}
	
	/**
	 * The header array is kept as passed, so every packet shares the static MO_O or MO_V array.
	 * The caller must append exactly text_length body bytes after the header.
	 */
	CommandInfor(short opcode, byte[] header, int text_length) {
		this.header = header;
		operation = BytesUtils.shortToByteArray(opcode);
		reserve1 = new byte[] { 0 };
		reserve2 = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		this.text_length = BytesUtils.intToByteArrayLittle(text_length);
		reserve3 = BytesUtils.intToByteArrayLittle(0);
	}
}
