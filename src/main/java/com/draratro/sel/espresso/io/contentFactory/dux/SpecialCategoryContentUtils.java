/*
 * Runs one TV-program cross search per keyword in a keyword-to-Categories[] map. It keeps only
 * results that carry every category listed for their keyword, merges the lists and drops messages
 * already present. The merged list is sorted by start time and cut to at most MAX_CONTENTS.
 * getContents runs the searches one after another; getContentsFast starts them all with listeners
 * and waits on a latch before the shared filter, merge and sort steps.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.Context;

import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sel.espresso.io.service.csx.GetCrossSearch;
import com.draratro.tvsideview.common.search.CssServiceType;
import com.draratro.tvsideview.common.util.CalendarWrapper;
import com.draratro.tvsideview.common.util.DebugLog;
import com.draratro.txp.csx.dradatec.Categories;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SpecialCategoryContentUtils {
    public static final String TAG = SpecialCategoryContentUtils.class.getSimpleName();

    private SpecialCategoryContentUtils() {}

    /**
     * Used both as the per-search result count and as the final cap on returned messages.
     */
    public static final int MAX_CONTENTS = 50;

    /**
     * Sequential variant: each search's return value is stored before the next one starts, and a
     * null start time is passed instead of the current time.
     */
    public static List<Message> getContents(Context context, HashMap<String, Categories[]> contentInfo) {

        HashMap<String, List<Message>> messages = new HashMap<String, List<Message>>();

        List<Message> returnMessages = new ArrayList<Message>();

        for(String keyword : contentInfo.keySet()) {
            DebugLog.debug(TAG, "keyword : " + keyword);
            messages.put(keyword,
                    new GetCrossSearch().get(context, keyword, null, CssServiceType.TV_PROGRAM, MAX_CONTENTS));
        }

        // Filtering happens per keyword before merging, so a message is judged against the
        // categories of the keyword that found it.
        ArrayList<Message> messageList = createMessageList(filterCategories(messages, contentInfo), contentInfo);

        returnMessages = createResults(messageList);

        return returnMessages;
    }


    /**
     * Deduplicates with contains, that is Message.equals. The first occurrence wins, and keyword
     * order follows the HashMap key set; it is a linear check, so cost grows quadratically with
     * list size.
     */
    private static ArrayList<Message> createMessageList(HashMap<String, List<Message>> messages,
            HashMap<String, Categories[]> contentInfo) {
        ArrayList<Message> messageList = new ArrayList<Message>();

        for (String keyword : contentInfo.keySet()) {

            List<Message> bunchOfMessages = messages.get(keyword);

            // Never null here, because filterCategories puts a list under every keyword of
            // contentInfo.
            for (Message msg : bunchOfMessages) {
                DebugLog.debug(TAG, "Before Adding Message" + msg.getTitle() + msg.getDescription());
                //add to the list only if the message is a new message which does not already exist
                if (!messageList.contains(msg)) {
                    DebugLog.debug(TAG, "After Adding Message" + msg.getTitle() + msg.getDescription());
                    messageList.add(msg);

                }
            }
        }
        return messageList;
    }


    public static List<Message> getContentsFast(Context context, HashMap<String, Categories[]> contentInfo) {
        // One count per keyword; each listener callback counts down once.
        final CountDownLatch latch = new CountDownLatch(contentInfo.size());

        final HashMap<String, List<Message>> messages = new HashMap<String, List<Message>>();

        ArrayList<Message> messageList = new ArrayList<Message>();

        CalendarWrapper startTime=new CalendarWrapper(Calendar.getInstance());

        List<Message> returnMessages=new ArrayList<Message>();


        for(String keyword : contentInfo.keySet()) {
            DebugLog.debug(TAG, "keyword : " + keyword);

            // each search reports back asynchronously and releases the latch
            new GetCrossSearch().setListener(new GetCrossSearch.GetCrossSearchListener() {
                @Override
                public void onNotify(String name, List<Message> messageItems) {
                    DebugLog.error(TAG, "keyword : " + name + " : " + messageItems.size());
                    // Stored under the name the callback reports. filterCategories looks results
                    // up by contentInfo keyword, so only names equal to a keyword are used.
                    messages.put(name, messageItems);
                    latch.countDown();
                }
            }).get(context, keyword, startTime, CssServiceType.TV_PROGRAM, MAX_CONTENTS);

        }

        try {
            // Blocks the calling thread until every search has reported.
            latch.await();
        } catch (InterruptedException e) {
            DebugLog.logException(e);
            // Restores the interrupt flag and continues with whatever results arrived; keywords
            // with no stored list are skipped by filterCategories.
            Thread.currentThread().interrupt();
        }


        HashMap<String, List<Message>> updatedList = new HashMap<String, List<Message>>();


        messageList=createMessageList(filterCategories(messages, contentInfo), contentInfo);

        returnMessages=createResults(messageList);


        return returnMessages;
    }


    /**
     * Sorts the given list in place by ascending start time; Collections.sort is stable, so equal
     * start times keep their merge order. Explicit comparisons avoid the overflow a subtraction
     * could cause. With 60 messages, the 50 earliest are returned.
     */
    private static List<Message> createResults(List<Message> messageList) {
        ArrayList<Message> returnMessages = new ArrayList<Message>();

        Collections.sort(messageList, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {
                long lt = lhs.getStartTime();
                long rt = rhs.getStartTime();
                return (lt > rt ? 1 : (lt < rt ? -1 : 0));
            }
        } );

        for (int i = 0; i < MAX_CONTENTS && messageList.size() > i; i++) {
            returnMessages.add(messageList.get(i));
        }

        return returnMessages;
    }

    private static HashMap<String, List<Message>> filterCategories(
            HashMap<String, List<Message>> messages, HashMap<String, Categories[]> contentInfo) {


        // Pre-creating an empty list for every keyword lets the add below and createMessageList
        // rely on a non-null list.
        HashMap<String, List<Message>> updatedMessages = new HashMap<String, List<Message>>();

        for (String keyword : contentInfo.keySet()) {
            updatedMessages.put(keyword, new ArrayList<Message>());
        }

        for (String keyword : contentInfo.keySet()) {
            List<Message> bunchOfMessages = messages.get(keyword);
            if (bunchOfMessages == null) {
                continue;
            }

            for (Message msg : bunchOfMessages) {
                DebugLog.debug(TAG, "Before Filtering" + msg.getTitle() + msg.getDescription());
                if (acceptable(contentInfo.get(keyword), msg.getCategories())) {
                    DebugLog.debug(TAG, "After Filtering" + msg.getTitle() + msg.getDescription());
                    updatedMessages.get(keyword).add(msg);

                }
            }

        }
        return updatedMessages;
    }

    // accepts only if every filter category is among the message's categories
    private static boolean acceptable(Categories[] filter, Categories[] categories) {
        // A null or empty filter accepts any message. Example: filter [A, B] against categories
        // [B, C, A] → true; against [A, D] → false, since B is absent.
        if (filter == null || filter.length == 0) {
            return true;
        }




        for (int i = 0; i < filter.length; i++) {

            boolean s = false;

            // Requires a non-null categories array whenever the filter is non-empty.
            for (int j = 0; j < categories.length; j++) {

                if (filter[i].equals(categories[j])) {
                    s=true;
                    break;
                }
            }

            if (!s) {
                return false;
            }
        }

        return true;

    }


}
