/*
 * Turns JSON objects from the content services into the app's model objects, and a VAST
 * advertising XML document into an AdvXMLObject tree. Each content parser builds one model from
 * one JSON object using org.json's opt accessors, so a missing number becomes 0 (NaN for doubles)
 * and a missing string becomes empty. The XML path first rewrites CDATA sections into attributes,
 * through escapeCdataAmpersands and then two string replacements. It converts the text with
 * org.json's XML class and walks VAST, Ad, InLine, Impression, Creatives, Creative, Linear and
 * MediaFiles through the private helpers, each of which returns an empty model when given null.
 * The class holds no state, so its methods can be called in any order.
 */
package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.NewsData;
import it.mediaset.premiumplay.data.model.SuggestedContent;
import it.mediaset.premiumplay.data.model.SuggestedData;
import it.mediaset.premiumplay.data.model.TagData;
import it.mediaset.premiumplay.data.model.Target_linkData;
import it.mediaset.premiumplay.data.model.VideoData;
import it.mediaset.premiumplay.data.model.xml.Ad;
import it.mediaset.premiumplay.data.model.xml.AdvXMLObject;
import it.mediaset.premiumplay.data.model.xml.Creative;
import it.mediaset.premiumplay.data.model.xml.Impression;
import it.mediaset.premiumplay.data.model.xml.Linear;
import it.mediaset.premiumplay.data.model.xml.MediaFile;
import it.mediaset.premiumplay.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class ParserResponse
{
	/************** PARSING VIDEODATA *******************/
	public VideoData parseVideoDataType(String contentType, JSONObject inner_obj)
	{
		// contentId is read as a string and converted with Integer.valueOf, so it must be present
		// and numeric: a missing key yields "", and the NumberFormatException leaves the method,
		// unlike the 0 default the optInt fields get.
		VideoData content= new VideoData(contentType);
		content.setContentId(Integer.valueOf(inner_obj.optString("contentId")));
		content.setContentSubtitle(inner_obj.optString("contentSubtitle"));
		content.setPcLevelVod(inner_obj.optString("pcLevelVod"));

		// technicalPackage is set only when the key exists with a non-null value; otherwise the
		// setter is never called and VideoData keeps its own default instead of the empty string
		// optString would return.
		if(inner_obj.has("technicalPackage") && !inner_obj.isNull("technicalPackage"))
		{
			content.setTechnicalPackage(inner_obj.optString("technicalPackage"));
		}
		content.setContentTitle(inner_obj.optString("contentTitle"));
		content.setExtendedRatings(inner_obj.optString("pcExtendedRatings"));
		content.setUrlPictures(inner_obj.optString("urlPictures"));
		content.setOrderId(inner_obj.optInt("orderId"));
		// optDouble gives NaN, not 0, when averageRating is missing or not a number.
		content.setAverageRating(inner_obj.optDouble("averageRating"));
		content.setUserRating(inner_obj.optInt("userRating"));
		content.setLinkUrl(inner_obj.optString("linkUrl"));
		content.setLinkMode(inner_obj.optString("linkMode"));
		content.setSeriesContentId(inner_obj.optInt("seriesContentId"));
		content.setSeriesId(inner_obj.optInt("seriesId"));
		content.setSeasonContentId(inner_obj.optInt("seasonContentId"));
		content.setSeasonId(inner_obj.optInt("seasonId"));
		// Both genre flags fall back to false when absent or not boolean.
		content.setIsMvrGenreArrayPlaceOrder(inner_obj.optBoolean("isMvrGenreArrayPlaceOrder",false));
		content.setIsMvrGenreArray(inner_obj.optBoolean("isMvrGenreArray",false));
		content.setMvrGenreArrayRequestHits(inner_obj.optInt("mvrGenreArrayRequestHits"));
		// additionalData holds nested JSON, and optString returns its text whether it arrives as a
		// string or as an embedded object, so it can be parsed again here. When it parses, its
		// LinkURL replaces the linkUrl set above, with an empty string if LinkURL is absent. When
		// it fails, the trace is printed and the earlier linkUrl stays.
		if (inner_obj.has("additionalData"))
		{
			try
			{
				String tempJsonString = inner_obj.optString("additionalData");
				JSONObject tempJsonObj = new JSONObject(tempJsonString);
				String linkURL = tempJsonObj.optString("LinkURL");
				content.setLinkUrl(linkURL);
				
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return content;
	}
	
	/************** PARSING SUGGESTEDDATA *******************/
	public SuggestedData parseSuggestedDataType(String contentType, JSONObject inner_obj)
	{
		// The suggestion metadata comes from the optional matchedMetadata object rather than being
		// filled in by the code. contentId is converted only when the key exists, yet a present
		// non-numeric value still throws NumberFormatException.
		SuggestedData content = new SuggestedData(contentType);

		if (inner_obj.has("contentId"))
		{
			content.setContentId(Integer.valueOf(inner_obj.optString("contentId")));
		}

		content.setContentTitle(inner_obj.optString("contentTitle"));
		content.setUrlPictures(inner_obj.optString("urlPictures"));
		content.setOrderId(inner_obj.optInt("orderId"));
		content.setTechnicalPackage(inner_obj.optString("technicalPackage"));
		content.setCategoryId(inner_obj.optInt("categoryId"));
		
		content.setSeasonId(inner_obj.optInt("seasonId"));
		content.setSeasonContentId(inner_obj.optInt("seasonContentId"));
		content.setSeriesId(inner_obj.optInt("seriesId"));
		content.setSeriesContentId(inner_obj.optInt("seriesContentId"));


		JSONObject matched_metadata_obj = inner_obj.optJSONObject("matchedMetadata");
		// Without matchedMetadata, the metaId, metaValue, suggest and visibility setters are not
		// called at all.
		if (matched_metadata_obj!=null)
		{
			content.setMetaId(matched_metadata_obj.optString("metaId"));
			content.setMetaValue(matched_metadata_obj.optString("metaValue"));
			content.setSuggest(matched_metadata_obj.optString("suggest"));
			// Visibility is switched on only for "Y" in either case, e.g. "y" or "Y"; "N", "yes"
			// or a missing key leave setIsVisible uncalled.
			if (matched_metadata_obj.optString("isVisible") != null && matched_metadata_obj.optString("isVisible").equalsIgnoreCase("Y"))
			{
				content.setIsVisible(true);
			}
		}
		return content;
	}



	public SuggestedData parseSuggestedDataTypeForSearchContent(String contentType, JSONObject inner_obj)
	{
		// Reads the same fields as parseSuggestedDataType but never looks at matchedMetadata,
		// filling the suggestion metadata itself.
		SuggestedData content = new SuggestedData(contentType);

		if (inner_obj.has("contentId"))
		{
			content.setContentId(Integer.valueOf(inner_obj.optString("contentId")));
		}

		content.setContentTitle(inner_obj.optString("contentTitle"));
		content.setUrlPictures(inner_obj.optString("urlPictures"));
		content.setOrderId(inner_obj.optInt("orderId"));
		content.setTechnicalPackage(inner_obj.optString("technicalPackage"));
		content.setCategoryId(inner_obj.optInt("categoryId"));

		content.setSeasonId(inner_obj.optInt("seasonId"));
		content.setSeasonContentId(inner_obj.optInt("seasonContentId"));
		content.setSeriesId(inner_obj.optInt("seriesId"));
		content.setSeriesContentId(inner_obj.optInt("seriesContentId"));

		// Filled-in metadata: the fixed metaId "MVR_META_1", the name of the EMPTY enum constant
		// as metaValue, the title as suggestion text, and always invisible.
		content.setMetaId("MVR_META_1");
		content.setMetaValue(SuggestedData.MetaValue.EMPTY.name());
		content.setSuggest(inner_obj.optString("contentTitle"));
		content.setIsVisible(false);
		return content;
	}
	
	
	/************** PARSING CONTENTDATA *******************/
	public ContentData parseContentDataType(String contentType, JSONObject inner_obj)
	{
		// Unlike the VideoData and suggestion parsers, contentId goes through optInt here, so a
		// missing or non-numeric value becomes 0 instead of throwing.
		ContentData content = new ContentData(contentType);

		content.setCategoryId(inner_obj.optInt("categoryId"));
		content.setCategoryName(inner_obj.optString("categoryName"));
		content.setCategoryType(inner_obj.optString("categoryType"));
		content.setContentId(inner_obj.optInt("contentId"));
		content.setContentTitle(inner_obj.optString("contentTitle"));
		content.setOrderId(inner_obj.optInt("orderId"));
		content.setUrlPictures(inner_obj.optString("urlPictures"));
		content.setAverageRating(inner_obj.optDouble("averageRating"));
		content.setSeriesContentId(inner_obj.optInt("seriesContentId"));
		content.setSeriesId(inner_obj.optInt("seriesId"));
		content.setSeasonContentId(inner_obj.optInt("seasonContentId"));
		content.setSeasonId(inner_obj.optInt("seasonId"));
		content.setIsMvrGenreArrayPlaceOrder(inner_obj.optBoolean("isMvrGenreArrayPlaceOrder",false));
		content.setIsMvrGenreArray(inner_obj.optBoolean("isMvrGenreArray",false));
		content.setMvrGenreArrayRequestHits(inner_obj.optInt("mvrGenreArrayRequestHits"));
		content.setIsCategoryPage(inner_obj.optBoolean("isCategoryPage",false));
		
		if (inner_obj.has("technicalPackage") && !inner_obj.isNull("technicalPackage"))
		{
			content.setTechnicalPackage(inner_obj.optString("technicalPackage"));
		}

		return content;
	}
	
	/************** PARSING SUGGESTEDCONTENT *******************/
	public SuggestedContent parseSuggestContentDataType(String contentType, JSONObject inner_obj)
	{
		// Takes the ContentData field set, minus the genre fields, isCategoryPage and
		// technicalPackage, and adds the same filled-in suggestion metadata as
		// parseSuggestedDataTypeForSearchContent.
		SuggestedContent content = new SuggestedContent(contentType);

		content.setCategoryId(inner_obj.optInt("categoryId"));
		content.setCategoryName(inner_obj.optString("categoryName"));
		content.setCategoryType(inner_obj.optString("categoryType"));
		content.setContentId(inner_obj.optInt("contentId"));
		content.setContentTitle(inner_obj.optString("contentTitle"));
		content.setOrderId(inner_obj.optInt("orderId"));
		content.setUrlPictures(inner_obj.optString("urlPictures"));
		content.setAverageRating(inner_obj.optDouble("averageRating"));
		content.setSeriesContentId(inner_obj.optInt("seriesContentId"));
		content.setSeriesId(inner_obj.optInt("seriesId"));
		content.setSeasonContentId(inner_obj.optInt("seasonContentId"));
		content.setSeasonId(inner_obj.optInt("seasonId"));


		content.setMetaId("MVR_META_1");
		content.setMetaValue(SuggestedData.MetaValue.EMPTY.name());
		content.setSuggest(inner_obj.optString("contentTitle"));
		content.setIsVisible(false);
		
		return content;
	}

	
	/************** PARSING TAGDATA *******************/
	public TagData parseTagDataType(String contentType, JSONObject inner_obj, int categoryId)
	{
		// categoryId comes from the caller, not from the JSON, so every tag parsed for one
		// category carries the same value.
		TagData tag = new TagData(contentType);

		tag.setTagId(inner_obj.optString("tagId"));
		tag.setTagName(inner_obj.optString("tagName"));
		tag.setOrderId(inner_obj.optInt("orderId"));
		tag.setPrimaryTag(inner_obj.optBoolean("isPrimaryTag"));
		tag.setScore(inner_obj.optInt("score"));
		tag.setEstimatedResults(inner_obj.optInt("estimatedResults"));
		tag.setCategoryId(categoryId);

		return tag;
	}
	
	/************** PARSING NEWS *******************/
	public GenericData parserNewsDataType(String news,JSONObject inner_obj){

        // Each news field is copied only when its key exists with a non-null value, so absent
        // fields keep NewsData's defaults rather than becoming empty strings.
        NewsData newsData=new NewsData(news);
        // Created up front but attached to newsData only inside the target_link branch below.
        Target_linkData target =new Target_linkData();
        if(inner_obj.has("title")&&!inner_obj.isNull("title")){
            newsData.setTitle(inner_obj.optString("title"));
        }
        if(inner_obj.has("short_description") && !inner_obj.isNull("short_description")){
            newsData.setShort_description(inner_obj.optString("short_description"));
        }
        if(inner_obj.has("htmlContent") && !inner_obj.isNull("htmlContent")){
            newsData.setHtmlContent(inner_obj.optString("htmlContent"));
        }
        if(inner_obj.has("url") && !inner_obj.isNull("url")){
            newsData.setUrl(inner_obj.optString("url"));
        }
        if(inner_obj.has("image_url_thumb") && !inner_obj.isNull("image_url_thumb")){
            try {
                // Only the first element of the image_url_thumb array is kept; if the value is not
                // an array or the array is empty, the JSONException is printed and the thumbnail
                // stays unset.
                newsData.setImage_url_thumb(inner_obj.getJSONArray("image_url_thumb").get(0).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(inner_obj.has("style") && !inner_obj.isNull("style")){
            newsData.setStyle(inner_obj.optString("style"));
        }
        if(inner_obj.has("target_link") && !inner_obj.isNull("target_link")){
            try {
               // If target_link is not an object, getJSONObject throws and no link is set; if it
               // is one, the link is attached even when ref, type and link_type are all absent.
               JSONObject targetJson= inner_obj.getJSONObject("target_link");
                   if(targetJson.has("ref") && !targetJson.isNull("ref")){
                       target.setRef(targetJson.optString("ref"));
                   }
                if(targetJson.has("type") && !targetJson.isNull("type")){
                    target.setType(targetJson.optString("type"));
                }
                if(targetJson.has("link_type") && !targetJson.isNull("link_type")){
                    target.setLink_type(targetJson.optString("link_type"));
                }
                newsData.setTarget_link(target);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		return newsData;
	}


	/************** PARSE XML *********/
	public AdvXMLObject parseXML(String xmlString)
	{
		JSONObject jsonXMLObject = null;
		// Only input containing an XML declaration is converted; anything else leaves
		// jsonXMLObject null, and the method returns an AdvXMLObject whose ad list was never set.
		if(xmlString.contains("<?xml version="))
		{
			try
			{
				// turn CDATA sections into a "CDATA" attribute so the converted JSON keeps their text
				String replaceStringCDATA = escapeCdataAmpersands(xmlString).replace("><![CDATA[", " CDATA=\"");
				// Every "]]" becomes a quote that closes the new attribute. For example,
				// <MediaFile id="m"><![CDATA[a&b]]></MediaFile> becomes <MediaFile id="m"
				// CDATA="a&amp;b"></MediaFile>, which converts to an object with id and CDATA
				// keys. Only CDATA that starts right after a tag's ">" is rewritten; with
				// whitespace before it, the section is left as it was.
				String replaceStringCDATA1 = replaceStringCDATA.replace("]]", "\"");
				jsonXMLObject = XML.toJSONObject(replaceStringCDATA1);

			} catch (JSONException e)
			{
				// A conversion failure is printed and leaves jsonXMLObject null, giving the same
				// empty result as non-XML input.
				e.printStackTrace();
			}
		}

		AdvXMLObject advXMLObject = new AdvXMLObject();

		if (jsonXMLObject != null)
		{
			// Without a VAST root element, the returned object has no ad list set.
			JSONObject vastObj = jsonXMLObject.optJSONObject("VAST");
			if (vastObj != null)
			{
				ArrayList<Ad> arrayAd = new ArrayList<Ad>();

				// org.json's converter turns repeated sibling elements into a JSONArray and a lone
				// one into a JSONObject, so both shapes are tried; with no Ad at all, the list is
				// still set, but empty.
				JSONArray jsonArrayAd = vastObj.optJSONArray("Ad");
				if (jsonArrayAd != null)
				{
					if (jsonArrayAd.length() > 0)
					{
						for (int i = 0; i < jsonArrayAd.length(); i++)
						{
							// optJSONObject gives null for an entry that is not an object; parseAd
							// then returns an Ad with no fields set, which is still added.
							JSONObject ad = jsonArrayAd.optJSONObject(i);
							Ad mAd = parseAd (ad);
							arrayAd.add(mAd);
						}
					}

				} else
				{
					JSONObject jsonAd = vastObj.optJSONObject("Ad");
					if (jsonAd != null)
					{
						Ad mAd = parseAd (jsonAd);
						arrayAd.add(mAd);
					}
				}

				advXMLObject.setArrayAd(arrayAd);

			}
		}
		return advXMLObject;
	}

	private Ad parseAd (JSONObject jsonAd)
	{
		// A null input yields a bare Ad, and an Ad without InLine keeps only its id; the
		// impression and creative lists are set only when InLine, or Creatives under it, is found.
		Ad ad = new Ad();
		if (jsonAd != null)
		{
			ad.setAdId(jsonAd.optString("id"));

			JSONObject jsonInline = jsonAd.optJSONObject("InLine");
			if (jsonInline != null)
			{
				ad.setAdTitle(jsonInline.optString("AdTitle"));
				ad.setAdSystem(jsonInline.optString("AdSystem"));

				ArrayList<Impression> arrayImpression = new ArrayList<Impression>();

				// Impressions follow the same array-or-single-object rule as Ad elements.
				JSONArray jsonArrayImpression = jsonInline.optJSONArray("Impression");
				if (jsonArrayImpression != null)
				{
					if (jsonArrayImpression.length() > 0)
					{
						for (int i = 0; i < jsonArrayImpression.length(); i++)
						{
							JSONObject jsonImpression = jsonArrayImpression.optJSONObject(i);
							Impression impression = parseImpression(jsonImpression);
							arrayImpression.add(impression);
						}
					}

				} else
				{
					JSONObject jsonImpression = jsonInline.optJSONObject("Impression");
					if (jsonImpression != null)
					{
						Impression impression = parseImpression(jsonImpression);
						arrayImpression.add(impression);
					}
				}

				ad.setArrayImpression(arrayImpression);

			}

			// Creatives are looked up only under InLine, so an Ad without InLine never gets a
			// creative list.
			JSONObject jsonCreatives = jsonInline != null ? jsonInline.optJSONObject("Creatives") : null;
			if (jsonCreatives != null)
			{
				ArrayList<Creative> arrayCreatives = new ArrayList<Creative>();

				JSONArray jsonArrayCreative = jsonCreatives.optJSONArray("Creative");
				if (jsonArrayCreative != null)
				{
					if (jsonArrayCreative.length() > 0)
					{
						for (int i = 0; i < jsonArrayCreative.length(); i++)
						{
							JSONObject jsonCreative = jsonArrayCreative.optJSONObject(i);
							Creative creative = parseCreative(jsonCreative);
							arrayCreatives.add(creative);

						}
					}

				} else
				{
					JSONObject jsonCreative = jsonCreatives.optJSONObject("Creative");
					if (jsonCreative != null)
					{
						Creative creative = parseCreative(jsonCreative);
						arrayCreatives.add(creative);
					}
				}

				ad.setArrayCreative(arrayCreatives);
			}
		}
		return ad;
	}

	private Impression parseImpression(JSONObject jsonImpression)
	{
		Impression impression = new Impression();
		if (jsonImpression != null)
		{
			impression.setImpressionId(jsonImpression.optString("id"));
			// CDATA is the attribute made by the rewrite in parseXML, so the URL is the former
			// CDATA text with &amp; turned back into & by the converter.
			impression.setUrl(jsonImpression.optString("CDATA"));

		}
		return impression;
	}

	private Creative parseCreative(JSONObject jsonCreative)
	{
		Creative creative = new Creative();
		if (jsonCreative != null)
		{
			creative.setCreativeAdId(jsonCreative.optString("AdID"));
			creative.setCreativeId(jsonCreative.optString("id"));

			JSONObject jsonLinearObject = jsonCreative.optJSONObject("Linear");
			// parseLinear runs even when the Linear element is missing, so every Creative gets a
			// Linear object, an empty one in that case.
			Linear linear = parseLinear(jsonLinearObject);
			creative.setLinear(linear);
		}
		return creative;
	}

	private Linear parseLinear(JSONObject jsonLinearObject)
	{
		Linear linear = new Linear();
		if (jsonLinearObject != null)
		{
			// skipoffset is an attribute of Linear while Duration is a child element; both go to
			// Utils.convertTimeToMillisecond, and a missing one is passed on as an empty string.
			String skipOffset = jsonLinearObject.optString("skipoffset");
			linear.setSkipOffset(Utils.convertTimeToMillisecond(skipOffset));
			String duration=jsonLinearObject.optString("Duration");
			linear.setDuration(Utils.convertTimeToMillisecond(duration));

			JSONObject jsonObjectMediaFiles = jsonLinearObject.optJSONObject("MediaFiles");
			if (jsonObjectMediaFiles != null)
			{
				JSONArray jsonArrayMediaFile = jsonObjectMediaFiles.optJSONArray("MediaFile");
				// The list is set only when MediaFiles exists; a MediaFiles element with no
				// MediaFile child gives an empty list.
				ArrayList<MediaFile> arrayMediaFile = new ArrayList<MediaFile>();
				if (jsonArrayMediaFile != null)
				{
					if (jsonArrayMediaFile.length() > 0)
					{
						for (int i = 0; i < jsonArrayMediaFile.length(); i++)
						{
							JSONObject jsonMediaFile = jsonArrayMediaFile.optJSONObject(i);
							MediaFile mediaFile =parseMediaFile(jsonMediaFile);
							arrayMediaFile.add(mediaFile);
						}
					}
				} else
				{
					JSONObject jsonMediaFile = jsonObjectMediaFiles.optJSONObject("MediaFile");
					if (jsonMediaFile != null)
					{
						arrayMediaFile.add(parseMediaFile(jsonMediaFile));
					}
				}
				linear.setArrayMediaFiles(arrayMediaFile);
			}
		}
		return linear;
	}

	private MediaFile parseMediaFile(JSONObject jsonMediaFile)
	{
		MediaFile mediaFile = new MediaFile();
		if (jsonMediaFile != null)
		{
			mediaFile.setMediafileId(jsonMediaFile.optString("id"));
			// height and width must be present and numeric: optString returns "" for a missing
			// attribute, and the NumberFormatException from Integer.parseInt is not caught
			// anywhere in parseXML.
			mediaFile.setHeight(Integer.parseInt(jsonMediaFile.optString("height")));
			mediaFile.setWidth(Integer.parseInt(jsonMediaFile.optString("width")));
			mediaFile.setType(jsonMediaFile.optString("type"));
			mediaFile.setDelivery(jsonMediaFile.optString("delivery"));
			// The media URL is likewise the text moved into the CDATA attribute by parseXML.
			mediaFile.setUrl(jsonMediaFile.optString("CDATA"));
		}
		return mediaFile;
	}

	/**
	 * Escapes '&' inside CDATA sections so their text stays valid once it becomes an attribute value.
	 */
	private static String escapeCdataAmpersands(String xml)
	{
		// Escapes only the text between each "<![CDATA[" and the next "]]>", so that after the
		// rewrite into CDATA="..." the value is a valid attribute; ampersands outside CDATA are
		// left to the XML converter.
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		int start;
		while ((start = xml.indexOf("<![CDATA[", pos)) >= 0)
		{
			int end = xml.indexOf("]]>", start);
			// An opening marker with no closing "]]>" stops the scan, and everything from pos on
			// is copied unchanged.
			if (end < 0)
			{
				break;
			}
			// 9 is the length of "<![CDATA[", so the marker itself is copied. For
			// "x<![CDATA[a&b]]>y", start is 1 and end is 13: this appends "x<![CDATA[", the next
			// line appends "a&amp;b", and the final copy adds "]]>y".
			sb.append(xml, pos, start + 9);
			sb.append(xml.substring(start + 9, end).replace("&", "&amp;"));
			// pos moves to the closing marker, not past it, so "]]>" is copied with the text that
			// follows and the next search starts from there.
			pos = end;
		}
		sb.append(xml.substring(pos));
		return sb.toString();
	}

}
