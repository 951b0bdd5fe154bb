package it.mediaset.premiumplay.data.params;

/**
 * Older spelling of {@link GetAggregatedContentDetailsParams}, kept for its callers.
 */
public class GetAggregatedContentDatailsParams extends GetAggregatedContentDetailsParams {

    public GetAggregatedContentDatailsParams(Integer contentId) {
        super(contentId);
    }
}
