/*
 * Callback interface that hands a single StatusResponse to onItem.
 */
package callbacks;

import ixrivan.StatusResponse;

public interface ItemCallback extends app.callbacks.Callback2{
     void onItem(StatusResponse status);
}
