package com.draratro.avbase.jni;

/**
 * AvCore系 Player Library 連携クラス
 */
public class AvCorePlayerNative {
    /** native 連携用 ライブラリ */
    static {
        // Both libraries load once, during class initialization and before INSTANCE is built. If
        // either load fails, class initialization fails and every later use of this class throws
        // an error.
        System.loadLibrary("TpAnyTimeJNI");
        System.loadLibrary("AvCorePlayerJNI");
    }

    /** singleton object */
    public static final AvCorePlayerNative INSTANCE = new AvCorePlayerNative();

    /** native 側初期化判定フラグ */
    public boolean initialized = false;

    /** 取得状態 */
    public boolean acquired = false;

    /**
     * インスタンスの獲得、初期化済の場合復帰しない
     * 
     * @param context native用Context
     * @param timeline 同期通信用
     * @param maxConsumerNum 消費側総数
     * @return 獲得インスタンス 獲得できない場合 null
     */
    public static synchronized AvCorePlayerNative acquire(final Object context, final Object timeline,
            final int maxConsumerNum) {
        // インスタンスの取得
        AvCorePlayerNative native_ = AvCorePlayerNative.INSTANCE;
        // Only one holder at a time. While the native side stays initialized, every further
        // acquire gets null until release or a successful finalizePlayer clears the flag.
        if (native_.initialized) {
            return null;
        }

        // native での初期化を実行
        if (!native_.initialize(context, timeline, maxConsumerNum)) {
            // A failed native init leaves initialized false, so a later acquire tries again.
            return null;
        }

        // The acquired flag is not set here, so releaseAcquired will not finalize a session opened
        // through this method.
        return native_;
    }

    /**
     * インスタンスの解放、Null は何もしない
     * 
     * @param player 解放対象インスタンス
     */
    public static synchronized void release(final AvCorePlayerNative player) {
        // インスタンスの取得
        AvCorePlayerNative native_ = AvCorePlayerNative.INSTANCE;
        // 初期化されていないため何もしない
        if (!native_.initialized) {
            // Releasing when nothing is initialized is a no-op.
            return;
        }

        // インスタンスが異なるため処理を行わない
        if (player != native_) {
            // Only the shared INSTANCE can be released. Null and any other object are ignored.
            return;
        }

        // finalize の実行
        native_.finalizePlayer();
    }

    /**
     * native 連携 初期化
     * 
     * @param context native用Context
     * @param timeline 同期通信用
     * @param maxConsumerNum 消費側総数
     * @return 成功時 true 失敗時 false
     */
    public final boolean initialize(final Object context, final Object timeline, final int maxConsumerNum) {
        // Repeat calls are harmless once initialized and do not call into native code again.
        if (this.initialized) {
            return true;
        }

        boolean result = this.initializeJNI(context, timeline, maxConsumerNum);
        if (result) {
            // The flag is set only on success, so it always reflects a native context that was
            // actually created.
            this.initialized = true;
        }
        return result;
    } 

    /**
     * native 連携 終了
     * 
     * @return 成功時 true 未初期化の場合などは false
     */
    public final boolean finalizePlayer() {
        if (!this.initialized) {
            return false;
        }

        // If finalizeJNI fails, initialized stays true. acquire keeps returning null and release
        // can be retried.
        boolean result = this.finalizeJNI();
        if (result) {
            this.initialized = false;
        }
        return result;
    } 

    /**
     * native コンテキスト 初期化 JNI
     * 
     * @param context Object
     * @param timeline Object
     * @param maxConsumerNum int
     * @return boolean
     */
    public native boolean initializeJNI(final Object context, final Object timeline, final int maxConsumerNum);

    /**
     * native コンテキスト 終了 JNI
     * 
     * @return boolean
     */
    public native boolean finalizeJNI();

    /**
     * @param channel int
     */
    public native void registerVsyncJNI(int channel);

    /**
     * @param result int[]
     * @return int
     */
    public native int getDecodeCapabilityJNI(final int[] result);

    /**
     * @return long
     */
    public native long getCurrentTimeJNI();

    /**
     * @param channel long
     * @return int
     */
    public native int initializeAudioJNI(final long channel);

    /**
     * @param prevChannel long
     * @param setChannel int
     * @return int
     */
    public native int playJNI(final long prevChannel, final int setChannel);

    /**
     * @param channel long
     * @return int
     */
    public native int stopJNI(final long channel);

    /**
     * @param channel long
     * @return int
     */
    public native int pauseJNI(final long channel);

    /**
     * @param channel long
     * @param time int
     * @return int
     */
    public native int timeSearchJNI(final long channel, final int time);

    /**
     * @param channel long
     * @param speed int
     * @return int
     */
    public native int fastForwardJNI(final long channel, final int speed);

    /**
     * @param channel long
     * @param speed int
     * @return int
     */
    public native int fastBackwardJNI(final long channel, final int speed);

    /**
     * @param channel long
     * @return int
     */
    public native int slowForwardJNI(final long channel);

    /**
     * @param channel long
     * @return int
     */
    public native int slowBackwardJNI(final long channel);

