-- Model database shipped as assets/data.jet (database/DataBaseHelper copies it on first start or
-- when DATABASE_VERSION rises). Build: sqlite3 target/assets/data.jet < src/main/sql/data.sql
--
-- Command columns hold paths appended to "URL:PORT/"; {username} and {password} are filled in by
-- CameraInfo (mjpeg, jpeg, streaming_url) and CameraControl (control columns). A model without a
-- command keeps '' there, never NULL. CameraControl reads the control columns by index in the
-- order of DataBaseHelper.get_camera_control, which is the order "left" .. stop_pan below.

DROP TABLE IF EXISTS android_metadata;
DROP TABLE IF EXISTS tbl_brand;
DROP TABLE IF EXISTS tbl_model;
DROP TABLE IF EXISTS tbl_audio;
DROP TABLE IF EXISTS tbl_setting;
DROP TABLE IF EXISTS tbl_feed;

BEGIN TRANSACTION;

-- openDataBase opens the copy without NO_LOCALIZED_COLLATORS, so Android looks for this table.
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

-- Exactly two columns: insert_brand runs "INSERT INTO tbl_brand VALUES(id, name)".
CREATE TABLE tbl_brand (
	id INTEGER PRIMARY KEY NOT NULL,
	name TEXT NOT NULL DEFAULT ''
);

-- model_type: 0 HTTP MJPEG/JPEG, 10 DVR, 11 Dropcam, 12 HTTP stream via FFmpeg, 999 ONVIF,
-- any other value RTSP via FFmpeg (URL built as rtsp://user:pass@host:port/<streaming_url>).
-- audio_id selects the player in audionew/AudioFactory (a tbl_audio id), talk_id the client in
-- Talk/TalkFactory; 0 means none. Both are read only for model_type 0.
CREATE TABLE tbl_model (
	id INTEGER PRIMARY KEY NOT NULL,
	brand_id INTEGER NOT NULL DEFAULT 0,
	name TEXT NOT NULL DEFAULT '',
	model_type INTEGER NOT NULL DEFAULT 0,
	mjpeg TEXT DEFAULT '',
	jpeg TEXT DEFAULT '',
	streaming_url TEXT DEFAULT '',
	audio_id INTEGER DEFAULT 0,
	talk_id INTEGER DEFAULT 0,
	"left" TEXT DEFAULT '',
	up TEXT DEFAULT '',
	"right" TEXT DEFAULT '',
	down TEXT DEFAULT '',
	zoomin TEXT DEFAULT '',
	zoomout TEXT DEFAULT '',
	preset_1 TEXT DEFAULT '',
	preset_2 TEXT DEFAULT '',
	preset_3 TEXT DEFAULT '',
	preset_4 TEXT DEFAULT '',
	preset_5 TEXT DEFAULT '',
	preset_6 TEXT DEFAULT '',
	preset_7 TEXT DEFAULT '',
	preset_8 TEXT DEFAULT '',
	focus_auto TEXT DEFAULT '',
	focus_minus TEXT DEFAULT '',
	focus_plus TEXT DEFAULT '',
	bright_plus TEXT DEFAULT '',
	bright_minus TEXT DEFAULT '',
	light_on TEXT DEFAULT '',
	light_off TEXT DEFAULT '',
	scan_horizontal TEXT DEFAULT '',
	scan_vertical TEXT DEFAULT '',
	home TEXT DEFAULT '',
	Custom1 TEXT DEFAULT '',
	Custom2 TEXT DEFAULT '',
	Custom3 TEXT DEFAULT '',
	Custom4 TEXT DEFAULT '',
	Custom5 TEXT DEFAULT '',
	Custom6 TEXT DEFAULT '',
	Custom7 TEXT DEFAULT '',
	Custom8 TEXT DEFAULT '',
	Custom9 TEXT DEFAULT '',
	Custom10 TEXT DEFAULT '',
	Custom1Name TEXT DEFAULT '',
	Custom2Name TEXT DEFAULT '',
	Custom3Name TEXT DEFAULT '',
	Custom4Name TEXT DEFAULT '',
	Custom5Name TEXT DEFAULT '',
	Custom6Name TEXT DEFAULT '',
	Custom7Name TEXT DEFAULT '',
	Custom8Name TEXT DEFAULT '',
	Custom9Name TEXT DEFAULT '',
	Custom10Name TEXT DEFAULT '',
	PrivacyOn TEXT DEFAULT '',
	PrivacyOff TEXT DEFAULT '',
	RebootCam TEXT DEFAULT '',
	AlarmOn TEXT DEFAULT '',
	stop_pan TEXT DEFAULT ''
);

-- One row per audio id (DataBaseHelper.get_audio_infor expects it to exist). audio_codec_id,
-- audio_bit_per_sample (bits per coded sample), audio_nb_channels and audio_sample_rate set up the
-- decoder of the HTTP audio players; audio_url is the path appended to "URL:PORT/".
CREATE TABLE tbl_audio (
	id INTEGER PRIMARY KEY NOT NULL,
	audio_kind INTEGER DEFAULT 0,
	audio_codec_id INTEGER DEFAULT 0,
	audio_codec INTEGER DEFAULT 0,
	audio_bit_per_sample INTEGER DEFAULT 0,
	audio_nb_channels INTEGER DEFAULT 0,
	audio_sample_rate INTEGER DEFAULT 0,
	audio_talk_device INTEGER DEFAULT 0,
	audio_url TEXT DEFAULT '',
	audio_settings TEXT DEFAULT ''
);

CREATE TABLE tbl_setting (
	id INTEGER PRIMARY KEY NOT NULL,
	"key" TEXT NOT NULL DEFAULT '',
	value INTEGER DEFAULT 0
);

-- View slots: id is the 1-based slot, camera_id 0 an empty slot. No slot is used at first, so
-- get_first_group answers group 0.
CREATE TABLE tbl_feed (
	id INTEGER PRIMARY KEY NOT NULL,
	camera_id INTEGER NOT NULL DEFAULT 0
);

INSERT INTO tbl_brand (id, name) VALUES (92, 'Foscam');

-- Foscam audio over the camera's own binary protocol on its HTTP port (AudioFoscamNew for brand
-- 92): IMA ADPCM, 4 bits per coded sample, mono, 8000 Hz; no URL. The codec id is FFmpeg's
-- AV_CODEC_ID_ADPCM_IMA_WAV (0x11001).
INSERT INTO tbl_audio (id, audio_kind, audio_codec_id, audio_codec, audio_bit_per_sample,
		audio_nb_channels, audio_sample_rate, audio_talk_device, audio_url, audio_settings)
	VALUES (3, 0, 69633, 69633, 4, 1, 8000, 0, '', '');

