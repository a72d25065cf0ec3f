package com.draratro.rdis.controller;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.draratro.rdis.common.Dbg;

/**
 * This is the main class of RemoteDeviceInputService Controller library.
 */
public class Rdis {
    
    /**
     * ACTION_DOWN indicates the event occurs touch event such that push touch panel. 
     */
    public static final int ACTION_DOWN                 = 0;
    /**
     * ACTION_UP indicates the event occurs end of touch event such that release finger from the touch panel screen.
     */
    public static final int ACTION_UP                   = 1;
    /**
     * ACTION_MOVE indicates the event occurs move of touch event such that move pushed finger in the touch panel screen.
     */
    public static final int ACTION_MOVE                 = 2;
    /**
     * ACTION_WHEEL indicates the event occurs touch wheel event such that rotate mouse wheel or slide finger on touch panel.
     */
    public static final int ACTION_WHEEL                = 3;
    /**
     * ACTION_HWHEEL indicates the event occurs horizontal wheel event such that rotate mouse wheel or slide finger on touch panel.
     */
    public static final int ACTION_HWHEEL               = 4;
    
    private static final String logTag                  = "RDIS_CONTROLLER";
    
    /**
     * Eager singleton. With the private constructor, getRdis() is the only way to obtain an
     * instance, so every caller shares one connection and one sensor matrix set.
     */
    private static Rdis mRdis                           = new Rdis();
    private ServerCommunicator mServerCommunicator      = null;
    /**
     * The same RdisSensorMatrix instance is handed to every ServerCommunicator, so matrices set
     * through setSensorRotationMatrix carry over across reconnections.
     */
    private volatile RdisSensorMatrix mSensorMatrix     = new RdisSensorMatrix();
    
    /**
     * Start Connection to MediaPlayer with RdisInfo class information
     * @param serverInfo {@link RdisServerInfo} object to specify Media Player to connect.
     * @param mode : The connection mode of {@link RdisConnectionMode}.
     * @param authenticationMethod : The authentication method.
     * @param option : Used only when the authentication method is specified.
     * @param connectionHandler : the interface belongs to "ConnectionHandler".
     * @param context
     * @return true: If the start command was succeeded.
     */
    public synchronized boolean startConnection(RdisServerInfo serverInfo, RdisConnectionMode mode, String authenticationMethod, String option, RdisConnectionHandler connectionHandler, Context context) {
        Dbg.i(logTag, "Rdis::startConnection WO GPC");
        return startConnectionMain(serverInfo, mode, authenticationMethod, option, connectionHandler, context, null, null);
    }
    
    /**
     * Start Connection to MediaPlayer with RdisInfo class information
     * @param serverInfo {@link RdisServerInfo} object to specify Media Player to connect.
     * @param mode : The connection mode of {@link RdisConnectionMode}.
     * @param authenticationMethod : The authentication method.
     * @param option : Used only when the authentication method is specified.
     * @param connectionHandler : the interface belongs to "ConnectionHandler".
     * @param context
     * @param generalPurposeCommunicationListener : interface listener for receive general purpose string data.
     * @param generalPurposeCommunicationClientName
     * @return true: If the start command was succeeded.
     */
    public synchronized boolean startConnection(RdisServerInfo serverInfo, RdisConnectionMode mode, String authenticationMethod, String option,
                                         RdisConnectionHandler connectionHandler, Context context,
                                         RdisGeneralPurposeCommunicationListener generalPurposeCommunicationListener, String generalPurposeCommunicationClientName) {
        Dbg.i(logTag, "Rdis::startConnection");
        return startConnectionMain(serverInfo, mode, authenticationMethod, option, connectionHandler, context, generalPurposeCommunicationListener, generalPurposeCommunicationClientName);
    }

    private Rdis() {
    }
    
    /**
     * Get the Rdis object.
     * @return Rdis object.
     */
    public static Rdis getRdis() {
        return mRdis;
    }
    
    /**
     * Returns true once the communicator is started. It does not mean the connection succeeded;
     * the outcome reaches the caller through connectionHandler.
     */
    private boolean startConnectionMain(RdisServerInfo serverInfo, RdisConnectionMode mode, String authenticationMethod, String option,
            RdisConnectionHandler connectionHandler, Context context,
            RdisGeneralPurposeCommunicationListener generalPurposeCommunicationListener, String generalPurposeCommunicationClientName) {

        if(serverInfo == null){
            Dbg.e(logTag,"info is null!");
        }

        if(authenticationMethod == null){
            Dbg.e(logTag,"authenticationMethod is null!");
        }

        if(connectionHandler == null){
            Dbg.e(logTag,"handler is null!");
        }

        if(context == null){
            Dbg.e(logTag,"context is null!");
        }

        // Each missing argument is logged above before one combined rejection. mode, option and
        // the general purpose listener and name may be null.
        if(serverInfo == null || authenticationMethod == null || connectionHandler == null || context == null) {
            return false;
        }

        // Only one communicator is kept. A connected or active one is stopped and a connecting one
        // is cancelled before the reference is replaced below. An INACTIVE one is simply dropped.
        if(mServerCommunicator != null){
            int status = mServerCommunicator.getStatus();

            if(status == RdisCommunicatorStatus.CONNECTED.ordinal() || status == RdisCommunicatorStatus.ACTIVE.ordinal()){
                // Already connected.
                mServerCommunicator.stop();
            }else if(status == RdisCommunicatorStatus.CONNECTING.ordinal()){
                mServerCommunicator.cancel();
            }
        }

        //get SensorMatrix
        mSensorMatrix.update(context);
        
        // establish connection scenario with MediaPlayer
        mServerCommunicator = new ServerCommunicator(this,
                serverInfo, mode,
                authenticationMethod, option,
                connectionHandler, context,
                generalPurposeCommunicationListener, generalPurposeCommunicationClientName,
                mSensorMatrix);

        // The sensor matrix is refreshed from the context before the communicator is built,
        // because the communicator receives it.
        mServerCommunicator.start();
        return true;
    }
    
