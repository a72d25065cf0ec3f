/*
 * Image button for the remote-control screen that decides, when it is built, whether its named key
 * should be shown. It decides from the connected device record and its client. When shown, it
 * binds a RemoteClickListener that forwards click, long-click and touch events toward the device.
 * The key name, label, subtitle, text colour and protocol type come from the layout's styled
 * attributes. IRCC keys get a browser, voice-search or plain button controller, and XSRS keys get
 * a RemoteKeyTouchListener. onSizeChanged shrinks the font until the text fits, onDraw paints with
 * the paints and positions computed there, and onTouch turns a hold past LONG_PRESS_TIMEOUT into
 * one synthesized press followed by moves.
 */
package com.draratro.tvsideview.functions.remote;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import app.remote.RemoteClickListener;
import res.R;

import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.devicerecord.RegionCode;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.scalar.ServiceInfo;
import com.draratro.tvsideview.functions.remote.irccip.IrccButtonController;
import com.draratro.tvsideview.functions.remote.irccip.IrccScalarBrowserController;
import com.draratro.tvsideview.functions.remote.irccip.IrccScalarVoiceSearchMicButtonController;
import com.draratro.tvsideview.functions.remote.xsrs.ActivityLocator;
import com.draratro.tvsideview.functions.remote.xsrs.RemoteKeyTouchListener;
import com.draratro.tvsideview.util.SoundEffectPlayer;

public final class RemoteButton extends AppCompatImageButton implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {
    public static final String TAG = "RemoteButton";
    public static final int NO_VALUE = -1;
    /**
     * Milliseconds of press time separating a tap, which plays the click sound on release, from a
     * hold, whose press is delivered on the first move after it.
     */
    public static final int LONG_PRESS_TIMEOUT = 150;
    public static final int ALPHA_OPAQUE = 255;
    public static final String IRCC_TYPE = "IRCC";
    public static final String XSRS_TYPE = "XSRS";
    public static final String BROWSER_RELOAD = "BrowserReload";
    public static final String BROWSER_FORWARD = "BrowserForward";
    public static final String POWER_OFF = "PowerOff";
    public static final String TV_SATELLITE = "TvSatellite";
    public static final String POWER = "Power";
    public static final String ASSISTS = "Assists";
    public static final String BUNDLE_TYPE_JP2 = "IR_REMOTE_BUNDLE_TYPE_JP2";

    /**
     * Baseline start of the label, computed in onSizeChanged; it stays null until a non-empty
     * label has been laid out, and while null nothing is drawn.
     */
    public PointF labelPosition;
    /**
     * Set only when both label and subtitle are non-empty; onDraw then adds the label's Y to it.
     */
    public PointF subtitlePosition;
    public Paint labelPaint;
    public Paint subtitlePaint;
    /**
     * Font size in pixels from updateTextSize, then lowered by onSizeChanged while fitting the
     * text.
     */
    public int textSize;
    public static final int DEFAULT_TEXT_COLOR = Color.rgb(0xc6, 0xc6, 0xc6);
    public int textColor;
    /**
     * Opacity given to the text paints; set to ALPHA_OPAQUE only on the enabled path of the
     * constructor.
     */
    public int alpha;

    /**
     * Gap in dp between label and subtitle lines, scaled to pixels by display density in the
     * constructor.
     */
    public float baseOffset = 4.0f;

    public String label = "";
    public String subtitle = "";
    /**
     * True once a hold has delivered its synthesized press; cleared on release or cancel so the
     * next gesture starts fresh.
     */
    public boolean pressHandled = false;
    /**
     * Receives forwarded input; stays null when the key is hidden or the type is neither IRCC nor
     * XSRS, in which case no listeners are registered.
     */
    public RemoteClickListener controller;
    /**
     * Event time of the last ACTION_DOWN, used to measure how long the key has been held.
     */
    public long pressTime;

    /**
     * Coordinates center text position to the coordinate of the center of the view.
     *
     * @param paint The paint object to be used for drawing given text.
     * @param text  The text will be placed to the center of the view.
     * @param x     The X coordinate of the center of the view.
     * @param y     The Y coordinate of the center of the view.
     * @return New position of the text.
     */
    public static PointF centerTextPosition(final Paint paint, final String text,
                                            final int x, final int y) {
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        final float textWidth = paint.measureText(text);

        // Left edge sits half the text width left of centre; for example, text 40 px wide centred
        // at x=50 starts at 30.
        final float px = x - textWidth / 2;
        // Ascent is negative and descent positive, so subtracting their mean lowers the baseline
        // to centre the glyphs; for example, ascent -20 and descent 6 at y=50 gives 50+7+1=58.
        final float py = y - ((fontMetrics.ascent + fontMetrics.descent) / 2) + 1;

        return new PointF(px, py);
    }