-- 1: MJPEG camera (CameraImageViewMjpeg, FoscamMjpegControl, AudioFoscamNew, TalkClientFoscam).
-- The name must hold neither "FI98" nor a "C" (either case), which would pick the HD classes.
-- decoder_control.cgi commands: 0/2/4/6 up/down/left/right, 1 stop, 25 center, 26/28 vertical/
-- horizontal patrol, 27/29 stop them, 31+2n go to preset n+1, 94/95 IO output high/low (the IR
-- LEDs are on while it is low). FoscamMjpegControl builds brightness, contrast and the set-preset
-- commands itself, so bright_plus/bright_minus stay ''.
INSERT INTO tbl_model (id, brand_id, name, model_type, mjpeg, jpeg, streaming_url, audio_id, talk_id,
		"left", up, "right", down, zoomin, zoomout,
		preset_1, preset_2, preset_3, preset_4, preset_5, preset_6, preset_7, preset_8,
		focus_auto, focus_minus, focus_plus, bright_plus, bright_minus, light_on, light_off,
		scan_horizontal, scan_vertical, home,
		Custom1, Custom2, Custom1Name, Custom2Name,
		PrivacyOn, PrivacyOff, RebootCam, AlarmOn, stop_pan)
	VALUES (1, 92, 'FI8918W', 0,
		'videostream.cgi?user={username}&pwd={password}',
		'snapshot.cgi?user={username}&pwd={password}',
		'', 3, 4,
		'decoder_control.cgi?command=4&user={username}&pwd={password}',
		'decoder_control.cgi?command=0&user={username}&pwd={password}',
		'decoder_control.cgi?command=6&user={username}&pwd={password}',
		'decoder_control.cgi?command=2&user={username}&pwd={password}',
		'', '',
		'decoder_control.cgi?command=31&user={username}&pwd={password}',
		'decoder_control.cgi?command=33&user={username}&pwd={password}',
		'decoder_control.cgi?command=35&user={username}&pwd={password}',
		'decoder_control.cgi?command=37&user={username}&pwd={password}',
		'decoder_control.cgi?command=39&user={username}&pwd={password}',
		'decoder_control.cgi?command=41&user={username}&pwd={password}',
		'decoder_control.cgi?command=43&user={username}&pwd={password}',
		'decoder_control.cgi?command=45&user={username}&pwd={password}',
		'', '', '', '', '',
		'decoder_control.cgi?command=95&user={username}&pwd={password}',
		'decoder_control.cgi?command=94&user={username}&pwd={password}',
		'decoder_control.cgi?command=28&user={username}&pwd={password}',
		'decoder_control.cgi?command=26&user={username}&pwd={password}',
		'decoder_control.cgi?command=25&user={username}&pwd={password}',
		'decoder_control.cgi?command=29&user={username}&pwd={password}',
		'decoder_control.cgi?command=27&user={username}&pwd={password}',
		'Stop Horizontal Patrol', 'Stop Vertical Patrol',
		'', '',
		'reboot.cgi?user={username}&pwd={password}',
		'set_alarm.cgi?motion_armed=1&user={username}&pwd={password}',
		'decoder_control.cgi?command=1&user={username}&pwd={password}');