    /**
     * @param channel long
     * @return int
     */
    public native int stepForwardJNI(final long channel);

    /**
     * @param channel long
     * @return int
     */
    public native int stepBackwardJNI(final long channel);

    /**
     * @param channel long
     * @return int
     */
    public native int skipPrevJNI(final long channel);

    /**
     * @param channel long
     * @return int
     */
    public native int skipNextJNI(final long channel);

    /**
     * @param channel long
     * @return int
     */
    public native int flashPlusJNI(final long channel);

    /**
     * @param channel long
     * @return int
     */
    public native int flashMinusJNI(final long channel);

    /**
     * @param channel long
     * @param type int
     * @param secondOffset int
     * @param dayOffset int
     * @param officalFlag int
     * @param addValue int
     * @param relateRep boolean
     * @param relativeTime long
     * @return int
     */
    public native int playEeJNI(final long channel, final int type, final int secondOffset, final int dayOffset,
            final int officalFlag, final int addValue, final boolean relateRep, final long relativeTime);

    /**
     * @param channel long
     * @param mode int
     * @return int
     */
    public native int audioDualMonoChangeJNI(final long channel, final int mode);

    /**
     * @param channel long
     * @param mute boolean
     * @return int
     */
    public native int audioMuteJNI(final long channel, final boolean mute);

    /**
     * @param channel long
     * @param trackNum int
     * @return int
     */
    public native int subtitleChangeJNI(final long channel, final int trackNum);

    /**
     * @param channel long
     * @param trackNum int
     * @return int
     */
    public native int audioChangeJNI(final long channel, final int trackNum);

    /**
     * onSurfaceCreate
     * 
     * @param surface Surface Object
     * @return int
     */
    public native int onSurfaceCreateJNI(final Object surface);

    /**
     * onSurfaceDestroy
     * 
     * @return int
     */
    public native int onSurfaceDestroyJNI();

    /**
     * onGLContextCreate
     * 
     * @return int
     */
    public native int onGLContextCreateJNI();

    /**
     * onGLContextDestroy
     * 
     * @return int
     */
    public native int onGLContextDestroyJNI();

    /**
     * GLに対する初期化処理JNI
     * 
     * @param channel long
     * @param width int
     * @param height int
     */
    public native void setupGraphicsJNI(final long channel, final int width, final int height);

    /**
     * 描画処理JNI
     * 
     * @param channel long
     */
    public native void drawFrameJNI(final long channel);

    /**
     * 指示URLの設定<br />
     * 
     * @return 0 O.K その他エラー
     */
    public native int setContentJNI(final long channel, final String url, final int protocol, final int format,
            final int width, final int height, final byte[] userData, final long[] fragmentUrl,
            final byte[] privateData, final int langNum, final int[] lang, final byte[] subtitle, final byte[] caption,
            final int bitrate, final int codec, final int fps, final int colorDepth, final int aspect);

    /**
     * DLNA コンテンツの設定<br />
     * 
     * @return 0 O.K その他エラー
     */
    public native int setContentDlnaJNI(final long channel, final int type, final int mode, final String uri,
            final String protocolInfo, final int option1, final int option2, final byte[] data, final int[] intList,
            final int option3, final int option4, final int[] secondIntList, final byte[] secondData,
            final byte[] thirdData, final int option5, final int option6, final int option7, final int option8,
            final long size, final int option9, final int option10, final int option11, final int option12,
            final int option13, final int option14, final int option15, final int option16, final int option17,
            final int option18, final int option19, final int option20, final int option21, final long duration);

    /**
     * DLNA チャンネルの設定<br />
     * 
     * @return 0 O.K その他エラー
     */
    public native int setChannelDlnaJNI(final long channel, final int type, final int mode, final String uri,
            final String protocolInfo, final int dataSize, final byte[] data, final int option1, final int option2,
            final int option3, final int option4, final int option5, final int option6, final int option7,
            final int option8, final int option9, final int option10, final int option11, final int option12,
            final int option13, final int option14, final int option15, final int option16, final int option17);

    /**
     * 指示URLの解除<br />
     * 
     * @param channel long
     * @return 0 O.K その他エラー
     */
    public native int unsetContentJNI(final long channel);

    /**
     * 再生範囲の設定<br />
     * 
     * @param channel long
     * @param startTime 再生開始時刻 int
     * @param endTime 再生終了時刻 int
     * @return 0 O.K その他エラー
     */
    public native int setPlayRangeJNI(final long channel, final int startTime, final int endTime);

    /**
     * 再生位置の設定<br />
     * 
     * @param channel long
     * @param position int
     * @return 0 O.K その他エラー
     */
    public native int setPositionJNI(final long channel, final int position);

    /**
     * 再生速度の設定<br />
     * 
     * @param channel long
     * @param speed int
     * @return 0 O.K その他エラー
     */
    public native int setPlaySpeedJNI(final long channel, final int speed);

    /**
     * @param channel long
     * @return 0 O.K その他エラー
     */
    public native int setInitParamJNI(final long channel, final int a, final int b, final int c);

