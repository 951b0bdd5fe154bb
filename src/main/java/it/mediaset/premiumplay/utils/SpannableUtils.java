/*
 * Turns each occurrence of each map key in the text into an underlined, colored link that opens
 * the key's URL in a viewing app. For example, the key "Privacy" in "Read Privacy" becomes a span
 * from 5 to 12. colorLink is a color resource id, resolved each time the link is drawn.
 */
package it.mediaset.premiumplay.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpannableUtils {

	public static SpannableString setLinks(final Context context, String mainString, HashMap<String, String> linksValue, final int colorLink){
		
		final SpannableString span = new SpannableString(mainString);
		
		for (Map.Entry<String, String> entry : linksValue.entrySet()) {
			
			final String keyButtonText = entry.getKey();
			final String urlValue = entry.getValue();
			
			// contains checks for the key as plain text, but the next line compiles it as a
			// regular expression, so regex characters in a key change which ranges match.
			if(mainString.contains(keyButtonText)){
				
				Matcher matcher = Pattern.compile(keyButtonText).matcher(mainString);
				while(matcher.find()) {
				    int start = matcher.start();
				    int end = matcher.end();
				    
				    ClickableSpan cs = new ClickableSpan() {
	
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlValue));
							context.startActivity(intent);
						}
						
						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setColor(context.getResources().getColor(colorLink));
					        ds.setUnderlineText(true);
						}
					};
					
					// Exclusive-exclusive spans do not grow when text is inserted at either edge.
					span.setSpan(cs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		
		return span;
	}

}
