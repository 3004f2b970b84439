package talbevan.com.audionew;

/**
 * One tbl_audio row: how a model's audio stream is fetched and decoded.
 */
public class AudioInfor {

	public int audio_kind;
	public int audio_codec_id;
	public int audio_bit_per_sample;
	public int audio_nb_channels;
	public int audio_sample_rate;
	public int audio_talk_device;
	public String audio_url;
	public String audio_settings;

	/**
	 * Fields stay 0 or null until a row's values are assigned.
	 */
	public AudioInfor() {
	}
}
