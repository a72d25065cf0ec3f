/*
 * Shared player constants: the operation types checked by PlayerStatus.canOperation, intent action
 * names and extra keys, media profile name strings, and numeric error codes grouped by category.
 */
package com.draratro.tvsideview.dtcpplayer;

public class TvsPlayerConstants {
  /**
   * PlayerStatus.canOperation decides which of these are allowed in each state.
   */
  public enum PlayerOperationType{
    START,
    STOP,
    PAUSE,
    SEEK,
    SETCONTENT,
      AUDIO;

	public static PlayerOperationType[] getAll() {
		return new PlayerOperationType[]{START, STOP, PAUSE, SEEK, SETCONTENT, AUDIO};
	}
}

    /**
     * Action strings compare exactly, so sender and receiver must use these same constants.
     */
    public static final String ACTION_MOVE_PLAYER = "com.draratro.tvsideview.dtcpplayer.ACTION_MOVE_SONY_PLAYER";

    public static final String ACTION_DTCP_PLAYER = "com.draratro.tvsideview.dtcpplayer.ACTION_DTCP_SONY_PLAYER";

    public static final String ACTION_TUNE_PLAYER = "com.draratro.tvsideview.dtcpplayer.ACTION_TUNE_SONY_PLAYER";

    /**
     * Extra keys used to pass video and device details along with the actions above.
     */
    public static final String VIDEO_METADATA_EXTRA = "video_metadata";

    public static final String VIDEO_UDN_EXTRA = "video_udn";

    public static final String VIDEO_TITLE_EXTRA = "video_title";

    public static final String VIDEO_ID_EXTRA = "video_id";

    public static final String VIDEO_TITLE_ID_EXTRA = "video_title_id";

	public static final String VIDEO_IS_REMOTE_EXTRA = "video_is_remote";

    public static final String VIDEO_PREFERRED_RESOLUTION_EXTRA = "video_preferred_resolution";

    public static final String TPAPP_ADDRESS_EXTRA = "tpapp_address";

    public static final String TP_DEVICE_ID_EXTRA = "tp_device_id";

    public static final String STORAGE_INDEX_EXTRA = "storage_index";

    public static final String SERVICE_ID_EXTRA = "service_id";

    public static final String COMFORTABLE_VIEWING_MODE_EXTRA = "is_only_comfortable_viewing_mode";

    public static final String MP4_MOOV_START_OFFSET_KEY = "av:mp4MoovStartOffset";

	/**
	 * Most DTCP_-prefixed profile names mirror a plain name with the same suffix, such as
	 * DTCP_AVC_TS_JP_AAC and AVC_TS_JP_AAC. The DTCP VGA, QVGA, SD_JP and MP_SD variants have no
	 * plain partner here.
	 */
	public static final String SONY_COM_PN = "SONY.COM_PN";

	public static final String ARIB_OR_JP_PN = "ARIB.OR.JP_PN";

	public static final String MPEG_TS_JP = "MPEG_TS_JP_T";

	public static final String DTCP_MPEG_TS_JP = "DTCP_MPEG_TS_JP_T";

	public static final String AVC_TS_BP_720P_AAC = "AVC_TS_BP_720p_30_AAC_T";

	public static final String AVC_TS_BP_360P_AAC = "AVC_TS_BP_360p_30_AAC_T";

	public static final String AVC_TS_BP_180P_AAC = "AVC_TS_BP_180p_30_AAC_T";

	public static final String AVC_TS_JP_AAC = "AVC_TS_JP_AAC_T";

	public static final String DTCP_AVC_TS_BP_720P_AAC = "DTCP_AVC_TS_BP_720p_30_AAC_T";

	public static final String DTCP_AVC_TS_BP_360P_AAC = "DTCP_AVC_TS_BP_360p_30_AAC_T";

	public static final String DTCP_AVC_TS_BP_VGA_AAC = "DTCP_AVC_TS_BP_VGA_30_AAC_T";

	public static final String DTCP_AVC_TS_BP_180P_AAC = "DTCP_AVC_TS_BP_180p_30_AAC_T";

