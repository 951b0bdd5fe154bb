/*
 * Base class for the app's dialog fragments. While the fragment is resumed, it registers a Handler
 * that the subclass supplies as one of ServerDataManager's base message listeners. It tracks
 * whether the dialog was shown through its own show/onDismiss pair, and it gives shortcuts to the
 * shared ServerDataManager, its data model and its preference store. Every transaction here is
 * committed allowing state loss. showOnlyOnce, hideDialog and showDialog first look up any
 * fragment already held under the tag, and they flush pending transactions so the change has taken
 * effect when they return.
 */
package it.mediaset.premiumplay.dialog;

import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import it.mediaset.premiumplay.activity.BaseFragmentActivity;
import it.mediaset.premiumplay.data.DataModel;
import it.mediaset.premiumplay.data.DataPreferenceStore;
import it.mediaset.premiumplay.data.ServerDataManager;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Subclasses must set this before onResume to receive messages; while it is null, nothing is
     * registered or removed.
     */
    protected Handler mHandler;
    /**
     * Only show() sets this and only onDismiss clears it, so a fragment added through showDialog
     * reads false.
     */
    boolean showing = false;

    @Override
    public void onPause() {
        if (mHandler != null) {
            ServerDataManager.getInstance().removeBaseMessageListener(mHandler);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHandler != null) {
            ServerDataManager.getInstance().addBaseMessageListener(mHandler);
        }
    }
    
    public boolean isShowing() {
        return showing;
    }
    
    @SuppressWarnings("static-access")
    protected ServerDataManager getServerDataManager() {
        return ServerDataManager.getInstance();
    }

    protected DataModel getDataModel() {
        return ServerDataManager.getInstance().getDataModel();
    }

    protected DataPreferenceStore getDataStore() {
        return ServerDataManager.getInstance().getDataStore();
    }

    /**
     * Requires the host activity to be attached and to be a BaseFragmentActivity; otherwise
     * getActivity() is null or the cast throws.
     */
    protected void showLoading() {
        ((BaseFragmentActivity) getActivity()).showLoading();
    }

    protected void hideLoading() {
        ((BaseFragmentActivity) getActivity()).hideLoading();
    }
    
    @Override
    public void show(FragmentManager manager, String tag) {
        
        // The add is committed with commitAllowingStateLoss, so showing after the activity has
        // saved its state does not throw; the dialog may then not be restored.
        showing = true;
        
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        
        // Commit the transaction, allowing state loss
        ft.commitAllowingStateLoss();
        
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        
        showing = false;
        super.onDismiss(dialog);
        
    }

    public void showOnlyOnce(FragmentManager fragmentManager, String tag) {

        Fragment prevLoginDialog = fragmentManager.findFragmentByTag(tag);
        
        // The old fragment is removed and the removal is flushed before the add, so only one
        // fragment holds the tag.
        if (prevLoginDialog != null) {
            fragmentManager.beginTransaction().remove(prevLoginDialog).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        
        show(fragmentManager, tag);
        
        // Runs the add at once, so the dialog is attached when this method returns.
        fragmentManager.executePendingTransactions();
    }


    public void hideDialog(FragmentManager fragmentManager, String tag) {

        Fragment prevLoginDialog = fragmentManager.findFragmentByTag(tag);

        if (prevLoginDialog != null) {
            fragmentManager.beginTransaction().hide(prevLoginDialog).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            // Besides the fragment found by tag, this instance's own Dialog window is also hidden.
            if (null != getDialog())
                getDialog().hide();
        }
    }


    public void showDialog(FragmentManager fragmentManager, Fragment f, String tag) {

        Fragment prevLoginDialog = fragmentManager.findFragmentByTag(tag);

        if (prevLoginDialog != null) {
            fragmentManager.beginTransaction().show(prevLoginDialog).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            if (null != getDialog())
                getDialog().show();
        }else{
            // No fragment holds the tag yet: f is added under the tag, then shown in a second
            // transaction, and both are flushed together.
            fragmentManager.beginTransaction().add(f, tag).commitAllowingStateLoss();
            fragmentManager.beginTransaction().show(f).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }


}
