/*
 * Shows a DVR feed. It connects with TCPSocketClient, sends a login package and parses the reply
 * stream into TLV packets with OwspPackage. Packets of type 100 and 102 go through an H264Decoder
 * into ARGB bitmaps, which are cached under KEY_BITMAP and shown with setImage. play chooses a
 * runnable: in list mode it connects, waits for one frame, closes and repeats on a timer; in the
 * other modes it keeps one connection and decodes until stopped, asking for a reconnect on
 * failure. Both threads share client, decoder and the two direct buffers, and the constructor
 * starts playback at once.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;

import talbevan.com.DVRMobilePort.OwspPackage;
import talbevan.com.DVRMobilePort.OwspPackage.TLV;
import talbevan.com.DVRMobilePort.SocketException;
import talbevan.com.DVRMobilePort.TCPSocketClient;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.nativelibs.H264Decoder;
import talbevan.com.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

import libs.ipcam.cameraapp.R;

public class CameraImageViewDVR extends CameraImageView {

	public CameraImageViewDVR(Context context) {
		super(context);
	}

	public CameraImageViewDVR(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private TCPSocketClient client;
	private ByteBuffer outbuffer = null;
	/**
	 * Holds the start code plus one payload. It starts at 2048 bytes and only ever grows.
	 */
	private ByteBuffer inBuffer = ByteBuffer.allocateDirect(2048);
	private H264Decoder decoder;
	private InputStream inputStream;
	/**
	 * Set once the list thread has shown a frame, ending its read loop. It is cleared at the start
	 * of each pass.
	 */
	private boolean stop_loop_dvr = false;
	/**
	 * A four-byte H.264 Annex B start code, written before every payload handed to the decoder.
	 */
	private static final byte[] prefix = { 0, 0, 0, 1 };

	public CameraImageViewDVR(Context context, CameraInfo camerainfo,
			Handler mHandler, int position, int count_reconnect, int type) {
		super(context, camerainfo, mHandler, position, count_reconnect, type);

		// The client and decoder must exist before play, because the thread that play starts uses
		// both.
		client = new TCPSocketClient();
		decoder = new H264Decoder(H264Decoder.COLOR_FORMAT_ARGB8888);
		play();
	}

	// start view bitmaps
	@Override
	public void play() {

		pause = false;
		running = true;

		// In list mode the thread starts paused, and it only sleeps until pause is cleared.
		if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {
			pause = true;
			thread_view = new Thread(new LocalThread_ListCamera());
		} else {
			thread_view = new Thread(new LocalThread_DVR());
		}
		// As a daemon, the view thread does not keep the process alive.
		thread_view.setDaemon(true);
		thread_view.start();
	}

	@Override
	public void stop() {
		super.stop();
		if (client.isConnected()) {
			try {
				client.close();
			} catch (SocketException ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void stop_may_reconnect() {
		super.stop_may_reconnect();
		if (client.isConnected()) {
			try {
				client.close();
			} catch (SocketException ex) {
				ex.printStackTrace();
			}
		}
		sendMessage_reconnect();
	}

	private void decode_frame(OwspPackage.TLV packet) {

		if (!hasValidPayload(packet)) {
			return;
		}

		// The buffer grows to fit the start code and the payload. Example: tlv_len 3000 exceeds
		// the 2048 capacity, so a 3004-byte buffer replaces it.
		if (inBuffer.capacity() < packet.header.tlv_len + 4) {
			inBuffer = ByteBuffer.allocateDirect(packet.header.tlv_len + 4);
		}
		// Rewinding makes each frame be written from offset 0 over whatever the last frame left.
		inBuffer.rewind();
		inBuffer.put(prefix);
		inBuffer.put(packet.value, 0, packet.header.tlv_len);

		try {
			// Passing tlv_len + 4 limits the decoder to this frame's bytes, even when a larger
			// earlier frame left data further into the buffer.
			decoder._consumeNalUnitsFromDirectBuffer(inBuffer,
					packet.header.tlv_len + 4, 0);
		} catch (SocketException e1) {
			e1.printStackTrace();
			// A consume failure asks for a reconnect, but the readiness check below still runs.
			stop_may_reconnect();
		}

		if (decoder.isFrameReady()) {
			Utils.Log("isFrameReady", "isFrameReady");
			// The output buffer is reused and reallocated only when the decoder's frame size
			// outgrows it.
			if (outbuffer == null
					|| outbuffer.capacity() < decoder.getOutputByteSize()) {
				outbuffer = ByteBuffer.allocateDirect(decoder
						.getOutputByteSize());
			}
			outbuffer.rewind();
			try {
				decoder._decodeFrameToDirectBuffer(outbuffer);
			} catch (SocketException e) {
				stop_may_reconnect();

			}

			// A new bitmap is created for each decoded frame and cached under KEY_BITMAP.
			bitmaptemp = Bitmap.createBitmap(decoder.getWidth(),
					decoder.getHeight(), Bitmap.Config.ARGB_8888);
			bitmaptemp.copyPixelsFromBuffer(outbuffer);

			Utils.memoryCache.putBitmap(KEY_BITMAP, bitmaptemp);

			// Frames are only shown, counted and recorded while running.
			if (Utils.memoryCache.getBitmap(KEY_BITMAP) != null && running) {
				setImage();
				count_frame++;

				// The first frame shown records the start time and size and turns on saving and
				// recording.
				if (first_image) {
					time_start = System.currentTimeMillis();
					width = decoder.getWidth();
					height = decoder.getHeight();
					first_image = false;
					Utils.Log("ImageInDVR", "width height = " + width + height);
					sendMessage_SaveAble(true);
					sendMessage_RecordAble(true);
				}
				if (is_record && running) {
					write_frame();
				}
			}
		}
	}

	/**
	 * Rejects null parts and any tlv_len outside 0 to value.length, so the copy into inBuffer
	 * never reads past value. Example: tlv_len 500 with a 400-byte value is rejected.
	 */
	private boolean hasValidPayload(OwspPackage.TLV packet) {
		return packet != null && packet.header != null && packet.value != null
				&& packet.header.tlv_len >= 0
				&& packet.header.tlv_len <= packet.value.length;
	}

	/**
	 * The same as decode_frame, with two differences. It passes position to the decoder and closes
	 * the client on errors instead of reconnecting. After one frame is shown it sets stop_loop_dvr
	 * so the caller stops reading.
	 */
	private void decode_frame_listCamera(OwspPackage.TLV packet) {

		if (!hasValidPayload(packet)) {
			return;
		}

		if (inBuffer.capacity() < packet.header.tlv_len + 4) {
			inBuffer = ByteBuffer.allocateDirect(packet.header.tlv_len + 4);
		}
		inBuffer.rewind();
		inBuffer.put(prefix);
		inBuffer.put(packet.value, 0, packet.header.tlv_len);

		try {
			decoder._consumeNalUnitsFromDirectBuffer(inBuffer,
					packet.header.tlv_len + 4, position);
		} catch (SocketException e) {
			e.printStackTrace();
			try {
				client.close();
			} catch (SocketException e1) {
				e1.printStackTrace();
			}
		}

		if (decoder.isFrameReady()) {
			// A fresh output buffer is allocated for every ready frame here.
			outbuffer = ByteBuffer.allocateDirect(decoder.getOutputByteSize());
			outbuffer.rewind();
			try {
				decoder._decodeFrameToDirectBuffer(outbuffer);
			} catch (SocketException e) {
				e.printStackTrace();
				try {
					client.close();
					return;
				} catch (SocketException e1) {
					e1.printStackTrace();
				}
			}

			bitmaptemp = Bitmap.createBitmap(decoder.getWidth(),
					decoder.getHeight(), Bitmap.Config.ARGB_8888);
			bitmaptemp.copyPixelsFromBuffer(outbuffer);

			Utils.memoryCache.putBitmap(KEY_BITMAP, bitmaptemp);

			if (Utils.memoryCache.getBitmap(KEY_BITMAP) != null && running) {
				
				setImage();
				stop_loop_dvr = true;
			}
		}
	}

	 /**
	  * Runs one still-frame refresh per pass for a camera shown in a list. Each pass connects,
	  * logs in, reads packets until one frame is shown or an error occurs, closes, and then waits.
	  */
	 class LocalThread_ListCamera implements Runnable {

		private boolean first_load = true;

		@Override
		public void run() {
			while (running) {
				stop_loop_dvr = false;
				
				try {
					// The wait is staggered by list position. Example: position 3 waits 3 × 200 +
					// 1000 = 1600 ms.
					Thread.sleep(position*200 + 1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				if (!pause) {

					if (first_load) {
						// On the first pass, a cached FULL_ bitmap stands in when there is no
						// LIST_ bitmap for this camera ID.
						if (Utils.memoryCache.getBitmap("LIST_"
								+ mCameraInfoView.ID) == null
								&& Utils.memoryCache.getBitmap("FULL_"
										+ mCameraInfoView.ID) != null) {
							setImage(Utils.memoryCache.getBitmap("FULL_"
									+ mCameraInfoView.ID));
						}
						first_load = false;
					}

					try {
						client.connect(mCameraInfoView);

						OwspPackage op = new OwspPackage();
						byte[] loginPkt = op.composeLoginPackage(
								mCameraInfoView.USER, mCameraInfoView.PASS,
								(byte) mCameraInfoView.CHANNEL, "123456",
								"Android");
						client.send(loginPkt);

						inputStream = client.receive();
						// A null stream ends the whole thread while running, not just this pass.
						if (inputStream == null && running)
							break;

					} catch (IOException ioe) {
						ioe.printStackTrace();
						// Show the "not available" image when nothing is cached yet
						if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null) {
							post(new Runnable() {

								@Override
								public void run() {
									setImageResource(R.drawable.camera_not_available);
								}
							});

						}

						// Connection and login failures leave the outer loop while running, so the
						// thread stops instead of retrying.
						if (running)
							break;
					} catch (SocketException e1) {
						// Show the "not available" image when nothing is cached yet
						e1.printStackTrace();
						if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null) {
							post(new Runnable() {

								@Override
								public void run() {
									setImageResource(R.drawable.camera_not_available);
								}
							});

						}
						if (running)
							break;
					} catch (Exception e2) {
						if (running)
							break;
					}

					while (!stop_loop_dvr) {
						OwspPackage op = new OwspPackage();

						try {
							List<TLV> packets = op
									.parseOwspPackage(inputStream);

							// A null packet list returns from run, which ends the thread.
							if (packets == null || packets.size() < 0) {
								return;
							}

							int size = packets.size();
							for (int i = 0; i < size; ++i) {
								// Only types 100 and 102 carry frames to decode. Types 42, 52 and
								// 65 and all others are skipped.
								switch (packets.get(i).header.tlv_type) {
								case 42:
								case 52:
								case 65:
									break;

								case 100:
								case 102:
									decode_frame_listCamera(packets
											.get(i));
									break;
								default:
									break;
								}
							}

						} catch (java.lang.OutOfMemoryError ioe) {
							ioe.printStackTrace();
							break;
						} catch (IOException ioe) {
							ioe.printStackTrace();
							break;
						} catch (SocketException se) {
							se.printStackTrace();
							break;
						}
					}
					// The connection is closed after every pass, so the next pass logs in again.
					try {
						client.close();
					} catch (SocketException ex) {
						ex.printStackTrace();
					}

				}

				try {
					// There is a fixed 3000 ms gap after each pass, on top of the staggered wait
					// at the start of the loop.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Keeps a single connection and decodes frames for as long as running is true.
	 */
	private class LocalThread_DVR implements Runnable {

		@Override
		public void run() {
			first_image = true;

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			try {
				client.connect(mCameraInfoView);

				OwspPackage op = new OwspPackage();
				byte[] loginPkt = op.composeLoginPackage(mCameraInfoView.USER,
						mCameraInfoView.PASS, (byte) mCameraInfoView.CHANNEL,
						"123456", "Android");
				client.send(loginPkt);

				inputStream = client.receive();
				// A null stream asks for a reconnect when running.
				if (inputStream == null && running)
					stop_may_reconnect();

			} catch (IOException | SocketException ioe) {
				ioe.printStackTrace();

				if (running)
					stop_may_reconnect();
				return;
			} catch (Exception e3) {
				if (running)
					stop_may_reconnect();
				return;
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// One parser is reused for every read on this connection.
			OwspPackage op = new OwspPackage();

			while (running) {

				try {
					List<TLV> packets = op.parseOwspPackage(inputStream);
					if (packets == null || packets.size() < 0) {
						break;
					}

					int size = packets.size();
					for (int i = 0; i < size; ++i) {
						switch (packets.get(i).header.tlv_type) {
						case 42:
						case 52:
						case 65:
							break;

						case 100:
						case 102:
							decode_frame(packets.get(i));
							break;
						default:
							break;
						}
					}

				} catch (java.lang.OutOfMemoryError ioe) {
					ioe.printStackTrace();
					stop_may_reconnect();
					break;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					stop_may_reconnect();
					break;
				} catch (SocketException se) {
					se.printStackTrace();
					stop_may_reconnect();
					break;
				}
			}

			// Covers loop exits that did not already ask for a reconnect, such as a null packet
			// list.
			if (running)
				stop_may_reconnect();

		}

	}
}
