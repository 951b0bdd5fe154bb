package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.data.params.GetFavoriteParams;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;

import org.json.JSONObject;

/**
 * Get favorite response: a valid response means the item is a favorite;
 * an invalid response without an error description means it is not.
 */
public class GetFavouriteResponse extends BaseResponse {

	private int genericDataId;
	private boolean isFavorite = false;

	public GetFavouriteResponse(AbstractNetworkService networkService, int taskId) {
		super(networkService, taskId);
	}

	public GetFavouriteResponse(AbstractNetworkService networkService, int taskId,
			GetFavoriteParams params) {
		super(networkService, taskId);
		// params must not be null. genericDataId is kept from the request, not read from the
		// response.
		genericDataId = params.getItemId();
	}

	@Override
	public void handleResponse(byte[] result, String url) {
		parseData(result);
		super.handleResponse(result, url);

	}

	private void parseData(byte[] result) {
		if (result != null) {
			String json = new String(result);
			try {
				JSONObject jsonObj = new JSONObject(json);
				commonFields(jsonObj);

				if (isValid()) {
					isFavorite = true;
				} else if(!jsonObj.has("errorDescription")){
					isFavorite = false;
				}

			} catch (Exception e) {
				setValid(false);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Return true if generic data is favorite.
	 */

	public boolean isFavorite() {
		return isFavorite;
	}


}
