package jp.co.prirolix.security.rmsm;

import jp.co.prirolix.upnp.MediaServerInfo;

/**
 * RmsmService の実行対象タスクの基底クラス.
 * 
 */
public class RmsmServiceTask {
	/**
	 * タスクタイプ.
	 */
	private final RmsmServiceTaskType m_taskType;

	/**
	 * コンストラクタ.
	 * 
	 * @param type
	 *            タスクタイプ
	 */
	protected RmsmServiceTask(final RmsmServiceTaskType type) {
		// Stored as given without a null check; every subclass here passes a fixed constant.
		m_taskType = type;
	}

	/**
	 * タスクタイプを返す.
	 * 
	 * @return タスクタイプ
	 */
	public RmsmServiceTaskType getTaskType() {
		// Identifies which subclass this is, so a handler can switch on it before casting.
		return m_taskType;
	}

	/**
	 * RmsmService の実行対象タスクタイプ.
	 * 
	 */
	public enum RmsmServiceTaskType {
		/**
		 * 登録.
		 */
		REGISTER,
		/**
		 * 登録解除.
		 */
		UNREGISTER,
		/**
		 * 登録チェック.
		 */
		IS_REGISTERED,
		/**
		 * セッション開始.
		 */
		START_SESSION,
		/**
		 * セッション終了.
		 */
		STOP_SEEEION;
	}

	/**
	 * RmsmService の isRegistered メソッド 対応実行タスク定義.
	 * 
	 */
	public static class IsRegisteredTask extends RmsmServiceTask {
		/**
		 * MediaServerInfo.
		 */
		private final MediaServerInfo m_info;

		/**
		 * コンストラクタ.
		 * 
		 * @param info
		 *            MediaServerInfo
		 */
		public IsRegisteredTask(final MediaServerInfo info) {
			// タスクタイプ設定
			super(RmsmServiceTaskType.IS_REGISTERED);

			// 引数チェック
			if (info == null) {
				// Java requires super() first, so this check runs after the type is set. The
				// object is never returned when it fails.
				throw new IllegalArgumentException("info is null");
			}

			// MediaServerInfo
			m_info = info;
		}

		/**
		 * MediaServerInfoを得る.
		 * 
		 * @return MediaServerInfo
		 */
		public MediaServerInfo getMediaServerInfo() {
			// Never null; the constructor rejects null.
			return m_info;
		}
	}

	/**
	 * RmsmService の register メソッド 対応実行タスク定義.
	 * 
	 */
	public static class RegisterTask extends RmsmServiceTask {
		/**
		 * MediaServerInfo.
		 */
		private final MediaServerInfo m_info;

		/**
		 * コンストラクタ.
		 * 
		 * @param info
		 *            MediaServerInfo
		 */
		public RegisterTask(final MediaServerInfo info) {
			// タスクタイプ設定
			super(RmsmServiceTaskType.REGISTER);

			// 引数チェック
			if (info == null) {
				// Same null rule as IsRegisteredTask.
				throw new IllegalArgumentException("info is null");
			}

			// MediaServerInfo
			m_info = info;
		}

		/**
		 * MediaServerInfoを得る.
		 * 
		 * @return MediaServerInfo
		 */
		public MediaServerInfo getMediaServerInfo() {
			return m_info;
		}
	}

	/**
	 * RmsmService の startSession メソッド 対応実行タスク定義.
	 * 
	 */
	public static class StartSessionTask extends RmsmServiceTask {
		/**
		 * UDN.
		 */
		private final String m_udn;

		/**
		 * コンストラクタ.
		 * 
		 * @param udn
		 *            Udn
		 */
		public StartSessionTask(final String udn) {
			// タスクタイプ設定
			super(RmsmServiceTaskType.START_SESSION);

			// 引数チェック
			if (udn == null) {
				// Only null is rejected; an empty UDN is accepted.
				throw new IllegalArgumentException("udn is null");
			}

			// UDN
			m_udn = udn;
		}

		/**
		 * UDNを得る.
		 * 
		 * @return UDN
		 */
		public String getUdn() {
			return m_udn;
		}
	}

	/**
	 * RmsmService の stopSession メソッド 対応実行タスク定義.
	 * 
	 */
	public static class StopSessionTask extends RmsmServiceTask {
		/**
		 * UDN.
		 */
		private final String m_udn;

		/**
		 * コンストラクタ.
		 * 
		 * @param udn
		 *            Udn
		 */
		public StopSessionTask(final String udn) {
			// タスクタイプ設定
			super(RmsmServiceTaskType.STOP_SEEEION);

			// 引数チェック
			if (udn == null) {
				// The task type is STOP_SEEEION. Only a null UDN is rejected; an empty one is
				// accepted.
				throw new IllegalArgumentException("udn is null");
			}

			// UDN
			m_udn = udn;
		}

		/**
		 * UDNを得る.
		 * 
		 * @return UDN
		 */
		public String getUdn() {
			return m_udn;
		}
	}

	/**
	 * RmsmService の unregister メソッド 対応実行タスク定義.
	 * 
	 */
	public static class UnregisterTask extends RmsmServiceTask {
		/**
		 * MediaServerInfo.
		 */
		private final MediaServerInfo m_info;

		/**
		 * コンストラクタ.
		 * 
		 * @param info
		 *            MediaServerInfo
		 */
		public UnregisterTask(final MediaServerInfo info) {
			// タスクタイプ設定
			super(RmsmServiceTaskType.UNREGISTER);

			// 引数チェック
			if (info == null) {
				// Same null rule as RegisterTask.
				throw new IllegalArgumentException("info is null");
			}

			// MediaServerInfo
			m_info = info;
		}

		/**
		 * MediaServerInfoを得る.
		 * 
		 * @return MediaServerInfo
		 */
		public MediaServerInfo getMediaServerInfo() {
			return m_info;
		}
	}
}