	public static final String DTCP_AVC_TS_BP_QVGA_AAC = "DTCP_AVC_TS_BP_QVGA_30_AAC_T";

	public static final String DTCP_AVC_TS_JP_AAC = "DTCP_AVC_TS_JP_AAC_T";

	@Deprecated
	public static final String DTCP_MP_SD_AAC_LTP = "DTCP_AVC_TS_MP_SD_AAC_LTP_T";

	public static final String DTCP_AVC_TS_SD_JP_AAC = "DTCP_AVC_TS_SD_30_JP_AAC_T";

	public static final String DTCP_MP4_VGA_AAC = "DTCP_AVC_MP4_BP_VGA_30_AAC";

	public static final String MP4_VGA_AAC = "AVC_MP4_BP_VGA_30_AAC";

	public static final String DTCP_MP4_CIF_AAC = "DTCP_AVC_MP4_BL_CIF30_AAC_LTP";

	public static final String MP4_CIF_AAC = "AVC_MP4_BL_CIF30_AAC_LTP";

	/**
	 * Each category sits in its own numeric block, such as 3000 to 3004 for seek. Connection (701)
	 * and playback (702) fall below the 1000 block, and network starts at 10000.
	 */
	public static class ErrorCodes{

		/**
		 * Connection Error
		 */
		public static class ConnectionErrors{
			public static final int CONNECTION_ERROR = 701;
		}

		/**
		 * Playback Error
		 */
		public static class PlaybackErrors{
			public static final int PLAYBACK_ERROR = 702;
		}

		/**
		 * Unknown Error
		 */
		public static class UnknownErrors{
			public static final int UNKNOWN_ERROR = 1000;
		}

		/**
		 * Server Error
		 */
		public static class ServerErrors{
			public static final int SERVER_ERROR = 2000;

			/**
			 * Alias of the category's base value, so SERVER_ERROR_DEFAULT equals 2000.
			 */
			public static final int SERVER_ERROR_DEFAULT    = SERVER_ERROR;

			public static final int SERVER_ERROR_2001	= 2001;

			public static final int SERVER_ERROR_2002	= 2002;

			public static final int SERVER_ERROR_2003	= 2003;

			public static final int SERVER_ERROR_2004	= 2004;

			public static final int SERVER_ERROR_2005	= 2005;

		}

		/**
		 * Seek Error
		 */
		public static class SeekErrors{
			public static final int SEEK_ERROR = 3000;

			/**
			 * Equal to SEEK_ERROR, 3000.
			 */
			public static final int SEEK_ERROR_DEFAULT = SEEK_ERROR;

			public static final int SEEK_ERROR_3001	= 3001;

			public static final int SEEK_ERROR_3002	= 3002;

			public static final int SEEK_ERROR_3003	= 3003;

			public static final int SEEK_ERROR_3004	= 3004;

		}

		/**
		 * Decoder Error
		 */
		public static class DecoderErrors{
			public static final int DECODER_ERROR = 4000;

			/**
			 * Equal to DECODER_ERROR, 4000.
			 */
			public static final int DECODER_ERROR_DEFAULT = DECODER_ERROR;

			public static final int DECODER_ERROR_4001	= 4001;

			public static final int DECODER_ERROR_4002	= 4002;

			public static final int DECODER_ERROR_4003	= 4003;
		}

		/**
		 * Stream Error
		 */
		public static class StreamErrors{
			public static final int STREAM_ERROR = 5000;

			public static final int STREAM_ERROR_5001	= 5001;

		}

		/**
		 * Subtitle Error
		 */
		public static class SubtitleErrors{
			public static final int SUBTITLE_ERROR = 6000;

			public static final int SUBTITLE_ERROR_6001	= 6001;

		}

		/**
		 * Network Error
		 */
		public static class NetworkErrors{
			/**
			 * Network codes sit in a separate block starting at 10000 rather than following the
			 * 6000 subtitle block.
			 */
			public static final int NETWORK_ERROR = 10000;

			public static final int NETWORK_ERROR_10001	= 10001;
			public static final int NETWORK_ERROR_10002	= 10002;

		}
    }
}
