/*
 * Turns a deep-link parameter object into the handler that can launch it. The param's type field
 * is mapped to a DeepLinkType, and the switch picks the matching launcher. That launcher is built
 * from the same param cast to its concrete subclass. A null param or a type with no case gives
 * null, so callers must check the result.
 */
package app.deeplink;

import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.android.AndroidDeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.androidorweb.AndroidOrWebDeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.dial.DialParam;
import com.draratro.csx.meta.entity.deeplink.dial.DialThenAndroidDeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.sg25.SG25DeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.web.WebDeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.youtube.YouTubeDeepLinkParam;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.impl.AndroidDeepLinkLauncher;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.impl.AndroidOrWebDeepLinkLauncher;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.impl.DialDeepLinkLauncher;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.impl.DialThenAndroidDeepLinkLauncher;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.impl.SG25DeepLinkLauncher;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.impl.WebDeepLinkLauncher;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.impl.YouTubeDeepLinkLauncher;
import com.draratro.tvsideview.common.csx.dradatec2.DeepLinkType;

public class DeepLinkHandlerFactory {
	public static DeepLinkHandler create(DeepLinkParam deepLinkInfo) {
		DeepLinkType deepLinkType;

		// A null param yields null rather than an exception, the same result as an unhandled type.
		if (deepLinkInfo == null) {
			return null;
		}

		deepLinkType = DeepLinkType.getDeepLinkType(deepLinkInfo.type);

		switch (deepLinkType) {
		case ANDROID:
			// Each cast assumes the param's runtime class agrees with its type field; if they
			// disagree, a ClassCastException is thrown here.
			return new AndroidDeepLinkLauncher((AndroidDeepLinkParam)deepLinkInfo);

		case DIAL:
			return new DialDeepLinkLauncher((DialParam)deepLinkInfo);

		case DIAL_THEN_ANDROID:
			return new DialThenAndroidDeepLinkLauncher((DialThenAndroidDeepLinkParam)deepLinkInfo);

		case WEB:
			return new WebDeepLinkLauncher((WebDeepLinkParam)deepLinkInfo);

		case YOUTUBE:
			return new YouTubeDeepLinkLauncher((YouTubeDeepLinkParam)deepLinkInfo);

		case ANDROID_OR_WEB:
			return new AndroidOrWebDeepLinkLauncher((AndroidOrWebDeepLinkParam)deepLinkInfo);

		case SG25:
			return new SG25DeepLinkLauncher((SG25DeepLinkParam)deepLinkInfo);

		// Any DeepLinkType value without a case above, so no handler is built.
		default:
			return null;
		}
	}
}