    /**
     * End Connection to MediaPlayer
     */
    public synchronized void endConnection() {
        Dbg.i(logTag, "Rdis::endConnection\n");
        // A null or INACTIVE communicator is cleared without calling stop().
        if(mServerCommunicator == null || mServerCommunicator.getStatus() == RdisCommunicatorStatus.INACTIVE.ordinal()){
            mServerCommunicator = null;
            Dbg.i(logTag, "Rdis::endConnection(): already disconnected.");
            return;
        }

        mServerCommunicator.stop();
        mServerCommunicator = null;
    }

    /**
     * Get RdisServerInfo object.
     */
    public synchronized RdisServerInfo getServerInfo(){
        // It returns null unless the status is exactly ACTIVE.
        if(mServerCommunicator != null && mServerCommunicator.getStatus()==RdisCommunicatorStatus.ACTIVE.ordinal()){
            return mServerCommunicator.getServerInfo();
        }else{
            Dbg.e(logTag,"Connection is not available.");
            return null;
        }
    }
    
    
    /**
     * Send general string data.
     * You can set the name and value of general string data.
     * @param name
     * @param value
     * @return true: If this operation was succeeded.
     */
    public synchronized boolean sendData(String name, String value){
        Dbg.i(logTag, "Rdis::sendData");

        if(name == null){
            Dbg.e(logTag,"name is null!");
        }

        if(value == null){
            Dbg.e(logTag,"value is null!");
        }

        if(name == null || value == null){
            return false;
        }

        // Every send requires ACTIVE; CONNECTING or CONNECTED is rejected here.
        if(mServerCommunicator == null || mServerCommunicator.getStatus()!=RdisCommunicatorStatus.ACTIVE.ordinal()){
            Dbg.e(logTag,"Connection is not available.");
            return false;
        }

        mServerCommunicator.sendGeneralPurposeData(name, value);
        return true;
    }

    /**
     * Send key event of which action is Down & Up.
     * @param keyCode
     * @return true: If this operation was succeeded.
     */
    public synchronized boolean sendKeyCode(int keyCode){
        Dbg.i(logTag, "Rdis::sendKeyCode");

        // Accepts only 0 through 127 inclusive; for example, 128 or -1 returns false.
        if(keyCode < 0 || keyCode > 127){
            Dbg.e(logTag,"invalid code!: "+ keyCode);
            return false;
        }

        if(mServerCommunicator == null || mServerCommunicator.getStatus()!=RdisCommunicatorStatus.ACTIVE.ordinal()){
            Dbg.e(logTag,"Connection is not available.");
            return false;
        }

        // A single call is made with ACTION_DOWN and 1. sendKeyEvent instead passes the event's
        // own action with 0.
        mServerCommunicator.sendkeyEvent(KeyEvent.ACTION_DOWN , 1, keyCode);
        return true;
    }


    /**
     * Send key event data.
     * @param key
     * @return true: If this operation was succeeded.
     */
    public synchronized boolean sendKeyEvent(KeyEvent key){
        Dbg.i(logTag, "Rdis::sendKeyEvent");

        if(key == null){
            Dbg.e(logTag,"key is null!");
            return false;
        }

        if(mServerCommunicator == null || mServerCommunicator.getStatus()!=RdisCommunicatorStatus.ACTIVE.ordinal()){
            Dbg.e(logTag,"Connection is not available.");
            return false;
        }

        mServerCommunicator.sendkeyEvent(key.getAction() , 0, key.getKeyCode());
        return true;
    }

    /**
     * Send mouse event.
     * @param action
     * @param points
     * @param buttons
     * @return true: If this operation was succeeded.
     */
    public synchronized boolean sendMouseData(int action , PointF[] points, int buttons){
        Dbg.i(logTag, "Rdis::sendMouseData");

        if(points == null){
            Dbg.e(logTag,"points is null!");
            return false;
        }

        if(mServerCommunicator == null || mServerCommunicator.getStatus()!=RdisCommunicatorStatus.ACTIVE.ordinal()){
            Dbg.e(logTag,"Connection is not available.");
            return false;
        }

        mServerCommunicator.sendMouseEvent(action, buttons, points);
        return true;
    }


