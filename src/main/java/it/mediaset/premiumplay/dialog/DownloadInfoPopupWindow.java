/*
 * Popup showing the free and used space of the filesystem that holds the app's internal files
 * directory. The constructor inflates download_info_popup, makes outside touches dismiss the popup
 * and fills the two text views once. showBelow then anchors the popup under a view with a vertical
 * offset. The figures are not refreshed while the popup lives.
 */
package it.mediaset.premiumplay.dialog;

import android.content.Context;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.widget.InfinityTextView;

public class DownloadInfoPopupWindow extends PopupWindow {

    private Context context;

    InfinityTextView diskFree;
    InfinityTextView diskUsed;

    public DownloadInfoPopupWindow(Context context) {

        super(context);
        this.context = context;

        // Inflate the view from a predefined XML layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setContentView(inflater.inflate(R.layout.download_info_popup, null));

        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Closes the popup window when touch outside of it - when looses focus
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));

        setOutsideTouchable(true);

        diskFree = (InfinityTextView) getContentView().findViewById(R.id.diskFree);
        diskUsed = (InfinityTextView) getContentView().findViewById(R.id.diskUsed);

        // Must run after the two views are looked up, since it writes into them.
        checkFreeSpace();

    }

    private void checkFreeSpace() {

        // Measures the files directory from the application context, not from the context given to
        // this popup.
        StatFs statFs = new StatFs(InfinityApplication.getContext().getFilesDir().getAbsolutePath());

        // The round trip through String turns the int results into longs, so block-times-size
        // products are computed in long and do not overflow int on large disks.
        long blocks = Long.parseLong(String.valueOf(statFs.getAvailableBlocks()));
        long totblocks = Long.parseLong(String.valueOf(statFs.getBlockCount()));
        long blocksize = Long.parseLong(String.valueOf(statFs.getBlockSize()));
        long totalfreebytes = blocks * blocksize;
        long totalbytes = totblocks * blocksize;

        // Integer division truncates at each step: 4,096,000,000 free bytes give 3 Gb (3.81 cut
        // down) and 3906 Mb.
        long totalfreeGb = totalfreebytes / 1024 / 1024 / 1024;
        long totalfreeMb = totalfreebytes / 1024 / 1024;

        long totalGb = totalbytes / 1024 / 1024 / 1024;
        long totalMb = totalbytes / 1024 / 1024;

        // Used space is the difference of the truncated totals; for example, 15 Gb total minus 3
        // Gb free gives 12 Gb.
        long totalUsedGb = totalGb - totalfreeGb;
        long totalMbUsed = totalMb - totalfreeMb;

        String free;
        // Below one whole gigabyte the megabyte figure is shown instead, so 500 MB free reads "500
        // Mb".
        if (totalfreeGb == 0) {
            free = String.valueOf(totalfreeMb) + " Mb";
        } else {
            free = String.valueOf(totalfreeGb) + " Gb";
        }

        String used;
        if (totalUsedGb == 0) {
            used = String.valueOf(totalMbUsed) + " Mb";
        } else {
            used = String.valueOf(totalUsedGb) + " Gb";
        }

        diskFree.setText(free);
        diskUsed.setText(used);

    }

    public void showBelow(View view) {

        // The padding_big dimension comes back as float pixels, and the cast truncates it to whole
        // pixels.
        int yOff = (int) context.getResources().getDimension(R.dimen.padding_big);

        showAsDropDown(view, 0, yOff);

    }

}
