/*
 * Speaks a binary request/response protocol over one TCP connection. Each request is a 23-byte
 * CommandInfor header written by prepare_data, sometimes followed by a body, and send returns the
 * stream the reply is read from. Replies are parsed by read_resp_inputstream into a new
 * CommandInfor, and then each command's own code reads the body fields. On a control connection,
 * Login (Login_Resp then Verify_Resp) comes first, then Audio_Start_Resp or Talk_Start_Resp, which
 * store a 4-byte connection ID in Data_Connection_ID. A second instance sends that ID with
 * LoginReq_MO_V and then streams Talk_Data packets, whose timestamps are counted from the
 * time_start set there.
 */
package talbevan.com.Talk.FoscamSD;

import android.util.Log;

import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.DVRMobilePort.TCPSocketClient;
import talbevan.com.util.BytesUtils;
import talbevan.com.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class FoscamTCPClient {
    /**
     * Audio_Start_Resp and Talk_Start_Resp fill this array and return it by reference, so each
     * such call overwrites the array that earlier callers hold.
     */
    public byte Data_Connection_ID[] = new byte[4];
    public TCPSocketClient tcpSocketClient = new TCPSocketClient();
    /**
     * LoginReq_MO_V sets this, and Talk_Data uses it as the base for the first timestamp of each
     * talk run.
     */
    long time_start = 0;
    /**
     * These are the running timestamp and capture time for Talk_Data; after the first packet both
     * advance by 40 ms per packet.
     */
    long timestamp_long = 0;
    long gathertime_long = 0;

    /**
     * The constructor connects, so a failed connect throws before the object exists.
     */
    public FoscamTCPClient(String hostname, int port) throws IOException, SocketException {
        tcpSocketClient.connect(hostname, port);
    }

    /**
     * Returns true only when both the login result and the verify result read 0. A send failure
     * (-1), a nonzero result, or any IOException, including an over-long credential, gives false.
     */
    public boolean Login(String username, String password) {
        try {
            short login_resp = Login_Resp();
            Log.i("Login_Resp", login_resp + "");
            if (login_resp == 0) {
                short verify_result = Verify_Resp(username, password);
                Log.i("Verify_Resp_result", verify_result + "");
                if (verify_result == 0) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes the header fields in wire order: text_length goes before reserve3 even though
     * CommandInfor declares it after. The stream is returned open so the caller can append a body.
     */
    private ByteArrayOutputStream prepare_data(CommandInfor commandInfor_before)
            throws IOException {
        ByteArrayOutputStream outputStream_moo = new ByteArrayOutputStream();
        outputStream_moo.write(commandInfor_before.header);
        outputStream_moo.write(commandInfor_before.operation);
        outputStream_moo.write(commandInfor_before.reserve1);
        outputStream_moo.write(commandInfor_before.reserve2);
        outputStream_moo.write(commandInfor_before.text_length);
        outputStream_moo.write(commandInfor_before.reserve3);
        return outputStream_moo;
    }

    /**
     * Every request waits on receive, even keep-alive and end packets whose reply is never read. A
     * SocketException is logged and reported as null, which Login_Resp and Verify_Resp turn into
     * -1, the start methods into null and Talk_Data into an IOException.
     */
    private InputStream send(byte[] data) {
        try {
            tcpSocketClient.send(data, data.length);
            return tcpSocketClient.receive();
        } catch (SocketException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the six header fields in wire order, 23 bytes in all, and leaves any body bytes in the
     * stream for the caller.
     */
    private CommandInfor read_resp_inputstream(InputStream inputStream) throws IOException {
        CommandInfor commandInfor_before = new CommandInfor();
        try {
            // Each read is one InputStream.read with no loop, so a short read leaves a field
            // partly filled without any error; a closed connection or a failed read throws.
            if (inputStream.read(commandInfor_before.header, 0,
                    commandInfor_before.header.length) < 0) {
                throw new EOFException("Connection closed");
            }
            inputStream.read(commandInfor_before.operation, 0,
                    commandInfor_before.operation.length);
            inputStream
                    .read(commandInfor_before.reserve1, 0, commandInfor_before.reserve1.length);
            inputStream
                    .read(commandInfor_before.reserve2, 0, commandInfor_before.reserve2.length);
            inputStream.read(commandInfor_before.text_length, 0,
                    commandInfor_before.text_length.length);
            inputStream
                    .read(commandInfor_before.reserve3, 0, commandInfor_before.reserve3.length);

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return commandInfor_before;
    }

    /**
     * Sends the header only, with text_length 0.
     */
    public InputStream Login_Req() throws IOException {
        CommandInfor commandInfor_moo = new CommandInfor(
                CommandInfor.MO_O_Login_Req_Operation_Code, CommandInfor.MO_O, 0);
        ByteArrayOutputStream outputStream_moo = prepare_data(commandInfor_moo);
        return send(outputStream_moo.toByteArray());

    }

    /**
     * After the header, the body is read as a 2-byte result, a 13-byte camera ID, two 4-byte
     * reserved fields and a 4-byte firmware field, 27 bytes in all. Only the result is returned.
     */
    public short Login_Resp() throws IOException {
        InputStream inputStream = Login_Req();
    	if(inputStream == null){
    		return -1;
    	}
        CommandInfor commandInfor_before = read_resp_inputstream(inputStream);
        commandInfor_before.result_in_textfield = new byte[2];
        commandInfor_before.idcamera_in_textfield = new byte[13];
        commandInfor_before.reserve1_in_textfield = new byte[4];
        commandInfor_before.reserve2_in_textfield = new byte[4];
        commandInfor_before.system_firmware_in_textfield = new byte[4];
        inputStream.read(commandInfor_before.result_in_textfield, 0,
                commandInfor_before.result_in_textfield.length);
        inputStream.read(commandInfor_before.idcamera_in_textfield, 0,
                commandInfor_before.idcamera_in_textfield.length);
        inputStream.read(commandInfor_before.reserve1_in_textfield, 0,
                commandInfor_before.reserve1_in_textfield.length);
        inputStream.read(commandInfor_before.reserve2_in_textfield, 0,
                commandInfor_before.reserve2_in_textfield.length);
        inputStream
                .read(commandInfor_before.system_firmware_in_textfield, 0,
                        commandInfor_before.system_firmware_in_textfield.length);
        return BytesUtils.bytesToShort(commandInfor_before.result_in_textfield);

    }

    public InputStream Verify_Req(String username, String password) throws IOException {
        CommandInfor commandInfor_moo = new CommandInfor(
                CommandInfor.MO_O_Verify_Req_Operation_Code, CommandInfor.MO_O, 26);
        ByteArrayOutputStream outputStream_moo = prepare_data(commandInfor_moo);
        // Fixed 26-byte body: username at offset 0 and password at offset 13, zero-padded.
        // Credentials longer than 13 bytes do not fit their slot and fail as an IOException.
        byte[] body = new byte[26];
        // getBytes uses the platform default charset, so the 13-byte limit below counts encoded
        // bytes, not characters.
        byte[] username_body = username.getBytes();
        byte[] password_body = password.getBytes();
        if (username_body.length > 13 || password_body.length > 13) {
            throw new IOException("User or password longer than 13 bytes");
        }
        System.arraycopy(username_body, 0, body, 0, username_body.length);
        System.arraycopy(password_body, 0, body, 13, password_body.length);

        outputStream_moo.write(body);

        return send(outputStream_moo.toByteArray());
    }

    /**
     * Reads a 3-byte body, a 2-byte result and then one reserved byte, and returns the result. -1
     * means the request could not be sent.
     */
    public short Verify_Resp(String username, String password) throws IOException {
        InputStream inputStream = Verify_Req(username, password);
    	if(inputStream==null){
    		return -1;
    	}
        CommandInfor commandInfor_before = read_resp_inputstream(inputStream);
        commandInfor_before.result_in_textfield = new byte[2];
        commandInfor_before.reserve1_in_textfield = new byte[1];
        inputStream.read(commandInfor_before.result_in_textfield, 0,
                commandInfor_before.result_in_textfield.length);
        inputStream.read(commandInfor_before.reserve1_in_textfield, 0,
                commandInfor_before.reserve1_in_textfield.length);
        return BytesUtils.bytesToShort(commandInfor_before.result_in_textfield);
    }

    /**
     * The keep-alive has no body, and its reply stream is returned unread.
     */
    public InputStream Keep_Alive() throws IOException {
        CommandInfor commandInfor_moo = new CommandInfor(
                CommandInfor.MO_O_Keep_Alive_Operation_Code, CommandInfor.MO_O, 0);
        ByteArrayOutputStream outputStream_moo = prepare_data(commandInfor_moo);

        return send(outputStream_moo.toByteArray());

    }

    public InputStream Audio_Start_Req() throws IOException {
        CommandInfor commandInfor_moo = new CommandInfor(
                CommandInfor.MO_O_Audio_Start_Req_Operation_Code, CommandInfor.MO_O, 1);
        ByteArrayOutputStream outputStream_moo = prepare_data(commandInfor_moo);
        // The one-byte body holds the value 2, matching the text_length of 1.
        outputStream_moo.write(2);

        return send(outputStream_moo.toByteArray());
    }

    /**
     * Skips any other packets by their text_length until the audio start response arrives, then
     * reads the result, which must be 0, and the 4-byte data connection ID.
     */
    public byte[] Audio_Start_Resp() throws IOException {
        InputStream inputStream = Audio_Start_Req();
        if (inputStream == null) {
            return null;
        }
        CommandInfor commandInfor_before = null;
        // The loop ends only on the start response or when read_resp_inputstream throws, for
        // example on a closed connection. Example: an unrelated packet with text_length 10 has its
        // 10 body bytes skipped, and then the next header is read.
        while (true) {
            commandInfor_before = read_resp_inputstream(inputStream);
            print_CMI(commandInfor_before);

            if (BytesUtils.bytesToShort(commandInfor_before.operation) ==
                    CommandInfor.MO_O_Audio_Start_Resp_Operation_Code) {
                break;
            } else {
                int n_byte = BytesUtils.byteArrayToLittleInt(commandInfor_before.text_length);
                Utils.Log("n_byte", n_byte + "");
                if (n_byte != 0) {
                    inputStream.skip(n_byte);
                }
            }
        }


        commandInfor_before.result_in_textfield = new byte[2];
        inputStream.read(commandInfor_before.result_in_textfield, 0,
                commandInfor_before.result_in_textfield.length);
        if (BytesUtils.bytesToShort(commandInfor_before.result_in_textfield) != 0) {
            throw new IOException("Audio start refused");
        }
        inputStream.read(Data_Connection_ID, 0,
                Data_Connection_ID.length);
        return Data_Connection_ID;
    }

    public InputStream Audio_End() throws IOException {
        CommandInfor commandInfor_moo = new CommandInfor(
                CommandInfor.MO_O_Audio_End_Operation_Code, CommandInfor.MO_O, 0);
        ByteArrayOutputStream outputStream_moo = prepare_data(commandInfor_moo);
        return send(outputStream_moo.toByteArray());

    }

    public InputStream Talk_Start_Req() throws IOException {
        CommandInfor commandInfor_moo = new CommandInfor(
                CommandInfor.MO_O_Talk_Start_Req_Operation_Code, CommandInfor.MO_O, 1);
        ByteArrayOutputStream outputStream_moo = prepare_data(commandInfor_moo);
        // The one-byte body is BUFFER_TIME, matching the text_length of 1.
        outputStream_moo.write(CommandInfor.BUFFER_TIME);
        return send(outputStream_moo.toByteArray());
    }

    // skips unrelated packets until the talk start response arrives
    public  byte[] Talk_Start_Resp() throws IOException {
        InputStream inputStream = Talk_Start_Req();
        if (inputStream == null) {
            return null;
        }
        CommandInfor commandInfor_before = null;
        // This is the same skip loop as in Audio_Start_Resp, keyed on the talk start opcode.
        while (true) {
            commandInfor_before = read_resp_inputstream(inputStream);
            print_CMI(commandInfor_before);

            if (BytesUtils.bytesToShort(commandInfor_before.operation) == CommandInfor.MO_O_Talk_Start_Resp_Operation_Code) {
                break;
            } else {
                int n_byte = BytesUtils.byteArrayToLittleInt(commandInfor_before.text_length);
                Utils.Log("n_byte", n_byte + "");
                if (n_byte != 0) {
                    inputStream.skip(n_byte);
                }
            }
        }


        commandInfor_before.result_in_textfield = new byte[2];
        inputStream.read(commandInfor_before.result_in_textfield, 0,
                commandInfor_before.result_in_textfield.length);
        if (BytesUtils.bytesToShort(commandInfor_before.result_in_textfield) != 0) {
            throw new IOException("Talk start refused");
        }
        inputStream.read(Data_Connection_ID, 0,
                Data_Connection_ID.length);
        return Data_Connection_ID;
    }

    /**
     * Sends the header only, with text_length 0; the reply is not read here.
     */
    public InputStream Talk_End() throws IOException {
        CommandInfor commandInfor_moo = new CommandInfor(
                CommandInfor.MO_O_Talk_End_Operation_Code, CommandInfor.MO_O, 0);
        ByteArrayOutputStream outputStream_moo = prepare_data(commandInfor_moo);
        return send(outputStream_moo.toByteArray());
    }

    /**
     * Builds one 200-byte MO_V packet: a 23-byte header, 17 bytes of timestamp, sequence number,
     * capture time in seconds, frame type 0 and audio length, then audio_data. audio_data is
     * written whole, so it must hold exactly TALK_DATA_LENGTH bytes to match the declared
     * text_length of 177.
     */
    public void Talk_Data(int sequence_number, byte[] audio_data) throws IOException {
        CommandInfor commandInfor_moo = new CommandInfor(
                CommandInfor.MO_V_Talk_Data_Operation_Code, CommandInfor.MO_V,
                CommandInfor.TALK_DATA_LENGTH + 17);
        ByteArrayOutputStream outputStream_moo = prepare_data(commandInfor_moo);
        byte[] data_before = outputStream_moo.toByteArray();
        // Sequence number 0 restarts the clock, so the next step takes the current time.
        if (sequence_number == 0)
            timestamp_long = 0;
        // Example: with time_start 1000 and a first packet at 3500 ms, the timestamp is 2500.
        // Later packets carry 2540, 2580 and so on, whatever the real time between calls.
        if (timestamp_long == 0) {
            gathertime_long = System.currentTimeMillis();
            timestamp_long = gathertime_long - time_start;
        } else {
            timestamp_long = timestamp_long + 40;
            gathertime_long = gathertime_long + 40;
        }
        byte[] timestamp_bytes = BytesUtils.intToByteArrayLittle((int) (timestamp_long));
        outputStream_moo.write(timestamp_bytes);
        byte[] sequence_number_bytes = BytesUtils.intToByteArrayLittle(sequence_number);
        outputStream_moo.write(sequence_number_bytes);
        // The capture time is sent as whole seconds, cast to int.
        byte[] gathertime = BytesUtils.intToByteArrayLittle((int) (gathertime_long / 1000));
        outputStream_moo.write(gathertime);
        byte frame_type = 0;
        outputStream_moo.write(frame_type);
        byte[] audio_data_length_bytes = BytesUtils
                .intToByteArrayLittle(CommandInfor.TALK_DATA_LENGTH);
        outputStream_moo.write(audio_data_length_bytes);
        outputStream_moo.write(audio_data);

        byte[] data_after = outputStream_moo.toByteArray();
        // In the prepare_data layout, offsets 15 and 19 are the first bytes of text_length and
        // reserve3. 0xB1 is 177, the same number as this packet's text_length.
        data_after[15] = (byte) 0xB1;
        data_after[19] = (byte) 0xB1;
        if (send(data_after) == null) {
            throw new IOException("Talk data not sent");
        }
        return;
    }

    /**
     * The body is the 4-byte ID from a start response. Setting time_start here gives Talk_Data the
     * base for its first timestamp.
     */
    public InputStream LoginReq_MO_V(byte[] DATA_ID) throws IOException {
        CommandInfor commandInfor_moo = new CommandInfor(
                CommandInfor.MO_V_Login_Req_Operation_Code, CommandInfor.MO_V,
                4);
        ByteArrayOutputStream outputStream_moo = prepare_data(commandInfor_moo);
        outputStream_moo.write(DATA_ID);
        time_start = System.currentTimeMillis();

        return send(outputStream_moo.toByteArray());
    }

    /**
     * Reads one packet header, skips 17 bytes (the size of the block Talk_Data puts before the
     * audio), and then fills up to 160 audio bytes in a single read.
     */
    public byte[] Get_Audio_Data(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return null;
        }
        read_resp_inputstream(inputStream);

        inputStream.skip(17);
        byte[] audio_data = new byte[CommandInfor.TALK_DATA_LENGTH];
        inputStream.read(audio_data);

        return audio_data;
    }

    /**
     * Logs and swallows a SocketException, while close below passes it to the caller.
     */
    public void stop() {
        try {
            tcpSocketClient.close();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public void close() throws SocketException {
        tcpSocketClient.close();
    }

    /**
     * Logs every header that the start-response loops read, including the ones they skip.
     */
    private void print_CMI(CommandInfor commandInfor_before) {
        Utils.Log("header", Arrays.toString(commandInfor_before.header));
        Utils.Log("operation", Arrays.toString(commandInfor_before.operation));
        Utils.Log("reserve1", Arrays.toString(commandInfor_before.reserve1));
        Utils.Log("reserve2", Arrays.toString(commandInfor_before.reserve2));
        Utils.Log("text_length", Arrays.toString(commandInfor_before.text_length));
        Utils.Log("reserve3", Arrays.toString(commandInfor_before.reserve3));
    }

}
