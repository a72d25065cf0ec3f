package com.draratro.tvsideview.common.backoffice.promotion;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.sel.espresso.util.DateUtils;

import java.util.Date;
import java.util.Locale;

/*
{
    "lastTime": %number%,
    "banner": [
        {
            "id": %string%,
            "frequency": %number%,
            "start": %string%,
            "end": %string%,
            "supportAppVersion": %string%,
            "image": %string%,
            "action": {
                "name": %string%,
                "type": %string%
            },
            "condition": {
                "installDate":%string%,
                "device": [
                    %string%
                ]
            }
        }
    ],
    "dialog": [
        {
            "id": %string%,
            "start": %string%,
            "end": %string%,
            "title": %string%,
            "content":%string%,
            "max": %number%,
            "duration": %number%,
            "checkBoxLabel": %string%,
            "link": {
                "label": %string%,
                "url": %string%
            },
            "condition": {
                "installDate": %string%,
                "device": [
                    %string%
                ]
            }
        }
    ]
}
 */
public class PromotionRoot {
    private static final String TAG = PromotionRoot.class.getSimpleName();

    // 現在時刻

    public long lastTime = new Date().getTime(); // in milliseconds

    public PromotionBanner[] banner;

    public PromotionDialog[] dialog;

    /**
     * Calls dump() and isValid() on every entry, so the arrays must not contain null elements.
     */
    public void debug() {
        String.format(Locale.US, "lastTime=%d", lastTime);
        if (banner != null) {
            for (PromotionBanner b : banner) {
                b.dump();
                if (b.isValid()) {
                    String.format("%s is valid", b.id);
                } else {
                    String.format("%s is invalid", b.id);
                }
            }
        }
        if (dialog != null) {
            for (PromotionDialog d : dialog) {
                d.dump();
                if (d.isValid()) {
                    String.format("%s is valid", d.id);
                } else {
                    String.format("%s is invalid", d.id);
                }
            }
        }
    }

    /**
     * 8 × 60 × 60 × 1000 = 28,800,000 ms.
     */
    private static final long CACHE_PERIOD = 8 * 60 * 60 * 1000; // 8時間

    @JsonIgnore
    public boolean isExpired() {
        // Expired once lastTime + 8 h is at or before now. For example, lastTime 9 h ago gives
        // rest = -3,600,000 ms, so it is expired.
        long expired = lastTime + CACHE_PERIOD;
        long now = new Date().getTime();

        long rest = expired - now;
        if (rest <= 0) {
            return true;
        }

        String.format("isExpired: false: あと %s 後", DateUtils.getDurationDisplay4Youtube((int) rest));
        return false;
    }
}