    /**
     * Reads the attributes, then runs a chain of checks that each may assign useEnable, so the
     * last matching check wins. A disabled key is made INVISIBLE and gets no controller.
     */
    public RemoteButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Prepares the shared sound pool used by onTouch for click feedback.
        SoundEffectPlayer.initSoundPool(context);

        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ov);

        // Key name from attribute index 3; it is both the command checked against the client and
        // the name given to the controller.
        final String name = array.getString(3);

        boolean useEnable = true;

        RemoteManager remoteManager = RemoteManager.getRemoteManager(context);
        DeviceRecord record = remoteManager.getDeviceRecord();

        // Without a device record the button keeps its defaults: no controller, no text, an
        // unscaled baseOffset, and the focus and sound settings at the end are not applied.
        if (record == null) {
            array.recycle();
            return;
        }
        // For example, a CORETV device's Power key is assigned by both the CORETV check and the
        // Power check, and both ask isCommandSupported.
        if (record.getClientType() != ClientType.DEDICATED_XSRS) {
            IrccController client = null;
            try {
                // A ClientTypeException leaves client null, which skips every support check and
                // keeps the key enabled.
                client = remoteManager.getRemoteClient();
            } catch (RemoteClientManager.ClientTypeException e) {
                e.getMessage();
            }
            if (client != null) {
                if (record.getClientType() != ClientType.DEDICATED_SCALAR && !record.isDemoDevice() && BROWSER_RELOAD.equals(name)) {
                    useEnable = client.isCommandSupported(name);
                }

                // Views already GONE skip this query and keep whatever the earlier checks decided.
                if (record.getDeviceType().getMajorType().equals(MajorDeviceType.CORETV) && !isBrowserKey(name) && getVisibility() != View.GONE) {
                    useEnable = client.isCommandSupported(name);
                }

                // Forces the key off for this device type, overriding earlier results.
                if (POWER_OFF.equals(name) && record.getDeviceType().equals(DeviceType.BRAVIA2011)) {
                    useEnable = false;
                }

                if (POWER.equals(name)) {
                    useEnable = client.isCommandSupported(name);
                }

                if (BROWSER_FORWARD.equals(name) && isBdpPlayer(record)) {
                    useEnable = false;
                }

                // The service name can be compared only when the client also implements
                // ServiceInfo; a match with BUNDLE_TYPE_JP2 hides the key.
                if (TV_SATELLITE.equals(name) && DeviceType.isBravia2015orLater(record.getDeviceType()) && (client instanceof ServiceInfo)) {
                    ServiceInfo serviceInfo = (ServiceInfo) client;
                    if (BUNDLE_TYPE_JP2.equals(serviceInfo.getServiceName())) {
                        useEnable = false;
                    }
                }
            }
        }

        final Resources res = context.getResources();
        // Converts the dp offset to pixels; for example, density 2.0 turns 4 into 8.
        baseOffset *= res.getDisplayMetrics().density;

        if (!useEnable) {
            // INVISIBLE still occupies layout space, unlike GONE.
            setVisibility(View.INVISIBLE);
        } else {
            label = array.getString(6);
            subtitle = array.getString(7);
            textColor = array.getColor(8, DEFAULT_TEXT_COLOR);
            // A missing attribute yields null; empty strings are substituted because onSizeChanged
            // calls label.equals and drawText needs non-null text.
            if (label == null) {
                label = "";
            }
            if (subtitle == null) {
                subtitle = "";
            }
            // Must follow the subtitle assignment, since the chosen dimension depends on whether a
            // subtitle is present.
            updateTextSize();
            alpha = ALPHA_OPAQUE;

            // Attribute index 9 selects the protocol; any other value leaves controller null.
            final String type = array.getString(9);
            if (IRCC_TYPE.equals(type)) {
                try {
                    ClientType clientType = record.getClientType();
                    // Browser keys on DEDICATED_SCALAR clients use the browser controller. ASSISTS
                    // is set up separately and may end with no controller, and every other IRCC
                    // key uses the generic button controller.
                    if (ClientType.DEDICATED_SCALAR.equals(clientType) && isBrowserKey(name)) {
                        controller = new IrccScalarBrowserController(getContext(), remoteManager.getDeviceRecord().getUuid(), name);
                    } else if (ASSISTS.equals(name)) {
                        setupAssistsButton(remoteManager, record);
                    } else {
                        controller = new IrccButtonController(getContext(), name);
                    }
                } catch (RemoteClientManager.ClientTypeException e) {
                    e.getMessage();
                    // Returning here also skips the recycle and the focus and sound settings
                    // below.
                    return;
                }
            } else if (XSRS_TYPE.equals(type)) {
                controller = new RemoteKeyTouchListener(getContext(), remoteManager.getXsrsClient(), name);
            }

            // Listeners are registered on the button itself only when a controller exists, so
            // onTouch, onClick and onLongClick always have a target to forward to.
            if (controller != null) {
                setOnTouchListener(this);
                setOnClickListener(this);
                setOnLongClickListener(this);
            }
        }

        try {
            array.recycle();
        } catch (final RuntimeException e) {
            e.getMessage();
        }

        // Keeps the button out of focus and turns off the built-in click sound; feedback is played
        // by onTouch through SoundEffectPlayer instead.
        setFocusable(false);
        setFocusableInTouchMode(false);
        setSoundEffectsEnabled(false);
    }

    /**
     * Picks one of two dimension resources by whether a subtitle is set; onSizeChanged calls it
     * again so fitting restarts from the full size.
     */
    public final void updateTextSize() {
        if (TextUtils.isEmpty(subtitle)) {
            textSize = getContext().getResources().getDimensionPixelSize(
                R.dimen.remote_button_dimen1);
        } else {
            textSize = getContext().getResources().getDimensionPixelSize(
                R.dimen.remote_button_dimen2);
        }
    }

    /**
     * True only for BROWSER_FORWARD and BROWSER_RELOAD; a null name returns false.
     */
    public final boolean isBrowserKey(String keyName) {
        if (keyName == null) {
            return false;
        }

        return keyName.equals( BROWSER_FORWARD ) ||
               keyName.equals( BROWSER_RELOAD );
    }

    /**
     * Only in the CHN region does ASSISTS get a voice-search controller bound to the active
     * activity; in other regions it is hidden. With no active activity nothing changes, so the key
     * stays visible without a controller.
     */
    public final void setupAssistsButton(RemoteManager remoteManager, DeviceRecord record) {
        RemoteActivity activity = RemoteManager.getActiveActivity();
        if (activity != null) {
            if (record.getRegion() == RegionCode.CHN) {
                controller = new IrccScalarVoiceSearchMicButtonController(activity, remoteManager.getScalarClient());
                return;
            }
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the paint from the current textColor and alpha, so both must already be set; the
     * constructor sets them before onSizeChanged can call this.
     */
    public final Paint createTextPaint(final int ts) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(textColor);
        paint.setTextSize(ts);
        paint.setAntiAlias(true);
        paint.setTextScaleX(1.f);
        paint.setAlpha(alpha);

        return paint;
    }

    /**
     * True for BDP-major device types other than the listed excluded ones; the constructor uses it
     * to hide BROWSER_FORWARD.
     */
    public static boolean isBdpPlayer(DeviceRecord record) {
        DeviceType deviceType = record.getDeviceType();
        return deviceType.getMajorType() == MajorDeviceType.BDP
                && deviceType != DeviceType.UNDEFINED_BDP
                && deviceType != DeviceType.BDP5G
                && deviceType != DeviceType.BDP6G_A
                && deviceType != DeviceType.BDP6G_BC1
                && deviceType != DeviceType.BDP7G
                && deviceType != DeviceType.BDP8G
                && deviceType != DeviceType.BDP9G;
    }

    /**
     * XSRS controllers need the hosting activity. That is the context itself when it is a
     * RemoteActivity, otherwise the one ActivityLocator finds from this view.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (controller instanceof RemoteKeyTouchListener) {
            RemoteKeyTouchListener controllerXsrs = (RemoteKeyTouchListener) controller;
            if (getContext() instanceof RemoteActivity) {
                controllerXsrs.setActivity((RemoteActivity) getContext());
            } else {
                controllerXsrs.setActivity(ActivityLocator.findActivity(this));
            }
        }
    }

    /**
     * Forwards to the controller; without one the click is ignored.
     */
    @Override
    public void onClick(View view) {
        if (controller != null) {
            controller.onClick(view);
        }
    }

    /**
     * Clears the activity set on attach so the controller no longer holds it once the view leaves
     * the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (controller instanceof RemoteKeyTouchListener) {
            RemoteKeyTouchListener controllerXsrs = (RemoteKeyTouchListener) controller;
            controllerXsrs.setActivity(null);
        }
    }

    /**
     * Text is drawn before super.onDraw, so the image is painted over it. With a subtitle, the
     * label is shifted down by baseOffset and the subtitle gets the label's Y added; for example,
     * both centred at 30 with baseOffset 8 puts the label at 38 and the subtitle at 67.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (labelPosition != null) {
            if (subtitlePosition != null) {
                canvas.drawText(label, labelPosition.x, labelPosition.y + baseOffset, labelPaint);
                canvas.drawText(subtitle, subtitlePosition.x, baseOffset - 1 + labelPosition.y + subtitlePosition.y, subtitlePaint);
            } else {
                final PointF pos = labelPosition;
                canvas.drawText(label, pos.x, pos.y, labelPaint);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Returns the controller's result; with no controller it returns true, consuming the long
     * click.
     */
    @Override
    public boolean onLongClick(View view) {
        if (controller != null) {
            return controller.onLongClick(view);
        }
        return true;
    }

    /**
     * Without a subtitle, it shrinks the label until its left edge is at least 8 px or the size
     * reaches zero. With a subtitle, it fits each line separately around (w/2, h/4) and then
     * applies the smaller size to both.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (label.equals("RETURN")) {
        } else if (label.equals("MUTING")) {
        }

        updateTextSize();

        if (!"".equals(label)) {
            PointF pos;
            final int cx = (w / 2);
            final int cy = (h / 2);

            if ("".equals(subtitle)) {
                do {
                    labelPaint = createTextPaint(textSize);
                    labelPosition = centerTextPosition(labelPaint, label, cx, cy);
                    // The decrement follows each attempt, so textSize ends one below the size
                    // labelPaint actually uses.
                    --textSize;
                    pos = labelPosition;
                } while (pos.x < 8.0f && textSize > 0);
            } else {
                int labelFontsize = textSize;

                do {
                    labelPaint = createTextPaint(labelFontsize);
                    labelPosition = centerTextPosition(labelPaint, label, cx, cy / 2);

                    --labelFontsize;

                    pos = labelPosition;
                } while (pos.x < 8.0f && labelFontsize > 0);

                int subtitleFontsize = textSize;
                do {
                    subtitlePaint = createTextPaint(subtitleFontsize);
                    subtitlePosition = centerTextPosition(subtitlePaint, subtitle, cx, cy / 2);

                    --subtitleFontsize;

                    pos = subtitlePosition;
                } while (pos.x < 8.0f && subtitleFontsize > 0);

                // Each counter also ends one below its last tried size; for example, label fitted
                // at 20 (counter 19) and subtitle at 24 (counter 23) gives 19 for both lines.
                textSize = Math.min(labelFontsize, subtitleFontsize);
                labelPaint = createTextPaint(textSize);
                // Both lines are centred on the same point, and onDraw separates them vertically.
                labelPosition = centerTextPosition(labelPaint, label, cx, cy / 2);
                subtitlePaint = createTextPaint(textSize);
                subtitlePosition = centerTextPosition(subtitlePaint, subtitle, cx, cy / 2);
            }
        }
    }

    /**
     * Returns false in every case, so the view's own touch handling still runs and reaches onClick
     * and onLongClick.
     */
    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        if (controller == null) {
            return false;
        }

        final long ts = event.getEventTime();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the time is recorded; the press is not forwarded yet.
                pressTime = event.getEventTime();
                break;

            case MotionEvent.ACTION_UP:
                if (controller != null) {
                    controller.onTouchEvent(view, event);
                }
                // A release within the timeout counts as a tap and plays the click sound; a longer
                // hold already played it when its press was synthesized.
                if ((ts - pressTime) <= LONG_PRESS_TIMEOUT) {
                    SoundEffectPlayer.playSound(SoundEffectConstants.CLICK);
                }
                pressHandled = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                if (controller != null) {
                    controller.onTouchEvent(view, event);
                }
                // Cancel clears the hold state like a release does, but plays no sound.
                pressHandled = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves within the timeout are ignored.
                if ((ts - pressTime) > LONG_PRESS_TIMEOUT) {

                    if (!pressHandled) {
                        if (controller != null) {
                            // The first qualifying move is rewritten in place as ACTION_DOWN, so
                            // the controller sees the start of a press.
                            event.setAction(MotionEvent.ACTION_DOWN);
                            controller.onTouchEvent(view, event);
                            SoundEffectPlayer.playSound(SoundEffectConstants.CLICK);
                        }
                        pressHandled = true;
                    } else {
                        // Later moves during the same hold are forwarded unchanged.
                        if (controller != null) {
                            controller.onTouchEvent(view, event);
                        }
                    }
                }
                break;
            default:
        }
        return false;
    }

}
