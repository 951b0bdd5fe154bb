/*
 * Shows a dialog asking to register this device so that a content item can be used. Its text is
 * built from the maximum and current number of registered devices. The register button shows
 * loading and sends a registration request with this device and content id. The handler stored in
 * mHandler hides loading on either reply; on success it also refreshes the download status of that
 * content before dismissing. The dismiss and close buttons only close the dialog.
 */
package it.mediaset.premiumplay.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.params.RegisterDeviceParams;
import it.mediaset.premiumplay.discretix.controller.DownloadController;

/**
 * The RegisterDeviceDialog
 * dialog di registrazione del dispositivo per un contenuto
 */
public class RegisterDeviceDialog extends BaseDialogFragment {
    public static final String TAG = "RegisterDeviceDialog";

    private View closeButton;

    private View registerButton;
    private View dismissButton;

    private TextView registerDialog_detailsText;

    /**
     * The device counts and the content id come only from the constructor; they are read when the
     * dialog is built and when registering.
     */
    private int maxAllowedDevice=0;
    private int totalDeviceRegisterd=0;

    private int contentID;

    public RegisterDeviceDialog(int maxAllowedDevice, int totalDeviceRegisterd ,int contentID){
        this.maxAllowedDevice = maxAllowedDevice;
        this.totalDeviceRegisterd = totalDeviceRegisterd;
        this.contentID = contentID;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Constants.Message.REGISTER_DEVICE_LOADED:
                        hideLoading();
                        // The content id is passed as a string so the download status of that
                        // content is refreshed once registration succeeds.
                        DownloadController.downloadStatusById(String.valueOf(contentID));
                        dismiss();
                        break;
                    case Constants.Message.REGISTER_DEVICE_FAILED:
                        hideLoading();
                        dismiss();
                        break;
                }
            }
        };

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.register_device_dialog);

        closeButton = dialog.findViewById(R.id.registerDevice_dialog_close_button);
        registerButton = dialog.findViewById(R.id.registerDevice_confirm_button);
        dismissButton = dialog.findViewById(R.id.registerDevice_dismiss_button);

        registerDialog_detailsText = (TextView) dialog.findViewById(R.id.registerDialog_detailsText);

        // Number of devices still free; for example, a limit of 5 with 3 registered gives 2. Only
        // the standard text uses it.
        int number = maxAllowedDevice-totalDeviceRegisterd;

        // A limit of exactly 99999 selects the vip text, formatted with the registered count
        // alone. Any other limit uses the standard text with limit, registered count and
        // remaining, in that order. Each property must hold placeholders matching these arguments,
        // or String.format throws on a missing one.
        if(maxAllowedDevice ==99999){
            String descr = ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.detail.registerDevice.vip");
            registerDialog_detailsText.setText(String.format(descr, totalDeviceRegisterd));
        }else{
            String descr = ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.detail.registerDevice");
            registerDialog_detailsText.setText(String.format(descr, maxAllowedDevice,totalDeviceRegisterd,number));
        }

        registerButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showLoading();
                RegisterDeviceParams params = new RegisterDeviceParams();
                params.setChannel(Constants.CHANNEL);
                // Registers this device by its unique ID with type "DEVICEID" and pairing flag
                // "Y", tied to the content id given to the constructor.
                params.setDeviceID(getDataModel().getDeviceUniqueID());
                params.setPairingEnabledFlag("Y");
                params.setDeviceIDType("DEVICEID");
                params.setContentID(contentID);

                getServerDataManager().requestRegisterDevice(params);
            }
        });

        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }
}
