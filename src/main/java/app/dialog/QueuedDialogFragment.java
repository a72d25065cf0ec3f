/*
 * Shows DialogFragment subclasses one at a time from a single static queue that every instance
 * shares. show enqueues a dialog and drops it if another instance of the same class is already
 * waiting. It commits an add only when this dialog is the one getHighestPriorityDialog picks.
 * onDismiss takes the dismissed dialog out of the queue and calls show on the next pick. As a
 * result, only the dialog at the front is added, and the others wait until it is dismissed.
 */
package app.dialog;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class QueuedDialogFragment extends DialogFragment {
    public static final int PRIORITY_LOWEST = 100;
    public static final int PRIORITY_LOW = PRIORITY_LOWEST + 100;
    public static final int PRIORITY_NORMAL = PRIORITY_LOW + 100;
    public static final int PRIORITY_HIGH = PRIORITY_NORMAL + 100;
    public static final int PRIORITY_HIGHER = PRIORITY_HIGH + 100;
    public static final int PRIORITY_HIGHEST = PRIORITY_HIGHER + 100;

    /**
     * A static list, so it spans every subclass and instance in the process; insertion order
     * decides ties between equal priorities.
     */
    public static ArrayList<QueuedDialogFragment> queue = new ArrayList<QueuedDialogFragment>();

    /**
     * Set once this dialog's add is committed: isAdded turns true only when the transaction has
     * run, and show can run again for it before that (another queued dialog dismissed meanwhile).
     */
    private boolean addCommitted;

    public abstract int getPriority();

    /**
     * Returns the queued dialog with the smallest getPriority value, or null when the queue is
     * empty; strict < keeps the earliest on ties, e.g. priorities 300, 100, 100 pick the first
     * 100.
     */
    public final QueuedDialogFragment getHighestPriorityDialog(){
        QueuedDialogFragment highest = null;
        Iterator it = queue.iterator();
        while(it.hasNext()){
            QueuedDialogFragment d = (QueuedDialogFragment) it.next();
            if(highest==null||d.getPriority()<highest.getPriority()) {
                highest = d;
            }
        }
        return highest;
    }

    public final boolean isQueued(){
        boolean isQueued = false;
        Iterator it = queue.iterator();
        while(it.hasNext()){
            if(it.next()==this){
                isQueued = true;
                break;
            }
        }
        return isQueued;
    }

    /**
     * Compares exact runtime classes, so two different subclasses never block each other; it also
     * matches this dialog itself once queued.
     */
    public final boolean isSameTypeQueued(){
        boolean isQueued = false;
        Iterator it = queue.iterator();
        while(it.hasNext()){
            QueuedDialogFragment d = (QueuedDialogFragment) it.next();
            if(d.getClass().equals(this.getClass())){
                isQueued = true;
                break;
            }
        }
        return isQueued;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Removing first keeps this dialog from being picked again below; clearing the flag lets
        // the same instance be shown later.
        queue.remove(this);
        addCommitted = false;
        final QueuedDialogFragment highest = getHighestPriorityDialog();
        if(highest!=null){
            // The next dialog is added through this dialog's fragment manager, with its own tag.
            highest.show(getFragmentManager(),highest.getTag());
        }
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // An already queued dialog skips the same-type check, which would otherwise match itself
        // and return early.
        if(!isQueued()) {
            if (isSameTypeQueued()) {
                return;
            }else{
                queue.add(this);
            }
        }
        final QueuedDialogFragment highest = getHighestPriorityDialog();
        // isAdded and addCommitted keep a queued dialog from being added twice when show runs
        // again for it.
        if(highest==this&&!isAdded()&&!addCommitted&&manager!=null) {
            commitShow(manager, tag);
        }
    }

    private void commitShow(FragmentManager manager,String tag){
        // The flag is set before the transaction runs, so a show call arriving before the add
        // executes sees it.
        addCommitted = true;
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