    /**
     * Send string. Requires a server of version 1.1.0 or newer.
     * @param stringData
     * @param type : 0 or 1.
     * @return true: If this operation was succeeded.
     */
    public synchronized boolean sendString(String stringData, int type){
        Dbg.i(logTag, "Rdis::sendString");

        // Both null and "" are rejected.
        if(stringData==null || "".equals(stringData)){
            Dbg.e(logTag,"empty string !:" + stringData);
            return false;
        }

        // Only 0 and 1 are accepted for type.
        if(type < 0 || type > 1){
            Dbg.e(logTag,"invalid paramater: mode = " + type);
            return false;
        }

        if(mServerCommunicator == null || mServerCommunicator.getStatus()!=RdisCommunicatorStatus.ACTIVE.ordinal()){
            Dbg.e(logTag,"Connection is not available.");
            return false;
        }

        RdisServerInfo info = mServerCommunicator.getServerInfo();
        // The required version is {1, 1, 0}; index 2 stays 0 by array default. isNewerThan accepts
        // equal versions, so a 1.1.0 server passes and a 1.0.9 server fails.
        int[] versionDesired = new int[3];
        versionDesired[0] = 1;
        versionDesired[1] = 1;

        if(!info.isNewerThan( versionDesired )){
            Dbg.e(logTag,"Unsupported funciton");
            return false;
        }
        mServerCommunicator.sendString(type, 1, stringData);
        return true;
    }



    /**
     * Send touch panel event.
     * @param motion
     * @return true: If this operation was succeeded.
     */
    public synchronized boolean sendTouchpanelData(MotionEvent motion){

        Dbg.i(logTag, "Rdis::sendTouchpanelData");

        if(motion == null){
            Dbg.e(logTag,"motion is null!");
            return false;
        }

        if(mServerCommunicator == null || mServerCommunicator.getStatus()!=RdisCommunicatorStatus.ACTIVE.ordinal()){
            Dbg.e(logTag,"Connection is not available.");
            return false;
        }

        int action       = motion.getAction();
        int historySize  = motion.getHistorySize ();
        int pointerCount = motion.getPointerCount ();

        // With no history only the current sample is sent, counted as one sample of pointerCount
        // pointers.
        if (historySize == 0 ){
            // No history data.

            float[] x = new float[pointerCount];
            float[] y = new float[pointerCount];
            float[] pressure = new float[pointerCount];
            float[] size = new float[pointerCount];

            for(int i=0; i < pointerCount; i++){
                x[i] = motion.getX(i);
                y[i] = motion.getY(i);
                pressure[i] = motion.getPressure(i);
                size[i] = motion.getSize(i);
            }

            mServerCommunicator.sendTouchEvent(action, 1, pointerCount, x, y, pressure, size);
            return true;
        }

        // arrays are laid out as [historyIndex * pointerCount + pointerIndex]

        float[] x = new float[(historySize + 1) * pointerCount];
        float[] y = new float[(historySize + 1) * pointerCount];
        float[] pressure = new float[(historySize + 1) * pointerCount];
        float[] size = new float[(historySize + 1) * pointerCount];

        // For example, historySize 3 and pointerCount 2 give 6 historical entries plus 2 current
        // entries, and pointer 1 of history sample 2 lands at index 2 * 2 + 1 = 5.
        for(int i=0; i < historySize;i++){
            for(int j=0; j < pointerCount; j++){
                x[(i * pointerCount + j)] = motion.getHistoricalX(j, i);
                y[(i * pointerCount + j)] = motion.getHistoricalY(j, i);
                pressure[(i * pointerCount + j)] = motion.getHistoricalPressure(j, i);
                size[(i * pointerCount + j)] = motion.getHistoricalSize (j, i);
            }
        }

        for(int j=0; j < pointerCount; j++){
            x[(historySize * pointerCount + j)] = motion.getX(j);
            y[(historySize * pointerCount + j)] = motion.getY(j);
            pressure[(historySize * pointerCount + j)] = motion.getPressure(j);
            size[(historySize * pointerCount + j)] = motion.getSize(j);
        }

        // The historical samples are sent followed by the current coordinates from getX/getY.
        mServerCommunicator.sendTouchEvent(action, historySize + 1, pointerCount, x, y, pressure, size);
        return true;
    }
    
    
    /**
     * Not synchronized. Returns false when the array length is not 9. A matrix set here is kept by
     * later startConnection calls, because update() only adds types that have no entry yet.
     */
    public boolean setSensorRotationMatrix(int sensorType, float[] rotationMatrix){
        return mSensorMatrix.setMatrix(sensorType, rotationMatrix);
    }

    /**
     * A non-static inner class, so an instance needs an enclosing Rdis, as in rdis.new PointF(x,
     * y).
     */
    public class PointF {
        public float x;
        public float y;
        
        public PointF(){
        }
        
        public PointF(float x_in, float y_in){
            x = x_in;
            y = y_in;
        }
    }
}
