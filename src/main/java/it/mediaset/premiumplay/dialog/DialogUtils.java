/*
 * Shows the app's no-connection message. Whether any downloads exist picks the text, and the
 * isTablet resource flag picks the kind of dialog. On tablets, the caller's GenericDialog fragment
 * is reused under the tag CONNECTION_DIALOG. On phones, any CustomAlertDialog still showing is
 * replaced by a new one that consumes back. In both cases OK leads to HomeActivity, with extras
 * that either open downloads or request the splash. The caller should keep the returned phone
 * dialog and pass it in next time, so it can be dismissed.
 */
package it.mediaset.premiumplay.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.discretix.controller.DownloadController;

public class DialogUtils {

    /**
     * netowrk3gdialog and nonetworkdialog must be non-null; noNetworkDialogPhone may be null. On
     * tablets the third argument is returned unchanged; on phones the newly shown dialog is
     * returned.
     */
    public static CustomAlertDialog showNoConnectionDialog(final FragmentActivity context, final GenericDialog netowrk3gdialog, final GenericDialog nonetworkdialog, CustomAlertDialog noNetworkDialogPhone) {
        
        // Any 3G dialog that is showing is closed first, so it never stays under the no-connection
        // message.
        if (netowrk3gdialog.isShowing()) {
            netowrk3gdialog.dismiss();
        }

        /* check if there are any downloads */
        int numberOfDownloads = DownloadController.getNumberOfDownloads();
        InfinityApplication.log.d("NETWORK_CONNECTION_TYPE TYPE_NOT_CONNECTED nonetworkdialog[" + nonetworkdialog.isShowing() + "]" + "DownloadController.getNumberOfDownloads()["+numberOfDownloads+"]about to show no connection dialog");
        // The form factor comes from a boolean resource, so resource qualifiers decide which
        // branch runs.
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            // With one download or more, OK opens the downloads; with zero, it asks HomeActivity
            // for the splash.
            if (numberOfDownloads>0){
                nonetworkdialog.setMessage(ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.application.offline.downloads"));
                nonetworkdialog.setButtonHighlighted(R.string.ok, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                            nonetworkdialog.dismiss();

                            Intent intent = new Intent(context, HomeActivity.class);
                            // CLEAR_TOP with SINGLE_TOP reuses a HomeActivity already on the back
                            // stack: the activities above it are finished, and the existing
                            // instance gets this intent through onNewIntent instead of being
                            // recreated.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra(Constants.EXTRA_OPEN_DOWNLOAD, true);
                            context.startActivity(intent);
                    }
                });
                nonetworkdialog.show(context.getSupportFragmentManager(), "CONNECTION_DIALOG");
            }else{
                nonetworkdialog.setMessage(ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.application.offline.nodownloads"));
                nonetworkdialog.show(context.getSupportFragmentManager(), "CONNECTION_DIALOG");

                nonetworkdialog.setButtonHighlighted(R.string.ok, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        nonetworkdialog.dismiss();
                        Intent intent = new Intent(context, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(Constants.EXTRA_OPEN_TAG, false);
                        intent.putExtra(Constants.EXTRA_OPEN_SPLASH, true);
                        context.startActivity(intent);
                    }
                });
            }
        } else { // is a phone
            // A previous phone dialog that is still visible is dismissed, so two no-connection
            // dialogs never stack.
            if (noNetworkDialogPhone != null && noNetworkDialogPhone.isShowing()) {
                noNetworkDialogPhone.dismiss();
            }
            if (numberOfDownloads>0){
                // The arguments give no title, no cancel on outside touch, only a positive button
                // labelled OK, centred gravity, the horizontal layout and no error style.
                noNetworkDialogPhone = CustomAlertDialog.makeDialog(
                        context,
                        null,
                        ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.application.offline.downloads"),
                        false, true, false,
                        context.getString(R.string.ok), null,
                        Gravity.CENTER,
                        false, false,
                        new CustomAlertDialog.CustomAlertDialogListener(){
                            @Override
                            public void onPositiveButtonPressed() {
                                // CustomAlertDialog dismisses itself right after this callback, so
                                // only navigation is needed here.
                                Intent intent = new Intent(context, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra(Constants.EXTRA_OPEN_DOWNLOAD, true);
                                context.startActivity(intent);
                            }

                            @Override
                            public void onNegativeButtonPressed() {
                            }
                        });
                noNetworkDialogPhone.show();
            }else{
                noNetworkDialogPhone = CustomAlertDialog.makeDialog(
                            context,
                            null,
                            ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.application.offline.nodownloads"),
                            false, true, false,
                            context.getString(R.string.ok), null,
                            Gravity.CENTER,
                            false, false,
                            new CustomAlertDialog.CustomAlertDialogListener(){
                        @Override
                        public void onPositiveButtonPressed() {
                                        Intent intent = new Intent(context, HomeActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra(Constants.EXTRA_OPEN_TAG, false);
                                        intent.putExtra(Constants.EXTRA_OPEN_SPLASH, true);
                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onNegativeButtonPressed() {
                                    }
                            });
                    noNetworkDialogPhone.show();
            }
            // prevent back button
            noNetworkDialogPhone.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        return noNetworkDialogPhone;
    }
}