-- 2: HD camera over HTTP (CameraImageViewFoscamHD, FoscamH264HDControl). The MJPEG stream is the
-- sub stream, which FoscamHdUtils switches to MJPEG first. FoscamH264HDControl builds presets,
-- patrols, IR light, zoom and "Home" (ptzReset) itself; its home button sends the "home" column
-- labelled "Stop". Its audio and talk use another protocol, so audio_id and talk_id are 0.
INSERT INTO tbl_model (id, brand_id, name, model_type, mjpeg, jpeg, streaming_url, audio_id, talk_id,
		"left", up, "right", down, home, RebootCam, stop_pan)
	VALUES (2, 92, 'FI9821W', 0,
		'cgi-bin/CGIProxy.fcgi?cmd=GetMJStream&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=snapPicture2&usr={username}&pwd={password}',
		'', 0, 0,
		'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveLeft&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveUp&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveRight&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveDown&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=ptzStopRun&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=rebootSystem&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=ptzStopRun&usr={username}&pwd={password}');

-- 3: the same HD camera over RTSP (CameraImageViewFFmpeg over TCP, FoscamH264HDControl on the
-- camera's control port); its audio comes with the stream.
INSERT INTO tbl_model (id, brand_id, name, model_type, mjpeg, jpeg, streaming_url, audio_id, talk_id,
		"left", up, "right", down, home, RebootCam, stop_pan)
	VALUES (3, 92, 'FI9821W (RTSP)', 1, '', '', 'videoMain', 0, 0,
		'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveLeft&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveUp&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveRight&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveDown&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=ptzStopRun&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=rebootSystem&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=ptzStopRun&usr={username}&pwd={password}');

-- 4: HD PTZ camera with optical zoom and focus, otherwise as model 2. FoscamH264HDControl builds
-- zoomIn/zoomOut itself when zoomin is not '' and sends zoomStop after each zoom press; the
-- focus buttons send focus_plus (focusFar) and focus_minus (focusNear) with no stop command.
INSERT INTO tbl_model (id, brand_id, name, model_type, mjpeg, jpeg, streaming_url, audio_id, talk_id,
		"left", up, "right", down, zoomin, zoomout, focus_minus, focus_plus, home, RebootCam, stop_pan)
	VALUES (4, 92, 'FI9828P', 0,
		'cgi-bin/CGIProxy.fcgi?cmd=GetMJStream&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=snapPicture2&usr={username}&pwd={password}',
		'', 0, 0,
		'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveLeft&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveUp&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveRight&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=ptzMoveDown&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=zoomIn&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=zoomOut&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=focusNear&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=focusFar&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=ptzStopRun&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=rebootSystem&usr={username}&pwd={password}',
		'cgi-bin/CGIProxy.fcgi?cmd=ptzStopRun&usr={username}&pwd={password}');

COMMIT;
