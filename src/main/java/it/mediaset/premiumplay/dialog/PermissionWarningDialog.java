/*
 * Shows a permission warning made of one message and one button. The context constructor inflates
 * the view at once, so a caller can set the message and the button listener before showing it. The
 * no-arg constructor leaves mView null until onCreateView inflates it. setDialogMessage and
 * setOnClickListener dereference mView, so they work only after one of those two paths has run.
 */
package it.mediaset.premiumplay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.mediaset.premiumplay.R;

/**
 * This class shows warning dialogs about permissions
 *
 */
public class PermissionWarningDialog extends BaseDialogFragment
{

	public static final String TAG = "PermissionWarningDialog";

	private View mView;

	public PermissionWarningDialog( Context context )
	{
		// Inflating with a null parent ignores the layout params of the root view.
		mView = LayoutInflater.from(context).inflate(R.layout.dialog_permission_warning, null);
	}

	public PermissionWarningDialog()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A theme of 0 keeps the default dialog theme and only removes the title area.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState)
	{
		if (mView == null)
		{
			// Recreated by the system: the caller's listener is gone, so the button just closes it.
			mView = inflater.inflate(R.layout.dialog_permission_warning, container, false);
			setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});
		}
		// The same view instance that the caller configured is returned, so the message and
		// listener set earlier are kept.
		return mView;
	}

	/**
	 * Requires mView to be non-null, that is, the context constructor or onCreateView must have
	 * run first.
	 */
	public void setDialogMessage( String msg )
	{
		((TextView) mView.findViewById(R.id.perm_warning_dialog_message)).setText(msg);
	}


	public void setOnClickListener( View.OnClickListener onClickListener )
	{
		mView.findViewById(R.id.perm_warning_dialog_button).setOnClickListener(onClickListener);
	}

}
