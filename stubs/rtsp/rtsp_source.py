#!/usr/bin/python3
# A stand-in RTSP camera for the tests: Debian's GStreamer RTSP server (gir1.2-gst-rtsp-server-1.0,
# python3-gi) serving, on 127.0.0.1, the stream of the model database's RTSP model
# (rtsp://USER:PASS@127.0.0.1:PORT/videoMain): a moving test pattern as H.264 and a 440 Hz tone as
# G.711 mu-law, behind Basic auth.
#
#     /usr/bin/python3 stubs/rtsp/rtsp_source.py PORT [USER PASS] [WIDTH HEIGHT FPS]
#
# Defaults: admin pass 320 240 15. It prints "ready" once it listens and runs until killed.
import sys

import gi

gi.require_version('Gst', '1.0')
gi.require_version('GstRtspServer', '1.0')
from gi.repository import GLib, Gst, GstRtspServer

PATH = '/videoMain'


def main(argv):
    port = argv[1]
    user = argv[2] if len(argv) > 3 else 'admin'
    password = argv[3] if len(argv) > 3 else 'pass'
    width, height, fps = argv[4:7] if len(argv) > 6 else ('320', '240', '15')
    Gst.init(None)

    server = GstRtspServer.RTSPServer()
    server.set_address('127.0.0.1')
    server.set_service(port)

    factory = GstRtspServer.RTSPMediaFactory()
    factory.set_launch(
        '( videotestsrc is-live=true pattern=ball'
        ' ! video/x-raw,width=%s,height=%s,framerate=%s/1 ! videoconvert'
        ' ! x264enc tune=zerolatency speed-preset=ultrafast key-int-max=%s'
        ' ! rtph264pay name=pay0 pt=96 config-interval=1'
        '   audiotestsrc is-live=true wave=sine freq=440'
        ' ! audioconvert ! audioresample ! audio/x-raw,rate=8000,channels=1'
        ' ! mulawenc ! rtppcmupay name=pay1 pt=0 )' % (width, height, fps, fps))

    # Basic auth: only this user may open the path.
    auth = GstRtspServer.RTSPAuth()
    token = GstRtspServer.RTSPToken()
    token.set_string(GstRtspServer.RTSP_TOKEN_MEDIA_FACTORY_ROLE, 'user')
    auth.add_basic(GstRtspServer.RTSPAuth.make_basic(user, password), token)
    server.set_auth(auth)
    permissions = GstRtspServer.RTSPPermissions()
    permissions.add_permission_for_role('user', GstRtspServer.RTSP_PERM_MEDIA_FACTORY_ACCESS, True)
    permissions.add_permission_for_role('user', GstRtspServer.RTSP_PERM_MEDIA_FACTORY_CONSTRUCT, True)
    factory.set_permissions(permissions)

    server.get_mount_points().add_factory(PATH, factory)
    if server.attach(None) == 0:
        sys.exit('cannot listen on 127.0.0.1:%s' % port)
    print('ready', flush=True)
    GLib.MainLoop().run()


if __name__ == '__main__':
    main(sys.argv)
