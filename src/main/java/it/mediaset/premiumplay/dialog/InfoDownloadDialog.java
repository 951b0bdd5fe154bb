/*
 * Shows storage figures for the filesystem that holds the app's private files directory. When the
 * dialog is created, it reads block counts from StatFs, turns them into free and used sizes, and
 * writes each as whole gigabytes or, below one gigabyte, whole megabytes. Phones get a full-screen
 * window, and a close button dismisses it.
 */
package it.mediaset.premiumplay.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.StatFs;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;

/** 
 * Dialog fragment showing the free and used storage space
 *
 */
public class InfoDownloadDialog extends BaseDialogFragment {

	public static final String TAG = InfoDownloadDialog.class.getSimpleName();

	private View closeButton;
	private TextView diskFree;
	private TextView diskUsed;

	private boolean isTablet;
    
   

   
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	isTablet = getResources().getBoolean(R.bool.isTablet);
    	
        Dialog dialog =  new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.info_download_popup);
        
        diskFree = (TextView)dialog.findViewById(R.id.diskFree);
        diskUsed = (TextView)dialog.findViewById(R.id.diskUsed);
        
        checkFreeSpaceForInfo();
        
        closeButton =  dialog.findViewById(R.id.download_dialog_close_button);
       
        closeButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				
				InfoDownloadDialog.this.dismiss();
			}
		});
   
        if(!isTablet){
            // Phones fill the screen; tablets keep the layout's size.
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        
        return dialog;
    }
    
    private void checkFreeSpaceForInfo() {
        StatFs statFs = new StatFs(InfinityApplication.getContext().getFilesDir().getAbsolutePath());

        // Each int value is widened to long before multiplying, so blocks × size cannot overflow;
        // for example, 4,000,000 blocks × 4096 bytes = 16,384,000,000 bytes, which is above the
        // int maximum.
        long blocks = Long.parseLong(String.valueOf(statFs.getAvailableBlocks()));
        long totblocks = Long.parseLong(String.valueOf(statFs.getBlockCount()));
        long blocksize = Long.parseLong(String.valueOf(statFs.getBlockSize()));
        long totalfreebytes = blocks * blocksize;
        long totalbytes = totblocks * blocksize;
        
        // Integer division truncates: 1,610,612,736 free bytes (1.5 GiB) gives 1 Gb, and
        // 838,860,800 bytes gives 0 Gb and 800 Mb.
        long totalfreeGb = totalfreebytes/1024/1024/1024;
        long totalfreeMb = totalfreebytes/1024/1024;
        
        long totalGb = totalbytes/1024/1024/1024;
        long totalMb = totalbytes/1024/1024;

        // Used space is the difference of the truncated totals, not the truncated used bytes: 31.9
        // GB total with 0.5 GB free shows 31 Gb used.
        long totalUsedGb = totalGb - totalfreeGb;
        long totalMbUsed = totalMb - totalfreeMb;
        
        
        InfinityApplication.log.d("StatFs blocks[" + blocks + "] blocksize[" + blocksize + "]" + " total bytes[" + totalfreebytes + "]" + "totalfreeGb[" + totalfreeGb + "]" + "totalUsedGb[" + totalUsedGb + "]");

        
        // A zero gigabyte count switches the label to megabytes, so sizes under 1 GiB still show a
        // non-zero number unless under 1 MiB.
        String free = (totalfreeGb == 0) ? String.valueOf(totalfreeMb) + " Mb" : String.valueOf(totalfreeGb) + " Gb";
        String used = (totalUsedGb == 0) ? String.valueOf(totalMbUsed) + " Mb" : String.valueOf(totalUsedGb) + " Gb";
        diskFree.setText(free);
        diskUsed.setText(used);
    }
    
}
