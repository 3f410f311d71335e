/*
 * Dialog button handler that finishes the given PayActivity on any click, whatever the which
 * value.
 */
package unnamed;

import android.content.DialogInterface;

import com.lorrovia.mpsdklibrary.PayActivity;

public class CloseActivityListener implements DialogInterface.OnClickListener {
    public final PayActivity activity;

    public CloseActivityListener(PayActivity parentActivity) {
        this.activity = parentActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
