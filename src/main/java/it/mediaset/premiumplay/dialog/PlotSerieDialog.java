/*
 * Shows a popup with a series' title, director, cast and synopsis. The two-arg constructor
 * supplies the content and its aggregated details. When the fragment is created through the no-arg
 * constructor, both fields are null and the dialog shows only the bare layout at default size. The
 * detail text always comes from the first ContentInfo of the aggregated details.
 */
package it.mediaset.premiumplay.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.ContentInfo;
import it.mediaset.premiumplay.data.model.GenericData;

public class PlotSerieDialog extends BaseDialogFragment{

	public static final String TAG = PlotSerieDialog.class.getSimpleName();
	private TextView title;
	private TextView director;
	private TextView cast;
	private TextView synopsis;
	
	private boolean isTablet;
	
	
	private AggregatedContentDetails aggregatedContentDetails;
	private GenericData sourceContent;
	
	public PlotSerieDialog()
	{
	}
	
	/**
	 * These values are held only in fields, so they are present only in an instance built through
	 * this constructor.
	 */
	public PlotSerieDialog(GenericData genericData, AggregatedContentDetails aggregatedContentDetails)
	{
		sourceContent = genericData;
		this.aggregatedContentDetails = aggregatedContentDetails;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		isTablet = getResources().getBoolean(R.bool.isTablet);
		
		
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The style is set on the window attributes and used as the dialog's enter and exit
		// animation.
		dialog.getWindow().getAttributes().windowAnimations = R.style.PlotDialogAnimation;
		dialog.setContentView(R.layout.plot_serie_popup);

		
		
		title = (TextView) dialog.findViewById(R.id.title_popup);
		director = (TextView) dialog.findViewById(R.id.serie_detail_director);
		cast = (TextView) dialog.findViewById(R.id.serie_detail_cast);
		synopsis = (TextView) dialog.findViewById(R.id.serie_detail_synopsis);
		
		if(sourceContent != null && aggregatedContentDetails != null){
			
			// The content info list must have at least one entry, or get(0) throws.
			ContentInfo contentInfo = aggregatedContentDetails.getContentInfoList().get(0);
			
			title.setText(sourceContent.getContentTitle());
			synopsis.setText(contentInfo.getDescription());
			director.setText(contentInfo.getDirectors());
			// Anchors are appended to the actors with a bare comma only when they are non-null and
			// non-empty. For example, actors "A, B" and anchors "C" give "A, B,C".
			if(contentInfo.getAnchors() != null && !contentInfo.getAnchors().equalsIgnoreCase(""))
				cast.setText(contentInfo.getActors() + "," + contentInfo.getAnchors());
			else
				cast.setText(contentInfo.getActors());
			
			
			// Phones go full screen only when data was present; otherwise the dialog keeps the
			// default size on every device.
			if(!isTablet)
			{
				dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); 
			}
		
		
		
		}
		return dialog; 
	}
}