    /**
     * 認証情報の設定<br />
     * 
     * @return 0 O.K その他エラー
     */
    public native int setDeviceAuthInfoJNI(final long channel, final int method, final String userId,
            final String password, final long authTime, final String realm, final String nonce, final String uri,
            final byte[] authData);

    /**
     * 認証情報のリセット<br />
     * 
     * @param channel long
     * @return 0 O.K その他エラー
     */
    public native int resetDeviceAuthInfoJNI(final long channel);

    /**
     * 動画の情報取得に利用するリスナーの登録<br />
     * 
     * @param channel long
     * @param listener リスナーの設定 Object
     * @return 0 O.K その他エラー
     */
    public native int setProgramInfoListenerJNI(final long channel, final Object listener);

    /**
     * ストリームの更新<br />
     * 
     * @return 0 O.K その他エラー
     */
    public native int updateStreamInfoJNI(final long channel, final int handle, final long id,
            final byte[] FragmentUrlInfo, final boolean encrypt_flag, final byte[] protocol, final byte[] limitTime,
            final int scaleTime, final int[] frame);

    /**
     * @param timeDiff int
     * @return int
     */
    public native int setSysTimeDiffJNI(final int timeDiff);

    /**
     * @return int
     */
    public native int notifyRecordingFinishedJNI();
    
    /**
     * Borrows the native context for one call. It initializes the context only if nobody holds it,
     * and finalizes only what it initialized itself.
     */
    public synchronized static int getDeviceId(final Object context,final Object timeline,final int maxConsumerNum,final byte[] deweyId,String serviceName){
        // This starting value is always overwritten: with 14 when no session is available,
        // otherwise with the native result.
        int result = 1;
        
        // acquire any process
        if(!INSTANCE.acquireSession(context,timeline,maxConsumerNum)){
            // 14 means the session could not be opened; deweyGetDeviceIdJNI was never called.
            result = 14;
        }
        else{
            result = INSTANCE.deweyGetDeviceIdJNI(deweyId, serviceName);
            // Runs even when the native call reports an error, so a context opened here never
            // stays initialized.
            INSTANCE.releaseAcquired();
        }        
        return result;
    }
    
    public native int deweyGetDeviceIdJNI(final byte[] deweyid,String serviceName);
    
    
    /**
     * Uses the same borrow-and-release pattern as getDeviceId, including result 14 when no session
     * can be opened.
     */
    public synchronized static int cancelRegistration(final Object context,final Object timeline,final int maxConsumerNum){
        int result = 1;
        // acquire any process
        if(!INSTANCE.acquireSession(context,timeline,maxConsumerNum)){
            result = 14;
        }
        else{
            result = INSTANCE.cancelRemoteAccessRegistrationJNI();
            INSTANCE.releaseAcquired();
        }        
        return result;    	
    }
    
    public native int cancelRemoteAccessRegistrationJNI();
    
    /**
     * This method takes no lock itself. The shown static callers hold the class lock, the same
     * lock acquire and release use. acquired marks that this path created the context, so
     * releaseAcquired tears down only that one.
     */
    public final boolean acquireSession(final Object context,final Object timeline,final int maxConsumerNum){
        boolean result = false;
        // not initialized?
        if(!this.initialized){
            // real initialization
            result = this.initialize(context, timeline, maxConsumerNum);
            if(result){
                this.acquired = true;
            }
        }
        else{
            // A context already initialized, for example by acquire, is reused without setting
            // acquired, so its owner keeps it after the borrowed call.
            result = true;
        }
        return result;
    }    
    
    
    /**
     * Uses the same borrow-and-release pattern as getDeviceId, including result 14 when no session
     * can be opened.
     */
    public synchronized static int registerRemoteAccess(final Object context,final Object timeline,final int maxConsumerNum,String remoteAccessInfo,
            int  remoteDeviceClass,String remoteDeviceName, int appId){
        int result = 1;
        
        // acquire any process
        if(!INSTANCE.acquireSession(context,timeline,maxConsumerNum)){
            result = 14;
        }
        else{
            result = INSTANCE.registRemoteAccessDeviceJNI(remoteAccessInfo,remoteDeviceClass,remoteDeviceName,appId);
            INSTANCE.releaseAcquired();
        }        
        return result;
    }
    
    public native int registRemoteAccessDeviceJNI(String remoteAccessInfo,int remoteDeviceClass,String remoteDeviceName,int appId);
    
    /**
     * Finalizes only a context opened by acquireSession. A context initialized elsewhere is left
     * running and reported as true. With neither flag set, there is nothing to release and the
     * result is false.
     */
    public final boolean releaseAcquired(){
        
        boolean result = false;
        // is the instance acquired?
        if(!this.acquired && !this.initialized){
            // not initialized, not acquired
            result = false;
        }
        else if(this.initialized && !this.acquired){
            // initialized, but not acquired
            result = true;
        }
        else{
            // finalize self
            result = this.finalizePlayer();
            // If finalization fails, acquired stays set, so a later call still knows this path
            // owns the context and retries the teardown.
            if(result){
                this.acquired = false;
            }
        }
        return result;
    }
}
