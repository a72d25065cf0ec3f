/*
 * Lazily builds one process-wide ChannelDaoProvider whose constructor creates a ChannelCsxDao from
 * the given context; getDefaultDao hands that DAO out until release sets it to null.
 */
package app.channel.impl;

import android.content.Context;

import com.draratro.txp.data.channel.ChannelCsxDao;
import com.draratro.txp.data.channel.IChannelDao;
import com.draratro.txp.data.channel.IChannelDaoFactory;

public class ChannelDaoProvider implements IChannelDaoFactory {

    public final Context context;
    public static ChannelDaoProvider instance = null;
    public IChannelDao channelDao;

    public ChannelDaoProvider(Context context){
        this.context = context;
        channelDao = new ChannelCsxDao(context);
    }

    /**
     * Synchronized so that concurrent first calls create a single provider; the context argument
     * is used only on the first call and is ignored after that.
     */
    public static synchronized IChannelDaoFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelDaoProvider(context);
        }
        return instance;
    }

    @Override
    public IChannelDao getDefaultDao(){
        return channelDao;
    }

    @Override
    public void release() {
        channelDao = null;
    }
}
