package talbevan.com.audionew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static talbevan.com.TestSupport.idle;
import static talbevan.com.TestSupport.waitFor;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import libs.ipcam.cameraapp.R;
import standin.MoProtocol;
import standin.StandInCamera;
import talbevan.com.Talk.FoscamSD.Adpcm;
import talbevan.com.Talk.FoscamSD.FoscamTCPClient;
import talbevan.com.TestSupport;
import talbevan.com.activity.ActivityModeFull;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ListenTalkTest.PcmAudioTrack.class)
public class ListenTalkTest {

    /** AudioTrack.write(short[]) ends in native_write_short, which ShadowAudioTrack leaves out. */
    @Implements(AudioTrack.class)
    public static class PcmAudioTrack extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int off, int size, int format, boolean blocking) {
            synchronized (PLAYED) {
                for (int i = 0; i < size; i++) {
                    PLAYED.add(data[off + i]);
                }
            }
            return size;
        }
    }

    /** A microphone that another app holds: it opens but does not start recording. */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return 640;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            return AudioRecord.ERROR;
        }
    }

    private static final List<Short> PLAYED = new ArrayList<Short>();

    private StandInCamera camera;
    private ActivityController<ActivityModeFull> controller;

    @Before
    public void setUp() throws Exception {
        synchronized (PLAYED) {
            PLAYED.clear();
        }
        camera = TestSupport.startCamera();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowAudioRecord.clearSource();
        camera.stop();
    }

    @Test
    public void listenPlaysTheCameraToneAndStopEndsTheSession() throws Exception {
        ActivityModeFull activity = openFullView("pass");
        ImageView audio = (ImageView) activity.findViewById(R.id.button_audio);
        audio.performClick();
        idle();
        assertTrue(((AnimationDrawable) audio.getDrawable()).isRunning());

        waitFor(() -> played().length >= 3200);
        short[] pcm = played();
        double error = 0, power = 0;
        for (int i = 320; i < 3200; i++) {
            double tone = MoProtocol.TONE_AMPLITUDE * Math.sin(2 * Math.PI * MoProtocol.TONE_HZ * i / 8000.0);
            error += (pcm[i] - tone) * (pcm[i] - tone);
            power += tone * tone;
        }
        assertTrue("error/power " + error / power, error < power * 0.02);

        audio.performClick();
        waitFor(() -> camera.getMo().getReceived().contains("Audio_End"));
        assertEquals(R.drawable.spkmuted, shadowOf(audio.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void listenWithAWrongPasswordShowsTheFailure() throws Exception {
        ActivityModeFull activity = openFullView("wrong");
        ImageView audio = (ImageView) activity.findViewById(R.id.button_audio);
        audio.performClick();

        waitFor(() -> "Can't connect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.spkmuted, shadowOf(audio.getDrawable()).getCreatedFromResId());
        assertFalse(camera.getMo().getReceived().contains("Audio_Start_Req"));
        AudioClient client = ReflectionHelpers.getStaticField(ActivityModeFull.class, "audioClient");
        waitFor(() -> client.track.getPlayState() == AudioTrack.PLAYSTATE_STOPPED);
    }

    @Test
    public void listenEndsTheSessionWhenTheCameraDropsTheAudio() throws Exception {
        ActivityModeFull activity = openFullView("pass");
        ImageView audio = (ImageView) activity.findViewById(R.id.button_audio);
        audio.performClick();
        waitFor(() -> played().length >= 800);

        camera.getMo().dropData();
        waitFor(() -> "Stop Audio".equals(ShadowToast.getTextOfLatestToast())
                && camera.getMo().getReceived().contains("Audio_End"));
        assertEquals(R.drawable.spkmuted, shadowOf(audio.getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(shadows = {PcmAudioTrack.class, BusyMicrophone.class})
    public void talkWithABusyMicrophoneShowsTheFailure() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityModeFull activity = openFullView("pass");
        ImageView talk = (ImageView) activity.findViewById(R.id.button_talk);
        talk.performClick();

        waitFor(() -> activity.getString(R.string.something_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.talkmuted, shadowOf(talk.getDrawable()).getCreatedFromResId());
        assertFalse(camera.getMo().getReceived().contains("Talk_Start_Req"));
    }

    @Test
    public void talkSendsTheMicrophoneOnceRecordAudioIsGrantedAndStopEndsIt() throws Exception {
        final short[] fed = new short[8000 * 10];
        for (int i = 0; i < fed.length; i++) {
            fed[i] = (short) (6000 * Math.sin(2 * Math.PI * 300 * i / 8000.0));
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int next = 0;

            @Override
            public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
                ByteBuffer out = ByteBuffer.wrap(data, off, size).order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < size / 2; i++) {
                    out.putShort(fed[next++ % fed.length]);
                }
                try {
                    // a microphone gives 8000 samples a second
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        ActivityModeFull activity = openFullView("pass");
        ImageView talk = (ImageView) activity.findViewById(R.id.button_talk);

        talk.performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(R.drawable.talkmuted, shadowOf(talk.getDrawable()).getCreatedFromResId());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        talk.performClick();
        idle();
        assertTrue(((AnimationDrawable) talk.getDrawable()).isRunning());

        waitFor(() -> camera.getMo().getTalkSamples().length >= 3200);
        short[] heard = camera.getMo().getTalkSamples();
        double error = 0, power = 0;
        for (int i = 320; i < 3200; i++) {
            error += (heard[i] - fed[i]) * (double) (heard[i] - fed[i]);
            power += fed[i] * (double) fed[i];
        }
        assertTrue("error/power " + error / power, error < power * 0.02);

        talk.performClick();
        waitFor(() -> camera.getMo().getReceived().contains("Talk_End"));
        assertEquals(R.drawable.talkmuted, shadowOf(talk.getDrawable()).getCreatedFromResId());

        // a second talk whose data connection the camera drops shows the failure and ends the talk
        talk.performClick();
        final int before = heard.length;
        waitFor(() -> camera.getMo().getTalkSamples().length > before + 640);
        camera.getMo().dropData();
        waitFor(() -> activity.getString(R.string.something_wrong).equals(ShadowToast.getTextOfLatestToast())
                && Collections.frequency(camera.getMo().getReceived(), "Talk_End") == 2);
        assertEquals(R.drawable.talkmuted, shadowOf(talk.getDrawable()).getCreatedFromResId());
    }

    /** Both clients keep one ADPCM state across their 320-sample / 160-byte frames. */
    @Test
    public void adpcmFramesContinueOneStream() {
        Adpcm adpcm = new Adpcm();
        short[] pcm = new short[320 * 5];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (7000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        }
        Adpcm.AdpcmState whole = adpcm.new AdpcmState();
        adpcm.initState(whole);
        byte[] once = new byte[pcm.length / 2];
        adpcm.code(whole, pcm, 0, pcm.length, once, 0);

        Adpcm.AdpcmState coder = adpcm.new AdpcmState();
        Adpcm.AdpcmState decoder = adpcm.new AdpcmState();
        adpcm.initState(coder);
        adpcm.initState(decoder);
        byte[] framed = new byte[pcm.length / 2];
        short[] decoded = new short[pcm.length];
        for (int f = 0; f < 5; f++) {
            adpcm.code(coder, pcm, f * 320, 320, framed, f * 160);
            adpcm.decode(decoder, framed, f * 160, 160, decoded, f * 320);
        }
        assertArrayEquals(once, framed);
        double error = 0, power = 0;
        for (int i = 320; i < pcm.length; i++) {
            error += (decoded[i] - pcm[i]) * (double) (decoded[i] - pcm[i]);
            power += pcm[i] * (double) pcm[i];
        }
        assertTrue("error/power " + error / power, error < power * 0.02);
    }

    /** A camera may send other packets (an alarm notice) before the audio start response. */
    @Test
    public void audioStartSkipsOtherPacketsByTheirLength() throws Throwable {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    // the Audio_Start_Req: header and one byte
                    new DataInputStream(s.getInputStream()).readFully(new byte[24]);
                    OutputStream out = s.getOutputStream();
                    out.write(packet(0x19, new byte[] {1, 2, 3, 4, 5}));
                    out.write(packet(0x09, new byte[] {0, 0, 0x34, 0x12, 0, 0}));
                    out.flush();
                    s.getInputStream().read();
                } catch (Exception e) {
                    // the test fails on the client side
                }
            });
            peer.start();
            FoscamTCPClient client = new FoscamTCPClient("http://127.0.0.1", server.getLocalPort());
            assertArrayEquals(new byte[] {0x34, 0x12, 0, 0}, client.Audio_Start_Resp());
            client.close();
            peer.join(10000);
        }
    }

    /**
     * A start that the camera refuses or answers by closing the connection fails, and so does a
     * login with a password longer than its 13-byte slot.
     */
    @Test
    public void startAndLoginFailWhenTheCameraRefusesClosesOrCannotTakeThePassword() throws Throwable {
        for (int op : new int[] {0x09, 0x0C}) {
            assertStartFails(op, packet(op, new byte[] {1, 0, 0, 0, 0, 0}));
            assertStartFails(op, new byte[0]);
        }
        FoscamTCPClient client = new FoscamTCPClient("http://127.0.0.1", camera.getPort());
        assertFalse(client.Login("admin", "fourteen-bytes"));
        client.close();
    }

    /** Answers the audio (op 0x09) or talk (0x0C) start request with answer, then closes. */
    private static void assertStartFails(int op, byte[] answer) throws Throwable {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    // the start request: header and one byte
                    new DataInputStream(s.getInputStream()).readFully(new byte[24]);
                    s.getOutputStream().write(answer);
                } catch (Exception e) {
                    // the test fails on the client side
                }
            });
            peer.start();
            FoscamTCPClient client = new FoscamTCPClient("http://127.0.0.1", server.getLocalPort());
            FutureTask<byte[]> start = new FutureTask<byte[]>(
                    () -> op == 0x09 ? client.Audio_Start_Resp() : client.Talk_Start_Resp());
            Thread starter = new Thread(start);
            starter.setDaemon(true);
            starter.start();
            try {
                fail("start answered " + Arrays.toString(start.get(10, TimeUnit.SECONDS)));
            } catch (ExecutionException expected) {
                // refused or closed
                assertTrue(expected.getCause() instanceof IOException);
            } finally {
                client.close();
            }
            peer.join(10000);
        }
    }

    private static byte[] packet(int op, byte[] text) {
        ByteBuffer b = ByteBuffer.allocate(23 + text.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("MO_O".getBytes()).putShort((short) op).put(new byte[9]).putInt(text.length).putInt(0).put(text);
        return b.array();
    }

    /** Full view of a model 1 (FI8918W) camera at the stand-in. */
    private ActivityModeFull openFullView(String password) {
        int id = TestSupport.insertCamera("Door", "FI8918W", 1, camera.getPort(), password, 0);
        controller = Robolectric.buildActivity(ActivityModeFull.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityModeFull.class).putExtra("id", id)).setup();
        return controller.get();
    }

    private static short[] played() {
        synchronized (PLAYED) {
            short[] pcm = new short[PLAYED.size()];
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = PLAYED.get(i);
            }
            return pcm;
        }
    }
}
